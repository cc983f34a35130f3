package com.vallaza.metastudio.dbobjects.am;

import com.vallaza.metastudio.MetaLogging;
import com.vallaza.metastudio.dbobjects.DbChangeableObject;
import com.vallaza.metastudio.model.am.ProductFamilyVersion;
import com.vallaza.metastudio.model.am.Schema;
import com.vallaza.metastudio.util.MetaException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.TreeSet;

/**
 * persistance class to perform all DB IO for Schema objects
 */
public class DbSchema extends DbChangeableObject {


	/**
	 * Get database table name.
	 * 
	 * @return - table name.
	 */
	public String getTableName() {
		return "AM_META_SCHEMAS";
	}
	
	/**
	 * Get identity column name (PK).
	 * 
	 * @return - identity column.
	 */
	protected String getIdentityColumnName() {
		return "META_SCHEMA_ID";
	}
	
	/**
	 * Get column names for Insert SQL statement.
	 * 
	 * @return - column names.
	 */
	protected String getInsertColumnNames() {
		StringBuilder lstrStringBuf = new StringBuilder();
		 
		lstrStringBuf.append(" META_SCHEMA_NAME,            "); 
		lstrStringBuf.append(" META_SCHEMA_DESC,            ");
		lstrStringBuf.append(" PRODUCT_FAMILY_VERSION_ID,   ");
		lstrStringBuf.append(" TARGET_SCHEMA_EXPECTED_NAME, ");
		lstrStringBuf.append(" DEVELOPMENT_SCHEMA,          "); 
		lstrStringBuf.append(" ROW_SYNC_ID                  ");  
		
		
		return lstrStringBuf.toString();
	}
	
	/**
	 * Get column values for Insert SQL statement.
	 * 
	 * @return - column values.
	 */
	protected String getInsertValues() {
		return  " ?, ?, ?, ?, ?, ? ";
	} 
 
	/**
	 * Set parameters for creation prepared statement object.
	 *
	 * @param object - schema object.
	 * @param stmt - prepared statement.
	 * @throws SQLException
	 */
	protected void setCreateStmtParams(Object object, PreparedStatement stmt)
			throws SQLException {				
		Schema lobjSchema = (Schema) object;
		
		stmt.clearParameters();
		stmt.setString(1, lobjSchema.getName());
		stmt.setString(2, lobjSchema.getDescription());
		// Order must match getInsertColumnNames: name, description, product family version id,
		// expected target name, development schema, row sync id.
		stmt.setLong(3, lobjSchema.getParentProductFamilyVersion().getIdAsInt());
		stmt.setString(4,lobjSchema.getTargetSchemaExpectedName());
		stmt.setString(5,lobjSchema.getDevelopmentSchema());
		// Six values, matching the six "?" in getInsertValues.
		stmt.setInt(6,lobjSchema.getRowSyncId());
	}
	
	/**
	 * Get prepared statements delete SQL string.
	 * 
	 * @return - delete SQL.
	 */
	protected String getDeleteStmtSQLString() {
		return "DELETE FROM AM_META_SCHEMAS WHERE META_SCHEMA_ID = ?";
	}
	
	/**
	 * Get SQL string for update statement.
	 * 
	 * @return - update SQL.
	 */

	protected String getUpdateStmtSQLString() {
		StringBuilder stmtStringBuf = new StringBuilder();
		
			stmtStringBuf.append(" UPDATE AM_META_SCHEMAS              ");
			stmtStringBuf.append(" SET                                 ");
			stmtStringBuf.append("   META_SCHEMA_NAME = ?,             ");
			stmtStringBuf.append("   META_SCHEMA_DESC = ?,             ");
			stmtStringBuf.append("   PRODUCT_FAMILY_VERSION_ID = ? ,   ");
			stmtStringBuf.append("   TARGET_SCHEMA_EXPECTED_NAME = ?,  ");
			stmtStringBuf.append("   DEVELOPMENT_SCHEMA = ?,           ");
			stmtStringBuf.append("   ROW_SYNC_ID = ?                   ");
			stmtStringBuf.append(" WHERE                               ");
			stmtStringBuf.append("   META_SCHEMA_ID = ?                ");
	
			return stmtStringBuf.toString();
		 
	}
	
