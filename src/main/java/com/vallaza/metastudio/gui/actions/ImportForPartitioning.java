/*
 * Lets a user pick import options and then either loads the chosen files into the home database on
 * a background thread or submits them as a job to a remote import page over HTTP. The constructor
 * does all the work: it shows the options dialog, and the dialog's shared-data choice selects
 * either the local route (file chooser, then processSelectedFiles, then ImportThread) or
 * runStandAloneImport. ImportThread loads each XML file through MassLoaderForPartitioning on the
 * home connection and commits either per file or once at the end, as the dialog flags say. After
 * that it calls updateSequences to adjust ID sequences on the ID server. The remote route zips any
 * client files, adds the ID-schema connection details from getIDDetailsMap and shows the job id
 * parsed from the reply.
 */
package com.vallaza.metastudio.gui.actions;

import com.vallaza.amplatform.amconnection.AMConnection;
import com.vallaza.amplatform.encrypt.Encryptor;
import com.vallaza.amplatform.exception.AMException;
import com.vallaza.amplatform.logging.AMLogging;
import com.vallaza.metadata.imp.MassLoaderForPartitioning;
import com.vallaza.metastudio.MetaLogging;
import com.vallaza.metastudio.MetaReport;
import com.vallaza.metastudio.MetaStudio;
import com.vallaza.metastudio.db.ConnectionParams;
import com.vallaza.metastudio.db.DatabaseConnection;
import com.vallaza.metastudio.event.EventManager;
import com.vallaza.metastudio.gui.MetaMainFrame;
import com.vallaza.metastudio.gui.dialog.ImportProgressDlg;
import com.vallaza.metastudio.gui.dialog.ImportSubmitOptionsDlg;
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

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.MultipartPostMethod;
import org.apache.commons.httpclient.methods.multipart.FilePart;

/**
 * Shows the import options and a file open dialog, then imports the selected files.
 * 
 */
public abstract class ImportForPartitioning {
	

   private static final String FILE_DLG_TITLE = "Import XML File";
   /**
    * Set once by the constructor and used by every later step for status text, cursor and enable
    * changes, error messages and the progress dialog.
    */
   private MetaMainFrame mainFrame;
   /**
    * Both flags default to true and are copied from the options dialog only on the local route,
    * before ImportThread starts; run reads them to decide when to commit and whether a failed file
    * stops the loop.
    */
   private boolean isSingleFileCommit = true;
   private boolean isProceedAfterError = true;
   
   /**
    * Looks up a platform row by name and version; getIDDetailsMap binds the home connection's type
    * and release and reads only DRIVER_NAME from the first row.
    */
   private static final String URL_FETCH_SQL = 
		"SELECT DRIVER_NAME, JDBC_URL, PLATFORM_ID FROM AM_PLATFORMS " +
		"WHERE PLATFORM_NAME = ? AND VERSION = ?";
      
   /**
    * Shows the import options dialog and starts the chosen import.
    */
	protected ImportForPartitioning(MetaMainFrame mainFrame) {
		
		this.mainFrame = mainFrame;
		ImportSubmitOptionsDlg submitOptDlg =  new ImportSubmitOptionsDlg(mainFrame);
		
		// Option 1 selects runStandAloneImport; option 2 and any other value keep the local
		// file-chooser route, because the flag starts true and only 1 clears it.
		boolean continueEDMFlow = true;
		
		if (!submitOptDlg.isCanceled()) {
			
			if(submitOptDlg.getSharedOption() == 1){
				continueEDMFlow = false;
			}
			else if(submitOptDlg.getSharedOption() == 2){
				continueEDMFlow = true;
			}
			
			// The else branch of this test, not of the cancel check, is what calls
			// runStandAloneImport; a canceled dialog leads to no import at all.
			if(continueEDMFlow){
			
		     isSingleFileCommit = submitOptDlg.isSingleFileCommit();
		     isProceedAfterError = submitOptDlg.isProceedAfterError();
		     
		   	JFileChooser chooser = new JFileChooser();
		   	// Several files can be picked at once and no filter is set, so non-XML files get
		   	// through here and are rejected one by one inside ImportThread.
		   	chooser.setMultiSelectionEnabled(true);
		   	int returnVal = chooser.showOpenDialog(null);
		
		   	if (returnVal == JFileChooser.APPROVE_OPTION) {
		   		List<File> files = processSelectedFiles(chooser.getSelectedFiles());
		   		boolean isCancelled = false;
		   		// processSelectedFiles returns null after reporting missing entity files, and then
		   		// no dialog or thread is created; an empty selection still yields an empty list
		   		// and starts a thread with zero steps.
		   		if (files != null) {		   			
		   			ImportProgressDlg progressDlg = new ImportProgressDlg(mainFrame, files.size());
		   			ImportThread importProcess = new ImportThread(files, progressDlg);
		   			progressDlg.setImportPartitionThread(importProcess);
		   			importProcess.start();
		   		}
		   	}									
		} else {
			runStandAloneImport(submitOptDlg);
		}
		}
	}
   

	/**
	 * This method needs to be implemented by each client that extends this abstract class.
	 * @param fileName
	 * @param log
	 * @param amHomeConn
	 */
	protected abstract boolean callImport(String fileName, AMLogging log,
			AMConnection amHomeConn);
	
