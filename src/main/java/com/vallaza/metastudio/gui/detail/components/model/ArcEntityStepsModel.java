/*
 * Adapts the step list of an archive entity to a Swing table with seven columns: order, step,
 * interim, entity table, executable name, update subset and an enabled check box. getValueAt reads
 * each cell from the row's step object and setValueAt writes it back. Edits equal to the current
 * value are dropped, and every real change flags the step as changed and fires a cell update. The
 * combo box editors for the entity table and update subset columns are built from whatever interim
 * the same row holds in column 2, so set the interim first. checkValues rejects rows that have no
 * step or no interim.
 */
package com.vallaza.metastudio.gui.detail.components.model;

import com.vallaza.metastudio.model.arc.ArcEntity;
import com.vallaza.metastudio.model.arc.ArcEntityStep;
import com.vallaza.metastudio.model.arc.ArcEntityTable;
import com.vallaza.metastudio.model.arc.ArcInterim;
import com.vallaza.metastudio.model.arc.ArcStep;
import com.vallaza.metastudio.util.EmptyMandatoryFieldException;
import com.vallaza.metastudio.util.MetaException;
import com.vallaza.metastudio.util.MetaUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.table.TableCellEditor;

/**
 *
 * Model for the TableView to manage the data for Archive Entity steps
 *  
 */
public class ArcEntityStepsModel extends MetaTableModel {

    private static final long serialVersionUID = 1;

    /**
     * Wraps an entity table so a list of them can be sorted by name with Collections.sort, which
     * ArcEntityTable does not allow directly here.
     */
    private class SortedEntityTable implements Comparable {
        
        /**
         * The wrapped table, returned unchanged by getEntityTable once sorting is done.
         */
        private ArcEntityTable fEntityTable;
        
        public SortedEntityTable(ArcEntityTable entityTable) {
            this.fEntityTable = entityTable;
        }

        /**
         * A null name sorts before any non-null name. Two null names compare as equal.
         */
        public int compareTo(Object o) {
            if (!(o instanceof SortedEntityTable)) {
                throw new ClassCastException();
            }
            String otherName = ((SortedEntityTable)o).getName();
            if (getName() == null) {
                return otherName == null ? 0 : -1;
            }
            if (otherName == null) {
                return 1;
            }
            return getName().compareTo(otherName);
        }
        
        public String getName() {
            return fEntityTable.getName();
        }
        
        public ArcEntityTable getEntityTable() {
            return fEntityTable;
        }
    }
        
    /**
     * constructor
     * @param entity
     * @param data
     * @param columnNames
     * @param nonEditableColumns
     */    
    public ArcEntityStepsModel(ArcEntity entity, List data, String[] columnNames, int [] nonEditableColumns) {
        super(entity, data, columnNames, nonEditableColumns);
    }
    
    /**
     * override for setting editor combo boxes
     * @see MetaTableModel#getDynamicCellEditor(int, int)
     */
    @SuppressWarnings("unchecked")
    public TableCellEditor getDynamicCellEditor(int row, int column) {
        switch (column) {
        case 2:
            // Sorts the list that getInterims returns in place, by the interims' natural order,
            // each time the editor is built.
            List<ArcInterim> interims = ((ArcEntity)parentObject).getInterims();
            Collections.sort(interims);
            return createComboBoxEditor(interims);
        case 3:
            // The entity tables offered depend on the interim chosen in column 2 of the same row.
            // With no interim the combo box is empty.
            ArcInterim interim = (ArcInterim) getValueAt(row, 2);
            List<ArcEntityTable> entityTables;            
            if (interim == null) {
                entityTables = new ArrayList<ArcEntityTable>();
            } else {                
                entityTables = interim.getEntityTables();                
            }
            boolean sortByName = true;
            if (!sortByName) {
                return createComboBoxEditor(entityTables);
            } else {
                // With sortByName true, the tables are wrapped, sorted by name with null names
                // first, then unwrapped into a new list. The interim's own list is not reordered.
                List<SortedEntityTable> tabs = new ArrayList<SortedEntityTable>();
                for (int i = 0; i < entityTables.size(); i++) {
                    tabs.add(new SortedEntityTable(entityTables.get(i)));
                }
                Collections.sort(tabs);
                List<ArcEntityTable> entityTablesSortedByName = new ArrayList<ArcEntityTable>();
                for (int i = 0; i < tabs.size(); i++) {
                    SortedEntityTable et = tabs.get(i);
                    if (et != null) {
                        entityTablesSortedByName.add(et.getEntityTable());
                    }
                }
                return createComboBoxEditor(entityTablesSortedByName);
            }
        case 5:
            // Update subset choices also come from the row's interim. An empty list is offered
            // when the row has none yet.
            ArcInterim pInterim = (ArcInterim) getValueAt(row, 2);
            List<Integer> updateSubsets;
            if (pInterim == null) {
                updateSubsets = new ArrayList<Integer>();
            } else {
                updateSubsets = pInterim.getAllUpdateSubsets();
            }
            return createComboBoxEditor(updateSubsets);
        default:
            return super.getDynamicCellEditor(row, column);
        }
    }

    
    /**
     * to set the class for the rendererer and editor of checkboxes
     * @see javax.swing.table.TableModel#getColumnClass(int)
     */
    public Class<?> getColumnClass(int c) {
        switch(c) {
        case 6:
            return Boolean.class;
        default:
            return String.class;
        }
    }
    
