/*
 * Adapts a list of partition-entity business rules to a table model, one rule per row, with
 * columns for order, driving table alias, rule name, use-interim flag and rule clause. Reads come
 * from fields of each PartitionEntityBusinessRule, except the use-interim column. That column is
 * recomputed from the driving tables that EntityObjectsSQL loads for the parent entity and its
 * product family version. Writes update the rule, mark it changed and fire a cell update, and
 * choosing a driving table also re-resolves its entity table id. checkValues runs a validation
 * pass over all rows, and deleteFromParent forwards row deletion to the owning PartitionEntity.
 */
package com.vallaza.metastudio.gui.detail.components.model.partition;

import com.vallaza.metastudio.db.EntityObjectsSQL;
import com.vallaza.metastudio.gui.detail.components.model.MetaTableModel;
import com.vallaza.metastudio.model.partition.PartitionEntity;
import com.vallaza.metastudio.model.partition.PartitionEntityBusinessRule;
import com.vallaza.metastudio.model.partition.PartitionEntityDrivingTable;
import com.vallaza.metastudio.model.partition.PartitionInterim;
import com.vallaza.metastudio.util.EmptyMandatoryFieldException;
import com.vallaza.metastudio.util.MetaUtil;

import java.util.List;

public class PartitionEntityBusinessRulesModel  extends MetaTableModel {
    private static final long serialVersionUID = 1L;

    /**
     * The model can be owned by either a PartitionInterim or a PartitionEntity, but
     * deleteFromParent below casts the owner to PartitionEntity.
     */
    public PartitionEntityBusinessRulesModel(PartitionInterim interim, List data, String[] columnNames, int[] nonEditableColumns, int[] unblockedColumns) {
        super(interim, data, columnNames, nonEditableColumns, unblockedColumns);
    }

    public PartitionEntityBusinessRulesModel(PartitionEntity entity, List data, String[] columnNames, int[] nonEditableColumns, int[] unblockedColumns) {
        super(entity, data, columnNames, nonEditableColumns, unblockedColumns);
    }

    @Override
    public Class<?> getColumnClass(int c) {
        // Column 0 is typed Integer so the order cell holds a number; every other column,
        // including the derived use-interim flag, is String.
        switch (c) {
            case 0: return Integer.class;
            default: return String.class;
        }
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        PartitionEntityBusinessRule entry = (PartitionEntityBusinessRule) data.get(rowIndex);
        switch (columnIndex) {
            case 0: return new Integer(entry.getOrder());
            case 1: return  entry.getDrivingTableName();
            case 2: return  entry.getBusinessRuleName();
            case 4: return  entry.getBusinessRuleClause();
            // Each read reloads the driving tables and compares their aliases, ignoring case, with
            // this row's column 1 value. A table flag of "Y" in any case shows Yes and any other
            // flag shows No. For example, row alias "orders" against table alias "ORDERS" flagged
            // "y" shows Yes.
            case 3:{
                try {
                    List<PartitionEntityDrivingTable> listPartitionEntityDrivingTable = EntityObjectsSQL.loadXPDrivingTablesForEntity(entry.getParentPartitionEntity().getIdAsInt(),entry.getParentPartitionEntity().getSuperParentProductFamilyVersion().getIdAsInt());
                    for (PartitionEntityDrivingTable table : listPartitionEntityDrivingTable) {
                        if(table.getMetaTableAlias().equalsIgnoreCase((String)getValueAt(rowIndex, 1))){
                            return "Y".equalsIgnoreCase(table.getUseInterimProcessingYesNo())?"Yes":"No";
                        }
                    }
                } catch (Exception e) {
                    // A failed lookup is printed, and the cell shows the stored flag instead of failing
                    // the render.
                    e.printStackTrace();
                }
                // No matching driving table: fall back to the stored use-interim flag
                return entry.getUseInterim();
            }
            default: return null;
        }
    }

    @Override
    public void setValueAt(Object value, int row, int col){
        PartitionEntityBusinessRule entry = (PartitionEntityBusinessRule) data.get(row);
        switch (col) {
            case 0:
                // When the base class's order step returns true, the method leaves before the rule
                // is marked changed or any update is fired.
                if(stopAfterSetOrder(entry, value)){
                    return;
                }
                break;
            case 1:
                if (MetaUtil.equals(entry.getDrivingTableName(), value)) return;
                entry.setDrivingTableName(String.valueOf(value));
                // The entity table id is resolved from the new alias before the driving tables are
                // scanned, so both the alias and the id are already written if the scan later
                // fails.
                entry.setEntityTableId(EntityObjectsSQL.getXPEntityTableIdForMetaTableAlias(entry.getParentPartitionEntity().getIdAsInt(),entry.getDrivingTableName()));
                try {
                    List<PartitionEntityDrivingTable> listPartitionEntityDrivingTable = EntityObjectsSQL.loadXPDrivingTablesForEntity(entry.getParentPartitionEntity().getIdAsInt(),entry.getParentPartitionEntity().getSuperParentProductFamilyVersion().getIdAsInt());
                    for (PartitionEntityDrivingTable table : listPartitionEntityDrivingTable) {
                        if(table.getMetaTableAlias().equalsIgnoreCase((String)value)){
                            entry.setUseInterim(table.getUseInterimProcessingYesNo().equalsIgnoreCase("Y")?"Yes":"No");
                        }
                        setValueAt(entry.getUseInterim(), row, 3 );
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A failed load surfaces to the caller as a RuntimeException, and the earlier
                    // printed trace holds the cause.
                    throw new RuntimeException("Error Loading driving tables for Entity");
                }
                break;
            case 2:
                // This column has no equality check, so re-entering the same name still marks the
                // rule changed and fires an update.
                entry.setBusinessRuleName(String.valueOf(value));
                break;
            case 3: {
                if (MetaUtil.equals(entry.getUseInterim(), value))
                    return;
                entry.setUseInterim((String)value);
                break;
            }
            case 4:
                if (MetaUtil.equals(entry.getBusinessRuleClause(), value)) return;
                // The clause is stored trimmed, while the check above compares the untrimmed value
                // with the stored one.
                entry.setBusinessRuleClause(String.valueOf(value).trim());
                break;

        }
        // Every branch that does not return early ends here: the rule is flagged as changed and
        // only the edited cell is refreshed.
        entry.setChangedItself(true);
        fireTableCellUpdated(row, col);
    }


    protected void deleteFromParent(int objIndex){

        ((PartitionEntity) parentObject).removeBusinessRule(objIndex);
    }


    /**
     * Rows are checked in order, and the first missing or whitespace-only value throws. On each
     * row the driving table name is checked before the rule name.
     */
    public void checkValues() throws EmptyMandatoryFieldException {
        for (int i = 0; i < data.size(); i++) {
            PartitionEntityBusinessRule entry = (PartitionEntityBusinessRule) data.get(i);
            if (entry.getDrivingTableName() == null || entry.getDrivingTableName().trim().equals(""))
                throw new EmptyMandatoryFieldException("The ","DrivingTableName cannot be empty");
            if (entry.getBusinessRuleName() == null || entry.getBusinessRuleName().trim().equals(""))
                throw new EmptyMandatoryFieldException("The ","Name cannot be empty");
        }
    }

}