	protected abstract boolean callSecureImport(String fileName, AMLogging log, 
			AMConnection amHomeConn);
	
	protected abstract boolean callSubsetImport(String fileName, AMLogging log,
			AMConnection amHomeConn);
	
	 public static String getVersion() throws Exception {
	      return "6";
	   }
	 
	 /**
	  * Builds a comma-separated list of the names in xmlEntityFiles that entityFiles lacks, in
	  * xmlEntityFiles order. Example: entityFiles [A.xml] and xmlEntityFiles [A.xml, B.xml, C.xml]
	  * give "B.xml,C.xml," and then "B.xml,C.xml"; when nothing is missing the result is the empty
	  * string.
	  */
	 private String validateFileArchiveFiles(List<String> entityFiles, List<String> xmlEntityFiles){
		 String retValue = "";
		 for(String fileName : xmlEntityFiles){
			 if(!entityFiles.contains(fileName)){
				 retValue += fileName + ",";
			 }
		 }
		 
		 // Cuts the trailing comma left by the loop; skipped for an empty result, where
		 // lastIndexOf would return -1.
		 if(retValue != null && retValue.trim().length() > 0){
			 retValue = retValue.substring(0,retValue.lastIndexOf(","));
		 }
		 
		 return retValue;
		 
	 }
	 
	 /**
	  * Splits the selection into ordinary files, kept in selection order, and *_FileArchive.xml
	  * files. Each archive file needs a file named by its prefix plus .xml in the same selection;
	  * if any is missing the user sees the list of absent names and null is returned instead of a
	  * list.
	  */
	 private List<File> processSelectedFiles(File[] files) {
		 List<File> filesList = new ArrayList<File>();
		 List<File> xmlEntityFiles = new ArrayList<File>();
		 List<String> xmlEntityFileNames = new ArrayList<String>();
		 List<String> onlineArchiveFileNames = new ArrayList<String>();
		 
		 //The filter contains a hack to make sure the FileArchive xml files
		 //comes last in the file list and thus import runs last 
  	   
	     for (File f : files) {
	    	 
	    	 String fileName = f.getName();
	    	 if(fileName.endsWith("_FileArchive.xml")){
	    		 xmlEntityFiles.add(f);
	    		 
	    		 // Example: Orders_FileArchive.xml becomes Orders.xml. Only names are compared, so
	    		 // a file with that name from any folder satisfies the check.
	    		 String tempFileName = f.getName().substring(0,f.getName().lastIndexOf("_FileArchive.xml"));
				 tempFileName += ".xml";
				 xmlEntityFileNames.add(tempFileName);
	    	 }else{
	    		 
	    		 onlineArchiveFileNames.add(f.getName());
	    		 filesList.add(f);
	    	 }
	     }
	     
	     if(xmlEntityFiles.size() > 0){
        	 
        	String retValue = null;
         	
         	// retValue stays null only when every derived name is present; when containsAll fails,
         	// validateFileArchiveFiles always finds at least one absent name, so the method
         	// returns null.
         	if(!onlineArchiveFileNames.containsAll(xmlEntityFileNames)){
         		retValue = validateFileArchiveFiles(onlineArchiveFileNames,xmlEntityFileNames);
         	}
         	
         	if(retValue != null){
         		mainFrame.showErrorMessage("The following entity files are missing::"+retValue);
         		return null;
         	}
         	
         	// Appending at size() puts every archive file after every ordinary file, keeping their
         	// own selection order.
         	filesList.addAll(filesList.size(), xmlEntityFiles);
         }
     	
     	return filesList;
	 }
	 
   /**
    * Runs the local import on its own thread, one file per progress step. Its fields are set by
    * the constructor; stopAfterTable is the only state another thread changes while it runs.
    */
   public class ImportThread extends Thread {
      List<File> files;
      ImportProgressDlg progressDlg;
      /**
       * volatile so that a true value written through stopAfterTable() from another thread is seen
       * by run; it is checked once per file, after that file has been loaded, so the file in
       * progress still finishes.
       */
      volatile boolean stopAfterTable = false;

      ImportThread(List<File> files, ImportProgressDlg progressDlg) {
         this.files = files;
         this.progressDlg = progressDlg;
      }

      public void stopAfterTable() {
         stopAfterTable = true;
      }

