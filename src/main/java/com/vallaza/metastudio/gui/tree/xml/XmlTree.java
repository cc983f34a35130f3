/*
 * Shows an XML-oriented model tree (product families, versions, applications, XML entities, their
 * interims and tables) and keeps the diagram and detail view in step with the selected node.
 * Expanding or selecting a node loads its dependents lazily through loadDependents and
 * loadViewData, and initViews then picks the archive entity to draw and rebuilds the detail view.
 * createPopupMenu offers type-specific items whose command strings actionPerformed matches to open
 * wizards, delete, copy, paste, insert tables or mark driving tables. Newly created objects go
 * through handleCreate, which redirects or skips some of them before the inherited node handling.
 * The methods share the inherited currentNode, diagram, modelToCopy and nodesByModelObjects state.
 */
package com.vallaza.metastudio.gui.tree.xml;

import com.vallaza.amplatform.exception.AMException;
import com.vallaza.metastudio.MetaLogging;
import com.vallaza.metastudio.MetaStudioVersion;
import com.vallaza.metastudio.gui.MetaMainFrame;
import com.vallaza.metastudio.gui.detail.DetailViewFactory;
import com.vallaza.metastudio.gui.diagram.MetaDiagram;
import com.vallaza.metastudio.gui.tree.MetaTree;
import com.vallaza.metastudio.gui.wizard.ModelWizard;
import com.vallaza.metastudio.gui.wizard.subset.SubsetDrivingTableWizard;
import com.vallaza.metastudio.gui.wizard.xml.XmlEntityWizard;
import com.vallaza.metastudio.model.ChangeableObject;
import com.vallaza.metastudio.model.Entity;
import com.vallaza.metastudio.model.Model;
import com.vallaza.metastudio.model.ModelObject;
import com.vallaza.metastudio.model.am.Application;
import com.vallaza.metastudio.model.am.ProductFamily;
import com.vallaza.metastudio.model.am.ProductFamilyVersion;
import com.vallaza.metastudio.model.am.Table;
import com.vallaza.metastudio.model.arc.ArcEntity;
import com.vallaza.metastudio.model.arc.ArcEntityTable;
import com.vallaza.metastudio.model.arc.ArcInterim;
import com.vallaza.metastudio.model.arc.ArcModule;
import com.vallaza.metastudio.model.subset.SubsetProduct;
import com.vallaza.metastudio.model.xml.XmlEntity;
import com.vallaza.metastudio.util.MetaException;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JPopupMenu;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

public class XmlTree extends MetaTree {

	private static final long	serialVersionUID	= 1L;

	/**
	 * Each constant is passed to addPopupItem and compared against e.getActionCommand() in
	 * actionPerformed, so a popup item and its handler branch must use the same constant.
	 */
	public static final String	MENU_ADD_PF			= "Add Product Family";

	public static final String	MENU_DEL_PF			= "Delete Product Family";

	public static final String	MENU_ADD_PFV		= "Add Product Family Version";

	public static final String	MENU_DEL_PFV		= "Delete Product Family Version";

	public static final String	MENU_ADD_APP		= "Add Application";

	public static final String	MENU_DEL_APP		= "Delete Application";

	public static final String	MENU_ADD_MOD		= "Add Module";

	public static final String	MENU_DEL_MOD		= "Delete Module";

	public static final String	MENU_ADD_ENT		= "Add Entity";

	public static final String	MENU_COPY_ENT		= "Copy Entity";

	public static final String	MENU_PASTE_ENT		= "Paste Entity";

	public static final String	MENU_DEL_ENT		= "Delete Entity";

	public static final String	MENU_ADD_INT		= "Add Interim";

	public static final String	MENU_DEL_INT		= "Delete Interim";

	public static final String	MENU_INS_TBL		= "Insert Table";

	public static final String	MENU_DEL_TBL		= "Remove Table";
	
	public static final String	MENU_DEF_DRITBL		= "Mark As Driving Table";

	private ProductFamilyVersion	pfvToCopy		= null;

	public XmlTree(Model model, MetaDiagram diagram, MetaMainFrame mainFrame) throws MetaException {
		super(model, diagram, mainFrame);
	}

