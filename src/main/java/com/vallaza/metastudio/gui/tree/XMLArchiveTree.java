/*
 * Shows an archive model as a Swing tree of product families, their versions, applications,
 * archive entities, and the interims and tables under each entity. Children load lazily through
 * loadDependents, which reads the model and rebuilds the node's children. createPopupMenu builds a
 * context menu whose items depend on the user's role, admin status and each object's blocked flag,
 * and actionPerformed carries out the chosen label. The commands open wizards, delete, copy and
 * paste entities, import constraints, validate, or open a dialog with an org map of an entity's
 * driving table. The delete methods update the model object, nodesByModelObjects and the tree
 * model together, then clear currentNode and call initViews(null).
 */
package com.vallaza.metastudio.gui.tree;

import com.vallaza.amplatform.exception.AMException;
import com.vallaza.metastudio.MetaLogging;
import com.vallaza.metastudio.event.EventManager;
import com.vallaza.metastudio.event.ModelChangeEvent;
import com.vallaza.metastudio.gui.MetaMainFrame;
import com.vallaza.metastudio.gui.detail.DetailViewFactory;
import com.vallaza.metastudio.gui.detail.components.ArcEntityDetailView;
import com.vallaza.metastudio.gui.detail.components.model.ArcEntityRefTableModel;
import com.vallaza.metastudio.gui.diagram.MetaDiagram;
import com.vallaza.metastudio.gui.orgmap.OrgmapView;
import com.vallaza.metastudio.gui.wizard.ImportXMLConstraintsWizard;
import com.vallaza.metastudio.gui.wizard.ModelWizard;
import com.vallaza.metastudio.model.ChangeableObject;
import com.vallaza.metastudio.model.Model;
import com.vallaza.metastudio.model.ModelObject;
import com.vallaza.metastudio.model.am.Application;
import com.vallaza.metastudio.model.am.ProductFamily;
import com.vallaza.metastudio.model.am.ProductFamilyVersion;
import com.vallaza.metastudio.model.am.Table;
import com.vallaza.metastudio.model.am.User;
import com.vallaza.metastudio.model.arc.ArcEntity;
import com.vallaza.metastudio.model.arc.ArcEntityRefTable;
import com.vallaza.metastudio.model.arc.ArcEntityTable;
import com.vallaza.metastudio.model.arc.ArcInterim;
import com.vallaza.metastudio.model.arc.ArcTable;
import com.vallaza.metastudio.model.arc.ImportXMLEntityConstraints;
import com.vallaza.metastudio.model.arc.ValidateXMLEntity;
import com.vallaza.metastudio.model.arc.XMLConstraint;
import com.vallaza.metastudio.util.MetaException;
import com.valmeto.jasper.dao.PublishEntityDAO;
import com.valmeto.jasper.dao.impl.PublishEntityDAOImpl;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/**
 * This class represents a JTree of a current archive model and handles the appropriate actions.
 * 
 */
public class XMLArchiveTree extends MetaTree {

	private static final long	serialVersionUID			= 1;
	/**
	 * These labels are also the action commands that actionPerformed compares with equals, so
	 * changing a label's text changes which branch its menu item reaches.
	 */
	public static final String	MENU_ADD_PF					= "New Application";
	public static final String	MENU_DEL_PF					= "Delete Application";
	public static final String	MENU_ADD_PFV				= "New Application Version";
	public static final String	MENU_DEL_PFV				= "Delete Application Version";
	public static final String	MENU_ADD_APP				= "New Application Module";
	public static final String	MENU_DEL_APP				= "Delete Application Module";
	public static final String	MENU_ADD_MOD				= "Add Module";
	public static final String	MENU_DEL_MOD				= "Delete Module";
	public static final String	MENU_ADD_ENT				= "New Entity";
	public static final String	MENU_COPY_ENT				= "Copy Entity";
	public static final String	MENU_PASTE_ENT				= "Paste Entity";
	public static final String	MENU_DEL_ENT				= "Delete Entity";
	public static final String	MENU_ADD_INT				= "New Interim Table";
	public static final String	MENU_DEL_INT				= "Delete Interim Table";
	public static final String	MENU_INS_TBL				= "Insert Table";
	public static final String	MENU_IMP_CONS				= "Import Entity Constraints";
	public static final String MENU_IMP_REF_CONS = "Import Ref Table Constraints";

	public static final String	MENU_VAL_ENT				= "Validate Entity";
	public static final String	MENU_VIEW_TRANS_OBJ			= "View Transaction Object";
	public static final String	MENU_ADD_CHILD_TABLE		= "Add Child Tables...";
	public static final String	MENU_DEL_TBL				= "Remove Table";
	public static final String	MENU_DEF_DRITBL				= "Mark As Entity Driving Table...";
	/**
	 * A user whose role equals this string gets a reduced menu in createPopupMenu, where every
	 * item is added with false as its flag.
	 */
	public static final String	VIEWER_ROLE					= "OPERATOR";
	private ProductFamilyVersion pfvToCopy = null;
	/**
	 * This holds the id found by the latest getTableIdFromName call, or 0 when no name matched.
	 */
	private long entityDrivingTableId = 0;
	/**
	 * Records the object last passed to setDetailedView.
	 */
	private ModelObject selectedModelObject;
	/**
	 * Holds the dialog built by the latest viewXMLEntity or getSelectedTables call; each call
	 * replaces it, and it stays null until one of them runs.
	 */
	private javax.swing.JDialog assocTreewindow;
	
