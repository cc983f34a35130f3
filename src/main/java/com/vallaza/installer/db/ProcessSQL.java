package com.vallaza.installer.db;

import com.vallaza.amplatform.logging.AMLogManager;
import com.vallaza.amplatform.logging.AMLogging;
import com.vallaza.installer.XML.Manifest;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Adds connection-based variants. Updates routed through ProcessSQLStatement(Connection, ...)
 * request a commit.
 */
public class ProcessSQL extends ExecSQL {

	private Manifest pkgManifest = Manifest.getInstance();
	AMLogging gobjLog = AMLogManager.createLogger("Installer");
	
	/**
	 * The check query uses the resource's manifest connection, not conn. Only the statement itself
	 * runs on conn.
	 */
	public int createIfNotExist(String istrResource, String istrCheckStatement, String istrStatement, Connection conn, String istrDBType) throws SQLException {
		int returnval = 0;
		
		ProcessSQLStatement( istrResource, istrCheckStatement);
		if (getRowCount() > 0)
			return 0;

		// SQL Server statements run with autocommit switched on.
		if (istrDBType.equalsIgnoreCase("MICROSOFT_SQL_SERVER")) {
			returnval = executeSingleTransaction(istrResource, istrStatement, conn);
		} else {
			returnval = ProcessSQLStatement(conn, istrResource, istrStatement);
		}
		
		return returnval;
	}
	
	/** Execute statement and return value, dependent on DBType
	 */
	public int execute(String istrResource, String istrStatement, Connection conn, String istrDBType) throws SQLException {
		int returnval = 0;
		
		if (istrDBType.equalsIgnoreCase("MICROSOFT_SQL_SERVER")) {
			returnval = executeSingleTransaction(istrResource, istrStatement, conn);
		} else {
			returnval = ProcessSQLStatement(conn, istrResource, istrStatement);
		}
		
		return returnval;
	}
	
	/** Execute as a single transaction, so updates are committed
	 * @param istrResource
	 * @param istrSQL
	 * @param conn
	 * @throws SQLException
	 */
	public int executeSingleTransaction(String istrResource, String istrSQL, Connection conn) throws SQLException {

		int returnVal;
		
		// Failure to switch autocommit on is ignored. Afterwards autocommit is always set to
		// false, even if it was on before. The reset also runs if the statement throws.
		try	{
			try {
				if (!conn.getAutoCommit())
					{
					// run the statement with autocommit on
					conn.setAutoCommit(true);

					}
			} catch (Exception ex) {}
			returnVal = ProcessSQLStatement(conn, istrResource, istrSQL);
			return returnVal;
		} catch (SQLException ex) {
			throw ex;
		} finally {
			conn.setAutoCommit(false);
		}
	}	
	
	/**
	 * Runs as an update with commit requested and tokens resolved.
	 */
	public int ProcessSQLStatement(Connection conn, String istrResource, String sqlString) throws SQLException {
	   return super.ProcessSQLStatement(istrResource, sqlString, true, true, conn);
	}
	
	
	/**
	 * Misleading method name.  Actual meaning is that there is no return VALUE, but there is a return code, so exceptions are still required
	 * This method executes some SQL and then returns the result of an executeUpdate()
	 * 
	 * @param conn
	 * @param sqlStmt
	 * @return
	 * @throws SQLException  Message will be an exception trace from the original code
	 */
	public static int executeNOReturnValue(Connection conn, String sqlStmt) throws SQLException {
		
		// No token resolution and no commit. The new exception carries only the original's text,
		// without its SQLState or error code.
		try	(Statement request = conn.createStatement()) {
			return request.executeUpdate(sqlStmt);
		} catch (SQLException sqlEx) {
			throw new SQLException(""+sqlEx.fillInStackTrace());
		}
	}
	
	
	/**
	 * Returns the first column of the first row as an int. No rows and any failure both give 0.
	 */
	public static int countResult(Connection conn, String lstrStmt) {
		try	(Statement request = conn.createStatement();
			ResultSet rs = request.executeQuery(lstrStmt)) {
			
			if ( rs.next() ) 
			{
				return rs.getInt(1);
			} 
			return 0;
		} catch (Exception ex) {
		  return 0;
		}
	}


    public static String getVersion() throws Exception
    {
      return "9";
    }
	
}
