/*
 * Shows one ArcEntity as a tabbed Swing editor. The public constructor fills the widgets from the
 * entity in init, then buildTabs adds the General Information, Parameters and Steps tabs;
 * Reference Tables, Entity Constraints and Additional Driving Tables are added only when the
 * frame's current tree is an XMLArchiveTree. Each list tab wraps one of the entity's lists in a
 * MetaTable model, and its row buttons call back into createModelObject with a data-type code (0,
 * 1, 20 or 23) to make new rows. applyValues commits cell edits and writes the name and
 * description back to the entity, and the default-steps button calls it before regenerating steps.
 * buildTab4 must run before buildTab5, which links refTabModel to the constraints model.
 */
package com.vallaza.metastudio.gui.detail.components;

import com.vallaza.amplatform.exception.AMException;
import com.vallaza.metastudio.MetaLogging;
import com.vallaza.metastudio.db.EntityObjectsSQL;
import com.vallaza.metastudio.event.EventManager;
import com.vallaza.metastudio.event.StatusEvent;
import com.vallaza.metastudio.gui.MetaMainFrame;
import com.vallaza.metastudio.gui.detail.components.model.ArcAddnlDrivingTblModel;
import com.vallaza.metastudio.gui.detail.components.model.ArcEntityParametersModel;
import com.vallaza.metastudio.gui.detail.components.model.ArcEntityRefTableModel;
import com.vallaza.metastudio.gui.detail.components.model.ArcEntityStepsModel;
import com.vallaza.metastudio.gui.detail.components.model.ArcXMLEntityConstraintsModel;
import com.vallaza.metastudio.gui.detail.components.model.MetaTable;
import com.vallaza.metastudio.gui.detail.components.model.MetaTableModel;
import com.vallaza.metastudio.gui.detail.components.util.BuildJComponentHelper;
import com.vallaza.metastudio.gui.detail.components.util.ButtonEditor;
import com.vallaza.metastudio.gui.detail.components.util.ButtonRenderer;
import com.vallaza.metastudio.gui.detail.components.util.ComponentsUtils;
import com.vallaza.metastudio.gui.detail.components.util.DocumentValidationFilter;
import com.vallaza.metastudio.gui.detail.components.util.LovSecurityComboEditor;
import com.vallaza.metastudio.gui.detail.components.util.NameAndStringEditor;
import com.vallaza.metastudio.gui.detail.components.util.PopupCellEditor;
import com.vallaza.metastudio.gui.detail.components.util.TableCellStringEditor;
import com.vallaza.metastudio.gui.tree.XMLArchiveTree;
import com.vallaza.metastudio.gui.util.GridBagFactory;
import com.vallaza.metastudio.model.ModelObject;
import com.vallaza.metastudio.model.OrderedChangeableObject;
import com.vallaza.metastudio.model.am.Table;
import com.vallaza.metastudio.model.arc.ArcAdditionalDrivingTbl;
import com.vallaza.metastudio.model.arc.ArcEntity;
import com.vallaza.metastudio.model.arc.ArcEntityParameter;
import com.vallaza.metastudio.model.arc.ArcEntityRefTable;
import com.vallaza.metastudio.model.arc.ArcEntityStep;
import com.vallaza.metastudio.model.arc.ArcStep;
import com.vallaza.metastudio.util.MetaException;
import com.vallaza.metastudio.util.MetaUtil;

import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;

/**
 * Builds its tabs through the superclass's add and addComponent helpers, and is the callback
 * target passed to addActionBtnComponent for creating new rows.
 */
public class ArcEntityDetailView extends AbstractDetailView {

