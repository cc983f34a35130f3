package com.vallaza.metastudio.gui.detail.components.util;

import com.vallaza.metastudio.gui.detail.components.ArchiveTableDetailView;
import com.vallaza.metastudio.gui.detail.components.XmlTableDetailView;
import com.vallaza.metastudio.gui.detail.components.partition.PartitionTableDetailView;
import com.vallaza.metastudio.model.am.Column;

import java.util.List;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

// selection has changed, have changed the selected row, need to repopulate the lookup tables
public class ColumnsListSelectionListener implements ListSelectionListener {
	/**
	 * columns is indexed by selected row, so its order must match the rows of the column table.
	 */
	private List columns;
	private XmlTableDetailView detailView;
	private ArchiveTableDetailView arcDetailView;
	private PartitionTableDetailView partitionTableView;
	/**
	 * constructor for the xmlTableDetailView
	 * 
	 * @param columns
	 * @param detailView
	 */
	public ColumnsListSelectionListener( List columns, XmlTableDetailView detailView ) {
		this.columns = columns;
		this.detailView = detailView;
	}
	/**
	 * constructor for the ArchiveTableDetailView
	 * 
	 * @param columns
	 * @param arcDetailView
	 */
	public ColumnsListSelectionListener( List columns, ArchiveTableDetailView arcDetailView ) {
		this.columns = columns;
		this.arcDetailView = arcDetailView;
	}
	/**
	 * constructor for the PartitionTableDetailView
	 * 
	 * @param columns
	 * @param partitionTableView
	 */
	public ColumnsListSelectionListener( List columns, PartitionTableDetailView partitionTableView ) {
		this.columns = columns;
		this.partitionTableView = partitionTableView;
	}
	
	/**
	 * @param e <code>ListSelectionEvent</code>
	 */
	public void valueChanged( ListSelectionEvent e ) {
		ListSelectionModel lsm = (ListSelectionModel)e.getSource();
		int selectedRow = -1;
		Column column;
		// Both dependent tables come from the archive or the xml view, whichever is set. Either one
		// may be null, and each is updated only if present.
		JTable lookupsTable = arcDetailView != null ? arcDetailView.getTblTranslations() : detailView != null ? detailView.getTblTranslations() : null;
		JTable lookupColumnsTable = arcDetailView != null ? arcDetailView.getTblTranslateTo() : detailView != null ? detailView.getTblTranslateTo() : null;
		// make sure a row is selected via isSelectionEmpty()
		if ( !lsm.isSelectionEmpty() ) {
			// In a multi-row selection, only the first selected row drives the dependent tables.
			selectedRow = lsm.getMinSelectionIndex();
			column = (Column)columns.get( selectedRow );
			// update translations table
			if ( lookupsTable != null ) {
				// need to stop the cell edit before reseting the Translations table model
				if ( lookupsTable.isEditing() ) {
					// Stopping the edit commits the pending value into the current model before it
					// is replaced. Otherwise the editor would keep a value for a row of the old
					// model.
					lookupsTable.getCellEditor().stopCellEditing();			
				}	
				// The translations model is rebuilt for the newly selected column. When the
				// selection is empty, both tables keep their previous contents.
				lookupsTable.setModel( arcDetailView != null ? arcDetailView.createTranslationsModel( column ) : detailView.createTranslationsModel( column ) );
			}
			// update lookupColumns tables data
			if ( lookupColumnsTable != null ) {
				// need to stop the cell edit before reseting the LookupColumns table model
				if ( lookupColumnsTable.isEditing() ) {
					lookupColumnsTable.getCellEditor().stopCellEditing();			
				}			
				lookupColumnsTable.setModel( arcDetailView != null ? arcDetailView.createIlmLookupColumnsTable( column ) : detailView.createIlmLookupColumnsTable( column ) );				
			}

			
		} 
	}

}
