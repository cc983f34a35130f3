/*
 * Starts the desktop client on the Swing event thread and reads its launch settings from
 * positional arguments into public static fields. Other classes read those fields later, for
 * example through getJNLPHomeConnectionParams. For a WEB_UI launch, main reads home-database
 * settings from fixed argument positions and decrypts both passwords with an HTTP POST to
 * getPassword.jsp, next to EDM_URL. Any launch type other than DEV also builds an instance, which
 * registers with the JNLP services so that a repeat launch is routed to newActivation. Last, main
 * picks a locale, sets up EdmResourceBundle and creates the main frame.
 */
package com.vallaza.metastudio;

import com.vallaza.metastudio.db.ConnectionParams;
import com.vallaza.metastudio.gui.MetaMainFrame;
import com.vallaza.metastudio.util.EdmResourceBundle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;

import javax.jnlp.BasicService;
import javax.jnlp.ServiceManager;
import javax.jnlp.SingleInstanceListener;
import javax.jnlp.SingleInstanceService;
import javax.jnlp.UnavailableServiceException;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * The main EDM program
 * 
 *  
 */

public class MetaStudio implements SingleInstanceListener{

	/**
	 * Stays null until the end of main's Runnable, so the constructor's error dialog runs with no
	 * parent window.
	 */
	static MetaMainFrame metaMainFrame = null;

	public static final String TITLE     = "Informatica Enterprise Data Manager";
	public static final String APP_TITLE = "EDM";	
	//jnlp properties. Used to enable connections via jnlp
	public static String FILE_ENCODING  ="UTF-8";
	public static String ARCHIVE_MODE  ="archive";
	public static String APP_USER = "";
	public static String APP_PASSWORD = "";
	public static String DB_TYPE = "";
	public static String DB_RELEASE = "";
	public static String DB_DRIVER = "";
	/**
	 * Keeps this default unless a WEB_UI launch overwrites it from args[8].
	 */
	public static String DB_DRIVER_TYPE = "4";
	public static String DB_HOST = "";
	public static String DB_PORT = "";
	public static String DB_NAME = "";
	public static String DB_USER = "";
	public static String DB_PASSWORD = "";	
	
	public static String DB_SCHEMA = "";
	
	public static String EDM_URL="";
	private static String CODE_BASE_URL = "";
	private static String JDBC_CONNECTION_URL= "";
	
	private static String USER_LANG = "";
	private static String USER_COUNTRY = "";
	
	private static String DRIVER ="";
	public static final String WEB_UI = "WEB_UI";
	public static final String DIRECT = "DIRECT";
	/**
	 * Also read by MetaLogging's static initializer, so it must be assigned before the first
	 * logging call.
	 */
	public static String LAUNCH_TYPE = "DEV";
	public static String connStr = null;
	
	// builds the home connection parameters from the JNLP arguments; null when no JDBC URL was given
	public static ConnectionParams getJNLPHomeConnectionParams(){
		ConnectionParams cparams = null;
		// JDBC_CONNECTION_URL is only assigned from args[17] in a WEB_UI launch, so DEV and DIRECT
		// launches get null here.
		if(JDBC_CONNECTION_URL!=null && !"".equalsIgnoreCase(JDBC_CONNECTION_URL)){			
			cparams = new ConnectionParams(DB_TYPE,DB_TYPE,DB_RELEASE,DB_DRIVER_TYPE,JDBC_CONNECTION_URL,DB_NAME,DB_USER,DB_PASSWORD,DB_SCHEMA, APP_USER,APP_PASSWORD, DRIVER);
		}
		return cparams;
	}
	/**
	 * Only main calls this, and only for non-DEV launch types. If either JNLP service is missing,
	 * the user sees a dialog and the JVM exits with status -1.
	 */
	private MetaStudio()
	{

		try 
		{
			//Obtain the BasicService
			BasicService bs = (BasicService)ServiceManager.lookup ("javax.jnlp.BasicService");
			// Read back through getJnlpCodeBase. It stays empty in DEV launches, because this
			// constructor is not run.
			CODE_BASE_URL = bs.getCodeBase().toString();

			//Obtain the singleInstanceService
			SingleInstanceService singleInstanceService = (SingleInstanceService)ServiceManager.lookup ("javax.jnlp.SingleInstanceService");
			// After registering, a second launch of the same JNLP app calls newActivation on this
			// instance instead of starting another one.
			singleInstanceService.addSingleInstanceListener(this);
			MetaLogging.info("MetaStudion registered as single instance service");
		}
		catch ( UnavailableServiceException use )
		{
			use.printStackTrace();
			JOptionPane.showMessageDialog( metaMainFrame, "There was an error starting EDM. Make sure you start EDM using correct JNLP URL", "EDM", JOptionPane.INFORMATION_MESSAGE );
			System.exit(-1);
		}		

	}

 
	/**
	 * @return Returns True if using the unblocked internal version
	 */
	public static boolean isInternalVersion()
	{
		return MetaStudioVersion.getInstance().isInternalVersion();
	}

