/*
 * Handles clicks on the buttons around a detail table and applies them to the table's
 * MetaTableModel. Each instance is bound to one table, one action code (details, insert, up, down,
 * remove or search), an insert-type code and one detail view or panel. actionPerformed first
 * settles any cell edit in progress, then works through the action on the model or the view,
 * adjusting the local copy of the selected row indices as it goes. It ends by giving the table
 * focus and selecting those adjusted indices again, so after a move or insert the user's rows stay
 * highlighted.
 */
package com.vallaza.metastudio.gui.detail.components.util;

import com.vallaza.metastudio.MetaLogging;
import com.vallaza.metastudio.event.EventManager;
import com.vallaza.metastudio.event.ModelChangeEvent;
import com.vallaza.metastudio.gui.detail.components.AbstractDetailView;
import com.vallaza.metastudio.gui.detail.components.ArcEntityStepDetailView;
import com.vallaza.metastudio.gui.detail.components.ArcExtColumnParamDetailView;
import com.vallaza.metastudio.gui.detail.components.model.ArcEntityRefTableModel;
import com.vallaza.metastudio.gui.detail.components.model.ConstraintColumnsModel;
import com.vallaza.metastudio.gui.detail.components.model.MetaTableModel;
import com.vallaza.metastudio.gui.detail.components.model.TableConstraintsModel;
import com.vallaza.metastudio.gui.detail.components.model.partition.PartitionAddnlDrivingTblModel;
import com.vallaza.metastudio.gui.detail.components.model.subset.SubTableConstraintsModel;
import com.vallaza.metastudio.gui.detail.components.partition.PartitionDimensionDetailView;
import com.vallaza.metastudio.gui.detail.components.partition.PartitionEntityStepDetailView;
import com.vallaza.metastudio.gui.detail.components.partition.PartitionExtColumnParamDetailView;
import com.vallaza.metastudio.gui.detail.components.subset.SubTableDetailView;
import com.vallaza.metastudio.gui.wizard.panel.VirtualViewColumnsPanel;
import com.vallaza.metastudio.model.ModelObject;
import com.vallaza.metastudio.model.arc.ArcEntity;
import com.vallaza.metastudio.model.arc.ArcEntityRefTable;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JTable;

public class ButtonEditor implements ActionListener {
    /**
     * Action codes read by actionPerformed's switch; the arrays below group them into button sets,
     * in the order the buttons appear.
     */
    public static final int DETAILS=0;
    public static final int INSERT=1;
    public static final int UP=2;
    public static final int DOWN=3;
    public static final int REMOVE=4;
    public static final int SEARCH=5;

    public static final int[]INSERT_UP_DOWN_REMOVE={1,2,3,4};
    public static final int[]DETAILS_REMOVE={0,4};
    public static final int[]INSERT_SEARCH_REMOVE={1,5,4};
    public static final int[]REMOVE_ONLY={4};

