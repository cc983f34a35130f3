package com.vallaza.amplatform.amconnection;

import com.vallaza.amplatform.dbparmbeans.DBParamsAbstractBean;
import com.vallaza.amplatform.dbparmbeans.DBParamsBean;
import com.vallaza.amplatform.dbtransaction.AMTransactionManager;
import com.vallaza.amplatform.util.AppliAssert;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.StringTokenizer;

import javax.sql.DataSource;
import javax.sql.XADataSource;

import org.apache.commons.collections.FastHashMap;
import org.enhydra.jdbc.pool.StandardPoolDataSource;
import org.enhydra.jdbc.pool.StandardXAPoolDataSource;
import org.enhydra.jdbc.standard.StandardConnectionPoolDataSource;
import org.enhydra.jdbc.standard.StandardXADataSource;
import org.objectweb.transaction.jta.TMService;

/**
 * This class manages the connections to the databases.
 *
 */
public class AMConnectionManager {
	private static HashMap ghmConnectionPools = new FastHashMap();

	/**
	 * Pool sizes are read only when a pool is created, so changing them affects only pools built
	 * afterwards.
	 */
	private static int gMaxConnectionObjects = 200;/*
												 * 200 by default. Can overwrite
												 * with setMaxConnections.
												 */
	private static int gMinConnectionObjects = 1;/*
												 * 1 by default. Can overwrite
												 * with setMinConnections.
												 */

	private static AMConnectionManager gobjAMCM = null;
	private static TMService gobjJotm;


	/**
	 * The &schemaName placeholder is replaced by the configured schema name before execution, in
	 * the same way for all three templates.
	 */
	private static final String ALTER_ORACLE_SCHEMA_SQL = "ALTER SESSION SET CURRENT_SCHEMA=&schemaName";

	private static final String ALTER_DB2_SCHEMA_SQL = "SET SCHEMA &schemaName";

	private static final String ALTER_SQLSERVER_DB_SQL = "USE &schemaName";

	private AMConnectionManager() {/*
								 * Made private to force using
								 * newAMConnectionManager()
								 */
	}

	/**
	 * Synchronized so that concurrent first calls share one instance. The pool map and limits are
	 * static, so they are shared in any case.
	 */
	public static synchronized AMConnectionManager newAMConnectionManager() {
		if (gobjAMCM == null)
			gobjAMCM = new AMConnectionManager();
		return gobjAMCM;
	}

	public void setMaxConnections(int iintMaxConnections) {
		gMaxConnectionObjects = iintMaxConnections;
	}

	public void setMinConnections(int iintMinConnections) {
		gMinConnectionObjects = iintMinConnections;
	}

	public int getMaxConnections() {
		return gMaxConnectionObjects;
	}

	public int getMinConnections() {
		return gMinConnectionObjects;
	}

	void setTMService(TMService iobjTM) {
		gobjJotm = iobjTM;
	}

	/**
	 * The transaction manager is created on first use. setTMService can replace it at any time.
	 */
	synchronized TMService getTMService() throws Exception {
		if (gobjJotm == null) {
			gobjJotm = AMTransactionManager.newInstance().createTM();
		}
		return gobjJotm;
	}

