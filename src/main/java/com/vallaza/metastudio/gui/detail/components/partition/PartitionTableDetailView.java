/*
 * Shows one Table read-only in three tabs: name and description, its columns, and its constraints.
 * The public constructor stores the table, then init builds the name and description fields, then
 * buildTabs adds the tabs in order. Each tab builder reads that table, so it must be set first.
 * The constraints tab also reads the current diagram of the inherited parentFrame. When the
 * inherited isBlocking flag is set, the name field and both tables are handed to
 * setComponentBlocking.
 */
package com.vallaza.metastudio.gui.detail.components.partition;

import com.vallaza.metastudio.gui.MetaMainFrame;
import com.vallaza.metastudio.gui.detail.components.AbstractDetailView;
import com.vallaza.metastudio.gui.detail.components.model.ArcTableColumnsModel;
import com.vallaza.metastudio.gui.detail.components.model.MetaTable;
import com.vallaza.metastudio.gui.detail.components.model.MetaTableModel;
import com.vallaza.metastudio.gui.detail.components.model.TableConstraintsModel;
import com.vallaza.metastudio.gui.detail.components.util.ButtonEditor;
import com.vallaza.metastudio.model.ModelObject;
import com.vallaza.metastudio.model.OrderedChangeableObject;
import com.vallaza.metastudio.model.am.Table;
import com.vallaza.metastudio.model.partition.PartitionEntity;

import java.awt.BorderLayout;
import java.awt.GridBagLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * Detail view for Tables.
 *
 */
@SuppressWarnings("unchecked")
public class PartitionTableDetailView extends AbstractDetailView {
	private static final long serialVersionUID = 1L;

	/**
	 * Set by the public constructor before init, which reads its name and description; the tab
	 * builders then read its columns and constraints.
	 */
	protected Table table;

	//First tab components
	protected JLabel lName;
	protected JTextField tName;
	
	//Second tab components
	protected MetaTable tblColumns;
	//Third tab components
	protected MetaTable tblConstraints;
	/**
	 * Both are checked for null in clearColumnModels before their model is replaced, so that
	 * method is harmless while they are unset.
	 */
	private MetaTable tblParentColumns;
	private MetaTable tblChildColumns;
	private MetaTableModel tempConstraintModel;
	protected JTextField tDescription;

	/**
	 * Only passes the frame and object up: table stays null and no fields or tabs are built, so a
	 * subclass using it must set table and build its own view.
	 */
	protected PartitionTableDetailView(MetaMainFrame parentFrame, ModelObject object) {
		super(parentFrame,object);
	}

	/**
	 * Constructor
	 * @param parentFrame
	 * @param table
	 */
	public PartitionTableDetailView(MetaMainFrame parentFrame, Table table) {
		super(parentFrame,table);
		// Must come before init, because init and every tab builder dereference table.
		this.table = table;
		init();
		buildTabs(parentFrame);
		// The two MetaTables are blocked along with the name field; the description field is not
		// in the list.
		if (isBlocking)
			setComponentBlocking(new JComponent[]{tName, tblColumns, tblConstraints});
	}

	/** 
	 * Builds components.
	 */
	protected void init() {

		lName = new JLabel("Name");
		tName = new JTextField(table.getName());
		tDescription = new JTextField(table.getDescription());
		// Both fields are display-only, and applyValues returns true without reading them.
		tName.setEditable(false);
		tDescription.setEditable(false);
	}

	/**
	 * Builds JTabbedPane tabs
	 */
	protected void buildTabs(MetaMainFrame parentFrame) {
		// The parentFrame argument is not read here; buildTab3 uses the inherited parentFrame
		// field instead.
		add("General Information",buildTab1());
		add("Columns",buildTab2());
		add("Constraints", buildTab3());
	}

	/**
	 * Returns JPanel for the first Tab
	 * @return JPanel
	 */
	protected JPanel buildTab1() {
		GridBagLayout gridbag = new GridBagLayout();
		JPanel firstTabPanel = new JPanel(gridbag);

		addComponent(lName,firstTabPanel,gridbag,cLabel);
		addComponent(tName,firstTabPanel,gridbag,cText);
		addComponent(new JLabel("Description"),firstTabPanel,gridbag,cLabel);
		addComponent(tDescription,firstTabPanel,gridbag,cText);
		addComponent(new JPanel(),firstTabPanel,gridbag,cFull);
		return firstTabPanel;
	}

	/**
	 * Returns JPanel for the Second Tab
	 * @return JPanel
	 */
	protected JPanel buildTab2() {
		GridBagLayout gridbag = new GridBagLayout();
		JPanel firstTabPanel = new JPanel(gridbag);

		// Six headers paired with indexes 0 to 5, one per header in the same order.
		MetaTableModel model = new ArcTableColumnsModel(table,table.getColumns(),
				new String[]{"Name","Description","Type","Length","Primary","Nullable"},	new int[]{0,1,2,3,4,5});

		tblColumns = new MetaTable(model);

		JScrollPane tab2ScrollPane = new JScrollPane(tblColumns);
		// Indexes 4 and 5 are the Primary and Nullable columns of the header list above.
		tblColumns.setColumnSize(new int[]{4,5});
		addComponent(tab2ScrollPane,firstTabPanel,gridbag,cFull);
		return firstTabPanel;
	}

	/**
	 * Panel for third Tab
	 * @return JPanel 
	 */
	protected JPanel buildTab3() {
		JPanel secondTabPanel = new JPanel(new BorderLayout());
		// The frame must have a current diagram at this point; its partition entity is handed to
		// the constraints model.
		PartitionEntity entity = parentFrame.getCurrentDiagram().getPartitionEntity();
		MetaTableModel model = new TableConstraintsModel(table,table.getConstraints(),
				new String[]{"Name","Type","Columns","Enabled"}, entity, new int[]{0,1,2,3});
		
		tblConstraints = new MetaTable(model);

		JScrollPane tab3Panel = new JScrollPane(tblConstraints);
		secondTabPanel.add(tab3Panel,BorderLayout.CENTER);

		// The DETAILS_REMOVE action buttons act on tblConstraints and are placed in the same panel
		// as its scroll pane.
		addActionBtnComponent(tblConstraints, ButtonEditor.DETAILS_REMOVE, secondTabPanel);
		// Index 3 is the Enabled column.
		tblConstraints.setColumnSize(new int[]{3});

		return secondTabPanel;
	}

	/**
	 * Resets the parent and child column tables to the temporary constraint model.
	 */
	public void clearColumnModels() {
		// Each table is reset only if it exists, so calling this before they are created changes
		// nothing.
		if (tblChildColumns != null)
			tblChildColumns.setModel(tempConstraintModel);
		if (tblParentColumns != null)
			tblParentColumns.setModel(tempConstraintModel);
	}

    @Override
    public OrderedChangeableObject createModelObject(int dataType, int row) {
		// should not be used
        return null;
    }
    
    @Override
    public boolean applyValues() {
		// view doesn't hold table values, nothing to apply
        return true;
    }

	public Table getTable() {
		return table;
	}

	/**
	 * Replacing the table does not rebuild the fields or tabs; they keep what init and the tab
	 * builders read from the old one.
	 */
	public void setTable(Table table) {
		this.table = table;
	}

	/**
	 * @return the tblConstraints
	 */
	public MetaTable getTblConstraints() {
		return tblConstraints;
	}
}