	/**
	 * load dependencies of a parent object
	 * 
	 * @param parent
	 * @param parentNode
	 */
	protected void loadDependents(ModelObject parent, DefaultMutableTreeNode parentNode) {
		// The dummy node is removed before anything is loaded, so the real children added below
		// are not mixed with it.
		removeDummyNode(parentNode);
		if (parent != null) {
			try {
				mainFrame.setWaitCursor();
				// Applications skip the generic dependent load; their XML entities are loaded
				// separately through loadXmlEntities further down.
				if (!parent.isDependentsLoaded() && !(parent instanceof Application)) {
					parent.loadDependents();
				}
				if (parent instanceof XmlEntity) {
					removeDummyNode(parentNode);
					synchronized (this) {
						XmlEntity entity = (XmlEntity) parent;
						// The collection starts with the interims and then appends the tables, so
						// interims come ahead of tables in the order handed to addChildren.
						Collection<ChangeableObject> tables = new ArrayList<ChangeableObject>(entity.getEmbeddedArcEntity().getInterims());
						tables.addAll(entity.getEmbeddedArcEntity().getTables());
						// Children are added only when the node is still empty, so expanding an
						// already filled XML entity node again does not duplicate its rows.
						if (parentNode != null && parentNode.getChildCount() < 1) {
							addChildren(tables, parentNode, true);
						}
						// When the embedded archive entity has neither interims nor tables in
						// memory, its dependents are loaded and the node is cleared and refilled
						// from the interims and entity tables.
						if (tables.size() == 0) {
							entity.getEmbeddedArcEntity().loadDependents();
							tables.addAll(entity.getEmbeddedArcEntity().getInterims());
							tables.addAll(entity.getEmbeddedArcEntity().getEntityTables());
							if (parentNode != null) {
								parentNode.removeAllChildren();
								addChildren(tables, parentNode, true);
							}
						}
					}
				}
				if (parent instanceof Application) {
					removeDummyNode(parentNode);
					synchronized (this) {
						ArrayList<XmlEntity> xmlEntities = ((Application) parent).getXmlEntities();
						ArrayList<XmlEntity> deletedXmlEntities = ((Application) parent).getDeletedXmlEntities();
						// Loading happens only when both the live and the deleted entity lists are
						// null or empty, so an application that holds nothing but deleted entities
						// is not reloaded either.
						if (((xmlEntities == null || xmlEntities.size() == 0) && (deletedXmlEntities == null || deletedXmlEntities.size() == 0))) {
							((Application) parent).loadXmlEntities();
							xmlEntities = ((Application) parent).getXmlEntities();
							addChildren(xmlEntities, parentNode, true);
						}
					}
				}
			}
			catch (MetaException e) {
				mainFrame.showExceptionMessage("Error while creating model tree: " + e.getMessage());
				MetaLogging.error(AMException.getStackTrace(e));
			}
			finally {
				mainFrame.setDefaultCursor();
			}
		}
	}

	/**
	 * load object data and collect dependencies for a diagram view
	 * 
	 * @param modelObject
	 */
	protected void loadViewData(ModelObject modelObject) {
		if (modelObject != null) {
			// Tree dependents are always loaded for currentNode first; the diagram data of an XML
			// entity is then loaded only when that entity is not already the one the diagram
			// shows, which avoids reloading the active diagram.
			loadDependents(modelObject, currentNode);
			if (modelObject instanceof XmlEntity && !isActiveEntity(modelObject)) {
				ArcEntity arcEntity = ((XmlEntity) modelObject).getEmbeddedArcEntity();
				try {
					mainFrame.setWaitCursor();
					arcEntity.loadDependentsForDiagram();
				}
				catch (Exception e) {
					mainFrame.showExceptionMessage("Error while loading diagram: " + e.getMessage());
					MetaLogging.error(AMException.getStackTrace(e));
				}
				finally {
					mainFrame.setDefaultCursor();
				}
			}
		}
	}

