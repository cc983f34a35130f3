/*
 * Shows the columns of a table, one Column per row, with name, data type, primary key flag and
 * null-allowed flag. setValueAt stores nothing and deleteFromParent removes nothing, so edits and
 * deletions leave the Column objects unchanged.
 */
package com.vallaza.metastudio.gui.detail.components.model;

import com.vallaza.metastudio.model.am.Column;
import com.vallaza.metastudio.model.am.Table;
import com.vallaza.metastudio.util.EmptyMandatoryFieldException;

import java.util.List;

/**
 * Model for all fixed columns of a table
 */
public class TableColumnsModel extends MetaTableModel {

	private static final long serialVersionUID = 1L;

	public TableColumnsModel(Table table, List data, String[] columnNames, int[] nonEditableColumns) {
		super(table, data, columnNames, nonEditableColumns);
	}

	/**
	 * The two flag columns report Boolean so the table shows them as checkboxes.
	 */
	@Override
	public Class<?> getColumnClass(int c) {
		switch (c) {
			case 2:
				return Boolean.class;
			case 3:
				return Boolean.class;
			default:
				return String.class;
		}
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		Column entry = (Column) data.get(rowIndex);
		switch (columnIndex) {
			case 0:
				return entry.getName();
			case 1:
				return entry.getDataType();
			case 2:
				return entry.isPrimaryKey();
			case 3:
				return entry.isNullAllowed();
			default:
				return null;
		}
	}

	@Override
	public void setValueAt(Object value, int row, int col) {

	}

	@Override
	protected void deleteFromParent(int objIndex) {

	}

	@Override
	public void checkValues() throws EmptyMandatoryFieldException {

	}
}
