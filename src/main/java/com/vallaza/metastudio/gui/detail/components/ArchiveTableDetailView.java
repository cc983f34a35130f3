/*
 * Builds the column tab of an archive table's detail view: a single-selection grid of the table's
 * columns, a grid of the selected column's lookups (translations), and a grid of the lookup
 * columns they display. When the main frame's current tree is an XMLArchiveTree, a grid of the
 * entity table's virtual columns is also built under the column grid. The action-button rows are
 * given the codes 21 and 14, and createModelObject tells these dataType values apart: 21 makes a
 * virtual column, and any other value makes a lookup column. applyValues stops editing and
 * validates every grid before handing over to the superclass.
 */
package com.vallaza.metastudio.gui.detail.components;

import com.vallaza.metastudio.gui.MetaMainFrame;
import com.vallaza.metastudio.gui.detail.components.model.ArcEntityTblExtColumnModel;
import com.vallaza.metastudio.gui.detail.components.model.ArcTableColumnsModel;
import com.vallaza.metastudio.gui.detail.components.model.MetaTable;
import com.vallaza.metastudio.gui.detail.components.model.MetaTableModel;
import com.vallaza.metastudio.gui.detail.components.model.TableLookupColumnsModel;
import com.vallaza.metastudio.gui.detail.components.model.TableTranslationModel;
import com.vallaza.metastudio.gui.detail.components.util.BuildJComponentHelper;
import com.vallaza.metastudio.gui.detail.components.util.ButtonEditor;
import com.vallaza.metastudio.gui.detail.components.util.ColumnTableCellEditor;
import com.vallaza.metastudio.gui.detail.components.util.ColumnsListSelectionListener;
import com.vallaza.metastudio.gui.detail.components.util.EntityTblButtonEditor;
import com.vallaza.metastudio.gui.detail.components.util.PanelRenderer;
import com.vallaza.metastudio.gui.detail.components.util.PopupCellEditor;
import com.vallaza.metastudio.gui.detail.components.util.TranslationListSelectionListener;
import com.vallaza.metastudio.gui.tree.XMLArchiveTree;
import com.vallaza.metastudio.model.ModelObject;
import com.vallaza.metastudio.model.OrderedChangeableObject;
import com.vallaza.metastudio.model.am.Column;
import com.vallaza.metastudio.model.am.Table;
import com.vallaza.metastudio.model.arc.ArcEntity;
import com.vallaza.metastudio.model.arc.ArcEntityTable;
import com.vallaza.metastudio.model.arc.ArcEntityTableExtColumn;
import com.vallaza.metastudio.model.xml.XmlLookup;
import com.vallaza.metastudio.model.xml.XmlLookupColumn;
import com.vallaza.metastudio.util.MetaException;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

public class ArchiveTableDetailView extends TableDetailView {

	private static final long serialVersionUID = 1L;

	/**
	 * Lookups of the selected column; its selected row picks the lookup that createModelObject
	 * works from.
	 */
	protected MetaTable tblTranslations;
	/**
	 * Lookup columns grid; column 0 is filled with a combo of the referenced table's columns, and
	 * column 1 gets a column editor.
	 */
	protected MetaTable tblTranslateTo;
	/**
	 * Model of the virtual columns grid; createModelObject reads the entity table from it for
	 * dataType 21.
	 */
	private MetaTableModel tempExtColsModel;

	private MetaTable tblColumns;
	/**
	 * Virtual columns grid, assigned only by buildAPIDetails.
	 */
	private MetaTable tblColumns1;
	/**
	 * Kept so applyValues can also validate the parameter table that this editor opens.
	 */
	private EntityTblButtonEditor editor;

	protected static final String CANNOT_CREATE_LOOKUP_COLUMNS = "Cannot create lookup columns without creating alteast one Lookup";

	public ArchiveTableDetailView(MetaMainFrame parentFrame, Table table) {
		super(parentFrame, table);
		// tblColumns is assigned only in buildTab2, so that must already have run here; in
		// blocking mode the column grid stays enabled while the lookup column grid is blocked.
		if (this.isBlocking()) {
			this.tblColumns.setEnabled(true);
			this.setComponentBlocking(new JComponent[]{this.tblTranslateTo});
		}
	}

	public MetaTable getTblTranslateTo() {
		return this.tblTranslateTo;
	}

	public MetaTable getTblTranslations() {
		return this.tblTranslations;
	}

	public MetaTable getTblColumns() {
		return this.tblColumns;
	}

