/*
 * Edits the consistency rows of a secure rule, one SecureRuleConsistency each, with order, secure
 * table, column, join condition and expression. Rows flagged as database consistencies are
 * read-only and show no expression. When a column from the rule's own secure table is chosen,
 * updateconsistencies builds extra database consistency rows from the cascade columns that
 * SecureColumnToConstraintTree reports, naming each join after its constraint. Every stored edit
 * resets the cascade type to EXPRESSION_CASCADE and marks the row changed.
 */
package com.vallaza.metastudio.gui.detail.components.model.secure;

import com.vallaza.metastudio.gui.detail.components.model.MetaTableModel;
import com.vallaza.metastudio.model.ModelObject;
import com.vallaza.metastudio.model.am.Column;
import com.vallaza.metastudio.model.am.Table;
import com.vallaza.metastudio.model.secure.CascadeType;
import com.vallaza.metastudio.model.secure.SecureColumnToConstraintTree;
import com.vallaza.metastudio.model.secure.SecureRule;
import com.vallaza.metastudio.model.secure.SecureRuleConsistency;
import com.vallaza.metastudio.model.secure.SecureTable;
import com.vallaza.metastudio.util.EmptyMandatoryFieldException;
import com.vallaza.metastudio.util.MetaUtil;

import java.util.List;

public class RuleConsistencyExprModel extends MetaTableModel {

    private static final long serialVersionUID = 1L;

    public RuleConsistencyExprModel(ModelObject model, List lConsData, String[] columnNames,
            int[] nonEditableColumns, int[] unblockedColumns) {
        super(model, lConsData, columnNames, nonEditableColumns, unblockedColumns);
    }

    public Class<?> getColumnClass(int c) {
        switch(c) {
            case 0 :
                // The order column reports Integer, matching the boxed order that getValueAt
                // returns.
                return Integer.class;
            default:
                return String.class;
        }
    }

    public Object getValueAt(int rowIndex, int columnIndex) {

        SecureRuleConsistency ruleConsistency = (SecureRuleConsistency) data.get(rowIndex);
        switch (columnIndex) {
            case 0:
                return new Integer(ruleConsistency.getOrder());
            case 1:
                return (ruleConsistency.getSecureTable() != null)? ruleConsistency.getSecureTable().getName() : "" ;
            case 2:
                return (ruleConsistency.getColumn() != null)? ruleConsistency.getColumn().getName() : "" ;
            case 3:
                return ruleConsistency.getJoinCondition();
            case 4:
                // Database consistencies show empty text whatever expression they hold.
                return  ruleConsistency.isDatabaseConsistency() ? "" : ruleConsistency.getExpression();
            default:
                return null;
        }
    }

    public void setValueAt(Object value, int row, int col) {
        SecureRuleConsistency entry = (SecureRuleConsistency) data.get(row);
        switch (col) {
            case 0:
                if (stopAfterSetOrder(entry, value)) {
                    return;
                }
                break;
            case 1:
                // Choosing the same table again, by id, keeps the current column; a new table
                // clears the column, since that column belongs to the old table.
                if (entry.getSecureTable() != null &&
                    entry.getMetaTableId() == ((Table)value).getIdAsInt())
                    return;
                entry.setSecureTable((Table) value);
                entry.setColumn(null);
                break;
            case 2:
                // A column needs a table first; without one, or with the same column id, the edit
                // is dropped.
                if (entry.getSecureTable() == null ||
                    (entry.getColumn() != null &&
                    entry.getColumnId() == ((Column)value).getIdAsInt()))
                    return;
                entry.setColumn((Column) value);
                // The new column may add database consistency rows, and a null column adds none.
                updateconsistencies((Column) value);
                break;
            case 3:
                if (MetaUtil.equals(entry.getJoinCondition(), value))
                    return;
                entry.setJoinCondition(String.valueOf(value));
                break;
            case 4:
                if (MetaUtil.equals(entry.getExpression(), value))
                    return;
                entry.setExpression(String.valueOf(value));
                break;
        }
        // This is reached for an order change too, so every edit that gets past its case sets the
        // expression cascade type.
        entry.setCascType(CascadeType.EXPRESSION_CASCADE);        
        entry.setChangedItself(true);
        fireTableCellUpdated(row, col);
    }

    protected void deleteFromParent(int objIndex) {
        ((SecureRule) parentObject).removeRuleExprConsistency(objIndex);
    }
    
    @Override
    public void checkValues() throws EmptyMandatoryFieldException {
    }

    public boolean isCellEditable(int row, int col) {
        // A cell is editable only if the inherited check allows it and the row is not a database
        // consistency.
        if (super.isCellEditable(row, col)) {
            SecureRuleConsistency entry = (SecureRuleConsistency) data.get(row);
            return !entry.isDatabaseConsistency(); 
        }
        return false;
    }
    
    /**
     * Runs only when the column's table name, trimmed, equals the rule's secure table name, so
     * "ORDERS " matches "ORDERS". Each cascade column whose table is registered as a secure table
     * of the rule's entity yields a new SecureRuleConsistency, created with the rule and the
     * cascade list position i.
     */
    private void updateconsistencies(Column column){
        if(column != null) {
            String parentTable = column.getParentTable().getName().trim();
            String maskTable   = ((SecureRule) parentObject).getSecureTable().getName().trim();
            if(maskTable.equals(parentTable)) {
                List consistenciesFromDb = new SecureColumnToConstraintTree(((SecureRule) parentObject).getSecureEntity()).getCascadeColumns(column);
                for(int i=0; i< consistenciesFromDb.size();i++) {
                    Column conCol = ((SecureColumnToConstraintTree.Column_Constraint_Pair) consistenciesFromDb.get(i)).getColumn();
                    SecureTable stable = ((SecureRule) parentObject).getSecureEntity().getSecureTable(conCol.getParentTable().getIdAsInt());
                    // Cascade columns whose table has no secure table entry are skipped.
                    if(stable != null) {
                        SecureRuleConsistency ruleConsistency = new SecureRuleConsistency((SecureRule) parentObject, i);
                        ruleConsistency.setColumn(conCol);
                        ruleConsistency.setSecureTable(conCol.getParentTable().getIdAsInt());
                        String name = ((SecureColumnToConstraintTree.Column_Constraint_Pair) consistenciesFromDb.get(i)).getConstraint().getName();
                        ruleConsistency.setJoinCondition(name);
                        // The database flag makes the new row read-only through isCellEditable and
                        // hides its expression in getValueAt.
                        ruleConsistency.setDatabaseConsistency(true);
                        ruleConsistency.setExpression("");
                        ruleConsistency.setCascType(CascadeType.EXPRESSION_CASCADE);
                    }
                }
            }
        }
    }
}
