/*
 * Lists the constraints of a table, one Constraint per row, with name, type, a text summary of its
 * columns and its enabled flag. Each constructor records one owning context, an ArcEntity, a
 * PartitionEntity or a SubDrivingClass, and leaves the other two null. Row deletion is overridden
 * so that only disabled constraints are removed from the parent Table; each enabled one is
 * reported in an error dialog.
 */
package com.vallaza.metastudio.gui.detail.components.model;

import com.vallaza.metastudio.model.am.Constraint;
import com.vallaza.metastudio.model.am.ConstraintColumn;
import com.vallaza.metastudio.model.am.Product;
import com.vallaza.metastudio.model.am.Table;
import com.vallaza.metastudio.model.arc.ArcEntity;
import com.vallaza.metastudio.model.partition.PartitionEntity;
import com.vallaza.metastudio.model.subset.SubDrivingClass;
import com.vallaza.metastudio.util.EmptyMandatoryFieldException;

import java.util.List;

import javax.swing.JOptionPane;

/**
 * Model for constraints of a table
 */
public class TableConstraintsModel extends MetaTableModel {

	private static final long serialVersionUID = 1L;
	private ArcEntity entity;
	private Product product;
	
	private SubDrivingClass dclass;
	private PartitionEntity partitionEntity;

	public TableConstraintsModel(Table table, List data, String[] columnNames,
			ArcEntity entity, int[] nonEditableColumns) {
		super(table, data, columnNames, nonEditableColumns);
		this.entity = entity;
	}

	public TableConstraintsModel(Table table, List data, String[] columnNames,
	        PartitionEntity entity, int[] nonEditableColumns) {
	    super(table, data, columnNames, nonEditableColumns);
	    this.partitionEntity = entity;
	}
	public TableConstraintsModel(Table table, List data, String[] columnNames,
			 int[] nonEditableColumns, SubDrivingClass dclass) {
		super(table, data, columnNames, nonEditableColumns);
		this.dclass = dclass;
	}

	@Override
	public Class<?> getColumnClass(int c) {
		switch (c) {
			case 3:
				return Boolean.class;
			default:
				return String.class;
		}
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		Constraint constraint = (Constraint) data.get(rowIndex);
		switch (columnIndex) {
			case 0:
				return constraint.getName();
			case 1:
				return constraint.getType();
			case 2:
				return appendColNames(constraint, constraint.getColumns());
			case 3:
				return constraint.isEnabled();
			default:
				return null;
		}
	}

	/**
	 * Add column names to a string buffer
	 * @param entry - the constraint
	 * @param columnNames - constraint columns
	 * @return concatenated string
	 */
	private String appendColNames(Constraint entry, List columnNames) {
		// Joins the non-null column names with ", " and, for a referential constraint, appends "
		// ----- " and the referenced constraint name. Example: columns ID and CODE referring to
		// PK_ORDER give "ID, CODE ----- PK_ORDER".
		StringBuilder resultStrBuf = new StringBuilder();

		// A null list returns an empty string without the referential suffix.
		if (columnNames == null) {
			return "";
		}
		for (int i = 0; i < columnNames.size(); i++) {
			ConstraintColumn element = (ConstraintColumn) columnNames.get(i);
			if(element.getName()!=null)
				resultStrBuf.append(", ").append(element.getName());
		}
		// Every name was prefixed with ", ", so dropping the first two characters removes the
		// leading separator; if all names were null nothing was appended and nothing is deleted.
		if(resultStrBuf.length()>0)
			resultStrBuf.delete(0, 2);
		if(entry!=null){
			if(entry.isReferential()){
				resultStrBuf.append(" ----- ");
				// A referential constraint without a referenced name still gets the separator and
				// ends in " ----- ".
				if(entry.getRefConstraintName()!=null)
					resultStrBuf.append(entry.getRefConstraintName());
			}
		}
		return resultStrBuf.toString();
	}

	@Override
	public void setValueAt(Object value, int row, int col) {
		Constraint constraint = (Constraint) data.get(row);
		switch (col) {
			case 3:
				((Boolean) value).booleanValue();
				break;
			}
	}

	@Override
	public void deleteRow(int[] rowInt) {
		// Walks the selected indices from last to first, which for ascending indices keeps a
		// removal from shifting the rows still to be handled.
		for (int i = rowInt.length - 1; i >= 0; i--) {
			Constraint constraint = (Constraint)data.get(rowInt[i]);
			// Only a disabled constraint is removed; an enabled one shows the message, stays in
			// place, and the loop goes on with the next selected row.
			if(!constraint.isEnabled()){
			deleteFromParent(rowInt[i]);
			}	
			else{
				JOptionPane.showMessageDialog(null,
                        "Constraint is in use and can not be deleted. \n " +
                                "Disable Constraint and try again",
                        "Informatica Enterprise Data Manager",
                        JOptionPane.ERROR_MESSAGE);
				}
		}
		// Renumbering and the refresh run even when every selected constraint was refused.
		startOrder();
		fireTableDataChanged();
		}
	
	/**
	 * The parent must be a Table whose constraint list is in the same order as the rows.
	 */
	@Override
	protected void deleteFromParent(int objIndex) {
		((Table) parentObject).removeConstraint(objIndex);
		
	}

	@Override
	public void checkValues() throws EmptyMandatoryFieldException {
	}


}
