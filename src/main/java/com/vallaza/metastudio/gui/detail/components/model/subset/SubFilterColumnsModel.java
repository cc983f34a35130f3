package com.vallaza.metastudio.gui.detail.components.model.subset;

import com.vallaza.amplatform.exception.AMException;
import com.vallaza.metastudio.MetaLogging;
import com.vallaza.metastudio.gui.detail.components.model.MetaTableModel;
import com.vallaza.metastudio.model.ModelObject;
import com.vallaza.metastudio.model.am.ProductFamilyVersion;
import com.vallaza.metastudio.model.am.Table;
import com.vallaza.metastudio.model.subset.SubFilterColumn;
import com.vallaza.metastudio.util.EmptyMandatoryFieldException;
import com.vallaza.metastudio.util.MetaException;
import com.vallaza.metastudio.util.MetaUtil;

import java.util.List;

/**
 * Table model for the default filter columns. Each row is one SubFilterColumn.
 */
public class SubFilterColumnsModel extends MetaTableModel {

    private static final long serialVersionUID = 1L;
    
    public SubFilterColumnsModel(ProductFamilyVersion parentProductFamilyVersion, List data, String[] columnNames,
			int[] nonEditableColumns) 
    {
        super(parentProductFamilyVersion, data, columnNames, nonEditableColumns);
    }
    
	/**
	 * Column 0 is the order, column 2 a Table, and the rest strings.
	 */
	public Class getColumnClass(int c) 
	{
        switch(c)
       {
            case 0:
                return Integer.class;
                
            case 2:
                return Table.class;
                
            default:
                return String.class;
       }
    }

    /**
     * returns the value of the cell at position (rowIndex, columnIndex)
     *
     * @param rowIndex the row in the data table
     * @param columnIndex the column in the data table
     * @return the value of the ModelObject at the position of (rowIndex, columnIndex) in the table
     */
    public Object getValueAt(int rowIndex, int columnIndex) 
    {
        SubFilterColumn filterColumn = (SubFilterColumn)data.get(rowIndex);
        
        switch(columnIndex)
        {
            case 0:
                return new Integer(filterColumn.getOrder());
            
            case 1:
                return filterColumn.getName();
                
            case 2:
            	// The stored table id is resolved against the parent product family version's
            	// tables on every read. A lookup failure is logged and the cell shows null.
            	Table table = null;
				try {
					table = ModelObject.getObjectById(filterColumn.getTableId(),
							filterColumn.getParentProductFamilyVersion().getTables());
				} catch ( MetaException e) {
					MetaLogging.error(AMException.getStackTrace(e));
				}
				return table;
                
			default:
               	return null;
        }
    }

    /**
     *
     * sets the value stored at position (row, col) to value
     *
     * @param value the value to set
     * @param row the row in the data table
     * @param col the column in the data table
     */
    public void setValueAt(Object value, int row, int col) 
    {
        SubFilterColumn filterColumn = (SubFilterColumn)data.get(row); // ModelObject in the current row
        switch (col)
        {
            // order
            case 0:
                if (stopAfterSetOrder(filterColumn, value)) {
                		return; // no need to continue
                }
                break;
                
            case 1: // filterColumnName
				// The old name is compared with the untrimmed input. A value that differs only in
				// spaces therefore still counts as a change and gets trimmed.
				if (MetaUtil.equals(filterColumn.getName(), value)) {
					return; // no need to continue
				}
				
				filterColumn.setName(((String) value).trim());
				break;
			case 2:
				// A null table is ignored, but the row is still flagged changed and the update
				// event still fires below.
				if (value != null) {
					Table table = (Table) value;
					filterColumn.setTableId(table.getIdAsInt());
					filterColumn.setChangedItself(true);
				}
				break;
        }
        
        filterColumn.setChangedItself(true);

        fireTableCellUpdated(row, col);  // tell the world it has changed
    }
		
		protected void deleteFromParent(int objIndex) 
		{
			((ProductFamilyVersion)parentObject).removeFilterColumn(objIndex);
		}
		
		public void checkValues() throws EmptyMandatoryFieldException 
		{
			SubFilterColumn entry = null;
			for ( int i=0; i < data.size(); i++) 
			{
				entry = (SubFilterColumn)data.get(i);
				// Only a null name fails. An empty string passes.
				if ( entry.getName() == null) {
					throw new EmptyMandatoryFieldException("Column Name", "Default Filter Columns");
				}
			}
		}
}
