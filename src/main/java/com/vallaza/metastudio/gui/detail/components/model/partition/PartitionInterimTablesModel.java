/*
 * Lists the entity tables an interim works on, with one PartitionEntityTable per row holding
 * order, table, and the insert-archive, delete and select-count statements. The table column
 * offers the parent entity's tables in a combo box. Choosing a table that the entity already holds
 * as another entity table can swap that object into the row. Statement columns are locked for view
 * tables, deletions go to the interim, and checkValues requires a name on each row.
 */
package com.vallaza.metastudio.gui.detail.components.model.partition;

import com.vallaza.metastudio.gui.detail.components.model.MetaTableModel;
import com.vallaza.metastudio.model.am.Table;
import com.vallaza.metastudio.model.partition.PartitionEntity;
import com.vallaza.metastudio.model.partition.PartitionEntityTable;
import com.vallaza.metastudio.model.partition.PartitionInterim;
import com.vallaza.metastudio.util.EmptyMandatoryFieldException;
import com.vallaza.metastudio.util.MetaUtil;

import java.util.List;

import javax.swing.table.TableCellEditor;

public class PartitionInterimTablesModel extends MetaTableModel {
	/**
	 * The interim this model edits, kept as its concrete type so it can be compared with and
	 * assigned to entity tables during table selection.
	 */
	private PartitionInterim currentInterim;
	private static final long	serialVersionUID	= 1L;

	public PartitionInterimTablesModel(PartitionInterim parentObject, List data, String[] columnNames, int[] nonEditableColumns, int[] unblockedColumns) {
		super(parentObject, data, columnNames, nonEditableColumns, unblockedColumns);
		currentInterim=parentObject;
	}
	
	public TableCellEditor getDynamicCellEditor(int row, int column) { // create an editor based on the value from each column
		switch(column) {
			case 1:
				return this.createComboBoxEditor(((PartitionInterim)parentObject).getParentPartitionEntity().getTables());
			default:
				return super.getDynamicCellEditor(row,column);
		}
	}
	
	@Override
	public Class<?> getColumnClass(int c) {
		switch(c) {
			case 0: return Integer.class;
			default: return String.class; 
		}
	}

	public Object getValueAt(int rowIndex, int columnIndex) {
		PartitionEntityTable entry = (PartitionEntityTable) data.get(rowIndex);
		switch(columnIndex) {
		case 0:
			return new Integer( entry.getOrder() );
		case 1:
			return entry.getMetaTable();
		case 2:
			return entry.getInsertArchiveStmt();
		case 3:
			return entry.getDeleteAppsStmt();
		case 4:
			return entry.getSelectCountStmt();
		default:
			return null;
		}
	}
	
	public void setValueAt(Object value, int row, int col) {
		PartitionEntityTable entry = (PartitionEntityTable) data.get(row);
		switch(col) {
			case 0:
				if (stopAfterSetOrder(entry, value)) { return; }
				break;
			case 1:	{	// Table: an existing entity table of the same name replaces this entry
					Table table = (Table) value;
					if (entry.getMetaTable() == table) { return; }
					PartitionEntity entity = entry.getParentPartitionEntity();
					// The lookup matches on both the table name and its schema name, within this
					// entity only. The new table is set on the current entry before the swap is
					// decided.
					PartitionEntityTable entityTable = entity.getEntityTableByNameLocal(table.getName(), table.getParentSchema().getName());
					entry.setTable(table);
					if (entityTable != null) {
						// The existing entry is adopted only when it is free or already belongs to
						// this interim. In that case the current entry is marked deleted and
						// passes on its order, a free entry is claimed for this interim, and the
						// row's data slot is replaced so the final change flag applies to the
						// adopted entry. An entity table tied to another interim is left alone.
						if (entityTable.getInterim() == null || entityTable.getInterim() == currentInterim) {
							entry.setDeleted();
							entityTable.setOrder(entry.getOrder());
							entry = entityTable;
							if (entityTable.getInterim() == null) {
								entityTable.setInterim(currentInterim);
								entityTable.setChangedItself(true);
							}
							data.set(row, entry); // Replace model data
						}
					}
				}
				break;
			case 2:
				if (MetaUtil.equals(entry.getInsertArchiveStmt(), value)) { return; }
				// Statements are stored through getNotNullTrimmedString rather than as the raw
				// value.
				entry.setInsertArchiveStmt(MetaUtil.getNotNullTrimmedString(value));
				break;
			case 3:
				if (MetaUtil.equals(entry.getDeleteAppsStmt(), value)) { return; }
				entry.setDeleteAppsStmt(MetaUtil.getNotNullTrimmedString(value));
				break;
			case 4:
				if (MetaUtil.equals(entry.getSelectCountStmt(), value)) { return; }
				entry.setSelectCountStmt(MetaUtil.getNotNullTrimmedString(value));
				break;
		}
		entry.setChangedItself(true); // Set Column is modified so update is performed on commit
		fireTableCellUpdated(row, col);
	}
	
	@Override
	protected void deleteFromParent(int objIndex) {
		((PartitionInterim) parentObject).removeEntityTable(objIndex);
	}

	@Override
	public void checkValues() throws EmptyMandatoryFieldException{
		for(int i = 0; i < data.size(); i++) {
			PartitionEntityTable entry = (PartitionEntityTable) data.get(i);
			if(entry.getName() == null) { throw new EmptyMandatoryFieldException("Name", "Tables"); }
		}
	}
	
	/**
	 * For a table whose type is V (ignoring case), the statement columns 2 to 4 are read-only;
	 * every other case defers to the superclass.
	 */
	public boolean isCellEditable(int row, int col) {
	Object obj=data.get(row);
		if (obj instanceof PartitionEntityTable) {
			Table table=((PartitionEntityTable)obj).getMetaTable();
			if (table != null && "V".equalsIgnoreCase(table.getTableType())) {
				if (col==2 || col==3 || col==4)
					return false;
			}
		}
		return super.isCellEditable(row,col);
	}
	
}
