/*
 * Builds a four-tab detail editor for a product family version: name and description fields, an
 * ordered filter-column table, a truncate-tables selection panel and an exclude-constraints table.
 * The constructor creates the text fields in init before buildTabs lays them out, then registers
 * the view as its own tab change listener. The filter-column and exclude-constraint tabs load
 * their data into the version on first use before wrapping it in table models. The type codes 15
 * and 16 given to addActionBtnComponent match the cases of createModelObject. applyValues writes
 * edits and truncate-table changes back to the model, then validates both tables.
 */
package com.vallaza.metastudio.gui.detail.components.subset;

import com.vallaza.metastudio.MetaLogging;
import com.vallaza.metastudio.event.EventManager;
import com.vallaza.metastudio.gui.MetaMainFrame;
import com.vallaza.metastudio.gui.detail.components.AbstractDetailView;
import com.vallaza.metastudio.gui.detail.components.model.MetaTable;
import com.vallaza.metastudio.gui.detail.components.model.MetaTableModel;
import com.vallaza.metastudio.gui.detail.components.model.subset.SubExcludeConstraintsModel;
import com.vallaza.metastudio.gui.detail.components.model.subset.SubFilterColumnsModel;
import com.vallaza.metastudio.gui.detail.components.util.BuildJComponentHelper;
import com.vallaza.metastudio.gui.detail.components.util.ButtonEditor;
import com.vallaza.metastudio.gui.detail.components.util.ComponentsUtils;
import com.vallaza.metastudio.gui.detail.components.util.DocumentValidationFilter;
import com.vallaza.metastudio.gui.detail.components.util.NullActionListener;
import com.vallaza.metastudio.gui.wizard.panel.subset.TruncateTablePanel;
import com.vallaza.metastudio.model.ChangeableObject;
import com.vallaza.metastudio.model.ModelObject;
import com.vallaza.metastudio.model.OrderedChangeableObject;
import com.vallaza.metastudio.model.am.ProductFamily;
import com.vallaza.metastudio.model.am.ProductFamilyVersion;
import com.vallaza.metastudio.model.am.Schema;
import com.vallaza.metastudio.model.am.Table;
import com.vallaza.metastudio.model.arc.ArcModule;
import com.vallaza.metastudio.model.subset.SubExcludeConstraints;
import com.vallaza.metastudio.model.subset.SubFilterColumn;
import com.vallaza.metastudio.util.MetaException;
import com.vallaza.metastudio.util.MetaUtil;

import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;

public class SubPFVersionDetailView extends AbstractDetailView implements ChangeListener {

	private static final long serialVersionUID = 1L;

	// General Information Tab
	private JLabel lName;
	private JTextField tName;
	private JLabel lDescription;
	private JTextField tDescription;
	
	// Default Filter Columns Tab
	private MetaTable tblDefaultFilterColumns;
	
	// Truncate Tables Tab
	private TruncateTablePanel ttPanel = null;

	// Exclude Constraints Tab
	private MetaTable tblExcludeConstraints;
	
	/**
	 * Typed reference to the version passed to the constructor; buildTab2, buildTab4 and the
	 * parent-combo listener read it directly instead of casting modelObject.
	 */
	private ProductFamilyVersion pfv;
	/**
	 * Tab titles are used both as the tab labels and as the keys stateChanged compares the
	 * selected title against.
	 */
	private static final String BASICSTAB = "General Information";
	private static final String FCTAB = "Default Filter Columns";
	private static final String TTTAB = "Truncate Tables";
	private static final String ECTAB = "Exclude Constraints";
	
	/**
	 * init must run before buildTabs because buildTab1 places the fields it creates; blocking is
	 * applied last, once those fields exist.
	 */
	public SubPFVersionDetailView(MetaMainFrame parentFrame, ProductFamilyVersion pfv) {
		super(parentFrame, pfv);
		this.pfv = pfv;
		init();
		buildTabs(parentFrame);
		addChangeListener(this);
		// If the view is blocking then disable the components
		if (isBlocking) {
			setComponentBlocking(new JTextField[]{tName, tDescription});
		}
	}
	
	/**
	 * Name gets a DocumentValidationFilter built with 50 for ArcModule objects and 30 otherwise;
	 * description uses 240. Each field gets a NullActionListener for its action events.
	 */
	public void init() {
		// General Info tab components
		lName = new JLabel("Name");
		tName = new JTextField(modelObject.getName());
		tName.addActionListener(new NullActionListener());
		if (modelObject instanceof ArcModule) {
			ComponentsUtils.createAbstractDocument(tName).setDocumentFilter(new DocumentValidationFilter(50));
		}
		else
			ComponentsUtils.createAbstractDocument(tName).setDocumentFilter(new DocumentValidationFilter(30));
		lDescription = new JLabel("Description");
		tDescription = new JTextField(modelObject.getDescription());
		tDescription.addActionListener(new NullActionListener());
		ComponentsUtils.createAbstractDocument(tDescription).setDocumentFilter(new DocumentValidationFilter(240));
	}

