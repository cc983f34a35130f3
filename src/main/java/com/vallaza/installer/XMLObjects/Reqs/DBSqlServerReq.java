/*
 * Answers the object-kind checks with the same counts as the other checkers: DBA_OBJECTS by object
 * type, name and owner for each kind, and DBA_TABLESPACES by name for tablespaces. Every bound
 * value goes through the manifest's NameResolver first. Any exception returns false without
 * logging.
 */
package com.vallaza.installer.XMLObjects.Reqs;

import com.vallaza.installer.XML.Manifest;
import com.vallaza.installer.XML.NameResolver;
import com.vallaza.installer.XMLObjects.DatabaseDef;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class DBSqlServerReq extends AbstractDBObjReqQuery {
	private Manifest manifest = Manifest.getInstance();
	/**
	 * Taken from the manifest singleton at construction and shared by both lookups.
	 */
	private NameResolver nr = manifest.getNameResolver();
	
	public DBSqlServerReq(DatabaseDef dbObj) {
		super(dbObj);
	}

	/**
	 * Returns true only when the count is above zero; a null connection, an empty result or an
	 * error returns false. Example: isTrigger("AUDIT_TRG", "DBO") binds TRIGGER, AUDIT_TRG and
	 * DBO.
	 */
	private boolean lookUpObject(String istrObjectType, String istrName, String istrSchema) {
		ResultSet rset = null;
		PreparedStatement stmt = null;
		int recCount = 0;
		try {
			Connection lobjConn = db.getConnection();
			if (lobjConn == null) return false;
			// Keywords and column names are in upper case here; the bound values keep whatever
			// case the resolver returns.
			String lstrQuery = "SELECT COUNT(*) FROM DBA_OBJECTS where OBJECT_TYPE = ? AND OBJECT_NAME=? AND OWNER =?";
			stmt = lobjConn.prepareStatement(lstrQuery);
			stmt.setString(1, nr.Resolve(istrObjectType));
			stmt.setString(2, nr.Resolve(istrName));
			stmt.setString(3, nr.Resolve(istrSchema));
			rset = stmt.executeQuery();
			if (rset.next()) {
				recCount = rset.getInt(1);
				if (recCount > 0) return true;
			}
		} catch (Exception ex) {
			return false;
		} finally {
			try { if (rset != null) rset.close(); } catch (Exception e) { }
			try { if (stmt != null) stmt.close(); } catch (Exception e) { }
		}
		return false;
	}

	/**
	 * Matches on the tablespace name only, with no schema.
	 */
	public boolean isTableSpace(String tableSpaceName) {
		ResultSet rset = null;
		PreparedStatement stmt = null;
		int recCount = 0;
		try {
			Connection lobjConn = db.getConnection();
			if (lobjConn == null) return false;
			String lstrQuery = "SELECT COUNT(*) FROM DBA_TABLESPACES WHERE TABLESPACE_NAME=?";
			stmt = lobjConn.prepareStatement(lstrQuery);
			stmt.setString(1, nr.Resolve(tableSpaceName));
			rset = stmt.executeQuery();
			if (rset.next()) {
				recCount = rset.getInt(1);
				if (recCount > 0) return true;
			}
		} catch (Exception ex) {
			return false;
		}
		return false;
	}
	/**
	 * DBLINK requirements are checked with the type word DATABASE LINK.
	 */
	public boolean isDbLink(String istrName, String istrSchema) {
		return lookUpObject("DATABASE LINK", istrName, istrSchema);
	}
	public boolean isFunction(String istrName, String istrSchema) {
		return lookUpObject("FUNCTION", istrName, istrSchema);
	}
	public boolean isProcedure(String istrName, String istrSchema) {
		return lookUpObject("PROCEDURE", istrName, istrSchema);
	}
	public boolean isPackage(String istrName, String istrSchema) {
		return lookUpObject("PACKAGE", istrName, istrSchema);
	}
	public boolean isSequence(String istrName, String istrSchema) {
		return lookUpObject("SEQUENCE", istrName, istrSchema);
	}
	public boolean isTrigger(String istrName, String istrSchema) {
		return lookUpObject("TRIGGER", istrName, istrSchema);
	}
	public static String getVersion() throws Exception
	{
		return "2";
	}
}
