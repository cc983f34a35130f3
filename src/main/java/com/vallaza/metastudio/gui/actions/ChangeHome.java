/*
 * Connects the application to its home database, validates an application user, connects the ID
 * database, and then loads platform driver settings and sets which product menu items are visible.
 * The desktop constructor, the web-launch path in ChangeHomeForJNLP and the re-login constructor
 * all follow the same order: get a home connection, initialize the panes, get a user, get an ID
 * connection, install both connections and build the model, and finally call fileExit if no static
 * home connection exists. fetchPlatforms reads AM_PLATFORMS rows into a map keyed by name, version
 * and driver type, then copies the JDBC URL and driver name onto matching database types. The
 * re-login constructor skips fetchPlatforms.
 */
package com.vallaza.metastudio.gui.actions;

import com.vallaza.amplatform.amconnection.AMConnectionException;
import com.vallaza.amplatform.dbknowledge.AMDBKnowledgeBase;
import com.vallaza.amplatform.dbknowledge.AMDatabaseType;
import com.vallaza.amplatform.dbutil.PlatformBean;
import com.vallaza.amplatform.exception.AMException;
import com.vallaza.metastudio.MetaLogging;
import com.vallaza.metastudio.MetaStudio;
import com.vallaza.metastudio.db.ConnectionManager;
import com.vallaza.metastudio.db.ConnectionManager.ParameterAndConnection;
import com.vallaza.metastudio.db.ConnectionParams;
import com.vallaza.metastudio.db.DatabaseConnection;
import com.vallaza.metastudio.db.ProfileManager;
import com.vallaza.metastudio.gui.MetaActions;
import com.vallaza.metastudio.gui.MetaMainFrame;
import com.vallaza.metastudio.gui.components.MetaMenuBar;
import com.vallaza.metastudio.gui.dialog.ApplicationLoginDlg;
import com.vallaza.metastudio.model.am.User;
import com.vallaza.metastudio.model.arc.ArchiveProduct;
import com.vallaza.metastudio.model.secure.SecureProduct;
import com.vallaza.metastudio.model.subset.SubsetProduct;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

/**
 * This class provides logic required for user login to meta studio,This also
 * deals with different functionality.
 **/
public class ChangeHome
{
	/**
	 * Every path assigns this before getUser or setConnection run, because both use it as the
	 * dialog owner and model host.
	 */
	private MetaMainFrame	mainFrame;

	/* THIS WILL CHECK THE PLATFORM TABLE ONTO ALL DATABSE INSTANCES */
	public static final String	PLATFORMS_SQL	= "SELECT * FROM AM_PLATFORMS "
														+ "WHERE PLATFORM_NAME IN ('ORACLE','MICROSOFT_SQL_SERVER','MySQL','LEGACY_ADAPTER',"
														+ "'TERADATA','DB2_ADAPTER','SYBASE_ADAPTER','DB2_AS400_ADAPTER',"
														+ "'INFORMIX_ADAPTER','MSSQL_ADAPTER', 'NETEZZA_ADAPTER')";

