/*
 * Backs an editable Swing table of the indexes of one partition table, one
 * PartitionEntityTableIndex per row, with columns for name, usage, temporary flag, index columns
 * and unique flag. Edits pass through setValueAt, which skips unchanged values and applies the
 * usage and temporary rules with dialogs. It then flags the entry and its parent table as changed
 * and fires a cell update. isCellEditable reads the temporary flag back through getValueAt to lock
 * the columns and unique cells. checkValues is the check over all rows before saving, and
 * deleteRow removes selected rows from the highest index down.
 */
package com.vallaza.metastudio.gui.detail.components.model.partition;

import com.vallaza.metastudio.gui.detail.components.model.MetaTableModel;
import com.vallaza.metastudio.gui.detail.components.partition.PartitionEntityDetailView;
import com.vallaza.metastudio.model.partition.PartitionEntity;
import com.vallaza.metastudio.model.partition.PartitionEntityTable;
import com.vallaza.metastudio.model.partition.PartitionEntityTableIndex;
import com.vallaza.metastudio.util.EmptyMandatoryFieldException;
import com.vallaza.metastudio.util.MetaUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JOptionPane;

public class PartitionTableIndexModel extends MetaTableModel {
    private PartitionEntityDetailView partitionEntityDetailView;
    /**
     * Keeps the answer from the last "make non-temporary" confirmation. isCellEditable locks
     * columns 3 and 4 on non-temporary rows whatever this holds.
     */
    private boolean yesOptionSelected = true ;

    /**
     * Usage values compared without regard to case in setValueAt, which refuses to give either of
     * them to a row while another row already holds one.
     */
    public final static String INDEX_USGAE_DEFAULT_VALUE = "Default Only";
    public final static String INDEX_USGAE_ALL_VALUE = "All";

    public PartitionTableIndexModel(PartitionEntityDetailView partitionEntityDetailView, PartitionEntity model, List<?> lIndexData, String[] columnNames,
            int[] nonEditableColumns) {
        super(model, lIndexData, columnNames, nonEditableColumns);
        this.partitionEntityDetailView = partitionEntityDetailView;
    }