      /**
       * Disables the frame and events, loads each file in order, commits per file or once at the
       * end, and then adjusts ID sequences when canUpdateSeq allows it. The finally block restores
       * the frame, cursor and events on every exit, including the early return on a user stop and
       * the handled errors.
       */
      public void run() {
    	 
    	 String currentFileName = "";
         try {
        	
        	 mainFrame.setWaitCursor();
        	 mainFrame.getStatusBar().setMsg("Importing data in progress...");
        	 mainFrame.setEnabled(false);

        	 // Step 1: disable the events
        	 EventManager.enableEvents(false);

            int counter = 1;
            
            AMLogging logger = null;
            //since there is no commit at the end when single file commit is used,
            //used to capture whether all files succeeded or not
            boolean allFilesPassed = true; //pass by default
            
            // In single-file mode this follows the last file: a committed success sets it and a
            // failure clears it. Example: A succeeds, B fails with proceed-after-error on, C
            // succeeds, so it ends true; had C failed it would end false although A was committed.
            boolean canUpdateSeq = false;//flag to indicate if Id sequences can be updated or not
            
            for (File file : files) {
            	 boolean result = true;
            	 currentFileName = file.getName();
            	 String importFilePath = file.getPath()+ currentFileName;
            	 // A new external report is created for each file, and the loader gets the one for
            	 // the current file.
            	 logger = MetaReport.createExternalReport("MetaStudio_XMLImport_");
            	 
            	 if(file.getName().endsWith(".xml")){
                	 
            		progressDlg.setStepInfo("Importing file " + currentFileName + "...");
            		// The loader works on the home connection's JDBC connection; what becomes
            		// permanent is decided by the commit and rollback calls below.
            		result = MassLoaderForPartitioning.loadFiles(file, DatabaseConnection.getAmHomeConn().getConnection(),logger);
            			
            	}else{
            		progressDlg.setStepInfo(currentFileName + " is invalid.It is not an xml file");
            		result = false;
            	}
            	
            	
                
                counter++;
                
            	// The rollback undoes only the current uncommitted work; in single-file mode
            	// earlier files are already committed and stay. The return skips the end-of-run
            	// commit and the sequence update, but the finally block still runs.
            	if (stopAfterTable) {
            		DatabaseConnection.getAmHomeConn().getConnection().rollback();
            		progressDlg.setStepInfo("Import stopped by user.");
            		mainFrame.getStatusBar().setMsg("Import stopped by user.");
                    return;
                 }

                 // Advances the progress count once per processed file, whether it passed or
                 // failed.
                 progressDlg.setNextStep();
                 
                 //process result
                 if(result) { //file success
                	 // Without single-file commit a success does nothing here; its changes wait
                	 // for the commit after the loop.
                	 if(isSingleFileCommit) {
                		DatabaseConnection.getAmHomeConn().commit();
                		canUpdateSeq = true;
                		progressDlg.setStepInfo("File " + currentFileName + " imported successfully");
                	 }
                 } else { //failure
                	 
                	 progressDlg.setStepInfo("File " + currentFileName + " import failed");
                	 canUpdateSeq = false;
                	 
                	 // The condition reduces to: stop unless single-file commit and
                	 // proceed-after-error are both on. In that one case the failed file is
                	 // reported and the loop moves to the next file; otherwise the loop breaks
                	 // after the message.
                	 if((isSingleFileCommit && !isProceedAfterError)
                			 				||
                		 !isSingleFileCommit) {
                		 
                		 allFilesPassed = false;
                		 
                		 mainFrame.showExceptionMessage("Exception occured during Import of " + currentFileName + ". Check error log for details");
                		 break;
                	 }
                 }
            }
            
            //it is used only if singleFileCommit is unchecked. 
            //in this case, the moment system encounters error in any file, it stops the process
            if(!isSingleFileCommit) {
            	
            	// Only the all-or-nothing mode reads allFilesPassed: either the work of every file
            	// is committed together, or all of it is rolled back.
            	if(allFilesPassed) {
            		DatabaseConnection.getAmHomeConn().commit();
            		canUpdateSeq = true;
            		
            	} else {
        		  DatabaseConnection.getAmHomeConn().getConnection().rollback();
        		  progressDlg.setStepInfo("No changes were saved.Please correct errors and run import again");
        		  canUpdateSeq = false;
            	}
            }
            
          
            mainFrame.getStatusBar().setMsg("Import Completed");   
            
            //update the sequence after import completition
            System.out.println("canUpdateSeq="+canUpdateSeq);
            if(canUpdateSeq) {
            	String sharedMsg = EdmResourceBundle.getMessage("shared_data");
                String componentMsg = EdmResourceBundle.getMessage("component_data");
                
                // Each resource message is a comma-separated list of TABLE#PKCOLUMN#SEQUENCE
                // entries, which updateSequences splits further; shared entries are handled before
                // component entries.
                String[] sharedData = getDetails(sharedMsg,",");
                String[] componentData = getDetails(componentMsg,",");
               
                updateSequences(sharedData);
                updateSequences(componentData);
            	
            }
            progressDlg.setStepInfo("Done.");
            EventManager.enableEvents(true);
         } catch (OutOfMemoryError e) {
            // The file list is dropped before the message is shown, so its references can be
            // collected.
            files = null;
            mainFrame.showExceptionMessage("MetaStudio cannot complete this import operation \nbecause there is not enough memory available. \nEither increase the memory available (by changing Java's Xmx setting), or mine fewer tables.");
          
         } catch (Exception e) {
        	 MetaLogging.error(getClass(), "run", e.getMessage() + "\n" + AMException.getStackTrace(e));
        	 e.printStackTrace();
        	 mainFrame.showExceptionMessage("Exception occurred during Import: \n" + e.getMessage());
         
         } finally {
            // Runs on every path, so the frame is re-enabled and events are switched back on even
            // after an error or a user stop.
            progressDlg.setComplete();
            EventManager.enableEvents(true);
            mainFrame.setEnabled(true);
            mainFrame.setDefaultCursor();
         }
      }
   }
   
