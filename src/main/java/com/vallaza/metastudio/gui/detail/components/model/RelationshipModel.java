/*
 * Lists profiled relationships between parent and child tables, one ProfiledRelationship per row,
 * with a selection checkbox, the schema, table and columns on each side, the overlap percentage
 * and the unmatched counts. Ticking the checkbox sets the relationship's selected flag and adds it
 * to, or removes it from, a separate list that callers read through getSelectedRelationships. Only
 * the checkbox and the two schema columns can be edited.
 */
package com.vallaza.metastudio.gui.detail.components.model;

import com.vallaza.metastudio.model.ModelObject;
import com.vallaza.metastudio.model.am.ProfiledRelationship;
import com.vallaza.metastudio.util.EmptyMandatoryFieldException;

import java.util.ArrayList;
import java.util.List;

public class RelationshipModel extends MetaTableModel {
    /**
     * Typed reference to the list passed in; it is assigned only after the base constructor
     * returns, so it is still null while that constructor runs its numbering pass.
     */
    List<ProfiledRelationship> data;
    private List<ProfiledRelationship> selectedRelationships = new ArrayList<ProfiledRelationship>();
    private static final long serialVersionUID = 1L;
    
    public RelationshipModel(ModelObject parentObj,
            List<ProfiledRelationship> data, String[] columnNames,
            int[] nonEditableColumns) {
        super(parentObj, data, columnNames, nonEditableColumns);
        this.data = data;
    }

    @Override
    public Class<?> getColumnClass(int c) {
        switch (c) {
        case 0:
            return Boolean.class;
        default:
            return String.class;
        }
    }
    
    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
            switch (columnIndex) {
            case 0: 
                return data.get(rowIndex).isSelected();
            case 1:
                return data.get(rowIndex).getParentTableSchema();
            case 2:
                return data.get(rowIndex).getParentTable();
            case 3:
                return data.get(rowIndex).getParentColumnsString();
            case 4: 
                return data.get(rowIndex).getChildTableSchema();
            case 5:
                return data.get(rowIndex).getChildTable();
            case 6:
                return data.get(rowIndex).getChildColumnsString();
            case 7:
                return data.get(rowIndex).getOverlapPercentage();
            case 8:
                return data.get(rowIndex).getParentUnmatched();
            case 9:
                return data.get(rowIndex).getChildUnmatched();
            }
        return null;
    }

    @Override
    public void setValueAt(Object value, int row, int col) {
        // Because this field is still unassigned during the base constructor, the numbering calls
        // made there return here without effect; the check also keeps an edit on an empty table
        // from indexing into the list.
        if (data != null && !data.isEmpty()) {
            switch (col) {
            case 0:
                // Parsing the value's text makes Boolean.TRUE or the string "true" in any case
                // select the row; anything else clears it.
                Boolean boolVal = Boolean.parseBoolean(String.valueOf(value));
                if(boolVal)
                    selectedRelationships.add(data.get(row));
                else
                    selectedRelationships.remove(data.get(row));
                data.get(row).setSelected(boolVal);
                break;
            case 1:
                data.get(row).setParentTableSchema(String.valueOf(value));
                break;
            case 4:
                data.get(row).setChildTableSchema(String.valueOf(value));
                break;
            }
            // Only the edited cell is reported, since no other column depends on these values.
            this.fireTableCellUpdated(row, col);
        }
    }
    
    @Override
    protected void deleteFromParent(int objIndex) {
    }

    @Override
    public void checkValues() throws EmptyMandatoryFieldException {
    }
    public List<ProfiledRelationship> getSelectedRelationships() {
        return selectedRelationships;
    }
    
    @Override 
    public boolean isCellEditable(int row, int col){
        // This replaces the base rule, so neither the nonEditableColumns array nor the parent's
        // blocked flag affects which cells are editable.
        if(col==0||col==1||col == 4 )
            return true;
        else
            return false;
    }
}