	public static void main(final String args[])
	{
		SwingUtilities.invokeLater(new Runnable()
		{	
			public void run()
			{
				// Argument layout: args[0] can be the internal-build marker, args[1] is the launch
				// type and args[2] the file encoding. A WEB_UI launch reads positions up to
				// args[20], so it needs at least 21 arguments.
				if(args.length>0){
					// With only one argument, the launch type falls back to DEV, so no JNLP
					// registration takes place.
					LAUNCH_TYPE=args.length > 1 && args[1]!=null ? args[1]  : "DEV"; // 2nd arg when jnlp invokes EDM
					FILE_ENCODING=args.length > 2 && args[2]!=null ? args[2]  :  System.getProperty("file.encoding") ; // 3rd arg when jnlp invokes EDM
					if(LAUNCH_TYPE.equalsIgnoreCase(MetaStudio.WEB_UI)){
						// Example: "ARCHIVE" gives "archive", any other non-null value such as
						// "subset" gives "subset", and null gives "archive".
						ARCHIVE_MODE=args[15]!=null? "archive".equalsIgnoreCase(args[15])?"archive":"subset":"archive"; // 16th arg when jnlp invokes EDM
						initJNLPHomeParams(args);
						logStartUpConfig(args);
					}  
					
					
					// Both DIRECT and WEB_UI build an instance. Only DEV skips the JNLP service
					// lookups.
					if(!LAUNCH_TYPE.equalsIgnoreCase("DEV")){
						new MetaStudio();
					}
				}else{
					LAUNCH_TYPE="DEV";
					FILE_ENCODING= System.getProperty("file.encoding") ; 	
					// With no arguments, the archive mode comes from the informia.archiveMode
					// system property, or "archive" if that property is unset.
					ARCHIVE_MODE= null== System.getProperty("informia.archiveMode")?"archive": System.getProperty("informia.archiveMode");
				}
				// For launching unrestricted internal version (as native application)
				if( args.length>0 && args[0].equalsIgnoreCase("VALLAZA" )){
					// Sets the shared flag that isInternalVersion reports. The next line also
					// replaces any archive mode taken from args[15].
					MetaStudioVersion.getInstance().setInternalVersion(true); 
					ARCHIVE_MODE= null== System.getProperty("informia.archiveMode")?"archive": System.getProperty("informia.archiveMode");
				}

				// WEB_UI takes its language and country from args[18] and args[19]. Every other
				// launch type takes them from system properties.
				if( LAUNCH_TYPE.equalsIgnoreCase(MetaStudio.WEB_UI))
					setLocaleForJNLP();
				else 
					setLocale();
				// Created last, so the frame is only built after the locale has been applied.
				metaMainFrame = new MetaMainFrame();
			}
		});
	}

