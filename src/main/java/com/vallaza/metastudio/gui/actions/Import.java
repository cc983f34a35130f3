/*
 * Imports metadata XML files in one of two ways. Locally, it checks the chosen files, then loads
 * them one by one into the home database on an ImportThread, commits per file or once for the
 * batch, and afterwards moves ID sequences below the lowest negative key. Alternatively, it
 * submits the import as a job to the server named by MetaStudio.EDM_URL, sending zipped files or a
 * folder name together with the ID server connection details. The constructor drives the whole
 * flow from the options dialog. The import flags it stores are read later by the thread, and the
 * sequence helpers run on the ID server connection.
 */
package com.vallaza.metastudio.gui.actions;

import com.vallaza.amplatform.amconnection.AMConnection;
import com.vallaza.amplatform.encrypt.Encryptor;
import com.vallaza.amplatform.exception.AMException;
import com.vallaza.amplatform.logging.AMLogging;
import com.vallaza.metadata.imp.MassLoader;
import com.vallaza.metastudio.MetaLogging;
import com.vallaza.metastudio.MetaReport;
import com.vallaza.metastudio.MetaStudio;
import com.vallaza.metastudio.db.ConnectionParams;
import com.vallaza.metastudio.db.DatabaseConnection;
import com.vallaza.metastudio.event.EventManager;
import com.vallaza.metastudio.gui.MetaMainFrame;
import com.vallaza.metastudio.gui.dialog.ImportProgressDlg;
import com.vallaza.metastudio.gui.dialog.ImportSubmitOptionsDlg;
import com.vallaza.metastudio.model.Model;
import com.vallaza.metastudio.util.EdmResourceBundle;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.activation.MimetypesFileTypeMap;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.MultipartPostMethod;
import org.apache.commons.httpclient.methods.multipart.FilePart;

public abstract class Import {
    private static final String FILE_DLG_TITLE = "Import XML File";
    private MetaMainFrame mainFrame;
    /**
     * Read by ImportThread.run: true commits after each loaded file, false commits all files
     * together at the end. The constructor overwrites it from the dialog before the thread starts.
     */
    private boolean isSingleFileCommit = true;
    /**
     * Only matters when isSingleFileCommit is true. It lets the loop go on to the next file after
     * a failure. In batch mode any failure stops the loop regardless.
     */
    private boolean isProceedAfterError = true;
    
    /**
     * Parameters are the platform type and release of the home connection. getIDDetailsMap uses
     * only DRIVER_NAME from the result.
     */
    private static final String URL_FETCH_SQL = "SELECT DRIVER_NAME, JDBC_URL, PLATFORM_ID FROM AM_PLATFORMS " +
    "WHERE PLATFORM_NAME = ? AND VERSION = ?";
    /**
     * All the work starts here. A cancelled options dialog does nothing. Shared option 1 submits a
     * job to the server through runStandAloneImport. Any other value, including 2, runs the local
     * import on a background thread.
     */
    protected Import(MetaMainFrame mainFrame) {
        
        this.mainFrame = mainFrame;
        ImportSubmitOptionsDlg submitOptDlg = new ImportSubmitOptionsDlg(mainFrame);
            boolean continueEDMFlow = true;

            if (!submitOptDlg.isCanceled()) {
                // Only the value 1 turns the local flow off. Values other than 1 and 2 leave
                // continueEDMFlow at true.
                if (submitOptDlg.getSharedOption() == 1) {
                    continueEDMFlow = false;
                } else if (submitOptDlg.getSharedOption() == 2) {
                     continueEDMFlow = true;
                }
                              
                if (continueEDMFlow) {
                    // These are copied into fields because ImportThread reads them after the
                    // constructor has returned.
                    isSingleFileCommit = submitOptDlg.isSingleFileCommit();
                    isProceedAfterError= submitOptDlg.isProceedAfterError();
                    // Create a file chooser
                    final JFileChooser fc = new JFileChooser();
                    fc.setMultiSelectionEnabled(true);
                    int returnVal = fc.showOpenDialog(null);
                    if (returnVal == JFileChooser.APPROVE_OPTION) {

                        // A null list means a file archive file lacks its matching entity file;
                        // the error was already shown, so no thread is started.
                        List<File> filesList = processSelectedFiles(fc.getSelectedFiles());
                        boolean isCancelled=false;
                        if(filesList !=null){
                            final ImportProgressDlg progressDlg = new ImportProgressDlg(mainFrame, filesList.size());
                            final ImportThread importProcess = new ImportThread(filesList, progressDlg);
                            progressDlg.setImportThread(importProcess);
                            // The import runs on its own thread, which rebuilds the model views
                            // when it ends.
                            importProcess.start();
                        }
                    }
                }//continueFlow
                else
                {
                    // The dialog is passed on so the server request can reuse its file list,
                    // folder and commit options.
                    runStandAloneImport(submitOptDlg);
                }
         }
            
	}	
		
