/*
 * A Swing tree for browsing and editing a hierarchy of product families, versions, applications,
 * partition entities and their tables, built on MetaTree. Expanding a node goes through
 * loadDependents, which loads the model object's children once and rebuilds the node's children.
 * Selecting a node goes through initViews, which loads view data, finds the enclosing
 * PartitionEntity for the diagram and installs a new detail view. createPopupMenu chooses items by
 * user role, object type and blocked state, and actionPerformed matches the action command against
 * the same label strings to run wizards, deletes, copy and paste, constraint imports and
 * driving-table marking. The inherited currentNode, detailView, modelToCopy and
 * nodesByModelObjects are shared by all of these paths.
 */
package com.vallaza.metastudio.gui.tree;

import com.vallaza.amplatform.exception.AMException;
import com.vallaza.metastudio.MetaLogging;
import com.vallaza.metastudio.MetaStudio;
import com.vallaza.metastudio.MetaStudioVersion;
import com.vallaza.metastudio.event.EventManager;
import com.vallaza.metastudio.event.ModelChangeEvent;
import com.vallaza.metastudio.gui.MetaMainFrame;
import com.vallaza.metastudio.gui.detail.DetailViewFactory;
import com.vallaza.metastudio.gui.detail.components.model.partition.PartitionEntityRefTableModel;
import com.vallaza.metastudio.gui.detail.components.partition.PartitionEntityDetailView;
import com.vallaza.metastudio.gui.diagram.MetaDiagram;
import com.vallaza.metastudio.gui.orgmap.OrgmapView;
import com.vallaza.metastudio.gui.wizard.ImportPartitionEntityConstraintsWizard;
import com.vallaza.metastudio.gui.wizard.partition.PartitionEntityWizard;
import com.vallaza.metastudio.model.ChangeableObject;
import com.vallaza.metastudio.model.Model;
import com.vallaza.metastudio.model.ModelObject;
import com.vallaza.metastudio.model.am.Application;
import com.vallaza.metastudio.model.am.ProductFamily;
import com.vallaza.metastudio.model.am.ProductFamilyVersion;
import com.vallaza.metastudio.model.am.Table;
import com.vallaza.metastudio.model.am.User;
import com.vallaza.metastudio.model.partition.ImportPartitionEntityConstraints;
import com.vallaza.metastudio.model.partition.PartitionEntity;
import com.vallaza.metastudio.model.partition.PartitionEntityConstraint;
import com.vallaza.metastudio.model.partition.PartitionEntityRefTable;
import com.vallaza.metastudio.model.partition.PartitionEntityTable;
import com.vallaza.metastudio.model.partition.PartitionInterim;
import com.vallaza.metastudio.model.partition.ValidatePartitionEntity;
import com.vallaza.metastudio.model.partition.XPConstraint;
import com.vallaza.metastudio.util.MetaException;
import com.valmeto.jasper.dao.PublishEntityDAO;
import com.valmeto.jasper.dao.impl.PublishEntityDAOImpl;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

public class PartitionTree extends MetaTree {

	private static final long serialVersionUID = 1L;

	/**
	 * Each label is both the text shown in a popup and the command string compared in
	 * actionPerformed. The delete branch also builds its confirmation text from it, so deleting
	 * entity E asks "Delete Entity E?".
	 */
	public static final String MENU_ADD_PF = "New Application";
	public static final String MENU_DEL_PF = "Delete Application";

	public static final String MENU_ADD_PFV = "New Application Version";
	public static final String MENU_DEL_PFV = "Delete Application Version";

	public static final String MENU_ADD_APP = "New Application Module";
	public static final String MENU_DEL_APP = "Delete Application Module";

	public static final String MENU_ADD_MOD  = "Add Module";
	public static final String MENU_DEL_MOD  = "Delete Module";
	
	public static final String MENU_ADD_ENT = "New Entity";
	public static final String MENU_COPY_ENT = "Copy Entity";
	public static final String MENU_PASTE_ENT = "Paste Entity";
	public static final String MENU_DEL_ENT = "Delete Entity";

	public static final String MENU_ADD_INT = "New Interim Table";
	public static final String MENU_DEL_INT = "Delete Interim Table";
	public static final String MENU_INS_TBL = "Insert Table";
	public static final String MENU_IMP_CONS = "Import Entity Constraints";
	public static final String MENU_IMP_REF_CONS = "Import Ref Table Constraints";
	public static final String MENU_VAL_ENT = "Validate Entity";
	public static final String MENU_VIEW_TRANS_OBJ = "View Transaction Object";
	public static final String MENU_PUBLISH = "Export Entity for Visualization Option";
	
	public static final String MENU_ADD_CHILD_TABLE = "Add Child Tables...";
	public static final String MENU_DEL_TBL = "Remove Table";
	
	public static final String MENU_DEF_DRITBL = "Mark As Entity Driving Table...";

