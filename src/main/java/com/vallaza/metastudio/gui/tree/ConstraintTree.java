/*
 * Shows product families, their versions, schemas and tables as a lazily filled Swing tree, and
 * attaches per-type right-click menus whose actions start profiling, discovery, entity creation,
 * index metadata jobs and an association-tree dialog. Children are fetched only when a node is
 * expanded: loadDependents loads the model object and replaces the node's placeholder child with
 * real nodes. createPopupMenu builds items from the label constants, and actionPerformed
 * dispatches on the same strings, so each label is also its command. Every action works on the
 * object of currentNode, and the association dialog is held in a static field shared by all
 * instances.
 */
package com.vallaza.metastudio.gui.tree;

import com.vallaza.amplatform.exception.AMException;
import com.vallaza.metastudio.MetaLogging;
import com.vallaza.metastudio.MetaStudio;
import com.vallaza.metastudio.event.EventManager;
import com.vallaza.metastudio.gui.MetaMainFrame;
import com.vallaza.metastudio.gui.actions.CreateRetrAutoEntities;
import com.vallaza.metastudio.gui.actions.CreateVirtualView;
import com.vallaza.metastudio.gui.actions.IndexColumnsAction;
import com.vallaza.metastudio.gui.actions.MineDatabase;
import com.vallaza.metastudio.gui.actions.ProfilingResultsImporter;
import com.vallaza.metastudio.gui.detail.DetailViewFactory;
import com.vallaza.metastudio.gui.dialog.ProfileResults;
import com.vallaza.metastudio.gui.dialog.RetrAutoEntitySubmitOptionsDlg;
import com.vallaza.metastudio.gui.dialog.SuggestedRelationshipsDlg;
import com.vallaza.metastudio.gui.dialog.SuggestedUniqueColumnsDlg;
import com.vallaza.metastudio.gui.orgmap.OrgmapView;
import com.vallaza.metastudio.gui.panel.subset.AssociationTreePanel;
import com.vallaza.metastudio.model.ChangeableObject;
import com.vallaza.metastudio.model.Model;
import com.vallaza.metastudio.model.ModelObject;
import com.vallaza.metastudio.model.am.Application;
import com.vallaza.metastudio.model.am.ProductFamily;
import com.vallaza.metastudio.model.am.ProductFamilyVersion;
import com.vallaza.metastudio.model.am.ProfiledRelationship;
import com.vallaza.metastudio.model.am.ProfiledUniqueness;
import com.vallaza.metastudio.model.am.Schema;
import com.vallaza.metastudio.model.am.Table;
import com.vallaza.metastudio.model.am.User;
import com.vallaza.metastudio.model.arc.AutomaticEntityCreator;
import com.vallaza.metastudio.util.EdmResourceBundle;
import com.vallaza.metastudio.util.MetaException;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.filechooser.FileFilter;
import javax.swing.tree.DefaultMutableTreeNode;

public class ConstraintTree extends MetaTree
{
    private static final long serialVersionUID = 1L;
    // popup menu strings
    private static final String MENU_DEL_SCHEMA = "Remove Schema";
    /**
     * Not final: the constructor may replace this label, and because it is static the new text
     * applies to every instance and to both menu building and command matching.
     */
    private static String MENU_CRE_ARC_ENT = "New Entity ";
    private static final String MENU_SHOW_RETR_TBLS = "Generate Retirement Entities";
    private static final String MENU_SHOW_TOP_TBLS = "Auto-create new entity(s)";
    private static final String MENU_SHOW_ASSN_TREE = "Show Association Tree";
    public static final String MENU_MINE_BY_APPLICATION = "Mine By Applications...";
    private static final String MENU_SHOW_VIRTUAL_VIEW = "Create Virtual View";
    private static final String MENU_DELETE_VIRTUAL_VIEW = "Delete Virtual View";
    /**
     * Resolved from the resource bundle once, at class load; actionPerformed compares commands
     * against these same resolved values.
     */
    static final String MENU_FILE_PROFILE = EdmResourceBundle.getMessage("ProfileMenuPrefix");
    static final String MENU_DISCOVER_RELATIONSIPS = EdmResourceBundle.getMessage("discoverRelationships");
    static final String MENU_UNIQUE_COLUMNS = EdmResourceBundle.getMessage("discoverUniqueness");
    static final String MENU_SHOW_PROFILE_RESULTS = EdmResourceBundle.getMessage("showProfileResults");
    public static final String MENU_EXPORT_INDEX_META_DATA = "Export Index Metadata";
    public static final String MENU_IMPORT_INDEX_META_DATA = "Import Index Metadata";
    /**
     * Users whose role equals this value get a reduced menu in which every item is disabled.
     */
    public static final String VIEWER_ROLE = "OPERATOR";
    // An object from tree selected by right click
    private ModelObject selectedModelObject = null;

