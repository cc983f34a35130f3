/*
 * Stores the schema records of a product family version in XA_SCHEMAS. It supplies the insert,
 * update, delete and select SQL and the positional parameter binding that DbChangeableObject runs,
 * so each SQL string and its setter must change together. Creation and update dates are written
 * with getDateKeyword() inside the SQL, and user ids come from Model.getUserId(). load resets the
 * version's schema list and builds one ArcSchema for each row selected for that version.
 */
package com.vallaza.metastudio.dbobjects.partition;

import com.vallaza.metastudio.dbobjects.DbChangeableObject;
import com.vallaza.metastudio.model.Model;
import com.vallaza.metastudio.model.am.ProductFamilyVersion;
import com.vallaza.metastudio.model.arc.ArcSchema;
import com.vallaza.metastudio.util.MetaException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class PartitionDbSchema extends DbChangeableObject {

	public PartitionDbSchema() {
		super();
	}

	/** Get the table name */
	public String getTableName() {
		return "XA_SCHEMAS";
	}

	/** Get identity column name */
	protected String getIdentityColumnName() {
		return "SCHEMA_ID";
	}

	/** Specify column names for SQL */
	protected String getInsertColumnNames() {
		// This table names its audit date column LAST_UPDATE_DATE, not LAST_UPDATED_DATE as
		// XA_SQL_XREF_MAPPINGS does, so keep the exact spelling when copying SQL between classes.
		StringBuilder lstrStringBuf = new StringBuilder();
		lstrStringBuf.append(" PRODUCT_FAMILY_VERSION_ID, ");
		lstrStringBuf.append(" SCHEMA_NAME,               ");
		lstrStringBuf.append(" CREATION_DATE,             ");
		lstrStringBuf.append(" CREATED_BY_AMUID,          ");
		lstrStringBuf.append(" LAST_UPDATE_DATE,          ");
		lstrStringBuf.append(" LAST_UPDATED_BY_AMUID      ");
		return lstrStringBuf.toString();
	}

	/** Specify column values for SQL */
	protected String getInsertValues() {
		// Six columns and four placeholders: the 3rd ? is CREATED_BY_AMUID and the 4th is
		// LAST_UPDATED_BY_AMUID, with date keywords in the two date slots.
		return " ?, ?, " + getDateKeyword() + ", ?, " + getDateKeyword() + ", ? ";
	}
	
	/** Specify values for Prepared statement create */
	protected void setCreateStmtParams(Object iobjData, PreparedStatement stmtSQL) throws SQLException {
		ArcSchema lobjSchema = (ArcSchema)iobjData;
		stmtSQL.clearParameters();
		int x = 1;
		// Parameter 1 is the parent version's int id widened to long; parameters 3 and 4 both take
		// the current user.
		stmtSQL.setLong(x++, lobjSchema.getParentProductFamilyVersion().getIdAsInt());
		stmtSQL.setString(x++, lobjSchema.getName());
		stmtSQL.setLong(x++, Model.getUserId());
		stmtSQL.setLong(x++, Model.getUserId());
	}
	
	/** Gets the sql string for the update prepared statement */
	protected String getUpdateStmtSQLString() {
		StringBuilder stmtStringBuf = new StringBuilder();
		stmtStringBuf.append(" UPDATE XA_SCHEMAS                "); 
		stmtStringBuf.append(" SET                              "); 
		stmtStringBuf.append("   PRODUCT_FAMILY_VERSION_ID = ?, "); 
		stmtStringBuf.append("   SCHEMA_NAME = ?,               ");
		// The keyword is joined into the string, so this fragment carries its own trailing comma;
		// there are three SET placeholders, then SCHEMA_ID as the 4th.
		stmtStringBuf.append("   LAST_UPDATE_DATE = " + getDateKeyword() + ", ");
		stmtStringBuf.append("   LAST_UPDATED_BY_AMUID = ?      ");
		stmtStringBuf.append(" WHERE                            ");
		stmtStringBuf.append("   SCHEMA_ID = ?                  ");
		return stmtStringBuf.toString();
	}

	/** Sets the update prepared statement parameters */
	protected void setUpdateStmtParams(Object iobjData, PreparedStatement stmtSQL) throws SQLException {
		ArcSchema lobjSchema = (ArcSchema)iobjData;
		stmtSQL.clearParameters();
		int x=1;
		stmtSQL.setLong(x++, lobjSchema.getParentProductFamilyVersion().getIdAsInt());
		stmtSQL.setString(x++, lobjSchema.getName());
		stmtSQL.setLong(x++, Model.getUserId());
		// The key comes from getIdAsInt, widened to long, and fills the WHERE SCHEMA_ID
		// placeholder.
		stmtSQL.setLong(x++, lobjSchema.getIdAsInt());
	}
	
	/** Gets the sql string for the delete prepared statement */
	protected String getDeleteStmtSQLString() { 
		return "DELETE FROM XA_SCHEMAS WHERE SCHEMA_ID = ?"; 
	}
	
	/** Gets the sql string for the select prepared statement */
	protected String getSelectStmtSQLString() { 
		StringBuilder stmtStringBuf = new StringBuilder();
		stmtStringBuf.append(" SELECT                            ");
		stmtStringBuf.append("   S.SCHEMA_ID,                    ");
		stmtStringBuf.append("   S.SCHEMA_NAME,                  ");
		// The audit columns are selected, but load reads only SCHEMA_ID and SCHEMA_NAME.
		stmtStringBuf.append("   S.CREATION_DATE,                ");
		stmtStringBuf.append("   S.CREATED_BY_AMUID,             ");
		stmtStringBuf.append("   S.LAST_UPDATE_DATE,             ");
		stmtStringBuf.append("   S.LAST_UPDATED_BY_AMUID         ");
		stmtStringBuf.append(" FROM                              ");
		stmtStringBuf.append("   XA_SCHEMAS S                    ");
		stmtStringBuf.append(" WHERE                             ");
		stmtStringBuf.append("   S.PRODUCT_FAMILY_VERSION_ID = ? ");
		return stmtStringBuf.toString();
	}
	
	/**
	 * Load entity Schemas
	 */
	public void load(ProductFamilyVersion iobjArcPFV) throws MetaException {
		// Replacing the list first means a version with no schema rows ends with an empty list,
		// and earlier entries are dropped on a reload.
		iobjArcPFV.setXaSchemas(new ArrayList<ArcSchema>());
		ResultSet lrsSchemas = null;
		
		try {
			lrsSchemas = selectObjects(iobjArcPFV);
			while (lrsSchemas.next()) {
				// The version passed in becomes the schema's parent; this method keeps no
				// reference to the ArcSchema it builds.
				new ArcSchema(iobjArcPFV, lrsSchemas.getLong("SCHEMA_ID"), lrsSchemas.getString("SCHEMA_NAME"));
			}
		} catch (Exception e) {
			// Any exception is wrapped in a MetaException along with this class; unlike the
			// interim cross-reference loader, nothing is logged first.
			throw new MetaException(e, this.getClass(), "Error loading schemas");
		} finally {
			// Runs on every path; the result set is still null if selectObjects threw.
			closeRS(lrsSchemas);
		}
	}
}
