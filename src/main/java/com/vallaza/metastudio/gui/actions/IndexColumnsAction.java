/*
 * Submits index-column export and import jobs for one product family version to a web application
 * as multipart HTTP POSTs, using Apache Commons HttpClient. Both methods derive the base address
 * from EDM_URL and send the version's id and name as form parameters; the import also attaches the
 * chosen file. Each then looks for JOBID in the response body and tells the user in a message
 * dialog whether a job number was obtained. The frame and version are fixed at construction and
 * shared by both calls.
 */
package com.vallaza.metastudio.gui.actions;

import com.vallaza.metastudio.MetaStudio;
import com.vallaza.metastudio.gui.MetaMainFrame;
import com.vallaza.metastudio.model.am.ProductFamilyVersion;

import java.io.File;
import java.net.MalformedURLException;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import javax.activation.MimetypesFileTypeMap;
import javax.swing.JOptionPane;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.MultipartPostMethod;
import org.apache.commons.httpclient.methods.multipart.FilePart;

public class IndexColumnsAction {

	private static final String FILE_DLG_TITLE = "Import XML File";
    private MetaMainFrame mainFrame;
    /**
     * A null version makes either request end in the error dialog, since getId is called on it
     * inside the try.
     */
    private ProductFamilyVersion pfv;   
    private boolean isSingleFileCommit = true;
    private boolean isProceedAfterError = true;

    private static final String URL_FETCH_SQL = "SELECT DRIVER_NAME, JDBC_URL, PLATFORM_ID FROM AM_PLATFORMS WHERE PLATFORM_NAME = ? AND VERSION = ?"; 
    
