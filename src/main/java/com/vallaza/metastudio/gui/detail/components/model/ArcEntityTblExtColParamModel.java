/*
 * Backs the parameter table of an entity table's external column, with order, name, type and value
 * columns. The value column is split by type: "Column" rows read and write a column name chosen
 * from tblCols, and other types use a constant entered through a popup editor. Every real edit
 * flags both the parameter and the meta table that owns the entity table, and then fires a cell
 * update. New rows are appended and the list is re-sorted, and order shifts change paramOrder
 * directly.
 */
package com.vallaza.metastudio.gui.detail.components.model;

import com.vallaza.metastudio.gui.MetaMainFrame;
import com.vallaza.metastudio.gui.detail.components.ArcExtColumnParamDetailView;
import com.vallaza.metastudio.gui.detail.components.util.PopupCellEditor;
import com.vallaza.metastudio.model.OrderedChangeableObject;
import com.vallaza.metastudio.model.arc.ArcEntityTable;
import com.vallaza.metastudio.model.arc.ArcEntityTableExtColumn;
import com.vallaza.metastudio.model.arc.ArcEntityTblExtColParam;
import com.vallaza.metastudio.util.EmptyMandatoryFieldException;
import com.vallaza.metastudio.util.MetaUtil;

import java.util.Collections;
import java.util.List;

import javax.swing.table.TableCellEditor;

public class ArcEntityTblExtColParamModel extends MetaTableModel {

    private static final long serialVersionUID = 1;
	
    /**
     * Column names offered in the value editor for "Column" rows. getDynamicCellEditor sorts the
     * list in place before each use.
     */
    private List<String> tblCols;

    /**
     * constructor
     * @param entityTblExtCol
     * @param data
     * @param columnNames
     * @param nonEditableColumns
     * @param tblCols
     */    
    public ArcEntityTblExtColParamModel(ArcEntityTableExtColumn entityTblExtCol, List data, String[] columnNames, int [] nonEditableColumns, List tblCols) {
        super(entityTblExtCol, data, columnNames, nonEditableColumns);
        this.tblCols=tblCols;
    }
    
    
    /**
     * @see MetaTableModel#getDynamicCellEditor(int, int)
     */
    @SuppressWarnings("unchecked")
    public TableCellEditor getDynamicCellEditor(int row, int column) {
        switch (column) {
	    case 3:
		// The editor for the value cell follows the row's type in column 2. "Column" gets a combo
		// box of table columns, and any other type gets a popup for a constant.
		if (getValueAt(row,2).equals("Column")) {
		    Collections.sort(tblCols);
		    return createComboBoxEditor(tblCols);
		} else {
		    PopupCellEditor cellEditor = new PopupCellEditor(MetaMainFrame.getRootFrame(), "Constant Value", false,
	                    new String[] {"Constant Value"}, new int[] {3});
		    
		    return cellEditor;
		}
	    default:
		return super.getDynamicCellEditor(row, column);
        }
    }
        
    /**
     * to set the class for the renderer and editor of the cells
     * @see javax.swing.table.TableModel#getColumnClass(int)
     */
    public Class<?> getColumnClass(int c) {
        switch(c) {
        case 0:
            return Integer.class;
        default:
            return String.class;
        }
    }
    
    /**
     * returns the value for a cell
     * @see javax.swing.table.TableModel#getValueAt(int, int)
     */
    public Object getValueAt(int rowIndex, int columnIndex) {
        ArcEntityTblExtColParam entry = (ArcEntityTblExtColParam)data.get(rowIndex);
        switch (columnIndex) {
	    case 0:
	        return new Integer(entry.getParamOrder());
	    case 1:
	        return entry.getParamName();
	    case 2:
	        return entry.getType();
	    case 3:
		// The value cell shows colName for "Column" rows and constValue for every other type, the
		// same rule setValueAt uses when writing.
		return entry.getType().equals("Column")? entry.getColName() : entry.getConstValue();
	    default:
	        return null;
        }        
    }
    