	protected JPanel buildTab2() {

		JPanel firstTabPanel = new JPanel(new BorderLayout());

		this.parentFrame.getCurrentDiagram().getParentEntity();
		MetaTableModel model = new ArcTableColumnsModel(this.table, this.table.getColumns(), new String[] { "Name","Description", "Type", "Length", "Primary","Nullable", "Index For Search"} , new int[] {0,1,2,3,4,5,6});
		if(isBlocking)
			model = new ArcTableColumnsModel(this.table, this.table.getColumns(), new String[] { "Name","Description", "Type", "Length", "Primary","Nullable","Index For Search"} , new int[] {0,1,2,3,4,5,6});
		tblColumns = new MetaTable(model);		
		JScrollPane tab2ScrollPane = new JScrollPane(tblColumns);
		tblColumns.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		firstTabPanel.add(tab2ScrollPane, BorderLayout.CENTER);
		ListSelectionModel rowSM = this.tblColumns.getSelectionModel();
		List<Column> columns = this.table.getColumns();
		rowSM.addListSelectionListener(new ColumnsListSelectionListener(columns, this));

		tblColumns.setColumnSize(new int[]{4,5});

		// In an XML archive tree the column grid moves into the top of a split pane. Resize weight
		// 1.0 gives all extra height to the top, and the split pane replaces the scroll pane in
		// the centre.
		if(this.parentFrame.getCurrentTree() instanceof XMLArchiveTree){
			JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, true);
			splitPane.setDividerLocation(0.4);
			splitPane.setResizeWeight(1.0);
			splitPane.add(tab2ScrollPane);
			splitPane.add(buildAPIDetails());
			firstTabPanel.add(splitPane, BorderLayout.CENTER);
		}

