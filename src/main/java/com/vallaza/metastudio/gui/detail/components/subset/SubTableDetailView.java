/*
 * Swing detail view that shows one metadata Table and writes the user's edits back to it, as tabs
 * for general information, columns and constraints. The constructors hand the table to the
 * superclass; the driving-class constructor then runs buildTabs, which calls init to create the
 * widgets before the tab builders lay them out. Under a ConstraintTree the constraints tab pairs a
 * constraint list with parent and child column editors. Selecting a row, picking a type, pressing
 * Find or leaving the parent field runs showConstraint, showParentConstraints,
 * showRefConstraintColumns and remapChildParentConstraintColumns in turn. These listeners share
 * the constraint, refTable and lookupCode fields, which createModelObject and applyValues then
 * read.
 */
package com.vallaza.metastudio.gui.detail.components.subset;

import com.vallaza.amplatform.exception.AMException;
import com.vallaza.metastudio.MetaLogging;
import com.vallaza.metastudio.gui.MetaMainFrame;
import com.vallaza.metastudio.gui.detail.components.TableDetailView;
import com.vallaza.metastudio.gui.detail.components.model.ArcTableColumnsModel;
import com.vallaza.metastudio.gui.detail.components.model.ConstraintColumnsModel;
import com.vallaza.metastudio.gui.detail.components.model.MetaTable;
import com.vallaza.metastudio.gui.detail.components.model.MetaTableModel;
import com.vallaza.metastudio.gui.detail.components.model.TableConstraintsModel;
import com.vallaza.metastudio.gui.detail.components.model.VirtualViewColumnsModel;
import com.vallaza.metastudio.gui.detail.components.model.subset.SubTableColumnsModel;
import com.vallaza.metastudio.gui.detail.components.model.subset.SubTableConstraintsModel;
import com.vallaza.metastudio.gui.detail.components.util.BuildJComponentHelper;
import com.vallaza.metastudio.gui.detail.components.util.ButtonEditor;
import com.vallaza.metastudio.gui.detail.components.util.ButtonRenderer;
import com.vallaza.metastudio.gui.detail.components.util.PopupCellEditor;
import com.vallaza.metastudio.gui.tree.ConstraintTree;
import com.vallaza.metastudio.gui.tree.subset.SubsetTree;
import com.vallaza.metastudio.gui.util.GridBagFactory;
import com.vallaza.metastudio.gui.wizard.ConstraintWizard;
import com.vallaza.metastudio.model.Model;
import com.vallaza.metastudio.model.ModelObject;
import com.vallaza.metastudio.model.OrderedChangeableObject;
import com.vallaza.metastudio.model.ProductInVersion;
import com.vallaza.metastudio.model.am.Column;
import com.vallaza.metastudio.model.am.Constraint;
import com.vallaza.metastudio.model.am.ConstraintColumn;
import com.vallaza.metastudio.model.am.Lookup;
import com.vallaza.metastudio.model.am.Lov;
import com.vallaza.metastudio.model.am.Schema;
import com.vallaza.metastudio.model.am.Table;
import com.vallaza.metastudio.model.subset.SubDrivingClass;
import com.vallaza.metastudio.model.subset.SubProcessDrivingTable;
import com.vallaza.metastudio.util.EdmResourceBundle;
import com.vallaza.metastudio.util.MetaException;
import com.vallaza.metastudio.util.MetaUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import javax.swing.BoxLayout;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Subset Model for Details of updating/inserting data about a table
 */

public class SubTableDetailView extends TableDetailView {
	/**
	 * Choices offered in the Type column of the child and parent constraint column tables, which
	 * say whether a row names a column or holds a constant.
	 */
	private final static String[] TYPE_VALUES = {"Column", "Constant"};
	private static final long serialVersionUID = 1L;
	protected String pkDescription;
	/**
	 * Meaning of the table type lookup selected when init runs; TableTypeItemListener compares
	 * later picks against it to decide whether the table has changed.
	 */
	protected String dataLevelCode;
	protected String seededRowsRule;
	protected JTextField tDescription;
	protected JTextField tdataLevelCode;
	protected JTextField tseededRowsRule;
	protected JCheckBox chkSelectInsert, chkSelectRemove;
	protected JComboBox cdataLevelCode, childTableList;

	private static final String EMPT = "  ";
	// Meanings of the table type codes.
	private static final String CONF = "Configurational";
	private static final String INTE = "Interim";
	private static final String OPER = "Operational";
	private static final String TEMP = "Temporary";
	private static final String SUMM = "Summary";
	private static final String TRAN = "Transactional";
	private static final String VIRT = "Virtual View";

	private static final String SEARCH_NOT_FOUND_MESSAGE = "Searched Item was not be found in the table";

	/**
	 * Shows the columns of the referenced (parent) constraint; it is read-only apart from its Type
	 * combo and only filled for referential constraints.
	 */
	private MetaTable tblParentColumns;
	/**
	 * Shows and edits the columns of the selected constraint; its Insert/Up/Down/Remove buttons
	 * create rows through createModelObject with data type 17.
	 */
	private MetaTable tblChildColumns;

	/**
	 * Parent-table widgets are created in init but laid out only by buildConstraintDetails, so
	 * they stay off screen unless the ConstraintTree variant of the constraints tab is built.
	 */
	private JLabel lParent;
	private JButton lTable;
	private JTextField txtParent;

	/* this textfield is special for *.VIEW as is the source for query text of the view. */
	private JTextArea viewText;

	private JLabel lRefConstraint;
	private JComboBox cmbRefConstraints;

	/**
	 * Single listener on the constraints table's selection; it loads the selected constraint into
	 * the detail widgets below the list.
	 */
	private ConstraintListListener clListener;

	/**
	 * Empty placeholder model the parent columns table falls back to whenever no referenced
	 * constraint is shown.
	 */
	private MetaTableModel tempConstraintModel;
	/**
	 * Empty placeholder model the child columns table falls back to when clearColumnModels runs.
	 */
	private MetaTableModel childConstraintModel;

	/**
	 * Popup editor for the Constraint Condition column; it is re-attached after every model swap
	 * in searchModelObject, because a new model drops it.
	 */
	private PopupCellEditor cellEditor;

	/**
	 * Driving class this view was opened for; when null, the compatibility checkboxes are not
	 * built and the columns tab uses the non-subset models.
	 */
	private SubDrivingClass dClass;

	/**
	 * Type code used for a constraint created by the Insert button (data type 6); it starts as "R"
	 * and LookupActionListener replaces it with the code of the last type picked.
	 */
	private String lookupCode = "R";
	/**
	 * Parent table last resolved from a name, by the selection listener or
	 * populateParentConstraints; showConstraint copies it onto a referential constraint when it is
	 * not null.
	 */
	Table refTable = null;
	public static final String DATA_TYPE_LOOKUP_TYPE = "TABLE_TYPE";
	Iterator constraintsList = null;
	/**
	 * Constraint of the selected row, set by the selection and type listeners; applyValues runs
	 * the constraint checks only while it is set and not deleted.
	 */
	private Constraint constraint;

	/**
	 * Process rows of the driving class for process ids 8 (Select & Insert) and 7 (Select &
	 * Remove); each stays null until found in buildTab1 or created by its checkbox.
	 */
	private SubProcessDrivingTable selectInsertTbl, selectRemoveTbl;

	private static boolean skipValidationsFlag = false;
	/**
	 * Type editor combo of the constraints table, listing the constraint type lookups;
	 * convertFromRefConstraint also sets its selection back to the "R" type.
	 */
	private JComboBox cmbLookups;
	private Object[] lookups;
	/* true while the type cell's editor is set to the cell's own type as an edit starts */
	private boolean typeEditStarting;

	private VirtualViewColumnsModel columnsModel;

	private MetaTable columnsTable;

	/* focus listener currently registered on the parent table field */
	private FocusActionListener parentFocusListener;

	/**
	 * Opens the view for a plain table. In blocking mode the constraints table is enabled and the
	 * description, type and seed fields are blocked; setConstraintTableEnabled dereferences
	 * tblConstraints, so the table must exist by then.
	 */
	public SubTableDetailView(MetaMainFrame parentFrame, Table table) {
		super(parentFrame, table);
		parentFrame.enableMenuItem("Association Tree", true);
		if (this.isBlocking) {
			this.setConstraintTableEnabled(true);
			this.setComponentBlocking(new JComponent[] {this.tDescription, this.tdataLevelCode,
					this.tseededRowsRule, this.cdataLevelCode});
		}
	}

	/**
	 * Opens the view for a driving class. dClass must be stored before buildTabs, because
	 * buildTab1 and buildTab2 branch on it to add the compatibility checkboxes and the subset
	 * column model; in blocking mode the name and both tables are blocked as well.
	 */
	public SubTableDetailView(MetaMainFrame parentFrame, SubDrivingClass dClass) {
		super(parentFrame, (ModelObject) dClass.getTable());
		this.dClass = dClass;
		this.table = dClass.getTable();
		this.buildTabs(parentFrame);
		if (this.isBlocking) {
			this.setComponentBlocking(new JComponent[] {this.tName, this.tblColumns,
					this.tblConstraints, this.tDescription, this.tdataLevelCode,
					this.tseededRowsRule, this.cdataLevelCode});
		}
	}

