/*
 * Presents the additional driving tables of an ArcEntity as an editable grid of three text
 * columns: table name, to-driving-table where clause and from-driving-table where clause. Edits
 * trim the input, skip unchanged values, and when a table name is found in tableNameIdMap also
 * copy its id onto the entry. checkValues requires all three fields to be non-blank in every row,
 * and deleting a row removes the entry from the parent entity.
 */
package com.vallaza.metastudio.gui.detail.components.model;

import com.vallaza.metastudio.gui.MetaMainFrame;
import com.vallaza.metastudio.model.arc.ArcAdditionalDrivingTbl;
import com.vallaza.metastudio.model.arc.ArcEntity;
import com.vallaza.metastudio.util.EmptyMandatoryFieldException;
import com.vallaza.metastudio.util.MetaUtil;

import java.util.HashMap;
import java.util.List;

/**
 * Additional Driving Tables Model. Uses ArcEntity as parent object.
 */
public class ArcAddnlDrivingTblModel extends MetaTableModel {

	private static final long serialVersionUID = 1L;
	private ArcEntity currentEntity;
	private MetaMainFrame parentFrame;
	/**
	 * Maps meta table names to their ids; consulted on every table name edit.
	 */
	private HashMap<String, Long> tableNameIdMap;

	public ArcAddnlDrivingTblModel(MetaMainFrame parentFrame, ArcEntity arcEntity, List data,
			HashMap<String, Long> tableNameIdMap, String[] columnNames, int[] nonEditableColumns) {
		super(arcEntity, data, columnNames, nonEditableColumns);
		this.currentEntity = arcEntity;
		this.parentFrame = parentFrame;
		this.tableNameIdMap = tableNameIdMap;

	}

	public Class<?> getColumnClass(int c) {
		return String.class;
	}

	public Object getValueAt(int rowIndex, int columnIndex) {
		ArcAdditionalDrivingTbl entry = (ArcAdditionalDrivingTbl) data.get(rowIndex);
		switch (columnIndex) {
		case 0:
			return entry.getMetaTableName();
		case 1:
			return entry.getToDrvTblWhereClause();
		case 2:
			return entry.getFromDrvTblWhereClause();
		default:
			return null;
		}
	}

	public int getOrderColumnIndex() {
		// Returns -1 because these rows carry no order column; startOrder likewise does nothing.
		return -1;
	}

	protected void startOrder() {
	}

	public void setValueAt(Object value, int row, int col) {
		ArcAdditionalDrivingTbl entry = (ArcAdditionalDrivingTbl) data.get(row);
		switch (col) {
		case 0:
			// An equal value returns early, so the entry is not flagged changed and no update
			// event fires.
			if (MetaUtil.equals(entry.getMetaTableName(), value)) {
				return;
			}
			entry.setMetaTableName(((String) value).trim());
			if (entry.getMetaTableName() != null) {
				// Worked example: with the map holding "EMP" to 42, typing " EMP " stores "EMP"
				// and id 42; an unknown name leaves the previous id in place.
				Long metaTblId = this.tableNameIdMap.get(entry.getMetaTableName());
				if (metaTblId != null) {
					entry.setExtMetaTableId(metaTblId);
				}
			}
			break;
		case 1:
			if (MetaUtil.equals(entry.getToDrvTblWhereClause(), value)) {
				return;
			}
			entry.setToDrvTblWhereClause(MetaUtil.getNotNullTrimmedString(value));
			break;
		case 2:
			if (MetaUtil.equals(entry.getFromDrvTblWhereClause(), value)) {
				return;
			}
			entry.setFromDrvTblWhereClause(MetaUtil.getNotNullTrimmedString(value));
			break;
		}

		// Reached after a real change in columns 0 to 2, and also for any other column index,
		// which still flags the entry and fires an update.
		entry.setChangedItself(true);
		fireTableCellUpdated(row, col);

	}

	protected void deleteFromParent(int objIndex) {
		((ArcEntity) parentObject).removeAddtnlDrivingTable(objIndex);
	}

	public void checkValues() throws EmptyMandatoryFieldException {
		// Rows are checked in order and the first blank field throws, so each call reports only
		// one missing value.
		for (int i = 0; i < data.size(); i++) {
			ArcAdditionalDrivingTbl entry = (ArcAdditionalDrivingTbl) data.get(i);
			if (entry.getMetaTableName() == null || entry.getMetaTableName().trim().equals("")) {
				throw new EmptyMandatoryFieldException("Table Name",
						"Additional Driving Tables");
			}
			if (entry.getToDrvTblWhereClause() == null
					|| entry.getToDrvTblWhereClause().trim().equals("")) {
				throw new EmptyMandatoryFieldException(
						"To Driving Table Where Clause",
						"Additional Driving Tables");
			}
			if (entry.getFromDrvTblWhereClause() == null
					|| entry.getFromDrvTblWhereClause().trim().equals("")) {
				throw new EmptyMandatoryFieldException(
						"From Driving Table Where Clause",
						"Additional Driving Tables");
			}
		}

	}
}
