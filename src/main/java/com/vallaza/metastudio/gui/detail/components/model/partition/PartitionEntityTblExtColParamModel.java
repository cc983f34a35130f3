/*
 * Supplies the grid of API parameters for one extended column of a partition entity table; each
 * row is a PartitionEntityTblExtColParam holding order, name, type and value. The type column
 * drives the value column. For "Column" the value is edited through a sorted combo box of the
 * column names given to the constructor and is read from the column name. For any other type a
 * popup text editor is used and the constant value is read. Each accepted edit flags the meta
 * table two parent levels up as having changed children and marks the row changed; new rows come
 * from the detail view, and the list is re-sorted after insertion.
 */
package com.vallaza.metastudio.gui.detail.components.model.partition;

import com.vallaza.metastudio.gui.MetaMainFrame;
import com.vallaza.metastudio.gui.detail.components.model.MetaTableModel;
import com.vallaza.metastudio.gui.detail.components.partition.PartitionExtColumnParamDetailView;
import com.vallaza.metastudio.gui.detail.components.util.PopupCellEditor;
import com.vallaza.metastudio.model.OrderedChangeableObject;
import com.vallaza.metastudio.model.partition.PartitionEntityTable;
import com.vallaza.metastudio.model.partition.PartitionEntityTableExtColumn;
import com.vallaza.metastudio.model.partition.PartitionEntityTblExtColParam;
import com.vallaza.metastudio.util.EmptyMandatoryFieldException;
import com.vallaza.metastudio.util.MetaUtil;

import java.util.Collections;
import java.util.List;

import javax.swing.table.TableCellEditor;

/**
 * TableModel implementation for the API parameters of an entity table extended column in the DetailView.
 * 
 *
 */
public class PartitionEntityTblExtColParamModel extends MetaTableModel {
	
	private static final long serialVersionUID = 1L;
	/**
	 * Column names offered in the combo box; the list is sorted in place each time the editor is
	 * built, which also reorders the list the caller passed in.
	 */
	private List<String> tblCols;
	/**
	 * Constructor for the PartitionEntityTblExtColParamModel
	 * @param entityTblExtCol The extended column object for this Model
	 * @param data A list of Parameters for this Model
	 * @param columnNames The names of the columns for the model (for JTable)
	 * @param nonEditableColumns The columnIndexes of all Columns that cannot be edited.
	 * @param tblCols The column names offered for parameters of type "Column"
	 */
	public PartitionEntityTblExtColParamModel(PartitionEntityTableExtColumn entityTblExtCol, List data, String columnNames[], int nonEditableColumns[],List tblCols) {
		super(entityTblExtCol, data, columnNames, nonEditableColumns);
		this.tblCols=tblCols;
	}
	
	/**
     * @see MetaTableModel#getDynamicCellEditor(int, int)
     */
	@Override
	public TableCellEditor getDynamicCellEditor(int row, int column) {
		switch (column) {
		case 3:
			// Reads the type through getValueAt and calls equals on it, so a row needs a type
			// before its value cell can be edited.
			if (getValueAt(row, 2).equals("Column")) {
				Collections.sort(tblCols);
				return createComboBoxEditor(tblCols);
			} else {
				return new PopupCellEditor(MetaMainFrame.getRootFrame(), "Constant Value", false, new String[] { "Constant Value" }, new int[] { 3 });
			}

		default:
			return super.getDynamicCellEditor(row, column);
		}
		
	}
    
    /**
     * @see MetaTableModel#getColumnClass(int)
     */
    @Override
    public Class<?> getColumnClass(int c) {
        return c == 0 ? Integer.class : String.class;
    }
    
    /**
     * @see MetaTableModel#getValueAt(int,int)
     */
    public Object getValueAt(int rowIndex, int columnIndex) {

        PartitionEntityTblExtColParam entry = (PartitionEntityTblExtColParam) data.get(rowIndex);    
        
        switch (columnIndex) {
        case 0:
            // Boxed to match the Integer class reported for column 0.
            return new Integer(entry.getParamOrder());
        case 1:
        	//Parameter Name
            return entry.getParamName();
        case 2:
        	//Parameter Type
        	return entry.getType();
        case 3:
        	//Parameter Value
        	return entry.getType().equals("Column") ? entry.getColName() : entry.getConstValue();
        default:
            return null;
        }
    }
    
