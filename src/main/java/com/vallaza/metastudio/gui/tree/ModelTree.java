package com.vallaza.metastudio.gui.tree;

import com.vallaza.amplatform.exception.AMException;
import com.vallaza.metastudio.MetaLogging;
import com.vallaza.metastudio.MetaStudio;
import com.vallaza.metastudio.MetaStudioVersion;
import com.vallaza.metastudio.event.EventManager;
import com.vallaza.metastudio.event.ModelChangeEvent;
import com.vallaza.metastudio.gui.MetaMainFrame;
import com.vallaza.metastudio.gui.actions.CreateRetrAutoEntities;
import com.vallaza.metastudio.gui.actions.MineDatabase;
import com.vallaza.metastudio.gui.detail.DetailViewFactory;
import com.vallaza.metastudio.gui.diagram.MetaDiagram;
import com.vallaza.metastudio.gui.dialog.CopyEntitiesEntitySubmitOptionsDlg;
import com.vallaza.metastudio.gui.dialog.RetrAutoEntitySubmitOptionsDlg;
import com.vallaza.metastudio.gui.wizard.InterimEntityTableWizard;
import com.vallaza.metastudio.gui.wizard.ModelWizard;
import com.vallaza.metastudio.model.ChangeableObject;
import com.vallaza.metastudio.model.Entity;
import com.vallaza.metastudio.model.Model;
import com.vallaza.metastudio.model.ModelObject;
import com.vallaza.metastudio.model.am.Application;
import com.vallaza.metastudio.model.am.ProductFamily;
import com.vallaza.metastudio.model.am.ProductFamilyVersion;
import com.vallaza.metastudio.model.am.Table;
import com.vallaza.metastudio.model.am.User;
import com.vallaza.metastudio.model.arc.ArcEntity;
import com.vallaza.metastudio.model.arc.ArcEntityTable;
import com.vallaza.metastudio.model.arc.ArcInterim;
import com.vallaza.metastudio.model.arc.ArcTable;
import com.vallaza.metastudio.model.arc.WhereClauseGenerator;
import com.vallaza.metastudio.util.EdmResourceBundle;
import com.vallaza.metastudio.util.MetaException;
import com.valmeto.ilm.mis.ide95.ILMProfilingFactory;
import com.valmeto.jasper.dao.PublishEntityDAO;
import com.valmeto.jasper.dao.impl.PublishEntityDAOImpl;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/**
 * Displays the Model Tree.
 */
public class ModelTree extends MetaTree {

	private static final long serialVersionUID = 1L;

	public static final String MENU_ADD_PF = "New Application"; //$NON-NLS-1$
	public static final String MENU_DEL_PF = "Delete Application"; //$NON-NLS-1$
	public static final String MENU_ADD_PFV = "New Application Version"; //$NON-NLS-1$
	public static final String MENU_DEL_PFV = "Delete Application Version"; //$NON-NLS-1$
	public static final String MENU_ADD_APP = "New Application Module"; //$NON-NLS-1$
	public static final String MENU_DEL_APP = "Delete Application Module"; //$NON-NLS-1$
	public static final String MENU_ADD_MOD = "Add Module"; //$NON-NLS-1$
	public static final String MENU_DEL_MOD = "Delete Module"; //$NON-NLS-1$
	public static final String MENU_ADD_ENT = "New Entity"; //$NON-NLS-1$
	public static final String MENU_COPY_ENT = "Copy Entity"; //$NON-NLS-1$
	public static final String MENU_PASTE_ENT = "Paste Entity"; //$NON-NLS-1$
	public static final String MENU_DEL_ENT = "Delete Entity"; //$NON-NLS-1$
	public static final String MENU_ADD_INT = "New Interim Table"; //$NON-NLS-1$
	public static final String MENU_DEL_INT = "Delete Interim Table"; //$NON-NLS-1$
	public static final String MENU_INS_TBL = "Insert Table"; //$NON-NLS-1$
	public static final String MENU_INS_TBL_INTERIM = "Insert table with where 1=1"; //$NON-NLS-1$
	public static final String MENU_ADD_CHILD_TABLE = "Add Child Tables..."; //$NON-NLS-1$
	public static final String MENU_DEL_TBL = "Remove Table"; //$NON-NLS-1$
	public static final String MENU_DEF_DRITBL = "Mark As Entity Driving Table..."; //$NON-NLS-1$
	public static final String MENU_MINE_BY_APPLICATION = "Mine By Applications..."; //$NON-NLS-1$
	public static final String MENU_COPY_ENTITIRS_FROM_PFV = "Copy Entities from Application Version"; //$NON-NLS-1$
	/**
	 * Compared exactly with the user's role to select the read-only menu.
	 */
	public static final String VIEWER_ROLE  = "OPERATOR"; //$NON-NLS-1$
	static final String MENU_FILE_PROFILE = "Profile from "; //$NON-NLS-1$

	
	private ProductFamilyVersion pfvToCopy = null;
	/**
	 * The last table id found by getTableIdFromName. It starts at 0, the same value written to
	 * clear an entity's driving table.
	 */
	private long entityDrivingTableId = 0;
	public static final String MENU_IMP_CONS = "Import Constraints"; //$NON-NLS-1$
	public static final String MENU_SHOW_TREE = "View Transaction Object"; //$NON-NLS-1$
	public static final String MENU_VAL_ENT= "Validate Entity"; //$NON-NLS-1$
	
	private static final String MENU_SHOW_RETR_TBLS = "Generate Retirement Entities"; //$NON-NLS-1$
	
	/**
	 * Constructor for ModelTree
	 * Creates the top node as model name.
	 *
	 * @param model - The model used as top node of the tree.
	 * @param diagram - The UI diagram that is managed by this tree.
	 * @param mainFrame - The UI main frame that is managing this tree.
	 */
	public ModelTree(Model model, MetaDiagram diagram, MetaMainFrame mainFrame) throws MetaException {
		super(model, diagram, mainFrame);
	}
	
