/*
 * Shows a Table read-only: name and description on the first tab, its columns on the second, and
 * its constraints with a details/remove button column on the third. The public constructor fills
 * the fields from the Table and builds the three tabs in order. For blocking views it then blocks
 * the name field and both tables. The protected constructor does none of this and leaves table
 * null. applyValues writes nothing back and always reports success.
 */
package com.vallaza.metastudio.gui.detail.components;

import com.vallaza.metastudio.gui.MetaMainFrame;
import com.vallaza.metastudio.gui.detail.components.model.MetaTable;
import com.vallaza.metastudio.gui.detail.components.model.MetaTableModel;
import com.vallaza.metastudio.gui.detail.components.model.TableColumnsModel;
import com.vallaza.metastudio.gui.detail.components.model.TableConstraintsModel;
import com.vallaza.metastudio.gui.detail.components.util.ButtonEditor;
import com.vallaza.metastudio.model.ModelObject;
import com.vallaza.metastudio.model.OrderedChangeableObject;
import com.vallaza.metastudio.model.am.Table;
import com.vallaza.metastudio.model.arc.ArcEntity;

import java.awt.BorderLayout;
import java.awt.GridBagLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

public class TableDetailView extends AbstractDetailView {
	private static final long serialVersionUID = 1L;
	protected Table table;
	protected JLabel lName;
	protected JTextField tName;
	protected MetaTable tblColumns;
	protected MetaTable tblConstraints;
	private MetaTable tblParentColumns;
	private MetaTable tblChildColumns;
	private MetaTableModel tempConstraintModel;
	protected JTextField tDescription;
	
	/**
	 * Builds nothing and sets no table, so a caller using it must assign the table and build the
	 * view itself.
	 */
	protected TableDetailView(MetaMainFrame parentFrame, ModelObject object) {
		super(parentFrame, object);
	}
	
	public TableDetailView(MetaMainFrame parentFrame, Table table) {
		super(parentFrame, table);
		this.table = table;
		init();
		buildTabs(parentFrame);
		// The blocked components include both tables, so buildTabs must have created them first.
		if (isBlocking)
			setComponentBlocking(new JComponent[] {tName, tblColumns, tblConstraints});
	}

	protected void init() {
		lName = new JLabel("Name");
		tName = new JTextField(table.getName());
		tDescription = new JTextField(table.getDescription());
		// Both fields are display-only and their values are never read back, which is why
		// applyValues has nothing to save.
		tName.setEditable(false);
		tDescription.setEditable(false);
	}
	
	@Override
	protected void buildTabs(MetaMainFrame parentFrame) {
		add("General Information", buildTab1());
		add("Columns", buildTab2());
		add("Constraints", buildTab3());
	}

	protected JPanel buildTab1() {
		GridBagLayout gridbag = new GridBagLayout();
		JPanel firstTabPanel = new JPanel(gridbag);
		
		addComponent(lName, firstTabPanel, gridbag, cLabel);
		addComponent(tName, firstTabPanel, gridbag, cText);
		addComponent(new JLabel("Description"), firstTabPanel, gridbag, cLabel);
		addComponent(tDescription, firstTabPanel, gridbag, cText);
		
		addComponent(new JPanel(), firstTabPanel, gridbag, cFull);
		return firstTabPanel;
	}
	
	protected JPanel buildTab2() {
		GridBagLayout gridbag = new GridBagLayout();
		JPanel firstTabPanel = new JPanel(gridbag);
		
		// Rows are the table's columns, shown under four headers.
		MetaTableModel model = new TableColumnsModel(table, table.getColumns(), new String[] { "Name", "Type", "Primary", "Nullable"}, new int[]{0,1,2,3});
		tblColumns = new MetaTable(model);
		JScrollPane tab2ScrollPane = new JScrollPane(tblColumns);

		tblColumns.setColumnSize(new int[] {2, 3});
				
		addComponent(tab2ScrollPane, firstTabPanel, gridbag, cFull);
		
		return firstTabPanel;
	}
	
	protected JPanel buildTab3() {
		JPanel secondTabPanel = new JPanel(new BorderLayout());
		// The constraints model also receives the parent entity of the main frame's current
		// diagram, so a current diagram must exist when this tab is built.
		ArcEntity entity = parentFrame.getCurrentDiagram().getParentEntity();
		MetaTableModel model = new TableConstraintsModel(table, table.getConstraints(), new String[] { "Name", "Type", "Columns", "Enabled", }, entity, new int[]{0,1,2,3});
		tblConstraints = new MetaTable(model);
		JScrollPane tab3Panel = new JScrollPane(tblConstraints);
		secondTabPanel.add(tab3Panel, BorderLayout.CENTER);
		addActionBtnComponent(tblConstraints, ButtonEditor.DETAILS_REMOVE, secondTabPanel);
		
		tblConstraints.setColumnSize(new int[] {3});

		return secondTabPanel;
	}

	/**
	 * Both column tables, where they exist, get the same tempConstraintModel; null tables are
	 * skipped.
	 */
	public void clearColumnModels() {
		if (tblChildColumns != null)
			tblChildColumns.setModel(tempConstraintModel);
		if (tblParentColumns != null)
			tblParentColumns.setModel(tempConstraintModel);
	}

	@Override
	public OrderedChangeableObject createModelObject(int dataType, int row) {
		return null;
	}

	@Override
	public boolean applyValues() {
		// Nothing on these tabs is applied, so the apply can't fail.
		return true;
	}

	public Table getTable() {
		return table;
	}

	public void setTable(Table table) {
		this.table = table;
	}
	
	/**
	 * Returns the constraints table created by buildTab3; it is null until the tabs are built.
	 */
	public MetaTable getTblConstraints() {
		return tblConstraints;
	}
}