	public SubDrivingClass getDClass() {
		return this.dClass;
	}

	/**
	 * This method is used to add ButtonRenderere to MetaTable component and its listener to the MetaTable
	 * i.e, row selection of the items associated with the MetaTable
	 * 
	 * 
	 * @param table MetaTable Object of the current SubTableDetailView
	 * @param container container for the current Panel
	 * @param insertType insertType for determining which buttons needs to be created for current MetaTable
	 * @return ButtonRenderer for the current MetaTable
	 */
	protected ButtonRenderer addActionBtnComponent(MetaTable table, int[] indices, JPanel container,
			int insertType, SubTableDetailView comp, boolean enable) {
		// The ButtonRenderer creates the buttons matching indices; each one is centred, enabled or
		// disabled as a group, and stacked in the vertical panel.
		JPanel btnPanel = this.getButtonPanel();
		ButtonRenderer btnRenderer = new ButtonRenderer(table, indices, insertType, comp);
		JButton btns[] = btnRenderer.getTableBtns();
		for (int i = 0; i < btns.length; i++) {
			btns[i].setAlignmentX(0.5f);
			btns[i].setEnabled(enable);
			btnPanel.add(btns[i]);
		}
		// The panel width is the first button's maximum width plus 10 pixels, so indices must
		// yield at least one button; the height is taken from the panel's current height.
		Dimension buttonSize = btns[0].getMaximumSize();
		Dimension dim = new Dimension(buttonSize.width + 10, btnPanel.getHeight());
		btnPanel.setPreferredSize(dim);
		container.add(btnPanel, BorderLayout.AFTER_LINE_ENDS);
		// Registering the renderer on the row selection model lets the buttons react when the
		// table's selection changes.
		if (null != table && null != table.getSelectionModel()) {
			ListSelectionModel rowSM = table.getSelectionModel();
			rowSM.addListSelectionListener(btnRenderer);
		}
		return btnRenderer;
	}

	/**
	 * This method is used to buttonPanel object which is used for adding BoxLayout,arranges its components
	 * in a top-to-bottom.
	 * 
	 * 
	 * 
	 * @return btnPanel returns JPanel
	 */
	private JPanel getButtonPanel() {
		GridBagConstraints cButtonPanel = GridBagFactory.getTextConstraints();
		cButtonPanel.gridwidth = GridBagConstraints.REMAINDER;
		cButtonPanel.weightx = 0.0;
		// BoxLayout along Y_AXIS stacks the buttons from top to bottom in a single column.
		JPanel btnPanel = new JPanel();
		btnPanel.setLayout(new BoxLayout(btnPanel, BoxLayout.Y_AXIS));
		return btnPanel;
	}

	/**
	 * The method is used to build and display GUI panel with appropriate tab names that contain
	 * information regarding the table
	 * 
	 * 
	 * @param parentFrame takes parent MetaMainFrame object
	 * 
	 */
	protected void buildTabs(MetaMainFrame parentFrame) {
		// init has to run first because every tab builder adds widgets that init creates; the
		// constraints tab gets the full editor with parent/child columns only when a
		// ConstraintTree is the current tree, and otherwise the simpler Name/Type/Columns/Enabled
		// list.
		this.init();
		this.add("General Information", this.buildTab1(parentFrame));
		this.add("Columns", this.buildTab2());
		if (parentFrame.getCurrentTree() instanceof ConstraintTree) {
			this.add("Constraints", this.buildTab4());
		}
		else {
			this.add("Constraints", this.buildTab3());
		}
	}

	/**
	 * Runs the superclass setup, then creates the general-information fields, fills the table type
	 * combo and builds the parent/child constraint widgets used later by buildConstraintDetails.
	 */
	@Override
	protected void init() {
		super.init();
		this.tDescription = new JTextField(this.table.getDescription());
		this.tdataLevelCode = new JTextField(this.dataLevelCode);
		this.tseededRowsRule = new JTextField(this.table.getSeededRowsRule());
		// When focus leaves the seed criteria field, the listener upper-cases the text and stores
		// it on the table.
		this.tseededRowsRule.addFocusListener(new SeededRuleFocusActionListener(this.table
				.getSeededRowsRule()));
		this.cdataLevelCode = new JComboBox();
		// The combo holds a blank Lookup first, then every TABLE_TYPE lookup; i starts at 1 after
		// the blank entry, so selectedIndex is the combo position of the lookup whose code matches
		// the table's code, ignoring case. With lookups A, B, C and a table coded B, selectedIndex
		// is 2; with no match it stays 0, the blank entry.
		ArrayList<Lookup> data = Lookup.getDbLookup().getAll(SubTableDetailView.DATA_TYPE_LOOKUP_TYPE);
		boolean isLookupObj = false;
		int selectedIndex = 0;
		int i = 0;
		if (data != null) {
			// empty first entry
			Lookup lkp = new Lookup(SubTableDetailView.DATA_TYPE_LOOKUP_TYPE, null, 0L, "", "");
			this.cdataLevelCode.addItem(lkp);
			i++;
			for (Iterator dataIt = data.iterator(); dataIt.hasNext();) {
				Object entry = dataIt.next();
				this.cdataLevelCode.addItem(entry);
				if (((Lookup) entry).getLookupCode().equalsIgnoreCase(this.table.getDataLevelCode())) {
					selectedIndex = i;
				}
				if (entry instanceof Lookup) {
					isLookupObj = true;
				}
				i++;
			}
		}
		this.cdataLevelCode.setSelectedIndex(selectedIndex);
		// The meaning of the selected lookup becomes the baseline TableTypeItemListener compares
		// against, so only a pick with a different meaning marks the table changed.
		this.dataLevelCode = ((Lookup) this.cdataLevelCode.getSelectedItem()).getMeaning();
		this.cdataLevelCode.addItemListener(new TableTypeItemListener(this.dataLevelCode));

		this.lParent = new JLabel("Parent Table: ");
		this.lRefConstraint = new JLabel("Parent Constraint Name: ");
		this.lTable = new JButton("Find...");
		this.lTable.addActionListener(new ButtonActionListener());
		this.txtParent = new JTextField();
		this.cmbRefConstraints = new JComboBox();
		this.clListener = new ConstraintListListener();

		// Checkbox states are loaded from the driving class's process rows in buildTab1, and their
		// listeners are also attached there.
		this.chkSelectInsert = new JCheckBox("Select & Insert");
		this.chkSelectRemove = new JCheckBox("Select & Remove");

	}

