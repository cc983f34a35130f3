/*
 * Edits the XmlLookup translations of a column, one lookup per row, showing the parent column, the
 * constraint and the parent and referenced table aliases. The constraint cell gets a combo box
 * editor per row, built from that lookup's referral constraints through getDynamicCellEditor.
 * setValueAt marks a lookup as changed only when the new value differs from the current one.
 * Deleting a row removes the lookup at that index from the parent Column.
 */
package com.vallaza.metastudio.gui.detail.components.model;

import com.vallaza.metastudio.gui.detail.components.XmlTableDetailView;
import com.vallaza.metastudio.model.ModelObject;
import com.vallaza.metastudio.model.am.Column;
import com.vallaza.metastudio.model.am.Constraint;
import com.vallaza.metastudio.model.xml.XmlLookup;
import com.vallaza.metastudio.util.EmptyMandatoryFieldException;

import java.util.List;

import javax.swing.table.TableCellEditor;

public class TableColumnTranslationModel extends MetaTableModel {

	private static final long serialVersionUID = 1L;

	private static final String CHAIN_WITHOUT_CONSTRAINT = "Please define " +
			"the constraint in first column before trying chain";


	private static final String DROP_CHAIN = "Unchecking chain would delete all the translations defined below this Translation. \nAre you sure you want to remove chain?";


	private XmlTableDetailView detailView;

	public TableColumnTranslationModel(ModelObject parentObject,
									   List data,
			String[] columnNames, int[] nonEditableColumns, XmlTableDetailView view) {
		super(parentObject, data, columnNames, nonEditableColumns);
		this.detailView  = view;
	}

	public TableColumnTranslationModel(ModelObject parentObject, List data,
			String[] columnNames, int[] nonEditableColumns,
			int[] unblockedColumns, XmlTableDetailView view) {
		super(parentObject, data, columnNames, nonEditableColumns,
				unblockedColumns);
		this.detailView  = view;
	}


	@Override
	public void checkValues() throws EmptyMandatoryFieldException {

	}

	/**
	 * The parent must be a Column whose lookups are in row order; the base deleteRow calls this
	 * from the highest selected index down, so earlier indices stay valid.
	 */
	@Override
	protected void deleteFromParent(int objIndex) {
		((Column)parentObject).removeIlmLookup(objIndex);
	}


	/**
	 * Reporting Column and Constraint lets the table choose renderers and editors registered for
	 * those types.
	 */
	@Override
	public Class<?> getColumnClass(int c) {
		switch (c) {
		case 0:
			return Column.class;
		case 1:
			return Constraint.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		XmlLookup entry = (XmlLookup) data.get(rowIndex);
		// A null entry yields null in every column.
		if (entry != null) {
			switch (columnIndex) {
				case 0:
					return entry.getParentMetaColumn();
				case 1:
					return entry.getMetaConstraint();
				case 2:
					return entry.getParentTableAlias();
				case 3:
					return entry.getRefTableAlias();
				default:
					break;
			}
		}
		return null;
	}

	@Override
	public void setValueAt(Object value, int row, int col) {
		// With no rows there is no entry to edit, so the call returns before indexing into the
		// list.
		if (data.size()==0){
			return;
		}
		XmlLookup entry = (XmlLookup) data.get(row);
		switch (col) {
		case 1:
			// The constraint can change only while the lookup has no chain successor. Values that
			// are not a Constraint, including null, are ignored.
			if(!entry.hasChainSuccessor()) {
				if (value instanceof Constraint){
					// Going from no constraint to any constraint counts as a change; otherwise
					// only a constraint that is not equal to the current one does. Example:
					// setting an equal constraint leaves the changed flag as it was.
					if (entry.getMetaConstraint() == null) {
						if (value != null) {
							entry.setChangedItself(true);
							entry.setMetaConstraint((Constraint) value);
						}
					}
					if (entry.getMetaConstraint() != null) {
						if (!(entry.getMetaConstraint().equals(value))) {
							entry.setChangedItself(true);
							entry.setMetaConstraint((Constraint) value);
						}
					}
				}
			}
			break;
		case 2:
			if (entry.getParentTableAlias() == null) {
				if(value!=null) {
					entry.setChangedItself(true);
				}
			}
			if (entry.getParentTableAlias() != null) {
				if (!(entry.getParentTableAlias().equals(value))) {
					entry.setChangedItself(true);
				}
			}
			// The alias is stored on every call, after String.valueOf turns the value into text,
			// while the changed flag was set above only when it differed.
			entry.setTableAlias(String.valueOf(value));
			break;
		case 3:
			if (entry.getRefTableAlias() == null) {
				if(value!=null){
					entry.setChangedItself(true);
				}
			}
			if (entry.getRefTableAlias() != null) {
				if (!(entry.getRefTableAlias().equals(value))) {
					entry.setChangedItself(true);
				}
			}
			entry.setRefTableAlias(String.valueOf(value));
			break;
		default:
			break;
		}
	}

	@Override
	public TableCellEditor getDynamicCellEditor(int row,
			int column) {
        XmlLookup entry = (XmlLookup) data.get(row);
		switch (column) {
		case 1:
			// A new editor is built on each call, so every row offers only its own lookup's
			// referral constraints; a null collection gives an empty list.
			return createComboBoxEditor(entry.getReferralConstraints());
		default:
            createComboBoxEditor(entry.getReferralConstraints());
            // Other columns get the base result, which is null.
            return super.getDynamicCellEditor(row, column);
		}
	}
}