    // association tree panel
    private AssociationTreePanel associationPanel = null;

    /**
     * Static, so one association dialog is shared by all ConstraintTree instances;
     * showAssociationTree disposes the previous one before making a new one.
     */
    static JDialog assocTreewindow;

    /**
     * Passes null as the second argument to MetaTree, then adjusts the entity label and subscribes
     * to constraint events.
     */
    public ConstraintTree(Model model, MetaMainFrame mainFrame) throws MetaException  {
        super(model, null, mainFrame);
        // Matched case-insensitively, so a mode value such as "SUBSET" also switches the entity
        // menu label to "Create Entity".
        if ("Subset".equalsIgnoreCase(MetaStudio.ARCHIVE_MODE)) {
            MENU_CRE_ARC_ENT = "Create Entity";
        }
        EventManager.addEventListener(this, EventManager.CONSTRAINT_TYPE);

    }


    // loads the children of the expanded node, replacing its dummy node
    protected void loadDependents(ModelObject parent, DefaultMutableTreeNode parentNode) {

        // A null object has nothing to load, so the tree node is left as it is.
        if (parent == null) {
            return;
        }
        try {
            mainFrame.setWaitCursor();
            // For a family whose dependents are not loaded yet, this call only loads them and adds
            // no nodes; versions are added on a later call, once dependents report as loaded.
            if (parent instanceof ProductFamily) {
                if (!parent.isDependentsLoaded()) {
                    parent.loadDependents();
                } else {
                    // Children are added only when removeDummyNode returns true, so a node whose
                    // placeholder is already gone is not filled twice.
                    if (removeDummyNode(parentNode)) {
                        addChildren(((ProductFamily) parent).getProductFamilyVersions(), parentNode, true);
                    }
                }
            } else if (parent instanceof ProductFamilyVersion) {
                if (removeDummyNode(parentNode)) {
                    // Loading, reading and adding the schemas happen under the tree's lock, so two
                    // loads on this tree cannot interleave their node inserts.
                    synchronized (this) {
                        ((ProductFamilyVersion) parent).loadSchemas();   // ensure schemas loaded
                        List<Schema> schemas = ((ProductFamilyVersion) parent).getSchemas();
                        addChildren(schemas, parentNode, true);
                    }
                    // Tables and columns are loaded after the schema nodes exist, and only when
                    // the version has no children list yet.
                    if (parent.getChildren() == null) {
                        ((ProductFamilyVersion) parent).loadDependents();  // ensure tables and columns loaded
                    }
                }
            } else if (parent instanceof Schema) {
                if (removeDummyNode(parentNode)) {
                    List<Table> tables = ((Schema) parent).getTables();
                    // Clears every remaining child, not just the placeholder, before the table
                    // nodes are added, so the node ends up holding tables only.
                    parentNode.removeAllChildren();
                    addChildren(tables, parentNode, false);
                }
            } else if (parent instanceof Table) {
                // Tables get their dependents loaded here, but no child nodes are added in this
                // method.
                Table table = (Table) parent;
                table.loadDependents();
            }
        } catch (MetaException e) {
            // Only MetaException is caught; the user sees a generic message and the log gets the
            // message and stack trace.
            mainFrame.showExceptionMessage("Error while creating constraint tree. (See log file for details.)");
            MetaLogging.error(getClass(), "loadDependents", e.getMessage() + "\n" + AMException.getStackTrace(e));
        } finally {
            // In finally, so the wait cursor set above is reset on success, on error and on the
            // early paths that add nothing.
            mainFrame.setDefaultCursor();
        }
    }


