/*
 * Table model whose rows are SecureRule objects, showing order, table, column, the column's data
 * type and length, the mask type name and the row qualifier. Order, data type and length ignore
 * edits; table, column, mask type and qualifier edits mark the rule changed and repaint the cell.
 * Ordering start and deletion are overridden to do nothing.
 */
package com.vallaza.metastudio.gui.detail.components.model.secure;

import com.vallaza.metastudio.gui.detail.components.model.MetaTableModel;
import com.vallaza.metastudio.model.am.Column;
import com.vallaza.metastudio.model.secure.SecureMaskType;
import com.vallaza.metastudio.model.secure.SecureRule;
import com.vallaza.metastudio.model.secure.SecureTable;
import com.vallaza.metastudio.util.EmptyMandatoryFieldException;
import com.vallaza.metastudio.util.MetaUtil;

import java.util.List;

public class RuleModel extends MetaTableModel {
	private static final long serialVersionUID = 1L;
	
	public RuleModel(SecureRule model, List lConsData, String[] columnNames, int[] nonEditableColumns, int[]  unblockedColumns)	{
		super(model, lConsData, columnNames, nonEditableColumns, unblockedColumns);
	}
	
	public Class<?> getColumnClass(int c) {
		if(c==0) return Integer.class;
		else return String.class;
	}
	
	public Object getValueAt(int rowIndex, int columnIndex){
		SecureRule rule = (SecureRule)data.get(rowIndex);
		switch(columnIndex){
			case 0:	return Integer.valueOf(rule.getOrder());
			case 1: return (rule.getSecureTable()!=null)?rule.getSecureTable().getName():"";
			case 2: return (rule.getColumn()!=null)?rule.getColumn().getName():"";
			// Data type and length are read from the chosen column, so they stay blank until a
			// column is set.
			case 3: return (rule.getColumn()!=null)?rule.getColumn().getDataType():"";
			case 4: return (rule.getColumn()!=null)? String.valueOf(rule.getColumn().getDataLength()) :"";
			case 5: return (rule.getMaskType()!=null)? rule.getMaskType().getName():"";			
			case 6: return rule.getRowQualifier();			
			default: return null;			
		}
	}
	
	public void setValueAt(Object value, int row, int col) {
		SecureRule entry = (SecureRule)data.get(row);
		switch(col){
			// Order, data type and length cells return at once, before the changed flag is set or
			// any update is fired.
			case 0:	return;
			// The table is compared by id; a new table clears the column as well.
			case 1: if( (entry.getSecureTable() != null) && (entry.getMetaTableId() == ((SecureTable)value).getIdAsInt()) ) return;
			        entry.setSecureTable((SecureTable)value);
			        entry.setColumn(null); // при изменении table всегда устанавливаем и column==null (причем тихо-молча)
			        break;
			// Unlike the consistency models, a column can be set here even when no table is
			// chosen.
			case 2: if( (entry.getColumn()!=null) && 
			            (entry.getColumnId() == ((Column)value).getIdAsInt()) ) return; 
			        entry.setColumn((Column)value); 
			        break;
			case 3: return;
			case 4: return;
			// The mask type is compared by id, so choosing the same type again does nothing.
			case 5: if((entry.getMaskType()!=null)&&(entry.getMaskType().getIdAsInt()==((SecureMaskType)value).getIdAsInt()))return;
					entry.setMaskType((SecureMaskType)value);break;
			case 6: if(MetaUtil.equals(entry.getRowQualifier(),value)) return; 
			        entry.setRowQualifier(String.valueOf(value)); 
			        break;			
		}
		entry.setChangedItself(true);
		fireTableCellUpdated(row, col);
		// data type and length columns follow the column
		if(col == 2) {
			fireTableCellUpdated(row, col+1);
			fireTableCellUpdated(row, col+2);
		}
	}
	
	/**
	 * Empty body, so starting an order does nothing for this table.
	 */
	public void startOrder(){}
	
	/**
	 * Deleting a row removes nothing from the parent object.
	 */
	protected void deleteFromParent(int objIndex){
	}
	
	public void checkValues() throws EmptyMandatoryFieldException{
	}
}