   /**
    * StringTokenizer treats each character of splitChar as a delimiter and skips empty tokens, so
    * the array has exactly countTokens() slots. Examples: "T#ID#T_S" with "#" gives three items,
    * "a,,b" with "," gives two, and an empty string gives an empty array.
    */
   public String[] getDetails(String shared, String splitChar){
       StringTokenizer tok = new StringTokenizer(shared, splitChar);
       String[] data = new String[tok.countTokens()];
       int n = 0;
       while (tok.hasMoreElements())  {
           data[n] = (String)tok.nextElement();
           n++;
       }
       return data;
   }   
   
   /**
    * For each TABLE#PKCOLUMN#SEQUENCE entry, reads the minimum key on the ID server connection and
    * hands it to the Oracle or DB2 check, then commits that connection. An error in one entry is
    * shown and the loop goes on; types other than ORACLE and DB2_ADAPTER get only the commit.
    */
   public void updateSequences(String[] sData){
	   AMConnection conn = null;
	   for(int i=0;i< sData.length;i++){
		   String str = sData[i];
		   
		   // The split and the three index reads sit outside the try: an entry with fewer than
		   // three tokens throws ArrayIndexOutOfBoundsException, which ends this loop and reaches
		   // the catch in ImportThread.run.
		   String[] metaData = getDetails(str,"#");
		   String tableName = metaData[0];
		   String pkColumn = metaData[1];
		   String seqName = metaData[2];
		   
		   System.out.println("TABLE:" + tableName);
		   System.out.println("PKCOLUMN:" + pkColumn);
		   System.out.println("SEQUENCE:" + seqName);
		   
		   // Example: entry T#ID#T_S gives SELECT MIN(ID) FROM T, checked against sequence T_S.
		   String idSql = "SELECT MIN("+pkColumn+") FROM "+tableName;
		   
		   try{
			   String connetionDbType = DatabaseConnection.getIdServerDbType();
			   conn = DatabaseConnection.getAmIdServerConn();
			   
			   if(connetionDbType.equals("ORACLE")){
				   
				   checkSeqForOracle(conn,idSql,seqName);
			   }else if(connetionDbType.equals("DB2_ADAPTER")){
				   
				   checkSeqForDb2(conn,idSql,seqName);
			   }
			   
		   }catch(Exception e){
			   e.printStackTrace();
			   mainFrame.showExceptionMessage("Exception occurred while updating the sequences: \n" + e.getMessage());
		   }finally{
			   
			   // This commit runs for every entry, even after an error; its own failure is shown
			   // separately and does not stop the loop.
			   try {
				   conn.commit();
			   } catch (Exception se) {
				   mainFrame.showExceptionMessage("Exception occurred while committing the sequences: \n" + se.getMessage());
			   }
		   }
		   
	   }
   }
   
   
   
   /**
    * Acts only when the smallest key is negative; a zero or positive minimum, an empty table (JDBC
    * returns 0 for a NULL MIN) or a query error (getId then returns 0) leaves the sequence
    * untouched. For -1 only a NEXTVAL is run. Otherwise the step is set to the minimum, one
    * NEXTVAL applies it, and the step is reset. Example: minimum -500 sets INCREMENT BY -500,
    * NEXTVAL moves the sequence 500 down, then the step becomes -1, or +1 for the names listed
    * below.
    */
   public void checkSeqForOracle(AMConnection conn, String idSql, String seqName) {
	   String alterSeqSql = null;
	   String alterSeqSql2 = null;
	   String seqNextValSql = null;
	   
	   long colId = getId(conn, idSql);
	   
	   //check for Id sequence
	   if(colId < 0) {
		   
		   if(colId != -1) {
		   
			   // Concatenating the negative long yields text such as INCREMENT BY -500.
			   alterSeqSql = "ALTER SEQUENCE "+seqName + " INCREMENT BY " + colId; 
			   seqNextValSql = "SELECT " + seqName + ".NEXTVAL FROM DUAL";
			   
			 //sequences like 'XA_DEFN_ENTITY_S' increments by 1 in this case
	   			if(seqName.equals("XA_DEFN_ENTITY_S") ||
	   				seqName.equals("XA_DEFN_ENTITY_PARAM_VALUES_S") ||
	   				seqName.equals("XA_DEFN_RESTORE_JOB_S") ||
	   				seqName.equals("XA_DEFN_RESTORE_TXN_S") ||
	   				seqName.equals("XA_DEFN_RESTORE_TXN_PARAMS_S") ||
	   				seqName.equals("XA_DEFN_RETIRE_ATTR_S") ||
	   				seqName.equals("XA_ENTITY_POLICY_S") ||
	   				seqName.equals("XA_GC_DETAIL_REPORT_S") ||
	   				seqName.equals("XA_GC_ORG_REPORT_S") ||
	   				seqName.equals("XA_GC_ORG_RULE_REPORT_S") ||
	   				seqName.equals("XA_GC_REPORT_S") ||
	   				seqName.equals("XA_GC_ROWCOUNT_REPORT_S") ||
	   				seqName.equals("XA_JOB_ENTITY_PARAM_VALUES_S") ||
	   				seqName.equals("XA_POLICY_S") ||
	   				seqName.equals("XA_STEP_ROWCOUNT_REPORT_S") ||
	   				seqName.equals("AM_META_CONSTRAINT_PRODUCTS_S") ||
	   				seqName.equals("AM_META_DISABLE_TRIGGERS_S") ||
	   				seqName.equals("AM_META_TABLE_TAGS_S") ||
	   				seqName.equals("AM_META_TRIGGERS_S")
	   				) {
	   				
	   				// The sequences named in the condition get their step reset to +1; every other
	   				// sequence keeps counting downward by 1.
	   				alterSeqSql2 = "ALTER SEQUENCE "+seqName + " INCREMENT BY +1";
	   			
	   			} else {
	   				
	   				alterSeqSql2 = "ALTER SEQUENCE "+seqName + " INCREMENT BY -1";
	   			}
		   }
		   else {
			   seqNextValSql = "SELECT " + seqName + ".NEXTVAL FROM DUAL";
		   }
		   
		   // With ORACLE, commitSeq runs the statements without commits of its own; the commit
		   // comes from updateSequences afterwards.
		   commitSeq(conn,alterSeqSql, seqNextValSql, alterSeqSql2, "ORACLE");
		   
	   }
   }
   