	/** 
	 * Constructor.
	 * @param model The root model object.
	 */
	public XMLArchiveTree( Model model,MetaDiagram metaDiagram, MetaMainFrame metaMainFrame ) throws MetaException {
		
		super(model,metaDiagram,metaMainFrame);
		
	}
	 
	/**
	 * Loads data that is necessary for displaying the specified object in the model tree hierarchy.
	 * @param parent 	The ModelObject whose dependents shall be loaded
	 * @param parentNode	The node to which dependents shall be added
	 */
	protected void loadDependents( ModelObject parent, DefaultMutableTreeNode parentNode ) {
		// A null parent does nothing, so the cursor is never set to wait in that case.
		if ( parent != null ) {
			try {
				// The finally block restores the default cursor on every path, including the early
				// return for leaf types and a caught MetaException.
				mainFrame.setWaitCursor();
				// On the first expansion of a family or version, the placeholder node is dropped
				// and the model loads its dependents. On later expansions, the children are added
				// from the loaded lists only when removeDummyNode reports that a placeholder was
				// actually present, so nodes are never added twice.
				if ( parent instanceof ProductFamily || parent instanceof ProductFamilyVersion ) {
					if ( !parent.isDependentsLoaded() ) {
						removeDummyNode( parentNode );
						parent.loadDependents();
					} else {
						if ( removeDummyNode( parentNode ) ) {
							if ( parent instanceof ProductFamily ) {
								addChildren( ( (ProductFamily)parent ).getProductFamilyVersions(), parentNode, true );
							} else if ( parent instanceof ProductFamilyVersion ) {
								addChildren( ( (ProductFamilyVersion)parent ).getApplications(), parentNode, true);
							}
						}
					}
				}
				
				// Interims and tables are leaves in this tree, so any children are cleared and
				// nothing is loaded for them.
				if (parent instanceof ArcInterim || parent instanceof Table || parent instanceof ArcTable) {
					parentNode.removeAllChildren();
					return;
				}
				
				// Every other object type loads its dependents once. The later branches rely on
				// the lists this fills.
				if ( !parent.isDependentsLoaded() ) {
					parent.loadDependents();
				}
				
				if ( parent instanceof Application ) {
					// Locking on the tree serialises the steps that clear a node and add its
					// children, so two loads cannot interleave on the same node.
					synchronized(this) {
						List<ArcEntity> entities = ((Application) parent).getEntities();
						// A null or empty entity list triggers another load and a re-read before
						// the node is rebuilt.
						if (entities == null || entities.size() == 0) {
							((Application) parent).loadDependents();
							entities = ((Application) parent).getEntities();	
						}
						// Clearing first makes a repeated expansion rebuild the node's children
						// instead of appending duplicates.
						parentNode.removeAllChildren();
						addChildren( entities, parentNode, true );
					}
				}
				
				if ( parent instanceof ArcEntity ) {
					synchronized(this) {
						// Interims are sorted by their natural order, which needs Comparable
						// elements, and come before the tables. For example, 2 interims and 3
						// tables give 5 child nodes, with the interims first.
						List interims = ((ArcEntity)parent).getInterims();
						Collections.sort(interims);
						Collection tables = new ArrayList(interims);
						tables.addAll(((ArcEntity)parent).getTables());
						// If the combined list is empty, the entity is fully loaded and the list
						// rebuilt. Otherwise only loadDependentsForDiagram is called on it.
						if(tables.size() == 0){
							((ArcEntity)parent).loadDependents();
							tables = new ArrayList(((ArcEntity)parent).getInterims());
							tables.addAll(((ArcEntity)parent).getTables());
						}
						else{
							((ArcEntity)parent).loadDependentsForDiagram();
						}
						parentNode.removeAllChildren();
						addChildren( tables, parentNode, false );
					}
				}
			} catch ( MetaException e ) {
				// The error is shown to the user and the stack trace is logged. The exception does
				// not reach the caller.
				mainFrame.showExceptionMessage("Error while creating model tree: " + e.getMessage());
				MetaLogging.error(AMException.getStackTrace(e));
			} finally {
				mainFrame.setDefaultCursor();
			}
		}
	}
	
	/**
	 * Loads the data needed to display the given object in the current node.
	 */
	protected void loadViewData(ModelObject modelObject) {
		// Loads into currentNode rather than the object's own node, and a null object is skipped.
		// This is why initViews(null) loads nothing.
		if ( modelObject != null ) {
			loadDependents( modelObject, currentNode );
		}
	}
	
	/**
	 * This is the initViews() that is called after an addition or a deletion of objects.
	 */
	protected void initViews( ModelObject modelObject ) {
		// Delete methods call this with null after clearing currentNode, so no data is loaded and
		// pathChanged receives null. The menu bar gets the same constant 3 that setDetailedView
		// passes to DetailViewFactory.
		loadViewData( modelObject );
		detailView = DetailViewFactory.getTabbedPane( modelObject, mainFrame );
		mainFrame.setDetailView( detailView );
		pathChanged( currentNode );
		mainFrame.getMetaMenuBar().changeMenuItemsFor( 3 ); 
	}
	