    protected abstract boolean callImport(String fileName, AMLogging logger, AMConnection importConn);
    protected abstract boolean callSecureImport(String fileName, AMLogging logger, AMConnection importConn);
    protected abstract boolean callSubsetImport(String fileName, AMLogging logger, AMConnection importConn);
    
    public static String getVersion() throws Exception {
        return "6";
    }
    /**
     * Returns a comma-joined list of the names in xmlEntityFiles that are absent from entityFiles.
     * For example, missing "a.xml" and "b.xml" gives "a.xml,b.xml". With nothing missing it
     * returns the empty string.
     */
    private String validateFileArchiveFiles(List<String> entityFiles,List<String> xmlEntityFiles){
        String retValue = "";
        for (String fileName : xmlEntityFiles) {
            if (! entityFiles.contains(fileName)) {
                retValue = retValue + fileName + ",";
            }
        }
        if(retValue != null){
            if(retValue.trim().length() >0){
                 // Cuts the trailing comma that the loop leaves after the last name.
                 retValue = retValue.substring(0, retValue.lastIndexOf(","));
            }
           
        }
      
      return retValue;  
    }
    /**
     * Splits the selection into file archive files, named with the _FileArchive.xml suffix, and
     * all other files. Each archive file needs its matching entity file in the same selection. The
     * returned list puts every other file first, in selection order, followed by the archive
     * files.
     */
    private List<File> processSelectedFiles(File[] files) {
        List<File> filesList = new ArrayList<File>();
        //processing file archive files
        List<File> xmlEntityFiles = new ArrayList<File>();
        List<String> xmlEntityFileNames = new ArrayList<String>();
        List<String> onlineArchiveFileNames = new ArrayList<String>();
        for (File f : files) {
           String fileName = f.getName();
           if(fileName.endsWith("_FileArchive.xml")){
               xmlEntityFiles.add(f);
               // Strips the suffix at its last occurrence and adds ".xml", so "a_FileArchive.xml"
               // must be matched by a selected "a.xml".
               String tempFileName = f.getName().substring(0, f.getName().lastIndexOf("_FileArchive.xml")); //$3100000003_ATP_WR_TYPEMAP_REL_FileArchive.xml
               tempFileName = tempFileName+".xml";
               xmlEntityFileNames.add(tempFileName);//3100000003_ATP_WR_TYPEMAP_REL.xml
           }else{
               onlineArchiveFileNames.add(f.getName());
               filesList.add(f);
           }
        }
        
        if(xmlEntityFiles.size() >0){
            //check if the file archive xml files contain their equivalent online archive xml files or not
            String retValue = null;
            // retValue stays null when every expected entity name was selected, so validation only
            // runs when something is missing.
            if (!onlineArchiveFileNames.containsAll(xmlEntityFileNames)) {
                retValue = validateFileArchiveFiles(onlineArchiveFileNames, xmlEntityFileNames);
            }
            
            // A non-null value here means at least one name is missing, because
            // validateFileArchiveFiles is only reached after containsAll failed.
            if(retValue  != null){
                mainFrame.showErrorMessage("The following entity files are missing::"+retValue);
                return null;
            }
            
            //add the file archive files after adding all the online archive xml files
            filesList.addAll(filesList.size(), xmlEntityFiles);
        }
                
        return filesList;
    }

	/**
	 * Runs the local import off the event thread. It owns the file list and progress dialog it was
	 * given, and it reads the outer isSingleFileCommit and isProceedAfterError flags.
	 */
	public class ImportThread extends Thread {
		List<File> files;
		ImportProgressDlg progressDlg;
        /**
         * Volatile because stopAfterTable() is called from another thread, while run() polls the
         * flag after each file.
         */
        volatile boolean stopAfterTable = false;

    	ImportThread(List<File> files, ImportProgressDlg progressDlg) {
    		this.files = files;
    		this.progressDlg = progressDlg;
    	}
    	
        /**
         * Only requests a stop. run() checks the flag after the current file finishes loading.
         */
        public void stopAfterTable() {
            stopAfterTable = true;
        }