	/**
	 * initialize detail view and diagram for an object
	 * 
	 * @param modelObject
	 */
	protected void initViews(ModelObject modelObject) {
		loadViewData(modelObject);
		ArcEntity diagramObject = null;
		// For a table, the diagram object comes from the parent node's object rather than from the
		// table's own parent chain, because a table row sits directly under an XML entity or
		// archive entity row.
		if (modelObject instanceof Table && currentNode != null) {
			ModelObject obj = getModelObject((DefaultMutableTreeNode) currentNode.getParent());
			if (obj instanceof XmlEntity) {
				diagramObject = ((XmlEntity) obj).getEmbeddedArcEntity();
			} else if (obj instanceof ArcEntity) {
				diagramObject = (ArcEntity) obj;
			}
		} else {
			ModelObject obj = modelObject;
			// Walking up the parents, the first XML entity found wins and stops the loop, while an
			// archive entity is only remembered and the walk goes on, so an XML entity higher up
			// overrides an archive entity below it.
			while (obj != null) {
				if (obj instanceof XmlEntity) {
					diagramObject = ((XmlEntity) obj).getEmbeddedArcEntity();
					break;
				} else if (obj instanceof ArcEntity) {
					diagramObject = (ArcEntity) obj;
				}
				obj = obj.getParent();
			}
		}
		// With nothing to draw, the diagram is reset only when a node is selected or the call came
		// with null (as after a table removal); a non-null object with no current node leaves the
		// diagram untouched.
		if (diagramObject == null) {
			if (currentNode != null || modelObject == null) {
				if (MetaStudioVersion.getInstance().isDiagramEnabled()) {
					diagram.init();
				}
			}
		} else if (diagramObject != diagram.getParentEntity()) {
			if (diagramObject != modelObject) {
				loadViewData(diagramObject);
			}
			try {
				mainFrame.setWaitCursor();
				diagram.init(diagramObject);
			}
			finally {
				mainFrame.setDefaultCursor();
			}
		}
		// The detail view is rebuilt on every call, even when the diagram stayed the same.
		detailView = DetailViewFactory.getTabbedPane(modelObject, mainFrame);
		mainFrame.setDetailView(detailView);
		pathChanged(currentNode);
	}

	/**
	 * return the name of tree
	 */
	public String getName() {
		return "XmlTree";
	}

	/**
	 * remove the selected table from its XML entity, optionally also from the parent archive entity
	 */
	public void deleteTableFromEntity() {
		// The current node must be a table whose parent row is an XML entity; any other selection
		// does nothing.
		ModelObject modelObject = getModelObject(currentNode);
		if (modelObject != null && modelObject instanceof Table) {
			ModelObject parentObject = getModelObject((DefaultMutableTreeNode) currentNode.getParent());
			if (parentObject != null && parentObject instanceof XmlEntity) {
				boolean canBeRemoved = false;
				boolean isParentSyncSelected = false;
				Table table = (Table) modelObject;
				XmlEntity xmlEntity = (XmlEntity) parentObject;
				ArcEntity entity = xmlEntity.getEmbeddedArcEntity();
				ArcEntity parentEntity = xmlEntity.getParentArcEntity();
				// The sync question is asked before any removal, and the parent archive entity is
				// changed only if the user agreed and removal from the embedded entity succeeded.
				if (parentEntity != null) {
					String mesg = "This XML Entity has a Parent Archive Entity.\n" + 
								"Do you want to synchronize the Parent Archive Entity with the changes?";
					isParentSyncSelected = mainFrame.showConfirmDialog(mesg);
				}
				canBeRemoved = removeArchiveEntityTable(entity, table);
				if (isParentSyncSelected && canBeRemoved) {
					// This second call runs after the first has set currentNode to null, so it
					// removes nothing from the tree and only changes the parent archive entity and
					// refreshes the views.
					removeArchiveEntityTable(parentEntity, table);
				}
			}
		}
	}