	/**
	 * Loads the dependent object nodes of the given node object.
	 * @param parent - The parent object to load children nodes.
	 * @param parentNode - The tree node object that will contain the children nodes.
	 */
	protected void loadDependents(ModelObject parent, DefaultMutableTreeNode parentNode) 
	{
		// add/remove the dummy node depending on whether the current node will have or not children
		if (parent instanceof ArcEntity) {
			ArcEntity entity = (ArcEntity) parent;
			// An entity keeps its dummy node unless it has more than one child, so it still shows
			// as expandable. Every other parent loses the dummy node here.
			if (entity.getChildren() != null && entity.getChildren().size() > 1)
				removeDummyNode(parentNode);
		} 
		else 
		{
			removeDummyNode(parentNode);
		}
		
	
		if (parent != null) {
			
			try {
				mainFrame.setWaitCursor();
				
				
				// Interim and table nodes are leaves: their children are cleared and nothing is
				// loaded. The return still runs the finally block, so the cursor is reset.
				if (parent instanceof ArcInterim || parent instanceof com.vallaza.metastudio.model.am.Table
						|| parent instanceof ArcTable) {
					parentNode.removeAllChildren();
					return;
				}

				// Load the dependents of the parent if they have not been loaded yet
				if (!parent.isDependentsLoaded())
					parent.loadDependents();

				List<ArcEntity> entities;
				// Loads all Entities
				if (parent instanceof Application) {
					// Reading, reloading and rebuilding the children happen under the tree's lock,
					// so two loads do not interleave their node changes. An empty entity list
					// triggers one reload; if it is still empty, the node ends with no children.
					synchronized (this) {
						entities = ((Application) parent).getEntities();
						if (entities == null || entities.size() == 0) {
							((Application) parent).loadDependents();
							entities = ((Application) parent).getEntities();
						}
						parentNode.removeAllChildren();
						addChildren(entities, parentNode, true);
						treeModel.nodeStructureChanged(parentNode);
					}
				}

				// Loads interim tables and non arc tables of an Entity
				if (parent instanceof ArcEntity) {
					List interims, tables;

					synchronized (this) {
						interims = ((ArcEntity) parent).getInterims();
						// Interims are sorted and placed ahead of the entity's plain tables, so
						// the tree shows interims first.
						Collections.sort(interims);
						tables = new ArrayList(interims);
						tables.addAll(((ArcEntity) parent).getTables());

						// With neither interims nor tables, dependents are reloaded once and the
						// lists rebuilt. This second pass is not sorted.
						if (tables.size() == 0) {
							((ArcEntity) parent).loadDependents();
							tables = new ArrayList(((ArcEntity) parent).getInterims());
							tables.addAll(((ArcEntity) parent).getTables());
						}
						parentNode.removeAllChildren();
						addChildren(tables, parentNode, false);
						treeModel.nodeStructureChanged(parentNode);
					}
				}

			} catch (MetaException ex) {
				// Load failures are reported and logged, not rethrown. A failed load leaves the
				// node's children as they were, apart from the dummy node already removed above.
				mainFrame.showExceptionMessage("Error while creating model tree: " + ex.getMessage());
				MetaLogging.error(AMException.getStackTrace(ex));
			} finally {
				mainFrame.setDefaultCursor();
			}
		}
	}

	/**
	 * Loads the view data required for diagram and details views.
	 * 
	 * @param modelObject The object used to get data for views.
	 */
	protected void loadViewData(ModelObject modelObject) 
	{
		if (modelObject != null) {
			// Children are loaded into the selected node when it holds modelObject; the entity of a
			// selected child only loads its data for the diagram below.
			if (getModelObject(currentNode) == modelObject)
				loadDependents(modelObject, currentNode);
			// Load the diagram objects only if the current object is an entity not already shown in the diagram
			if (modelObject instanceof ArcEntity && !isActiveEntity(modelObject)) {
				//If the object is archEntity then load dependent objects for the diagram
				ArcEntity arcEntity = (ArcEntity) modelObject;
				try {
					mainFrame.setWaitCursor();
					//load dependents for diagram will load all the children objects of ArcEntity if not already loaded
					arcEntity.loadDependentsForDiagram();
				} catch (Exception e) {
					mainFrame.showExceptionMessage("Error while loading diagram: " + e.getMessage());
					MetaLogging.error(AMException.getStackTrace(e));
				} finally {
					mainFrame.setDefaultCursor();
				}
			}
		}
	}

	/**
	 * Initializes the detail and entity views by passing the current selected object from the tree.
	 * 
	 * @param modelObject -
	 *            The object to be used to load the parents and also to initialize the details and entity views.
	 */
	protected void initViews(ModelObject modelObject) {

		// If null load the data for view
		loadViewData(modelObject);
		ArcEntity diagramObject = null;

		// if object is instance of table
		if (modelObject instanceof Table && currentNode != null) {
			ModelObject obj = getModelObject((DefaultMutableTreeNode) currentNode.getParent());
			if (obj instanceof ArcEntity) {
				diagramObject = (ArcEntity) obj;
			}

		} else {
			ModelObject obj = modelObject;
			//Search for the parent Arch entity object for the given model object 
			while (obj != null) {
				if (obj instanceof ArcEntity) {
					diagramObject = (ArcEntity) obj;
					break;
				}
				obj = obj.getParent();
			}
			
		}

		//If the selected object is not an Arch Entity then just initialize disgram with empty model 
		if (diagramObject == null) {
			// Clear the diagram unless the root node itself was selected
			if (currentNode != null || modelObject == null)
				diagram.init();
		} 
		//If the selected object is an Arch Entity, load the disgram for the entity being selected in the tree  
		else if (diagramObject != diagram.getParentEntity()) {
			
			// Reached only when the diagram shows a different entity. When a child was selected,
			// the entity's own view data is loaded before the diagram is built from it.
			if (diagramObject != modelObject)
				loadViewData(diagramObject);
			
			try {
				
				mainFrame.setWaitCursor();
				
				if (MetaStudioVersion.getInstance().isDiagramEnabled()) {
					diagram.init(diagramObject);
				}
			} 
			finally {
				mainFrame.setDefaultCursor();
			}
		}

		// Create a detail view for the selected object and set it into the main frame.		
		detailView = DetailViewFactory.getTabbedPane(modelObject, mainFrame);
		mainFrame.setDetailView(detailView);
		
		// For updating the status bar of the window.
		pathChanged(currentNode);

		mainFrame.getMetaMenuBar().changeMenuItemsFor(3);
	}

	/**
	 * Returns the name of the tree. Used for the menu navigation window.
	 *
	 * @return - The name of the tree to display in the navigation window.
	 */
	public String getName() {
		return "ModelTree"; //$NON-NLS-1$
	}

