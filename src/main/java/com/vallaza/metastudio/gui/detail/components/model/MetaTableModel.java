package com.vallaza.metastudio.gui.detail.components.model;

import com.vallaza.metastudio.gui.detail.components.AbstractDetailView;
import com.vallaza.metastudio.gui.detail.components.ArcEntityStepDetailView;
import com.vallaza.metastudio.gui.detail.components.ArcExtColumnParamDetailView;
import com.vallaza.metastudio.gui.detail.components.partition.PartitionDimensionDetailView;
import com.vallaza.metastudio.gui.detail.components.partition.PartitionEntityDetailView;
import com.vallaza.metastudio.gui.detail.components.partition.PartitionEntityStepDetailView;
import com.vallaza.metastudio.gui.detail.components.partition.PartitionExtColumnParamDetailView;
import com.vallaza.metastudio.gui.detail.components.subset.SubTableDetailView;
import com.vallaza.metastudio.gui.wizard.panel.VirtualViewColumnsPanel;
import com.vallaza.metastudio.model.ModelObject;
import com.vallaza.metastudio.model.OrderedChangeableObject;
import com.vallaza.metastudio.util.EmptyMandatoryFieldException;
import com.vallaza.metastudio.util.MetaUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;

/**
 * Abstract model for metaTables
 */
public abstract class MetaTableModel extends AbstractTableModel {

	/**
	 * Either a group object or a table object
	 */
	protected ModelObject parentObject;

	/**
	 * List which contains meta-data
	 */
	protected List data;

	/**
	 * Table columnnames
	 */
	private String[] columnNames;

	/**
	 * Indices of non editable columns
	 */
	private int[] nonEditableColumns;

	/**
	 * Column indices that stay editable while the parent object is blocked; when blocked,
	 * nonEditableColumns is not consulted.
	 */
	private int[] unblockedColumns;
	//States whether the first initialization of the data is still running
	protected boolean initPhase = true;

	/**
	 * Creates a meta table model
	 * @param parentObject parent object
	 * @param data underlying data
	 * @param columnNames names of columns
	 * @param nonEditableColumns indices of non editable columns
	 */
	public MetaTableModel(ModelObject parentObject, List data, String[] columnNames, int[] nonEditableColumns) {
		// With no unblocked columns, every column is read-only while the parent is blocked.
		this(parentObject, data, columnNames, nonEditableColumns, new int[0]);
	}

	/**
	 * @param parentObject
	 * @param data
	 * @param columnNames
	 * @param nonEditableColumns
	 * @param unblockedColumns
	 */
	public MetaTableModel(ModelObject parentObject,List data,
									String[] columnNames, int[] nonEditableColumns, int[] unblockedColumns) {
		this.parentObject = parentObject;
		// A null list becomes an empty one so the row count and sorting work. A non-null list is
		// kept as given, so later changes show up in the caller's list too.
		this.data = (data!= null)?data:new ArrayList();
		this.columnNames = columnNames;
		this.nonEditableColumns = nonEditableColumns;
		this.unblockedColumns = unblockedColumns;
		// This calls the abstract setValueAt before the subclass constructor body runs, so fields
		// the subclass assigns there are still null or default. While initPhase is true,
		// stopAfterSetOrder marks entries as changed and tells callers to stop.
		startOrder();
		// From here on, stopAfterSetOrder returns false after a real change, so subclasses go on
		// with their own handling.
		this.initPhase = false;
	}
	
	
	/**
	 * Defines the data class for a columm using its index
	 * @param columnIndex
	 * @return class of the column without data
	 */
	@Override
	public abstract Class<?> getColumnClass(int columnIndex);
	

	/**
	 * Returns the object within the table / list and resolves the correct columnIndex
	 * @param rowIndex
	 * @param columnIndex
	 * @return Value defined by row and column object 
	 */
	@Override
	public abstract Object getValueAt(int rowIndex, int columnIndex);

	/**
	 * Sets the value of a cellobject by row and column index
	 * @param value
	 * @param rowIndex
	 * @param columnIndex
	 */
	@Override
    public abstract void setValueAt(Object value, int rowIndex, int columnIndex);

	/**
	 * Sets the given order on the entry
	 * @param entry - an OrderedChangeableObject
	 * @param value - an object (potentially new order)
	 * @return true if no further processing is needed
	 */
	protected boolean stopAfterSetOrder(OrderedChangeableObject entry, Object value){
		// An equal value leaves the entry's order and changed flag untouched.
		if (MetaUtil.equals(entry.getOrder(), value)){
			return true;
		}
		// Order arrives as text, for example "3" from startOrder, and is parsed to an int.
		entry.setOrder(MetaUtil.getIntFromString(value));
		if (initPhase){
			// During the constructor's numbering pass, the entry is flagged with the two-argument
			// overload and no further processing happens.
			entry.setChangedItself(true, false);
			return true;
		}
		else {
			return false;
		}
	}
	

	@Override
	public int getColumnCount() {
		return columnNames.length;
	}

