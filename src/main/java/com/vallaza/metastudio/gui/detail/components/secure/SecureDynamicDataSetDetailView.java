/*
 * Edits a dynamic data set in two tabs. The Basics tab has name and description fields, filtered
 * by DocumentValidationFilter with 30 and 240. The Data Set tab has two tables: a one-row table of
 * the set's source table, column and where condition, and a table of mapping columns. One tables
 * combo, made in init from the rule set's entity, is the table-cell editor and the source for both
 * column combos. The constructor wraps the set in a one-element list, runs init, builds the tabs
 * and then registers for model events. createModelObject supplies new mapping rows.
 */
package com.vallaza.metastudio.gui.detail.components.secure;

import com.vallaza.metastudio.event.EventManager;
import com.vallaza.metastudio.gui.MetaMainFrame;
import com.vallaza.metastudio.gui.detail.components.model.MetaTable;
import com.vallaza.metastudio.gui.detail.components.model.MetaTableModel;
import com.vallaza.metastudio.gui.detail.components.model.secure.DDSMappingModel;
import com.vallaza.metastudio.gui.detail.components.model.secure.DynamicDataSetModel;
import com.vallaza.metastudio.gui.detail.components.util.ButtonEditor;
import com.vallaza.metastudio.gui.detail.components.util.ComponentsUtils;
import com.vallaza.metastudio.gui.detail.components.util.DocumentValidationFilter;
import com.vallaza.metastudio.gui.detail.components.util.NullActionListener;
import com.vallaza.metastudio.gui.detail.components.util.PopupCellEditor;
import com.vallaza.metastudio.model.OrderedChangeableObject;
import com.vallaza.metastudio.model.secure.SecureDDSMappingColumn;
import com.vallaza.metastudio.model.secure.SecureDynamicDataSet;
import com.vallaza.metastudio.model.secure.SecureRuleSet;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;

public class SecureDynamicDataSetDetailView extends SecureDetailView {

	private static final long serialVersionUID = 1L;
	private SecureDynamicDataSet ds;
	/**
	 * Holds only ds, so DynamicDataSetModel is handed a single-row list.
	 */
	private ArrayList<SecureDynamicDataSet> data;
	/**
	 * Made in init. It is the column-0 editor of tblDs and the source passed to both column
	 * combos.
	 */
	JComboBox tablesCombo;
	
	//First tab components
	private JLabel lName;
	private JTextField tName;
	private JLabel lDescription;
	private JTextField tDescription;
	
	MetaTable tblDs;
	MetaTable tblMapping;
	
	public SecureDynamicDataSetDetailView(MetaMainFrame parentFrame, SecureDynamicDataSet ds) {	
		super(parentFrame,ds);
		this.ds = ds;
		data = new ArrayList<SecureDynamicDataSet>();
		// data must hold ds before buildTabs hands it to DynamicDataSetModel.
		data.add(ds);
		// init must run before buildTabs, since the tab builders use tablesCombo and the fields it
		// creates.
		init();
		buildTabs(parentFrame);
		// Registers for MODEL_TYPE events, though the handlers inherited from SecureDetailView are
		// all empty.
		EventManager.addEventListener(this, EventManager.MODEL_TYPE);
		requestFocusInWindow();
	}
	
