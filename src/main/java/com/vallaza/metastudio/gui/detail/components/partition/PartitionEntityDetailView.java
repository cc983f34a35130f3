/*
 * Swing detail view for one partition entity. The PartitionEntity constructor runs init and then
 * buildTabs, which adds six tabs: general fields, entity tables with their optimization indexes,
 * business rules, entity constraints, dimension rules, and additional driving tables. Each tab is
 * a MetaTable over a model built from the entity's list, with combo-box cell editors whose choices
 * come from EntityObjectsSQL. Listeners swap the alias and constraint editors when a row is
 * selected, using maps such as constDetailsMap and metaTableMap that the build and refresh methods
 * share. createModelObject is keyed by the number each tab passes to addActionBtnComponent, and
 * applyValues commits edits, validates them and writes name and description back.
 */
package com.vallaza.metastudio.gui.detail.components.partition;

import com.vallaza.amplatform.exception.AMException;
import com.vallaza.metastudio.MetaLogging;
import com.vallaza.metastudio.db.EntityObjectsSQL;
import com.vallaza.metastudio.event.EventManager;
import com.vallaza.metastudio.event.StatusEvent;
import com.vallaza.metastudio.gui.MetaMainFrame;
import com.vallaza.metastudio.gui.detail.components.AbstractDetailView;
import com.vallaza.metastudio.gui.detail.components.model.MetaTable;
import com.vallaza.metastudio.gui.detail.components.model.MetaTableModel;
import com.vallaza.metastudio.gui.detail.components.model.partition.PartitionAddnlDrivingTblModel;
import com.vallaza.metastudio.gui.detail.components.model.partition.PartitionEntityBusinessRulesModel;
import com.vallaza.metastudio.gui.detail.components.model.partition.PartitionEntityConstraintsModel;
import com.vallaza.metastudio.gui.detail.components.model.partition.PartitionEntityDimensionsModel;
import com.vallaza.metastudio.gui.detail.components.model.partition.PartitionEntityRefTableModel;
import com.vallaza.metastudio.gui.detail.components.model.partition.PartitionEntityStepsModel;
import com.vallaza.metastudio.gui.detail.components.model.partition.PartitionEntityTablesModel;
import com.vallaza.metastudio.gui.detail.components.model.partition.PartitionTableIndexModel;
import com.vallaza.metastudio.gui.detail.components.util.ButtonEditor;
import com.vallaza.metastudio.gui.detail.components.util.ButtonRenderer;
import com.vallaza.metastudio.gui.detail.components.util.ComponentsUtils;
import com.vallaza.metastudio.gui.detail.components.util.DocumentValidationFilter;
import com.vallaza.metastudio.gui.detail.components.util.PartitionEntityCopyConstraintButtonEditor;
import com.vallaza.metastudio.gui.detail.components.util.PartitionPopupCellEditor;
import com.vallaza.metastudio.gui.detail.components.util.PartitionTableCellStringEditor;
import com.vallaza.metastudio.gui.detail.components.util.PopupCellEditor;
import com.vallaza.metastudio.gui.detail.components.util.TableCellStringEditor;
import com.vallaza.metastudio.gui.tree.PartitionTree;
import com.vallaza.metastudio.gui.util.GridBagFactory;
import com.vallaza.metastudio.model.ModelObject;
import com.vallaza.metastudio.model.OrderedChangeableObject;
import com.vallaza.metastudio.model.am.Application;
import com.vallaza.metastudio.model.am.Table;
import com.vallaza.metastudio.model.partition.PartitionAdditionalDrivingTbl;
import com.vallaza.metastudio.model.partition.PartitionEntity;
import com.vallaza.metastudio.model.partition.PartitionEntityBusinessRule;
import com.vallaza.metastudio.model.partition.PartitionEntityConstraint;
import com.vallaza.metastudio.model.partition.PartitionEntityDimensions;
import com.vallaza.metastudio.model.partition.PartitionEntityDrivingTable;
import com.vallaza.metastudio.model.partition.PartitionEntityDrivingTblConstraint;
import com.vallaza.metastudio.model.partition.PartitionEntityStep;
import com.vallaza.metastudio.model.partition.PartitionEntityTable;
import com.vallaza.metastudio.model.partition.PartitionEntityTableIndex;
import com.vallaza.metastudio.model.partition.PartitionHDMLookup;
import com.vallaza.metastudio.model.partition.PartitionStep;
import com.vallaza.metastudio.model.partition.XPConstraint;
import com.vallaza.metastudio.util.EmptyMandatoryFieldException;
import com.vallaza.metastudio.util.MetaException;
import com.vallaza.metastudio.util.MetaUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultButtonModel;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class PartitionEntityDetailView extends AbstractDetailView
{
    
    /**
     * Listener for the step-action combo in the steps table. When the chosen item is the step
     * named by stepDesc, it opens a PartitionEntityStepDetailView for the step in the selected
     * row. Any other selection does nothing.
     */
    class CallAPIActionListener implements ActionListener
    {
        /**
         * Name that PartitionStep.getName() is compared against, with case-sensitive equals, to
         * decide whether a step detail view opens.
         */
        private static final String stepDesc = "CALL API";
        
        public void actionPerformed(ActionEvent e)
        {
            // The source is the combo installed as the column-1 editor of tblSteps in buildTab3,
            // so the cast holds for that wiring.
            JComboBox cmbSteps = (JComboBox) e.getSource();
            PartitionEntityStep entityStep = null;
            // get the step
            if (cmbSteps.getSelectedItem() instanceof PartitionStep)
            {
                PartitionStep comboItem = (PartitionStep) cmbSteps.getSelectedItem();
                try
                {
                    // The row index of tblSteps is used directly as an index into the entity's
                    // step list, so table rows and list entries must stay in the same order. An
                    // out-of-range index is caught, and entityStep stays null.
                    entityStep = entity.getSteps().get(tblSteps.getSelectedRow());
                }
                catch (ArrayIndexOutOfBoundsException e2)
                {
                }
                // Only this exact step name triggers the detail view. Dependents are loaded first
                // so that the new view has them.
                if (comboItem.getName().equals(stepDesc))
                {
                    // get and launch the step detail view
                    try
                    {
                        // If loading the dependents fails, the trace is printed and the view is
                        // still opened for the same step.
                        entityStep.loadDependents();
                    }
                    catch (MetaException e1)
                    {
                        e1.printStackTrace();
                    }
                    new PartitionEntityStepDetailView(parentFrame, entityStep);
                }
            }
        }
    }
    
    private MetaTableModel addnlDrivingTblTabModel = null;
    /**
     * Map from EntityObjectsSQL.loadXPAddnlDrvngTblsTab, reloaded by buildTab7 and
     * refreshDrivingTableComboBox. It is handed to the driving-table model when that model is
     * built.
     */
    private Map<String, Long[]> addnlDrivnTblMap = new HashMap<String, Long[]>();
    private Map<String, Long> allConstraintsList = new HashMap<String, Long>();
    private JButton btnCopyConstraint = new JButton("Copy");
    private JButton btnGenerateSteps = new JButton("Insert default steps");
    private DefaultButtonModel btnModel;
    private JPanel btnPanel;
    public PartitionEntityBusinessRulesModel businessRuleTabModel = null;
    private JCheckBox cbExcludeFromRestore;
    /**
     * Child table names mapped to ids, loaded in buildTab5. The keys fill cmbECTChildTables.
     */
    private Map<String, Long> childTableList = new HashMap<String, Long>();
    private JComboBox cmbConstraints;
    private DefaultComboBoxModel cmbDimensionModel;
    private JComboBox cmbDimensionNames;
    private JComboBox cmbDimensions;
    private JComboBox cmbDrivingTables;
    private DefaultComboBoxModel cmbDrivingTblsModel = null;
    private JComboBox cmbECTChildTables;
    private JComboBox cmbECTParentTables;
    private JComboBox cmbEntityTables;
    private JComboBox cmbIndexUsageBox = new JComboBox();
    private JComboBox cmbIndexuniqueBox = new JComboBox();
    private DefaultComboBoxModel cmbEntityTblsModel = null;
    private DefaultComboBoxModel cmbIndexUsageModel = null;
    private DefaultComboBoxModel cmbIndexUniquenessModel = null;
    
    private DefaultComboBoxModel cmbModel;
    /**
     * Constraint name mapped to {meta table id, referenced table id, constraint id, meta table
     * name, referenced table name}. Index 0 is read as the child meta table id and index 1 as the
     * parent id. A later put under the same name replaces the earlier entry, and
     * refreshEntityConstraintsComboBox only adds or replaces entries, never removes them.
     */
    private Map<String, Object[]> constDetailsMap;
    private Map<String, String> dimensionMap = new HashMap<String, String>();
    /**
     * Dimension name mapped to dimension id. The keys fill the dimension-name combo, and the ids
     * are looked up when a name is chosen.
     */
    private Map<String, Long> dimensionNames = new HashMap<String, Long>();
    private List<String> dimensionParameters = new ArrayList<String>();
    public List<String> drivingTableList = new ArrayList<String>();
    
    private PartitionEntityCopyConstraintButtonEditor editor;
    /**
     * Row of the driving-tables tab that was last selected or edited. The tab's listeners read and
     * update its constraint list and interim names through this field.
     */
    protected PartitionAdditionalDrivingTbl table;
    
    protected PartitionEntity entity;
    
    /**
     * Entity table of the row last selected on the Tables tab. createModelObject uses it as the
     * parent of new optimization-index rows, so a table row should be selected before an index is
     * inserted.
     */
    protected PartitionEntityTable entityTable;
    
    protected PartitionEntityTableIndex entityTableIndex;
    
    private PartitionEntityConstraintsModel entityConstraintsModel = null;
    /**
     * Meta table ids and, below, table names of the entity tables, passed together to
     * loadConstraintsWithinXPEntity. Both buildTab5 and refreshEntityConstraintsComboBox append
     * the current tables to these lists without clearing them first.
     */
    private List<Long> entityMetaTblIds = new ArrayList<Long>();
    
    private List<String> entityTblNames = new ArrayList<String>();
    
    JList jList = new JList();
    private JLabel lDescription;
    private JLabel lDrivingTable;
    
    private JLabel lId;
    private JLabel lName;
    
    private MetaTableModel entityTablesModel;
    /**
     * Parent table names mapped to ids, loaded in buildTab5. The keys fill cmbECTParentTables, the
     * column-3 editor of the constraints table.
     */
    private Map<String, Long> parentTableList = new HashMap<String, Long>();
    private PartitionEntityDimensionsModel partitionEntityDimensionsModel = null;
    private PartitionAddnlDrivingTblModel partitonAddnlDrivingTblTabModel = null;
    private PartitionEntityRefTableModel refTabModel = null;
    
    private List<PartitionStep> steps;
    
    /**
     * Shared by init, which fills it from loadAllXPDrivingTables, and getTableNameFromId, which
     * returns it unchanged when no table matches.
     */
    private String tableName = null;
    /**
     * Meta table alias mapped to meta table id for this entity, loaded in buildTab6.
     */
    public Map<String, Long> metaTableAliasToMetaTableIdMap;
    
    private MetaTable tblAddtnlDrivingTables;
    private MetaTable tblBusinessRules;
    
    private MetaTable tblDrivingTables;
    private MetaTable tblEntityConstraints;
    public MetaTable tblEntityDimensions;
    private MetaTable tblEntityTables;
    private MetaTable tblParameters;
    private MetaTable tblRefTables;
    private MetaTable tblSteps;
    private JTextField tDescription;
    private JTextField tDrivingTable;
    private JLabel tId;
    private JTextField tName;
    private JComboBox cmbAllDrivingTables;
    private JComboBox cmbPrimaryAndUniqueConstraints;
    private JComboBox cmbChildAlias1;
    private JComboBox cmbParentAlias1;
    private DefaultComboBoxModel cmbAllDrivingTblsModel = null;
    /**
     * Constraint names for column 3 of the driving-tables tab. Its elements are removed before it
     * is replaced, so an open editor still holding the old model shows an empty list instead of
     * stale names.
     */
    private DefaultComboBoxModel cmbPrimaryAndUniqueConstraintsModel = null;
    /**
     * Alias models for columns 1 and 4 of the constraints table. They are rebuilt for each
     * selected constraint and emptied first when the matching column is selected.
     */
    private DefaultComboBoxModel cmbChildModel1 = null;
    private DefaultComboBoxModel cmbParentModel1 = null;
    
    private JComboBox cmbAllDrivingTablesAlias;
    
    /**
     * Created here, then set to null at the start of buildTab4. It stays null if the alias load in
     * buildTab4 fails.
     */
    private DefaultComboBoxModel cmbAllDrivingTblsAliasModel = new DefaultComboBoxModel();
    private DefaultComboBoxModel cmbConstModel = null;
    private List<String> childAliasList;
    
    /**
     * Meta table name mapped to meta table id. The keys fill the driving-table combo, and the id
     * of the chosen name drives the alias and constraint lookups in buildTab7.
     */
    private Map<String, Long> metaTableMap =  new HashMap<String, Long>();
    private List<String> parentAliasList;
    
    private JComboBox cmbDrivingTablesForDimensionRules;
    private DefaultComboBoxModel cmbDrivingTblsModeForDimensionRules;
    /**
     * Alias choices for the dimension-rule table. buildTab6 fills it from
     * loadXPDrivingTablesForEntity, while refreshDrivingTableAliasForDR fills it from the keys of
     * loadXPDrivingTable.
     */
    private List<String> drivingTableAliasListForDimensionRules;
    private List<String> drivingTableListForBR;
    
    public JPanel secondTabPanel;
    public JPanel interimPanel;
    public JPanel secondTabPanel1;
    public JPanel secondTabPanel2;
    
    public MetaTable indexTable;
    public MetaTableModel indexTableModel;
    private MetaTable tblIndexPanel;
    private JPanel separatePanel;
    
    public JLabel lInterimTable;
    public JTextField tInterimTableText;
    public JLabel lDateInterimTable;
    public JTextField tDateInterimTableText;
    public JLabel lBusinessRuleInterimTable;
    public JTextField tBusinessRuleInterimTable;
    
	/**
	 * Driving tables loaded in buildTab6. Their aliases become the first choices of the
	 * dimension-rule alias combo.
	 */
	private List<PartitionEntityDrivingTable>listPartitionEntityDrivingTable;
	public JTextField tInterimPreviewReportText;
	public JLabel lInterimPreviewReportLabel;
	private PopupCellEditor cellEditor;

	/**
	 * Texts for the default-steps flow in buildSection2: the confirmation before replacing
	 * existing steps, the error when the entity has no interim table, and the status after
	 * success.
	 */
	private static final String MSG_STEPS_CONFIRM = "Permanently replace the existing steps with the default steps?";
	private static final String MSG_STEPS_NO_INTERIM = "You must create at least one interim table before generating steps.";
	private static final String MSG_STEPS_SUCCESS = "Default steps created.";
	private static final long serialVersionUID = 1L;
    
    public Map<String, Long> getChildTableList()
    {
        return childTableList;
    }
    
    public void setChildTableList(Map<String, Long> childTableList)
    {
        this.childTableList = childTableList;
    }
    
    /**
     * Runs only the superclass setup. It calls neither init nor buildTabs, so tName and
     * tDescription have not been created when they are passed for blocking.
     */
    public PartitionEntityDetailView(MetaMainFrame parent, ModelObject mobj)
    {
        super(parent, mobj);
        if (isBlocking)
        {
            setComponentBlocking(new JComponent[] { tName, tDescription });
        }
    }
    
    /**
     * Main constructor. The entity is stored before init and buildTabs, because both read it to
     * fill the components.
     */
    public PartitionEntityDetailView(MetaMainFrame parentFrame, PartitionEntity entity)
    {
        super(parentFrame, entity);
        this.entity = entity;
        // init must run first: buildTab1 and buildTab7 place the labels and fields that init
        // creates, and buildTabs would add nulls otherwise.
        init();
        buildTabs(parentFrame);
        if (isBlocking)
        {
            // Blocking is applied after the tabs exist, so the tables and button built by
            // buildTabs are the ones that get blocked.
            setComponentBlocking(new JComponent[] { tName, tDescription, cbExcludeFromRestore, btnGenerateSteps, tblParameters, tblSteps });
        }
    }
    
    public static List<PartitionEntityTable> removeDuplicates(List<PartitionEntityTable> list1)
    {
        return new ArrayList<PartitionEntityTable>();
    }
    
    /**
     * Validates a proposed entity name. Empty is rejected when msgFieldType is given; more than 13
     * characters after trimming is rejected; any character outside A-Z, a-z, 0-9 and underscore is
     * rejected; and a trimmed match with another entity of the same Application is rejected. Each
     * rejection shows an error dialog, except a duplicate found with a null msgFieldType, which
     * fails silently. The text must not be null.
     */
    private static boolean checkMandatoryField(String text, PartitionEntity entity, String msgFieldType, Component parentFrame)
    {
        // The condition is true only when the text is empty and msgFieldType is not null, so with
        // a null msgFieldType an empty name passes this check.
        if (!(!text.isEmpty() || msgFieldType == null))
        {
            JOptionPane.showMessageDialog(parentFrame, "The " + msgFieldType + " name cannot be empty.", "Examplesoft Console", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        
        // Length is measured after trimming, so "  ABC  " counts as 3 characters and a
        // 14-character name fails.
        if (text.toString().trim().length() > 13)
        {
            JOptionPane.showMessageDialog(parentFrame, "The " + msgFieldType + "The name cannot exceed 13 characters.", "Examplesoft Console", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        
        if (text.toString().trim().length() > 0)
        {
			// The pattern is matched against the untrimmed text, so a leading or trailing space,
			// as in " ABC", counts as a special character and rejects the name.
			Pattern pattern = Pattern.compile("[^A-Za-z0-9_]");
			Matcher matcher = pattern.matcher(text);
			boolean isStringContainsSpecialCharacter = matcher.find();
			if (isStringContainsSpecialCharacter) {
				JOptionPane.showMessageDialog(null,
						"The name should not contain special characters.", "Alert!", JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
        
        // the name must be unique among the sibling entities of the application
        if (entity.getParent() != null && entity.getParent() instanceof Application)
        {
            // Siblings are compared by trimmed name, and the entity itself is skipped by
            // reference, so renaming an entity to its own current name passes.
            ArrayList<PartitionEntity> siblings = ((Application) entity.getParent()).getPartitionEntities();
            if (siblings != null && siblings.size() > 0)
            {
                text = MetaUtil.getNotNullTrimmedString(text);
                for (ModelObject sibling : siblings)
                {
                    // MetaUtil.equals compares the trimmed names. "Orders " and "Orders" therefore
                    // collide.
                    if (sibling != entity && MetaUtil.equals(MetaUtil.getNotNullTrimmedString(sibling.getName()), text))
                    {
                        if (msgFieldType != null)
                        {
                            JOptionPane.showMessageDialog(parentFrame, "An " + msgFieldType + " with name " + text + " already exists.", "Examplesoft Console", JOptionPane.ERROR_MESSAGE);
                        }
                        return false;
                    }
                }
            }
        }
        return true;
    }
    
    /**
     * Returns false at the first failing stage: an editor that cannot stop, an invalid name, or a
     * table model whose checkValues reports a missing mandatory field. Name and description are
     * written to the entity only when they differ from its current values, and each change marks
     * the entity as changed itself.
     */
    @Override
    public boolean applyValues()
    {
        // Open cell editors are stopped first so that values still being typed reach the table
        // models before they are validated.
        if (!stopCellEditing(new JTable[] { tblEntityTables, tblBusinessRules, tblEntityConstraints, tblEntityDimensions, tblAddtnlDrivingTables }))
        {
            return false;
        }
        
        // The name is checked only when it changed, so an unchanged name that breaks the current
        // rules is not rejected here.
        if (!MetaUtil.equals(entity.getName(), tName.getText()))
        {
            if (!checkMandatoryField(tName.getText(), entity, "Entity", parentFrame))
            {
                tName.requestFocus();
                return false;
            }
            entity.setName(tName.getText().trim());
            entity.setChangedItself(true);
        }
        
        // The description has no validation. It is stored trimmed, and a later compare of the
        // trimmed value against an untrimmed field counts as a change.
        if (!MetaUtil.equals(entity.getDescription(), tDescription.getText()))
        {
            entity.setDescription(tDescription.getText().trim());
            entity.setChangedItself(true);
        }
        // indexTable is checked as well, though it is not among the tables whose editors were
        // stopped above.
        if (!checkValues(new JTable[] { tblEntityTables, tblBusinessRules, tblEntityConstraints, tblEntityDimensions, tblAddtnlDrivingTables, indexTable }))
        {
            return false;
        }
        return true;
    }
    
    /**
     * Asks each non-null table's MetaTableModel to check its rows and stops at the first
     * EmptyMandatoryFieldException. Blocking and non-blocking views react to that exception
     * differently.
     */
    @Override
    protected boolean checkValues(JTable[] tables)
    {
        for (int i = 0; i < tables.length; i++)
        {
            if (tables[i] != null)
            {
                MetaTableModel tableModel = (MetaTableModel) tables[i].getModel();
                try
                {
                    tableModel.checkValues();
                }
                catch (EmptyMandatoryFieldException e)
                {
                    // In blocking mode the problem is logged and shown in one dialog,
                    // ignoreDoubleInvalidMsg is set, and true is returned at once. Tables after
                    // this one are then not checked.
                    if (isBlocking)
                    { // log if blocking
                        MetaLogging.warn("** The object " + modelObject.getName() + " (id=" + modelObject.getIdAsInt() + ") is invalid.");
                        MetaLogging.warn("** The " + e.getName() + " in " + e.getType() + " cannot be empty.");
                        MetaLogging.warn("** The usage of this object could cause problems.");
                        MetaLogging.warn("** Please contact Examplesoft support for assistance.");
                        JOptionPane.showMessageDialog(parentFrame, "This object (" + modelObject.getName() + ") contains invalid data. \n" + "See log file for details. \n" + "Please contact Examplesoft support for assistance.", "Examplesoft Console", JOptionPane.ERROR_MESSAGE);
                        ignoreDoubleInvalidMsg = true;
                        return true;
                    } // warn if not blocking
                    else
                    {
                        // In non-blocking mode the exception's name and type are shown, and false
                        // stops the apply.
                        JOptionPane.showMessageDialog(parentFrame, e.getName() + e.getType(), "Examplesoft Console", JOptionPane.ERROR_MESSAGE);
                        return false;
                    }
                }
            }
        }
        return true;
    }
    
    /**
     * Builds the panel holding the "Insert default steps" button. The button is disabled when an
     * interim entity table has table type "V", and its action listener is attached only if the
     * button is still enabled at that point.
     */
    private JPanel buildSection2()
    {
        GridBagLayout gridbag;
        JPanel section2Panel;
        
        gridbag = new GridBagLayout();
        section2Panel = new JPanel(gridbag);
        
        // if the Table type value is V for any table, disable the Insert default steps functionality
        for (int i = 0; i < entity.getEntityTables().size(); i++)
        {
            // Each entity-table index is used to read interimEntityTables, but only when the
            // entity has interims. Otherwise tableType stays empty and the button keeps its state.
            String tableType = "";
            if(entity.getInterims().size()!=0){
            tableType = entity.interimEntityTables.get(i).getMetaTable().getTableType();
            }
            if ("V".equalsIgnoreCase(tableType))
            {
                btnGenerateSteps.setEnabled(false);
            }
        }
        
        // When the button was disabled above, no listener is added, so enabling it later would
        // leave a button with no action.
        if (btnGenerateSteps.isEnabled())
        {
            btnGenerateSteps.addActionListener(new ActionListener()
            {
                
                public void actionPerformed(ActionEvent e)
                {
                    // applyValues pushes the current edits into the entity first. Its result is
                    // not checked, so steps are generated even if validation failed.
                    applyValues();
                    if(entity.getInterims() != null && entity.getInterims().size() != 0){
                    
                    // Existing steps are replaced only after confirmation. With no steps, or a
                    // null list, generation goes ahead without asking.
                    if (entity.getSteps() == null || entity.getSteps().size() == 0 || parentFrame.showConfirmDialog(MSG_STEPS_CONFIRM))
                    {
                        try
                        {
                            entity.generateSteps();
                            // tblSteps is null unless buildTab3 has run. The new step list is then
                            // installed into its model, and both data and structure are refreshed.
                            if (tblSteps != null)
                            {
                                PartitionEntityStepsModel model = (PartitionEntityStepsModel) tblSteps.getModel();
                                model.setData(entity.getSteps());
                                model.fireTableDataChanged();
                                model.fireTableStructureChanged();
                            }
                            // Errors from generateSteps are shown to the user and their stack
                            // trace is logged. The success status is fired only when no exception
                            // occurred.
                            EventManager.fireEvent(new StatusEvent(MSG_STEPS_SUCCESS));
                        }
                        catch (MetaException ex)
                        {
                            parentFrame.showExceptionMessage(ex.getMessage());
                            MetaLogging.error(AMException.getStackTrace(ex));
                        }
                    }
                }
                    else
                    {
                        parentFrame.showErrorMessage(MSG_STEPS_NO_INTERIM);
                    }
                }
            });
        }
        
        addComponent(btnGenerateSteps, section2Panel, gridbag, cLabel);
        
        addComponent(new JLabel(), section2Panel, gridbag, GridBagFactory.getFullConstraints());
        
        return section2Panel;
    }
    
    /**
     * General tab: id, name and description as label and field pairs, followed by an empty label
     * and an empty panel.
     */
    private JPanel buildTab1()
    {
        GridBagLayout gridbag = new GridBagLayout();
        
        JPanel firstTabPanel = new JPanel(gridbag);
        addComponent(lId, firstTabPanel, gridbag, cLabel);
        addComponent(tId, firstTabPanel, gridbag, cText);
        addComponent(lName, firstTabPanel, gridbag, cLabel);
        addComponent(tName, firstTabPanel, gridbag, cText);
        addComponent(lDescription, firstTabPanel, gridbag, cLabel);
        addComponent(tDescription, firstTabPanel, gridbag, cText);
        addComponent(new JLabel(), firstTabPanel, gridbag, cLabel);
        addComponent(new JPanel(), firstTabPanel, gridbag, cFull);
        
        return firstTabPanel;
    }
    
    /**
     * Tables tab with two stacked panels: the entity tables on top and the optimization indexes of
     * the selected entity table below. The selection listener depends on this layout:
     * secondTabPanel1 must be added first and secondTabPanel2 second, and inside secondTabPanel2
     * the scroll pane must be added before the buttons, so that getComponent(1) and
     * getComponent(0) reach the index table.
     */
    private JPanel buildTab2()
    {
        
        secondTabPanel = new JPanel();
        secondTabPanel.setLayout(new BoxLayout(secondTabPanel, BoxLayout.PAGE_AXIS));
        List<PartitionEntityTable> entityTables = new ArrayList<PartitionEntityTable>(entity.getEntityTables());
        
        
        
        secondTabPanel1 = new JPanel(new BorderLayout());
        // The model is given the entity's table list, and createModelObject appends new rows to
        // that same model's data. 26 is the number passed to addActionBtnComponent below for this
        // table.
        entityTablesModel = new PartitionEntityTablesModel(this, entity, entity.getEntityTables(), new String[] { "Table Name", "Table Alias Name", "Use row count for Space allocation", "Hint Text", "Insert Update Hint Text", "Optimization Index Used" }, new int[] { 5 }, new int[] { 3, 4 });
        tblEntityTables = new MetaTable(entityTablesModel);
	    tblEntityTables.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        tblEntityTables.setColumnSize(new int[] { 2, 5 });
        
        cmbEntityTables = new JComboBox();
        
        List<String> lstTableName = new ArrayList<String>(10);
        
        ArrayList<PartitionEntityTable> lstPartitionEntityTable = (ArrayList<PartitionEntityTable>) entity.getEntityTables();
        
        // Names are added once each in list order, so two entity tables on the same table give a
        // single choice in the column-0 editor.
        for (PartitionEntityTable table : lstPartitionEntityTable)
        {
            if (!lstTableName.contains(table.getName()))
            {
                lstTableName.add(table.getName());
            }
        }
        
        cmbEntityTblsModel = new DefaultComboBoxModel(lstTableName.toArray());
        cmbEntityTables.setModel(cmbEntityTblsModel);
        tblEntityTables.getColumnModel().getColumn(0).setCellEditor(new DefaultCellEditor(cmbEntityTables));
        
        
     // show the optimization indexes of the selected entity table
     ListSelectionModel selectionModel = tblEntityTables.getSelectionModel();
     selectionModel.addListSelectionListener(new ListSelectionListener()
     {
		@Override
		public void valueChanged(ListSelectionEvent e) {
			// A negative row means nothing is selected, for example while rows are removed, and
			// nothing is changed then.
			int lead = tblEntityTables.getSelectedRow();
			if (lead >= 0)
			{
				entityTable =  entity.getEntityTables().get(lead);
				
				// The index table is reached through the panel layout built below: component 1 of
				// secondTabPanel is secondTabPanel2, and its component 0 is the scroll pane.
				JScrollPane scrollPane = (JScrollPane) ((JPanel) secondTabPanel.getComponent(1)).getComponent(0);
				JViewport viewport = scrollPane.getViewport();
				MetaTable mytable = (MetaTable) viewport.getView();
				PartitionTableIndexModel ptim = (PartitionTableIndexModel) mytable.getModel();				
				
				List<PartitionEntityTableIndex> newDataList = entity.getEntityTables().get(lead).getEntityTableIndexList(); 
				// A table with no index list gets an empty list stored back on it, so rows added
				// through the index model belong to that entity table.
				if (newDataList == null)
				{
					newDataList = new ArrayList<PartitionEntityTableIndex>();
					entity.getEntityTables().get(lead).setEntityTableIndexList(newDataList);
				}
				
				// The index model is pointed at the selected table's own list. Edits then go
				// straight into that entity table.
				ptim.setData(newDataList);
				ptim.fireTableDataChanged();
			}
		}
     });
     
     
        // The alias column gets a string editor built with 30 and a reference to the entity. The
        // hint columns 3 and 4 get popup editors.
        tblEntityTables.getColumnModel().getColumn(1).setCellEditor(new PartitionTableCellStringEditor(30, false, "Table", entity));
        PopupCellEditor popupEditor4 = new PopupCellEditor(parentFrame, isBlocking, new String[] { "Hint_Text" }, new int[] { 3});
        tblEntityTables.getColumnModel().getColumn(3).setCellEditor(popupEditor4);
        
        PopupCellEditor popupEditor5 = new PopupCellEditor(parentFrame, isBlocking, new String[] { "Insert_Update_Hint_Text" }, new int[] { 4});
        tblEntityTables.getColumnModel().getColumn(4).setCellEditor(popupEditor5);
        
        secondTabPanel1.add(new JScrollPane(tblEntityTables), BorderLayout.CENTER);
        
        // 26 ties this table's buttons to the case 26 branch of createModelObject.
        addActionBtnComponent(tblEntityTables, ButtonEditor.INSERT_UP_DOWN_REMOVE, secondTabPanel1, 26, this);
        
        // Starts with no data. The model receives a list only when an entity table row is
        // selected.
        indexTableModel = new PartitionTableIndexModel(this, entity, null, new String[] {"Index Name", "Index Usage", "Temporary", "Index Columns", "Unique" }, new int[] {} );
        indexTable = new MetaTable(indexTableModel);
        indexTable.setColumnSize(new int[] { 2, 4 });
        
        
        // The index-name popup is owned by the root frame, unlike the other popups here, which use
        // parentFrame.
        cellEditor = new PopupCellEditor(MetaMainFrame.getRootFrame(), "Index Name", isBlocking, new String[]{"Index Name"}, new int[]{0});
        
        indexTable.getColumnModel().getColumn(0).setCellEditor(cellEditor);
        
        List<String> indexUsageOptionMeaningList = new ArrayList<String>();
        // The index-usage choices are the lookup meanings. A null lookup list leaves the combo
        // empty.
        List<PartitionHDMLookup> indexLovs = entity.getIndexUsageOptions();
        if (indexLovs != null){
	        for (PartitionHDMLookup indexLov : indexLovs )
	        {
	            indexUsageOptionMeaningList.add(indexLov.getLookupMeaning());
	        }
	        
        }
        
        // The standard Swing client property that ends editing when focus leaves the table, so a
        // typed index value is not left inside an open editor.
        indexTable.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
        
        cmbIndexUsageModel = new DefaultComboBoxModel(indexUsageOptionMeaningList.toArray());
        cmbIndexUsageBox.setModel(cmbIndexUsageModel);
        indexTable.getColumnModel().getColumn(1).setCellEditor(new DefaultCellEditor(cmbIndexUsageBox));
        
        PopupCellEditor popupForIndexColumns = new PopupCellEditor(parentFrame, isBlocking, new String[] { "Index Columns" }, new int[] { 3});
        indexTable.getColumnModel().getColumn(3).setCellEditor(popupForIndexColumns);
               
        
        secondTabPanel2 = new JPanel(new BorderLayout());
        secondTabPanel2.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(), "Optimization Indexes", TitledBorder.LEFT,
                TitledBorder.TOP));
        secondTabPanel2.add(new JScrollPane(indexTable), BorderLayout.CENTER);

        // 34 ties these buttons to the createModelObject branch that creates a
        // PartitionEntityTableIndex under entityTable.
        addActionBtnComponent(indexTable, ButtonEditor.INSERT_UP_DOWN_REMOVE, secondTabPanel2, 34, this);
        secondTabPanel.add(secondTabPanel1);
        secondTabPanel.add(secondTabPanel2);
        return secondTabPanel;
    }
    private JPanel getIndexPanel() {
		return new JPanel();
		
	}
    /**
     * Steps tab: a step table whose action column uses a combo of all PartitionStep values,
     * listened to by CallAPIActionListener, with the default-steps section below. Every row button
     * is disabled when the current tree is a PartitionTree.
     */
    private JPanel buildTab3()
    {
        JPanel thirdTabPanel = new JPanel(new BorderLayout());
        
        MetaTableModel model = new PartitionEntityStepsModel(entity, entity.getSteps(), new String[] { "Order", "Action", "Interim table", "Entity table", "Procedure", "Business Rule Order", "Enabled" }, new int[] { 0 });
        tblSteps = new MetaTable(model);
        
        Object[] steps = null;
        try
        {
            // If loading the step list fails, the trace is printed and steps stays null.
            steps = PartitionStep.getAllSteps().toArray();
        }
        catch (MetaException e)
        {
            e.printStackTrace();
        }
        JComboBox cmbSteps = new JComboBox();
        DefaultComboBoxModel cmbModel = new DefaultComboBoxModel(steps);
        cmbSteps.setModel(cmbModel);
        // The listener reads tblSteps, so tblSteps must be assigned before this editor is used.
        cmbSteps.addActionListener(new CallAPIActionListener());
        tblSteps.getColumnModel().getColumn(1).setCellEditor(new DefaultCellEditor(cmbSteps));
        
        tblSteps.getColumnModel().getColumn(4).setCellEditor(new TableCellStringEditor(1000));

        tblSteps.setColumnSize(new int[] { 0, 5, 6 });
        JScrollPane tab3scrollPane = new JScrollPane(tblSteps);
        thirdTabPanel.add(tab3scrollPane, BorderLayout.CENTER);
        ButtonRenderer btnrenderer = addActionBtnComponent(tblSteps, ButtonEditor.INSERT_UP_DOWN_REMOVE, thirdTabPanel, 1, this);
        
        thirdTabPanel.add(buildSection2(), BorderLayout.PAGE_END);

        // disabledAllBtns disables every button of the renderer that addActionBtnComponent
        // returned for this table.
        if(parentFrame.getCurrentTree() instanceof PartitionTree) disabledAllBtns(btnrenderer);
        
        return thirdTabPanel;
    }
    /**
     * Business Rules tab. Column 1 offers the driving-table aliases from loadXPDrivingTable, and
     * column 4 opens a popup for the rule text.
     */
    private JPanel buildTab4()
    {
        JPanel fourthTabPanel = new JPanel(new BorderLayout());
        
        List<PartitionEntityBusinessRule> rulesList = entity.getBusinessRules();
        
        cmbAllDrivingTablesAlias = new JComboBox();
        // Reset to null so that, when the load below fails, the combo keeps its default empty
        // model and no stale model is reused.
        cmbAllDrivingTblsAliasModel = null;
        
        try
        {
            drivingTableListForBR = new ArrayList<String>();

            // Only the keys are used, as alias choices. The same query is repeated by
            // refreshDrivingTableAliasForBR when a rule row is inserted.
            Map<String, Long> tablesForBR = EntityObjectsSQL.loadXPDrivingTable(entity.getIdAsInt(), entity.getSuperParentProductFamilyVersion().getIdAsInt());
            for(String tableName: tablesForBR.keySet()){
                drivingTableListForBR.add(tableName);
            }
            cmbAllDrivingTblsAliasModel = new DefaultComboBoxModel(drivingTableListForBR.toArray());
            cmbAllDrivingTablesAlias.setModel(cmbAllDrivingTblsAliasModel);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }        
       
        // The constructor receives {3} and {4} as column groups. Column 1 uses the alias combo
        // built above.
        businessRuleTabModel = new PartitionEntityBusinessRulesModel(entity, rulesList, new String[] { "Order", "DrivingTable Alias", "Business Rule Name", "Interim", "Business Rule"},new int []{3}, new int [] {4});
        tblBusinessRules = new MetaTable(businessRuleTabModel);
        tblBusinessRules.setColumnSize(new int[] { 0 });
        
        tblBusinessRules.getColumnModel().getColumn(1).setCellEditor(new DefaultCellEditor(cmbAllDrivingTablesAlias));
        
        // the Business Rule Name column accepts up to 240 characters
        tblBusinessRules.getColumnModel().getColumn(2).setCellEditor(new PartitionTableCellStringEditor(240, false, "Businessrule", entity));
        PartitionPopupCellEditor popupEditor = new PartitionPopupCellEditor(parentFrame, isBlocking, new String[] {"Business Rule"}, new int[]{4});
        tblBusinessRules.getColumnModel().getColumn(4).setCellEditor(popupEditor);
        
        fourthTabPanel.add(new JScrollPane(tblBusinessRules), BorderLayout.CENTER);
        
        // 27 ties these buttons to createModelObject, which reloads the alias combo before
        // returning the new rule.
        addActionBtnComponent(tblBusinessRules, ButtonEditor.INSERT_UP_DOWN_REMOVE, fourthTabPanel, 27, this);
        
        return fourthTabPanel;
    }
    
    /**
     * Entity Constraints tab. It loads child and parent alias lists, child and parent tables, and
     * the constraints among the entity's tables into constDetailsMap. The alias editors in columns
     * 1 and 4 start as the plain alias lists; once a constraint is chosen or selected, they are
     * replaced with aliases of that constraint's child and parent meta tables.
     */
    private JPanel buildTab5()
    {
        JPanel fifthTabPanel = new JPanel(new BorderLayout());
        
        // The alias lists are read without a try, unlike the queries below.
        childAliasList = EntityObjectsSQL.getTableAliasList("CHILD", entity.getId());
        parentAliasList  = EntityObjectsSQL.getTableAliasList("PARENT", entity.getId());
        List<PartitionEntityConstraint> partitionEntityConstList = entity.getPartitionEntityConstraints();
        
        constDetailsMap = new HashMap<String, Object[]>();
        
        List<PartitionEntityTable> eTablesList = entity.getEntityTables();
        
        
        // Appends to fields shared with refreshEntityConstraintsComboBox.
        for (PartitionEntityTable entTab : eTablesList)
        {
            entityTblNames.add(entTab.getName());
            entityMetaTblIds.add(entTab.getMetaTable().getId());
        }
        
      try
        {  childTableList = EntityObjectsSQL.loadXPEntityConstriantTabChildTableList(entity.getIdAsInt());
         parentTableList = EntityObjectsSQL.loadXPEntityConstriantTabParentTableList(entity.getIdAsInt());
            // The constraint query runs only when at least one entity table was found.
            if (entityMetaTblIds.size() > 0 || entityTblNames.size() > 0)
            {
                List<XPConstraint> constList = EntityObjectsSQL.loadConstraintsWithinXPEntity(entityMetaTblIds, entityTblNames, entity.getParentModule().getParentProductFamilyVersion().getId(), entity.getIdAsInt());
                
                for (XPConstraint xpc : constList)
                {
                    constDetailsMap.put(xpc.getConstraintName(), new Object[] { xpc.getMetaTableId(), xpc.getRefTableId(), xpc.getConstraintId(), xpc.getMetaTableName(), xpc.getRTableName() });
                }
                
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        entityConstraintsModel = new PartitionEntityConstraintsModel(parentFrame, entity, partitionEntityConstList, new String[] { "Constraint", "Child Alias Name", "Child Table", "Parent Table", "Parent Alias Name", "Expression" }, new int[] { 2, 3 }, new int[]{5});
        tblEntityConstraints = new MetaTable(entityConstraintsModel);
        refTabModel = new PartitionEntityRefTableModel(parentFrame, entity, entity.getEntityRefTables(), new String[] { "Table", "Where Clause" }, new int[] {});
        
        tblEntityConstraints.setColumnSize(new int[] {});
        // On a selection change, the editors in columns 1 and 4 are rebuilt for the constraint
        // named in column 0 of the selected row. Rows whose constraint is empty or not in
        // constDetailsMap keep their current editors.
        tblEntityConstraints.getSelectionModel().
   	     addListSelectionListener(new ListSelectionListener() {
   	          public void valueChanged(ListSelectionEvent arg0)
   	      {
   	        	 int selectedRow = tblEntityConstraints.getSelectedRow();
   	        	 int selectedCol = tblEntityConstraints.getSelectedColumn();
   	        	System.out.println(selectedRow+" "+ selectedCol);
   	        	 if(selectedRow>=0 && selectedCol>=0){
   	   	        	String val = (String) entityConstraintsModel.getValueAt(selectedRow, 0);
   	   	        	System.out.println(val);
   	   	        	// For example, selecting a row whose column 0 holds a name loaded into
   	   	        	// constDetailsMap fetches aliases for the ids stored at indexes 0 and 1 of
   	   	        	// that map entry.
   	   	        	if(val!=null && constDetailsMap.get(val)!=null){

   	   	        	String  constraintName = val;
   	   	        	// The map is handed to the model on each use, so the model sees the entries
   	   	        	// added by refreshEntityConstraintsComboBox.
   	   	        	entityConstraintsModel.setConstDetailsMap(constDetailsMap);

   	   	        	 long childMetaTableId = -1;
   	            	    long parentMetaTableId = -1;
   	        	
   	        		 childMetaTableId = (Long) constDetailsMap.get(constraintName)[0];
   	               
   	                 parentMetaTableId = (Long) constDetailsMap.get(constraintName)[1];

   	                 try
   	                 {
   	                	 // 0L is passed as the third argument for both the child and the parent
   	                	 // lookup.
   	                	 Map<String,Long> childTableAlias = EntityObjectsSQL.loadXPMetaTableAlias(entity.getIdAsInt(), childMetaTableId, 0L);
   	                	 Map<String,Long> parentTableAlias = EntityObjectsSQL.loadXPMetaTableAlias(entity.getIdAsInt(), parentMetaTableId, 0L);
   	                	 
   	                	
   	                	 cmbChildAlias1 = new JComboBox();
   	                	 cmbParentAlias1 = new JComboBox();
   	                	
   	                	   // The old model is emptied only when the user is on the column that
   	                	   // uses it, so an editor already open on that column drops the previous
   	                	   // constraint's aliases.
   	                	   if(selectedCol==1 && cmbChildModel1!=null){
   	                		   System.out.println("removing data ");
   	                		cmbChildModel1.removeAllElements();
   	                	   }
   	                	   if(selectedCol==4 && cmbParentModel1!=null){
   	                		   System.out.println("removing data ");
   	                		cmbParentModel1.removeAllElements();
   	                	   }
							// Alias names come from the map keys, so each alias appears once.
							cmbChildModel1 = new DefaultComboBoxModel(childTableAlias.keySet().toArray());
                           	cmbParentModel1 = new DefaultComboBoxModel(parentTableAlias.keySet().toArray());
    	                	cmbChildAlias1.setModel(cmbChildModel1);
    	                	cmbParentAlias1.setModel(cmbParentModel1);
    	                    tblEntityConstraints.getColumnModel().getColumn(1).setCellEditor(new DefaultCellEditor(cmbChildAlias1));
 	                       tblEntityConstraints.getColumnModel().getColumn(4).setCellEditor(new DefaultCellEditor(cmbParentAlias1));
   	                 }
   	                 catch (Exception e1)
  	            	    {
   	                	 e1.printStackTrace();
   	                 }
   	   	        	}
   	   	        }
   	        }});
        // Child tables go into cmbECTChildTables, which is not installed as an editor here, while
        // parent tables become the column-3 editor.
        DefaultComboBoxModel cmbChildModel = new DefaultComboBoxModel(childTableList.keySet().toArray());
        cmbECTChildTables = new JComboBox();
        cmbECTChildTables.setModel(cmbChildModel);
        DefaultComboBoxModel cmbParentModel = new DefaultComboBoxModel(parentTableList.keySet().toArray());
        cmbConstModel = new DefaultComboBoxModel(constDetailsMap.keySet().toArray());
        cmbConstraints = new JComboBox();
        cmbConstraints.setModel(cmbConstModel);
        tblEntityConstraints.getColumnModel().getColumn(0).setCellEditor(new DefaultCellEditor(cmbConstraints));
        // Choosing a constraint in column 0 rebuilds the column 1 and 4 alias editors at once, the
        // same way the selection listener does, without waiting for a new selection.
        cmbConstraints.addActionListener(new ActionListener()
        {   
            @Override
            public void actionPerformed(ActionEvent e)
            {
                JComboBox cb = (JComboBox)e.getSource();
                
                try{   
                    if (cb.getSelectedItem() != null)
                    {
                        String  constraintName = cb.getSelectedItem().toString();
                        entityConstraintsModel.setConstDetailsMap(constDetailsMap);

                        long childMetaTableId = -1;
                        long parentMetaTableId = -1;

                        // A name missing from constDetailsMap makes this lookup throw. The
                        // exception is caught below and only its trace is printed.
                        childMetaTableId = (Long) constDetailsMap.get(constraintName)[0];

                        parentMetaTableId = (Long) constDetailsMap.get(constraintName)[1];

                        Map<String,Long> childTableAlias = EntityObjectsSQL.loadXPMetaTableAlias(entity.getIdAsInt(), childMetaTableId, 0L);
                        Map<String,Long> parentTableAlias = EntityObjectsSQL.loadXPMetaTableAlias(entity.getIdAsInt(), parentMetaTableId, 0L);

                        cmbChildAlias1 = new JComboBox();
                        cmbParentAlias1 = new JComboBox();
                        cmbChildModel1 = new DefaultComboBoxModel(childTableAlias.keySet().toArray());
                        cmbParentModel1 = new DefaultComboBoxModel(parentTableAlias.keySet().toArray());
                        cmbChildAlias1.setModel(cmbChildModel1);
                        cmbParentAlias1.setModel(cmbParentModel1);
                        tblEntityConstraints.getColumnModel().getColumn(1).setCellEditor(new DefaultCellEditor(cmbChildAlias1));
                        tblEntityConstraints.getColumnModel().getColumn(4).setCellEditor(new DefaultCellEditor(cmbParentAlias1));
                    }
                }
                catch (Exception e1)
                {
                    e1.printStackTrace();
                }

            }
        });
        cmbECTParentTables = new JComboBox();
        cmbECTParentTables.setModel(cmbParentModel);
        
        JComboBox cmbChildAlias = new JComboBox();
        
        // Initial editors for columns 1 and 4, used until a constraint is chosen or selected.
        DefaultComboBoxModel childAliasModel = new DefaultComboBoxModel(childAliasList.toArray());
        cmbChildAlias.setModel(childAliasModel);
        
        tblEntityConstraints.getColumnModel().getColumn(1).setCellEditor(new DefaultCellEditor(cmbChildAlias));
        
        JComboBox parentChildAlias = new JComboBox();
        
        DefaultComboBoxModel parentAliasModel = new DefaultComboBoxModel(parentAliasList.toArray());
        parentChildAlias.setModel(parentAliasModel);
        tblEntityConstraints.getColumnModel().getColumn(4).setCellEditor(new DefaultCellEditor(parentChildAlias));
        
        cmbChildAlias.addFocusListener(new FocusListener()
        {
            @Override
            public void focusLost(FocusEvent e)
            {
                
            }
            @Override
            public void focusGained(FocusEvent arg0)
            {
                
            }
        });
        
        parentChildAlias.addFocusListener(new FocusListener()
        {
            @Override
            public void focusLost(FocusEvent e)
            {
                
            }
            @Override
            public void focusGained(FocusEvent arg0)
            {
                
            }
        });
        
        tblEntityConstraints.getColumnModel().getColumn(3).setCellEditor(new DefaultCellEditor(cmbECTParentTables));       
        
        PopupCellEditor popupEditor = new PopupCellEditor(parentFrame, isBlocking, new String[] {"Expression"}, new int[]{5});
        tblEntityConstraints.getColumnModel().getColumn(5).setCellEditor(popupEditor);
        
        fifthTabPanel.add(new JScrollPane(tblEntityConstraints), BorderLayout.CENTER);
               
        ButtonRenderer buttonRenderer = addActionBtnComponent(tblEntityConstraints, ButtonEditor.INSERT_UP_DOWN_REMOVE, fifthTabPanel, 31, this);
        
        // The model receives the button renderer of this table, and 31 ties the buttons to the
        // constraints branch of createModelObject.
        entityConstraintsModel.setBtnRenderer(buttonRenderer);
        
        return fifthTabPanel;
    }
    
    /**
     * Entity Dimensions tab. It loads dimension names and the entity's driving-table aliases, and
     * reloads dimension details whenever a dimension name is chosen in column 3. Column 7 opens a
     * popup for the rule text.
     */
    private JPanel buildTab6()
    {
        JPanel sixthTabPanel = new JPanel(new BorderLayout());
       
        List<PartitionEntityDimensions> dimensionsList = entity.getPartitionEntityDimensions();

            List<String> dimensionTypesList = null;
            
            cmbDrivingTablesForDimensionRules = new JComboBox();
            // An empty model is set up before the try, so a failed load still leaves the alias
            // combo with a model.
            cmbDrivingTblsModeForDimensionRules = new DefaultComboBoxModel();
        try
        {
            // Dimension names are loaded with 0 and 0, the same arguments refreshDimParameters and
            // createModelObject use.
            dimensionTypesList = EntityObjectsSQL.loadXPEntityDimensions();
            dimensionNames = EntityObjectsSQL.loadXPDimensionNames(0, 0);
            
            drivingTableAliasListForDimensionRules = new ArrayList<String>();
            
            // The alias-to-id map is kept in a public field, while the combo choices come from the
            // driving-table list loaded next.
            metaTableAliasToMetaTableIdMap = EntityObjectsSQL.loadXPDrivingTable(entity.getIdAsInt(), entity.getSuperParentProductFamilyVersion().getIdAsInt());
            // Each driving table contributes its meta table alias, in the order the query returns
            // them.
            listPartitionEntityDrivingTable = EntityObjectsSQL.loadXPDrivingTablesForEntity(entity.getIdAsInt(), entity.getSuperParentProductFamilyVersion().getIdAsInt());
            for(PartitionEntityDrivingTable table : listPartitionEntityDrivingTable){
                drivingTableAliasListForDimensionRules.add(table.getMetaTableAlias());
            }
            cmbDrivingTblsModeForDimensionRules = new DefaultComboBoxModel(drivingTableAliasListForDimensionRules.toArray());
            cmbDrivingTablesForDimensionRules.setModel(cmbDrivingTblsModeForDimensionRules);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // Eight columns. The constructor receives {4,5,6} and {7} as column groups.
        partitionEntityDimensionsModel = new PartitionEntityDimensionsModel(this, entity, dimensionsList, new String[] {"Order", "DrivingTable Alias", "Dimension Rule Name", "Dimension Name", "Data Type", "Dimension Parameters", "Interim", "Dimension Rule" }, new int [] {4,5,6} , new int[]{7});
        tblEntityDimensions  = new MetaTable(partitionEntityDimensionsModel);
        
        tblEntityDimensions.setColumnSize(new int[] {0, 4});
        
        cmbDimensionNames = new JComboBox();
        // Choices are the dimension-name keys loaded above. createModelObject replaces this model
        // when a dimension row is inserted.
        cmbDimensionModel = new DefaultComboBoxModel(dimensionNames.keySet().toArray());
        cmbDimensionNames.setModel(cmbDimensionModel);

        cmbDrivingTablesForDimensionRules.setModel(cmbDrivingTblsModeForDimensionRules);
        tblEntityDimensions.getColumnModel().getColumn(1).setCellEditor(new DefaultCellEditor(cmbDrivingTablesForDimensionRules));
        tblEntityDimensions.getColumnModel().getColumn(2).setCellEditor(new PartitionTableCellStringEditor(240, false, "Dimensionrule", entity));
        tblEntityDimensions.getColumnModel().getColumn(3).setCellEditor(new DefaultCellEditor(cmbDimensionNames));
        // Choosing a dimension name reloads the name map and then fetches that dimension's details
        // for the model.
        cmbDimensionNames.addActionListener(new ActionListener()
        {
            
            @Override
            public void actionPerformed(ActionEvent e)
            {
                JComboBox cb = (JComboBox)e.getSource();
                
           try{     
            if (cb.getSelectedItem() != null)
            {
                // The map is refreshed before the lookup below, so a dimension added since the tab
                // was built can still be resolved to its id.
                refreshDimParameters();
                // The id comes from the chosen name. The resulting map replaces dimensionMap and
                // is passed to the dimensions model.
                dimensionMap = EntityObjectsSQL.loadXPDimensionDetailsBasedOnDimId(entity.getIdAsInt(), dimensionNames.get(cb.getSelectedItem().toString()));
                partitionEntityDimensionsModel.setDimensionMap(dimensionMap);

            }
    		    }
    		    catch (Exception e1)
           {
    			    	e1.printStackTrace();
    		    }


            }
        });
        
        PartitionPopupCellEditor popupEditor = new PartitionPopupCellEditor(parentFrame, isBlocking, new String[] {"Dimension Rule"}, new int[]{7});
        tblEntityDimensions.getColumnModel().getColumn(7).setCellEditor(popupEditor);
        
        
        sixthTabPanel.add(new JScrollPane(tblEntityDimensions), BorderLayout.CENTER);
        
        // 29 ties these buttons to createModelObject, which rebuilds the dimension-name and alias
        // combos for the new row.
        addActionBtnComponent(tblEntityDimensions, ButtonEditor.INSERT_UP_DOWN_REMOVE, sixthTabPanel, 29, this);

        return sixthTabPanel;
    }
    
    /**
     * Driving Tables tab. The upper table lists additional driving tables; below it sits a
     * read-only panel with the four interim names of the selected row. Choosing a driving table
     * loads its aliases into column 1 and its constraints into column 3. The check box in column 2
     * fills or clears the interim fields, and row selection restores both from the row's stored
     * values.
     */
    public JPanel buildTab7()
    {
        
        JPanel panel = new JPanel(new BorderLayout());
        JPanel seventhTabPanel = new JPanel(new BorderLayout());
        
        List<PartitionAdditionalDrivingTbl> partitionAddnlDrivnTblList = entity.getPartitionAdditionalDrivingTbls();
        
        try
        {
            // If this load fails, metaTableMap keeps its previous value, which is empty the first
            // time, and the combo is built from that.
            addnlDrivnTblMap = EntityObjectsSQL.loadXPAddnlDrvngTblsTab(entity.getIdAsInt(), entity.getSuperParentProductFamilyVersion().getIdAsInt());
            metaTableMap = EntityObjectsSQL.getMetaTableDetailsForAnEntity(entity.getSuperParentProductFamilyVersion().getIdAsInt(), entity.getId());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }


    
        // The model receives addnlDrivnTblMap as loaded above. Four columns: driving table, alias,
        // interim flag and primary key.
        addnlDrivingTblTabModel = new PartitionAddnlDrivingTblModel(this, parentFrame, entity, partitionAddnlDrivnTblList, addnlDrivnTblMap, new String[] {"Driving Table", "Driving Table Alias", "Use Interim Processing", "Primary Key" }, new int[]{});
       tblAddtnlDrivingTables = new MetaTable(addnlDrivingTblTabModel);
       
        cmbAllDrivingTables = new JComboBox();
        // Driving-table choices are the meta table names, the keys of metaTableMap.
        cmbAllDrivingTblsModel = new DefaultComboBoxModel(metaTableMap.keySet().toArray());
        cmbAllDrivingTables.setModel(cmbAllDrivingTblsModel);
        tblAddtnlDrivingTables.getColumnModel().getColumn(0).setCellEditor(new DefaultCellEditor(cmbAllDrivingTables));
        // Choosing a driving table resolves its meta table id through metaTableMap and rebuilds
        // the editors of columns 1 and 3 for it.
        cmbAllDrivingTables.addActionListener(new ActionListener()
        {
            
            @Override
            public void actionPerformed(ActionEvent e)
            {
                JComboBox cb = (JComboBox)e.getSource();
  
        try{   
            if (cb.getSelectedItem() != null)
            {
             // Alias choices for column 1 are the keys of the map returned for this meta table.
             Map<String,Long[]>  allAliasMap = EntityObjectsSQL.getEntityTableIdMetaTableIdForAlias(entity.getSuperParentProductFamilyVersion().getIdAsInt(), entity.getIdAsInt(), metaTableMap.get(cb.getSelectedItem().toString()));
             JComboBox cmbAllAlias = new JComboBox();
             DefaultComboBoxModel allAliasModel = new DefaultComboBoxModel(allAliasMap.keySet().toArray());
             cmbAllAlias.setModel(allAliasModel);
             tblAddtnlDrivingTables.getColumnModel().getColumn(1).setCellEditor(new DefaultCellEditor(cmbAllAlias));
           
             System.out.println(metaTableMap.get(cb.getSelectedItem().toString()));
             // The constraints of the chosen meta table supply the column-3 choices, in query
             // order.
             List<PartitionEntityDrivingTblConstraint> listPartitionEntityDrivingTblConstraint = EntityObjectsSQL.getMetaConstraintsForMetaTableId(metaTableMap.get(cb.getSelectedItem().toString()));
             List<String> listConstraintNames= new ArrayList<String>();
             for(PartitionEntityDrivingTblConstraint metaConstraint : listPartitionEntityDrivingTblConstraint){ 
                 listConstraintNames.add(metaConstraint.getMetaConstraintName());
             }
             JComboBox cmbAllAlias1 = new JComboBox();
             DefaultComboBoxModel allAliasModel1 = new DefaultComboBoxModel(listConstraintNames.toArray());
             cmbAllAlias1.setModel(allAliasModel1);
             tblAddtnlDrivingTables.getColumnModel().getColumn(3).setCellEditor(new DefaultCellEditor(cmbAllAlias1));
             
             // The column-3 editor is installed twice with the same names. The second one replaces
             // the first and becomes the editor the selection listener later rebuilds.
             cmbPrimaryAndUniqueConstraints = new JComboBox();
             if(cmbPrimaryAndUniqueConstraintsModel!=null){
            	 cmbPrimaryAndUniqueConstraintsModel.removeAllElements();
             }
             cmbPrimaryAndUniqueConstraintsModel = new DefaultComboBoxModel(listConstraintNames.toArray());
             cmbPrimaryAndUniqueConstraints.setModel(cmbPrimaryAndUniqueConstraintsModel);
             tblAddtnlDrivingTables.getColumnModel().getColumn(3).setCellEditor(new DefaultCellEditor(cmbPrimaryAndUniqueConstraints));
             // With a selected row, the constraint list is stored on that row's
             // PartitionAdditionalDrivingTbl, so reselecting the row can rebuild column 3 without
             // a query.
             int selectedRow = tblAddtnlDrivingTables.getSelectedRow();
        	 if(selectedRow>-1)
        	 {
        		 table = entity.getPartitionAdditionalDrivingTbls().get(selectedRow);
        		 table.setListPartitionEntityDrivingTblConstraint(listPartitionEntityDrivingTblConstraint);
        	 	}
            } }
               
        
         catch (Exception ex)
        {
             ex.printStackTrace();
         }
        }});

        
        // Column 2 uses a check box for both editing and rendering. Its listener works on the row
        // currently selected in the table.
        JCheckBox useInterimCheckBox = new JCheckBox();
        useInterimCheckBox.setBackground(Color.WHITE);
        tblAddtnlDrivingTables.getColumnModel().getColumn(2).setCellEditor(new DefaultCellEditor(useInterimCheckBox));
        tblAddtnlDrivingTables.getColumnModel().getColumn(2).setCellRenderer(new CheckBoxRenderer());
        useInterimCheckBox.addActionListener(new ActionListener()
        {
            
            @Override
            public void actionPerformed(ActionEvent e)
            {
                JCheckBox selectedCheckBox = (JCheckBox)e.getSource();
                int selectedRow = tblAddtnlDrivingTables.getSelectedRow();
            
                String slectedDrivingTableName = entity.getPartitionAdditionalDrivingTbls().get(selectedRow).getName();
                long entityTableId = entity.getPartitionAdditionalDrivingTbls().get(selectedRow).getEntityTableId();
                // Unchecking clears all four interim fields. Checking fills them with freshly
                // derived names based on the row's name and entity table id.
                if(! selectedCheckBox.isSelected())
                {
                    tInterimTableText.setText("");
                    tDateInterimTableText.setText("");
                    tBusinessRuleInterimTable.setText("");
                    tInterimPreviewReportText.setText("");
                }
                else
                {
                    // The four names come back in a fixed order, matching the four fields:
                    // interim, date interim, business rule interim, preview report.
                    List<String> names = getAllInterimTableName(slectedDrivingTableName, entityTableId);
                    tInterimTableText.setText(names.get(0));
                    tDateInterimTableText.setText(names.get(1));
                    tBusinessRuleInterimTable.setText(names.get(2));
                    tInterimPreviewReportText.setText(names.get(3));
                }
                
            }
          });
        
        seventhTabPanel.add(new JScrollPane(tblAddtnlDrivingTables), BorderLayout.CENTER);
        tblAddtnlDrivingTables.getColumnModel().getColumn(2).getClass();
        addActionBtnComponent(tblAddtnlDrivingTables, ButtonEditor.INSERT_UP_DOWN_REMOVE, seventhTabPanel, 30, this);
        // The table panel goes into the outer panel's center, and interimPanel is added to the
        // south below.
        panel.add(seventhTabPanel);
        
        // On selection, column 3 is rebuilt from the row's stored constraint list, and the interim
        // fields show the names stored on the row, or are cleared when the row does not use
        // interim processing.
        tblAddtnlDrivingTables.getSelectionModel().
	     addListSelectionListener(new ListSelectionListener() {
	          public void valueChanged(ListSelectionEvent arg0)
	      {
            int selectedRow = tblAddtnlDrivingTables.getSelectedRow();
	        int selectedCol = tblAddtnlDrivingTables.getSelectedColumn();
            if(selectedRow>=0)
	        {
            table = entity.getPartitionAdditionalDrivingTbls().get(selectedRow);
            List<PartitionEntityDrivingTblConstraint> listPartitionEntityDrivingTblConstraint =  table.getListPartitionEntityDrivingTblConstraint();
            List<String> listConstraintNames= new ArrayList<String>();
            // A row with no stored constraint list keeps whatever column-3 editor is installed.
            if(listPartitionEntityDrivingTblConstraint!=null){
	             for(PartitionEntityDrivingTblConstraint metaConstraint : listPartitionEntityDrivingTblConstraint){ 
	                 listConstraintNames.add(metaConstraint.getMetaConstraintName());
	             }
	            
	             cmbPrimaryAndUniqueConstraints = new JComboBox();
	                // The old model is emptied only when column 3 itself is selected.
	                if(selectedCol==3 && cmbPrimaryAndUniqueConstraintsModel!=null){
	                    System.out.println("removinfg ");
	                    cmbPrimaryAndUniqueConstraintsModel.removeAllElements();	                	
	                }
	             cmbPrimaryAndUniqueConstraintsModel = new DefaultComboBoxModel(listConstraintNames.toArray());
	             cmbPrimaryAndUniqueConstraints.setModel(cmbPrimaryAndUniqueConstraintsModel);
	             tblAddtnlDrivingTables.getColumnModel().getColumn(3).setCellEditor(new DefaultCellEditor(cmbPrimaryAndUniqueConstraints));
	             
            }
            // The fields show the names stored on the row, not the derived ones, so names saved
            // earlier are displayed as they were saved.
            if(table.isUseInterimProcessing()){
                List<String> names =  getAllInterimTableName(table.getName(), table.getEntityTableId());
                tInterimTableText.setText(table.getInterimTableName());
                tDateInterimTableText.setText(table.getDimInterimTableName());
                tBusinessRuleInterimTable.setText(table.getBusinessRuleInterimTableName());
                tInterimPreviewReportText.setText(table.getInterimPreviewReportName());
	            }
	            else{
	                tInterimTableText.setText("");
	                tDateInterimTableText.setText("");
	                tBusinessRuleInterimTable.setText("");
	                tInterimPreviewReportText.setText("");
                }
            }
	         
	     }});
        
        
        GridBagLayout gridbag;
        gridbag = new GridBagLayout();

        // The panel is given a preferred height of 160, and the init fields are disabled, so only
        // the listeners above change their text.
        interimPanel = new JPanel(gridbag);
        interimPanel.setPreferredSize(new java.awt.Dimension(100, 160));    
        interimPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.GRAY), "Interim Table Attributes", TitledBorder.LEFT,
                TitledBorder.TOP));
        addComponent(lInterimTable, interimPanel, gridbag, cLabel);
        addComponent(tInterimTableText, interimPanel, gridbag, cText);
        addComponent(lDateInterimTable, interimPanel, gridbag, cLabel);
        addComponent(tDateInterimTableText, interimPanel, gridbag, cText);
        addComponent(lBusinessRuleInterimTable, interimPanel,   gridbag,  cLabel);
        addComponent(tBusinessRuleInterimTable, interimPanel, gridbag, cText);
        addComponent(lInterimPreviewReportLabel, interimPanel, gridbag, cLabel);
        addComponent(tInterimPreviewReportText, interimPanel, gridbag, cText);
        panel.add(interimPanel, "South");
        
        return panel;
    }
    
    /**
     * Builds the four interim names for a driving table. Each name is a fixed prefix followed by
     * up to the first 15 characters of the table name, an underscore and a six-character id
     * suffix. For example, table "ORDERS" with id 42 gives "INFA_IN_ORDERS_000042", then the DT,
     * BR and PR variants.
     */
    public List<String> getAllInterimTableName(String slectedDrivingTableName, long entityTableId) 
    {
        List<String> interimTableNamesList = new ArrayList<String>(6);
        String commonPartForNames = null;
        // last six characters of the zero-padded id, with a minus sign written as 'M'
        String s = String.format("%6s", String.valueOf(entityTableId).replace('-', 'M')).replace(' ', '0');
    // Ids of more than six digits keep their last six, so 1234567 becomes "234567", and -7 becomes
    // "0000M7".
    s = s.substring(s.length()-6);
        // A 17-character name such as "CUSTOMER_ACCOUNTS" is cut to "CUSTOMER_ACCOUN", giving
        // "INFA_IN_CUSTOMER_ACCOUN_000042" for id 42.
        if (slectedDrivingTableName.length() > 15)
        {
            commonPartForNames = slectedDrivingTableName.substring(0, 15) + "_" +s;
        }
        else
        {
            commonPartForNames = slectedDrivingTableName + "_" + s;
        }
        String interimTableName = "INFA_IN_" + commonPartForNames;
        String DateinterImTableName = "INFA_DT_" + commonPartForNames;
        String BusinessRuleInterimTableName = "INFA_BR_" + commonPartForNames;
        String interimTablePreviewReportName = "INFA_PR_" + commonPartForNames;
        
        interimTableNamesList.add(interimTableName);
        interimTableNamesList.add(DateinterImTableName);
        interimTableNamesList.add(BusinessRuleInterimTableName);
        interimTableNamesList.add(interimTablePreviewReportName);
        
        return interimTableNamesList;
    }

    
    
    /**
     * Tab order is General Information, Tables, Business Rules, Entity Constraints, Entity
     * Dimensions, Driving Tables. Each builder reads fields set by init, so this runs after init.
     */
    @Override
    protected void buildTabs(MetaMainFrame parentFrame)
    {
        add("General Information", buildTab1());
        add("Tables", buildTab2());
        add("Business Rules", buildTab4());
        
        add("Entity Constraints", buildTab5());
        add("Entity Dimensions", buildTab6());
        add("Driving Tables", buildTab7());
    }
    
    /**
     * Creates the row object for the table whose buttons were registered with dataType, and
     * refreshes the combo choices that depend on that table. Only the 26 and 34 branches append
     * the new object to a table model's data here. Any other number returns null.
     */
    @Override
    public OrderedChangeableObject createModelObject(int dataType, int row)
    {
        switch (dataType)
        {
            // New entity-table rows are appended to entityTablesModel's data, the same list the
            // model was built from.
            case 26:
                PartitionEntityTable entityTable = new PartitionEntityTable(entity, row);
                entityTablesModel.getData().add(entityTable);
            return entityTable;
            
            // The driving-table aliases are reloaded so a new rule can choose among the current
            // driving tables.
            case 27:
                PartitionEntityBusinessRule businessRule = new PartitionEntityBusinessRule(entity, row);
                refreshDrivingTableAliasForBR();
                return businessRule;

        case 29:
                PartitionEntityDimensions entityDimension = new PartitionEntityDimensions(entity, row);
                // The old dimension model is emptied before it is replaced, so an editor that
                // still holds it shows no stale names.
                cmbDimensionModel.removeAllElements();
                try{
                	cmbDimensionModel = new DefaultComboBoxModel(EntityObjectsSQL.loadXPDimensionNames(0, 0).keySet().toArray());
                	cmbDimensionNames.setModel(cmbDimensionModel);
                    refreshDrivingTableAliasForDR();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                return entityDimension;
                
            // The driving-table maps and combo are reloaded from the database before the new row
            // is returned.
            case 30:
        PartitionAdditionalDrivingTbl addnlDrivnTbl = new PartitionAdditionalDrivingTbl(entity, row);
        refreshDrivingTableComboBox();
            return addnlDrivnTbl;
            
// Reloads the constraint choices from the current entity tables, so constraints of tables added
// since the tab was built become available.
case 31:
                PartitionEntityConstraint entityConstraint = new PartitionEntityConstraint(entity, row);
        refreshEntityConstraintsComboBox();
                return entityConstraint;
                
       	  // The new index's parent is entityTable, set by the Tables tab's selection listener. It
       	  // is appended to the index model's current list, which is that entity table's own index
       	  // list.
       	  case 34:
	                PartitionEntityTableIndex tableIndex = new PartitionEntityTableIndex(this.entityTable, row);
	                indexTableModel.getData().add(tableIndex);
	                System.out.println(indexTableModel.getData().toString()); 
	                return tableIndex;
        }
        
        return null;
    }
    
    /**
     * Disables every image button of the renderer, leaving the table itself untouched.
     */
    void disabledAllBtns(ButtonRenderer btnrenderer)
	{
	       ButtonRenderer.ImageIconBtn[] imgBtns = btnrenderer.getTableBtns();
	       for(int i=0; i< imgBtns.length; i++)
	       {
	           imgBtns[i].setEnabled(false);
	       }		
	}
	public JPanel getBtnPanel()
	{
	    return btnPanel;
	}
	
	public PartitionEntityBusinessRulesModel getBusinessRuleTabModel()
	{
	    return businessRuleTabModel;
	}
	public Map<String, Long> getDimensionNames()
	{
	    return dimensionNames;
	}
	
	public List<String> getDrivingTableList()
	{
	    return drivingTableList;
	}
	
	public PartitionEntityConstraintsModel getEntityConstraintsModel()
	{
	    return entityConstraintsModel;
	}
	
	public PartitionEntityDimensionsModel getPartitionEntityDimensions()
	{
	    return partitionEntityDimensionsModel;
	}
	public MetaTableModel getRefTabModel()
	{
	    return refTabModel;
	}
	
	/**
	 * Returns the name of the first distinct entity table whose integer id equals the entity's
	 * driving-table id. With no match, the tableName field is returned unchanged, which holds the
	 * value init loaded or the result of an earlier call.
	 */
	public String getTableNameFromId(PartitionEntity entity)
	{
	    Iterator<Table> tablesItr = entity.getDistinctEntityTables().iterator();
	    
	    while (tablesItr.hasNext())
	    {
	        Table table = tablesItr.next();
	        // Ids are compared as ints on both sides.
	        if (table.getIdAsInt() == entity.getEntityDrivingTableId())
	        {
	            tableName = table.getName();
	            break;
	        }
	    }
	    
	    return tableName;
	}
	
	
	/**
	 * Creates the general and interim labels and fields from the entity. It must run before
	 * buildTabs, which places them.
	 */
	protected void init()
	{
	    lId = new JLabel("ID");
	    tId = new JLabel(MetaUtil.getNotNullTrimmedString(entity.getId()));
		lName = new JLabel("Name");
		tName = new JTextField(entity.getName());
		// The name field is given a DocumentValidationFilter built with 50, and the description
		// field below one built with 240.
		ComponentsUtils.createAbstractDocument(tName).setDocumentFilter(new DocumentValidationFilter(50));
		
		lDescription = new JLabel("Description");
		tDescription = new JTextField(entity.getDescription());
		ComponentsUtils.createAbstractDocument(tDescription).setDocumentFilter(new DocumentValidationFilter(240));
		lDrivingTable = new JLabel("Driving Table(s)");
		// The driving-table text comes from a query keyed by the entity and its parent
		// application, and the field is read-only.
		tableName = EntityObjectsSQL.loadAllXPDrivingTables(entity.getIdAsInt(), entity.getParentApplication().getIdAsInt());
		tDrivingTable = new JTextField(tableName);
		
		tDrivingTable.setEditable(false);
		
		lInterimTable = new JLabel("Interim Table");
        tInterimTableText = new JTextField();
        // Interim fields are disabled, so their text changes only through the driving-table
        // listeners in buildTab7.
        tInterimTableText.setEnabled(false);
        
        lDateInterimTable = new JLabel("Date Interim Table");
        tDateInterimTableText = new JTextField();
        tDateInterimTableText.setEnabled(false);
        
        lBusinessRuleInterimTable = new JLabel("Business Rule Interim Table");
        tBusinessRuleInterimTable  = new JTextField();
        tBusinessRuleInterimTable.setEnabled(false);
        
        lInterimPreviewReportLabel = new JLabel("Interim Preview Report Name");
        tInterimPreviewReportText  =  new JTextField();
        tInterimPreviewReportText.setEnabled(false);
        
	}
	
	/**
	 * Fills the column-0 combo of the Tables tab with the entity-table objects themselves, one per
	 * row, while buildTab2 fills it with distinct table names.
	 */
	public void refreshEntityTableComboBox()
	{
	    cmbEntityTblsModel = new DefaultComboBoxModel(entity.getEntityTables().toArray());
	    cmbEntityTables.setModel(cmbEntityTblsModel);
	}

	public void removeAddnlDrivingTbl(int idx[])
	{
	    if (cmbDrivingTblsModel != null)
	    {
	        for (int index : idx)
	        {
	        }
	    }
	}
	/**
	 * Reloads the driving-table maps and rebuilds the driving-table combo from the meta table
	 * names. If the queries fail, the previous maps stay in use. buildTab7 must have run first,
	 * since it creates the combo and its model.
	 */
	public void refreshDrivingTableComboBox()
	{
	    try
        {	        
	        addnlDrivnTblMap = EntityObjectsSQL.loadXPAddnlDrvngTblsTab(entity.getIdAsInt(), entity.getSuperParentProductFamilyVersion().getIdAsInt());
            metaTableMap = EntityObjectsSQL.getMetaTableDetailsForAnEntity(entity.getSuperParentProductFamilyVersion().getIdAsInt(), entity.getId());
        }
	    catch (Exception e)
        {
             e.printStackTrace();
        }
        
	    // The old model is emptied before it is replaced, so an open editor holding it no longer
	    // offers stale names.
	    cmbAllDrivingTblsModel.removeAllElements();
	    cmbAllDrivingTblsModel = new DefaultComboBoxModel(metaTableMap.keySet().toArray());
	    cmbAllDrivingTables.setModel(cmbAllDrivingTblsModel);
	}

	/**
	 * Reloads constraints among the entity tables into constDetailsMap and rebuilds the constraint
	 * combo. Existing entries remain, and same-named ones are replaced. buildTab5 must have run
	 * first, since it creates the map, the combo and its model.
	 */
	public void refreshEntityConstraintsComboBox()
	{
   
        List<PartitionEntityTable> eTablesList = entity.getEntityTables();
        
        // Appends the current tables again to the shared id and name lists before the query.
        for (PartitionEntityTable entTab : eTablesList)
        {
            entityTblNames.add(entTab.getName());
            entityMetaTblIds.add(entTab.getMetaTable().getId());
        }
        
        if (entityMetaTblIds.size() > 0 || entityTblNames.size() > 0)
        {
            // Starts empty, so a failed query adds nothing, and the combo is still rebuilt from
            // the existing map.
            List<XPConstraint> constList = new ArrayList<XPConstraint>();
            try
            {
                constList = EntityObjectsSQL.loadConstraintsWithinXPEntity(entityMetaTblIds, entityTblNames, entity.getParentModule().getParentProductFamilyVersion().getId(), entity.getIdAsInt());
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            
            for (XPConstraint xpc : constList)
            {
                constDetailsMap.put(xpc.getConstraintName(), new Object[] { xpc.getMetaTableId(), xpc.getRefTableId(), xpc.getConstraintId(), xpc.getMetaTableName(), xpc.getRTableName() });
            }
            // The old model is emptied first, then replaced with a model over all constraint names
            // in the map.
            cmbConstModel.removeAllElements();
            cmbConstModel =  new DefaultComboBoxModel(constDetailsMap.keySet().toArray());
            cmbConstraints.setModel(cmbConstModel);
        }
	}
	
	public void setBtnPanel(JPanel inBtnPanel)
	{
	    btnPanel= inBtnPanel;
	}
	public void setBusinessRuleTabModel(PartitionEntityBusinessRulesModel businessRuleTabModel)
	{
	    this.businessRuleTabModel = businessRuleTabModel;
	}
	public void setDimensionNames(Map<String, Long> dimensionNames)
	{
	    this.dimensionNames = dimensionNames;
	}
	public void setDrivingTableList(ArrayList<String> drivingTableList)
	{
	    this.drivingTableList = drivingTableList;
	}
	public void setEntityConstraintsModel(PartitionEntityConstraintsModel entityConstraintsModel)
	{
	    this.entityConstraintsModel = entityConstraintsModel;
	}
	public void setPartitionEntityDimensions(PartitionEntityDimensionsModel partitionEntityDimensions)
	{
	    this.partitionEntityDimensionsModel = partitionEntityDimensions;
	}
	
	/**
	 * Reloads the business-rule alias choices from the keys of loadXPDrivingTable. On failure the
	 * trace is printed and the combo keeps its previous model.
	 */
	public void refreshDrivingTableAliasForBR()
    {
        try
        {
            drivingTableListForBR = new ArrayList<String>();

            Map<String, Long> tablesForBR = EntityObjectsSQL.loadXPDrivingTable(entity.getIdAsInt(), entity.getSuperParentProductFamilyVersion().getIdAsInt());
            for(String tableName: tablesForBR.keySet()){
                drivingTableListForBR.add(tableName);
            }
            cmbAllDrivingTblsAliasModel = new DefaultComboBoxModel(drivingTableListForBR.toArray());
            cmbAllDrivingTablesAlias.setModel(cmbAllDrivingTblsAliasModel);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
	/**
	 * Reloads the dimension-rule alias choices from the keys of loadXPDrivingTable, the same
	 * source as the business-rule aliases. On failure the combo keeps its previous model.
	 */
	public void refreshDrivingTableAliasForDR()
    {
        try
        {
            drivingTableAliasListForDimensionRules = new ArrayList<String>();

            Map<String, Long> tablesForDimension = EntityObjectsSQL.loadXPDrivingTable(entity.getIdAsInt(), entity.getSuperParentProductFamilyVersion().getIdAsInt());
            for(String tableName: tablesForDimension.keySet()){
                drivingTableAliasListForDimensionRules.add(tableName);
            }
            cmbDrivingTblsModeForDimensionRules = new DefaultComboBoxModel(drivingTableAliasListForDimensionRules.toArray());
            cmbDrivingTablesForDimensionRules.setModel(cmbDrivingTblsModeForDimensionRules);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public MetaTable getTblBusinessRules() {
        return tblBusinessRules;
    }

    public void setTblBusinessRules(MetaTable tblBusinessRules) {
        this.tblBusinessRules = tblBusinessRules;
    }

    public MetaTable getTblEntityDimensions() {
        return tblEntityDimensions;
    }

    public void setTblEntityDimensions(MetaTable tblEntityDimensions) {
        this.tblEntityDimensions = tblEntityDimensions;
    }

    public MetaTable getTblEntityConstraints() {
        return tblEntityConstraints;
    }

    public void setTblEntityConstraints(MetaTable tblEntityConstraints) {
        this.tblEntityConstraints = tblEntityConstraints;
    }

    public MetaTableModel getEntityTablesModel() {
        return entityTablesModel;
    }

    public void setEntityTablesModel(MetaTableModel entityTablesModel) {
        this.entityTablesModel = entityTablesModel;
    }
	/**
	 * Replaces only the name-to-id map. The dimension combo's model is not rebuilt here.
	 */
	private void refreshDimParameters() throws Exception {
		this.dimensionNames = EntityObjectsSQL.loadXPDimensionNames(0, 0);
	    
	}
}