	/**
	 * Builds the first panel when parent MetaMainFrame. This panel has values entered by user for the
	 * current object.
	 * 
	 * 
	 * @param parentFrame takes parent MetaMainFrame object
	 * @return firstTabPanel returns user selected values for details of the current object.
	 */
	protected JPanel buildTab1(MetaMainFrame parentFrame) {
		GridBagLayout gridbag = new GridBagLayout();
		JPanel firstTabPanel = new JPanel(gridbag);
		this.addComponent(this.lName, firstTabPanel, gridbag, this.cLabel);
		this.addComponent(this.tName, firstTabPanel, gridbag, this.cText);
		this.addComponent(new JLabel("Description"), firstTabPanel, gridbag, this.cLabel);
		this.addComponent(this.tDescription, firstTabPanel, gridbag, this.cText);
		this.addComponent(new JLabel("Type"), firstTabPanel, gridbag, this.cLabel);
		this.addComponent(this.cdataLevelCode, firstTabPanel, gridbag, this.cText);
		this.addComponent(new JLabel("Seed Record Criteria"), firstTabPanel, gridbag, this.cLabel);
		this.addComponent(this.tseededRowsRule, firstTabPanel, gridbag, this.cText);
		// Virtual views ("V", any case) keep the type fixed by disabling the combo, and also show
		// the view's query text in a scrolling text area; with no stored view text the area starts
		// empty.
		if ("V".equalsIgnoreCase(this.getTable().getTableType())) {
			this.cdataLevelCode.setEditable(false);
			this.cdataLevelCode.setEnabled(false);
			if (this.getTable().getVirtualViewText() != null) {
				String strViewText = this.getTable().getVirtualViewText().getQryText();
				this.viewText = new JTextArea(strViewText);
			}
			else {
				this.viewText = new JTextArea();
			}
			this.addComponent(new JLabel(EdmResourceBundle.getMessage("virtualview.queryText")),
					firstTabPanel, gridbag, this.cLabel);
			this.addComponent(new JScrollPane(this.viewText), firstTabPanel, gridbag, this.cFull);
		}

		// Only a driving class has compatibility rows: process id 8 drives Select & Insert and id
		// 7 drives Select & Remove, and each checkbox starts from the stored supported flag.
		if (this.dClass != null) {
			List<SubProcessDrivingTable> processDTables = this.dClass.getMetaProcessDrivingTbls();
			this.addComponent(new JLabel("Compatibility"), firstTabPanel, gridbag, this.cLabel);
			if (processDTables != null) {
				for (SubProcessDrivingTable process : processDTables) {
					if (process.getProcessId() == 8) {
						this.selectInsertTbl = process;
						this.chkSelectInsert.setSelected(process.getSupportedFlag());
					}
					else if (process.getProcessId() == 7) {
						this.selectRemoveTbl = process;
						this.chkSelectRemove.setSelected(process.getSupportedFlag());
					}
				}
			}
			this.addComponent(this.chkSelectInsert, firstTabPanel, gridbag, this.cLabel);
			this.addComponent(this.chkSelectRemove, firstTabPanel, gridbag, this.cText);
			this.chkSelectInsert.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					if (SubTableDetailView.this.selectInsertTbl != null) {
						// The flag is written unless it was already supported and the box is still
						// checked. Stored false plus a check writes true; stored true plus an
						// uncheck writes false; both cases mark the row changed.
						if (!SubTableDetailView.this.selectInsertTbl.getSupportedFlag()
								|| !SubTableDetailView.this.chkSelectInsert.isSelected()) {
							SubTableDetailView.this.selectInsertTbl
									.setSupportedFlag(SubTableDetailView.this.chkSelectInsert.isSelected());
							SubTableDetailView.this.selectInsertTbl.setChangedItself(true);
						}
					}
					else {
						// If no row existed for process 8, a new one is made for the driving
						// class, carrying the box's current state and flagged as created and
						// changed.
						SubTableDetailView.this.selectInsertTbl = new SubProcessDrivingTable(
								SubTableDetailView.this.dClass, SubTableDetailView.this.dClass.getIdAsInt(),
								8, SubTableDetailView.this.chkSelectInsert
										.isSelected());
						SubTableDetailView.this.selectInsertTbl.setCreated();
						SubTableDetailView.this.selectInsertTbl.setChangedItself(true);
					}
				}
			});
			// Same rules as the Select & Insert box above, applied to process 7.
			this.chkSelectRemove.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					if (SubTableDetailView.this.selectRemoveTbl != null) {
						if (!SubTableDetailView.this.selectRemoveTbl.getSupportedFlag()
								|| !SubTableDetailView.this.chkSelectRemove.isSelected()) {
							SubTableDetailView.this.selectRemoveTbl
									.setSupportedFlag(SubTableDetailView.this.chkSelectRemove.isSelected());
							SubTableDetailView.this.selectRemoveTbl.setChangedItself(true);
						}
					}
					else {
						SubTableDetailView.this.selectRemoveTbl = new SubProcessDrivingTable(
								SubTableDetailView.this.dClass, SubTableDetailView.this.dClass.getIdAsInt(),
								7, SubTableDetailView.this.chkSelectRemove
										.isSelected());
						SubTableDetailView.this.selectRemoveTbl.setCreated();
						SubTableDetailView.this.selectRemoveTbl.setChangedItself(true);
					}
				}
			});
		}
		// An empty filler panel with cFull is added last, after all the labelled rows.
		this.addComponent(new JPanel(), firstTabPanel, gridbag, this.cFull);
		return firstTabPanel;
	}

	/**
	 * This method is used to create a MetaTable,a button panel for selection of the operation to be performed
	 * on the MetaTable, for the definition of the table and its creation details.
	 * 
	 * 
	 * 
	 * @return buildTab2Panel returns a panel that has Jscrollpane and scrollpanel with buttons
	 */
	@Override
	protected JPanel buildTab2() {
		BorderLayout gridbag = new BorderLayout();
		JPanel buildTab2Panel = new JPanel(gridbag);
		MetaTableModel model = null;
		// Three column models are possible: VirtualViewColumnsModel for a "V" table without a
		// driving class, ArcTableColumnsModel for other tables without one, and
		// SubTableColumnsModel whenever a driving class is present, with Filter Column and Lov
		// columns.
		String tableType = this.table.getTableType();
		if (this.dClass == null) {
			if ("V".equalsIgnoreCase(tableType)) {// V is for Virtual Views
				model = new VirtualViewColumnsModel(this.table, this.table.getColumns(), new String[] {
						"Order", "Name", "Type", "Length", "Scale", "PK"}, new int[] {0});
			}
			else {
				model = new ArcTableColumnsModel(this.table, this.table.getColumns(), new String[] {
						"Name", "Description", "Type", "Length", "Primary", "Nullable",
						"Index For Search"}, new int[] {0, 2, 3, 4, 5});
			}
		}
		else {
			model = new SubTableColumnsModel(this.dClass, this.table.getColumns(), new String[] {
					"Name", "Description", "Type", "Length", "Primary", "Filter Column", "Lov"},
					new int[] {0, 1, 2, 3, 4});
		}
		this.tblColumns = new MetaTable(model);
		JScrollPane tab2ScrollPane = new JScrollPane(this.tblColumns);
		// In the subset model, column 5 (Filter Column) is edited with a centred checkbox and
		// column 6 (Lov) with a combo of the LOVs loaded for the access product in the driving
		// class's parent product family version.
		if (this.dClass != null) {
			DefaultCellEditor dcr = new DefaultCellEditor(new JCheckBox());
			JCheckBox checkBox = (JCheckBox) dcr.getComponent();
			checkBox.setHorizontalAlignment(SwingConstants.CENTER);
			this.tblColumns.getColumnModel().getColumn(5).setCellEditor(dcr);
			ProductInVersion subsetProduct = new ProductInVersion(Model.getInstance().getAccessProduct(),
					this.dClass.getParentProductFamilyVersion());
			ArrayList<Lov> lovs = new ArrayList<Lov>();
			// If loading the LOVs throws, the stack trace is printed and the Lov combo is built
			// from the empty list.
			try {
				Lov.getDbLov().load(subsetProduct);
				lovs = subsetProduct.getLovs();
			} catch (MetaException e) {
				e.printStackTrace();
			}
			BuildJComponentHelper.buildComboBoxInTable(this.tblColumns, 6, lovs);
			this.tblColumns.setColumnSize(new int[] {4});
		}
		else {
			this.tblColumns.setColumnSize(new int[] {4});
		}
		buildTab2Panel.add(tab2ScrollPane, BorderLayout.CENTER);
		// A virtual view's columns can be edited: column 2 (Type) becomes a 150-pixel-wide combo
		// of the column data types, and insertType 24 makes the Insert button add a Column through
		// createModelObject.
		if ("V".equalsIgnoreCase(tableType)) {
			this.tblColumns.getColumnModel().getColumn(2).setPreferredWidth(150);
			BuildJComponentHelper.buildComboBoxInTable(this.tblColumns, 2, getAllColumnTypes());
			this.addActionBtnComponent(this.tblColumns, ButtonEditor.INSERT_UP_DOWN_REMOVE,
					buildTab2Panel, 24, this, true);
		}
		return buildTab2Panel;
	}

	/**
	 * This method returns a JPanel of the table definition where tables details i.e. Name, Type, Columns,
	 * Enabled is added and View for the top, middle and bottom buttons on the table
	 * 
	 * 
	 * 
	 * @return secondTabPanel returns table of Name, Type, Columns,Enabled
	 */
	@Override
	protected JPanel buildTab3() {
		// Builds the simpler constraints tab used outside a ConstraintTree: a
		// TableConstraintsModel for the driving class (null for a plain table) with Details and
		// Remove buttons.
		JPanel secondTabPanel = new JPanel(new BorderLayout());
		MetaTableModel model = new TableConstraintsModel(this.table, this.table.getConstraints(),
				new String[] {"Name", "Type", "Columns", "Enabled"}, new int[] {0, 1, 2, 3}, this.dClass);
		this.tblConstraints = new MetaTable(model);
		JScrollPane tab3Panel = new JScrollPane(this.tblConstraints);
		secondTabPanel.add(tab3Panel, BorderLayout.CENTER);
		this.addActionBtnComponent(this.tblConstraints, ButtonEditor.DETAILS_REMOVE, secondTabPanel);
		this.tblConstraints.setColumnSize(new int[] {3});
		this.tblConstraints.setEnabled(true);
		return secondTabPanel;
	}

	/**
	 * This method is used to create a MetaTable with insertion ,search and deletion buttons for both parent and
	 * child that has table Name, Type, Constraint Condition, Enabled to be performed using SubTableConstraintsModel created.
	 * 
	 * 
	 * 
	 * @return buildTab3Panel returns Panel that has details of the table with its details.
	 */
	protected JPanel buildTab4() {
		// Builds the constraints tab used under a ConstraintTree: the constraint list on top and
		// buildConstraintDetails below. Single selection keeps one constraint at a time in the
		// detail widgets, which the selection listener loads.
		JPanel buildTab3Panel = new JPanel(new BorderLayout());
		MetaTableModel model = new SubTableConstraintsModel(this.table, this.table.getConstraints(),
				new String[] {"Name", "Type", "Constraint Condition", "Enabled"}, new int[] {}, this);
		this.tblConstraints = new MetaTable(model);
		this.tblConstraints.getSelectionModel().addListSelectionListener(this.clListener);
		this.tblConstraints.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Column 2 (Constraint Condition) opens its text in a popup editor, read-only when the
		// view is blocking.
		this.cellEditor = new PopupCellEditor(MetaMainFrame.getRootFrame(), "Constraint Condition",
				this.isBlocking, new String[] {"Constraint Condition"}, new int[] {2});
		this.tblConstraints.getColumnModel().getColumn(2).setCellEditor(this.cellEditor);
		// The constraints' own type lookups, so that the editor opens on the cell's type.
		this.lookups = Constraint.getAllTypes().toArray();
		this.cmbLookups = new JComboBox();
		DefaultComboBoxModel cmbModel = new DefaultComboBoxModel(this.lookups);
		this.cmbLookups.setModel(cmbModel);
		this.cmbLookups.addActionListener(new LookupActionListener());
		// Wrapping the inherited editor setup in typeEditStarting lets LookupActionListener ignore
		// the action the combo fires when it is set to the cell's current type; the finally clears
		// the flag even if setup throws.
		this.tblConstraints.getColumnModel().getColumn(1)
				.setCellEditor(new DefaultCellEditor(this.cmbLookups) {
					@Override
					public Component getTableCellEditorComponent(JTable table, Object value,
							boolean isSelected, int row, int column) {
						SubTableDetailView.this.typeEditStarting = true;
						try {
							return super.getTableCellEditorComponent(table, value, isSelected, row, column);
						} finally {
							SubTableDetailView.this.typeEditStarting = false;
						}
					}
				});
		JScrollPane tab3Panel = new JScrollPane(this.tblConstraints);
		// Resize weight 1.0 gives all extra height to the constraint list above the divider.
		JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, true);
		splitPane.setDividerLocation(0.5);
		splitPane.setResizeWeight(1.0);
		splitPane.add(tab3Panel);
		splitPane.add(this.buildConstraintDetails());
		buildTab3Panel.add(splitPane, BorderLayout.CENTER);
		// Insert, Search and Remove act on the constraint list; insertType 6 makes Insert create a
		// constraint of type lookupCode in createModelObject.
		this.addActionBtnComponent(this.tblConstraints, ButtonEditor.INSERT_SEARCH_REMOVE, buildTab3Panel,
				6, this);
		this.tblConstraints.setColumnSize(new int[] {2});
		return buildTab3Panel;
	}

	/**
	 * This method is used to create a panel for the constraint details i.e, tables of parent and child,and for the buttons
	 * associated with the child MetaTable;
	 * 
	 * 
	 * 
	 * @return constraintDetailPanel returns the Panel created with its tables
	 */
	protected JPanel buildConstraintDetails() {
		// Lays out the parent table field with its Find button, the parent constraint combo, and
		// side-by-side child and parent column tables; everything starts disabled until
		// showConstraint enables what the selected constraint needs.
		GridBagLayout gridbag = new GridBagLayout();
		JPanel constraintDetailPanel = new JPanel(gridbag);
		this.addComponent(this.lParent, constraintDetailPanel, gridbag, this.cLabel);
		this.addComponent(this.txtParent, constraintDetailPanel, gridbag, this.cText);
		this.addComponent(this.lTable, constraintDetailPanel, gridbag, this.cButton);
		this.addComponent(this.lRefConstraint, constraintDetailPanel, gridbag, this.cLabel);
		this.addComponent(this.cmbRefConstraints, constraintDetailPanel, gridbag, this.cText);
		// The parent and child placeholder models are kept so clearParentDetails and
		// clearColumnModels can return the tables to an empty state without building new models.
		this.tempConstraintModel = new ConstraintColumnsModel(null, null, new String[] {"Order", "Type",
				"Name"}, new int[] {0});
		this.childConstraintModel = new ConstraintColumnsModel(this, null, null, new String[] {"Order",
				"Type", "Name"}, new int[] {0});
		this.tblParentColumns = new MetaTable(this.tempConstraintModel);
		this.tblChildColumns = new MetaTable(this.childConstraintModel);
		// This JTable client property stops a cell edit when focus leaves the table, so a
		// half-typed child column value is not left in the editor.
		this.tblChildColumns.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);

		// In the child table, column 2 (Name) opens in a popup editor for constant values, and
		// column 1 chooses between Column and Constant.
		PopupCellEditor constantEditor = new PopupCellEditor(MetaMainFrame.getRootFrame(),
				"Constant Value", this.isBlocking, new String[] {"Constant"}, new int[] {2});
		this.tblChildColumns.getColumnModel().getColumn(2).setCellEditor(constantEditor);
		BuildJComponentHelper.buildComboBoxInTable(this.tblChildColumns, 1, Arrays.asList(SubTableDetailView.TYPE_VALUES));
		this.tblParentColumns.setColumnSize(new int[] {0});
		this.tblChildColumns.setColumnSize(new int[] {0});
		JPanel columnsPanel = new JPanel(new GridLayout(1, 2));
		JPanel pnlChildTable = new JPanel(new BorderLayout());
		pnlChildTable.add(new JLabel("Child Table Columns: "), BorderLayout.NORTH);
		pnlChildTable.add(new JScrollPane(this.tblChildColumns), BorderLayout.CENTER);
		// insertType 17 makes Insert add a ConstraintColumn to the selected constraint through
		// createModelObject.
		this.addActionBtnComponent(this.tblChildColumns, ButtonEditor.INSERT_UP_DOWN_REMOVE, pnlChildTable,
				17, this);
		columnsPanel.add(pnlChildTable);
		JPanel pnlParentTable = new JPanel(new BorderLayout());
		pnlParentTable.add(new JLabel("Parent Table Columns: "), BorderLayout.NORTH);
		pnlParentTable.add(new JScrollPane(this.tblParentColumns), BorderLayout.CENTER);
		columnsPanel.add(pnlParentTable);

		this.addComponent(columnsPanel, constraintDetailPanel, gridbag, this.cFull);

		this.lTable.setEnabled(false);
		this.txtParent.setEnabled(false);
		this.cmbRefConstraints.setEnabled(false);
		this.tblParentColumns.setEnabled(false);
		this.tblChildColumns.setEnabled(false);
		return constraintDetailPanel;
	}

	/**
	 * Creates the object for a row-insert button, chosen by data type: 17 is a column of the
	 * selected constraint, 6 a new constraint, 18 a column of the selected constraint's referenced
	 * constraint, and 24 a table Column. Only case 24 returns the new object; the other cases,
	 * unknown types and a caught MetaException all return null.
	 */
	@Override
	public OrderedChangeableObject createModelObject(int dataType, int row) {
		OrderedChangeableObject model = null;
		Constraint constraint = null;
		try {
			switch (dataType) {
				// Needs a selected constraint row; the new column is created for that constraint
				// at the given row, and the constraint is marked changed.
				case 17:
					constraint = (Constraint) ((MetaTableModel) this.tblConstraints.getModel()).getData()
							.get(this.tblConstraints.getSelectedRow());
					if (constraint == null) {
						return null;
					}
					new ConstraintColumn(constraint, null, row);
					constraint.setChangedItself(true);
					break;
				// The new constraint gets the type code last picked in the type combo (initially
				// "R"), and the child table is switched to its column list with the
				// Column/Constant combo re-attached, since a new model drops it.
				case 6:
					Constraint newConst = new Constraint(this.table, "NEW CONSTRAINT",
							this.lookupCode);
					this.table.getConstraints().iterator();

					this.tblChildColumns.setEnabled(true);
					this.tblChildColumns.setModel(new ConstraintColumnsModel(this, newConst, newConst
							.getColumns(), new String[] {"Order", "Type", "Name"}, new int[] {0}));
					BuildJComponentHelper.buildComboBoxInTable(this.tblChildColumns, 1, Arrays.asList(SubTableDetailView.TYPE_VALUES));
					break;
				// Adds a column to the referenced (parent) constraint instead; returns null when
				// no row constraint or no referenced constraint exists.
				case 18:
					constraint = (Constraint) ((MetaTableModel) this.tblConstraints.getModel()).getData()
							.get(this.tblConstraints.getSelectedRow());
					if (constraint == null) {
						return null;
					}
					Constraint refConstraint = constraint.getRefConstraint();
					if (refConstraint == null) {
						return null;
					}
					new ConstraintColumn(refConstraint, null, row);
					refConstraint.setChangedItself(true);
					break;
				// Creates the column at the given row position, then marks both the column and its
				// table as changed so the save picks them up.
				case 24: // add column
					Column column = new Column(this.table, row);
					column.setChangedItself(true);
					this.table.setChangedChildren(true);
					return column;
			}
		} catch (MetaException e) {
			MetaLogging.error(this.getClass(), "createModelObject()");
			e.printStackTrace();
		}
		return model;
	}

	/**
	 * Copies the edited fields onto the table and then checks the constraints; it returns false
	 * and focuses the field, or shows an error dialog, at the first failure. Under a SubsetTree
	 * only the field copy runs and the constraint checks are skipped.
	 */
	@Override
	public boolean applyValues() {
		if (this.table != null) {
			// A renamed table must pass MetaUtil.checkName before the trimmed name is stored; the
			// description and seed criteria go through the same check.
			if (!MetaUtil.equals(this.table.getName(), this.tName.getText())) {
				if (MetaUtil.checkName(this.tName.getText(), this.table, MetaUtil
						.getShortName(this.table.getClass()), this.parentFrame)) {
					this.table.setName(this.tName.getText().trim());
					this.table.setChangedItself(true);
				}
				else {
					this.tName
							.requestFocusInWindow();
					return false;
				}
			}
			// View text is only written when the table is a virtual view that already has a view
			// text object and the query differs.
			if ("V".equalsIgnoreCase(this.table.getTableType()) && this.viewText != null
					&& this.table.getVirtualViewText() != null
					&& !this.table.getVirtualViewText().getQryText().equals(this.viewText.getText())) {
				this.table.getVirtualViewText().setQryText(this.viewText.getText());
				this.table.getVirtualViewText().setChangedItself(true);
				this.table.setChangedChildren(true);
			}
			// A blank description is not applied, so clearing the field leaves the stored
			// description as it is.
			if (this.tDescription.getText().trim().length() > 0
					&& !MetaUtil.equals(this.table.getDescription(), this.tDescription.getText())) {
				if (MetaUtil.checkName(this.tDescription.getText(), this.table, MetaUtil
						.getShortName(this.table.getClass()), this.parentFrame)) {
					this.table.setDescription(this.tDescription.getText().trim());
					this.table.setChangedItself(true);
				}
				else {
					this.tDescription
							.requestFocusInWindow();
					return false;
				}
			}
			// The combo's displayed text is converted back to its database code, and the code is
			// stored only when it differs from the table's code; the blank entry converts to null.
			if (this.cdataLevelCode != null) {
				Object selectedObject = this.cdataLevelCode.getSelectedItem();
				if (!MetaUtil.equals(this.table.getDataLevelCode(), this
						.getDataLevelDataBaseCode(selectedObject.toString().trim()))) {
					this.table
							.setDataLevelCode(this.getDataLevelDataBaseCode(selectedObject.toString().trim()));
					this.table.setChangedItself(true);
				}
			}
			// A blank seed field is ignored; otherwise the stored rule, with null treated as ""
			// and trimmed, is compared with the trimmed text before checking and storing it.
			if (this.tseededRowsRule.getText().trim().length() > 0) {
				String seededRowRule = this.table.getSeededRowsRule();
				if (seededRowRule == null) {
					seededRowRule = "";
				}
				else {
					seededRowRule = seededRowRule.trim();
				}
				if (!MetaUtil.equals(seededRowRule, this.tseededRowsRule.getText().trim())) {
					if (MetaUtil.checkName(this.tseededRowsRule.getText().trim(), this.table, MetaUtil
							.getShortName(this.table.getClass()), this.parentFrame)) {
						this.table.setSeededRowsRule(this.tseededRowsRule.getText().trim());
						this.table.setChangedItself(true);
					}
					else {
						this.tseededRowsRule.requestFocusInWindow();
						return false;
					}
				}
			}
		}
		if (this.parentFrame.getCurrentTree() instanceof SubsetTree) {
			return true;
		}
		// Constraint names must be unique within the list: each name is the text before the first
		// "(" of the constraint's toString, so rows shown as X(P) and X(U) both yield X, and the
		// second one fails.
		MetaTableModel model = (MetaTableModel) this.tblConstraints.getModel();
		List<Constraint> constraints = model.getData();
		Set set = new HashSet();
		List newList = new ArrayList();
		for (Iterator constraintsList = constraints.iterator(); constraintsList.hasNext();) {
			String constraintList = constraintsList.next().toString();
			String[] elements = constraintList.split("[(]");
			String constraintName = elements[0];
			if (!set.add(constraintName)) {
				JOptionPane.showMessageDialog(null, "The constraint name " + constraintName
						+ "already exists, choose a different name ", "Error", JOptionPane.ERROR_MESSAGE);
				return false;
			}
			newList.add(constraintName);
		}
		// The column checks run only after a constraint has been selected in this view and not
		// deleted; they then check every constraint in the list, not just the selected one.
		if (this.constraint != null) {
			if (!this.constraint.isDeleted()) {
				Constraint constraintListSelected = null;
				for (Iterator constraintsList = constraints.iterator(); constraintsList.hasNext();) {
					constraintListSelected = (Constraint) constraintsList.next();
					// A referential constraint needs a parent table, either stored or typed in the
					// parent field, and a concatenated child column string longer than two
					// characters.
					if (constraintListSelected.isReferential()) {
						if (constraintListSelected.getRefTableName() == null
								&& this.txtParent.getText().equals("")) {
							JOptionPane.showMessageDialog(null, "Parent table field can not be empty for "
									+ constraintListSelected + "", "Error", JOptionPane.ERROR_MESSAGE);
							return false;
						}
						if (constraintListSelected.getConcatColumns().length() <= 2) {
							JOptionPane.showMessageDialog(null, "Constraint columns for child table not defined for "
									+ constraintListSelected + "", "Error", JOptionPane.ERROR_MESSAGE);
							return false;
						}
						else {
							String concatColumns = constraintListSelected.getConcatColumns();
							String concatRefColumns = constraintListSelected.getConcatRefColumns();
							ArrayList<ConstraintColumn> childConsColumns2 = constraintListSelected
									.getConstraintColumns();
							// Constant values can themselves contain the "@##@" separator; those
							// are counted so the separators they add can be removed from the child
							// count.
							int count = 0;
							for (Iterator iterator2 = childConsColumns2.iterator(); iterator2.hasNext();) {
								ConstraintColumn column = (ConstraintColumn) iterator2.next();
								if (column.getConstantValue() != null
										&& column.getConstantValue().contains("@##@")) {
									count++;
								}
							}
							int concatColumnsLength = constraintListSelected.getConcatColumns().length();
							int concatRefColumnsLength = 0;
							if (constraintListSelected.getConcatRefColumns() != null) {
								concatRefColumnsLength = constraintListSelected.getConcatRefColumns().length();
							}
							int concatColumnsIndex = 0;
							int concatRefColumnsIndex = 0;
							int concatColumnsCount = 0;
							int concatRefColumnsCount = 0;
							// The search resumes four characters past each hit, the separator's
							// length, so hits never overlap: "a@##@b@##@c" counts 2. A missing
							// separator ends the loop.
							while (concatColumnsIndex < concatColumnsLength) {
								concatColumnsIndex = concatColumns.indexOf("@##@",
										concatColumnsIndex);
								if (concatColumnsIndex > -1) {
									concatColumnsCount++;
									concatColumnsIndex = concatColumnsIndex + 4;
								}
								else {
									concatColumnsIndex = concatColumnsLength;
								}
							}
							if (count > 0) {
								concatColumnsCount = concatColumnsCount - count;
							}
							// Same count for the parent columns string; a null parent string
							// counts 0.
							while (concatRefColumnsIndex < concatRefColumnsLength) {
								concatRefColumnsIndex = concatRefColumns.indexOf("@##@",
										concatRefColumnsIndex);
								if (concatRefColumnsIndex > -1) {
									concatRefColumnsCount++;
									concatRefColumnsIndex = concatRefColumnsIndex + 4;
								}
								else {
									concatRefColumnsIndex = concatRefColumnsLength;
								}
							}
							// The adjusted child count must equal the parent count, and the parent
							// count must be 2n-1 for n child constraint columns. For example, 3
							// children need exactly 5 separators in the parent string.
							if (concatColumnsCount != concatRefColumnsCount) {
								JOptionPane.showMessageDialog(null, "Parent and child tables must have equal number of constraint columns in "
										+ constraintListSelected + "", "Error", JOptionPane.ERROR_MESSAGE);
								return false;
							}
							else {
								int childColumnsSize = constraintListSelected.getChildren().size();
								int numberCount = childColumnsSize + (childColumnsSize - 1);
								if (numberCount != concatRefColumnsCount) {
									JOptionPane
											.showMessageDialog(null, "Parent and child tables must have equal number of constraint columns in "
													+ constraintListSelected + "", "Error",
													JOptionPane.ERROR_MESSAGE);
									return false;
								}
							}
						}
					}
					else {
						// A non-referential constraint must have a non-empty child column string
						// that splits on "@##@" into exactly two pieces per child column. Two
						// children need four pieces, and String.split drops trailing empty pieces.
						String childConsCols = constraintListSelected.getConcatColumns();
						if (childConsCols.length() < 1) {
							JOptionPane.showMessageDialog(null, "Constraint columns for child table not defined for "
									+ constraintListSelected + "", "Error", JOptionPane.ERROR_MESSAGE);
							return false;
						}
						Pattern pattern = Pattern.compile("@##@");
						String[] elements = pattern.split(childConsCols);
						if (elements.length != constraintListSelected.getChildren().size() * 2) {
							JOptionPane.showMessageDialog(null, "Name is not entered/selected for the Child Table Columns in "
									+ constraintListSelected + "", "Error", JOptionPane.ERROR_MESSAGE);
							return false;
						}
					}
				}
			}
		}
		return true;
	}

	private boolean getUserChoice(MetaMainFrame parentFrame, String message) {
		Object options[] = {"YES", "NO"};
		if (SubTableDetailView.skipValidationsFlag) {
			return true;
		}
		int choice = JOptionPane.showOptionDialog(parentFrame, message, "Invalid Constraint Definition",
				JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null, options, options[1]);
		System.out.println("User Choice:" + choice);
		if (choice == JOptionPane.NO_OPTION) {
			return false;
		}
		if (!SubTableDetailView.skipValidationsFlag) {
			int skipChoice = JOptionPane.showOptionDialog(parentFrame,
					"Do you want to skip all validations in constraints tab?", "Constraint Validations",
					JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null, options, options[1]);
			if (skipChoice != JOptionPane.OK_OPTION) {
				SubTableDetailView.skipValidationsFlag = false;
				return false;
			}
			SubTableDetailView.skipValidationsFlag = true;
		}
		return true;
	}

	private void updateFields() {
		this.dataLevelCode = this.table.getTableType();
		if ("C".equals(this.dataLevelCode)) {
			this.dataLevelCode = SubTableDetailView.CONF;
		}
		else if ("I".equals(this.dataLevelCode)) {
			this.dataLevelCode = SubTableDetailView.INTE;
		}
		else if ("O".equals(this.dataLevelCode)) {
			this.dataLevelCode = SubTableDetailView.OPER;
		}
		else if ("P".equals(this.dataLevelCode)) {
			this.dataLevelCode = SubTableDetailView.TEMP;
		}
		else if ("S".equals(this.dataLevelCode)) {
			this.dataLevelCode = SubTableDetailView.SUMM;
		}
		else if ("T".equals(this.dataLevelCode)) {
			this.dataLevelCode = SubTableDetailView.TRAN;
		}
		else if ("V".equals(this.dataLevelCode)) {
			this.dataLevelCode = SubTableDetailView.VIRT;
		}
		else {
			this.dataLevelCode = SubTableDetailView.EMPT;
		}
		this.seededRowsRule = this.table.getSeededRowsRule();
		if (this.seededRowsRule == null) {
			this.seededRowsRule = "";
		}
	}

	/**
	 * Turns a table type meaning back into its lookup code through the TABLE_TYPE lookups; a null
	 * or blank meaning returns null without reading the lookups.
	 */
	private String getDataLevelDataBaseCode(String desc) {
		String returnVal = null;
		if (desc == null || "".equals(desc.trim())) {
			return returnVal;
		}
		List<Lookup> lookupList = Lookup.getDbLookup().getAll(SubTableDetailView.DATA_TYPE_LOOKUP_TYPE);
		Lookup lookup = Lookup.getLookupByMeaning(desc, lookupList);
		returnVal = Lookup.getLookupCode(lookup);
		return returnVal;
	}

	/**
	 * Fills the detail widgets for one constraint. A missing constraint, name or type only
	 * disables the child table. A referential constraint enables the parent widgets, unless
	 * blocking, and loads its parent; any other type drops or hides the parent part. The child
	 * table then shows the constraint's columns in every case that passes the first check.
	 */
	public void showConstraint(Constraint constraint) throws MetaException {
		if (constraint == null || constraint.getName() == null || constraint.getType() == null) {
			this.tblChildColumns.setEnabled(false);
		}
		else {
			if (constraint.isReferential()) {
				if (!this.isBlocking) {
					this.lTable.setEnabled(true);
					this.cmbRefConstraints.setEnabled(true);
					this.txtParent.setEnabled(true);
				}
				ArrayList<Table> refTables = new ArrayList(constraint.getSuperParentProductFamilyVersion()
						.getTables());
				// The previous focus listener is removed before a new one bound to this constraint
				// is added, so leaving the parent field resolves the parent for the current
				// constraint only.
				this.txtParent.removeFocusListener(this.parentFocusListener);
				this.parentFocusListener = new FocusActionListener(constraint);
				this.txtParent.addFocusListener(this.parentFocusListener);
				if (this.refTable != null) {
					constraint.setRefTable(this.refTable);
				}
				// With a stored parent table name, the field shows that name and the parent
				// constraints are loaded; if a referenced constraint is set, it is selected and
				// its columns are shown. Without a parent name, the field and the parent details
				// are cleared.
				if (constraint.getRefTableName() != null) {
					if (constraint.getRefTable() != null) {
						this.txtParent.setText(constraint.getRefTable().toString());
					}
					this.txtParent.setText(constraint.getRefTableName());
					this.showParentConstraints(constraint, constraint.getRefTable());
					if (constraint.getRefConstraint() != null) {
						this.cmbRefConstraints.setSelectedItem(constraint.getRefConstraint());
						this.showRefConstraintColumns(constraint.getRefConstraint());
						this.tblParentColumns.setEnabled(true);
					}
					else {
						this.cmbRefConstraints.setSelectedItem(null);
					}
				}
				else {
					this.txtParent.setText("");
					this.clearParentDetails();
				}
			}
			else {
				// A non-referential constraint that still holds a referenced constraint, for
				// example after its type was changed away from referential, goes through
				// convertFromRefConstraint. The user can confirm dropping the reference or restore
				// the "R" type.
				if (constraint.getRefConstraint() != null) {
					this.convertFromRefConstraint(constraint);
				}
				else {
					this.txtParent.setEnabled(false);
					this.cmbRefConstraints.setModel(new DefaultComboBoxModel());
					this.cmbRefConstraints.setEnabled(false);
					this.tblParentColumns.setEnabled(false);
					this.tblParentColumns.setModel(this.tempConstraintModel);
					this.lTable.setEnabled(false);
				}
				BuildJComponentHelper.buildComboBoxInTable(this.tblParentColumns, 1, Arrays
						.asList(SubTableDetailView.TYPE_VALUES));
			}
			// A fresh model is built from the constraint's current columns, and the type combo is
			// re-attached because the new model drops column editors.
			this.tblChildColumns.setEnabled(true);
			this.tblChildColumns.setModel(new ConstraintColumnsModel(this, constraint, constraint
					.getColumns(), new String[] {"Order", "Type", "Name"}, new int[] {0}));
			BuildJComponentHelper.buildComboBoxInTable(this.tblChildColumns, 1, Arrays.asList(SubTableDetailView.TYPE_VALUES));
		}
	}

	/**
	 * Loads the referable constraints of rTable into the parent constraint combo and records
	 * rTable on the constraint as its parent. A null constraint, null table or null list empties
	 * the combo and the parent columns table instead.
	 */
	public void showParentConstraints(Constraint constraint, Table rTable) throws MetaException {
		if (constraint == null || rTable == null) {
			this.clearParentDetails();
			return;
		}
		ArrayList<Constraint> constraints = rTable.getReferrableConstraints();
		if (constraints == null) {
			this.clearParentDetails();
			return;
		}
		this.cmbRefConstraints.setModel(new DefaultComboBoxModel(constraints.toArray()));
		// Old item listeners are removed before adding the new one, so a pick in the combo updates
		// only the constraint being shown now.
		BuildJComponentHelper.removeComboboxItemListeners(this.cmbRefConstraints);
		this.cmbRefConstraints.addItemListener(new ConstraintItemListener(constraint));
		Constraint refConstraint = null;
		// Columns of the already-referenced constraint are shown only when its id is set.
		if (constraint.getRefConstraintId() != null) {
			refConstraint = constraint.getRefConstraint();
		}
		if (refConstraint != null) {
			this.showRefConstraintColumns(refConstraint);
		}
		// update the ref table when none was set yet or a different table was chosen
		if (rTable != null && rTable.getName() != null && (constraint.getRefTable() == null
				|| !rTable.getName().equals(constraint.getRefTable().getName()))) {
			constraint.setRefTableName(rTable.getName());
			constraint.setRefTable(rTable);
			constraint.setChangedItself(true);
		}
	}

	/**
	 * Shows refConstraint's columns in the parent table. If it differs from the selected row's
	 * current reference, it becomes the new reference by id, name and object, and the child
	 * columns are re-paired by position with the parent columns. Re-showing the same reference
	 * changes nothing, so it does not mark the constraint changed.
	 */
	public void showRefConstraintColumns(Constraint refConstraint) {
		Constraint constraint = (Constraint) ((MetaTableModel) this.tblConstraints.getModel()).getData()
				.get(this.tblConstraints.getSelectedRow());
		if (constraint == null) {
			return;
		}
		this.tblParentColumns.setModel(new ConstraintColumnsModel(refConstraint, refConstraint.getColumns(),
				new String[] {"Order", "Type", "Name"}, new int[] {0, 1, 2}));
		if (!refConstraint.equals(constraint.getRefConstraint())) {
			constraint.setRefConstraintId(refConstraint.getId());
			constraint.setRefConstraintName(refConstraint.getName());
			constraint.setRefConstraint(refConstraint);
			this.remapChildParentConstraintColumns(constraint);
			constraint.setChangedChildren(true);
		}
	}

	/**
	 * This method is used to filter the constraints table by the search string
	 * 
	 * 
	 * 
	 */
	@Override
	protected void searchModelObject(MetaTable mainTable, String searchString, int searchCol) {
		// Upper-casing only the search string works because each constraint's text is upper-cased
		// too. Searching "pk" keeps any constraint whose text contains "PK".
		MetaTableModel model = (MetaTableModel) mainTable.getModel();
		MetaMainFrame mainFrame = MetaMainFrame.getRootFrame();
		// The search is a case-insensitive substring match on each constraint's toString(). An
		// empty search, or Cancel (null), restores the full list.
		if (searchString != null) {
			searchString = searchString.toUpperCase();
		}
		if (mainTable.equals(this.tblConstraints)) {
			if (searchString == null || searchString.equals("")) {
				this.tblConstraints.setModel(new SubTableConstraintsModel(this.table, this.table
						.getConstraints(), new String[] {"Name", "Type", "Constraint Condition", "Enabled"},
						new int[] {}, this));
				this.tblConstraints.getColumnModel().getColumn(2).setCellEditor(this.cellEditor);
				return;
			}
			// Filtering removes from a copy while iterating the table's own list, so the copy can
			// change safely during the loop. When nothing matches, an info message appears and the
			// full list comes back.
			ArrayList<Constraint> list = new ArrayList<Constraint>(this.table.getConstraints());
			if (list == null || list.size() == 0) {
				mainFrame.showInfoMessage("This table has no Data to make a Search");
				return;
			}
			for (Constraint constObj : this.table.getConstraints()) {
				String lstrValue = constObj.toString().toUpperCase();
				if (lstrValue.indexOf(searchString) == -1) {
					list.remove(constObj);
				}
			}
			list.trimToSize();
			if (list.size() == 0) {
				mainFrame.showInfoMessage(SubTableDetailView.SEARCH_NOT_FOUND_MESSAGE);
				this.tblConstraints.setModel(new SubTableConstraintsModel(this.table, this.table
						.getConstraints(), new String[] {"Name", "Type", "Constraint Condition", "Enabled"},
						new int[] {}, this));
				this.tblConstraints.getColumnModel().getColumn(2).setCellEditor(this.cellEditor);
				return;
			}
			// Each path builds a new model, and the Constraint Condition popup editor is attached
			// again after setModel because the new model drops it.
			this.tblConstraints.setModel(new SubTableConstraintsModel(this.table, list, new String[] {
					"Name", "Type", "Constraint Condition", "Enabled"}, new int[] {}, this));
			this.tblConstraints.getColumnModel().getColumn(2).setCellEditor(this.cellEditor);
		}
	}

	/**
	 * Empties the parent constraint combo and returns the parent columns table to its placeholder
	 * model, leaving the enabled states as they are.
	 */
	private void clearParentDetails() {
		this.cmbRefConstraints.setModel(new DefaultComboBoxModel());
		this.tblParentColumns.setModel(this.tempConstraintModel);
	}

	/**
	 * Resets both column tables to their placeholders, clears the parent field and combo, and
	 * disables every parent and child control, the same state as right after
	 * buildConstraintDetails.
	 */
	@Override
	public void clearColumnModels() {
		this.tblChildColumns.setModel(this.childConstraintModel);
		this.tblParentColumns.setModel(this.tempConstraintModel);
		this.txtParent.setText("");
		this.cmbRefConstraints.setSelectedItem(null);
		this.lTable.setEnabled(false);
		this.txtParent.setEnabled(false);
		this.cmbRefConstraints.setEnabled(false);
		this.tblParentColumns.setEnabled(false);
		this.tblChildColumns.setEnabled(false);
	}

	/**
	 * Loads the selected constraint row into the detail widgets; a selection of -1 (cleared)
	 * leaves them as they are.
	 */
	class ConstraintListListener implements ListSelectionListener {
		@Override
		public void valueChanged(ListSelectionEvent e) {
			if (SubTableDetailView.this.tblConstraints.getSelectedRow() == -1) {
				return;
			}
			MetaTableModel model = (MetaTableModel) SubTableDetailView.this.tblConstraints.getModel();
			List<Constraint> constraints = model.getData();
			try {
				SubTableDetailView.this.constraint = constraints
						.get(SubTableDetailView.this.tblConstraints.getSelectedRow());
				SubTableDetailView.this.txtParent.setText(SubTableDetailView.this.constraint
						.getRefTableName());
				// The parent table is found by its stored name among all tables of the
				// constraint's top product family version; when it is found, its constraints and
				// the constraint's current reference are shown before showConstraint runs.
				Object o = ModelObject.getObjectByName(SubTableDetailView.this.constraint.getRefTableName(),
						SubTableDetailView.this.constraint.getSuperParentProductFamilyVersion().getTables());
				SubTableDetailView.this.refTable = (Table) o;
				if (SubTableDetailView.this.refTable != null) {
					SubTableDetailView.this.showParentConstraints(SubTableDetailView.this.constraint,
							SubTableDetailView.this.refTable);
					if (SubTableDetailView.this.constraint.getRefConstraint() != null) {
						SubTableDetailView.this.cmbRefConstraints.setSelectedItem(SubTableDetailView.this.constraint
								.getRefConstraint());
						SubTableDetailView.this.showRefConstraintColumns(SubTableDetailView.this.constraint
								.getRefConstraint());
						SubTableDetailView.this.tblParentColumns.setEnabled(true);
					}
					else {
						SubTableDetailView.this.cmbRefConstraints.setSelectedItem(null);
					}
				}
				SubTableDetailView.this.showConstraint(SubTableDetailView.this.constraint);
			} catch (MetaException e1) {
				MetaLogging.error(this.getClass(), "valueChanged()", "Error in Constraint View");
			}
		}
	}

	/**
	 * Marks the table changed when the type combo's selection has a meaning that differs, ignoring
	 * case, from the meaning selected at init. Choosing the original type again does not clear the
	 * flag.
	 */
	class TableTypeItemListener implements ItemListener {
		String tableType = "";

		public TableTypeItemListener(String tableType) {
			if (tableType == null) {
				this.tableType = "";
			}
			else {
				this.tableType = tableType;
			}
		}

		@Override
		public void itemStateChanged(ItemEvent e) {
			String newValue = ((Lookup) SubTableDetailView.this.cdataLevelCode.getSelectedItem())
					.getMeaning();
			if (!this.tableType.equalsIgnoreCase(newValue)) {
				SubTableDetailView.this.table.setChangedItself(true);
			}
		}
	}

	/**
	 * Bound to one constraint. A pick in the parent constraint combo shows that constraint's
	 * columns and, when it differs, makes it the bound constraint's reference through
	 * showRefConstraintColumns.
	 */
	class ConstraintItemListener implements ItemListener {
		private Constraint selectedConstraint;

		public ConstraintItemListener(Constraint constraint) {
			this.selectedConstraint = constraint;
		}

		@Override
		public void itemStateChanged(ItemEvent e) {
			// A source equal to the parent text field re-resolves the typed table name and reloads
			// the parent constraints for the bound constraint.
			if (e.getSource().equals(SubTableDetailView.this.txtParent)) {
				String tableName = SubTableDetailView.this.txtParent.getText();
				try {
					Object o = ModelObject.getObjectByName(tableName, this.selectedConstraint
							.getSuperParentProductFamilyVersion().getTables());
					Table table = (Table) o;
					SubTableDetailView.this.showParentConstraints(this.selectedConstraint, table);
				} catch (MetaException e1) {
					MetaLogging.error(AMException.getStackTrace(e1));
				}
			}
			if (e.getSource().equals(SubTableDetailView.this.cmbRefConstraints)) {
				Constraint refConstraint = (Constraint) SubTableDetailView.this.cmbRefConstraints
						.getSelectedItem();
				if (refConstraint != null) {
					SubTableDetailView.this.showRefConstraintColumns(refConstraint);
				}
			}
		}
	}

	/**
	 * Handles a type picked in the constraint type combo: its code becomes lookupCode for later
	 * new constraints, and the selected row's constraint is shown again so its parent widgets
	 * follow the new type.
	 */
	class LookupActionListener implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			JComboBox lookup = (JComboBox) e.getSource();
			// The cell's own type, set as an edit starts and before the table selects the row, is
			// no pick.
			if (lookup.getSelectedItem() instanceof Lookup && !SubTableDetailView.this.typeEditStarting) {
				Lookup comboItem = (Lookup) lookup.getSelectedItem();
				SubTableDetailView.this.lookupCode = comboItem.getLookupCode();
				MetaTableModel model = (MetaTableModel) SubTableDetailView.this.tblConstraints.getModel();
				List<Constraint> constraints = model.getData();
				try {
					SubTableDetailView.this.constraint = constraints
							.get(SubTableDetailView.this.tblConstraints.getSelectedRow());
					SubTableDetailView.this.showConstraint(SubTableDetailView.this.constraint);
				} catch (MetaException e1) {
					MetaLogging.error(this.getClass(), "actionPerformed()", "Error in Constraint View");
				}
			}
		}
	}

	/**
	 * Bound by showConstraint to the constraint it is showing; leaving the parent field
	 * re-resolves the typed name, reloads the parent constraints and, if the combo then has a
	 * selection, re-pairs the child columns with that constraint's columns.
	 */
	class FocusActionListener implements FocusListener {
		Constraint selectedConstraint;

		public FocusActionListener(Constraint constraint) {
			this.selectedConstraint = constraint;
		}

		@Override
		public void focusLost(FocusEvent e) {
			System.out.println("focus lost on " + e.getSource());
			// Events from any other component are ignored.
			if (!e.getSource().equals(SubTableDetailView.this.txtParent)) {
				System.out.println("focus lost on " + e.getSource() + "  returning .");
				return;
			}
			JTextField textField = (JTextField) e.getSource();
			String parentTableName = textField.getText();
			SubTableDetailView.this.populateParentConstraints(parentTableName, this.selectedConstraint);
			Constraint refConstraint = (Constraint) SubTableDetailView.this.cmbRefConstraints
					.getSelectedItem();
			if (refConstraint != null) {
				SubTableDetailView.this.showRefConstraintColumns(refConstraint);
				SubTableDetailView.this.remapChildParentConstraintColumns(this.selectedConstraint);
			}
		}

		@Override
		public void focusGained(FocusEvent e) {
		}
	}

	/**
	 * Writes the seed criteria back as soon as its field loses focus, before applyValues runs.
	 */
	class SeededRuleFocusActionListener extends FocusAdapter {
		String seededRowRule;

		public SeededRuleFocusActionListener(String seededRowRule) {
			if (SubTableDetailView.this.seededRowsRule != null) {
				this.seededRowRule = SubTableDetailView.this.seededRowsRule;
			}
			else {
				this.seededRowRule = "";
			}
		}

		@Override
		public void focusLost(FocusEvent e) {
			JTextField textField = (JTextField) e.getSource();
			String textFieldValue = textField.getText().toUpperCase();
			// Only a change that goes beyond case is stored. Typing "where x=1" over a stored
			// "WHERE X=1" changes nothing, while any other text is stored upper-cased and the
			// table is marked changed.
			if (!textFieldValue.equalsIgnoreCase(SubTableDetailView.this.table.getSeededRowsRule())) {
				SubTableDetailView.this.table.setSeededRowsRule(textFieldValue);
				SubTableDetailView.this.table.setChangedItself(true);
			}
		}
	}

	/**
	 * Handles the Find button. It opens a ConstraintWizard over the tables of the selected
	 * constraint's top product family version, and the wizard writes the chosen name into the
	 * parent field.
	 */
	class ButtonActionListener implements ActionListener {
		public ButtonActionListener() {
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			if (e.getActionCommand().equalsIgnoreCase("Find...")) {
				try {
					if (SubTableDetailView.this.constraint == null) {
						return;
					}
					ConstraintWizard wizard = new ConstraintWizard(SubTableDetailView.this.parentFrame,
							SubTableDetailView.this.constraint.getSuperParentProductFamilyVersion()
									.getTables(), SubTableDetailView.this.constraint
									.getSuperParentProductFamilyVersion(),
							SubTableDetailView.this.txtParent);
					// After Finish, the chosen name goes through the same steps as leaving the
					// parent field: resolve it, load the parent constraints, and re-pair columns
					// if a parent constraint is selected.
					if (wizard.isFinishSelected()) {
						String parentTableName = SubTableDetailView.this.txtParent.getText();
						SubTableDetailView.this.populateParentConstraints(parentTableName,
								SubTableDetailView.this.constraint);
						Constraint refConstraint = (Constraint) SubTableDetailView.this.cmbRefConstraints
								.getSelectedItem();
						if (refConstraint != null) {
							SubTableDetailView.this.showRefConstraintColumns(refConstraint);
							SubTableDetailView.this.remapChildParentConstraintColumns(
									SubTableDetailView.this.constraint);
						}
					}
				} catch (MetaException e1) {
					e1.printStackTrace();
				}
			}
		}
	}

	public MetaTable getTblParentColumns() {
		return this.tblParentColumns;
	}

	public void setTblParentColumns(MetaTable tblParentColumns) {
		this.tblParentColumns = tblParentColumns;
	}

	public MetaTable getTblChildColumns() {
		return this.tblChildColumns;
	}

	public void setTblChildColumns(MetaTable tblChildColumns) {
		this.tblChildColumns = tblChildColumns;
	}

	/**
	 * Returns the code of the first lookup whose meaning matches, ignoring case, or null when none
	 * matches.
	 */
	String getDataLevelCode(String meaning, ArrayList<Lookup> lookups) {
		for (Lookup lookup : lookups) {
			if (lookup.getMeaning().equalsIgnoreCase(meaning)) {
				return lookup.getLookupCode();
			}
		}
		return null;
	}

	/**
	 * Resolves a typed parent table name and shows its constraints for the selected row's
	 * constraint; selectedConstraint only provides the product family version to search. An
	 * unresolved name leaves refTable null, which clears the parent details.
	 */
	void populateParentConstraints(String parentTableName, Constraint selectedConstraint) {
		try {
			String tableName = null;
			String schemaName = null;
			Object o = null;
			// A name with a dot is split at the first dot into schema and table, so "HR.EMP"
			// searches schema HR for EMP. If the schema or the table is not found, the whole name
			// is looked up among all the version's tables.
			if (parentTableName.contains(".")) {
				schemaName = parentTableName.substring(0, parentTableName.indexOf("."));
				tableName = parentTableName.substring(parentTableName.indexOf(".") + 1);
				Schema schema = selectedConstraint.getSuperParentProductFamilyVersion().getSchemaByName(
						schemaName);
				if (schema != null) {
					o = schema.getTableByName(tableName);
				}
			}
			if (o == null) {
				o = ModelObject.getObjectByName(parentTableName, selectedConstraint
						.getSuperParentProductFamilyVersion().getTables());
			}
			this.refTable = (Table) o;
			MetaTableModel model = (MetaTableModel) this.tblConstraints.getModel();
			List<Constraint> constraints = model.getData();
			Constraint constraint = constraints.get(this.tblConstraints.getSelectedRow());
			this.showParentConstraints(constraint, this.refTable);
		} catch (MetaException e1) {
			e1.printStackTrace();
		}
	}

	void remapChildParentConstraintColumns(Constraint selectedConstraint) {
		ConstraintColumnsModel childCols = (ConstraintColumnsModel) this.getTblChildColumns().getModel();
		ConstraintColumnsModel parentCols = (ConstraintColumnsModel) this.getTblParentColumns().getModel();
		// Child and parent constraint columns are paired by row position: child row i gets the id
		// of parent row i. Child rows beyond the parent's rows are left as they are; the save then
		// reports the unequal column counts.
		for (int i = 0; i < childCols.getData().size() && i < parentCols.getData().size(); i++) {
			// getIdAsInt is widened to long to become the child column's reference id; each child
			// is marked changed, and the table is notified so the rows redraw.
			ConstraintColumn childConCol = (ConstraintColumn) childCols.getData().get(i);
			ConstraintColumn parentConCol = (ConstraintColumn) parentCols.getData().get(i);
			long parentColId = parentConCol.getIdAsInt();
			childConCol.setRefConsColumnId(parentColId);
			childConCol.setChangedItself(true);
			childCols.fireTableDataChanged();
		}
		selectedConstraint.setChangedItself(true);
		System.out
				.println("population of r_meta_cons_col_id  doen for all child constraint columns of "
						+ selectedConstraint.getRefConstraintName());
	}

	public void setConstraintTableEnabled(boolean enabledFlag) {
		this.tblConstraints.setEnabled(enabledFlag);
	}

	/**
	 * Asks before turning a referential constraint into a non-referential one. Yes clears every
	 * reference field on cons and its columns and resets the parent widgets. No sets the selected
	 * constraint's type back to the lookup coded "R" and selects it in the type combo.
	 */
	private void convertFromRefConstraint(Constraint cons) {
		int option = JOptionPane.showConfirmDialog(null,
				"This will permanently delete the referential constraint.Do you want to proceed?", "Warning",
				JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
		if (option == JOptionPane.YES_OPTION) {
			cons.setRefConstraint(null);
			cons.setRefConstraintId(null);
			cons.setRefConstraintName(null);
			cons.setRefTableName(null);
			cons.setRefSchemaName(null);
			cons.setConcatRefColumns(null);
			ArrayList<ConstraintColumn> consCols = cons.getConstraintColumns();
			for (ConstraintColumn consColumn : consCols) {
				consColumn.setRefConsColumnId(null);
				consColumn.setRefConstColmName(null);
				consColumn.setChangedItself(true);
			}
			// The change flags go on the selected constraint field, which is the same object as
			// cons when called from showConstraint with it.
			this.constraint.setChangedChildren(true);
			this.constraint.setChangedItself(true);
			this.clearParentDetails();
			this.txtParent.setText("");
			this.txtParent.setEnabled(false);
			this.cmbRefConstraints.setModel(new DefaultComboBoxModel());
			this.cmbRefConstraints.setEnabled(false);
			this.tblParentColumns.setEnabled(false);
			this.tblParentColumns.setModel(this.tempConstraintModel);
			this.lTable.setEnabled(false);
		}
		else {
			for (int i = 0; i < this.lookups.length; i++) {
				Object tempLookup = this.lookups[i];
				if (((Lookup) tempLookup).getLookupCode()
						.equalsIgnoreCase("R")) {
					this.constraint.setType(((Lookup) tempLookup));
					this.cmbLookups.getModel().setSelectedItem(tempLookup);
				}
			}
		}
	}

	/**
	 * Column data type lookups, loaded once on first use and then shared by every view.
	 */
	private static ArrayList<Lookup> COLUMN_TYPES = null;
	public static final String COLUMN_TYPE_LOOKUP_TYPE = "DEF_COLUMN_DATA_TYPE";

	public static List<Lookup> getAllColumnTypes() {
		// The lookups are fetched only while the cache is null, so a null result is fetched again
		// on the next call.
		if (SubTableDetailView.COLUMN_TYPES == null) {
			SubTableDetailView.COLUMN_TYPES = Lookup.getDbLookup().getAll(
					SubTableDetailView.COLUMN_TYPE_LOOKUP_TYPE);
		}
		return SubTableDetailView.COLUMN_TYPES;
	}
}