    private static final long serialVersionUID = 1L;
    /**
     * Shown by the default-steps button when the entity has no interim tables.
     */
    private static final String MSG_STEPS_NO_INTERIM = "You must create at least one interim table before generating steps.";
    /**
     * Confirmation asked only when the entity already has steps.
     */
    private static final String MSG_STEPS_CONFIRM = "Permanently replace the existing steps with the default steps?";
    private static final String MSG_STEPS_SUCCESS = "Default steps created.";
    /**
     * The edited entity; every tab reads its lists from here, and applyValues writes back into it.
     */
    protected ArcEntity entity;
    private JLabel lId;
    private JLabel tId;
    private JLabel lName;
    private JTextField tName;
    private JLabel lDescription;
    private JTextField tDescription;
    private JLabel lDrivingTable;
    private JTextField tDrivingTable;
    private JCheckBox cbExcludeFromRestore;
    private MetaTable tblParameters;
    private MetaTable tblSteps;
    private MetaTable tblRefTables;
    private ArrayList<ArcStep> steps;
    /**
     * Set as a side effect of getTableNameFromId and returned from it.
     */
    private String tableName = null;
    /**
     * Created enabled; buildSection2 may disable it before deciding whether to attach its
     * listener.
     */
    private JButton btnGenerateSteps = new JButton("Insert default steps");
    private ArcEntityRefTableModel refTabModel = null;
    private MetaTableModel addnlDrivingTblTabModel = null;
    private ArcXMLEntityConstraintsModel entityConstraintsModel = null;
    private MetaTable tblAddtnlDrivingTables;
    private MetaTable tblEntityConstraints;
    private JPanel btnPanel;
    /**
     * Shared with TableLookupActionListener, which replaces cmbModel each time the combo fires.
     */
    private JComboBox cmbTblNames;
    private DefaultComboBoxModel cmbModel;
    /**
     * Maps table name to id for the Additional Driving Tables tab; the combo listener reads it but
     * never changes it.
     */
    private HashMap<String, Long> tables;

    /**
     * Unlike the public constructor, this one neither stores the entity nor calls init or
     * buildTabs, so the array passed to setComponentBlocking holds whatever those fields contain
     * at this point.
     */
    protected ArcEntityDetailView(MetaMainFrame parentFrame, ModelObject mobj) {
        super(parentFrame, mobj);
        // Both branches block the same components, so they are blocked when isBlocking is set or
        // when the XML archive tree is showing; the reference, constraints and additional driving
        // table tabs are not in the list.
        if (isBlocking) {
            setComponentBlocking(new JComponent[] {tName, tDescription, cbExcludeFromRestore, btnGenerateSteps,
                    tblParameters, tblSteps});
        } else if (parentFrame.getCurrentTree() instanceof XMLArchiveTree) {
            setComponentBlocking(new JComponent[] {tName, tDescription, cbExcludeFromRestore, btnGenerateSteps,
                    tblParameters, tblSteps});
        }

    }

    /**
     * The order matters: init creates the widgets and buildTabs places them, and both must run
     * before setComponentBlocking receives the widget references.
     */
    public ArcEntityDetailView(MetaMainFrame parentFrame, ArcEntity entity) {
        super(parentFrame, entity);
        this.entity = entity;
        init();
        buildTabs(parentFrame);

        if (isBlocking) {
            setComponentBlocking(new JComponent[] {tName, tDescription, cbExcludeFromRestore, btnGenerateSteps,
                    tblParameters, tblSteps});
        } else if (parentFrame.getCurrentTree() instanceof XMLArchiveTree) {
            setComponentBlocking(new JComponent[] {tName, tDescription, cbExcludeFromRestore, btnGenerateSteps,
                    tblParameters, tblSteps});
        }

    }

    /**
     * Creates the General Information widgets from the entity's current values; the name and
     * description fields get length filters built with 50 and 240.
     */
    protected void init() {
        lId = new JLabel("ID");
        tId = new JLabel(MetaUtil.getNotNullTrimmedString(entity.getId()));

        lName = new JLabel("Name");
        tName = new JTextField(entity.getName());
        ComponentsUtils.createAbstractDocument(tName).setDocumentFilter(new DocumentValidationFilter(50));

        lDescription = new JLabel("Description");
        tDescription = new JTextField(entity.getDescription());
        ComponentsUtils.createAbstractDocument(tDescription).setDocumentFilter(new DocumentValidationFilter(240));
        lDrivingTable = new JLabel("Driving Table");
        // Resolves the entity's driving table id to a name and shows it read-only.
        tableName = getTableNameFromId(entity);
        tDrivingTable = new JTextField(tableName);

        tDrivingTable.setEditable(false);

    }

    /**
     * Tabs are added in call order, so their position follows the order of these calls; buildTab4
     * runs before buildTab5, which needs refTabModel.
     */
    @Override
    protected void buildTabs(MetaMainFrame parentFrame) {
        add("General Information", buildTab1());
        add("Parameters", buildTab2());
        add("Steps", buildTab3());
        // extra tabs only in the XML archive tree
        if (parentFrame.getCurrentTree() instanceof XMLArchiveTree) {
            add("Reference Tables", this.buildTab4(parentFrame));
            add("Entity Constraints", this.buildTab5(parentFrame));
            add("Additional Driving Tables", buildTab6(parentFrame));
        }

    }

