package com.vallaza.metastudio.db;

import com.vallaza.amplatform.amconnection.AMConnection;
import com.vallaza.amplatform.encrypt.Encryptor;
import com.vallaza.metastudio.MetaLogging;
import com.vallaza.metastudio.MetaStudio;
import com.vallaza.metastudio.event.EventManager;
import com.vallaza.metastudio.event.StatusEvent;
import com.vallaza.metastudio.gui.MetaActions;
import com.vallaza.metastudio.gui.MetaMainFrame;
import com.vallaza.metastudio.gui.dialog.DBConnectDlg;
import com.vallaza.metastudio.model.am.User;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JOptionPane;

/**
 * Manages all new database connection to home, mining, token, and ID repository.
 * It uses a singleton pattern since there should be only one manager per program.
 * MetaData Studio always has a single home connection and any number of mining
 * connections.  If there is a token, it will have a home connection; otherwise,
 * the ID source repository will have to be specified.
 *
 */
public class ConnectionManager 
{
	// singleton class instance
	private static ConnectionManager connectionManager = null;

	// profile manager
	protected ProfileManager profileMgr = null;

	/**
	 * Constructs connection manager.
	 */
	protected ConnectionManager()
	{
		// Profiles are read from and added to the instance returned by
		// ProfileManager.getProfileManager(), the same one getMiningConnection serializes.
		profileMgr = ProfileManager.getProfileManager();
	}

	/**
	 * Returns singleton connection manager instance.
	 * @return connection manager
	 */
	public static ConnectionManager getConnectionManager()
	{
		// Created lazily on the first call; later calls return the same instance.
		if (connectionManager == null)
		{
			connectionManager = new ConnectionManager();
		}
		return connectionManager;
	}

	/**
	 * Updates home database parameters and connection
	 * @param paramConn the <parameter, connection> pair
	 * @param user      current user
	 */
	public void setNewHomeConnection(ParameterAndConnection paramConn, User user)
	{
		// Stores the home connection and parameters globally and marks the profile as type 1
		// (home) before the status text is built.
		DatabaseConnection.setAmHomeConn(paramConn.getConnection());
		DatabaseConnection.setHomeParams(paramConn.getParameter());
		profileMgr.setProfileTypes(paramConn.getProfileName(), ConnectionProfile.HOME_PROFILE);

		String lStrCon = null;
		String dbName = paramConn.getParameter().getDbName();
		String connURL = paramConn.getParameter().getConnectionURL();
		MetaLogging.info(getClass(),"setNewHomeConnection: connURL=" + connURL);
		try
		{
			// Only when the parameters carry no database name is one taken from the URL.
			// "(SERVICE_NAME=" is 14 characters, so +14 points just past it; for
			// "...(SERVICE_NAME=orcl))" the text up to the next ')' gives "orcl".
			if (dbName.trim().length()==0 && connURL.contains("(SERVICE_NAME="))
			{
				int bIndex = connURL.indexOf("(SERVICE_NAME=")+14;
				int eIndex = connURL.indexOf(")", bIndex);
				if (bIndex > 0 && eIndex > 0)
				{
					dbName = connURL.substring(bIndex, eIndex);
				}
			}
			else if (dbName.trim().length()==0 && connURL.contains(";databaseName="))
			{
				int bIndex = connURL.indexOf(";databaseName=")+14;
				int eIndex = connURL.indexOf(";", bIndex);
				if (bIndex > 0)
				{
					dbName = (eIndex > 0) ? connURL.substring(bIndex, eIndex) : connURL.substring(bIndex);
				}
			}
			else if (dbName.trim().length()==0 && connURL.contains(";DatabaseName="))
			{
				// The check is case-sensitive, so the capitalised spelling needs its own branch.
				int bIndex = connURL.indexOf(";DatabaseName=")+14;
				int eIndex = connURL.indexOf(";", bIndex);
				if (bIndex > 0)
				{
					dbName = (eIndex > 0) ? connURL.substring(bIndex, eIndex) : connURL.substring(bIndex);
				}
			}
			else 
			{
				if (dbName.trim().length()==0)
				{
					dbName = "";
				}
			}
		}
		catch(Exception e)
		{
            // A null database name or URL also ends up here through trim or contains. The name
            // falls back to empty so the status text can still be built.
            MetaLogging.error(getClass(), "Error parsing URl for dbName");	
            dbName = "";
		}
		
		MetaLogging.info(getClass(),"setNewHomeConnection: dbName=" + dbName);
		// The status text is user@database followed by the upper-cased application user, e.g.
		// "amhome@edm ADMIN". The ID variant below leaves out the application user.
		lStrCon = paramConn.getParameter().getUser() 
			+ "@" + dbName + " " + user.getName().toUpperCase();
		
		EventManager.fireEvent(
			new StatusEvent(
				"Database connection established.",
					lStrCon, StatusEvent.TYPE_HOME_CONN));

		MetaLogging.info(getClass(),"setNewHomeConnection: " + lStrCon);
	}