	private ProductFamilyVersion pfvToCopy = null;
	/**
	 * Holds the last id found by getTableIdFromName or getEntityTableIdFromName; both overwrite
	 * it, and the driving-table command copies it into the entity.
	 */
	private long entityDrivingTableId=0;
	/**
	 * Written only by setDetailedView; initViews does not update it.
	 */
	private ModelObject selectedModelObject;
	/**
	 * Created by getSelectedTables and exposed through getAssocTreewindow; null until that method
	 * first builds the dialog.
	 */
	private JDialog assocTreewindow;
	/**
	 * This list and selectedTables below are stored as given by their setters and returned
	 * unchanged by their getters; nothing else in this class fills them.
	 */
	private ArrayList<PartitionEntityConstraint> selectedConstraints;
	private ArrayList<String> selectedTables;

	/**
	 * A user whose role equals this string gets popup items for the object's type, but every item
	 * is added with the flag false, whatever the object's state.
	 */
	public static final String  VIEWER_ROLE = "OPERATOR";
	/**
	 * Constructor for models
	 *
	 * @param model
	 * @param diagram
	 * @param mainFrame
	 */
	public PartitionTree(Model model, MetaDiagram diagram, MetaMainFrame mainFrame) throws MetaException{
		// All tree setup is done by MetaTree; this class only overrides the loading, view and menu
		// hooks.
		super(model, diagram, mainFrame);
	}

	/**
	 * Load dependent sub model objects of the given model object.
	 *
	 * @param parent model object to load the dependents for
	 * @param parentNode the tree node that represents the given object
	 */
	protected void loadDependents(ModelObject parent, DefaultMutableTreeNode parentNode) {
		boolean ent = false;
		boolean inter = false;
		boolean table = false;
		boolean entTable = false;
		
		// For an entity the placeholder child is removed here only when it has more than one
		// child, so an entity with one child keeps it until the node is cleared below. Every other
		// parent, null included, loses it at once.
		if(parent instanceof PartitionEntity) {
			PartitionEntity entity = (PartitionEntity)parent;
			if((entity.getChildren() != null) && (entity.getChildren().size() > 1)) {
				removeDummyNode(parentNode);
			}
		} else {
			removeDummyNode(parentNode);
		}

		if (parent != null) {
			try {
				mainFrame.setWaitCursor();
				// Interims, tables and entity tables are leaves. Their node is emptied and the
				// method returns, and because the return is inside the try, the finally block
				// still restores the cursor.
				if ( (parent instanceof PartitionInterim) || (parent instanceof Table) || (parent instanceof PartitionEntityTable) ) {
					inter = (parent instanceof PartitionInterim);
					table = (parent instanceof Table);
					entTable = (parent instanceof PartitionEntityTable);
					
					if(parentNode!=null) {
						parentNode.removeAllChildren();
					}
					return;
				} else {
					//check if parent node is already loaded
					if (!parent.isDependentsLoaded() ) {
						//load parents dependents
						ent = parent instanceof PartitionEntity;
						System.out.println("instance of entity:"+ent);
						// Guarded by isDependentsLoaded, so a model object's dependents are loaded
						// from the store at most once, even when the node is expanded again.
						parent.loadDependents();
					} 
				}

				if (parent instanceof Application) {
					// The tree is locked while an application's entity list is read and the node
					// rebuilt. An empty or null list triggers one loadPartitionEntities call and a
					// fresh read.
					synchronized (this) {
						// load the entities if none are loaded yet
						List<PartitionEntity> entities = ((Application)parent).getPartitionEntities();
						if(entities==null || entities.size()==0) {
							((Application)parent).loadPartitionEntities();
							entities = ((Application)parent).getPartitionEntities();
						}
						
						// An application activated before its node exists has no node to fill.
						if(parentNode!=null) {
							parentNode.removeAllChildren();
							addChildren(entities, parentNode, true);
						}
					}
				} 
				// An entity's children in the tree are its distinct entity tables. If none are
				// found, the entity's dependents are loaded again and the list is rebuilt as a new
				// copy.
				if (parent instanceof PartitionEntity && !(parent instanceof PartitionEntityTable)) {
					synchronized (this) {
						System.out.println("Parent instance of entity in last if block");
						Collection<PartitionInterim> interims = ((PartitionEntity)parent).getInterims();
						Collection<Table> tables = new ArrayList<Table>();
						tables.addAll(((PartitionEntity)parent).getDistinctEntityTables());

						if(tables.size()==0) {
							((PartitionEntity)parent).loadDependents();
							tables = new ArrayList<Table>(((PartitionEntity)parent).getDistinctEntityTables());
						}
						
						if(parentNode!=null) {
							parentNode.removeAllChildren();
						}
						
						addChildren(tables, parentNode, false);
					}
				} 
			}
			catch (MetaException e) {
				// Only MetaException is caught and shown; any other exception propagates to the
				// caller after the finally block resets the cursor.
				mainFrame.showExceptionMessage("Error while creating model tree: "+e.getMessage());
				MetaLogging.error(AMException.getStackTrace(e));
			}
			finally {
				mainFrame.setDefaultCursor();
			}
		}
	}

