/*
 * Backs an editable three-column grid whose rows are PartitionEntityDimensions objects, showing a
 * table name and the where clauses to and from the driving table. A table name edit also looks up
 * the table's meta table id in the name-to-id map given at construction. Each real change marks
 * the row changed and fires a cell update. Deleting a row removes the parent entity's additional
 * driving table at the same index.
 */
package com.vallaza.metastudio.gui.detail.components.model.partition;

import com.vallaza.metastudio.gui.MetaMainFrame;
import com.vallaza.metastudio.gui.detail.components.model.MetaTableModel;
import com.vallaza.metastudio.model.partition.PartitionEntity;
import com.vallaza.metastudio.model.partition.PartitionEntityDimensions;
import com.vallaza.metastudio.util.EmptyMandatoryFieldException;
import com.vallaza.metastudio.util.MetaUtil;

import java.util.HashMap;
import java.util.List;

public class PartitionDrivingTblModel extends MetaTableModel {

	private static final long serialVersionUID = 1L;

	@SuppressWarnings("rawtypes")
	public PartitionDrivingTblModel(MetaMainFrame parentFrame, PartitionEntity entity,
			List data, HashMap<String,Long> tableNameIdMap, String[] columnNames, int[] nonEditableColumns) {
		super(entity, data, columnNames, nonEditableColumns);
		this.currentEntity = entity;
		this.parentFrame = parentFrame;
		this.tableNameIdMap = tableNameIdMap;
	}

	private PartitionEntity currentEntity;
	private MetaMainFrame parentFrame;
	/**
	 * Keys are table names matched exactly, case included, against the trimmed cell value; values
	 * are meta table ids.
	 */
	private HashMap<String,Long> tableNameIdMap;

	public Class<?> getColumnClass(int c) {
		return String.class;
	}

	public Object getValueAt(int rowIndex, int columnIndex) {
		PartitionEntityDimensions entry = (PartitionEntityDimensions) data
				.get(rowIndex);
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

	@Override
	public int getOrderColumnIndex() {
		return -1;
	}

	public void setValueAt(Object value, int row, int col) {
		PartitionEntityDimensions entry = (PartitionEntityDimensions) data.get(row);
		switch (col) {
		case 0: // Table Name
			if (MetaUtil.equals(entry.getMetaTableName(), value)) {
				return;
			} else {
				entry.setMetaTableName(((String) value).trim());
				if(entry.getMetaTableName()!=null){
					// A name missing from the map leaves the external meta table id unchanged, so
					// the row can still hold the previous table's id.
					Long metaTblId = tableNameIdMap.get(entry.getMetaTableName());
					if(metaTblId!=null){
						entry.setExtMetaTableId(metaTblId.longValue());
					}
				}
			}
			break;
		case 1: //To driving table where clause
			if (MetaUtil.equals(entry.getToDrvTblWhereClause(), value)) {
				return;
			} else {
				entry.setToDrvTblWhereClause(MetaUtil.getNotNullTrimmedString(value));
			}
			break;
		case 2: //From driving table where clause
			if (MetaUtil.equals(entry.getFromDrvTblWhereClause(), value)) {
				return;
			} else {
				entry.setFromDrvTblWhereClause(MetaUtil.getNotNullTrimmedString(value));
			}
			break;
		}
		
		// This is reached only after a real change. An index outside 0 to 2 edits nothing yet
		// still marks the row changed and fires.
		entry.setChangedItself(true);
		fireTableCellUpdated(row, col);
	}


	@Override
	protected void deleteFromParent(int objIndex) {
		((PartitionEntity) parentObject).removePartitionAddtnlDrivingTable(objIndex);
	}


	/**
	 * Throws on the first row and field found empty, checking table name, then the to clause, then
	 * the from clause. Whitespace-only text counts as empty. The first argument names the field
	 * and the second names the grid.
	 */
	public void checkValues() throws EmptyMandatoryFieldException {
		for (int i = 0; i < data.size(); i++) {
			PartitionEntityDimensions entry = (PartitionEntityDimensions) data.get(i);
			// Table Name
			//To Driving Table Where Clause
			//From Driving Table where clause
			if (entry.getMetaTableName() == null
					|| entry.getMetaTableName().trim().equals("")) {
				throw new EmptyMandatoryFieldException("Table Name",
						"Additional Driving Tables");
			}

			if (entry.getToDrvTblWhereClause() == null
					|| entry.getToDrvTblWhereClause().trim().equals("")) {
				throw new EmptyMandatoryFieldException("To Driving Table Where Clause",
						"Additional Driving Tables");
			}

			if (entry.getFromDrvTblWhereClause() == null
					|| entry.getFromDrvTblWhereClause().trim().equals("")) {
				throw new EmptyMandatoryFieldException("From Driving Table Where Clause",
						"Additional Driving Tables");
			}
		}
	}


	/**
	 * Nothing is reordered, matching the -1 order column index.
	 */
	@Override
	protected void startOrder() {
	}

}
