/*
 * Edits the report statement cross references of a PartitionInterim, with one
 * PartitionInterimSqlXRef per row holding order, SQL statement, name and group. It keeps the
 * interim's detail view so that a chosen statement's text is sent there and the parameters table
 * is given a new model when a reference is deleted. Statements are picked from a combo box of the
 * product family version's SQL statements. checkValues requires a statement and a name on each
 * row.
 */
package com.vallaza.metastudio.gui.detail.components.model.partition;

import com.vallaza.metastudio.gui.detail.components.model.MetaTableModel;
import com.vallaza.metastudio.gui.detail.components.partition.PartitionInterimDetailView;
import com.vallaza.metastudio.model.am.SqlStatement;
import com.vallaza.metastudio.model.partition.PartitionInterim;
import com.vallaza.metastudio.model.partition.PartitionInterimSqlXRef;
import com.vallaza.metastudio.util.EmptyMandatoryFieldException;
import com.vallaza.metastudio.util.MetaUtil;

import java.util.List;

import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

public class PartitionInterimSqlXRefsModel extends MetaTableModel {

	private static final long	serialVersionUID	= 1L;
	/**
	 * Detail view given at construction; setValueAt sends statement text to it and
	 * deleteFromParent replaces its parameters table model.
	 */
	private PartitionInterimDetailView interimDetailView;

	public PartitionInterimSqlXRefsModel(PartitionInterim parentObject, List data, String[] columnNames, int[] nonEditableColumns, PartitionInterimDetailView interim) {
		super(parentObject, data, columnNames, nonEditableColumns);
		interimDetailView = interim;
	}
	
	public TableCellEditor getDynamicCellEditor(int row, int column) { // create an editor based on the value from each column
		switch(column) {
		case 1:
			// The combo box lists the SQL statements of the product family version reached from
			// the interim's parent entity.
			return this.createComboBoxEditor(((PartitionInterim)parentObject).getParentPartitionEntity()
					.getSuperParentProductFamilyVersion().getSqlStatements());
		default:
			return super.getDynamicCellEditor(row, column);
		}
	}
	
	@Override
	public Class<?> getColumnClass(int c) {
		switch(c) {
			case 0: return Integer.class;
			case 1: return SqlStatement.class;
			default: return String.class; 
		}
	}
	
	public Object getValueAt(int rowIndex, int columnIndex) {
		PartitionInterimSqlXRef entry = (PartitionInterimSqlXRef) data.get(rowIndex);
		switch(columnIndex) {
		case 0	:	// Order 
			return new Integer( entry.getOrder() ); 
		case 1	:	// Label
			return entry.getSqlStmt();
		case 2	:	// Report Name
			return entry.getName();
		// Group 0 shows as Primary and group 1 as Secondary; any other group falls through to the
		// default and returns null.
		case 3 :
			if(entry.getGroup()==0) {
				return "Primary";
			}
			else if(entry.getGroup()==1) {
				return "Secondary";
			}
		default	:
			return null;
		}
	}
	
	public void setValueAt(Object value, int row, int col) {
		PartitionInterimSqlXRef entry = (PartitionInterimSqlXRef) data.get(row);
		switch( col ) {
		case 0	:	// Order
			if (stopAfterSetOrder(entry, value)) { return; }
			break;
		case 1:		// Label
			if (MetaUtil.equals(entry.getSqlStmt(), value)) { return; }
			entry.setSqlStmt((SqlStatement)value);
			// After the new statement is stored, its SQL text is pushed into the detail view so
			// the view matches the selected row.
			interimDetailView.setStatementText(entry.getSqlStmt().getSqlStatement());
			break;
		case 2	:	// Report Name
			if (MetaUtil.equals(entry.getName(), value)) { return; }
			entry.setName(((String)value).trim());
			break;
		case 3	:	// Group
			// The group is edited as the labels Primary or Secondary and stored as 0 or 1.
			if  (value=="Primary") {
				if (MetaUtil.equals(entry.getGroup(),"0")) { return; }
				entry.setGroup(0);
			}
			else if(value=="Secondary") {
				if (MetaUtil.equals(entry.getGroup(),"1")) { return; }
				entry.setGroup(1);
			}
		} // e.o.f. switch
		entry.setChangedItself(true); // Set Column is modified so update is performed on commit
		fireTableCellUpdated(row, col);
	}
	
	@Override
	protected void deleteFromParent(int objIndex) {
		((PartitionInterim) parentObject).removeSqlXRef(objIndex);
		// The parameters table gets a model built from null instead of from the removed reference.
		JTable childTable = interimDetailView.getStmtParametersTable();
		childTable.setModel( interimDetailView.createSqlParamsModel( null ) );
	}
	
	@Override
	public void checkValues() throws EmptyMandatoryFieldException{
		for(int i = 0; i < data.size(); i++) {
			PartitionInterimSqlXRef entry = (PartitionInterimSqlXRef) data.get(i);
			if(entry.getSqlStmt() == null) { throw new EmptyMandatoryFieldException("Statement Label", "Report Statements"); }
			if(entry.getName() == null) { throw new EmptyMandatoryFieldException("Literals", "Report Statements"); }
		}
	}
	
}