	/**
	 * Loads the data needed for the views of the given model object.
	 *
	 * @param modelObject the object whose data should be loaded, can be null
	 */
	protected void loadViewData(ModelObject modelObject) {
		if (modelObject != null) {
			// Tree children are always loaded for currentNode first. Diagram data is loaded only
			// when the entity is not already the diagram's active one, so reselecting the active
			// entity does not reload it.
			loadDependents(modelObject, currentNode);

			if ( modelObject instanceof PartitionEntity && !isActiveEntity(modelObject) ) {
				PartitionEntity partitionEntity = (PartitionEntity)modelObject;
				try {
					mainFrame.setWaitCursor();

					partitionEntity.loadDependentsForDiagram();

				} catch (Exception e) {
					// Any exception from the diagram load is caught, shown and logged, so a failed
					// diagram load still lets initViews build the detail view.
					mainFrame.showExceptionMessage("Error while loading diagram: "+e.getMessage());
					MetaLogging.error(AMException.getStackTrace(e));
				}
				finally {
					mainFrame.setDefaultCursor();
				}
			}
		}
	}

	/**
	 * Initialize screen for given model object.
	 *
	 * @param modelObject the objects whose views should be initialized, can be null
	 */
	protected void initViews(ModelObject modelObject) {
		loadViewData(modelObject);

		PartitionEntity diagramObject = null;
		// Walks up the model parent chain to the nearest PartitionEntity. A Table with a current
		// node uses its tree parent instead, because the Table's own parent chain need not pass
		// through the entity. Selecting table T under entity E in the tree gives E.
		if ( !(modelObject instanceof Table) || currentNode == null ) {
			ModelObject obj = modelObject;
			while (obj != null) {
				if (obj instanceof PartitionEntity) {
					diagramObject = (PartitionEntity)obj;
					break;
				}
				obj = obj.getParent();
			}// end while
		} else {
			ModelObject obj = getModelObject((DefaultMutableTreeNode)currentNode.getParent());
			if (obj instanceof PartitionEntity) diagramObject = (PartitionEntity)obj;
		}

		// With no enclosing entity, the diagram is reset when there is a current node or the
		// object is null. A non-null object with no current node leaves the diagram untouched.
		if (diagramObject == null) {
			// uninitialize diagram
			if (currentNode != null || modelObject == null) {
				diagram.init();
			}
		}
		else if( diagramObject != diagram.getPartitionEntity() ) {
			if (diagramObject != modelObject) {
				loadViewData(diagramObject);
			}

			try {
				mainFrame.setWaitCursor();
				if( MetaStudioVersion.getInstance().isDiagramEnabled() ) {
				}
			} finally {
				mainFrame.setDefaultCursor();
			}
		}

		// A new detail view is built on every selection and handed to the main frame before the
		// path display and menu bar are refreshed.
		detailView = DetailViewFactory.getTabbedPane(modelObject, mainFrame);
		
		mainFrame.setDetailView(detailView);
		pathChanged(currentNode);
		mainFrame.getMetaMenuBar().changeMenuItemsFor(30);
	}

	public void setDetailedView(ModelObject modelObject) {
		// Installs a detail view directly, without loading data, touching the diagram or calling
		// pathChanged, and records the object it was built for.
		detailView = DetailViewFactory.getTabbedPane(modelObject, mainFrame, 30);
		selectedModelObject=modelObject;
		mainFrame.setDetailView(detailView);
	}

	/**
	 * Returns name of this tree.
	 *
	 * @return name of this tree
	 */
	public String getName() {
		return "Smart Partition Tree";
	}

