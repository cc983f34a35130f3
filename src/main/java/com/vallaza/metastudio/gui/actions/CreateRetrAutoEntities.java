/*
 * Submits a retirement auto entity creation job for a product family version and checks related
 * job data in the home database. runStandAloneRetrAutoEntCreation first asks
 * chkIfRetrEntCreationJobRunningForSamePFV whether a matching job in status R, P or E exists. It
 * then sends the dialog's arguments to a base address cut from MetaStudio.EDM_URL and reads a job
 * id back through getJobId, retrying once. Database and stream errors are logged and become false
 * or 0 rather than being thrown.
 */
package com.vallaza.metastudio.gui.actions;

import com.vallaza.amplatform.amconnection.AMConnectionException;
import com.vallaza.metastudio.MetaLogging;
import com.vallaza.metastudio.MetaStudio;
import com.vallaza.metastudio.db.DatabaseConnection;
import com.vallaza.metastudio.gui.MetaMainFrame;
import com.vallaza.metastudio.gui.dialog.RetrAutoEntitySubmitOptionsDlg;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;

public class CreateRetrAutoEntities {
	
	/**
	 * Returns true when the query yields at least one row: a job in status R, P or E with a step
	 * run by program 2525 whose parameter 2763 equals pfvId. Any connection or SQL failure leaves
	 * the result false, so the caller goes on to submit. Only the result set and statement are
	 * closed here.
	 */
	public static boolean chkIfRetrEntCreationJobRunningForSamePFV(long pfvId) {	
		String sql = " Select DISTINCT PROGRAM_PARAM_DISPLAY_VALUE  from AM_JOB_STEP_PARAMS where JOB_STEP_ID in (Select JOB_STEP_ID from AM_JOB_STEPS WHERE JOB_ID in (Select JOB_ID From AM_JOBS where JOB_ID in (Select JOB_ID From AM_JOB_STEPS where  program_id = 2525) and STATUS_CODE in ('R','P','E'))) and program_Param_id = 2763  and program_Param_value = ?";
		boolean donotprocess = false;
		ResultSet rs = null;
		PreparedStatement ps = null;
		try {
			Connection conn = DatabaseConnection.getAmHomeConn().getConnection();
			ps = conn.prepareStatement(sql);
			ps.setLong(1, pfvId);
			rs = ps.executeQuery(); 
			if (rs.next()) {
				donotprocess = true;
				while(rs. next()){
					MetaLogging.info("Job with jobid "+rs. getLong(1)+" is in process");
				}
			}
			
		} catch (AMConnectionException se) {
			MetaLogging.error("Error fetching home connection"+se.getMessage());
		} catch (SQLException se) {
			se.printStackTrace();
			MetaLogging.error("Error fetching existing Retirement Entity Creation jobs"+se.getMessage());
		} finally {
			
			 try {
				 	if (rs != null) rs.close();
				 	if (ps != null) ps.close();
			      } catch (Exception e) { 
			    	  MetaLogging.error("Error closing statements");
			      }
		}
		return donotprocess;
	}
	
	
	/**
	 * Every failure, including a missing argument or a base URL without the expected marker, ends
	 * in the outer catch and is shown through showExceptionMessage; nothing is thrown to the
	 * caller.
	 */
	public static void runStandAloneRetrAutoEntCreation(RetrAutoEntitySubmitOptionsDlg retrParams,MetaMainFrame mainFrame) {
		try {
			
			String tblCount = null;
			String prefix = null;
			String suffix = "";
			String beyondSchemas = null;
			String entCtr = null;
			
			long curNode = retrParams.getSelectedNode();
			
			// This check uses the dialog's selected node, before a PFV_ID argument from the map
			// can replace curNode below.
			if(chkIfRetrEntCreationJobRunningForSamePFV(curNode)){
				String mesg = "A retirement auto entity creation job is in progress for this product family version.";
				mainFrame.showExceptionMessage(mesg);
				return ;
			}
			
			
			MetaLogging.info("in runStandAloneRetrAutoEntCreation() :selected node=" + retrParams.getSelectedNode());
				
				String connectionURL = MetaStudio.EDM_URL;
				
				// Only the six known keys are read, and a missing key leaves its variable null.
				// PFV_ID must hold a Long and the others Strings, or the cast throws
				// ClassCastException into the outer catch.
				Map<String ,Object> map = retrParams.getArgs();
				Set<String> paramsSet = retrParams.getArgs().keySet();
				
				for(String string : paramsSet) {
				
					if (string.equals("NUMBER_OF_TBLS_IN_ENTITY")) {
						tblCount = (String) map.get(string);
					}
					 if (string.equals("ENTITY_PREFIX")) {
						prefix = (String) map.get(string); 
					 }
					 if (string.equals("ENTITY_SUFFIX")) {
						 suffix = (String) map.get(string);
					 }
					 if (string.equals("BEYOND_SCHEMAS")) {
						beyondSchemas = (String) map.get(string);
					}
				
					 if (string.equals("PFV_ID")) { 
						 curNode = (Long)map.get(string);
					 }
					 if (string.equals("ENTITY_ID_COUNTER")) {
					 	entCtr = (String) map.get(string);
					 }
				}
				
				
				
				if (connectionURL != null && connectionURL.trim().length() > 0) {
					// Keeps everything before the marker, so a URL ending in
					// .../app/jsp/RunEdm.jsp becomes .../app/, and testRetrAutoEnt.htm is appended
					// to that. If the marker is absent, indexOf returns -1 and substring throws.
					connectionURL = connectionURL.substring(0, connectionURL.indexOf("jsp/RunEdm.jsp"));
				}
				
				// A present ENTITY_SUFFIX key may map to null; resetting it to empty keeps
				// URLEncoder.encode from receiving null.
				if (null == suffix) {
					suffix = "";
				}
				
			
				String currentNode = Long.toString(curNode);
				MetaLogging.info("currentNode="+currentNode);
			 
				// Each name and value is URL-encoded as UTF-8, so a prefix of "My Ent" is sent as
				// My+Ent. URLEncoder.encode throws NullPointerException on null, so tblCount,
				// prefix, beyondSchemas and entCtr must all be present.
				String data = URLEncoder.encode("NUMBER_OF_TBLS_IN_ENTITY", "UTF-8") + "="
				+ URLEncoder.encode(tblCount, "UTF-8") + "&"
				+ URLEncoder.encode("ENTITY_PREFIX", "UTF-8") + "="
				+ URLEncoder.encode(prefix, "UTF-8") + "&"
				+ URLEncoder.encode("ENTITY_SUFFIX", "UTF-8") + "="
				+ URLEncoder.encode(suffix, "UTF-8") + "&"
				+ URLEncoder.encode("BEYOND_SCHEMAS", "UTF-8") + "="
				+ URLEncoder.encode(beyondSchemas, "UTF-8") + "&"
				+ URLEncoder.encode("PFV_ID", "UTF-8") + "="
				+ URLEncoder.encode(currentNode, "UTF-8")+ "&"
				+ URLEncoder.encode("ENTITY_ID_COUNTER", "UTF-8") + "="
				+ URLEncoder.encode(entCtr, "UTF-8");
				
				
				URL url = new URL(connectionURL+"testRetrAutoEnt.htm?"+data);
				System.out.println("URL: "+url);
					
				HttpURLConnection connection = (HttpURLConnection)url.openConnection();
				connection.setRequestMethod("POST");
				
				connection.setDoOutput(true);
				connection.setUseCaches(false);
				
					
					System.out.println("Connection url: "+connection.getURL());
					MetaLogging.info("Connection url: "+connection.getURL());
					
					
					// No response is read on this connection; getJobId then requests the same URL
					// again through openStream and reads the body.
					connection.connect();
					connection.disconnect();
					
					int jobId = getJobId(url);
					String mesg = "The Retirement Auto Entity Creation job has been submitted, but we are unable to retrieve the job id."
						+ " Please view log for additional information.";
					if (jobId > 0) {
						mesg = "Successfully started the retirement entity creation job " + jobId + ". To see the entities, refresh" +
						" the EDM after the Job completes.";
					}
					else {
						//Give it another try
						Thread.sleep(6000);
						// After the six-second pause, which blocks the calling thread, the URL is
						// requested once more. If that also yields 0, the "unable to retrieve"
						// message stays.
						jobId = getJobId(url);
						if (jobId > 0) {
							mesg = "Successfully started the retirement entity creation job " + jobId + ". To see the entities, refresh the EDM after the job completes.";
						}
					}
				
					JOptionPane.showMessageDialog(mainFrame, mesg);
				
			} catch (MalformedURLException me) {
				me.printStackTrace();
				mainFrame.showExceptionMessage("Unable to submit the retirement auto entity creation job: " + me.getMessage());
			} catch (Exception e) {
				e.printStackTrace();
				mainFrame.showExceptionMessage("Unable to submit the retirement auto entity creation job: " + e.getMessage());
			}
		}

