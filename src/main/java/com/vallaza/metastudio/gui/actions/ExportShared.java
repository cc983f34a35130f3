/*
 * Exports a product family version's shared metadata, either locally through MetaDataMover or by
 * submitting a job to a web application over HTTP. The inherited Export members (modelObject,
 * optDlg, submitOptDlg, the file dialog and mainFrame) carry the user's choices. callOptionDlg and
 * callSubmitOptionDlg create the dialogs, getFileName proposes a default name, and callExport or
 * callExportStandAlone does the work. The stand-alone path encodes the version id, chosen option,
 * target file and folder into a query string and posts it. It then scans the reply for a JOBID
 * line and reports the outcome in a message dialog.
 */
package com.vallaza.metastudio.gui.actions;

import com.vallaza.amplatform.amconnection.AMConnection;
import com.vallaza.amplatform.logging.AMLogging;
import com.vallaza.metadata.MetaDataMover;
import com.vallaza.metastudio.MetaStudio;
import com.vallaza.metastudio.db.DatabaseConnection;
import com.vallaza.metastudio.gui.MetaMainFrame;
import com.vallaza.metastudio.gui.dialog.ExportSharedOptionDlg;
import com.vallaza.metastudio.gui.dialog.ExportSharedSubmitOptionDlg;
import com.vallaza.metastudio.model.am.ProductFamilyVersion;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;

public class ExportShared extends Export {

	public ExportShared(ProductFamilyVersion pfv, MetaMainFrame mainFrame) {
		super(pfv, mainFrame, true);
	}



  /********************************************************
   ***
   ***  abstract method implementation
   ***
   ********************************************************/   

  protected ExportSharedOptionDlg callOptionDlg(MetaMainFrame mainFrame) {
      return new ExportSharedOptionDlg(mainFrame);
  } 
  
  protected ExportSharedSubmitOptionDlg callSubmitOptionDlg(MetaMainFrame mainFrame) {
      return new ExportSharedSubmitOptionDlg(mainFrame);
  }
  
  protected String getFileName() {
    ProductFamilyVersion pfv = (ProductFamilyVersion) modelObject;
    // The default name joins the family and version names with an underscore, so family Sales and
    // version 2 give Sales_2.
    return pfv.getParentProductFamily().getName() + "_" + pfv.getName();
  }

  protected boolean callExport(String filePath, AMLogging logger, AMConnection dbConnection) {
    // Exports by version id into the file and directory picked in the file dialog, using the
    // shared option from the option dialog and the AM home connection; the result is
    // MetaDataMover's success flag.
    return MetaDataMover.exportMetaData(((ProductFamilyVersion) modelObject).getIdAsInt(),
                getFileDlg().getFile(),
                optDlg.getSharedOption(),
                logger,
                DatabaseConnection.getAmHomeConn(),
                getFileDlg().getDirectory());
  }
  
  protected void callExportStandAlone(String filePath, AMLogging logger, AMConnection dbConnection){
	  // Held outside the try so the finally block can close the reader and disconnect whatever was
	  // opened, even after a failure.
	  HttpURLConnection connection = null;
	  BufferedReader in = null;
	  try
	   {				
			ProductFamilyVersion pfv = (ProductFamilyVersion) modelObject;
	   		String pfvName = pfv.getName();		
	   		String option = null;
	   		//Both, custom and standard
	 		if(optDlg.getSharedOption()==3){
	 			option="Both";
	 		}else if(optDlg.getSharedOption()==2){
	 			option="Custom";
	 		}else{
	 			option="Standard";
	 		}	   				
			// Construct data
			String data = URLEncoder.encode("EXPORT_PFVID", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(((ProductFamilyVersion)modelObject).getIdAsInt()), "UTF-8")+ "&"
			+ URLEncoder.encode("SUBMIT_OPTION", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(optDlg.getSharedOption()), "UTF-8")+ "&"
			+ URLEncoder.encode("FILE_NAME", "UTF-8") +"="+URLEncoder.encode(submitOptDlg.getFileName(), "UTF-8")+ "&"
			+ URLEncoder.encode("DIRECTORY_NAME", "UTF-8") +"="+URLEncoder.encode(submitOptDlg.getFolderLocation(), "UTF-8")+ "&"
			+ URLEncoder.encode("PRODUCT_FAMILY_VERSION_NAME", "UTF-8") +"="+URLEncoder.encode(pfvName, "UTF-8")+ "&"
			+ URLEncoder.encode("SUBMIT_OPTION_DESC", "UTF-8") + "=" + URLEncoder.encode(option, "UTF-8");					
			String connectionURL = MetaStudio.EDM_URL;
			/*Data to be exported are: pfvId, pfvName, filename,file location, and submit option*/
			if(connectionURL!=null && connectionURL.trim().length()>0)
			{
				// Keeps the part of EDM_URL before jsp/RunEdm.jsp, so a value ending in
				// app/jsp/RunEdm.jsp becomes a prefix ending in app/, to which the endpoint name
				// is appended.
				connectionURL = connectionURL.substring(0, connectionURL.indexOf("jsp/RunEdm.jsp"));
				System.out.println("URL value is"+connectionURL.trim());
			}
			// Parameters travel in the query string; if EDM_URL was null or blank, the prefix has
			// no protocol and the URL constructor throws MalformedURLException, which is handled
			// below with an error dialog.
			URL url = new URL(connectionURL+"testExporting.htm?" + data);
			System.out.println("URL: "+url);
			connection = (HttpURLConnection)url.openConnection();
			connection.setRequestMethod("POST");	
			connection.setDoOutput(true);
			connection.setUseCaches(false);
			System.out.println("Connection url: "+connection.getURL());
			connection.connect();
			in = new BufferedReader(new InputStreamReader(url.openStream()));
			String line = null;
			int jobId=0;
			while ((line = in.readLine()) != null)
			{
				// Each line containing JOBID is split on colons and its second token parsed, so
				// JOBID:42 gives 42; a later matching line overwrites an earlier one, and JOBID:
				// 42 fails parseInt and leaves jobId as it was.
				if(line.contains("JOBID"))
				{
					try{
						System.out.println("In exportingstandaline,line contains jobid--"+line);
						StringTokenizer st = new StringTokenizer(line, ":");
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
			}	
			String mesg="The database exporting job has been submitted, but we are unable to retrieve the job id. Please view log for additional information.";	
			// Only a positive id counts as retrieved; 0 means no parsable JOBID line was seen.
			if (jobId>0){
				mesg="Database exporting job "+ jobId + " has been submitted successfully. Please view log for additional information.";				
			} 	
			JOptionPane.showMessageDialog(mainFrame,mesg);	  

	   }catch (MalformedURLException me)
		{
			me.printStackTrace();
			JOptionPane.showMessageDialog(mainFrame, "The database exporting job could not be submitted: " + me.getMessage(), "Export", JOptionPane.ERROR_MESSAGE);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			JOptionPane.showMessageDialog(mainFrame, "The database exporting job could not be submitted: " + e.getMessage(), "Export", JOptionPane.ERROR_MESSAGE);
		}
		finally
		{
			if (in != null) {
				try {
					in.close();
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}
			}
			if (connection != null) {
				connection.disconnect();
			}
		} 	

  }
  
  
  public static String getVersion() throws Exception
  {
    return "2";
  }

}