    	/**
    	 * The main window is disabled and events are switched off for the whole run. The finally
    	 * block restores both whether the loop ends normally, stops, breaks or throws.
    	 */
    	public void run() {    		
            String currentFileName="";
            try {
            mainFrame.setWaitCursor();
            mainFrame.getStatusBar().setMsg("Importing data in progress...");
    		mainFrame.setEnabled(false);
    		EventManager.enableEvents(false);
    		int counter = 1;
    		AMLogging logger = null;
    		// allFilesPassed decides the batch commit. canUpdateSeq ends up reflecting the most
    		// recent commit or failure, not the whole run.
    		boolean allFilesPassed=true,canUpdateSeq=false;
    		
                for(File file : files)
                {
                    boolean result=true;
                    currentFileName=file.getName();
                    String importFilePath=file.getPath()+currentFileName;
                    // A new external report is created for every file, so each file gets its own
                    // log.
                    logger = MetaReport.createExternalReport("MetaStudio_XMLImport_");
                    // Any file without the .xml extension counts as a failed import and goes
                    // through the same failure handling below.
                    if(file.getName().endsWith(".xml")){
                        progressDlg.setStepInfo("Importing file " +currentFileName+ "...");
                        // MassLoader writes through the shared home connection. Nothing is
                        // committed here; commit or rollback happens below depending on the mode.
                        result = MassLoader.loadFiles(file,DatabaseConnection.getAmHomeConn().getConnection(),logger);
                    }
                    else{
                        progressDlg.setStepInfo(currentFileName +" is invalid.It is not an xml file");
                        result = false;
                    }
                    counter++;

                    // A stop is honoured only between files, after the current file has loaded.
                    // Returning here rolls back what is not committed yet and skips the sequence
                    // update, while finally still restores the UI.
                    if (stopAfterTable) {
                        DatabaseConnection.getAmHomeConn().getConnection().rollback();
                        progressDlg.setStepInfo("Import stopped by user.");
                        mainFrame.getStatusBar().setMsg("Import stopped by user.");
                        return;
                    }
                    // The progress step advances for failed files too, so the dialog counts
                    // processed files, not successful ones.
                    progressDlg.setNextStep();
                    
                    if(result)//import suucessful
                    {
                        // Nothing is committed in batch mode; the single commit after the loop
                        // covers every file.
                        if(isSingleFileCommit)
                        {
                            DatabaseConnection.getAmHomeConn().commit();
                            canUpdateSeq=true;
                            progressDlg.setStepInfo("File " +currentFileName+ " imported successfully");
                        }
                    }
                    else//import failed
                    {
                        progressDlg.setStepInfo("File " +currentFileName+ " import failed");
                        canUpdateSeq=false;
                        // Breaks unless single-file commit is on and proceed-after-error is
                        // allowed. In batch mode, the first failure always ends the loop.
                        if(isSingleFileCommit && !isProceedAfterError || !isSingleFileCommit)
                        {
                           allFilesPassed=false;
                           mainFrame.showExceptionMessage("Exception occured during Import of "
                                   + currentFileName + ". Check error log for details");
                           break;
                        }
                    }
                }

                // Batch mode: nothing was committed in the loop, and this one commit covers all
                // files. After a failure everything loaded is rolled back.
                if(!isSingleFileCommit)//commit all files(single transaction)
                {
                    // allFilesPassed is only cleared on the break path, so reaching here true
                    // means every file loaded.
                    if(allFilesPassed)
                    {
                        DatabaseConnection.getAmHomeConn().commit();
                        canUpdateSeq=true;
                    }
                    else
                    {
                        //commit not done
                        DatabaseConnection.getAmHomeConn().getConnection().rollback();
                        progressDlg.setStepInfo("No changes were saved.Please correct errors and run import again");
                        canUpdateSeq=false;
                    }
                }
                mainFrame.getStatusBar().setMsg("Import Completed");
                //update sequences
                System.out.println("canUpdateSeq="+canUpdateSeq);
                // Single-file example: file A commits, setting true, then file B fails with
                // proceed allowed, setting false. The sequences are then not updated, even though
                // A was committed.
                if(canUpdateSeq)
                {
                    // Each message is expected as comma-separated entries of the form
                    // TABLE#PKCOLUMN#SEQUENCE, which updateSequences splits further.
                    String sharedMsg = EdmResourceBundle.getMessage("shared_data");
                    String componentMsg = EdmResourceBundle.getMessage("component_data");
                    String[] sharedData = getDetails(sharedMsg, ",");
                    String[] componentData = getDetails(componentMsg, ",");
                    updateSequences(sharedData);
                    updateSequences(componentData);
                }
                progressDlg.setStepInfo("Done.");
                // Events are enabled here and again in finally, because a stop or an exception
                // skips this line.
                EventManager.enableEvents(true);
            }	  
            catch (OutOfMemoryError e){
                 // Dropping the reference lets the file list be collected before the message is
                 // shown.
                 files = null; // release the file list
                mainFrame.showExceptionMessage("MetaStudio cannot complete this import operation " +
                    "\nbecause there is not enough memory available. " +
                    "\nEither increase the memory available (by changing Java's Xmx setting), or mine fewer tables.");
            }
            catch (Exception e) {                                
                // Any failure, including one from commit or rollback, ends the run here. Work that
                // was not committed is left for the connection to handle.
                MetaLogging.error(getClass(), "run", e.getMessage()+"\n"+AMException.getStackTrace(e));
                e.printStackTrace();
                mainFrame.showExceptionMessage("Exception occurred during Import: \n" + e.getMessage());
            }
            finally {
            	// Runs on every exit path, including the early return after a stop.
            	progressDlg.setComplete();
            	EventManager.enableEvents(true);
                // The model views are rebuilt from what the import left, on the event thread.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        mainFrame.createDynamicModel(Model.getUser());
                        mainFrame.initModelViews();
                    }
                });
            	// Re-enabled on this thread after the rebuild was queued, so the rebuild may still
            	// be pending when the window becomes usable.
            	mainFrame.setEnabled(true);
                mainFrame.setDefaultCursor();
            }
        }
    }
    /**
     * StringTokenizer skips empty tokens, so "a,,b" yields two elements, "a" and "b", and an empty
     * string yields a zero-length array.
     */
    public String[] getDetails(String shared,String splitChar){
        StringTokenizer tok = new StringTokenizer(shared,splitChar);
        String[] data = new String[tok.countTokens()];
        int n=0;
        while(tok.hasMoreElements()){
            data[n] = (String) tok.nextElement();
            n++;
        }
        return data;
    }
    /**
     * Processes each TABLE#PK#SEQUENCE entry on the ID server connection. A failure is shown and
     * the loop moves on to the next entry, and each entry ends with a commit.
     */
    public void updateSequences(String[] sequenceData) {
        AMConnection conn = null;
		
        for (int i = 0; i < sequenceData.length; i++) {
            String tableInfo = sequenceData[i];
            // Each entry needs at least three #-separated parts. Fewer throws outside the try,
            // which ends the whole update and reaches run()'s catch.
            String[] metaData = getDetails(tableInfo, "#");
            String tableName = metaData[0];
            String pkColumn = metaData[1];
            String seqName = metaData[2];
            System.out.println("TABLE:" + tableName);
            System.out.println("PKCOLUMN:" + pkColumn);
            System.out.println("SEQUENCE:" + seqName);
            // The table and column names are taken as they are from the resource bundle text and
            // concatenated into the SQL.
            String idSql = "SELECT MIN(" + pkColumn + ") FROM " + tableName;
            try {
                // Only ORACLE and DB2_ADAPTER are handled; for any other type, the entry only
                // reaches the commit in finally.
                String connetionDbType = DatabaseConnection.getIdServerDbType();
                conn = DatabaseConnection.getAmIdServerConn();
                if(connetionDbType.equals("ORACLE")){
                    checkSeqForOracle(conn,idSql,seqName);
                }
                else if(connetionDbType.equals("DB2_ADAPTER")){
                    checkSeqForDb2(conn,idSql,seqName);
                }
            } catch (Exception e) {
                e.printStackTrace();
                mainFrame.showExceptionMessage("Exception occurred while updating the sequences: \n" + e.getMessage());
            }	
             finally {
                 try
                 {
                    // Oracle steps in commitSeq are not committed individually, so this commit
                    // covers them.
                    conn.commit();
                 }
                 catch(Exception se)
                 {
                     mainFrame.showExceptionMessage("Exception occurred while committing the sequences: \n" + se.getMessage());
                 }
            }
        }
      }
     /**
      * Acts only when the table's minimum key is negative. For -1, it only draws one NEXTVAL. For
      * a lower value it sets the increment to that value, draws NEXTVAL, and then sets the
      * increment back to +1 or -1.
      */
     public void checkSeqForOracle(AMConnection conn,String idSql,String seqName)
     {
        String alterSeqSql = null;
        String alterSeqSql2 = null;
        String seqNextValSql = null;
        // getId returns 0 on an error or an empty table, so the sequence is left alone in those
        // cases.
        long colId = getId(conn, idSql);
        if (colId < 0) {
            if (colId != -1) {
                // Example: MIN is -250, so the increment becomes -250 and the following NEXTVAL
                // moves the sequence by -250.
                alterSeqSql = "ALTER SEQUENCE " + seqName + " INCREMENT BY " + colId;
                seqNextValSql = "SELECT " + seqName + ".NEXTVAL FROM DUAL";
                if (seqName.equals("XA_DEFN_ENTITY_S") || seqName.equals("XA_DEFN_ENTITY_PARAM_VALUES_S")
                    || seqName.equals("XA_DEFN_RESTORE_JOB_S")|| seqName.equals("XA_DEFN_RESTORE_TXN_S") || seqName.equals("XA_DEFN_RESTORE_TXN_PARAMS_S")
                    || seqName.equals("XA_DEFN_RETIRE_ATTR_S")|| seqName.equals("XA_ENTITY_POLICY_S") || seqName.equals("XA_GC_DETAIL_REPORT_S")
                    || seqName.equals("XA_GC_ORG_REPORT_S")|| seqName.equals("XA_GC_ORG_RULE_REPORT_S") || seqName.equals("XA_GC_REPORT_S")
                    || seqName.equals("XA_GC_ROWCOUNT_REPORT_S")|| seqName.equals("XA_JOB_ENTITY_PARAM_VALUES_S") || seqName.equals("XA_POLICY_S")
                    || seqName.equals("XA_STEP_ROWCOUNT_REPORT_S")|| seqName.equals("AM_META_CONSTRAINT_PRODUCTS_S") || seqName.equals("AM_META_DISABLE_TRIGGERS_S")
                    || seqName.equals("AM_META_TABLE_TAGS_S")|| seqName.equals("AM_META_TRIGGERS_S")) {
                    // Sequences in this list get their increment set back to +1; every other
                    // sequence is set to -1.
                    alterSeqSql2 = "ALTER SEQUENCE " + seqName + " INCREMENT BY +1";
                } else { 
                    alterSeqSql2 = "ALTER SEQUENCE " + seqName + " INCREMENT BY -1";
                }
            } else {
                seqNextValSql = "SELECT " + seqName + ".NEXTVAL FROM DUAL";
            }
            commitSeq(conn,alterSeqSql,seqNextValSql,alterSeqSql2,"ORACLE");
        }//if
     }//checkSeqForOracle
     /**
      * Same decision as checkSeqForOracle, but NEXTVAL uses DB2 syntax against SYSIBM.SYSDUMMY1,
      * and commitSeq commits after each step.
      */
     public void checkSeqForDb2(AMConnection conn,String idSql,String seqName)
     {
        String alterSeqSql = null;
        String alterSeqSql2 = null;
        String seqNextValSql = null;
        long colId = getId(conn, idSql);
        if (colId < 0) {
            if (colId != -1) {
                alterSeqSql = "ALTER SEQUENCE " + seqName + " INCREMENT BY " + colId;
                seqNextValSql = "SELECT NEXTVAL FOR " + seqName + " FROM SYSIBM.SYSDUMMY1";
                if (seqName.equals("XA_DEFN_ENTITY_S") || seqName.equals("XA_DEFN_ENTITY_PARAM_VALUES_S")
                    || seqName.equals("XA_DEFN_RESTORE_JOB_S")|| seqName.equals("XA_DEFN_RESTORE_TXN_S") || seqName.equals("XA_DEFN_RESTORE_TXN_PARAMS_S")
                    || seqName.equals("XA_DEFN_RETIRE_ATTR_S")|| seqName.equals("XA_ENTITY_POLICY_S") || seqName.equals("XA_GC_DETAIL_REPORT_S")
                    || seqName.equals("XA_GC_ORG_REPORT_S")|| seqName.equals("XA_GC_ORG_RULE_REPORT_S") || seqName.equals("XA_GC_REPORT_S")
                    || seqName.equals("XA_GC_ROWCOUNT_REPORT_S")|| seqName.equals("XA_JOB_ENTITY_PARAM_VALUES_S") || seqName.equals("XA_POLICY_S")
                    || seqName.equals("XA_STEP_ROWCOUNT_REPORT_S")|| seqName.equals("AM_META_CONSTRAINT_PRODUCTS_S") || seqName.equals("AM_META_DISABLE_TRIGGERS_S")
                    || seqName.equals("AM_META_TABLE_TAGS_S")|| seqName.equals("AM_META_TRIGGERS_S")) {
                    alterSeqSql2 = "ALTER SEQUENCE " + seqName + " INCREMENT BY +1";
                } else { 
                    alterSeqSql2 = "ALTER SEQUENCE " + seqName + " INCREMENT BY -1";
                }
            } else {
                seqNextValSql = "SELECT NEXTVAL FOR " + seqName + " FROM SYSIBM.SYSDUMMY1";
            }
            commitSeq(conn,alterSeqSql,seqNextValSql,alterSeqSql2,"DB2");
        }//if
     }//checkSeqForDb2    
      
     /**
      * Runs the MIN query and keeps the value from the last row. Per JDBC, getLong maps SQL NULL,
      * as from an empty table, to 0. Any error is shown to the user and also yields 0.
      */
     public long getId(AMConnection conn, String idSql)
     {
         System.out.println("idsql=" + idSql);
         PreparedStatement pstId = null; 
         ResultSet rs = null;
         long id = 0;
         try {
                pstId = conn.getConnection().prepareStatement(idSql);
                rs = pstId.executeQuery();
                while(rs.next()){
                        id = rs.getLong(1);
			System.out.println("idsql=" + idSql + " id: " + id);
                        
		}
            } catch (Exception e) {
                mainFrame.showExceptionMessage("Exception occurred while getting the min(id) for updating the sequence: \n" + e.getMessage());
            }  finally {
            try {
                    if(rs != null)
                            rs.close();
                    if(pstId != null)
			pstId.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
            }// finally
            return id;
     }//getId
     
     /**
      * Runs the non-null statements in a fixed order: alter increment, draw NEXTVAL, then alter
      * increment again. A step whose SQL is null is skipped. Errors are shown, not thrown, so
      * updateSequences still commits.
      */
     public void commitSeq(AMConnection conn,String alterSeqSql,String seqNextValSql,String alterSeqSql2,String dbType)
     {
         System.out.println("commit sequence for db2..."); 
         System.out.println("alterseqsql "+alterSeqSql); 
         System.out.println("seqNextValSql "+seqNextValSql); 
         System.out.println("alterSeqSql2 "+alterSeqSql2); 
         PreparedStatement pstSeq1 = null;
         PreparedStatement pstSeq2 = null;
         PreparedStatement pstSeq3 = null;
         try {
                // DB2 only: one extra NEXTVAL is drawn and committed before the first ALTER, so a
                // DB2 sequence with a NEXTVAL step advances twice.
                if(dbType.equalsIgnoreCase("DB2") && null != seqNextValSql){
                    pstSeq2 = conn.getConnection().prepareStatement(seqNextValSql);
                    pstSeq2.executeQuery();
                    pstSeq2.close();
                    conn.commit();
                }
                // For Oracle these run without commits here; updateSequences commits once
                // afterwards.
                if(null != alterSeqSql){
                    pstSeq1 = conn.getConnection().prepareStatement(alterSeqSql);
                    pstSeq1.executeUpdate();
                    if(dbType.equalsIgnoreCase("DB2"))
                         conn.commit();
                }
                if(null != seqNextValSql){
                    // The statement prepared in the DB2 block above was already closed, so reusing
                    // the variable leaves nothing open.
                    pstSeq2 = conn.getConnection().prepareStatement(seqNextValSql);
                    pstSeq2.executeQuery();
                    if(dbType.equalsIgnoreCase("DB2"))
                         conn.commit();
                }
                if(null != alterSeqSql2){
                    pstSeq3 = conn.getConnection().prepareStatement(alterSeqSql2);
                    pstSeq3.executeUpdate(); 
                    if(dbType.equalsIgnoreCase("DB2"))
                       conn.commit(); 
                }
            } catch (Exception e) {
		mainFrame.showExceptionMessage("Exception occurred while updating the sequence: \n" + e.getMessage());
            } finally {
		try {
                    if(pstSeq1 != null)
                        pstSeq1.close();
                    if(pstSeq2 != null)
                       pstSeq2.close();
                    if(pstSeq3 != null)
                       pstSeq3.close();
		} catch (Exception e) {
                    e.printStackTrace();
		} 
            }// finally
     }//commitSeq

    
    /**
     * Sends the import to the server as a multipart POST and reports the job id from the response.
     * Files picked in the dialog are zipped and sent. Otherwise only a folder name is passed.
     */
    private void runStandAloneImport(ImportSubmitOptionsDlg submitOptDlg) {
        HttpClient client = null;
        MultipartPostMethod mPost = null;
        
        if (!submitOptDlg.isCanceled()) {
            try {
                String connectionURL = MetaStudio.EDM_URL;
                // When EDM_URL is null or blank, it is used unchanged as the base below.
                if (connectionURL != null && connectionURL.trim().length() > 0) {
                    // EDM_URL must contain RunEdm.jsp, and the part before it is used as the
                    // server base. Without it substring throws and the catch below reports it to the
                    // user.
                    connectionURL = connectionURL.substring(0, connectionURL.indexOf("RunEdm.jsp"));
                    System.out.println("URL value is" + connectionURL.trim());
                }

                client = new HttpClient();
                // The base keeps its trailing path separator from EDM_URL, so the page name is
                // appended directly.
                mPost = new MultipartPostMethod(connectionURL + "MainTestImport.jsp?");
                client.setConnectionTimeout(8000);

                List<File> filesToImport = submitOptDlg.getFilesToImport();
                
                // FILES_ON_CLIENT tells the server whether it received the files or must read
                // IMPORT_FOLDER_NAME itself. With neither files nor a folder, neither parameter is
                // sent.
                if (filesToImport != null && filesToImport.size() > 0) {
                    //zip the files and send them as a single part
                    File targetZip = zipFiles(filesToImport);
                    System.out.println("file path:"+targetZip.getAbsolutePath());
                   
                    // The part is always named target.zip; its content type comes from the
                    // activation file type map.
                    mPost.addPart(new FilePart("target.zip", targetZip, new MimetypesFileTypeMap().getContentType(targetZip),"UTF-8"));
                    mPost.addParameter("FILES_ON_CLIENT", "Yes");
                    mPost.addParameter("IMPORT_FOLDER_NAME", submitOptDlg.getFolderLocation());
                } else if (submitOptDlg.getFolderLocation() != null &&
                    submitOptDlg.getFolderLocation().trim().length() > 0) {
                    mPost.addParameter("IMPORT_FOLDER_NAME", submitOptDlg.getFolderLocation());
                    mPost.addParameter("FILES_ON_CLIENT", "No");
                }
                
                // The same two commit options as the local import, sent as Yes or No.
                mPost.addParameter("IMPORT_SINGLE_COMMIT", submitOptDlg.isSingleFileCommit()?"Yes":"No");
                mPost.addParameter("IMPORT_PROCEED_ON_ERROR", submitOptDlg.isProceedAfterError()?"Yes":"No");
                 
                // Only the four ID_DB_ keys below are sent. If getIDDetailsMap failed internally,
                // the map is empty and these values are null.
                Map<String, String> idDbMap = getIDDetailsMap();


                mPost.addParameter("ID_DB_DRIVER", idDbMap.get("ID_DB_DRIVER"));
                mPost.addParameter("ID_DB_URL", idDbMap.get("ID_DB_URL"));
                mPost.addParameter("ID_DB_USERNAME", idDbMap.get("ID_DB_USERNAME"));
                // ID_DB_PWD holds the encrypted password from getIDDetailsMap, not the plain one.
                mPost.addParameter("ID_DB_PWD", idDbMap.get("ID_DB_PWD"));


                client.executeMethod(mPost);

                System.out.println("statusLine>>>" + mPost.getStatusLine());

                String response = mPost.getResponseBodyAsString();
                System.out.println(response);
                String line = null;
                int jobId = 0;
                // A body such as "JOBID:123" splits on ':' into "JOBID" and "123", giving 123.
                // Anything after a further colon is ignored.
                if (response.contains("JOBID")) {
                    try {
                        StringTokenizer st = new StringTokenizer(response.trim(), ":");
                        if (st.hasMoreTokens()) {
                            st.nextToken();
                            if (st.hasMoreTokens()) {
                                String jobNumber = st.nextToken();
                                if (jobNumber != null) {
                                    // A second token that is not an integer leaves jobId at 0, so
                                    // the generic message is shown.
                                    jobId = Integer.parseInt(jobNumber);
                                }
                            }
                        }
                    } catch (NumberFormatException ne) {
                        System.out.println(ne.getMessage());
                    } catch (NoSuchElementException nsuche) {
                        System.out.println(nsuche.getMessage());
                    }
                }
                String mesg = "The import job has been submitted, but we are unable to retrieve the job id. Please view log for additional information.";
                if (jobId > 0) {
                    mesg = "Import job " + jobId + " has been submitted successfully. Please view log for additional information.";
                }

                JOptionPane.showMessageDialog(mainFrame, mesg);
            } catch (MalformedURLException me) {
                me.printStackTrace();
                mainFrame.showExceptionMessage("The import job could not be submitted: \n" + me.getMessage());
            } catch (Exception e) {
                e.printStackTrace();
                mainFrame.showExceptionMessage("The import job could not be submitted: \n" + e.getMessage());
            } finally {
                // Frees the HTTP connection whether or not the request succeeded.
                if (mPost != null) {
                    mPost.releaseConnection();
                }
            }
        }//isCancelled   
    }
    
    /**
     * Writes target.zip in the working directory, replacing any earlier one. Entries use the bare
     * file name, so two files with the same name from different folders make the zip fail.
     * An IOException is thrown on as an unchecked exception.
     */
    public static File zipFiles(List<File> source) {
        // Copies each file through a 1024-byte buffer.
        byte[] buf = new byte[1024];
        String target = "target.zip";
        ZipOutputStream out = null;
        FileInputStream in = null;
        try {
            out = new ZipOutputStream(new FileOutputStream(target));
            for (int i = 0; i < source.size(); i++) {                
                in = new FileInputStream(source.get(i).getAbsolutePath());
                out.putNextEntry(new ZipEntry(source.get(i).getName()));
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
                out.closeEntry();
                in.close();
                in = null;
            }
            // Closing here completes the archive. The second close in finally then only covers the
            // error path.
            out.close();         
        } catch (IOException e) {
            throw new IllegalStateException("Cannot create the zip file: " + e.getMessage(), e);
        } finally {
            try {
                if (in != null) in.close();
            } catch (IOException e) {
            }
            try {
                if (out != null) out.close();
            } catch (IOException e) {
            }
        }
        return new File(target);
    }
    
    /**
     * Collects ID server connection details for the server job. The home connection params come
     * from JNLP, or from DatabaseConnection with the driver looked up in AM_PLATFORMS. The ID URL
     * comes from its params, or from a platform URL template. Failures after the driver lookup are
     * logged and return a partly filled or empty map.
     */
    public static Map<String, String> getIDDetailsMap() throws Exception {  
        String url = null;  
        Connection connection = null;
        PreparedStatement pStmt = null;
        ResultSet rSet = null;
        String idUserName = null;
        String idPwd = null;
        Map<String, String> idDbParamsMap = new HashMap<String, String>();
        ConnectionParams connParam = MetaStudio.getJNLPHomeConnectionParams(); 
        // Without JNLP params, the home params lack a driver name, which is looked up by platform
        // type and release. With no matching row, it stays null.
        if(connParam==null){  
            connParam = DatabaseConnection.getHomeParams();
            String driverName = null;
            Connection con = DatabaseConnection.getAmHomeConn().getConnection();
            PreparedStatement pstmt = null;
            ResultSet rset = null;
            try {
                    pstmt = con.prepareStatement(URL_FETCH_SQL);
                    pstmt.setString(1, connParam.getType());
                    pstmt.setString(2, connParam.getRelease());
                    rset = pstmt.executeQuery();
                    if (rset.next()) {
                            driverName = rset.getString("DRIVER_NAME");
                    }
            } catch (SQLException e) {
                    // Only this lookup failure is thrown to the caller; later failures are only
                    // logged.
                    throw new Exception("Cannot fetch home url", e);
            } finally {
                    // Closes only the statement and result set; the shared home connection stays
                    // open.
                    if(pstmt!=null)
                    pstmt.close();
                    if(rset!=null)
                    rset.close();
            }
            connParam.setDriverName(driverName);
        }
        // The driver sent as ID_DB_DRIVER is the home connection's driver, not one read from the
        // ID server params.
        String driver = connParam.getDriverName();
        try {
            ConnectionParams idConnParams = DatabaseConnection.getIdServerParams();
            String connUrl = idConnParams.getConnectionURL();
            idUserName = idConnParams.getUser();
            idPwd = idConnParams.getPassword() ;
            // A separate connection is opened from the home params. It is used for the URL lookup
            // and the Encryptor and is closed in finally.
            AMConnection conn = DatabaseConnection.makeConnection(connParam);
            if(null != conn) {
                connection = conn.getConnection();  
                // Without a configured URL, one is built from the platform's JDBC_URL template by
                // replacing $HOST, $PORT and $SID with the ID server's host, port and database
                // name.
                if(null == connUrl){
                    String host = idConnParams.getHost();
                    String port = idConnParams.getPort();
                    String sid = idConnParams.getDbName();
                    String type = idConnParams.getType();
                    String release = idConnParams.getRelease();
                    String idUrlQry = "select driver_name, jdbc_url from AM_PLATFORMS where PLATFORM_NAME = ? AND version = ?";
                        pStmt = connection.prepareStatement(idUrlQry);
                        pStmt.setString(1, type);
                        pStmt.setString(2, release);
                        rSet = pStmt.executeQuery();
                        // When several rows match, the last one's JDBC_URL is used.
                        while(rSet.next()){
                            url = rSet.getString("JDBC_URL");
                        }
                        connUrl = url;
                        // With no matching row, url stays null and this call throws, which the
                        // catch below logs, leaving the map empty.
                        if(url.contains("$HOST")){
                              connUrl = connUrl.replaceAll("\\$HOST", host);
                        }
                        if(url.contains("$PORT")){
                               connUrl = connUrl.replaceAll("\\$PORT", port);
                        }
                        if(url.contains("$SID")){
                               connUrl = connUrl.replaceAll("\\$SID", sid);
                        }
                }
                String encryptedPwd = null;
                // The password is encrypted using the home connection and
                // MetaStudio.FILE_ENCODING.
                Encryptor encrytor = new Encryptor(connection, MetaStudio.FILE_ENCODING);
                encryptedPwd = encrytor.encrypt(idPwd);
                idDbParamsMap.put("ID_DB_DRIVER", driver);
                idDbParamsMap.put("ID_DB_URL", connUrl);
                idDbParamsMap.put("ID_DB_USERNAME", idUserName);
                idDbParamsMap.put("ID_DB_PWD", encryptedPwd);
                // The plain password is also kept under ID_PASSWORD; runStandAloneImport does not
                // send this key.
                idDbParamsMap.put("ID_PASSWORD", idPwd);
                String idDisplay = null;
                // The profile name is shown when set; otherwise the resolved URL is shown.
                if(null != idConnParams.getProfileName()){
                    idDisplay = idConnParams.getProfileName();
                } else{
                    idDisplay = connUrl;
                }
                idDbParamsMap.put("ID_DISPLAY", idDisplay);
                idDbParamsMap.put("ID_DRIVER_DISPLAY", idConnParams.getDescription());
                idDbParamsMap.put("ID_DBTYPE", idConnParams.getType());
            }
        } catch(SQLException se){
            MetaLogging.info("Exception while retrieving the ID param values:"+se.getMessage());
        } catch (Exception e){
            MetaLogging.info("Exception occurred in getIDDetailsMap():"+e.getMessage());
        } finally {
            try {
                if(null != rSet)
                rSet.close();
                if(null != pStmt)
                pStmt.close();
                // Only the connection opened by makeConnection is closed, not the shared home
                // connection.
                if(null != connection)
                connection.close();
            } catch(Exception e){
             MetaLogging.info("Exception while closing staments & resultsets in getIDDetailsMap()..."+e.getMessage());   
            }
        }
        // A partial or empty map is returned instead of throwing when the steps after the driver
        // lookup fail.
        return idDbParamsMap;
}//for contact Id Server    
}
