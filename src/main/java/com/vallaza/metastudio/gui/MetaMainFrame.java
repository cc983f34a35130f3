/*
 * Builds and runs the main window of the studio: a menu bar, tool bar and status bar around a
 * horizontal split, with one tab per tree on the left and one card per tree on the right. Each
 * select method builds its tree on first use, adds its tab and its right-hand split card under the
 * tree's name, calls Model.getInstance with the matching product, and then selects the tab.
 * Changing tabs goes through stateChanged, which asks the tree being left whether it may be left.
 * It then switches the menu set and product and shows the card whose name matches the new tree.
 * currentTabIndex ties the tab pane, getCurrentTree and the card switch together, and
 * initModelViews clears the trees so the next select calls rebuild them.
 */
package com.vallaza.metastudio.gui;

import com.vallaza.amplatform.exception.AMException;
import com.vallaza.amplatform.swingutil.MessageBox;
import com.vallaza.metastudio.MetaLogging;
import com.vallaza.metastudio.MetaStudio;
import com.vallaza.metastudio.event.EventManager;
import com.vallaza.metastudio.event.MessageEvent;
import com.vallaza.metastudio.event.MessageListener;
import com.vallaza.metastudio.gui.actions.ChangeHome;
import com.vallaza.metastudio.gui.components.MetaMenuBar;
import com.vallaza.metastudio.gui.components.MetaStatusBar;
import com.vallaza.metastudio.gui.components.MetaToolBar;
import com.vallaza.metastudio.gui.diagram.MetaDiagram;
import com.vallaza.metastudio.gui.panel.subset.AssociationTreePanel;
import com.vallaza.metastudio.gui.tree.ApiTree;
import com.vallaza.metastudio.gui.tree.ConstraintTree;
import com.vallaza.metastudio.gui.tree.DimensionTree;
import com.vallaza.metastudio.gui.tree.LovTree;
import com.vallaza.metastudio.gui.tree.MetaTree;
import com.vallaza.metastudio.gui.tree.ModelTree;
import com.vallaza.metastudio.gui.tree.PartitionTree;
import com.vallaza.metastudio.gui.tree.StatementTree;
import com.vallaza.metastudio.gui.tree.XMLArchiveTree;
import com.vallaza.metastudio.gui.tree.secure.SecureTree;
import com.vallaza.metastudio.gui.tree.subset.SubsetTree;
import com.vallaza.metastudio.gui.tree.xml.XmlTree;
import com.vallaza.metastudio.gui.util.ImageLoader;
import com.vallaza.metastudio.model.APIModel;
import com.vallaza.metastudio.model.DimensionModel;
import com.vallaza.metastudio.model.GenericProduct;
import com.vallaza.metastudio.model.Model;
import com.vallaza.metastudio.model.PartitionDimensionProduct;
import com.vallaza.metastudio.model.am.Product;
import com.vallaza.metastudio.model.am.User;
import com.vallaza.metastudio.model.arc.ArchiveProduct;
import com.vallaza.metastudio.model.arc.ImportXMLEntityConstraints;
import com.vallaza.metastudio.model.arc.XMLArchiveProduct;
import com.vallaza.metastudio.model.partition.PartitionProduct;
import com.vallaza.metastudio.model.secure.SecureProduct;
import com.vallaza.metastudio.model.subset.SubsetProduct;
import com.vallaza.metastudio.model.xml.XmlProduct;
import com.vallaza.metastudio.util.MetaException;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.Position;
import javax.swing.tree.TreePath;

