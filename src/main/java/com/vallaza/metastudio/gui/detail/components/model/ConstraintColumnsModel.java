package com.vallaza.metastudio.gui.detail.components.model;

import com.vallaza.metastudio.gui.MetaMainFrame;
import com.vallaza.metastudio.gui.detail.components.subset.SubTableDetailView;
import com.vallaza.metastudio.gui.detail.components.util.PopupCellEditor;
import com.vallaza.metastudio.model.am.Column;
import com.vallaza.metastudio.model.am.Constraint;
import com.vallaza.metastudio.model.am.ConstraintColumn;
import com.vallaza.metastudio.util.EmptyMandatoryFieldException;
import com.vallaza.metastudio.util.MetaUtil;

import java.util.Collections;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.table.TableCellEditor;

/**
 * Table model over the ConstraintColumn rows of one Constraint. Column 0 is the order and column 1
 * the type, "Column" or "Constant". Column 2 holds the column name or the constant value,
 * depending on that type.
 */
public class ConstraintColumnsModel extends MetaTableModel{
	
	private static final long serialVersionUID = 1L;
	
	SubTableDetailView subTableDetailedView;
	Constraint constraint;
	
	public ConstraintColumnsModel(Constraint constraint,List data, String[] columnNames, int[] nonEditableColumns) {
		super(constraint,data, columnNames, nonEditableColumns);
		this.constraint = constraint;
	}

	/**
	 * Only this constructor stores the detail view. Referential edits of column 2 and
	 * remapColumnsAfterUpOrDown read it, so with the other constructor it must be set through
	 * setSubTableDetailedView first.
	 */
	public ConstraintColumnsModel(SubTableDetailView subTableDetailedView, Constraint constraint,  List data, String[] columnNames, int[] nonEditableColumns){
		super(constraint,data, columnNames, nonEditableColumns);
		this.subTableDetailedView = subTableDetailedView;
		this.constraint = constraint;
	}
	
	public TableCellEditor getDynamicCellEditor(int row, int column) {
		switch (column) {
			case 2:
				if(getValueAt(row, 1).equals("Column")){//if the type is column, a sorted list of the parent table column names is shown
					List columnNames = ((Constraint)parentObject).getParentTable().getColumnNames();
					Collections.sort(columnNames);
					return createComboBoxEditor(columnNames);
				} else  {//if the type is constant then a panel is shown to get the value from. The way the editor looks and where it shows up are input parameters to the constructor of the PopupCellEditor
					return new PopupCellEditor(MetaMainFrame.getRootFrame(),"Constant Value",false,new String[]{"Constant Value"}, new int[]{2} );
				}
		default:
			return super.getDynamicCellEditor(row, column);
		}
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
		ConstraintColumn entry = (ConstraintColumn) data.get(rowIndex);
		switch (columnIndex) {
		case 0:
			return new Integer(entry.getOrder());
		case 1:
			return entry.getType();
		case 2:
			// Any type other than "Column" shows the constant value here.
			return entry.getType().equals("Column")?entry.getColumnName() : entry.getConstantValue();
		}
		return null;
	}