	/* (non-Javadoc)
	 * @see javax.jnlp.SingleInstanceListener#newActivation(java.lang.String[])
	 */
	public void newActivation( String[] params )
	{
		
		// The activation parameters are ignored. The running frame is brought forward and the user
		// is warned.
		MetaLogging.info("Attempt to start new instance of EDM when an EDM instance is already running" );
		//bring to front here
		metaMainFrame.toFront();
		JOptionPane.showMessageDialog( metaMainFrame, "An instance of EDM for this server is already running" , "Warning",JOptionPane.WARNING_MESSAGE);
	}
	/*
	 * Home parameters used to connect
	 */
	private static void initJNLPHomeParams(String args[])
	{	
		
		// arguments as passed by server
		APP_USER=args[3];
		// Each password argument arrives encrypted and is replaced below by the server's decrypted
		// value.
		APP_PASSWORD = args[4];
		DB_TYPE = args[5];
		DB_TYPE=args[6];
		DB_RELEASE = args[7];
		DB_DRIVER_TYPE = args[8];		
		// args[9] to args[11] (host, port and SID) are only logged by logStartUpConfig. The
		// matching fields are cleared further down.
		DB_USER=args[12];
		EDM_URL=args[16];
		DB_PASSWORD = args[13];
		MetaLogging.debug("Arg14: "+args[14]);
		// Extract URL to decrypt password
		String decryptHomePasswordURL = EDM_URL.substring(0, EDM_URL.lastIndexOf("/"));
		decryptHomePasswordURL += "/getPassword.jsp";
		//Decrypt Application Password		
		try {
			// If decryption fails, the error is logged and the field keeps the encrypted argument.
			// Each password is tried on its own.
			APP_PASSWORD=decryptPassword(decryptHomePasswordURL,APP_PASSWORD);
		} catch (Exception ex) {
			MetaLogging.error(MetaStudio.class,"InitJNLPHomeParams: decrypting App Password",new Object[]{},ex );
		}
		//Decrypt Home Password
		try {
			DB_PASSWORD=decryptPassword(decryptHomePasswordURL,DB_PASSWORD);
		} catch (Exception ex) {
			MetaLogging.error(MetaStudio.class,"InitJNLPHomeParams: decrypting Home Password",new Object[]{},ex );
		}
		// A null or empty args[14] gives a null schema. Otherwise the value is trimmed.
		DB_SCHEMA=(args[14]!=null && !args[14].isEmpty())?args[14].trim():null;
		DB_HOST = "";
		DB_PORT = "";
		DB_NAME = "";
		JDBC_CONNECTION_URL=args[17];
		USER_LANG = args[18];
		USER_COUNTRY = args[19];
		DRIVER = args[20];
		MetaLogging.info("In initJNLPHomeParams--EDM_URL="+EDM_URL);
		MetaLogging.info("In initJNLPHomeParams--DRIVER="+DRIVER);		
	}
	
	/**
	 * Logs all start up configuration parameters.
	 */
	private static void logStartUpConfig(String args[]){
		
		// Only main calls this, and only for a WEB_UI launch, so the LAUNCH_TYPE check below is
		// always true. Password arguments are never added to the text.
		StringBuffer startUpConfig = new StringBuffer();
		
		if(args[0].equalsIgnoreCase("VALLAZA")){
			
			startUpConfig.append("Using the unblocked internal Vallaza version ");
		}
		
		if(args[1].equalsIgnoreCase("WEB_UI")){
			
			startUpConfig.append(" EDM started using web menu link, ");
		}else if(args[1].equalsIgnoreCase("DIRECT")){		
			startUpConfig.append(" EDM started using direct JNLP URL, ");
		}else if(args[1].equalsIgnoreCase("DEV")){		
			startUpConfig.append(" EDM started in standalone development mode, ");
		}
		startUpConfig.append(" file.encoding = " + args[2] + " ,");
		
		if(LAUNCH_TYPE.equalsIgnoreCase(WEB_UI)){
			startUpConfig.append(" appuser = " + args[3] + " ,");

			startUpConfig.append(" Database Host = ");
			startUpConfig.append(args[9]);
			startUpConfig.append(" , port = ");
			startUpConfig.append(args[10]);
			startUpConfig.append(" , SID = ");
			startUpConfig.append(args[11]);
			startUpConfig.append(" , User =  ");
			startUpConfig.append(args[12]);
			startUpConfig.append(", URL = ");
			startUpConfig.append(args[17]);
		}
		
		// The buffer is passed as an Object, and info turns it into text by string concatenation.
		MetaLogging.info(startUpConfig);
	}

