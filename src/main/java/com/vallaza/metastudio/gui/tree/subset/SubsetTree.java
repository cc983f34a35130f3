/*
 * A Swing tree over the subset model that loads its children lazily: product families hold
 * versions, versions hold applications, and applications hold driving classes. Selecting a node
 * shows its detail view and feeds the shared association panel. Right-clicking a node gives a menu
 * that depends on the node type and the user's role, whose commands open wizards, delete nodes,
 * clone a version on a background thread or find a table. The association tree dialog is built for
 * a driving class's table or a found table. State shared across calls includes
 * selectedModelObject, set by the detail view and by Find and read by showAssociationTree, and the
 * static refresh flag, table and dialog, which are common to every instance.
 */
package com.vallaza.metastudio.gui.tree.subset;

import com.vallaza.amplatform.exception.AMException;
import com.vallaza.metastudio.MetaLogging;
import com.vallaza.metastudio.event.EventManager;
import com.vallaza.metastudio.gui.MetaMainFrame;
import com.vallaza.metastudio.gui.detail.DetailViewFactory;
import com.vallaza.metastudio.gui.diagram.MetaDiagram;
import com.vallaza.metastudio.gui.dialog.CloneProgressDialog;
import com.vallaza.metastudio.gui.orgmap.OrgmapView;
import com.vallaza.metastudio.gui.panel.subset.AssociationTreePanel;
import com.vallaza.metastudio.gui.tree.MetaTree;
import com.vallaza.metastudio.gui.util.ClonePfvThread;
import com.vallaza.metastudio.gui.wizard.PfvCloneWizard;
import com.vallaza.metastudio.gui.wizard.subset.SubsetDrivingTableWizard;
import com.vallaza.metastudio.gui.wizard.subset.SubsetModelWizard;
import com.vallaza.metastudio.model.ChangeableObject;
import com.vallaza.metastudio.model.Model;
import com.vallaza.metastudio.model.ModelObject;
import com.vallaza.metastudio.model.am.Application;
import com.vallaza.metastudio.model.am.ProductFamily;
import com.vallaza.metastudio.model.am.ProductFamilyVersion;
import com.vallaza.metastudio.model.am.Table;
import com.vallaza.metastudio.model.am.User;
import com.vallaza.metastudio.model.subset.SubDrivingClass;
import com.vallaza.metastudio.util.MetaException;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.JDialog;
import javax.swing.JPopupMenu;
import javax.swing.tree.DefaultMutableTreeNode;

public class SubsetTree extends MetaTree
{
    /**
     * Holds the object last shown in the detail view or found by Find. showAssociationTree
     * replaces a driving class here with its table.
     */
    private ModelObject selectedModelObject = null;
    
    private static final long serialVersionUID = 1L;
    
    public static final String MENU_ADD_PF = "New Application";
    public static final String MENU_DEL_PF = "Delete Application";

    public static final String MENU_ADD_PFV = "New Application Version";
    public static final String MENU_DEL_PFV = "Delete Application Version";
    public static final String MENU_COPY_PFV = "Copy Application Version";
    public static final String MENU_PASTE_PFV = "Paste Application Version";

    public static final String MENU_ADD_APP = "Add Application Module";
    public static final String MENU_DEL_APP = "Delete Application Module";

    private static final String MENU_ADD_DRCL = "Add Driving Class";
    private static final String MENU_DEL_DRCL = "Delete Driving Class";

    private static final String MENU_FIND_PFV = "Find";

    /**
     * When the current user's role equals this value, the popup menu shows the same items as for
     * other roles, but with a false flag on each one.
     */
    public static final String VIEWER_ROLE = "OPERATOR";
    
    /**
     * Obtained lazily from AssociationTreePanel.getInstance the first time initViews or the Find
     * command runs. showAssociationTree uses it without a null check, so one of those must have
     * run first.
     */
    private AssociationTreePanel associationPanel = null;
    
