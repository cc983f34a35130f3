/*
 * Provides the grid of extended columns for one partition entity table, reading and writing the
 * column name, description and API name of each PartitionEntityTableExtColumn row. Each edit is
 * compared with the stored value so that an unchanged value returns early. A real change marks the
 * owning entity table's meta table as having changed children and the row itself as changed.
 * Deleting a row hands off to the entity table, and checkValues requires all three fields before
 * saving.
 */
package com.vallaza.metastudio.gui.detail.components.model.partition;

import com.vallaza.metastudio.gui.detail.components.model.MetaTableModel;
import com.vallaza.metastudio.gui.detail.components.partition.PartitionTableDetailView;
import com.vallaza.metastudio.gui.util.ImageLoader;
import com.vallaza.metastudio.model.partition.PartitionEntityTable;
import com.vallaza.metastudio.model.partition.PartitionEntityTableExtColumn;
import com.vallaza.metastudio.util.EmptyMandatoryFieldException;
import com.vallaza.metastudio.util.MetaUtil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.table.TableCellEditor;

/**
 * TableModel implementation for the extended columns of an entity table in the DetailView.
 * 
 *
 */
public class PartitionEntityTblExtColumnModel extends MetaTableModel implements ActionListener{

	/**
	 * Constructor for the PartitionEntityTblExtColumnModel.
	 * @param table The PartitionEntityTable object for this Model
	 * @param data A list of extended columns for this Model
	 * @param columnNames The names of the columns for the model (for JTable)
	 * @param nonEditableColumns The columnIndexes of all Columns that cannot be edited.
	 * @param view The detail view showing this model
	 */
	public PartitionEntityTblExtColumnModel(PartitionEntityTable table, List data, String columnNames[], int nonEditableColumns[], 
			PartitionTableDetailView view) {
		super(table, data, columnNames, nonEditableColumns);
		// The detail view is kept in partitionDetailView.
		this.partitionDetailView=view;
	}
	
	/**
     * @see MetaTableModel#getDynamicCellEditor(int, int)
     */
	@Override
	public TableCellEditor getDynamicCellEditor(int row, int column) {
		
		return super.getDynamicCellEditor(row, column);
	}
    
    /**
     * @see MetaTableModel#getColumnClass(int)
     */
    @Override
    public Class<?> getColumnClass(int c) {
        // Every column, including the API name, is handled as plain text.
        return String.class;
    }
    
    /**
     * @see MetaTableModel#getValueAt(int,int)
     */
    public Object getValueAt(int rowIndex, int columnIndex) {

        PartitionEntityTableExtColumn entry = (PartitionEntityTableExtColumn) data.get(rowIndex);    
        
        switch (columnIndex) {
        case 0:
            return entry.getColumnName();
        case 1:
        	//Column Description
        	return entry.getColumnDesc();
        case 2:
        	//API Name
        	return entry.getAPIName();
            
        default:
            return null;
        }
    }
    
    /**
     * @see MetaTableModel#getOrderColumnIndex()
     */
    @Override
    public int getOrderColumnIndex() {
        return -1;
    }
    
    /**
     * @see MetaTableModel#setValueAt(Object,int,int)
     */
    public void setValueAt(Object value, int row, int col) {

        PartitionEntityTableExtColumn entry = (PartitionEntityTableExtColumn) data.get(row);
    	
        switch (col) {
        case 0:
            if (MetaUtil.equals(entry.getColumnName(), value)) {
                return;
            }
            
            // Column names are trimmed before storing, and the value is cast to String.
            entry.setColumnName(((String)value).trim());
            setTableChanged(entry);
            break;
        case 1:
        	//Column Description
        	if (MetaUtil.equals(entry.getColumnDesc(), value)) {
	               return;
	        }
        	// Description and API name pass through getNotNullTrimmedString, while the column name
        	// above is only trimmed.
        	entry.setColumnDesc(MetaUtil.getNotNullTrimmedString(value));
        	setTableChanged(entry);
        	break;
        case 2:
        	//API Name
        	if (MetaUtil.equals(entry.getAPIName(), value)) {
	               return;
	        }
	       	entry.setAPIName(MetaUtil.getNotNullTrimmedString(value));
	        setTableChanged(entry);
	        break;
        // Edits to column 3 are dropped without marking the row or firing an event.
        case 3:
        	return;
        default:
            break;
        }
        // Reached after a real change in columns 0-2, or for any column beyond 3 through the
        // default branch.
        entry.setChangedItself(true);
        fireTableCellUpdated(row, col);
    }
    
    /**
     * Marks the meta table of the row's parent entity table as having changed children; the cast
     * assumes each extended column's parent is a PartitionEntityTable.
     */
    private void setTableChanged(PartitionEntityTableExtColumn entry) {
        ((PartitionEntityTable)entry.getParent()).getMetaTable().setChangedChildren(true);
    }
    
    /**
     * @see MetaTableModel#deleteFromParent(int)
     */
    @Override
    protected void deleteFromParent(int objIndex) {
        ((PartitionEntityTable)parentObject).removeExtColumn(objIndex);
    }

    private PartitionTableDetailView view;

    /**
     * @see MetaTableModel#checkValues()
     */
    @Override
    public void checkValues() throws EmptyMandatoryFieldException {
        // Stops at the first row missing its column name, description or API name, checked in that
        // order. Only null is tested, so an empty string passes.
        for (int i = 0; i < data.size(); i++) {
        	
            PartitionEntityTableExtColumn entry = (PartitionEntityTableExtColumn) data.get(i);
	           
            if (entry.getColumnName() == null) {
                throw new EmptyMandatoryFieldException("Column Name", "Entity Table Columns");
            }
            if (entry.getColumnDesc() == null) {
                throw new EmptyMandatoryFieldException("Column Description", "Entity Table Columns");
            }
            if (entry.getAPIName() == null) {
                throw new EmptyMandatoryFieldException("API Name", "Entity Table Columns");
            }
           
            
            
        }
    }
    

    
    /**
     * @see MetaTableModel#startOrder()
     */
    protected void startOrder() {
        
    }
    
    private static final long     serialVersionUID = 1l;
    private PartitionTableDetailView partitionDetailView;
	/** Folder of the icons used here */
	private static final String ICON_FOLDER = "icons";
	/** Icon for new entries */
	private static final ImageIcon       ICON_INSERT                         = ImageLoader.getImageIcon(ICON_FOLDER,
	                                                                                                "detail-new-idle.gif");
	@Override
	public void actionPerformed(ActionEvent e) {
		
	}
    
    
}
