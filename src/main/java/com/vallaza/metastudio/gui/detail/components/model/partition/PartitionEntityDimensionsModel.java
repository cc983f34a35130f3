/*
 * Adapts a PartitionEntity's dimension rows to a table model with columns for order, driving table
 * alias, rule name, dimension name, data type, parameters, use-interim flag and dimension rule.
 * The use-interim column is recomputed on each read from the driving tables that EntityObjectsSQL
 * loads. Picking a driving table resets the row's entity table id and use-interim flag. Picking a
 * dimension consults tableAliasToSelectedDimensionMap so one driving table alias does not repeat a
 * dimension across rows, then copies the data type and parameters from dimensionMap. Edits mark
 * the row changed and fire a cell update, and checkValues validates the mandatory columns.
 */
package com.vallaza.metastudio.gui.detail.components.model.partition;

import com.vallaza.metastudio.db.EntityObjectsSQL;
import com.vallaza.metastudio.gui.detail.components.model.MetaTableModel;
import com.vallaza.metastudio.gui.detail.components.partition.PartitionEntityDetailView;
import com.vallaza.metastudio.model.partition.PartitionEntity;
import com.vallaza.metastudio.model.partition.PartitionEntityDimensions;
import com.vallaza.metastudio.model.partition.PartitionEntityDrivingTable;
import com.vallaza.metastudio.util.EmptyMandatoryFieldException;
import com.vallaza.metastudio.util.MetaUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;

public class PartitionEntityDimensionsModel  extends MetaTableModel {
    private static final long serialVersionUID = 1L;
    private HashMap<String,Long> tableNameIdMap;


    /**
     * Supplies metaTableAliasToMetaTableIdMap, which turns a row's driving table alias into the
     * table id that keys the duplicate-dimension check.
     */
    private PartitionEntityDetailView entityDetailView ;
    /**
     * Read when a dimension is chosen: the first entry's key becomes the data type (column 4) and
     * its value becomes the parameters (column 5).
     */
    private Map<String,String> dimensionMap = new HashMap<String, String>();
    private Map<Long,String> drivingTableIdToInterimUsageMap = new HashMap<Long, String>();

    public PartitionEntityDimensionsModel(PartitionEntityDetailView entityDetailView,PartitionEntity entity, List data, String[] columnNames, int[] nonEditableColumns, int[] unblockedColumns){
        super(entity, data, columnNames, nonEditableColumns, unblockedColumns);
        this.entityDetailView=entityDetailView;
    }

    /**
     * The outer key is a meta table id, and the inner map goes from row index to the dimension
     * name chosen on that row; column 3 edits fill it.
     */
    public Map<Long, Map<Integer,String>> tableAliasToSelectedDimensionMap = new HashMap<Long, Map<Integer, String>>();

    @Override
    public Class<?> getColumnClass(int c) {
        return String.class;
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        PartitionEntityDimensions entry = (PartitionEntityDimensions) data.get(rowIndex);
        switch (columnIndex) {
            case 0: return new Integer(entry.getOrder());
            case 1: return entry.getDrivingTableName();
            case 2: return entry.getDimensionRuleName();
            case 3: return entry.getDimensionName();
            case 4: return entry.getDataType();
            case 5: return entry.getDimensionParameters();
            case 7: return entry.getDimensionRule();
            // Each read reloads the driving tables and matches column 1 ignoring case. If nothing
            // matches, or the load fails, the cell shows the dimension rule instead of Yes or No.
            case 6:{
               try {
                      List<PartitionEntityDrivingTable> listPartitionEntityDrivingTable = EntityObjectsSQL.loadXPDrivingTablesForEntity(entry.getParentPartitionEntity().getIdAsInt(),entry.getParentPartitionEntity().getSuperParentProductFamilyVersion().getIdAsInt());
                    for (PartitionEntityDrivingTable table : listPartitionEntityDrivingTable) {
                        if(table.getMetaTableAlias().equalsIgnoreCase((String)getValueAt(rowIndex, 1))){
                           return "Y".equalsIgnoreCase(table.getUseInterimProcessingYesNo())?"Yes":"No";
                        }
                    }
               } catch (Exception e) {
                 e.printStackTrace();
               }
               // No matching driving table: fall back to the dimension rule
               return entry.getDimensionRule();
            }
            default: return null;
        }
    }