	/**
	 * Updates ID database parameters and connection
	 * @param paramConn the <parameter, connection> pair
	 */
	public void setNewIdConnection(ParameterAndConnection paramConn)
	{
		// Uses the same URL parsing as setNewHomeConnection. The profile is marked as type 2 (ID).
		DatabaseConnection.setAmIdServerConn(paramConn.getConnection());
		DatabaseConnection.setIdServerParams(paramConn.getParameter());
		profileMgr.setProfileTypes(paramConn.getProfileName(), ConnectionProfile.ID_PROFILE);

		String lStrCon = null;
		
		String dbName = paramConn.getParameter().getDbName();
		String connURL = paramConn.getParameter().getConnectionURL();
		MetaLogging.info(getClass(),"setNewIdConnection: connURL=" + connURL);
		try
		{
			if (dbName.trim().length()==0 && connURL.contains("(SERVICE_NAME="))
			{
				int bIndex = connURL.indexOf("(SERVICE_NAME=")+14;
				int eIndex = connURL.indexOf(")", bIndex);
				if (bIndex > 0 && eIndex > 0)
				{
					dbName = connURL.substring(bIndex, eIndex);
				}
			}
			else if (dbName.trim().length()==0 && connURL.contains(";databaseName="))
			{
				int bIndex = connURL.indexOf(";databaseName=")+14;
				int eIndex = connURL.indexOf(";", bIndex);
				if (bIndex > 0)
				{
					dbName = (eIndex > 0) ? connURL.substring(bIndex, eIndex) : connURL.substring(bIndex);
				}
			}
			else if (dbName.trim().length()==0 && connURL.contains(";DatabaseName="))
			{
				int bIndex = connURL.indexOf(";DatabaseName=")+14;
				int eIndex = connURL.indexOf(";", bIndex);
				if (bIndex > 0)
				{
					dbName = (eIndex > 0) ? connURL.substring(bIndex, eIndex) : connURL.substring(bIndex);
				}
			}
			else 
			{
				if (dbName.trim().length()==0)
				{
	     			dbName = "";
				}
			}
		}
		catch(Exception e)
		{
            MetaLogging.error(getClass(), "Error parsing URl for dbName");	
            dbName = "";
		}
		
		MetaLogging.info(getClass(),"setNewIdConnection: dbName=" + dbName);
		lStrCon = paramConn.getParameter().getUser() 
			+ "@" + dbName;
		
		EventManager.fireEvent(
				new StatusEvent(
					"Database connection established.",
					lStrCon, StatusEvent.TYPE_ID_CONN));
		MetaLogging.info(getClass(),"setNewIdConnection: " + lStrCon);
		
	}
	