	/**
	 * Returns true when a single job step (self-joined on JOB_STEP_ID) has parameter 2760 equal to
	 * prefix, 2761 equal to suffix and 2763 equal to pfvId as a string. A null or whitespace-only
	 * suffix such as "  " counts as blank and matches a stored suffix that is null or empty.
	 * Errors leave the result false.
	 */
	public static boolean verifyUsageOfPrefixSuffix(String prefix, String suffix, long pfvId) {
		String prefixSuffixQry = null;
		boolean entityExists = false;
		ResultSet rs = null;
		PreparedStatement ps = null;
		String pfvIdStr = Long.toString(pfvId);

		try {
			Connection conn = DatabaseConnection.getAmHomeConn().getConnection();
			
			if (null != suffix && suffix.trim().length() > 0) {
				prefixSuffixQry = "select * from AM_JOB_STEP_PARAMS a, AM_JOB_STEP_PARAMS b ,  AM_JOB_STEP_PARAMS c " +
						" where a.JOB_STEP_ID = b.JOB_STEP_ID AND a.JOB_STEP_ID = c.JOB_STEP_ID AND b.JOB_STEP_ID = c.JOB_STEP_ID " +
						" and (a.PROGRAM_PARAM_ID = 2760 and a.PROGRAM_PARAM_VALUE = ?) " + 
						" and (b.PROGRAM_PARAM_ID = 2761 and b.PROGRAM_PARAM_VALUE = ?) " +
						" and (C.PROGRAM_PARAM_ID = 2763 and C.PROGRAM_PARAM_VALUE = ?) ";
			}
			else {
				//Suffix value is blank or null.
				prefixSuffixQry = " select * from AM_JOB_STEP_PARAMS a, AM_JOB_STEP_PARAMS b ,  AM_JOB_STEP_PARAMS c " +
						" where a.JOB_STEP_ID = b.JOB_STEP_ID AND a.JOB_STEP_ID = c.JOB_STEP_ID AND b.JOB_STEP_ID = c.JOB_STEP_ID " +
						" and (a.PROGRAM_PARAM_ID = 2760 and a.PROGRAM_PARAM_VALUE = ?) " + 
						" and (b.PROGRAM_PARAM_ID = 2761 and (b.PROGRAM_PARAM_VALUE is null OR b.PROGRAM_PARAM_VALUE='')) " +
						" and (C.PROGRAM_PARAM_ID = 2763 and C.PROGRAM_PARAM_VALUE = ?) ";
			}
			
			ps = conn.prepareStatement(prefixSuffixQry);
			
			// This repeats the blank test that chose the SQL, so the number of bindings (two or
			// three) matches the placeholders.
			if (null == suffix || suffix.trim().length() == 0) {
				ps.setString(1, prefix);
				ps.setString(2, pfvIdStr);
			} else {
				ps.setString(1, prefix);
				ps.setString(2, suffix);
				ps.setString(3, pfvIdStr);
			}
	        rs = ps.executeQuery(); 
			
			if(rs.next()){
				entityExists = true;
			}
			else{
				entityExists = false;
			}

		}
		catch (AMConnectionException se) {
			MetaLogging.error("Error fetching home connection" + se.getMessage());
		}
		catch (SQLException se) {
			se.printStackTrace();
			MetaLogging.error("Error fetching existing Retirement Entity Creation jobs" + se.getMessage());
		}
		finally {
			
			 try {
				 	if (rs != null) rs.close();
				 	if (ps != null) ps.close();
			 	}
				 catch (Exception e) { 
					MetaLogging.error("Error closing statements");
			 }
		}
		return entityExists;
	}
		