	/**
	 * Unlike initViews, this loads no data and leaves the tree path and menu bar alone. It only
	 * swaps the detail pane and records the object.
	 */
	public void setDetailedView( ModelObject modelObject ) {
		detailView = DetailViewFactory.getTabbedPane( modelObject, mainFrame, 3 );
		selectedModelObject =modelObject;
		mainFrame.setDetailView( detailView );
	}
	
	
	/**
	 * Returns the name of this view.
	 */
	public String getName() {
		// Overrides Component.getName, so the result is this fixed string whatever setName was
		// given.
		return "XMLArchiveTree";
	}

	/**
	 * Resolves the owning entity from the tree parent. If that node holds no model object, it
	 * finds the node through nodesByModelObjects and climbs one model level when the parent is an
	 * interim. It then removes the first interim whose name matches ignoring case, removing it by
	 * index, and does not mark the interim deleted.
	 */
	protected void deleteInterimFromEntity() {
		ModelObject modelObject = getModelObject( currentNode );
		DefaultMutableTreeNode curNode = null;
		
		if ( modelObject != null && modelObject instanceof ArcInterim ) {
			ModelObject parentObject = getModelObject((DefaultMutableTreeNode) currentNode.getParent()); 
			if(parentObject == null){
				curNode = nodesByModelObjects.get(modelObject);
				parentObject = getModelObject((DefaultMutableTreeNode)curNode.getParent());
				System.out.println("deleteInterimFromEntity()1: "+curNode+" : parent: "+parentObject);
				if(parentObject instanceof ArcInterim ) {
					parentObject = parentObject.getParent(); 
					System.out.println("deleteInterimFromEntity()2: "+curNode+" : parent: "+parentObject);
				}
			}else
			{
				curNode = currentNode;
			}
			// Only an entity owner is handled. Any other parent leaves the model and tree
			// unchanged.
			if(parentObject != null && parentObject instanceof ArcEntity) {
				ArcInterim deletedInterim = (ArcInterim)modelObject;
				ArcEntity entity = (ArcEntity) parentObject; 
				
				List<ArcInterim> interimList = new ArrayList<ArcInterim>();
				interimList = entity.getInterims();
				// i counts list positions so removeInterim gets the matching index. For example,
				// with interims A, B, C, deleting "b" calls removeInterim(1).
				int i =0;
				for (ArcInterim interim : interimList) {
					if(interim.getName().equalsIgnoreCase(deletedInterim.getName())){ 
						entity.removeInterim(i); 
						entity.setChangedItself( true );						
						nodesByModelObjects.remove(deletedInterim);
						System.out.println("before removal from parent : currentNode="+curNode);
						((DefaultTreeModel)this.getModel()).removeNodeFromParent(curNode);
						System.out.println("after removal from parent : currentNode="+curNode);
						currentNode = null;
						initViews( null );
						// Returning at once stops the for-each loop over a list that removeInterim
						// may have just changed. It also limits the delete to one match.
						return;
					}
					i++;
				}
			}			
		}
	}
	

	/**
	 * Unlike deleteInterimFromEntity, this takes the entity only from the tree parent, with no
	 * fallback lookup. It removes the interim by reference and marks it deleted.
	 */
	public void deleteInterim() {
		ModelObject modelObject = getModelObject( currentNode );
		if ( modelObject != null && modelObject instanceof ArcInterim ) {
			ModelObject parentObject = getModelObject((DefaultMutableTreeNode) currentNode.getParent());
			if(parentObject != null && parentObject instanceof ArcEntity) {
				ArcInterim deletedInterim = (ArcInterim)modelObject;
				ArcEntity entity = (ArcEntity) parentObject;
				entity.removeInterim(deletedInterim);
				deletedInterim.setDeleted();
				entity.setChangedItself( true );
				nodesByModelObjects.remove(deletedInterim);
				((DefaultTreeModel)this.getModel()).removeNodeFromParent(currentNode);
				currentNode = null;
				initViews( null );
			}else {
				System.out.println("ParentObject Of CurrentNode"+currentNode+"-->"+parentObject);
			}
		}
	}
	

