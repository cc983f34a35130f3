/*
 * Table model over ArcInterim rows: a Boolean distinct flag in column 0 and the source FROM and
 * WHERE clauses in columns 1 and 2. Setting a cell to a value that differs from the stored one
 * updates the interim, marks it changed and fires a cell update. Deleting, ordering and value
 * checks are empty overrides, so this model removes nothing from a parent and any content passes
 * validation.
 */
package com.vallaza.metastudio.gui.detail.components.model;

import com.vallaza.metastudio.model.arc.ArcInterim;
import com.vallaza.metastudio.util.EmptyMandatoryFieldException;
import com.vallaza.metastudio.util.MetaUtil;

import java.util.List;

public class ArcInterimModel extends MetaTableModel {

	private static final long serialVersionUID = 1L;

	public ArcInterimModel(ArcInterim interim, List data,
			String[] columnNames, int[] nonEditableColumns,
			int[] unblockedColumns) {
		super(interim, data, columnNames, nonEditableColumns,
				unblockedColumns);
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
		ArcInterim entry = (ArcInterim) data.get(rowIndex);
		switch (columnIndex) {
		case 0:
			return entry.isUseDistinct();
		case 1:
			return entry.getSourceFromClause();
		case 2:
			return entry.getSourceWhereClause();
		}
		return null;
	}

	public void setValueAt(Object value, int row, int col) {
		ArcInterim entry = (ArcInterim) data.get(row);
		switch (col) {
		case 0:
			// The cast and unboxing expect a non-null Boolean from the check box column; a null
			// value would throw NullPointerException.
			if (entry.isUseDistinct() == ((Boolean) value).booleanValue())
				return;
			entry.setDistinct(((Boolean) value));
			break;
		case 1:
			if (MetaUtil.equals(entry.getSourceFromClause(), value))
				return;
			entry.setSourceFromClause(String.valueOf(value));
			break;
		case 2:
			if (MetaUtil.equals(entry.getSourceWhereClause(), value))
				return;
			entry.setSourceWhereClause(String.valueOf(value));
			break;
		}
		entry.setChangedItself(true);
		this.fireTableCellUpdated(row, col);
	}

	protected void deleteFromParent(int objIndex) {
	}

	public void startOrder() {
	}

	public void checkValues() throws EmptyMandatoryFieldException {
	}

}
