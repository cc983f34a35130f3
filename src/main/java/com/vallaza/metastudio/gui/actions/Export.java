/*
 * Base for XML exports of a model object that gathers options through dialogs in the constructor
 * and runs the export on a background ExportThread once start is called. Subclasses supply the
 * dialogs, the default file name, callExport for the file-dialog flow and callExportStandAlone for
 * shared option 1. A cancelled dialog leaves exportThread null, so start does nothing. A static
 * counter guarded by Export.class spans all instances, so the GROUP_DB_CRITICAL event fires only
 * when the first export starts and when the last one ends.
 */
package com.vallaza.metastudio.gui.actions;

import com.vallaza.amplatform.amconnection.AMConnection;
import com.vallaza.amplatform.logging.AMLogManager;
import com.vallaza.amplatform.logging.AMLogging;
import com.vallaza.metastudio.MetaLogging;
import com.vallaza.metastudio.MetaReport;
import com.vallaza.metastudio.db.DatabaseConnection;
import com.vallaza.metastudio.event.EventManager;
import com.vallaza.metastudio.event.MetaMenuEvent;
import com.vallaza.metastudio.event.StatusEvent;
import com.vallaza.metastudio.gui.MetaMainFrame;
import com.vallaza.metastudio.gui.dialog.ExportSharedOptionDlg;
import com.vallaza.metastudio.gui.dialog.ExportSharedSubmitOptionDlg;
import com.vallaza.metastudio.model.ModelObject;

import java.awt.FileDialog;
import java.io.File;

public abstract class Export {
    
	// Constants
	final static String EXPORT_DIR = System.getProperty("user.dir") + File.separatorChar + "export";
	
	private static final String EXPORT_FILE_TITLE = "Export XML File";

    // Variables
    private static int runningExportsCounter = 0;
	
    protected ModelObject modelObject = null;
	protected ExportSharedOptionDlg optDlg = null;
	protected ExportSharedSubmitOptionDlg submitOptDlg = null;
    protected MetaMainFrame mainFrame = null;

	protected ExportThread exportThread = null;
	private FileDialog fileDlg = null;

 
	/**
	 * The abstract dialog methods and getFileName run inside this constructor, before any subclass
	 * field initialisers, so overrides must not rely on subclass state. callOptionDlg runs before
	 * this.mainFrame is set and receives the frame only as its argument.
	 */
	protected Export(ModelObject modelObject, MetaMainFrame mainFrame, boolean isShared) {
		
		this.modelObject = modelObject;
		this.optDlg = callOptionDlg(mainFrame);
		this.mainFrame = mainFrame;
		boolean continueEDMFlow = true;
		
		// Without sharing, the file dialog opens directly. With sharing, option 1 takes the folder
		// and name from the submit dialog. Option 2 or any other value falls through to the file
		// dialog, because continueEDMFlow starts true. A cancelled submit dialog builds nothing.
		if(!optDlg.isCanceled()) {
			//if chosen for a shared export
			if(isShared){			
				submitOptDlg = callSubmitOptionDlg(mainFrame);
				if(submitOptDlg.isCanceled()){
					continueEDMFlow = false;
				}
				else {
					// 1: run stand-alone, 2: continue with the file dialog
					if(submitOptDlg.getSharedOption() == 1){
						continueEDMFlow = false;
					}
					else if(submitOptDlg.getSharedOption() == 2){
						continueEDMFlow = true;
					}
				}
			}
			if(continueEDMFlow) {
				fileDlg = new FileDialog(mainFrame, EXPORT_FILE_TITLE, FileDialog.SAVE);
				fileDlg.setDirectory(EXPORT_DIR);   
				fileDlg.setFile(getFileName());
				fileDlg.setVisible(true);
				if (fileDlg.getFile() != null) {
					String exportFilePath = fileDlg.getDirectory() + fileDlg.getFile();
					AMLogging logger = MetaReport.createExternalReport("MetaStudio_XMLExport_");
					exportThread = new ExportThread(exportFilePath, logger, DatabaseConnection.getAmHomeConn(), mainFrame);
				}
			}
			else if(!submitOptDlg.isCanceled()){
				submitOptDlg.setFileName(getFileName());
				// No separator is inserted, so the folder location must already end with one.
				String exportFilePath = submitOptDlg.getFolderLocation()+ submitOptDlg.getFileName();
				AMLogging logger = MetaReport.createExternalReport("MetaStudio_XMLExport_");
				exportThread = new ExportThread(exportFilePath, logger, DatabaseConnection.getAmHomeConn(), mainFrame);
			}		
		}
	}