	/**
	 * @param iobjDBParamsBean . DBParamsAbstractBean object containing the
	 *            database connection information, e.g. database type, host,
	 *            port, name, username, password.
	 * @return Connection - Connection object
	 * @throws SQLException
	 * @throws Exception
	 */
	Connection getSingleConnection(DBParamsAbstractBean iobjDBParamsBean)
	throws SQLException, Exception {
		Driver lobjDriver = null;
		Statement stmt;
		try {
			// The driver is loaded so that it is registered with DriverManager before
			// getConnection. A load failure is reported as an SQLException naming the database and
			// driver.
			lobjDriver = (Driver) Class.forName(iobjDBParamsBean.getDBDriver())
			.newInstance();
			stmt = null;
		} catch (Exception e) {
			String errText = "Unable to load the required jdbc driver for specified database.  DB Type: "
				+ iobjDBParamsBean.getDBName()
				+ "  Driver: "
				+ iobjDBParamsBean.getDBDriver();
			throw new SQLException(errText);
		}
		try {
			String url = iobjDBParamsBean.getURL();
			// For Oracle the URL is rebuilt from the host and port lists. The error messages below
			// still report getURL.
			if (iobjDBParamsBean.getDBType().equalsIgnoreCase("ORACLE"))
				url= getOracleURL(iobjDBParamsBean);
			System.out.println("URL: " + url);
			Connection conn = DriverManager.getConnection(url,
					iobjDBParamsBean.getDBUserid(), iobjDBParamsBean
					.getDBPswd());
			if (conn == null)
				throw new Exception(
						"AMConnectionManager.getSingleConnection Failed!\nURL:"
						+ iobjDBParamsBean.getURL() + "\nUserid: "
						+ iobjDBParamsBean.getDBUserid());
			// The schema switch runs only for a non-empty schema name. A database type without a
			// template gives an empty statement, which is skipped.
			if (iobjDBParamsBean.getDBSchemaName() != null
					&& !iobjDBParamsBean.getDBSchemaName().isEmpty()) {
				String strAlterSchemaSql = getAlterSchemaSQL(iobjDBParamsBean
						.getDBType());
				strAlterSchemaSql = strAlterSchemaSql.replace("&schemaName",
						iobjDBParamsBean.getDBSchemaName());
				if (!strAlterSchemaSql.isEmpty()) {
					try {
						stmt = conn.createStatement();
						stmt.execute(strAlterSchemaSql);
					} catch (SQLException e) {
						conn.close();
						throw e;
					}
				}
			}
			return conn;
		} catch (SQLException Sxcp) {
			String reason = " Cause:" + Sxcp.getCause() + " msg:"
			+ Sxcp.getMessage();
			// Only the cause and message text of the original exception are kept, together with
			// its stack trace. It is not chained as the cause.
			SQLException lSxcp = new SQLException(
					"AMConnectionManager.getSingleConnection Failed!\n"
					+ reason + "\nURL:" + iobjDBParamsBean.getURL()
					+ "\nUserid: " + iobjDBParamsBean.getDBUserid());
			lSxcp.setStackTrace(Sxcp.getStackTrace());
			throw lSxcp;

		} catch (Exception ex) {
			 String reason = " Cause:" + ex.getCause() + " msg:"
			 + ex.getMessage();
			 Exception lxcp = new Exception(
			 "AMConnectionManager.getSingleConnection Failed!\n"
			 + reason + "\nURL:"
			 + iobjDBParamsBean.getURL() + "\nUserid: "
			 + iobjDBParamsBean.getDBUserid(), ex);
			 lxcp.setStackTrace(ex.getStackTrace());
			 throw lxcp;
		 } finally {
			 // Only the schema statement is closed here. The connection itself is returned open to
			 // the caller.
			 if (stmt != null) {
				 stmt.close();
			 }
		 }
	}

	/**
	 * @param dbType database type
	 * @return the SQL template that switches the current schema for the given
	 *         database type, or an empty string if none is known
	 */
	public String getAlterSchemaSQL(String dbType) {
		if ("ORACLE".equalsIgnoreCase(dbType)) {
			return ALTER_ORACLE_SCHEMA_SQL;
		} else if (dbType.toUpperCase().contains("DB2")) {
			return ALTER_DB2_SCHEMA_SQL;
		} else if ("MICROSOFT_SQL_SERVER".equalsIgnoreCase(dbType)) {
			return ALTER_SQLSERVER_DB_SQL;
		}
		return "";
	}

	/**
	 * @param iobjDBParamsBean . DBParamsAbstractBean object containing the
	 *            database connection information, e.g. database type, host,
	 *            port, name, username, password.
	 * @return Connection - Connection object
	 * @throws SQLException
	 * @throws Exception
	 */
	Connection getConnection(DBParamsAbstractBean iobjDBParamsBean)
	throws SQLException, Exception {
		AppliAssert.ASSERT(iobjDBParamsBean);
		// Since connection pools are associated with a user we need to
		// maintain
		// separate pools for each user.
		// The hashtable ghmConnectionPools contains Pooled connection data
		// source.
		// The key is a combination of the URL exactly as on the web param
		// and the db user id
		String lstrKey = iobjDBParamsBean.getURL() + iobjDBParamsBean.getDBUserid();
		// Accessing the hash table concurrently may lead to a conflict
		synchronized (ghmConnectionPools) {
			try {
				if (!ghmConnectionPools.containsKey(lstrKey)) {
					StandardPoolDataSource lobjSXAPD = createPooledDatasource(iobjDBParamsBean);
					AppliAssert.ASSERT(lobjSXAPD);
					ghmConnectionPools.put(lstrKey, lobjSXAPD);
					// Pools are created lazily on the first request for a key. Later calls with
					// the same URL and user id reuse the stored data source.
					return ((DataSource) ghmConnectionPools.get(lstrKey))
					.getConnection();

				} else
					// Connection exists in the pool - reuse it.
					return ((DataSource) ghmConnectionPools.get(lstrKey))
					.getConnection();
			} catch (SQLException ex) {
				clear(lstrKey);
				throw ex;
			} catch (Exception ex) {
				clear(lstrKey);
				throw ex;
			}
		}
	}

