/*
 * Answers the object-kind checks by counting rows in DBA_OBJECTS, matched on object type, name and
 * owner, and tablespaces in DBA_TABLESPACES. Every value, including the object-type word, goes
 * through the manifest's NameResolver before binding. Any exception returns false without logging,
 * so a failed query reads as a missing object.
 */
package com.vallaza.installer.XMLObjects.Reqs;

import com.vallaza.installer.XML.Manifest;
import com.vallaza.installer.XML.NameResolver;
import com.vallaza.installer.XMLObjects.DatabaseDef;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class DBMySqlReq extends AbstractDBObjReqQuery {
	private Manifest manifest = Manifest.getInstance();
	private NameResolver nr = manifest.getNameResolver();
	
	public DBMySqlReq(DatabaseDef dbObj) {
		super(dbObj);
	}

	/**
	 * count(*) yields one row, and a count above zero means the object exists. Example:
	 * isFunction("CALC", "APP") binds FUNCTION, CALC and APP; one match returns true. All three
	 * parameters are always bound, so the owner is always part of the match.
	 */
	private boolean lookUpObject(String istrObjectType, String istrName, String istrSchema) {
		ResultSet rset = null;
		PreparedStatement stmt = null;
		int recCount = 0;
		try {
			Connection lobjConn = db.getConnection();
			if (lobjConn == null) return false;
			String lstrQuery = "select count(*) from DBA_OBJECTS where object_type = ? and object_name=? and owner =?";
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
	 * Matches on the tablespace name alone; no schema is taken.
	 */
	public boolean isTableSpace(String tableSpaceName) {
		ResultSet rset = null;
		PreparedStatement stmt = null;
		int recCount = 0;
		try {
			Connection lobjConn = db.getConnection();
			if (lobjConn == null) return false;
			String lstrQuery = "select count(*) from DBA_TABLESPACES where tablespace_name=?";
			stmt = lobjConn.prepareStatement(lstrQuery);
			stmt.setString(1, nr.Resolve(tableSpaceName));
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
	 * The type word is bound as written, space included.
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
		return "1";
	}
}
