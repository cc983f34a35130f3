/*
 * Maps SubTruncateTable objects to rows of DD_META_TRUNCATE_TABLES, each linking a
 * ProductFamilyVersion to a meta table id. The database generates the row's own id, and the key
 * for delete is the family version id plus the table id. load selects every row for one
 * ProductFamilyVersion in id order and builds a SubTruncateTable for each. Rows are created and
 * deleted through the SQL given here; the update statement is empty.
 */
package com.vallaza.metastudio.dbobjects.subset;

import com.vallaza.metastudio.MetaLogging;
import com.vallaza.metastudio.dbobjects.DbChangeableObject;
import com.vallaza.metastudio.model.am.ProductFamilyVersion;
import com.vallaza.metastudio.model.subset.SubTruncateTable;
import com.vallaza.metastudio.util.MetaException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class SubDbTruncateTable extends DbChangeableObject {

	@Override
	public String getTableName() {
		return( "DD_META_TRUNCATE_TABLES" );
	}

	/**
	 * META_TRUNCATE_TABLE_ID is named here as the identity column and does not appear in the
	 * insert column list. Insert therefore supplies only the two link columns, and load reads the
	 * id back from the select.
	 */
	@Override
	protected String getIdentityColumnName() {
		return( "META_TRUNCATE_TABLE_ID" );
	}

	@Override
	protected String getInsertColumnNames() {
		StringBuilder lstrStringBuf;

		lstrStringBuf = new StringBuilder();
		lstrStringBuf.append( " PRODUCT_FAMILY_VERSION_ID, " );
		lstrStringBuf.append( " META_TABLE_ID             " );
		return( lstrStringBuf.toString() );
	}

	@Override
	protected String getInsertValues() {
		return( " ?, ?" );
	}

	/**
	 * The parent is cast to ProductFamilyVersion, so a parent of any other type throws
	 * ClassCastException. Its int id is widened to long for parameter 1.
	 */
	@Override
	protected void setCreateStmtParams(Object iobjTable, PreparedStatement istmtCreate ) throws SQLException {
		SubTruncateTable  lobjtrunTable;

		lobjtrunTable = (SubTruncateTable)iobjTable;
		istmtCreate.clearParameters();
		istmtCreate.setLong(    1, ((ProductFamilyVersion)lobjtrunTable.getParent()).getIdAsInt() );
		istmtCreate.setLong(    2, lobjtrunTable.getTableId() );
	}

	/**
	 * Matches on the family version and table id rather than on the identity column, so the delete
	 * removes every row holding that pair.
	 */
	@Override
	protected String getDeleteStmtSQLString() {
		return( "DELETE FROM " + getTableName() + " WHERE PRODUCT_FAMILY_VERSION_ID = ? AND META_TABLE_ID = ?" );
	}

	@Override
	protected void setDeleteStmtParams(Object iobjObject, PreparedStatement istmtDelete) throws SQLException {
		SubTruncateTable lobjtruncTable;

		lobjtruncTable = (SubTruncateTable)iobjObject;
		istmtDelete.clearParameters();
		istmtDelete.setLong( 1, ((ProductFamilyVersion)lobjtruncTable.getParent()).getIdAsInt() );
		istmtDelete.setLong( 2, lobjtruncTable.getTableId() );
	}

	/**
	 * Returns empty text in place of an update statement, and the update binder below binds
	 * nothing.
	 */
	@Override
	protected String getUpdateStmtSQLString() {
		return( "" );
	}

	@Override
	protected void setUpdateStmtParams(Object iobjObject, PreparedStatement istmtUpdate) throws SQLException {	}

	/**
	 * Each row becomes a SubTruncateTable built from the row's identity id, the parent's own id
	 * and the row's table id. Failures print a stack trace, are logged and are rethrown wrapped in
	 * MetaException; the result set is closed in finally.
	 */
	public void load( ProductFamilyVersion parentObject ) throws MetaException {
		ResultSet lrstResultSet;

		lrstResultSet = null;
		try {
			lrstResultSet = selectObjects( parentObject );
			while (lrstResultSet.next()) {
				// The third argument comes from the parent, not the row, because the select
				// filters on PRODUCT_FAMILY_VERSION_ID and does not return it.
				new SubTruncateTable( parentObject, 
						lrstResultSet.getLong("META_TRUNCATE_TABLE_ID"), 
						parentObject.getIdAsInt(),
						lrstResultSet.getLong("META_TABLE_ID")
						);
			}
		} catch (Exception e) {
			e.printStackTrace();
			MetaLogging.error(getClass(), "load", e.getMessage());
			throw new MetaException( e, "Error loading " + getTableName() );
		} finally {
			closeRS( lrstResultSet );
		}
	}

	@Override
	protected String getSelectStmtSQLString() {
		StringBuilder lstrStringBuf;

		lstrStringBuf = new StringBuilder();
		lstrStringBuf.append( " SELECT                          " );
		lstrStringBuf.append( "   META_TRUNCATE_TABLE_ID,       " );
		lstrStringBuf.append( "   META_TABLE_ID                 " );
		lstrStringBuf.append( " FROM                            " );
		lstrStringBuf.append( getTableName() );
		lstrStringBuf.append( " WHERE                           " );
		lstrStringBuf.append( "   PRODUCT_FAMILY_VERSION_ID = ? " );
		// Sorting by the identity column means objects are constructed in ascending id order.
		lstrStringBuf.append( " ORDER BY                        " );
		lstrStringBuf.append( "   META_TRUNCATE_TABLE_ID        " );
		return( lstrStringBuf.toString() );
	}
	
	/**
	 * Fills the single WHERE placeholder with the parent's id; the object passed in must be a
	 * ProductFamilyVersion.
	 */
	@Override
	protected void setSelectStmtParams(Object iobjObject, PreparedStatement istmtSelect) throws SQLException {
		istmtSelect.clearParameters();
		istmtSelect.setLong( 1,  ((ProductFamilyVersion) iobjObject).getIdAsInt() );
	}
	
	public static String getVersion() throws Exception {
		return( "1" );
	}
}
