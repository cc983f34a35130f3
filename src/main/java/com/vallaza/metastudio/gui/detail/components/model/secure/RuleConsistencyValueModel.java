/*
 * Backs a Swing table of value cascades for a parent SecureRule: each row is a
 * SecureRuleConsistency shown as order, table name, column name, value and join condition. An edit
 * that changes something updates the entry, stamps it as a value cascade and marks it changed
 * before the view is notified. Choosing a column builds database-derived cascades, but only when
 * that column belongs to the rule's own table. Database-derived rows are read-only and show an
 * empty value.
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

public class RuleConsistencyValueModel extends MetaTableModel
{
  private static final long serialVersionUID = 1L;
	
	public RuleConsistencyValueModel(ModelObject model, List lConsData, String[] columnNames, int[] nonEditableColumns, int[]  unblockedColumns, int[] datatypes)
	{
		super(model, lConsData, columnNames, nonEditableColumns, unblockedColumns);
	}
	
	/**
	 * Only the order column is numeric; all other columns are text.
	 */
	public Class<?> getColumnClass(int c) {
		switch(c){
			case 0: return Integer.class;
			default: return String.class;			
		}
	}
	
	public Object getValueAt(int rowIndex, int columnIndex) {
		SecureRuleConsistency ruleConsistency = (SecureRuleConsistency)data.get(rowIndex);
		switch(columnIndex){
			case 0:	return Integer.valueOf(ruleConsistency.getOrder());
			case 1: return ruleConsistency.getSecureTable()!=null?ruleConsistency.getSecureTable().getName():"";
			case 2: return ruleConsistency.getColumn()!=null?ruleConsistency.getColumn().getName():"";
			// Database-derived rows hide their value and show an empty string instead.
			case 3: return ruleConsistency.isDatabaseConsistency()?"":ruleConsistency.getValue();
			case 4: return ruleConsistency.getJoinCondition();			
			default: return null;			
		}
	}
	
	public void setValueAt(Object value, int row, int col) {
		SecureRuleConsistency entry = (SecureRuleConsistency)data.get(row);
		switch(col){
			// An order edit may end inside stopAfterSetOrder; in that case nothing below runs.
			case 0:	if(stopAfterSetOrder(entry,value)) return; break;
			// The same table, compared by id, is ignored; a new table also clears the column,
			// since a column from the previous table no longer fits.
			case 1: if( (entry.getSecureTable()!=null) &&
			            (entry.getMetaTableId() == ((Table)value).getIdAsInt()) ) return;
			        entry.setSecureTable((Table)value);
			        entry.setColumn(null); // изменять table, то всегда устанавливаем и column==null (причем тихо-молча)
			        break;
			// Column edits need a table first; picking the column already held, compared by id, is
			// ignored.
			case 2: if( (entry.getSecureTable() == null) ||
			          (
			           (entry.getColumn() != null) &&
			           (entry.getColumnId() == ((Column)value).getIdAsInt() )
			          ) )return;
			        entry.setColumn((Column)value);
			        updateconsistencies((Column)value);
			        break;
			// Value and join condition are stored as text through String.valueOf; a value that
			// MetaUtil.equals finds equal leaves the entry untouched.
			case 3: if(MetaUtil.equals(entry.getValue(),value)) return;
			        entry.setValue(String.valueOf(value)); 
			        break;
			case 4: if(MetaUtil.equals(entry.getJoinCondition(),value)) return; 
			        entry.setJoinCondition(String.valueOf(value)); 
			        break;
		}
		// Any change that gets this far makes the entry a value cascade, whatever its type was
		// before, then marks it changed and repaints only the edited cell.
		entry.setCascType(CascadeType.VALUE_CASCADE);
		entry.setChangedItself(true);
		fireTableCellUpdated(row, col);
	}
	
	/**
	 * Removes the row from the parent rule's value-consistency list, not from its ordinary
	 * consistency list.
	 */
	protected void deleteFromParent(int objIndex) {
		((SecureRule)parentObject).removeRuleValueConsistency(objIndex);
	}
	
	public void checkValues() throws EmptyMandatoryFieldException {
	}
	
	public boolean isCellEditable(int row,int col){
      if (super.isCellEditable(row,col)){
    	  SecureRuleConsistency entry = (SecureRuleConsistency)data.get(row);
    	  return !entry.isDatabaseConsistency();
      }
      return false;
	}
	  
	/**
	 * Cascades are looked up only when the chosen column's table and the rule's table have equal
	 * names after trimming, so " T1" matches "T1". For each cascade column whose table is a secure
	 * table of the entity, a new consistency is built from the parent rule and the loop index. It
	 * is flagged as database-derived, gets an empty expression, takes the constraint name as its
	 * join condition and is typed as a value cascade. A null column does nothing.
	 */
	private void updateconsistencies(Column column) {
	  if (column != null) {
	    String parentTable = column.getParentTable().getName().trim();
	    String maskTable = ((SecureRule)this.parentObject).getSecureTable().getName().trim();
	    // каскады строятся только для колонок таблицы самого правила
	    if (maskTable.equals(parentTable)){
	      SecureColumnToConstraintTree tempctree = new SecureColumnToConstraintTree(((SecureRule)this.parentObject).getSecureEntity());
	      List consistenciesFromDb = tempctree.getCascadeColumns(column);
	      for (int i = 0; i < consistenciesFromDb.size(); i++) {
	    	  Column conCol = ((SecureColumnToConstraintTree.Column_Constraint_Pair)consistenciesFromDb.get(i)).getColumn();
	    	  SecureTable stable = ((SecureRule)this.parentObject).getSecureEntity().getSecureTable(conCol.getParentTable().getIdAsInt());
	    	  if (stable != null){
	    	   SecureRuleConsistency ruleConsistency = new SecureRuleConsistency((SecureRule)this.parentObject,i);
	    	   ruleConsistency.setColumn(conCol);
	    	   ruleConsistency.setSecureTable(conCol.getParentTable().getIdAsInt());
	    	   String name = ((SecureColumnToConstraintTree.Column_Constraint_Pair)consistenciesFromDb.get(i)).getConstraint().getName();
	    	   ruleConsistency.setDatabaseConsistency(true);
	    	   ruleConsistency.setExpression("");
	    	   ruleConsistency.setJoinCondition(name);
	    	   ruleConsistency.setCascType(CascadeType.VALUE_CASCADE);
	    	  }
	    	}
	    }
	  }
	}
}