	/* If Deleted Table is present at EntityTable level and also at Interim level, then below method only deletes it from Entity Table level */
	public void deleteTableFromEntity() {
		// Checks the entity's local entity tables by table and schema name first. A match is
		// removed with the flag true, and the entity's driving table id is reset to 0 if it equals
		// this table's id; for example, table id 42 with driving id 42 becomes 0. With no local
		// match, the table is removed directly only when no entity table of any scope names it.
		// Otherwise an error explains that interims depend on it.
		ModelObject modelObject = getModelObject( currentNode );
		if ( modelObject != null && modelObject instanceof Table ) {
			ModelObject parentObject = getModelObject((DefaultMutableTreeNode) currentNode.getParent());
			if(parentObject == null){
				// The fallback for a parent node with no model object mirrors
				// deleteInterimFromEntity: find the node by object, then climb from an interim to
				// its owner.
				DefaultMutableTreeNode curNode = nodesByModelObjects.get(modelObject);
				parentObject = getModelObject((DefaultMutableTreeNode)curNode.getParent());
				System.out.println("deleteTableFromEntity(): "+curNode+" : parent: "+parentObject);
				if(parentObject instanceof ArcInterim ) {
					System.out.println("object is instance of interim");
					parentObject = parentObject.getParent();
				}
			}
			if(parentObject != null && parentObject instanceof ArcEntity) {
				Table table = (Table)modelObject;
				ArcEntity entity = (ArcEntity) parentObject;
				ArcEntityTable entityTable = entity.getEntityTableByNameLocal(table.getName(), table.getParentSchema().getName());
				if (entityTable != null) { 
					entity.removeEntityTable(entityTable, true); 
					entity.setChangedItself( true );						
					nodesByModelObjects.remove(table);
					((DefaultTreeModel)this.getModel()).removeNodeFromParent(currentNode);
					currentNode = null;
					initViews( null );
					if(table.getIdAsInt() == entity.getEntityDrivingTableId()){
				    	entity.setEntityDrivingTableId(0);
				    	entity.setChangedItself( true );
				    }
					// Returning here skips the fallback branch, since the local entity table has
					// already been removed.
					return;	
				} else {
					// if the table is not present in EntityTables then either its a local table or all deps of interims on it has been removed and the interim removed,
					entityTable = entity.getEntityTableByNameAll(table.getName(), table.getParentSchema().getName());
					if (entityTable == null) {
						entity.removeTable(table);
						entity.setChangedItself( true );						
						nodesByModelObjects.remove(table);
						((DefaultTreeModel)this.getModel()).removeNodeFromParent(currentNode);
						currentNode = null;
						initViews( null );
					} else {
						mainFrame.showErrorMessage("The table can not be removed because one or more Interim tables rely on it.");
					}
				}
			} else {
				System.out.println("ParentObject Of CurrentNode"+currentNode+"-->"+parentObject);
			}
		}
	}
	
	/**
	 * Follows the same steps and checks as deleteTableFromEntity. The branches end the method
	 * without an explicit return.
	 */
	public void deleteTableFromEntityRevised() {
		ModelObject modelObject = getModelObject( currentNode );
		ModelObject tableParent = modelObject != null ? modelObject.getParent() : null;
		if ( modelObject != null && modelObject instanceof Table ) {
			ModelObject parentObject = getModelObject((DefaultMutableTreeNode) currentNode.getParent());
			if(parentObject == null){
				DefaultMutableTreeNode curNode = nodesByModelObjects.get(modelObject);
				parentObject = getModelObject((DefaultMutableTreeNode)curNode.getParent());
				System.out.println("deleteTableFromEntity(): "+curNode+" : parent: "+parentObject);
				if(parentObject instanceof ArcInterim ) {
					System.out.println("object is instance of interim");
					parentObject = parentObject.getParent();
				}
			}
			if(parentObject != null && parentObject instanceof ArcEntity) {
				Table table = (Table)modelObject;
				ArcEntity entity = (ArcEntity) parentObject;
				ArcEntityTable entityTable = entity.getEntityTableByNameLocal(table.getName(), table.getParentSchema().getName());
				if (entityTable != null) { 
					entity.removeEntityTable(entityTable, true); 
					entity.setChangedItself( true );						
					nodesByModelObjects.remove(table);
					((DefaultTreeModel)this.getModel()).removeNodeFromParent(currentNode);
					currentNode = null;
					initViews( null );
					if(table.getIdAsInt() == entity.getEntityDrivingTableId()){
				    	entity.setEntityDrivingTableId(0);
				    	entity.setChangedItself( true );
				    }
				} else {
					// if the table is not present in EntityTables then either its a local table or all deps of interims on it has been removed and the interim removed,
					entityTable = entity.getEntityTableByNameAll(table.getName(), table.getParentSchema().getName());
					if (entityTable == null) {
						entity.removeTable(table);
						entity.setChangedItself( true );						
						nodesByModelObjects.remove(table);
						((DefaultTreeModel)this.getModel()).removeNodeFromParent(currentNode);
						currentNode = null;
						initViews( null );
					} else {
						mainFrame.showErrorMessage("The table can not be removed because one or more Interim tables rely on it.");
					}
				}
			} else {
				System.out.println("ParentObject Of CurrentNode"+currentNode+"-->"+parentObject);
			}
		}
	}