    /**
     * Relies on currentNode already being the node for modelObject, since the object and node are
     * passed together to loadDependents.
     */
    protected void loadViewData(ModelObject modelObject) {
        loadDependents(modelObject, currentNode);
    }


    /**
     * Data is loaded before the detail pane is built from the object, and pathChanged runs last,
     * once the new detail view is set on the frame.
     */
    protected void initViews(ModelObject modelObject) {
        loadViewData(modelObject);
        detailView = DetailViewFactory.getTabbedPane(modelObject, mainFrame);
        mainFrame.setDetailView(detailView);
        pathChanged(currentNode);
    }


    public String getName() {
        return "ConstraintTree";
    }


    /**
     * Returns null when no menu applies to the object's type. In the full menu every item is
     * enabled only while the object is not blocked.
     */
    protected JPopupMenu createPopupMenu(ModelObject modelObject) {
        JPopupMenu popupMenu = new JPopupMenu();
        User user = User.getInstance();
        // operators only get disabled items
        if (user.getRole().equals(VIEWER_ROLE)) {
            if (modelObject instanceof ProductFamilyVersion) {
                addPopupItem(MENU_MINE_BY_APPLICATION, popupMenu, false);
            } else if (modelObject instanceof Schema) {
                addPopupItem(MENU_DEL_SCHEMA, popupMenu, false);
            } else {
                popupMenu = null;
            }
        } else {
            if (modelObject instanceof ProductFamilyVersion) {
                String menuName = EdmResourceBundle.getMessage("menu.discover");
                addPopupItem(menuName, popupMenu, !modelObject.isBlocked());
                addPopupItem(MENU_SHOW_PROFILE_RESULTS, popupMenu, !modelObject.isBlocked());
                addPopupItem(MENU_DISCOVER_RELATIONSIPS, popupMenu, !modelObject.isBlocked());
                addPopupItem(MENU_UNIQUE_COLUMNS, popupMenu, !modelObject.isBlocked());
                addPopupItem(MENU_SHOW_VIRTUAL_VIEW, popupMenu, !modelObject.isBlocked());
                addPopupItem(MENU_EXPORT_INDEX_META_DATA, popupMenu, !modelObject.isBlocked());
                addPopupItem(MENU_IMPORT_INDEX_META_DATA, popupMenu, !modelObject.isBlocked());
                addPopupItem(MENU_SHOW_RETR_TBLS, popupMenu, !modelObject.isBlocked());
                addPopupItem(MENU_SHOW_TOP_TBLS, popupMenu, !modelObject.isBlocked());
                // The value is the id of the parent product family, not of the version itself.
                Long pfvId = ((ProductFamilyVersion) modelObject).getParentProductFamily().getIdAsInt();

                // For family ids 1, 3 and 7 the mine-by-application item is still shown but always
                // disabled; for any other id, such as 5, it follows the blocked state like the
                // rest.
                if (pfvId != 1 && pfvId != 3 && pfvId != 7) {
                    addPopupItem(MENU_MINE_BY_APPLICATION, popupMenu, !modelObject.isBlocked());
                } else {
                    addPopupItem(MENU_MINE_BY_APPLICATION, popupMenu, false);
                }

            } else if (modelObject instanceof Schema) {
                String menuName = EdmResourceBundle.getMessage("menu.discover");
                addPopupItem(menuName, popupMenu, !modelObject.isBlocked());
                addPopupItem(MENU_DEL_SCHEMA, popupMenu, !modelObject.isBlocked());
                addPopupItem(MENU_DISCOVER_RELATIONSIPS, popupMenu, !modelObject.isBlocked());
                addPopupItem(MENU_UNIQUE_COLUMNS, popupMenu, !modelObject.isBlocked());
            } else if (modelObject instanceof Table) {
                String tableType = ((Table) modelObject).getTableType();
                // Only tables whose type is "V", in any case, offer deletion as a virtual view; a
                // null type skips the item.
                if (null != tableType && tableType.equalsIgnoreCase("V")) {
                    addPopupItem(MENU_DELETE_VIRTUAL_VIEW, popupMenu, !modelObject.isBlocked());
                }
                addPopupItem(MENU_CRE_ARC_ENT, popupMenu, !modelObject.isBlocked());
                addPopupItem(MENU_SHOW_ASSN_TREE, popupMenu, !modelObject.isBlocked());
                addPopupItem(MENU_DISCOVER_RELATIONSIPS, popupMenu, !modelObject.isBlocked());
                addPopupItem(MENU_UNIQUE_COLUMNS, popupMenu, !modelObject.isBlocked());
            } else {
                // Types other than version, schema or table get no menu.
                popupMenu = null;
            }

        }
        return popupMenu;
    }


