/*
 * Maps an interim's default columns to a table with order, name, type, length, a primary key check
 * box and a source select. Each real edit flags the column object and fires a cell update. Order
 * edits are handed to stopAfterSetOrder. checkValues enforces name and type on every row, and a
 * length for character types.
 */
package com.vallaza.metastudio.gui.detail.components.model;

import com.vallaza.metastudio.model.am.Lookup;
import com.vallaza.metastudio.model.arc.ArcInterim;
import com.vallaza.metastudio.model.arc.ArcInterimDefaultColumn;
import com.vallaza.metastudio.util.EmptyMandatoryFieldException;
import com.vallaza.metastudio.util.MetaUtil;

import java.util.List;

public class ArcInterimDefaultColumnsModel extends MetaTableModel {

    private static final long serialVersionUID = 1;

    /**
     * constructor
     * @param interim
     * @param data
     * @param columnNames
     * @param nonEditableColumns
     * @param unblockedColumns
     */    
    public ArcInterimDefaultColumnsModel (ArcInterim interim, List data, String[] columnNames, int [] nonEditableColumns, int [] unblockedColumns) {                    
        super(interim, data, columnNames, nonEditableColumns, unblockedColumns);
    }
    
    /**
     * to set the class for the rendererer and editor of checkboxes
     * @see javax.swing.table.TableModel#getColumnClass(int)
     */
    public Class<?> getColumnClass(int c) {
        switch(c) {
        case 0:
            return Integer.class;
        case 4:
            return Boolean.class;
        default:
            return String.class;
        }
    }
    
    /**
     * returns the value for a cell
     * @see javax.swing.table.TableModel#getValueAt(int, int)
     */
    public Object getValueAt(int rowIndex, int columnIndex) {
        ArcInterimDefaultColumn entry = (ArcInterimDefaultColumn)data.get(rowIndex);
        switch (columnIndex) {
        case 0:
            return new Integer(entry.getOrder());
        case 1:
            return entry.getName();
        case 2:
            return entry.getColumnType();
        case 3:
            // Length is held as a string, so an empty value is possible and checkValues tests for
            // it.
            return entry.getLength();
        case 4:
            return entry.isPrimaryKey();
        case 5:
            return entry.getSourceSelect();
        default:
            return null;
        }
    }

    /**
     * sets the value for a cell
     * @see javax.swing.table.TableModel#setValueAt(java.lang.Object, int, int)
     */
    public void setValueAt(Object value, int row, int col) {
        ArcInterimDefaultColumn entry = (ArcInterimDefaultColumn) data.get(row);
        switch (col){
            case 0:
                if (stopAfterSetOrder(entry, value)) {
                    return;
                }
                break;
            case 1:
                if (MetaUtil.equals(entry.getName(),value)){
                    return;
                }
                // value must be a String. The name is stored trimmed, so " ID " becomes "ID".
                entry.setName(((String)value).trim());
                break;
            case 2:
                if (MetaUtil.equals(entry.getColumnType(),value)){
                    return;
                }
                entry.setColumnType((Lookup)value);
                break;
            case 3:
                if (MetaUtil.equals(entry.getLength(),value)){
                    return;
                }
                entry.setLength(String.valueOf(value));
                break;
            case 4:
                // The primitive flag is boxed so it can be compared with the Boolean from the
                // check box editor.
                if (MetaUtil.equals(Boolean.valueOf(entry.isPrimaryKey()),value)){
                    return;
                }
                entry.setPrimaryKey((Boolean)(value));
                break;
            case 5:
                if (MetaUtil.equals(entry.getSourceSelect(),value)){
                    return;
                }
                entry.setSourceSelect(String.valueOf(value));
                break;
        }
        entry.setChangedItself(true);
        fireTableCellUpdated(row, col);
    }
    
    /**
     * delete the model object on the deleted position
     */
    protected void deleteFromParent(int objIndex) {
	((ArcInterim)parentObject).removeDefaultColumn(objIndex);
    }
    
    public void checkValues() throws EmptyMandatoryFieldException {
	for (int i = 0; i < data.size(); i++) {
	    ArcInterimDefaultColumn entry = (ArcInterimDefaultColumn) data.get(i);
	    Lookup colDesc = entry.getColumnType();
	    // For a type whose description is "Varchar2", "Varchar" or "Char", the length must be
	    // neither null nor "". For example, Varchar with length "" throws with the context "Data
	    // type Varchar". This is checked before name and type, and a length of " " passes.
	    if(colDesc != null && (colDesc.getDescription().equals("Varchar2") || colDesc.getDescription().equals("Varchar") || colDesc.getDescription().equals("Char")) && (entry.getLength() == null || entry.getLength().equals(""))){
	        throw new EmptyMandatoryFieldException("Length", "Data type " + colDesc.getDescription());
	    }
	    if (entry.getName() == null){
	        throw new EmptyMandatoryFieldException("Name", "Default Columns");
	    }
	    if (entry.getColumnType() == null) {
	        throw new EmptyMandatoryFieldException("Type", "Default Columns");
	    }
	}
    }
}
