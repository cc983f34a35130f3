/*
 * Table model over the parameters of one ArcInterimSqlXRef, with each parameter's order in column
 * 0 and its name in column 1. The name editor is a combo box filled with the column names of the
 * xref's parent interim. insertRow renumbers the rows that follow, creates a new parameter at the
 * freed position and re-sorts the list. Deletion goes through the xref, and checkValues rejects
 * unnamed parameters.
 */
package com.vallaza.metastudio.gui.detail.components.model;

import com.vallaza.metastudio.gui.detail.components.AbstractDetailView;
import com.vallaza.metastudio.model.arc.ArcInterimSqlParameter;
import com.vallaza.metastudio.model.arc.ArcInterimSqlXRef;
import com.vallaza.metastudio.util.EmptyMandatoryFieldException;
import com.vallaza.metastudio.util.MetaUtil;

import java.util.Collections;
import java.util.List;

import javax.swing.table.TableCellEditor;

public class ArcInterimSqlParamsModel extends MetaTableModel {

	private static final long serialVersionUID = 1L;

	public ArcInterimSqlParamsModel(ArcInterimSqlXRef sqlXRef, List data,
			String[] columnNames, int[] nonEditableColumns) {
		super(sqlXRef, data, columnNames, nonEditableColumns);
	}

	public TableCellEditor getDynamicCellEditor(int row, int column) {
		switch (column) {
		case 1:
			// With no parent xref, control falls through to the base editor instead of offering
			// column names.
			if (parentObject != null)
				return createComboBoxEditor(((ArcInterimSqlXRef) parentObject)
						.getParentArcInterim().getAllColumnNames());
			break;
		}
		return super.getDynamicCellEditor(row, column);
	}

	public Class<?> getColumnClass(int c) {
		switch (c) {
		case 0:
			return Integer.class;
		default:
			return String.class;
		}
	}

	public Object getValueAt(int rowIndex, int columnIndex) {
		ArcInterimSqlParameter entry = (ArcInterimSqlParameter) data
				.get(rowIndex);
		switch (columnIndex) {
		case 0:
			return new Integer(entry.getOrder());
		case 1:
			return entry.getName();
		}
		return null;
	}

	public void setValueAt(Object value, int row, int col) {
		ArcInterimSqlParameter entry = (ArcInterimSqlParameter) data.get(row);
		switch (col) {
		case 0:
			if (stopAfterSetOrder(entry, value))
				return;
			break;
		case 1:
			if (MetaUtil.equals(entry.getName(), value))
				return;
			entry.setName(String.valueOf(value));
			break;
		}
		entry.setChangedItself(true);
		this.fireTableCellUpdated(row, col);
	}

	public void insertRow(int insertRow, AbstractDetailView component,
			int datatype) {
		// shift the order of the following rows to make room for the new one
		for (int i = insertRow; i < getRowCount(); i++) {
			// Each row from insertRow on gets order i + 2. For example, inserting at row 1 of
			// three rows sets rows 1 and 2 to orders 3 and 4, which leaves order 2 for the new
			// parameter.
			setValueAt(String.valueOf(i + 2), i, getOrderColumnIndex());
		}
		// The new parameter is created with order insertRow + 1, the slot the loop freed.
		// Collections.sort then arranges data by the elements' natural ordering.
		new ArcInterimSqlParameter((ArcInterimSqlXRef) parentObject,
				insertRow + 1);
		Collections.sort(data);
		this.fireTableDataChanged();
	}

	protected void deleteFromParent(int objIndex) {
		((ArcInterimSqlXRef) parentObject).removeInterimSqlParameter(objIndex);
	}

	public void startOrder() {
	}

	public void checkValues() throws EmptyMandatoryFieldException {
		for (int i = 0; i < data.size(); i++) {
			ArcInterimSqlParameter entry = (ArcInterimSqlParameter) data.get(i);
			if (entry.getName() == null) {
				throw new EmptyMandatoryFieldException("Column",
						"Report Statements Parameter");
			}
		}
	}

}
