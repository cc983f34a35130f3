/*
 * Answers whether a named object exists in the database reached through a DatabaseDef connection.
 * Tables, views and synonyms are found through JDBC getTables with a one-entry type filter,
 * indexes by scanning the index info of every table in the schema, and schemas by listing
 * getSchemas. Each of these checks logs an exception to the Installer logger and returns false, so
 * a failure reads the same as absence. The other object kinds are abstract, and subclasses answer
 * them over the same db field.
 */
package com.vallaza.installer.XMLObjects.Reqs;

import com.vallaza.amplatform.logging.AMLogManager;
import com.vallaza.amplatform.logging.AMLogging;
import com.vallaza.installer.XMLObjects.DatabaseDef;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;

public abstract class AbstractDBObjReqQuery {
	
	// Database structure
	protected DatabaseDef db = null;

	public AbstractDBObjReqQuery(DatabaseDef db) {
		this.db = db;
	}
	
	// Database meta data for checking whether an object exists in the database.
	private boolean lookUpMetaData (String[] TABLE_TYPES, String schema, String tableName) {
		ResultSet rs = null;
		int recCount = 0;
		try {
			Connection conn = db.getConnection();
			DatabaseMetaData md = conn.getMetaData();
			if (schema == null || schema.length() == 0) {
				schema = "%";
			}
			rs = md.getTables("", schema, tableName, TABLE_TYPES);
	        recCount = 0;
	        while (rs.next()) {
	        	++recCount;
	        }
		}
		catch (Exception e) {
			AMLogging log = AMLogManager.getLogger("Installer");
			log.error("AbstractDBObjReqQuery: Error: " + e.getMessage());
			// An exception returns false, the same answer as a missing object.
			return false;
		}
		finally {
			if (rs != null) try { rs.close(); } catch (Exception e) { }
		}
        return (recCount!= 0);
	}
	
	// Routines for checking whether a database object exists in the database.
    public boolean isTable(String schema, String tableName) {
        // The type filter names one kind, so a view with the same name does not make isTable true.
        String[] TABLE_TYPES = {"TABLE"};
        return lookUpMetaData(TABLE_TYPES, schema, tableName);
    }

    public boolean isView(String schema, String tableName) {
        String[] TABLE_TYPES = {"VIEW"};
        return lookUpMetaData(TABLE_TYPES, schema, tableName);
    }

    public boolean  isSynonym (String schema, String tableName) {
        String[] TABLE_TYPES = {"SYNONYM"};
        return lookUpMetaData(TABLE_TYPES, schema, tableName);
    }
    /**
     * A null or empty schema widens the search to every schema, so an index of that name in any
     * schema counts. Work grows with the number of tables, since each one costs a getIndexInfo
     * call.
     */
    public boolean isIndex (String schema, String indexName) {
        ResultSet rs = null;
    	try {
			Connection conn = db.getConnection();
			DatabaseMetaData md = conn.getMetaData();
			if (schema == null || schema.length() == 0) {
				schema = "%";
			}
	        // getIndexInfo takes one table by its exact name, so each table of the schema is asked
	        // in turn. Its fourth argument asks for unique and non-unique indexes. The fifth accepts
	        // approximate metadata.
	        rs = md.getTables(null, schema, "%", new String[] {"TABLE"});
	        while (rs.next()) {
	        	ResultSet idx = md.getIndexInfo(rs.getString("TABLE_CAT"), rs.getString("TABLE_SCHEM"), rs.getString("TABLE_NAME"), false, true);
	        	try {
	        		while (idx.next()) {
	        			String rowIndex = idx.getString("INDEX_NAME");
	        			// Rows are compared on INDEX_NAME, ignoring case. The first match returns true.
	        			if(indexName.equalsIgnoreCase(rowIndex) ) {
	        				return true;
	        			}
	        		}
	        	} finally {
	        		// Closed on every exit, including the early return true, before the outer
	        		// table list is closed in the finally below.
	        		idx.close();
	        	}
	        }
		}
		catch (Exception e) {
			AMLogging log = AMLogManager.getLogger("Installer");
			log.error("AbstractDBObjReqQuery: Error: " + e.getMessage());
			return false;
		}
		finally {
			if (rs != null) try { rs.close(); } catch (Exception e) { }
		}
        return false;
    }
    /**
     * Lists all schemas and compares each TABLE_SCHEM to the argument ignoring case, so "app"
     * matches APP. A null or empty argument returns false rather than becoming a wildcard as in
     * the other checks.
     */
    public boolean isSchema (String schema) {
        ResultSet rs = null;
    	try {
			Connection conn = db.getConnection();
			DatabaseMetaData md = conn.getMetaData();
			if (schema == null || schema.length() == 0) return false;
			rs = md.getSchemas();
	        while (rs.next()) {
	        	 String schemaName = rs.getString("TABLE_SCHEM");
	   		 	if(schemaName.equalsIgnoreCase(schema) ) {
	   		 		return true;
	   		 	}
	        }
		}
		catch (Exception e) {
			AMLogging log = AMLogManager.getLogger("Installer");
			log.error("AbstractDBObjReqQuery: Error: " + e.getMessage());
			return false;
		}
		finally {
			if (rs != null) try { rs.close(); } catch (Exception e) { }
		}
        return false;
    }
	
	// Below are the corresponding methods to be implemented to service each database object:
	
	public abstract boolean isTableSpace(String tableSpaceName);
	/**
	 * Subclasses take the object name first and the schema second, the reverse of the concrete
	 * checks above.
	 */
	public abstract boolean isDbLink(String istrName, String istrSchema);
	public abstract boolean isFunction(String istrName, String istrSchema);
	public abstract boolean isProcedure(String istrName, String istrSchema);
	public abstract boolean isPackage(String istrName, String istrSchema);
	public abstract boolean isSequence(String istrName, String istrSchema);
	public abstract boolean isTrigger(String istrName, String istrSchema);
}