	/**
	 * @param iobjDBParamsBean . DBParamsAbstractBean object containing the
	 *            database connection information, e.g. database type, host,
	 *            port, name, username, password.
	 * @return Connection - Connection object
	 * @throws SQLException
	 * @throws Exception
	 */
	Connection getXAConnection(DBParamsAbstractBean iobjDBParamsBean)
	throws SQLException, Exception {
		AppliAssert.ASSERT(iobjDBParamsBean);
		// Since connection pools are associated with a user we need to
		// maintain
		// separate pools for each user.
		// The hashtable ghmConnectionPools contains Pooled connection data
		// source.
		// The key is a combination of the URL exactly as on the web param
		// and the db user id
		String lstrKey = "XA:" + iobjDBParamsBean.getURL() + iobjDBParamsBean.getDBUserid();
		// Accessing the hash table concurrently may lead to a conflict
		synchronized (ghmConnectionPools) {
			try {
				if (!ghmConnectionPools.containsKey(lstrKey)) {
					StandardXAPoolDataSource lobjSXAPD = createXAPooledDatasource(iobjDBParamsBean);
					AppliAssert.ASSERT(lobjSXAPD);
					// The map holds the pool wrapper. Each lookup casts it to DataSource.
					ghmConnectionPools.put(lstrKey, lobjSXAPD);
					return ((DataSource) ghmConnectionPools.get(lstrKey))
					.getConnection();
				} else
					// Connection exists in the pool - reuse it.
					return ((DataSource) ghmConnectionPools.get(lstrKey))
					.getConnection();
			} catch (SQLException ex) {
				clear(lstrKey);
				throw ex;
			} catch (Exception ex) {
				clear(lstrKey);
				throw ex;
			}
		}
	}

	/**
	 * @param iobjDB .
	 *            DBParamsAbstractBean object containing the database
	 *            connection information, e.g. database type, host, port, name,
	 *            username, password.
	 * @return StandardXAPoolDataSource - pooled datasource
	 * @throws SQLException
	 * @throws Exception
	 */
	private StandardXAPoolDataSource createXAPooledDatasource(
			DBParamsAbstractBean iobjDB) throws SQLException, Exception {
		// Called for its side effect: it guarantees gobjJotm is set before setTransactionManager
		// below.
		getTMService();
		StandardXADataSource sxas = new StandardXADataSource();
		if (iobjDB.getDBType().equalsIgnoreCase("ORACLE")){
			String url= getOracleURL(iobjDB);
			sxas.setUrl(url);
		}else
			sxas.setUrl(iobjDB.getURL().trim());
		sxas.setDriverName(iobjDB.getDBDriver());
		sxas.setUser(iobjDB.getDBUserid());
		sxas.setPassword(iobjDB.getDBPswd());
		sxas.setTransactionManager(gobjJotm.getTransactionManager());
		StandardXAPoolDataSource sxads = new StandardXAPoolDataSource(sxas);

		sxads.setMaxSize(gMaxConnectionObjects);
		sxads.setMinSize(gMinConnectionObjects);
		sxads.setUser(iobjDB.getDBUserid());
		sxads.setPassword(iobjDB.getDBPswd());

		return sxads;
	}

	/**
	 * @param iobjDB .
	 *            DBParamsAbstractBean object containing the database
	 *            connection information, e.g. database type, host, port, name,
	 *            username, password.
	 * @return StandardPoolDataSource - pooled datasource
	 * @throws SQLException
	 * @throws Exception
	 */
	private StandardPoolDataSource createPooledDatasource(
			DBParamsAbstractBean iobjDB) throws SQLException, Exception {
		StandardConnectionPoolDataSource scpd = new StandardConnectionPoolDataSource();
		if (iobjDB.getDBType().equalsIgnoreCase("ORACLE")){
			String url= getOracleURL(iobjDB);
			scpd.setUrl(url);
		}else
			scpd.setUrl(iobjDB.getURL().trim());
		scpd.setDriverName(iobjDB.getDBDriver());
		scpd.setUser(iobjDB.getDBUserid());
		scpd.setPassword(iobjDB.getDBPswd());
		StandardPoolDataSource spds = new StandardPoolDataSource(scpd);
		spds.setMaxSize(gMaxConnectionObjects);
		spds.setMinSize(gMinConnectionObjects);
		spds.setUser(iobjDB.getDBUserid());
		spds.setPassword(iobjDB.getDBPswd());
		return spds;
	}

