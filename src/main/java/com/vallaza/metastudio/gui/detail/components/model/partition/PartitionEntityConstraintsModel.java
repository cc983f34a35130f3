/*
 * Adapts a PartitionEntity's constraints to a table model with columns for constraint name, child
 * alias, child table name, parent table name, parent alias and condition. Choosing a constraint
 * name fills in the constraint id, the entity id and both table names from constDetailsMap, which
 * callers supply through setConstDetailsMap. The table names go in by re-entering setValueAt for
 * columns 2 and 3. Choosing either alias resolves its entity table id through EntityObjectsSQL,
 * using the parent entity's id. Accepted edits mark the constraint changed and fire a cell update,
 * checkValues validates name and aliases, and deleteFromParent removes constraints from the
 * entity.
 */
package com.vallaza.metastudio.gui.detail.components.model.partition;

import com.vallaza.metastudio.db.EntityObjectsSQL;
import com.vallaza.metastudio.gui.MetaMainFrame;
import com.vallaza.metastudio.gui.detail.components.model.MetaTableModel;
import com.vallaza.metastudio.gui.detail.components.util.ButtonRenderer;
import com.vallaza.metastudio.model.partition.PartitionEntity;
import com.vallaza.metastudio.model.partition.PartitionEntityConstraint;
import com.vallaza.metastudio.util.EmptyMandatoryFieldException;
import com.vallaza.metastudio.util.MetaUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PartitionEntityConstraintsModel  extends MetaTableModel {

    private static final long serialVersionUID = 1L;
    private PartitionEntity currentEntity;
    private MetaMainFrame parentFrame;
    private ButtonRenderer btnRenderer;
    /**
     * Keyed by constraint name. setValueAt reads index 2 as a Long constraint id, index 3 as the
     * child table name and index 4 as the parent table name.
     */
    private Map<String, Object[]> constDetailsMap = new HashMap<String, Object[]>();

    public PartitionEntityConstraintsModel(MetaMainFrame parentFrame, PartitionEntity entity, List data, String[] columnNames, int[] nonEditableColumns, int[] unblockedColumns) {
        super(entity, data, columnNames, nonEditableColumns, unblockedColumns);
        currentEntity=entity;
        this.parentFrame = parentFrame;
    }


    /**
     * All six columns are plain strings.
     */
    public Class<?> getColumnClass(int c) {
        return String.class;
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        PartitionEntityConstraint entry = (PartitionEntityConstraint) data.get(rowIndex);

        entry.getParent().getIdAsInt();
        entry.getMetaTableId();
        entry.getRefTableId();

        switch (columnIndex) {

            case 0: return entry.getConstraintName();
            case 1: return entry.getMetaTableAlias();
            case 2: return entry.getMetaTableName();
            case 3: return entry.getRTableName();
            case 4: return entry.getrTableAlias();
            case 5: return entry.getConstraintCondition();

            default: return null;
        }
    }

    @Override
    public int getOrderColumnIndex() {
        return -1;
    }

    public void setValueAt(Object value, int row, int col){
        PartitionEntityConstraint entry = (PartitionEntityConstraint) data.get(row);
        // The parent entity's id is read once and reused for the alias lookups and as the
        // constraint's entity id.
        long entityId = entry.getParent().getIdAsInt();
        entry.getMetaTableId();
        entry.getRefTableId();
        switch (col) {
            case 0: if(MetaUtil.equals(entry.getConstraintName(), value)) return;
                entry.setConstraintName(String.valueOf(value));
                String constraintName = entry.getConstraintName();
                // Populates the table name columns from the details stored for the selected constraint
                try {
                    // If the name has no entry in constDetailsMap, get returns null and the
                    // dereference throws. The catch only prints it, so the new name stays stored
                    // without ids or table names.
                    if(constraintName!=null) {
                        ((Long) constDetailsMap.get(constraintName)[0]).longValue();
                        ((Long) constDetailsMap.get(constraintName)[1]).longValue();
                        long constraintId = (Long) constDetailsMap.get(constraintName)[2];
                        String childTableName = (String) constDetailsMap.get(constraintName)[3];
                        String parentTableName = (String) constDetailsMap.get(constraintName)[4];

                        entry.setConstraintId(constraintId);
                        entry.setEntityId(entityId);
                        // These nested calls go through the column 2 and column 3 branches, so
                        // each fires its own cell update before the update for column 0 fires.
                        setValueAt(childTableName, row, 2);
                        setValueAt(parentTableName, row, 3);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 1: if (MetaUtil.equals(entry.getMetaTableAlias(),value)) return;
                // A null alias is not stored, but the row still falls through to be marked changed
                // and refreshed.
                if(value != null){
                    entry.setMetaTableAlias(String.valueOf(value));
                    // Element 0 of the array returned for the child alias is stored as the child
                    // entity table id.
                    entry.setChildEntityTableId(EntityObjectsSQL.getEntityTableIdMetaTableIdForAlias(entityId,entry.getMetaTableAlias())[0]);
                }
                break;
            case 2: if (MetaUtil.equals(entry.getMetaTableName(),value)) return;
                entry.setMetaTableName(String.valueOf(value));
                break;
            case 3: if (MetaUtil.equals(entry.getRTableName(),value)) return;
                entry.setRTableName(String.valueOf(value));
                break;
            case 4: if (MetaUtil.equals(entry.getrTableAlias(),value)) return;
                if(value != null){
                    entry.setrTableAlias(String.valueOf(value));
                    // This is the same lookup as for the child alias, with element 0 stored as the
                    // parent entity table id.
                    entry.setParentEntityTableId(EntityObjectsSQL.getEntityTableIdMetaTableIdForAlias(entityId,entry.getrTableAlias())[0]);
                }
                break;
            case 5: if (MetaUtil.equals(entry.getConstraintCondition(),value)) return;
                entry.setConstraintCondition(String.valueOf(value));
                break;
        }
        System.out.println("END :" + entry.getChildEntityTableId() + " " +entry.getParentEntityTableId());
        entry.setChangedItself(true);
        fireTableCellUpdated(row, col);
    }

    protected void startOrder() {
    }


    @Override
    protected void deleteFromParent(int objIndex){

        ((PartitionEntity) parentObject).removePartitionEntityConstraint(objIndex);
    }


    @Override
    public void checkValues() throws EmptyMandatoryFieldException {
        for (int i = 0; i < data.size(); i++) {
            PartitionEntityConstraint entry = (PartitionEntityConstraint) data.get(i);
            if (entry.getConstraintName() == null || entry.getConstraintName().trim().equals(""))
                throw new EmptyMandatoryFieldException("The ",  " Constraint name cannot be empty");
            if (entry.getMetaTableAlias() == null || entry.getMetaTableAlias().trim().equals(""))
                throw new EmptyMandatoryFieldException("The", " ChildTable Alias cannot be empty");
            if (entry.getrTableAlias() == null || entry.getrTableAlias().trim().equals(""))
                throw new EmptyMandatoryFieldException("The", " ParentTable Alias cannot be empty");
        }
    }

    public ButtonRenderer getBtnRenderer() {
        return btnRenderer;
    }

    public void setBtnRenderer(ButtonRenderer btnRenderer) {
        this.btnRenderer = btnRenderer;
    }

    public Map<String, Object[]> getConstDetailsMap() {
        return constDetailsMap;
    }

    /**
     * Replaces the whole map, so later constraint-name edits read from the new one.
     */
    public void setConstDetailsMap(Map<String, Object[]> constDetailsMap) {
        this.constDetailsMap = constDetailsMap;
    }
}
