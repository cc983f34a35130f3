/*
 * Builds the Swing detail view for editing a PartitionInterim: name and description fields, plus
 * table panels for entity tables, default columns, the interim's clauses, business rules, index
 * scripts and SQL cross-reference statements with their parameters. Row tables pass a numeric data
 * type to addActionBtnComponent, and createModelObject turns that code into the matching new child
 * object. applyValues commits open cell edits, copies the text fields into the interim, validates
 * every table, then checks that each statement's comma-separated names match its parameters or
 * query results. The view listens for model events to refresh tables and records the interim as
 * the focused object when the name field gains focus.
 */
package com.vallaza.metastudio.gui.detail.components.partition;

import com.vallaza.metastudio.MetaLogging;
import com.vallaza.metastudio.MetaStudio;
import com.vallaza.metastudio.event.EventManager;
import com.vallaza.metastudio.event.ModelChangeListener;
import com.vallaza.metastudio.event.StatusEvent;
import com.vallaza.metastudio.gui.MetaMainFrame;
import com.vallaza.metastudio.gui.detail.components.AbstractDetailView;
import com.vallaza.metastudio.gui.detail.components.model.MetaTable;
import com.vallaza.metastudio.gui.detail.components.model.MetaTableModel;
import com.vallaza.metastudio.gui.detail.components.model.partition.PartitionEntityBusinessRulesModel;
import com.vallaza.metastudio.gui.detail.components.model.partition.PartitionInterimDefaultColumnsModel;
import com.vallaza.metastudio.gui.detail.components.model.partition.PartitionInterimIndexModel;
import com.vallaza.metastudio.gui.detail.components.model.partition.PartitionInterimModel;
import com.vallaza.metastudio.gui.detail.components.model.partition.PartitionInterimSqlParamsModel;
import com.vallaza.metastudio.gui.detail.components.model.partition.PartitionInterimSqlXRefsModel;
import com.vallaza.metastudio.gui.detail.components.model.partition.PartitionInterimTablesModel;
import com.vallaza.metastudio.gui.detail.components.util.BuildJComponentHelper;
import com.vallaza.metastudio.gui.detail.components.util.ButtonEditor;
import com.vallaza.metastudio.gui.detail.components.util.ButtonRenderer;
import com.vallaza.metastudio.gui.detail.components.util.ComponentsUtils;
import com.vallaza.metastudio.gui.detail.components.util.DocumentValidationFilter;
import com.vallaza.metastudio.gui.detail.components.util.LengthCellNumberEditor;
import com.vallaza.metastudio.gui.detail.components.util.NameAndStringEditor;
import com.vallaza.metastudio.gui.detail.components.util.NullActionListener;
import com.vallaza.metastudio.gui.detail.components.util.PopupCellEditor;
import com.vallaza.metastudio.gui.detail.components.util.TableCellNumberEditor;
import com.vallaza.metastudio.gui.detail.components.util.TableCellStringEditor;
import com.vallaza.metastudio.gui.detail.components.util.TextAreaEditor;
import com.vallaza.metastudio.gui.detail.components.util.TextAreaRenderer;
import com.vallaza.metastudio.gui.detail.components.util.XRefListSelectionListener;
import com.vallaza.metastudio.gui.tree.PartitionTree;
import com.vallaza.metastudio.gui.util.GridBagFactory;
import com.vallaza.metastudio.model.ModelObject;
import com.vallaza.metastudio.model.OrderedChangeableObject;
import com.vallaza.metastudio.model.partition.PartitionEntityBusinessRule;
import com.vallaza.metastudio.model.partition.PartitionEntityTable;
import com.vallaza.metastudio.model.partition.PartitionInterim;
import com.vallaza.metastudio.model.partition.PartitionInterimDefaultColumn;
import com.vallaza.metastudio.model.partition.PartitionInterimIndex;
import com.vallaza.metastudio.model.partition.PartitionInterimSqlParameter;
import com.vallaza.metastudio.model.partition.PartitionInterimSqlXRef;
import com.vallaza.metastudio.util.MetaException;
import com.vallaza.metastudio.util.MetaUtil;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.TableModelEvent;

/**
 * Acts as its own ModelChangeListener, receiving the model events it registers for in the
 * constructor, and as the FocusListener on the name field.
 */
