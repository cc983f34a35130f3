/*
 * Submits a metadata profiling job to the web application and returns the job id it reports.
 * importMetadata encrypts the source password in the caller's parameter map and picks the
 * application address. It flattens the adapter parameters and selected tables into brace-wrapped
 * lists and sends everything as a query string to profileData.htm. Finally it parses a JOBID line
 * from the reply.
 */
package com.vallaza.metastudio.gui.actions;

import com.vallaza.amplatform.encrypt.Encryptor;
import com.vallaza.metastudio.MetaLogging;
import com.vallaza.metastudio.MetaStudio;
import com.vallaza.metastudio.db.DatabaseConnection;
import com.valmeto.ilm.mis.ide95.ILMStringConstants;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.sql.Connection;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

public class MetadataImporterAction {
	
	public static final String INCLUDE_TABLES = "INCLUDE_TABLES";
	public static final String APP_URL = "APP_URL";
	
	/**
	 * Returns the positive job id from the response, or 0 when none could be parsed; I/O and URL
	 * errors propagate to the caller.
	 */
	public static int importMetadata(long pfvId, String pfvName, 
			String adapterName, Map<String,String> paramValues, 
			List<? extends Object> selectedTables) throws Exception {
	
		String appURL = MetaStudio.EDM_URL;
		
		Connection con = DatabaseConnection.getAmHomeConn().getConnection();
		
		Encryptor encryptor = new Encryptor(con);
		
		// Replaces the source password in the caller's map with its encrypted form, so the map is
		// changed after the call.
		if(paramValues.containsKey(ILMStringConstants.IDE_SOURCE_PWD)) {
			String srcPasswd = paramValues.get(ILMStringConstants.IDE_SOURCE_PWD);
			srcPasswd = encryptor.encrypt(srcPasswd);
			paramValues.put(ILMStringConstants.IDE_SOURCE_PWD, srcPasswd);
		}
		
		// An APP_URL entry overrides EDM_URL and is removed from the map so it is not sent among
		// the adapter parameters; otherwise the /jsp/RunEdm.jsp suffix is dropped from EDM_URL.
		if(paramValues.containsKey(APP_URL)) {
			appURL = paramValues.get(APP_URL);
			paramValues.remove(APP_URL);
		} else {
			appURL = appURL.replace("/jsp/RunEdm.jsp", "");
		}
		
		StringBuffer strParamString = new StringBuffer("{");
		
		for(Map.Entry<String, String> param: paramValues.entrySet()) {
			// Keys starting with ILM_HOME are left out of the parameter list.
			if (param.getKey().startsWith("ILM_HOME")) {
				continue;
			}
			// A separator is added unless only the opening brace is present, so entries A=1 and
			// B=2 give {A=1, B=2} and an empty map gives {}; order follows the map's iteration
			// order.
			if(!"{".equals(strParamString.toString())) {
				strParamString.append(", ");
			}
			strParamString.append(param.getKey() + "=" + param.getValue());
		}
		
		strParamString.append("}");
		
		StringBuffer tablesToInclude = new StringBuffer("{");
		for(Object obj: selectedTables) {
			if(!"{".equals(tablesToInclude.toString())) {
				tablesToInclude.append(", ");
			}
			tablesToInclude.append(obj.toString());
		}
		
		tablesToInclude.append("}");
		
		
		
		StringBuffer data = new StringBuffer();
		data.append(URLEncoder.encode("PFV_ID", "UTF-8") + "=" + URLEncoder.encode(pfvId+"", "UTF-8"));
	  	data.append("&");
	  	data.append(URLEncoder.encode("PFV_NAME", "UTF-8") + "=" + URLEncoder.encode(pfvName+"", "UTF-8"));
	  	data.append("&");
	  	data.append(URLEncoder.encode("ADAPTER_NAME", "UTF-8") + "=" + URLEncoder.encode(adapterName+"", "UTF-8"));
	  	data.append("&");
	  	data.append(URLEncoder.encode("ADAPTER_PARAMS", "UTF-8") + "=" + URLEncoder.encode(strParamString.toString(), "UTF-8"));
	  	data.append("&");
	  	data.append(URLEncoder.encode(INCLUDE_TABLES, "UTF-8") + "=" + URLEncoder.encode(tablesToInclude.toString(), "UTF-8"));
		
		// A trailing slash is removed so the endpoint path does not start with a double slash.
		if(appURL.endsWith("/")) {
			appURL=appURL.substring(0, appURL.length()-1);
		}
		URL url = new URL(appURL + "/profileData.htm?" + data);
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		connection.setRequestMethod("POST");
		connection.setDoInput(true);
		connection.setUseCaches(false);
		
		connection.connect();
		
		int jobId=0;
		BufferedReader in = null;
		try {
		in = new BufferedReader(new InputStreamReader(url.openStream()));
		String line = null;
		while ((line = in.readLine()) != null)
		{
			// The second colon-separated token of a JOBID line is parsed, so JOBID:8 gives 8;
			// other lines are echoed to standard output, and parse failures are logged as errors.
			if(line.contains("JOBID"))
			{
				try{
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
					MetaLogging.error(ne.getMessage());
				}catch (NoSuchElementException nsuche){
					MetaLogging.error(nsuche.getMessage());
				}
			} else { 
				System.out.println(line);
			}
		}
		} finally {
			if (in != null) {
				in.close();
			}
			connection.disconnect();
		}
		
		// A zero or negative parsed id is reported as 0.
		if(jobId > 0) {
			return jobId;
		}
			
		return 0;
	}


}