	/**
	 * For each line containing JOBID, parses the second colon-separated token; a later matching
	 * line overwrites an earlier one. "JOBID:1234" gives 1234, and a line without a colon is
	 * passed over. "JOBID: 1234" fails because of the leading space: NumberFormatException stops
	 * reading and the value held so far is returned. 0 means no id was found.
	 */
	public static int getJobId(URL url) {
		MetaLogging.info("URL:"+url);
		int jobId = 0;
		BufferedReader in = null;
		try {
			in = new BufferedReader(new InputStreamReader(url.openStream()));
			String line = null; 
			while((line = in.readLine()) != null) {
				if(line.contains("JOBID")) {
					System.out.println("In runStandAloneRetrAutoEntCreation,line contains jobid--"+line);
					StringTokenizer st = new StringTokenizer(line, ":");
					while(st.hasMoreTokens()) {
						st.nextToken();
						if(st.hasMoreTokens()) {
							String jobNumber = st.nextToken();
							if (jobNumber != null) {
								jobId = Integer.parseInt(jobNumber);
							}
							break;
						}
					}
				}
			}
		}
		catch(NumberFormatException ne) {
			System.out.println(ne.getMessage());
		}
		catch(NoSuchElementException nsuche) {
			System.out.println(nsuche.getMessage());
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		finally {
			try {
				if (in != null) in.close();
			} catch (Exception e) {
				MetaLogging.error("Error closing job id stream");
			}
		}
		
		return jobId;
		
	}
	
}
