/*
 * Table model with one editable column, the index creation statement, for each ArcInterimIndex in
 * the list passed to the MetaTableModel base. An edit writes through to the entry, marks it
 * changed and fires a cell update. Deleting a row asks the ArcInterim parent to remove its index,
 * and checkValues rejects any entry whose statement is null.
 */
package com.vallaza.metastudio.gui.detail.components.model;

import com.vallaza.metastudio.model.arc.ArcInterim;
import com.vallaza.metastudio.model.arc.ArcInterimIndex;
import com.vallaza.metastudio.util.EmptyMandatoryFieldException;
import com.vallaza.metastudio.util.MetaUtil;

import java.util.List;

public class ArcInterimIndexModel extends MetaTableModel {

	private static final long serialVersionUID = 1L;

	public ArcInterimIndexModel(ArcInterim interim, List data,
			String[] columnNames, int[] nonEditableColumns) {
		super(interim, data, columnNames, nonEditableColumns);
	}

	/**
	 * Returns -1 because none of this table's columns holds an order.
	 */
	public int getOrderColumnIndex() {
		return -1;
	}

	public Class<?> getColumnClass(int c) {
		return String.class;
	}

	public Object getValueAt(int rowIndex, int columnIndex) {
		ArcInterimIndex entry = (ArcInterimIndex) data.get(rowIndex);
		switch (columnIndex) {
		case 0:
			return entry.getCreateIndexStmt();
		}
		return null;
	}

	public void setValueAt(Object value, int row, int col) {
		ArcInterimIndex entry = (ArcInterimIndex) data.get(row);
		switch (col) {
		case -1:
			if (stopAfterSetOrder(entry, value))
				return;
			break;
		case 0:
			// An unchanged value returns early, so the entry is not marked changed and no update
			// event fires.
			if (MetaUtil.equals(entry.getCreateIndexStmt(), value))
				return;
			entry.setCreateIndexStmt(String.valueOf(value));
			break;
		}
		entry.setChangedItself(true);
		this.fireTableCellUpdated(row, col);
	}

	protected void deleteFromParent(int objIndex) {
		((ArcInterim) parentObject).removeIndex(objIndex);
	}

	public void checkValues() throws EmptyMandatoryFieldException {
		for (int i = 0; i < data.size(); i++) {
			ArcInterimIndex entry = (ArcInterimIndex) data.get(i);
			if (entry.getCreateIndexStmt() == null)
				throw new EmptyMandatoryFieldException("Index Creation Script",
						"Indexes");
		}
	}

}
