/*
 * Runs one SQL statement against a database resource named in the manifest. It runs either as an
 * update that returns the affected row count, or as a query whose result set and row count are
 * kept on this object and handed to the manifest. The shorter ProcessSQLStatement overloads fill
 * in defaults and all end in the six-argument one: no update, no commit, no supplied connection
 * and token resolution on. createIfNotExist builds on this by running a check query and executing
 * its statement only when the check finds no rows.
 */
package com.vallaza.installer.db;

import com.vallaza.amplatform.logging.AMLogManager;
import com.vallaza.amplatform.logging.AMLogging;
import com.vallaza.installer.XML.Manifest;
import com.vallaza.installer.XML.NameResolver;
import com.vallaza.installer.XMLObjects.DatabaseDef;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class ExecSQL {
	private Manifest pkgManifest = Manifest.getInstance();
	/**
	 * These hold the result set and row count of the most recent query; an update clears rset but
	 * leaves recCount from the last query.
	 */
	private ResultSet rset ;
	private int recCount ;

	public ExecSQL() {
	}

	public int ProcessSQLStatement( String resource, String sqlString)
	throws java.sql.SQLException 
	{
		return ProcessSQLStatement( resource, sqlString, false,false);
	}
	
	public int ProcessSQLStatement( String resource, String sqlString, boolean isUpdate, boolean bCommit)
	throws java.sql.SQLException 
	{
		return ProcessSQLStatement( resource, sqlString, isUpdate, bCommit, null);
	}
   
   /**
    * @param resolve - if set to false the SQL string's tokens are not resolved.
    */
   public int ProcessSQLStatement( String resource, String sqlString, boolean isUpdate, boolean bCommit, boolean resolve)
   throws java.sql.SQLException 
   {
      return ProcessSQLStatement( resource, sqlString, isUpdate, bCommit, null, resolve);
   }
	
	public int ProcessSQLStatement( String resource, String sqlString, boolean isUpdate, boolean bCommit, java.sql.Connection iobjConn)
	throws java.sql.SQLException
	{
		return ProcessSQLStatement( resource, sqlString, isUpdate, bCommit, iobjConn, true);
	}
		
	/**
	 * A supplied connection is used as is; otherwise one is taken from the resource's DatabaseDef.
	 * Connections are not closed here, nor a query's statement, whose result set the manifest keeps;
	 * an update's statement is closed.
	 */
	public int ProcessSQLStatement( String resource, String sqlString, boolean isUpdate, boolean bCommit, java.sql.Connection iobjConn, boolean resolve)
	throws java.sql.SQLException
	{
		AMLogging log = AMLogManager.createLogger("Installer");
		NameResolver nr = pkgManifest.getNameResolver();
	    String missingString = "Missing SQL string...";
		
        log.debug("ExecSQL: Processing SQL statement: "+sqlString);

	    // This is checked before resolution, so a null string fails with the same message as a
	    // token that cannot be resolved.
	    if (sqlString == null)
	        throw new SQLException(missingString);

	    try
	    {
	       if (resolve) {
	         sqlString = nr.Resolve(sqlString);
	      }
	    } catch (Exception ex) {
	    	log.debug( "Error resolving SQL Query tokens" );
	    	throw new SQLException(missingString);
	    }
        log.debug("ExecSQL: Reinterpreted string = "+sqlString);

	    // With a supplied connection, the manifest lookup is skipped and the resource name is not
	    // used.
	    Connection conn = iobjConn;
	    if(conn == null)
	    {
	        DatabaseDef lobjDB = pkgManifest.getDatabaseDef(resource);
	        if (lobjDB == null )
	            throw new SQLException( "Missing or invalid Database definition in Manifest");
	
	        conn = getDBConnection(lobjDB);
	        if (conn == null )
	            throw new SQLException( "Connect to resource: Failed to connect to resource identified by " + resource);
	    }


		Statement stmt=null;
		// This needs to be scrollable because of the row count
		stmt = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
		
		if (isUpdate) {
			  rset = null;
				  int iResult;
				  try {
					  iResult = stmt.executeUpdate( sqlString);
				  } finally {
					  stmt.close();
				  }
				  // Commits only when asked to and autocommit is off. A failed commit throws its
				  // SQLException instead of returning the update count.
				  if (bCommit == true) {
				  	if (conn.getAutoCommit() == false) {
				  		conn.commit();
				  	} 
				  }
			  return iResult;
		} else {
			rset = stmt.executeQuery( sqlString);
			log.debug( "ExecSQL: Executed query" );
			recCount = 0;
			// Counting moves to the last row and reads its number: three rows give recCount 3, and
			// an empty result leaves getRow at 0. first then moves the cursor back to row one.
			rset.last();
			recCount = rset.getRow();
			rset.first();
			log.debug( "Found "+recCount+" records" );

			String s = Integer.toString(recCount);
			// The count is published as the manifest variable SQL_ROWS as a decimal string, for
			// example "3".
			pkgManifest.updateVariable("SQL_ROWS", s);
			
			// record the recordset in the manifest
			pkgManifest.setDBQueryResults( rset);
	
			return 0;
		}
	}

	private java.sql.Connection getDBConnection(DatabaseDef lobjDatabase) {
		if (lobjDatabase == null) {
			return null;
		}
		return lobjDatabase.getConnection();
	}   

	public ResultSet getResultSet() {
		return rset;
	}
	
	public int getRowCount() {
		return recCount;
	}
	
	public int createIfNotExist( String istrResource, String istrCheckStatement, String istrStatement)
		throws java.sql.SQLException
	{	
		// The check runs as a query, so getRowCount reflects its rows. One or more rows means the
		// object exists and 0 is returned without running the statement; otherwise the statement
		// runs as an update without commit and its update count is returned.
		ProcessSQLStatement( istrResource, istrCheckStatement);
		if ( getRowCount() > 0 )
			return 0;
		
		return ProcessSQLStatement( istrResource, istrStatement, true,false);
	}

  public static String getVersion() throws Exception
  {
    return "21";
  }
    
}
