/*
 * Drives the secure part of the model tree: it lazily loads child objects, builds a right-click
 * menu that depends on the class of the selected node, and runs the chosen command on the model
 * object behind currentNode. createPopupMenu passes the MENU_ constants to addPopupItem, and
 * actionPerformed compares the incoming action command against those same constants, so a label
 * and its handler must change together. Commands lead to wizards, CSV accelerator export or
 * import, rule set and version copy and paste, or deletion. The static rsToCopy carries a copied
 * rule set from Copy to Paste. Model changes are announced as activate events through
 * EventManager.
 */
package com.vallaza.metastudio.gui.tree.secure;

import com.vallaza.amplatform.amconnection.AMConnection;
import com.vallaza.amplatform.exception.AMException;
import com.vallaza.metastudio.MetaLogging;
import com.vallaza.metastudio.MetaStudio;
import com.vallaza.metastudio.db.DatabaseConnection;
import com.vallaza.metastudio.event.EventManager;
import com.vallaza.metastudio.event.ModelChangeEvent;
import com.vallaza.metastudio.gui.MetaMainFrame;
import com.vallaza.metastudio.gui.detail.SecureDetailViewFactory;
import com.vallaza.metastudio.gui.diagram.MetaDiagram;
import com.vallaza.metastudio.gui.dialog.CloneProgressDialog;
import com.vallaza.metastudio.gui.tree.MetaTree;
import com.vallaza.metastudio.gui.util.ClonePfvThread;
import com.vallaza.metastudio.gui.wizard.PfvCloneWizard;
import com.vallaza.metastudio.gui.wizard.SecureWizard;
import com.vallaza.metastudio.gui.wizard.secure.AddRuleWizard;
import com.vallaza.metastudio.gui.wizard.secure.EditRuleWizard;
import com.vallaza.metastudio.gui.wizard.secure.SecureManualCascadesWizard;
import com.vallaza.metastudio.model.ChangeableObject;
import com.vallaza.metastudio.model.Model;
import com.vallaza.metastudio.model.ModelObject;
import com.vallaza.metastudio.model.am.Application;
import com.vallaza.metastudio.model.am.ProductFamily;
import com.vallaza.metastudio.model.am.ProductFamilyVersion;
import com.vallaza.metastudio.model.secure.SecureDynamicDataSet;
import com.vallaza.metastudio.model.secure.SecureEntity;
import com.vallaza.metastudio.model.secure.SecureRule;
import com.vallaza.metastudio.model.secure.SecureRuleSet;
import com.vallaza.metastudio.model.secure.SecureTable;
import com.vallaza.metastudio.model.secure.SecureTablesObject;
import com.vallaza.metastudio.util.MetaException;
import com.vallaza.metastudio.util.secure.SecureExportAcceleratorToCSV;
import com.vallaza.metastudio.util.secure.SecureImportAcceleratorFromCSV;
import com.vallaza.metastudio.util.secure.SecureImportAcceleratorFromCSVSQLServer;

import java.awt.event.ActionEvent;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.tree.DefaultMutableTreeNode;

public class SecureTree extends MetaTree
{
    private static final long serialVersionUID = 1L;

    public static final String NAME = "Secure Tree";

    public static final String MENU_ADD_PF = "Add Product Family";
    public static final String MENU_DEL_PF = "Delete Product Family";

    public static final String MENU_ADD_PFV = "New Application Version...";
    public static final String MENU_DEL_PFV = "Delete Application Module";
    public static final String MENU_COPY_PFV = "Copy Product Family Version";
    public static final String MENU_PASTE_PFV = "Paste Product Family Version";

    public static final String MENU_ADD_APP = "Add Application";
    public static final String MENU_DEL_APP = "Delete Application";

    public static final String MENU_ADD_ENT = "New Entity...";
    public static final String MENU_DEL_ENT = "Delete Entity";

    public static final String MENU_ADD_RS = "New Rule Set...";

    public static final String MENU_COPY_RS = "Copy Rule Set";
    public static final String MENU_PASTE_RS = "Paste Rule Set";
    public static final String MENU_DEL_RS = "Delete Rule Set";

    public static final String MENU_EXPORT_ACCELERATOR_CSV = "Export ALL Accelerators to CSV";
    public static final String MENU_IMPORT_ACCELERATOR_CSV = "Import Accelerators from CSV";