		return firstTabPanel;
	}

	protected JPanel buildAPIDetails(){

		GridBagLayout gridbag = new GridBagLayout();
		JPanel detailPanel = new JPanel(gridbag);
		addComponent(new JLabel(), detailPanel, gridbag, cLabel);			
		addComponent(new JLabel("Virtual Columns"), detailPanel, gridbag, cText);

		ArcEntityTable entityTbl = this.table.getEntityTbl();
		// The table object is shared by the entities that hold it: the entity table shown is the
		// one of the entity in the tree's selected path.
		TreePath shownPath = this.parentFrame.getCurrentTree().getSelectionPath();
		// Each ArcEntity on the selected path overrides the previous choice, so the deepest one
		// wins. With no selection, the table's own entity table is kept. Every path component is
		// cast to DefaultMutableTreeNode.
		for (int i = 0; shownPath != null && i < shownPath.getPathCount(); i++) {
			Object shown = ((DefaultMutableTreeNode) shownPath.getPathComponent(i)).getUserObject();
			if (shown instanceof ArcEntity)
				entityTbl = ((ArcEntity) shown).getEntityTableByNameAll(this.table.getName(), this.table.getParentSchema().getName());
		}
		this.tempExtColsModel = new ArcEntityTblExtColumnModel(entityTbl, entityTbl.getExtColumns(), new String[] { "Name","Description", "API Name","Parameters"} , new int[] {  }, this);
		this.tblColumns1 = new MetaTable(this.tempExtColsModel);
		this.tblColumns1.setColumnSize(new int[] { 3});
		// Column 3 is "Parameters", the fourth heading, which gets a panel renderer and a button
		// editor.
		this.tblColumns1.getColumnModel().getColumn(3).setCellRenderer(new PanelRenderer());
		editor = new EntityTblButtonEditor(new JCheckBox(), this.tblColumns1, this.parentFrame, entityTbl);
		this.tblColumns1.getColumnModel().getColumn(3).setCellEditor(editor);
		JPanel pnlTable = new JPanel(new BorderLayout());
		pnlTable.add(new JScrollPane(this.tblColumns1), BorderLayout.CENTER);
		// Code 21 marks this grid's inserts as virtual columns in createModelObject.
		this.addActionBtnComponent(this.tblColumns1, ButtonEditor.INSERT_UP_DOWN_REMOVE, pnlTable, 21, this);
		addComponent(pnlTable, detailPanel, gridbag, cFull);
		return detailPanel;
	}

	protected JPanel tab2Section2(){
		JPanel section2 = new JPanel(new GridBagLayout());
		GridBagConstraints gridBag = new GridBagConstraints();
		gridBag.fill = GridBagConstraints.BOTH;
		gridBag.weightx = 1.0;
		gridBag.weighty = 1.0;

		// Both panels fill their cells. Extra width is split by weight 1.0 to 0.25, so 500 extra
		// pixels give about 400 to the left panel and 100 to the right.
		section2.add(this.tab2Section2Left(), gridBag);
		gridBag.weightx = 0.25;
		section2.add(this.tab2Section2Right(), gridBag);

		return section2;
	}

	protected JPanel tab2Section2Left(){
		JPanel leftPanel = new JPanel(new BorderLayout());
		// The grid starts with no column and no data; models for a chosen column come from
		// createTranslationsModel.
		MetaTableModel model1 = this.createLookupTableModel(null, null);
		tblTranslations = new MetaTable(model1);

		tblTranslations.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		ListSelectionModel rowSM = this.tblTranslations.getSelectionModel();
		rowSM.addListSelectionListener(new TranslationListSelectionListener(this.table.getColumns(), this));

		PopupCellEditor whereClause = new PopupCellEditor(this.parentFrame, this.isBlocking, new String[]{"Where Clause"}, new int[] { 2});

        // Index 2 is "Where Clause" in the headings set by createLookupTableModel.
        tblTranslations.getColumnModel().getColumn(2).setCellEditor(whereClause);

		JScrollPane translatePane = new JScrollPane(tblTranslations);
		leftPanel.add(translatePane, BorderLayout.CENTER);
		return leftPanel;
	}

	protected JPanel tab2Section2Right(){
		JPanel rightPanel = new JPanel(new BorderLayout());
		MetaTableModel model2 = new TableLookupColumnsModel(null, null, null, new String[] { "Display Column","De-Reference"  } , new int[] {  }, this);
		tblTranslateTo = new MetaTable(model2);
		tblTranslateTo.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Index 1 is "De-Reference", edited from this table's own columns.
		tblTranslateTo.getColumnModel().getColumn(1).setCellEditor(new ColumnTableCellEditor(this.table.getColumns(),this));
		JScrollPane translateToPane = new JScrollPane(tblTranslateTo);
		rightPanel.add(translateToPane, BorderLayout.CENTER);
		// Code 14 is not 21, so inserts here take the lookup column path of createModelObject.
		this.addActionBtnComponent(tblTranslateTo, ButtonEditor.INSERT_UP_DOWN_REMOVE, rightPanel,14, this);
		return rightPanel;
	}

	public MetaTableModel createTranslationsModel(Column column) {
		// A null column yields a model with null data.
		List data = (column == null) ? null : column.getIlmLookups();
		return createLookupTableModel(column, data);
	}

	private TableTranslationModel createLookupTableModel(Column column, List data) {
		// The headings fix the column indexes used elsewhere: 0 is "Table.Column" and 2 is "Where
		// Clause".
		return new TableTranslationModel(column, data, new String[] {"Table.Column", "Constraint", "Where Clause","Parent Table Alias","Ref Table Alias"}, new int[] {   }, new int[] { 1 }, this);
	}

	public MetaTableModel createIlmLookupColumnsTable(Column column) {
		List data = null;
		XmlLookup lookup = null;
		// A row must be selected in tblColumns, because getSelectedRow returns -1 otherwise.
		Column currentColumn = this.table.getColumns().get(tblColumns.getSelectedRow());
		if(column != null){
			try {
				// Load failures are only printed, and building continues with whatever is loaded.
				column.loadDependents();
			} catch (MetaException e) {
				e.printStackTrace();
			}
			if(column.getIlmLookups() != null && column.getIlmLookups().size() > 0){
				// The last lookup supplies the data: with 3 lookups, index 2 is used.
				lookup = column.getIlmLookups().get(
						column.getIlmLookups().size() - 1);
				// Load dependents of every lookup of the column
				for(XmlLookup xmlLookup : column.getIlmLookups()){
					try {
						xmlLookup.loadDependents();
					} catch (MetaException e) {
						e.printStackTrace();
					}
				}
				data = lookup.getLookupColumns();
				
				if(lookup.getMetaConstraint() != null){
					String refTableName = lookup.getMetaConstraint().getRefTableName();
					try {
						// The referenced table is found by name among the tables of the product
						// family version, and its columns fill the combo in column 0.
						ModelObject object = ModelObject.getObjectByName(refTableName, this.table.getSuperParentProductFamilyVersion().getTables());
						Table refTable = (Table)object;
						refTable.loadDependents();
						BuildJComponentHelper.buildComboBoxInTable(tblTranslateTo, 0, refTable.getColumns());
					} catch (MetaException e) {
						e.printStackTrace();
					}
				}
			}
		}
		// Without a column or lookups, the model gets a null lookup and null data.
		return new TableLookupColumnsModel(lookup, data, currentColumn, new String[] { "Display Column", "De-Reference" }, new int[] {}, this);
	}

	public OrderedChangeableObject createModelObject(int dataType, int row) {
		// Virtual column table
		if(dataType == 21){
			// The parent object is the entity table chosen from the tree path in buildAPIDetails.
			ArcEntityTable entityTbl = (ArcEntityTable) this.tempExtColsModel.getParentObject();
			ArcEntityTableExtColumn extCol = null;
			try {
				extCol = new ArcEntityTableExtColumn(entityTbl, row);
				// Both the table and the entity table are flagged as changed so the new column is
				// treated as a pending change.
				this.table.setChangedChildren(true);
				entityTbl.setChangedChildren(true);
			} catch (MetaException e) {
				e.printStackTrace();
				parentFrame.showErrorMessage(e.getMessage());
			}			
			// If the constructor fails, the error is shown and null is returned.
			return extCol;
		}

		// With no column selected, null is returned with no message.
		if(this.tblColumns.getSelectedRow() == -1)
			return null;
		Column currentColumn = this.table.getColumns().get(tblColumns.getSelectedRow());
		List<XmlLookup> currentLookups = currentColumn.getIlmLookups();
		// A lookup column needs both an existing lookup and a selected translation row.
		if(currentLookups == null || currentLookups.size() == 0 || tblTranslations.getSelectedRow() == -1){
			parentFrame.showErrorMessage(CANNOT_CREATE_LOOKUP_COLUMNS);
			return null;
		}
		XmlLookup ilmLookup = currentLookups.get(tblTranslations.getSelectedRow());
		// The column that owns the selected lookup; its own lookups decide which lookup receives
		// the new column.
		Column column =  ilmLookup.getParentMetaColumn();
		tblTranslations.getSelectedRow();
		List<XmlLookup>  ilmLookups = column.getIlmLookups();
		XmlLookupColumn lookupColumn = null;
		if(ilmLookups == null || ilmLookups.size() == 0){
			parentFrame.showErrorMessage(CANNOT_CREATE_LOOKUP_COLUMNS);
			return null;
		}
		// The new column always goes to the last lookup. With 2 lookups and row 0 selected, index
		// 1 is still used.
		XmlLookup lookup = ilmLookups.get(ilmLookups.size() - 1);
		// Without a constraint, nothing is created and null is returned with no message.
		if (lookup.getMetaConstraint() != null) {
			try {
				String refTableName = lookup.getMetaConstraint().getRefTableName();
				ModelObject object = ModelObject.getObjectByName(refTableName,
						this.table.getSuperParentProductFamilyVersion().getTables());
				Table refTable = (Table) object;
				refTable.loadDependents();
				BuildJComponentHelper.buildComboBoxInTable(tblTranslateTo, 0, refTable.getColumns());
				lookupColumn = new XmlLookupColumn(lookup, null, row);
				// The model is replaced so the grid shows the lookup's columns, with the combo
				// rebuilt for the referenced table.
				tblTranslateTo.setModel(new TableLookupColumnsModel(lookup, lookup
						.getLookupColumns(), currentColumn, new String[] {
								"Display Column", "De-Reference" }, new int[] {}, this));
			} catch (MetaException e) {
				e.printStackTrace();
				parentFrame.showErrorMessage(e.getMessage());
			}
		}
		return lookupColumn;
	}

	public boolean applyValues() {
		// Each step returns false as soon as it fails, so super.applyValues runs only after
		// editing has stopped and every grid has passed.
		if(!this.stopCellEditing(new JTable[] { this.tblTranslations, this.tblTranslateTo }))
			return false;
		if(!this.checkValues(new JTable[] {this.tblColumns, this.tblTranslations, this.tblTranslateTo, this.tblColumns1}))
			return false;
		// Also validate the parameter table of the virtual column editor, if one exists
		if(editor != null && editor.getParamDetailView() != null && editor.getParamDetailView().getTblDetailParams() != null && !this.checkValues(new JTable[] { editor.getParamDetailView().getTblDetailParams()}))
			return false;
		return super.applyValues();
	}

	public MetaTable getTblColumns1() {
		return tblColumns1;
	}

	public void setTblColumns1(MetaTable tblColumns1) {
		this.tblColumns1 = tblColumns1;
	}
}