	public void setValueAt(Object value, int row, int col) {
		ConstraintColumn entry = (ConstraintColumn) data.get(row);
		switch (col) {
		case 0:
			if(stopAfterSetOrder(entry,value))return;
			break;
		case 1://Data Range Type - this field decides whether the subsequent Values field holds a constant value or the name of a column
			// An unchanged type returns before the row is marked changed, so no update event is
			// fired.
			if (MetaUtil.equals(entry.getType(), value)) {
				return;
			}
			// Switching type clears the value of the other type, so column 2 and checkValues only
			// see the value that matches.
			String type = String.valueOf(value);
			entry.setType(type);
			if(type.equals("Column")){
				entry.setConstantValue(null);//null the value belonging to the constant type
			}else if(type.equals("Constant")){
				System.out.println("CONSTANT TYPE SELECTED:" +entry.getColumnId()+"--" +entry.getColumnName() +"-- const: "+entry.getConstantValue());
				entry.setColumnName(null);
				entry.setColumnId(null);
			}
			break;
		case 2://Range Value - This either can hold a constant value or the column name
			//First we check the constraint column type	
				String typeValue = (String)getValueAt(row, col-1);//get the value from the previous column which has the type (column name or constant value)
				String name = "";
				if(typeValue.equals("Column")){	//if the type is column 
					if (MetaUtil.equals(entry.getColumnName(), value)) {
						return;
					}
					entry.setConstantValue(null);//Null -out the entry constant value if present
					name = String.valueOf(value);//Get the string value of the column name
					entry.setColumnName(name);
					
					// The typed name is kept even when the parent table has no such column. The id
					// then becomes null and the user only gets an alert.
					Column column = ((Constraint) parentObject).getParentTable().getColumnByName(name);
					entry.setColumnId(column!=null?column.getId():null);
					if(column==null){
						JOptionPane.showMessageDialog(null, "The Column name is not valid.", "Alert!", JOptionPane.ERROR_MESSAGE);
					}
					
				}else if(typeValue.equals("Constant")){//constant value checked
					if (MetaUtil.equals(entry.getConstantValue(), value)) {
						return;
					}
					entry.setColumnName(null);//NUll -out the column Name
					entry.setConstantValue(String.valueOf(value));//update constant value
				}
				
				//If the constraint is a referential type, then set the refConsId on the child column
				//to the cons col id of the parent table column in the same row
				if(this.constraint.isReferential()){
					// Rows are paired by index: row N of the child columns is linked to the
					// parent-constraint column named in row N of the parent columns table.
					SubTableDetailView subTableDetailView = getSubTableDetailedView();
					//only set when the child cols table has no more rows than the parent cols table
					if(subTableDetailView.getTblChildColumns().getRowCount() <= subTableDetailView.getTblParentColumns().getRowCount()){	
						MetaTable parentColumnsModel = subTableDetailView.getTblParentColumns();
						//Get the parent cons column name
						String parentColumnName = (String)parentColumnsModel.getValueAt(row, col);
						//Get that cons column and set its new id in the current row
						ConstraintColumn parentConsColumn = constraint.getRefConstraint().getConstraintColumnByName(parentColumnName);
						if(parentConsColumn != null){
							long parentColId = parentConsColumn.getId();
							entry.setRefConsColumnId(parentColId);	
						}
						System.out.println("");
					}
				}
				//Now just change the changedItself attribute at the Constraint
				constraint.setChangedItself(true);
				break;
		}//End Col
		// Every edit that gets this far marks the row changed and refreshes the cell. The early
		// returns above skip both.
		entry.setChangedItself(true);
		fireTableCellUpdated(row, col);
	}

	/**
	 * After rows are moved, recomputes refConsColumnId for every "Column" row of a referential
	 * constraint. Each row is paired with the parent-columns row at the same index, and the
	 * constraint is enabled. "Constant" rows are left untouched.
	 */
	public void remapColumnsAfterUpOrDown(){
		MetaTable parentColumnsModel = subTableDetailedView.getTblParentColumns();
		if(getRowCount() <=0){
			System.out.println("******This line should never execute. If it does, the code needs fix");
			return;
		}
		for(int curRow = 0; curRow < getRowCount(); curRow++ ){
			ConstraintColumn entry = (ConstraintColumn) data.get(curRow);
			String typeValue = (String)getValueAt(curRow, 1);
			if(typeValue.equals("Column")){	//if the type is column 
				if(constraint.isReferential()){
					constraint.setEnabled(true);
					if(curRow < parentColumnsModel.getRowCount()){
						String parentColumnName = (String)parentColumnsModel.getValueAt(curRow, 2);
						//Get that cons column and set its new id in the current row
						long parentColId = constraint.getRefConstraint().getConstraintColumnByName(parentColumnName).getId();
						entry.setRefConsColumnId(parentColId);
					}
				}
			}
		}
	}
	
	/**
	 * The removal also changes the constraint, so the constraint is flagged as changed too.
	 */
	protected void deleteFromParent(int objIndex) {
		((Constraint) parentObject).removeColumn(objIndex);
		((Constraint) parentObject).setChangedItself(true);
	}

	/*
	 * Check Values
	 */
	public void checkValues() throws EmptyMandatoryFieldException {
		// Rejects a "Column" row with no name and a "Constant" row with no value. Both cases
		// report the same labels, and rows of any other type pass.
		for (int i = 0; i < data.size(); i++) {
			ConstraintColumn entry = (ConstraintColumn) data.get(i);
			if (entry.getType().equals("Column") && (entry.getColumnName() == null || entry.getColumnName().length() == 0)) {
				throw new EmptyMandatoryFieldException("Name","Objects"); 
			}
			if (entry.getType().equals("Constant") && (entry.getConstantValue() == null || entry.getConstantValue().length() == 0)) {
				throw new EmptyMandatoryFieldException("Name","Objects"); 
			}
		}
	}

	public SubTableDetailView getSubTableDetailedView() {
		return subTableDetailedView;
	}

	public void setSubTableDetailedView(SubTableDetailView subTableDetailedView) {
		this.subTableDetailedView = subTableDetailedView;
	}

	public Constraint getConstraint() {
		return constraint;
	}

	public void setConstraint(Constraint constraint) {
		this.constraint = constraint;
	}

}