	/**
	 * Gets parameter and connection to Home database. Uses first the 
	 * stored home profile to make a connection when no home parameters
	 * are set yet.  If it fails, use the end-user-specified home connection
	 * from the dialog.
	 * 
	 * @param mainFrame the main frame component for cosmetic alignment
	 * @return the <parameter, connection> pair
	 */
	public ParameterAndConnection getHomeConnection(MetaMainFrame mainFrame)
	{
		ParameterAndConnection homeParamsConn = null;
		// The stored profile is tried only while no home parameters exist. After that, or if it
		// fails (a warning is shown and null comes back), the user is asked through the dialog.
		if (DatabaseConnection.getHomeParams() == null)
		{
			homeParamsConn = getConnectionFromProfile(mainFrame, 
													profileMgr.getConnectionProfile(ConnectionProfile.HOME_PROFILE), "Home");
		}
		if (homeParamsConn == null)
		{
			homeParamsConn = getHomeConnectionFromDialog(mainFrame);
		}
		return homeParamsConn;
	}
	
	/**
	 * Gets parameter and connection to Home database using the
	 * JNLP specified home connection parameters.
	 * @param mainFrame the main frame component for cosmetic alignment
	 * @param params : Home parameters (already build during load Web started)
	 * @return the <parameter, connection> pair
	 */
	public ParameterAndConnection getHomeConnectionJNLP(MetaMainFrame mainFrame,ConnectionParams params) 
	{
		ParameterAndConnection homeParamsConn = null;
		// The JNLP parameters are wrapped in a transient profile. There is no dialog fallback, so
		// null is returned when home parameters are already set and no refresh is in progress, or
		// when the connection fails.
		ConnectionProfile connProfile = new ConnectionProfile("JNLP_HOME", params, ConnectionProfile.HOME_PROFILE);
		//Make a new Home connection with specified params
		if ((DatabaseConnection.getHomeParams() == null) || (MetaActions.REFRESH_INVOKED))
		{
			homeParamsConn = getConnectionFromProfile(mainFrame, connProfile, "Home");
			
		}
		return homeParamsConn;
	}