    /**
     * Checks the command against each label in turn and runs the first branch that matches; a
     * command matching none does nothing. Each branch acts on the object of currentNode.
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getActionCommand().equals(MENU_DEL_SCHEMA)) {
            // Deletion runs only after the user confirms a prompt naming the current object.
            if (mainFrame.showConfirmDeleteDialog(e.getActionCommand() + " " + getModelObject(currentNode) + "?")) {
                deleteAction();
            }
        } else if (e.getActionCommand().equals(MENU_CRE_ARC_ENT)) {
            // Builds a creator for the selected object and asks it to create from that object; any
            // failure is printed to the console and not shown in the UI.
            AutomaticEntityCreator entityCreator = new AutomaticEntityCreator(mainFrame, null, getModelObject(currentNode));
            try {
                entityCreator.createEntity(getModelObject(currentNode));
            } catch (Exception ex) {
                ex.printStackTrace();
                System.out.println("Error creating an entity::" + ex.getMessage());
            }
        } else if (e.getActionCommand().equals(MENU_SHOW_TOP_TBLS)) {
            // Runs the same creator calls as the single-entity branch, also on the selected
            // object, with its own console message on failure.
            AutomaticEntityCreator entityCreator = new AutomaticEntityCreator(mainFrame, null, getModelObject(currentNode));
            try {
                entityCreator.createEntity(getModelObject(currentNode));
            } catch (Exception ex) {
                ex.printStackTrace();
                System.out.println("Error creating entities fro top tables ::" + ex.getMessage());
            }
        } else if (e.getActionCommand().equals(MENU_SHOW_RETR_TBLS)) {
            ModelObject mObj = getModelObject(currentNode);
            // Only the object's id is handed to the options dialog, which is then passed to the
            // stand-alone retirement entity run.
            long selectedNode = mObj.getId();

            RetrAutoEntitySubmitOptionsDlg retrSubmitOptDlg = new RetrAutoEntitySubmitOptionsDlg(mainFrame, selectedNode);
            CreateRetrAutoEntities.runStandAloneRetrAutoEntCreation(retrSubmitOptDlg, mainFrame);

        } else if (e.getActionCommand().equals(MENU_SHOW_VIRTUAL_VIEW)) {
            // The cast holds because the menu offers this item on version nodes only.
            ProductFamilyVersion pfv = (ProductFamilyVersion) getModelObject(currentNode);
            ArrayList<Schema> schemaList = null;
            try {
                schemaList = pfv.getSchemas();
                // A version with a null or empty schema list shows an info message instead of
                // opening the virtual view dialog.
                if (null == schemaList || schemaList.size() == 0) {
                    MetaStudio.getMetaMainFrame().showInfoMessage(EdmResourceBundle.getMessage("virtualView.cannot.create"));
                } else {
                    new CreateVirtualView(pfv, mainFrame);
                }
            } catch (MetaException metaException) {
                MetaLogging.error("ConstraintTree", "actionPerformed", null, metaException);
                mainFrame.showErrorMessage(metaException.getMessage());
            }
        } else if (e.getActionCommand().equals(MENU_DELETE_VIRTUAL_VIEW)) {
            // Removes the table from its parent schema at once, with no confirmation, and marks
            // the schema as having changed children.
            Table table = (Table) getModelObject(currentNode);
            Schema schema = table.getParentSchema();
            schema.removeTable(table);
            schema.setChangedChildren(true);
        } else if (e.getActionCommand().equals(MENU_EXPORT_INDEX_META_DATA)) {
            // The export job is built and started only when the user picks OK; cancel or closing
            // the dialog does nothing.
            int option = JOptionPane.showConfirmDialog(MetaStudio.getMetaMainFrame(), "A background job will be submitted, Are you sure you want to continue?",
                    "Informatica Enterprise Data Manager", JOptionPane.OK_CANCEL_OPTION);
            if (option == JOptionPane.OK_OPTION) {
                ModelObject mObj = getModelObject(currentNode);
                ProductFamilyVersion pfv = (ProductFamilyVersion) mObj;
                IndexColumnsAction indexColumnsAction = new IndexColumnsAction(mainFrame, pfv);
                indexColumnsAction.runStandAloneExport();
            }


        } else if (e.getActionCommand().equals(MENU_IMPORT_INDEX_META_DATA)) {
            try {
                ModelObject currentObject;
                // Falls back to the frame's secure model when no node is current.
                if (currentNode != null) {
                    currentObject = getModelObject(currentNode);
                } else {
                    currentObject = mainFrame.getSecureModel();
                }
                JFileChooser fileChooser = new JFileChooser();
                fileChooser.setAcceptAllFileFilterUsed(false);
                // The filter lists directories and files whose names end in lowercase ".csv"; the
                // all-files filter is turned off.
                fileChooser.setFileFilter(new FileFilter() {
                    public boolean accept(File file) {
                        boolean accept = false;
                        if (file.isDirectory())
                            accept = true;
                        else if (file.getName().endsWith(".csv"))
                            accept = true;
                        return accept;
                    }

                    public String getDescription() {
                        return "CSV Files (*.csv)";
                    }
                });

                int result = fileChooser.showOpenDialog(mainFrame);

                // Any result other than cancel goes on; the name is then upper-cased, so a typed
                // name ending in ".csv" or ".CSV" passes, while other extensions are silently
                // ignored.
                if (result != JFileChooser.CANCEL_OPTION) {
                    if (fileChooser.getSelectedFile().getName().toUpperCase().endsWith(".CSV")) {
                        int option = JOptionPane.showConfirmDialog(MetaStudio.getMetaMainFrame(), "A background job will be submitted, Are you sure you want to continue?",
                                "Informatica Enterprise Data Manager", JOptionPane.OK_CANCEL_OPTION);
                        if (option == JOptionPane.OK_OPTION) {

                            File importFile = fileChooser.getSelectedFile();
                            importFile.toString();
                            System.out.println("Selected File: " + fileChooser.getSelectedFile().getAbsolutePath());
                            // The import is run on the current node's object cast to a version, as
                            // this item is offered on version nodes only.
                            ModelObject mObj = getModelObject(currentNode);
                            ProductFamilyVersion pfv = (ProductFamilyVersion) mObj;
                            IndexColumnsAction indexColumnsAction = new IndexColumnsAction(mainFrame, pfv);
                            indexColumnsAction.runStandAloneImport(importFile);
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                mainFrame.showExceptionMessage("Error while importing index metadata: " + ex.getMessage());
            }
        } else if (e.getActionCommand().equals(MENU_SHOW_ASSN_TREE)) {
            try {
                showAssociationTree(false);
            } catch (Exception ex) {
                ex.printStackTrace();
                System.out.println("Error creating association tree in Constraints Tab ::" + ex.getMessage());
            }
        } else if (e.getActionCommand().equals(MENU_MINE_BY_APPLICATION)) {
            // Offered only on version nodes, enabled or not, so the cast holds when the item is
            // chosen.
            new MineDatabase((ProductFamilyVersion) getModelObject(currentNode), mainFrame, true);
        } else if (e.getActionCommand().equals(MENU_UNIQUE_COLUMNS)) {
            ModelObject mObj = getModelObject(currentNode);
            SuggestedUniqueColumnsDlg dlg = null;
            ProductFamilyVersion pfv = null;

            // The version is found from the object's type: directly for a version, through the
            // parent for a schema, and through the top version for a table; any other type leaves
            // the dialog null and nothing happens.
            if (mObj instanceof ProductFamilyVersion) {
                pfv = (ProductFamilyVersion) mObj;
                dlg = new SuggestedUniqueColumnsDlg(mainFrame, pfv);
            } else if (mObj instanceof Schema) {
                Schema schema = (Schema) mObj;
                pfv = schema.getParentProductFamilyVersion();
                dlg = new SuggestedUniqueColumnsDlg(mainFrame, schema);
            } else if (mObj instanceof Table) {
                Table table = (Table) mObj;
                pfv = table.getSuperParentProductFamilyVersion();
                dlg = new SuggestedUniqueColumnsDlg(mainFrame, table, pfv);
            }

            // Results are imported only when the dialog reports it was submitted; the selected
            // unique constraints go to the importer with the resolved version.
            if (dlg != null) {
                if (dlg.isSubmitted()) {
                    try {
                        List<ProfiledUniqueness> uniquenessRows = dlg.getSelectedUniqueConstraints();
                        ProfilingResultsImporter.getInstance().importUniquenessResults(uniquenessRows, pfv);
                        mainFrame.showInfoMessage(EdmResourceBundle.getMessage("UniqueConstraintsImportSuccessfull"));
                    } catch (MetaException metaException) {
                        MetaLogging.error("ConstraintTree", "actionPerformed", null, metaException);
                        mainFrame.showErrorMessage(metaException.getMessage());
                    }
                }
            }
        } else if (MENU_DISCOVER_RELATIONSIPS.equals(e.getActionCommand())) {
            ModelObject mObj = getModelObject(currentNode);
            SuggestedRelationshipsDlg dlg = null;
            ProductFamilyVersion pfv = null;
            if (mObj instanceof ProductFamilyVersion) {
                pfv = (ProductFamilyVersion) mObj;
                dlg = new SuggestedRelationshipsDlg(mainFrame, pfv);
            } else if (mObj instanceof Schema) {
                Schema schema = (Schema) mObj;
                pfv = schema.getParentProductFamilyVersion();
                dlg = new SuggestedRelationshipsDlg(mainFrame, schema);
            } else if (mObj instanceof Table) {
                Table table = (Table) mObj;
                pfv = table.getSuperParentProductFamilyVersion();
                dlg = new SuggestedRelationshipsDlg(mainFrame, table);
            }

            if (dlg != null) {
                // Only a submitted dialog leads to import; a MetaException is logged and shown,
                // and the success message is skipped.
                if (dlg.isSubmitted()) {
                    try {
                        List<ProfiledRelationship> relationhips = dlg.getSelectedRelationships();
                        ProfilingResultsImporter.getInstance().importForeignKeyRelationships(relationhips, pfv);
                        mainFrame.showInfoMessage(EdmResourceBundle.getMessage("RelationshipsImportSuccessfull"));
                    } catch (MetaException metaException) {
                        MetaLogging.error("ConstraintTree", "actionPerformed", null, metaException);
                        mainFrame.showErrorMessage(metaException.getMessage());
                    }
                }
            }
        } else if (MENU_SHOW_PROFILE_RESULTS.equals(e.getActionCommand())) {
            // Profile results open only for a version object; other types fall through with no
            // effect.
            ModelObject mObj = getModelObject(currentNode);
            ProductFamilyVersion pfv = null;
            if (mObj instanceof ProductFamilyVersion) {
                pfv = (ProductFamilyVersion) mObj;
                new ProfileResults(mainFrame, pfv);
            }
        } else if (EdmResourceBundle.getMessage("menu.discover").equals(e.getActionCommand())) {
            mainFrame.getActions().fileProfile();
        }
    }


    /**
     * Always returns true. A schema under a version is removed through the version's own method;
     * every other object is removed through its parent's removeChild.
     */
    protected boolean removeObject(ChangeableObject object) {
        // schemas are removed through their ProductFamilyVersion
        if ((object.getParent() instanceof ProductFamilyVersion)) {

            ProductFamilyVersion pfv = (ProductFamilyVersion) object.getParent();

            if ((object instanceof Schema)) {
                pfv.removeSchema((Schema) object);
                return true;
            } else
                object.getParent().removeChild(object);

        } else {
            object.getParent().removeChild(object);
        }
        return true;
    }


