/*
 * Lists the ordered SQL parameters of a PartitionInterimSqlXRef, with one
 * PartitionInterimSqlParameter per row holding its order and name. The name column is edited
 * through a combo box filled with all column names of the owning interim. Inserting a row
 * renumbers the following rows, creates the new parameter and re-sorts the data. Deletions go
 * through the parent cross reference, and checkValues requires each parameter to have a name.
 */
package com.vallaza.metastudio.gui.detail.components.model.partition;

import com.vallaza.metastudio.gui.detail.components.AbstractDetailView;
import com.vallaza.metastudio.gui.detail.components.model.MetaTableModel;
import com.vallaza.metastudio.model.partition.PartitionInterimSqlParameter;
import com.vallaza.metastudio.model.partition.PartitionInterimSqlXRef;
import com.vallaza.metastudio.util.EmptyMandatoryFieldException;
import com.vallaza.metastudio.util.MetaUtil;

import java.util.Collections;
import java.util.List;

import javax.swing.table.TableCellEditor;

public class PartitionInterimSqlParamsModel extends MetaTableModel {

	private static final long	serialVersionUID	= 1L;

	public PartitionInterimSqlParamsModel(PartitionInterimSqlXRef parentObject, List data, String[] columnNames, int[] nonEditableColumns) {
		super(parentObject, data, columnNames, nonEditableColumns);
	}
	
	/**
	 * With a parent present, column 1 returns a combo box of the interim's column names; with a
	 * null parent the case falls through to the default editor.
	 */
	public TableCellEditor getDynamicCellEditor(int row, int column) { // create an editor based on the value from each column
		switch(column) {
		case 1:
			if (parentObject != null) { return this.createComboBoxEditor(((PartitionInterimSqlXRef)parentObject).getParentPartitionInterim().getAllColumnNames()); }
		default:
			return super.getDynamicCellEditor(row, column);
		}
	}
	
	@Override
	public Class<?> getColumnClass(int c) {
		switch(c) {
			case 0: return Integer.class;
			default: return String.class; 
		}
	}

	public Object getValueAt(int rowIndex, int columnIndex) {
		PartitionInterimSqlParameter entry = (PartitionInterimSqlParameter) data.get(rowIndex);
		switch(columnIndex) {
		case 0:	// Order
			return new Integer( entry.getOrder() );
		case 1:	// Parameter
			return entry.getName();
		default:
			return null;
		}
	}
	
	public void setValueAt(Object value, int row, int col) {
		PartitionInterimSqlParameter entry = (PartitionInterimSqlParameter) data.get(row);
		switch(col) {
			case 0:
				if (stopAfterSetOrder(entry, value)) { return; }
				break;
			case 1:
				if (MetaUtil.equals(entry.getName(), value)) { return; }
				entry.setName(String.valueOf(value));
				break;
		}
		entry.setChangedItself(true); // Set Column is modified so update is performed on commit
		fireTableCellUpdated(row, col);
	}
	
	/**
	 * Orders are one-based while rows are zero-based. Inserting at row 1 among three rows sets
	 * rows 1 and 2 to orders 3 and 4 through the order column, then creates a parameter with order
	 * 2 for the parent cross reference. Collections.sort arranges the data by its natural
	 * ordering, and fireTableDataChanged redraws the whole table.
	 */
	@Override
	public void insertRow(int insertRow, AbstractDetailView view, int defaultFlag) {
		// Shift the order of the rows from the insert position on by one
		for (int i=insertRow; i < this.getRowCount(); i++) {
			setValueAt(String.valueOf(i+2), i, getOrderColumnIndex() );
		}
		
		new PartitionInterimSqlParameter((PartitionInterimSqlXRef) parentObject, insertRow + 1);
				
		Collections.sort(data);
		
		fireTableDataChanged();
	}
	
	@Override
	protected void deleteFromParent(int objIndex) {
		((PartitionInterimSqlXRef) parentObject).removeInterimSqlParameter(objIndex);
	}


	@Override
	public void startOrder() {}

	@Override
	public void checkValues() throws EmptyMandatoryFieldException{
		for(int i = 0; i < data.size(); i++) {
			PartitionInterimSqlParameter entry = (PartitionInterimSqlParameter) data.get(i);
			if(entry.getName() == null) { throw new EmptyMandatoryFieldException("Column", "Report Statements Parameter"); }
		}
	}
	
}