	@Override
	public int getRowCount() {
		return data.size();
	}

	@Override
	public String getColumnName(int column) {
		// An index outside columnNames throws ArrayIndexOutOfBoundsException.
		return columnNames[column];
	}

	@Override
	public boolean isCellEditable(int row, int col) {
		// If the parent is blocked only the unblocked columns are editable
		if (parentObject.isBlocked() == true){
			for (int i = 0; i < unblockedColumns.length; i++) {
				if (col == unblockedColumns[i]) {
					return true;
				}
				
			}
			return false; 
		}
		// An unblocked parent makes every column editable except those listed in
		// nonEditableColumns.
		for (int i = 0; i < nonEditableColumns.length; i++) {
			if (col == nonEditableColumns[i]) {
				return false;
			}
		}
		return true;
	}

	/**
     * Return list of data which is in meta table model.
     * @return
     */
    public List getData() {
		// This is the live list, not a copy.
		return data;
	}

    /**
     * Sets data to meta table model.
     * @param data
     */
    public void setData(List<? extends OrderedChangeableObject> data){
      // The list is replaced without sorting, renumbering or firing events, so the caller must
      // refresh the table. A null list makes getRowCount throw.
      this.data = data;
    }

	//Index of the column holding the order. Default value is zero.
	protected int getOrderColumnIndex() {
		return 0;
	}

    /**
     * The raw sort needs Comparable elements, or a ClassCastException is thrown. After sorting,
     * rows get 1-based order text in the order column: three rows get "1", "2", "3".
     */
    protected void startOrder() {
        Collections.sort(data);
        int numOfRows = getRowCount();
        for (int i = 0; i < numOfRows; i++) {
            setValueAt(String.valueOf(i+1), i, getOrderColumnIndex());
        }
    }

    /**
     * Indices must be ascending. Going up walks them in ascending order and going down in
     * descending order, so each move leaves the rows still to be moved in place. Example: moving
     * [2, 3] up leaves them at [1, 2]. Index 0 going up, or the last row going down, makes get()
     * throw IndexOutOfBoundsException.
     */
    public void changeRowOrder(int[] selectedIndices, boolean goUp) {
        if (goUp) {
            for (int i = 0; i < selectedIndices.length; i++) {
                int selIndex = selectedIndices[i];
                // Swaps the order values of the two neighbours by plus and minus one, which
                // assumes orders match their positions.
                setOrderChange(data, selIndex, -1);
                setOrderChange(data, selIndex - 1, 1);
                // Removing and re-adding at the neighbour's index swaps the two adjacent list
                // entries, matching the swapped order values.
                data.add(selIndex - 1, data.remove(selIndex));
            }
        } else {
            for (int i = selectedIndices.length - 1; i >= 0; i--) {
                int selIndex = selectedIndices[i];
                setOrderChange(data, selIndex, 1);
                setOrderChange(data, selIndex + 1, -1);
                data.add(selIndex + 1, data.remove(selIndex));
            }
        }
        fireTableDataChanged();
    }

    /**
     * Increases or decreases the order of the object on the given index. 
     * Reordered objects are set to final (changedItself)
     * @param orderedDataList - a list of OredreChangeableObjects
     * @param index - index of the changed row
     * @param change - whether to increase or decrease
     */
    protected void setOrderChange(List<? extends OrderedChangeableObject> orderedDataList,
            int index, int change) {
        OrderedChangeableObject obj = orderedDataList.get(index);
        obj.setOrder(obj.getOrder() + change);
        // Unlike the constructor pass, this uses the single-argument overload.
        obj.setChangedItself(true);
    }

    /**
     * Refreshes the order of the other elements (by incrementing them by one)
     * Enforces the model to be refreshed. (fireTableDataChanged)
     * @param insertRow
     * @param component
     * @param datatype
     */
    
    public void insertRow(int insertRow, AbstractDetailView component, int datatype) {
        //increases all orders succeeding of the insertion point by one
        for (int i = insertRow; i < getRowCount(); i++) {
        	// Every row from insertRow on gets order i + 2, one above its position-based order.
        	// Example: inserting at 2 in a four-row table gives rows 2 and 3 the orders 4 and 5,
        	// which frees 3.
        	setValueAt(String.valueOf(i+2), i, getOrderColumnIndex());
        }
        // The new object gets the freed order insertRow + 1.
        component.createModelObject(datatype, insertRow + 1);
        // Sorting places the new object between the unshifted and the shifted rows by its order.
        Collections.sort(data);
        fireTableDataChanged();
    }
    
    public void insertRow(int insertRow, ArcEntityStepDetailView component, int datatype) {
        //increases all orders succeeding of the insertion point by one
        for (int i = insertRow; i < getRowCount(); i++) {
        	setValueAt(String.valueOf(i+2), i, getOrderColumnIndex());
        }
        component.createModelObject(datatype, insertRow + 1);
        Collections.sort(data);
        fireTableDataChanged();
    }
   
    
    public void insertRow(int insertRow, PartitionEntityStepDetailView component, int datatype) {
        //increases all orders succeeding of the insertion point by one
    	 
        for (int i = insertRow; i < getRowCount(); i++) {
        	setValueAt(String.valueOf(i+2), i, getOrderColumnIndex());
        }
        component.createModelObject(datatype, insertRow + 1);
        Collections.sort(data);
        fireTableDataChanged();
    }
    
