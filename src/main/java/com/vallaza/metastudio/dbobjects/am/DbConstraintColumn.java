package com.vallaza.metastudio.dbobjects.am;

import com.vallaza.metastudio.db.DbUtil;
import com.vallaza.metastudio.dbobjects.DbChangeableObject;
import com.vallaza.metastudio.model.am.Constraint;
import com.vallaza.metastudio.model.am.ConstraintColumn;
import com.vallaza.metastudio.util.MetaException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * This class loads constraint_column data for a given constraint.
 */
public class DbConstraintColumn extends DbChangeableObject {

	/**
	 * @return Name of the table within the database that will be accessed
	 *         <br>
	 *         This table name should not include the name of the schema
	 */
	@Override
	public String getTableName() {
		// Table name without a schema prefix.
		return "AM_META_CONS_COLUMNS";
	}

	/**
	 * @return The name of the column which has the sequence which is used as
	 *         the primary key identifier for the table
	 */
	@Override
	protected String getIdentityColumnName() {
		return "META_CONS_COLUMN_ID";
	}

	/**
	 * @return A comma separated list of column names to use in an INSERT
	 *         instruction
	 */
	@Override
	protected String getInsertColumnNames() {
		// NOTE: identity column should not be inserted
		StringBuilder lstrStringBuf = new StringBuilder( "");

	    // The column order must match the ten placeholders in getInsertValues and parameter
	    // indices 1 to 10 in setCreateStmtParams. META_CONS_COLUMN_ID is left out because it is
	    // the identity column.
	    lstrStringBuf.append(" META_COLUMN_NAME,          ");
	    lstrStringBuf.append(" POSITION,                  ");
	    lstrStringBuf.append(" CONSTANT_VALUE,            ");
	    lstrStringBuf.append(" META_COLUMN_ID,            ");
	    lstrStringBuf.append(" META_CONSTRAINT_ID,        ");
	    lstrStringBuf.append(" META_OWNER,                ");
	    lstrStringBuf.append(" META_TABLE_NAME,           ");
	    lstrStringBuf.append(" R_META_CONS_COLUMN_ID,     ");
	    lstrStringBuf.append(" PRODUCT_FAMILY_VERSION_ID, ");
	    lstrStringBuf.append(" ROW_SYNC_ID                ");

	    return lstrStringBuf.toString();
	}

	/**
	 * @return A comma separated list of values for the INSERT VALUES clause of
	 *         an INSERT instruction
	 */
	@Override
	protected String getInsertValues() {
		// Ten placeholders, one for each name listed in getInsertColumnNames.
		return " ?, ?, ?, ?, ?, ?, ?, ?, ?, ? ";
	}

	/**
	 * @param pConstraintColumn
	 *            This constraint value object should contain the data that
	 *            wants to be inserted into the database
	 * @param pCreatePStmt
	 *            This is the prepared statement that needs to have its values
	 *            set
	 * @throws SQLException
	 *             If there is an error setting the preparedStatement an
	 *             SQLException will be thrown
	 */
	@Override
	protected void setCreateStmtParams(Object pConstraintColumn, PreparedStatement pCreatePStmt) throws SQLException {
		ConstraintColumn lobjConCol       = (ConstraintColumn) pConstraintColumn;
		PreparedStatement lobjPreparedStmt= pCreatePStmt;

		lobjPreparedStmt.clearParameters();
		
		// The insert prefers getColumnName and accepts an empty string. The update prefers getName
		// and skips blank values, so the same object can store a different name on insert than on
		// update.
		if (lobjConCol.getColumnName() != null) {
			lobjPreparedStmt.setString(1,  lobjConCol.getColumnName());
		}
		else if (lobjConCol.getName() != null) {
			lobjPreparedStmt.setString(1,  lobjConCol.getName());
		}
		else {
			// META_COLUMN_NAME is never bound as SQL NULL; "UNKNOWN" fills it when neither name is
			// set.
			lobjPreparedStmt.setString(1,  "UNKNOWN");
		}
		
		 
		lobjPreparedStmt.setInt   (2, lobjConCol.getOrder());
		lobjPreparedStmt.setString(3, lobjConCol.getConstantValue());
		DbUtil.setLong(lobjPreparedStmt, 4, lobjConCol.getColumnId());
		// The parent constraint, its table and schema, and the family version must all be
		// non-null, or a NullPointerException is thrown here.
		lobjPreparedStmt.setLong (5, lobjConCol.getParentConstraint().getIdAsInt());
		// META_OWNER holds the schema name of the constraint's table, and META_TABLE_NAME holds
		// the table name.
		lobjPreparedStmt.setString(6, lobjConCol.getParentConstraint().getParentTable().getParentSchema().getName());
		lobjPreparedStmt.setString(7, lobjConCol.getParentConstraint().getParentTable().getName());
		DbUtil.setLong(lobjPreparedStmt, 8, lobjConCol.getRefConsColumnId());
		lobjPreparedStmt.setLong (9, lobjConCol.getSuperParentProductFamilyVersion().getIdAsInt());
		DbUtil.setInteger(lobjPreparedStmt, 10, lobjConCol.getRowSyncId());
	}

