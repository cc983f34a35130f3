/*
 * Table model listing the steps of a partition entity; each row is a PartitionEntityStep with
 * order, action, interim table, entity table, executable name, update subset and an enabled flag.
 * The editors for columns 2, 3 and 5 are built from the parent entity's interims and from the
 * interim chosen in the same row. As a result, the entity table and update subset choices follow
 * whatever is set in column 2. setValueAt ignores unchanged values, otherwise writes through the
 * step's setters, flags the row changed and fires a cell update. checkValues rejects rows with no
 * interim or with a resolvable but null action, and the inner SortedEntityTable orders entity
 * tables by name for the column 3 editor.
 */
package com.vallaza.metastudio.gui.detail.components.model.partition;

import com.vallaza.metastudio.gui.detail.components.model.MetaTableModel;
import com.vallaza.metastudio.model.partition.PartitionEntity;
import com.vallaza.metastudio.model.partition.PartitionEntityStep;
import com.vallaza.metastudio.model.partition.PartitionEntityTable;
import com.vallaza.metastudio.model.partition.PartitionInterim;
import com.vallaza.metastudio.model.partition.PartitionStep;
import com.vallaza.metastudio.util.EmptyMandatoryFieldException;
import com.vallaza.metastudio.util.MetaException;
import com.vallaza.metastudio.util.MetaUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.table.TableCellEditor;

public class PartitionEntityStepsModel extends MetaTableModel {

	private static final long serialVersionUID = 1L;

	public PartitionEntityStepsModel(PartitionEntity entity, List data, String[] columnNames, int[] nonEditableColumns) {
		super(entity, data, columnNames, nonEditableColumns);
	}

	@Override
	public TableCellEditor getDynamicCellEditor(int row, int column) {
		switch (column) {
			case 2:
				List<PartitionInterim> interims = ((PartitionEntity) parentObject).getInterims();
				// Collections.sort reorders, in place, the list that getInterims returns, using
				// PartitionInterim's natural ordering.
				Collections.sort(interims);
				return createComboBoxEditor(interims);
			case 3:
				// Reads the interim already chosen in this row; with none set, the editor offers
				// an empty list.
				PartitionInterim interim = (PartitionInterim) getValueAt(row, 2);
				List<PartitionEntityTable> entityTables = (interim == null) ? new ArrayList<PartitionEntityTable>() : interim.getEntityTables();
				boolean sortByName = true;
				if (!sortByName) {
					return createComboBoxEditor(entityTables);
				} else {
					// Each table is wrapped so it sorts by name, with null names first; names "B",
					// null, "A" end up as null, "A", "B".
					List<SortedEntityTable> tabs = new ArrayList<SortedEntityTable>();
					for (int i = 0; i < entityTables.size(); i++) {
						tabs.add(new SortedEntityTable(entityTables.get(i)));

					}
					Collections.sort(tabs);
					List<PartitionEntityTable> entityTablesSortedByName = new ArrayList<PartitionEntityTable>();
					for (int i = 0; i < tabs.size(); i++) {
						SortedEntityTable et = tabs.get(i);
						if (et != null) {
							entityTablesSortedByName.add(et.getEntityTable());
						}
					}
					return createComboBoxEditor(entityTablesSortedByName);
				}
			case 5:
				PartitionInterim pInterim = (PartitionInterim) getValueAt(row, 2);
				// As with column 3, a row without an interim gets an empty list of update subsets.
				List<Integer> updateSubsets = (pInterim == null) ? new ArrayList<Integer>() : pInterim.getAllUpdateSubsets();
				return createComboBoxEditor(updateSubsets);
			default:
				return super.getDynamicCellEditor(row, column);
		}
	}

