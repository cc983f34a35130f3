/*
 * Table model listing ProfiledUniqueness results as a selection checkbox, schema, table, column
 * list and unique percentage. Ticking a row adds it to a side list returned by
 * getSelectedUniqueConstraints, and unticking removes it, while the row's own selected flag is
 * kept in step.
 */
package com.vallaza.metastudio.gui.detail.components.model;

import com.vallaza.metastudio.model.ModelObject;
import com.vallaza.metastudio.model.am.ProfiledUniqueness;
import com.vallaza.metastudio.util.EmptyMandatoryFieldException;

import java.util.ArrayList;
import java.util.List;

public class UniqueColumnsModel extends MetaTableModel{
	private static final long serialVersionUID = 1L;
	 /**
	  * Holds rows in the order they were ticked. List.add does not check for duplicates, so
	  * ticking the same row twice adds it twice, and a later remove drops only the first copy.
	  */
	 private List<ProfiledUniqueness> selectedUniqueConstraints = new ArrayList<ProfiledUniqueness>();
	 /**
	  * Typed reference to the same list passed to the superclass, so rows are read without casts.
	  */
	 private List<ProfiledUniqueness> data;
	
	 public UniqueColumnsModel(ModelObject parentObj, List<ProfiledUniqueness> data, String[] columnNames,
			 int[] nonEditableColumns) {
		 super(parentObj, data, columnNames, nonEditableColumns);
		 this.data=data;
	 }
	
    public Class<?> getColumnClass(int c){
		switch(c){
		case 0: return  Boolean.class;
		default: return String.class;
		} 
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
	    switch(columnIndex){
			case 0: return data.get(rowIndex).isSelected();
			case 1: return data.get(rowIndex).getSchemaName();
			case 2: return data.get(rowIndex).getTableName();
			case 3: return data.get(rowIndex).getColumnNamesString();
			case 4: return data.get(rowIndex).getUniquePercentage();

			default: return null;
		}
	}
	
	public void setValueAt(Object value, int row, int col) {
        // Edits are ignored when the list is null or empty.
        if(data==null || data.isEmpty()) return;
        
		switch(col){
			case 0: 
                // Boolean.parseBoolean of String.valueOf turns null, and any text other than
                // "true" in any case, into false.
                Boolean boolVal = Boolean.parseBoolean(String.valueOf(value));
                if(boolVal) 
                    selectedUniqueConstraints.add(data.get(row));
                else
                    selectedUniqueConstraints.remove(data.get(row));
                
                data.get(row).setSelected(boolVal);
                break;
			case 1: data.get(row).setSchemaName(String.valueOf(value));
                break;
		}                        
		// The update event fires for every column, including ones that have no case above.
		fireTableCellUpdated(row,col);
	}

	
	@Override
	protected void deleteFromParent(int objIndex) {
		
	}

	@Override
	public void checkValues() throws EmptyMandatoryFieldException {
		
	}
	
	/**
	 * Only columns 0 and 1 are editable, decided here by index alone.
	 */
	public boolean isCellEditable(int row,int col){
		if(col>1) return false;
		return true;
	}

	/**
	 * @return the selectedUniqueConstraints
	 */
	public List<ProfiledUniqueness> getSelectedUniqueConstraints() {
		
		return selectedUniqueConstraints;
	}

	
	 

}
