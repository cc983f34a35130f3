package com.vallaza.metastudio.gui.detail.components.util;

import com.vallaza.metastudio.gui.detail.components.XmlTableDetailView;
import com.vallaza.metastudio.model.am.Column;

import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;

/**
 * Check box cell editor that refreshes the lookup tables of the detail view when editing stops.
 */
public class LookupChainEditor extends DefaultCellEditor {
	
	private static final long serialVersionUID = 1L;

	public LookupChainEditor(List<Column> metaColumns, XmlTableDetailView detailView, boolean isblocked) {		
		super(new JCheckBox());
		
		// When blocked, no listener is added, so stopping an edit does not refresh the lookup
		// tables.
		if (!isblocked) {
			JCheckBox checkBox = (JCheckBox) getComponent();
			checkBox.setHorizontalAlignment(JCheckBox.CENTER);
		
		
			addCellEditorListener(new LookupCellEditorListener(metaColumns, detailView));
		}
	}
	
}