	/**
	 * Creates a new instance of ChnageHome
	 */
	public ChangeHome(MetaActions actions, MetaMainFrame mainFrame)
	{
		// A web launch takes its connection parameters from MetaStudio instead of the desktop
		// flow, and the return keeps both flows from running.
		if (MetaStudio.LAUNCH_TYPE.equals("WEB_UI"))
		{
			ChangeHomeForJNLP(actions, mainFrame, MetaStudio.getJNLPHomeConnectionParams());
			return;
		}
		this.mainFrame = mainFrame;
		try
		{
			ConnectionManager connMgr = ConnectionManager.getConnectionManager();

			// A null result skips login entirely and leaves the decision to the home-connection
			// check further down.
			ParameterAndConnection homeParamsConn = connMgr.getHomeConnection(mainFrame);

			if (homeParamsConn != null)
			{
				mainFrame.initializePanes();

				// getUser tries the stored credentials first and then a login dialog. Each null
				// result asks for a new home connection and retries, and a null connection from
				// that dialog ends the loop with user still null.
				User user = getUser(connMgr, homeParamsConn);

				while (user == null)
				{
					homeParamsConn = connMgr.getHomeConnectionFromDialog(mainFrame);

					if (homeParamsConn == null)
					{
						break;
					}
					user = getUser(connMgr, homeParamsConn);
				}

				if (user != null)
				{
					// The ID connection is requested only for a validated user, and the
					// connections and model are installed only when it is non-null.
					ParameterAndConnection idParamsConn = connMgr.getIdConnection(mainFrame, homeParamsConn);

					if (idParamsConn != null)
					{
						setConnection(connMgr, homeParamsConn, user, idParamsConn);
					}

					User user1 = user;
					// Accessible objects are loaded for any validated user, even when no ID
					// connection was installed.
					User.loadAccessibleObjects();
				}
			}

			/* thre program is terminated if connection is null */
			if (DatabaseConnection.getAmHomeConn() == null)
			{
				// The check reads static DatabaseConnection state instead of the local result, so
				// it covers every branch above that installed nothing.
				actions.fileExit();
			}
			/* PLATFORMS ARE FETCHED AND STORED */
			fetchPlatforms();

			/* showing the product view menus of the enabled products */
			initializeProductViewMenu();

		}
		catch (Exception e)
		{
			// Any failure in the flow is logged with its stack trace and swallowed, so the frame
			// keeps whatever state was reached.
			MetaLogging.error(getClass(), AMException.getStackTrace(e));
		}

	}

	/**
	 * This method will initialize the Product View menu based on the enabled
	 * products
	 */
	void initializeProductViewMenu()
	{
		/*
		 * ARCHIVE VIEW MENU CODE
		 */
		if (MetaMenuBar.archiveViewMenuItem != null)
		{
			if (!ArchiveProduct.isEnabled())
			{
				MetaMenuBar.archiveViewMenuItem.setVisible(false);
				MetaMenuBar.xmlArchiveViewMenuItem.setVisible(false);
			}
			else
			{
				// The XML archive item is hidden first and shown again only for the enterprise
				// edition.
				MetaMenuBar.xmlArchiveViewMenuItem.setVisible(false);
				MetaMenuBar.archiveViewMenuItem.setVisible(true);

				if (ArchiveProduct.isEDMEnterpriseEdition())
				{
					MetaMenuBar.xmlArchiveViewMenuItem.setVisible(true);
				}
			}
		}

		/*
		 * SUBSET VIEW MENU CODE
		 */
		if (MetaMenuBar.subsetViewMenuItem != null)
		{
			if (!SubsetProduct.isEnabled())
			{
				MetaMenuBar.subsetViewMenuItem.setVisible(false);
			}
			else
			{
				MetaMenuBar.subsetViewMenuItem.setVisible(true);
			}
		}

		/*
		 * XML VIEW MENU CODE
		 */
		if (MetaMenuBar.xmlViewMenuItem != null)
		{

		}

		/*
		 * SECURE VIEW MENU CODE
		 */
		if (MetaMenuBar.secureViewMenuItem != null)
		{
			if (!SecureProduct.isEnabled())
			{
				MetaMenuBar.secureViewMenuItem.setVisible(false);
			}
			else
			{
				MetaMenuBar.secureViewMenuItem.setVisible(true);
			}
		}

		/*
		 * SECURE IMPORT MENU CODE
		 */
		if (MetaMenuBar.menuSecureImport != null)
		{
			if (SecureProduct.isEnabled())
			{
				MetaMenuBar.menuSecureImport.setVisible(true);
			}
			else
			{
				MetaMenuBar.menuSecureImport.setVisible(false);
			}
		}

		/*
		 * DATA SET IMPORT MENU CODE
		 */
		if (MetaMenuBar.menuDataSetImport != null)
		{
			// Data set import follows the Secure product flag, just as secure import does.
			if (SecureProduct.isEnabled())
			{
				MetaMenuBar.menuDataSetImport.setVisible(true);
			}
			else
			{
				MetaMenuBar.menuDataSetImport.setVisible(false);
			}
		}

	}