    /**
     * Static, so it is shared by every tree. While it is false, loadViewData and initViews skip
     * all their work.
     */
    private static boolean refreshDependentData = true;  
    /**
     * Static, so it is shared across trees and keeps the last table shown in showAssociationTree.
     */
    private static Table table;
    
    private boolean assocTreeViewEnabled = false;
        
   /**
    * Static, so at most one association dialog is tracked for all trees. showAssociationTree
    * disposes the previous one before it builds a new one.
    */
   static JDialog assocTreewindow;

    /**
     * Passes a null diagram to the superclass, so initViews never calls diagram.init for trees
     * built this way. Both constructors register the tree for subset-type events.
     */
    public SubsetTree(Model model,MetaMainFrame mainFrame)
            throws MetaException
    {
        super(model,((MetaDiagram)null), mainFrame);
        EventManager.addEventListener(this, EventManager.SUBSET_TYPE);
    }


    public SubsetTree (Model model, MetaDiagram diagram, MetaMainFrame mainFrame)
            throws MetaException
    {
        super(model, diagram, mainFrame);
        EventManager.addEventListener(this, EventManager.SUBSET_TYPE);

    }

    /**
     * For families and versions, dependents are loaded on demand first. The inner not-loaded
     * branch is therefore taken only if that load still left them unloaded. Otherwise children are
     * added only when removeDummyNode reports that a placeholder was present, so later expansions
     * do not duplicate nodes.
     */
    protected void loadDependents(ModelObject parent, DefaultMutableTreeNode parentNode)
    {
        System.out.println("SubsetTree.loadDependents() called");
        if (parent != null)
        {
            try
            {
                mainFrame.setWaitCursor();
                if (!parent.isDependentsLoaded())
                {
                    parent.loadDependents();
                }
                if (parent instanceof ProductFamily || parent instanceof ProductFamilyVersion)
                {
                    System.out.println("PF.PFV.loadDependents() called");
                    if (!parent.isDependentsLoaded())
                    {
                        removeDummyNode(parentNode);
                        parent.loadDependents();
                    }
                    else if (removeDummyNode(parentNode))
                    {
                        if (parent instanceof ProductFamily)
                        {
                            addChildren(((ProductFamily) parent).getProductFamilyVersions(), parentNode, true);
                        }
                        else if (parent instanceof ProductFamilyVersion)
                        {
                            addChildren(((ProductFamilyVersion) parent).getApplications(), parentNode, true);
                        }
                    }
                }
                else if (parent instanceof Application)
                {
                    // Application nodes are rebuilt on every call. The old children are cleared,
                    // the driving classes the application holds at that moment are added, and then
                    // loadDrivingClasses is called while holding the tree's lock.
                    removeDummyNode(parentNode);
                    parentNode.removeAllChildren();
                    synchronized (this)
                    {
                        Application app = (Application) parent;

                        addChildren(((Application) parent).getDrivingClasses(), parentNode, false);
                        app.loadDrivingClasses();

                    }
                }
                else if (parent instanceof SubDrivingClass)
                {
                    System.out.println("PARENT IS INSTANCE OF SUBDRIVING CLASS");
                }
                else if (parent instanceof Table)
                {
                    System.out.println("PARENT IS INSTANCE OF TABLE");
                }
                else
                {
                    System.out.println("PARENT IS *** NOT *** INSTANCE OF TABLE");
                }

            }
            catch (MetaException e)
            {
                mainFrame.showExceptionMessage("Error while creating subset tree. (See log file for details.)");
                MetaLogging.error(getClass(), "loadDependents", e.getMessage() + "\n" + AMException.getStackTrace(e));
            }
            finally
            {
                mainFrame.setDefaultCursor();
            }
        }
    }