    public void insertRow(int insertRow, PartitionEntityDetailView component, int datatype) {
        //increases all orders succeeding of the insertion point by one
    	System.out.println("insert row of metatable model");
        for (int i = insertRow; i < getRowCount(); i++) {
        	setValueAt(String.valueOf(i+2), i, getOrderColumnIndex());
        }
        component.createModelObject(datatype, insertRow + 1);
        Collections.sort(data);
        fireTableDataChanged();
    }

    public void insertRow(int insertRow, PartitionDimensionDetailView component, int datatype) {
       System.out.println("insert row of metatable model PartitionDimensionDetailView"+insertRow);
       // From the third position on, insertion needs at least two existing rows. Otherwise an
       // error dialog is shown, the component's buttons are disabled and no row is created.
       if (insertRow >= 2 && this.data.size() < 2) {
    	   JOptionPane.showMessageDialog(component.getParentFrame(), "HEEEEEEEEEEEEYYYYYYYY.",
               "Informatica Enterprise Data Manager",JOptionPane.ERROR_MESSAGE);
    	   component.disabledAllBtns();
       }
       else {
           for (int i = insertRow; i < getRowCount(); i++) {
               setValueAt(String.valueOf(i+2), i, getOrderColumnIndex());
           }
           component.createModelObject(datatype, insertRow + 1);
           System.out.println("Data Size:"+this.data.size()+" "+this.data);
           Collections.sort(data);
           fireTableDataChanged();
       }
    }
    
    public void insertRow(int insertRow, ArcExtColumnParamDetailView component, int datatype) {
        //increases all orders succeeding of the insertion point by one
        for (int i = insertRow; i < getRowCount(); i++) {
        	setValueAt(String.valueOf(i+2), i, getOrderColumnIndex());
        }
        component.createModelObject(datatype, insertRow + 1);
        Collections.sort(data);
        fireTableDataChanged();
    }
    
    public void insertRow(int insertRow, PartitionExtColumnParamDetailView component, int datatype) {
        // Parameters have no order column, so the new one always goes to the end.
        component.createModelObject(datatype, getRowCount() + 1);
        Collections.sort(data);
        fireTableDataChanged();
    }
    
    public void insertRow(int insertRow, VirtualViewColumnsPanel comp, int dataType) {
        //increases all orders succeeding of the insertion point by one
        for (int i = insertRow; i < getRowCount(); i++) {
        	setValueAt(String.valueOf(i+2), i, getOrderColumnIndex());
        }
        comp.createModelObject(dataType, insertRow + 1);
        Collections.sort(data);
        fireTableDataChanged();
    }
    
    public void insertRow(int insertRow, SubTableDetailView comp, int dataType) {
        //increases all orders succeeding of the insertion point by one
        for (int i = insertRow; i < getRowCount(); i++) {
        	setValueAt(String.valueOf(i+2), i, getOrderColumnIndex());
        }
        comp.createModelObject(dataType, insertRow + 1);
        Collections.sort(data);
        fireTableDataChanged();
    }

    /**
     * Removes the element at the given index position from the parent model object
     * @param objIndex
     */
    protected abstract void deleteFromParent(int objIndex);

    public void deleteRow(int[] rowInt) {
        // Indices are removed from last to first, which assumes ascending input, so each removal
        // leaves the lower indices still valid. startOrder then renumbers the remaining rows 1..n.
        for (int i = rowInt.length - 1; i >= 0; i--) {
        	deleteFromParent(rowInt[i]);
        }
        startOrder();
        fireTableDataChanged();
    }

    public abstract void checkValues() throws EmptyMandatoryFieldException;

    /**
     * Return TableCellEditor for cell with given row and column index, according
     * to a dynamic editor values. Default returns null.
     * @param row
     * @param column
     * @return fully configured TableCellEditor
     */
    public TableCellEditor getDynamicCellEditor(int row, int column) {
        // Null means this model supplies no per-cell editor.
        return null;
    }


    /**
     * Creates TableCellEditor for combobox list of the given items
     */
    protected DefaultCellEditor createComboBoxEditor(Collection items) {
        // Null items give an empty combo box.
        JComboBox comboBox = new JComboBox(items != null ? items.toArray() : new Object[]{});
        return new DefaultCellEditor(comboBox);
    }

    /**
     * Creates TableCellEditor for combobox list of the given items
     */
    protected DefaultCellEditor createComboBoxEditor(String[] items) {
        JComboBox comboBox = new JComboBox(items);
        return new DefaultCellEditor(comboBox);
    }
    public ModelObject getParentObject() {
        return parentObject;
    }
}
