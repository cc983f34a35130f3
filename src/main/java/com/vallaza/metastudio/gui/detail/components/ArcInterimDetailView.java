/*
 * Swing detail view that edits one archive interim object across six tabs: name and description,
 * entity tables, default columns with a one-row clause table, business rules, index scripts with a
 * generate button, and report statements with their parameters and statement text. The constructor
 * runs init to build the text fields, then buildTabs to build each tab around a table model that
 * wraps a list taken from the interim, then registers for model events. applyValues is the commit
 * path: it stops open cell edits, copies the text fields into the interim with change flags, then
 * runs checkValues and checkStatementMatch. Row buttons create new rows through createModelObject,
 * keyed by the data type code each table passes to addActionBtnComponent.
 */
package com.vallaza.metastudio.gui.detail.components;

import com.vallaza.metastudio.MetaLogging;
import com.vallaza.metastudio.MetaStudio;
import com.vallaza.metastudio.event.EventManager;
import com.vallaza.metastudio.event.ModelChangeListener;
import com.vallaza.metastudio.event.StatusEvent;
import com.vallaza.metastudio.gui.MetaMainFrame;
import com.vallaza.metastudio.gui.detail.components.model.ArcInterimBusinessRulesModel;
import com.vallaza.metastudio.gui.detail.components.model.ArcInterimDefaultColumnsModel;
import com.vallaza.metastudio.gui.detail.components.model.ArcInterimIndexModel;
import com.vallaza.metastudio.gui.detail.components.model.ArcInterimModel;
import com.vallaza.metastudio.gui.detail.components.model.ArcInterimSqlParamsModel;
import com.vallaza.metastudio.gui.detail.components.model.ArcInterimSqlXRefsModel;
import com.vallaza.metastudio.gui.detail.components.model.ArcInterimTablesModel;
import com.vallaza.metastudio.gui.detail.components.model.MetaTable;
import com.vallaza.metastudio.gui.detail.components.model.MetaTableModel;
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
import com.vallaza.metastudio.gui.tree.XMLArchiveTree;
import com.vallaza.metastudio.gui.util.GridBagFactory;
import com.vallaza.metastudio.model.ModelObject;
import com.vallaza.metastudio.model.OrderedChangeableObject;
import com.vallaza.metastudio.model.arc.ArcEntityTable;
import com.vallaza.metastudio.model.arc.ArcInterim;
import com.vallaza.metastudio.model.arc.ArcInterimBusinessRule;
import com.vallaza.metastudio.model.arc.ArcInterimDefaultColumn;
import com.vallaza.metastudio.model.arc.ArcInterimIndex;
import com.vallaza.metastudio.model.arc.ArcInterimSqlParameter;
import com.vallaza.metastudio.model.arc.ArcInterimSqlXRef;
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
 * Listens to model events so edits elsewhere can refresh the tables here, and listens to focus on
 * the name field so the interim becomes the focused model object.
 */
public class ArcInterimDetailView extends AbstractDetailView implements ModelChangeListener, FocusListener {

	private static final long serialVersionUID = 1L;

	private static final String MSG_INDEX_CONFIRM =
		"Permanently replace the existing index(es) with the default index?";

	private static final String MSG_INDEX_SUCCESS =
		"Default index statement created.";

	/**
	 * Choices offered by the combo box in the Group column (index 3) of the report statements
	 * table.
	 */
	private static final String[] STATEMENT_GROUP = {"Primary", "Secondary"};
					
	/**
	 * The edited object, kept as its concrete type; every tab model and every new row object is
	 * bound to it.
	 */
	private ArcInterim interim;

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
	 * Created when the field is initialised, so it exists before buildTab5Button attaches its
	 * listener and before the constructor adds it to the blocking list.
	 */
	private JButton btnGenerateIndex = new JButton("Insert default index");

	private MetaTable tblStatements;
	private MetaTable tblStmtParameters;
	
	/**
	 * Button renderer of the parameters table, kept so its button 1 can be enabled or disabled
	 * after the initial disable in buildTab6Params.
	 */
	private ButtonRenderer paramBtnRndrer;
	private ArcInterimSqlXRefsModel xRefModel;
	private JTextArea tStatement;

