/*
 * Reacts to a finished edit in the lookups table of an XML table detail view. When the edit was in
 * the first column and the edited lookup has a chain successor, it warns the user. In every case
 * it then rebuilds the lookups and lookup-columns table models from the column selected in the
 * columns table.
 */
package com.vallaza.metastudio.gui.detail.components.util;

import com.vallaza.metastudio.gui.MetaMainFrame;
import com.vallaza.metastudio.gui.detail.components.XmlTableDetailView;
import com.vallaza.metastudio.model.am.Column;
import com.vallaza.metastudio.model.xml.XmlLookup;

import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;

public class LookupCellEditorListener implements CellEditorListener {
	
	private XmlTableDetailView detailView;
	
	private List<Column> metaColumns;
	

	private static final String INVALID_EDIT = "This relationship has a chain and cannot be edited now. \n" +
	"Please remove the chain before editing this relationship";
	
	public LookupCellEditorListener(List<Column> metaColumns, XmlTableDetailView detailView) {
		this.detailView = detailView;
		this.metaColumns = metaColumns;
	}

	
	@Override
	public void editingCanceled(ChangeEvent arg0) {
		
	}

	@Override
	public void editingStopped(ChangeEvent arg0) {
		JTable lookupsTable = detailView.getTblTranslations();
		JTable lookupColumnsTable = detailView.getTblTranslateTo();
		
		int selectedColumnIndex = detailView.getTblColumns().getSelectedRow();
		// Needs a selected row in the columns table, with metaColumns in that table's row order;
		// with no selection the index is -1 and get throws.
		Column column = metaColumns.get(selectedColumnIndex);
		
		if (lookupsTable.getSelectedColumn() == 0) {
			int rowEdited = lookupsTable.getSelectedRow();
			
			// fall back to the first row when no row is selected
			if (rowEdited == -1)
				rowEdited = 0;
			
			XmlLookup lookup = column.getIlmLookups().get(rowEdited);
			if (lookup.hasChainSuccessor()) {
				MetaMainFrame mainFrame = MetaMainFrame.getRootFrame();
				
				JOptionPane.showMessageDialog(mainFrame, 
						INVALID_EDIT, mainFrame.getDialogTitle(), JOptionPane.WARNING_MESSAGE);
			}
		}
		
		// Rebuilding after the warning reloads both tables from the column's current state rather
		// than from what the table last showed.
		lookupsTable.setModel(detailView.createTranslationsModel(column));
		lookupColumnsTable.setModel(detailView.createIlmLookupColumnsTable(column));			
	}

}