	/**
	 * Gets parameter and connection to ID repository.
	 * 
	 * @param mainFrame the main frame component for cosmetic alignment
	 * @param connParam the home connection parameters
	 * @return the <parameter, connection> pair.
	 */
	public ParameterAndConnection getIdConnectionJNLP(MetaMainFrame mainFrame, ConnectionParams connParam) 
	{
		ParameterAndConnection idParamsConn = null;
		// SQL Server reuses the home parameters as the ID source under profile type 2. Every other
		// platform reads the ID repository settings from the home repository.
		String type = connParam.getType();
		// for platforms other than SQL Server the ID params are retrieved from the Platform repository
		if (type.equalsIgnoreCase("MICROSOFT_SQL_SERVER"))
		{
			
			ConnectionProfile connProfile = new ConnectionProfile("JNLP_HOME", connParam, ConnectionProfile.ID_PROFILE);  
			if ((DatabaseConnection.getHomeParams() == null) || (MetaActions.REFRESH_INVOKED))
			{
				idParamsConn = getConnectionFromProfile(mainFrame, connProfile, "ID Source");
			}
		} else {

			String dbName="", schema=null, idJdbcUrl = null,driver = null,url = null; 

			Connection connection = null;
			Statement  stmt = null;
			PreparedStatement pStmt = null;
			ResultSet  rs = null;
			ResultSet  rSet = null;
			String idUserName =null;
			String idPwd = null, decryptedPwd = null;
			Map<String,String> map = new HashMap<String,String>();
			
			
			String description 	= connParam.getDescription();
			String release		= connParam.getRelease();
			String driverType	= connParam.getDriverType();
			String appUserName	= connParam.getAppUserName();
			String appPasswd	= connParam.getAppPasswd();

			// Reads attributes of repository 0 only. A repeated attribute name keeps its last row
			// in the map.
			String idParamsSql = "SELECT A.ATTR_NAME, B.ATTR_VALUE " +
			                     "FROM AM_DATA_REP_ATTR A, AM_DATA_REP_ATTR_VALUES B " +
			                     "WHERE A.ATTR_ID = B.ATTR_ID " +
			                     "AND B.REP_ID = 0 " +
			                     "AND A.ATTR_NAME IN ('ILM_ID_REPOSITORY_HOST', 'ILM_ID_REPOSITORY_PORT'," +
			                                         "'ILM_ID_REPOSITORY_SERVICE_NAME','ILM_ID_REPOSITORY_USER_NAME', " +
			                                         "'ILM_ID_REPOSITORY_PASSWORD', 'HOME_ENC_KEY', " +
			                                         "'APPS_USERNAME', 'HOST') " +
			                     "ORDER BY A.ATTR_NAME ";
			
			// If more than one platform row matches type and release, the last row read wins.
			String idUrlQry = "select driver_name, jdbc_url from AM_PLATFORMS where PLATFORM_NAME = ? AND version = ?";
			try{

  				// When no connection is made, this block is skipped and an ID profile is still
  				// built with a null URL, user and password.
  				AMConnection conn = DatabaseConnection.makeConnection(connParam);
  				if (null != conn)
  				{
  					connection = conn.getConnection();
  					
  	  				stmt = connection.createStatement();
  					rs = stmt.executeQuery(idParamsSql);
  					
  					while(rs.next()){
  						String attrName = rs.getString("ATTR_NAME");
  						String atrrValue = rs.getString("ATTR_VALUE");
  						map.put(attrName, atrrValue );
  					}

  					pStmt = connection.prepareStatement(idUrlQry);
  					pStmt.setString(1, type);
  					pStmt.setString(2, release);
  					rSet = pStmt.executeQuery();

  					while (rSet.next()){
  						driver = rSet.getString("DRIVER_NAME");
  						url = rSet.getString("JDBC_URL");
  					}

  					idJdbcUrl = url;

  					// The \\$ escape is needed because replaceAll takes a regular expression, in
  					// which a bare $ is an end anchor. The substituted value is itself a
  					// replacement string, so a $ or backslash inside it is interpreted.
  					if(url.contains("$HOST"))
  						idJdbcUrl = idJdbcUrl.replaceAll("\\$HOST", map.get("ILM_ID_REPOSITORY_HOST"));
  					if(url.contains("$PORT"))
  						idJdbcUrl = idJdbcUrl.replaceAll("\\$PORT", map.get("ILM_ID_REPOSITORY_PORT"));
  					if(url.contains("$SID"))
  						idJdbcUrl = idJdbcUrl.replaceAll("\\$SID", map.get("ILM_ID_REPOSITORY_SERVICE_NAME"));

  					idUserName = map.get("ILM_ID_REPOSITORY_USER_NAME");

  					idPwd = map.get("ILM_ID_REPOSITORY_PASSWORD");
  					// The stored ID password is decrypted through the home connection, using the
  					// studio's file encoding.
  					decryptedPwd = (new Encryptor(connection,MetaStudio.FILE_ENCODING)).decrypt(idPwd);
  					
  			  		
  	  			}
  				
  				// The ID parameters use the URL form, with an empty database name and no schema.
  				// Description, release and application credentials come from the home parameters.
  				ConnectionParams connectionParams = new ConnectionParams(description,type,release,driverType,
	  				 								idJdbcUrl,dbName,idUserName, decryptedPwd,schema,appUserName,appPasswd,driver);
	  			
	  			ConnectionProfile connProfile = new ConnectionProfile("JNLP_HOME", connectionParams, ConnectionProfile.ID_PROFILE);
	  			if ((DatabaseConnection.getHomeParams() == null) || (MetaActions.REFRESH_INVOKED))
	  			{
	  				idParamsConn = getConnectionFromProfile(mainFrame, connProfile, "ID Source");
	  			}

			}catch (SQLException se) {
				// Failures are only logged, and the method then returns null.
				MetaLogging.info("Exception while retrieving the ID param values:" + se.getMessage());

			} catch (Exception e) {
				MetaLogging.info("Exception occurred in getIdConnectionJNLP():" +e.getMessage());
			}
			finally{

				// Statements, result sets and the connection from makeConnection are
				// closed here.
				try{
					if(null != rs)
						rs.close();
					if(null != rSet)
						rSet.close();
					if(null != stmt)
						stmt.close();
					if(null != pStmt)
						pStmt.close();
					if(null != connection)
						connection.close();
				}catch(Exception e){
					System.out.println("Exception while closing staments & resultsets..." +e.getMessage());
				}
			}

		}
		return idParamsConn;
	}
	/**
	 * Opens a dialog to gather the home connection parameters
	 * @param mainFrame the main frame component for cosmetic alignment
	 * @return the <parameter, connection> pair
	 */
	public ParameterAndConnection getHomeConnectionFromDialog(MetaMainFrame mainFrame)
	{
		return getConnectionFromDialog(
							mainFrame,
							"Connect to Repository",
							ConnectionProfile.HOME_PROFILE,
							profileMgr.getConnectionProfile(ConnectionProfile.HOME_PROFILE));
	}