    /**
     * sets the value for a cell
     * @see javax.swing.table.TableModel#setValueAt(java.lang.Object, int, int)
     */
    public void setValueAt(Object value, int row, int col) {
	ArcEntityTblExtColParam entry = (ArcEntityTblExtColParam) data.get(row);
	switch (col) {
	    case 0:
		// The new order is parsed once for the comparison and again for the setter.
		if (entry.getParamOrder() == MetaUtil.getIntFromString(value)){
		    return;
		}
		entry.setParamOrder(MetaUtil.getIntFromString(value));
		setTableChanged(entry);
		break;
	    case 1:
		if (MetaUtil.equals(entry.getParamName(), value)){
		    return;
		}
		entry.setParamName(String.valueOf(value));
		setTableChanged(entry);
		break;
	    case 2:
		 if (MetaUtil.equals(entry.getType(), value)){
		     return;
		 }
		 // Switching to "Column" clears the constant, and switching to "Constant" clears the
		 // column name, so only one value field stays set. Any other type leaves both fields as
		 // they were.
		 String type = String.valueOf(value);
		 entry.setType(type);
		 if (type.equals("Column")){
		     entry.setConstValue(null);
		 }
		 else if (type.equals("Constant")){
		     entry.setColName(null);
		 }
		 setTableChanged(entry);
		 break;
	    case 3:
		// The comparison is made against the displayed value, which already depends on the type.
		if (MetaUtil.equals(getValueAt(row, col), value)){
		    return;
		}
		// The type in column 2 decides which field receives the value. Only "Column" writes
		// colName. Every other type writes constValue.
		String typeValue = (String) getValueAt(row, col-1);
		if (typeValue.equals("Column")){
		    entry.setColName(String.valueOf(value));
		}else{
		    entry.setConstValue(String.valueOf(value));
		}   
		setTableChanged(entry);
		break;
	}
	entry.setChangedItself(true);
        fireTableCellUpdated(row, col);
    }
    
    /**
     * Walks up from the parameter to its external column, then to the entity table, then to that
     * table's meta table, and flags that meta table's children as changed. Each parent cast must
     * hold or a ClassCastException is thrown.
     */
    private void setTableChanged(ArcEntityTblExtColParam entry) {
        ((ArcEntityTable)((ArcEntityTableExtColumn)entry.getParent()).getParent()).getMetaTable().setChangedChildren(true);
    }
    
    /**
     * remove a column from the list data
     * @see com.vallaza.metastudio.gui.detail.components.model.MetaTableModel#deleteFromParent(int)
     */
    protected void deleteFromParent(int objIndex) {
        ((ArcEntityTableExtColumn)parentObject).removeExtColumnParam(objIndex);        
    }

    /**
     * Checks rows in order and throws on the first failure. Name is checked first, then at least
     * one of column name or constant, then type. A row without a name is reported for that alone.
     */
    public void checkValues() throws EmptyMandatoryFieldException {
	for (int i = 0; i < data.size(); i++) {
	    ArcEntityTblExtColParam entry = (ArcEntityTblExtColParam) data.get(i);
	    if (entry.getParamName() == null) {
        	throw new EmptyMandatoryFieldException("Parameter Name", "Entity Table API Params");
	    } else if (entry.getColName() == null && entry.getConstValue() == null) {
	        throw new EmptyMandatoryFieldException("Parameter Value", "Entity Table API Params");
	    }
	    if (entry.getType() == null) {
	        throw new EmptyMandatoryFieldException("Parameter Type", "Entity Table API Params");
	    }
        }
    }
    
    public int getOrderColumnIndex() {
	return -1;
    }
    
    /**
     * The insertRow index is not used. The view creates the object with order getRowCount() + 1,
     * then data is sorted by its elements' natural order and the whole table is refreshed.
     */
    public void insertRow(int insertRow, ArcExtColumnParamDetailView component, int datatype) {
	// always insert new row to the end, then sort
        component.createModelObject(datatype, getRowCount() + 1);
        Collections.sort(data);
        fireTableDataChanged();
    }
    
    protected void startOrder() {
    }
    
    /**
     * Shifts the parameter at index by change; for example, order 3 with change -1 becomes 2. Only
     * the object is flagged changed, and no table event is fired here.
     */
    public void setOrderChange(List<? extends OrderedChangeableObject> orderedDataList, int index, int change) {
	ArcEntityTblExtColParam obj = (ArcEntityTblExtColParam) orderedDataList.get(index);
	obj.setParamOrder(obj.getParamOrder()+change);
	obj.setChangedItself(true);
    }
}