    @Override
    public Class<?> getColumnClass(int c) {
        // Columns 2 and 4 report Boolean so a JTable shows them with its check box renderer and
        // editor; every other column is text.
        switch (c) {
            case 2:
                return Boolean.class;
            case 4:
                return Boolean.class;
            default:
                return String.class;
        }
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {

        // Row indexes map straight onto the data list, so rows appear in list order.
        PartitionEntityTableIndex entry = (PartitionEntityTableIndex) data.get(rowIndex);
        switch (columnIndex) {
            case 0:
                return entry.getIndexName();
            case 1:
                return entry.getIndexUsage();
            case 2:
                return entry.getIsTemporary();
            case 3:
                return entry.getIndexColumns();
            case 4:
                return entry.getIsUnique();
            default:
                return null;
        }
    }

    @Override
    public void setValueAt(Object value, int row, int col) {
        PartitionEntityTableIndex entry = (PartitionEntityTableIndex) data.get(row);
        switch (col) {
            case 0:
                // Each case returns early on an unchanged value, so entering the same text again
                // neither marks the entry changed nor fires an event.
                if (MetaUtil.equals(entry.getIndexName(), value)) {
                    return;
                }
                entry.setIndexName((String) value);
                break;
            case 1: {
                if (MetaUtil.equals(entry.getIndexUsage(), value)) {
                    return;
                }                 
                // Counts other rows whose usage is already Default Only or All, ignoring case. It only
                // counts when the table has more than one row and the new value is one of those
                // two options.
                int indexUsageCount = 0;
                if(data.size() > 1 && (INDEX_USGAE_DEFAULT_VALUE.equalsIgnoreCase((String) value) || INDEX_USGAE_ALL_VALUE.equalsIgnoreCase((String) value))) {
                    // The edited row is skipped by reference, so a row can switch itself between
                    // Default Only and All.
                    for (PartitionEntityTableIndex  partitionEntityTableIndex: (ArrayList<PartitionEntityTableIndex>) data) {
                        if(partitionEntityTableIndex != entry && partitionEntityTableIndex.getIndexUsage() != null && (INDEX_USGAE_DEFAULT_VALUE.equalsIgnoreCase(partitionEntityTableIndex.getIndexUsage())
                                 || INDEX_USGAE_ALL_VALUE.equalsIgnoreCase(partitionEntityTableIndex.getIndexUsage())))
                            indexUsageCount++;
                    }
                 }
                
                // For example, with another row at "All", setting this row to "default only" gives
                // a count of 1 and the error dialog; setting it to any other usage skips the scan
                // and stores the value.
                if(indexUsageCount > 0) {
                    JOptionPane.showMessageDialog(null, "You can only register one index for default segment optimization, either with the option Default Only or All.",
                            "Catalog Workbench", JOptionPane.ERROR_MESSAGE);
                    // The stored usage is left as it was, yet control still reaches the change
                    // flags and cell update after the switch.
                    entry.setIndexUsage(entry.getIndexUsage());
                } else {
                    entry.setIndexUsage((String) value);
                }
                break;
            }
            case 2:
                if (entry.getIsTemporary() == (Boolean) value) {
                    return;
                }
                // The flag is stored before the dialog, so a No answer has to write true back.
                entry.setIsTemporary((Boolean) value);
                if(!(Boolean) value) {              
                    int answer = JOptionPane.showConfirmDialog( 
                            null, 
                            "Marking an Index as Unique and specifying the columns for Index is allowed only for Temporary Index. Continue making this Index as Non-Temporary?", "Alert!",
                            JOptionPane.YES_NO_OPTION);
                    // Yes clears the index columns and the unique flag through nested setValueAt
                    // calls, each running its own case and change flags.
                    if (answer == JOptionPane.YES_OPTION) {
                        yesOptionSelected = true ;
                        setValueAt("", row, 3);
                        setValueAt(false, row, 4);
                    }
                    else {
                        yesOptionSelected = false ; 
                        // This nested call takes the true branch, so no second dialog appears, and
                        // it restores the temporary flag.
                        setValueAt(true, row, col);
                    }
                }
                break;
            case 3:
                if (MetaUtil.equals(entry.getIndexColumns(), value)) {
                    return;
                }
                entry.setIndexColumns((String) value);
                break;
            case 4:
                if (entry.getIsUnique() == (Boolean) value) {
                    return;
                }
                entry.setIsUnique((Boolean) value);
                break;
        }
        // Marking the parent table as well lets a change in one index row register on the table
        // that owns it.
        entry.setChangedItself(true);
        entry.getParentPartitionEntityTable().setChangedItself(true);
        // Only entries whose created flag is false also get the updated flag.
        if (!entry.isCreated() && col != -1) {
            entry.setUpdated(true);
        }
        fireTableCellUpdated(row, col);
    }

    @Override
    protected void deleteFromParent(int objIndex) {
        ((PartitionEntityTable) parentObject).removeTableIndex(objIndex);    
    }

    @Override
    public void checkValues() throws EmptyMandatoryFieldException {

        // Holds the trimmed column list of each temporary index, in row order, for the duplicate
        // check after the loop.
        List<List<String>> lstOfListOfColumn = new ArrayList<List<String>>();
        for (int i = 0, c = data.size(); i < c; i++) {
            PartitionEntityTableIndex entry = (PartitionEntityTableIndex) data.get(i);

            // Rows are checked in order and the first failure throws, so a blank usage on any row
            // ends the check before later rows are seen.
            if ((entry.getIndexUsage() == null) || ((entry.getIndexUsage().trim().equals("")))) {
                throw new EmptyMandatoryFieldException("The ", "Index Usage column cannot be empty");
            }

            // A null temporary flag counts as non-temporary, so such rows need no columns and take
            // no part in the duplicate check.
            if ((entry.getIsTemporary() != null) && (entry.getIsTemporary())) {

                if ((entry.getIndexColumns() == null) || (entry.getIndexColumns().equalsIgnoreCase(""))) {
                    throw new EmptyMandatoryFieldException("Index Columns cannot be empty for Temporary Index ", "'"
                            + entry.getIndexName() + "'");
                }

                // Example: "A, B" and "A,B" both become [A, B] after the trims and count as
                // duplicates, while "B,A" differs because list equality keeps order.
                String[] columnArray = entry.getIndexColumns().split(",");
                List<String> lstColumnsSpace = Arrays.asList(columnArray);
                List<String> lstColumns = new ArrayList<String>(10);
                for (String column : lstColumnsSpace) {
                    lstColumns.add(column.trim());
                }
                lstOfListOfColumn.add(lstColumns); // Collecting all list of columns to check the duplicates

            }

        }
        if (lstOfListOfColumn.size() > 1) {
            for (int i = 0; i < lstOfListOfColumn.size(); i++) {
                // Each pair of lists is compared once, and the first equal pair throws.
                for (int j = i + 1; j < lstOfListOfColumn.size(); j++) {

                    if (lstOfListOfColumn.get(i).equals(lstOfListOfColumn.get(j))) {
                        throw new EmptyMandatoryFieldException(
                                "Same columns with same order cannot be used for more than one Index", " ");
                    }
                }
            }
        }
    }

    @Override
    public void deleteRow(int[] rowInt) {
        System.out.println("deleteing row "+rowInt[0]);
        // Sorting a copy leaves the caller's array untouched; going from the highest row down
        // keeps lower indexes valid, so selecting rows 3 and 1 deletes row 3 first.
        int[] sortedRows = rowInt.clone();
        Arrays.sort(sortedRows);
        for(int i = sortedRows.length - 1; i >= 0; i--) {
            int rowIndex = sortedRows[i];
            System.out.println(rowIndex);
        deleteEachRow(rowIndex);
        }
    }
    /**
     * Removes one row through its parent table and flags the owning partition entity as having
     * changed children before firing the row-deleted event.
     */
    public void deleteEachRow(int index) {
        System.out.println(((PartitionEntityTableIndex)data.get(index)).getParentPartitionEntityTable().getName());
        PartitionEntityTableIndex partitionEntityTableIndex = (PartitionEntityTableIndex) data.get(index);
        System.out.println(partitionEntityTableIndex.getIndexName());
        ((PartitionEntityTableIndex)data.get(index)).getParentPartitionEntityTable().getParentPartitionEntity().setChangedChildren(true);
        ((PartitionEntityTableIndex)data.get(index)).getParentPartitionEntityTable().removeEntityTableIndex(index);
        fireTableRowsDeleted(index,index);
        System.out.println("row deleted");
    }

    @Override
    public int getOrderColumnIndex() {
        // Returns -1 in place of a column index, as no column of this model holds an order.
        return -1;
    }
    
    @Override
    public boolean isCellEditable(int row, int col) {
        //Note that the data/cell address is constant,
        //no matter where the cell appears onscreen.
        Boolean value  = (Boolean)getValueAt(row, 2);
        // A non-temporary row keeps columns 3 and 4 read-only.
        if(!value) {
            System.out.println("slected"+yesOptionSelected);
            if (col ==3 || col == 4 )
                return false;
        }
        // Temporary rows, and the other columns of any row, fall back to the inherited check.
        return super.isCellEditable(row, col);
    }

}
