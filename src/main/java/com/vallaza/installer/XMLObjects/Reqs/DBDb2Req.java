/*
 * Answers the object-kind checks for DB2. Triggers are counted in the SYSIBM.SYSTRIGGERS catalog
 * and tablespaces in DBA_TABLESPACES, with names resolved through the manifest's NameResolver
 * before they are bound. Database links, functions, procedures, packages and sequences are
 * reported absent without a query, and exceptions return false without logging.
 */
package com.vallaza.installer.XMLObjects.Reqs;

import com.vallaza.installer.XML.Manifest;
import com.vallaza.installer.XML.NameResolver;
import com.vallaza.installer.XMLObjects.DatabaseDef;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class DBDb2Req extends AbstractDBObjReqQuery {
	private Manifest manifest = Manifest.getInstance();
	/**
	 * Taken from the manifest singleton when the object is built and reused by every lookup.
	 */
	private NameResolver nr = manifest.getNameResolver();
	
	public DBDb2Req(DatabaseDef dbObj) {
		super(dbObj);
	}

	/**
	 * The catalog name is joined into the SQL text, so only fixed names belong there; name and
	 * schema are bound. The schema clause and its second parameter are added together only for a
	 * non-empty schema, e.g. ("SYSIBM.SYSTRIGGERS", "T1", "") runs select count(*) from
	 * SYSIBM.SYSTRIGGERS where name = ? with one parameter.
	 */
	private boolean lookUpObject(String catalogName, String istrName, String istrSchema) {
		ResultSet rset = null;
		PreparedStatement stmt = null;
		int recCount = 0;
		try {
			Connection lobjConn = db.getConnection();
			if (lobjConn == null) return false;
			String lstrQuery = "select count(*) from " + catalogName + " where name = ?";
			boolean hasSchema = istrSchema != null && istrSchema.length() > 0;
			if (hasSchema) {
				lstrQuery += " and schema=?";
			}
			stmt = lobjConn.prepareStatement(lstrQuery);
			stmt.setString(1, nr.Resolve(istrName));
			if (hasSchema) {
				stmt.setString(2, nr.Resolve(istrSchema));
			}
			rset = stmt.executeQuery();
			if (rset.next()) {
				recCount = rset.getInt(1);
				if (recCount > 0) return true;
			}
		} catch (Exception ex) {
			// Query errors, such as a catalog view the connection cannot read, come back as not
			// found.
			return false;
		} finally {
			try { if (rset != null) rset.close(); } catch (Exception e) { }
			try { if (stmt != null) stmt.close(); } catch (Exception e) { }
		}
		return false;
	}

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
	 * Fixed false for each of these kinds, whatever exists in the database.
	 */
	public boolean isDbLink(String istrName, String istrSchema) {
		return false;
	}
	public boolean isFunction(String istrName, String istrSchema) {
		return false;
	}
	public boolean isProcedure(String istrName, String istrSchema) {
		return false;
	}
	public boolean isPackage(String istrName, String istrSchema) {
		return false;
	}
	public boolean isSequence(String istrName, String istrSchema) {
		return false;
	}
	public boolean isTrigger(String istrName, String istrSchema) {
		return lookUpObject("SYSIBM.SYSTRIGGERS", istrName, istrSchema);
	}
	public static String getVersion() throws Exception
	{
		return "2";
	}
}
