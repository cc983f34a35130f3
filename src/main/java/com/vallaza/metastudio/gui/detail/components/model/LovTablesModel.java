/*
 * Adapts the tables of a Lov into four columns (order, name, alias and a Boolean from-clause
 * flag), read from and written back to the LovTable at each row. Unchanged values return early;
 * otherwise the value is stored, the row is marked changed and a cell update is fired. checkValues
 * throws on the first row whose name or alias is null.
 */
package com.vallaza.metastudio.gui.detail.components.model;

import com.vallaza.metastudio.model.am.Lov;
import com.vallaza.metastudio.model.am.LovTable;
import com.vallaza.metastudio.util.EmptyMandatoryFieldException;
import com.vallaza.metastudio.util.MetaUtil;

import java.util.List;

public class LovTablesModel extends MetaTableModel{

	private static final long serialVersionUID = 1L;

	public LovTablesModel(Lov lov,  List data, String[] columnNames, int[] nonEditableColumns) {
		super(lov,data, columnNames, nonEditableColumns);
	}
	
	public Class<?> getColumnClass(int c) {
		switch (c) {
		case 0:
			return Integer.class;
		// Reporting Boolean for the flag column lets the table render and edit it as a checkbox,
		// and setValueAt casts that edit to Boolean.
		case 3:
			return Boolean.class;

		default:
			return String.class;
		}
	}

	public Object getValueAt(int rowIndex, int columnIndex) {
		LovTable lovTable = (LovTable) data.get(rowIndex);
		switch (columnIndex) {
		case 0:
			return new Integer(lovTable.getOrder());
		case 1:
			return lovTable.getName();
		case 2:
			return lovTable.getAlias();
		case 3:
			return lovTable.isFromClauseFlag();
		}
		return null;
	}

	public void setValueAt(Object value, int row, int col) {
		LovTable lovTable = (LovTable) data.get(row);
		
		switch (col) {
		case 0:
			if(stopAfterSetOrder(lovTable,value))return;
			break;
		case 1: // name
			if (MetaUtil.equals(lovTable.getName(), value)) {
				return;
			}
			lovTable.setName(((String) value).trim());
			break;
		case 2: // alias
			if (MetaUtil.equals(lovTable.getAlias(), value)) {
				return;
			}
			lovTable.setAlias(String.valueOf(value).trim());
			break;
		case 3:
			if (MetaUtil.equals(lovTable.isFromClauseFlag(), value)) {
				return;
			}
			lovTable.setFromClauseFlag((Boolean)value);
			break;
		}
		lovTable.setChangedItself(true);
		fireTableCellUpdated(row, col);
	}
	
	/**
	 * Only the Lov is asked to remove the entry, by its index.
	 */
	protected void deleteFromParent(int objIndex) {
		((Lov) parentObject).removeLovTable(objIndex);
	}
	
	/*
	 * Check Values
	 */

	public void checkValues() throws EmptyMandatoryFieldException {
		for (int i = 0; i < data.size(); i++) {
			LovTable entry = (LovTable) data.get(i);
			// Only null counts as missing; an empty name or alias passes.
			if (entry.getName() == null) {
				throw new EmptyMandatoryFieldException("Name", "LOV Table"); 
			}
			if (entry.getAlias() == null) {
				throw new EmptyMandatoryFieldException("Alias", "LOV Table"); 
			}
		}
	}

	
}