	/**
	 * Follows the desktop flow, but the first login uses the credentials in connParams through
	 * authenticateJNLP. Retries fall back to the dialog and getUser. This path does not load
	 * accessible objects.
	 */
	public void ChangeHomeForJNLP(MetaActions actions, MetaMainFrame mainFrame, ConnectionParams connParams)
	{
		this.mainFrame = mainFrame;
		// Called only for its side effect; the returned manager is discarded.
		ProfileManager.getProfileManager();
		try
		{
			ConnectionManager connMgr = ConnectionManager.getConnectionManager();

			ParameterAndConnection homeParamsConn = connMgr.getHomeConnectionJNLP(mainFrame, connParams);

			if (homeParamsConn != null)
			{
				mainFrame.initializePanes();

				User user;

				ApplicationLoginDlg appLoginDlg = new ApplicationLoginDlg(mainFrame);
				appLoginDlg.authenticateJNLP(homeParamsConn.getConnection().getConnection(),
						connParams.getAppUserName(), connParams.getAppPasswd());
				user = appLoginDlg.getValidUser();

				while (user == null)
				{
					homeParamsConn = connMgr.getHomeConnectionFromDialog(mainFrame);

					if (homeParamsConn == null)
					{
						break;
					}
					user = getUser(connMgr, homeParamsConn);
				}

				if (user != null)
				{
					// The ID connection is built from connParams, not from a home connection
					// chosen during a retry.
					ParameterAndConnection idParamsConn = connMgr.getIdConnectionJNLP(mainFrame, connParams);

					if (idParamsConn != null)
					{
						setConnectionJNLP(connMgr, homeParamsConn, user, idParamsConn);
					}
				}
			}

			/* thre program is terminated if connection is null */
			if (DatabaseConnection.getAmHomeConn() == null)
			{
				actions.fileExit();
			}
			/* PLATFORMS ARE FETCHED AND STORED */
			fetchPlatforms();

			/* showing the product view menus of the enabled products */
			initializeProductViewMenu();

		}
		catch (Exception e)
		{
			MetaLogging.error(getClass(), AMException.getStackTrace(e));
		}
	}

	/**
	 * Re-login with a user already known: stored home params are cleared before a home connection
	 * is requested. There is no validation or retry loop, and platforms are not fetched again.
	 */
	public ChangeHome(MetaActions actions, MetaMainFrame mainFrame, User curUser)
	{
		this.mainFrame = mainFrame;
		try
		{
			ConnectionManager connMgr = ConnectionManager.getConnectionManager();
			ProfileManager.getProfileManager();

			// Clearing the static home params first means getHomeConnection cannot reuse the
			// previous session's parameters.
			DatabaseConnection.setHomeParams(null);

			ParameterAndConnection homeParamsConn = connMgr.getHomeConnection(mainFrame);

			if (homeParamsConn != null)
			{
				mainFrame.initializePanes();

				User user = curUser;

				if (user != null)
				{
					ParameterAndConnection idParamsConn = connMgr.getIdConnection(mainFrame, homeParamsConn);

					if (idParamsConn != null)
					{
						setConnection(connMgr, homeParamsConn, user, idParamsConn);
					}
				}
			}

			/* thre program is terminated if connection is null */
			if (DatabaseConnection.getAmHomeConn() == null)
			{
				actions.fileExit();
			}

			/* showing the product view menus of the enabled products */
			initializeProductViewMenu();

		}
		catch (Exception e)
		{
			MetaLogging.error(getClass(), AMException.getStackTrace(e));
		}
	}

	/**
	 * Validates the stored application user name and password against the home JDBC connection. On
	 * failure it opens a login dialog on the same connection. A null return means both attempts
	 * failed.
	 */
	private User getUser(ConnectionManager connMgr, ParameterAndConnection homeParamsConn) throws Exception
	{
		User user = null;

		user = User.validateLogin(homeParamsConn.getConnection().getConnection(), homeParamsConn.getParameter()
				.getAppUserName(), homeParamsConn.getParameter().getAppPasswd());

		if (user == null)
		{
			ApplicationLoginDlg appDlg = new ApplicationLoginDlg(mainFrame, homeParamsConn.getConnection()
					.getConnection());
			user = appDlg.getValidUser();
		}

		return user;
	}

	/**
	 * The home connection with its user is installed before the ID connection, the dynamic model
	 * is built from that user before the views are initialized, and the profile state is
	 * serialized last.
	 */
	private void setConnection(ConnectionManager connMgr, ParameterAndConnection homeParamsConn, User user,
			ParameterAndConnection idParamsConn)
	{
		connMgr.setNewHomeConnection(homeParamsConn, user);
		connMgr.setNewIdConnection(idParamsConn);
		mainFrame.createDynamicModel(user);
		mainFrame.initModelViews();
		ProfileManager.getProfileManager().serialize();
	}