    protected void loadViewData(ModelObject modelObject)
    {
        if (refreshDependentData)
        {
            loadDependents(modelObject, this.currentNode);
        }
    }

    
    /**
     * Runs the dependent load through loadViewData, then updates the diagram, the association
     * panel and the detail view. Everything is skipped while the static refresh flag is false.
     */
    protected void initViews(ModelObject modelObject)
    {
        System.out.println("initviews called"+ modelObject);
        loadViewData(modelObject);
        if (refreshDependentData)
        {
            try
            {
                mainFrame.setWaitCursor();
                if (refreshDependentData)
                {
                    if (modelObject instanceof SubDrivingClass && diagram != null)
                    {
                        SubDrivingClass dClass = (SubDrivingClass) modelObject;
                        // Child tables are fetched through the database table helper only when the
                        // driving class's table has none yet, so the diagram is initialised with
                        // them.
                        if (dClass.getTable().getChildTables().size() == 0)
                        {
                            Table.getDbTable().loadChildTables(dClass.getTable());
                        }
                        diagram.init(dClass);
                    }
                    if (associationPanel == null)
                    {
                    	System.out.println(" assoc tree panel null, so creating one");
                    	associationPanel = AssociationTreePanel.getInstance(mainFrame);
                    }
                }
                // Driving classes and versions are shown in the association panel, but only a
                // driving class enables the "Association Tree" menu item. Every other type
                // disables it.
                if (modelObject instanceof SubDrivingClass)
                {
                    System.out.println(" SubsetTree.initview() passed SubDrivingClass object");
                    selectedModelObject = (SubDrivingClass) modelObject;
                    
                    associationPanel.displayAssociationPanel(true,selectedModelObject);
                    mainFrame.enableMenuItem("Association Tree", true);
                    
                }
                else if(modelObject instanceof ProductFamilyVersion)
                {
                    System.out.println(" SubsetTree.initview() passed ProductFamilyVersion object");
                    associationPanel.displayAssociationPanel(true,(ProductFamilyVersion) modelObject);
                    mainFrame.enableMenuItem("Association Tree", false);
                }
                else
                {
                    mainFrame.enableMenuItem("Association Tree", false);
                    
                }
                // setDetailedView also overwrites selectedModelObject, so after this line it
                // equals modelObject whatever branch ran above.
                setDetailedView(modelObject);
 
               
                pathChanged(currentNode);
            }
            catch (Exception e)
            {
                MetaLogging.error(AMException.getStackTrace(e));
                mainFrame.showExceptionMessage("Error while subset view: " + e.getMessage());
            }
            finally
            {
                mainFrame.setDefaultCursor();
            }
        }
    }

    /**
     * Builds a tabbed detail pane from the factory, records the object as the current selection
     * and installs the pane in the main frame.
     */
    public void setDetailedView(ModelObject modelObject) {
			detailView = DetailViewFactory.getTabbedPane(modelObject,
					mainFrame, 4);
    	selectedModelObject = modelObject;
		mainFrame.setDetailView(detailView);
	}
  
    /**
     * Returns the simple class name, "SubsetTree", instead of any name set on the component.
     */
    public String getName()
    {
        return SubsetTree.class.getSimpleName();
    }