	/**
	 * Removes the selected interim table from its parent Archive Entity and from the tree.
	 */
	protected void deleteInterimFromEntity() {
		ModelObject modelObject = getModelObject(currentNode);
		DefaultMutableTreeNode curNode = null;
		if (modelObject != null && modelObject instanceof ArcInterim) {
			// When the parent tree node carries no model object, the node registered for this
			// interim in nodesByModelObjects is used instead. An interim parent is then replaced
			// by its own parent.
			ModelObject parentObject = getModelObject((DefaultMutableTreeNode) currentNode.getParent());
			if (parentObject == null) {
				curNode = nodesByModelObjects.get(modelObject);
				parentObject = getModelObject((DefaultMutableTreeNode) curNode.getParent());
				System.out.println("deleteInterimFromEntity()1: " + curNode + " : parent: " + parentObject); //$NON-NLS-1$ //$NON-NLS-2$
				if (parentObject instanceof ArcInterim) {
					parentObject = parentObject.getParent();
					System.out.println("deleteInterimFromEntity()2: " + curNode + " : parent: " + parentObject); //$NON-NLS-1$ //$NON-NLS-2$
				}
			} else {
				curNode = currentNode;
			}

			if (parentObject != null && parentObject instanceof ArcEntity) {

				ArcInterim deletedInterim = (ArcInterim) modelObject;
				ArcEntity entity = (ArcEntity) parentObject;
				List<ArcInterim> interimList = new ArrayList<ArcInterim>();
				interimList = entity.getInterims();

				// i tracks the position in the entity's interim list. The first interim whose name
				// matches ignoring case is removed at that position, and the method returns at
				// once, so at most one interim is removed and iteration stops once the list has
				// changed.
				int i = 0;
				for (ArcInterim interim : interimList) {
					if (interim.getName().equalsIgnoreCase(deletedInterim.getName())) {

						entity.removeInterim(i);

						entity.setChangedItself(true);
						nodesByModelObjects.remove(deletedInterim);
						System.out.println("before removal from parent : currentNode=" + curNode); //$NON-NLS-1$
						// removeInterim's delete event has already taken the node out (handleDelete)
						if (curNode.getParent() != null)
							((DefaultTreeModel) getModel()).removeNodeFromParent(curNode);
						System.out.println("after removal from parent : currentNode=" + curNode); //$NON-NLS-1$
						// currentNode is cleared before initViews(null), so initViews clears the
						// diagram and shows the detail view for no object.
						currentNode = null;
						initViews(null);

						return;
						
					}
					i++;
				}
			}
		}

	}

	/*
	 * This method is used for deletion of the Interims from the Archive Entity after selection for the Interim
	 *  from the Model Tree view.
	 */
	public void deleteInterim() {
		ModelObject modelObject = getModelObject(currentNode);

		if (modelObject != null && modelObject instanceof ArcInterim) {
			ModelObject parentObject = getModelObject((DefaultMutableTreeNode) currentNode.getParent());
					
			if (parentObject != null && parentObject instanceof ArcEntity) {

				ArcInterim deletedInterim = (ArcInterim) modelObject;
				ArcEntity entity = (ArcEntity) parentObject;
				// The interim leaves the entity and is marked deleted, and the entity is flagged
				// changed; only then are the map entry and tree node dropped. Only the direct
				// parent node is consulted, and any other parent is just logged.
				entity.removeInterim(deletedInterim);
				deletedInterim.setDeleted();
				entity.setChangedItself(true);
				nodesByModelObjects.remove(deletedInterim);
				((DefaultTreeModel) getModel()).removeNodeFromParent(currentNode);

				currentNode = null;
				initViews(null);

			} else {
				System.out.println("ParentObject Of CurrentNode" + currentNode + "-->" + parentObject); //$NON-NLS-1$ //$NON-NLS-2$
			}
			
		}

	}

