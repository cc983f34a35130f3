/*
 * Shows the mapping columns of a secure dynamic data set, one SecureDDSMappingColumn per row, with
 * its order and the name, data type and length of its chosen Column. Only the order and column
 * cells change stored data. Type and length are read from the Column and ignored on edit, and a
 * column change refreshes them too.
 */
package com.vallaza.metastudio.gui.detail.components.model.secure;

import com.vallaza.metastudio.gui.detail.components.model.MetaTableModel;
import com.vallaza.metastudio.model.ModelObject;
import com.vallaza.metastudio.model.am.Column;
import com.vallaza.metastudio.model.secure.SecureDDSMappingColumn;
import com.vallaza.metastudio.model.secure.SecureDynamicDataSet;
import com.vallaza.metastudio.util.EmptyMandatoryFieldException;

import java.util.List;

public class DDSMappingModel extends MetaTableModel {

    private static final long serialVersionUID = 1L;

    public DDSMappingModel(ModelObject model, List lConsData, String[] columnNames,
            int[] nonEditableColumns, int[] unblockedColumns) {
        super(model, lConsData, columnNames, nonEditableColumns, unblockedColumns);
    }

    public Class<?> getColumnClass(int c) {
        return String.class;
    }

    public Object getValueAt(int rowIndex, int columnIndex) {

        SecureDDSMappingColumn mappingColumn = (SecureDDSMappingColumn) data.get(rowIndex);
        switch (columnIndex) {
            case 0:
                return new Integer(mappingColumn.getOrder());
            case 1: 
                // A row without a chosen Column shows empty text in columns 1 to 3.
                return (mappingColumn.getColumn() != null ? mappingColumn.getColumn().getName() : "");
            case 2:
                return (mappingColumn.getColumn() != null) ? mappingColumn.getColumn().getDataType() : "";
            case 3:
                return (mappingColumn.getColumn() != null) ? String.valueOf(mappingColumn.getColumn().getDataLength()) : "";
            default:
                return null;
        }
    }

    public void setValueAt(Object value, int row, int col) {
        SecureDDSMappingColumn mappingColumn = (SecureDDSMappingColumn) data.get(row);
        switch (col) {
            case 0:
                if (stopAfterSetOrder(mappingColumn, value)) {
                    return;
                }
                break;
            case 1: 
                // Picking the same column again, matched by id, changes nothing; the cast expects
                // the editor to deliver a Column object.
                if (mappingColumn.getColumn() != null &&
                    mappingColumn.getColumnId() == ((Column)value).getIdAsInt())
                    return;
                mappingColumn.setColumn((Column) value);
                break;
            case 2: 
                return;
            case 3: 
                return;
        }
        mappingColumn.setChangedItself(true);
        fireTableCellUpdated(row, col);
        // Columns 2 and 3 derive from the chosen Column, so they are refreshed along with it.
        if (col == 1) {
            fireTableCellUpdated(row, col + 1);
            fireTableCellUpdated(row, col + 2);
        }
    }

    /**
     * Deletion passes the row index to the data set's removeMappingColumn.
     */
    protected void deleteFromParent(int objIndex) {
        ((SecureDynamicDataSet) parentObject).removeMappingColumn(objIndex);
    }
    
    /**
     * No checks here, so validation always passes.
     */
    @Override
    public void checkValues() throws EmptyMandatoryFieldException {
    }

}