	/**
	 * Gets parameter and connection to ID repository. If the user
	 * declines, home will be the same as the ID repository.
	 * 
	 * @param mainFrame the main frame component for cosmetic alignment
	 * @param homeParamsConn  home parameters for reference in case of failure
	 * @return the <parameter, connection> pair.
	 */
	public ParameterAndConnection getIdConnection(MetaMainFrame mainFrame, ParameterAndConnection homeParamsConn)
	{
		ParameterAndConnection idParamsConn = null;
		if (DatabaseConnection.getHomeParams() == null)
		{
			idParamsConn = getConnectionFromProfile(mainFrame, 
													profileMgr.getConnectionProfile(ConnectionProfile.ID_PROFILE), "ID source");
		}
		if (idParamsConn == null)
		{
			// Any answer other than No, including closing the dialog, reuses the home pair as the
			// ID source.
			int answer = JOptionPane.showOptionDialog(
					mainFrame,
				"Use this Vallaza Home schema as EDM's ID source?",  //$NON-NLS-1$
				"Informatica Enterprise Data Manager", //$NON-NLS-1$
				JOptionPane.YES_NO_OPTION,
				JOptionPane.PLAIN_MESSAGE,
				null,       // no custom Icon
				null,       // no custom options
				null);      // default button title's
			if(answer != JOptionPane.NO_OPTION)
			{
				return homeParamsConn;
			}
			else
			{
				idParamsConn = getIdConnectionFromDialog(mainFrame);
			}
		}
		return idParamsConn;
	}
	

	/**
	 * Gets parameter and connection to ID repository
	 * @param mainFrame the main frame component for cosmetic alignment
	 * @return the <parameter, connection> pair.
	 */
	public ParameterAndConnection getIdConnectionFromDialog(MetaMainFrame mainFrame)
	{
		return getConnectionFromDialog(
								mainFrame, 
								"Connect to ID Repository",
								ConnectionProfile.ID_PROFILE,
								profileMgr.getConnectionProfile(ConnectionProfile.ID_PROFILE));
	}
	