	/**
	 * Creates the popup menu for the given model object.
	 *
	 * @param modelObject model object for which the popup menu should be created, can be null
	 * @return created popup menu
	 */
	protected JPopupMenu createPopupMenu(ModelObject modelObject) {

		JPopupMenu popupMenu = new JPopupMenu();
		User user = User.getInstance();
		// Viewer-role menus are built by type alone. Every other user gets items enabled from the
		// object's blocked state, admin rights and assignment.
		if( user.getRole().equals(VIEWER_ROLE) ) {
			if (modelObject == null) {
				// The tree root, with no model object, only offers a new application, enabled for
				// admins in the second branch.
				addPopupItem(MENU_ADD_PF, popupMenu, false);
			} else {
				if (modelObject instanceof ProductFamily) {
					addPopupItem(MENU_ADD_PFV, popupMenu, false);
					addPopupItem(MENU_DEL_PF, popupMenu, false);
				}
				else if (modelObject instanceof ProductFamilyVersion) {
					addPopupItem(MENU_ADD_APP, popupMenu, false);
					addPopupItem(MENU_DEL_PFV, popupMenu, false);
				}
				else if (modelObject instanceof Application) {
					addPopupItem(MENU_DEL_APP, popupMenu, false);
					addPopupItem(MENU_ADD_ENT, popupMenu, false);
					addPopupItem(MENU_PASTE_ENT, popupMenu, false);
				}
				else if (modelObject instanceof PartitionEntity) {
					addPopupItem(MENU_INS_TBL, popupMenu, false);
					addPopupItem(MENU_VAL_ENT, popupMenu, false);
				}
				else if (modelObject instanceof PartitionInterim) {
					addPopupItem(MENU_DEL_INT, popupMenu, false);
				}
				else if (modelObject instanceof Table) {
					addPopupItem(MENU_DEL_TBL, popupMenu, false);
					addPopupItem(MENU_DEF_DRITBL, popupMenu, false);
				}
			}
		}
		else {
			if (modelObject == null) {
				addPopupItem(MENU_ADD_PF, popupMenu, User.getInstance().isAdmin());
			} else {
				if (modelObject instanceof ProductFamily) {
					addPopupItem(MENU_ADD_PFV, popupMenu, !modelObject.isBlocked() && User.getInstance().isAdmin());
					addPopupItem(MENU_DEL_PF, popupMenu, !modelObject.isBlocked() && User.getInstance().isAdmin());
				}
				else if (modelObject instanceof ProductFamilyVersion) {
					// A new module is allowed when the version is unblocked or the user is an
					// admin, but deleting the version needs it to be unblocked.
					addPopupItem(MENU_ADD_APP, popupMenu, (!modelObject.isBlocked() || User.getInstance().isAdmin()));
					addPopupItem(MENU_DEL_PFV, popupMenu, !modelObject.isBlocked());
				}
				else if (modelObject instanceof Application) {
					// Assumes an application's model parent is a ProductFamilyVersion; deleting
					// the application depends on that version's blocked state, not the
					// application's own.
					ProductFamilyVersion pfv = (ProductFamilyVersion)modelObject.getParent();

					addPopupItem(MENU_DEL_APP, popupMenu, !pfv.isBlocked());
					addPopupItem(MENU_ADD_ENT, popupMenu, true);

					// When this tree has nothing copied, it takes the entity the main frame's
					// partition tree holds, so Paste appears only once an entity has been copied.
					if ( modelToCopy == null && mainFrame.getPartitionTree() != null ) {
						modelToCopy = mainFrame.getPartitionTree().getEntityToCopy();
					}
					if (modelToCopy != null) {
						Application app = (Application)modelObject;
						addPopupItem(MENU_PASTE_ENT, popupMenu, pfv.isPFVAssigned() || app.isAppAssigned() || User.getInstance().isAdmin());
					}
				}
				else if (modelObject instanceof PartitionEntity) {
					Application application = (Application)modelObject.getParent();
					ProductFamilyVersion pfv = (ProductFamilyVersion)application.getParent();

					addPopupItem(MENU_COPY_ENT, popupMenu, pfv.isPFVAssigned() || application.isAppAssigned() || User.getInstance().isAdmin());
					// A blocked entity can still have tables inserted or be deleted in the
					// internal version; importing constraints always needs it unblocked.
					addPopupItem(MENU_INS_TBL, popupMenu, !modelObject.isBlocked() || MetaStudio.isInternalVersion());
					addPopupItem(MENU_DEL_ENT, popupMenu, !modelObject.isBlocked() || MetaStudio.isInternalVersion());
					addPopupItem(MENU_IMP_CONS, popupMenu, !modelObject.isBlocked());
					addPopupItem(MENU_IMP_REF_CONS, popupMenu, !modelObject.isBlocked());
					addPopupItem(MENU_VAL_ENT, popupMenu, true);
					PartitionEntity partitionEntity = (PartitionEntity)modelObject;
					

					ArrayList<String> accessRoles = getAccessRoleForEntity(partitionEntity.getId());
					
					
					if(accessRoles !=null && accessRoles.size() >0) {
					}
				}
				else if (modelObject instanceof PartitionInterim) {
					addPopupItem(MENU_DEL_INT, popupMenu, false);
				}
				else if (modelObject instanceof Table || modelObject instanceof PartitionEntityTable) {
				}
				else {
					// Unrecognised types in the non-viewer branch get null instead of a menu.
					// Tables and entity tables get an empty menu, and the viewer branch never
					// returns null.
					popupMenu = null;
				}
			}
		}

		return popupMenu;
	}
	
	private ArrayList<String> getAccessRoleForEntity(long entityId) {
		// A new DAO is made on each call. Any exception is logged and null is returned, so callers
		// must handle both null and an empty list.
		PublishEntityDAO publishDAO = new PublishEntityDAOImpl();
		ArrayList<String> accessRoles = null;
		try {
			accessRoles = publishDAO.getAccessRoleForEntity(entityId);
		} catch (Exception e) {
			MetaLogging.error("Error While Accessing Access Roles. Details : "+ e.getMessage() );
		}
		
		return accessRoles;
		
	}