	/**
	 * Set parameters for update prepared statement object.
	 * 
	 * @param object - schema object.
	 * @param stmt - prepared statement.
	 * @throws SQLException 
	 */
	protected void setUpdateStmtParams(Object object, PreparedStatement stmt)
			throws SQLException {
		Schema lobjSchema = (Schema) object;
		
		stmt.clearParameters();
		stmt.setString(1, lobjSchema.getName());
		stmt.setString(2, lobjSchema.getDescription());
		stmt.setLong(3, lobjSchema.getParentProductFamilyVersion().getIdAsInt());
		stmt.setString(4, lobjSchema.getTargetSchemaExpectedName());
		stmt.setString(5, lobjSchema.getDevelopmentSchema());
		stmt.setInt(6, lobjSchema.getRowSyncId());
		// The schema's own id binds the WHERE placeholder, index 7, after the six SET columns.
		stmt.setLong(7, lobjSchema.getIdAsInt());
	}
	
	/**
	 * load the schema list from O/R db to model obect for the specified pfv
	 * 
	 * @param iobjParent
	 *            the parent pfv for the list of schameas
	 * @throws MetaException
	 */
	public void load(ProductFamilyVersion iobjParent) throws MetaException {
		// The list is replaced before querying, so previously loaded schemas are dropped even if
		// the query then fails.
		iobjParent.setSchemas(new ArrayList<Schema>());
		ResultSet rs = null;
		try {
			rs = selectObjects(iobjParent);
			// Tracks ids already seen, so a repeated META_SCHEMA_ID creates only one Schema; later
			// repeats are only logged.
			TreeSet<Long> schemaIds = new TreeSet<Long>();
			long schemaId = 0;
			while (rs.next()) {
				schemaId = rs.getLong("META_SCHEMA_ID");
				if (schemaIds.add(schemaId) == true) {
					new Schema(iobjParent, schemaId, rs
							.getString("META_SCHEMA_NAME"), rs
							.getString("META_SCHEMA_DESC"), rs
							.getString("TARGET_SCHEMA_EXPECTED_NAME"), rs
							.getString("DEVELOPMENT_SCHEMA"), rs
							.getInt("ROW_SYNC_ID"));
				} else {
					MetaLogging.warn(this.getClass(), "load",
							"duplicate schema Id (" + schemaId + ") in pfv "
									+ iobjParent.getIdAsInt());
				}
			}
		} catch (Exception e) {
			// Any exception, not only SQLException, is wrapped as MetaException; the result set is
			// still closed in finally.
			throw new MetaException(e, "Error while loading schemas");
		} finally {
			closeRS(rs);
		}
	}
		
	protected String getSelectStmtSQLString() {
		StringBuilder lstrStringBuf = new StringBuilder();
	 
		lstrStringBuf.append(" SELECT                          ");
			lstrStringBuf.append("   META_SCHEMA_ID,               ");
			lstrStringBuf.append("   META_SCHEMA_NAME,             ");
			lstrStringBuf.append("   META_SCHEMA_DESC,             "); 
			lstrStringBuf.append("   TARGET_SCHEMA_EXPECTED_NAME,  ");
			lstrStringBuf.append("   DEVELOPMENT_SCHEMA,           ");
			lstrStringBuf.append("   ROW_SYNC_ID                   ");
			lstrStringBuf.append(" FROM                            ");
			lstrStringBuf.append("   AM_META_SCHEMAS               ");
			lstrStringBuf.append(" WHERE                           ");
			// Bound by the inherited select. Ordering by name means schemas are created in name
			// order.
			lstrStringBuf.append("   PRODUCT_FAMILY_VERSION_ID = ? ");
			lstrStringBuf.append("   ORDER BY META_SCHEMA_NAME");
 
		
		return lstrStringBuf.toString();
	}
}
