/*
 * Table model for the parameters of one partition entity step, mapping seven columns (order, name,
 * description, data type, parameter kind, default value, interim column name) to
 * PartitionEntityStepParam rows. Column 4 is edited through a combo box of three fixed parameter
 * kinds, and every other column uses the base editor. setValueAt hands column 0 to the base
 * class's stopAfterSetOrder; for the other columns it returns early on an unchanged value,
 * otherwise stores the value's string form. Unless it returned early, it then flags the row
 * changed and fires a cell update. Deleting a row removes the parameter at that index from the
 * owning step.
 */
package com.vallaza.metastudio.gui.detail.components.model.partition;

import com.vallaza.metastudio.gui.detail.components.model.MetaTableModel;
import com.vallaza.metastudio.model.partition.PartitionEntityStep;
import com.vallaza.metastudio.model.partition.PartitionEntityStepParam;
import com.vallaza.metastudio.util.EmptyMandatoryFieldException;
import com.vallaza.metastudio.util.MetaUtil;

import java.util.List;

import javax.swing.table.TableCellEditor;

public class PartitionEntityStepsDetailModel extends MetaTableModel {

    private static final long serialVersionUID = 1L;
	/**
	 * The choices offered by the column 4 editor; setValueAt does not check written values against
	 * this list.
	 */
	private String[] paramType = {"IN", "OUT", "IN OUT"};

    public PartitionEntityStepsDetailModel(PartitionEntityStep step, List<PartitionEntityStepParam> data, String[] columnNames, int[] nonEditableColumns) {
        super(step, data, columnNames, nonEditableColumns);
    }
    
    @Override
	public TableCellEditor getDynamicCellEditor(int row, int column) {
        switch (column) {
			case 4:
				// A new combo box editor is built from paramType each time a column 4 cell is
				// edited.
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

        PartitionEntityStepParam entry = (PartitionEntityStepParam) data.get(rowIndex);

        switch (columnIndex) {
            case 0:
				// The order is boxed as an Integer even though getColumnClass reports String for
				// every column.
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

	public void setValueAt(Object value, int row, int col) {

        PartitionEntityStepParam entry = (PartitionEntityStepParam) data.get(row);

        switch (col) {
            case 0:
                // When stopAfterSetOrder returns true the method ends without flagging the row; a
                // false result falls through to setChangedItself and the update event.
                if (stopAfterSetOrder(entry, value)) {
                    return;
                }
                break;
            case 1:
                if (MetaUtil.equals(entry.getName(), value)) {
                    return;
                }
                // A null value that differs from the current name makes toString throw
                // NullPointerException; the same holds for columns 2 to 6.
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
                break;
        }

        // Reached for every changed value and for column indexes outside 0 to 6, since the default
        // case only breaks.
        entry.setChangedItself(true);
        fireTableCellUpdated(row, col);
    }

    @Override
	protected void deleteFromParent(int objIndex) {
        ((PartitionEntityStep) parentObject).removeStepEntityParams(objIndex);
    }

    /**
     * Always passes, because no parameter field is mandatory.
     */
    public void checkValues() throws EmptyMandatoryFieldException {

        // No obligatory fields
    }
}