	/*
	 * This method is used for deletion of the Tables from the Archive Entity after selection for the respective Table
	 *  from the Model or Arch Tree view.
	 */
	public void deleteTableFromEntity() {
		ModelObject modelObject = getModelObject(currentNode);

		if (modelObject != null && modelObject instanceof com.vallaza.metastudio.model.am.Table) {
			ModelObject parentObject = getModelObject((DefaultMutableTreeNode) currentNode.getParent());
			if (parentObject == null) {
				DefaultMutableTreeNode curNode = (DefaultMutableTreeNode) getSelectionPath().getParentPath().getLastPathComponent();
				parentObject = getModelObject(curNode);
				System.out.println("deleteTableFromEntity(): " + curNode + " : parent: " + parentObject); //$NON-NLS-1$ //$NON-NLS-2$
				if (parentObject instanceof ArcInterim) {
					System.out.println("object is instance of interim"); //$NON-NLS-1$
					parentObject = parentObject.getParent();
				}
			}

			if (parentObject != null && parentObject instanceof ArcEntity) {

				com.vallaza.metastudio.model.am.Table table = (com.vallaza.metastudio.model.am.Table) modelObject;
				
				boolean hasAccessRole = false;
				ArcEntity entity = (ArcEntity) parentObject;
				// The entity table is matched by table and schema name among the entity's local
				// entity tables. With no local match, the table is looked up among all entity
				// tables.
				ArcEntityTable entityTable = entity.getEntityTableByNameLocal(table.getName(),table.getParentSchema().getName());
				PublishEntityDAO publishEntityDao = new PublishEntityDAOImpl();
				ArrayList<String> accessRoles = publishEntityDao.getAccessRoleForEntity(entity.getId());
				
				if(accessRoles!=null && accessRoles.size()>0)//the entity has access roles assigned
				{
					hasAccessRole = true;
				}	
				
				if (entityTable != null) {
					boolean successFlag = true;
					//means that this tables has been seen on the Access Entity
					if(hasAccessRole)
					{
						// With access roles, the published entity is updated first. If that call
						// fails, an error is shown and the model and tree are left untouched.
						successFlag = publishEntityDao.deleteTableFromAccessEntity(entity.getSuperParentProductFamilyVersion().getId(),
								entity.getId(), entityTable.getName(), entityTable.getSchemaName());
						
						if(!successFlag){
							mainFrame.showErrorMessage("The table cannot be removed from visualization because of an internal exception");
						}	
					}	
					
					if(successFlag)
					{
						entity.removeEntityTable(entityTable, true);
						entity.setChangedItself(true);
						nodesByModelObjects.remove(table, currentNode);
						((DefaultTreeModel) getModel()).removeNodeFromParent(currentNode);

						currentNode = null;
						initViews(null);

						// Removing the driving table resets the entity's driving table id to 0.
						// This runs after the views are reset.
						if (table.getIdAsInt() == entity.getEntityDrivingTableId()) {
							entity.setEntityDrivingTableId(0);
							entity.setChangedItself(true);
						}
						
					}
				} else {
					// A table that is not a local entity table but still appears among all entity
					// tables is kept, and an error is shown. Only a table found in neither is
					// removed through removeTable.
					entityTable = entity.getEntityTableByNameAll(table.getName(),table.getParentSchema().getName());
					
					boolean successFlag = true;
					
					if (entityTable == null) {
						if(hasAccessRole)
						{
							// Here the publish call uses the table's own name and schema, since
							// there is no entity table to read them from.
							successFlag = publishEntityDao.deleteTableFromAccessEntity(entity.getSuperParentProductFamilyVersion().getId(),
									entity.getId(), table.getName(), table.getParentSchema().getName());
							
							if(!successFlag){
								mainFrame.showErrorMessage("The table cannot be removed because of an internal exception");
							}
						}	
						
						if(successFlag)
						{
							entity.removeTable(table);
							entity.setChangedItself(true);
							nodesByModelObjects.remove(table, currentNode);
							((DefaultTreeModel) getModel()).removeNodeFromParent(currentNode);		
							currentNode = null;
							initViews(null);
						}
							
					} else {
						mainFrame.showErrorMessage("The table can not be removed because one or more Interim tables rely on it.");
					}

				}
			} else {
				System.out.println("ParentObject Of CurrentNode" + currentNode + "-->" + parentObject); //$NON-NLS-1$ //$NON-NLS-2$
			}
			
		}

	}

    
	/*
	 * This method is used for deletion of the Tables from the Archive Entity after selection for the respective 
	 * Table from the Model Tree view.
	 */
	public void deleteTableFromEntityRevised() {
		// Same steps as deleteTableFromEntity but with no publish DAO call; only the model and
		// tree change.
		ModelObject modelObject = getModelObject(currentNode);
		modelObject.getParent();

		if (modelObject != null && modelObject instanceof com.vallaza.metastudio.model.am.Table) {
			ModelObject parentObject = getModelObject((DefaultMutableTreeNode) currentNode.getParent());
			if (parentObject == null) {
				DefaultMutableTreeNode curNode = nodesByModelObjects.get(modelObject);
				parentObject = getModelObject((DefaultMutableTreeNode) curNode.getParent());
				System.out.println("deleteTableFromEntity(): " + curNode + " : parent: " + parentObject); //$NON-NLS-1$ //$NON-NLS-2$
				if (parentObject instanceof ArcInterim) {
					System.out.println("object is instance of interim"); //$NON-NLS-1$
					parentObject = parentObject.getParent();
				}
			}

			if (parentObject != null && parentObject instanceof ArcEntity) {

				com.vallaza.metastudio.model.am.Table table = (com.vallaza.metastudio.model.am.Table) modelObject;

				ArcEntity entity = (ArcEntity) parentObject;
				ArcEntityTable entityTable = entity.getEntityTableByNameLocal(table.getName(),table.getParentSchema().getName());
				
				if (entityTable != null) {
					entity.removeEntityTable(entityTable, true);
					entity.setChangedItself(true);

					nodesByModelObjects.remove(table);

					((DefaultTreeModel) getModel()).removeNodeFromParent(currentNode);

					currentNode = null;
					initViews(null);

					if (table.getIdAsInt() == entity.getEntityDrivingTableId()) {
						entity.setEntityDrivingTableId(0);
						entity.setChangedItself(true);
					}

				} else {
					entityTable = entity.getEntityTableByNameAll(table.getName(),table.getParentSchema().getName());
					if (entityTable == null) {
						entity.removeTable(table);
						entity.setChangedItself(true);
						nodesByModelObjects.remove(table);

						((DefaultTreeModel) getModel()).removeNodeFromParent(currentNode);

						currentNode = null;
						initViews(null);

					} else {
						mainFrame.showErrorMessage("The table can not be removed because one or more Interim tables rely on it.");
					}

				}
			} else {
				System.out.println("ParentObject Of CurrentNode" + currentNode + "-->" + parentObject); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
	}

	/**
	 * Creates the tree specific pop up menu.
	 * @param modelObject - the object in which the tree node was right clicked.
	 * @return - The pop up menu.
	 */
	protected JPopupMenu createPopupMenu(ModelObject modelObject) {
		
		// It is needed in separate object so it can be enabled/disabled.
		JPopupMenu popupMenu = new JPopupMenu();

		//Get th User object to check if it is an Operator
		User user = User.getInstance();
		//Operator should not be able to perform Add and delete operations.
		if (	user.getRole().equals(VIEWER_ROLE))
		{
			//Below are the pop up menu items to be added if the User is an OPERATOR.
			//Right click on a ProductFamily adds below pop up menu items
			if (modelObject == null) 
				addPopupItem(MENU_ADD_PF, popupMenu, false);
			
			else if (modelObject instanceof ProductFamily) 
			{
				addPopupItem(MENU_ADD_PFV, popupMenu, false);
				addPopupItem(MENU_DEL_PF, popupMenu, false);
			}
			
			//Right click on a ProductFamilyVersion adds below pop up menu items
			else if (modelObject instanceof ProductFamilyVersion) 
			{
				// For the viewer role every item is added with false, which keeps the menu layout
				// without offering the actions. Only the profiling items are added with true.
				addPopupItem(MENU_SHOW_RETR_TBLS, popupMenu, false);
				addPopupItem(MENU_ADD_APP, popupMenu, false);
				addPopupItem( MENU_MINE_BY_APPLICATION, popupMenu, false );
				addPopupItem( MENU_COPY_ENTITIRS_FROM_PFV, popupMenu, false );
				Map<String, List<String>> adapters = ILMProfilingFactory.getService().getAvailableProfilingAdapters();

			    for (final String adapterName : adapters.keySet())
			    {

			    	final String menuName = EdmResourceBundle.getMessage(adapterName);
			    	
				    // MENU_FILE_PROFILE already ends in a space and another is added, so labels
				    // read "Profile from  <name>" with two spaces. No branch of actionPerformed
				    // compares against these labels.
				    addPopupItem( MENU_FILE_PROFILE+ " "+menuName, popupMenu, true );
			    }
				addPopupItem(MENU_DEL_PFV, popupMenu, false);
			}
			
			//Right click on a Application adds below pop up menu items
			else if (modelObject instanceof Application) {
				addPopupItem(MENU_DEL_APP, popupMenu, false);
				addPopupItem(MENU_ADD_ENT, popupMenu, false);
				addPopupItem(MENU_PASTE_ENT, popupMenu, false);
			}	
			//Right click on a ArchiveEntity adds below pop up menu items
			else if (modelObject instanceof ArcEntity) {
				addPopupItem(MENU_ADD_INT, popupMenu, false);
				addPopupItem(MENU_INS_TBL, popupMenu, false);
				addPopupItem(MENU_INS_TBL_INTERIM, popupMenu, false);
				addPopupItem(MENU_COPY_ENT, popupMenu, false);
				addPopupItem(MENU_DEL_ENT, popupMenu, false);
			} 
			else if (modelObject instanceof ArcInterim) {
				addPopupItem(MENU_DEL_INT, popupMenu, false);
			} else if (modelObject instanceof com.vallaza.metastudio.model.am.Table) {

				addPopupItem(MENU_DEL_TBL, popupMenu, false);

				addPopupItem(MENU_DEF_DRITBL, popupMenu, false);
				
			} 
		}
		else
		{
			User.getInstance();
			// Other roles get the security-group menu when at least one object is assigned to the
			// user, and the plainer menu otherwise.
			if(User.getAccessibleObject().isAtleastOneObjectAssigned())
			{
				System.out.println("Adding ...... "+"with sec grps"); //$NON-NLS-1$ //$NON-NLS-2$
				popupMenu = createPopupMenuForSecGrps(modelObject);
			}
			else
			{
				System.out.println("Adding ...... "+"with no sec grps"); //$NON-NLS-1$ //$NON-NLS-2$
				popupMenu = createPopupMenuWithNoSecGrps(modelObject);
			}
		}
		return popupMenu;
	}
	
	/**
	 * Creates the tree specific pop up menu.
	 * 
	 * @param modelObject - the object in which the tree node was right clicked.
	 * @return - The pop up menu.
	 */
	protected JPopupMenu createPopupMenuForSecGrps(ModelObject modelObject) 
	{
		// It is needed in separate object so it can be enabled/disabled.
		JPopupMenu popupMenu = new JPopupMenu();
		User.getInstance();
		
		if (modelObject == null) 
		{	
			// Creating applications here is limited to administrators.
			addPopupItem(MENU_ADD_PF, popupMenu,User.getInstance().isAdmin());
		}
		//Right click on a ProductFamily adds below pop up menu items
		else if (modelObject instanceof ProductFamily) 
		{
			addPopupItem(MENU_ADD_PFV, popupMenu, !modelObject.isBlocked() && User.getInstance().isAdmin());
			addPopupItem(MENU_DEL_PF, popupMenu, !modelObject.isBlocked() && User.getInstance().isAdmin());
		}
		//Right click on a ProductFamilyVersion adds below pop up menu items
		else if (modelObject instanceof ProductFamilyVersion) 
		{

			addPopupItem(MENU_SHOW_RETR_TBLS, popupMenu, !modelObject.isBlocked());
			addPopupItem(MENU_ADD_APP, popupMenu, !modelObject.isBlocked());
			
			// Despite its name, pfvId holds the id of the parent product family. For ids 1, 3 and
			// 7 the mining item is added with false; other ids use the two-argument form.
			long pfvId = ( (ProductFamilyVersion) modelObject).getParentProductFamily().getIdAsInt();
			if( pfvId == 1 || pfvId ==3 || pfvId == 7){
				addPopupItem( MENU_MINE_BY_APPLICATION, popupMenu, false );
			}else{
				addPopupItem( MENU_MINE_BY_APPLICATION, popupMenu);
			}
			addPopupItem( MENU_COPY_ENTITIRS_FROM_PFV, popupMenu, !modelObject.isBlocked() && User.getInstance().isAdmin() );
			addPopupItem(MENU_DEL_PFV, popupMenu, !modelObject.isBlocked() && User.getInstance().isAdmin());
			
		}
		//Right click on a Application adds below pop up menu items
		else if (modelObject instanceof Application) 
		{
			// An application's parent is cast to ProductFamilyVersion. Deleting the module follows
			// the version's blocked state, not the module's.
			ProductFamilyVersion pfv = (ProductFamilyVersion)modelObject.getParent();
			addPopupItem(MENU_DEL_APP, popupMenu, !pfv.isBlocked());
			addPopupItem(MENU_ADD_ENT, popupMenu, !modelObject.isBlocked());
			
			// A missing copy source is taken from the main frame's model tree. Paste is listed
			// only when a source exists. It is enabled when the version or module is assigned, or
			// when the user is an administrator.
			if(modelToCopy == null && mainFrame.getModelTree()!=null){
				modelToCopy = mainFrame.getModelTree().getEntityToCopy();
			}
			
	    	if(modelToCopy!=null){
	    		Application app = (Application)modelObject;
	    		addPopupItem(MENU_PASTE_ENT, popupMenu, (pfv.isPFVAssigned()||app.isAppAssigned() || User.getInstance().isAdmin()));
	    	}
		}
		//Right click on a ArchiveEntity adds below pop up menu items
		else if (modelObject instanceof ArcEntity) 
		{
			Application application = (Application) modelObject.getParent();
			ProductFamilyVersion pfv = (ProductFamilyVersion)application.getParent();
			addPopupItem(MENU_ADD_INT, popupMenu, !modelObject.isBlocked());
			addPopupItem(MENU_INS_TBL, popupMenu, !modelObject.isBlocked());
			// The insert-with-where item appears only for entities with a negative id.
			if(((ArcEntity)modelObject).getIdAsInt() < 0)
			{
				addPopupItem(MENU_INS_TBL_INTERIM, popupMenu, !modelObject.isBlocked());
			}
			
			addPopupItem(MENU_COPY_ENT, popupMenu, (pfv.isPFVAssigned()||application.isAppAssigned() || User.getInstance().isAdmin()));
			// Delete is enabled for an entity under an assigned module when the entity is not
			// blocked, and always in the internal version.
			addPopupItem(MENU_DEL_ENT, popupMenu, (application.isAppAssigned() && !modelObject.isBlocked())|| MetaStudio.isInternalVersion());
		} 
		else if (modelObject instanceof ArcInterim) 
		{
			ArcEntity entity =(ArcEntity) modelObject.getParent();
			//if the object is null then no checks are there so set it to be disabled
			if(entity!=null)
			{
				addPopupItem(MENU_DEL_INT, popupMenu, !entity.isBlocked());
			}
			else
			{
				addPopupItem(MENU_DEL_INT, popupMenu, false);
			}
			
		} 
		else if (modelObject instanceof com.vallaza.metastudio.model.am.Table) 
		{
			// Requires currentNode to be set. The parent is resolved as in the delete methods, and
			// the items read its blocked state, so it must not be null.
			ModelObject parentObject = getModelObject((DefaultMutableTreeNode) currentNode.getParent());
			if (parentObject == null) 
			{
				DefaultMutableTreeNode curNode = nodesByModelObjects.get(modelObject);
				parentObject = getModelObject((DefaultMutableTreeNode) curNode.getParent());
				if (parentObject instanceof ArcInterim) 
				{
					parentObject = parentObject.getParent();
				}
			}
			boolean enabled = parentObject instanceof ArcEntity && !((ArcEntity) parentObject).isBlocked() ;
			
			addPopupItem(MENU_DEL_TBL, popupMenu, !parentObject.isBlocked());

			addPopupItem(MENU_ADD_CHILD_TABLE, popupMenu, !parentObject.isBlocked());
			
			addPopupItem(MENU_DEF_DRITBL, popupMenu, !parentObject.isBlocked());

		} 
		else 
		{
			// Unlisted object types get null here, whereas createPopupMenuWithNoSecGrps returns an
			// empty menu.
			popupMenu = null;
		}
		
		return popupMenu;
	}

	/**
	 * Called when a menu is selected from the pop up menu.
	 * 
	 * @param e - The evet with the action for the selected menu.
	 */
	public void actionPerformed(ActionEvent e) {

		if (e.getActionCommand().equals(MENU_ADD_PF) 
				|| e.getActionCommand().equals(MENU_ADD_PFV)
				|| e.getActionCommand().equals(MENU_SHOW_RETR_TBLS)
				|| e.getActionCommand().equals(MENU_ADD_APP)
				|| e.getActionCommand().equals(MENU_ADD_ENT)
				|| e.getActionCommand().equals(MENU_ADD_INT)
				|| e.getActionCommand().equals(MENU_ADD_CHILD_TABLE)
				|| e.getActionCommand().equals(MENU_MINE_BY_APPLICATION)
				|| e.getActionCommand().equals(MENU_COPY_ENTITIRS_FROM_PFV)) 
		{

			// Nothing in this group runs unless applyValuesInView() returns true.
			if (applyValuesInView()) 
			{
				// With no node selected, the model itself is the current object, and the
				// application wizard is opened on it.
				ModelObject currentObject = (currentNode != null) ? getModelObject(currentNode) : mainFrame.getModel();

				if (e.getActionCommand().equals(MENU_ADD_PF)) 
				{ // open application wizard
				
					new ModelWizard((Model) currentObject, mainFrame, "Application Wizard");
				} 
				else if (e.getActionCommand().equals(MENU_ADD_PFV)) 
				{

					new ModelWizard((ProductFamily) currentObject, mainFrame,"Application Version Wizard");
				} 
				else if (e.getActionCommand().equals(MENU_SHOW_RETR_TBLS)) 
				{
					ModelObject mObj = getModelObject(currentNode);
					long selectedNode = mObj.getIdAsInt();
					// show the retirement auto entity parameter submit
					RetrAutoEntitySubmitOptionsDlg retrSubmitOptDlg = new RetrAutoEntitySubmitOptionsDlg(mainFrame, selectedNode);
					CreateRetrAutoEntities.runStandAloneRetrAutoEntCreation(retrSubmitOptDlg, mainFrame);
				} 
				else if (e.getActionCommand().equals(MENU_ADD_APP)) 
				{

					new ModelWizard((ProductFamilyVersion) currentObject, mainFrame,"Application Module Wizard");
				} 
				else if (e.getActionCommand().equals(MENU_MINE_BY_APPLICATION)) 
				{
					new MineDatabase( (ProductFamilyVersion) currentObject, mainFrame, true );
				} 
				else if (e.getActionCommand().equals(MENU_COPY_ENTITIRS_FROM_PFV)) 
				{
					ModelObject mObj = getModelObject(currentNode);
					ProductFamilyVersion pfv = (ProductFamilyVersion) mObj;
					List<Object[]> pfvs = new ArrayList<Object[]>();

					// Collects an [id, label] pair for every version of every product family under
					// the model. A family's dependents are loaded first when they are not loaded
					// yet.
					for (ModelObject mo1 : pfv.getParentProductFamily().getParent().getChildren()) 
					{
						ProductFamily pf = (ProductFamily)mo1;
						if (!pf.isDependentsLoaded()) 
						{
							try {
								// A failed load is only printed; the family's versions are still
								// listed if any are present.
								pf.loadDependents();
							} catch (MetaException e1) {
								e1.printStackTrace();
							}
							if (pf.getProductFamilyVersions() != null) {
								for (ProductFamilyVersion pfv1 : pf.getProductFamilyVersions()) {
									// Versions with an id of zero or less, or id 100, are left out
									// of the choice list. The selected version itself is not
									// excluded here.
									if (pfv1.getId() <= 0 || pfv1.getId().longValue() == 100L)
										continue;
									String text = pf.getMetaTreeName() + "-" + pfv1.getMetaTreeName();
									if (text.length() > 45) {
										String part1 = pf.getMetaTreeName();
										String part2 = pfv1.getMetaTreeName();
										// Labels over 45 characters are shortened part by part. A
										// family name over 30 becomes its first 29 characters plus
										// "..", and a version name over 15 becomes its first 9
										// plus "..". Example: names of 40 and 20 characters give
										// 61 in all, shortened to 31 + 1 + 11 = 43.
										if (part1.length() > 30)
											part1 = part1.substring(0, 29) + "..";
										if (part2.length() > 15)
											part2 = part2.substring(0, 9) + "..";

										text = part1 + "-" + part2;
									}
									pfvs.add(new Object[] { pfv1.getId(), text });
								}
							}
						}
						else
						{
							for (ModelObject versionObject : pf.getProductFamilyVersions()) 
							{
								ProductFamilyVersion pfv1 = (ProductFamilyVersion)versionObject;
								if (pfv1.getId() <= 0 || pfv1.getId().longValue() == 100L)
									continue;
								String text = pf.getMetaTreeName() + "-" + pfv1.getMetaTreeName();
								if (text.length() > 45) 
								{
									String part1 = pf.getMetaTreeName();
									String part2 = pfv1.getMetaTreeName();
									if (part1.length() > 30)
										part1 = part1.substring(0, 29) + "..";
									if (part2.length() > 15)
										part2 = part2.substring(0, 9) + "..";

									text = part1 + "-" + part2;
								}
								pfvs.add(new Object[] { pfv1.getId(), text });
								
							}
							
						}
					}

					
					new CopyEntitiesEntitySubmitOptionsDlg(mainFrame,pfvs,pfv.getIdAsInt());

				} 
				else if (e.getActionCommand().equals(MENU_ADD_ENT)) {

					Application app = (Application) currentObject;
					int entityCount = app.getArcEntities() == null ? 0 : app.getArcEntities().size();

					new ModelWizard(app, mainFrame, "Entity Wizard");

					// An entity list that has not grown after the wizard is taken as a cancel.
					// Otherwise the last entity in the list is treated as the new one and passed
					// to handleCreate.
					if (app.getArcEntities() == null || app.getArcEntities().size() <= entityCount) 
					{ // wizard cancelled
						return;
					}

					// Get the last created entity.
					ModelObject createdObject = app.getArcEntities().get(app.getArcEntities().size() - 1);
					handleCreate(createdObject, currentObject);
				}
				else if (e.getActionCommand().equals(MENU_ADD_INT)) 
				{
					ArcEntity entity = (ArcEntity) currentObject;
					new ModelWizard(entity, mainFrame, "Interim Table Wizard");
				}
				else if (e.getActionCommand().equals(MENU_ADD_CHILD_TABLE)) 
				{
					try {
					ModelObject obj = getModelObject((DefaultMutableTreeNode) currentNode.getParent());

					System.out.println("addChildTables(): " + currentNode + "<------ Parent Entity: ---->" + obj); //$NON-NLS-1$ //$NON-NLS-2$
					// When the parent node carries no model object, the parent in the path the user
					// chose is used (the table object is shared by the entities that hold it), and
					// an interim parent is replaced by its entity.
					if (obj == null) {

						DefaultMutableTreeNode curNode = (DefaultMutableTreeNode) getSelectionPath().getParentPath().getLastPathComponent();
						obj = getModelObject(curNode);

						if (obj instanceof ArcInterim) 
						{
							System.out.println("object is instance of interim"); //$NON-NLS-1$
							obj = obj.getParent();
						}
						System.out.println("addChildTables(): " + curNode + "<------ Parent Entity: ---->" + obj); //$NON-NLS-1$ //$NON-NLS-2$
					}

					ArcEntity arcEntity = null;
					if (obj instanceof ArcEntity) 
					{
						//For an interim table,find the parent entity in order to get the dependent objects
						//as __SRC table has the parent set to it but it does not have the dependent table because
						//of which this check is made here
						arcEntity = (ArcEntity) obj;
						WhereClauseGenerator whereClauseGenerator = new WhereClauseGenerator(mainFrame,arcEntity);
						whereClauseGenerator.addChildTables(currentObject);

					} else {
						System.out.println("Failed to add child tables: Invalid Parent Archive Entity "); //$NON-NLS-1$
					}
					
					}catch(Exception ex)
					{
						ex.printStackTrace();
						String message = ex.getMessage();
					
						// Exceptions without a message fall back to a fixed text before being
						// shown.
						if(message == null)
							message = "Error while adding child tables";
						
						JOptionPane.showMessageDialog(mainFrame, message, "Add Child Tables", JOptionPane.ERROR_MESSAGE);
					}
					
				}
			}
		} 
		else if (e.getActionCommand().equals(MENU_DEL_PF) || e.getActionCommand().equals(MENU_DEL_PFV)
				|| e.getActionCommand().equals(MENU_DEL_APP) || e.getActionCommand().equals(MENU_DEL_ENT)) 
		{
			// An entity with a legal hold count above zero is never deleted, and a null count
			// counts as none. This check runs before any confirmation.
			if (e.getActionCommand().equals(MENU_DEL_ENT) && getModelObject(currentNode) instanceof ArcEntity
					&& ((ArcEntity) getModelObject(currentNode)).getLegalHoldCount() != null
					&& ((ArcEntity) getModelObject(currentNode)).getLegalHoldCount().intValue() > 0) {
				mainFrame.showErrorMessage("The Entity " + getModelObject(currentNode) + //$NON-NLS-1$
								" cannot be deleted because of a Legal Hold(s).\nDelete the Legal Hold(s) and then delete the entity. "); //$NON-NLS-1$
				return;
			}
			
			// The prompt is the menu label, the object and a question mark, e.g. "Delete Entity
			// Orders?".
			if (mainFrame.showConfirmDeleteDialog(e.getActionCommand() + " " + getModelObject(currentNode) + '?')) {
				deleteAction();
			}
		} 
		else if (e.getActionCommand().equals(MENU_DEL_INT)) 
		{
			try 
			{
				if (mainFrame.showConfirmDeleteDialog(e.getActionCommand() + " " + getModelObject(currentNode) + '?')) 
				{

					// Interims are removed through the name-matching method, which also copes with
					// a parent node that has no model object.
					deleteInterimFromEntity();

				}

			} catch (Exception ex) {
				ex.printStackTrace();
				String message = ex.getMessage();

				if (message == null)
					message = "Error while deleting entity";

				JOptionPane.showMessageDialog(mainFrame, message, "Delete Interim", JOptionPane.ERROR_MESSAGE);
			}
		}  
		else if (e.getActionCommand().equals(MENU_INS_TBL)) 
		{
			if (applyValuesInView())
				mainFrame.getActions().insertEntityTable();
		}
		else if (e.getActionCommand().equals(MENU_INS_TBL_INTERIM)) 
		{
			if (applyValuesInView())
				new InterimEntityTableWizard(mainFrame, (ArcEntity)getModelObject(currentNode));
		}
		else if (e.getActionCommand().equals(MENU_DEL_TBL)) 
		{

			if (mainFrame.showConfirmDeleteDialog(e.getActionCommand() + " " + getModelObject(currentNode) + '?')) {
				deleteTableFromEntity();
			}

		} 
		else if (e.getActionCommand().equals(MENU_COPY_ENT)) 
		{
			// Copying stores only a reference; the entity is read again when pasted.
			modelToCopy = (ArcEntity)getModelObject(currentNode);
		} 
		else if (e.getActionCommand().equals(MENU_PASTE_ENT)) 
		{
			ModelObject object = getModelObject(currentNode);
			if (object instanceof Application) 
			{
				try 
				{
					Application app = (Application) object;
					// With nothing copied, or with something other than an ArcEntity, a
					// MetaException is thrown. In the empty case it is shown as "Error while
					// cloning entity: null (...)".
					ArcEntity clonedEntity = null;
					//only cloning of Archive Entities is allowed in ArchiveTree.
					if (modelToCopy instanceof ArcEntity) {
						clonedEntity = app.pasteEntity((ArcEntity) modelToCopy);

						EventManager.fireEvent(new ModelChangeEvent(clonedEntity, ModelChangeEvent.TYPE_ACTIVATE));
					}else{
						throw new MetaException("Only Copying Archive Entity is allowed in Archive Tree.");
					}

				} catch (MetaException ex) {
					mainFrame.showExceptionMessage("Error while cloning entity: " + modelToCopy + " (" + ex.getMessage() + ')');
					MetaLogging.error(AMException.getStackTrace(ex));
				}
			}
		} 
		else if (e.getActionCommand().equals(MENU_DEF_DRITBL)) {
			ModelObject currentObject = (currentNode != null) ? getModelObject(currentNode) : mainFrame.getModel();

			if (currentObject == null || !(currentObject instanceof com.vallaza.metastudio.model.am.Table))
				return;

			com.vallaza.metastudio.model.am.Table currentTable = (com.vallaza.metastudio.model.am.Table) currentObject;
			
			// The name matched is the table's toString(), compared ignoring case with each entity
			// table's getName().
			String tableName = currentObject.toString();
			
			currentTable.getParentSchema().getParentProductFamilyVersion();

			ModelObject obj = getModelObject((DefaultMutableTreeNode) currentNode.getParent());

			ArcEntity arcEntity = null;
			// The owning entity is found the same way as in the delete methods. If none is found,
			// arcEntity stays null, and the lookup below requires an entity.
			if (obj == null) 
			{
				DefaultMutableTreeNode curNode = nodesByModelObjects.get(currentObject);

				obj = getModelObject((DefaultMutableTreeNode) curNode.getParent());

				if (obj instanceof ArcInterim) 
				{
					System.out.println("object is instance of interim"); //$NON-NLS-1$
					obj = obj.getParent();

				}
			}
			if (obj instanceof ArcEntity) 
			{
				arcEntity = (ArcEntity) obj;
			}
			// The id is also kept in entityDrivingTableId. With no match, 0 is set on the entity.
			entityDrivingTableId = getTableIdFromName(arcEntity, tableName);

			arcEntity.setEntityDrivingTableId(entityDrivingTableId);
		
			arcEntity.setChangedItself(true);
			
		}

	}
	/**
	 * Handles additional functionality after the object has been created. This is called by the wizards after object creation.
	 * 
	 * @param object The created object.
	 * @param parent The parent of the created object.
	 */
	public void handleCreate(ModelObject object, ModelObject parent) {

		// refresh the diagram if the parent entity is the one currently shown
		if (isActiveEntity(parent)) {
			// need to add to diagram if parent of interim table is loaded in diagram
			if (object instanceof com.vallaza.metastudio.model.am.Table) {
				com.vallaza.metastudio.model.am.Table table = (com.vallaza.metastudio.model.am.Table) object;
				// A new table's diagram dependents are loaded against the entity's tables, only
				// when not loaded yet. Failures are reported, and the diagram is still rebuilt.
				if (!table.isDependentsLoaded()) {
					try {
						table.loadDependentsForDiagram(((Entity) parent).getTables());
					} catch (Exception e) {
						mainFrame.showExceptionMessage("Error while loading diagram: " + e.getMessage());
						MetaLogging.error(AMException.getStackTrace(e));
					}
				}
			}
			if (MetaStudioVersion.getInstance().isDiagramEnabled()) {
				// Rebuilding the diagram makes the new object appear in the entity already shown.
				diagram.init((ArcEntity) parent);
			}
		}
		
		// The base handling runs in every case, after any diagram refresh.
		super.handleCreate(object, parent);
	}

	private boolean isActiveEntity(ModelObject object) {
		// Uses an identity comparison, and null never counts as active, even when the diagram
		// shows no entity.
		return object != null && diagram.getParentEntity() == object;
	}


	/* 
	 * @see com.vallaza.metastudio.gui.tree.MetaTree#removeObject(com.vallaza.metastudio.model.ChangeableObject)
	 */
	protected boolean removeObject(ChangeableObject object) {
		// Always reports success. The object is detached from its model parent only; no tree node
		// is changed here.
		object.getParent().removeChild(object);
		
		return true;
	}


	/**
	 * Looks up the id of the entity table with the given name; returns 0 if none matches.
	 * @param entity - the entity whose tables are searched
	 * @param tableName - the table name, compared ignoring case
	 * @return the id of the matching table
	 */
	
	public long getTableIdFromName(ArcEntity entity, String tableName) {
		entityDrivingTableId = 0;
		Iterator<com.vallaza.metastudio.model.am.Table> tablesItr = entity.getTables().iterator();
		while(tablesItr.hasNext()){
			com.vallaza.metastudio.model.am.Table table = tablesItr.next();
			if(table.getName().equalsIgnoreCase(tableName)){
				// The first match wins. The field is written as a side effect.
				entityDrivingTableId = table.getIdAsInt();
				break;
			}
		}
		return entityDrivingTableId;
	}

	public DefaultMutableTreeNode getTreeNode(ModelObject object) {
		return getNode(object);
	}

	public HashMap<ModelObject, DefaultMutableTreeNode> getNodesByModelObjects() {
	
		// Returns the field itself, so changes through it alter the tree's node lookup.
		return nodesByModelObjects;
	}
	
	/**
	 * Like createPopupMenuForSecGrps but with no administrator or assignment checks. Items follow
	 * only blocked states, and unlisted types get an empty menu.
	 */
	protected JPopupMenu createPopupMenuWithNoSecGrps(ModelObject modelObject) 
	{
		
		// It is needed in separate object so it can be enabled/disabled.
		JPopupMenu popupMenu = new JPopupMenu();
		User.getInstance();
		
		if (modelObject == null) 
		{	
			addPopupItem(MENU_ADD_PF, popupMenu);
		}
		//Right click on a ProductFamily adds below pop up menu items
		else if (modelObject instanceof ProductFamily) 
		{
			addPopupItem(MENU_ADD_PFV, popupMenu);
			addPopupItem(MENU_DEL_PF, popupMenu, !modelObject.isBlocked());
		}
		//Right click on a ProductFamilyVersion adds below pop up menu items
		else if (modelObject instanceof ProductFamilyVersion) 
		{

			addPopupItem(MENU_SHOW_RETR_TBLS, popupMenu);
			addPopupItem(MENU_ADD_APP, popupMenu);
			
			long pfvId = ( (ProductFamilyVersion) modelObject).getParentProductFamily().getIdAsInt();
			if( pfvId == 1 || pfvId ==3 || pfvId == 7)
			{
				addPopupItem(MENU_MINE_BY_APPLICATION, popupMenu, false);
			}
			else
			{
				addPopupItem(MENU_MINE_BY_APPLICATION, popupMenu);
			}
			
			addPopupItem(MENU_COPY_ENTITIRS_FROM_PFV, popupMenu, true);
			addPopupItem(MENU_DEL_PFV, popupMenu, !modelObject.isBlocked());
			
		}
		//Right click on a Application adds below pop up menu items
		else if (modelObject instanceof Application) 
		{
			addPopupItem(MENU_DEL_APP, popupMenu, !modelObject.isBlocked() );
			addPopupItem(MENU_ADD_ENT, popupMenu);
			
			if(modelToCopy == null && mainFrame.getModelTree()!=null)
			{
				modelToCopy = mainFrame.getModelTree().getEntityToCopy();
			}
			
	    	// Paste is always listed, and it is enabled only once something has been copied.
	    	addPopupItem(MENU_PASTE_ENT, popupMenu, (modelToCopy!= null));
	    		
		}
		//Right click on a ArchiveEntity adds below pop up menu items
		else if (modelObject instanceof ArcEntity) 
		{
			addPopupItem(MENU_ADD_INT, popupMenu, !modelObject.isBlocked());
			addPopupItem(MENU_INS_TBL, popupMenu, !modelObject.isBlocked());
			if(((ArcEntity)modelObject).getIdAsInt() < 0)
			{
				addPopupItem(MENU_INS_TBL_INTERIM, popupMenu, !modelObject.isBlocked());
			}
			
			addPopupItem(MENU_COPY_ENT, popupMenu);
			addPopupItem(MENU_DEL_ENT, popupMenu, !modelObject.isBlocked());
		} 
		else if (modelObject instanceof ArcInterim) 
		{
			addPopupItem(MENU_DEL_INT, popupMenu, !modelObject.isBlocked() );
		} 
		else if (modelObject instanceof com.vallaza.metastudio.model.am.Table) 
		{
			ModelObject parentObject = getModelObject((DefaultMutableTreeNode) currentNode.getParent());
			if (parentObject == null) 
			{
				DefaultMutableTreeNode curNode = nodesByModelObjects.get(modelObject);
				parentObject = getModelObject((DefaultMutableTreeNode) curNode.getParent());
				if (parentObject instanceof ArcInterim) 
				{
					System.out.println("object is instance of interim"); //$NON-NLS-1$
					parentObject = parentObject.getParent();
				}
			}
			// Table items need an unblocked ArcEntity parent; any other parent disables them.
			boolean enabled = parentObject instanceof ArcEntity && !((ArcEntity) parentObject).isBlocked() ;
			
			addPopupItem(MENU_DEL_TBL, popupMenu, enabled);

			addPopupItem(MENU_ADD_CHILD_TABLE, popupMenu, enabled);
			
			addPopupItem(MENU_DEF_DRITBL, popupMenu, enabled);

		} 
	
		return popupMenu;
	}
}