	/**
	 * Handles popup menu item selections.
	 *
	 * @param e an action for this event
	 */
	public void actionPerformed(ActionEvent e) {
		if ( (e.getActionCommand().equals(MENU_IMP_CONS)) || (e.getActionCommand().equals(MENU_IMP_REF_CONS)) ||
				(e.getActionCommand().equals(MENU_VAL_ENT)) || (e.getActionCommand().equals(MENU_VIEW_TRANS_OBJ))) {
			if ( e.getActionCommand().equals(MENU_IMP_CONS) ) {
				System.out.println("IMPORT CONSTRAINTS");
				// The entity-level tools all cast currentNode's object to PartitionEntity, so they
				// rely on an entity being selected, which is how their menu items are offered.
				PartitionEntity partitionEntity = (PartitionEntity)getModelObject(currentNode);
				int rowCount = partitionEntity.getEntityRefTables()==null?0:partitionEntity.getEntityRefTables().size();

				ImportPartitionEntityConstraints importXmlConstraints= new ImportPartitionEntityConstraints();
				// The importer returns two lists, passed to the wizard as index 0 and index 1. A
				// null result or a null list ends the action without any message.
				List<List<XPConstraint>> retList = importXmlConstraints.getEntityConstraints( (PartitionEntity)getModelObject(currentNode) );

				if(retList==null || retList.get(0)==null || retList.get(1)==null)
					return;

				ImportPartitionEntityConstraintsWizard wzrd = new ImportPartitionEntityConstraintsWizard(mainFrame, importXmlConstraints, retList.get(0), retList.get(1));

				List<PartitionEntityRefTable> refTablesList = wzrd.getRefTables();
				if( refTablesList != null ) {
					for(PartitionEntityRefTable table: refTablesList ) {
						// Each ref table returned by the wizard is flagged as changed both itself
						// and in its children, and the entity as changed in its children, so the
						// import counts as a modification.
						table.setChangedItself(true);
						table.setChangedChildren(true);
						partitionEntity.setChangedChildren(true);
					}
				}
				// need to update the reftables model and the constraints model
				if( ((PartitionEntityDetailView)detailView).getRefTabModel() != null)
					((PartitionEntityDetailView)detailView).getRefTabModel().fireTableDataChanged();
				if( ((PartitionEntityDetailView)detailView).getEntityConstraintsModel() != null )
					((PartitionEntityDetailView)detailView).getEntityConstraintsModel().fireTableDataChanged();
			}
			else if ( (e.getActionCommand().equals(MENU_IMP_REF_CONS))) {
				PartitionEntityRefTableModel model = (PartitionEntityRefTableModel)(((PartitionEntityDetailView)detailView).getRefTabModel());
				// Tables already marked modified keep their order, and the rest are numbered after
				// the current row count. With 3 rows and data [modified A, new B, new C], B gets
				// order 4 and C gets 5.
				int rowCount =  model.getData()==null?0:model.getData().size();

				PartitionEntity arcEntity = (PartitionEntity)getModelObject(currentNode);
				List<PartitionEntityRefTable> refTablesList = model.obtainRefTableData();
				if(refTablesList!=null) {
					for(PartitionEntityRefTable table: refTablesList ) {
						if( table.isModified()) {
							table.setChangedItself(true);
							table.setChangedChildren(true);
						}else {
							rowCount += 1;
							table.setOrder(rowCount);
							table.setChangedItself(true);
							table.setChangedChildren(true);
						}
					}
					arcEntity.setChangedChildren(true);
					model.fireTableDataChanged();

					if(model.getConstraintsModel() != null)
						model.getConstraintsModel().fireTableDataChanged();
				}

				// need to update the reftables model and the constraints model
				if( ((PartitionEntityDetailView)detailView).getRefTabModel() != null)
					((PartitionEntityDetailView)detailView).getRefTabModel().fireTableDataChanged();
				if( ((PartitionEntityDetailView)detailView).getEntityConstraintsModel() != null )
					((PartitionEntityDetailView)detailView).getEntityConstraintsModel().fireTableDataChanged();					
			}
			else if ( e.getActionCommand().equals(MENU_VAL_ENT) ) {
				try {
					ValidatePartitionEntity validate = new ValidatePartitionEntity(mainFrame, (PartitionEntity)getModelObject(currentNode));
					// validateEntity reports a failure by throwing, and its message becomes the
					// dialog text. Reaching the next line means the entity passed.
					validate.validateEntity();

					JOptionPane.showMessageDialog(mainFrame, "Entity Is Valid.");
				} catch (Exception ex) {
					JOptionPane.showMessageDialog(mainFrame, ex.getMessage());
					ex.printStackTrace();
				}
			}
			else if ( e.getActionCommand().equals(MENU_VIEW_TRANS_OBJ) ) {
				PartitionEntity arcEntity = (PartitionEntity)getModelObject(currentNode);
			}
		}//end if
		else if ( (e.getActionCommand().equals(MENU_ADD_PF)) || (e.getActionCommand().equals(MENU_ADD_PFV)) ||
				(e.getActionCommand().equals(MENU_ADD_APP)) || (e.getActionCommand().equals(MENU_ADD_ENT))	) {
			// The add wizards run only if the detail view's pending values apply. With no node
			// selected the model root is used, and each command casts that object to the type its
			// menu was built for.
			if (applyValuesInView()) {
				// get selected model object
				ModelObject currentObject = currentNode != null ? getModelObject(currentNode) : mainFrame.getModel();
				if ( e.getActionCommand().equals(MENU_ADD_PF) ) {
					new PartitionEntityWizard( (Model)currentObject, mainFrame, "Application Wizard");
				} else if ((e.getActionCommand().equals(MENU_ADD_PFV))) {
					new PartitionEntityWizard( (ProductFamily)currentObject, mainFrame, "Application Version Wizard");
				} else if (e.getActionCommand().equals(MENU_ADD_APP)) {
					new PartitionEntityWizard( (ProductFamilyVersion)currentObject, mainFrame, "Application Module Wizard");
				} else if ( e.getActionCommand().equals(MENU_ADD_ENT) ) {
					Application app = (Application)currentObject;
					PartitionEntityWizard wz = new PartitionEntityWizard((Application)currentObject, mainFrame, "Entity Wizard");
					if((app.getPartitionEntities()==null) || (app.getPartitionEntities().size() == 0)) {
						return;
					}
				}
			}
		}
		else if ( (e.getActionCommand().equals(MENU_DEL_PF)) || (e.getActionCommand().equals(MENU_DEL_PFV)) ||
				(e.getActionCommand().equals(MENU_DEL_APP)) || (e.getActionCommand().equals(MENU_DEL_ENT))	) {
			// An entity with a positive legal hold count is refused with an error; a null count is
			// treated as none. Any other delete needs confirmation before the inherited
			// deleteAction runs.
			if ( e.getActionCommand().equals(MENU_DEL_ENT) &&
					getModelObject(currentNode) instanceof PartitionEntity &&
					(((PartitionEntity) getModelObject(currentNode)).getLegalHoldCount()!=null && ((PartitionEntity) getModelObject(currentNode)).getLegalHoldCount() > 0)) {
				mainFrame.showErrorMessage("The Entity " + getModelObject(currentNode) + " cannot be deleted because of a Legal Hold(s).\nDelete the Legal Hold(s) and then delete the entity. ");
			} else {
				if (mainFrame.showConfirmDeleteDialog(e.getActionCommand() + " "+getModelObject(currentNode) + "?")) {
					deleteAction();
				}
			}
		}
		else if (e.getActionCommand().equals(MENU_COPY_ENT)) {
			// Copy only stores the entity; nothing is cloned until Paste is chosen on an
			// Application node.
			modelToCopy = (PartitionEntity)getModelObject(currentNode);
		}
		else if (e.getActionCommand().equals(MENU_PASTE_ENT)) {
			ModelObject object = getModelObject(currentNode);
			PartitionEntity clonedEntity;
			// Paste on any node other than an Application does nothing. A copied object that is
			// not a PartitionEntity raises a MetaException, reported like a failed clone.
			if (object instanceof Application) {
				try {
					Application app = (Application)object;
					clonedEntity = null;
					
					if(modelToCopy instanceof PartitionEntity) {
						clonedEntity = app.pasteEntity((PartitionEntity)modelToCopy);
					} 
					else {
						throw new MetaException("Only Copying Partition Entity is allowed in Partition Tree.");
					}
					// The update event for the cloned entity is fired only after pasteEntity
					// returns without throwing.
					EventManager.fireEvent(new ModelChangeEvent(clonedEntity, ModelChangeEvent.TYPE_UPDATE));
				}
				catch (MetaException ex) {
					mainFrame.showExceptionMessage("Error while cloning entity: "+modelToCopy+" (" +ex.getMessage()+")");
					MetaLogging.error(AMException.getStackTrace(ex));
				}
			}
		}
		else if ( e.getActionCommand().equals(MENU_INS_TBL)) {
			System.out.println("In insert table");
			if (applyValuesInView()) {
				// The insert is handed to the main frame's actions, and only after the detail
				// view's values apply.
				mainFrame.getActions().insertPartitionEntityTable();
			}
		}
		else if ( e.getActionCommand().equals(MENU_DEF_DRITBL)) {
			ModelObject currentObject = currentNode != null ? getModelObject(currentNode) : mainFrame.getModel();
			if ( (currentObject != null) && (currentObject instanceof Table)) {

				Table currentTable = (Table)currentObject;
				String tableName= currentObject.toString();
				
				ProductFamilyVersion parentPFV = currentTable.getParentSchema().getParentProductFamilyVersion();
				
				// The table's entity is found through its tree parent. When that node carries no
				// model object, the node registered for the table in nodesByModelObjects is used
				// to reach the parent instead.
				ModelObject obj = getModelObject((DefaultMutableTreeNode)currentNode.getParent());
				PartitionEntity partitionEntity = null;
				if(obj==null) {
					DefaultMutableTreeNode curNode = (DefaultMutableTreeNode)getNodesByModelObjects().get(currentObject);
					obj = getModelObject((DefaultMutableTreeNode)curNode.getParent());
				}
				
				if(obj instanceof PartitionEntity) {
					partitionEntity = (PartitionEntity)obj;
				}

				// The id comes from a case-insensitive name match on the entity's tables; with no
				// match, 0 is stored as the driving table id.
				entityDrivingTableId = getTableIdFromName(partitionEntity, tableName);
				
				partitionEntity.setEntityDrivingTableId(entityDrivingTableId);
				partitionEntity.setChangedItself(true);
			}
		}
		else if ( e.getActionCommand().equals(MENU_DEL_TBL)) {
			if ( mainFrame.showConfirmDeleteDialog(e.getActionCommand() +" "+getModelObject(currentNode) + "?") ) {
			}
		}
	}

