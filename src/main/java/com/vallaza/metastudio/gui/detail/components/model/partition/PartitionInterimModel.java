/*
 * Shows the query settings of a PartitionInterim as table rows: a distinct flag and the source
 * FROM and WHERE clauses. Edits update the row's interim only when the value differs, then mark it
 * for commit. Row deletion, order start and value checking are overridden with empty bodies, so
 * this table removes nothing from a parent, starts no ordering and enforces no mandatory fields.
 */
package com.vallaza.metastudio.gui.detail.components.model.partition;

import com.vallaza.metastudio.gui.detail.components.model.MetaTableModel;
import com.vallaza.metastudio.model.partition.PartitionInterim;
import com.vallaza.metastudio.util.EmptyMandatoryFieldException;
import com.vallaza.metastudio.util.MetaUtil;

import java.util.List;

public class PartitionInterimModel extends MetaTableModel {

	private static final long	serialVersionUID	= 1L;

	public PartitionInterimModel(PartitionInterim parentObject, List data, String[] columnNames, int[] nonEditableColumns, int[] unblockedColumns) {
		super(parentObject, data, columnNames, nonEditableColumns, unblockedColumns);
	}
	
	/**
	 * Column 0 reports Boolean so JTable shows the distinct flag as a checkbox.
	 */
	@Override
	public Class<?> getColumnClass(int c) {
		switch(c) {
			case 0: return Boolean.class;
			default: return String.class; 
		}
	}

	public Object getValueAt(int rowIndex, int columnIndex) {
		PartitionInterim entry = (PartitionInterim) data.get(rowIndex);
		switch(columnIndex) {
		case 0:	// Distinct
			return entry.isUseDistinct();
		case 1:	// From Clause
			return entry.getSourceFromClause();
		case 2:	// Where Clause
			return entry.getSourceWhereClause();
		default:
			return null;
		}
	}
	
	public void setValueAt(Object value, int row, int col) {
		PartitionInterim entry = (PartitionInterim) data.get(row);
		switch(col) {
			case 0:	// Distinct
				// The value must be a Boolean here; comparing the unboxed flags lets an edit with
				// the same state return without marking a change.
				if (entry.isUseDistinct() == ((Boolean)value).booleanValue()) { return; }
				entry.setDistinct((Boolean)value);
				break;
			case 1:
				if (MetaUtil.equals(entry.getSourceFromClause(), value)) { return; }
				entry.setSourceFromClause(String.valueOf(value));
				break;
			case 2:
				if (MetaUtil.equals(entry.getSourceWhereClause(), value)) { return; }
				entry.setSourceWhereClause(String.valueOf(value));
				break;
		}
		entry.setChangedItself(true); // Set Column is modified so update is performed on commit
		fireTableCellUpdated(row, col);
	}
	
	@Override
	protected void deleteFromParent(int objIndex) {}

	@Override
	public void startOrder() {}

	@Override
	public void checkValues() throws EmptyMandatoryFieldException{}
	
}