    /**
     * Which items appear depends on the node type: null (no node) offers New Application, and any
     * type other than the four model types gets a null menu. For non-viewer roles, most flags come
     * from isBlocked, and Paste is flagged only after a version has been copied into modelToCopy.
     */
    protected JPopupMenu createPopupMenu(ModelObject modelObject)
    {
        JPopupMenu popupMenu = new JPopupMenu();
        User user = User.getInstance();
        if (user.getRole().equals(VIEWER_ROLE))
        {
            if (modelObject == null)
            {
                addPopupItem(MENU_ADD_PF, popupMenu, false);
            }
            else if (modelObject instanceof ProductFamily)
            {
                addPopupItem(MENU_ADD_PFV, popupMenu, false);
                addPopupItem(MENU_DEL_PF, popupMenu, false);
                addPopupItem(MENU_PASTE_PFV, popupMenu, false);
            }
            else if (modelObject instanceof ProductFamilyVersion)
            {
                addPopupItem(MENU_ADD_APP, popupMenu, false);
                addPopupItem(MENU_DEL_PFV, popupMenu, false);
                addPopupItem(MENU_COPY_PFV, popupMenu, false);
                addPopupItem(MENU_FIND_PFV, popupMenu, false);

            }
            else if (modelObject instanceof Application)
            {
                addPopupItem(MENU_ADD_DRCL, popupMenu, false);
                addPopupItem(MENU_DEL_APP, popupMenu, false);
            }
            else if (modelObject instanceof SubDrivingClass)
            {
                addPopupItem(MENU_DEL_DRCL, popupMenu, false);
            }
            else
                popupMenu = null;
        }
        else
        {
            if (modelObject == null)
            {
                addPopupItem(MENU_ADD_PF, popupMenu);
            }
            else if (modelObject instanceof ProductFamily)
            {
                addPopupItem(MENU_ADD_PFV, popupMenu);
                addPopupItem(MENU_DEL_PF, popupMenu, !modelObject.isBlocked());
                addPopupItem(MENU_PASTE_PFV, popupMenu, modelToCopy != null);
            }
            else if (modelObject instanceof ProductFamilyVersion)
            {
                addPopupItem(MENU_ADD_APP, popupMenu, !modelObject.isBlocked());
                addPopupItem(MENU_DEL_PFV, popupMenu, !modelObject.isBlocked());
                addPopupItem(MENU_COPY_PFV, popupMenu, true);
                addPopupItem(MENU_FIND_PFV, popupMenu, !modelObject.isBlocked());
            }
            else if (modelObject instanceof Application)
            {
                addPopupItem(MENU_ADD_DRCL, popupMenu, !modelObject.isBlocked());
                addPopupItem(MENU_DEL_APP, popupMenu, !modelObject.isBlocked());
            }
            else if (modelObject instanceof SubDrivingClass)
            {
                addPopupItem(MENU_DEL_DRCL, popupMenu, !modelObject.isBlocked());
            }
            else
            {
                popupMenu = null;
            }
        }
        return popupMenu;
    }

