/*
 * Adapts the columns of a Lov into four table columns (order, name, data type and description),
 * each read from and written back to the LovColumn at that row. Each edit returns early when the
 * value is unchanged; otherwise it stores it, marks the row changed and fires a cell update.
 * Inserts are allowed only while the row list is empty. Deletes remove the row from both the list
 * and the Lov, and checkValues rejects the first row missing a name or data type.
 */
package com.vallaza.metastudio.gui.detail.components.model;

import com.vallaza.metastudio.MetaStudio;
import com.vallaza.metastudio.model.am.Lookup;
import com.vallaza.metastudio.model.am.Lov;
import com.vallaza.metastudio.model.am.LovColumn;
import com.vallaza.metastudio.util.EmptyMandatoryFieldException;
import com.vallaza.metastudio.util.MetaUtil;

import java.util.List;

import javax.swing.JOptionPane;

public class LovColumnsModel extends MetaTableModel {

	private static final long serialVersionUID = 1L;

	public LovColumnsModel(Lov lov,List data, String[] columnNames, int[] nonEditableColumns) {
		super(lov,data, columnNames, nonEditableColumns);
	}


	public Class<?> getColumnClass(int c) {
		switch (c) {
		case 0:
			return Integer.class;

		default:
			return String.class;
		}
	}

	public Object getValueAt(int rowIndex, int columnIndex) {
		LovColumn lovColumn = (LovColumn) data.get(rowIndex);
		switch (columnIndex) {
		case 0:
			return new Integer(lovColumn.getOrder());
		case 1:
			return lovColumn.getName();
		case 2:
			return lovColumn.getDataType();
		case 3:
			return lovColumn.getDescription();
		
		}
		return null;
	}

	public void setValueAt(Object value, int row, int col) {
		LovColumn lovColumn = (LovColumn) data.get(row);
		
		switch (col) {
		case 0:
			// Order edits go to the inherited stopAfterSetOrder; when it returns true, the row
			// flag and cell update below are skipped.
			if(stopAfterSetOrder(lovColumn,value))return;
			break;
		case 1: // "Expr"
			if (MetaUtil.equals(lovColumn.getName(), value)) {
				return;
			}
			lovColumn.setName(String.valueOf(value).trim());
			break;
		case 2: // "Data Type"
			if (MetaUtil.equals(lovColumn.getDataType(), value)) {
				return;
			}
			// The value is cast to Lookup, so the data type cell editor must hand back Lookup
			// objects.
			lovColumn.setDataType((Lookup)value);
			break;
		case 3:// "Description"
			if (MetaUtil.equals(lovColumn.getDescription(), value)) {
				return;
			}
			lovColumn.setDescription(String.valueOf(value));
			break;
		
		}
		lovColumn.setChangedItself(true);
		fireTableCellUpdated(row, col);
	}


	public boolean isInsertValid() {
		// A null list or one already holding a row shows the warning and returns false; a list of
		// size 0 returns true.
		if(data !=null && data.size() <1){
			return true;
		}
		JOptionPane.showMessageDialog(MetaStudio.getMetaMainFrame(), " An LOV Can have only one return value","LOV Return Value", JOptionPane.WARNING_MESSAGE);			
		return false;
	}

	protected void deleteFromParent(int objIndex) {
		LovColumn remLovColumn = (LovColumn) data.remove(objIndex);
		((Lov) parentObject).removeLovColumn(remLovColumn);
	}
	
	/*
	 * Check Values
	 */

	public void checkValues() throws EmptyMandatoryFieldException {
		for (int i = 0; i < data.size(); i++) {
			LovColumn entry = (LovColumn) data.get(i);
			// Only null is rejected; an empty name passes.
			if (entry.getName() == null) {
				throw new EmptyMandatoryFieldException("Expression", "LOV Column"); 
			}
			if (entry.getDataType() == null) {
				throw new EmptyMandatoryFieldException("Data type", "LOV Column"); 
			}
		}
	}

}
