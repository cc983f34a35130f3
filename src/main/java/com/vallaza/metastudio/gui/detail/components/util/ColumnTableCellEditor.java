/*
 * Builds a centered checkbox cell editor and attaches a ColumnsCellEditorListener holding the
 * column list and the given view, so that when a checkbox edit stops the listener can rebuild that
 * view's dependent tables from the edited row's column. The three constructors differ only by view
 * type, which picks the matching listener constructor.
 */
package com.vallaza.metastudio.gui.detail.components.util;

import com.vallaza.metastudio.gui.detail.components.ArchiveTableDetailView;
import com.vallaza.metastudio.gui.detail.components.XmlTableDetailView;
import com.vallaza.metastudio.gui.detail.components.partition.PartitionTableDetailView;

import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;

public class ColumnTableCellEditor extends DefaultCellEditor {
	private static final long serialVersionUID = 1L;
	
	/**
	 * The view's static type chooses which listener field is set. A partition view leaves the
	 * archive and xml fields null, so editingStopped returns without rebuilding anything.
	 */
	public ColumnTableCellEditor( List metaColumns, XmlTableDetailView detailView ) {
		super(new JCheckBox());
		JCheckBox checkBox = (JCheckBox)getComponent();
		checkBox.setHorizontalAlignment( JCheckBox.CENTER );
		addCellEditorListener( new ColumnsCellEditorListener( metaColumns, detailView ));
	}
	
	public ColumnTableCellEditor( List metaColumns, ArchiveTableDetailView detailView ) {
		super(new JCheckBox());
		JCheckBox checkBox = (JCheckBox)getComponent();
		checkBox.setHorizontalAlignment( JCheckBox.CENTER );
		addCellEditorListener( new ColumnsCellEditorListener( metaColumns, detailView ));
	}

	public ColumnTableCellEditor( List metaColumns, PartitionTableDetailView detailView ) {
		super(new JCheckBox());
		JCheckBox checkBox = (JCheckBox)getComponent();
		checkBox.setHorizontalAlignment( JCheckBox.CENTER );
		addCellEditorListener( new ColumnsCellEditorListener( metaColumns, detailView ));
	}
	
}
