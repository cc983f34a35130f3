/*
 * Exposes a PartitionEntity's parameters as table rows with columns for order, name, description,
 * data type, mandatory flag, list of values and security type. Column 5 is edited through a combo
 * box built from the entity's LOVs, and column 4 is typed Boolean. checkValues guards the name and
 * data type, and deleteFromParent removes parameters from the owning entity.
 */
package com.vallaza.metastudio.gui.detail.components.model.partition;

import com.vallaza.metastudio.gui.detail.components.model.MetaTableModel;
import com.vallaza.metastudio.model.partition.PartitionEntity;
import com.vallaza.metastudio.model.partition.PartitionEntityParameter;
import com.vallaza.metastudio.util.EmptyMandatoryFieldException;

import java.util.List;

import javax.swing.table.TableCellEditor;

public class PartitionEntityParametersModel extends MetaTableModel {
    private static final long serialVersionUID = 1L;

    /**
     * This constructor passes no unblocked-column list to the base model, unlike the other
     * partition models here.
     */
    public PartitionEntityParametersModel(PartitionEntity entity, List data, String[] columnNames, int[] nonEditableColumns){
        super(entity, data, columnNames, nonEditableColumns);
    }

    @Override
    public TableCellEditor getDynamicCellEditor(int row, int column) {
        switch (column) {
            case 5: {
                return createComboBoxEditor(((PartitionEntity)parentObject).getAllLovs());
            }
            default: {
                return super.getDynamicCellEditor(row, column);
            }
        }
    }

    @Override
    public Class<?> getColumnClass(int c) {
        switch (c) {
            // A Boolean column class lets a JTable render the mandatory flag as a check box.
            case 4: return Boolean.class;
            default: return String.class;
        }
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        PartitionEntityParameter entry = (PartitionEntityParameter) data.get(rowIndex);
        switch (columnIndex) {
            case 0: return new Integer(entry.getOrder());
            case 1: return entry.getName();
            case 2: return entry.getDescription();
            case 3: return entry.getDataType();
            case 4: return entry.isMandatory();
            case 5: return entry.getLov();
            case 6: return entry.getSecurityType();
            default: return null;
        }
    }

    public void setValueAt(Object value, int row, int col){

        fireTableCellUpdated(row, col);
    }


    protected void deleteFromParent(int objIndex){
        ((PartitionEntity) parentObject).removeParameter(objIndex);
    }


    /**
     * Only a null name or data type fails, so an empty or blank string passes. The other partition
     * models here also reject whitespace-only values.
     */
    public void checkValues() throws EmptyMandatoryFieldException {
        for (int i = 0; i < data.size(); i++) {
            PartitionEntityParameter entry = (PartitionEntityParameter) data.get(i);
            if (entry.getName() == null)
                throw new EmptyMandatoryFieldException("Name","Parameters");
            if (entry.getDataType() == null)
                throw new EmptyMandatoryFieldException("Data type","Parameters");
        }
    }

}