	/**
	 * The order of the add calls fixes the tab order: general, filter columns, truncate tables,
	 * exclude constraints.
	 */
	@Override
	protected void buildTabs(MetaMainFrame parentFrame) {
		add(BASICSTAB, buildTab1());
		add(FCTAB, buildTab2());
		add(TTTAB, buildTab3());
		add(ECTAB, buildTab4());
	}

	private JPanel buildTab1() {
		GridBagLayout gridbag = new GridBagLayout();
		JPanel mainPanel = new JPanel(gridbag);										
		addComponent(lName, mainPanel, gridbag, cLabel);
		addComponent(tName, mainPanel, gridbag, cText);
		addComponent(lDescription, mainPanel, gridbag, cLabel);
		addComponent(tDescription, mainPanel, gridbag, cText);
		addComponent(new JPanel(), mainPanel, gridbag, cFull);
		return mainPanel;
	}
	
	private JPanel buildTab2() {
		JPanel tab2Panel = new JPanel(new BorderLayout());
		ProductFamilyVersion pfVersion = (ProductFamilyVersion)modelObject;
		// A load failure is only printed, so the model is then built from whatever
		// getFilterColumns returns.
		try {
			if (!pfVersion.isFilterColumnsLoaded())
				pfVersion.loadFilterColumns();				// Loads the filter columns
		}
		catch(MetaException e) {
			e.printStackTrace();
		}
		MetaTableModel model = new SubFilterColumnsModel(pfVersion, pfVersion.getFilterColumns(), new String[]{"Order", "Column Name", "Table"}, new int[]{0});
		tblDefaultFilterColumns = new MetaTable(model);
		tblDefaultFilterColumns.setColumnSize(new int[]{0});
		try {
			ArrayList<Table> tables = new ArrayList<Table>();
			// With no schema the combo list stays empty; otherwise the blank dummy table comes
			// first, followed by every table of the version.
			if (pfv.getSchemas() != null && pfv.getSchemas().size() > 0) {
				Schema schema = pfv.getSchemas().get(0);
				// new empty table object to be displayed as a dummy in case of container model object;
				// made without events and taken back out of the schema, so only the combo box holds it
				EventManager.enableEvents(false);
				tables.add(new Table(schema, 0L, "", "", 0, 0, "", ""));
				EventManager.enableEvents(true);
				// Taking the dummy back out of the schema's children leaves the combo list as its
				// only holder.
				schema.getChildren().remove(tables.get(0));
				tables.addAll(pfv.getTables());
			}
			// Column 2 is the "Table" column of the filter-column model.
			BuildJComponentHelper.buildComboBoxInTable(tblDefaultFilterColumns, 2, tables);
		} catch (MetaException e) {
			e.printStackTrace();
		}
		JScrollPane tab2scrollPane = new JScrollPane(tblDefaultFilterColumns);
		tab2scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		tab2Panel.add(tab2scrollPane, BorderLayout.CENTER);
		// Code 15 here makes createModelObject build a SubFilterColumn for new rows.
		addActionBtnComponent(tblDefaultFilterColumns, ButtonEditor.INSERT_UP_DOWN_REMOVE, tab2Panel, 15, this);
		return tab2Panel;
	}
	
	@Override
	public OrderedChangeableObject createModelObject(int dataType, int row) {
		MetaLogging.info("row = " + row);
		OrderedChangeableObject model = null;
		switch (dataType) {
			case 15:
				model = new SubFilterColumn((ProductFamilyVersion)modelObject,row);
				break;
			case 16:
				model = new SubExcludeConstraints((ProductFamilyVersion)modelObject, row);
				break;
		}
		return model;
	}
	