	public static String getJnlpCodeBase()
	{
		return CODE_BASE_URL;
	}

	public static MetaMainFrame getMetaMainFrame()
	{
		return metaMainFrame;
	}

	private static void setLocaleForJNLP(){
		String userLang  = USER_LANG;
		String userCountry = USER_COUNTRY;

		Locale currentLocale = Locale.getDefault();
		// USER_LANG and USER_COUNTRY start as "" and come from args, so they are rarely null. A
		// blank value still builds a Locale rather than falling back to the default.
		if(userLang!=null && userCountry!=null)
			currentLocale = new Locale(userLang,userCountry);

		// The bundle instance is not kept. It is built here only for the chosen locale.
		new EdmResourceBundle(currentLocale);	
	}

	private static void setLocale(){
		System.out.println("set locale");


		String userLang  = System.getProperty("user.lang");
		System.out.println("user_lang"+userLang);
		String userCountry = System.getProperty("user.country");
		System.out.println("user_country"+userCountry);
		Locale currentLocale = Locale.getDefault();
		// The JVM default locale is used unless both user.lang and user.country are set.
		if(userLang!=null && userCountry!=null)
			currentLocale = new Locale(userLang,userCountry);

		new EdmResourceBundle(currentLocale);	
	}
	

	/**
	 * The decryptPassword method makes a http request to decrypt
	 * the password.
	 */
	private static String  decryptPassword(String decryptPasswordURL,String homePassword)throws Exception  
	{
		HttpURLConnection connection = null;
		OutputStream output;
		InputStream response = null;	
		String newPassword = null;	

		try{	
			URL url = new URL(decryptPasswordURL);
			connection = (HttpURLConnection)url.openConnection();
			String charset = "UTF-8";
			// Example: a password "a+b" is sent as the body "encryptedPassword=a%2Bb".
			String query = String.format("encryptedPassword=%s",                     
					URLEncoder.encode(homePassword, charset));

			connection.setRequestMethod("POST");
			// Setting doOutput lets the connection send the request body.
			connection.setDoOutput(true); // Triggers POST.
			connection.setRequestProperty("Accept-Charset", charset);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=" + charset);
			output = null;
			try {
				output = connection.getOutputStream();
				output.write(query.getBytes(charset));
			} finally {
				// The output stream is closed before getInputStream asks for the response. A
				// failed close is logged and the request still goes on.
				if (output != null) try { output.close(); } catch (IOException logOrIgnore) {
					MetaLogging.error("MetaStudio", "decryptHomePassword: error posting request", new Object[]{decryptPasswordURL},logOrIgnore);}
			}
			response = connection.getInputStream();
			ByteArrayOutputStream decryptedPassword = new ByteArrayOutputStream();
			while(true){
				// read() returns -1 at the end of the stream. Each other value is one byte of the
				// response.
				int chr = response.read();

				if( chr != -1 ){
					decryptedPassword.write(chr);
				}else{
					break;
				}
			}
			// The whole response is decoded as UTF-8 and trimmed, so a reply of "abc" followed by
			// a newline gives "abc".
			newPassword = new String(decryptedPassword.toByteArray(), charset).trim();
		}catch(Exception ex){
			throw ex;
		}finally{
			// The finally block closes the response and disconnects whether or not an exception
			// was rethrown.
			if (response != null) try { response.close(); } catch (IOException ignore) {}
			if (connection != null) connection.disconnect();
		}

		return newPassword;
	}
}// end of class