    /*
     * Handle menu actions
     */
    public void actionPerformed(ActionEvent e)
    {
        // For Add Driving Class this block calls applyValuesInView but opens no wizard. The wizard
        // is opened by the block below, which calls applyValuesInView a second time.
        if (e.getActionCommand().equals(MENU_ADD_PF) || e.getActionCommand().equals(MENU_ADD_PFV)
                || e.getActionCommand().equals(MENU_ADD_APP) || e.getActionCommand().equals(MENU_ADD_DRCL))
        {
            if (applyValuesInView())
            {
                // With no node selected the model itself becomes the parent, which is what New
                // Application expects. The casts below rely on createPopupMenu offering each add
                // command only on the matching node type.
                ModelObject currentObject = currentNode != null ? getModelObject(currentNode) : mainFrame.getModel();
                if (e.getActionCommand().equals(MENU_ADD_PF))
                {
                    new SubsetModelWizard((Model) currentObject, mainFrame);
                }
                else if (e.getActionCommand().equals(MENU_ADD_PFV))
                {
                    new SubsetModelWizard((ProductFamily) currentObject, mainFrame);
                }
                else if (e.getActionCommand().equals(MENU_ADD_APP))
                {
                    new SubsetModelWizard ((ProductFamilyVersion) currentObject, mainFrame);
                }
                
            }
        }
        if (e.getActionCommand().equals(MENU_ADD_DRCL))
        {
            if (applyValuesInView())
            {
                new SubsetDrivingTableWizard(mainFrame, (Application) getModelObject(currentNode));
            }
        }
        else if (e.getActionCommand().equals(MENU_DEL_DRCL))
        {
            // The driving class is first removed from its parent application's list and then
            // passed to the generic deleteAction.
            if (mainFrame.showConfirmDeleteDialog(e.getActionCommand() + " " + getModelObject(currentNode) + "?"))
            {
            	deleteDrivingClass();
            	deleteAction();            	
            }
        }
        // The delete commands for families, versions and applications are checked in their own
        // if-statement, so they do not depend on the driving class chain above.
        if (e.getActionCommand().equals(MENU_DEL_PFV) || e.getActionCommand().equals(MENU_DEL_APP)
                || e.getActionCommand().equals(MENU_DEL_PF))
        {
            if (mainFrame.showConfirmDeleteDialog(e.getActionCommand() + " " + getModelObject(currentNode) + "?"))
                deleteAction();
        }
        if (e.getActionCommand().equals(MENU_COPY_PFV))
        {
            // Stores the selected version in the inherited modelToCopy field, which in turn
            // enables Paste on product family menus.
            modelToCopy = getModelObject(currentNode);
        }
        else if (e.getActionCommand().equals(MENU_PASTE_PFV))
        {
            // Paste is offered only on product family nodes and Copy only on version nodes, which
            // these two casts rely on.
            ProductFamily pFamily = (ProductFamily) getModelObject(currentNode);
            ProductFamilyVersion pfv = (ProductFamilyVersion) modelToCopy;

            PfvCloneWizard wizard = new PfvCloneWizard(mainFrame, pfv, 4);
            // Cloning starts only if the user finished the wizard; cancelling returns with nothing
            // changed.
            if (wizard.isFinishSelected() == false)
                return;
            try
            {
                // The progress dialog is sized to one step per table plus one, e.g. a version with
                // 10 tables gives 11 steps. The clone runs on its own thread, so this method
                // returns as soon as that thread starts.
                CloneProgressDialog progressDialog = new CloneProgressDialog(mainFrame, pfv.getTables().size() + 1);
                ClonePfvThread thread = new ClonePfvThread(pfv, pFamily, progressDialog);
                thread.start();
            }
            catch (MetaException e1)
            {
                mainFrame.showExceptionMessage("Error Copying Product Family: " + e1.getMessage());
                MetaLogging.error(AMException.getStackTrace(e1));
            }
        }
        else if(e.getActionCommand().equalsIgnoreCase(MENU_FIND_PFV))
        {
        	ModelObject currentObject = currentNode != null ? getModelObject(currentNode) : mainFrame.getModel();
        	if (associationPanel == null)
            {
        		associationPanel = AssociationTreePanel.getInstance(mainFrame);
            }
        	Table table = associationPanel.performFind(currentObject);
        	if (table == null)
        	{
        		return;
        	}
        	
        	// The found table becomes the selection, so a later showAssociationTree call takes its
        	// Table branch.
        	selectedModelObject = table;
        	mainFrame.setWaitCursor();
        	setDetailedView(table);
        	associationPanel.displayAssociationPanel(true, table);
        	mainFrame.setDefaultCursor();
        	System.out.println(" selected model object " + selectedModelObject);
        }
    }

    
    /**
     * Does nothing unless the current node is a driving class whose parent is an Application. The
     * tree node itself is removed separately by deleteAction.
     */
    private void deleteDrivingClass()
    {
    	ModelObject mdlObject = getModelObject(currentNode);
    	if(mdlObject instanceof SubDrivingClass)    
    	{
    		ModelObject parentMdlObject = mdlObject.getParent();
    		if(parentMdlObject instanceof Application)
    		{
    			((Application)parentMdlObject).removeDrivingClass((SubDrivingClass)mdlObject);
    		}
    	}        
    }

    /**
     * Detaches the object from its parent model object and always reports success.
     */
    protected boolean removeObject(ChangeableObject object)
    {
        object.getParent().removeChild(object);
        return true;
    }

    public void handleCreate(ModelObject object, ModelObject parent)
    {
        super.handleCreate(object, parent);
    }