	/** Handles the mouse click event of the user that shows the popup menu. 
	 * 
	 * @param modelObject is the object to be handled
	 * @return JPopupMenu popupMenu is the popup menu that is created and displayed
	 */
	protected JPopupMenu createPopupMenu( ModelObject modelObject ) {
		// Builds one of three menus: the viewer menu with every flag false, or role-based menus
		// whose flags combine the blocked state with admin rights.
		JPopupMenu popupMenu = new JPopupMenu();
		User user = User.getInstance();
		if (user.getRole().equals(VIEWER_ROLE)) {
			
			if ( modelObject == null ) {
	        	addPopupItem(MENU_ADD_PF, popupMenu, false);
	        }  else {
				if ( modelObject instanceof ProductFamily ) {
		            addPopupItem(MENU_ADD_PFV, popupMenu, false);
		            addPopupItem(MENU_DEL_PF, popupMenu,false );
		        } else if ( modelObject instanceof ProductFamilyVersion ) {
		        	addPopupItem(MENU_ADD_APP, popupMenu, false);
					addPopupItem(MENU_DEL_PFV, popupMenu, false);
		        } else if ( modelObject instanceof Application ) {
					addPopupItem(MENU_DEL_APP, popupMenu, false);
		        	addPopupItem(MENU_ADD_ENT, popupMenu, false);
		        	addPopupItem(MENU_PASTE_ENT, popupMenu, false);
		        } else if ( modelObject instanceof ArcEntity ) {
		        	addPopupItem(MENU_IMP_CONS, popupMenu, false );
		        	addPopupItem(MENU_VAL_ENT, popupMenu, false);
		        	addPopupItem(MENU_VIEW_TRANS_OBJ, popupMenu, false);
		        } else if (modelObject instanceof ArcInterim) {
		        	addPopupItem(MENU_DEL_INT, popupMenu, false);
		        } else if (modelObject instanceof Table) {
		        	addPopupItem(MENU_DEL_TBL, popupMenu, false);
		        	addPopupItem(MENU_DEF_DRITBL, popupMenu, false);
		        }			
			}
		} else {
			if ( modelObject == null ) {
				addPopupItem(MENU_ADD_PF, popupMenu, User.getInstance().isAdmin());
			} else {
				if ( modelObject instanceof ProductFamily ) {
					// A family needs both "not blocked" and admin, while adding an application to
					// a version needs either. For example, an admin on a blocked version gets an
					// enabled item, but an admin on a blocked family does not.
					addPopupItem(MENU_ADD_PFV, popupMenu, !modelObject.isBlocked() && User.getInstance().isAdmin());
					addPopupItem(MENU_DEL_PF, popupMenu, !modelObject.isBlocked() && User.getInstance().isAdmin());
		        } else if ( modelObject instanceof ProductFamilyVersion ) {
					addPopupItem(MENU_ADD_APP, popupMenu, !modelObject.isBlocked() || User.getInstance().isAdmin() );
					addPopupItem(MENU_DEL_PFV, popupMenu, !modelObject.isBlocked());
		        } else if ( modelObject instanceof Application ) {
		        	// The cast requires the application's parent to be a ProductFamilyVersion.
		        	ProductFamilyVersion pfv = (ProductFamilyVersion ) modelObject.getParent();
		        	addPopupItem(MENU_DEL_APP, popupMenu, !modelObject.isBlocked());
		        	addPopupItem(MENU_ADD_ENT, popupMenu, false );
		        	
				// When this tree holds nothing to copy, it takes the entity to copy from the main
				// frame's archive tree. The paste item appears only when something is held.
				if ( modelToCopy == null && mainFrame.getXmlArchiveTree() != null ) {
					modelToCopy = mainFrame.getXmlArchiveTree().getEntityToCopy();
				}
				Application app = null;
				if ( modelToCopy != null ) {
						app = (Application)modelObject;
						// Paste is enabled when the version or the application is assigned, or the
						// user is an admin. The copy item at the entity level uses the same rule.
						boolean isPasteEnabled = pfv.isPFVAssigned() || app.isAppAssigned() || User.getInstance().isAdmin();
						addPopupItem(MENU_PASTE_ENT, popupMenu, isPasteEnabled );
				}
		        } else if ( modelObject instanceof ArcEntity ) {
		        	Application application = (Application ) modelObject.getParent();
		        	ProductFamilyVersion pfv = (ProductFamilyVersion ) application.getParent();
		        	addPopupItem(MENU_COPY_ENT, popupMenu, pfv.isPFVAssigned() || application.isAppAssigned() || User.getInstance().isAdmin());
		        	addPopupItem(MENU_IMP_CONS, popupMenu, !modelObject.isBlocked() );
		        	addPopupItem(MENU_IMP_REF_CONS, popupMenu, !modelObject.isBlocked() );
		        	addPopupItem(MENU_VAL_ENT, popupMenu, true);
		        	addPopupItem(MENU_VIEW_TRANS_OBJ, popupMenu, true);
		        	ArcEntity arcEntity = (ArcEntity) modelObject;
		        	getAccessRoleForEntity(arcEntity.getId());
		        } else if (modelObject instanceof ArcInterim) {
		        	addPopupItem(MENU_DEL_INT, popupMenu, false);
		        } else if (modelObject instanceof Table) {
		        	addPopupItem(MENU_DEL_TBL, popupMenu, false);
		        	addPopupItem(MENU_ADD_CHILD_TABLE, popupMenu, false);
		        	addPopupItem(MENU_DEF_DRITBL, popupMenu, false);
		        } else {
		        	// Other object types get null instead of an empty menu in this branch only, so
		        	// callers must accept null.
		        	popupMenu = null;
				}
			}
		}
		return popupMenu;
	}
	