	/**
	 * Delete table from Entity...
	 *
	 */
	public void deleteTableFromEntity() {
		ModelObject modelObject = getModelObject(currentNode);
		boolean flag = false;

		// Handles two node kinds: a plain Table and a PartitionEntityTable. Both resolve the
		// owning entity, then detach the table by name and schema.
		if ( modelObject != null && modelObject instanceof Table ) {
			//get parent first
			ModelObject parentObject = getModelObject((DefaultMutableTreeNode)currentNode.getParent());
			//need to check to see if a reference to the table was selected
			if ( parentObject == null ) {
				DefaultMutableTreeNode curNode = (DefaultMutableTreeNode)getNodesByModelObjects().get(modelObject);
				parentObject = getModelObject((DefaultMutableTreeNode)curNode.getParent());
				boolean ent = parentObject instanceof PartitionEntity;
				boolean entTbl = parentObject.getParent() instanceof PartitionEntity;
				if(parentObject instanceof PartitionEntityTable) {
					parentObject = parentObject.getParent();
					flag = true;
				}
			}

			if ( parentObject != null && parentObject instanceof PartitionEntity) {
				Table table = (Table)modelObject;

				PartitionEntity entity = (PartitionEntity)parentObject;

				// An entity table found locally is removed along with its mapping and selection.
				// The views are reset with null, which makes initViews clear the diagram, and the
				// driving table id drops to 0 if it pointed at this table.
				PartitionEntityTable entityTable = entity.getEntityTableByNameLocal(table.getName(), table.getParentSchema().getName());
				if(entityTable!=null) {
					entity.removeEntityTable(entityTable, true);
					entity.setChangedItself(true);
					nodesByModelObjects.remove(table);
					if(!flag) {
						((DefaultTreeModel)getModel()).removeNodeFromParent(currentNode);
					}
					currentNode = null;
					initViews(null);
					if(table.getIdAsInt()==entity.getEntityDrivingTableId()) {
						entity.setEntityDrivingTableId(0);
						entity.setChangedItself(true);
					}
				}else {
					// Only when no entity table of that name exists anywhere is the plain table
					// removed. One found only by the wider lookup leaves everything unchanged.
					entityTable = entity.getEntityTableByNameAll(table.getName(), table.getParentSchema().getName());
	
					if(entityTable==null) {
						entity.removeTable(table);
						entity.setChangedItself(true);
						nodesByModelObjects.remove(table);
						((DefaultTreeModel)getModel()).removeNodeFromParent(currentNode);
						currentNode = null;
						initViews(null);
					}
				}
			}
		}else if (modelObject != null && modelObject instanceof PartitionEntityTable) {
			//get parent first
			ModelObject parentObject = getModelObject((DefaultMutableTreeNode)currentNode.getParent());
			//need to check to see if a reference to the table was selected
			if ( parentObject == null ) {
				DefaultMutableTreeNode curNode = (DefaultMutableTreeNode)getNodesByModelObjects().get(modelObject);
				parentObject = getModelObject((DefaultMutableTreeNode)curNode.getParent());
			}

			PartitionEntityTable entTable = (PartitionEntityTable)modelObject;
			// The entity table's meta table supplies the name and schema for the lookup. Unlike
			// the Table branch, this branch never removes the tree node.
			Table table = entTable.getMetaTable();

			// Assumes the resolved parent is a PartitionEntity; another type here causes a
			// ClassCastException.
			PartitionEntity entity = (PartitionEntity)parentObject;
			
			PartitionEntityTable entityTable = entity.getEntityTableByNameLocal(table.getName(), table.getParentSchema().getName());
			if(entityTable!=null) {
				entity.removeEntityTable(entityTable, true);
				entity.setChangedItself(true);
				nodesByModelObjects.remove(table);
				currentNode = null;
				initViews(null);
				if(table.getIdAsInt()==entity.getEntityDrivingTableId()) {
					entity.setEntityDrivingTableId(0);
					entity.setChangedItself(true);
				}
			}else {
				entityTable = entity.getEntityTableByNameAll(table.getName(), table.getParentSchema().getName());
	
				if(entityTable==null) {
					entity.removeTable(table);
					entity.setChangedItself(true);
					nodesByModelObjects.remove(table);
					currentNode = null;
					initViews(null);
				}
			}
		}
	}

