/*
 * Presents the indexes of a PartitionInterim as a one-column table whose only value is each
 * PartitionInterimIndex's create-index statement. Edits store only changed text and mark the entry
 * for commit. Deleting a row removes the index from the parent interim, and checkValues rejects
 * any row without a statement.
 */
package com.vallaza.metastudio.gui.detail.components.model.partition;

import com.vallaza.metastudio.gui.detail.components.model.MetaTableModel;
import com.vallaza.metastudio.model.partition.PartitionInterim;
import com.vallaza.metastudio.model.partition.PartitionInterimIndex;
import com.vallaza.metastudio.util.EmptyMandatoryFieldException;
import com.vallaza.metastudio.util.MetaUtil;

import java.util.List;

public class PartitionInterimIndexModel extends MetaTableModel {

	private static final long	serialVersionUID	= 1L;

	public PartitionInterimIndexModel(PartitionInterim parentObject, List data, String[] columnNames, int[] nonEditableColumns) {
		super(parentObject, data, columnNames, nonEditableColumns);
	}
	
	/**
	 * Returns -1 instead of a real column index; setValueAt matches this value in its -1 case.
	 */
	@Override
	public int getOrderColumnIndex() { return -1; }
	
	@Override
	public Class<?> getColumnClass(int c) {
		return String.class; // All values are returned as an string 
	}

	public Object getValueAt(int rowIndex, int columnIndex) {
		PartitionInterimIndex entry = (PartitionInterimIndex) data.get(rowIndex);
		switch(columnIndex) {
		case 0:
			return entry.getCreateIndexStmt();
		default:
			return null;
		}
	}
	
	public void setValueAt( Object value, int row, int col) {
		PartitionInterimIndex entry = (PartitionInterimIndex) data.get(row);
		switch(col) {
			// Order updates addressed to the -1 order index land here and go to stopAfterSetOrder,
			// which may end the call before the change flag is set.
			case -1:
				if (stopAfterSetOrder(entry, value)) { return; }
				break;
			case 0:
				if (MetaUtil.equals(entry.getCreateIndexStmt(), value)) { return; }
				// String.valueOf stores the value's text form, so editor values that are not
				// strings are accepted too.
				entry.setCreateIndexStmt(String.valueOf(value));
				break;
		}
		entry.setChangedItself(true); // Set Column is modified so update is performed on commit
		fireTableCellUpdated(row, col);
	}
	
	@Override
	protected void deleteFromParent(int objIndex) {
		((PartitionInterim) parentObject).removeIndex(objIndex);
	}

	@Override
	public void checkValues() throws EmptyMandatoryFieldException{
		for(int i = 0; i < data.size(); i++) {
			PartitionInterimIndex entry = (PartitionInterimIndex) data.get(i);
			if(entry.getCreateIndexStmt() == null) { throw new EmptyMandatoryFieldException("Index Creation Script", "Indexes"); }
		}
	}
} // e.o.f. class