    /**
     * @see MetaTableModel#setValueAt(Object,int,int)
     */
    public void setValueAt(Object value, int row, int col) {
        PartitionEntityTblExtColParam entry = (PartitionEntityTblExtColParam) data.get(row);
    	
        switch (col) {
        case 0:
        	// MetaUtil converts the edited value to an int; an unchanged order returns early with
        	// no change flag and no event.
        	int order = MetaUtil.getIntFromString(value);
        	if (entry.getParamOrder() == order) {
                return;
            }
            entry.setParamOrder(order);
        	setTableChanged(entry);
              break;
        case 1:
            if (MetaUtil.equals(entry.getParamName(), value)) {
                return;
            }
            entry.setParamName(String.valueOf(value));
            setTableChanged(entry);
            break;
        case 2:
        	//Parameter Type
        	if (MetaUtil.equals(entry.getType(), value)) {
                return;
            }
        	String type = String.valueOf(value);
        	entry.setType(type);
        	// Switching to "Column" clears the constant and switching to "Constant" clears the
        	// column name, so only the slot matching the new type keeps a value; any other type
        	// string leaves both slots as they were.
        	if (type.equals("Column")) {
				entry.setConstValue(null);
			} else if (type.equals("Constant")) {
				entry.setColName(null);
			}
            setTableChanged(entry);
            break;
        case 3:
        	//Parameter Value
        	if (MetaUtil.equals(entry.getColName(), value)) {
                return;
            }
        	// The type is read back from the column to the left. Only "Constant" stores the value
        	// as a constant; every other type stores it as the column name.
        	String typeValue = (String) getValueAt(row, col-1);
        	if (typeValue.equals("Constant")) {
        		entry.setConstValue(String.valueOf(value));
			} else {
				entry.setColName(String.valueOf(value));
			}
            setTableChanged(entry);
            break;
        default:
            break;
        }
        // Reached only by edits that passed their equality check, or by columns outside 0-3; the
        // early returns above skip both the flag and the event.
        entry.setChangedItself(true);
        fireTableCellUpdated(row, col);
    }
    
    /**
     * Walks up two parents, first the extended column and then the entity table, and marks that
     * table's meta table as having changed children; the casts assume that parent chain.
     */
    private void setTableChanged(PartitionEntityTblExtColParam entry) {
        ((PartitionEntityTable)((PartitionEntityTableExtColumn)entry.getParent()).getParent()).getMetaTable()
                .setChangedChildren(true);
    }
    
    /**
     * @see MetaTableModel#deleteFromParent(int)
     */
    protected void deleteFromParent(int objIndex) {
        ((PartitionEntityTableExtColumn)parentObject).removeExtColumnParam(objIndex);
    }

    /**
     * @see MetaTableModel#checkValues()
     */
    public void checkValues() throws EmptyMandatoryFieldException {
        // For each row the checks run in the order name, value, type and stop at the first missing
        // field. A value counts as present when either the column name or the constant is
        // non-null.
        for (int i = 0; i < data.size(); i++) {
            PartitionEntityTblExtColParam entry = (PartitionEntityTblExtColParam) data.get(i);
	           
            if (entry.getParamName() == null) {
                throw new EmptyMandatoryFieldException("Parameter Name", "Entity Table API Params");
            }
            if (entry.getColName() == null && entry.getConstValue() == null) {
                throw new EmptyMandatoryFieldException("Parameter Value", "Entity Table API Params");
            }
            if (entry.getType() == null) {
                throw new EmptyMandatoryFieldException("Parameter Type", "Entity Table API Params");
            }
        }
    }
    
    /**
     * @see MetaTableModel#getOrderColumnIndex()
     */
    public int getOrderColumnIndex() {
        return -1;
    }

    /**
     * Moves the parameter at index by change, e.g. order 3 with change -1 becomes 2, and marks it
     * changed so the new order is picked up.
     */
    public void setOrderChange(List<? extends OrderedChangeableObject> orderedDataList, int index, int change) {
        PartitionEntityTblExtColParam obj = (PartitionEntityTblExtColParam) orderedDataList.get(index);
        obj.setParamOrder(obj.getParamOrder() + change);
        obj.setChangedItself(true);
    }

    /**
     * The view creates the new parameter with an order one past the current row count, e.g. 4 when
     * there are three rows. The list is then sorted by the parameters' natural order and the whole
     * table refreshed.
     */
    public void insertRow(int insertRow, PartitionExtColumnParamDetailView component, int datatype) {
        component.createModelObject(datatype, getRowCount() + 1);
        Collections.sort(data);
        fireTableDataChanged();
    }
    
    /**
     * @see MetaTableModel#startOrder()
     */
    protected void startOrder() {
    }
}
