/*
 * Shows a model's products, the API types under each product, and the Meta APIs under each type.
 * Children are loaded on demand in loadDependents, guarded by removeDummyNode. The right-click
 * menu gives an Add item on an API type node and a Delete item on an API node, both chosen by
 * case-insensitive type name. actionPerformed then opens the API wizard or asks before calling
 * deleteAction. The tree listens for API_TYPE events from EventManager.
 */
package com.vallaza.metastudio.gui.tree;

import com.vallaza.amplatform.exception.AMException;
import com.vallaza.metastudio.MetaLogging;
import com.vallaza.metastudio.event.EventManager;
import com.vallaza.metastudio.gui.MetaMainFrame;
import com.vallaza.metastudio.gui.detail.DetailViewFactory;
import com.vallaza.metastudio.gui.wizard.MetaAPIWizard;
import com.vallaza.metastudio.model.ChangeableObject;
import com.vallaza.metastudio.model.GenericProduct;
import com.vallaza.metastudio.model.Model;
import com.vallaza.metastudio.model.ModelObject;
import com.vallaza.metastudio.model.ProductInVersion;
import com.vallaza.metastudio.model.am.User;
import com.vallaza.metastudio.model.arc.MetaApi;
import com.vallaza.metastudio.model.arc.MetaApiType;
import com.vallaza.metastudio.util.MetaException;

import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.JPopupMenu;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/**
 * 
 * Tree used to display the API objects of a Meta Product, grouped by API
 * type: the sub nodes of an Api type node are the Meta Apis that belong to
 * that type.
 * 
 */
public class ApiTree extends MetaTree
{
    private static final long serialVersionUID = 1L;

    /** Role that can only view, not modify, the model */
    public static final String VIEWER_ROLE = "OPERATOR";

    /**
     * actionPerformed compares the event's action command with these same strings, so the popup
     * items must carry them unchanged.
     */
    private static final String MENU_ADD_PACKAGE = "Add Package";
    private static final String MENU_ADD_PACKAGE_BODY = "Add Package Body";
    private static final String MENU_ADD_FUNCTION = "Add Function";
    private static final String MENU_ADD_PROCEDURE = "Add Procedure";
    private static final String MENU_ADD_JAVA_SOURCE = "Add Java Source";
    private static final String MENU_ADD_JAVA_CLASS = "Add Java Class";
    private static final String MENU_ADD_TRIGGER = "Add Trigger";
    /**
     * Delete labels also start the confirmation prompt in actionPerformed.
     */
    private static final String MENU_DELETE_PACKAGE = "Delete Package";
    private static final String MENU_DELETE_PACKAGE_BODY = "Delete Package Body";
    private static final String MENU_DELETE_FUNCTION = "Delete Function";
    private static final String MENU_DELETE_PROCEDURE = "Delete Procedure";
    private static final String MENU_DELETE_JAVA_SOURCE = "Delete Java Source";
    private static final String MENU_DELETE_JAVA_CLASS = "Delete Java Class";
    private static final String MENU_DELETE_TRIGGER = "Delete Trigger";

    /**
     * Registers this tree for API_TYPE events once the superclass constructor has run.
     */
    public ApiTree(Model model, MetaMainFrame mainFrame) throws MetaException
    {
        super(model, null, mainFrame);
        EventManager.addEventListener(this, EventManager.API_TYPE);
    }

    /**
     * The root node is put into nodesByModelObjects so later lookups by model object find it. The
     * children are added before the tree model is created and set.
     */
    protected void buildTree(Model modelRoot) throws MetaException
    {
        DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode(modelRoot);
        nodesByModelObjects.put(modelRoot, rootNode);
        addChildren(modelRoot.getChildren(), rootNode, true);
        treeModel = new DefaultTreeModel(rootNode);
        setModel(treeModel);
    }
    
    ArrayList <ProductInVersion> products = new ArrayList <ProductInVersion>();

