/*
 * Maps SubProcessDrivingTable objects to rows of DD_META_PROCESS_DRIVING_TABLES. Each row pairs a
 * driving table id and a process id with a Y/N supported flag. The shared base class
 * DbChangeableObject drives insert, update, delete and select, using the SQL fragments and
 * parameter binders defined here. Delete and update both use the driving table id and process id
 * together as the row key, and the flag is the only column an update changes. load reads the rows
 * for one SubDrivingClass and builds a SubProcessDrivingTable for each one.
 */
package com.vallaza.metastudio.dbobjects.subset;

import com.vallaza.metastudio.MetaLogging;
import com.vallaza.metastudio.dbobjects.DbChangeableObject;
import com.vallaza.metastudio.model.subset.SubDrivingClass;
import com.vallaza.metastudio.model.subset.SubProcessDrivingTable;
import com.vallaza.metastudio.util.MetaException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class SubDbProcessDrivingTable extends DbChangeableObject {
	@Override
	public String getTableName() {
		return( "DD_META_PROCESS_DRIVING_TABLES" );
	}

	/**
	 * No generated key column: all three columns, both key parts included, are bound explicitly on
	 * insert.
	 */
	@Override
	protected String getIdentityColumnName() {
		return( null );
	}

	@Override
	protected String getInsertColumnNames() {
		StringBuilder lstrStringBuf;

		lstrStringBuf = new StringBuilder();
		lstrStringBuf.append( "DRIVING_META_TABLE_ID,"    );
		lstrStringBuf.append( "PROCESS_ID,"              );
		lstrStringBuf.append( "SUPPORTED_FLAG"    );
		return( lstrStringBuf.toString() );
	}

	@Override
	protected String getInsertValues() {
		return( " ?, ?, ?" );
	}

	/**
	 * Binds the three insert placeholders in column order: driving table id, process id, then the
	 * flag written as text, so true becomes "Y" and false becomes "N".
	 */
	@Override
	protected void setCreateStmtParams(Object iobjTable, PreparedStatement istmtCreate ) throws SQLException {
		SubProcessDrivingTable lobjDrivingClass;

		lobjDrivingClass = (SubProcessDrivingTable)iobjTable;
		istmtCreate.clearParameters();
		istmtCreate.setLong(    1, lobjDrivingClass.getDrivingTableIdAsLong() );
		istmtCreate.setInt(     2, lobjDrivingClass.getProcessId() );
		istmtCreate.setString(  3, lobjDrivingClass.getSupportedFlag() ? "Y" : "N" );
	}

	@Override
	protected String getDeleteStmtSQLString() {
		return( "DELETE FROM DD_META_PROCESS_DRIVING_TABLES WHERE DRIVING_META_TABLE_ID = ? AND PROCESS_ID = ?" );
	}

	@Override
	protected void setDeleteStmtParams(Object iobjObject, PreparedStatement istmtDelete) throws SQLException {
		SubProcessDrivingTable lobjDrivingClass;

		lobjDrivingClass = (SubProcessDrivingTable)iobjObject;
		istmtDelete.clearParameters();
		istmtDelete.setLong( 1, lobjDrivingClass.getDrivingTableIdAsLong() );
		istmtDelete.setInt( 2, lobjDrivingClass.getProcessId() );
	}

	/**
	 * The flag is in SET and both key columns are in WHERE, so the flag is parameter 1 and the
	 * keys are parameters 2 and 3, as setUpdateStmtParams binds them.
	 */
	@Override
	protected String getUpdateStmtSQLString() {
		return( "UPDATE DD_META_PROCESS_DRIVING_TABLES SET SUPPORTED_FLAG = ? WHERE DRIVING_META_TABLE_ID = ? AND PROCESS_ID = ?" );
	}

	@Override
	protected void setUpdateStmtParams(Object iobjObject, PreparedStatement istmtUpdate) throws SQLException {
		SubProcessDrivingTable lobjProcessDrivingClass;

		lobjProcessDrivingClass = (SubProcessDrivingTable)iobjObject;
		istmtUpdate.clearParameters();
		istmtUpdate.setString( 1, lobjProcessDrivingClass.getSupportedFlag() ? "Y" : "N" );
		istmtUpdate.setLong( 2, lobjProcessDrivingClass.getDrivingTableId() );
		istmtUpdate.setInt( 3, lobjProcessDrivingClass.getProcessId() );
	}

	/**
	 * Runs the base select for the given parent and constructs one SubProcessDrivingTable per
	 * returned row, passing the parent in; the new objects are not assigned here. Any exception is
	 * logged and wrapped in a MetaException naming the table, and the result set is closed in
	 * finally whether or not loading failed.
	 */
	public void load( SubDrivingClass iobjParent ) throws MetaException {
		ResultSet lrstResultSet;

		lrstResultSet = null;
		try {
			lrstResultSet = selectObjects( iobjParent );
			while (lrstResultSet.next()) {
				// The flag comparison ignores case, so "Y" and "y" give true and any other text
				// gives false; a NULL flag makes getString return null, and the
				// NullPointerException it causes is caught below and wrapped like any other
				// failure.
				new SubProcessDrivingTable(iobjParent, 
						lrstResultSet.getInt("PROCESS_ID"),
						lrstResultSet.getString("SUPPORTED_FLAG").equalsIgnoreCase("Y")
						);
			}
		} catch (Exception e) {
			MetaLogging.error(getClass(), "load", e.getMessage());
			throw new MetaException( e, "Error loading " + getTableName() );
		} finally {
			closeRS( lrstResultSet );
		}
	}

	/**
	 * Only PROCESS_ID and SUPPORTED_FLAG are read back. The single placeholder fixes
	 * DRIVING_META_TABLE_ID, so every row belongs to the same driving table and load takes that
	 * side from the parent instead.
	 */
	@Override
	protected String getSelectStmtSQLString() {
		StringBuilder lstrStringBuf;

		lstrStringBuf = new StringBuilder();
		lstrStringBuf.append( " SELECT                                      " );
		lstrStringBuf.append( "   PROCESS_ID,                               " );
		lstrStringBuf.append( "   SUPPORTED_FLAG                            " );
		lstrStringBuf.append( " FROM                                        " );
		lstrStringBuf.append( "   DD_META_PROCESS_DRIVING_TABLES A          " );
		lstrStringBuf.append( " WHERE                                       " );
		lstrStringBuf.append( "   A.DRIVING_META_TABLE_ID = ?               " );
		return( lstrStringBuf.toString() );
	}
	
	/**
	 * Returns the constant "1".
	 */
	public static String getVersion() throws Exception {
		return( "1" );
	}
}