	private JPanel buildTab3() {
		JPanel mainPanel = new JPanel(new BorderLayout() {
			private static final long serialVersionUID = 1L;

			public Insets getInsets() {
				return new Insets(1,1,1,1);
			}									
		});
		ProductFamilyVersion pfVersion = (ProductFamilyVersion) modelObject;
		ArrayList<com.vallaza.metastudio.model.am.Table> allTables=new ArrayList<com.vallaza.metastudio.model.am.Table>();
		try {
			// If loading fails, allTables stays the empty list created above.
			allTables=new ArrayList<Table>(pfVersion.getTables());
		} catch (MetaException e) {			
			e.printStackTrace();
		}      				
		Vector<ModelObject> modifiedTTables=new Vector<ModelObject>();
		if(!pfVersion.isTruncateTablesLoaded()) pfVersion.loadTruncateTables(); //load the truncate tables if not loaded yet
		modifiedTTables=pfVersion.getModifiedTTables();
		// Drops from the available list every table already in the modified truncate list, matched
		// by int id rather than identity; with tables 5, 7, 9 and modified table 7, the panel
		// offers 5 and 9.
		if(allTables != null && modifiedTTables != null){
			ArrayList<Table> tablesToBeRemoved=new ArrayList<Table>();
			for (Table allTable : allTables) {
				for (ModelObject modTabObj : modifiedTTables) {
					if(allTable.getIdAsInt()==modTabObj.getIdAsInt()) {
						tablesToBeRemoved.add(allTable);
					}
				}
			}
			allTables.removeAll(tablesToBeRemoved);
		}
		// The panel is created only once; on a later call the lists computed above are not passed
		// to the existing panel.
		if (ttPanel == null) {
			ttPanel = new TruncateTablePanel(pfVersion, "Tables", allTables, modifiedTTables);
			ttPanel.initialize();			
			// If the view is blocking then disable the components
			if (isBlocking) {
	       		  ttPanel.disableComponents();
		    }
		}
		mainPanel.add(ttPanel, BorderLayout.CENTER);
		return mainPanel;
	}
	
	private JPanel buildTab4() {
		JPanel tab4Panel = new JPanel(new BorderLayout());
		ProductFamilyVersion pfVersion = (ProductFamilyVersion)modelObject;
		MetaTableModel model;
		try {
			// If loading or model creation throws, the error is logged and tblExcludeConstraints
			// is not assigned here.
			if (!pfVersion.areExcludeConstraintsLoaded())
				pfVersion.loadExcludeConstraints();
			model = new SubExcludeConstraintsModel(pfVersion, pfv.getSubExcludeConstraints(), new String[]{"Order", "Parent Table Name", "Child Table Name"}, new int[]{0});
			tblExcludeConstraints = new MetaTable(model) {
				private static final long serialVersionUID = 1L;

				// Rebuilding the child combo each time an edit starts in column 2 makes its
				// choices match that row's parent, not the row edited last.
				@Override
				public TableCellEditor getCellEditor(int row, int column) {
					// The child choices follow the parent table of the row being edited.
					if (column == 2)
						buildChildTableCombo(row);
					return super.getCellEditor(row, column);
				}
			};
			tblExcludeConstraints.setColumnSize(new int[]{0});
			// Column 1 offers every table of the version as the parent.
			BuildJComponentHelper.buildComboBoxInTable(tblExcludeConstraints, 1, pfv.getTables());
			// To listen the changes performed on a combobox inside of a table
			TableColumn parentTableColumn = tblExcludeConstraints.getColumnModel().getColumn(1);
			// Relies on buildComboBoxInTable having just installed a cell editor on column 1; the
			// listener refreshes child choices once a parent pick is committed.
			parentTableColumn.getCellEditor().addCellEditorListener(new ParentComboCellEditorListener(this));
			// Column 2 starts with no choices; they are filled per row from the parent.
			BuildJComponentHelper.buildComboBoxInTable(tblExcludeConstraints, 2, new ArrayList<Table>());
		} catch (MetaException e) {
			MetaLogging.error(getClass(), "buildTab4", e);
		}
		JScrollPane tab2scrollPane = new JScrollPane(tblExcludeConstraints);
		tab2scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		tab4Panel.add(tab2scrollPane, BorderLayout.CENTER);
		addActionBtnComponent(tblExcludeConstraints, ButtonEditor.INSERT_UP_DOWN_REMOVE, tab4Panel, 16, this);
		return tab4Panel;
	}

	/**
	 * Reads the parent table from column 1 of the row, loads its child tables through
	 * Table.getDbTable() when none are cached, and installs them as the column 2 choices. A null
	 * parent gives an empty list; any exception is logged and the combo is left unchanged.
	 */
	private void buildChildTableCombo(int row) {
		try {
			Table tbl = (Table)tblExcludeConstraints.getValueAt(row, 1);
			ArrayList<Table> childTables = new ArrayList<Table>();
			if (tbl != null) {
				if (tbl.getChildTables() == null || tbl.getChildTables().size() == 0)
					Table.getDbTable().loadChildTables(tbl);
				childTables = tbl.getChildTables();
			}
			BuildJComponentHelper.buildComboBoxInTable(tblExcludeConstraints, 2, childTables);
		} catch (Exception ex) {
			MetaLogging.error(getClass(), "buildChildTableCombo", ex);
		}
	}
	
