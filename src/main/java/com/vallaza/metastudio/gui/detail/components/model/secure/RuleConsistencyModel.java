/*
 * Backs a Swing table of rule consistencies that belong to a parent SecureRule, with one
 * SecureRuleConsistency per row. Reads map columns to the order, the database flag, the table name
 * and the column name. An edit that changes something writes into the entry, stamps it as an
 * automatic cascade and marks it changed before the view is notified. Choosing a column builds
 * cascade entries through the secure entity's constraint tree. Rows flagged as database
 * consistencies are locked, so only user-made entries can be edited.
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

public class RuleConsistencyModel extends MetaTableModel
{
  private static final long serialVersionUID = 1L;
	
  public RuleConsistencyModel(ModelObject model, List lConsData, String[] columnNames, int[] nonEditableColumns, int[]  unblockedColumns)
  {
    super(model, lConsData, columnNames, nonEditableColumns, unblockedColumns);
  }

  /**
   * Column 0 holds the order number and column 1 the database-consistency flag, which JTable draws
   * as a checkbox because it is Boolean; every other index is text.
   */
  public Class<?> getColumnClass(int c)
  {
    switch (c) {
      case 0:
        return Integer.class;
      case 1:
        return Boolean.class;
      default:
        return String.class;
    }
  }

  public Object getValueAt(int rowIndex, int columnIndex)
  {
    // Every row must be a SecureRuleConsistency; any other type in the data list throws
    // ClassCastException.
    SecureRuleConsistency ruleConsistency = (SecureRuleConsistency)data.get(rowIndex);
    switch (columnIndex) {
      case 0:
        return new Integer(ruleConsistency.getOrder());
      case 1:
        return ruleConsistency.isDatabaseConsistency();
      case 2:
        // A missing table or column shows as an empty string rather than null, so the cell renders
        // blank.
        return ruleConsistency.getSecureTable() != null ? ruleConsistency.getSecureTable().getName() : "";
      case 3:
        return ruleConsistency.getColumn() != null ? ruleConsistency.getColumn().getName() : "";
      }
    return null;
  }

  public void setValueAt(Object value, int row, int col)
  {
    SecureRuleConsistency entry = (SecureRuleConsistency)data.get(row);
    switch (col)
    {
    case 0:
      // stopAfterSetOrder decides whether the order edit ends there; when it returns true, the
      // method exits before the cascade type and the changed flag are touched.
      if (stopAfterSetOrder(entry, value))
    	  return;
      break;
    case 1:
      // Setting the flag to its current value returns early, so an unchanged edit neither marks
      // the entry nor fires an update.
      if (entry.isDatabaseConsistency() == ((Boolean)value).booleanValue()) {
        return;
      }
      entry.setDatabaseConsistency((Boolean)value);
      break;
    case 2:
      // Picking the same table again, compared by id, is ignored; a real change also clears the
      // column, because it belonged to the old table.
      if ((entry.getSecureTable() != null) && (entry.getMetaTableId() == ((Table)value).getIdAsInt()))
        return;
      entry.setSecureTable((Table)value);
      entry.setColumn(null); // изменять table, то всегда устанавливаем и column==null (причем тихо-молча)
      break;
    case 3:
      // A column can only be set once a table is chosen, and picking the column already held (same
      // id) does nothing.
      if ((entry.getSecureTable() == null) || (
    		  (entry.getColumn() != null) && (entry.getColumnId() == ((Column)value).getIdAsInt() ) ))
      {
        return;
      }
      entry.setColumn((Column)value);
      // The column is stored first, then cascade consistencies derived from database constraints
      // are built for it.
      updateconsistencies((Column)value);
      break;
    case 4:
      if (MetaUtil.equals(entry.getJoinCondition(), value))
        return;
      entry.setJoinCondition(String.valueOf(value));
    }

    // Reached only when a case changed something or the order edit did not stop; the entry becomes
    // an automatic cascade and is flagged as changed itself.
    entry.setCascType(CascadeType.AUTO_CASCADE);
    entry.setChangedItself(true);
    fireTableCellUpdated(row, col);
  }

  /**
   * Deleting row objIndex removes the consistency at that index from the parent rule.
   */
  protected void deleteFromParent(int objIndex)
  {
    ((SecureRule)this.parentObject).removeRuleConsistency(objIndex);
  }

  public void checkValues()
    throws EmptyMandatoryFieldException
  {
  }

  public boolean isCellEditable(int row, int col)
  {
    // The base class rules for non-editable columns apply first; after that, entries created from
    // database constraints stay read-only.
    if (super.isCellEditable(row, col))
    {
      SecureRuleConsistency entry = (SecureRuleConsistency)data.get(row);
      return !entry.isDatabaseConsistency(); 
    }
    return false;
  }

  /**
   * For each cascade column the constraint tree reports for the chosen column, a
   * SecureRuleConsistency is built only when that column's table is a secure table of the rule's
   * entity. Each one is built from the parent rule and the loop index, takes the constraint name
   * as its join condition, is flagged as database-derived with an empty expression and is typed as
   * an automatic cascade. A null column does nothing.
   */
  private void updateconsistencies(Column column) {
    if (column != null)
    {
      //получаем из базы все каскадные колонки для данной Column
      SecureColumnToConstraintTree tempctree = new SecureColumnToConstraintTree(((SecureRule)parentObject).getSecureEntity());
      List consistenciesFromDb = tempctree.getCascadeColumns(column);
      
      for (int i = 0; i < consistenciesFromDb.size(); i++) {
    	Column conCol = ((SecureColumnToConstraintTree.Column_Constraint_Pair)consistenciesFromDb.get(i)).getColumn();
    	
        // The lookup uses the id of the cascade column's parent table; null means the entity has
        // no secure table for it, and that column is skipped.
        SecureTable stable = ((SecureRule)parentObject).getSecureEntity().getSecureTable(conCol.getParentTable().getIdAsInt());
        if (stable != null){
          SecureRuleConsistency ruleConsistency = new SecureRuleConsistency((SecureRule)parentObject, i);
          ruleConsistency.setColumn(conCol);
          ruleConsistency.setSecureTable(conCol.getParentTable().getIdAsInt());
          
          String name = ((SecureColumnToConstraintTree.Column_Constraint_Pair)consistenciesFromDb.get(i)).getConstraint().getName();
          ruleConsistency.setJoinCondition(name);
          
          ruleConsistency.setDatabaseConsistency(true);
          ruleConsistency.setExpression("");
          ruleConsistency.setCascType(CascadeType.AUTO_CASCADE);
        }
      }
    }
  }
}
