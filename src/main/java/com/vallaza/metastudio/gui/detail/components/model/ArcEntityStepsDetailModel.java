/*
 * Shows the parameters of an ArcEntityStep as a seven-column grid of order, name, description,
 * data type, parameter type, default value and interim column name. Column 4 is edited with a
 * combo box limited to IN, OUT and IN OUT; the other cells use the inherited editor. Edits are
 * stored through toString without trimming, unchanged values are skipped, and deleting a row
 * removes the parameter from the step.
 */
package com.vallaza.metastudio.gui.detail.components.model;

import com.vallaza.metastudio.model.arc.ArcEntityStep;
import com.vallaza.metastudio.model.arc.ArcEntityStepParam;
import com.vallaza.metastudio.util.EmptyMandatoryFieldException;
import com.vallaza.metastudio.util.MetaUtil;

import java.util.List;

import javax.swing.table.TableCellEditor;

public class ArcEntityStepsDetailModel extends MetaTableModel {
	private static final long serialVersionUID = 1L;
	/**
	 * Fixed choices for column 4, the parameter type, offered through createComboBoxEditor.
	 */
	private String[] paramType = {"IN", "OUT", "IN OUT"};
	
	public ArcEntityStepsDetailModel(ArcEntityStep obj, List <ArcEntityStepParam>data,
		String[] columnNames, int[] nonEditableColumns) {
		super(obj, data, columnNames, nonEditableColumns);
	}

	@Override
	public TableCellEditor getDynamicCellEditor(int row, int column) {
		switch (column) {
		case 4:
			return createComboBoxEditor(paramType);
		default:
			return super.getDynamicCellEditor(row, column);
		}
	}

	@Override
	public Class<?> getColumnClass(int c) {
		return String.class;
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		ArcEntityStepParam entry = (ArcEntityStepParam) data.get(rowIndex);
		switch (columnIndex) {
		case 0:
			return new Integer(entry.getOrder());
		case 1:
			return entry.getName();
		case 2:
			return entry.getDescription();
		case 3:
			return entry.getParamDataType();
		case 4:
			return entry.getParamType();
		case 5:
			return entry.getParamDefaultValue();
		case 6:
			return entry.getInterimColumnName();			
		default:
			return null;
		}
	}

	
	@Override
	public void setValueAt(Object value, int row, int col) {
		ArcEntityStepParam entry = (ArcEntityStepParam) data.get(row);
		switch (col) {
		case 0:
			// Order edits go to stopAfterSetOrder; a true result ends the method before the
			// changed flag is set.
			if (stopAfterSetOrder(entry, value)) {
				return;
			}
			break;
		case 1:
			if (MetaUtil.equals(entry.getName(), value)) {
				return;
			}
			// Values are stored through toString without trimming, so surrounding spaces are kept,
			// unlike in ArcEntityParametersModel.
			entry.setName(value.toString());
			break;
		case 2:
			if (MetaUtil.equals(entry.getDescription(), value)) {
				return;
			}
			entry.setDescription(value.toString());
			break;
		case 3:
			if (MetaUtil.equals(entry.getParamDataType(), value)) {
				return;
			}
			entry.setParamDataType(value.toString());
			break;
		case 4:
			if (MetaUtil.equals(entry.getParamType(), value)) {
				return;
			}
			entry.setParamType(value.toString());
			break;
		case 5:
			if (MetaUtil.equals(entry.getParamDefaultValue(), value)) {
				return;
			}
			entry.setParamDefaultValue(value.toString());
			break;
		case 6:
			if (MetaUtil.equals(entry.getInterimColumnName(), value)) {
				return;
			}
			entry.setInterimColumnName(value.toString());
			break;
		default:
			// Unknown columns still fall through to the changed flag and the update event below.
			break;
		}
		entry.setChangedItself(true);
		fireTableCellUpdated(row, col);
		
	}

	@Override
	protected void deleteFromParent(int objIndex) {
		((ArcEntityStep)  parentObject).removeStepEntityParams(objIndex);
		
	}

	@Override
	public void checkValues() throws EmptyMandatoryFieldException {
		//no mandatory fields for ArcEntityStepsDetail 
		
	}

}
