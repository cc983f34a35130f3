package com.vallaza.metastudio.gui.detail.components.util;

import com.vallaza.metastudio.gui.detail.components.ArchiveTableDetailView;
import com.vallaza.metastudio.gui.detail.components.XmlTableDetailView;
import com.vallaza.metastudio.gui.detail.components.partition.PartitionTableDetailView;
import com.vallaza.metastudio.model.am.Column;

import java.util.List;

import javax.swing.JTable;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;

/**
 * Only one view field is set, depending on the constructor used; the other two stay null.
 * editingStopped rebuilds the tables of the archive or the xml view, whichever is set.
 */
public class ColumnsCellEditorListener implements CellEditorListener {
	private List metaColumns;
	private XmlTableDetailView detailView;
	private ArchiveTableDetailView arcDetailView;
	private PartitionTableDetailView partitionDetailView;
	/**
	 * constructor for the xmlTableDetailView
	 * 
	 * @param metaColumns
	 * @param detailView
	 */
	public ColumnsCellEditorListener( List metaColumns, XmlTableDetailView detailView ) {
		this.metaColumns = metaColumns;
		this.detailView = detailView;
	}
	/**
	 * constructor for the ArchiveTableDetailView
	 * 
	 * @param metaColumns
	 * @param detailView
	 */
	public ColumnsCellEditorListener( List metaColumns, ArchiveTableDetailView detailView ) {
		this.metaColumns = metaColumns;
		this.arcDetailView = detailView;
	}
	/**
	 * constructor for the PartitionTableDetailView
	 * 
	 * @param metaColumns
	 * @param detailView
	 */
	public ColumnsCellEditorListener( List metaColumns, PartitionTableDetailView detailView ) {
		this.metaColumns = metaColumns;
		this.partitionDetailView = detailView;
	}
	/**
	 * implements interface CellEditorListener
	 * 
	 * not used
	 * 
	 * @param e <code>ChangeEvent</code>
	 */
	public void editingCanceled( ChangeEvent e ) {
	}
	
	/**
	 * when editing of a table cell stops, the translation and lookup column tables
	 * are rebuilt from the meta column of the selected row
	 * 
	 * @param e <code>ChangeEvent</code> 
	 */
	public void editingStopped( ChangeEvent e ) {
		if ( arcDetailView == null && detailView == null ) {
			return;
		}
		// get the selected row and its associated meta column
		int rowEdited = arcDetailView != null ? arcDetailView.getTblColumns().getSelectedRow() : detailView.getTblColumns().getSelectedRow();
		
		// The row comes from the column table's current selection, not from the event. metaColumns
		// must follow the table's row order. With no selection the row is -1, and get throws
		// IndexOutOfBoundsException.
		JTable lookupsTable = arcDetailView != null ? arcDetailView.getTblTranslations() : detailView.getTblTranslations();
		// create a table model to set to the translation table
		lookupsTable.setModel( arcDetailView != null ? arcDetailView.createTranslationsModel( (Column)metaColumns.get( rowEdited ) ) : detailView.createTranslationsModel( (Column)metaColumns.get( rowEdited ) ));
		
		// update lookupColumns tables data
		JTable lookupColumnsTable = arcDetailView != null ? arcDetailView.getTblTranslateTo() : detailView.getTblTranslateTo();
		// The lookup columns table is rebuilt from the same Column as the translations table.
		lookupColumnsTable.setModel( arcDetailView != null ? arcDetailView.createIlmLookupColumnsTable( (Column)metaColumns.get( rowEdited ) ) : detailView.createIlmLookupColumnsTable( (Column)metaColumns.get( rowEdited ) ));
		 
	}

}
