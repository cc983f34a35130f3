/*
 * Answers the object-kind checks for Oracle. Each kind counts rows in DBA_OBJECTS that match
 * object type, name and owner; tablespaces count rows in DBA_TABLESPACES by name. Every bound
 * value first goes through the manifest's NameResolver. An exception returns false without
 * logging, so a query the account cannot run reads as a missing object.
 */
package com.vallaza.installer.XMLObjects.Reqs;

import com.vallaza.installer.XML.Manifest;
import com.vallaza.installer.XML.NameResolver;
import com.vallaza.installer.XMLObjects.DatabaseDef;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class DBOracleReq extends AbstractDBObjReqQuery {
	private Manifest manifest = Manifest.getInstance();
	/**
	 * Taken from the manifest singleton when the object is built and shared by both lookups.
	 */
	private NameResolver nr = manifest.getNameResolver();
	
	public DBOracleReq(DatabaseDef dbObj) {
		super(dbObj);
	}

	/**
	 * A count above zero returns true; zero, no row, a null connection or an error all return
	 * false. Example: isSequence("ORDER_SEQ", "APP") binds SEQUENCE, ORDER_SEQ and APP.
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
			// The type word is resolved like the name and schema before binding.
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
	 * Only the tablespace name is matched; no schema is taken.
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
		return "1";
	}
}