   /**
    * Same decision as checkSeqForOracle with DB2's NEXTVAL FOR syntax, but commitSeq is told DB2,
    * which adds a NEXTVAL before the first ALTER and commits after each step; for a minimum of -1
    * the NEXTVAL therefore runs twice.
    */
   public void checkSeqForDb2(AMConnection conn,String idSql, String seqName) {
	    String alterSeqSql = null;
		String alterSeqSql2 = null;
		String seqNextValSql = null;
		  
		long colId = getId(conn,idSql);
		  
		   //check for Id sequence
		   if(colId < 0) {
			   
			   if(colId != -1) {
			   
				   alterSeqSql = "ALTER SEQUENCE "+ seqName + " INCREMENT BY " + colId; 
				   seqNextValSql = "SELECT NEXTVAL FOR " + seqName + " FROM SYSIBM.SYSDUMMY1";
				   
				   //sequences like 'XA_DEFN_ENTITY_S' increments by 1 in this case
		   			if(seqName.equals("XA_DEFN_ENTITY_S") ||
		   				seqName.equals("XA_DEFN_ENTITY_PARAM_VALUES_S") ||
		   				seqName.equals("XA_DEFN_RESTORE_JOB_S") ||
		   				seqName.equals("XA_DEFN_RESTORE_TXN_S") ||
		   				seqName.equals("XA_DEFN_RESTORE_TXN_PARAMS_S") ||
		   				seqName.equals("XA_DEFN_RETIRE_ATTR_S") ||
		   				seqName.equals("XA_ENTITY_POLICY_S") ||
		   				seqName.equals("XA_GC_DETAIL_REPORT_S") ||
		   				seqName.equals("XA_GC_ORG_REPORT_S") ||
		   				seqName.equals("XA_GC_ORG_RULE_REPORT_S") ||
		   				seqName.equals("XA_GC_REPORT_S") ||
		   				seqName.equals("XA_GC_ROWCOUNT_REPORT_S") ||
		   				seqName.equals("XA_JOB_ENTITY_PARAM_VALUES_S") ||
		   				seqName.equals("XA_POLICY_S") ||
		   				seqName.equals("XA_STEP_ROWCOUNT_REPORT_S") ||
		   				seqName.equals("AM_META_CONSTRAINT_PRODUCTS_S") ||
		   				seqName.equals("AM_META_DISABLE_TRIGGERS_S") ||
		   				seqName.equals("AM_META_TABLE_TAGS_S") ||
		   				seqName.equals("AM_META_TRIGGERS_S")
		   				) {
		   				
		   				alterSeqSql2 = "ALTER SEQUENCE "+seqName + " INCREMENT BY +1";
		   			
		   			} else {
		   				
		   				alterSeqSql2 = "ALTER SEQUENCE "+seqName + " INCREMENT BY -1";
		   			}
			   }
			   else {
				   seqNextValSql = "SELECT NEXTVAL FOR " + seqName + " FROM SYSIBM.SYSDUMMY1";
			   }
			   
			   commitSeq(conn,alterSeqSql, seqNextValSql, alterSeqSql2, "DB2");
			   
		   }
   }
   
   /**
    * Keeps the first column of the last row read, as a long; 0 is returned when there are no rows,
    * when the value is SQL NULL, or when the query fails, in which case the error is shown to the
    * user first.
    */
   public long getId(AMConnection conn,String idSql) {
	   
	   	  System.out.println("idsql="+idSql);
	      PreparedStatement pstId = null;
	      ResultSet rs = null;
	      long id = 0;
	      
	      try {
	    	  
	    	  pstId = conn.getConnection().prepareStatement(idSql);
	          rs = pstId.executeQuery();
	          
	          while ( rs.next() ){
	             id = rs.getLong(1);
	             System.out.println("idsql="+idSql+" id: "+id);
	          }
	      } catch(Exception e) {
	    	  mainFrame.showExceptionMessage("Exception occurred while getting the min(id) for updating the sequence: \n" + e.getMessage());
	      } finally {
	    	  
	    	  try {
		          if (rs != null)  rs.close();
		          if (pstId != null)  pstId.close();
	    	  } catch (Exception e) {
	    		  e.printStackTrace();
	    	  }
	      }
	      
	      return id;
   }
   
