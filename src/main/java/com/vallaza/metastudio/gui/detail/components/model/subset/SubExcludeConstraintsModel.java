/*
 * Presents a product family version's exclude constraints as a three-column Swing table of order,
 * parent table and child table, with one SubExcludeConstraints per row. Reads cast the row object
 * and return one of its fields. Edits write the chosen table's id back, flag the row changed and
 * fire a cell update. Deletion works on the version's own list and moves the removed constraint to
 * its deleted list. checkValues rejects a row that lacks either table.
 */
package com.vallaza.metastudio.gui.detail.components.model.subset;

import com.vallaza.metastudio.gui.detail.components.model.MetaTableModel;
import com.vallaza.metastudio.model.am.ProductFamilyVersion;
import com.vallaza.metastudio.model.am.Table;
import com.vallaza.metastudio.model.subset.SubExcludeConstraints;
import com.vallaza.metastudio.util.EmptyMandatoryFieldException;
import com.vallaza.metastudio.util.MetaUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is a table model for the exclude constraints tab.
 * Each row represents one exclude constraint.
 */
public class SubExcludeConstraintsModel extends MetaTableModel {
	
	private static final long serialVersionUID = 1L;
	/**
	 * Typed reference that deleteFromParent uses to reach the version's live and deleted
	 * exclude-constraint lists.
	 */
	private ProductFamilyVersion pfv;
	
	public SubExcludeConstraintsModel(ProductFamilyVersion pfv, List data, 
			String[] columnNames, int[] nonEditableColumns) 
	{
		super(pfv, data, columnNames, nonEditableColumns);
		
		this.pfv = pfv;
	}

	/**
	 * JTable picks renderers and editors from this: column 0 shows the order as a number, and
	 * every other column shows a Table.
	 */
	public Class getColumnClass(int c) 
	{
		switch (c)
		{
			case 0:
				return Integer.class;
				
			default:
				return Table.class;
		}
    }
    
	@Override
	public Object getValueAt(int rowIndex, int columnIndex) 
	{
		SubExcludeConstraints constraint = (SubExcludeConstraints)data.get(rowIndex);
        
        switch(columnIndex)
        {
            case 0:
                return new Integer(constraint.getOrder());
            
            case 1:
                return constraint.getParentTable();
                
            case 2:
                return constraint.getChildTable();
                
            default:
                return null;
        }
    }

	public void setValueAt(Object value, int row, int col) 
	{
		SubExcludeConstraints constraint = (SubExcludeConstraints)data.get(row); // ModelObject in the current row
        
        switch (col)
		{
            case 0: // order
                // stopAfterSetOrder decides whether the order edit ends here; when it returns
                // true, nothing below runs, so the row gets no change flag and no event.
                if (stopAfterSetOrder(constraint, value)) {
            		return; // no need to continue
                }
                break;
                
			case 1: // parent_table
				
				// Picking the table that is already set returns early, so an unchanged pick
				// neither marks the row dirty nor fires an update.
				if (MetaUtil.equals(constraint.getParentTable(), value)) {
					return; // no need to continue, new value == old value
				}
				
				Table parentTable = (Table) value;
				constraint.setParentTableId(parentTable.getIdAsInt());
				break;
				
			case 2: // child_table
				
				if (MetaUtil.equals(constraint.getChildTable(), value)) {
					return; // no need to continue, new value == old value
				}
				
				Table childTable = (Table) value;
				constraint.setChildTableId(childTable.getIdAsInt());
				break;
        }
        
        // Reached for column 0 when stopAfterSetOrder returns false, and also for any column index
        // above 2, since the switch has no default.
        constraint.setChangedItself(true);
        
        fireTableCellUpdated(row, col);
    }
	
	@Override
	protected void deleteFromParent(int objIndex) 
	{
		// objIndex indexes the version's exclude-constraint list, not the model's data list.
		ArrayList<SubExcludeConstraints> list = pfv.getSubExcludeConstraints();
		
		SubExcludeConstraints constraint = list.get(objIndex);
        constraint.setDeleted();
        // The deleted list is created on first use, so the first deletion on a version that has
        // none still records the constraint.
        if (pfv.getDeletedSubExcludeConstraints() == null)
        	pfv.setDeletedSubExcludeConstraints(new ArrayList());
        
        // The constraint is marked deleted and added to the deleted list before it leaves the live
        // list, so it stays reachable after removal.
        pfv.getDeletedSubExcludeConstraints().add(constraint);
        list.remove(constraint);
	}
	
	public void checkValues() throws EmptyMandatoryFieldException 
	{	
		SubExcludeConstraints constraint = null;
		// Stops at the first bad row. For example, a row with order 3 and no parent table throws
		// for ParentTableId, and its child table is not checked.
		for ( int i=0; i < data.size(); i++) 
		{
			constraint = (SubExcludeConstraints)data.get(i);
			
			if ( constraint.getParentTable() == null) {
				throw new EmptyMandatoryFieldException("ParentTableId", "Constraint \""
						+ constraint.getOrder() + "\" is blank or points to an invalid table");
			}
			
			if ( constraint.getChildTable() == null) {
				throw new EmptyMandatoryFieldException("childTableId", "Constraint \""
						+ constraint.getOrder() + "\"is blank or points to an invalid table");
			}
		}
	}
}