    /**
     * Insert-type codes passed unchanged to MetaTableModel.insertRow, which chooses what kind of
     * row to create.
     */
    public static final int ArcParameter_INSERT = 0;
    public static final int ArcEntityStep_INSERT = 1;
    public static final int ArcEntityTable_INSERT = 2;
    public static final int ArcDefaultColumn_INSERT = 3;
    public static final int ArcInterimColumn_INSERT = 4;
    public static final int ArcInterimIndex_INSERT = 5;
    public static final int Constraint_INSERT = 6;
    public static final int RefConstraint_INSERT = 7;
    public static final int LOV_TABLE_INSERT = 8;
    public static final int DISPLAY_LOV_COLUMN_INSERT = 9;
    public static final int RETURN_LOV_COLUMN_INSERT = 10;
    public static final int ORDER_LOV_COLUMN_INSERT = 11;
    public static final int ArcSqlXRefMappings_INSERT = 12;
    public static final int ArcSqlParamsMappings_INSERT = 13;
    public static final int IlmLookupColumns_INSERT = 14;
    public static final int SubFilterColumns_INSERT = 15;
    public static final int SubExcludeConstraints_INSERT = 16;
    public static final int CONSTRAINT_COLUMN_INSERT = 17;
    public static final int PARENT_CONSTRAINT_COLUMN_INSERT = 18;
    public static final int ArcEntityStepParam_INSERT = 19;
    public static final int ArcRefTable_INSERT = 20;
    public static final int ArcXMLAPI_INSERT = 21;
    public static final int ArcAPIParam_INSERT = 22;
    public static final int ArcAddnlDrivingTbl_INSERT = 23;
    public static final int VIRT_VIEW_COLUMN_INSERT = 24;
    public static final int SUB_TABLE_DETAIL_VIEW_COLUMN_INSERT = 25;
    public static final int XP_ENTITY_TABLE_INSERT = 26;
    public static final int XP_BUSINESS_RULES_INSERT = 27;
    public static final int XP_DRIVING_TABLES_INSERT = 28;
    public static final int XP_ENTITY_DIMENSIONS_INSERT = 29;
    public static final int XP_ADDNL_DRIVING_TBL_INSERT = 30;
    public static final int XP_ENTITY_CONSTRAINTS_INSERT = 31;
    public static final int XP_ENTITY_CONSTRAINTS_INSERT_COPY = 32;
    public static final int XP_DIM_PARAMETERS_INSERT = 33;
    public static final int XP_INDEX_INSERT = 34;


    private JTable mainTable;
    private int btnAction;
    private int insertType;
    /**
     * Each constructor sets just one of these view fields and leaves the others null; INSERT
     * checks them in field order and uses the first non-null one, while DETAILS and SEARCH use
     * only component.
     */
    private AbstractDetailView component;
    private ArcEntityStepDetailView comp;
    private ArcExtColumnParamDetailView comp2;
    private VirtualViewColumnsPanel comp3;
    private SubTableDetailView comp4;
    private PartitionEntityStepDetailView comp5;
    private PartitionExtColumnParamDetailView comp6;
    private PartitionDimensionDetailView comp7;

    public ButtonEditor (JTable table, int action, int insertType, AbstractDetailView comp){
        mainTable = table;
        btnAction = action;
        this.insertType = insertType;
        this.component = comp;
    }

    public ButtonEditor (JTable table, int action, int insertType, ArcEntityStepDetailView comp){
        mainTable = table;
        btnAction = action;
        this.insertType = insertType;
        this.comp = comp;
    }

    public ButtonEditor (JTable table, int action, int insertType, ArcExtColumnParamDetailView comp){
        mainTable = table;
        btnAction = action;
        this.insertType = insertType;
        this.comp2 = comp;
    }

    public ButtonEditor (JTable table, int action, int insertType, PartitionExtColumnParamDetailView comp){
        mainTable = table;
        btnAction = action;
        this.insertType = insertType;
        this.comp6 = comp;
    }


    public ButtonEditor (JTable table, int action, int insertType, VirtualViewColumnsPanel comp){
        mainTable = table;
        btnAction = action;
        this.insertType = insertType;
        this.comp3 = comp;
    }

    public ButtonEditor (JTable table, int action, int insertType, SubTableDetailView comp){
        mainTable = table;
        btnAction = action;
        this.insertType = insertType;
        this.comp4 = comp;
    }
    public ButtonEditor (JTable table, int action, int insertType, PartitionEntityStepDetailView comp){
        mainTable = table;
        btnAction = action;
        this.insertType = insertType;
        this.comp5 = comp;
    }
    public ButtonEditor (JTable table, int action, int insertType, PartitionDimensionDetailView comp){
           mainTable = table;
           btnAction = action;
           this.insertType = insertType;
           this.comp7 = comp;
       }