	/**
	 * Gets database parameters and connection object from the specified
	 * connection profile.
	 * 
	 * @param mainFrame the main frame component for cosmetic alignment
	 * @param profile   the connection profile
	 * @param type      the description of the connection used in error message
	 * @return          parameter and connection pair
	 */
	private ParameterAndConnection getConnectionFromProfile(MetaMainFrame mainFrame, ConnectionProfile profile, String type)
	{
		ParameterAndConnection paramConn = null;
		try
		{
			// A null profile returns null without any warning.
			if (profile != null)
			{
				AMConnection newAMConn = DatabaseConnection.makeConnection(profile.getParams());
				// A wrapper without an underlying JDBC connection counts as a failure. The user
				// sees a warning naming the connection kind, and null is returned.
				if (newAMConn.getConnection() == null)
				{
					throw new Exception();
				}
				paramConn = new ParameterAndConnection(profile.getName(), profile.getParams(), newAMConn);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			MetaLogging.error(getClass(), "getConnectionFromProfile", e.getMessage());
			JOptionPane.showMessageDialog(
					mainFrame,
					"Cannot connect to " + type + " database.",
					"Informatica Enterprise Data Manager",
					JOptionPane.WARNING_MESSAGE);
		}
		return paramConn;
	}

	/**
	 * Open a dialog to gather connection parameters
	 * @param mainFrame the main frame component for cosmetic alignment
	 * @param connType  the connection type description used in window title
	 * @param profileType is the type either home, id, etc. profile
	 * @param selProfile is the selected profile from the dialog which is
	 * to be either the current profile or the MRU profile.
	 * @return parameter and connection pair
	 */
	protected ParameterAndConnection getConnectionFromDialog(
								MetaMainFrame mainFrame, 
								String connType,
								int profileType,
								ConnectionProfile selProfile)
	{

		ParameterAndConnection paramConn = null;
		HashMap<String, ConnectionProfile> profiles = profileMgr.getConnectionProfiles();

		try
		{
			// now create new connection dialog for the caller to pick a profile.
			DBConnectDlg connDlg = new DBConnectDlg(
											mainFrame, 
											profiles, 
											connType,
											selProfile);					

			// connect to database using entered parameters if provided
			if (connDlg.isCancel() == false)
			{
				// A pair is returned only when the dialog was not cancelled and produced a
				// connection; otherwise the result is null.
				if (connDlg.getConn() != null)
				{
					String profileName = connDlg.getProfileName();
					ConnectionParams params;
					if (connDlg.isNewProfile())
					{
						// the connection parameter of the new profile is taken
						// from the DBConnectDlg
						params = connDlg.getConnectionParameters();

						// the profile manager (but not yet the disk) is updated with the
						// new profile.
						profileMgr.addProfile(profileName, params, profileType);
					}
					else
					{
						// exsiting selProfile in the list is pointing to 
						// a ConnectionProfile in the profileManager, 
						// whose connection parameters will be used for connection.
						params = (profileName != null) ?
								profileMgr.getConnectionProfile(profileName).getParams() 
									: connDlg.getConnectionParameters();
					}
					paramConn = new ParameterAndConnection(
								profileName,
								params,
								connDlg.getConn());
				}
			}
			connDlg.dispose();
		}
		catch (Exception e)
		{
			MetaLogging.error(getClass(), "getConnectionFromDialog", 
					"mainframe,conType,profileType,selProfile", e);
			JOptionPane.showMessageDialog(
							mainFrame,
							"Cannot connect to " + connType + " database.",
							"Informatica Enterprise Data Manager",
							JOptionPane.WARNING_MESSAGE);
		}
		return paramConn;
	}

	/**
	 * Opens a dialog to gather the mining connection parameters
	 * @param mainFrame the main frame component for cosmetic alignment
	 * @return the <parameter, connection> pair
	 */
	public ParameterAndConnection getMiningConnection(MetaMainFrame mainFrame) 
	{
		// 0 = mining profile type
		ParameterAndConnection paramConn = getConnectionFromDialog(
										mainFrame,
										"Connect to Import Metadata from Database",
										0,
										null);
		// Profiles added by the dialog are held only in memory, so they are written to disk here,
		// and only after a successful connection.
		if (paramConn != null)
		{
			DatabaseConnection.setAmMiningConn(paramConn.getConnection());
			// update the disk with the profiles
			ProfileManager.getProfileManager().serialize();
		}
		return paramConn;
	}

	/**
	 * Encapsulator class to keep track of parameter and connection pair
	 *
	 */
	public static class ParameterAndConnection
	{
		/**
		 * Set once in the constructor and exposed only through getters.
		 */
		String profileName;
		ConnectionParams parameter;
		AMConnection connection;
		
		/**
		 * Construct an encapsulation pair of database parameters and the 
		 * corresponding connection
		 * @param profileName the profile name to which the pair is associated
		 * @param parameter the database parameter
		 * @param connection the database connection
		 */
		public ParameterAndConnection(String profileName, ConnectionParams parameter,AMConnection connection)
		{
			this.profileName = profileName;
			this.parameter = parameter;
			this.connection = connection;
		}

		public String getProfileName()
		{
			return profileName;
		}
		
		public ConnectionParams getParameter()
		{
			return parameter;
		}
		
		public AMConnection getConnection()
		{
			return connection;
		}
	}

	public static String getVersion() throws Exception
	{
		return "31";
	}
}