   /* Runs the given sequence statements in order; for DB2 a nextval is fetched first
   and every step is committed immediately. */
   public void commitSeq(AMConnection conn,String alterSeqSql, String seqNextValSql, String alterSeqSql2, String dbType) {
	      System.out.println("commit sequence for db2...");
	      System.out.println("alterseqsql "+alterSeqSql);
	      System.out.println("seqNextValSql "+seqNextValSql);
	      System.out.println("alterSeqSql2 "+alterSeqSql2);
	      
	      PreparedStatement pstSeq1 = null;
	      PreparedStatement pstSeq2 = null;
	      PreparedStatement pstSeq3 = null;
	      
	      // Order matters: the first ALTER must run before the NEXTVAL so that NEXTVAL moves the
	      // sequence by the new step, and the second ALTER must follow so the large step is used
	      // once. A null statement is skipped, which is how the -1 case runs only NEXTVAL.
	      try
	      {
	    	  // This statement is closed here, and pstSeq2 is then reused for the later NEXTVAL,
	    	  // which the finally block closes.
	    	  if(dbType.equalsIgnoreCase("DB2")) {
	    		if(null != seqNextValSql) {
	    			pstSeq2 = conn.getConnection().prepareStatement(seqNextValSql);
					pstSeq2.executeQuery();
					pstSeq2.close();
					
					//commit immediately for DB2
			      	conn.commit();
	    		}
	    	  }
	    	  
	    	  //first step is to alter the sequence increment by the min id
	    	  if(null != alterSeqSql) {
	    		  pstSeq1 = conn.getConnection().prepareStatement(alterSeqSql);
			      pstSeq1.executeUpdate();
			      
			      if(dbType.equalsIgnoreCase("DB2")) {
			      	//commit immediately for DB2
			      	conn.commit();
			      }
	    	  }
	    	  
	    	  //next step is to get the nextval for the sequence
	    	  if(null != seqNextValSql) {
	    		  pstSeq2 = conn.getConnection().prepareStatement(seqNextValSql);
			      pstSeq2.executeQuery();
			      
			      //commit immediately for DB2
			      if(dbType.equalsIgnoreCase("DB2")) {
			      	conn.commit();
			      }
	    	  }
	    	  
	    	  //the third step is to alter the sequence to increment by -1 or +1
	    	  if(null != alterSeqSql2) {
	    		  pstSeq3 = conn.getConnection().prepareStatement(alterSeqSql2);
			      pstSeq3.executeUpdate();
			      
			      //commit immediately for DB2
			      if(dbType.equalsIgnoreCase("DB2")) {
			      	conn.commit();
			      }
	    	  }
	          
	      } catch(Exception e) {
	    	  // A failing step is shown and the steps after it are skipped; steps already
	    	  // committed for DB2 stay in effect.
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
	      }
   }
	   
