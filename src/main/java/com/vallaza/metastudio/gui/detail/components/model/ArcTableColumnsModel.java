/*
 * Model for a table's Column rows, extending TableColumnsModel with a description column and a
 * quick-search-index flag. Columns 4 to 6 render as check boxes for primary key, nullability and
 * quick-search index, and the length is blanked for BLOB, CLOB, DATE and RAW types. setValueAt
 * applies its own edits for the flag and the description, then always passes the value on to the
 * parent implementation.
 */
package com.vallaza.metastudio.gui.detail.components.model;

import com.vallaza.metastudio.model.am.Column;
import com.vallaza.metastudio.model.am.Table;
import com.vallaza.metastudio.util.EmptyMandatoryFieldException;

import java.util.List;

public class ArcTableColumnsModel extends TableColumnsModel {
	private static final long serialVersionUID = 1L;
	
	private static final String CONFIRM_LOOKUPS_DELETE = "Unchecking Translation would delete all the Translation mappings defined for this column. \nAre you sure you want to remove Translation information?";

	public ArcTableColumnsModel(Table table, List data,
			String[] columnNames, int[] nonEditableColumns) {
		super(table, data, columnNames, nonEditableColumns);
	}

	public Class<?> getColumnClass(int c) {
		switch (c) {
		case 4:
			return Boolean.class;
		case 5:
			return Boolean.class;
		case 6:
			return Boolean.class;
		default:
			return String.class;
		}
	}

	public Object getValueAt(int rowIndex, int columnIndex) {
		Column entry = (Column) data.get(rowIndex);
		switch (columnIndex) {
		case 0:
			return entry.getName();
		case 1:
			return entry.getDescription();
		case 2:
			return entry.getDataType();
		case 3:
			// Length applies only to other types; for example, a DATE column shows an empty string
			// instead of its length.
			if (!(entry.getDataType().equals("BLOB")
					|| entry.getDataType().equals("CLOB")
					|| entry.getDataType().equals("DATE") || entry
					.getDataType().equals("RAW"))) {
				return entry.getDataLength();
			}
			return "";
		case 4:
			return entry.isPrimaryKey();
		case 5:
			return entry.isNullAllowed();
		case 6:
			return entry.isQuickSearchIndex();
		}
		return null;
	}

	/**
	 * Sets the value in the data model.
	 * 
	 * @param value
	 *            the <code>Object</code> value
	 * @param row
	 *            the row whose value to be changed
	 * @param col
	 *            the column whose value to be changed
	 */
	public void setValueAt(Object value, int row, int col) {
		Column entry = (Column) data.get(row);

		if (col == 6) {
			entry.setQuickSearchIndex(((Boolean) value));
			entry.setChangedItself(true);
		}

		// A null description is ignored here, but the value still reaches super.setValueAt.
		if (col == 1 && value != null) {
			entry.setDescription(String.valueOf(value));
			entry.setChangedItself(true);
		}
		super.setValueAt(value, row, col);
	}

	public void checkValues() throws EmptyMandatoryFieldException {
	}

}