    /**
     * Lays out four label and field rows in a GridBagLayout, then closes with an empty label and a
     * panel that take the cLabel and cFull constraints.
     */
    private JPanel buildTab1() {

        GridBagLayout gridbag = new GridBagLayout();
        JPanel firstTabPanel = new JPanel(gridbag);

        addComponent(lId, firstTabPanel, gridbag, cLabel);
        addComponent(tId, firstTabPanel, gridbag, cText);

        addComponent(lName, firstTabPanel, gridbag, cLabel);
        addComponent(tName, firstTabPanel, gridbag, cText);

        addComponent(lDescription, firstTabPanel, gridbag, cLabel);
        addComponent(tDescription, firstTabPanel, gridbag, cText);

        addComponent(lDrivingTable, firstTabPanel, gridbag, cLabel);
        addComponent(tDrivingTable, firstTabPanel, gridbag, cText);

        addComponent(new JLabel(), firstTabPanel, gridbag, cLabel);
        addComponent(new JPanel(), firstTabPanel, gridbag, cFull);

        return firstTabPanel;
    }

    // Reference tables tab with an order column.
    private JPanel buildTab4Original(MetaMainFrame parentFrame) {
        JPanel fourthTabPanel = new JPanel(new BorderLayout());

        ArrayList<ArcEntityRefTable> refTablesList = entity.getEntityRefTables();

        refTabModel = new ArcEntityRefTableModel(parentFrame, entity, refTablesList, new String[] {"Order", "Table",
                "Where Clause"}, new int[] {0});
        tblRefTables = new MetaTable(refTabModel);
        tblRefTables.setColumnSize(new int[] {0});

        PopupCellEditor popupEditor = new PopupCellEditor(parentFrame, isBlocking, new String[] {"Where Clause"},
                new int[] {2});

        tblRefTables.getColumnModel().getColumn(2).setCellEditor(popupEditor);

        tblRefTables.getColumnModel().getColumn(1).setCellEditor(new NameAndStringEditor(30, refTablesList, false));

        fourthTabPanel.add(new JScrollPane(tblRefTables), BorderLayout.CENTER);
        addActionBtnComponent(tblRefTables, ButtonEditor.INSERT_UP_DOWN_REMOVE, fourthTabPanel, 20, this);

        return fourthTabPanel;

    }

    /**
     * Builds the Reference Tables tab over the entity's reference table list, with columns Table
     * and Where Clause.
     */
    private JPanel buildTab4(MetaMainFrame parentFrame) {
        JPanel fourthTabPanel = new JPanel(new BorderLayout());

        ArrayList<ArcEntityRefTable> refTablesList = entity.getEntityRefTables();
        
        // params: parentFrame, entity, refTablesList, columnsNames, intArray 
        refTabModel = new ArcEntityRefTableModel(parentFrame, entity, refTablesList, new String[] {"Table",
                "Where Clause"}, new int[] {});
        tblRefTables = new MetaTable(refTabModel);
        tblRefTables.setColumnSize(new int[] {});  // there is no order column here

        // The index array {1} names the Where Clause column that this popup edits, matching the
        // column it is installed on below.
        PopupCellEditor popupEditor = new PopupCellEditor(parentFrame, isBlocking, new String[] {"Where Clause"},
                new int[] {1});

        tblRefTables.getColumnModel().getColumn(1).setCellEditor(popupEditor);

        // Edits table names in column 0; the editor is given the same list the model shows.
        tblRefTables.getColumnModel().getColumn(0).setCellEditor(new NameAndStringEditor(30, refTablesList, false));

        fourthTabPanel.add(new JScrollPane(tblRefTables), BorderLayout.CENTER);
        // Data type 20 makes the insert button call createModelObject, which returns a new
        // ArcEntityRefTable.
        addActionBtnComponent(tblRefTables, ButtonEditor.INSERT_UP_DOWN_REMOVE, fourthTabPanel, 20, this); // entity ref table = 20

        return fourthTabPanel;

    }    