    public IndexColumnsAction(MetaMainFrame mainFrame, ProductFamilyVersion pfv) {
        this.mainFrame = mainFrame;
        this.pfv = pfv;
    }

    
    public void runStandAloneExport(){
		   // Declared outside the try so the finally block can release the connection even if the
		   // request fails.
		   MultipartPostMethod mPost = null;
		   try
		   {				
			String connectionURL = MetaStudio.EDM_URL;
			if(connectionURL!=null && connectionURL.trim().length()>0){
				// Cuts EDM_URL just before jsp/RunEdm.jsp so the application root prefixes
				// indexColumns.htm.
				connectionURL = connectionURL.substring(0, connectionURL.indexOf("jsp/RunEdm.jsp"));
				System.out.println("URL value is"+connectionURL.trim());
			}	
			
			//MultiPartPost using Apache common http client.
			HttpClient client = new HttpClient();
			mPost = new MultipartPostMethod(connectionURL+"indexColumns.htm?action=exportIndexColumns");  
			// Limits connection setup to 8000 milliseconds.
			client.setConnectionTimeout(8000);
			//Parameters for exporting.
			mPost.addParameter("pfvId",pfv.getId() + "");
			mPost.addParameter("pfvName",pfv.getName() + "");
			client.executeMethod(mPost);
			System.out.println("statusLine>>>" + mPost.getStatusLine());
			String response = mPost.getResponseBodyAsString();
			System.out.println(response);
			String line = null;
			int jobId=0;
			// The whole trimmed body is split on colons and its second token parsed, so a body of
			// status ok JOBID:17 gives 17; text after a second colon is ignored, and a non-numeric
			// token leaves jobId at 0.
			if(response.contains("JOBID"))
			{
				try{
					StringTokenizer st = new StringTokenizer(response.trim(), ":");
					if (st.hasMoreTokens())
					{
						st.nextToken();//skip the label token
						if (st.hasMoreTokens())
						{
							String jobNumber = st.nextToken();
							if(jobNumber!=null){
								jobId = Integer.parseInt(jobNumber);
							}
						}
					}	
				}catch (NumberFormatException ne){
					System.out.println(ne.getMessage());
				}catch (NoSuchElementException nsuche){
					System.out.println(nsuche.getMessage());
				}
			}
			String mesg="The export job has been submitted, but we are unable to retrieve the job id. Please view log for additional information.";	
			if (jobId>0){
				mesg="Export job "+ jobId + " has been submitted successfully. Please view log for additional information.";				
			}
			JOptionPane.showMessageDialog(mainFrame,mesg);
		   }
		   catch (MalformedURLException me)
			{
				// A malformed URL is only printed to the console; unlike other failures, it shows
				// the user no dialog.
				me.printStackTrace();
			}
			catch (Exception e)
			{
				e.printStackTrace();
				JOptionPane.showMessageDialog(mainFrame,"The export job could not be submitted: " + e.getMessage());
			}
			finally
			{
				if (mPost != null) {
					// Returns the connection to HttpClient whether or not the request succeeded.
					mPost.releaseConnection();
				}
			}
	    	
	  }  
	  
	  
	  /**
	   * Follows the same flow as the export, but posts to the importIndexColumns action with the
	   * file attached.
	   */
	  public void runStandAloneImport(File importFile){
		   MultipartPostMethod mPost = null;
		   try
		   {				
			String connectionURL = MetaStudio.EDM_URL;
			if(connectionURL!=null && connectionURL.trim().length()>0){
				connectionURL = connectionURL.substring(0, connectionURL.indexOf("jsp/RunEdm.jsp"));
				System.out.println("URL value is"+connectionURL.trim());
			}	
			
			//MultiPartPost using Apache common http client.
			HttpClient client = new HttpClient();
			mPost = new MultipartPostMethod(connectionURL+"indexColumns.htm?action=importIndexColumns");  
			client.setConnectionTimeout(8000);
		    // Attaches the file under the part name import.csv, with a content type guessed from
		    // its file name and UTF-8 as the charset; its absolute client-side path is also sent
		    // as a parameter.
		    mPost.addPart(new FilePart(
		    		"import.csv", 
		    		importFile, 
		    		(new MimetypesFileTypeMap()).getContentType(importFile), 
		            "UTF-8"));
			//Parameters for importing.
			mPost.addParameter("pfvId",pfv.getId() + "");
			mPost.addParameter("pfvName",pfv.getName() + "");
			mPost.addParameter("importFileAbsolutePath",importFile.getAbsolutePath());
			client.executeMethod(mPost);
			System.out.println("statusLine>>>" + mPost.getStatusLine());
			String response = mPost.getResponseBodyAsString();
			System.out.println(response);
			String line = null;
			int jobId=0;
			// Job id extraction matches the export method: the second colon-separated token of the
			// trimmed body.
			if(response.contains("JOBID"))
			{
				try{
					StringTokenizer st = new StringTokenizer(response.trim(), ":");
					if (st.hasMoreTokens())
					{
						st.nextToken();//skip the label token
						if (st.hasMoreTokens())
						{
							String jobNumber = st.nextToken();
							if(jobNumber!=null){
								jobId = Integer.parseInt(jobNumber);
							}
						}
					}	
				}catch (NumberFormatException ne){
					System.out.println(ne.getMessage());
				}catch (NoSuchElementException nsuche){
					System.out.println(nsuche.getMessage());
				}
			}
			String mesg="The import job has been submitted, but we are unable to retrieve the job id. Please view log for additional information.";	
			if (jobId>0){
				mesg="Import job "+ jobId + " has been submitted successfully. Please view log for additional information.";				
			}
			JOptionPane.showMessageDialog(mainFrame,mesg);
		   }
		   catch (MalformedURLException me)
			{
				me.printStackTrace();
			}
			catch (Exception e)
			{
				e.printStackTrace();
				JOptionPane.showMessageDialog(mainFrame,"The import job could not be submitted: " + e.getMessage());
			}
			finally
			{
				if (mPost != null) {
					mPost.releaseConnection();
				}
			}
	    	
	  }   
	

}