	/**
	 * @return The string to be used if the delete instruction is set on for the
	 *         table and the developer wants to clean out some data before doing
	 *         a delete
	 */
	@Override
	protected String getDeleteStmtSQLString() {
		return "DELETE FROM AM_META_CONS_COLUMNS WHERE META_CONS_COLUMN_ID = ?";
	}

	/**
	 * @return A method to return a String instruction to be used when doing an
	 *         UPDATE instruction with the database
	 */
	@Override
	protected String getUpdateStmtSQLString() {
		StringBuilder lstrStringBuf = new StringBuilder( "");

    	// The SET order matches parameter indices 1 to 10 in setUpdateStmtParams. The row id is
    	// bound as parameter 11.
    	lstrStringBuf.append(" UPDATE AM_META_CONS_COLUMNS        ");
    	lstrStringBuf.append(" SET                                ");
    	lstrStringBuf.append("     META_COLUMN_NAME = ?,          ");
    	lstrStringBuf.append("     POSITION = ?,                  ");
    	lstrStringBuf.append("     CONSTANT_VALUE = ?,            ");
    	lstrStringBuf.append("     META_COLUMN_ID = ?,            ");
    	lstrStringBuf.append("     META_CONSTRAINT_ID = ?,        ");
    	lstrStringBuf.append("     META_OWNER = ?,                ");
    	lstrStringBuf.append("     META_TABLE_NAME = ?,           ");
    	lstrStringBuf.append("     R_META_CONS_COLUMN_ID = ?,     ");
    	lstrStringBuf.append("     PRODUCT_FAMILY_VERSION_ID = ?, ");
    	lstrStringBuf.append("     ROW_SYNC_ID = ?                ");
    	lstrStringBuf.append(" WHERE                              ");
    	lstrStringBuf.append("     META_CONS_COLUMN_ID = ?        ");

    	return lstrStringBuf.toString();
	}

	/**
	 * @param iobjConstraintColumn
	 *            The value object that has the data to be written to the
	 *            database
	 * @param ipstmtUpdate
	 *            The prepared statement to have the update values set
	 * @throws SQLException
	 *             if there is an error setting the prepStatement
	 */
	@Override
	protected void setUpdateStmtParams(Object iobjConstraintColumn, PreparedStatement ipstmtUpdate) throws SQLException {
		ConstraintColumn lobjConCol        = (ConstraintColumn) iobjConstraintColumn;
		PreparedStatement lobjPreparedStmt = ipstmtUpdate;

		lobjPreparedStmt.clearParameters();
		
		System.out.println("In DbConstraintColumn setUpdateStmtParams--lobjConCol.getName()=" +  lobjConCol.getName());
		System.out.println("In DbConstraintColumn setUpdateStmtParams--lobjConCol.getColumnName()=" +  lobjConCol.getColumnName());

		// Prefer the name, fall back to the column name when the name is blank
		if (lobjConCol.getName() != null && lobjConCol.getName().trim().length() > 0) {
			lobjPreparedStmt.setString(1,  lobjConCol.getName());
		}
		else if (lobjConCol.getColumnName() != null && lobjConCol.getColumnName().trim().length() > 0) {
			lobjPreparedStmt.setString(1,  lobjConCol.getColumnName());
		}
		else {
			lobjPreparedStmt.setString(1,  "UNKNOWN");
		}
		 
		lobjPreparedStmt.setInt   (2, lobjConCol.getOrder());
		lobjPreparedStmt.setString(3, lobjConCol.getConstantValue());
		DbUtil.setLong(lobjPreparedStmt, 4, lobjConCol.getColumnId());
		lobjPreparedStmt.setLong(5, lobjConCol.getParentConstraint().getIdAsInt());
		lobjPreparedStmt.setString(6, lobjConCol.getParentConstraint().getParentTable().getParentSchema().getName());
		lobjPreparedStmt.setString(7, lobjConCol.getParentConstraint().getParentTable().getName());
		DbUtil.setLong(lobjPreparedStmt, 8, lobjConCol.getRefConsColumnId());
		lobjPreparedStmt.setLong (9, lobjConCol.getSuperParentProductFamilyVersion().getIdAsInt());
		DbUtil.setInteger(lobjPreparedStmt, 10, lobjConCol.getRowSyncId());
		// Parameter 11 is the only placeholder in the WHERE clause, after the ten SET values.
		lobjPreparedStmt.setLong (11, lobjConCol.getIdAsInt()); // id for the WHERE clause
	}

