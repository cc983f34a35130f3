/*
 * Maps Column model objects to rows of AM_META_COLUMNS. The protected overrides supply the table
 * name, identity column, insert, update and delete SQL, and bind a Column's fields to statement
 * parameters by position. load reads every row for one table through the inherited selectObjects
 * and builds a Column from each. Binding is by fixed index, so each SQL column list and its setter
 * method must be edited together.
 */
package com.vallaza.metastudio.dbobjects.am;

import com.vallaza.metastudio.MetaLogging;
import com.vallaza.metastudio.db.DbUtil;
import com.vallaza.metastudio.dbobjects.DbChangeableObject;
import com.vallaza.metastudio.model.am.Column;
import com.vallaza.metastudio.model.am.Table;
import com.vallaza.metastudio.util.MetaException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class DbColumn extends DbChangeableObject
{

	public String getTableName()
	{
		return "AM_META_COLUMNS";
	}

	
	// Identity Column
	protected String getIdentityColumnName()
	{
		return "META_COLUMN_ID";
	}

	// INSERT Methods
	protected String getInsertColumnNames()
	{
		// Twelve names in this order; getInsertValues has twelve placeholders and
		// setCreateStmtParams binds indexes 1 to 12 in the same order, so adding a column means
		// changing all three. QUICK_SEARCH_INDEX appears only in the update.
		StringBuilder lstrStringBuf = new StringBuilder();

		lstrStringBuf.append(" META_COLUMN_NAME,          ");
		lstrStringBuf.append(" META_COLUMN_DESC,          ");
		lstrStringBuf.append(" META_COLUMN_ORDER,         ");
		lstrStringBuf.append(" PRIMARY_KEY_FLAG,          ");
		lstrStringBuf.append(" DATA_TYPE,                 ");
		lstrStringBuf.append(" DATA_LENGTH,               ");
		lstrStringBuf.append(" DATA_PRECISION,            ");
		lstrStringBuf.append(" DATA_SCALE,                ");
		lstrStringBuf.append(" META_TABLE_ID,             ");
		lstrStringBuf.append(" META_TABLE_NAME,           ");
		lstrStringBuf.append(" PRODUCT_FAMILY_VERSION_ID, ");
		lstrStringBuf.append(" NULLABLE_FLAG              ");

		return lstrStringBuf.toString();
	}

	protected String getInsertValues()
	{
		return " ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? ";
	}

	/**
	 * Casts to Column, so any other type fails with ClassCastException; clearing first keeps no
	 * value from an earlier binding on the same statement.
	 */
	protected void setCreateStmtParams(Object iobjObject, PreparedStatement iStmt) throws SQLException
	{
		Column lobjCol = (Column) iobjObject;

		iStmt.clearParameters();
		
		iStmt.setString(1, lobjCol.getName());
		// Writes back into the Column: a null or empty description becomes the name, e.g. name
		// CUST_ID with description "" is stored, and left on the object, as CUST_ID. The update
		// path does no such defaulting.
		if(null == lobjCol.getDescription() || lobjCol.getDescription().equals(""))
		{
			lobjCol.setDescription(lobjCol.getName());
		}
		iStmt.setString(2, lobjCol.getDescription());
		iStmt.setInt(3, lobjCol.getOrder());
		iStmt.setString(4, DbUtil.convertFromBoolean(lobjCol.isPrimaryKey()));
		// Data type is stored upper-case, e.g. varchar2 becomes VARCHAR2; a null type is passed
		// through as null rather than upper-cased.
		iStmt.setString(5, lobjCol.getDataType()!=null ? lobjCol.getDataType().toUpperCase() : lobjCol.getDataType());
		DbUtil.setInteger(iStmt, 6, lobjCol.getDataLength());
		DbUtil.setInteger(iStmt, 7, lobjCol.getDataPrecision());
		DbUtil.setInteger(iStmt, 8, lobjCol.getDataScale());
		iStmt.setLong(9, lobjCol.getParentTable().getIdAsInt());
		iStmt.setString(10, lobjCol.getParentTable().getName());

		iStmt.setLong(11, lobjCol.getSuperParentProductFamilyVersion().getIdAsInt());

		iStmt.setString(12, DbUtil.convertFromBoolean(lobjCol.isNullAllowed()));
	}

	// DELETE Methods
	protected String getDeleteStmtSQLString()
	{
		return "DELETE FROM AM_META_COLUMNS WHERE META_COLUMN_ID = ?";
	}

	/**
	 * Fourteen placeholders: thirteen SET columns, including QUICK_SEARCH_INDEX, and the row id
	 * last at index 14.
	 */
	protected String getUpdateStmtSQLString()
	{
		StringBuilder stmtStringBuf = new StringBuilder();
		stmtStringBuf.append(" UPDATE AM_META_COLUMNS           ");
		stmtStringBuf.append(" SET                              ");
		stmtStringBuf.append("   META_COLUMN_NAME = ? ,         ");
		stmtStringBuf.append("   META_COLUMN_DESC = ?,          ");
		stmtStringBuf.append("   META_COLUMN_ORDER = ?,         ");
		stmtStringBuf.append("   PRIMARY_KEY_FLAG = ?,          ");
		stmtStringBuf.append("   DATA_TYPE = ?,                 ");
		stmtStringBuf.append("   DATA_LENGTH = ?,               ");
		stmtStringBuf.append("   DATA_PRECISION = ?,            ");
		stmtStringBuf.append("   DATA_SCALE = ?,\t            ");
		stmtStringBuf.append("   META_TABLE_ID = ?,             ");
		stmtStringBuf.append("   META_TABLE_NAME = ?,           ");
		stmtStringBuf.append("   PRODUCT_FAMILY_VERSION_ID = ?, ");
		stmtStringBuf.append("   NULLABLE_FLAG = ?,             ");
		stmtStringBuf.append("   QUICK_SEARCH_INDEX = ?         ");
		stmtStringBuf.append(" WHERE                            ");
		stmtStringBuf.append("   META_COLUMN_ID = ?             ");

		return stmtStringBuf.toString();
	}

	protected void setUpdateStmtParams(Object iobjObject, PreparedStatement iStmt) throws SQLException
	{
		Column lobjCol = (Column) iobjObject;

		iStmt.clearParameters();
		
		iStmt.setString(1, lobjCol.getName());
		iStmt.setString(2, lobjCol.getDescription());
		iStmt.setInt(3, lobjCol.getOrder());
		iStmt.setString(4, DbUtil.convertFromBoolean(lobjCol.isPrimaryKey()));
		iStmt.setString(5, lobjCol.getDataType()!=null ? lobjCol.getDataType().toUpperCase() :lobjCol.getDataType());
		DbUtil.setInteger(iStmt, 6, lobjCol.getDataLength());
		// A null scale is bound as an explicit SQL NULL of type NUMERIC at index 8; otherwise
		// DbUtil.setInteger binds it. Precision is bound the same way in both branches, and JDBC
		// accepts parameters in any index order.
		if(null == lobjCol.getDataScale())
		{
			iStmt.setNull(8, java.sql.Types.NUMERIC);
			DbUtil.setInteger(iStmt, 7, lobjCol.getDataPrecision());
		}
		else
		{
			DbUtil.setInteger(iStmt, 8, lobjCol.getDataScale());
			DbUtil.setInteger(iStmt, 7, lobjCol.getDataPrecision());
		}
		iStmt.setLong(9, lobjCol.getParentTable().getIdAsInt());
		iStmt.setString(10, lobjCol.getParentTable().getName());

		iStmt.setLong(11, lobjCol.getSuperParentProductFamilyVersion().getIdAsInt());

		iStmt.setString(12, DbUtil.convertFromBoolean(lobjCol.isNullAllowed()));

		iStmt.setString(13, DbUtil.convertFromBoolean(lobjCol.isQuickSearchIndex()));

		// The id fills the WHERE placeholder, so the update touches only the row with that
		// META_COLUMN_ID.
		iStmt.setLong(14, lobjCol.getIdAsInt());

	}

	public void load(Table iobjTable) throws MetaException
	{

		// The list is replaced before querying, so columns from an earlier load are discarded even
		// if the query then fails.
		iobjTable.setColumns(new ArrayList<>());
		ResultSet rs = null;

		try
		{
			rs = selectObjects(iobjTable);

			while(rs.next())
			{
				// One Column per row, in the SELECT's order; the instance is not kept here, and
				// its first argument is the table. Length, precision and scale are read as strings
				// and converted with DbUtil.convertToInteger.
				new Column(iobjTable, rs.getLong("META_COLUMN_ID"), rs.getString("META_COLUMN_NAME"), rs.getString("META_COLUMN_DESC"), rs.getInt("META_COLUMN_ORDER"), DbUtil.convertToboolean(rs.getString("PRIMARY_KEY_FLAG")), rs.getString("DATA_TYPE"), DbUtil.convertToInteger(rs.getString("DATA_LENGTH")), DbUtil.convertToInteger(rs.getString("DATA_PRECISION")), DbUtil.convertToInteger(rs.getString("DATA_SCALE")), DbUtil.convertToBoolean(rs.getString("NULLABLE_FLAG")), DbUtil.convertToBoolean(rs.getString("QUICK_SEARCH_INDEX")));
			}
		}
		catch (Exception e)
		{
			// Any exception, including a failed conversion, is logged with the table in the
			// message and rethrown as MetaException; finally still closes the result set, which is
			// null if selectObjects itself threw.
			String msg = "Error loading columns for table: " + iobjTable;
			MetaLogging.error(getClass(), "load", msg + ": " + e.getMessage());
			throw new MetaException(e, msg);
		}
		finally
		{
			closeRS(rs);
		}
	}

	/**
	 * One placeholder, META_TABLE_ID. Rows are sorted by META_COLUMN_ORDER with ties broken by
	 * name, e.g. two columns with order 3 named B and A load as A then B.
	 */
	protected String getSelectStmtSQLString()
	{
		StringBuilder lstrStringBuf = new StringBuilder();

		lstrStringBuf.append(" SELECT                 ");
		lstrStringBuf.append("   META_COLUMN_ID,      ");
		lstrStringBuf.append("   META_COLUMN_NAME,    ");
		lstrStringBuf.append("   META_COLUMN_DESC,    ");
		lstrStringBuf.append("   META_COLUMN_ORDER,   ");
		lstrStringBuf.append("   PRIMARY_KEY_FLAG,    ");
		lstrStringBuf.append("   DATA_TYPE,           ");
		lstrStringBuf.append("   DATA_LENGTH,         ");
		lstrStringBuf.append("   DATA_PRECISION,      ");
		lstrStringBuf.append("   DATA_SCALE,          ");
		lstrStringBuf.append("   NULLABLE_FLAG,       ");
		lstrStringBuf.append("   QUICK_SEARCH_INDEX   ");
		lstrStringBuf.append(" FROM                   ");
		lstrStringBuf.append("   AM_META_COLUMNS      ");
		lstrStringBuf.append(" WHERE                  ");
		lstrStringBuf.append("   META_TABLE_ID = ?    ");
		lstrStringBuf.append(" ORDER BY               ");
		lstrStringBuf.append("   META_COLUMN_ORDER,   ");
		lstrStringBuf.append("   META_COLUMN_NAME     ");

		return lstrStringBuf.toString();
	}

}