	/**
	 * The same order as setConnection, but the profile manager is not serialized.
	 */
	private void setConnectionJNLP(ConnectionManager connMgr, ParameterAndConnection homeParamsConn, User user,
			ParameterAndConnection idParamsConn)
	{
		connMgr.setNewHomeConnection(homeParamsConn, user);
		connMgr.setNewIdConnection(idParamsConn);
		mainFrame.createDynamicModel(user);
		mainFrame.initModelViews();
	}

	/**
	 * Returns a fixed string; nothing in the body reads the database.
	 */
	public static String getVersion() throws Exception
	{
		return "3";
	}

	/**
	 * This will get all the platforms present in the database
	 */
	private void fetchPlatforms()
	{
		// The map key is the upper-cased name, version and driver type joined by "##". For
		// example, a row with 'MySQL', version 5 and driver type 4 gives "MYSQL##5##4". A later
		// row with the same key replaces an earlier one.
		PreparedStatement stmt = null;
		ResultSet rs = null;
		HashMap<String, PlatformBean> mapOFPlatforms = new HashMap<String, PlatformBean>();

		try
		{
			stmt = DatabaseConnection.getAmHomeConn().getConnection().prepareStatement(PLATFORMS_SQL);
			rs = stmt.executeQuery();
			PlatformBean platform = null;
			while (rs.next())
			{
				platform = new PlatformBean();
				platform.setPlatformId(rs.getInt("PLATFORM_ID"));
				platform.setPlatformName(rs.getString("PLATFORM_NAME"));
				platform.setVersion(rs.getString("VERSION"));
				platform.setReleaseNo(rs.getInt("RELEASE_NUMBER"));
				platform.setDriverType(rs.getInt("DRIVER_TYPE"));
				platform.setDescription(rs.getString("DESCRIPTION"));
				platform.setDriverName(rs.getString("DRIVER_NAME"));
				platform.setUrl(rs.getString("JDBC_URL"));

				mapOFPlatforms.put(platform.getPlatformName().toUpperCase() + "##" + platform.getVersion() + "##"
						+ platform.getDriverType(), platform);

			}
		}
		catch (SQLException se)
		{
			// On a query or connection error the map stays empty or partial, and the affected
			// database types then take the not-found branch below.
			se.printStackTrace();
		}
		catch (AMConnectionException e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				// The result set is closed before its statement, and close errors are only
				// printed.
				if (rs != null)
					rs.close();
				if (stmt != null)
					stmt.close();
			}
			catch (Exception se2)
			{
				se2.printStackTrace();
			}
		}

		/* ARRAY OF DATABASES WHICH ARE EXTRACTED FROM APPLICATION ITSELVES */
		AMDatabaseType[] databases = AMDBKnowledgeBase.getAllDatabaseTypes();

		for (int i = 0; i < databases.length; i++)
		{
			AMDatabaseType dbType = databases[i];

			// The database name is not upper-cased here, so a type matches only if its name
			// already equals the upper-cased platform name.
			PlatformBean platformBean = mapOFPlatforms.get(dbType.getDatabaseName() + "##"
					+ dbType.getDatabaseRelease() + "##" + dbType.getDatabaseDriverType());
			if (null != platformBean)
			{
				// The matched row's URL format and driver name overwrite the settings on the
				// knowledge-base type object.
				dbType.setDatabaseUrlFormat(platformBean.getUrl());
				dbType.setDatabaseDriverName(platformBean.getDriverName());
				MetaLogging.info(dbType.getDatabaseName() + "##" + dbType.getDatabaseRelease() + "##"
						+ dbType.getDatabaseDriverType());
			}
			else
			{
				// Without a matching row the type keeps its existing URL and driver settings; the
				// miss is only logged.
				MetaLogging.info("Changehome,fetchPlatforms platfor is null--" + dbType.getDatabaseName() + "##"
						+ dbType.getDatabaseRelease() + "##" + dbType.getDatabaseDriverType());
			}
		}

	}
}
