/*
 * Routes the main frame's menu commands to dialogs, wizards, exporters and spreadsheet importers,
 * and saves or discards the frame's models. Most insert and export actions read the selection of
 * the frame's current tree, climb getParent() until an object of the needed type is found, and
 * show a warning instead of acting when none is found or the found object is blocked. Actions that
 * replace, reload or leave the working model first call continueAfterOptionalModelSaving, which
 * can call fileSave2Db to store every changed model. The view actions switch the frame's menu set
 * through changeMenuItemsFor before selecting the matching tree. The two public static flags are
 * raised by the login-change and refresh actions for code outside this class to read.
 */
package com.vallaza.metastudio.gui;

import com.vallaza.amplatform.exception.AMException;
import com.vallaza.metastudio.MetaLogging;
import com.vallaza.metastudio.MetaStudio;
import com.vallaza.metastudio.db.ConnectionManager;
import com.vallaza.metastudio.db.DatabaseConnection;
import com.vallaza.metastudio.db.ProfileManager;
import com.vallaza.metastudio.event.EventManager;
import com.vallaza.metastudio.event.StatusEvent;
import com.vallaza.metastudio.gui.actions.ChangeHome;
import com.vallaza.metastudio.gui.actions.Export;
import com.vallaza.metastudio.gui.actions.ExportComponent;
import com.vallaza.metastudio.gui.actions.ExportHomeTables;
import com.vallaza.metastudio.gui.actions.ExportShared;
import com.vallaza.metastudio.gui.actions.ImportShared;
import com.vallaza.metastudio.gui.actions.ImportSharedForPartitioning;
import com.vallaza.metastudio.gui.actions.MineDatabase;
import com.vallaza.metastudio.gui.components.MetaStatusBar;
import com.vallaza.metastudio.gui.detail.components.AbstractDetailView;
import com.vallaza.metastudio.gui.diagram.DiagramPrinter;
import com.vallaza.metastudio.gui.diagram.MetaDiagram;
import com.vallaza.metastudio.gui.dialog.ApplicationLoginDlg;
import com.vallaza.metastudio.gui.dialog.DDLGenerationDlg;
import com.vallaza.metastudio.gui.dialog.secure.CustomDataSetDialog;
import com.vallaza.metastudio.gui.tree.LovTree;
import com.vallaza.metastudio.gui.tree.MetaTree;
import com.vallaza.metastudio.gui.tree.ModelTree;
import com.vallaza.metastudio.gui.tree.PartitionTree;
import com.vallaza.metastudio.gui.tree.XMLArchiveTree;
import com.vallaza.metastudio.gui.tree.secure.SecureTree;
import com.vallaza.metastudio.gui.tree.subset.SubsetTree;
import com.vallaza.metastudio.gui.tree.xml.XmlTree;
import com.vallaza.metastudio.gui.util.PopupTextEditor;
import com.vallaza.metastudio.gui.wizard.EntityTableWizard;
import com.vallaza.metastudio.gui.wizard.LovWizard;
import com.vallaza.metastudio.gui.wizard.MetadataImportWizard;
import com.vallaza.metastudio.gui.wizard.ModelWizard;
import com.vallaza.metastudio.gui.wizard.PartitionEntityTableWizard;
import com.vallaza.metastudio.gui.wizard.SecureTableWizard;
import com.vallaza.metastudio.gui.wizard.SecureWizard;
import com.vallaza.metastudio.gui.wizard.StatementWizard;
import com.vallaza.metastudio.gui.wizard.secure.AddRuleWizard;
import com.vallaza.metastudio.gui.wizard.subset.SubsetDrivingTableWizard;
import com.vallaza.metastudio.gui.wizard.subset.SubsetModelWizard;
import com.vallaza.metastudio.model.ChangeableObject;
import com.vallaza.metastudio.model.Model;
import com.vallaza.metastudio.model.ModelObject;
import com.vallaza.metastudio.model.ProductInVersion;
import com.vallaza.metastudio.model.am.Annotation;
import com.vallaza.metastudio.model.am.Application;
import com.vallaza.metastudio.model.am.ApplicationTable;
import com.vallaza.metastudio.model.am.Lov;
import com.vallaza.metastudio.model.am.ProductFamily;
import com.vallaza.metastudio.model.am.ProductFamilyVersion;
import com.vallaza.metastudio.model.am.Schema;
import com.vallaza.metastudio.model.am.Table;
import com.vallaza.metastudio.model.am.User;
import com.vallaza.metastudio.model.arc.ArcEntity;
import com.vallaza.metastudio.model.partition.PartitionEntity;
import com.vallaza.metastudio.model.secure.SecureEntity;
import com.vallaza.metastudio.model.secure.SecureRuleSet;
import com.vallaza.metastudio.model.xml.XmlEntity;
import com.vallaza.metastudio.util.MetaException;
import com.vallaza.metastudio.util.constraint.ConstraintMetaData;
import com.vallaza.metastudio.util.constraint.ConstraintPrimaryMetaData;
import com.vallaza.metastudio.util.constraint.PartitionConstraintMetaData;
import com.vallaza.metastudio.util.constraint.PartitionConstraintPrimaryMetaData;
import com.vallaza.metastudio.util.constraint.TranslationImport;
import com.vallaza.metastudio.util.datalevelcode.DataLevelCode;
import com.vallaza.metastudio.util.datalevelcode.DataLevelCodeImport;
import com.vallaza.metastudio.util.datalevelcode.DataLevelCodeName;
import com.vallaza.metastudio.util.secure.SecureImportMetaData;
import com.vallaza.metastudio.util.secure.SecureLoadCustomDataSet;

import java.awt.Component;
import java.awt.FileDialog;
import java.awt.print.PrinterJob;
import java.io.File;
import java.sql.ResultSet;
import java.sql.Statement;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.filechooser.FileFilter;
import javax.swing.tree.DefaultTreeModel;

/**
 * Handles the actions triggered from the main frame's menus.
 */
public class MetaActions  {
	
    private final static char COPYRIGHT_SYMBOL = '\u00A9';
    /**
     * Shown by showAnnotation when the frame reports no last focused component at all.
     */
    private final static String NO_COMPONENT_TO_ANNOTATE = "Please select a component to annotate";
    /**
     * Shown by showAnnotation when the focused component gives no ChangeableObject, or the object
     * has no database object to attach an annotation to.
     */
    private final static String NO_MODEL_TO_ANNOTATE = "The Selected component cannot have an Annotation";
    /**
     * Both flags are only ever set to true in this class, and they are set before the save prompt,
     * so they stay true even when the user cancels the following step.
     */
    public static boolean CHANGE_LOGIN_INVOKED=false,REFRESH_INVOKED=false;
    
	/**
	 * Frame that supplies every tree, model, diagram, status bar and dialog parent used by the
	 * actions; assigned once in the constructor.
	 */
	private MetaMainFrame mainFrame;
	
	/**
	 * Holds only the frame; no tree or model is read until an action method runs.
	 */
	public MetaActions(MetaMainFrame mainFrame) {
		this.mainFrame = mainFrame;
	}
	