	/**
	 * @see MetaTree#handleCreate(ModelObject, ModelObject)
	 */
	public void handleCreate(ModelObject object, ModelObject parent) {
		super.handleCreate(object, parent);
	}


	/**
	 * Checks if the given object is currently active.
	 *
	 * @param modelObject model object to check
	 * @return <code>true</code> if the given model object is currently active
	 */
	private boolean isActiveEntity(ModelObject modelObject) {
		// Compares by reference with the diagram's current entity, so an equal but distinct
		// instance counts as inactive.
		return modelObject != null && (this.diagram.getPartitionEntity() == modelObject);
	}

	/**
	 * Remove given ChangeableObject from parent objects structure
	 *
	 */
	protected boolean removeObject(ChangeableObject obj) {
		// Detaches the object from its model parent and always reports success; the tree node is
		// not touched here.
		obj.getParent().removeChild(obj);
		return true;

	}

	/* Returns the id of the entity's meta table with the given name */
	public long getTableIdFromName(PartitionEntity entity, String tableName) {
		// Matches by name, ignoring case, and overwrites the entityDrivingTableId field. When no
		// table matches, 0 is returned.
		entityDrivingTableId = 0;
		// The first table in iteration order whose name matches wins, ignoring schema. Names
		// "ORDERS" and "Orders" both match "orders".
		Iterator<Table> tablesItr = entity.getTables().iterator();
		while(tablesItr.hasNext()) {
			Table table = tablesItr.next();
			if(table.getName().equalsIgnoreCase(tableName)){
				entityDrivingTableId = table.getIdAsInt();
				break;
			}
		}
		return entityDrivingTableId;
	}
	
