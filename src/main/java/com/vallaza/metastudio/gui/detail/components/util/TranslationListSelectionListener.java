/*
 * Shows the display columns of the lookup chosen in a detail view's lookups table in a second
 * table. The column comes from the row selected in the view's columns table. The lookup is taken
 * from that column's lookups at the selected lookups row, and the second table gets a new
 * TableLookupColumnsModel built from both.
 */
package com.vallaza.metastudio.gui.detail.components.util;

import com.vallaza.metastudio.gui.detail.components.ArchiveTableDetailView;
import com.vallaza.metastudio.gui.detail.components.model.TableLookupColumnsModel;
import com.vallaza.metastudio.model.am.Column;
import com.vallaza.metastudio.model.xml.XmlLookup;
import com.vallaza.metastudio.model.xml.XmlLookupColumn;

import java.util.List;

import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class TranslationListSelectionListener implements ListSelectionListener {

	private List columns;
	private ArchiveTableDetailView detailView;

	public TranslationListSelectionListener(List columns,
			ArchiveTableDetailView detailView) {
		this.columns = columns;
		this.detailView = detailView;
	}

	public void valueChanged(ListSelectionEvent e) {
		JTable lookupsTable = detailView.getTblTranslations();
		JTable lookupColumnsTable = detailView.getTblTranslateTo();
		// Clearing the selection also fires this event, and with no lookup row the second table
		// keeps its current model.
		if (lookupsTable.getSelectedRow() == -1) {
			return;
		}
		// The columns table row indexes the view table's column list, so both must stay in the
		// same order.
		int selectedColumnRow = detailView.getTblColumns().getSelectedRow();
		Column column = detailView.getTable().getColumns().get(
				selectedColumnRow);
		int selectedLookupRow = detailView.getTblTranslations()
				.getSelectedRow();
		XmlLookup lookup = column.getIlmLookups().get(
				selectedLookupRow);
		List<XmlLookupColumn> displayColumns = lookup.getLookupColumns();
		if (lookupsTable.getSelectedColumn() == 0) {
			int rowEdited = lookupsTable.getSelectedRow();
			if (rowEdited == -1) {
				rowEdited = 0;
			}
		}

		// Show the display columns of the selected lookup
		if (lookupColumnsTable != null) {
			// An open edit is committed to the old model before the new model replaces it.
			if (lookupColumnsTable.isEditing()) {
				lookupColumnsTable.getCellEditor().stopCellEditing();
			}
			lookupColumnsTable.setModel(new TableLookupColumnsModel(lookup,
					displayColumns, column, new String[] { "Display Column",
							"De-Reference" }, new int[] {}, detailView));
		}
	}
}