    /**
     * Builds the Additional Driving Tables tab: the names in the tables map fill a combo used as
     * the editor for column 0, and one popup editor serves both where-clause columns.
     */
    private JPanel buildTab6(MetaMainFrame parentFrame) {
        
        JPanel sixthTabPanel = new JPanel(new BorderLayout());

        ArrayList<ArcAdditionalDrivingTbl> drivTblList = entity.getAdditionalDrivingTbls();
        
        // Starts as an empty map so the combo and model still get a map when the load below
        // throws.
        tables = new HashMap<String, Long>();
        
        try {
            // Maps table name to id for this entity and its product family version. On failure the
            // exception is only printed and tables stays empty.
            tables = EntityObjectsSQL.loadAddnlDrvngTblsTab(entity.getIdAsInt(),entity.getSuperParentProductFamilyVersion().getIdAsInt());
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        addnlDrivingTblTabModel = new ArcAddnlDrivingTblModel(parentFrame, entity, drivTblList, tables,
                new String[] {"Table", "To Entity Driving Table Where Clause","From Entity Driving Table Where Clause"}, new int[] {});
        
        tblAddtnlDrivingTables = new MetaTable(addnlDrivingTblTabModel);
        tblAddtnlDrivingTables.setColumnSize(new int[] {});
        
        // combo
        Object[] tableNames = sortMapKeys(tables);
        
        cmbTblNames = new JComboBox();
        cmbModel = new DefaultComboBoxModel(tableNames);
        cmbTblNames.setModel(cmbModel);
        // Each action on the combo rebuilds its list without the tables already in use; see
        // TableLookupActionListener.
        cmbTblNames.addActionListener(new TableLookupActionListener ());
        
        tblAddtnlDrivingTables.getColumnModel().getColumn(0).setCellEditor(new DefaultCellEditor(cmbTblNames));
        
        // The index array {1, 2} matches the two columns this single editor is installed on.
        PopupCellEditor popupEditor = new PopupCellEditor(parentFrame, isBlocking, new 
                String[] {"To Entity Driving Table Where Clause","From Entity Driving Table Where Clause"} , new int[] {1,2});
        
        tblAddtnlDrivingTables.getColumnModel().getColumn(1).setCellEditor(popupEditor);
        tblAddtnlDrivingTables.getColumnModel().getColumn(2).setCellEditor(popupEditor);

        sixthTabPanel.add(new JScrollPane(tblAddtnlDrivingTables),BorderLayout.CENTER); 
        // Data type 23 makes new rows come from createModelObject as ArcAdditionalDrivingTbl
        // objects.
        addActionBtnComponent(tblAddtnlDrivingTables, ButtonEditor.INSERT_UP_DOWN_REMOVE, sixthTabPanel, 23, this); // driving table = 23
        
        return sixthTabPanel;
    }
        
    /**
     * Builds the Entity Constraints tab over the entity's XML constraints; rows can only be
     * removed, and no data-type code is passed, so createModelObject is never asked for one of
     * these rows.
     */
    private JPanel buildTab5(MetaMainFrame parentFrame) {
        JPanel fifthTabPanel = new JPanel(new BorderLayout());

        entityConstraintsModel = new ArcXMLEntityConstraintsModel(parentFrame, entity, entity
                .getXmlConstraints(), new String[] {"Child Table", "Constraint", "Parent Table"},
                new int[] {});
        
        tblEntityConstraints= new MetaTable(entityConstraintsModel);
        tblEntityConstraints.setColumnSize(new int[] {});

        fifthTabPanel.add(new JScrollPane(tblEntityConstraints), BorderLayout.CENTER);
        addActionBtnComponent(tblEntityConstraints, ButtonEditor.REMOVE_ONLY, fifthTabPanel);
        // refTabModel is null until buildTab4 runs, so calling this method first would throw a
        // NullPointerException.
        refTabModel.setConstraintsModel(entityConstraintsModel);
        return fifthTabPanel;
    }
    
    
    // Additional driving table combo listener
    class TableLookupActionListener implements ActionListener{
        public void actionPerformed(ActionEvent e) {
            // remove the tables already used as additional driving tables
            ArrayList<ArcAdditionalDrivingTbl> existingDrivingTbls = entity.getAdditionalDrivingTbls();
            // Works on a copy so that the shared tables map keeps every loaded name.
            HashMap<String, Long> availableTables = new HashMap<String, Long>(tables);
            
            for(ArcAdditionalDrivingTbl addnlDrvTbl : existingDrivingTbls ) {
                
                // Removes names from a copy of the tables map, so a table returns to the combo
                // once its row is removed again.
                availableTables.remove(addnlDrvTbl.getMetaTableName());
            }
            
            // Example: with tables A, B and C loaded and B already used, the combo is rebuilt to
            // hold A and C.
            Object[] tableNames = sortMapKeys(availableTables);
            
            cmbModel = new DefaultComboBoxModel(tableNames);
            cmbTblNames.setModel(cmbModel);
        }
    }

    /**
     * Builds the Parameters tab over the entity's parameter list, with combo editors for data type
     * and security group.
     */
    private JPanel buildTab2() {

        JPanel secondTabPanel = new JPanel(new BorderLayout());

        ArrayList<ArcEntityParameter> paramList = entity.getParameters();
        MetaTableModel parameterTabModel = new ArcEntityParametersModel(entity, paramList, new String[] {"Order",
                "Column", "Name", "Data type", "Required", "List Of Values", "Security group"}, new int[] {0});

        tblParameters = new MetaTable(parameterTabModel);
        tblParameters.setColumnSize(new int[] {0,4});

        // Column names are edited against the parameter list itself, with 30 passed as the limit.
        tblParameters.getColumnModel().getColumn(1).setCellEditor(new NameAndStringEditor(30, paramList, false));
        tblParameters.getColumnModel().getColumn(2).setCellEditor(new TableCellStringEditor(50));

        BuildJComponentHelper.buildComboBoxInTable(tblParameters, 3, ArcEntityParameter.getAllDataTypes());
        BuildJComponentHelper.buildComboBoxInTable(tblParameters, 6, entity.getAllSecurityGroups());

        // Installed after the combo built on the line above, so this editor replaces any editor
        // that call placed on column 6.
        tblParameters.getColumnModel().getColumn(6).setCellEditor(new LovSecurityComboEditor(tblParameters,
                entity.getAllSecurityGroups().toArray()));

        secondTabPanel.add(new JScrollPane(tblParameters), BorderLayout.CENTER);
        // Data type 0 makes inserted rows new ArcEntityParameter objects.
        ButtonRenderer btnrenderer = addActionBtnComponent(tblParameters, ButtonEditor.INSERT_UP_DOWN_REMOVE, secondTabPanel, 0, this);
        
        // In the XML archive tree every row button is disabled, so parameters cannot be added,
        // moved or removed there.
        if (parentFrame.getCurrentTree() instanceof XMLArchiveTree ) {
            disabledAllBtns(btnrenderer);
        }
        return secondTabPanel;

    }

    /**
     * Disables every button that the renderer reports for its table.
     */
    void disabledAllBtns(ButtonRenderer btnrenderer) {
        com.vallaza.metastudio.gui.detail.components.util.ButtonRenderer.ImageIconBtn[] imgBtns = btnrenderer
                .getTableBtns();
        for( int i = 0; i < imgBtns.length; i++ ){
            imgBtns[i].setEnabled(false);
        }
    }

    /**
     * This method builds tab number 3.
     * 
     * @return
     */
    private JPanel buildTab3() {

        JPanel fourthTabPanel = new JPanel(new BorderLayout());


        MetaTableModel model = new ArcEntityStepsModel(entity, entity.getSteps(), new String[] {"Order", "Action",
                "Interim table", "Entity table", "Procedure", "Business Rule Order", "Enabled"}, new int[] {0});
        tblSteps = new MetaTable(model);

        // Local array that hides the steps field; if loading throws MetaException it stays empty,
        // and the Action combo has no entries.
        Object[] steps = new Object[0];
        try {
            steps = ArcStep.getAllSteps().toArray();
        } catch (MetaException e) {
            e.printStackTrace();
        }

        JComboBox cmbSteps = new JComboBox();
        // Local model that hides the cmbModel field, so the additional driving tables combo is not
        // affected.
        DefaultComboBoxModel cmbModel = new DefaultComboBoxModel(steps);
        cmbSteps.setModel(cmbModel);
        // Picking CALL API in this combo opens the step's own detail view; see
        // CallAPIActionListener.
        cmbSteps.addActionListener(new CallAPIActionListener());

        tblSteps.getColumnModel().getColumn(1).setCellEditor(new DefaultCellEditor(cmbSteps));
        tblSteps.getColumnModel().getColumn(4).setCellEditor(new TableCellStringEditor(1000));
        tblSteps.setColumnSize(new int[] {0, 5, 6});
        
        JScrollPane tab3scrollPane = new JScrollPane(tblSteps); 
        fourthTabPanel.add(tab3scrollPane, BorderLayout.CENTER);
        // Data type 1 makes inserted rows new ArcEntityStep objects.
        ButtonRenderer btnrenderer = addActionBtnComponent(tblSteps, ButtonEditor.INSERT_UP_DOWN_REMOVE, fourthTabPanel, 1, this);
        fourthTabPanel.add(buildSection2(), BorderLayout.PAGE_END);
        
        if (parentFrame.getCurrentTree() instanceof XMLArchiveTree ) {
            disabledAllBtns(btnrenderer);
        }
        
        return fourthTabPanel;
    }

    /**
     * This method creates the second section of the tab number 3.
     * 
     * @return
     */
    private JPanel buildSection2() {

        GridBagLayout gridbag = new GridBagLayout();
        JPanel section2Panel = new JPanel(gridbag);

        // Loops over every entity table index but reads the interim list only where the index fits
        // it; for example, with 3 entity tables and 2 interims, only indices 0 and 1 are read.
        for (int i = 0; i < entity.getEntityTables().size(); i++) {
            String tableType = "";
            // Only tables placed in interims are read here (interimEntityTables); for the others
            // tableType stays empty and never matches V.
            if (i < entity.interimEntityTables.size()) {
                tableType = entity.interimEntityTables.get(i).getMetaTable().getTableType();
            }
            // no default steps for views
            if ("V".equalsIgnoreCase(tableType)) {
                btnGenerateSteps.setEnabled(false);
            }
        }

        // The listener is attached only when the button is still enabled here, so a button
        // disabled for views never gets one.
        if (btnGenerateSteps.isEnabled()) {
            btnGenerateSteps.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // Pushes any pending edits into the entity before it checks interims and
                    // steps.
                    applyValues();
                    if (entity.getInterims() == null || entity.getInterims().size() == 0) {
                        parentFrame.showErrorMessage(MSG_STEPS_NO_INTERIM);
                    } else if (entity.getSteps() == null || entity.getSteps().size() == 0
                            || parentFrame.showConfirmDialog(MSG_STEPS_CONFIRM)) {

                        try {
                            entity.generateSteps();
                            // Replaces the table's data with the regenerated list, then fires both
                            // data and structure changes so the view redraws.
                            if(tblSteps!=null){
                            ArcEntityStepsModel model = (ArcEntityStepsModel)tblSteps.getModel();
                            model.setData(entity.getSteps());
                            model.fireTableDataChanged();
                            model.fireTableStructureChanged();
                            }
                            EventManager.fireEvent(new StatusEvent(MSG_STEPS_SUCCESS));
                        } catch (MetaException ex) {
                            parentFrame.showExceptionMessage(ex.getMessage());
                            MetaLogging.error(AMException.getStackTrace(ex));
                        }

                    }
                }
            });
        }

        addComponent(btnGenerateSteps, section2Panel, gridbag, cLabel);
        addComponent(new JLabel(), section2Panel, gridbag, GridBagFactory.getFullConstraints());

        return section2Panel;
    }

    /**
     * This method overrides the original one. It creates model objects depending in what type of tab we are.
     */
    @Override
    public OrderedChangeableObject createModelObject(int dataType, int row) {
        switch (dataType) {
            case 0:
                return new ArcEntityParameter(entity, row);

            case 1:
                return new ArcEntityStep(entity, row);

            case 20:
                return new ArcEntityRefTable(entity, row);
            case 23:
                return new ArcAdditionalDrivingTbl(entity, row);
            default:
                return null;
        }

    }

    @Override
    public boolean applyValues() {

        if (!stopCellEditing(new JTable[] {tblParameters, tblSteps, tblAddtnlDrivingTables})) {
            return false;
        }

        // The untrimmed field text is compared but the trimmed text is stored: a stored "Orders"
        // against a typed "Orders " differs, so checkName runs and "Orders" is stored again,
        // marked changed.
        if (!MetaUtil.equals(entity.getName(), tName.getText())) {
            if (!MetaUtil.checkName(tName.getText(), entity, "Entity", parentFrame)) {
                // On an invalid name the focus returns to the name field and nothing further is
                // applied.
                tName.requestFocus();
                return false;
            } else {
                entity.setName(tName.getText().trim());
                entity.setChangedItself(true);
            }
        }

        if (!MetaUtil.equals(entity.getDescription(), tDescription.getText())) {
            entity.setDescription(tDescription.getText().trim());
            entity.setChangedItself(true);
        }

        // Runs only after name and description are applied, so those are kept even when a table
        // check fails.
        if (!checkValues(new JTable[] {tblParameters, tblSteps, tblAddtnlDrivingTables})) {
            return false;
        }

        return true;
    }

    /**
     * Opens the step detail view when the Action combo selects the ArcStep named CALL API for the
     * currently selected step row.
     */
    class CallAPIActionListener implements ActionListener {
        /**
         * Compared with equals, so the match is case-sensitive.
         */
        private static final String stepDesc = "CALL API";

        public void actionPerformed(ActionEvent e) {
            JComboBox cmbSteps = (JComboBox) e.getSource();
            ArcEntityStep entityStep = null;
            if (cmbSteps.getSelectedItem() instanceof ArcStep) {
                ArcStep comboItem = (ArcStep) cmbSteps.getSelectedItem();
                try {
                    // With no row selected the index is -1, so get throws
                    // IndexOutOfBoundsException, entityStep stays null and nothing opens.
                    entityStep = entity.getSteps().get(tblSteps.getSelectedRow());
                } catch (IndexOutOfBoundsException e2) {
                }
                if (entityStep != null && comboItem.getName().equals(stepDesc)) {
                    try {
                        // Dependents are loaded before the view opens; on failure the error is
                        // shown and no view opens.
                        entityStep.loadDependents();
                    } catch (MetaException e1) {
                        e1.printStackTrace();
                        parentFrame.showExceptionMessage(e1.getMessage());
                        return;
                    }

                    new ArcEntityStepDetailView(parentFrame, entityStep);
                }
            }
        }
    }

    /**
     * Searches the entity's tables for the first whose id equals the driving table id and stores
     * that name in the tableName field.
     */
    public String getTableNameFromId(ArcEntity entity) {
        // for loop
        for (Iterator<Table> itr = entity.getTables().iterator(); itr.hasNext();) {
            Table table = itr.next();

            // If no table matches, the loop ends without an assignment and the previous field
            // value is returned, which is null on the first call from init.
            if (table.getIdAsInt() == entity.getEntityDrivingTableId()) {
                tableName = table.getName();
                break;

            }
        }
        // end for

        return tableName;
    }

    /**
     * Null until the Reference Tables tab is built.
     */
    public MetaTableModel getRefTabModel() {
        return refTabModel;
    }

    /**
     * @param inBtnPanel the btnPanel to set
     */
    public void setBtnPanel(JPanel inBtnPanel) {
        this.btnPanel = inBtnPanel;
    }

    /**
     * @return the btnPanel
     */
    public JPanel getBtnPanel() {
        return btnPanel;
    }
    
    /**
     * Returns the map's keys as an array in natural String order, which is case-sensitive: "Zeta"
     * sorts before "alpha". An empty map gives an empty array.
     */
    private Object[] sortMapKeys(HashMap<String, Long> tableMap) {
        // Keys in hashMap
        ArrayList<String> tabeNamesSorted = new ArrayList<String>();
        tabeNamesSorted.addAll(tableMap.keySet());
        // Sort
        Collections.sort(tabeNamesSorted);
        // Map to object
        Object[] tableNames = new Object[tabeNamesSorted.size()];
        for (int i = 0; i < tableNames.length; i++) {
            tableNames[i] = tabeNamesSorted.get(i);
        }
        return tableNames;
    }

    /**
     * Null until the Entity Constraints tab is built.
     */
    public ArcXMLEntityConstraintsModel getEntityConstraintsModel() {
        return entityConstraintsModel;
    }

    public void setEntityConstraintsModel(ArcXMLEntityConstraintsModel entityConstraintsModel) {
        this.entityConstraintsModel = entityConstraintsModel;
    }
}
