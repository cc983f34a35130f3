/*
 * Lists the rules of a SecureRuleSet with order, name, table, column, mask type, mask option and
 * row qualifier. Only the order column reacts to edits, through stopAfterSetOrder; other cells are
 * display-only. Deleting a row removes that rule from the parent rule set.
 */
package com.vallaza.metastudio.gui.detail.components.model.secure;

import com.vallaza.metastudio.gui.detail.components.model.MetaTableModel;
import com.vallaza.metastudio.model.secure.SecureRule;
import com.vallaza.metastudio.model.secure.SecureRuleSet;
import com.vallaza.metastudio.util.EmptyMandatoryFieldException;

import java.util.List;

public class RuleSetViewRuleModel extends MetaTableModel {
	private static final long serialVersionUID = 1L;
	
	public RuleSetViewRuleModel(SecureRuleSet model, List lConsData, String[] columnNames, int []nonEditableColumns) {
		super(model, lConsData, columnNames,nonEditableColumns);
	}
	
	public Class<?> getColumnClass(int c) {
		if(c==0) return Integer.class;
		else return String.class;
	}
	
	public Object getValueAt(int rowIndex, int columnIndex) {
		SecureRule rule = (SecureRule)data.get(rowIndex);
		switch(columnIndex){
			case 0:	return Integer.valueOf(rule.getOrder());
			case 1: return rule.getName();
			// A missing table, column, mask type or mask option shows as an empty string rather
			// than null.
			case 2: return rule.getSecureTable()!=null?rule.getSecureTable().getName():"";
			case 3: return rule.getColumn()!=null?rule.getColumn().getName():"";
			case 4: return rule.getMaskType()!= null?rule.getMaskType().getName():"";
			case 5: return (rule.getMaskOption() != null)? rule.getMaskOption().getName() : "";
			case 6: return rule.getRowQualifier();
			default: return null;			
		}
	}
	
	/**
	 * Only column 0 is handled; edits to any other column are ignored, and this method itself sets
	 * no changed flag and fires no cell update.
	 */
	public void setValueAt(Object value, int row, int col) {
		SecureRule entry = (SecureRule)data.get(row);
		switch(col){
			case 0:	if(stopAfterSetOrder(entry,value)) return; break;
		}
	}
	
	/**
	 * Removes the rule at index objIndex from the parent rule set through removeRule.
	 */
	protected void deleteFromParent(int objIndex){
		((SecureRuleSet)parentObject).removeRule(objIndex);
	}
	
	public void checkValues() throws EmptyMandatoryFieldException {
	}
}
