/*
 * Read-only table of SecureDynamicDataSet rows showing name, table name, column name and where
 * clause, all as text. Edits are dropped, and ordering and deletion do nothing, so the view can
 * display data sets but never change them.
 */
package com.vallaza.metastudio.gui.detail.components.model.secure;

import com.vallaza.metastudio.gui.detail.components.model.MetaTableModel;
import com.vallaza.metastudio.model.ModelObject;
import com.vallaza.metastudio.model.secure.SecureDynamicDataSet;
import com.vallaza.metastudio.util.EmptyMandatoryFieldException;

import java.util.List;

public class RuleSetViewDDSModel extends MetaTableModel {
	private static final long serialVersionUID = 1L;
	
	public RuleSetViewDDSModel(ModelObject model, List lConsData, String[] columnNames, int[] nonEditableColumns) {
		super(model, lConsData, columnNames,nonEditableColumns);
	}
	
	public Class<?> getColumnClass(int c) {
		return String.class;
	}
	
	public Object getValueAt(int rowIndex, int columnIndex) {
		SecureDynamicDataSet ds = (SecureDynamicDataSet)data.get(rowIndex);
		switch(columnIndex){
			case 0:	return ds.getName();
			// A missing table or column shows as an empty string rather than null.
			case 1: return (ds.getSecureTable()!=null)?ds.getSecureTable().getName():"";
			case 2: return (ds.getColumn()!=null)?ds.getColumn().getName():"";
			case 3: return ds.getWhereClause();
			default: return null;			
		}
	}
	
	/**
	 * Every edit is discarded without changing the row or firing an update.
	 */
	public void setValueAt(Object obj, int row, int col) {
		return;
	}
	
	public void startOrder(){}
	
	protected void deleteFromParent(int objIndex){}
	
	public void checkValues() throws EmptyMandatoryFieldException {
	}
}