public class PartitionInterimDetailView extends AbstractDetailView implements ModelChangeListener,
        FocusListener {

    private static final long serialVersionUID = 1L;

    /**
     * Text for the confirm dialog and the status event used by the generate-index button.
     */
    private static final String MSG_INDEX_CONFIRM = "Permanently replace the existing index(es) with the default index?";
    private static final String MSG_INDEX_SUCCESS = "Default index statement created.";

    /**
     * Choices offered by the combo box in column 3 of the statements table.
     */
    private static final String[] STATEMENT_GROUP = new String[] { "Primary", "Secondary" };

    /**
     * Same object passed to the superclass. init, every panel builder and applyValues read and
     * write it through this field.
     */
    private PartitionInterim interim;

    private JLabel lName;
    private JTextField tName;
    private JLabel lDescription;
    private JTextField tDescription;

    private MetaTable tblEntityTables;
    private MetaTable tblDefaultColumns;
    private MetaTable tblInterimClauses;
    private MetaTable tblBusinessRules;
    private MetaTable tblIndexes;
    /**
     * Created when the field is initialized, so it already exists when the constructor passes it
     * to setComponentBlocking. buildTab5Button adds its action listener.
     */
    private JButton btnGenerateIndex = new JButton("Insert default index");

    /**
     * The statements table, parameters table, button renderer and statement text area are exposed
     * through public methods. This lets the XRefListSelectionListener, which is given this view,
     * swap the parameter model and statement text when the selected row changes.
     */
    private MetaTable tblStatements;
    private MetaTable tblStmtParameters;
    private ButtonRenderer paramBtnRndrer;
    private PartitionInterimSqlXRefsModel xRefModel;
    private JTextArea tStatement;

    /**
     * Constructor design pattern follows AbstractDetailView
     * 
     * @param parentFrame Reference to the parent MetaFrame
     * @param interim The interim shown in this view
     */
    public PartitionInterimDetailView(MetaMainFrame parentFrame, PartitionInterim interim) {
        super(parentFrame, interim);
        // Assigned before init, because init reads the interim's name and description from this
        // field.
        this.interim = interim;
        init();
        buildTabs(parentFrame);

        // Either condition locks the same set of components: blocking mode, or a current tree that
        // is a PartitionTree.
        if (isBlocking) {
            setComponentBlocking(new JComponent[] { tName, tDescription, btnGenerateIndex,
                    tblIndexes });
        } // end if
        if (parentFrame.getCurrentTree() instanceof PartitionTree) {
            setComponentBlocking(new JComponent[] { tName, tDescription, btnGenerateIndex,
                    tblIndexes });
        }
        // Registers for model-type events, which reach handleUpdate and the other
        // ModelChangeListener callbacks.
        EventManager.addEventListener(this, EventManager.MODEL_TYPE);
        requestFocusInWindow();

    }

    protected void init() {
        lName = new JLabel("Name");
        tName = new JTextField(interim.getName());
        tName.addFocusListener(this);
        // Every bound property change on the name field moves focus to its parent container, not
        // only text changes. The parent must already be set when the event fires.
        tName.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent pce) {
                tName.getParent().requestFocusInWindow();
            }
        });

        // The name document gets a DocumentValidationFilter built with 30, and the description
        // document one built with 240.
        ComponentsUtils.createAbstractDocument(tName).setDocumentFilter(
                new DocumentValidationFilter(30));
        tName.addActionListener(new NullActionListener());
        lDescription = new JLabel("Description");
        tDescription = new JTextField(interim.getDescription());
        ComponentsUtils.createAbstractDocument(tDescription).setDocumentFilter(
                new DocumentValidationFilter(240));
        tName.requestFocusInWindow();
    }

    /**
     * Hook the constructor calls after init and before any blocking is applied. It adds nothing
     * here.
     */
    protected void buildTabs(MetaMainFrame parentFrame) {
    }

    /**
     * Lays out label and text pairs on a GridBagLayout using the inherited cLabel and cText
     * constraints. A blank panel is added last with cFull.
     */
    private JPanel buildTab1() {

        // Build a panel for the first tab containing name and description
        // of the interim.
        GridBagLayout gridbag = new GridBagLayout();
        JPanel firstTabPanel = new JPanel(gridbag);
        addComponent(lName, firstTabPanel, gridbag, cLabel);
        addComponent(tName, firstTabPanel, gridbag, cText);
        addComponent(lDescription, firstTabPanel, gridbag, cLabel);
        addComponent(tDescription, firstTabPanel, gridbag, cText);
        addComponent(new JPanel(), firstTabPanel, gridbag, cFull);

        return firstTabPanel;

    } // end buildTab1

    private JPanel buildTab2() {

        // Build a panel for the second tab containing a list of interim tables
        // and buttons to make changes to them.
        final JPanel secondTabPanel = new JPanel(new BorderLayout());

        // The last index array {2, 3, 4} names the three statement columns, the same columns that
        // get the popup editor below.
        final MetaTableModel model = new PartitionInterimTablesModel(interim, interim
                .getEntityTables(), new String[] { "Order", "Name", "Insert statement",
                "Delete statement", "Update statement" }, new int[] { 0 }, new int[] { 2, 3, 4 });

        tblEntityTables = new MetaTable(model);
        tblEntityTables.setColumnSize(new int[] { 0 });
        // One PopupCellEditor instance serves all three statement columns. Its titles and column
        // indexes line up by position, so "Delete statement" goes with column 3.
        PopupCellEditor popupEditor = new PopupCellEditor(parentFrame, isBlocking, new String[] {
                "Insert statement", "Delete statement", "Update statement" }, new int[] { 2, 3, 4 });
        tblEntityTables.getColumnModel().getColumn(2).setCellEditor(popupEditor);
        tblEntityTables.getColumnModel().getColumn(3).setCellEditor(popupEditor);
        tblEntityTables.getColumnModel().getColumn(4).setCellEditor(popupEditor);

        // Place components in the correct panel

        JScrollPane tab2scrollPane = new JScrollPane(tblEntityTables);
        secondTabPanel.add(tab2scrollPane, BorderLayout.CENTER);
        // Data type 2 matches case 2 in createModelObject, so an inserted row becomes a new
        // PartitionEntityTable bound to this interim.
        addActionBtnComponent(tblEntityTables, ButtonEditor.INSERT_UP_DOWN_REMOVE, secondTabPanel,
                2, this);

        return secondTabPanel;

    } // end buildTab2

    private JPanel buildTab3() {

        // Build a panel for the third tab containing a list of columns and
        // buttons to make changes to them.
        final JPanel thirdPanel = new JPanel(new BorderLayout());

        // The same list object is handed to both the table model and the name editor, so the
        // editor works against the rows the table shows.
        final ArrayList<PartitionInterimDefaultColumn> colmList = interim.getDefaultColumns();

        // Size each column appropriately.
        final MetaTableModel model = new PartitionInterimDefaultColumnsModel(interim, colmList,
                new String[] { "Order", "Name", "Type", "Length", "PK", "Select clause" },
                new int[] { 0 }, new int[] { 5 });

        tblDefaultColumns = new MetaTable(model);
        tblDefaultColumns.setColumnSize(new int[] { 0, 3, 4 });

        // The name editor's first argument is 18 only when the product family id is not 1 and this
        // is an internal version. Otherwise it is 500. For example, family id 2 in an internal
        // build gives 18, and family id 1 gives 500 in any build.
        tblDefaultColumns.getColumnModel().getColumn(1).setCellEditor(
                new NameAndStringEditor((interim.getSuperParentProductFamily().getIdAsInt() != 1
                        && MetaStudio.isInternalVersion() ? 18
                        : 500), colmList, false));

        // Make the type column a combo box.
        BuildJComponentHelper.buildComboBoxInTable(tblDefaultColumns, 2,
                PartitionInterimDefaultColumn.getAllColumnTypes());

        // Column 3 (Length) gets a LengthCellNumberEditor built with 5, true, true.
        tblDefaultColumns.getColumnModel().getColumn(3).setCellEditor(
                new LengthCellNumberEditor(5, true, true));

        PopupCellEditor popupEditor = new PopupCellEditor(parentFrame, isBlocking,
                new String[] { "Select clause" }, new int[] { 5 });
        tblDefaultColumns.getColumnModel().getColumn(5).setCellEditor(popupEditor);

        // Place components in the correct panel
        JScrollPane tab3ScrollPane = new JScrollPane(tblDefaultColumns);
        thirdPanel.add(tab3ScrollPane, BorderLayout.CENTER);
        // Data type 3 maps to case 3 in createModelObject, which creates a
        // PartitionInterimDefaultColumn.
        addActionBtnComponent(tblDefaultColumns, ButtonEditor.INSERT_UP_DOWN_REMOVE, thirdPanel,
                3, this);

        // insert 2nd section for tab3
        thirdPanel.add(tab3Section2(), BorderLayout.PAGE_END);

        return thirdPanel;

    } // end buildTab3

    private JPanel tab3Section2() {

        final GridBagLayout gridbag = new GridBagLayout();
        JPanel section2 = new JPanel(gridbag);

        // Wraps the interim in a one-element list so its Distinct, From and Where values show as a
        // single table row.
        final ArrayList<PartitionInterim> dataList = new ArrayList<PartitionInterim>();
        dataList.add(interim);

        // No columns in the first index array. Columns 1 and 2 are the clause columns edited
        // through the popup editor.
        MetaTableModel model = new PartitionInterimModel(interim, dataList, new String[] {
                "Distinct", "From clause", "Where clause" },
                new int[] {}, new int[] { 1, 2 });

        tblInterimClauses = new MetaTable(model);
        tblInterimClauses.setColumnSize(new int[] { 0 });

        PopupCellEditor popupEditor = new PopupCellEditor(parentFrame, isBlocking, new String[] {
                "From clause", "Where clause" }, new int[] { 1, 2 });
        tblInterimClauses.getColumnModel().getColumn(1).setCellEditor(popupEditor);
        tblInterimClauses.getColumnModel().getColumn(2).setCellEditor(popupEditor);

        tblInterimClauses.setBorder(BorderFactory.createEmptyBorder());
        // The header is added as its own component because the table is not inside a JScrollPane,
        // and only a scroll pane shows a JTable header automatically.
        addComponent(tblInterimClauses.getTableHeader(), section2, gridbag, GridBagFactory
                .getHeaderConstraints());
        addComponent(tblInterimClauses, section2, gridbag, GridBagFactory.getTextConstraints());

        return section2;

    }

    private JPanel buildTab4() {

        // Build a panel for the fourth tab containing a list of business rules
        // and buttons to make changes to them.
        final JPanel fourthPanel = new JPanel(new BorderLayout());

        final ArrayList<PartitionEntityBusinessRule> rules = interim.getBusinessRules();

        // Size each column appropriately.
        final MetaTableModel model = new PartitionEntityBusinessRulesModel(interim, rules,
                new String[] { "Order", "Name", "Description", "Business Rule Order", "Type",
                        "Purge Qualification", "Exclude from Evaluation", "Condition" },
                new int[] { 0 }, new int[] { 7 });

        tblBusinessRules = new MetaTable(model);
        tblBusinessRules.setColumnSize(new int[] { 0 });
        // Same rule as the default-column name editor, but the fallback is 30 instead of 500. For
        // example, family id 1 gives 30.
        tblBusinessRules.getColumnModel().getColumn(1).setCellEditor(
                new NameAndStringEditor((interim.getSuperParentProductFamily().getIdAsInt() != 1
                        && MetaStudio.isInternalVersion() ? 18
                        : 30), rules, false));

        // Description (column 2) gets a string editor built with 240, and Business Rule Order
        // (column 3) gets a number editor built with 2, false, false.
        tblBusinessRules.getColumnModel().getColumn(2).setCellEditor(
                new TableCellStringEditor(240));

        tblBusinessRules.getColumnModel().getColumn(3).setCellEditor(
                new TableCellNumberEditor(2, false, false));

        // Column 4 (Type) becomes a combo box filled from
        // PartitionEntityBusinessRule.getAllConditionTypes().
        BuildJComponentHelper.buildComboBoxInTable(tblBusinessRules, 4,
                PartitionEntityBusinessRule.getAllConditionTypes());

        tblBusinessRules.getColumnModel().getColumn(5).setCellEditor(
                new TableCellStringEditor(2000));

        // Only column 7 (Condition) uses the popup editor. Column 6 keeps the table's default
        // editor.
        PopupCellEditor popupEditor = new PopupCellEditor(parentFrame, isBlocking,
                new String[] { "Condition" }, new int[] { 7 });
        tblBusinessRules.getColumnModel().getColumn(7).setCellEditor(popupEditor);

        // Place components in the correct panel
        JScrollPane tab4ScrollPane = new JScrollPane(tblBusinessRules);
        fourthPanel.add(tab4ScrollPane, BorderLayout.CENTER);
        addActionBtnComponent(tblBusinessRules, ButtonEditor.INSERT_UP_DOWN_REMOVE, fourthPanel,
                4, this);

        return fourthPanel;

    } // end buildTab4

    private JPanel buildTab5() {

        // Build a panel for the fifth tab containing a list of index creation
        // scripts and buttons to make changes to them.
        final JPanel fifthPanel = new JPanel(new BorderLayout());

        // Size each column appropriately.
        final MetaTableModel model = new PartitionInterimIndexModel(interim, interim.getIndexes(),
                new String[] { "Index Creation Script" }, new int[] { -1 });

        tblIndexes = new MetaTable(model);
        // Rows are 60 pixels high so the TextAreaRenderer can show several lines of each script,
        // and the TextAreaEditor edits them in place.
        tblIndexes.setRowHeight(60);
        tblIndexes.getColumnModel().getColumn(0).setCellRenderer(new TextAreaRenderer());
        tblIndexes.getColumnModel().getColumn(0).setCellEditor(
                new TextAreaEditor(2000, false));

        // Place components in the correct panel
        JScrollPane tab5scrollPane = new JScrollPane(tblIndexes);
        fifthPanel.add(tab5scrollPane, BorderLayout.CENTER);
        // Data type 5 maps to case 5 in createModelObject, which creates a PartitionInterimIndex.
        addActionBtnComponent(tblIndexes, ButtonEditor.INSERT_UP_DOWN_REMOVE, fifthPanel,
                5, this);

        fifthPanel.add(buildTab5Button(), BorderLayout.PAGE_END);

        return fifthPanel;

    } // end buildTab5

    private JPanel buildTab5Button() {

        // Build a panel holding the button that generates the default index.
        final GridBagLayout gridbag = new GridBagLayout();
        JPanel section2Panel = new JPanel(gridbag);

        // Calls applyValues first so pending edits reach the interim before an index is generated;
        // its result is not checked. With no indexes (null or empty), the condition short-circuits
        // and generates without asking. Otherwise it generates only if the user confirms replacing
        // the existing ones.
        btnGenerateIndex.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                applyValues();
                if (interim.getIndexes() == null
                        || interim.getIndexes().size() == 0
                        || parentFrame.showConfirmDialog(MSG_INDEX_CONFIRM)) {
                    try {
                        // If generateIndex throws MetaException, the message is shown and the
                        // index table keeps its current rows.
                        interim.generateIndex();
                        if (tblIndexes != null) {
                            // Points the model at the interim's current index list, then fires
                            // both data and structure change events so the JTable reloads the
                            // rows.
                            PartitionInterimIndexModel model = (PartitionInterimIndexModel) tblIndexes
                                    .getModel();
                            model.setData(interim.getIndexes());
                            model.fireTableDataChanged();
                            model.fireTableStructureChanged();
                        }
                        // A status event reports success only after generation and the table
                        // refresh have finished.
                        EventManager.fireEvent(new StatusEvent(MSG_INDEX_SUCCESS));
                    } catch (MetaException ex) {
                        parentFrame.showErrorMessage(ex.getMessage());
                    }
                }
            }
        });

        addComponent(btnGenerateIndex, section2Panel, gridbag, cLabel);
        addComponent(new JLabel(), section2Panel, gridbag, GridBagFactory.getFullConstraints());

        return section2Panel;

    }

    /**
     * The left statements panel and the right panel share one GridBagLayout row. Both fill both
     * ways; horizontal weights of 1.0 and 0.5 split extra width 2:1. For example, 300 spare pixels
     * give 200 to the left and 100 to the right.
     */
    private JPanel buildTab6() {

        // Build a panel for the tab containing a list of statements with literals
        // and buttons to make changes to them.
        JPanel sixthPanel = new JPanel(new GridBagLayout());
        JPanel leftPanel = new JPanel(new BorderLayout());

        final ArrayList<PartitionInterimSqlXRef> sqlXrefList = interim.getSqlXRefMappings();

        // Size each column appropriately.
        xRefModel = new PartitionInterimSqlXRefsModel(interim, sqlXrefList, new String[] {
                "Order", "Statement Label", "Literals (comma separated)", "Group" }, new int[] { 0 }, this);

        tblStatements = new MetaTable(xRefModel);
        // Single selection, because the selection listener fills the parameter table and statement
        // text from exactly one cross-reference.
        tblStatements.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        tblStatements.setColumnSize(new int[] { 0 });
        // Column 2 (Literals) gets a string editor built with 500, false.
        tblStatements.getColumnModel().getColumn(2).setCellEditor(
                new TableCellStringEditor(500, false));

        // Make the group column a combo box.
        BuildJComponentHelper.buildComboBoxInTable(tblStatements, 3, Arrays.asList(STATEMENT_GROUP));
        // Set a list selection listener to control the display of literals/variables and statement
        ListSelectionModel rowSM = tblStatements.getSelectionModel();
        // The listener gets the same list the model uses and this view, so it can call
        // createSqlParamsModel, setStatementText and the getters below.
        rowSM.addListSelectionListener(new XRefListSelectionListener(sqlXrefList, this));

        // Data type 12 maps to case 12 in createModelObject, which creates a
        // PartitionInterimSqlXRef.
        addActionBtnComponent(tblStatements, ButtonEditor.INSERT_UP_DOWN_REMOVE, leftPanel,
                12, this);

        // Add the statements table in a scroll pane to the left panel.
        JScrollPane tab6scrollPane = new JScrollPane(tblStatements);
        leftPanel.add(tab6scrollPane, BorderLayout.CENTER);

        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.BOTH;
        c.weightx = 1.0;
        c.weighty = 1.0;
        sixthPanel.add(leftPanel, c);

        // A two-row GridLayout gives the parameters panel and the statement panel equal heights.
        JPanel rightPanel = new JPanel(new GridLayout(2, 1));
        rightPanel.add(buildTab6Params());
        rightPanel.add(buildTab6Statement());
        c.weightx = 0.5;
        sixthPanel.add(rightPanel, c);

        return sixthPanel;
    }

    private JPanel buildTab6Params() {

        JPanel paramsPanel = new JPanel(new BorderLayout());
        paramsPanel.add(new JLabel("Parameters"), BorderLayout.PAGE_START);

        // Create an empty table that will be populated with parameters once
        // a statement is selected
        MetaTableModel model = createSqlParamsModel(null);
        tblStmtParameters = new MetaTable(model);
        tblStmtParameters.setColumnSize(new int[] { 0 });

        // The returned renderer is kept in paramBtnRndrer so getParamBtnRndrer can reach it later.
        // Button 1 starts disabled.
        paramBtnRndrer = addActionBtnComponent(tblStmtParameters,
                ButtonEditor.INSERT_UP_DOWN_REMOVE, paramsPanel,
                13, this);
        paramBtnRndrer.enDisableBtn(1, false);

        paramsPanel.add(new JScrollPane(tblStmtParameters), BorderLayout.CENTER);

        return paramsPanel;
    }

    private JPanel buildTab6Statement() {

        JPanel stmtPanel = new JPanel(new BorderLayout());
        stmtPanel.add(new JLabel("Statement"), BorderLayout.PAGE_START);
        // The statement area only displays text from setStatementText. It is not editable, not
        // opaque, and wraps at word boundaries.
        tStatement = new JTextArea();
        tStatement.setEditable(false);
        tStatement.setOpaque(false);
        tStatement.setLineWrap(true);
        tStatement.setWrapStyleWord(true);
        stmtPanel.add(new JScrollPane(tStatement), BorderLayout.CENTER);

        return stmtPanel;
    }

    /**
     * Return a new table model to be used for parameter table
     * @param sqlXRef PartitionInterimSqlXRef object to be set on the model
     * @return The new sql params model
     */
    public MetaTableModel createSqlParamsModel(PartitionInterimSqlXRef sqlXRef) {
        // A null cross-reference gives null data, and the same null is passed to the model as its
        // owner.
        List<PartitionInterimSqlParameter> data =
            sqlXRef == null ? null : sqlXRef.getPartitionInterimSqlParameters();
        return new PartitionInterimSqlParamsModel(sqlXRef, data, new String[] { "Order", "Column" },
                        new int[] { 0 });
    }

    @Override
    public OrderedChangeableObject createModelObject(int dataType, int row) {

        switch (dataType) {

        case 2:
            return new PartitionEntityTable(interim, row);

        case 3:
            return new PartitionInterimDefaultColumn(interim, row);

        case 5:
            return new PartitionInterimIndex(interim, row);

        case 12:
            return new PartitionInterimSqlXRef(interim, row);

        default:
            return null;
        }

    } // end createModelObject(int)

    /**
     * @return true if the entire method was successful
     */
    @Override
    public boolean applyValues() {

        // Stops open cell editors first, so values still being typed are in the models before
        // anything is compared or validated.
        if (!stopCellEditing(new JTable[] { tblEntityTables, tblDefaultColumns, tblInterimClauses,
                tblBusinessRules, tblIndexes, tblStatements, tblStmtParameters })) {
            return false;

        }
        // Compares the raw text but stores the trimmed text. For example, name "A" against text "A
        // " counts as a change: it stores "A" and still sets both changed flags. A name change
        // also marks children changed.
        if (!MetaUtil.equals(interim.getName(), tName.getText())) {
            interim.setName(tName.getText().trim());
            interim.setChangedItself(true);
            interim.setChangedChildren(true);
        } // end if

        // A description change marks only the interim itself changed.
        if (!MetaUtil.equals(interim.getDescription(), tDescription.getText())) {
            interim.setDescription(tDescription.getText().trim());
            interim.setChangedItself(true);
        } // end if

        // Cleared before checkValues so checkStatementMatch shows its error dialog, unless
        // checkValues sets the flag in between.
        ignoreDoubleInvalidMsg = false;

        if (!checkValues(new JTable[] { tblEntityTables, tblDefaultColumns, tblInterimClauses,
                tblBusinessRules, tblIndexes, tblStatements, tblStmtParameters })) {
            return false;
        }

        if (!checkStatementMatch()) {
            return false;
        }

        return true;

    } // end applyValues

    /**
     * For each cross-reference, counts the comma-separated parts of its name and compares them
     * with the parameter count or the number of query result items. A null name counts as 0. An
     * empty name counts as 1, because Java's split returns one empty element. Trailing empty parts
     * are dropped, so "a,b," counts as 2.
     */
    private boolean checkStatementMatch() {

        for (int i = 0; i < interim.getSqlXRefMappings().size(); i++) {
            PartitionInterimSqlXRef sqlXRef =
                interim.getSqlXRefMappings().get(i);
            int nrLiterals = sqlXRef.getName() == null ? 0 : sqlXRef.getName().split(",").length;
            int nrMatchObjects = 0;
            String errMsg = null;
            // For statements of interim value type, the match count is the number of parameters.
            // Zero parameters, including a null list, is an error in itself.
            if (sqlXRef.getSqlStmt() != null && sqlXRef.getSqlStmt().isInterimValueType()) {
                // This statement is not a query so it is checked for n:n ref between literals and parameters
                if (sqlXRef.getPartitionInterimSqlParameters() != null) {
                    nrMatchObjects = sqlXRef.getPartitionInterimSqlParameters().size();
                }
                if (nrMatchObjects == 0) {
                    errMsg = "No Parameters specified";
                }
            } else {
                // Identify the number of query result items between select and from
                if (sqlXRef.getSqlStmt() != null && sqlXRef.getSqlStmt().getSqlStatement() != null) {
                    // Lowercases the SQL and takes the text between the first "select" and the
                    // first "from". For example, "SELECT a, b FROM t" gives " a, b ", which counts
                    // as 2 result items.
                    String sqlStmt = sqlXRef.getSqlStmt().getSqlStatement().toLowerCase();
                    int selectIdx = sqlStmt.indexOf("select");
                    int fromIdx   = sqlStmt.indexOf("from");
                    if (selectIdx != -1 && fromIdx != -1) {
                        String results = sqlStmt.substring(selectIdx + 6, fromIdx);
                        nrMatchObjects = results.split(",").length;
                    }
                }
                // A missing statement or SQL text, or no "select" or "from" found, leaves the
                // count at 0 and sets this error.
                if (nrMatchObjects == 0) {
                    errMsg = "Unable to identify any query results";
                }
            }
            // With no earlier error, the message comes from the counts. For example, 1 literal
            // against 2 results gives "Too few Literals have been specified".
            if (errMsg != null || nrLiterals != nrMatchObjects) {
                if (errMsg == null) {
                    errMsg = "Too " + (nrLiterals < nrMatchObjects ? "few" : "many") + " Literals have been specified";
                }
                // In blocking mode a mismatch is logged, and a dialog appears unless
                // ignoreDoubleInvalidMsg is set. It then returns true right away, so later
                // statements are not checked and applyValues succeeds.
                if (isBlocking) {
                    MetaLogging.warn("** The object " + modelObject.getName() +
                                    " (id=" + modelObject.getIdAsInt() + ") is invalid.");
                    MetaLogging.warn("** " + errMsg);
                    MetaLogging.warn("** The usage of this object could cause problems.");
                    MetaLogging.warn("** Please contact Vallaza support for assistance.");
                    if (!ignoreDoubleInvalidMsg) {
                        JOptionPane.showMessageDialog(
                                        parentFrame,
                                        "This object (" + modelObject.getName() +
                                        ") contains invalid data. \n" +
                                        "See log file for details. \n" +
                                        "Please contact Vallaza support for assistance.",
                                        "Informatica Enterprise Data Manager",
                                        JOptionPane.ERROR_MESSAGE);
                    }
                    return true;

                } else {
                    // Otherwise switches to the last tab, selects the offending row, and asks the
                    // user, numbering statements from 1. No cancels the apply; Yes goes on to the
                    // next statement.
                    setSelectedIndex(getTabCount() - 1);
                    tblStatements.setRowSelectionInterval(i, i);
                    if (JOptionPane.showConfirmDialog(parentFrame, errMsg +
                                                      " for Report Statement " + (i + 1) + ".\n" +
                                                      "Continue anyway?", "Informatica Enterprise Data Manager",
                                                      JOptionPane.YES_NO_OPTION,
                                                      JOptionPane.WARNING_MESSAGE) !=
                            JOptionPane.YES_OPTION) {
                        return false;
                    }
                }
            }
        }

        return true;
    }

    /**
     * @param stmtText
     */
    public void setStatementText(String stmtText) {
        // Moving the caret to 0 scrolls the area back to the start of the new text.
        tStatement.setText(stmtText);
        tStatement.setCaretPosition(0);
    }

    /**
     * @return the stmtParametersTable
     */
    public JTable getStmtParametersTable() {
        return tblStmtParameters;
    }

    /**
     * @return the paramBtnRndrer
     */
    public ButtonRenderer getParamBtnRndrer() {
        return paramBtnRndrer;
    }

    public void handleActivate(ModelObject object, ModelObject parent) {
    }

    public void handleCreate(ModelObject object, ModelObject parent) {
    }

    public void handleDelete(ModelObject object) {
    }

    /**
     * A TableModelEvent built from just the model tells the table that all rows may have changed.
     * It is sent only for entity-table and default-column updates; other objects are ignored.
     */
    public void handleUpdate(ModelObject object) {

        if (object instanceof PartitionEntityTable) {
            tblEntityTables.tableChanged(new TableModelEvent(tblEntityTables.getModel()));
        } else if (object instanceof PartitionInterimDefaultColumn) {
            tblDefaultColumns.tableChanged(new TableModelEvent(tblDefaultColumns.getModel()));
        }

    }

    public void focusGained(FocusEvent event) {
        // Only the name field registers this listener, so focus there marks the interim as focused
        // and records this view as the last focused component on the root frame.
        setFocusedModelObject(interim);
        MetaMainFrame parentFrame = MetaMainFrame.getRootFrame();
        parentFrame.setLastFocussedComponent(this);
    }

    public void focusLost(FocusEvent event) {
    }
}
