/*
 * Table model over an ArcInterim's SQL statement references, with columns for order, statement,
 * name and a Primary/Secondary group. The statement editor offers the SQL statements of the
 * product family version above the interim's parent entity. Choosing a statement also pushes its
 * text into the ArcInterimDetailView. Deleting a row gives the view's parameters table a new model
 * built from null. checkValues requires each row to have both a statement and a name.
 */
package com.vallaza.metastudio.gui.detail.components.model;

import com.vallaza.metastudio.gui.detail.components.ArcInterimDetailView;
import com.vallaza.metastudio.model.am.SqlStatement;
import com.vallaza.metastudio.model.arc.ArcInterim;
import com.vallaza.metastudio.model.arc.ArcInterimSqlXRef;
import com.vallaza.metastudio.util.EmptyMandatoryFieldException;
import com.vallaza.metastudio.util.MetaUtil;

import java.util.List;

import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

public class ArcInterimSqlXRefsModel extends MetaTableModel {

	private static final long serialVersionUID = 1L;
	/**
	 * View that receives the chosen statement's text on edits and whose parameters table is given
	 * a new model on deletion.
	 */
	private ArcInterimDetailView interimDetailView;

	public ArcInterimSqlXRefsModel(ArcInterim interim, List data,
			String[] columnNames, int[] nonEditableColumns,
			ArcInterimDetailView interimDetailView) {
		super(interim, data, columnNames, nonEditableColumns);
		this.interimDetailView = interimDetailView;
	}

	public TableCellEditor getDynamicCellEditor(int row, int column) {
		switch (column) {
		case 1:
			return createComboBoxEditor(((ArcInterim) parentObject)
					.getParentArcEntity().getSuperParentProductFamilyVersion()
					.getSqlStatements());
		}
		return super.getDynamicCellEditor(row, column);
	}

	public Class<?> getColumnClass(int c) {
		switch (c) {
		case 0:
			return Integer.class;
		case 1:
			return SqlStatement.class;
		default:
			return String.class;
		}
	}

	public Object getValueAt(int rowIndex, int columnIndex) {
		ArcInterimSqlXRef entry = (ArcInterimSqlXRef) data.get(rowIndex);
		switch (columnIndex) {
		case 0:
			return new Integer(entry.getOrder());
		case 1:
			return entry.getSqlStmt();
		case 2:
			return entry.getName();
		case 3:
			// Group 0 shows as Primary and group 1 as Secondary; any other group falls through to
			// null.
			if (entry.getGroup() == 0)
				return "Primary";
			if (entry.getGroup() == 1)
				return "Secondary";
		}
		return null;
	}

	public void setValueAt(Object value, int row, int col) {
		ArcInterimSqlXRef entry = (ArcInterimSqlXRef) data.get(row);
		switch (col) {
		case 0:
			if (stopAfterSetOrder(entry, value))
				return;
			break;
		case 1:
			if (MetaUtil.equals(entry.getSqlStmt(), value))
				return;
			entry.setSqlStmt(((SqlStatement) value));
			// Shows the newly chosen statement's SQL text in the detail view.
			interimDetailView.setStatementText(entry.getSqlStmt()
					.getSqlStatement());
			break;
		case 2:
			if (MetaUtil.equals(entry.getName(), value))
				return;
			entry.setName(((String) value).trim());
			break;
		case 3:
			// The group label is mapped back to 0 or 1, and a group that is already set returns
			// early.
			if (value == "Primary") {
				if (entry.getGroup() == 0)
					return;
				entry.setGroup(0);
				break;
			}
			if (value == "Secondary") {
				if (entry.getGroup() == 1)
					return;
				entry.setGroup(1);
				break;
			}
		}
		entry.setChangedItself(true);
		this.fireTableCellUpdated(row, col);
	}

	protected void deleteFromParent(int objIndex) {
		((ArcInterim) parentObject).removeSqlXRef(objIndex);
		JTable childTable = interimDetailView.getStmtParametersTable();
		// After the removal, the parameters table gets a new model created from null instead of
		// one for the removed reference.
		childTable.setModel(interimDetailView.createSqlParamsModel(null));
	}

	public void checkValues() throws EmptyMandatoryFieldException {
		for (int i = 0; i < data.size(); i++) {
			ArcInterimSqlXRef entry = (ArcInterimSqlXRef) data.get(i);
			if (entry.getSqlStmt() == null)
				throw new EmptyMandatoryFieldException("Statement Label",
						"Report Statements");
			if (entry.getName() == null) {
				throw new EmptyMandatoryFieldException("Literals",
						"Report Statements");
			}
		}
	}

}
