/*
 * Shows the parameters of an ArcEntity as a seven-column grid: order, name, description, data
 * type, mandatory flag, LOV and security type. Column 4 is declared Boolean so JTable renders it
 * as a check box, and column 5 is edited with a combo box of the entity's LOVs. setValueAt skips
 * unchanged values, casts the rest to the column's model type and flags the entry changed;
 * checkValues requires a name and a data type on every row.
 */
package com.vallaza.metastudio.gui.detail.components.model;

import com.vallaza.metastudio.model.am.Lookup;
import com.vallaza.metastudio.model.am.Lov;
import com.vallaza.metastudio.model.am.SecurityElementType;
import com.vallaza.metastudio.model.arc.ArcEntity;
import com.vallaza.metastudio.model.arc.ArcEntityParameter;
import com.vallaza.metastudio.util.EmptyMandatoryFieldException;
import com.vallaza.metastudio.util.MetaUtil;

import java.util.List;

import javax.swing.table.TableCellEditor;

public class ArcEntityParametersModel extends MetaTableModel {

	private static final long serialVersionUID = 1L;

	public ArcEntityParametersModel(ArcEntity arcEntity, List data, String[] columnNames,
			int[] nonEditableColumns) {
		super(arcEntity, data, columnNames, nonEditableColumns);
	}

	/**
	 * Cell renderer + editors
	 */
	public TableCellEditor getDynamicCellEditor(int row, int column) {
		switch (column) {
		case 5:
			// The combo box choices are read from the parent entity each time this editor is
			// requested.
			return createComboBoxEditor(((ArcEntity) parentObject).getAllLovs());
		default:
			return super.getDynamicCellEditor(row, column);
		}
	}

	public Class<?> getColumnClass(int c) {
		switch (c) {
		case 4:
			return Boolean.class;
		default:
			return String.class;
		}
	}

	public Object getValueAt(int rowIndex, int columnIndex) {
		ArcEntityParameter entry = (ArcEntityParameter) data.get(rowIndex);
		switch (columnIndex) {
		case 0:
			return new Integer(entry.getOrder());
		case 1:
			return entry.getName();
		case 2:
			return entry.getDescription();
		case 3:
			return entry.getDataType();
		case 4:
			return entry.isMandatory();
		case 5:
			return entry.getLov();
		case 6:
			return entry.getSecurityType();
		default:
			return null;
		}
	}

	public void setValueAt(Object value, int row, int col) {
		ArcEntityParameter entry = (ArcEntityParameter) data.get(row);
		switch (col) {
		case 0:
			// Order edits are left to stopAfterSetOrder; when it returns true this method returns
			// before the changed flag and the update event.
			if (stopAfterSetOrder(entry, value)) {
				return;
			}
			break;
		case 1:
			if (MetaUtil.equals(entry.getName(), value)) {
				return;
			}
			// Name and description are trimmed, and the casts expect String values from the cell
			// editor.
			entry.setName(((String) value).trim());
			break;
		case 2:
			if (MetaUtil.equals(entry.getDescription(), value)) {
				return;
			}
			entry.setDescription(((String) value).trim());
			break;
		case 3:
			if (MetaUtil.equals(entry.getDataType(), value)) {
				return;
			}
			// Data type, LOV and security type are stored as the objects the editors hand back,
			// without conversion.
			entry.setDataType((Lookup) value);
			break;
		case 4:
			if (MetaUtil.equals(entry.isMandatory(), value)) {
				return;

			}
			entry.setMandatory((Boolean) value);
			break;
		case 5:
			if (MetaUtil.equals(entry.getLov(), value)) {
				return;
			}
			entry.setLov((Lov) value);
			break;
		case 6:
			if (MetaUtil.equals(entry.getSecurityType(), value)) {
				return;
			}
			entry.setSecurityType((SecurityElementType) value);
			break;
		}

		// Every accepted change flags the entry and fires an update for that single cell.
		entry.setChangedItself(true);
		fireTableCellUpdated(row, col);

	}

	protected void deleteFromParent(int objIndex) {
		((ArcEntity) parentObject).removeParameter(objIndex);
	}

	public void checkValues() throws EmptyMandatoryFieldException {
		for (int i = 0; i < data.size(); i++) {
			ArcEntityParameter entry = (ArcEntityParameter) data.get(i);
			// Only null is rejected; the first row missing a name or data type throws and stops
			// the check.
			if (entry.getName() == null) {
				throw new EmptyMandatoryFieldException("Name",
						"Parameters");
			}

			if (entry.getDataType() == null) {
				throw new EmptyMandatoryFieldException("Data type",
						"Parameters");
			}
		}
	}
}
