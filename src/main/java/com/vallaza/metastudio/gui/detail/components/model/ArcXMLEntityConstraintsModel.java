/*
 * Read-only table model listing an ArcEntity's XML constraints by table name, constraint name and
 * referenced table name. setValueAt does nothing and there is no order column. On deletion, the
 * model checks whether one of the entity's reference tables uses the constraint. If one does, the
 * user confirms through a dialog on the main frame; otherwise the constraint is removed by index.
 */
package com.vallaza.metastudio.gui.detail.components.model;

import com.vallaza.metastudio.gui.MetaMainFrame;
import com.vallaza.metastudio.model.arc.ArcEntity;
import com.vallaza.metastudio.model.arc.ArcEntityRefTable;
import com.vallaza.metastudio.model.arc.ArcXMLConstraint;
import com.vallaza.metastudio.util.EmptyMandatoryFieldException;

import java.util.List;

import javax.swing.JOptionPane;

public class ArcXMLEntityConstraintsModel extends MetaTableModel {

	private static final long serialVersionUID = 1L;
	private ArcEntity currentEntity;
	/**
	 * Owner frame for the delete confirmation dialog and source of its title.
	 */
	private MetaMainFrame parentFrame;

	public ArcXMLEntityConstraintsModel(MetaMainFrame parentFrame,
			ArcEntity entity, List data, String[] columnNames,
			int[] nonEditableColumns) {
		super(entity, data, columnNames, nonEditableColumns);
		this.currentEntity = entity;
		this.parentFrame = parentFrame;
	}

	public Class<?> getColumnClass(int c) {
		return String.class;
	}

	public Object getValueAt(int rowIndex, int columnIndex) {
		ArcXMLConstraint entry = (ArcXMLConstraint) data.get(rowIndex);
		switch (columnIndex) {
		case 0:
			return entry.getMetaTableName();
		case 1:
			return entry.getConstraintName();
		case 2:
			return entry.getRTableName();
		}
		return null;
	}

	public int getOrderColumnIndex() {
		return -1;
	}

	public void setValueAt(Object value, int row, int col) {
	}

	/**
	 * Removes the constraint from the parent entity, asking for confirmation
	 * first when a reference table's where clause uses it.
	 * 
	 * @param objIndex
	 *            index of the constraint to remove
	 */
	protected void deleteFromParent(int objIndex) {
		ArcXMLConstraint entry = (ArcXMLConstraint) data.get(objIndex);

		ArcEntityRefTable refTbl = ((ArcEntity) parentObject)
				.hasEntityRefTable(entry);
		if (refTbl != null) {
			int option = JOptionPane
					.showConfirmDialog(
							parentFrame,
							"This Constraint is associated with a where clause.Do you want to delete it",
							parentFrame.getDialogTitle(),
							JOptionPane.YES_NO_OPTION,
							JOptionPane.QUESTION_MESSAGE);
			// Declining leaves the constraint in place. Confirming passes both the reference table
			// and the constraint to deleteRefTblConstraint instead of removing the constraint by
			// index.
			if (option == JOptionPane.YES_OPTION) {
				((ArcEntity) parentObject).deleteRefTblConstraint(refTbl, entry);
			}
		} else {
			((ArcEntity) parentObject).removeXMLEntityConstraint(objIndex);
		}
	}

	public void checkValues() throws EmptyMandatoryFieldException {
	}

	protected void startOrder() {
	}
}
