/*
 * Table model that shows a partition entity's reference tables as two text columns, table name and
 * where clause, backed by the PartitionEntityRefTable rows in the inherited data list. setValueAt
 * returns early when the value is unchanged, trims the input and rejects an empty where clause
 * with an error dialog; otherwise it flags the row changed and notifies listeners. Deleting a row
 * removes the reference table at that index from the owning PartitionEntity. Two helpers fetch
 * reference table lists for the current entity from other classes; constraintsModel is only stored
 * and returned.
 */
package com.vallaza.metastudio.gui.detail.components.model.partition;

import com.vallaza.metastudio.gui.MetaMainFrame;
import com.vallaza.metastudio.gui.detail.components.model.MetaTableModel;
import com.vallaza.metastudio.model.partition.ImportPartitionEntityConstraints;
import com.vallaza.metastudio.model.partition.PartitionConstraint;
import com.vallaza.metastudio.model.partition.PartitionEntity;
import com.vallaza.metastudio.model.partition.PartitionEntityRefTable;
import com.vallaza.metastudio.util.EmptyMandatoryFieldException;
import com.vallaza.metastudio.util.MetaUtil;

import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.table.TableCellEditor;

public class PartitionEntityRefTableModel extends MetaTableModel {

	private static final long serialVersionUID = 1L;

	/**
	 * The same entity is passed to super as the parent object; this typed copy is what the two
	 * obtain methods pass on.
	 */
	private PartitionEntity currentEntity;
	private MetaMainFrame parentFrame;
	private PartitionEntityConstraintsModel constraintsModel;

	public PartitionEntityRefTableModel(MetaMainFrame parentFrame, PartitionEntity entity, List data, String[] columnNames, int[] nonEditableColumns) {
		super(entity, data, columnNames, nonEditableColumns);
		this.currentEntity = entity;
		this.parentFrame = parentFrame;
	}

	@Override
	public TableCellEditor getDynamicCellEditor(int row, int column) {
		return super.getDynamicCellEditor(row, column);
	}

	@Override
	public Class<?> getColumnClass(int c) {
		// Every column is reported as String, so JTable uses its default text renderer and editor
		// for both.
		return String.class;
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {

		PartitionEntityRefTable entry = (PartitionEntityRefTable) data.get(rowIndex);

		switch (columnIndex) {
			case 0:
				return entry.getMetaTableName();
			case 1:
				return entry.getWhereClause();
			default:
				return null;
		}
	}

	@Override
	public void setValueAt(Object value, int row, int col) {

		PartitionEntityRefTable entry = (PartitionEntityRefTable) data.get(row);

		switch (col) {
			case 0:
				// Returning here on an equal value skips setChangedItself and the update event, so
				// re-entering the same text does not mark the row dirty.
				if (MetaUtil.equals(entry.getMetaTableName(), value)) {
					return;
				}
				// The value is cast to String, so a non-String value throws ClassCastException.
				entry.setMetaTableName(((String) value).trim());
				break;
			case 1:
				if (MetaUtil.equals(entry.getWhereClause(), value)) {
					return;
				}
				// Only the exact empty string is refused, and the check runs before trimming, so
				// whitespace-only input passes this test and is then trimmed by
				// getNotNullTrimmedString.
				if(value.equals("")){
    				JOptionPane.showMessageDialog(null,
							"The Where Clause for Reference Tables is mandatory.",
							"Alert!",
							JOptionPane.ERROR_MESSAGE);
					return;
				}
				entry.setWhereClause(MetaUtil.getNotNullTrimmedString(value));
				break;
			default:
				break;
		}

		// Reached when column 0 or 1 actually changed, and also for any other column index,
		// because the default case only breaks.
		entry.setChangedItself(true);
		fireTableCellUpdated(row, col);
	}

	@Override
	protected void deleteFromParent(int objIndex) {
		((PartitionEntity) parentObject).removeEntityRefTable(objIndex);
	}

	public void checkValues() throws EmptyMandatoryFieldException {

		//No values are obligatory
	}
	
	public List<PartitionEntityRefTable> obtainRefTableData(){
		// Opens the reference tables import wizard for the current entity. The table's own data
		// list is left as it is.
		return new ImportPartitionEntityConstraints().obtainRefTableData(parentFrame, currentEntity);
	}

	/**
	 * A new PartitionConstraint is built on each call and given the frame and entity; the table's
	 * data list is not changed here.
	 */
	public List<PartitionEntityRefTable> obtainRefTableDataForThinkmap(){
		return new PartitionConstraint().obtainRefTableDataForThinkmap(parentFrame, currentEntity);
	}

	@Override
	protected void startOrder() {
	}

	public PartitionEntityConstraintsModel getConstraintsModel() {
		return this.constraintsModel;
	}

	public void setConstraintsModel(PartitionEntityConstraintsModel constraintsModel) {
		this.constraintsModel = constraintsModel;
	}
}
