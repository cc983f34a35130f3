package com.vallaza.metastudio.gui.tree;

import com.vallaza.metastudio.event.EventManager;
import com.vallaza.metastudio.event.ModelChangeEvent;
import com.vallaza.metastudio.event.ModelChangeListener;
import com.vallaza.metastudio.gui.MetaMainFrame;
import com.vallaza.metastudio.gui.detail.components.AbstractDetailView;
import com.vallaza.metastudio.gui.diagram.MetaDiagram;
import com.vallaza.metastudio.model.ChangeableObject;
import com.vallaza.metastudio.model.ITable;
import com.vallaza.metastudio.model.Model;
import com.vallaza.metastudio.model.ModelObject;
import com.vallaza.metastudio.model.am.LovVariant;
import com.vallaza.metastudio.model.am.SqlStatement;
import com.vallaza.metastudio.model.arc.MetaApi;
import com.vallaza.metastudio.model.secure.SecureRule;
import com.vallaza.metastudio.model.secure.SecureTable;
import com.vallaza.metastudio.model.subset.SubDrivingClass;
import com.vallaza.metastudio.util.MetaException;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * The MetaTree class is the abstract base class for the tree controls used in
 * the MetaStudio.
 * 
 */
public abstract class MetaTree extends JTree implements ModelChangeListener,
		ActionListener, TreeSelectionListener, TreeWillExpandListener
{
	/**
	 * Every node in this tree holds a DefaultMutableTreeNode whose user object is a ModelObject,
	 * or null for a placeholder child that only makes its parent expandable until its real
	 * children are loaded.
	 */
	private static final long serialVersionUID = 1L;

	protected MetaMainFrame mainFrame;
	// the diagram where this tree exists
	protected MetaDiagram diagram;

	// the tree node that is currently selected on screen
	protected DefaultMutableTreeNode currentNode;
	// the view which shown the detailed information
	protected AbstractDetailView detailView;
	// the tree model which controlled all the tree nodes.
	protected DefaultTreeModel treeModel;
	// maps each model object to its tree node
	protected HashMap<ModelObject, DefaultMutableTreeNode> nodesByModelObjects;

	/**
	 * Returned by getEntityToCopy.
	 */
	protected ModelObject modelToCopy = null;

	/**
	 * MetaTree object constructor.
	 * 
	 * @param model
	 *            the root model of the product in MetaStudio
	 * @param diagram
	 *            the diagram
	 * @param mainFrame
	 *            main view of MetaStudio
	 * @throws MetaException
	 *             exception thrown
	 */
	public MetaTree(Model model, MetaDiagram diagram, MetaMainFrame mainFrame)
			throws MetaException
	{
		this.mainFrame = mainFrame;
		this.diagram = diagram;
		nodesByModelObjects = new HashMap<ModelObject, DefaultMutableTreeNode>();
		// The Model root is hidden, so product families appear as the top level.
		setRootVisible(false);
		setCellRenderer(new MetaTreeCellRenderer());
		getSelectionModel().setSelectionMode(
				TreeSelectionModel.SINGLE_TREE_SELECTION);
		setExpandsSelectedPaths(true);
		// The tree is built before any listener is registered, so building it fires no selection
		// or expansion handling.
		buildTree(model);
		// Add event handlers
		final MetaTree tree = this;
		addMouseListener(new MouseAdapter() {
			// Some platforms report the popup trigger on press and others on release, so both go
			// through the same check.
			public void mousePressed(MouseEvent e)
			{
				mouseReleased(e);
			}

			public void mouseReleased(MouseEvent e)
			{
				if (e.isPopupTrigger()) {
					TreePath selPath = tree.getPathForLocation(e.getX(), e
							.getY());
					DefaultMutableTreeNode node = (selPath == null) ? null
							: (DefaultMutableTreeNode) selPath
									.getLastPathComponent();
					// A right-click on another node selects it first. That goes through
					// valueChanged, which may refuse the change if the current view holds invalid
					// values.
					if (node != currentNode) {
						if (node != null) {
							tree.setSelectionPath(new TreePath(node.getPath()));
						} else {
							tree.clearSelection();
						}
					}
					// Checked again rather than in an else branch: the menu only appears if the
					// selection really moved to the clicked node. A click on empty space can give
					// a null node here, which createPopupMenu must accept.
					if (node == currentNode) {
						JPopupMenu menu = createPopupMenu(getModelObject(node));
						if (menu != null) {
							(menu).show(e.getComponent(), e.getX(), e.getY());
						}
					}
				}

			}
		});

		this.addKeyListener(new KeyAdapter() {

			public void keyPressed(KeyEvent e)
			{
				if (e.getKeyCode() == KeyEvent.VK_F10) {
					System.out.println("Inside Key Pressed");
					if (tree.getSelectedModelObject() != null) {
						JPopupMenu menu = createPopupMenu(tree
								.getSelectedModelObject());
						if (menu != null) {
							Point p = e.getComponent().getMousePosition();
							if (p == null) {
								Rectangle r = tree.getPathBounds(tree
										.getSelectionPath());
								p = (r == null) ? new Point(0, 0) : r
										.getLocation();
							}
							(menu).show(e.getComponent(), p.x, p.y);
						}
					}
				}
			}
		});

		this.addTreeSelectionListener(this);
		this.addTreeWillExpandListener(this);
		// Registers this tree with the EventManager so it receives model change events.
		EventManager
				.addEventListener(this, EventManager.MODEL_TYPE);

		// Records this tree in the root frame as the last focused component.
		this.addFocusListener(new FocusAdapter() {

			public void focusGained(FocusEvent fe)
			{
				MetaTree metaTree = (MetaTree) fe.getSource();
				MetaMainFrame mainFrame = MetaMainFrame.getRootFrame();
				mainFrame.setLastFocussedComponent(metaTree);
			}
		});

	}

	/**
	 * Initialize all the structure of a tree, with the given Model root element.
	 * 
	 * @param modelRoot
	 *            the root model of a tree
	 * @throws MetaException
	 *             exception thrown
	 */
	protected void buildTree(Model modelRoot) throws MetaException
	{

		DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode(modelRoot);
		// The root is mapped like every other object, so a create event whose parent is the Model
		// finds its node.
		nodesByModelObjects.put(modelRoot, rootNode);
		// Each family gets a placeholder child, so it shows an expand handle before its dependents
		// are loaded.
		addChildren(modelRoot.getProductFamilies(), rootNode, true);
		treeModel = new DefaultTreeModel(rootNode);
		setModel(treeModel);
	}

	/**
	 * Overwrite this method. Defining which data should be loaded. The
	 * implementation of this method: check if the given model object
	 * dependents have been loaded and if not load them.
	 * 
	 * @param modelObject
	 *            the model object to be load childrens
	 */
	protected abstract void loadViewData(ModelObject modelObject);

	/**
	 * Overwrite this method. Implement loading the dependents of modelObject
	 * into a nodes parent children.
	 * 
	 * @param modelObject
	 *            the model object to be load childrens
	 * @param parentNode
	 *            parent node
	 */
	protected abstract void loadDependents(ModelObject modelObject,
			DefaultMutableTreeNode parentNode);

	/**
	 * Overwrite this method. Creates all the views required to show the
	 * details of the given model object.
	 * 
	 * @param modelObject
	 */
	protected abstract void initViews(ModelObject modelObject);

	/**
	 * Overwrite this method. Creates the popup menu for the given model object.
	 * 
	 * @param modelObject
	 *            the model to get the popupMenu
	 * @return the PopuMenu for the selected object
	 */
	protected abstract JPopupMenu createPopupMenu(ModelObject modelObject);

	/**
	 * Overwrite this method. Defines the name of this tree.
	 * 
	 * @return tree name
	 */
	public abstract String getName();

	/**
	 * Gets the current selected Object in mainFrame.
	 * 
	 * @return the ModelObject to get selected
	 */
	public ModelObject getSelectedModelObject()
	{
		// Null when nothing is selected or the selected node has no ModelObject.
		return (getModelObject(currentNode));
	}

	/**
	 * Gets the ModelObject of the specified node.
	 * 
	 * @param node
	 *            the node get modelobject
	 * @return the ModelObject of the specified node. null if no ModelObject
	 *         exists
	 */
	protected ModelObject getModelObject(DefaultMutableTreeNode node)
	{
		// Returns null for null nodes and for placeholder nodes, whose user object is null.
		if (node != null) {
			Object nodeUserObject = node.getUserObject();
			if (nodeUserObject != null
					&& nodeUserObject instanceof ModelObject) {
				return (ModelObject) nodeUserObject;
			}
		}
		return null;
	}

	/**
	 * Get the corresponding node in the tree for the given modelObject.
	 * 
	 * @param modelObject
	 *            the model object get node
	 * @return the corresponding node in the tree for the given modelObject
	 */
	protected DefaultMutableTreeNode getNode(ModelObject modelObject)
	{
		// Only the last node put for an object is kept, so an object shown twice maps to its most
		// recent node.
		return nodesByModelObjects.get(modelObject);
	}

	/**
	 * Causes this node and all its ancestors to be repainted.
	 * 
	 * @param node
	 *            Tree Node
	 */
	protected void pathChanged(DefaultMutableTreeNode node)
	{
		if (node == null) {
			return;
		}
		// The path runs from the root down to the node, so every ancestor's label is recomputed.
		TreeNode[] nodes = node.getPath();
		for (int i = 0; i < nodes.length; i++) {
			treeModel.nodeChanged(nodes[i]);
		}
	}

	/**
	 * Applies the values of the current detail view.
	 * 
	 * @return True if all values are valid, false otherwise
	 */

	public boolean applyValuesInView()
	{
		// With no detail view there is nothing to apply, which counts as valid.
		if ((detailView != null) && !detailView.applyValues()) {
			return false;
		}
		return true;
	}

	/**
	 * Add a menu item to the given popup menu.
	 * 
	 * @param label
	 *            The label for the menu item
	 * @param popupMenu
	 *            The popup menu to be added to
	 * @param enabled
	 *            True if the menu item should be enabled
	 * @return The new menu item
	 */
	protected JMenuItem addPopupItem(String label, JPopupMenu popupMenu,
			boolean enabled)
	{
		JMenuItem itemNew = new JMenuItem(label);
		itemNew.setEnabled(enabled);
		itemNew.addActionListener(this);
		popupMenu.add(itemNew);
		return itemNew;
	}

	/**
	 * Add an enabled menu item to the given popup menu.
	 * 
	 * @param label
	 *            The label for the menu item
	 * @param popupMenu
	 *            The popup menu to be added to
	 * @return The new menu item
	 */
	protected JMenuItem addPopupItem(String label, JPopupMenu popupMenu)
	{
		return addPopupItem(label, popupMenu, true);
	}

	/**
	 * TreeSelectionListener. When choosing another element, the values of the
	 * current view are applied first. If they are valid, the view is changed
	 * to the selected node; otherwise the previous selection is restored.
	 */
	public void valueChanged(TreeSelectionEvent event)
	{
		// Any selection change first applies the values of the open detail view.
		ModelObject nodeData;

		if (!applyValuesInView()) {
			// The listener is removed while the previous selection is restored, so restoring it
			// does not run this method again.
			removeTreeSelectionListener(this);
			if (currentNode != null) {
				setSelectionPath(new TreePath(currentNode.getPath()));
			} else {
				clearSelection();
			}
			addTreeSelectionListener(this);

			mainFrame.getStatusBar().setError("Invalid values.");
			return;
		}

		mainFrame.getStatusBar().setMsg("");

		// Only reached when the values were applied, so currentNode always follows a successful
		// selection.
		currentNode = (DefaultMutableTreeNode) getLastSelectedPathComponent();

		if (currentNode != null) {
			nodeData = getModelObject(currentNode);

		} else {
			nodeData = null;

		}
		initViews(nodeData);
		// Rebuilds the detail view first, then notifies other listeners of the new selection,
		// which may be null.
		EventManager.fireEvent(new ModelChangeEvent(nodeData,
				ModelChangeEvent.TYPE_ACTIVATE, this));

	}

	/**
	 * Loads the dependents of the node that is about to be expanded.
	 * 
	 * @param event
	 *            TreeExpansionEvent
	 */
	public void treeWillExpand(TreeExpansionEvent event)
	{
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) event.getPath()
				.getLastPathComponent();
		ModelObject nodeData = (ModelObject) node.getUserObject();

		// Subclasses replace the placeholder child with the real dependents before the node opens.
		loadDependents(nodeData, node);
	}

	/**
	 * Do nothing now
	 * 
	 * @param event
	 *            TreeExpansionEvent
	 */
	public void treeWillCollapse(TreeExpansionEvent event)
	{
		// do nothing
	}

	/**
	 * Remove dummy node from parent, which was added as a placeholder to force
	 * the node to be expandable.
	 * 
	 * @param parentNode
	 *            the parend node in which dummynodes are removed
	 * @return boolean
	 */
	protected boolean removeDummyNode(DefaultMutableTreeNode parentNode)
	{
		// Removes the first child only when it is the only child and has no user object. Returns
		// true only in that case.
		if ((parentNode != null) && (parentNode.getChildCount() == 1)
				&& ((DefaultMutableTreeNode) parentNode.getFirstChild())
						.getUserObject() == null) {
			treeModel.removeNodeFromParent((DefaultMutableTreeNode) parentNode
					.getFirstChild());
			return true;
		}
		return false;
	}

	/**
	 * Add a list of children nodes onto parent node.
	 * 
	 * @param children
	 *            the new children of the parentnode
	 * @param parentNode
	 *            the parent node to which childrens should be added
	 * @param addDummy
	 *            add dummy
	 */
	protected void addChildren(Collection<? extends ModelObject> children,
			DefaultMutableTreeNode parentNode, boolean addDummy)
	{
		// A null collection adds nothing.
		if (children == null) {
			return;
		}
		Iterator<? extends ModelObject> iterator = children.iterator();
		while (iterator.hasNext()) {
			ModelObject child = (ModelObject) iterator.next();
			// Index -1 appends each child in the collection's order.
			insertChild(child, parentNode, -1, addDummy);
		}
	}

	/**
	 * Insert a model object into a tree node and add it as a child of the
	 * parent node. If requested, add a dummy tree node as a place holder for
	 * the children.
	 * 
	 * @param child
	 *            the model object to be inserted
	 * @param parentNode
	 *            The node to which the child should be added
	 * @param index
	 *            The index of the child in its parent's children
	 * @param addDummy
	 *            add dummy
	 */
	protected void insertChild(ModelObject child,
			DefaultMutableTreeNode parentNode, int index, boolean addDummy)
	{
		DefaultMutableTreeNode childNode = new DefaultMutableTreeNode(child);

		// A later insert of the same object replaces its map entry.
		nodesByModelObjects.put(child, childNode);
		// With -1 the node is appended directly, without a model event; any other index goes
		// through treeModel, so the view is notified.
		if (index == -1) {
			parentNode.add(childNode);
		} else {
			treeModel.insertNodeInto(childNode, parentNode, index);
		}
		if (addDummy) {
			childNode.add(new DefaultMutableTreeNode());
		}
	}

	/**
	 * Overwritten to implement ModelChangeListener. If a new object was
	 * created, put this object onto the parents's.
	 * 
	 * @param object
	 *            Create event in the tree
	 * @param parent
	 *            parent node
	 */
	public void handleCreate(ModelObject object, ModelObject parent)

	{
		DefaultMutableTreeNode parentNode = getNode(parent);
		// Creates under parents that have no node in this tree are ignored.
		if (parentNode == null) {
			return;
		}
		boolean addDummy = true; // leaf object types get no dummy child
		// The placeholder is dropped first, so the new node does not sit next to it.
		boolean hadDummy = removeDummyNode(parentNode);
		// The node takes the object's position among its parent's children, for example position 2
		// for children [a, b, object]. If the object is not listed there, it is appended after the
		// existing nodes.
		int index = ((parent.getChildren() == null) ? -1 : parent.getChildren()
				.indexOf(object));
		if (index == -1 || index > parentNode.getChildCount()) {
			index = parentNode.getChildCount();
		}

		// These types have no dependents in the tree, so they are shown without an expand handle.
		if (object instanceof ITable || object instanceof LovVariant
				|| object instanceof SqlStatement || object instanceof MetaApi
				|| object instanceof SubDrivingClass
				|| object instanceof SecureTable || object instanceof SecureRule) {
			addDummy = false;
		}

		insertChild(object, parentNode, index, addDummy);
		// A parent that was expanded while it had no children is drawn closed; its expansion is
		// passed on again so the new row shows. One that the tree closed when it loaded empty is
		// opened without loading its children again, since that would replace the row just inserted.
		TreePath parentPath = new TreePath(parentNode.getPath());
		if (isExpanded(parentPath) && parentNode.getChildCount() == 1) {
			fireTreeExpanded(parentPath);
		} else if (!hadDummy && parentNode.getChildCount() == 1) {
			removeTreeWillExpandListener(this);
			expandPath(parentPath);
			addTreeWillExpandListener(this);
		}
	}

	/**
	 * Overwritten to implement ModelChangeListener. If a model object is
	 * activated, its node is selected and the views are refreshed.
	 * 
	 * @param object
	 *            Tree node to be activated
	 * @param parent
	 *            parent of the activated object
	 */
	public void handleActivate(ModelObject object, ModelObject parent)
	{
		// Only the tree shown in the main frame reacts to activation.
		if (!isCurrentTree()) {
			return;
		}

		DefaultMutableTreeNode objectNode = getNode(object);
		if (object instanceof ITable) { // tables may exist multiple times
			DefaultMutableTreeNode parentNode = getNode(parent);
			if (parentNode != null) {
				// The last child that equals the object wins.
				for (int i = 0; i < parentNode.getChildCount(); i++) {
					DefaultMutableTreeNode childNode = (DefaultMutableTreeNode) parentNode
							.getChildAt(i);
					if (childNode.getUserObject() != null
							&& (childNode.getUserObject()).equals(object)) {
						objectNode = childNode;
					}
				}
			}
		}
		if (objectNode != null) {
			// The selection is set with this listener removed, so no values are applied and no
			// selection event is fired again.
			removeTreeSelectionListener(this);
			setSelectionPath(new TreePath(objectNode.getPath()));
			addTreeSelectionListener(this);
			scrollPathToVisible(new TreePath(objectNode.getPath()));
		} else if (object == null
				|| !(object instanceof ITable || object.getParent() instanceof ITable)) {
			removeTreeSelectionListener(this);
			clearSelection();
			addTreeSelectionListener(this);
		}
		// Set even when null, so currentNode follows the activated object.
		currentNode = objectNode;

		initViews(object);
	}

	/**
	 * Overwritten to implement ModelChangeListener. When model objects were
	 * changed, we want to make sure that changes are also shown in the metatree
	 * 
	 * @param object
	 *            ModelObject tobe updated
	 **/
	public void handleUpdate(ModelObject object)
	{
		DefaultMutableTreeNode objectNode;

		if (object instanceof Model) {
			// A change to the Model itself repaints the whole tree.
			treeDidChange();
		} else {
			// Update Node Text for changed ModelObject and all its parents
			objectNode = getNode(object);
			// Climbs the parent chain until a node is found, so a change to an object not shown in
			// the tree still refreshes its nearest shown ancestor.
			while (!(objectNode != null || object.getParent() == null)) {
				objectNode = getNode(object);
				object = object.getParent();
			}

			if (objectNode != null) {
				pathChanged(objectNode);
			}
		}
	}

	/**
	 * Delete/remove the selected object from the tree and the model.
	 */
	protected void deleteAction()
	{
		ModelObject modelObject = getModelObject(currentNode);
		// Only ChangeableObjects can be deleted.
		if (modelObject == null || !(modelObject instanceof ChangeableObject)) {
			return;
		}

		// The map entry is removed before the subclass removes the object from the model.
		DefaultMutableTreeNode node = nodesByModelObjects
				.remove(modelObject);
		if (removeObject((ChangeableObject) modelObject) && (node != null)) {
			// remove node from parent's children
			pathChanged((DefaultMutableTreeNode) node.getParent());
			((DefaultTreeModel) getModel()).removeNodeFromParent(node);
			currentNode = null;
			initViews(null);
		} else if (node != null) {
			nodesByModelObjects.put(modelObject, node);
		}
	}

	/**
	 * Overwritte this method. Removes the object from the data structure.
	 * 
	 * @param object
	 *            the ChangeableObject which should be removed
	 * @return boolean
	 */
	abstract protected boolean removeObject(ChangeableObject object);

	/**
	 * Implementation of ModelChangeListener. This MetaTree is a observer of the
	 * event.
	 * 
	 * @param modelObject
	 *            Object to be deleted
	 **/
	public void handleDelete(ModelObject modelObject)
	{
		// Ignores anything that is not a ChangeableObject, matching deleteAction.
		if (modelObject == null || !(modelObject instanceof ChangeableObject)) {
			return;
		}
		DefaultMutableTreeNode node = nodesByModelObjects
				.remove(modelObject);

		if (node != null) {

			// remove node from parent's children
			pathChanged((DefaultMutableTreeNode) node.getParent());
			// Removing a selected node changes the selection; without this, valueChanged would
			// apply values and rebuild views for a node that is being deleted.
			removeTreeSelectionListener(this);

			// A node that is already detached is not removed a second time.
			if (node.getParent() != null) {
				((DefaultTreeModel) getModel()).removeNodeFromParent(node);
			}
			addTreeSelectionListener(this);

			// The detail view is cleared only when the deleted node was the one shown.
			if (node == currentNode) {
				currentNode = null;
				initViews(null);
			}
		}
	}

	protected boolean isCurrentTree()
	{
		return mainFrame.getCurrentTree().equals(this);
	}

	public ModelObject getEntityToCopy()
	{
		return modelToCopy;
	}

}
