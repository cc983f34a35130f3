/*
 * Maps the link between an application and a metadata table to AM_META_APPLICATION_TABLES rows.
 * Each row is identified by the application id and table id together, not by a single identity
 * column. load reads an application's links and resolves each one to a Table through the product
 * family version's schemas. The create and delete setters bind an ApplicationTable to the insert
 * and delete SQL.
 */
package com.vallaza.metastudio.dbobjects.am;

import com.vallaza.metastudio.MetaLogging;
import com.vallaza.metastudio.dbobjects.DbChangeableObject;
import com.vallaza.metastudio.model.am.Application;
import com.vallaza.metastudio.model.am.ApplicationTable;
import com.vallaza.metastudio.model.am.Schema;
import com.vallaza.metastudio.model.am.Table;
import com.vallaza.metastudio.util.MetaException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class DbApplicationTable extends DbChangeableObject {

	public DbApplicationTable() {
		super();
	}

	public String getTableName() {
		return "AM_META_APPLICATION_TABLES";
	}

	/**
	 * Null here because rows have no single id column; the delete statement keys each row on
	 * META_APPLICATION_ID plus META_TABLE_ID.
	 */
	protected String getIdentityColumnName() {
		return null;
	}

	protected String getInsertColumnNames() {
		StringBuilder lstrStringBuf = new StringBuilder();
		lstrStringBuf.append(" META_APPLICATION_ID,       ");
		lstrStringBuf.append(" PRODUCT_FAMILY_VERSION_ID, ");
		lstrStringBuf.append(" META_TABLE_ID,             ");
		lstrStringBuf.append(" ORIGIN                     ");
		return lstrStringBuf.toString();
	}

	protected String getInsertValues() {
		return " ?, ?, ?, ? ";
	}

	protected void setCreateStmtParams(Object object, PreparedStatement stmt)
			throws SQLException {
		// Parameter 1 comes from getParent() and parameter 2 from getParentApplication()'s product
		// family version. Parameter 4 is the origin value as stored on the model.
		ApplicationTable lobjApplicationTable = (ApplicationTable) object;
		stmt.clearParameters();
		stmt.setLong(1, lobjApplicationTable.getParent().getIdAsInt());
		stmt.setLong(2, lobjApplicationTable.getParentApplication()
				.getParentProductFamilyVersion().getIdAsInt());
		stmt.setLong(3, lobjApplicationTable.getTable().getIdAsInt());
		stmt.setInt(4, lobjApplicationTable.getOrigin());
	}

	protected String getDeleteStmtSQLString() {
		return "DELETE FROM AM_META_APPLICATION_TABLES WHERE META_APPLICATION_ID = ? AND META_TABLE_ID = ?";
	}

	protected void setDeleteStmtParams(Object object, PreparedStatement stmt)
			throws SQLException {
		// The two indexes match the WHERE order of getDeleteStmtSQLString: application id first,
		// then table id.
		ApplicationTable lobjApplicationTable = (ApplicationTable) object;
		stmt.clearParameters();
		stmt.setLong(1, lobjApplicationTable.getParentApplication()
				.getIdAsInt());
		stmt.setLong(2, lobjApplicationTable.getTable().getIdAsInt());
	}

	/**
	 * No update SQL is supplied, and the matching parameter setter binds nothing, so this class
	 * only creates, deletes and loads links.
	 */
	protected String getUpdateStmtSQLString() {
		return null;
	}

	protected void setUpdateStmtParams(Object object, PreparedStatement stmt)
			throws SQLException {
	}

	/**
	 * Resets the application's link list, then resolves each row in two steps: META_SCHEMA_ID
	 * picks the schema, and META_TABLE_ID picks the table within it. A row whose schema or table
	 * is not loaded is logged with both ids and skipped instead of failing the load. Other errors
	 * are logged, then rethrown as a MetaException.
	 */
	public void load(Application iobjParent) throws MetaException {
		iobjParent.setApplicationTables(new ArrayList<ApplicationTable>());
		Schema schema = null;
		Table table = null;
		ResultSet rs = null;
		try {
			rs = selectObjects(iobjParent);
			while (rs.next()) {
				table = null;
				schema = iobjParent.getParentProductFamilyVersion()
						.getSchemaById(rs.getLong("META_SCHEMA_ID"));
				if (schema != null) {
					table = schema.getTableById(rs
							.getInt("META_TABLE_ID"));
				}
				if(table != null) {
					new ApplicationTable(iobjParent, table, rs.getInt("ORIGIN"));
				}
				else {
					MetaLogging.error(getClass(), "load", "Could not find table. (schema id=" + rs.getInt("META_SCHEMA_ID") + ", table id=" + rs.getInt("META_TABLE_ID") + ")");
				}
			}
		} catch (Exception e) {
			MetaLogging.error(getClass(), "load", e.getMessage());
			throw new MetaException(e, "Error loading ApplicationTables");
		} finally {
			closeRS(rs);
		}
	}

	/**
	 * META_SCHEMA_ID comes from AM_META_TABLES through the join, because load needs the schema
	 * before it can look up the table.
	 */
	protected String getSelectStmtSQLString() {
		StringBuilder lstrStringBuf = new StringBuilder();

		lstrStringBuf.append(" SELECT                                  ");
		lstrStringBuf.append("   MAT.ORIGIN,                           ");
		lstrStringBuf.append("   AMT.META_SCHEMA_ID,                   ");
		lstrStringBuf.append("   MAT.META_TABLE_ID                     ");
		lstrStringBuf.append(" FROM                                    ");
		lstrStringBuf.append("   AM_META_APPLICATION_TABLES MAT,       ");
		lstrStringBuf.append("   AM_META_TABLES AMT                    ");
		lstrStringBuf.append(" WHERE                                   ");
		lstrStringBuf.append("   MAT.META_APPLICATION_ID = ? AND       ");
		lstrStringBuf.append("   MAT.META_TABLE_ID = AMT.META_TABLE_ID ");

		return lstrStringBuf.toString();
	}
	
	/**
	 * Always returns the constant "0"; the declared exception is never thrown by this body.
	 */
	public static String getVersion() throws Exception {
		return "0";
	}
}