    //----------------
	// Public methods 
    //----------------

    public void start() {
    	
    	if (exportThread != null) {
    		exportThread.start();
    	}
    }


    //--------------------
	// Interface methods 
    //--------------------

    protected abstract ExportSharedOptionDlg callOptionDlg(MetaMainFrame mainFrame);
    
    protected abstract ExportSharedSubmitOptionDlg callSubmitOptionDlg(MetaMainFrame mainFrame);

    protected abstract String getFileName();


    //-----------------------------
	// Abstract protected methods 
    //-----------------------------

    protected abstract boolean callExport(String filePath, AMLogging logger, AMConnection dbConnection);
    
    protected abstract void callExportStandAlone(String filePath, AMLogging logger, AMConnection dbConnection);



	protected class ExportThread extends Thread {

        // Variables
        String filePath = null;
        AMLogging logger = null;
        AMConnection dbConnection = null;
        MetaMainFrame mainFrame = null;
        
    	//---------------
    	// Constructors 
        //---------------

        public ExportThread(String filePath, AMLogging logger, AMConnection dbConnection, MetaMainFrame mainFrame) {

            this.filePath = filePath;
            this.logger = logger;
            this.dbConnection = dbConnection;
            this.mainFrame = mainFrame;
        }

        
        //-------------
    	// Overridden  
        //-------------

        @Override
        public void run() {
            
            // The menu event goes out only when the count moves from 0 to 1.
            synchronized (Export.class) {
            if (runningExportsCounter == 0) {
            	EventManager.fireEvent(new MetaMenuEvent("GROUP_DB_CRITICAL", false));
            }
            runningExportsCounter++;
            }

            EventManager.fireEvent(new StatusEvent("Started export of data into file:\n" + filePath));
            
			try {
				// Option 1 shows no success message from this code. Otherwise callExport's boolean
				// chooses the info or error message.
				if(submitOptDlg != null && submitOptDlg.getSharedOption() == 1){
					callExportStandAlone(filePath, logger, dbConnection);
				}
				else{
					if (callExport(filePath, logger, dbConnection)) {
						mainFrame.showInfoMessage("Successfully exported data into file:\n" + filePath);
					}
					else {
						mainFrame.showErrorMessage("Error occurred while exporting file.\nSee export log file for details.");
					}
				}
			}
			catch(Exception e) {
				MetaLogging.error(this.getClass(), e);
                mainFrame.showErrorMessage("Error occurred while exporting file.\nSee export log file for details.");
			}
			finally {
				// This runs even after an exception, so the count returns to zero and the event
				// with true fires when the last export ends.
				synchronized (Export.class) {
				runningExportsCounter--;
				if (runningExportsCounter == 0) {
					EventManager.fireEvent(new MetaMenuEvent("GROUP_DB_CRITICAL", true));
				}
				}
				// Removes the per-export report logger by name and ignores any failure.
				try { if (logger != null) AMLogManager.removeLogger(logger.getLoggerName()); } catch (Exception ex) {}
			}
        }

    } // End class ExportThread


    public static int getRunningExportsCounter() {
        return runningExportsCounter;
    }

    public static String getVersion()
        throws Exception {

        return "7";
    }


	/**
	 * Null unless the constructor took the file-dialog path.
	 */
	public FileDialog getFileDlg() {
		return fileDlg;
	}


	public void setFileDlg(FileDialog fileDlg) {
		this.fileDlg = fileDlg;
	}
}