    /**
     * Created applications are dropped here; every other type is passed to the superclass.
     */
    public void handleCreate(ModelObject object, ModelObject parent) {
        // super class adds objects to the model and tree
        if (object instanceof Application) {
            // applications are not added to this tree
        } else super.handleCreate(object, parent);
    }


    /**
     * Opens a new association dialog for the selected table, sized and centred over the main
     * frame; a non-table selection returns at once. The argument is not read in this method.
     */
    public void showAssociationTree(boolean acrossModulesFlag) {
        try {
            selectedModelObject = getModelObject(currentNode);
            OrgmapView orgmapView = null;
            Table table = null;
            System.out.println(" selected modelObject " + selectedModelObject);
            // The early return still reaches the finally block, so the cursor is reset.
            if (!(selectedModelObject instanceof Table))
                return;
            table = (Table) selectedModelObject;
            orgmapView = new OrgmapView(table);
            // The detail pane is switched to the table before the dialog is built.
            setDetailedView(selectedModelObject);
            // A new dialog with no owner frame is made on each call, after the previous one is
            // disposed. DISPOSE_ON_CLOSE frees it when closed, but the static reference still
            // points at it.
            removeAssocTreeWindow();
            assocTreewindow = new JDialog((JFrame) null, "Association Tree");
            assocTreewindow.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
            Component c = orgmapView.getView();
            c.setBackground(Color.GRAY);
            assocTreewindow.getContentPane().add(c, "Center");
            // The panel is fetched once per tree and reused; each call points it at the newly made
            // dialog.
            if (associationPanel == null) {
                System.out.println(" assoc tree panel null, so creating one");
                associationPanel = AssociationTreePanel.getInstance(mainFrame);
            }
            associationPanel.setJDialog(assocTreewindow);

            // The dialog is 70% of the main frame. For a 1000x800 frame it is 700x560 at (150,
            // 120) from the frame's origin. With no owner, the location is in screen coordinates,
            // so the frame's screen position is added to centre it over the frame.
            int width = (int) (mainFrame.getWidth() * 0.7);
            int height = (int) (mainFrame.getHeight() * 0.7);
            assocTreewindow.setSize(width, height);
            int x = mainFrame.getX() + (mainFrame.getWidth() - assocTreewindow.getWidth()) / 2;
            int y = mainFrame.getY() + (mainFrame.getHeight() - assocTreewindow.getHeight()) / 2;
            assocTreewindow.setLocation(x, y);
            assocTreewindow.setVisible(true);
            pathChanged(currentNode);
            mainFrame.setDefaultCursor();
        } catch (Exception e) {
            MetaLogging.error(AMException.getStackTrace(e));
            mainFrame.showExceptionMessage("Error while showing constraints association tree: " + e.getMessage());
            e.printStackTrace();
        } finally {
            mainFrame.setDefaultCursor();
        }
    }

    /**
     * Uses the three-argument factory call with 4, and records the object as the one last
     * selected.
     */
    public void setDetailedView(ModelObject modelObject) {
        detailView = DetailViewFactory.getTabbedPane(modelObject, mainFrame, 4);
        selectedModelObject = modelObject;
        mainFrame.setDetailView(detailView);
    }


    /**
     * Returns the shared static dialog, which may be null before the first call or a dialog that
     * has already been disposed.
     */
    public JDialog getAssocTreeWindow() {
        return assocTreewindow;
    }


    /**
     * Disposes the dialog if one exists but leaves the field pointing at it, so later calls see
     * the same disposed instance.
     */
    public void removeAssocTreeWindow() {
        if (assocTreewindow != null) {
            assocTreewindow.dispose();
        }
    }
}