	public ArcInterimDetailView(MetaMainFrame parentFrame,
			ArcInterim interim) {
		super(parentFrame, interim);
		this.interim = interim;

		// init must run first because buildTab1 lays out the label and text fields it creates. The
		// blocking calls must follow buildTabs, because tblIndexes stays null until buildTab5
		// runs.
		init();
		buildTabs(parentFrame);
		// Both conditions pass the same components, so a blocking view and a view opened from an
		// XML archive tree get the same read-only set.
		if (isBlocking)
			setComponentBlocking(new JComponent[] {tName,
					tDescription, btnGenerateIndex, tblIndexes} );
		if (parentFrame.getCurrentTree() instanceof XMLArchiveTree)
			setComponentBlocking(new JComponent[] {tName,
					tDescription, btnGenerateIndex, tblIndexes} );
		// Registration for model events is what lets handleUpdate refresh the entity and default
		// column tables.
		EventManager.addEventListener(this, EventManager.MODEL_TYPE);
		requestFocusInWindow();		
	}

	protected void init() {
		lName=new JLabel("Name");
		tName=new JTextField(interim.getName());
		tName.addFocusListener(this);
		// Runs for any bound property change on the field, not just text changes, and each time
		// moves focus to the field's container.
		tName.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent pce) {
				tName.getParent().requestFocusInWindow();
			}});
		// The document filter caps the name at 30 characters; the description below gets 240.
		ComponentsUtils.createAbstractDocument(tName).setDocumentFilter(
				new DocumentValidationFilter(30));
		// ignore action events on the name field
		tName.addActionListener(new NullActionListener());
		
		lDescription =new JLabel("Description");
		tDescription =new JTextField(interim.getDescription());
		ComponentsUtils.createAbstractDocument(tDescription).setDocumentFilter(
				new DocumentValidationFilter(240));
		tName.requestFocusInWindow();
	}

	protected void buildTabs(MetaMainFrame parentFrame) {
		// The order of these calls is the tab order. checkStatementMatch selects getTabCount() - 1
		// to show report statements, which relies on that tab being added last.
		add("General Information",buildTab1());
		add("Tables",buildTab2());
		add("Default Columns",buildTab3());
		add("Business Rules",buildTab4());
		add("Indexes",buildTab5());
		add("Report Statements", buildTab6());
	}

	private JPanel buildTab1() {
		GridBagLayout gridbag = new GridBagLayout();
		JPanel firstTabPanel = new JPanel(gridbag);

		addComponent(lName, firstTabPanel, gridbag, cLabel);
		addComponent(tName, firstTabPanel, gridbag, cText);

		addComponent(lDescription, firstTabPanel, gridbag, cLabel);
		addComponent(tDescription, firstTabPanel, gridbag, cText);

		addComponent(new JPanel(), firstTabPanel, gridbag, cFull);
		return  firstTabPanel;
	}

	private JPanel buildTab2() {
		JPanel secondTabPanel = new JPanel(new BorderLayout());
		// The two int arrays follow the pattern labelled in buildTab3: column 0 (Order) is not
		// editable, and columns 2 to 4 are edited through popups.
		MetaTableModel model = new ArcInterimTablesModel(interim,
				interim.getEntityTables(),

				new String[] {"Order", "Name",
						"Insert statement", "Delete statement",
						"Update statement"}, 
				new int[] { 0 },
				new int[] { 2, 3, 4 });
		tblEntityTables = new MetaTable(model);
		tblEntityTables.setColumnSize(new int[] { 0 });
		// One popup editor is shared by the three statement columns; its title array lines up
		// entry by entry with the column index array {2, 3, 4}.
		PopupCellEditor popupEditor = new PopupCellEditor(parentFrame,
				isBlocking, 
				new String[] {"Insert statement", "Delete statement",
							"Update statement"},
				new int[] {2, 3, 4});
		tblEntityTables.getColumnModel().getColumn(2).setCellEditor(popupEditor);
		tblEntityTables.getColumnModel().getColumn(3).setCellEditor(popupEditor);
		tblEntityTables.getColumnModel().getColumn(4).setCellEditor(popupEditor);	
		
		JScrollPane tab2scrollPane = new JScrollPane(tblEntityTables);
		secondTabPanel.add(tab2scrollPane, BorderLayout.CENTER);
		// Data type code 2 makes createModelObject return an ArcEntityTable for each inserted row.
		addActionBtnComponent(tblEntityTables, ButtonEditor.INSERT_UP_DOWN_REMOVE, 
				secondTabPanel, 2, this);		
		return secondTabPanel;
	}

	private JPanel buildTab3() {
		JPanel thirdPanel= new JPanel(new BorderLayout());

		// The same list object is handed to the table model and to the name editor, so both see
		// rows as they are added or removed.
		ArrayList<ArcInterimDefaultColumn> colmList = interim.getDefaultColumns();
		MetaTableModel model = new ArcInterimDefaultColumnsModel(interim,
				colmList, 
				new String[] {"Order", "Name", "Type", "Length",
							"PK", "Select clause"}, 
				new int[] { 0 }, //non-editables
				new int[] { 5 }); //popups
		tblDefaultColumns = new MetaTable(model);
		tblDefaultColumns.setColumnSize(new int[] { 0, 3, 4 });
		
		// name length limit is 18 for internal versions outside product family 1,
		// 500 otherwise
		tblDefaultColumns.getColumnModel().getColumn(1).setCellEditor(
			new NameAndStringEditor(interim.getSuperParentProductFamily().
					getIdAsInt() != 1 && MetaStudio.isInternalVersion() ? 18 : 500,
					colmList, false));
		BuildJComponentHelper.buildComboBoxInTable(tblDefaultColumns, 2,
				ArcInterimDefaultColumn.getAllColumnTypes());
		
		tblDefaultColumns.getColumnModel().getColumn(3).setCellEditor(
			new LengthCellNumberEditor(5, true, true));
		PopupCellEditor popupEditor = new PopupCellEditor(parentFrame,
				isBlocking,
				new String[] {"Select clause"},
				new int[] {5});
		tblDefaultColumns.getColumnModel().getColumn(5).setCellEditor(popupEditor);

		JScrollPane tab3ScrollPane = new JScrollPane(tblDefaultColumns);
		thirdPanel.add(tab3ScrollPane, BorderLayout.CENTER);
		// Data type code 3 makes createModelObject return an ArcInterimDefaultColumn.
		addActionBtnComponent(tblDefaultColumns, ButtonEditor.INSERT_UP_DOWN_REMOVE, 
				thirdPanel, 3, this);
		thirdPanel.add(tab3Section2(), BorderLayout.PAGE_END);
		return thirdPanel;
	}
	
	private JPanel tab3Section2(){
		GridBagLayout gridbag = new GridBagLayout();
		JPanel section2 = new JPanel(gridbag);

		// A one-element list holding the interim itself, so the single row of this table edits the
		// interim's own distinct, from and where settings.
		ArrayList<ArcInterim> dataList = new ArrayList<ArcInterim>();
		dataList.add(interim);
		MetaTableModel model = new ArcInterimModel(interim,
				dataList,
				new String[] {"Distinct", "From clause", "Where clause"},
				new int[] {  },
				new int[] {1,2});
		tblInterimClauses = new MetaTable(model);
		tblInterimClauses.setColumnSize(new int[] { 0 });
		PopupCellEditor popupEditor = new PopupCellEditor(parentFrame,
				isBlocking,
				new String[] {"From clause", "Where clause"},
				new int[] {1, 2});
		tblInterimClauses.getColumnModel().getColumn(1).setCellEditor(popupEditor);
		tblInterimClauses.getColumnModel().getColumn(2).setCellEditor(popupEditor);

		// The header is added to the grid on its own row because the table is not inside a scroll
		// pane, and only a scroll pane places a table header automatically.
		tblInterimClauses.setBorder(BorderFactory.createEmptyBorder());
        addComponent(tblInterimClauses.getTableHeader(), section2, gridbag,
        		GridBagFactory.getHeaderConstraints());
        addComponent(tblInterimClauses, section2, gridbag,
        		GridBagFactory.getTextConstraints());
		return section2;
	}	
	
	private JPanel buildTab4() {
		JPanel fourthPanel = new JPanel(new BorderLayout());
		
		ArrayList<ArcInterimBusinessRule> rules = interim.getBusinessRules();
		// The rules list is shared with the name editor below, as in the default columns tab.
		MetaTableModel model = new ArcInterimBusinessRulesModel(interim,
				rules, 
				new String[] {"Order", "Name", "Description", "Business Rule Order",
				"Type","Purge Qualification", "Exclude from Evaluation", "Condition"},
				new int [] {0},  // non-editable
				new int[] {7} );
		tblBusinessRules = new MetaTable(model);
		tblBusinessRules.setColumnSize(new int [] {0});
		
		// name length limit is 18 for internal versions outside product family 1,
		// 30 otherwise
		tblBusinessRules.getColumnModel().getColumn(1).setCellEditor(
			new NameAndStringEditor(interim.getSuperParentProductFamily().
					getIdAsInt() != 1 && MetaStudio.isInternalVersion() ? 18 : 30,
					rules, false));

		tblBusinessRules.getColumnModel().getColumn(2).setCellEditor(
			new TableCellStringEditor(240));

		tblBusinessRules.getColumnModel().getColumn(3).setCellEditor(
		new TableCellNumberEditor(2, false, false));

		BuildJComponentHelper.buildComboBoxInTable(tblBusinessRules, 4,
				ArcInterimBusinessRule.getAllConditionTypes());		

		tblBusinessRules.getColumnModel().getColumn(5).setCellEditor(
			new TableCellStringEditor(2000));

		PopupCellEditor popupEditor = new PopupCellEditor(parentFrame,
					isBlocking, 
					new String[] {"Condition"},
					new int[] {7});
		tblBusinessRules.getColumnModel().getColumn(7).setCellEditor(popupEditor);
	
		JScrollPane tab4ScrollPane = new JScrollPane(tblBusinessRules);
		fourthPanel.add(tab4ScrollPane, BorderLayout.CENTER);
		// Data type code 4 makes createModelObject return an ArcInterimBusinessRule.
		addActionBtnComponent(tblBusinessRules, ButtonEditor.INSERT_UP_DOWN_REMOVE, 
				fourthPanel, 4, this);		
		return fourthPanel;
	}	

	private JPanel buildTab5() {
		JPanel fifthPanel= new JPanel(new BorderLayout());
		// The column index array holds only -1, which matches no column of this one-column table.
		MetaTableModel model = new ArcInterimIndexModel(interim,
				interim.getIndexes(),new String [] {"Index Creation Script" },
				new int[] { -1 });

		tblIndexes = new MetaTable(model);
		// A 60 pixel row height gives the text area renderer room to show several lines of each
		// index script.
		tblIndexes. setRowHeight(60);
		tblIndexes.getColumnModel().getColumn(0).setCellRenderer(new TextAreaRenderer());
		tblIndexes.getColumnModel().getColumn(0).setCellEditor(new TextAreaEditor(2000,false));
		JScrollPane tab5scrollPane = new JScrollPane(tblIndexes);
		fifthPanel.add(tab5scrollPane, BorderLayout.CENTER);
		// Data type code 5 makes createModelObject return an ArcInterimIndex.
		addActionBtnComponent(tblIndexes, ButtonEditor.INSERT_UP_DOWN_REMOVE, 
				fifthPanel, 5, this);
		fifthPanel.add(buildTab5Button(), BorderLayout.PAGE_END);
		return fifthPanel;
	}

	private JPanel buildTab5Button() {
		GridBagLayout gridbag = new GridBagLayout();			
		JPanel section2Panel = new JPanel(gridbag);

		btnGenerateIndex.addActionListener(new ActionListener() {
			public void actionPerformed (ActionEvent e){	
				// applyValues first commits pending cell edits and the text fields into the
				// interim, so the generated index uses the current values.
				applyValues();		
				// Short-circuit order matters: with no indexes (null or empty), generation runs
				// without a dialog. Otherwise it runs only if the user confirms replacing the
				// existing ones.
				if (interim.getIndexes() == null || interim.getIndexes().size() == 0 ||
						parentFrame.showConfirmDialog(MSG_INDEX_CONFIRM)) {
				try {
					interim.generateIndex();	
					if (tblIndexes != null){
						ArcInterimIndexModel model =  (ArcInterimIndexModel)tblIndexes.getModel();
						// The model is given the list read back from the interim after generation,
						// then both change events are fired so the view reloads it.
						model.setData(interim.getIndexes());
						model.fireTableDataChanged();
						model.fireTableStructureChanged();
					}
					EventManager.fireEvent(new StatusEvent(MSG_INDEX_SUCCESS) );			
				}
				catch (MetaException ex) {
					// On failure only the error message is shown, and the index table is left as
					// it was.
					parentFrame.showErrorMessage(ex.getMessage());
				}
				}				
			}
	    }  );
		
    	addComponent(btnGenerateIndex, section2Panel, gridbag, cLabel);
    	addComponent(new JLabel(), section2Panel, gridbag,
    			GridBagFactory.getFullConstraints());
	    return section2Panel;
	}
	
	/**
	 * Builds the tab where the user specifies report statements for
	 * the custom archive.
	 * @return panel - the tab
	 */
	private JPanel buildTab6() {
		JPanel sixthPanel = new JPanel(new GridBagLayout());
		
		//left hand panel
		JPanel leftPanel = new JPanel(new BorderLayout());
		ArrayList<ArcInterimSqlXRef> sqlXrefList = interim.getSqlXRefMappings();
		// The view is passed to the model as well as the interim and list.
		xRefModel = new ArcInterimSqlXRefsModel(interim, sqlXrefList,
							new String[] {"Order", "Statement Label", 
										"Literals (comma separated)","Group"},
							new int[] {0}, //non-editable cols
							this);
		tblStatements = new MetaTable(xRefModel);
        // Single selection means the selection listener always deals with exactly one statement
        // row at a time.
        tblStatements.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		tblStatements.setColumnSize(new int[] { 0 });
		tblStatements.getColumnModel().getColumn(2).setCellEditor(
		    new TableCellStringEditor(500, false));
		BuildJComponentHelper.buildComboBoxInTable(tblStatements, 3, Arrays.asList(STATEMENT_GROUP));
		
		//capture list selection events - need to be able to set text of 
		//read-only field showing the statement
		ListSelectionModel rowSM = tblStatements.getSelectionModel();
	    // The listener gets the same xref list as the model and this view, whose public accessors
	    // below expose the statement text area, the parameter table and its button renderer.
	    rowSM.addListSelectionListener(new XRefListSelectionListener(sqlXrefList, this));

		// Data type code 12 makes createModelObject return an ArcInterimSqlXRef.
		addActionBtnComponent(tblStatements, ButtonEditor.INSERT_UP_DOWN_REMOVE, 
								leftPanel, 12, this);
		
		JScrollPane tab6scrollPane = new JScrollPane(tblStatements);
		leftPanel.add(tab6scrollPane, BorderLayout.CENTER);
	
		// One constraints object is reused for both cells. The left panel gets weightx 1.0 and the
		// right 0.5, so extra width is split 2:1; for example, 300 spare pixels become 200 on the
		// left and 100 on the right.
		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1.0;
		c.weighty = 1.0;
		sixthPanel.add(leftPanel, c);
		//right side: add two panels - top is query params -
		//bottom is the selected query displayed in a read-only field
		JPanel rightPanel = new JPanel(new GridLayout(2, 1));
		rightPanel.add(buildTab6Params());
		rightPanel.add(buildTab6Statement());
		c.weightx = .5;
		sixthPanel.add(rightPanel, c);
		return sixthPanel;
	}	
		
	private JPanel buildTab6Params() {
		JPanel paramsPanel = new JPanel(new BorderLayout());
		paramsPanel.add(new JLabel("Parameters"), BorderLayout.PAGE_START);
		
		// Built with a null statement, so the parameters table starts with no data behind it.
		MetaTableModel model = createSqlParamsModel(null);		
		tblStmtParameters = new MetaTable(model);
		tblStmtParameters.setColumnSize(new int[] { 0 });
		// Data type code 13 has no case in createModelObject, which returns null for it.
		paramBtnRndrer = 
			addActionBtnComponent(tblStmtParameters, ButtonEditor.INSERT_UP_DOWN_REMOVE, 
									paramsPanel, 13, this);
		//disable button initially
		paramBtnRndrer.enDisableBtn(1, false);
		
		paramsPanel.add(new JScrollPane(tblStmtParameters), BorderLayout.CENTER);
		return paramsPanel;
	}
	
	private JPanel buildTab6Statement() {
		JPanel stmtPanel = new JPanel(new BorderLayout());
		stmtPanel.add(new JLabel("Statement"), BorderLayout.PAGE_START);
			
		// Read-only and word-wrapped; its text is set only through setStatementText.
		tStatement = new JTextArea();
		tStatement.setEditable(false);
		tStatement.setOpaque(false);
		tStatement.setLineWrap(true);
		tStatement.setWrapStyleWord(true);
		stmtPanel.add(new JScrollPane(tStatement), BorderLayout.CENTER);	
		return stmtPanel;
	}
	
	public MetaTableModel createSqlParamsModel(ArcInterimSqlXRef sqlXRef) {
		// A null statement gives the model null data as well as a null owner.
		List<ArcInterimSqlParameter> data = sqlXRef == null
								? null : sqlXRef.getArcInterimSqlParameters();
		return  new ArcInterimSqlParamsModel(sqlXRef, data,
									new String[] { "Order", "Column" },
									new int[] {0});
	}
		
	/**
	 * Maps the data type code a table registered with addActionBtnComponent to a new row object
	 * bound to the interim at the given row. Any code not listed, such as 13, returns null.
	 */
	public OrderedChangeableObject createModelObject (int dataType, int row){
		switch (dataType){
		case 3:
			return new ArcInterimDefaultColumn (interim, row);
		case 2:
			return new ArcEntityTable (interim, row);
		case 5:
			return new ArcInterimIndex (interim, row);
		case 4:
			return new ArcInterimBusinessRule (interim, row);
		case 12:
			return new ArcInterimSqlXRef (interim, row);
		}
		return null;
	}

	public boolean applyValues() {
		// Open cell editors are stopped first so values still being typed reach the models before
		// anything is copied or checked; if any editor refuses, nothing is applied.
		if (!stopCellEditing(new JTable[] {tblEntityTables, tblDefaultColumns,
				tblInterimClauses, tblBusinessRules, tblIndexes,
				tblStatements, tblStmtParameters }))				
			return false;			
		// The comparison uses the raw field text but stores the trimmed text, so "Orders "
		// compared with a stored "Orders" still counts as a change and sets the flags.
		if (!MetaUtil.equals(interim.getName(), tName.getText())){
			interim.setName(tName.getText().trim());			
			interim.setChangedItself(true);
			// A name change also marks the children as changed; a description change marks only
			// the interim itself.
			interim.setChangedChildren(true);
		}
		if (!MetaUtil.equals(interim.getDescription(), tDescription.getText())){
			interim.setDescription(tDescription.getText().trim());			
			interim.setChangedItself(true);
		}
		//reset to false
		ignoreDoubleInvalidMsg = false;
		// The flag is cleared just before validation, and checkStatementMatch reads it to decide
		// whether to show its blocking-mode dialog.
		if (!checkValues(new JTable[] {tblEntityTables, tblDefaultColumns, tblInterimClauses,
				tblBusinessRules, tblIndexes, tblStatements, tblStmtParameters }))			
			return false;
		// Runs last, after the table checks pass, because it reads statement data the tables have
		// already committed.
		if (!checkStatementMatch())
			return false;
		return true;			
	}

	/**
	 * Checks that the Literals specified for a statement match its query.
	 * If mismatch detected, user is notified.
	 * @return boolean - true if ok or blocking (warning written to log file)
	 * 					 false if validation fails and a changed canot be allowed
	 */
	private boolean checkStatementMatch() {
		ArcInterimSqlXRef sqlXRef;
		int selectIdx, fromIdx, nrLiterals, nrMatchObjects;
		String results, sqlStmt;
		String errMsg;
		
		for (int i = 0; i < interim.getSqlXRefMappings().size(); i++) {
			errMsg = null;
			sqlXRef = interim.getSqlXRefMappings().get(i);
			// Counts the comma-separated parts of the name, so "A,B,C" gives 3.
			nrLiterals = sqlXRef.getName() == null
							? 0 : sqlXRef.getName().split(",").length;
			nrMatchObjects = 0;

			//take different action depending if this is a parameterized
			//query or not (specified vs. results count must be equal)
			if (sqlXRef.getSqlStmt() != null &&
				sqlXRef.getSqlStmt().isInterimValueType()) {

				if (sqlXRef.getArcInterimSqlParameters() != null) {
					nrMatchObjects = sqlXRef.getArcInterimSqlParameters().size();
				}
				
				//count must be greater than 0 for parameterized queries
				if (nrMatchObjects == 0) {
					errMsg = "No Parameters specified";
				}
			}
			else { 
				//get query results
				//NB: can only do best guess unless use a database
				//these results assume a very simple query (no functions,
				//inner/outer joins)
				if (sqlXRef.getSqlStmt() != null && 
					sqlXRef.getSqlStmt().getSqlStatement() != null) {
					// Lowercasing lets "SELECT" and "FROM" match. The text between the first
					// "select" and the first "from" is split on commas, so "SELECT a, b FROM t"
					// gives " a, b " and a count of 2.
					sqlStmt = sqlXRef.getSqlStmt().getSqlStatement().toLowerCase();
					selectIdx = sqlStmt.indexOf("select");
					fromIdx = sqlStmt.indexOf("from");
					if (selectIdx != -1 && fromIdx != -1) {
						//identify any query results and determine how many tokens
						//there are based on commas
						results = sqlStmt.substring(selectIdx + 6, fromIdx);
						nrMatchObjects = results.split(",").length;
					}
				}

				//count must be greater than 0 for non-parameterized queries
				if (nrMatchObjects == 0) {
					errMsg = "Unable to identify any query results";
				}
			}
				
			//if any of the above failed, warning must be displayed
			//or if literals != matched values
			if (errMsg != null || nrLiterals != nrMatchObjects) {
				if (errMsg == null)
					errMsg = "Too " + (nrLiterals < nrMatchObjects ? "few" : "many") +
								" Literals have been specified";
				
				// In blocking mode the first problem found is logged as warnings, a dialog is
				// shown unless ignoreDoubleInvalidMsg is set, and the method returns true at once,
				// so later statements are not checked.
				if (isBlocking) {
					MetaLogging.warn("** The object " + modelObject.getName() + " (id=" +
									modelObject.getIdAsInt() + ") is invalid.");
					MetaLogging.warn("** " + errMsg);
					MetaLogging.warn("** The usage of this object could cause problems.");
					MetaLogging.warn("** Please contact Contoso support for assistance.");
					
					//allow the user to continue just once if editing other objects
					if (!ignoreDoubleInvalidMsg) {
						JOptionPane.showMessageDialog(parentFrame,
							"This object (" + modelObject.getName() + ") contains invalid data. \n" +
							"See log file for details. \n" +
							"Please contact Contoso support for assistance.", 		
							"Contoso Studio", JOptionPane.ERROR_MESSAGE);
					}
					
					//allow the document to be saved
					return true;
				}

				// Otherwise it switches to the last tab and selects the offending row before
				// asking. Answering No stops the apply with false; answering Yes moves on to the
				// next statement.
				setSelectedIndex(getTabCount() - 1);
				tblStatements.setRowSelectionInterval(i, i);
				if (JOptionPane.showConfirmDialog(parentFrame,
						errMsg + " for Report Statement " + (i + 1) + ".\n" +
						"Continue anyway?", 
						"Contoso Studio", JOptionPane.YES_NO_OPTION,
						JOptionPane.WARNING_MESSAGE) != JOptionPane.YES_OPTION) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Moving the caret to 0 after setting the text scrolls the read-only area back to the start of
	 * the statement.
	 */
	public void setStatementText(String stmtText) {
		tStatement.setText(stmtText);
		tStatement.setCaretPosition(0);
	}
	
	public JTable getStmtParametersTable() {
		return tblStmtParameters;
	}
	
	public ButtonRenderer getParamBtnRndrer() {
		return paramBtnRndrer;
	}
	
	/**
	 * Activate, create and delete events need no action in this view.
	 */
	public void handleActivate(ModelObject object, ModelObject parent) {
	}
	public void handleCreate(ModelObject object, ModelObject parent) {
	}
	public void handleDelete(ModelObject object) {
	}

	/**
	 * Only updates to entity tables or default columns refresh a table, and the whole table is
	 * reloaded, since the event built from just the model covers every row. Updates to other
	 * object types are ignored.
	 */
	public void handleUpdate(ModelObject object) {
		if (object instanceof ArcEntityTable)
			tblEntityTables.tableChanged(new TableModelEvent(tblEntityTables.getModel()));		
		else if (object instanceof ArcInterimDefaultColumn)
			tblDefaultColumns.tableChanged(new TableModelEvent(tblDefaultColumns.getModel()));
	}

	/**
	 * Only the name field registers this listener. Focus there makes the interim the focused model
	 * object and records this view as the root frame's last focused component; the local variable
	 * hides the inherited parentFrame.
	 */
	public void focusGained(FocusEvent arg0) {
		setFocusedModelObject(interim);
		MetaMainFrame parentFrame = MetaMainFrame.getRootFrame();
		parentFrame.setLastFocussedComponent (this);
	}
	public void focusLost(FocusEvent arg0) { }
}
