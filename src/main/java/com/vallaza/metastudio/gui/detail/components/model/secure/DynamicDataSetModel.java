/*
 * Lists the dynamic data sets of a secure definition, one SecureDynamicDataSet per row, showing
 * its secure table name, column name and where clause. setValueAt stores a newly chosen table or
 * column, or edited where text, then marks the row changed and refreshes just that cell. Ordering,
 * deletion on the parent side and validation are all left empty here.
 */
package com.vallaza.metastudio.gui.detail.components.model.secure;

import com.vallaza.metastudio.gui.detail.components.model.MetaTableModel;
import com.vallaza.metastudio.model.ModelObject;
import com.vallaza.metastudio.model.am.Column;
import com.vallaza.metastudio.model.secure.SecureDynamicDataSet;
import com.vallaza.metastudio.model.secure.SecureTable;
import com.vallaza.metastudio.util.EmptyMandatoryFieldException;
import com.vallaza.metastudio.util.MetaUtil;

import java.util.List;

public class DynamicDataSetModel extends MetaTableModel {

    private static final long serialVersionUID = 1L;

    public DynamicDataSetModel(ModelObject model, List lConsData, String[] columnNames,
            int[] nonEditableColumns, int[] unblockedColumns) {
        super(model, lConsData, columnNames, nonEditableColumns, unblockedColumns);
    }

    public Class<?> getColumnClass(int c) {
        return String.class;
    }

    public Object getValueAt(int rowIndex, int columnIndex) {

        SecureDynamicDataSet ds = (SecureDynamicDataSet) data.get(rowIndex);
        switch (columnIndex) {
            case 0:
                // A missing table or column shows as empty text rather than null.
                return (ds.getSecureTable() != null)? ds.getSecureTable().getName() : "" ;
            case 1:
                return (ds.getColumn() != null)? ds.getColumn().getName() : "" ;
            case 2:
                return ds.getWhereClause();
            default:
                return null;
        }
    }

    public void setValueAt(Object value, int row, int col) {
        SecureDynamicDataSet entry = (SecureDynamicDataSet) data.get(row);
        switch (col) {
            case 0:
                // Table and column choices are compared by id, so picking the same one again
                // changes nothing.
                if (entry.getSecureTable() != null &&
                    entry.getSecureTable().getIdAsInt() == ((SecureTable)value).getIdAsInt())
                    return;
                entry.setSecureTable((SecureTable) value);
                break;
            case 1:
                if (entry.getColumn() != null &&
                    entry.getColumn().getIdAsInt() == ((Column)value).getIdAsInt())
                    return;
                entry.setColumn((Column) value);
                break;
            case 2:
                if (MetaUtil.equals(entry.getWhereClause(), value))
                    return;
                // String.valueOf turns a null value into the text "null" before it is stored.
                entry.setWhereClause(String.valueOf(value));
                break;
        }
        entry.setChangedItself(true);
        fireTableCellUpdated(row, col);
        
    }

    /**
     * Deleting a row does nothing on the parent object here.
     */
    protected void deleteFromParent(int objIndex) {
    }

    @Override
    public void checkValues() throws EmptyMandatoryFieldException {
    }
    
    @Override
    public void startOrder() {
        //No need for Ordering   
    }
}
