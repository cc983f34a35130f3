package com.vallaza.metastudio.util.datalevelcode;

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
import com.vallaza.metastudio.model.ModelObject;

import java.awt.FileDialog;
import java.io.File;

/**
 * Base for exports started from the GUI. The constructor asks for the target file in a save
 * dialog, and start() runs the export on its own thread.
 */
public abstract class DataLevelCode {

	/**
	 * Default folder shown in the save dialog: "export" under the working directory.
	 */
	static final String EXPORT_DIR = System.getProperty("user.dir")
			+ File.separatorChar + "export";

	private final static String EXPORT_FILE_TITLE = "Export XML File";

	/**
	 * The counter holds the number of currently running export jobs
	 */
	private static int runningExportsCounter = 0;

	// the model object to export
	protected ModelObject modelObject;

	// The MainFrame is needed for various purposes (send events, open dialog
	// boxes, ...)
	protected MetaMainFrame mainFrame;

	// the thread for the export
	protected ExportThread exportThread;

	/**
	 * This constructor creates the dialog to get the destination file path,
	 * creates the logger and creates the export thread where the specific
	 * export is done.
	 * 
	 * @param modelObject
	 *            the model object to export
	 * @param mainFrame
	 *            the main frame of the meta studio
	 */
	protected DataLevelCode(ModelObject modelObject, MetaMainFrame mainFrame) {
		this.modelObject = modelObject;
		this.mainFrame = mainFrame;

		/*
		 * Create the FileDialog to get the export file location
		 */
		FileDialog fileDlg = new FileDialog(mainFrame, EXPORT_FILE_TITLE,
				FileDialog.SAVE);
		fileDlg.setDirectory(DataLevelCode.EXPORT_DIR);

		// getFileName runs inside this constructor, before any subclass constructor body.
		// Overrides may only rely on modelObject, which is why it is assigned first.
		fileDlg.setFile(getFileName());

		/*
		 * Show File Dialog
		 */
		fileDlg.setVisible(true);

		// getFile() is null when the dialog is cancelled. exportThread then stays null and start()
		// does nothing.
		if (fileDlg.getFile() != null) {
			// Build the export file path
			String exportFilePath = fileDlg.getDirectory() + fileDlg.getFile();
			// create the log file
			AMLogging logger = MetaReport
					.createExternalReport("MetaStudio_XMLExport_");
			// create the export thread
			exportThread = new ExportThread(exportFilePath, logger, DatabaseConnection.getAmHomeConn(),
					mainFrame);
		}

	}

	/**
	 * starts the export thread
	 */
	public void start() {
		if (exportThread != null) {
			exportThread.start();
		}
	}

	/**
	 * This method must be implemented by the subclasses, which are
	 * specifically doing the export.
	 * 
	 * @return the proposed name of the export file
	 */
	protected abstract String getFileName();

	/**
	 * This method must be implemented by the subclasses, which are
	 * specifically doing the export.
	 * 
	 * @param filePath
	 *            The file path of the created file
	 * @param logger
	 *            the logger to log the progress and errors
	 * @param dbConnection
	 *            the database connection to use
	 * @return true if the export succeeded
	 */
	protected abstract boolean callExport(String filePath, AMLogging logger,
			AMConnection dbConnection);

	/**
	 * Runs one export. Every run is counted in runningExportsCounter, so the "GROUP_DB_CRITICAL"
	 * menu group stays disabled while any export is running.
	 */
	protected class ExportThread extends Thread {

		String filePath;

		AMLogging logger;

		AMConnection dbConnection;

		MetaMainFrame mainFrame;

		public ExportThread(String filePath, AMLogging logger,
				AMConnection dbConnection, MetaMainFrame mainFrame) {
			this.filePath = filePath;
			this.logger = logger;
			this.dbConnection = dbConnection;
			this.mainFrame = mainFrame;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see java.lang.Thread#run()
		 */
		@Override
		public void run() {
			// disable DB critical events
			synchronized (DataLevelCode.class) {
			if (runningExportsCounter == 0)
				EventManager.fireEvent(new MetaMenuEvent(
						"GROUP_DB_CRITICAL", false));

			// The first export to start disables the group and the last one to finish enables it
			// again.
			runningExportsCounter++;
			}

			EventManager.fireEvent(new StatusEvent(
					"Started export of data into xls:\n" + filePath));

			try {

				if (callExport(filePath, logger, dbConnection)) {
					mainFrame
							.showInfoMessage("Successfully exported data into file:\n"
									+ filePath);
				} else {
					mainFrame
							.showErrorMessage("Error occurred while exporting file.\nSee export log file for details.");
				}
			} catch (Exception e) {
				MetaLogging.error(this.getClass(), e);

				mainFrame
						.showErrorMessage("Error occurred while exporting file.\nSee export log file for details.");
			} finally {
				// This is in finally so the counter goes down and the group is enabled again even
				// when callExport throws.
				synchronized (DataLevelCode.class) {
				runningExportsCounter--;

				// if all running export jobs are finished
				if (runningExportsCounter == 0)
					// enable the DB critical events
					EventManager.fireEvent(new MetaMenuEvent(
							"GROUP_DB_CRITICAL", true));
				}

				// destroy the logger
				try {
					// The report logger is removed by name once the export has finished, after all
					// success or error messages are out.
					if (logger != null)
						AMLogManager.removeLogger(logger.getLoggerName());
				} catch (Exception ex) {
					// ignore errors during closing of logging (nothing to do
					// any more)
				}
			}
		}
	}

	/**
	 * Zero when no export thread is inside run().
	 */
	public static int getRunningExportsCounter() {
		return runningExportsCounter;
	}
	
	public static String getVersion() throws Exception {
    	return "7";
    }
}
