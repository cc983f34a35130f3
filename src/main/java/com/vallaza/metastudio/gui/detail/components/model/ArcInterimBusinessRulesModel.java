/*
 * Maps an interim's business rules to a table with order, name, description, update subset,
 * condition type, purgeable clause, an exclude check box and condition statement. Reads and writes
 * go straight to the rule object. Equal values are skipped, and other edits flag the rule and fire
 * a cell update. checkValues requires a name and a condition type on each rule.
 */
package com.vallaza.metastudio.gui.detail.components.model;

import com.vallaza.metastudio.model.am.Lookup;
import com.vallaza.metastudio.model.arc.ArcInterim;
import com.vallaza.metastudio.model.arc.ArcInterimBusinessRule;
import com.vallaza.metastudio.util.EmptyMandatoryFieldException;
import com.vallaza.metastudio.util.MetaUtil;

import java.util.List;

import javax.swing.JOptionPane;

public class ArcInterimBusinessRulesModel extends MetaTableModel {

    private static final long serialVersionUID = 1;

    /**
     * unblockedColumns is passed on to the base model, together with the non-editable columns.
     */
    public ArcInterimBusinessRulesModel (ArcInterim interim, List data, String[] columnNames, int [] nonEditableColumns, int [] unblockedColumns) {                            
        super(interim, data, columnNames, nonEditableColumns, unblockedColumns);
    }
    
    public Class<?> getColumnClass(int c) {
        switch(c) {
        case 0:
            return Integer.class;
        case 6:
            return Boolean.class;
        default:
            return String.class;
        }
    }
    
    public Object getValueAt(int rowIndex, int columnIndex) {
        ArcInterimBusinessRule entry = (ArcInterimBusinessRule)data.get(rowIndex);
        switch (columnIndex) {
            case 0:
                return new Integer(entry.getOrder());
            case 1:
                return entry.getName();
            case 2:
                return entry.getDescription();
            case 3:
                // The int subset is shown as text, for example 5 becomes "5", since column 3 is a
                // String column.
                return String.valueOf(entry.getUpdateSubSet());
            case 4:
                return entry.getConditionType();
            case 5:
        	return entry.getPurgeableClause();
            case 6:
                return entry.getExcludeFromFlag();
            case 7:
                return entry.getConditionStatement();
            default:
                return null;
        }
    }

    public void setValueAt(Object value, int row, int col) {
        ArcInterimBusinessRule entry = (ArcInterimBusinessRule) data.get(row);
        switch (col){
            case 0:
                if (stopAfterSetOrder(entry, value)){
                    return;
                }
                break;
            case 1:
                if (MetaUtil.equals(entry.getName(),value)){
                    return;
                }
                entry.setName(String.valueOf(value));
                break;
            case 2:
                if (MetaUtil.equals(entry.getDescription(),value)){
                    return;
                }
                entry.setDescription(String.valueOf(value));
                break;
            case 3:
                if (MetaUtil.equals(new Integer(entry.getUpdateSubSet()), value)){
                    return;
                }
                // Input is trimmed before parsing, so " 12 " stores 12. Text that is not a number
                // shows a warning and keeps the old value, but the rule is still flagged and the
                // cell event still fires.
                try {
                    entry.setUpdateSubSet(Integer.parseInt(String.valueOf(value).trim()));
                } catch (NumberFormatException num) {
            	JOptionPane.showMessageDialog(null, "Please enter a valid numeric value.", "Invalid value", JOptionPane.WARNING_MESSAGE);
                }
                break;
            case 4:
                if (MetaUtil.equals(entry.getConditionType(),value)){
                    return;
                }
                // value must be a Lookup, as chosen from the editor.
                entry.setConditionType((Lookup)value);
                break;
            case 5:
        	if (MetaUtil.equals(entry.getPurgeableClause(),value)){
                    return;
                }
        	entry.setPurgeableClause(String.valueOf(value));
        	break;
            case 6:
        	if (MetaUtil.equals(entry.getExcludeFromFlag(),value)){
                    return;
                }
        	// Column 6 is a Boolean column, so the check box editor supplies a Boolean here.
        	entry.setExcludeFromFlag((Boolean)value);
                break;
            case 7:
        	if (MetaUtil.equals(entry.getConditionStatement(),value)){
                    return;
                }
        	entry.setConditionStatement(String.valueOf(value));
                break;
        }
        entry.setChangedItself(true);
        fireTableCellUpdated(row, col);
    }
    
    /**
     * delete the model object on the deleted position
     */
    protected void deleteFromParent(int objIndex) {
	((ArcInterim)parentObject).removeBusinessRule(objIndex);
    }
    
    /**
     * Throws on the first rule missing a name, or missing a condition type when it has a name.
     */
    public void checkValues() throws EmptyMandatoryFieldException {
	for (int i = 0; i < data.size(); i++) {
	    ArcInterimBusinessRule entry = (ArcInterimBusinessRule) data.get(i);
	    if (entry.getName() == null){
        	throw new EmptyMandatoryFieldException("Name", "Business Rules");
	    }
	    if (entry.getConditionType() == null) {
	        throw new EmptyMandatoryFieldException("Type", "Business Rules");
	    }
	}
    }
}
