/*
 * Table model over the ArcEntityTable rows linked to one ArcInterim, showing the order, the
 * metadata table and three statements: archive insert, application delete and count select. The
 * table column uses a combo box of the parent entity's tables. Picking a table may swap the row
 * for an existing entity table with the same name and schema, so the entity keeps one entry per
 * table. Statement edits are stored trimmed and non-null, and rows whose table has type V lock the
 * three statement columns.
 */
package com.vallaza.metastudio.gui.detail.components.model;

import com.vallaza.metastudio.model.am.Table;
import com.vallaza.metastudio.model.arc.ArcEntity;
import com.vallaza.metastudio.model.arc.ArcEntityTable;
import com.vallaza.metastudio.model.arc.ArcInterim;
import com.vallaza.metastudio.util.EmptyMandatoryFieldException;
import com.vallaza.metastudio.util.MetaUtil;

import java.util.List;

import javax.swing.table.TableCellEditor;

public class ArcInterimTablesModel extends MetaTableModel {

	/**
	 * The interim passed to the constructor; an existing entity table's interim is compared
	 * against it to decide whether that entity table may be reused.
	 */
	private ArcInterim currentInterim;

	private static final long serialVersionUID = 1L;

	public ArcInterimTablesModel(ArcInterim interim, List data,
			String[] columnNames, int[] nonEditableColumns,
			int[] unblockedColumns) {
		super(interim, data, columnNames, nonEditableColumns,
				unblockedColumns);
		currentInterim = interim;
	}

	public TableCellEditor getDynamicCellEditor(int row, int column) {
		switch (column) {
		case 1:
			return createComboBoxEditor(((ArcInterim) parentObject)
					.getParentArcEntity().getTables());
		}
		return super.getDynamicCellEditor(row, column);
	}

	public Class<?> getColumnClass(int c) {
		switch (c) {
		case 0:
			return Integer.class;
		default:
			return String.class;
		}
	}

	public Object getValueAt(int rowIndex, int columnIndex) {
		ArcEntityTable entry = (ArcEntityTable) data.get(rowIndex);
		switch (columnIndex) {
		case 0:
			return new Integer(entry.getOrder());
		case 1:
			return entry.getMetaTable();
		case 2:
			return entry.getInsertArchiveStmt();
		case 3:
			return entry.getDeleteAppsStmt();
		case 4:
			return entry.getSelectCountStmt();
		}
		return null;
	}

	public void setValueAt(Object value, int row, int col) {
		ArcEntityTable entry = (ArcEntityTable) data.get(row);
		switch (col) {
		case 0:
			if (stopAfterSetOrder(entry, value))
				return;
			break;
		case 1:
			Table table = ((Table) value);
			// Identity check: selecting the same Table object does nothing.
			if (entry.getMetaTable() == table)
				return;
			ArcEntity entity = entry.getParentArcEntity();
			// Looks up an entity table already defined on the parent entity for the chosen table's
			// name and schema name.
			ArcEntityTable entityTable = entity.getEntityTableByNameLocal(table
					.getName(), table.getParentSchema().getName());
			entry.setTable(table);
			// reuse an existing entity table of the same name unless it
			// belongs to another interim
			if (entityTable != null) {
				// An existing entity table owned by a different interim is left alone, and the row
				// keeps its own entry with the new table.
				if (entityTable.getInterim() != null
						&& entityTable.getInterim() != currentInterim)
					break;
				// Otherwise the row's own entry is marked deleted and replaced by the existing
				// one. The existing one takes over its order and, if unowned, this interim, leaving
				// the entity's own list as ArcInterim.addEntityTable does.
				entry.setDeleted();
				entityTable.setOrder(entry.getOrder());
				entry = entityTable;
				if (entityTable.getInterim() == null) {
					entityTable.setInterim(currentInterim);
					entity.entityTableConnected(entityTable);
					entityTable.setChangedItself(true);
				}
				// Puts the reused entity table into the row, so later edits and the change flag
				// below apply to it.
				data.set(row, entry);
			}
			break;
		case 2:
			if (MetaUtil.equals(entry.getInsertArchiveStmt(), value))
				return;
			entry.setInsertArchiveStmt(MetaUtil.getNotNullTrimmedString(value));
			break;
		case 3:
			if (MetaUtil.equals(entry.getDeleteAppsStmt(), value))
				return;
			entry.setDeleteAppsStmt(MetaUtil.getNotNullTrimmedString(value));
			break;
		case 4:
			if (MetaUtil.equals(entry.getSelectCountStmt(), value))
				return;
			entry.setSelectCountStmt(MetaUtil.getNotNullTrimmedString(value));
			break;

		}
		entry.setChangedItself(true);
		this.fireTableCellUpdated(row, col);
	}

	protected void deleteFromParent(int objIndex) {
		((ArcInterim) parentObject).removeEntityTable(objIndex);
	}

	public void checkValues() throws EmptyMandatoryFieldException {
		for (int i = 0; i < data.size(); i++) {
			ArcEntityTable entry = (ArcEntityTable) data.get(i);
			if (entry.getName() == null)
				throw new EmptyMandatoryFieldException("Name", "Tables");
		}
	}

	public boolean isCellEditable(int row, int col) {
		Object obj = data.get(row);
		if (obj instanceof ArcEntityTable) {
			Table table = ((ArcEntityTable) obj).getMetaTable();
			// Tables of type V (compared case-insensitively) cannot have their archive, delete or
			// count statements edited. All other cells defer to the base rules.
			if (table != null && "V".equalsIgnoreCase(table.getTableType())) {
				if (col == 2 || col == 3 || col == 4) {
					return false;
				}
			}
		}
		return super.isCellEditable(row, col);
	}

}