	/**
	 * Builds an Oracle thin URL from the comma-separated host and port lists;
	 * falls back to the configured URL when no host is given.
	 */
	private String getOracleURL(DBParamsAbstractBean iobjDB) throws Exception{
		String strHosts=iobjDB.getDBHost();
		String strPorts=iobjDB.getDBPort();
		String url="";
		// With no host list the configured URL is used unchanged, and the port list is ignored.
		if (strHosts==null || "".equalsIgnoreCase(strHosts)){
		    url=  iobjDB.getURL();
		    return url;
		}

	    String loadBalancePostfix="(LOAD_BALANCE = yes)(FAILOVER=ON)";

		StringTokenizer hostsTkz = new StringTokenizer(strHosts, ",");
		StringTokenizer portsTkz = new StringTokenizer(strPorts, ",");
		int ihosts= hostsTkz.countTokens();
		// Empty tokens are skipped by StringTokenizer, so "h1,,h2" counts as two hosts. "h1,h2"
		// with ports "1521" throws. strPorts must be non-null whenever a host list is given.
		if (hostsTkz.countTokens()!=portsTkz.countTokens()) {
			throw new Exception("The number of host tokens does not match with the number of port tokens. Please correct the connection entries.");	
		}
		url="jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS_LIST=";
		while (hostsTkz.hasMoreTokens()) {
			String host=hostsTkz.nextToken();
			String port=portsTkz.nextToken();
			url =   url + "(ADDRESS=(PROTOCOL=TCP)(HOST="+host+")(PORT="+port+"))";
		} 
		url=url+")";
		// Load balancing and failover are added only for two or more hosts. For hosts "a,b", ports
		// "1521,1522" and name "svc" this yields
		// jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS_LIST=(ADDRESS=(PROTOCOL=TCP)(HOST=a)(PORT=1521))(ADDRESS=(PROTOCOL=TCP)(HOST=b)(PORT=1522)))(LOAD_BALANCE
		// = yes)(FAILOVER=ON)(CONNECT_DATA=(SERVER=DEDICATED)(SERVICE_NAME=svc)))
		if (ihosts>1) url=url+loadBalancePostfix;
		url=url+"(CONNECT_DATA=(SERVER=DEDICATED)(SERVICE_NAME="+iobjDB.getDBName()+")))";
		
		return url;
	}
	/**
	 * @param key key of the connection pool to remove
	 */
	private void clear(String key) {
		// Callers invoke this while holding the lock on ghmConnectionPools. The pool is shut down,
		// so that the connections it holds are closed and not left open with nobody to reach them.
		StandardPoolDataSource lobjPool = (StandardPoolDataSource) ghmConnectionPools.remove(key);
		if (lobjPool != null)
			lobjPool.shutdown(true);
	}

	/**
	 * Returns the fully qualified name of the class in string format
	 * 
	 * @return java.lang.String - Name of the class
	 */
	private String getClassName() {
		return this.getClass().getName();
	}
	
	
		public static void main(String[] args) throws Exception{
		DBParamsBean dbBean= new DBParamsBean();
		dbBean.setDBHost("192.168.141.26,192.168.141.28");
		dbBean.setDBPort("1521,1521");
		dbBean.setDBType("ORACLE");
		dbBean.setDBUserid("system");
		dbBean.setDBPswd("<db-password>");
		dbBean.setDBName("orcl.db.example");
		dbBean.setDBDriver("oracle.jdbc.driver.OracleDriver");
		// Prints the built Oracle URL, then opens one unpooled connection and closes it.
		AMConnectionManager connMgr = newAMConnectionManager();
		String url= connMgr.getOracleURL(dbBean);
		System.out.println("URL: " + url); 
		
		Connection con =null; 
		try{
			con=connMgr.getSingleConnection(dbBean);
		}catch(Exception e){
			e.printStackTrace();
			return;
		}finally{
		if(con!=null && (!con.isClosed())) con.close();
		}
	}
	
	public static String getVersion() throws Exception {
		return "21";
	}

}
