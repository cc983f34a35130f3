/*
 * Maps interim SQL cross-reference objects to rows of XA_SQL_XREF_MAPPINGS. It does this by
 * supplying the SQL text and parameter binding that the inherited DbChangeableObject machinery
 * runs for insert, update, delete and select. Placeholders are bound by position through a running
 * counter, so each SQL string and its setter must change together when a column is added or moved.
 * Audit dates come from getDateKeyword() inside the SQL, and audit user ids come from
 * Model.getUserId(). load resets the parent interim's cross-reference list and then builds one
 * object per row selected for that interim.
 */
package com.vallaza.metastudio.dbobjects.partition;

import com.vallaza.metastudio.MetaLogging;
import com.vallaza.metastudio.dbobjects.DbChangeableObject;
import com.vallaza.metastudio.model.Model;
import com.vallaza.metastudio.model.partition.PartitionInterim;
import com.vallaza.metastudio.model.partition.PartitionInterimSqlXRef;
import com.vallaza.metastudio.util.MetaException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class PartitionDbInterimSqlXRef extends DbChangeableObject {

	public PartitionDbInterimSqlXRef() {
		super();
	}
	
	/** Table name */
	public String getTableName() { return "XA_SQL_XREF_MAPPINGS"; }
	/**
	 * Key column of XA_SQL_XREF_MAPPINGS; the delete and update statements match rows on this same
	 * column.
	 */
	protected String getIdentityColumnName() {return "SQL_XREF_MAPPING_ID";}
	
	/** Get columns for the insert prepared statement */
	protected String getInsertColumnNames() {
		// Column order here must match getInsertValues position for position: 11 columns against 9
		// placeholders plus two date keywords in the CREATION_DATE and LAST_UPDATED_DATE slots.
		StringBuilder lstrStringBuf = new StringBuilder();
		lstrStringBuf.append(" ORIGIN,                    ");
		lstrStringBuf.append(" PRODUCT_FAMILY_VERSION_ID, ");
		lstrStringBuf.append(" META_SQL_STATEMENT_ID,     ");
		lstrStringBuf.append(" INTERIM_ID,                ");
		lstrStringBuf.append(" ORDER_NO,                  ");
		lstrStringBuf.append(" LITERAL,                   ");
		lstrStringBuf.append(" PRIMARY_SECONDARY_FLAG,    ");
		lstrStringBuf.append(" CREATED_BY_AMUID,          ");
		lstrStringBuf.append(" CREATION_DATE,             ");
		lstrStringBuf.append(" LAST_UPDATED_BY_AMUID,     ");
		lstrStringBuf.append(" LAST_UPDATED_DATE          ");
		return lstrStringBuf.toString();
	}

	/** Get values for the insert prepared statement */
	protected String getInsertValues() { 
		// The 8th ? pairs with CREATED_BY_AMUID and the 9th with LAST_UPDATED_BY_AMUID; the
		// database keyword fills the two dates, so setCreateStmtParams binds exactly 9 values.
		return " ?, ?, ?, ?, ?, ?, ?, ?, " + getDateKeyword() + ", ?, " + getDateKeyword(); 
	}
	
	/** Sets the insert prepared statement parameters */
	protected void setCreateStmtParams(Object iobjData, PreparedStatement stmtSQL) throws SQLException  {
		PartitionInterimSqlXRef lobjXRef = (PartitionInterimSqlXRef) iobjData; 
		// Clearing first stops values bound for an earlier object from carrying over if the same
		// statement object is reused.
		stmtSQL.clearParameters();
		// Running 1-based JDBC index; each setter below takes the next placeholder in insert
		// column order.
		int x = 1;
		stmtSQL.setInt(x++, lobjXRef.getOrigin());
		// The product family version id is taken from the cross reference's super parent, and its
		// int id is widened to long by setLong.
		stmtSQL.setLong(x++, lobjXRef.getSuperParentProductFamilyVersion().getIdAsInt());
		stmtSQL.setLong(x++, lobjXRef.getSqlStmtId());
		stmtSQL.setLong(x++, lobjXRef.getParentPartitionInterim().getIdAsInt());
		stmtSQL.setInt(x++, lobjXRef.getOrder());
		stmtSQL.setString(x++, lobjXRef.getName());
		stmtSQL.setInt(x++, lobjXRef.getGroup());
		// The current user fills both CREATED_BY_AMUID and LAST_UPDATED_BY_AMUID, so a new row
		// starts with the same creator and last updater.
		stmtSQL.setLong(x++, Model.getUserId());
		stmtSQL.setLong(x++, Model.getUserId());
	}
	
	/** Gets the sql string for the delete prepared statement */
	protected String getDeleteStmtSQLString() { 
		return "DELETE FROM XA_SQL_XREF_MAPPINGS WHERE SQL_XREF_MAPPING_ID = ?"; 
	}
	
	/** Sets the delete prepared statement parameters */
	protected void setDeleteStmtParams(Object iobjData, PreparedStatement stmtSQL) throws SQLException {
		PartitionInterimSqlXRef lobjXRef = (PartitionInterimSqlXRef) iobjData; 
		stmtSQL.clearParameters();
		// Only the identity is bound, so the row is matched by its key alone.
		stmtSQL.setLong(1, lobjXRef.getIdAsLong());
	}
	
	/** Gets the sql string for the update prepared statement */
	protected String getUpdateStmtSQLString() {
		StringBuilder lstrStringBuf = new StringBuilder();
		lstrStringBuf.append(" UPDATE XA_SQL_XREF_MAPPINGS      "); 
		lstrStringBuf.append(" SET                              "); 
		lstrStringBuf.append("   ORIGIN = ?,                    "); 
		lstrStringBuf.append("   PRODUCT_FAMILY_VERSION_ID = ?, "); 
		lstrStringBuf.append("   META_SQL_STATEMENT_ID = ?,     "); 
		lstrStringBuf.append("   INTERIM_ID = ?,                "); 
		lstrStringBuf.append("   ORDER_NO = ?,                  ");
		lstrStringBuf.append("   LITERAL = ?,                   ");
		lstrStringBuf.append("   PRIMARY_SECONDARY_FLAG = ?,    ");
		lstrStringBuf.append("   LAST_UPDATED_BY_AMUID = ?,     ");
		// The date keyword is written into the SQL rather than bound, which leaves 8 SET
		// placeholders and makes the WHERE key the 9th.
		lstrStringBuf.append("   LAST_UPDATED_DATE = " + getDateKeyword());
		lstrStringBuf.append(" WHERE                            ");
		lstrStringBuf.append("   SQL_XREF_MAPPING_ID = ?        ");
		return lstrStringBuf.toString();
	}

	
	/** Sets the update prepared statement parameters */
	protected void setUpdateStmtParams(Object iobjData, PreparedStatement stmtSQL) throws SQLException {
		PartitionInterimSqlXRef lobjXRefMappings = (PartitionInterimSqlXRef)iobjData;
		stmtSQL.clearParameters();
		int x = 1;
		stmtSQL.setInt(x++, lobjXRefMappings.getOrigin());
		stmtSQL.setLong(x++, lobjXRefMappings.getSuperParentProductFamilyVersion().getIdAsInt());
		stmtSQL.setLong(x++, lobjXRefMappings.getSqlStmtId());
		stmtSQL.setLong(x++, lobjXRefMappings.getParentPartitionInterim().getIdAsInt());
		stmtSQL.setInt(x++, lobjXRefMappings.getOrder());
		stmtSQL.setString(x++, lobjXRefMappings.getName());
		stmtSQL.setInt(x++, lobjXRefMappings.getGroup());
		stmtSQL.setLong(x++, Model.getUserId());
		// The ninth and last parameter is the row key for the WHERE clause; an update leaves
		// CREATED_BY_AMUID and CREATION_DATE as they were.
		stmtSQL.setLong(x++, lobjXRefMappings.getIdAsLong());
	}
	
	/** Load SQL XREFS for an Interim */
	public void load(PartitionInterim iobjParent) throws MetaException {
		// The list is replaced before reading, so a reload drops entries from an earlier load, and
		// an interim with no rows ends with an empty list rather than null.
		iobjParent.setSqlXRefMappings(new ArrayList<PartitionInterimSqlXRef>());
		
		ResultSet lrsXRefs = null;
		try {
			// selectObjects, which is inherited, runs getSelectStmtSQLString with the parent as
			// its data object; the query filters on INTERIM_ID.
			lrsXRefs = selectObjects(iobjParent);
			while (lrsXRefs.next()) {
				// One object is built per row, with the parent argument standing in for the
				// interim and product family version columns, which are not selected. This method
				// keeps no reference to the new object.
				new PartitionInterimSqlXRef(iobjParent, lrsXRefs.getLong("SQL_XREF_MAPPING_ID"), lrsXRefs.getInt("ORIGIN"), lrsXRefs.getString("LITERAL"), lrsXRefs.getInt("ORDER_NO"), lrsXRefs.getInt("PRIMARY_SECONDARY_FLAG"), lrsXRefs.getLong("META_SQL_STATEMENT_ID"));
			}
		} catch (Exception e) {
			// Any exception, not only SQLException, is logged with its message and rethrown
			// wrapped in a MetaException that names the table.
			MetaLogging.error(this.getClass(), "load", e.getMessage());
			throw new MetaException(e, "Error loading " + getTableName());
		} finally {
			// Runs on success and on failure alike; lrsXRefs is still null here if selectObjects
			// threw.
			closeRS(lrsXRefs);
		}
	}
	
	/** Gets the sql string for the select prepared statement */
	protected String getSelectStmtSQLString() { 
		StringBuilder lstrStringBuf = new StringBuilder();
		lstrStringBuf.append(" SELECT                   ");
		lstrStringBuf.append("   SQL_XREF_MAPPING_ID,   ");
		lstrStringBuf.append("   ORIGIN,                ");
		lstrStringBuf.append("   META_SQL_STATEMENT_ID, ");
		lstrStringBuf.append("   ORDER_NO,              ");
		lstrStringBuf.append("   LITERAL,               ");
		lstrStringBuf.append("   PRIMARY_SECONDARY_FLAG ");
		lstrStringBuf.append(" FROM                     ");
		lstrStringBuf.append("   XA_SQL_XREF_MAPPINGS   ");
		lstrStringBuf.append(" WHERE                    ");
		lstrStringBuf.append("   INTERIM_ID = ?         ");
		return lstrStringBuf.toString();
	}
	
	public static String getVersion() throws Exception {
		return "10";
	}
}