	   /**
	    * Sends the import to a server page instead of loading locally. Files picked in the dialog
	    * are zipped and uploaded, or only the folder name is sent with FILES_ON_CLIENT set to No,
	    * together with the commit options and the ID-schema connection details; the job id parsed
	    * from the reply is shown to the user.
	    */
	   private void runStandAloneImport(ImportSubmitOptionsDlg submitOptDlg) {
		   if (!submitOptDlg.isCanceled()) {
			   MultipartPostMethod mPost = null;
			   
			try {
				
				
				String connectionURL = MetaStudio.EDM_URL;
				if(connectionURL != null && connectionURL.trim().length() > 0){
					// Keeps the part of EDM_URL before "RunEdm.jsp" as the base for
					// MainTestImport.jsp. If that text is absent, indexOf returns -1 and substring
					// throws, which the catch below reports to the user.
					connectionURL = connectionURL.substring(0, connectionURL.indexOf("RunEdm.jsp"));
					System.out.println("URL value is"+connectionURL.trim());
				}
				HttpClient client = new HttpClient();
				mPost = new MultipartPostMethod(connectionURL+ "MainTestImport.jsp?");
				// The connection timeout is in milliseconds, so 8000 is eight seconds.
				client.setConnectionTimeout(8000);
				
				List<File> filesToImport = submitOptDlg.getFilesToImport();
				
				// Files chosen in the dialog take precedence over the folder; when there are none
				// and the folder is blank, neither FILES_ON_CLIENT nor IMPORT_FOLDER_NAME is sent.
				if(filesToImport != null && filesToImport.size() > 0){
					
					File targetZip = zipFiles(filesToImport);
					
					//add datafile
					System.out.println("file path:"+targetZip.getAbsolutePath());
					// The upload part is named target.zip; its content type comes from the
					// activation file-type map, based on the file name.
					mPost.addPart(new FilePart("target.zip", targetZip, new MimetypesFileTypeMap().getContentType(targetZip),"UTF-8"));
					
					//Add other parameters
					mPost.addParameter("FILES_ON_CLIENT", "Yes");
					mPost.addParameter("IMPORT_FOLDER_NAME", submitOptDlg.getFolderLocation());
				
				}else if(submitOptDlg.getFolderLocation() != null && submitOptDlg.getFolderLocation().trim().length() > 0 ){
					
					mPost.addParameter("IMPORT_FOLDER_NAME", submitOptDlg.getFolderLocation());
					mPost.addParameter("FILES_ON_CLIENT","No");
				}
				
				mPost.addParameter("IMPORT_SINGLE_COMMIT", submitOptDlg.isSingleFileCommit()?"Yes":"No");
				mPost.addParameter("IMPORT_PROCEED_ON_ERROR", submitOptDlg.isProceedAfterError()?"Yes":"No");
				
				//Add the ID schema params
				Map<String,String> idDbMap =  getIDDetailsMap();
				
				// If getIDDetailsMap logged an error part way, the keys it never put come back as
				// null here.
				mPost.addParameter("ID_DB_DRIVER", idDbMap.get("ID_DB_DRIVER"));
				mPost.addParameter("ID_DB_URL", idDbMap.get("ID_DB_URL"));
				mPost.addParameter("ID_DB_USERNAME", idDbMap.get("ID_DB_USERNAME"));
				mPost.addParameter("ID_DB_PWD", idDbMap.get("ID_DB_PWD"));
				
				client.executeMethod(mPost);
				System.out.println("statusLine>>>" + mPost.getStatusLine());
				String response = mPost.getResponseBodyAsString();
				System.out.println(response);
				
				String line = null;
				
				int jobId = 0;
				// Parses replies shaped like JOBID:42 by taking the second ':'-separated token of
				// the trimmed body. Example: "JOBID:42" gives 42, while "JOBID: 42" throws
				// NumberFormatException on the leading space, which is printed and leaves jobId at
				// 0.
				if(response.contains("JOBID")){
					try {
					    StringTokenizer st = new StringTokenizer(response.trim(),":");
					    if(st.hasMoreTokens()) {
					    	st.nextToken();
					    }
					    if(st.hasMoreTokens()) {
					    	String jobNumber = st.nextToken();
					    	if(jobNumber != null){
					    		jobId =Integer.parseInt(jobNumber);
					    	}
					    }
					} catch(NumberFormatException ne){
						System.out.println(ne.getMessage());
					} catch(NoSuchElementException nsuche){
						System.out.println(nsuche.getMessage());
					}
				}
				
				String mesg = "The import job has been submitted, but we are unable to retrieve the job id. Please view log for additional information.";
				// Zero or a negative id falls back to the message without a job number.
				if(jobId > 0){
					mesg = "Import job "+jobId+" has been submitted successfully. Please view log for additional information.";
				}
				
				JOptionPane.showMessageDialog(mainFrame,mesg);
				
			   } catch (MalformedURLException me) {
		     		me.printStackTrace();
		     		mainFrame.showExceptionMessage("The import job could not be submitted: \n" + me.getMessage());
			   } catch (Exception e) {
				    e.printStackTrace();
				    mainFrame.showExceptionMessage("The import job could not be submitted: \n" + e.getMessage());
			   } finally {
				    // Releasing here frees the HTTP connection on success and after every caught
				    // error.
				    if (mPost != null) {
				    	mPost.releaseConnection();
				    }
			   } 
		   }
		}	
	   
