/*
 * Each time the selection in the lookups table becomes non-empty, reloads that table and the
 * lookup-columns table of an XML table detail view from the Column held in the first cell of the
 * selected row.
 */
package com.vallaza.metastudio.gui.detail.components.util;

import com.vallaza.metastudio.gui.detail.components.ArchiveTableDetailView;
import com.vallaza.metastudio.gui.detail.components.XmlTableDetailView;
import com.vallaza.metastudio.model.am.Column;

import java.util.List;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class LookupsListSelectionListener implements ListSelectionListener {

	private List<Column> metaColumns;
	
	private XmlTableDetailView detailView;
	
	private ArchiveTableDetailView arcDetailView;

	private static final String INVALID_EDIT = "This relationship has a chain and cannot be edited now. \n" +
		"Please remove the chain before editing this relationship";	
	
	public LookupsListSelectionListener(List<Column> metaColumns, XmlTableDetailView detailView) {
		this.metaColumns = metaColumns;
		this.detailView = detailView;
	}
	
	public LookupsListSelectionListener(List<Column> metaColumns, ArchiveTableDetailView detailView) {
		this.metaColumns = metaColumns;
		this.arcDetailView = detailView;
	}

	@Override
	public void valueChanged(ListSelectionEvent e) {
		ListSelectionModel lsm = (ListSelectionModel) e.getSource();
		// When built with the archive view constructor, detailView stays null, so every event is
		// ignored.
		if (detailView != null && !lsm.isSelectionEmpty()) {
			JTable lookupsTable = detailView.getTblTranslations();
			JTable lookupColumnsTable = detailView.getTblTranslateTo();
			
			//if no row is selected return
			if (lookupsTable.getSelectedRow() == -1)
				return;
			
			// The first column of the lookups table must hold Column objects, or this cast fails.
			Column column = (Column) lookupsTable.getValueAt(lookupsTable.getSelectedRow(), 0);
			
			if (lookupsTable.getSelectedColumn() == 0) {
				int rowEdited = lookupsTable.getSelectedRow();
				
				if (rowEdited == -1)
					rowEdited = 0;
			}
			
			// Both models are rebuilt from the same column, so the two tables show matching data.
			lookupsTable.setModel(detailView.createTranslationsModel(column));			
			lookupColumnsTable.setModel(detailView.createIlmLookupColumnsTable(column));			
		}
	}
	
}