    /**
     * Fills a product or API type node. A product whose dependents are not loaded yet only loads
     * them in this call and adds no nodes. Once loaded, its API types are added only when
     * removeDummyNode returns true. An API type with no APIs loads them instead of adding
     * children. An API type that has APIs adds them only if a dummy node was removed, so repeated
     * calls don't add the same children twice.
     */
    protected void loadDependents(ModelObject parent, DefaultMutableTreeNode parentNode) 
    {
        if (parent != null)
        {
            try
            {
                // The finally block restores the default cursor after success, a MetaException or
                // any other exception.
                mainFrame.setWaitCursor();
                if (parent instanceof GenericProduct)
                {
                    /*
                     * For products, make sure API types are loaded then add them to the tree.
                     */
                	if (parent.isDependentsLoaded() == false) 
                	{
                		parent.loadDependents(); 
                	}
                	else if (removeDummyNode(parentNode))
                	{
                        GenericProduct product = (GenericProduct) parent;
                        addChildren(product.getApiTypes(), parentNode, true);
                    }
                }
                else if (parent instanceof MetaApiType)
                {
                    // Called before the APIs are checked, so the dummy is removed even on a call
                    // that only loads the APIs.
                    boolean hadDummy = removeDummyNode(parentNode);

                    MetaApiType apiType = (MetaApiType) parent;
                    ArrayList<MetaApi> apis = apiType.getApis();
                    
                    // A null list and an empty list both trigger loading.
                    if (apis == null || apis.size() == 0) 
                    {
                		apiType.loadDependents();
                    }
                    else if (hadDummy)
                    {
                        addChildren(apis, parentNode, true);
                    }
                }
            }
            catch (MetaException e)
            {
                // A MetaException is shown to the user and logged with its stack trace, not
                // rethrown.
                mainFrame.showExceptionMessage("Error while creating API tree. (See log file for details.)");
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
        if (modelObject != null)
        {
            // Pairs the model object with currentNode, so it is loaded into the node selected now.
            loadDependents(modelObject, currentNode);
        }       
    }

    /**
     * Builds the detail pane for the object, installs it in the main frame, then reports the
     * current node's path through pathChanged.
     */
    protected void initViews(ModelObject modelObject)
    {
        detailView = DetailViewFactory.getTabbedPane(modelObject, mainFrame);
        mainFrame.setDetailView(detailView);
        pathChanged(currentNode);
    }

    /**
     * Get the name of this tree.
     */
    public String getName()
    {
        return "ApiTree";
    }

    /**
     * Users whose role is VIEWER_ROLE get the items shown but disabled; every other role gets them
     * enabled, since both remaining branches make the same call.
     */
    protected JPopupMenu createPopupMenu(ModelObject modelObject)
    {
        User user = User.getInstance();
        JPopupMenu popupMenu = null;
        
        if (user.getRole().equals(VIEWER_ROLE))
        {
            // Menu items are disabled for the viewer role.
            popupMenu = addMenuItems(false, modelObject);
        }
        else if (modelObject instanceof MetaApi)
        {
            popupMenu = addMenuItems(true, modelObject);
        }
        else 
        {
            // Menu items enabled for other nodes.
          	popupMenu = addMenuItems(true, modelObject);
        }
        
        return popupMenu;
    }
    
    /**
     * Add the menu items to the popup menu. Enable is used to enable or disable
     * the menu items.
     * 
     */
    private JPopupMenu addMenuItems(boolean enable, ModelObject modelObject)
    {
        JPopupMenu popupMenu = new JPopupMenu();
        
    	// For an API node the Delete item follows its type string. An unmatched type gives an
    	// empty menu, not null.
    	if (modelObject instanceof MetaApi)
    	{
            MetaApi api = (MetaApi)modelObject;
    		
            if (api.getApiType().equalsIgnoreCase("Package"))
            {
                addPopupItem(MENU_DELETE_PACKAGE, popupMenu, enable);
            }
            else if (api.getApiType().equalsIgnoreCase("Package Body")) 
            {
                addPopupItem(MENU_DELETE_PACKAGE_BODY, popupMenu, enable);
            }
            else if (api.getApiType().equalsIgnoreCase("Function")) 
            {
                addPopupItem(MENU_DELETE_FUNCTION, popupMenu, enable);
            }
            else if (api.getApiType().equalsIgnoreCase("Java Class")) 
            {
                addPopupItem(MENU_DELETE_JAVA_CLASS, popupMenu, enable);
            }
            else if (api.getApiType().equalsIgnoreCase("Java Source")) 
            {
                addPopupItem(MENU_DELETE_JAVA_SOURCE, popupMenu, enable);
            }
            else if (api.getApiType().equalsIgnoreCase("Procedure")) 
            {
                addPopupItem(MENU_DELETE_PROCEDURE, popupMenu, enable);
            }
            else if (api.getApiType().equalsIgnoreCase("Trigger")) 
            {
                addPopupItem(MENU_DELETE_TRIGGER, popupMenu, enable);
            }
    	}
        else if (modelObject instanceof MetaApiType)
    	{
    		// For an API type node the Add item follows the type's name.
    		MetaApiType apiType = (MetaApiType)modelObject;
    		
    		if (apiType.getName().equalsIgnoreCase("Package"))
    		{
                addPopupItem(MENU_ADD_PACKAGE, popupMenu, enable);
    		}
    		else if (apiType.getName().equalsIgnoreCase("Package Body")) 
    		{
                addPopupItem(MENU_ADD_PACKAGE_BODY, popupMenu, enable);
    		}
    		else if (apiType.getName().equalsIgnoreCase("Function")) 
    		{
                addPopupItem(MENU_ADD_FUNCTION, popupMenu, enable);
    		}
    		else if (apiType.getName().equalsIgnoreCase("Java Class")) 
    		{
                addPopupItem(MENU_ADD_JAVA_CLASS, popupMenu, enable);
    		}
    		else if (apiType.getName().equalsIgnoreCase("Java Source")) 
    		{
                addPopupItem(MENU_ADD_JAVA_SOURCE, popupMenu, enable);
    		}
    		else if (apiType.getName().equalsIgnoreCase("Procedure")) 
    		{
                addPopupItem(MENU_ADD_PROCEDURE, popupMenu, enable);
    		}
    		else if (apiType.getName().equalsIgnoreCase("Trigger")) 
    		{
                addPopupItem(MENU_ADD_TRIGGER, popupMenu, enable);
    		}
    	}
    	else 
    	{
            	// Any other node, including the product and model nodes, gets null, so the menu
            	// built above is dropped.
            	popupMenu = null;
    	}
    	
        return popupMenu;
    }

	/**
	 * Add commands open the API wizard for the current node, and Delete commands ask for
	 * confirmation first. Commands not listed here are ignored.
	 */
	public void actionPerformed(ActionEvent e)
	{
		if (e.getActionCommand().equals(MENU_ADD_PACKAGE) ||
			e.getActionCommand().equals(MENU_ADD_PACKAGE_BODY) ||
			e.getActionCommand().equals(MENU_ADD_PROCEDURE) ||
			e.getActionCommand().equals(MENU_ADD_JAVA_CLASS) ||
			e.getActionCommand().equals(MENU_ADD_JAVA_SOURCE) ||
			e.getActionCommand().equals(MENU_ADD_TRIGGER) ||                                
			e.getActionCommand().equals(MENU_ADD_FUNCTION))
		{
			// The cast holds because Add items are only built for MetaApiType nodes in
			// addMenuItems.
			MetaApiType apiType = (MetaApiType)getModelObject(currentNode);
			
			if (apiType != null)
			{
				new MetaAPIWizard(mainFrame, apiType);
			}
			else
			{
				System.out.println("Error");
			}
		}
		else if (e.getActionCommand().equals(MENU_DELETE_PACKAGE) ||
				e.getActionCommand().equals(MENU_DELETE_PACKAGE_BODY) ||
				e.getActionCommand().equals(MENU_DELETE_PROCEDURE) ||
				e.getActionCommand().equals(MENU_DELETE_JAVA_CLASS) ||
				e.getActionCommand().equals(MENU_DELETE_JAVA_SOURCE) ||
				e.getActionCommand().equals(MENU_DELETE_TRIGGER) ||                                
				e.getActionCommand().equals(MENU_DELETE_FUNCTION))
		{
			// The prompt is the command, a space, the selected object's text and "?", for example
			// "Delete Trigger <name>?".
			if (mainFrame.showConfirmDeleteDialog(e.getActionCommand() + " " +getModelObject(currentNode) + "?"))
			{
				deleteAction();
			}
		}
	}

	/**
	 * For a MetaApi, it removes the API from its parent, which must be a MetaApiType, and returns
	 * true. Any other object is left unchanged and gives false.
	 */
	protected boolean removeObject(ChangeableObject object)
	{
		if (object instanceof MetaApi)
		{
			MetaApi api = (MetaApi)object;
			((MetaApiType)api.getParent()).removeApi(api);
			return true;
		}
		return false;
	}
}