	// /
	// / BUSINESS RELATED METHODS
	// /
	// -------------------------------------------------------------------------
	public void load(Constraint pConstraint) throws MetaException {
		// make sure column list is clear
		pConstraint.setColumns(new ArrayList<ConstraintColumn>());

		// Rows are read in POSITION order, so the constraint's column list follows column
		// position. The list is reset first so that repeated loads do not add onto old columns.
		ResultSet lrs = null;
		try {
			lrs = selectObjects(pConstraint);

			// getInt returns 0 for a SQL NULL, so convertToLong and convertToInteger receive 0
			// rather than a missing value.
			while (lrs.next()) {
				// the constructor attaches the column to the constraint
				new ConstraintColumn(pConstraint,
						lrs.getLong("META_CONS_COLUMN_ID"), lrs.getString("META_COLUMN_NAME"), lrs.getInt("POSITION"),
						lrs.getString("CONSTANT_VALUE"), DbUtil.convertToLong(lrs.getInt("META_COLUMN_ID")), // for base table
						DbUtil.convertToLong(lrs.getInt("R_META_CONS_COLUMN_ID")), // for remote table
						DbUtil.convertToInteger(lrs.getInt("ROW_SYNC_ID")));
			}
		} catch (Exception ex) {
			// Any exception, including one from the ConstraintColumn constructor, is wrapped in
			// MetaException; the finally block still closes the result set.
			throw new MetaException(ex, getClass(), "Error loading constraint columns");
		} finally {
			closeRS(lrs);
		}
	}

	/**
	 * @return A method to return a String instruction to be used when doing a
	 *         SELECT instruction with the database
	 */
	@Override
	protected String getSelectStmtSQLString() {
		StringBuilder lstrStringBuf = new StringBuilder( "");

    	lstrStringBuf.append(" SELECT                         ");
    	lstrStringBuf.append("     META_CONS_COLUMN_ID,       ");
    	lstrStringBuf.append("     META_COLUMN_NAME,          ");
    	lstrStringBuf.append("     POSITION,                  ");
    	lstrStringBuf.append("     CONSTANT_VALUE,            ");
    	lstrStringBuf.append("     META_COLUMN_ID,            ");
    	lstrStringBuf.append("     R_META_CONS_COLUMN_ID,     ");
    	lstrStringBuf.append("     ROW_SYNC_ID                ");
    	lstrStringBuf.append(" FROM                           ");
    	// Only the columns that load reads are selected; META_OWNER, META_TABLE_NAME and
    	// PRODUCT_FAMILY_VERSION_ID are not.
    	lstrStringBuf.append("     AM_META_CONS_COLUMNS MCC   ");
    	lstrStringBuf.append(" WHERE                          ");
    	lstrStringBuf.append("     MCC.META_CONSTRAINT_ID = ? ");
    	lstrStringBuf.append(" ORDER BY                       ");
    	// This ordering gives the in-memory column order used by load.
    	lstrStringBuf.append("     POSITION   ");

    	return lstrStringBuf.toString();
	}
}