    public static final String MENU_ADD_RULE = "New Rule...";

    public static final String MENU_DEL_RULE = "Delete Rule";
    public static final String MENU_EDIT_RULE = "Edit Rule";
    public static final String MENU_ADD_CASCADES = "Search & Add Cascades";

    public static final String MENU_IMPORT_META_DATA = "Import Metadata";

    /**
     * Holds the rule set chosen by Copy Rule Set until a successful paste clears it. While it is
     * non-null, Paste Rule Set is enabled on entity menus. Being static, it is shared by every
     * SecureTree instance.
     */
    public static SecureRuleSet rsToCopy = null;
    public static SecureRule editRule = null;

    public SecureTree(Model thisModel, MetaDiagram thisDiagram, MetaMainFrame thisMainFrame) throws MetaException
    {
        super(thisModel, thisDiagram, thisMainFrame);
    }

    /**
     * loads child relationships (e.g. entities)
     */
    protected void loadDependents(ModelObject parent, DefaultMutableTreeNode parentNode)
    {
        // This runs before the null check, so the node loses its dummy child even when there is no
        // model object to load.
        removeDummyNode(parentNode);

        if (parent == null)
            return;

        try
        {
            // The wait cursor is set inside the try, so the finally block restores the default
            // cursor even when loading throws.
            mainFrame.setWaitCursor();

            // Applications use loadSecureDependents instead of the generic loader. Other
            // non-entity objects load only while isDependentsLoaded is false, so repeated
            // expansion does not reload them.
            if (parent instanceof Application)
                ((Application)parent).loadSecureDependents();
            else if (parent instanceof SecureEntity)
            {
                // A non-null child list means the entity was loaded before. Skipping it then keeps
                // addChildren from adding the same tree nodes a second time.
                if (((SecureEntity)parent).getChildNodes() == null)
                {
                    ((SecureEntity)parent).loadChildNodes();
                    addChildren(((SecureEntity)parent).getChildNodes(), parentNode, true);
                }
            }
            else if (!parent.isDependentsLoaded())
                parent.loadDependents();
        }
        catch (MetaException me)
        {
            // A load failure is reported in a dialog and not rethrown. The node is left without
            // its dependents.
            mainFrame.showExceptionMessage("Error while creating model tree: " + me.getMessage());
        }
        finally
        {
            mainFrame.setDefaultCursor();
        }
    }

    /**
     * loads the dependents of the given object into the current node
     */
    protected void loadViewData(ModelObject modelObject)
    {
        // Dependents always go into currentNode, so callers must have made currentNode the node of
        // this model object.
        if (modelObject != null)
            loadDependents(modelObject, currentNode);
    }

    /**
     * The order matters: dependents are loaded first, then the detail view for the object is built
     * and installed, then the frame is laid out again and pathChanged is told about currentNode.
     */
    protected void initViews(ModelObject modelObject)
    {
        loadViewData(modelObject);

        detailView = SecureDetailViewFactory.getTabbedPane(modelObject, mainFrame);

        mainFrame.setDetailView(detailView);

        mainFrame.doLayout();
        pathChanged(currentNode);
    }

    /**
     * @see com.vallaza.metastudio.gui.tree.MetaTree#getName()
     */
    public String getName()
    {
        return NAME;
    }