	/**
	 * A new DAO is created on each call. Any exception is logged and null is returned.
	 */
	private ArrayList<String> getAccessRoleForEntity(long entityId)
	{
		PublishEntityDAO publishDAO = new PublishEntityDAOImpl();
		ArrayList<String> accessRoles = null;
		try 
		{
			accessRoles = publishDAO.getAccessRoleForEntity(entityId);
		} 
		catch(Exception e)
		{
			MetaLogging.error("Error While Accessing Access Roles. Details : " + e.getMessage());
		}
		return accessRoles;
	}
	/**
	 * Called if an action is performed.
	 */
	public void actionPerformed( ActionEvent e ) {
		// The first group handles structural commands. Importing constraints, validating and
		// viewing the transaction object each get their own branch below.
		if(!e.getActionCommand().equals(MENU_IMP_CONS)&& !e.getActionCommand().equals(MENU_IMP_REF_CONS) && !e.getActionCommand().equals(MENU_VAL_ENT) && !e.getActionCommand().equals(MENU_VIEW_TRANS_OBJ))
	        {
			if ( e.getActionCommand().equals(MENU_ADD_PF) 
					|| e.getActionCommand().equals(MENU_ADD_PFV) 
					|| e.getActionCommand().equals(MENU_ADD_APP) ) {
				// A wizard opens only if applyValuesInView returns true.
				if ( applyValuesInView() ) {
					// With no node selected, the main frame's model serves as the parent, which is
					// what the MENU_ADD_PF cast expects.
					ModelObject currentObject = ( currentNode != null ) ? getModelObject( currentNode ) : ( mainFrame.getModel() );
					if ( e.getActionCommand().equals(MENU_ADD_PF) ) {
						new ModelWizard( (Model)currentObject, mainFrame, "Application Wizard" );
					} else if ( e.getActionCommand().equals(MENU_ADD_PFV) ) {
						new ModelWizard( (ProductFamily)currentObject, mainFrame, "Application Version Wizard" );
					} else if ( e.getActionCommand().equals(MENU_ADD_APP) ) {
						new ModelWizard( (ProductFamilyVersion)currentObject, mainFrame, "Application Module Wizard" );
					}
				}
			} else if ( e.getActionCommand().equals(MENU_DEL_PF) 
					|| e.getActionCommand().equals(MENU_DEL_PFV) 
					|| e.getActionCommand().equals(MENU_DEL_APP)
					|| e.getActionCommand().equals(MENU_DEL_ENT) ) {
				// The prompt joins the label, the object's string and "?", for example "Delete
				// Application Module X?".
				if ( mainFrame.showConfirmDeleteDialog( e.getActionCommand() + " " + getModelObject( currentNode ) + "?" ) ) {
					deleteAction();
				}
			} else if ( e.getActionCommand().equals(MENU_COPY_ENT ) ) {
				// Copy only stores a reference. The clone is made at paste time.
				modelToCopy = (ArcEntity)getModelObject( currentNode );
			} else if ( e.getActionCommand().equals(MENU_PASTE_ENT ) ) {
				ModelObject object = getModelObject( currentNode );
				if ( object instanceof Application ) {
					try {
						Application app = (Application)object;
						ArcEntity clonedEntity = null;
						// Anything held that is not an ArcEntity raises a MetaException, which the
						// catch below reports.
						if ( modelToCopy instanceof ArcEntity){
								clonedEntity = app.pasteEntity( (ArcEntity)modelToCopy );
						}
						else {
							throw new MetaException ("Only Copying Archive Entity is allowed in Archive Tree.");
						}
						// Fires an activate event for the new clone so listeners can pick it up.
						EventManager.fireEvent(new ModelChangeEvent( clonedEntity, ModelChangeEvent.TYPE_ACTIVATE ) );
					} catch ( MetaException ex ) {
						mainFrame.showExceptionMessage( "Error while cloning entity: " + modelToCopy + 
								" (" + ex.getMessage() + ")" );
						MetaLogging.error( AMException.getStackTrace( ex ) );
					}
				}
			}
		} else if(e.getActionCommand().equals(MENU_IMP_CONS)){
			ArcEntity arcEntity = (ArcEntity) getModelObject(currentNode);
			int rowCount = 0;
			if (arcEntity.getEntityRefTables() == null) {
				rowCount = 0;
			} else {
				rowCount = arcEntity.getEntityRefTables().size();
			}
			List<List<XMLConstraint>> retList;
			ImportXMLEntityConstraints importXmlConstraints = new ImportXMLEntityConstraints();
			// The result must hold two lists, which are passed to the wizard in order. A null
			// result or either null list ends the command silently.
			retList = importXmlConstraints.getEntityConstraints((ArcEntity) getModelObject(currentNode));
			if(retList==null || retList.get(0) ==null || retList.get(1)==null)
			{
				return;
			}
			
			ImportXMLConstraintsWizard wzrd =new ImportXMLConstraintsWizard(mainFrame, importXmlConstraints,retList.get(0),retList.get(1));
			// Each reference table the wizard returns is flagged as changed, along with its
			// children and the entity, so the changes are seen as pending.
			List<ArcEntityRefTable> refTablesList = wzrd.getRefTables();
			
			if (refTablesList != null) {
				for (ArcEntityRefTable table : refTablesList) {
					table.setChangedItself(true);
					table.setChangedChildren(true);
					arcEntity.setChangedChildren(true);
				}
			}

			// The cast requires the current detail view to be an ArcEntityDetailView; any other
			// view raises ClassCastException.
			if(((ArcEntityDetailView)detailView).getRefTabModel() !=null){
				((ArcEntityDetailView)detailView).getRefTabModel().fireTableDataChanged();
			}
			if(	((ArcEntityDetailView)detailView).getEntityConstraintsModel()!=null){
				((ArcEntityDetailView)detailView).getEntityConstraintsModel().fireTableDataChanged();
			}
			}else if (e.getActionCommand().equals(MENU_IMP_REF_CONS)) {
			// Ordering starts after the model's current row count. For example, with 3 rows and
			// obtainRefTableData returning one modified and two new tables, the new ones get
			// orders 4 and 5 and the modified one keeps its order.
			ArcEntityRefTableModel model = (ArcEntityRefTableModel)((ArcEntityDetailView)detailView).getRefTabModel();
			int rowCount = 0;
			if (model.getData() == null) {
				rowCount = 0;
			} else {
				rowCount = model.getData().size();
			}
			ArcEntity arcEntity = (ArcEntity) this.getModelObject(this.currentNode);
			
			List<ArcEntityRefTable> refTablesList = model.obtainRefTableData();
			
			if(refTablesList!=null){
				for(ArcEntityRefTable table: refTablesList)
				{
					if (table.isModified()) { 
						table.setChangedItself(true);
						table.setChangedChildren(true);
					} else {
						rowCount++;
						table.setOrder(rowCount);
						table.setChangedItself(true);
						table.setChangedChildren(true);
					}
				} 
				// The entity is flagged once after the loop, and the table and constraint models
				// are refreshed so the view shows the new rows.
				arcEntity.setChangedChildren( true );
				model.fireTableDataChanged();
				if(model.getConstraintsModel()!=null)
				{
					model.getConstraintsModel().fireTableDataChanged();
				}
			}
			
					// The detail view's own models are refreshed as well, whether or not any
					// tables were returned.
					if(((ArcEntityDetailView)detailView).getRefTabModel() !=null){
						((ArcEntityDetailView)detailView).getRefTabModel().fireTableDataChanged();
					}
					if(	((ArcEntityDetailView)detailView).getEntityConstraintsModel()!=null){
						((ArcEntityDetailView)detailView).getEntityConstraintsModel().fireTableDataChanged();
					}
		}
		else if(e.getActionCommand().equals(MENU_VAL_ENT)){
			try {
				// Any exception from validation shows its message. Reaching the next line means
				// validation raised nothing.
				ValidateXMLEntity validate = new ValidateXMLEntity(mainFrame,(ArcEntity) getModelObject(currentNode));
				validate.validateEntity();
				JOptionPane.showMessageDialog(mainFrame,"Entity Is Valid.");
			} catch (Exception ex) {
				JOptionPane.showMessageDialog(mainFrame,ex.getMessage());
				ex.printStackTrace();
			}
		}
		else if(e.getActionCommand().equals(MENU_VIEW_TRANS_OBJ)){
			ArcEntity arcEntity = (ArcEntity) this.getModelObject(this.currentNode);
			// Goes through the main frame's archive tree rather than calling viewXMLEntity on this
			// instance directly.
			mainFrame.getXmlArchiveTree().viewXMLEntity(arcEntity);
		}
	}
	