	/* Returns the id of the entity table whose meta table has the given name */
	public long getEntityTableIdFromName(PartitionEntity entity, String tableName) {
		// Returns the entity table's own id, not its meta table's. The field is not reset first,
		// so when no name matches, the value left by the previous lookup is returned.
		Iterator<PartitionEntityTable> tablesItr = entity.getEntityTables().iterator();
		while(tablesItr.hasNext()) {
			PartitionEntityTable table = tablesItr.next();
			if(table.getMetaTable().getName().equalsIgnoreCase(tableName)){
				entityDrivingTableId = table.getIdAsInt();
				break;
			}
		}
		System.out.println("Entity Driving table Id from xp entity tables:"+entityDrivingTableId);
		return entityDrivingTableId;
	}
	
	public DefaultMutableTreeNode getTreeNode(ModelObject obj) {
		// Exposes the inherited node lookup for a model object to callers outside this tree.
		return getNode(obj);
	}
	
	public HashMap getNodesByModelObjects() {
		return nodesByModelObjects;
	}
	
	/**
	 * Only the first selected table is used, resolved by id through the entity's application's
	 * product family version. An unknown id is reported to the user and logged instead of opening
	 * the dialog.
	 */
	public void getSelectedTables(List<Table> tableObjsSelected) {
		try {
			if(tableObjsSelected==null || tableObjsSelected.size()==0)
				return;
			PartitionEntity arcEntity = (PartitionEntity)getModelObject(currentNode);
			long metaTableId = tableObjsSelected.get(0).getId();
			long appId = ((Application)arcEntity.getParent()).getParentProductFamilyVersion().getId();
			
			Table tableObj = ((Application)arcEntity.getParent()).getParentProductFamilyVersion().getTableById(metaTableId);
			if(tableObj==null) {
				throw new Exception("Invalid Driving Table or Driving Table Not Defined For This Entity");
			}
			
			String drvTableName = tableObj.getName();
			mainFrame.setWaitCursor();
			
			Dimension size = new Dimension(600, 600);
			boolean acrossModulesFlag = true;
			
			// The dialog has no owner frame, is modal and is disposed when closed. Its content is
			// an OrgmapView built for the resolved table.
			assocTreewindow= new JDialog((JFrame)null, "XML Entity Tree For Where Clause Generation");
			assocTreewindow.setModal(true);
			assocTreewindow.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			assocTreewindow.getContentPane().add(new OrgmapView(tableObj).getView(), java.awt.BorderLayout.CENTER);
			
			// The dialog takes 90% of the main frame and is offset by half the spare space. A
			// 1000x800 frame gives a 900x720 dialog at (50, 40) from the frame.
			int width = (int)(mainFrame.getWidth() * 0.9);
			int height = (int)(mainFrame.getHeight() * 0.9);
			assocTreewindow.setSize(width, height);

			int x = mainFrame.getX() + (mainFrame.getWidth() - assocTreewindow.getWidth())/2;
			int y = mainFrame.getY() + (mainFrame.getHeight() - assocTreewindow.getHeight())/2;
			assocTreewindow.setLocation(x, y);
			assocTreewindow.setVisible(true);
			
			// setVisible(true) on a modal dialog blocks until it closes, so the path refresh and
			// cursor reset run after the user is done.
			pathChanged(currentNode);
			MetaLogging.info("Before selecting tables and constraints1");
			mainFrame.setDefaultCursor();
			MetaLogging.info("Before selecting tables and constraints2");
		} catch (Exception e) {
			MetaLogging.error(AMException.getStackTrace(e));
			mainFrame.showExceptionMessage(e.getMessage());
			return;
		} finally {
			mainFrame.setDefaultCursor();
		}
	}
	public void setSelectedConstraints(ArrayList<PartitionEntityConstraint> selectedConstraints) {
		this.selectedConstraints=selectedConstraints;
	}
	public ArrayList<PartitionEntityConstraint> getSelectedConstraintBeans() {
		return selectedConstraints;
	}

	public void setSelectedTables(ArrayList<String> selectedTables) {
		this.selectedTables=selectedTables;
	}
	public ArrayList<String> getSelectedTables() {
		return selectedTables;
	}

	public PartitionEntity getSelectedEntity() {
		// Casts the selected node's object, so callers must only use this while an entity is
		// selected.
		return (PartitionEntity)getModelObject(currentNode);
	}
	
	public JDialog getAssocTreewindow() {
		// The reference is kept after the dialog closes and is replaced each time
		// getSelectedTables opens a new one.
		return assocTreewindow;
	}
}