	// Clears the selection without reloading the dependents of the tree nodes.
	public void clearDrivingClassSelection() {
		// The static flag is shared, so while clearSelection runs, view reloading is suppressed
		// for every SubsetTree; the flag is restored to true afterwards.
		refreshDependentData = false;
		clearSelection();
		refreshDependentData = true;
	}
	
	public boolean isAssocTreeViewEnabled()
    {
    	return assocTreeViewEnabled;
    }
	
	/**
	 * Uses selectedModelObject: a driving class is resolved to its table, a table is used
	 * directly, and any other selection returns without opening a dialog.
	 */
	public void showAssociationTree(boolean acrossModulesFlag)
	{
		try
        {
			System.out.println(" selected modelObject "+ selectedModelObject);
			OrgmapView orgmapView = null;
			if(selectedModelObject instanceof SubDrivingClass)
			{
				SubDrivingClass drivingClass = (SubDrivingClass) selectedModelObject;
		       	// The selection is replaced by the driving class's table, so a later call takes
		       	// the Table branch with that table.
		       	selectedModelObject = drivingClass.getTable();
		       	table = drivingClass.getTable();			    
				orgmapView = new OrgmapView(table);				
			}
			else if(selectedModelObject instanceof Table)
			{				
				table = (Table) selectedModelObject;
				orgmapView = new OrgmapView(table);
			}
			else
			{
				return;
			}
			ProductFamilyVersion pfv = table.getSuperParentProductFamilyVersion();
			long pfvUserId = table.getIdAsInt();
			String tableName = table.getName();
			
			mainFrame.setWaitCursor();
			Dimension dim = new Dimension(600,600);
							
			// The detail view now shows the table, since selectedModelObject was replaced above
			// for driving classes.
			setDetailedView(selectedModelObject);
			// Disposes any dialog still open from an earlier call before the shared field is
			// reassigned.
			removeAssocTreeWindow();
			
			assocTreewindow = new JDialog(mainFrame,"Association Tree");			
			assocTreewindow.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
						
			Component c = orgmapView.getView();
			c.setBackground(Color.GRAY);
			
			assocTreewindow.getContentPane().add(c, BorderLayout.CENTER);
			
			// Hands the new dialog to the association panel, which requires associationPanel to
			// have been created by initViews or Find.
			associationPanel.setJDialog(assocTreewindow);
			// The dialog takes 90% of the main frame and is centred on it. For example, a 1000x800
			// frame at (100,50) gives a 900x720 dialog at x = 100 + (1000-900)/2 = 150 and y = 50
			// + (800-720)/2 = 90.
			int width = (int)(mainFrame.getWidth() * 0.90);
			int height = (int)(mainFrame.getHeight() * 0.90);
			assocTreewindow.setSize (width,height);		
			int x = mainFrame.getX() + (mainFrame.getWidth() - assocTreewindow.getWidth()) / 2;
	    	int y = mainFrame.getY() + (mainFrame.getHeight() - assocTreewindow.getHeight()) / 2;
	    	assocTreewindow.setLocation(x,y);
	    	
			assocTreewindow.setVisible(true);
			
			
			pathChanged(currentNode);
			mainFrame.setDefaultCursor();
        }
        catch (Exception e)
        {
            MetaLogging.error(AMException.getStackTrace(e));
            mainFrame.showExceptionMessage("Error while subset view: " + e.getMessage());
        }
        finally
        {
            mainFrame.setDefaultCursor();
        }
		
	}


	/**
	 * Returns null before the first dialog is shown. After removeAssocTreeWindow it still returns
	 * the disposed dialog, because the field is not cleared.
	 */
	public JDialog getAssocTreeWindow() 
	{
		return assocTreewindow;
	}
	
	/**
	 * Only disposes the dialog; the static field keeps its reference.
	 */
	public void removeAssocTreeWindow()
	{
		if(assocTreewindow != null)
		{
			assocTreewindow.dispose();			
		}
	}
}