    /**
     * Defaults the tree name to "Entities"; for example showInvalidParentWarning("Application")
     * shows "Please select the parent Application in the Entities tree first."
     */
    private void showInvalidParentWarning(String parentName) {
    	showInvalidParentWarning(parentName, "Entities");
    }
    /**
     * Only informs the user; every caller returns right after it, so no wizard or export starts.
     */
    private void showInvalidParentWarning(String parentName, String treeName) {
        JOptionPane.showMessageDialog(mainFrame, 
                "Please select the parent " + parentName + " in the " + treeName + " tree first.",
                mainFrame.getDialogTitle(), JOptionPane.WARNING_MESSAGE);
    }
    /**
     * Shown after an isBlocked() check or a failed user assignment check; like the invalid-parent
     * warning it only informs and the caller stops.
     */
    private void showBlockedParentWarning(String parentName) {
        JOptionPane.showMessageDialog(mainFrame, 
                "This " + parentName + " is locked because it was created by " +
                "Vallaza or you do not have access.",
                mainFrame.getDialogTitle(), JOptionPane.WARNING_MESSAGE);        
    }
    /**
     * Asks the user if cell editor value and changes in model should be saved or not
     * before loading a new model. Returns true if model should be further loaded, otherwise false.
     */ 
    private boolean continueAfterOptionalModelSaving()  {
        // With no tree there are no detail view values or tree changes to lose, so the caller may
        // go on.
        if (mainFrame.getCurrentTree() == null) {
            return true;
        }           
        // applyValuesInView pushes pending detail-view edits into the model and returns false when
        // they are invalid; answering yes then continues with those edits not applied, answering
        // no stops the caller.
        if (!mainFrame.getCurrentTree().applyValuesInView()) {
            int option = JOptionPane.showConfirmDialog(mainFrame, 
                    "Cannot save invalid values in detail view. \n" +
                    "Continue without saving changes?",
                    mainFrame.getDialogTitle(), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
            if (option == JOptionPane.YES_OPTION) {
                return true;
            } 
            return false;
        } 
        // Only the main model's changed flag triggers this prompt, but a yes goes through
        // fileSave2Db, which also stores the secure, XML, API, partition and dimension models when
        // they are changed.
        if (mainFrame.getModel() != null && mainFrame.getModel().isChanged()) {
            int option = JOptionPane.showConfirmDialog(mainFrame, "Save all changes?",
                    mainFrame.getDialogTitle(), JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
            // Yes returns true even when the save fails, because fileSave2Db reports errors itself
            // and throws nothing; No and closing the dialog (CLOSED_OPTION, which is neither YES
            // nor CANCEL) both continue without saving.
            if (option == JOptionPane.YES_OPTION) {
                fileSave2Db();
            } else if (option == JOptionPane.CANCEL_OPTION) {
                return false;
            }
        }
        // model in tree not changed or user saved changes in model
        return true;
    }
	
	/**
	 * Menu 'File' > Change Home.
	 */
    public void fileChangeHome() {
        // ChangeHome gets this action object and the frame; the change of home is carried out from
        // its constructor, so nothing follows the call here.
        if (!continueAfterOptionalModelSaving()) {
            return;
        }
		new ChangeHome(this, mainFrame);
    }
    /*
	 * Menu 'File' > Change Login.
	 */
    public void fileChangeLogin() {
    	// Raised before the save prompt, so it is true from here on even if the user cancels.
    	CHANGE_LOGIN_INVOKED=true;
        if (!continueAfterOptionalModelSaving()) {
            return;
        } 
        try {
			// The login dialog runs against the home connection; getValidUser() stays null when no
			// valid login was completed, and then nothing changes.
			ApplicationLoginDlg appDlg=new ApplicationLoginDlg(mainFrame,DatabaseConnection.getAmHomeConn().getConnection());		
			if(appDlg.getValidUser()!=null)
			{
				// The accepted user becomes the model's current user and the profile is written so
				// the choice is kept for the next start.
				Model.setUser(appDlg.getValidUser());
				ProfileManager.getProfileManager().serialize();
			}
		} catch (Exception e) {
			// Any failure, including a missing home connection, is only logged; the user sees no
			// message.
			MetaLogging.error(this.getClass(), "fileChangeLogin", e.getMessage());
		}
    }
    public void refresh()
    {
    	// Does the same as fileChangeHome but raises REFRESH_INVOKED first, even if the save
    	// prompt is then cancelled.
    	REFRESH_INVOKED=true;
    	if(!continueAfterOptionalModelSaving())
    		return;
    	new ChangeHome(this, mainFrame);
    }
	
	/**
	 * Menu 'File' > Change Id Server.
	 */
	public void fileChangeIdServer() {
		if (!continueAfterOptionalModelSaving()) {
			return;
		}
		ConnectionManager connMgr = ConnectionManager.getConnectionManager();
		// Returns null when the id server dialog is cancelled, in which case the current id
		// connection is kept.
		ConnectionManager.ParameterAndConnection idParamsConn = connMgr.getIdConnectionFromDialog(mainFrame);
		if (idParamsConn != null) {
			// The new id connection replaces the old one; the profile is written unless the launch
			// type is "WEB_UI" in any letter case.
			connMgr.setNewIdConnection(idParamsConn);
			// write connection changes to profile
			if(!MetaStudio.LAUNCH_TYPE.equalsIgnoreCase("WEB_UI"))ProfileManager.getProfileManager().serialize();
		}			
	}
		
	/**
	 * Runs without the save prompt; a version ancestor of the selection is required before mining
	 * starts.
	 */
	public void fileMineDatabase() {

		// try to find parent ProductFamilyVersion
		ProductFamilyVersion pfvObject = null;
	    // The climb starts at the selection itself, so a selected version is used directly; an
	    // object two levels below a version is found after two getParent() calls, and a null
	    // selection leaves pfvObject null.
	    ModelObject obj = mainFrame.getCurrentTree().getSelectedModelObject();
	    while (obj != null) {
	    	if (obj instanceof ProductFamilyVersion) {
	    		pfvObject = (ProductFamilyVersion) obj;
	    		break;
	    	} else {
	    		obj = obj.getParent();
	    	}
	    }
	    // show a warning if no product family version found
	    if (pfvObject == null) {
			showInvalidParentWarning("Product Family Version");
			return;
	    }
		// mine the database
	    new MineDatabase(pfvObject, mainFrame);
	}	

	/**
	 * Opens the DDL dialog directly, with no selection check and no save prompt.
	 */
	public void fileGenerateDDL() {
		System.out.println("generating DDL");
		new DDLGenerationDlg(mainFrame);
	}	
	public void fileImportShared() {	
		if (!continueAfterOptionalModelSaving()) {
			return;
		}
		// Two separate checks: a partition tree gets the partitioning import, a model tree the
		// plain one, and any other tree gets neither and no message.
		if(mainFrame.getCurrentTree() instanceof PartitionTree)
		{
			System.out.println("Partition Tree");
			new ImportSharedForPartitioning(mainFrame);
		}
		if(mainFrame.getCurrentTree() instanceof ModelTree)
		{
			System.out.println("Model Tree");
			new ImportShared(mainFrame);
		}
		
	}	
	/**
	 * Same version search as fileMineDatabase, but preceded by the save prompt so unsaved tree
	 * changes are handled first.
	 */
	public void fileExportShared() {
		
		// check to discard changes in tree
		if (!continueAfterOptionalModelSaving()) {
			return;
		}
		// try to find parent ProductFamilyVersion
		ProductFamilyVersion pfv = null;
	    ModelObject obj = mainFrame.getCurrentTree().getSelectedModelObject();
	    while (obj != null) {
	    	if (obj instanceof ProductFamilyVersion) {
	    		pfv = (ProductFamilyVersion) obj;
	    		break;
	    	} else {
	    		obj = obj.getParent();
	    	}
	    }
	    // show a warning if no product family version found
	    if (pfv == null) {
			showInvalidParentWarning("Product Family Version");
			return;
	    }
		// do the export
	    Export export = new ExportShared(pfv, mainFrame);
	    export.start();
	}
	
	public void fileExportHomeTables() {
		// check to discard changes in tree
		if (!continueAfterOptionalModelSaving()) {
			return;
		}

		// do the export
	    ExportHomeTables exportHomeTables = new ExportHomeTables(mainFrame);
	    // Unlike the other exports this one is run with doExport() on the object rather than
	    // start().
	    exportHomeTables.doExport();
	}
	
	/**
	 * Dispatches on the type of the current tree; each branch decides which selected object kinds
	 * may be exported and which user checks apply.
	 */
	public void fileExportComponent() {
	    if (!continueAfterOptionalModelSaving()) {
	    	return;
	    } 
	    // In the archive tree only an ArcEntity selection is exported, with the flag true; any
	    // other selection does nothing and shows no warning.
	    if (mainFrame.getCurrentTree() instanceof XMLArchiveTree) {

	    	ArcEntity entity = null;

			// The selection is read from the archive tree getter, not from getCurrentTree(),
			// although the branch was chosen by the current tree's type.
			ModelObject obj =  mainFrame.getXmlArchiveTree().getSelectedModelObject();
			if(obj instanceof ArcEntity){
				  entity = (ArcEntity)obj;
				  Export export = new ExportComponent(entity, mainFrame, true);
				  export.start();
			  }  	 
	    }
	    else if (mainFrame.getCurrentTree() instanceof PartitionTree) {

	    	PartitionEntity entity = null;
	    	Application app = null;

			ModelObject obj =  mainFrame.getPartitionTree().getSelectedModelObject();
			if(obj instanceof PartitionEntity){
				  entity = (PartitionEntity)obj;
	    		  // Export is blocked only when the user is not an admin and the entity is not
	    		  // assigned to them; an admin passes without the assignment check.
	    		  if(!User.getInstance().isAdmin() && !User.getInstance().isEntityAssignedToUser(entity))
	    		  {
	    			  showBlockedParentWarning("Partition Entity");
	    			  return;
	    		  }
				  else
				  {
					  Export export = new ExportComponent(entity, mainFrame);
					  export.start();					  
				  }
				  
			}else if(obj instanceof Application){
				app = (Application)obj;
	    		  if(!User.getInstance().isAdmin() && !User.getInstance().isApplicationAssignedToUser(app))
	    		  {
	    			  showBlockedParentWarning("Application");
	    			  return;
	    		  }
				  else
				  {
					  Export export = new ExportComponent(app, mainFrame);
					  export.start();	
				  }
			}else{

				showInvalidParentWarning("Partition Entity or Application");
			}	

	    }else if (mainFrame.getCurrentTree() instanceof ModelTree) {

	    	ArcEntity entity = null;
	    	Application app = null;

			// Model tree branch mirrors the partition one, but passes false as the third argument
			// for archive entities, where the archive tree passes true.
			ModelObject obj =  mainFrame.getModelTree().getSelectedModelObject();
			if(obj instanceof ArcEntity){
				  entity = (ArcEntity)obj;
	    		  if(!User.getInstance().isAdmin() && !User.getInstance().isEntityAssignedToUser(entity))
	    		  {
	    			  showBlockedParentWarning("Archive Entity");
	    			  return;
	    		  }
				  else
				  {
					  Export export = new ExportComponent(entity, mainFrame, false);
					  export.start();					  
				  }
				  
			}else if(obj instanceof Application){
				app = (Application)obj;
	    		  if(!User.getInstance().isAdmin() && !User.getInstance().isApplicationAssignedToUser(app))
	    		  {
	    			  showBlockedParentWarning("Application");
	    			  return;
	    		  }
				  else
				  {
					  Export export = new ExportComponent(app, mainFrame);
					  export.start();	
				  }
			}else{

				showInvalidParentWarning("Archive Entity or Application");
			}	

	    }else if (mainFrame.getCurrentTree() instanceof SubsetTree) {

	    	Application appl = null;

			ModelObject obj =  mainFrame.getSubsetTree().getSelectedModelObject();
	        // In the subset tree the selection is climbed to its Application, so any object below
	        // an application exports that whole application.
	        while (obj != null) {
	        	if (obj instanceof Application) {
	        		appl = (Application) obj;
	        		break;
	        	} else {
	        		obj = obj.getParent();
	        	}
	        }
	        if (appl == null) {
	    		showInvalidParentWarning("Meta Application");
	    		return;
	        }

		    Export export = new ExportComponent(appl, mainFrame);
		    export.start();					  
	    }else if (mainFrame.getCurrentTree() instanceof SecureTree) {

	    	Application appl = null;
	    	SecureEntity sentity = null;

			// The secure tree export has no admin or assignment check and accepts only a
			// SecureEntity or an Application selected directly.
			ModelObject obj =  mainFrame.getSecureTree().getSelectedModelObject();
			if(obj instanceof SecureEntity)
			{
				sentity = (SecureEntity)obj;
				Export export = new ExportComponent(sentity, mainFrame);
			    export.start();			
			}
			else if(obj instanceof Application)
			{
				appl = (Application)obj;
				Export export = new ExportComponent(appl, mainFrame);
			    export.start();
			}
			else
			{
				System.out.println(" Invalid component ");
				JOptionPane.showMessageDialog(mainFrame, "Please select an Application or an Entity in the tree.",
						mainFrame.getDialogTitle(), JOptionPane.WARNING_MESSAGE);				
			}
	    }else{

			// Any other current tree, such as the LOV tree, only gets a warning.
			showInvalidParentWarning("Archive Entity or Application");
			return;        
	    }
	}	
	
	/**
	 * Save changes to db.
	 */	
    public void fileSave2Db() {
        // Saves every changed model to the database and reports the outcome on the status bar or
        // in an error dialog.
        MetaStatusBar statusBar = mainFrame.getStatusBar();
        try {
	        // Detail view values are applied first; if they are invalid nothing is saved and only
	        // the status bar says so.
	        if (mainFrame.getCurrentTree().applyValuesInView()) {
	            // see if anything's changed
	            if (!mainFrame.getModel().isChanged() &&
	            	(mainFrame.getSecureModel()==null || !mainFrame.getSecureModel().isChanged()) &&
	            	(mainFrame.getXmlModel()==null || !mainFrame.getXmlModel().isChanged()) &&
	            	(mainFrame.getApiModel()==null || !mainFrame.getApiModel().isChanged()) && 
	            	(mainFrame.getPartitionModel()==null || !mainFrame.getPartitionModel().isChanged()) && 	            			
	            	(mainFrame.getDimensionModel()==null || !mainFrame.getDimensionModel().isChanged())) {
	                statusBar.setMsg("No changes to save.");
	            } else {
	            	mainFrame.setWaitCursor();
	            	// Cleared only when the model tree's validation fails; the other changed
	            	// models are still saved, but the success message is not shown.
	            	boolean save=true;
	                if (mainFrame.getModel().isChanged()) {
	                		// Validation runs only when the current tree is a ModelTree; from any
	                		// other tree the main model is saved without validateObject().
	                		if(mainFrame.getCurrentTree() instanceof ModelTree)
	                	{
	                		if(mainFrame.getModel().validateObject())
	                			mainFrame.getModel().save2Db();
	                		else
	                			save = false;
	                	}
	                	else
	                		mainFrame.getModel().save2Db();
	                }
	                // Models are saved one at a time in fixed order (main, secure, XML, API,
	                // partition, dimension); an exception stops the rest and goes to the catch
	                // block.
	                if (mainFrame.getSecureModel() != null && mainFrame.getSecureModel().isChanged()) {
	                    MetaLogging.info("MetaActions.save2Db() - Model : " + mainFrame.getSecureModel().getClass().getName());
	                	mainFrame.getSecureModel().save2Db();
	                }	                
	                if (mainFrame.getXmlModel()!= null && mainFrame.getXmlModel().isChanged()) {
	                	mainFrame.getXmlModel().save2Db();
	                }	                
	                if (mainFrame.getApiModel()!= null && mainFrame.getApiModel().isChanged()) {
	                	mainFrame.getApiModel().save2Db();
	                }
	                if (mainFrame.getPartitionModel()!= null && mainFrame.getPartitionModel().isChanged()) {
	                	System.out.println("in save of partiton model");
	                	mainFrame.getPartitionModel().save2Db();
	                }
	                if ((mainFrame.getDimensionModel()!= null && mainFrame.getDimensionModel().isChanged())) {
	                	System.out.println("in save of dimension model");
	                	mainFrame.getDimensionModel().save2Db();
	                }
	                // Restores the cursor on the normal path; the catch block restores it when a
	                // save throws.
	                mainFrame.setDefaultCursor();
	                if(save)
	                {
		                statusBar.setSuccess("All changes saved.");
		                MetaLogging.debug("All changes saved.");
	                }
	            }              
	        }else {
        		statusBar.setMsg("Can't save: invalid values in detail view.");
	        }
        } catch (Exception e) {
            mainFrame.showExceptionMessage("Error occurred while saving changes: " + e.getMessage());
            // The full stack trace goes to the log while the user only sees the exception message.
            MetaLogging.error(AMException.getStackTrace(e));
            mainFrame.setDefaultCursor();
        }
    }
	
    /**
     * Walks the component tree from the frame's detail view down through panels and scroll panes,
     * recursing into each nested panel or scroll pane and printing each child it sees.
     */
    private void stopJTableCellEditing(Component comp)
    {
         if(comp instanceof MetaMainFrame)
               comp = ((MetaMainFrame)comp).getDetailView();
         Component [] comps = null;
         if (comp instanceof AbstractDetailView) 
    		 comps= ((AbstractDetailView)comp).getComponents();
         if(comp instanceof JPanel) 
        	 comps = ((JPanel)comp).getComponents();
         if(comp instanceof JScrollPane)
         {
        	 comps = ((JScrollPane)comp).getComponents();
        	 System.out.println("JScroll components = "+comps.length);
         }
         if(comps != null)
         {

		  for(Component cmp: comps)
		  {
			  if(cmp instanceof JPanel || cmp instanceof JScrollPane)
			  {
				  System.out.println("Devon - component = "+cmp);
				  stopJTableCellEditing(cmp);
			  }
        	  	System.out.println("comp = "+cmp);
        	  	if(cmp instanceof JTable)
        	  		System.out.println("component instance of JTable.");
		  }
        }
    }
    
	/**
	 * Prints the current diagram.
	 */
	public void filePrint() {
		// Printing needs a current diagram; without one the action does nothing.
		MetaDiagram graph = mainFrame.getCurrentDiagram();
		if (graph != null) {
			PrinterJob printJob = PrinterJob.getPrinterJob();
	        printJob.setPrintable(new DiagramPrinter(graph));
	
	        // printDialog() returns false when the user cancels, and then no print job runs.
	        if (printJob.printDialog()) {
	            EventManager.fireEvent(new StatusEvent("Starting print..."));
	
	            try {
	            	// The wait cursor is set only around the print call, and the finally block
	            	// restores the default cursor on success and failure alike.
	            	mainFrame.setWaitCursor();
	                printJob.print();
	                EventManager.fireEvent(new StatusEvent("Printing finished"));
	            } catch (Exception e) {
	            	MetaLogging.error("Print of diagram failed: " + e);
	                EventManager.fireEvent(new StatusEvent(
	                    "Print failed: " + e.getMessage()));
	            } finally {
	            	mainFrame.setDefaultCursor();
	            }
	        }
		}
	}
	
	/**
	 * Exit Meta Studio.
	 */
    public void fileExit() {
    	// Closing is refused while any export is still running, before any save prompt is shown.
    	if (Export.getRunningExportsCounter() > 0) {
            JOptionPane.showMessageDialog(
            	mainFrame, 
            	Export.getRunningExportsCounter() + " export process(es) are running. \n" +
            	"Cannot close application.", 
            	"Informatica Enterprise Data Manager", 
            	JOptionPane.ERROR_MESSAGE
            );
    		return;
    	}

    	// Without a home connection there is nothing to save, roll back or close, so the
    	// application exits at once.
    	if (DatabaseConnection.getAmHomeConn() != null) {
    		if (!continueAfterOptionalModelSaving()) {
    			return;
    		}
			try {
                // rollback all changes, if existing
                DatabaseConnection.rollback(DatabaseConnection.getAmHomeConn());
                DatabaseConnection.closeConnection(DatabaseConnection.getAmHomeConn());
			} catch (Exception e) {
				MetaLogging.error("Error while closing database connection: " + e.getMessage());
			}				
    	}
        // Logging is shut down before System.exit so pending log output is flushed first.
        MetaLogging.shutdown();
        System.exit(0);
    }
	
	/**
	 * Changes currently viewed tree to entities.
	 */
	public void viewEntities() {
	    // The menu set is changed before the tree is selected; 3 is passed for most trees, while
	    // subset, secure and partition views pass 4, 20 and 30.
	    changeMenuItemsFor(3);
	    mainFrame.selectEntityTree();
	}
	/**
	 * Changes currently viewed tree to XML entities.
	 */
	public void viewXMLEntities() {
	    changeMenuItemsFor(3);
	    mainFrame.selectXMLEntityTree();
	}	
	
	/**
	 * Changes currently viewed tree to LOVs.
	 */
	public void viewLovs() {
	    changeMenuItemsFor(3);
	    mainFrame.selectLovTree();
	}	
	
	/**
	 * Changes currently viewed tree to API's
	 */
	public void viewAPIs() {
	    changeMenuItemsFor(3);
	    mainFrame.selectApiTree();
	}

	/**
	 * Changes currently viewed tree to Constraints.
	 */
	public void viewConstraints() {
	    changeMenuItemsFor(3);
	    mainFrame.selectConstraintTree();
	}
	
	/**
	 * Changes currently viewed tree to SQL Statements.
	 */
	public void viewStatements() {
	    changeMenuItemsFor(3);
	    mainFrame.selectStatementTree();
	}

	/**
	 * Changes currently viewed tree to Subset Application
	 */
	public void viewSubset() {
	    // Subset view uses its own menu set number, 4.
	    changeMenuItemsFor(4);
	    mainFrame.selectSubsetTree();
	}
	
	/**
	 * Zoom in in diagram
	 */
	public void viewZoomIn() {
	   	// Every diagram command here is a no-op when the frame has no current diagram.
	   	if (mainFrame.getCurrentDiagram() != null) {
	   		mainFrame.getCurrentDiagram().zoomIn();
	   	}
	}
	
	/**
	 * Zoom out in diagram
	 */	
	public void viewZoomOut() {
		if (mainFrame.getCurrentDiagram() != null) {
			mainFrame.getCurrentDiagram().zoomOut();
		}
	}
	
	/**
	 * Toggle columns in diagram
	 */		
	public void viewColumnsToggle() {
		if (mainFrame.getCurrentDiagram() != null) {
			mainFrame.getCurrentDiagram().toggleColumns();
		}	
	}
	
	/**
	 * Show all columns in diagram
	 */		
	public void viewColumnsAll() {
		if (mainFrame.getCurrentDiagram() != null) {
			mainFrame.getCurrentDiagram().showAllColumns();
		}	
	}

	/**
	 * Show only related columns in diagram
	 */		
	public void viewColumnsRelated() {
		if (mainFrame.getCurrentDiagram() != null) {
			mainFrame.getCurrentDiagram().showRelatedColumns();
		}	
	}	
	
	/**
	 * Show no columns in diagram
	 */		
	public void viewColumnsNone() {
		if (mainFrame.getCurrentDiagram() != null) {
			mainFrame.getCurrentDiagram().showNoneColumns();
		}	
	}		
	
	/**
	 * Run layout in diagram
	 */		
	public void viewLayout() {
		if (mainFrame.getCurrentDiagram() != null) {
			mainFrame.getCurrentDiagram().runLayout();
		}		
	}

	/**
	 * Changes currently viewed tree to Secure
	 */
	public void viewSecure() {
	    // Secure view uses menu set number 20.
	    changeMenuItemsFor(20);
	    mainFrame.selectSecureTree();
	}
	
	/**
	 * Changes currently viewed tree to XML Entities
	 */
	public void viewXml() {
	    changeMenuItemsFor(3);
	    mainFrame.selectXmlTree();
	}
	public void viewPartition() {
	    // Partition view uses menu set number 30.
	    changeMenuItemsFor(30);
	    mainFrame.selectPartitionTree();
	}
	public void viewDimension() {
	    changeMenuItemsFor(3);
	    mainFrame.selectDimensionTree();
	}
	/**
	 * Inserts a table in the right tree. Calls insertEntityTable 
	 * or insertLovTable for now.
	 */
	public void insertTable() {
	    // Only model and LOV trees get a table insert; other trees do nothing.
	    if (mainFrame.getCurrentTree() instanceof ModelTree) {
	    	insertEntityTable();
	    } else if (mainFrame.getCurrentTree() instanceof LovTree) {
	    	insertLovTable();
	    }
	}
	
	/**
	 * Inserts a table in the currently selected archive entity.
	 */
public void insertEntityTable() {
		// instanceof is false for null, so both a missing selection and a wrong type show the
		// archive entity warning here.
		if(!(mainFrame.getModelTree().getSelectedModelObject() instanceof ArcEntity))
			showInvalidParentWarning("Archive Entity");
		else{
		ArcEntity entity = (ArcEntity) mainFrame.getModelTree().getSelectedModelObject(); 
	    if (entity == null) {
			showInvalidParentWarning("Archive Entity");
			return;
	    } else if (entity.isBlocked()) {
	    	showBlockedParentWarning("Archive Entity");
	        return;
	    }		
		new EntityTableWizard(mainFrame, entity);	
		entity.isChangedItself();
		
		}
	}
	public void insertPartitionEntityTable() {
		// Partition entity tables have no blocked check, only the type check.
		if(!(mainFrame.getPartitionTree().getSelectedModelObject() instanceof PartitionEntity))
		{
		System.out.println("in the if block");
		showInvalidParentWarning("Partition Entity");
		}
		else{
		PartitionEntity partitionEntity = (PartitionEntity) mainFrame.getPartitionTree().getSelectedModelObject(); 
	    if (partitionEntity == null) {
			showInvalidParentWarning("Partition Entity");
			return;
	    }
		new PartitionEntityTableWizard(mainFrame, partitionEntity);
		partitionEntity.isChangedItself();
		// Marks the entity as edited from the partition tree once the wizard returns.
		partitionEntity.setFromPartitionTree(true);;	
		
		}
	}
	
	/**
	 * Inserts a table in the currently selected LOV.
	 */
	public void insertLovTable() {
		// The parent LOV comes from the LOV diagram rather than from a tree selection.
		Lov lov = mainFrame.getLovDiagram().getParentLov();
		if (lov == null) {
			showInvalidParentWarning("LOV", "LOVs");
			return;
		} else if (lov.isBlocked()) {
	    	showBlockedParentWarning("LOV");
	        return;
	    }
		new LovWizard(mainFrame, lov, 0);	
	}
	
	/**
	 * Inserts a table in the currently selected Secure Entity.
	 */
	public void insertSecureTable() {
	    // The parent secure entity comes from the secure diagram rather than the secure tree.
	    SecureEntity secEntity = mainFrame.getSecureDiagram().getParentSecureEntity();
	    if (secEntity == null) {
			showInvalidParentWarning("Secure Entity", "Secure");
			return;
	    } else if (secEntity.isBlocked()) {
	    	showBlockedParentWarning("Secure Entity");
	        return;
	    }		
		new SecureTableWizard(mainFrame, secEntity);	
	}	
	
	/**
	 * Inserts a table in the currently selected XML Entity.
	 */
	public void insertXmlEntityTable() {
	    // The selected object of the XML tree is cast straight to XmlEntity; a null selection
	    // reaches the warning below.
	    XmlEntity xmlEntity = (XmlEntity)mainFrame.getXmlTree().getSelectedModelObject();
	    if (xmlEntity == null) {
			showInvalidParentWarning("XML Entity");
			return;
	    } else if (xmlEntity.isBlocked()) {
	    	showBlockedParentWarning("XML Entity");
	        return;
	    }		

	    boolean isParentSyncSelected = false;
	    // Tables are added to the embedded archive entity; the parent archive entity is only
	    // touched when the user asks for synchronizing.
	    ArcEntity parentEntity = xmlEntity.getParentArcEntity();
	    ArcEntity embeddedEntity = xmlEntity.getEmbeddedArcEntity();
	    
	    //Check Whether the Synchronized parent is existing or not.If existing then ask for 
	    //synchronize the parent archive entity with the new table added.
	    if (parentEntity != null) {
			String mesg = "This XML Entity has a Parent Archive Entity.\nDo you want to synchronize the Parent Archive Entity with the changes?";
			// The question is asked only when a parent archive entity exists, so
			// isParentSyncSelected stays false otherwise.
			isParentSyncSelected = mainFrame.showConfirmDialog(mesg);
	    }
	    new EntityTableWizard(mainFrame, embeddedEntity);		   
	    // The embedded entity is marked changed whether or not the wizard added any table.
	    embeddedEntity.setChangedItself(true);

	    if (isParentSyncSelected) {
	    	// Each table of the embedded entity missing from the parent by id is added there; for
	    	// example with embedded ids 5 and 7 and parent holding 5, only table 7 is added and
	    	// the parent is marked changed.
	    	for (Table table: embeddedEntity.getTables()) {
	    		if (ModelObject.getObjectById(table.getIdAsInt(), parentEntity.getTables()) == null) {
	    	    	parentEntity.addTable(table); 
	    	    	parentEntity.setChangedItself(true);
	    	    	// An application table is also created in the parent's top application when
	    	    	// none exists for the table id; the new object is built with the application
	    	    	// and not kept here.
	    	    	if (parentEntity.getSuperParentApplication().getApplicationTableById(table.getIdAsInt()) == null) { 
	    	    		new ApplicationTable(parentEntity.getSuperParentApplication() , table);	    	    		
	    	    	}
	    		}
	    	}
	    }
	}
	
	/**
	 * Creates a new LOV
	 */
	public void insertLov() {
		// select the parent component
		mainFrame.selectLovTree();
	    // The LOV tree is selected first so that its selection is the one searched for a
	    // ProductInVersion ancestor.
	    ProductInVersion parentProduct = null;
	    ModelObject obj = mainFrame.getLovTree().getSelectedModelObject();
	    while (obj != null) {
	    	if (obj instanceof ProductInVersion) {
	    		parentProduct = (ProductInVersion) obj;
	    		break;
	    	} else {
	    		obj = obj.getParent();
	    	}
	    }
	    if (parentProduct == null) {
			showInvalidParentWarning("Vallaza component", "LOVs");
			return;
	    }		
		// insert a new LOV
		new LovWizard(mainFrame, parentProduct);
	}	
	
	/**
	 * Creates a new SQL Statement
	 */
	public void insertStatement() {
		// select the parent component
		mainFrame.selectStatementTree();
		// The statement tree is selected first; the wizard needs a version ancestor of its
		// selection.
		ProductFamilyVersion parentPfv = null;
	    ModelObject obj = mainFrame.getStatementTree().getSelectedModelObject();
	    while (obj != null) {
	    	if (obj instanceof ProductFamilyVersion) {
	    		parentPfv = (ProductFamilyVersion) obj;
	    		break;
	    	} else {
	    		obj = obj.getParent();
	    	}
	    }
	    if (parentPfv == null) {
			showInvalidParentWarning("Product Family Version", "Statements");
			return;
	    }		
		// insert a new statement
		new StatementWizard(mainFrame, parentPfv);
	}		
	
	/**
	 * Creates a new interim table in the selected archive entity.
	 */
	public void insertInterim() {
		// select the parent component
		mainFrame.selectEntityTree();
	    // After switching to the entity tree the current tree's selection must itself be an
	    // ArcEntity; no ancestor search is done.
	    ModelObject entity = mainFrame.getCurrentTree().getSelectedModelObject();
	    if (!(entity instanceof ArcEntity)) {
	    	showInvalidParentWarning("Archive Entity");
	    	return;
	    } else if (entity.isBlocked()) {
	    	showBlockedParentWarning("Archive Entity");
	        return;
	    }		
		new ModelWizard((ArcEntity)entity, mainFrame, "Interim Table Wizard");		
	}

	/**
	 * Creates a new Entity.
	 */
	public void insertEntity() {
		// In the secure tree the request is handed to insertSecureEntity instead of the archive
		// entity wizard.
		if(mainFrame.getCurrentTree() instanceof SecureTree)
		{
			insertSecureEntity();
			return;
		}
	    mainFrame.selectEntityTree();
	    // The model tree selection is climbed to its Application, which must not be blocked.
	    Application parentModule = null;
	    ModelObject obj = mainFrame.getModelTree().getSelectedModelObject();
	    while (obj != null) {
	    	if (obj instanceof Application) {
	    		parentModule = (Application) obj;
	    		break;
	    	} else {
	    		obj = obj.getParent();
	    	}
	    }
	    if (parentModule == null) {
	    	showInvalidParentWarning("Application");
	    	return;    
	    } else if (parentModule.isBlocked()) {
	    	showBlockedParentWarning("Application");
	        return;
	    }
		new ModelWizard(parentModule, mainFrame, "Entity Wizard");
	}
	
	public void insertApplication() {
		// determine the parent
		ProductFamilyVersion parentPfv = null;
		// Reads the current tree without switching trees, so the version may come from whichever
		// tree is shown.
		ModelObject obj = mainFrame.getCurrentTree().getSelectedModelObject();
		while (obj != null) {
	    	if (obj instanceof ProductFamilyVersion) {
	    		parentPfv = (ProductFamilyVersion) obj;
	    		break;
	    	} else {
	    		obj = obj.getParent();
	    	}
	    }
	    if (parentPfv == null) {
	    	showInvalidParentWarning("Product Family Version");
	        return;
	    } else if (parentPfv.isBlocked()) {
	    	showBlockedParentWarning("Product Family Version");
	        return;
	    }	    
		new ModelWizard(parentPfv, mainFrame, "Application Module Wizard");			
	}
		
	/**
	 * Creates a new Application Version.
	 */
	public void insertVersion() {
		// determine the parent
		ProductFamily parentPf = null;
		// Climbs to a ProductFamily, which must exist and not be blocked before the version wizard
		// opens.
		ModelObject obj = mainFrame.getCurrentTree().getSelectedModelObject();
	    while (obj != null) {
	    	if (obj instanceof ProductFamily) {
	    		parentPf = (ProductFamily) obj;
	    		break;
	    	} else {
	    		obj = obj.getParent();
	    	}
	    }
	    if (parentPf == null) {
	    	showInvalidParentWarning("Product Family");
	        return;
	    } else if (parentPf.isBlocked()) {
	    	showBlockedParentWarning("Product Family");
	        return;
	    }
		new ModelWizard(parentPf, mainFrame, "Application Version Wizard");
	}	
	
	/**
	 * Creates a new Application Family.
	 */
	public void insertFamily() {
		// The new family goes straight under the root of the current view's own model, so no
		// selection is needed.
		MetaTree tree = mainFrame.getCurrentTree();
		// The root model follows the tree type: secure, XML and partition trees use their own
		// models; any other tree, such as a model or LOV tree, uses the main model.
		new ModelWizard(tree instanceof SecureTree ? mainFrame.getSecureModel() : tree instanceof XmlTree ? mainFrame.getXmlModel()
				: tree instanceof PartitionTree ? mainFrame.getPartitionModel() : mainFrame.getModel(), mainFrame, "Application Wizard");
	}
	
	/**
	 * Creates a new Driving Table in a selected subset application
	 */			
	public void insertSubsetDrivingTable() {
		// determine the parent
		mainFrame.selectSubsetTree();
		// The subset tree is selected, then its selection is climbed to an Application that
		// becomes the driving table's parent.
		Application parentApp = null;
		ModelObject obj = mainFrame.getCurrentTree().getSelectedModelObject();
	    while (obj != null) {
	    	if (obj instanceof Application) {
	    		parentApp = (Application) obj;
	    		break;
	    	} else {
	    		obj = obj.getParent();
	    	}
	    }
	    if (parentApp == null) {
	    	showInvalidParentWarning("Application", "Subset");
	        return;
	    }  
		new SubsetDrivingTableWizard(mainFrame, parentApp);
	}		
	
	/**
	 * Creates a new Subset Application Module
	 */		
	public void insertSubsetApplication() {
		// determine the parent
		mainFrame.selectSubsetTree();
		// Subset application modules need a version ancestor in the subset tree; no blocked check
		// is made.
		ProductFamilyVersion parentPfv = null;
		ModelObject obj = mainFrame.getCurrentTree().getSelectedModelObject();
	    while (obj != null) {
	    	if (obj instanceof ProductFamilyVersion) {
	    		parentPfv = (ProductFamilyVersion) obj;
	    		break;
	    	} else {
	    		obj = obj.getParent();
	    	}
	    }
	    if (parentPfv == null) {
	    	showInvalidParentWarning("Product Family Version", "Subset");
	        return;
	    }
		new SubsetModelWizard(parentPfv, mainFrame);
	}
	
	/**
	 * Creates a new Subset Application Version
	 */	
	public void insertSubsetPFVersion() {
		// determine the parent
		mainFrame.selectSubsetTree();
		// Subset versions need a ProductFamily ancestor in the subset tree.
		ProductFamily parentPf = null;
		ModelObject obj = mainFrame.getCurrentTree().getSelectedModelObject();
	    while (obj != null) {
	    	if (obj instanceof ProductFamily) {
	    		parentPf = (ProductFamily) obj;
	    		break;
	    	} else {
	    		obj = obj.getParent();
	    	}
	    }
	    if (parentPf == null) {
	    	showInvalidParentWarning("Product Family", "Subset");
	    	return;
	    }
		new SubsetModelWizard(parentPf, mainFrame);		
	}
	
	/**
	 * Creates a new Subset Application Family
	 */		
	public void insertSubsetFamily() {
		mainFrame.selectSubsetTree();
		// A subset family is created under the main model, with no selection needed.
		new SubsetModelWizard(mainFrame.getModel(), mainFrame);
	}
	
	/**
	 * For changing menu items depending on the currently viewed tree
	 * @param productId id passed on to the main frame to select the menu items
	 */
	public void changeMenuItemsFor(int productId) {
		// Hands the menu set number straight to the frame, which chooses the menu items for it.
		mainFrame.changeMenuItemsFor(productId);
	}
	
    /**
     * Inserts a new secure entity.
     */
    public void insertSecureEntity() {
		// The secure tree is selected and its selection climbed to an Application that becomes the
		// secure entity's parent.
		mainFrame.selectSecureTree();
	    Application parentModule = null;
	    ModelObject obj = mainFrame.getSecureTree().getSelectedModelObject();
	    while (obj != null) {
	    	if (obj instanceof Application) {
	    		parentModule = (Application) obj;
	    		break;
	    	} else {
	    		obj = obj.getParent();
	    	}
	    }
	    // show a warning if no application found
	    if (parentModule == null) {
	    	showInvalidParentWarning("Application", "Secure");
	    	return;    
	    } 
		new SecureWizard(parentModule, mainFrame);
    }
    
    /**
     * Inserts a new rule set for the selected Secure Entity.
     */
    public void insertSecureRuleSet() {
		mainFrame.getSecureTree();
		SecureEntity entity = null;	    
		// Climbs from the secure tree selection to the nearest SecureEntity; the selection itself
		// counts when it is one.
		ModelObject obj = mainFrame.getSecureTree().getSelectedModelObject();
	    // try to find parent secure entity
	    while (obj != null) {
	    	if (obj instanceof SecureEntity) {
	    		entity = (SecureEntity) obj;
	    		break;
	    	} else {
	    		obj = obj.getParent();
	    	}
	    }
	    // show a warning if no entity found
	    if (entity == null) {
	    	showInvalidParentWarning("Entity", "Secure");
	    	return;    
	    } 
		new SecureWizard(entity, mainFrame);	    
    }
    
     
    public void insertSecureRule() {
    	mainFrame.getSecureTree();
    	SecureRuleSet ruleSet = null;
    	// Climbs the secure tree selection to the nearest SecureRuleSet, which receives the new
    	// rule.
    	ModelObject obj = mainFrame.getSecureTree().getSelectedModelObject();
    	// try to find parent rule set
    	while (obj != null) {
    		if (obj instanceof SecureRuleSet) {
    			ruleSet = (SecureRuleSet) obj;
    			break;
    		} else {
    			obj = obj.getParent();
    		}
    	}
    	// show a warning if no rule set found
    	if (ruleSet == null) {
    		showInvalidParentWarning("Rule Set", "Secure");
    		return;    
    	} 
    	new AddRuleWizard(mainFrame, ruleSet);
     }
    
     
     /**
      * Opens the secure wizard for the rule set found above the selected object.
      */
     
     public void insertSecureDDS() {
 		// Switches to the entity tree and searches the model tree selection for a SecureRuleSet
 		// ancestor; the wizard gets false as its third argument.
 		mainFrame.selectEntityTree();
 		SecureRuleSet ruleSet = null;
	    ModelObject obj = mainFrame.getModelTree().getSelectedModelObject();
	    // try to find parent in tree
	    while (obj != null) {
	    	if (obj instanceof SecureRuleSet) {
	    		ruleSet = (SecureRuleSet) obj;
	    		
	    		break;
	    	} else {
	    		obj = obj.getParent();
	    	}
	    }
	    // show a warning if no rule set found
	    if (ruleSet == null) {
	    	showInvalidParentWarning("Rule Set");
	    	return;    
	    } 
		new SecureWizard(ruleSet, mainFrame, false);	    
	}    

    
   	
	/**
	 * Displays dialog::About box.
	 */
	public void helpAbout() {
		// Stays null when the query fails or finds no row, and the About box then shows "Build
		// null".
		String PATCH_VERSION = null;
		Statement stmt = null;
		ResultSet rs = null;
        try {
			stmt = DatabaseConnection.getAmHomeConn().getConnection().createStatement();

			// Rows are ordered newest start date first, so only the first row's patch version is
			// used.
			rs = stmt.executeQuery("select PATCH_VERSION from am_product_patches order by PATCH_START_DATE desc");
			if(rs.next()){
				PATCH_VERSION = rs.getString("PATCH_VERSION");
			}
			
		} catch (Exception e) {
			// A failed query only prints its stack trace; the About box is still shown.
			e.printStackTrace();
		} 
	

	    JOptionPane.showMessageDialog(mainFrame, 
	            mainFrame.getDialogTitle() + '\n' +
	            "Version " + "1.2" + ", Build " + PATCH_VERSION + '\n' + 
	            "Copyright " + COPYRIGHT_SYMBOL + " " + "2003-2013" + " Informatica.  All rights reserved.",
	            "About Informatica Enterprise Data Manager", JOptionPane.DEFAULT_OPTION);
	}

	public MetaMainFrame getMainFrame() {
		return mainFrame;
	}	
	
	
	public void showAnnotation() {
		// The object to annotate comes from whichever component last had focus: a detail view or a
		// tree.
		Component component = mainFrame.getLastFocussedComponent();
		Annotation annotation = null;
		ChangeableObject object = null;

		if (component == null) {
			mainFrame.showErrorMessage(NO_COMPONENT_TO_ANNOTATE);
			return;
		}	
		
		if (component instanceof AbstractDetailView) {
			AbstractDetailView detailView = (AbstractDetailView) component;
			object = detailView.getFocusedModelObject();
		}
		
		// A tree selection is used only when it is a ChangeableObject; other selections leave
		// object null.
		if (component instanceof MetaTree) {
			MetaTree tree = (MetaTree) component;
			if (tree.getSelectedModelObject() != null && tree.getSelectedModelObject() instanceof ChangeableObject) {
				object = (ChangeableObject) tree.getSelectedModelObject();
			}
		}

					
		// Objects without a database object are refused with the info message instead of an
		// editor.
		if (object != null && object.getDbObject() != null) {
			try {
				// Loading the existing annotation can throw MetaException, which is shown to the
				// user and ends the action.
				annotation = object.getAnnotation();
			} catch (MetaException e) {
				mainFrame.showExceptionMessage(e.getMessage());
				return;
			}
			if (annotation == null) {
				String desc = null;
				// The editor starts empty, allows up to 4000 characters and gets the object's
				// blocked state; a null result means cancel and nothing is created.
				desc = PopupTextEditor.editTextwithEditor(mainFrame, "Edit Annotation for " + object.getTypeName() + ": " + object.getName(), 
						null, 4000, object.isBlocked());					
				if (desc != null) {
					// A new annotation is flagged both created and changed so it counts as new
					// unsaved data.
					annotation = new Annotation(object, 0L, desc);
					annotation.setCreated(true);
					annotation.setChangedItself(true);
				}
			} else {
				String desc = annotation.getDescription();
				desc = PopupTextEditor.editTextwithEditor(mainFrame, "Edit Annotation for " + object.getTypeName() + ": " + object.getName(), 
						desc, 4000, object.isBlocked());	
				// The annotation is changed only when the edited text differs from the stored
				// description.
				if (desc != null && !desc.equals(annotation.getDescription())) {
					annotation.setDescription(desc);
					annotation.setChangedItself(true);
				}
			} 
		} else {
			mainFrame.showInfoMessage(NO_MODEL_TO_ANNOTATE);
		}
		return;
	}
	
	//Secure Accelerator
	public void fileImportSecure() {		
		// The selection must itself be a ProductFamilyVersion; no ancestor search is done here.
		MetaTree tree = mainFrame.getCurrentTree();
		ModelObject model = tree.getSelectedModelObject();
		
		if (!(model instanceof ProductFamilyVersion)) {
			mainFrame.showInfoMessage("Please Select a Product Family Version to Import Secure Accelerator");
			return;
		}
		ProductFamilyVersion pfv = (ProductFamilyVersion) model;
		JFileChooser chooser = new JFileChooser();
		// With the accept-all filter removed, only the .xls filter below is offered.
		chooser.setAcceptAllFileFilterUsed(false);
		chooser.setFileFilter(new FileFilter() {

			public boolean accept(File file) {
				//Accept directories and .xls files
				if(file.isDirectory() || file.getName().endsWith(".xls")) {
					return true;
				}
				else
					return false;
			}
			
			public String getDescription() {
				return "Microsoft Excel Spreadsheet (*.xls)";
			}
			
		});
		int i = chooser.showOpenDialog(mainFrame);
		// Only an explicit cancel ends the action; an approved choice goes on to the import.
		if (i == JFileChooser.CANCEL_OPTION) {
			return ;
		}
		File file = chooser.getSelectedFile();
		System.out.println("Selected File: " + file.getAbsolutePath());
		try {
			//Load the Secure Accelerator Data
			SecureImportMetaData metaData = new SecureImportMetaData();
			// Loads the chosen spreadsheet into the database for the selected version's id.
			metaData.loadMetaData(file,pfv.getIdAsInt());
			mainFrame.showInfoMessage("Importing Secure Accelerator was Successful.");
			// The tree model is reloaded so the tree shows the imported data.
			DefaultTreeModel treeModel = 	(DefaultTreeModel) mainFrame.getCurrentTree().getModel();
			treeModel.reload();			
		}
		catch (Exception e) {
			// Any failure, from loading or from the tree reload, is reported with the exception
			// message and its stack trace is printed.
			mainFrame.showErrorMessage("Import Secure Accelerator Failed with Exception: "+e.getMessage());
			e.printStackTrace();
		}
	}
	
	public void importCustomDataSet() {
		// showDialog returns null when the user cancels, and then nothing is loaded.
		CustomDataSetDialog cd = CustomDataSetDialog.showDialog(mainFrame);
		if(cd != null) {
			SecureLoadCustomDataSet cs = new SecureLoadCustomDataSet();
			try {
				// Passes every value entered in the dialog, including the chosen file and the
				// replace option, to the loader in one call.
				cs.loadDataSet(cd.getDataSetName(),cd.getDescription(),cd.getDataType(),cd.getPrecision(),cd.getDateFormat(),cd.getFile(),cd.isReplaceSelected());
				mainFrame.showInfoMessage("Custom Dataset Imported Successfully");				
			}
			catch(Exception e) {
				mainFrame.showErrorMessage("Exception thrown: "+e.getClass()+"\n"+e.getMessage());
				e.printStackTrace();
			}
		}
	}
	
	//Referential Accelerator
	public void fileImportConstraint() {		
		// Same selection, file choice, load and reload steps as fileImportSecure, using the
		// referential constraint loader.
		MetaTree tree = mainFrame.getCurrentTree();
		ModelObject model = tree.getSelectedModelObject();
		
		if (!(model instanceof ProductFamilyVersion)) {
			mainFrame.showInfoMessage("Please Select a Product Family Version to Import Constraint");
			return;
		}
		ProductFamilyVersion pfv = (ProductFamilyVersion) model;
		JFileChooser chooser = new JFileChooser();
		chooser.setAcceptAllFileFilterUsed(false);
		chooser.setFileFilter(new FileFilter() {

			public boolean accept(File file) {
				//Accept directories and .xls files
				if(file.isDirectory() || file.getName().endsWith(".xls")) {
					return true;
				}
				else
					return false;
			}
			
			public String getDescription() {
				return "Microsoft Excel Spreadsheet (*.xls)";
			}
			
		});
		int i = chooser.showOpenDialog(mainFrame);
		if (i == JFileChooser.CANCEL_OPTION) {
			return ;
		}
		File file = chooser.getSelectedFile();
		System.out.println("Selected File: " + file.getAbsolutePath());
		try {
			//Load the Referential Data
			ConstraintMetaData metaData = new ConstraintMetaData();
			// The referential data is loaded for the selected version's id.
			metaData.loadMetaData(file,pfv.getIdAsInt());
			mainFrame.showInfoMessage("Importing Referential data was Successful.");	
			DefaultTreeModel treeModel = 	(DefaultTreeModel) mainFrame.getCurrentTree().getModel();
			treeModel.reload();
		}
		catch (Exception e) {
			mainFrame.showErrorMessage("Import Referential data Failed with Exception: "+e.getMessage());
			e.printStackTrace();
		}
	}

	
	/**
	 * Same steps as fileImportConstraint, but the primary key loader is used.
	 */
	public void fileImportPkConstraint() {		
		MetaTree tree = mainFrame.getCurrentTree();
		ModelObject model = tree.getSelectedModelObject();
		
		if (!(model instanceof ProductFamilyVersion)) {
			mainFrame.showInfoMessage("Please Select a Product Family Version to Import Constraint");
			return;
		}
		ProductFamilyVersion pfv = (ProductFamilyVersion) model;
		JFileChooser chooser = new JFileChooser();
		chooser.setAcceptAllFileFilterUsed(false);
		chooser.setFileFilter(new FileFilter() {

			public boolean accept(File file) {
				//Accept directories and .xls files
				if(file.isDirectory() || file.getName().endsWith(".xls")) {
					return true;
				}
				else
					return false;
			}
			
			public String getDescription() {
				return "Microsoft Excel Spreadsheet (*.xls)";
			}
			
		});
		int i = chooser.showOpenDialog(mainFrame);
		if (i == JFileChooser.CANCEL_OPTION) {
			return ;
		}
		File file = chooser.getSelectedFile();
		System.out.println("Selected File: " + file.getAbsolutePath());
		try {
			//Load the primary key data
			ConstraintPrimaryMetaData metaData = new ConstraintPrimaryMetaData();
			metaData.loadMetaData(file,pfv.getIdAsInt());
			mainFrame.showInfoMessage("Importing primary key data was Successful.");	
			DefaultTreeModel treeModel = 	(DefaultTreeModel) mainFrame.getCurrentTree().getModel();
			treeModel.reload();			
		}
		catch (Exception e) {
			mainFrame.showErrorMessage("Import primary key data Failed with Exception: "+e.getMessage());
			e.printStackTrace();
		}
	}	

	/**
	 * Same steps again, with the column translation loader.
	 */
	public void fileImportColumnTranslation() {		
		MetaTree tree = mainFrame.getCurrentTree();
		ModelObject model = tree.getSelectedModelObject();
		
		if (!(model instanceof ProductFamilyVersion)) {
			mainFrame.showInfoMessage("Please Select a Product Family Version to Import Column Translation");
			return;
		}
		ProductFamilyVersion pfv = (ProductFamilyVersion) model;
		JFileChooser chooser = new JFileChooser();
		chooser.setAcceptAllFileFilterUsed(false);
		chooser.setFileFilter(new FileFilter() {

			public boolean accept(File file) {
				//Accept directories and .xls files
				if(file.isDirectory() || file.getName().endsWith(".xls")) {
					return true;
				}
				else
					return false;
			}
			
			public String getDescription() {
				return "Microsoft Excel Spreadsheet (*.xls)";
			}
			
		});
		int i = chooser.showOpenDialog(mainFrame);
		if (i == JFileChooser.CANCEL_OPTION) {
			return ;
		}
		File file = chooser.getSelectedFile();
		System.out.println("Selected File: " + file.getAbsolutePath());
		try {
			//Load the column translation
			TranslationImport metaData = new TranslationImport();
			metaData.loadMetaData(file,pfv.getIdAsInt());
			mainFrame.showInfoMessage("Importing column translation was Successful.");	
			DefaultTreeModel treeModel = 	(DefaultTreeModel) mainFrame.getCurrentTree().getModel();
			treeModel.reload();			
		}
		catch (Exception e) {
			mainFrame.showErrorMessage("Import column translation Failed with Exception: "+e.getMessage());
			e.printStackTrace();
		}
	}	
	
	/**
	 * Imports a Data level code  from a spreadsheet
	 */
	
	public void fileImportDataLevelCode() {		
		// Acts only when the subset tree is current; in any other tree the action does nothing and
		// shows no message.
		if(mainFrame.getCurrentTree() instanceof SubsetTree){		
			MetaTree tree = mainFrame.getCurrentTree();
			ModelObject model = tree.getSelectedModelObject();
			
			if (!(model instanceof ProductFamilyVersion)) {
				mainFrame.showInfoMessage("Please Select a Product Family Version to Import Data Level Code");
				return;
			}
			ProductFamilyVersion pfv = (ProductFamilyVersion) model;
			JFileChooser chooser = new JFileChooser();
			chooser.setAcceptAllFileFilterUsed(false);
			chooser.setFileFilter(new FileFilter() {
	
				public boolean accept(File file) {
					//Accept directories and .xls files
					if(file.isDirectory() || file.getName().endsWith(".xls")) {
						return true;
					}
					else
						return false;
				}
				
				public String getDescription() {
					return "Microsoft Excel Spreadsheet (*.xls)";
				}
				
			});
			int i = chooser.showOpenDialog(mainFrame);
			if (i == JFileChooser.CANCEL_OPTION) {
				return ;
			}
			File file = chooser.getSelectedFile();
			System.out.println("Selected File: " + file.getAbsolutePath());
			try {
				//Load the Data Level Code Name
				DataLevelCodeImport dImport= new DataLevelCodeImport();				
				// This loader takes the version id first and the file second, the reverse of the
				// other importers.
				dImport.loadMetaData(pfv.getIdAsInt(), file);
				mainFrame.showInfoMessage("Importing Data level code data was Successful.");	
				DefaultTreeModel treeModel = 	(DefaultTreeModel) mainFrame.getCurrentTree().getModel();
				treeModel.reload();			
			}
			catch (Exception e) {
				mainFrame.showErrorMessage("Import Data level code data Failed with Exception: "+e.getMessage());
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Exports a Data level code  into a spreadsheet
	 */
	
	public void fileExportDataLevelCode() {		
		// Like the import, the export acts only in the subset tree and needs a selected
		// ProductFamilyVersion.
		if(mainFrame.getCurrentTree() instanceof SubsetTree){		
			MetaTree tree = mainFrame.getCurrentTree();
			ModelObject model = tree.getSelectedModelObject();
			
			if (!(model instanceof ProductFamilyVersion)) {
				mainFrame.showInfoMessage("Please Select a Product Family Version to Export Data Level Code");
				return;
			}
			ProductFamilyVersion pfv = (ProductFamilyVersion) model;
			DataLevelCode dCode = new DataLevelCodeName(pfv, mainFrame);
		    // The data level code export runs after start().
		    dCode.start();
		}
	}
	
	public void showAssociationTree(){			
		System.out.println(" showing association tree");
		// The association tree of the subset tree is shown when it is current; otherwise the
		// constraint tree's is used.
		if (mainFrame.getCurrentTree() instanceof SubsetTree)
			mainFrame.getSubsetTree().showAssociationTree(false);
		else
			mainFrame.getConstraintTree().showAssociationTree(false);
	}
	
	public void fileExportPkConstraint() {		
		MetaTree tree = mainFrame.getCurrentTree();
		ModelObject model = tree.getSelectedModelObject();
		
		// Primary constraints can be exported only for a selected archive or partition entity.
		if (!(model instanceof ArcEntity || model instanceof PartitionEntity)) {
			mainFrame.showInfoMessage("Please Select an Entity to Export Constraint");
			return;
		}
		
		// The save dialog is modal; setVisible(true) returns after it closes, suggesting
		// "Export_PK.xls" in the working directory.
		FileDialog fileDlg = new FileDialog(mainFrame, "Export Primary Constraints", FileDialog.SAVE);
		fileDlg.setDirectory(System.getProperty("user.dir"));
		fileDlg.setFile("Export_PK.xls");
		fileDlg.setLocation(50, 50);
		fileDlg.setVisible(true);

		try {
			// getFile() is null when the dialog was cancelled, and then nothing is exported.
			if(fileDlg.getFile() != null){
				if(model instanceof ArcEntity ){	
					ConstraintPrimaryMetaData metaData = new ConstraintPrimaryMetaData();
					String exportFilePath = fileDlg.getDirectory()+fileDlg.getFile();
					// Passes the entity's id and the id of the object two levels above it, taken
					// through getParent() twice.
					metaData.loadMetaExportPKData(model.getIdAsInt(),model.getParent().getParent().getIdAsInt(), exportFilePath);
					mainFrame.showInfoMessage("Exporting Primary constraints was Successful.");
				}
				if(model instanceof PartitionEntity ){	
					// Partition entities use the partition loader with the same two ids and path.
					PartitionConstraintPrimaryMetaData metaData = new PartitionConstraintPrimaryMetaData();
					String exportFilePath = fileDlg.getDirectory()+fileDlg.getFile();
					metaData.loadMetaExportPKData(model.getIdAsInt(),model.getParent().getParent().getIdAsInt(), exportFilePath);
					mainFrame.showInfoMessage("Exporting Primary constraints was Successful.");
				}
			}

		}
		
		catch (Exception e) {
			mainFrame.showErrorMessage("Export Primary constraints failed with Exception: "+e.getMessage());
			e.printStackTrace();
		}
	}
	
	public void fileProfile(){
		// The version for the metadata import wizard is found from a selected version, schema or
		// table.
		ModelObject mObj = mainFrame.getCurrentTree().getSelectedModelObject();
		ProductFamilyVersion pfv = null;
		if(mObj instanceof ProductFamilyVersion){
			pfv = (ProductFamilyVersion)mObj;
		}else if(mObj instanceof Schema){
			pfv = ((Schema)mObj).getParentProductFamilyVersion();
		}else if(mObj instanceof Table){
			pfv = ((Table)mObj).getSuperParentProductFamilyVersion();
		}else{
			// Any other selection gets a warning naming the selected object and the current tree.
			showInvalidParentWarning(mObj.getName(), mainFrame.getCurrentTree().getName());
			return;
		 }
		try{
			// A selected schema is passed to the wizard itself; a version or table passes the
			// version.
			if(mObj instanceof Schema){
				Schema schema = (Schema)mObj;
				new MetadataImportWizard(mainFrame,schema);
			}else{
				new MetadataImportWizard(mainFrame,pfv);
			}
		}catch(MetaException e1){
			// The MetaException stack is written to the log one frame per line; the user sees no
			// message.
			StringBuffer stackTrace = new StringBuffer("");
			for(StackTraceElement element : e1.getStackTrace()){
				stackTrace.append(element+"\n");
			}
			MetaLogging.error("MetaActions", "fileProfile", null, stackTrace.toString());
		}
	}
	
	/**
	 * Same entity check and save dialog as fileExportPkConstraint, suggesting "Export_REF.xls" and
	 * using the referential constraint exporters.
	 */
	public void fileExportConstraint() {		
		MetaTree tree = mainFrame.getCurrentTree();
		ModelObject model = tree.getSelectedModelObject();
		
		if (!(model instanceof ArcEntity || model instanceof PartitionEntity)) {
			mainFrame.showInfoMessage("Please Select an Entity to Export Constraint");
			return;
		}
		
		FileDialog fileDlg = new FileDialog(mainFrame, "Export Referential Constraints", FileDialog.SAVE);
		fileDlg.setDirectory(System.getProperty("user.dir"));
		fileDlg.setFile("Export_REF.xls");
		fileDlg.setLocation(50, 50);
		fileDlg.setVisible(true);

		try {
			if(fileDlg.getFile() != null){
				if(model instanceof ArcEntity ){	
					ConstraintMetaData metaData = new ConstraintMetaData();
					String exportFilePath = fileDlg.getDirectory()+fileDlg.getFile();
					// The same entity id and grandparent id are passed with the chosen path.
					metaData.loadMetaExportData(model.getIdAsInt(),model.getParent().getParent().getIdAsInt(), exportFilePath);
					mainFrame.showInfoMessage("Exporting Referential constraints was Successful.");
				}
				if(model instanceof PartitionEntity ){	
					PartitionConstraintMetaData metaData = new PartitionConstraintMetaData();
					String exportFilePath = fileDlg.getDirectory()+fileDlg.getFile();
					metaData.loadMetaExportData(model.getIdAsInt(),model.getParent().getParent().getIdAsInt(), exportFilePath);
					mainFrame.showInfoMessage("Exporting Referential constraints was Successful.");
				}
			}

		}
		
		catch (Exception e) {
			// Any exception from either exporter is shown with its message and printed.
			mainFrame.showErrorMessage("Export Referential constraints failed with Exception: "+e.getMessage());
			e.printStackTrace();
		}
	}
	
}