	public void handleCreate( ModelObject object, ModelObject parent ) {
		// Adds nothing beyond the MetaTree behaviour.
		super.handleCreate( object, parent );
	}
	
	protected boolean removeObject( ChangeableObject object ) {
		// Removes the object from its model parent only. The tree node is not touched, and the
		// result is always true.
		object.getParent().removeChild( object );
		return true;
	}
	
	
	/**
	 * The first table whose name matches case-insensitively wins. If none matches, the method
	 * returns 0.
	 */
	public long getTableIdFromName(ArcEntity entity,String tableName)
	{
		// Resetting before the loop is what makes a miss return 0 instead of the id from an
		// earlier call.
		entityDrivingTableId = 0;
		for (Iterator<Table> tablesItr = entity.getTables().iterator(); tablesItr.hasNext();) {
			Table table = tablesItr.next();
			if (table.getName().equalsIgnoreCase(tableName)) {
				entityDrivingTableId = table.getIdAsInt();
				break;
			}
		}
		return entityDrivingTableId;
	}
	public  DefaultMutableTreeNode getTreeNode(ModelObject object){
		// Public access to the inherited node lookup.
		return getNode(object);
		
	}
	public HashMap getNodesByModelObjects(){
		// Returns the field itself, so a caller that changes the map changes the tree's own
		// object-to-node lookups.
		return nodesByModelObjects;
	}
	
