/*
 * Lists profiled relationships between a parent and a child table, with one ProfiledRelationship
 * per row. Each row shows a selection checkbox first, then the parent table and columns, the child
 * table and columns, the overlap percentage, and the unmatched parent and child values. Only the
 * checkbox can be written: setValueAt stores it on the row and ignores the other columns. Row
 * deletion, deleteFromParent and checkValues do nothing, so the list cannot shrink through this
 * model.
 */
package com.vallaza.metastudio.gui.detail.components.model.subset;

import com.vallaza.metastudio.gui.detail.components.TableDetailView;
import com.vallaza.metastudio.gui.detail.components.model.MetaTableModel;
import com.vallaza.metastudio.model.am.ProfiledRelationship;
import com.vallaza.metastudio.model.am.Table;
import com.vallaza.metastudio.util.EmptyMandatoryFieldException;

import java.util.List;

public class SubTableProfileDataModel extends MetaTableModel {

	private static final long serialVersionUID = 1L; 

	/**
	 * The view argument is not stored, and the superclass receives null as its last argument.
	 */
	public SubTableProfileDataModel(Table table, List data, String[] columnNames, int[] nonEditableColumns, TableDetailView view) {
		super(table, data, columnNames, nonEditableColumns, null);
	}
	
	public Class<?> getColumnClass(int c) {

		switch (c) {
			
			case 0:
				return Boolean.class;
				
			default:
				return String.class;
		}

	}
	
	public Object getValueAt(int rowIndex, int columnIndex) {
	
		ProfiledRelationship profileRel = (ProfiledRelationship)data.get(rowIndex);
	    
	    switch(columnIndex) {
	        case 0:
	            return new Boolean(profileRel.isSelected());
				
	        case 1:
	            return profileRel.getParentTable();

	        case 2:
	            return profileRel.getParentColumns();

	        case 3:
	            return profileRel.getChildTable();

	        case 4:
	            return profileRel.getChildColumns();
	        
	        case 5:
	            return profileRel.getOverlapPercentage();
	                
	        case 6:
	            return profileRel.getParentUnmatched();

	        case 7:
	            return profileRel.getChildUnmatched();

	        default:
	            return null;
	    }   

	}

	public void setValueAt(Object value, int row, int col) {
	
		ProfiledRelationship constraint = (ProfiledRelationship) data.get(row);
	
	    switch (col) {
	        case 0:
				// The row's selected flag is set without marking the row changed or firing a table
				// event.
				boolean cbValue = ((Boolean)value).booleanValue(); // the CheckBox's value
		        constraint.setSelected(cbValue);
				break;
				
	        default:
	            break;
	     }

	}

	public void checkValues() throws EmptyMandatoryFieldException {
	    // nothing to do here
	}
	
	public void deleteRow(int[] rowInt) {
	
		// do nothing
	}
	
	protected void deleteFromParent(int objIndex) {
		// do nothing
	}
}
