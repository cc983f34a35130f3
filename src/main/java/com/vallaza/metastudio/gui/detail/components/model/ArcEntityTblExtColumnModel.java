/*
 * Backs the table of external columns on an archive entity table, with name, description and API
 * name as editable text columns. Each real edit flags the column, and through setTableChanged its
 * parent entity table, then fires a cell update. checkValues requires all three fields on every
 * row. Column 3 is never written, and the ActionListener and ordering hooks are empty.
 */
package com.vallaza.metastudio.gui.detail.components.model;

import com.vallaza.metastudio.gui.detail.components.ArchiveTableDetailView;
import com.vallaza.metastudio.gui.util.ImageLoader;
import com.vallaza.metastudio.model.arc.ArcEntityTable;
import com.vallaza.metastudio.model.arc.ArcEntityTableExtColumn;
import com.vallaza.metastudio.util.EmptyMandatoryFieldException;
import com.vallaza.metastudio.util.MetaUtil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.table.TableCellEditor;

public class ArcEntityTblExtColumnModel extends MetaTableModel implements ActionListener {

    private static final long serialVersionUID = 1;

    /**
     * The detail view this model was built for, kept from the constructor.
     */
    private ArchiveTableDetailView view;
    private static final String ICON_FOLDER = "icons";
    /**
     * Loaded once when the class initialises and shared by all instances.
     */
    private static final ImageIcon ICON_INSERT = ImageLoader.getImageIcon(ICON_FOLDER, "detail-new-idle.gif");

    /**
     * constructor
     * @param table
     * @param data
     * @param columnNames
     * @param nonEditableColumns
     * @param view
     */    
    public ArcEntityTblExtColumnModel(ArcEntityTable table, List data, String[] columnNames, int [] nonEditableColumns, ArchiveTableDetailView view) {
        super(table, data, columnNames, nonEditableColumns);
        this.view=view;
    }
    
    
    
    /**
     * @see MetaTableModel#getDynamicCellEditor(int, int)
     */
    @SuppressWarnings("unchecked")
    public TableCellEditor getDynamicCellEditor(int row, int column) {
        // No column-specific editors here, so the base class decides for every cell.
        return super.getDynamicCellEditor(row, column);    }
    
    /**
     * to set the class for the renderer and editor of the cells
     * @see javax.swing.table.TableModel#getColumnClass(int)
     */
    public Class<?> getColumnClass(int c) {
        // Every column is rendered and edited as plain text.
        return String.class;
    }
    
    /**
     * returns the value for a cell
     * @see javax.swing.table.TableModel#getValueAt(int, int)
     */
    public Object getValueAt(int rowIndex, int columnIndex) {
        ArcEntityTableExtColumn entry = (ArcEntityTableExtColumn)data.get(rowIndex);
        switch (columnIndex) {
	    case 0:
	        return entry.getColumnName();
	    case 1:
	        return entry.getColumnDesc();
	    case 2:
	        return entry.getAPIName();
	    default:
	        return null;
        }        
    }
    
    public int getOrderColumnIndex() {
	return -1;
    }
    
    /**
     * sets the value for a cell
     * @see javax.swing.table.TableModel#setValueAt(java.lang.Object, int, int)
     */
    public void setValueAt(Object value, int row, int col) {
        ArcEntityTableExtColumn entry = (ArcEntityTableExtColumn) data.get(row);
        switch (col) {
        case 0:
            if (MetaUtil.equals(entry.getColumnName(),value)){
                return;
            }
            // value must be a String. The name is trimmed, while description and API name go
            // through getNotNullTrimmedString.
            entry.setColumnName(((String)value).trim());
            setTableChanged(entry);
            break;
        case 1:
            if (MetaUtil.equals(entry.getColumnDesc(),value)){
                return;
            }
            entry.setColumnDesc(MetaUtil.getNotNullTrimmedString(value));
            setTableChanged(entry);
            break;
        case 2:
            if (MetaUtil.equals(entry.getAPIName(),value)){
                return;
            }
            entry.setAPIName(MetaUtil.getNotNullTrimmedString(value));
            setTableChanged(entry);
            break;
        // Edits to column 3 are dropped, with no change flag and no event.
        case 3:
            return;
        }
	entry.setChangedItself(true);
        fireTableCellUpdated(row, col);
    }
    
    /**
     * Assumes the parent is an ArcEntityTable. Flags it changed, which also flags its interim, so
     * that Save reaches the entity table and its ext columns.
     */
    private void setTableChanged(ArcEntityTableExtColumn entry) {
	((ArcEntityTable)entry.getParent()).setChangedItself(true);
    }
    
    /**
     * remove a column from the list data
     * @see com.vallaza.metastudio.gui.detail.components.model.MetaTableModel#deleteFromParent(int)
     */
    protected void deleteFromParent(int objIndex) {
        ((ArcEntityTable)parentObject).removeExtColumn(objIndex);        
    }

    /**
     * Checks rows in order and throws on the first missing field, trying name, then description,
     * then API name.
     */
    public void checkValues() throws EmptyMandatoryFieldException {
	for (int i = 0; i < data.size(); i++) {
	    ArcEntityTableExtColumn entry = (ArcEntityTableExtColumn) data.get(i);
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
    
    protected void startOrder() {
    }
    
    public void actionPerformed(ActionEvent e) {
    }
}
