/*
 * Shows the reference tables of an ArcEntity as two text columns, table name and where clause,
 * writing edits back into ArcEntityRefTable entries. A blank where clause is refused at edit time
 * with an error dialog, and checkValues performs no checks. The two obtain methods delegate to a
 * new ImportXMLEntityConstraints with the frame and entity given at construction, and the
 * constraints model is only held here for callers through its getter and setter.
 */
package com.vallaza.metastudio.gui.detail.components.model;

import com.vallaza.metastudio.gui.MetaMainFrame;
import com.vallaza.metastudio.model.arc.ArcEntity;
import com.vallaza.metastudio.model.arc.ArcEntityRefTable;
import com.vallaza.metastudio.model.arc.ImportXMLEntityConstraints;
import com.vallaza.metastudio.util.EmptyMandatoryFieldException;
import com.vallaza.metastudio.util.MetaUtil;

import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.table.TableCellEditor;

public class ArcEntityRefTableModel extends MetaTableModel {

	private static final long serialVersionUID = 1L;
	private ArcEntity currentEntity;
	private MetaMainFrame parentFrame;
	private ArcXMLEntityConstraintsModel constraintsModel;	//Object of Table model containing the XML Entity Constraints Table

	public ArcEntityRefTableModel(MetaMainFrame parentFrame, ArcEntity arcEntity, List data,
			String[] columnNames, int[] nonEditableColumns) {
		super(arcEntity, data, columnNames, nonEditableColumns);
		this.currentEntity = arcEntity;
		this.parentFrame = parentFrame;
	}

	public TableCellEditor getDynamicCellEditor(int row, int column) {
		// Returns whatever the inherited lookup gives, for every cell.
		return super.getDynamicCellEditor(row, column);
	}

	public Class<?> getColumnClass(int c) {
		return String.class;
	}

	public Object getValueAt(int rowIndex, int columnIndex) {
		ArcEntityRefTable entry = (ArcEntityRefTable) data.get(rowIndex);
		switch (columnIndex) {
		case 0:
			return entry.getMetaTableName();
		case 1:
			return entry.getWhereClause();
		default:
			return null;
		}
	}

	public void setValueAt(Object value, int row, int col) {
		ArcEntityRefTable entry = (ArcEntityRefTable) data.get(row);
		switch (col) {
		case 0:
			// An unchanged value returns early without flagging the entry or firing an update.
			if (MetaUtil.equals(entry.getMetaTableName(), value)) {
				return;
			}
			// Table names are trimmed but not tested for blank, unlike the where clause below.
			entry.setMetaTableName(((String) value).trim());
			break;
		case 1:
			if (MetaUtil.equals(entry.getWhereClause(), value)) {
				return;
			}
			// This test runs on the trimmed value, so a blank clause is rejected. The dialog is shown
			// and the old clause is kept without marking the entry changed.
			if(MetaUtil.getNotNullTrimmedString(value).equals("")){
				JOptionPane.showMessageDialog(null,"The Where Clause for Reference Tables is mandatory.",
						"Alert!",JOptionPane.ERROR_MESSAGE);
				return;
			}else{
			entry.setWhereClause(MetaUtil.getNotNullTrimmedString(value));
			}
			break;
		}

		entry.setChangedItself(true);
		fireTableCellUpdated(row, col);

	}

	protected void deleteFromParent(int objIndex) {
		((ArcEntity) parentObject).removeEntityRefTable(objIndex);
	}

	public void checkValues() throws EmptyMandatoryFieldException {
	}

	public List<ArcEntityRefTable> obtainRefTableData(){
		// A new ImportXMLEntityConstraints is made per call; this method and the Thinkmap one
		// differ only in which of its methods they call.
		return new ImportXMLEntityConstraints().obtainRefTableData(parentFrame,currentEntity);
	}

	public List<ArcEntityRefTable> obtainRefTableDataForThinkmap(){
		return new ImportXMLEntityConstraints().obtainRefTableDataForThinkmap(parentFrame,currentEntity);
	}
	
	/**
	 * Empty: these rows have no ordering to start.
	 */
	protected void startOrder() {
	}

	/**
	 * @return the constraintsModel
	 */
	public ArcXMLEntityConstraintsModel getConstraintsModel() {
		return constraintsModel;
	}

	/**
	 * @param constraintsModel the constraintsModel to set
	 */
	public void setConstraintsModel(ArcXMLEntityConstraintsModel constraintsModel) {
		this.constraintsModel = constraintsModel;
	}
	
}