    /**
     * A null object, meaning no node, offers only Add Product Family. Delete items, and most rule
     * edits, are disabled while the object is blocked. Classes with no branch here get a null
     * menu. Accelerator export and import appear in the internal version; otherwise they appear
     * only when the owning product family version has id 100. Rule nodes get export but not
     * import.
     */
    protected JPopupMenu createPopupMenu(ModelObject modelObject)
    {
        JPopupMenu popup = new JPopupMenu();
        if (modelObject == null)
        {
            addPopupItem(MENU_ADD_PF, popup);
        }
        else
        {
            if (modelObject instanceof ProductFamily)
            {
                addPopupItem(MENU_ADD_PFV, popup);
                addPopupItem(MENU_DEL_PF, popup, !modelObject.isBlocked());
            }
            else if (modelObject instanceof ProductFamilyVersion)
            {
                addPopupItem(MENU_ADD_APP, popup);
                addPopupItem(MENU_DEL_PFV, popup, !modelObject.isBlocked());
                addPopupItem(MENU_IMPORT_META_DATA, popup);
            }
            else if (modelObject instanceof Application)
            {
                addPopupItem(MENU_ADD_ENT, popup);
                addPopupItem(MENU_DEL_APP, popup, !modelObject.isBlocked());

                if (MetaStudio.isInternalVersion())
                {
                    addPopupItem(MENU_EXPORT_ACCELERATOR_CSV, popup);
                    addPopupItem(MENU_IMPORT_ACCELERATOR_CSV, popup);

                }
                else
                {
                    // The version id is reached by walking up the parents. The deeper branches
                    // below walk entity, rule set and rule chains in the same way.
                    long pfv_id = (((Application)modelObject).getParentProductFamilyVersion()).getIdAsInt();
                    if (pfv_id == 100)
                    {
                        addPopupItem(MENU_EXPORT_ACCELERATOR_CSV, popup);
                        addPopupItem(MENU_IMPORT_ACCELERATOR_CSV, popup);

                    }
                }
            }
            else if (modelObject instanceof ProductFamilyVersion)
            {
                addPopupItem(MENU_IMPORT_META_DATA, popup);
            }
            else if (modelObject instanceof SecureEntity)
            {
                addPopupItem(MENU_ADD_RS, popup);
                // Paste is enabled only while a copied rule set is waiting in rsToCopy.
                addPopupItem(MENU_PASTE_RS, popup, (rsToCopy != null));
                addPopupItem(MENU_DEL_ENT, popup, !modelObject.isBlocked());

                if (MetaStudio.isInternalVersion())
                {
                    addPopupItem(MENU_EXPORT_ACCELERATOR_CSV, popup);
                    addPopupItem(MENU_IMPORT_ACCELERATOR_CSV, popup);

                }
                else
                {
                    long pfv_id = (((SecureEntity)modelObject).getApplication().getParentProductFamilyVersion()).getIdAsInt();
                    if (pfv_id == 100)
                    {
                        addPopupItem(MENU_EXPORT_ACCELERATOR_CSV, popup);
                        addPopupItem(MENU_IMPORT_ACCELERATOR_CSV, popup);

                    }
                }

            }
            else if (modelObject instanceof SecureRuleSet)
            {
                // For rule sets, the add-rule and delete items share one blocked flag, but Copy
                // stays enabled, so a blocked rule set can still be copied.
                SecureRuleSet rs = ((SecureRuleSet)modelObject);
                MetaLogging.info("Is rule set blocked : " + rs.isBlocked());
                boolean blk = modelObject.isBlocked();
                addPopupItem(MENU_ADD_RULE, popup, !blk);
                addPopupItem(MENU_COPY_RS, popup);
                addPopupItem(MENU_DEL_RS, popup, !blk);

                if (MetaStudio.isInternalVersion())
                {
                    addPopupItem(MENU_EXPORT_ACCELERATOR_CSV, popup);
                    addPopupItem(MENU_IMPORT_ACCELERATOR_CSV, popup);

                }
                else
                {
                    long pfv_id = (((SecureRuleSet)modelObject).getSecureEntity().getApplication().getParentProductFamilyVersion())
                            .getIdAsInt();
                    if (pfv_id == 100)
                    {
                        addPopupItem(MENU_EXPORT_ACCELERATOR_CSV, popup);
                        addPopupItem(MENU_IMPORT_ACCELERATOR_CSV, popup);

                    }
                }

            }
            else if (modelObject instanceof SecureDynamicDataSet)
            {
                // dynamic data sets get an empty menu
            }
            else if (modelObject instanceof SecureRule)
            {
                // A blocked rule cannot have cascades added, be deleted or be edited.
                boolean blk = modelObject.isBlocked();
                addPopupItem(MENU_ADD_CASCADES, popup, !blk);
                addPopupItem(MENU_DEL_RULE, popup, !blk);
                addPopupItem(MENU_EDIT_RULE, popup, !blk);

                if (MetaStudio.isInternalVersion())
                {
                    addPopupItem(MENU_EXPORT_ACCELERATOR_CSV, popup);
                }
                else
                {
                    long pfv_id = (((SecureRule)modelObject).getSecureRuleSet().getSecureEntity().getApplication()
                            .getParentProductFamilyVersion()).getIdAsInt();
                    if (pfv_id == 100)
                    {
                        addPopupItem(MENU_EXPORT_ACCELERATOR_CSV, popup);
                    }
                }
            }
            else
                popup = null;
        }
        return popup;
    }