	/**
	 * remove the table from the entity unless interim tables rely on it
	 * 
	 * @param entity
	 * @param table
	 * @return true if the table was removed
	 */
	private boolean removeArchiveEntityTable(ArcEntity entity, Table table) {
		// Tables are matched by table name plus parent schema name. A local match is removed as an
		// entity table; otherwise a broader lookup decides between a plain removeTable and a
		// refusal.
		ArcEntityTable entityTable = entity.getEntityTableByNameLocal(table.getName(), table.getParentSchema().getName());
		if (entityTable != null) {
			entity.removeEntityTable(entityTable, true);
			entity.setChangedItself(true);
			nodesByModelObjects.remove(table);
			// The node is dropped from the tree model and from the object-to-node map, then
			// currentNode is cleared and initViews(null) resets the diagram and detail view to the
			// empty state.
			if (currentNode != null) ((DefaultTreeModel) getModel()).removeNodeFromParent(currentNode);
			currentNode = null;
			initViews(null);
		}
		else
		{
			// A match in this broader lookup means the table is still referenced, which the error
			// message attributes to interim tables, so nothing is changed and false tells the
			// caller to skip the parent entity.
			entityTable = entity.getEntityTableByNameAll(table.getName(), table.getParentSchema().getName());
			if(entityTable == null)
			{
				entity.removeTable(table);
				entity.setChangedItself(true);
				nodesByModelObjects.remove(table);
				if (currentNode != null) ((DefaultTreeModel) getModel()).removeNodeFromParent(currentNode);
				currentNode = null;
				initViews(null);
			}
			else
			{
				mainFrame.showErrorMessage("The table can not be removed because one or more Interim tables rely on it.");
				return false;
			}
		}
		return true;
	}

	/**
	 * create a popup menu for the current object
	 */
	protected JPopupMenu createPopupMenu(ModelObject modelObject) {
		// Delete items are disabled when the object is blocked. Unknown object types get a null
		// menu, so callers must handle a null result.
		JPopupMenu popupMenu = new JPopupMenu();
		if (modelObject == null) {
			addPopupItem(MENU_ADD_PF, popupMenu);
		}
		else if (modelObject instanceof ProductFamily) {
			addPopupItem(MENU_ADD_PFV, popupMenu);
			addPopupItem(MENU_DEL_PF, popupMenu, !modelObject.isBlocked());
		}
		else if (modelObject instanceof ProductFamilyVersion) {
			addPopupItem(MENU_ADD_APP, popupMenu);
			addPopupItem(MENU_DEL_PFV, popupMenu, !modelObject.isBlocked());
		}
		else if (modelObject instanceof Application) {
			addPopupItem(MENU_DEL_APP, popupMenu, !modelObject.isBlocked());
			addPopupItem(MENU_ADD_ENT, popupMenu);
			// When nothing was copied in this tree, the entity offered by the main model tree is
			// borrowed. Such an archive entity is later pasted as a new XmlEntity in the
			// MENU_PASTE_ENT branch.
			if (modelToCopy == null) {
				if (mainFrame.getModelTree() != null) {
					modelToCopy = mainFrame.getModelTree().getEntityToCopy();
				}
			}
			addPopupItem(MENU_PASTE_ENT, popupMenu, modelToCopy != null);
		}
		else if (modelObject instanceof ArcModule) {
			addPopupItem(MENU_DEL_MOD, popupMenu, !modelObject.isBlocked());
		}
		else if (modelObject instanceof XmlEntity) {
			addPopupItem(MENU_ADD_INT, popupMenu, !modelObject.isBlocked());
			addPopupItem(MENU_INS_TBL, popupMenu, !modelObject.isBlocked());
			addPopupItem(MENU_COPY_ENT, popupMenu);
			addPopupItem(MENU_DEL_ENT, popupMenu, !modelObject.isBlocked());
		}
		else if (modelObject instanceof ArcInterim) {
			addPopupItem(MENU_DEL_INT, popupMenu, !modelObject.isBlocked());
		}
		else if (modelObject instanceof Table) {
			// This branch reads currentNode's parent, so it relies on currentNode being the
			// table's node. Both table items are enabled only under an XML entity that is not
			// blocked.
			ModelObject parentObject = getModelObject((DefaultMutableTreeNode) currentNode.getParent());
			boolean enabled = parentObject instanceof XmlEntity && !((XmlEntity) parentObject).isBlocked();
			addPopupItem(MENU_DEL_TBL, popupMenu, enabled);
			if (SubsetProduct.isEnabled()) {
				addPopupItem(MENU_DEF_DRITBL, popupMenu, enabled);
			}
		}
		else {
			popupMenu = null;
		}
		return popupMenu;
	}

