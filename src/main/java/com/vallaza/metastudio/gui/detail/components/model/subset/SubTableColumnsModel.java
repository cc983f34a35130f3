package com.vallaza.metastudio.gui.detail.components.model.subset;

import com.vallaza.amplatform.exception.AMException;
import com.vallaza.metastudio.MetaLogging;
import com.vallaza.metastudio.gui.detail.components.model.TableColumnsModel;
import com.vallaza.metastudio.model.Model;
import com.vallaza.metastudio.model.ModelObject;
import com.vallaza.metastudio.model.ProductInVersion;
import com.vallaza.metastudio.model.am.Column;
import com.vallaza.metastudio.model.am.Lov;
import com.vallaza.metastudio.model.am.Table;
import com.vallaza.metastudio.model.subset.SubDrivingClass;
import com.vallaza.metastudio.model.subset.SubDrivingColumn;
import com.vallaza.metastudio.util.EmptyMandatoryFieldException;
import com.vallaza.metastudio.util.MetaException;

import java.util.ArrayList;
import java.util.List;

/**
 * A Model class for the table columns.
 *  
 */
public class SubTableColumnsModel extends TableColumnsModel {

	private static final long serialVersionUID = 1L;
	/**
	 * Null when the model is built from a plain Table. Column 5 then reads false and column 6
	 * reads null.
	 */
	private SubDrivingClass dClass;

	public SubTableColumnsModel(Table table, List data, String[] columnNames, int[] nonEditableColumns) {
		super(table, data, columnNames, nonEditableColumns);
	}
	
	public SubTableColumnsModel(SubDrivingClass dClass, List data, String[] columnNames, int[] nonEditableColumns) {
		this(dClass.getTable(), data, columnNames, nonEditableColumns);
		this.dClass = dClass;
	}

	/**
	 * Columns 4 and 5 are checkboxes, and column 6 holds a Lov.
	 */
	public Class getColumnClass(int c) 
	{
		switch (c) {
			
			case 4:
			case 5:
				return Boolean.class;
				
			case 6:
				return Lov.class;

			default:
				return String.class;
		}
	}

	/**
	 * Returns the value of the cell at position (rowIndex, columnIndex).
	 *  
	 * @param rowIndex the row in the data table
	 * @param columnIndex the column in the data table
	 * @return the value of the ModelObject at the position of (rowIndex, columnIndex) in the table
	 */
	public Object getValueAt(int rowIndex, int columnIndex) {

		Column entry = (Column) data.get(rowIndex); //Column in the current row

		switch (columnIndex) {

			case 0:
				return entry.getName();

			case 1:
				return entry.getDescription();

			case 2:
				return entry.getDataType();

			case 3:
				return entry.getDataLength();

			case 4:
				return entry.isPrimaryKey();
				
			case 5:
				// True when the driving class has a driving column whose id equals this column's
				// id.
				if(dClass != null) {
					List<SubDrivingColumn> dColumns = dClass.getDrivingColumns();
					SubDrivingColumn dColumn = ModelObject.getObjectById(entry.getIdAsInt(), dColumns);
					return (dColumn != null);
				}
				return false;
				
			case 6:
				if(dClass != null)
				{
					List<SubDrivingColumn> dColumns = dClass.getDrivingColumns();
					SubDrivingColumn dColumn = ModelObject.getObjectById(entry.getIdAsInt(), dColumns);
					// Every read builds a product-in-version and reloads its LOVs. A load failure
					// is logged and leaves the list empty, so the cell shows null.
					ProductInVersion subsetProduct =
						new ProductInVersion(Model.getInstance().getAccessProduct(), dClass.getParentProductFamilyVersion());
					ArrayList<Lov> lovs = new ArrayList<Lov>();
					try {
						Lov.getDbLov().load(subsetProduct);
						lovs = subsetProduct.getLovs();
					} catch (MetaException e) {
						MetaLogging.error(AMException.getStackTrace(e));
					}
	   				Lov lov = null;
	   				if(lovs != null && dColumn != null)
	   					lov = ModelObject.getObjectById(dColumn.getLovId(), lovs);
					return lov;
				}
			default:
				return null;
		}
	}

	/**
	 * Sets the value stored at position (row, col) to value.
	 *  
	 * @param value the value to set
	 * @param row the row in the data table
	 * @param col the column in the data table
	 */
	public void setValueAt(Object value, int row, int col) {

		// Null input changes nothing, including the columns handled by the superclass.
		if (value == null) {
			return;
		}

		Column entry = (Column) data.get(row);//ModelObject in the current row


		if(col == 5) {
			boolean status = false;
			if(value != null)
			{
				status = Boolean.valueOf(String.valueOf(value));
				// Ticking looks first in the live driving columns. It then tries to revive a
				// deleted one, moving it back and marking it undeleted. Only when neither exists
				// is a new one created and marked created.
				SubDrivingColumn dColumn = dClass.getDrivingColumnById(entry.getIdAsInt());
				if(status) {
					if(dColumn == null) {
						dColumn = ModelObject.getObjectById(entry.getIdAsInt(), dClass.getDeletedDrivingColumns());
						if(dColumn != null) {
							dClass.addDrivingColumn(dColumn);
							dClass.getDeletedDrivingColumns().remove(dColumn);
							dColumn.setUndeleted();
						} else {
							try {
								dColumn = new SubDrivingColumn(dClass, entry.getIdAsInt(), 
										entry.getName(), entry.getDataType());
								dColumn.setCreated();
								dColumn.setChangedItself(true);
							} catch (MetaException e) {
								MetaLogging.error(AMException.getStackTrace(e));
							}
						}
					}
				} else {
					dClass.removeDrivingColumn(dColumn);
				}
				// The owning Column is flagged for changed children so the driving column change
				// is picked up with it.
				entry.setChangedChildren(true);
			}
		}
		if(col == 6) {
			if(value != null)
			{
				SubDrivingColumn dColumn = dClass.getDrivingColumnById(entry.getIdAsInt());
				Lov lov = (Lov)value;
				if(dColumn != null) {
					dColumn.setLovId(lov.getIdAsInt());
					dColumn.setChangedItself(true);
				}
			}
		}
		// The superclass handles the remaining columns and is also called after columns 5 and 6.
		super.setValueAt(value,row,col);
	}
	
	public void checkValues() throws EmptyMandatoryFieldException {}
}