	protected void init() {
		// Needs ds to have a rule set with an entity; the set's current SecureTable is preselected
		// only when createTablesCombo finds it past index 0.
		tablesCombo = createTablesCombo(ds.getSecureTable(), ds.getSecureRuleSet().getSecureEntity());

		lName = new JLabel("Name");
		tName = new JTextField(ds.getName());
		// With this view as focus listener, focusing the name field makes focusGained record the
		// view in the root frame.
		tName.addFocusListener(this);

		tName.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent pce) {
				// Runs for any bound property change on tName, not only text edits, and moves
				// focus to the field's parent container.
				tName.getParent().requestFocusInWindow();
			}
		});

		ComponentsUtils.createAbstractDocument(tName).setDocumentFilter(new DocumentValidationFilter(30));
		tName.addActionListener(new NullActionListener());

		lDescription = new JLabel("Description");
		tDescription = new JTextField(ds.getDescription());

		ComponentsUtils.createAbstractDocument(tDescription).setDocumentFilter(new DocumentValidationFilter(240));
		tName.requestFocusInWindow();
	}
	
	/**
	 * Builds JTabbedPane tabs
	 * @param frame
	 */
	protected void buildTabs(MetaMainFrame frame) {
		add("Basics",buildTab1());
		add("Data Set",buildTab2());
	}
	
	/**
	 * Creates the first tab panel
	 */
	private JPanel buildTab1() {
		GridBagLayout gridbag = new GridBagLayout();
		JPanel firstTabPanel = new JPanel(gridbag);

		addComponent(lName,firstTabPanel,gridbag,cLabel);
		addComponent(tName,firstTabPanel,gridbag,cText);
		addComponent(lDescription,firstTabPanel,gridbag,cLabel);
		addComponent(tDescription,firstTabPanel,gridbag,cText);
		addComponent(new JPanel(),firstTabPanel,gridbag,cFull);
		return firstTabPanel;
	}
	
	/**
	 * Creates the second tab panel with the table and columns that build the DS
	 */
	private JPanel buildTab2() {
		JPanel secondPanel = new JPanel(new GridBagLayout());
		
		GridBagConstraints gridBag = new GridBagConstraints();
		// Section 1 gets weighty 0 and 20 pixels of internal vertical padding, so it stays near
		// its preferred height; section 2, with weighty 1, takes all extra vertical space.
		gridBag.fill = GridBagConstraints.BOTH;
		gridBag.ipady = 20;
		gridBag.weightx = 1.0;
		gridBag.weighty = 0.0;
		gridBag.gridx = 0;
		gridBag.gridy = 0;
		secondPanel.add(tab2Section1(),gridBag);
		
		gridBag.weightx = 1.0;
		gridBag.weighty = 1.0;
		gridBag.gridx = 0;
		gridBag.gridy = 1;
		secondPanel.add(tab2Section2(),gridBag);
		
		return secondPanel;
	}
	
	private JPanel tab2Section1() {
		JPanel panel = new JPanel(new BorderLayout());
		
		MetaTableModel mtModel = new DynamicDataSetModel(ds,data,				    
					new String[]{"Table Name","Column Name","Where condition"},
					new int[]{},
					new int[]{});
		tblDs = new MetaTable(mtModel);
		tblDs.setColumnSize(new int[]{});
		
		// null means no column is preselected; the choices follow the table picked in tablesCombo.
		JComboBox columnsCombo = getTableDependantComboBox(tablesCombo, null);
		
		TableColumn tableCol = tblDs.getColumnModel().getColumn(0);
		// The shared tablesCombo itself edits column 0, so the table chosen in this cell is the
		// source selection for both column combos.
		tableCol.setCellEditor(new DefaultCellEditor(tablesCombo));
		
		TableCellEditor editor = new DefaultCellEditor(columnsCombo);
		tableCol = tblDs.getColumnModel().getColumn(1);
		tableCol.setCellEditor(editor);
		
		// Column 2 (Where condition) is edited through a PopupCellEditor given the parent frame,
		// isBlocking, the title Where Clause and index 2.
		PopupCellEditor popupEditor = new PopupCellEditor(parentFrame, isBlocking,
				new String[] {"Where Clause"},new int[]{2});
		tblDs.getColumnModel().getColumn(2).setCellEditor(popupEditor);

		tblDs.setBorder(BorderFactory.createEmptyBorder());
		JScrollPane scrollPane = new JScrollPane(tblDs);
		panel.add(scrollPane,BorderLayout.CENTER);
		return panel;
	}
	
	private JPanel tab2Section2() {
		JPanel section2 = new JPanel(new BorderLayout());
		
		// The first index array lists positions 2 and 3, the DataType and Length headers.
		MetaTableModel mtModel = new DDSMappingModel(ds, ds.getMappingColumns(),
				new String[]{"Order","Column Name","DataType","Length"},
				new int[]{2,3}, new int[]{});
				
		tblMapping = new MetaTable(mtModel);
		tblMapping.setColumnSize(new int[]{});
		
		// A second combo, separate from section 1's, also tied to tablesCombo, so mapping columns
		// come from the same selected table.
		JComboBox columnsCombo = getTableDependantComboBox(tablesCombo, null);
		
		TableColumn tableCol = tblMapping.getColumnModel().getColumn(1);
		tableCol.setCellEditor(new DefaultCellEditor(columnsCombo));
		
		JScrollPane scrollPane = new JScrollPane(tblMapping);
		section2.add(scrollPane, BorderLayout.CENTER);
		// The buttons act on tblMapping; this view is passed in along with 3.
		addActionBtnComponent(tblMapping, ButtonEditor.INSERT_UP_DOWN_REMOVE, section2, 3, this);
		return section2;
	}

	@Override
	public OrderedChangeableObject createModelObject(int dataType, int row) {
		// Builds a new mapping column for ds at the given row, where the base class returns null.
		return new SecureDDSMappingColumn(ds, row);
	}

	@Override
	public boolean applyValues() {
		// Returns true without reading the name or description fields.
		return true;
	}
	
	/**
	 * Standalone launcher: builds a rule set and a data set with id -1 and a null parent, adds one
	 * mapping column, and shows the view with no parent frame in an 800x600 window.
	 */
	public static void main(String[] args) {
		JFrame f = new JFrame();
		SecureRuleSet ruleSet = new SecureRuleSet(null, -1L, "rs1", "rs1 desc", 0, null, 0);
		SecureDynamicDataSet set = new SecureDynamicDataSet(ruleSet, -1L, "dds1", "dds desc", 0L, 0L, "wc");
		new SecureDDSMappingColumn(set, -1L, "", 0, 0L);
		f.getContentPane().add(new SecureDynamicDataSetDetailView(null, set));
		f.setSize(800, 600);
		f.setVisible(true);
	}

	
}