	/**
	 * process menu actions
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand().equals(MENU_ADD_PF) || e.getActionCommand().equals(MENU_ADD_PFV) ||
			e.getActionCommand().equals(MENU_ADD_APP) || e.getActionCommand().equals(MENU_ADD_MOD) ||
			e.getActionCommand().equals(MENU_ADD_ENT) || e.getActionCommand().equals(MENU_ADD_INT)) {
			// Pending detail-view values must apply successfully before any wizard opens; if they
			// do not, the command is dropped.
			if (applyValuesInView()) {
				// With no selection, this tree's model itself is the parent, which only the product
				// family action expects.
				ModelObject currentObject = currentNode != null ? getModelObject(currentNode) : mainFrame.getXmlModel();
				if (e.getActionCommand().equals(MENU_ADD_PF)) {
					new ModelWizard((Model) currentObject, mainFrame, "Application Wizard");
				}
				else if (e.getActionCommand().equals(MENU_ADD_PFV)) {
					new ModelWizard((ProductFamily) currentObject, mainFrame, "Application Version Wizard");
				}
				else if (e.getActionCommand().equals(MENU_ADD_APP)) {
					new ModelWizard((ProductFamilyVersion) currentObject, mainFrame, "Application Module Wizard");
				}
				else if (e.getActionCommand().equals(MENU_ADD_ENT)) {
					Application app = (Application) currentObject;
					// The entity count is taken before the wizard and compared afterwards. For
					// example, 3 before and 4 after means the entry at index 3 is passed to
					// handleCreate, while no growth means nothing was created and the tree is left
					// as is.
					int entityCount = app.getXmlEntities() == null ? 0 : app.getXmlEntities().size();
					new XmlEntityWizard(app, mainFrame);
					if (app.getXmlEntities() == null || app.getXmlEntities().size() <= entityCount) {
						return;
					}
					ModelObject createdObject = app.getXmlEntities().get(app.getXmlEntities().size() - 1);
					handleCreate(createdObject, currentObject);
				}
				else if (e.getActionCommand().equals(MENU_ADD_INT)) {
					ArcEntity entity = ((XmlEntity) currentObject).getEmbeddedArcEntity();
					// Same before-and-after count check as for entities, applied to the interims
					// of the XML entity's embedded archive entity.
					int interimCount = entity.getInterims().size();
					new ModelWizard(entity, mainFrame, "Interim Table Wizard");
					if (entity.getInterims().size() <= interimCount) {
						return;
					}
					ModelObject createdObject = entity.getInterims().get(entity.getInterims().size() - 1);
					handleCreate(createdObject, currentObject);
				}
			}
		}
		else if (e.getActionCommand().equals(MENU_DEL_PF) || e.getActionCommand().equals(MENU_DEL_PFV) ||
				e.getActionCommand().equals(MENU_DEL_APP) || e.getActionCommand().equals(MENU_DEL_MOD) ||
				e.getActionCommand().equals(MENU_DEL_ENT) || e.getActionCommand().equals(MENU_DEL_INT)) {
			// The confirmation text joins the command label with the selected object's string
			// form, and deletion runs only if the user confirms.
			if (mainFrame.showConfirmDeleteDialog(e.getActionCommand() + " " + getModelObject(currentNode) + "?")) {
				deleteAction();
			}
		}
		else if (e.getActionCommand().equals(MENU_INS_TBL)) {
			if (applyValuesInView()) {
				mainFrame.getActions().insertXmlEntityTable();
			}
		}
		else if (e.getActionCommand().equals(MENU_DEL_TBL)) {
			if (mainFrame.showConfirmDeleteDialog(e.getActionCommand() + " " + getModelObject(currentNode) + "?")) {
				deleteTableFromEntity();
			}
		}
		else if (e.getActionCommand().equals(MENU_COPY_ENT)) {
			// Copying only records the selected object; nothing is cloned until a paste on an
			// application node.
			modelToCopy = getModelObject(currentNode);
		}
		else if (e.getActionCommand().equals(MENU_PASTE_ENT)) {
			ModelObject clonedEntity = null;
			try {
				ModelObject object = getModelObject(currentNode);
				if (object instanceof Application) {
					Application app = ((Application) object);
					if (modelToCopy instanceof ArcEntity) {
						// An archive entity (possibly borrowed from the model tree) is wrapped
						// into a new XmlEntity for the application, while an XML entity is cloned
						// into it and the application node's children are cleared first.
						clonedEntity = new XmlEntity(app, (ArcEntity) modelToCopy);
					} else if (modelToCopy instanceof XmlEntity) {
						clonedEntity = ((XmlEntity) modelToCopy).clone(app);
						currentNode.removeAllChildren();
					}
					handleCreate(clonedEntity, app);
				}
			}
			catch (MetaException ex) {
				mainFrame.showExceptionMessage("Error while cloning entity: " + modelToCopy + " (" + ex.getMessage() + ")");
				MetaLogging.error(AMException.getStackTrace(ex));
			}
		}
		else if(e.getActionCommand().equals(MENU_DEF_DRITBL))
		{
			ModelObject currentObject = null;
			if (currentNode != null)
			{
				currentObject = getModelObject(currentNode);
			}
			else 
			{
				// The table check below fails for the model, so without a selected table this
				// command does nothing.
				currentObject = mainFrame.getModel();
			}
			if (currentObject != null && currentObject instanceof Table)
			{
				Table currentTable = (Table)currentObject;
				// The application is resolved through the table's schema and its product family
				// version by the schema's meta application id, not from the tree nodes.
				ProductFamilyVersion pfv = currentTable.getParentSchema().getParentProductFamilyVersion();
				Application app = pfv.getApplicationById(currentTable.getParentSchema().getMetaApplicationId());
				
				// The wizard gets the full selection path of tree nodes, and the table is added as
				// a driving class by id, application name and table name.
				Object[] path = this.getSelectionPath().getPath();
				SubsetDrivingTableWizard wiz = new SubsetDrivingTableWizard(mainFrame, app, path);
				
				wiz.addDrivingClass(app, currentTable.getIdAsInt(), app.getName(), currentTable.getName(), true);
			}
		}
	}

	/**
	 * add a created model object to its parent
	 * @param object
	 * @param parent
	 */
	public void handleCreate(ModelObject object, ModelObject parent) {
		// An application's archive entities (the Add Entity wizard's list, an XML entity's embedded
		// copy) have no row here: the application shows its XML entities only.
		if (object instanceof ArcEntity && parent instanceof Application) {
			return;
		}
		// A table made in an XML entity's embedded archive entity (Insert Table) goes under the XML
		// entity's row, which has the same id.
		XmlEntity xmlEntity = parent instanceof ArcEntity ? ((ArcEntity) parent).getParentModule().getXmlEntityById(parent.getIdAsInt()) : null;
		if (object instanceof Table && xmlEntity != null && xmlEntity.getEmbeddedArcEntity() == parent) {
			parent = xmlEntity;
		}
		// When the parent is the entity the diagram currently shows, a new table first loads its
		// diagram dependents against the entity's tables, and then the diagram is rebuilt so the
		// new object appears before the inherited node handling runs.
		if (isActiveEntity(parent)) {
			if (object instanceof Table) {
				Table table = (Table) object;
				if (!table.isDependentsLoaded()) {
					try {
						table.loadDependentsForDiagram(((Entity) parent).getTables());
					}
					catch (Exception e) {
						mainFrame.showExceptionMessage("Error while loading diagram: " + e.getMessage());
						MetaLogging.error(AMException.getStackTrace(e));
					}
				}
			}
			if (MetaStudioVersion.getInstance().isDiagramEnabled()) {
				diagram.init(((XmlEntity) parent).getEmbeddedArcEntity());
			}
		}
		super.handleCreate(object, parent);
	}

	/**
	 * check whether the object is the XML entity currently shown in the diagram
	 * 
	 * @param object
	 * @return
	 */
	private boolean isActiveEntity(ModelObject object) {
		// Compares by identity: the XML entity counts as active only if its embedded archive
		// entity is the very object the diagram holds as its parent entity.
		return object != null && object instanceof XmlEntity && diagram.getParentEntity() == ((XmlEntity) object).getEmbeddedArcEntity();
	}

	/**
	 * remove object from its parent and mark it as deleted
	 *
	 * @param object
	 * @return
	 */
	protected boolean removeObject(ChangeableObject object) {
		// The object is detached from its parent's children and flagged as deleted, and the result
		// is true on every path.
		object.getParent().removeChild(object);
		object.setDeleted();
		return true;
	}

}
