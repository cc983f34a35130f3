/*
 * Edits the mask parameter values of a secure rule. Rows are the rule's SecureMaskParam entries:
 * column 0 shows each parameter's name and column 1 the value at the same index in the rule's
 * value list. Values are matched to parameters by position only, so the two lists must stay
 * aligned.
 */
package com.vallaza.metastudio.gui.detail.components.model.secure;

import com.vallaza.metastudio.gui.detail.components.model.MetaTableModel;
import com.vallaza.metastudio.model.secure.SecureMaskParam;
import com.vallaza.metastudio.model.secure.SecureMaskParamValue;
import com.vallaza.metastudio.model.secure.SecureRule;
import com.vallaza.metastudio.util.EmptyMandatoryFieldException;
import com.vallaza.metastudio.util.MetaUtil;

import java.util.List;

public class MaskParamModel extends MetaTableModel {

    private static final long serialVersionUID = 1L;

    public MaskParamModel(SecureRule model, List lConsData, String[] columnNames,
            int[] nonEditableColumns, int[] unblockedColumns) {
        super(model, lConsData, columnNames, nonEditableColumns, unblockedColumns);
    }

    public Class<?> getColumnClass(int c) {
        return String.class;
    }

    public Object getValueAt(int rowIndex, int columnIndex) {

        SecureMaskParam maskParam = (SecureMaskParam) data.get(rowIndex);
        // With fewer values than parameters, the extra rows show null; for example, three
        // parameters and one value leave rows 1 and 2 empty.
        String maskParamValue = null;
        if(((SecureRule) parentObject).getMaskParamValues().size() >= (rowIndex + 1))
            maskParamValue = ((SecureRule) parentObject).getMaskParamValues().get(rowIndex).getName();
        switch (columnIndex) {
            case 0:
                return maskParam.getName();
            case 1:
                return maskParamValue;
            default:
                return null;
        }
    }

    public void setValueAt(Object value, int row, int col) {
        // The parameter name column is read-only through this method.
        if(col == 0) return;
        // A row without a value yet gets one, keyed by its parameter's id like the values built
        // when the option is chosen.
        for(int i = ((SecureRule) parentObject).getMaskParamValues().size(); i <= row; i++)
            new SecureMaskParamValue((SecureRule) parentObject, ((SecureMaskParam) data.get(i)).getId().intValue());
        // Example: with one value stored, editing row 2 builds values for rows 1 and 2 before this
        // lookup.
        SecureMaskParamValue entry = ((SecureRule) parentObject).getMaskParamValues().get(row);
        if(MetaUtil.equals(entry.getName(), value))
            return;
        entry.setName(String.valueOf(value));
        entry.setChangedItself(true);
        fireTableCellUpdated(row, col);
        
    }

    /**
     * Deleting a row removes the value at the same index from the rule.
     */
    protected void deleteFromParent(int objIndex) {
        ((SecureRule) parentObject).removeMaskParamValue(objIndex);
    }

    @Override
    public void checkValues() throws EmptyMandatoryFieldException {
    }
}