	/**
	 * Filled and read only by outside callers through the setters and getters below. Nothing else
	 * in this class reads them.
	 */
	private ArrayList<XMLConstraint> selectedConstraints;
	private ArrayList<String> selectedTables;
	/**
	 * Finds the entity's driving table through its version. A missing table shows a dialog, and
	 * the exception thrown after it is caught below, so the user also sees showExceptionMessage.
	 * The non-modal dialog has no owner frame and shows an OrgmapView rooted at that table.
	 */
	public void viewXMLEntity(ArcEntity arcEntity) {
		try {
			long metaTableId = arcEntity.getEntityDrivingTableId();
			long pFversionId = ((Application) arcEntity.getParent()).getParentProductFamilyVersion().getId();
			Table tableObj = ((Application) arcEntity.getParent()).getParentProductFamilyVersion().getTableById(metaTableId);
				if(tableObj ==null){
					JOptionPane.showMessageDialog(mainFrame,"Invalid Driving Table or Driving Table Not Defined For This Entity ");
					throw new Exception("Invalid Driving Table or Driving Table Not Defined For This Entity");
				}
			String tableName = tableObj.getName();
			mainFrame.setWaitCursor();
			
			Dimension toolBarSize = new Dimension(600, 600);
			boolean acrossModulesFlag = true;
			
			// Puts the entity in the detail pane before the dialog opens.
			setDetailedView(arcEntity);
			
			OrgmapView orgmapView = new OrgmapView(tableObj, arcEntity);
			assocTreewindow = new JDialog((JFrame) null, "XML Entity Tree");
			assocTreewindow.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			java.awt.Component c = orgmapView.getView();

			c.setBackground(Color.GRAY);
			assocTreewindow.getContentPane().add(c, java.awt.BorderLayout.CENTER);

			// Center the window
			int width = (int) (mainFrame.getWidth() * 0.9);
			// The dialog is 90% of the main frame's size and centred on it. For example, a
			// 1000x800 frame at (100,50) gives a 900x720 dialog at (150,90).
			int height = (int) (mainFrame.getHeight()*0.9);
			assocTreewindow.setSize(width, height);
			int x = mainFrame.getX() + (mainFrame.getWidth() - assocTreewindow.getWidth()) / 2;
			int y = mainFrame.getY() + (mainFrame.getHeight() - assocTreewindow.getHeight()) / 2;
			assocTreewindow.setLocation(x, y);// left top
			assocTreewindow.setVisible(true);
			pathChanged(currentNode);			
			
			// The cursor is reset here and again in finally, so a caught exception also leaves the
			// default cursor.
			mainFrame.setDefaultCursor();
			
		} catch ( Exception e ) {
			MetaLogging.error( AMException.getStackTrace( e ) );
			mainFrame.showExceptionMessage(e.getMessage());
		} finally {
			mainFrame.setDefaultCursor();
		}
	}
	
public void getSelectedTables(List<Table> tableObjsSelected) {
	try {
		// A null or empty selection returns at once. Otherwise the first table's id is the root
		// for the view, and currentNode must hold an ArcEntity.
		if (tableObjsSelected == null || tableObjsSelected.size() == 0)
			return;
			ArcEntity arcEntity = (ArcEntity) this.getModelObject(this.currentNode);
			long metaTableId = tableObjsSelected.get(0).getId();
			long pFversionId = ((Application) arcEntity.getParent()).getParentProductFamilyVersion().getId();
			Table tableObj = ((Application) arcEntity.getParent()).getParentProductFamilyVersion().getTableById(metaTableId);
				if(tableObj ==null){
					throw new Exception("Invalid Driving Table or Driving Table Not Defined For This Entity");
				}
			String tableName = tableObj.getName();
			mainFrame.setWaitCursor();
			
			Dimension toolBarSize = new Dimension(600, 600);
			boolean acrossModulesFlag = true;
			
			assocTreewindow = new JDialog((JFrame) null, "XML Entity Tree For Where Clause Generation");
			// This dialog is modal, unlike the one in viewXMLEntity, so setVisible blocks until it
			// is closed while the main frame keeps the wait cursor.
			assocTreewindow.setModal(true);
			assocTreewindow.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			OrgmapView orgmapView = new OrgmapView(tableObj, arcEntity);
			Component c = orgmapView.getView();
			assocTreewindow.getContentPane().add(c, java.awt.BorderLayout.CENTER);
			int width = (int) (mainFrame.getWidth() * 0.9);
			int height = (int) (mainFrame.getHeight()*0.9);
			assocTreewindow.setSize(width, height);
			int x = mainFrame.getX() + (mainFrame.getWidth() - assocTreewindow.getWidth()) / 2;
			int y = mainFrame.getY() + (mainFrame.getHeight() - assocTreewindow.getHeight()) / 2;
			assocTreewindow.setLocation(x, y);
			assocTreewindow.setVisible(true);
			pathChanged(currentNode);
			
			// These log lines run only after the modal dialog has been closed.
			MetaLogging.info("Before selecting tables and constraints1");
			mainFrame.setDefaultCursor();
			MetaLogging.info("Before selecting tables and constraints2");
		} catch ( Exception e ) {
		MetaLogging.error( AMException.getStackTrace( e ) );
		mainFrame.showExceptionMessage(e.getMessage());
	} finally {
		mainFrame.setDefaultCursor();
	}
}

/**
 * Stores the list reference as given, for getSelectedConstraintBeans to return.
 */
public void setSelectedConstraints(ArrayList<XMLConstraint> selectedConstraints) {
	this.selectedConstraints = selectedConstraints;
}

public ArrayList<XMLConstraint> getSelectedConstraintBeans() {
return selectedConstraints;
}

public void setSelectedTables(ArrayList<String> selectedTables) {
	this.selectedTables = selectedTables;
}

/**
 * Shares its name with getSelectedTables(List), which opens a dialog. This overload only returns
 * the stored list.
 */
public ArrayList<String> getSelectedTables() {
	return selectedTables;
	}
public ArcEntity getSelectedEntity() {
	// The cast requires the selected node to hold an ArcEntity.
	return (ArcEntity) this.getModelObject(this.currentNode);
}

public javax.swing.JDialog getAssocTreewindow() {
	// Returns the latest dialog, which may already be disposed, since closing it disposes it.
	return assocTreewindow;
}
}