	   /**
	    * Copies each source file into one ZIP entry named by the file's own name, without its
	    * folder, through a 1024-byte buffer. Two sources with the same name make putNextEntry
	    * throw a ZipException, which is an IOException and so surfaces as the
	    * IllegalStateException below.
	    */
	   public static File zipFiles(List<File> source){
		   
		   byte[] buf = new byte[1024];
				    
				    // Written to the working directory under a fixed name, so each call overwrites
				    // the previous archive. An IOException is thrown on as an unchecked
				    // exception.
				    String target = "target.zip";
				    ZipOutputStream out = null;
				    FileInputStream in = null;
					try {
						out = new ZipOutputStream(new FileOutputStream(target));
					for (int i=0; i<source.size(); i++) {
						in = new FileInputStream(source.get(i).getAbsolutePath());
														
				        // Add ZIP entry to output stream.
				        out.putNextEntry(new ZipEntry(source.get(i).getName()));
				        
				        // Transfer bytes from the file to the ZIP file
				        int len;
				        // read returns -1 at end of file, which ends the copy for this entry.
				        while ((len = in.read(buf)) > 0) {
				            out.write(buf, 0, len);
				        }
				    
				        // Complete the entry
				        out.closeEntry();
				        in.close();
				        in = null;
					}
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
	    * Collects the ID-schema connection details that runStandAloneImport posts. Home parameters
	    * come from the JNLP launch when present, otherwise from DatabaseConnection with the driver
	    * looked up in AM_PLATFORMS; a new connection made from them builds a missing ID URL and
	    * encrypts the password, and is closed at the end. Only the driver lookup throws; later
	    * errors are logged at info level and the entries put so far are returned, possibly none.
	    */
	   public static Map<String,String > getIDDetailsMap() throws Exception{
			String url =  null;
		  	Connection connection = null;
		  	PreparedStatement pStmt = null;
		  	ResultSet rSet = null;	
		  	
			String idUserName = null;
			String idPwd = null;
			Map<String,String> idDbParamsMap = new HashMap<String,String>();
			
			
			ConnectionParams connParam = MetaStudio.getJNLPHomeConnectionParams();
			if(connParam == null){
				connParam = DatabaseConnection.getHomeParams();
				
				String driverName = null;
				Connection con = DatabaseConnection.getAmHomeConn().getConnection();
			 	PreparedStatement pstmt = null;
			  	ResultSet rset = null;
			  	try {
			  	
			  		// Binds the home type as PLATFORM_NAME and its release as VERSION; only the
			  		// first row is read, and with no match the driver name is set to null.
			  		pstmt = con.prepareStatement(URL_FETCH_SQL);
			  		pstmt.setString(1, connParam.getType());
			  		pstmt.setString(2, connParam.getRelease());
				  		
			  		rset = pstmt.executeQuery();
			  		if(rset.next()) {
			  			driverName = rset.getString("DRIVER_NAME");
			  		}
				  		
			  	} catch(SQLException e) {
			  		// This is the one failure passed to the caller, wrapped in a checked
			  		// Exception; runStandAloneImport then reports the submission as failed.
			  		throw new Exception("Cannot fetch home url",e);
			  	} finally {
			  		if (pstmt != null)
			  			pstmt.close();
			  		if (rset != null)
			  			rset.close();
			  	}
				
				connParam.setDriverName(driverName);
			}
		  
			// ID_DB_DRIVER is filled from this home driver name, not from the ID server
			// parameters.
			String driver = connParam.getDriverName();	
			  
			try {
				ConnectionParams idConnParams = DatabaseConnection.getIdServerParams();
				String connUrl = idConnParams.getConnectionURL();
				idUserName = idConnParams.getUser();
				idPwd = idConnParams.getPassword();
				
				// With a null connection nothing below runs and the map stays empty.
				AMConnection conn = DatabaseConnection.makeConnection(connParam);
				if(null !=  conn) {
					connection = conn.getConnection();
					
					// With no stored URL, the ID server's platform template is read from
					// AM_PLATFORMS and its $HOST, $PORT and $SID markers are filled from the ID
					// parameters. The last matching row wins; with no row, url stays null and the
					// contains call throws, which the generic catch logs.
					if(null == connUrl) {
						   
						   //if empty URL then form it using AM_PLATFORMS reference table
						   String host = idConnParams.getHost();
						   String port = idConnParams.getPort();
						   String sid = idConnParams.getDbName();
						   String type = idConnParams.getType(); 
						   String release = idConnParams.getRelease();
						  
						   //get url from AM_PLATFORMS
						   String idUrlQry = "select driver_name, jdbc_url from AM_PLATFORMS where " +
											 "PLATFORM_NAME = ? AND version = ?"; 
						   pStmt = connection.prepareStatement(idUrlQry);
						   pStmt.setString(1, type);
						   pStmt.setString(2,release);
						   rSet = pStmt.executeQuery();
						   while (rSet.next()) {
							   url = rSet.getString("JDBC_URL");
						   }
						   
						   //replace the placeholders in $host, $port, $SID and assign the url
						   connUrl = url;
						   
						   // replaceAll reads its first argument as a regex, hence the escaped $,
						   // and also gives $ and backslashes in the replacement value a special
						   // meaning.
						   if(url.contains("$HOST")) {
							   connUrl = connUrl.replaceAll("\\$HOST", host);
						   }
						   
						   if(url.contains("$PORT")) {
							   connUrl = connUrl.replaceAll("\\$PORT", port);
						   }   
						   
						   if(url.contains("$SID")) {
							   connUrl = connUrl.replaceAll("\\$SID", sid);
						   }
					} 
					// ID_DB_PWD holds the encrypted form and ID_PASSWORD the value as read;
					// runStandAloneImport posts only the four ID_DB_ keys.
					String encryptedPwd = new Encryptor(connection, MetaStudio.FILE_ENCODING).encrypt(idPwd);
					
					idDbParamsMap.put("ID_DB_DRIVER", driver);
					idDbParamsMap.put("ID_DB_URL", connUrl);
					idDbParamsMap.put("ID_DB_USERNAME", idUserName);
					idDbParamsMap.put("ID_DB_PWD", encryptedPwd);
					idDbParamsMap.put("ID_PASSWORD", idPwd);

					String idDisplay = null;
					 // ID_DISPLAY falls back to the URL, which may be the one built from the
					 // template above.
					 if(null != idConnParams.getProfileName()) {
						 
						 //profile name is provided for the ID schema
						 idDisplay = idConnParams.getProfileName();
						 
					 }  else {
						 
						 //profile name is not provided for the ID schema 
						 //so take url 
						 idDisplay = connUrl;
					 }
					 idDbParamsMap.put("ID_DISPLAY", idDisplay);
					 idDbParamsMap.put("ID_DRIVER_DISPLAY", idConnParams.getDescription());
					 idDbParamsMap.put("ID_DBTYPE", idConnParams.getType());
					
				}
			 } catch (SQLException se) {
				 MetaLogging.info("Exception while retrieving the ID param values:" + se.getMessage());
			 	}
			  catch(Exception e) {
				  MetaLogging.info("Exception occurred in getIDDetailsMap():" + e.getMessage());
				  
			  } finally {
				 try{
					  // Closes the result set, statement and the connection made above; a failure
					  // is logged and skips the closes after it.
					  if(null != rSet)
						  rSet.close();
					  if(null != pStmt)
						  pStmt.close();
					  if(null != connection)
						  connection.close();
				  }catch (Exception e) {
					  MetaLogging.info("Exception while closing staments & resultsets in getIDDetailsMap()..." + e.getMessage());
				}
			  } 
		  
		  return idDbParamsMap;
		}
}
