/*
 * Table model that edits a Table's Column objects across six cells: order, name, data type,
 * length, scale and primary-key flag. Each setValueAt writes the converted value into the Column
 * and marks it changed, and row deletion goes through the parent Table.
 */
package com.vallaza.metastudio.gui.detail.components.model;

import com.vallaza.metastudio.model.am.Column;
import com.vallaza.metastudio.model.am.Table;
import com.vallaza.metastudio.util.EmptyMandatoryFieldException;

import java.util.List;

/**
 * TableModel for table containing columns in a table.
 * It models rows with six cols in a JTable.
 * Whenever changes are made to the table's cell, these changes are
 * incorporated in the underlying object.
 * 
 *
 */
public class VirtualViewColumnsModel extends MetaTableModel {
	private static final long serialVersionUID = 1L;

	public VirtualViewColumnsModel(Table table,List data,String[] columnNames,int[] nonEditableColumns){
		super(table,data,columnNames,nonEditableColumns);
	}

	/**
	 * Numeric and Boolean classes let JTable use number renderers and a checkbox for the
	 * primary-key cell.
	 */
	public Class<?> getColumnClass(int c){
		switch(c){
			case 0: return Integer.class;
			case 1: return String.class;
			case 2: return String.class;
			case 3: return Integer.class;
			case 4: return Integer.class;
			case 5: return Boolean.class;
			default: return String.class;
		}
	}

	public Object getValueAt(int rowIndex, int columnIndex){
		Column entry = (Column)data.get(rowIndex);
		switch(columnIndex){
			case 0: return entry.getOrder();
			case 1: return entry.getName();
			case 2: return entry.getDataType();
			case 3: return entry.getDataLength();
			case 4:	return entry.getDataScale();
			case 5: return entry.isPrimaryKey();
			default: return null;
		}
	}

	/**
	 * Numbers are parsed from String.valueOf, so "12" and Integer 12 both work, and non-numeric
	 * text throws NumberFormatException. Column 0 has no null check, so a null order reaches
	 * Integer.valueOf("null") and throws.
	 */
	public void setValueAt(Object value, int row, int col) {
		Column entry = (Column)data.get(row);
		switch(col){
			case 0: entry.setOrder(Integer.valueOf(String.valueOf(value))); break;
			case 1: entry.setName(String.valueOf(value)); break;
			case 2: entry.setDataType(String.valueOf(value)); break;
			case 3: if(value!=null){entry.setDataLength(Integer.valueOf(String.valueOf(value)));} break;
			case 4: if(value!=null){entry.setDataScale(Integer.valueOf(String.valueOf(value)));} break;
			// A null primary-key value is stored as false.
			case 5: if(value!=null){
						entry.setPrimaryKey(Boolean.valueOf(String.valueOf(value)).booleanValue());break;
					} else{ entry.setPrimaryKey(false); break;}
		}    
		// The changed flag is set after any edit, including edits to columns outside 0 to 5.
		entry.setChangedItself(true);
	}
    
    /**
     * Removes the Column at objIndex from the parent Table, so the row index must match the
     * Column's position in the Table.
     */
    protected void deleteFromParent(int objIndex){
        ((Table)parentObject).getColumns();
        ((Table)parentObject).removeColumn(objIndex);
    }

	public void checkValues() throws EmptyMandatoryFieldException{
    }
}