	@Override
	public Class<?> getColumnClass(int c) {

		switch (c) {
			case 6:
				// Reporting Boolean for column 6 makes JTable render and edit it as a checkbox.
				return Boolean.class;
			default:
				return String.class;
		}
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {

		PartitionEntityStep entry = (PartitionEntityStep) data.get(rowIndex);

		switch (columnIndex) {
			case 0:
				return new Integer(entry.getOrder());
			case 1:
				// If getStep throws MetaException the cell shows nothing instead of failing the
				// repaint.
				try {
					return entry.getStep();
				} catch (MetaException metaEx) {
					return null;
				}
			case 2:
				return entry.getInterim();
			case 3:
				return entry.getEntityTable();
			case 4:
				return entry.getExecutableName();
			case 5:
				return entry.getUpdateSubsetId();
			case 6:
				return entry.isEnabled();
			default:
				return null;
		}
	}

	@Override
	public void setValueAt(Object value, int row, int col) {

		PartitionEntityStep entry = (PartitionEntityStep) data.get(row);

		switch (col) {
			case 0:
				if (stopAfterSetOrder(entry, value)) {
					return;
				}
				break;
			case 1:
				// desc stays null when getStep throws or the lookup fails; steps are compared by
				// description, so a different step with the same description counts as unchanged.
				String desc = null;
				try {
					desc = entry.getStep().getDescription();
				} catch (Exception e) {
				}

				// The value is cast to PartitionStep and dereferenced, so a null value throws
				// NullPointerException here.
				if (MetaUtil.equals(desc, ((PartitionStep) value).getDescription())) {
					return;
				}
				entry.setStep((PartitionStep) value);
				break;
			case 2:
				if (MetaUtil.equals(entry.getInterim(), value)) {
					return;
				}
				entry.setInterim((PartitionInterim) value);
				break;
			case 3:
				if (MetaUtil.equals(entry.getEntityTable(), value)) {
					return;
				}
				entry.setEntityTable((PartitionEntityTable) value);
				break;
			case 4:
				if (MetaUtil.equals(entry.getExecutableName(), value)) {
					return;
				}
				entry.setExecutableName(value.toString());
				break;
			case 5:
				if (MetaUtil.equals(entry.getUpdateSubsetId(), value)) {
					return;
				}
				// The combo box for column 5 is filled with Integers, which is what makes this
				// cast hold for edited values.
				entry.setUpdateSubsetId((Integer) value);
				break;
			case 6:
				// isEnabled is boxed before comparison with the incoming Boolean from the checkbox
				// editor.
				if (MetaUtil.equals(entry.isEnabled(), value)) {
					return;
				}
				entry.setEnabled((Boolean) value);
				break;
			default:
				break;
		}

		entry.setChangedItself(true);
		fireTableCellUpdated(row, col);
	}

	@Override
	protected void deleteFromParent(int objIndex) {
		((PartitionEntity) parentObject).removeStep(objIndex);
	}

	@Override
	public void checkValues() throws EmptyMandatoryFieldException {

		// Stops at the first row that fails, throwing with the field label and the section label
		// "Steps".
		for (int i = 0; i < data.size(); i++) {
			PartitionEntityStep entry = (PartitionEntityStep) data.get(i);

			// A MetaException from getStep is swallowed, so a row whose action cannot be resolved
			// skips the action check and only the interim check applies to it.
			try {
				if (entry.getStep() == null) {
					throw new EmptyMandatoryFieldException("Action", "Steps");
				}
			} catch (MetaException metaEx) {
			}

			if (entry.getInterim() == null) {
				throw new EmptyMandatoryFieldException("Interim table", "Steps");
			}
		}
	}

	/**
	 * Implements raw Comparable; compareTo throws ClassCastException for any object that is not a
	 * SortedEntityTable.
	 */
	private class SortedEntityTable implements Comparable {

		private PartitionEntityTable fEntityTable;

		public SortedEntityTable(PartitionEntityTable entityTable) {
			super();
			fEntityTable = entityTable;
		}

		public int compareTo(Object o) {
			if (!(o instanceof SortedEntityTable)) {
				throw new ClassCastException();
			}
			// A wrapper with a null name sorts before one with a name.
			String otherName = ((SortedEntityTable) o).getName();
			if (this.getName() == null) {
				return (otherName == null) ? 0 : -1;
			}
			if (otherName == null) {
				return 1;
			}
			return this.getName().compareTo(otherName);
		}

		/**
		 * Delegates to the wrapped table, so the wrapper's name is always the table's current
		 * name.
		 */
		public String getName() {
			return fEntityTable.getName();
		}

		public PartitionEntityTable getEntityTable() {
			return fEntityTable;
		}
	}
}