    /**
     * Returns the model object behind the table's selected row, or null for a missing or empty
     * table. If the lookup fails, for example with no row selected, the exception is logged and
     * null is returned.
     */
    public ModelObject getSelectedObject (JTable table){
        if (table == null || table.getModel().getRowCount() <= 0)
            return null;

        try{
            return (ModelObject)((MetaTableModel)table.getModel()).getData().get(table.getSelectedRow());
        }catch(Exception ex){
            MetaLogging.error(getClass(), "getSelectedObject", ex);
        }
        return null;
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getSource() instanceof JButton){
            // An open cell editor must be closed first, so the model does not change under a cell
            // that is still being edited.
            if (mainTable.isEditing()){
                //For removing a row, in case something in the current row
                //is in edit mode, cancel the editing before removal.
                if (btnAction==REMOVE)
                    mainTable.getCellEditor().cancelCellEditing();
                else{
                    // stopCellEditing returns false when the edited value cannot be committed; the
                    // whole button action is then dropped and the editor stays open.
                    if (!mainTable.getCellEditor().stopCellEditing())
                        return;
                }
            }

            MetaTableModel model = (MetaTableModel)mainTable.getModel();
            // Working copy of the selection: each case shifts or replaces it, and the block after
            // the switch reselects whatever it holds.
            int[] selectedRows = mainTable.getSelectedRows();
            switch(btnAction){
                case DETAILS:
                    if (component != null)
                        component.showDetails();
                    // The activate event is fired even when no view is attached; its object is
                    // null if nothing is selected.
                    EventManager.fireEvent(new ModelChangeEvent(getSelectedObject(mainTable), ModelChangeEvent.TYPE_ACTIVATE));
                    break;
                case INSERT:
                    if (component != null){
                        // The new row goes just below the last selected row, or at index 0 with no
                        // selection. With rows {2, 5} selected, row is 5, insertion is at 6 and
                        // the selection becomes {6}.
                        int row = selectedRows.length > 0 ? selectedRows[selectedRows.length-1] : -1;

                        if (model instanceof ArcEntityRefTableModel){
                            // Reference tables are not inserted one row at a time; the list
                            // gathered by the model is stamped and the views are refreshed, and
                            // the selection is left as it was.
                            List<ArcEntityRefTable> refTablesList = ((ArcEntityRefTableModel) model).obtainRefTableData();
                            // Unmodified reference tables are numbered after the existing rows:
                            // with 3 rows and two unmodified tables, they get orders 4 and 5.
                            int rowCount = ((ArcEntityRefTableModel) model).getData() == null ? 0 :
                                    ((ArcEntityRefTableModel) model).getData().size();
                            ArcEntity arcEntity = (ArcEntity) ((ArcEntityRefTableModel) model).getParentObject();
                            int order;
                            if (refTablesList != null){
                                for (ArcEntityRefTable table : refTablesList){
                                   // Modified tables keep their order and are only flagged as
                                   // changed.
                                   if (table.isModified()){
                                        table.setChangedItself(true);
                                        table.setChangedChildren(true);
                                    }
                                    else {
                                        order = ++rowCount;
                                        table.setOrder(order);
                                        //Mark itself and its parent for updating
                                        table.setChangedItself(true);
                                        table.setChangedChildren(true);
                                    }
                                }
                            // Flagging the parent entity makes the ref-table changes be picked up
                            // through it; this only happens when the model returned a list.
                            arcEntity.setChangedChildren(true);
                            ((ArcEntityRefTableModel) model).fireTableDataChanged();
                            // The constraints table depends on the reference tables, so it is
                            // refreshed with them.
                            if (((ArcEntityRefTableModel) model).getConstraintsModel() != null) {
                                ((ArcEntityRefTableModel) model).getConstraintsModel().fireTableDataChanged();
                            }
                            }
                        }
                        else{
                            model.insertRow(row+1, component, insertType);
                            selectedRows = new int[]{row+1};
                        }
                    }
                    else if (comp != null){
                        int row = selectedRows.length > 0 ? selectedRows[selectedRows.length-1] : -1;
                        model.insertRow(row+1, comp, insertType);
                        selectedRows = new int[]{row+1};
                    }
                    else if (comp2 != null){
                        int row = selectedRows.length > 0 ? selectedRows[selectedRows.length-1] : -1;
                        model.insertRow(row+1, comp2, insertType);
                        selectedRows = new int[]{row+1};
                    }
                    else if (comp3 != null){
                        int row = selectedRows.length > 0 ? selectedRows[selectedRows.length-1] : -1;
                        model.insertRow(row+1, comp3, insertType);
                        selectedRows = new int[]{row+1};
                    }
                    else if (comp4 != null){
                        int row = selectedRows.length > 0 ? selectedRows[selectedRows.length-1] : -1;
                        model.insertRow(row+1, comp4, insertType);
                        selectedRows = new int[]{row+1};
                    }
                    else if (comp5 != null){
                        int row = selectedRows.length > 0 ? selectedRows[selectedRows.length-1] : -1;
                        model.insertRow(row+1, comp5, insertType);
                        selectedRows = new int[]{row+1};
                    }
                    else if (comp6 != null){
                        int row = selectedRows.length > 0 ? selectedRows[selectedRows.length-1] : -1;
                        model.insertRow(row+1, comp6, insertType);
                        selectedRows = new int[]{row+1};
                    }
                    else if (comp7 != null){
                           int row = selectedRows.length > 0 ? selectedRows[selectedRows.length-1] : -1;
                           model.insertRow(row+1, comp7, insertType);
                           selectedRows = new int[]{row+1};
                       }
                    break;
                case UP:
                    // After the model moves the rows up one place, each index is lowered by one so
                    // the same rows stay selected: {3, 4} becomes {2, 3}.
                    model.changeRowOrder(selectedRows, true);
                    for (int i=0; i<selectedRows.length; i++)
                        selectedRows[i] = selectedRows[i]-1;
                    // Constraint-column models also renumber their columns after a move.
                    if (model instanceof ConstraintColumnsModel) {
                        ((ConstraintColumnsModel) model).remapColumnsAfterUpOrDown();
                    }
                    break;
                case DOWN:
                    // Mirror of UP: indices are raised by one, so {3, 4} becomes {4, 5}.
                    model.changeRowOrder(selectedRows, false);
                    for (int i=0; i<selectedRows.length; i++)
                        selectedRows[i] = selectedRows[i]+1;

                    if (model instanceof ConstraintColumnsModel) {
                        ((ConstraintColumnsModel) model).remapColumnsAfterUpOrDown();
                    }
                    break;
                case REMOVE:
                    // Plain table-constraint models do not remove rows from here; the early return
                    // also skips the reselection below. The subset subclass is the exception and
                    // does delete.
                    if (model instanceof TableConstraintsModel && !(model instanceof SubTableConstraintsModel)){
                        return;
                    }
                    else{
                        // The additional-driving-table view is updated after the model, and is
                        // passed the same indices that were just deleted.
                        model.deleteRow(selectedRows);
                        if (model instanceof PartitionAddnlDrivingTblModel && (PartitionAddnlDrivingTblModel)model != null) {
                            System.out.println("removed the addnl driving table should refresh the combobox" +((PartitionAddnlDrivingTblModel)model).getEntityDetailView().getDrivingTableList().size());

                            ((PartitionAddnlDrivingTblModel)model).getEntityDetailView().removeAddnlDrivingTbl(selectedRows);
                        }

                        // The deleted positions are not reselected; -1 stands for no row.
                        selectedRows = new int[]{-1};
                        // Constraints shown beside reference tables are redrawn after a reference
                        // table is removed.
                        if (model instanceof ArcEntityRefTableModel && ((ArcEntityRefTableModel) model).getConstraintsModel() != null){
                            ((ArcEntityRefTableModel) model).getConstraintsModel().fireTableDataChanged();
                        }
                    }
                    break;
                case SEARCH:
                    // Only the AbstractDetailView form runs a search; with any other view attached
                    // the button only clears the selection as below.
                    if (component != null)
                        component.searchComponents(mainTable);
                    // The search may show fewer rows: rows past the shown ones are not selected
                    // again.
                    for (int i=0; i<selectedRows.length; i++)
                        if (selectedRows[i] >= mainTable.getRowCount())
                            selectedRows[i] = -1;
                    break;
            }

            // Reselection only happens while the model still has rows. addSelectionInterval adds
            // each index to the table's current selection rather than replacing it.
            if (model.getRowCount() > 0){
                mainTable.requestFocusInWindow();
                for (int i=0; i<selectedRows.length; i++)
                    mainTable.getSelectionModel().addSelectionInterval(selectedRows[i], selectedRows[i]);
            }
        }
    }
}