public class MetaMainFrame extends JFrame implements ChangeListener,
		MessageListener {

	private static final long serialVersionUID = 1L;
	public static final String ICON_NAME = "metastudio.gif";
	/**
	 * Not final, because the constructor renames it to "Subset" when MetaStudio.ARCHIVE_MODE is
	 * "subset" (ignoring case). That must happen before any tab is added. In that mode the
	 * database tab and the subset tab share one title, so applyTabSettings takes the subset branch
	 * for both.
	 */
	private static String TAB_TITLE_MODEL = "Database Archive";
	private static String TAB_TITLE_FILE_ARCHIVE = "File Archive";
	private static String TAB_TITLE_PARTITION = "Segmentation";
	private static final String TAB_TITLE_LOVS = "List Of Values";
	private static final String TAB_TITLE_APIS = "APIs";
	private static final String TAB_TITLE_DIMENSION = "Dimensions";
	private static final String TAB_TITLE_CONSTRAINT = "Constraints";
	private static final String TAB_TITLE_STATEMENTS = "Statements";
	private static final String TAB_TITLE_SUBSET = "Subset";
	private static final String TAB_TITLE_SECURE = "Privacy";
	private static final String TAB_TITLE_XML = "XML";
	private static final int FRAME_WIDTH = 1024;
	private static final int FRAME_HEIGHT = 768;
	/**
	 * Main model, built by createDynamicModel. The entity, file archive, LOV, statement,
	 * constraint and subset trees all share it.
	 */
	private Model model;
	private APIModel apiModel;
	private DimensionModel dimensionModel;
	/**
	 * Created lazily by selectSecureTree and kept across initModelViews, so a rebuilt secure tree
	 * reuses it and only reloads its dependents.
	 */
	private Model secureModel;
	private Model xmlModel;
	/**
	 * Created lazily by selectPartitionTree and, like secureModel and xmlModel, never cleared
	 * here.
	 */
	private Model partitionModel;
	private MetaActions metaActions;
	private MetaStatusBar statusBar;
	private ModelTree modelTree;
	private XMLArchiveTree xmlArchiveTree;
	private MetaDiagram modelDiagram;
	private LovTree lovTree;
	private ApiTree apiTree;
	private DimensionTree dimensionTree;
	private ConstraintTree constraintTree;
	private MetaDiagram lovDiagram;
	private MetaDiagram constraintDiagram;
	private StatementTree statementTree;
	private SubsetTree subsetTree;
	private SecureTree secureTree;
	private MetaDiagram secureDiagram;
	private XmlTree xmlTree;
	private PartitionTree partitionTree;
	private MetaDiagram xmlDiagram;
	private MetaDiagram partitionDiagram;

	private JSplitPane mainSplitPane;
	/**
	 * Each tab holds a JScrollPane whose viewport view is a MetaTree. getCurrentTree and
	 * selectLeftTabComponent cast on that assumption.
	 */
	private JTabbedPane leftTabbedPane;
	/**
	 * Uses CardLayout with one card per tree, keyed by the tree's getName(). stateChanged shows
	 * cards by that key.
	 */
	private JPanel rightCardPanel;
	private volatile JDialog dialog = null;
	/**
	 * Index of the tab whose tree and card are currently shown, or -1 when the panes have just
	 * been cleared. stateChanged reads it as the tab being left before overwriting it.
	 */
	private int currentTabIndex;
	private JPanel associatonTreePanel;

	public MetaMainFrame() {
		super("Example Data Studio");
		// The wait cursor stays until setDefaultCursor at the end, covering look-and-feel setup,
		// component creation and the ChangeHome step.
		setWaitCursor();
		try {
			// Set before any Swing component of this frame is created, so those components pick up
			// the system look and feel. A failure is only logged and the default look stays.
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception e) {
			MetaLogging.error("Error setting system look and feel: " + e);
		}
		setIconImage(ImageLoader.getImage(ICON_NAME));
		if (MetaStudio.ARCHIVE_MODE.equalsIgnoreCase("subset")) {
			TAB_TITLE_MODEL = "Subset";
		}
		setApplicationUISettings();
		// Created before the window listener below, which calls metaActions.fileExit on close.
		metaActions = new MetaActions(this);
		initComponents();
		// Closing the window does nothing by itself. Every close request is routed to
		// metaActions.fileExit, which decides whether and how to exit.
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {

			public void windowClosing(WindowEvent e) {
				metaActions.fileExit();
			}

		});

		// Registers this frame with EventManager as a listener for message events, which
		// showMessage displays.
		EventManager.addEventListener(this);
		setVisible(true);
		new ChangeHome(metaActions, this);
		setDefaultCursor();
	}

	/**
	 * Lays out the fixed frame parts. The menuBar field used by changeMenuItemsFor and
	 * enableMenuItem is assigned here, so those methods need this to have run first.
	 */
	private void initComponents() {
		setSize(FRAME_WIDTH, FRAME_HEIGHT);
		setExtendedState(JFrame.MAXIMIZED_BOTH);
		// Show Menu Bar
		menuBar = new MetaMenuBar(this);
		setJMenuBar(menuBar);
		// Show ToolBar
		getContentPane().add(new MetaToolBar(this), BorderLayout.PAGE_START);
		// Show Main Split Pane
		mainSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
		// The change listener is attached before any tab exists, so even the first tab added fires
		// stateChanged. That call returns early because currentTabIndex is still -1.
		leftTabbedPane = new JTabbedPane(JTabbedPane.BOTTOM);
		leftTabbedPane.addChangeListener(this);
		rightCardPanel = new JPanel(new CardLayout());
		mainSplitPane.setLeftComponent(leftTabbedPane);
		mainSplitPane.setRightComponent(rightCardPanel);
		mainSplitPane.setDividerLocation(341);
		getContentPane().add(mainSplitPane, BorderLayout.CENTER);
		// Status bar
		statusBar = new MetaStatusBar();
		getContentPane().add(statusBar, BorderLayout.PAGE_END);
	}

	/**
	 * Builds the main model from a GenericProduct and sets the user, then loads its dependents. On
	 * MetaException it logs the error and stack trace and shows a dialog. model then keeps
	 * whatever was assigned before the failure.
	 */
	public void createDynamicModel(User user) {
		try {
			Product topProduct = new GenericProduct(3L, "ARC",
					"Informia Archive");
			model = Model.createInstance(topProduct);
			Model.setUser(user);
			model.loadDependents();
		} catch (MetaException e) {
			MetaLogging.fatal("Couldn't initialize model: " + e);
			MetaLogging.error(AMException.getStackTrace(e));
			showExceptionMessage("Error while initializing model: " + e);
		}		
	}

	/**
	 * Resets the whole view: clears both panes, makes a fresh entity diagram and nulls every tree,
	 * so each select method builds its tree again. Trees are then opened only for the products
	 * whose isEnabled() is true.
	 */
	public void initModelViews() {
		// initializePanes sets currentTabIndex to -1, so no tab is treated as current until
		// addLeftComponent records the first added tab.
		initializePanes();
		modelDiagram = new MetaDiagram(this);
		lovDiagram = null;
		modelTree = null;
		partitionTree = null;
		xmlArchiveTree = null;
		lovTree = null;
		apiTree = null;
		dimensionTree = null;
		statementTree = null;
		subsetTree = null;
		secureTree = null;
		xmlTree = null;
		constraintTree = null;
		ImportXMLEntityConstraints.cleanupUnSavedFileArchiveWhereClauseData();
		if (ArchiveProduct.isEnabled()) {
			metaActions.viewEntities();
			System.out.println("after metaActions.viewEntities()");
			System.out.println("after metaActions.viewXMLEntities()");
		}
		if (SecureProduct.isEnabled()) {
			metaActions.viewSecure();
		}
		if (SubsetProduct.isEnabled()) {
			metaActions.viewSubset();
		}
		if (XmlProduct.isEnabled()) {
			metaActions.viewXml();
		}

		if (PartitionProduct.isEnabled()) {
			metaActions.viewPartition();
		}
	}

	public PartitionTree getPartitionTree() {
		return partitionTree;
	}

	/**
	 * Switching is two-phase. Until currentTabIndex is updated, getCurrentTree returns the tree of
	 * the tab being left, so applyValuesInView is asked of the old tree. Only if it agrees is the
	 * new index stored and the new tree's card shown.
	 */
	public void stateChanged(ChangeEvent e) {

		int newIndex = leftTabbedPane.getSelectedIndex();

		if (leftTabbedPane == e.getSource() && newIndex != -1) {
			String title = leftTabbedPane.getTitleAt(newIndex);
			
			applyTabSettings(title);

			// With currentTabIndex at -1 there is no tree being left. The method returns here and
			// skips the role-based menu refresh at the end.
			if (getCurrentTree() == null)
				return;
			// After this assignment getCurrentTree returns the new tab's tree. Its name is the key
			// its card was added under in addRightSplitComponents.
			if (currentTabIndex == -1 || getCurrentTree().applyValuesInView()) {
				currentTabIndex = newIndex;
				getCurrentTree().treeDidChange();
				getCurrentTree().doLayout();
				((CardLayout) rightCardPanel.getLayout()).show(rightCardPanel,
						getCurrentTree().getName());
			} else {
				// The listener is detached while the old tab is reselected. Otherwise
				// setSelectedIndex would fire stateChanged again and rerun this check for the
				// refused tab. The menu change and Model.getInstance call above ran for the
				// refused tab, so they are applied again for the old tab.
				leftTabbedPane.removeChangeListener(this);
				leftTabbedPane.setSelectedIndex(currentTabIndex);
				leftTabbedPane.addChangeListener(this);
				applyTabSettings(leftTabbedPane.getTitleAt(currentTabIndex));
			}
		}
		getMetaMenuBar().setRoleBasedMenuForSecGrps();
	}

	/**
	 * Picks the menu set passed to changeMenuItemsFor and the product passed to Model.getInstance
	 * from the tab title alone. Titles not matched by an earlier branch, such as Database Archive,
	 * List Of Values, APIs, Dimensions, Constraints and Statements, fall to the last branch.
	 */
	private void applyTabSettings(String title) {
		if (title!=null &&title.equals(TAB_TITLE_SUBSET)) {
			changeMenuItemsFor(4);
			Model.getInstance(SubsetProduct.getInstance());
		} else if (title!=null && title.equals(TAB_TITLE_SECURE)) {
			changeMenuItemsFor(20);
			Model.getInstance(SecureProduct.getInstance());
		} else if (title!=null && title.equals(TAB_TITLE_XML)) {
			changeMenuItemsFor(3);
			Model.getInstance(XmlProduct.getInstance());
		}  else if(title!=null && title.equals(TAB_TITLE_FILE_ARCHIVE)){
			changeMenuItemsFor(3);
			Model.getInstance(XMLArchiveProduct.getInstance());
		}
		else if (title!=null && title.equals(TAB_TITLE_PARTITION)) {
			changeMenuItemsFor(30);
			Model.getInstance(PartitionProduct.getInstance());
		} else {
			// Default Archive Menu
			changeMenuItemsFor(3);
			// Disable insert menus incase of LOVs,Constraints & Statements
			if (title.equals(TAB_TITLE_LOVS)
					|| title.equals(TAB_TITLE_CONSTRAINT)
					|| title.equals(TAB_TITLE_STATEMENTS)) {
				// Runs after changeMenuItemsFor(3), so it narrows the menu set just chosen for
				// these three tabs.
				menuBar.disableInsertMenuItems();
			}
			Model.getInstance(ArchiveProduct.getInstance());
		}
	}

	/**
	 * With init false, tabs accumulate in the order the select methods are first called.
	 */
	private void addLeftComponent(String title, MetaTree metaTree, boolean init) {
		if (init) {
			currentTabIndex = -1;
			leftTabbedPane.removeAll();
		}
		JScrollPane pane = new JScrollPane(metaTree);
		leftTabbedPane.add(title, pane);

		leftTabbedPane.revalidate();
		// The divider only ever moves right, to twice the tree's preferred width. Example: at 341
		// with a tree 200 wide it moves to 400, while a tree 150 wide gives 300 and it stays at
		// 341.
		mainSplitPane.setDividerLocation((int) Math.max(mainSplitPane
				.getDividerLocation(), metaTree.getPreferredSize().getWidth()
				* 2));
		// Adding a tab to an empty JTabbedPane selects it, so after the first add this is 0. Later
		// adds leave the selection, and so this index, unchanged until selectLeftTabComponent
		// switches tabs.
		currentTabIndex = leftTabbedPane.getSelectedIndex();
	}

	public void initializePanes() {
		currentTabIndex = -1;
		leftTabbedPane.removeAll();
		rightCardPanel.removeAll();
	}

	/**
	 * Finds the tab whose scroll pane shows metaTree and selects it, which fires stateChanged when
	 * the tab differs from the selected one. With a null metaTree no view equals it and nothing
	 * changes.
	 */
	private void selectLeftTabComponent(MetaTree metaTree) {
		JScrollPane scroll;
		for (int i = 0; i < leftTabbedPane.getTabCount(); i++) {
			scroll = (JScrollPane) leftTabbedPane.getComponentAt(i);
			if (scroll.getViewport().getView().equals(metaTree)) {
				leftTabbedPane.setSelectedComponent(scroll);
			}
		}

	}

	/**
	 * The top component is wrapped in a scroll pane, which getCurrentDiagram unwraps. A resize
	 * weight of 1.0 gives all extra height to the top part.
	 */
	private void addRightSplitComponents(String name, Component topComponent,
			Component bottomComponent, boolean init) {
		if (init)
			rightCardPanel.removeAll();
		JSplitPane rightSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
		rightSplitPane.setOneTouchExpandable(true);
		rightSplitPane.setResizeWeight(1.0);
		JScrollPane topScroll = new JScrollPane(topComponent);
		topScroll.getVerticalScrollBar().setUnitIncrement(10);
		rightSplitPane.setTopComponent(topScroll);
		rightSplitPane.setBottomComponent(bottomComponent);

		// Example: a split pane 700 high puts the divider at 7, leaving the bottom part most of
		// the room. Before the frame is laid out (height 0) the divider goes to 768.
		int dividerPos = (mainSplitPane.getHeight() > 0 ? mainSplitPane
				.getHeight() / 100 : FRAME_HEIGHT);
		rightSplitPane.setDividerLocation(dividerPos);

		rightCardPanel.add(rightSplitPane, name);
		mainSplitPane.doLayout();
	}

	/**
	 * Replaces the bottom part of the visible card, using an empty JPanel when given null. The
	 * divider position is read first and set back afterwards, so it stays where it was.
	 */
	public void setDetailView(Component bottomComponent) {
		JSplitPane rightSplitPane = getVisibleRightCard();
		int pos = rightSplitPane.getDividerLocation();
		rightSplitPane
				.setBottomComponent(bottomComponent != null ? bottomComponent
						: new JPanel());
		rightSplitPane.setDividerLocation(pos);
	}

	public Component getDetailView() {
		JSplitPane rightSplitPane = getVisibleRightCard();
		if (rightSplitPane != null)
			return rightSplitPane.getBottomComponent();
		return null;
	}

	/**
	 * Under CardLayout only the shown card is visible. This returns the first visible child whose
	 * class is exactly JSplitPane, or null when no card is shown.
	 */
	private JSplitPane getVisibleRightCard() {
		Component[] c = rightCardPanel.getComponents();
		for (int z = 0; z < c.length; z++) {
			if (c[z].getClass() == JSplitPane.class && c[z].isVisible())
				return (JSplitPane) c[z];
		}
		return null;
	}

	private void setApplicationUISettings() {
		UIManager.put("Table.gridColor", new Color(218, 218, 218));
	}

	/**
	 * Unlike the other trees, the API tree gets its own APIModel, built from a new GenericProduct.
	 * The model is created and loaded only while apiTree is null.
	 */
	public void selectApiTree() {
		try {
			if (apiTree == null) {
				Product topProduct = new GenericProduct(3L, "ARC",
						"Informia Archive");
				apiModel = APIModel.createInstance(topProduct);
				apiModel.loadDependents();
				apiTree = new ApiTree(apiModel, this);
				addLeftComponent(TAB_TITLE_APIS, apiTree, false);
				addRightSplitComponents(apiTree.getName(), new MetaDiagram(
						this), new JTabbedPane(), false);
			}
			selectLeftTabComponent(apiTree);
		} catch (MetaException e) {
			showExceptionMessage("Error while loading APIs: " + e.getMessage());
			MetaLogging.error(AMException.getStackTrace(e));
		}
	}

	public void selectDimensionTree() {
		System.out.println("dimension tree from metamain frame");
		try {
			// Uses a PartitionDimensionProduct as the top product and catches any Exception, not
			// only MetaException, reporting it the same way.
			if (dimensionTree == null) {
				Product topProduct = new PartitionDimensionProduct(
						3L, "ARC", "Informia Archive");
				dimensionModel = DimensionModel.createInstance(topProduct);
				dimensionModel.loadDependents();
				dimensionTree = new DimensionTree(dimensionModel, this);
				addLeftComponent(TAB_TITLE_DIMENSION, dimensionTree, false);
				addRightSplitComponents(dimensionTree.getName(),
						new MetaDiagram(this), new JTabbedPane(), false);
			}
			selectLeftTabComponent(dimensionTree);
		} catch (Exception e) {
			showExceptionMessage("Error while loading Dimensions: "
					+ e.getMessage());
			MetaLogging.error(AMException.getStackTrace(e));
		}
	}

	/**
	 * A MetaException is reported to the user. If it came from the ModelTree constructor, modelTree stays
	 * null and the next call tries again.
	 */
	public void selectEntityTree() {

		if (modelTree == null) {
			try {
				modelTree = new ModelTree(model, modelDiagram, this);
				addLeftComponent(TAB_TITLE_MODEL, modelTree, false);
				addRightSplitComponents(modelTree.getName(), modelDiagram,
						new JTabbedPane(), false);
				Model.getInstance(ArchiveProduct.getInstance());
			} catch (MetaException e) {
				showExceptionMessage("Error while loading Database Archive: "
						+ e.getMessage());
				MetaLogging.error(AMException.getStackTrace(e));
			}
		}
		selectLeftTabComponent(modelTree);
	}

	/**
	 * The partition model is created once and reused. Its dependents are loaded again each time
	 * the tree is rebuilt after initModelViews.
	 */
	public void selectPartitionTree() {
		try {
			if (partitionTree == null) {
				if (partitionModel == null) {
					Product topProduct = new GenericProduct(30L, "PAR",
							"Informia Partition");
					partitionModel = Model.createInstance(topProduct);
				}
				partitionModel.loadDependents();

				partitionDiagram = new MetaDiagram(this);
				partitionTree = new PartitionTree(partitionModel,
						partitionDiagram, this);
				addLeftComponent(TAB_TITLE_PARTITION, partitionTree, false);
				addRightSplitComponents(partitionTree.getName(),
						partitionDiagram, new JTabbedPane(), false);
				// The tree is built and the product set before the tab is selected, so the
				// stateChanged fired by that selection already finds the tab and card in place.
				Model.getInstance(PartitionProduct.getInstance());
			}
			selectLeftTabComponent(partitionTree);
		} catch (MetaException e) {
			showExceptionMessage("Error while loading Partition tree: "
					+ e.getMessage());
			MetaLogging.error(AMException.getStackTrace(e));
		}
	}

	public void selectXMLEntityTree() {
		// The file archive tree is given no diagram. The new diagram only fills the top of its
		// card.
		MetaDiagram xmlArchiveDiagram = null;
		if (xmlArchiveTree == null) {
			try {
				xmlArchiveDiagram = new MetaDiagram(this);
				xmlArchiveTree = new XMLArchiveTree(model, null, this);
				addLeftComponent(TAB_TITLE_FILE_ARCHIVE, xmlArchiveTree, false);
				addRightSplitComponents(xmlArchiveTree.getName(),
						xmlArchiveDiagram, new JTabbedPane(), false);
				Model.getInstance(model.getAccessProduct());
			} catch (MetaException e) {
				showExceptionMessage("Error while loading File Archive: "
						+ e.getMessage());
				MetaLogging.error(AMException.getStackTrace(e));
			}
		}
		selectLeftTabComponent(xmlArchiveTree);
	}

	public void selectLovTree() {
		try {
			if (lovTree == null) {
				lovDiagram = new MetaDiagram(this);
				lovTree = new LovTree(model, lovDiagram, this);
				addLeftComponent(TAB_TITLE_LOVS, lovTree, false);
				addRightSplitComponents(lovTree.getName(), lovDiagram,
						new JTabbedPane(), false);
				Model.getInstance(model.getAccessProduct());
			}
			selectLeftTabComponent(lovTree);
		} catch (MetaException e) {
			showExceptionMessage("Error while loading LOVs: " + e.getMessage());
			MetaLogging.error(AMException.getStackTrace(e));
		}
	}

	public void selectStatementTree() {
		try {
			if (statementTree == null) {
				statementTree = new StatementTree(model, this);
				addLeftComponent(TAB_TITLE_STATEMENTS, statementTree, false);
				addRightSplitComponents(statementTree.getName(),
						new MetaDiagram(this), new JTabbedPane(), false);
				Model.getInstance(model.getAccessProduct());
			}
			selectLeftTabComponent(statementTree);
		} catch (MetaException e) {
			showExceptionMessage("Error while loading Statements: "
					+ e.getMessage());
			MetaLogging.error(AMException.getStackTrace(e));
		}
	}

	public void selectConstraintTree() {
		try {
			if (constraintTree == null) {
				// This diagram is kept in constraintDiagram and shown in the card, but it is not
				// passed to ConstraintTree.
				constraintDiagram = new MetaDiagram(this);
				constraintTree = new ConstraintTree(model, this);
				addLeftComponent(TAB_TITLE_CONSTRAINT, constraintTree, false);
				addRightSplitComponents(constraintTree.getName(),
						constraintDiagram, new JTabbedPane(), false);
				Model.getInstance(model.getAccessProduct());
			}
			selectLeftTabComponent(constraintTree);
		} catch (MetaException e) {
			showExceptionMessage("Error while loading Constraints: "
					+ e.getMessage());
			MetaLogging.error(AMException.getStackTrace(e));
		}
	}

	/**
	 * The subset card has no diagram on top. Its top is the association panel from
	 * AssociationTreePanel.getInstance, hidden first with displayAssociationPanel(false, null).
	 * getCurrentDiagram returns null for this card.
	 */
	public void selectSubsetTree() {
		try {
			if (subsetTree == null) {
				subsetTree = new SubsetTree(model, this);
				addLeftComponent(TAB_TITLE_SUBSET, subsetTree, false);
				AssociationTreePanel associationPanel = AssociationTreePanel
						.getInstance(this);
				associatonTreePanel = associationPanel.getAssociationPanel();
				associationPanel.displayAssociationPanel(false, null);
				addRightSplitComponents(subsetTree.getName(),
						associatonTreePanel, new JTabbedPane(), false);
				Model.getInstance(SubsetProduct.getInstance());
			}
			selectLeftTabComponent(subsetTree);
		} catch (MetaException e) {
			showExceptionMessage("Error while loading Subset: "
					+ e.getMessage());
			MetaLogging.error(AMException.getStackTrace(e));
		}
	}

	public void selectSecureTree() {
		try {
			if (secureTree == null) {
				if (secureModel == null) {
					Product topProduct = new GenericProduct(
							20L, "SEC", "Informia Secure");
					secureModel = Model.createInstance(topProduct);
				}
				secureModel.loadDependents();
				secureDiagram = new MetaDiagram(this);
				secureTree = new SecureTree(secureModel, secureDiagram, this);
				addLeftComponent(TAB_TITLE_SECURE, secureTree, false);
				addRightSplitComponents(secureTree.getName(), secureDiagram,
						new JTabbedPane(), false);
				Model.getInstance(SecureProduct.getInstance());
			}
			selectLeftTabComponent(secureTree);			
			((MetaMenuBar) getJMenuBar()).setSecureMenu();
		} catch (MetaException e) {
			showExceptionMessage("Error while loading Secure: "
					+ e.getMessage());
			MetaLogging.error(AMException.getStackTrace(e));
		}
	}

	public void selectXmlTree() {
		try {
			if (xmlTree == null) {
				if (xmlModel == null) {
					Product topProduct = new GenericProduct(
							18L, "XML", "Informia XML");
					xmlModel = Model.createInstance(topProduct);
				}
				xmlModel.loadDependents();
				xmlDiagram = new MetaDiagram(this);
				xmlTree = new XmlTree(xmlModel, xmlDiagram, this);
				addLeftComponent(TAB_TITLE_XML, xmlTree, false);
				addRightSplitComponents(xmlTree.getName(), xmlDiagram,
						new JTabbedPane(), false);
				Model.getInstance(XmlProduct.getInstance());
			}
			selectLeftTabComponent(xmlTree);
			((MetaMenuBar) getJMenuBar()).setSecureMenu();
			// Runs on every call, after the XML card is shown. Example: a split pane 900 high
			// gives a divider at 300; before layout it is 384.
			getVisibleRightCard().setDividerLocation(
					(mainSplitPane.getHeight() > 0 ? mainSplitPane.getHeight() / 3
							: FRAME_HEIGHT / 2));
		} catch (MetaException e) {
			showExceptionMessage("Error while loading Xml Archive: "
					+ e.getMessage());
			MetaLogging.error(AMException.getStackTrace(e));
		}
	}

	/**
	 * Walks the subset tree one level per element for path[0] to path[3]. Each element's string is
	 * used as a prefix in getNextMatch from row 0, so each step matches the first visible row
	 * starting with that text anywhere in the tree. Each match is selected, scrolled to and
	 * expanded. A level with no match is skipped. Any exception, including one from a path shorter
	 * than four elements, is printed and ends the walk.
	 */
	public void selectSubsetTreePath(Object[] path) {
		try {
			subsetTree.setExpandsSelectedPaths(true);
			TreePath newPath = null;
			for(int i=0; i<=3; i++){
				newPath = subsetTree.getNextMatch(path[i]+"", 0, Position.Bias.Forward);
				MetaLogging.info("new tree path " +i+" = " + newPath);
				if(newPath != null){
					subsetTree.setSelectionPath(newPath);
					subsetTree.scrollPathToVisible(newPath);
					// Expanding the node makes the next level visible so the following search
					// can find it.
					subsetTree.expandPath(newPath);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Assigned in initComponents, not at declaration.
	 */
	private MetaMenuBar menuBar;
	private Component lastFocussedComponent;
	public static final String MENU_SUBSET_FIND = "Find";
	public static final String MENU_SUBSET_TREELEVEL = "Tree Level";
	public static final String MENU_SUBSET_DETAIL_LEVEL = "Detail Level";
	public static final String MENU_SUBSET_FSEARCH = "F.Search";
	public static final String MENU_SUBSET_BSEARCH = "B.Search";
	public static final String MENU_SUBSET_PRINT = "Print";

	public void changeMenuItemsFor(int productId) {
		menuBar.changeMenuItemsFor(productId);		
	}

	public void setWaitCursor() {
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	}

	public void setDefaultCursor() {
		setCursor(Cursor.getDefaultCursor());
	}

	/**
	 * Logs at error level, while showErrorMessage logs the same kind of message at info level.
	 * Both put the text in the status bar as an error and show a modal error dialog.
	 */
	public void showExceptionMessage(String msg) {
		MetaLogging.error(msg);
		statusBar.setError(msg);
		JOptionPane.showMessageDialog(this, msg, getDialogTitle(),
				JOptionPane.ERROR_MESSAGE);
	}

	public void showErrorMessage(String msg) {
		MetaLogging.info(msg);
		statusBar.setError(msg);
		JOptionPane.showMessageDialog(this, msg, getDialogTitle(),
				JOptionPane.ERROR_MESSAGE);
	}

	public void showInfoMessage(String msg) {
		MetaLogging.info(msg);
		// Puts the text in the status bar as a normal message, not as an error.
		statusBar.setMsg(msg);
		JOptionPane.showMessageDialog(this, msg, getDialogTitle(),
				JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * Returns true only for Yes. No, or closing the dialog, gives false.
	 */
	public boolean showConfirmDialog(String msg) {
		int option = JOptionPane.showConfirmDialog(this, msg,
				getDialogTitle(), JOptionPane.YES_NO_OPTION,
				JOptionPane.QUESTION_MESSAGE);
		if (option == JOptionPane.YES_OPTION) {
			return true;
		}
		return false;
	}

	public boolean showConfirmDeleteDialog(String msg) {
		return MessageBox.showQuestionDialog(this, getDialogTitle(), msg,
				64);
	}

	public MetaActions getActions() {
		return metaActions;
	}

	public Model getModel() {
		return model;
	}

	public Model getSecureModel() {
		return secureModel;
	}

	public Model getXmlModel() {
		return xmlModel;
	}

	public Model getPartitionModel() {
		return partitionModel;
	}

	public ModelTree getModelTree() {
		return modelTree;
	}

	public XMLArchiveTree getXmlArchiveTree() {
		return xmlArchiveTree;
	}

	public LovTree getLovTree() {
		return lovTree;
	}

	public ConstraintTree getConstraintTree() {
		return constraintTree;
	}

	public StatementTree getStatementTree() {
		return statementTree;
	}

	public SubsetTree getSubsetTree() {
		return subsetTree;
	}

	public MetaDiagram getModelDiagram() {
		return modelDiagram;
	}

	public MetaDiagram getLovDiagram() {
		return lovDiagram;
	}

	public MetaDiagram getConstraintDiagram() {
		return constraintDiagram;
	}

	public MetaStatusBar getStatusBar() {
		return statusBar;
	}

	/**
	 * Reads the view of the tab at currentTabIndex, not the selected tab. Inside stateChanged the
	 * two differ until the switch is accepted.
	 */
	public MetaTree getCurrentTree() {
		if (currentTabIndex == -1)
			return null;
		return (MetaTree) ((JScrollPane) leftTabbedPane
				.getComponentAt(currentTabIndex)).getViewport().getView();
	}

	/**
	 * Unwraps the scroll pane that addRightSplitComponents put around the visible card's top
	 * component. It returns null when that view is not a MetaDiagram, as on the subset card.
	 */
	public MetaDiagram getCurrentDiagram() {
		Component currentComp = ((JScrollPane) getVisibleRightCard()
				.getTopComponent()).getViewport().getView();
		MetaLogging.info("currentObject = " + currentComp);
		if (currentComp instanceof MetaDiagram)
			return (MetaDiagram) currentComp;
		else
			return null;
	}

	/**
	 * Returns the dialog title.
	 */
	public String getDialogTitle() {
		return "Example Data Studio";
	}

	/**
	 * Displays the specified message.
	 * 
	 * @param e
	 *            the message event to display.
	 */
	public void showMessage(MessageEvent e) {
		// Any type other than ERROR and WARN shows as information.
		int msgType;
		// Any type other than ERROR and WARN shows as information.
		switch (e.getType()) {
		case MessageEvent.ERROR:
			msgType = JOptionPane.ERROR_MESSAGE;
			break;
		case MessageEvent.WARN:
			msgType = JOptionPane.WARNING_MESSAGE;
			break;
		default:
			msgType = JOptionPane.INFORMATION_MESSAGE;
			break;
		}
		JOptionPane.showMessageDialog(this, e.getMessage(), getDialogTitle(),
				msgType);
	}

	/**
	 * Returns the first open frame that is a MetaMainFrame. If none is found it casts and returns
	 * the frame at index 1 of Frame.getFrames().
	 */
	public static MetaMainFrame getRootFrame() {
		for (int i = 0; i < Frame.getFrames().length; i++) {
			if (Frame.getFrames()[i] instanceof MetaMainFrame) {
				return (MetaMainFrame) Frame.getFrames()[i];
			}
		}
		return (MetaMainFrame) Frame.getFrames()[1];
	}

	public Component getLastFocussedComponent() {
		return lastFocussedComponent;
	}

	public void setLastFocussedComponent(Component lastFocussedComponent) {
		this.lastFocussedComponent = lastFocussedComponent;
	}

	public SecureTree getSecureTree() {
		return secureTree;
	}

	public MetaDiagram getSecureDiagram() {
		return secureDiagram;
	}

	public XmlTree getXmlTree() {
		return xmlTree;
	}

	public MetaDiagram getXmlDiagram() {
		return xmlDiagram;
	}

	/**
	 * Passes the menu name and flag straight to the menu bar built in initComponents.
	 */
	public void enableMenuItem(String menuName, boolean enableFlag) {
		menuBar.setEnabled(menuName, enableFlag);
	}

	public void setSecureModel(Model secureModel) {
		this.secureModel = secureModel;
	}

	public MetaMenuBar getMetaMenuBar() {
		return menuBar;
	}

	public APIModel getApiModel() {
		return apiModel;
	}

	public DimensionModel getDimensionModel() {
		return dimensionModel;
	}

}