    /**
     * returns the value for a cell
     * @see javax.swing.table.TableModel#getValueAt(int, int)
     */
    public Object getValueAt(int rowIndex, int columnIndex) {
        ArcEntityStep entry = (ArcEntityStep)data.get(rowIndex);
        switch (columnIndex) {
        case 0:
            // The int order is boxed so the table can render it.
            return new Integer(entry.getOrder());
        case 1:
            // A step that cannot be resolved shows as an empty cell instead of breaking the table
            // paint.
            try {
                return entry.getStep();
            } catch (MetaException metaEx) {
                return null;
            }
        case 2:
            return entry.getInterim();
        case 3:
            return entry.getEntityTable();
        case 4:
            return entry.getExecutableName();
        case 5:
            return entry.getUpdateSubsetId();
        case 6:
            return entry.isEnabled();
        default:
            return null;
        }        
    }
    
    /**
     * sets the value for a cell
     * @see javax.swing.table.TableModel#setValueAt(java.lang.Object, int, int)
     */
    public void setValueAt(Object value, int row, int col) {
        ArcEntityStep entry = (ArcEntityStep) data.get(row);
        switch (col) {
        case 0:
            // Order edits go through the shared helper. When it returns true, the method ends here
            // without the change flag and event below.
            if (stopAfterSetOrder(entry, value)){
                return;
            }
            break;
        case 1:
            // Steps are compared by description. If the current step cannot be read, desc stays
            // null, so a new step whose description is also null counts as unchanged. value must
            // be a non-null ArcStep, because its description is read before any check.
            String desc = null;
            try {
                desc = entry.getStep().getDescription();
            } catch (Exception e) {
                // Do nothing, the default value is null
            }
            
            if (MetaUtil.equals(desc,((ArcStep) value).getDescription())){
                return; // nothing changed
            }
            entry.setStep((ArcStep) value);
            break;
        case 2:
            if (MetaUtil.equals(entry.getInterim(),value)){
                return; 
            }
            entry.setInterim((ArcInterim)(value));
            break;
        case 3:
            if (MetaUtil.equals(entry.getEntityTable(),value)){
                return; 
            }
            entry.setEntityTable((ArcEntityTable)value);
            break;
        case 4:
            if (MetaUtil.equals(entry.getExecutableName(),value)){
                return; 
            }
            // Stored as text through toString, whatever type the editor supplied.
            entry.setExecutableName(value.toString());
            break;
        case 5:
            if (MetaUtil.equals(entry.getUpdateSubsetId(),value)){
                return; 
            }
            entry.setUpdateSubsetId((Integer) value);
            break;
        case 6:
            if (MetaUtil.equals(entry.isEnabled(),value)){
                return; 
            }
            entry.setEnabled((Boolean) value);
            break;
        }
        // Reached only after a real change. Every equal value returns early, so unchanged edits
        // neither mark the step dirty nor repaint.
        entry.setChangedItself(true);
        fireTableCellUpdated(row, col);
    }

    
    /**
     * remove a column from the list data
     * @see com.vallaza.metastudio.gui.detail.components.model.MetaTableModel#deleteFromParent(int)
     */
    protected void deleteFromParent(int objIndex) {
        ((ArcEntity)parentObject).removeStep(objIndex);        
    }

    /**
     * Checks rows in order and throws on the first missing field it finds, so only one problem is
     * reported at a time.
     */
    public void checkValues() throws EmptyMandatoryFieldException {
        for (int i = 0; i < data.size(); i++) {
            ArcEntityStep entry = (ArcEntityStep) data.get(i);
            // A MetaException while reading the step is swallowed, so such a row passes the Action
            // check and is judged only on its interim.
            try {
                if (entry.getStep() == null)
                    throw new EmptyMandatoryFieldException("Action", "Steps");
            } catch (MetaException metaEx) {
                // ignored
            }
            if (entry.getInterim() == null) {
                throw new EmptyMandatoryFieldException("Interim table", "Steps");
            }
        }
    }
}