    public void setValueAt(Object value, int row, int col){
        PartitionEntityDimensions entry = (PartitionEntityDimensions) data.get(row);

        // This runs before any column is handled. Whenever the incoming value differs from the
        // stored dimension name, the dimension id is reloaded from the stored name, not the new
        // value.
        if(!MetaUtil.equals(entry.getDimensionName(),value)){
            entry.setDimensionId(EntityObjectsSQL.loadXPEntityDimensionIdString(MetaUtil.getNotNullTrimmedString(entry.getDimensionName())));
        }

        switch (col) {
            case 0:
                // When the base class's order step returns true, the method leaves before the row
                // is marked changed or an update is fired.
                if(stopAfterSetOrder(entry,value)){
                    return;
                }
                break;
            case 1:
                if (MetaUtil.equals(entry.getDrivingTableName(), value)) return;
                entry.setDrivingTableName(String.valueOf(value));
                // The entity table id is resolved from the new alias before the scan, so it is
                // already written if loading the driving tables then throws.
                entry.setEntityTableId(EntityObjectsSQL.getXPEntityTableIdForMetaTableAlias(entry.getParentPartitionEntity().getIdAsInt(),entry.getDrivingTableName()));
                try {
                    List<PartitionEntityDrivingTable> listPartitionEntityDrivingTable = EntityObjectsSQL.loadXPDrivingTablesForEntity(entry.getParentPartitionEntity().getIdAsInt(),entry.getParentPartitionEntity().getSuperParentProductFamilyVersion().getIdAsInt());
                    for (PartitionEntityDrivingTable table : listPartitionEntityDrivingTable) {
                        if(table.getMetaTableAlias().equalsIgnoreCase( (String) value)){
                            entry.setUseInterim("Y".equalsIgnoreCase(table.getUseInterimProcessingYesNo())?"Yes":"No");
                        }
                        setValueAt(entry.getUseInterim(), row, 6 );
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A failed load surfaces to the caller as a RuntimeException after the printed
                    // trace.
                    throw new RuntimeException("Error Loading driving tables for Entity");
                }
                break;
            case 2:
                if (MetaUtil.equals(entry.getDimensionRuleName(), value)) return;
                entry.setDimensionRuleName(MetaUtil.getNotNullTrimmedString(value));
                break;
            case 3:{
                if(MetaUtil.equals(entry.getDimensionName(), value)) return;

                // With use-interim set to "Yes", a TIME dimension skips the duplicate check and is
                // not recorded in the map, so several rows of one alias can hold it.
                if(entry.getUseInterim().equalsIgnoreCase("Yes") && ((String) value).equalsIgnoreCase("TIME")){
                    // Do nothing
                } else {
                  try {
                      String metaTableNameForSelectedRow = String.valueOf(getValueAt(row,1));
                       // If the alias is missing from the view's map, unboxing the null result
                       // throws. The catch below only prints it, so the dimension is still stored
                       // without the check.
                       long metaTableId = entityDetailView.metaTableAliasToMetaTableIdMap.get(metaTableNameForSelectedRow);
                      Map<Integer,String>  rowToSelectedDimensionsForTableAlias = null;
                        rowToSelectedDimensionsForTableAlias = tableAliasToSelectedDimensionMap.get(metaTableId);
                      if(rowToSelectedDimensionsForTableAlias == null){
                          rowToSelectedDimensionsForTableAlias = new HashMap<Integer, String>();
                      }
                      Iterator<Map.Entry<Integer, String>> entries = rowToSelectedDimensionsForTableAlias.entrySet().iterator();
                      // For example, table id 10 holds {0:"REGION"} and row 2 picks "region". Row
                      // 0's alias is then read: if it still equals row 2's alias, an error dialog
                      // appears and nothing changes. If row 0 has since moved to another alias,
                      // its stale entry is removed and row 2 takes the dimension.
                      while (entries.hasNext()) {
                          Map.Entry<Integer, String> e = entries.next();
                          if(e.getValue().equalsIgnoreCase((String) value)){
                              int rowIndex = e.getKey();
                             if(((String)getValueAt(rowIndex, 1)).equalsIgnoreCase(metaTableNameForSelectedRow))
                                 {
                                     JOptionPane.showMessageDialog(null,"Dimension already used by driving table Alias. Please select some other dimension", "Informatica Enterprise Data Manager", JOptionPane.ERROR_MESSAGE);
                                     return;
                                 }
                              //If different table has selected same dimension , we can replace it, be do not allow table to repeat dimensions
                              entries.remove();
                              continue;
                          }
                      }
                      // The edited row is recorded, replacing any earlier dimension of that row,
                      // and the inner map is put back in case it was just created.
                      rowToSelectedDimensionsForTableAlias.put(row,String.valueOf(value));
                      tableAliasToSelectedDimensionMap.put(metaTableId,rowToSelectedDimensionsForTableAlias);
                  } catch (Exception e) {
                      e.printStackTrace();
                  }
               }

                // Name and id are stored whenever the duplicate check did not return early,
                // including when it was skipped or threw.
                entry.setDimensionName(MetaUtil.getNotNullTrimmedString(value));
                entry.setDimensionId(EntityObjectsSQL.loadXPEntityDimensionIdString(MetaUtil.getNotNullTrimmedString(value)));

                // Columns 4 and 5 are set through setValueAt, so each fires its own update. Which
                // entry counts as first follows the map's iteration order, so with a single entry
                // it is simply that entry.
                if(dimensionMap.size()>0) {
                    setValueAt(dimensionMap.keySet().iterator().next(), row, 4);
                    setValueAt(dimensionMap.values().iterator().next(), row, 5);
                }
                break;
            }
            case 4:
                if (MetaUtil.equals(entry.getDataType(), value)) return;
                entry.setDataType(MetaUtil.getNotNullTrimmedString(value));
                break;
            case 5:
                if (MetaUtil.equals(entry.getDimensionParameters(), value)) return;
                entry.setDimensionParameters(MetaUtil.getNotNullTrimmedString(value));
                break;
            case 6:
                    // This column has no equality check, so every write marks the row changed,
                    // including the ones made while a driving table is being picked.
                    entry.setUseInterim((String)value);
                    break;
            case 7:
                    if (MetaUtil.equals(entry.getDimensionRule(), value)) return;
                    entry.setDimensionRule(MetaUtil.getNotNullTrimmedString(value));
                    break;
        }
        entry.setChangedItself(true);
        fireTableCellUpdated(row, col);
    }


    protected void deleteFromParent(int objIndex){

        ((PartitionEntity) parentObject).removeEntityDimensions(objIndex);
    }


    /**
     * Rows are checked in order and the first empty or whitespace-only value throws: driving
     * table, then rule name, then dimension name. Data type and parameters are not checked.
     */
    public void checkValues() throws EmptyMandatoryFieldException {
        for (int i = 0; i < data.size(); i++) {
            PartitionEntityDimensions entry = (PartitionEntityDimensions) data.get(i);
            if (entry.getDrivingTableName() == null || entry.getDrivingTableName().trim().equals(""))
                throw new EmptyMandatoryFieldException("The ","DrivingTableName cannot be empty");
            if (entry.getDimensionRuleName() == null || entry.getDimensionRuleName().trim().equals(""))
                throw new EmptyMandatoryFieldException("The Name"," cannot be empty");
            if (entry.getDimensionName() == null || entry.getDimensionName().trim().equals(""))
                throw new EmptyMandatoryFieldException("The Dimension Name"," cannot be empty");
        }
    }


    public PartitionEntityDetailView getEntityDetailView() {
        return entityDetailView;
    }

    public void setEntityDetailView(PartitionEntityDetailView entityDetailView) {
        this.entityDetailView = entityDetailView;
    }

    public Map<String, String> getDimensionMap() {
        return dimensionMap;
    }

    public void setDimensionMap(Map<String, String> dimensionMap) {
        this.dimensionMap = dimensionMap;
    }


}