    /**
     * The action command is matched against the menu constants in order, and exactly one branch
     * runs at most. The casts in the branches rely on the command having been offered only for
     * that node class; any other object would throw ClassCastException.
     */
    public void actionPerformed(ActionEvent action)
    {
        SecureWizard wizard = null;

        if (action.getActionCommand().equals(MENU_ADD_PF)
                || action.getActionCommand().equals(MENU_ADD_PFV)
                || action.getActionCommand().equals(MENU_ADD_APP)
                || action.getActionCommand().equals(MENU_ADD_ENT)
                || action.getActionCommand().equals(MENU_ADD_RS)
                || action.getActionCommand().equals(MENU_ADD_RULE))
        {
            // Add commands go ahead only when applyValuesInView returns true.
            if (applyValuesInView())
            {
                // With no current node the whole secure model is the target, which is the case in
                // which Add Product Family is offered.
                ModelObject modelObject = currentNode != null ? getModelObject(currentNode) : mainFrame.getSecureModel();
                MetaLogging.info("SecureTree. modelObject class" + modelObject.getClass().getName());

                if (action.getActionCommand().equals(MENU_ADD_PF))
                    wizard = new SecureWizard((Model)modelObject, mainFrame);

                else if (action.getActionCommand().equals(MENU_ADD_PFV))
                    wizard = new SecureWizard((ProductFamily)modelObject, mainFrame);

                else if (action.getActionCommand().equals(MENU_ADD_APP))
                    wizard = new SecureWizard((ProductFamilyVersion)modelObject, mainFrame);

                else if (action.getActionCommand().equals(MENU_ADD_ENT))
                {
                    MetaLogging.info("Adding Entity .. ");
                    wizard = new SecureWizard((Application)modelObject, mainFrame);
                    // After the entity wizard returns, initViews reloads the application's
                    // dependents and rebuilds its detail view.
                    initViews(modelObject);
                }

                else if (action.getActionCommand().equals(MENU_ADD_RS))
                {
                    wizard = new SecureWizard((SecureEntity)modelObject, mainFrame);
                }

                else if (action.getActionCommand().equals(MENU_ADD_RULE))
                {

                    // The rule wizard is not kept in the wizard variable.
                    new AddRuleWizard(mainFrame, (SecureRuleSet)modelObject);
                }

            }
        }

        else if (action.getActionCommand().equals(MENU_DEL_PF) || action.getActionCommand().equals(MENU_DEL_PFV)
                || action.getActionCommand().equals(MENU_DEL_APP) || action.getActionCommand().equals(MENU_DEL_ENT)
                || action.getActionCommand().equals(MENU_DEL_RS) || action.getActionCommand().equals(MENU_DEL_RULE))
        {
            // Cancelling the confirmation leaves everything untouched.
            if (mainFrame.showConfirmDeleteDialog(action.getActionCommand() + " " + getModelObject(currentNode) + "?"))
            {
                ModelObject curObj = getModelObject(currentNode);
                // The parent is captured before deletion so that it can be activated afterwards.
                ModelObject parent = curObj.getParent();
                if (action.getActionCommand().equals(MENU_DEL_RS))
                {
                    SecureRuleSet rs = (SecureRuleSet)curObj;
                    // The owning entity is the grandparent of the rule set, not its direct parent.
                    // The rule set is removed from that entity's in-memory list before
                    // deleteAction runs.
                    SecureEntity ent = (SecureEntity)parent.getParent();
                    ent.removeRuleSet(rs);
                }

                if (action.getActionCommand().equals(MENU_DEL_RULE))
                {
                    SecureRule ruleObj = (SecureRule)curObj;
                    // A rule is detached from its rule set in memory before deleteAction runs.
                    ruleObj.getSecureRuleSet().removeRule(ruleObj);
                }

                curObj = null;
                MetaLogging.info("Delete currentNode ");

                deleteAction();
                // Activating the parent moves the view back to the object above the deleted one.
                if (parent != null)
                    EventManager.fireEvent(new ModelChangeEvent(parent, ModelChangeEvent.TYPE_ACTIVATE));
            }
        }

        else if (action.getActionCommand().equals(MENU_IMPORT_META_DATA))
        {
            mainFrame.getActions().fileImportSecure();
        }

        else if (action.getActionCommand().equals(MENU_EXPORT_ACCELERATOR_CSV))
        {
            // The export target is the selected node, or the secure model when none is selected.
            ModelObject modelObject = currentNode != null ? getModelObject(currentNode) : mainFrame.getSecureModel();

            try
            {
                JFileChooser chooser = new JFileChooser();
                // The dialog's return value is ignored, and only whether a file was selected
                // decides what happens.
                chooser.showSaveDialog(mainFrame);
                String selFile = chooser.getSelectedFile() != null ? chooser.getSelectedFile().toString() : null;
                if (selFile != null)
                {
                    SecureExportAcceleratorToCSV exportMet = new SecureExportAcceleratorToCSV(selFile, modelObject);
                    exportMet.startExport();

                    try
                    {
                        // When the exporter reports a product family version, that version is
                        // reloaded and the model views are rebuilt around it. A failure during
                        // this refresh is only printed, and the success dialog still appears.
                        ProductFamilyVersion imppfv = exportMet.getPfv();
                        if (imppfv != null)
                        {
                            imppfv.loadDependents();
                            Model m = (imppfv.getParentProductFamily()).getParentModel();
                            loadViewData(m);
                            mainFrame.setSecureModel(null);
                            mainFrame.initModelViews();
                            EventManager.fireEvent(new ModelChangeEvent(imppfv, ModelChangeEvent.TYPE_ACTIVATE));
                        }
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }

                    JOptionPane.showMessageDialog(mainFrame, "Successfully Exported to CSV ");
                }
                else
                    JOptionPane.showMessageDialog(mainFrame, "Select a file to import ");

            }
            catch (Exception ex)
            {
                // A failure in the file dialog or in the export itself ends up in this error
                // dialog.
                JOptionPane.showMessageDialog(mainFrame, "Unable to Export to CSV : " + ex.toString());
            }

        }

        else if (action.getActionCommand().equals(MENU_IMPORT_ACCELERATOR_CSV))
        {
            try
            {
                ModelObject modelObject = currentNode != null ? getModelObject(currentNode) : mainFrame.getSecureModel();
                JFileChooser chooser = new JFileChooser();
                chooser.showOpenDialog(mainFrame);
                String selFile = chooser.getSelectedFile() != null ? chooser.getSelectedFile().toString() : null;
                if (selFile != null)
                {
                    // The home repository connection is used both to look up the platform name and
                    // by the importer.
                    AMConnection con = DatabaseConnection.getAmHomeConn();
                    String homePlatform = null;
                    // The importer is chosen by the platform name stored for repository 0.
                    // "ORACLE" in any letter case selects the Oracle importer, and every other
                    // name selects the SQL Server one. When no row comes back, the exception
                    // reaches the outer catch, which prints a stack trace and shows an error
                    // dialog.
                    PreparedStatement pstmt = con.getConnection()
                            .prepareStatement("SELECT PLATFORM_NAME FROM AM_PLATFORMS WHERE PLATFORM_ID IN "
                                    + "(select PLATFORM_ID from AM_DATA_REPOSITORY where REP_ID=0)");
                    ResultSet rs = null;
                    try
                    {
                        rs = pstmt.executeQuery();
                        if (rs.next())
                        {
                            homePlatform = rs.getString(1);
                        }
                        else
                            throw new Exception("Not able to get Home Platform Name");
                    }
                    finally
                    {
                        // The result set and statement are closed whether the query succeeds or
                        // throws.
                        if (rs != null)
                            rs.close();
                        pstmt.close();
                    }

                    SecureImportAcceleratorFromCSV importMet = null;
                    if (homePlatform.equalsIgnoreCase("ORACLE"))
                        importMet = new SecureImportAcceleratorFromCSV(selFile, con, modelObject);
                    else
                        importMet = new SecureImportAcceleratorFromCSVSQLServer(selFile, con, modelObject);

                    // The target version is read from the importer before the import runs. It is
                    // reloaded after the import, whatever the outcome.
                    ProductFamilyVersion imppfv = importMet.getPfv();

                    // A true result means the import hit an error. The views are still refreshed,
                    // and only the closing message differs.
                    boolean error = importMet.startImport();
                    imppfv.loadDependents();
                    try
                    {
                        Model m = (imppfv.getParentProductFamily()).getParentModel();
                        loadViewData(m);

                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
                    // The cached secure model is cleared before initModelViews rebuilds the views,
                    // and then the imported version is activated.
                    mainFrame.setSecureModel(null);
                    mainFrame.initModelViews();
                    EventManager.fireEvent(new ModelChangeEvent(imppfv, ModelChangeEvent.TYPE_ACTIVATE));

                    if (error)
                        JOptionPane.showMessageDialog(mainFrame,
                                "Eror Occured In Importing Rules. Check the Log file for details.");
                    else
                        JOptionPane.showMessageDialog(mainFrame, "Accelerators are imported successfully");
                }
                else
                    JOptionPane.showMessageDialog(mainFrame, "Select a file to import ");

            }
            catch (Exception ex)
            {
                ex.printStackTrace();
                JOptionPane.showMessageDialog(mainFrame, "Unable to Import from CSV : " + ex.toString());
            }

        }

        else if (action.getActionCommand().equals(MENU_COPY_RS))
        {
            ModelObject modelObject = currentNode != null ? getModelObject(currentNode) : mainFrame.getSecureModel();
            // The reference to the selected rule set is stored as it stands. The actual cloning
            // happens on paste.
            rsToCopy = (SecureRuleSet)modelObject;
            MetaLogging.info("Rule Set to copy " + rsToCopy);
        }

        else if (action.getActionCommand().equals(MENU_PASTE_RS))
        {
            ModelObject modelObject = currentNode != null ? getModelObject(currentNode) : mainFrame.getSecureModel();
            MetaLogging.info("paste node = " + modelObject);
            try
            {
                if (modelObject instanceof SecureEntity)
                {
                    // pasteRuleSet returns the new rule set, which is activated. rsToCopy is
                    // cleared only on success; after a failure it is still held and is named in
                    // the error message.
                    SecureRuleSet cloned = ((SecureEntity)modelObject).pasteRuleSet(rsToCopy);
                    rsToCopy = null;
                    EventManager.fireEvent(new ModelChangeEvent(cloned, ModelChangeEvent.TYPE_ACTIVATE));
                }
                else
                    throw new MetaException("Only Copying Secure Rule Set is allowed with in Secure Entity.");
            }
            catch (MetaException me)
            {
                mainFrame.showExceptionMessage("Error while cloning Rule Set: " + rsToCopy + " (" + me.getMessage() + ")");
            }
        }

        else if (action.getActionCommand().equals(MENU_COPY_PFV))
        {
            // Copies the selected object's reference into the inherited modelToCopy, which a later
            // Paste treats as a product family version.
            modelToCopy = getModelObject(currentNode);
        }

        else if (action.getActionCommand().equals(MENU_PASTE_PFV))
        {
            // Paste targets a product family and clones the held version into it.
            ProductFamily pFamily = (ProductFamily)getModelObject(currentNode);
            ProductFamilyVersion pfv = (ProductFamilyVersion)modelToCopy;

            // Nothing is cloned unless the wizard ends with Finish.
            PfvCloneWizard pfvCloneWiz = new PfvCloneWizard(mainFrame, pfv, 20);
            if (!pfvCloneWiz.isFinishSelected())
                return;
            try
            {
                // The progress dialog expects one step per table plus one; for a version with 4
                // tables that gives 5. Cloning runs on its own thread, so this handler returns at
                // once.
                CloneProgressDialog dialog = new CloneProgressDialog(mainFrame, (pfv.getTables().size() + 1));
                ClonePfvThread cloneThread = new ClonePfvThread(pfv, pFamily, dialog);
                cloneThread.start();
            }
            catch (MetaException e)
            {
                mainFrame.showExceptionMessage("Error Copying Product Family: " + e.getMessage());
                MetaLogging.error(AMException.getStackTrace(e));
            }
        }

        else if (action.getActionCommand().equals(MENU_ADD_CASCADES))
        {
            ModelObject modelObject = currentNode != null ? getModelObject(currentNode) : mainFrame.getSecureModel();

            // The views are rebuilt for the rule after the cascades wizard returns.
            new SecureManualCascadesWizard(mainFrame, (SecureRule)modelObject);
            initViews(modelObject);
        }

        else if (action.getActionCommand().equals(MENU_EDIT_RULE))
        {
            ModelObject modelObject = currentNode != null ? getModelObject(currentNode) : mainFrame.getSecureModel();

            // Activating the rule after the edit wizard returns lets listeners show its current
            // state.
            new EditRuleWizard(mainFrame, (SecureRule)modelObject);
            EventManager.fireEvent(new ModelChangeEvent(modelObject, ModelChangeEvent.TYPE_ACTIVATE));

        }

    }

    /**
     * Extra work is done only when the parent is the entity currently shown in the diagram. A new
     * SecureTable first has its meta table loaded against that entity's diagram tables, if this
     * was not done before. The diagram is re-initialised for any object created under that entity.
     * The base handling runs in every case.
     */
    public void handleCreate(com.vallaza.metastudio.model.ModelObject object,
            com.vallaza.metastudio.model.ModelObject parent)
    {
        if (isActiveEntity(parent))
        {
            if (object instanceof SecureTable)
            {
                SecureTable table = (SecureTable)object;
                if (!table.getMetaTable().isDependentsLoaded())
                {
                    try
                    {
                        table.getMetaTable().loadDependentsForDiagram(((SecureEntity)parent).getDiagramTables());
                    }
                    catch (Exception e)
                    {
                        mainFrame.showExceptionMessage("Error while loading diagram: " + e.getMessage());
                    }
                }
            }
            diagram.init((SecureEntity)parent);
        }
        super.handleCreate(object, parent);
    }

    private boolean isActiveEntity(ModelObject object)
    {
        // The check uses identity, not equals, so only the very entity object held by the diagram
        // counts.
        return object != null && diagram.getParentSecureEntity() == object;
    }

    /**
     * A SecureTable is only removed from its SecureTablesObject parent, and the method returns
     * before the generic steps below. Applications, entities, rule sets and rules first have their
     * database children deleted. Those, and any other object, are then detached from their parent,
     * marked deleted and passed to handleDelete. The method returns true on every path.
     */
    protected boolean removeObject(ChangeableObject object)
    {
        if (object instanceof SecureTable)
        {
            ((SecureTablesObject)object.getParent()).removeSecureTable((SecureTable)object);
            return true;
        }
        else if (object instanceof Application)
        {
            deleteApplication((Application)object);
        }
        else if (object instanceof SecureEntity)
        {
            deleteEntity(((SecureEntity)object).getId());
        }
        else if (object instanceof SecureRuleSet)
        {
            deleteRuleSet(((SecureRuleSet)object).getId());
        }
        else if (object instanceof SecureRule)
        {
            deleteRule(((SecureRule)object).getId());
        }

        // This assumes the object has a parent. A null parent would throw here.
        ModelObject parent = object.getParent();
        parent.removeChild(object);
        object.setDeleted();
        handleDelete(object);

        return true;
    }

    private void deleteApplication(Application app)
    {
        if (app == null)
            return;
        if (app.getParentProductFamilyVersion() == null)
            return;

        // The helper deletes the application's tables and children and returns the ids of the
        // affected entities. Each of those ids then has its own children deleted; for example, a
        // result of 7 and 9 leads to deleteEntity(7) and deleteEntity(9).
        ArrayList<Long> entids = Application.getDbApplication().deleteAppTablesAndChilds(
                (app.getParentProductFamilyVersion()).getIdAsInt(), app.getIdAsInt(), app.getName());

        for (int i = 0; i < entids.size(); i++)
            deleteEntity(entids.get(i));

    }

    /**
     * A null id means there is nothing to delete, so the call is skipped. deleteRuleSet and
     * deleteRule below follow the same pattern for their own child rows.
     */
    private void deleteEntity(Long entId)
    {
        if (null == entId)
            return;
        SecureEntity.getSecureDbEntity().deleteEntityChilds(entId);
    }

    private void deleteRuleSet(Long rsetId)
    {
        if (null == rsetId)
            return;
        SecureRuleSet.getSecureDbRuleSet().deleteRulesetChilds(rsetId);
    }

    private void deleteRule(Long ruleId)
    {
        if (null == ruleId)
            return;
        SecureRule.getSecureDbRule().deleteRuleChilds(ruleId);
    }

}