	@Override
	public boolean applyValues() {
		// validate all values included in all tabs
		if (modelObject instanceof ChangeableObject) {
			if (!MetaUtil.equals(modelObject.getName(), tName.getText())) {
				if (!MetaUtil.checkName(tName.getText(), modelObject, MetaUtil.getShortName(modelObject.getClass()), parentFrame)) {
					tName.requestFocusInWindow();
					return false;
				}
				modelObject.setName(tName.getText().trim());
				((ChangeableObject)modelObject).setChangedItself(true);
			}
			if (!MetaUtil.equals(modelObject.getDescription(), tDescription.getText())) {
				if (modelObject instanceof ProductFamily && !MetaUtil.checkMandatoryField(tDescription.getText(), "Description", parentFrame)) {
					tDescription.requestFocusInWindow();
					return false;
				}
				modelObject.setDescription(tDescription.getText().trim());
				((ChangeableObject)modelObject).setChangedItself(true);
			}
		}
		long t1 = System.currentTimeMillis();
		if (ttPanel != null) {	
			// Additions and removals can both be applied in one call: every table from
			// getSelectedTables is added to the modified truncate tables, then every table from
			// getActualTables is removed.
			if(ttPanel.isTruncateTablesAdded() || ttPanel.isTruncateTablesRemoved()){
				ProductFamilyVersion pfVersion = (ProductFamilyVersion) modelObject;
				Object selObject=null;
				if(ttPanel.isTruncateTablesAdded()){		
					ArrayList selectedValues= ttPanel.getSelectedTables();                             
					for(int stt =0; stt < selectedValues.size(); stt++){
						selObject= selectedValues.get(stt);
						pfVersion.addModifiedTruncateTables((ModelObject)selObject);
					}					
				}
				if(ttPanel.isTruncateTablesRemoved()){
					ArrayList actualValues = ttPanel.getActualTables();
					for (int att=0; att < actualValues.size(); att++){
						selObject=actualValues.get(att);
						pfVersion.removeModifiedTruncateTables((ModelObject)selObject);
					}
				}
						
			}
		}         
		long t2 = System.currentTimeMillis();
		// The final result comes from checkValues over both tables, even when no field or truncate
		// table changed.
		return checkValues(new JTable[]{tblExcludeConstraints, tblDefaultFilterColumns});
	}
	
	@Override
	public void stateChanged(ChangeEvent e) {
		// Resolves the title of the newly selected tab when the event comes from a JTabbedPane;
		// other sources leave tabName null.
		Object source = e.getSource();
		String tabName = null;
		if (source instanceof JTabbedPane) {
			tabName = ((JTabbedPane)source).getTitleAt(((JTabbedPane)source).getSelectedIndex());
		}
		if (TTTAB.equals(tabName)) {
		}
	}
	
	/**
	 * Refreshes the child-table choices after a parent table is committed in column 1; cancelling
	 * an edit does nothing.
	 */
	class ParentComboCellEditorListener implements javax.swing.event.CellEditorListener {
		
		private SubPFVersionDetailView view;
		
		public ParentComboCellEditorListener(SubPFVersionDetailView view){
			this.view = view;
		}
		
		@Override
		public void editingCanceled(ChangeEvent e) {			
		}

		@Override
		public void editingStopped(ChangeEvent e) {
			try {
				ProductFamilyVersion pfv = view.pfv;
				ArrayList<Table> childTables = new ArrayList<Table>();
				// Get selected table
				int i = tblExcludeConstraints.getSelectedRow();
				// Uses the selected row rather than the edited one, so the refresh assumes the
				// edited row is also selected. With a null parent the child combo is left as it
				// was.
				Table tbl = (Table)tblExcludeConstraints.getValueAt(i, 1);
				MetaLogging.info("Selected table = " + tbl);
				// Get the child tables of the selected table
				if (tbl != null) {
					if (tbl.getChildTables() == null || tbl.getChildTables().size() == 0)
						Table.getDbTable().loadChildTables(tbl);
					childTables = tbl.getChildTables();
					BuildJComponentHelper.buildComboBoxInTable(tblExcludeConstraints, 2, childTables);
				}
			}
			catch(Exception ex) {
				MetaLogging.error(getClass(), "editingStopped", ex);
				ex.printStackTrace();
			}
		}
		
	}

}
