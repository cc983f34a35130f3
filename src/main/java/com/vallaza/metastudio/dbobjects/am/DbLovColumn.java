/*
 * Maps LOV columns to the AM_LOV_COLUMNS table for a shared base class. The overrides supply the
 * table and identity column names, the insert column list and its placeholders, and the update,
 * delete and select SQL. The two parameter setters bind a LovColumn's fields into prepared
 * statements by position. load runs the select for one Lov, gives the Lov a fresh empty column
 * list, and builds a LovColumn for each row.
 */
package com.vallaza.metastudio.dbobjects.am;

import com.vallaza.metastudio.dbobjects.DbChangeableObject;
import com.vallaza.metastudio.model.am.Lookup;
import com.vallaza.metastudio.model.am.Lov;
import com.vallaza.metastudio.model.am.LovColumn;
import com.vallaza.metastudio.util.MetaException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class DbLovColumn extends DbChangeableObject
{
	@Override
	public String getTableName()
	{
		return "AM_LOV_COLUMNS";
	}

	@Override
	protected String getIdentityColumnName()
	{
		return "LOV_COLUMN_ID";
	}

	/**
	 * The order of these columns is the order setCreateStmtParams binds them in. A column added or
	 * moved here must be matched by the placeholder count in getInsertValues and by the parameter
	 * indexes.
	 */
	@Override
	protected String getInsertColumnNames()
	{
		StringBuilder lstrStringBuf = new StringBuilder();
		lstrStringBuf.append(" LOV_ID,         ");
		lstrStringBuf.append(" COLUMN_NAME,    ");
		lstrStringBuf.append(" COLUMN_TITLE,   ");
		lstrStringBuf.append(" COLUMN_TYPE,    ");
		lstrStringBuf.append(" COLUMN_ORDER,   ");
		lstrStringBuf.append(" COLUMN_DATATYPE ");

		return lstrStringBuf.toString();
		}

	@Override
	protected String getInsertValues()
	{
		String lstrValues;
		lstrValues = " ?, ?, ?, ?, ?, ? ";

		return lstrValues;
	}

	@Override
	protected void setCreateStmtParams(Object aobjChangeableObject, PreparedStatement astmtPreparedStatement) throws SQLException
	{
		LovColumn lobjLovColumn = (LovColumn)aobjChangeableObject;
		astmtPreparedStatement.clearParameters();
		// LOV_ID comes from the parent Lov, not from the column itself. The update statement never
		// rewrites it, so a column stays under the LOV it was inserted for.
		astmtPreparedStatement.setLong(1, lobjLovColumn.getParentLov().getIdAsInt());
		astmtPreparedStatement.setString(2, lobjLovColumn.getName());
		astmtPreparedStatement.setString(3, lobjLovColumn.getDescription());
		astmtPreparedStatement.setString(4, lobjLovColumn.getType());
		astmtPreparedStatement.setInt(5, lobjLovColumn.getOrder());	
		// The data type is stored as the string Lookup.getLookupCode returns for it. load hands
		// COLUMN_DATATYPE back to the constructor as that raw string.
		astmtPreparedStatement.setString(6, Lookup.getLookupCode(lobjLovColumn.getDataType()));
		}

	@Override
	protected String getUpdateStmtSQLString()
	{
		return "update AM_LOV_COLUMNS set COLUMN_NAME = ?, COLUMN_TITLE = ?, COLUMN_TYPE = ?, COLUMN_ORDER = ?, COLUMN_DATATYPE = ? where LOV_COLUMN_ID = ?";
	}

	/**
	 * Indexes 1 to 5 follow the SET list of getUpdateStmtSQLString, and index 6 is the
	 * LOV_COLUMN_ID key in its WHERE clause.
	 */
	@Override
	protected void setUpdateStmtParams(Object aobjChangeableObject, PreparedStatement astmtPreparedStatement) throws SQLException
	{
		LovColumn lobjLovColumn = (LovColumn)aobjChangeableObject;
		astmtPreparedStatement.clearParameters();
		astmtPreparedStatement.setString(1, lobjLovColumn.getName());
		astmtPreparedStatement.setString(2, lobjLovColumn.getDescription());
		astmtPreparedStatement.setString(3, lobjLovColumn.getType());
		astmtPreparedStatement.setInt(4, lobjLovColumn.getOrder());
		astmtPreparedStatement.setString(5, Lookup.getLookupCode(lobjLovColumn.getDataType()));
		astmtPreparedStatement.setLong(6, lobjLovColumn.getIdAsInt());
		}

	@Override
	protected String getDeleteStmtSQLString()
	{
		return "delete from AM_LOV_COLUMNS where LOV_COLUMN_ID = ?";
	}

	@Override
	protected String getSelectStmtSQLString()
	{
		// The single placeholder is the owning LOV_ID. There is no ORDER BY, so rows come back in
		// no set order, and COLUMN_ORDER is only read into each column.
		return "select LOV_COLUMN_ID, COLUMN_NAME, COLUMN_TITLE, COLUMN_ORDER, COLUMN_TYPE,  COLUMN_DATATYPE from AM_LOV_COLUMNS lc where lc.LOV_ID = ?";
	}

	public void load(Lov aobjLov) throws MetaException
	{
		// The list is replaced before the query, so any earlier contents are dropped. A Lov with
		// no rows ends with an empty list.
		aobjLov.setLovColumns( new ArrayList<LovColumn>());
		ResultSet lrsetLovColumns = null;
		try
		{
			lrsetLovColumns = this.selectObjects(aobjLov);
			while (lrsetLovColumns.next())
			{
				// The constructor is given the parent Lov. The new object is not kept in a local,
				// so linking it to the Lov rests with the constructor.
				new LovColumn(aobjLov,  
								 lrsetLovColumns.getLong("LOV_COLUMN_ID"),
								 lrsetLovColumns.getString("COLUMN_NAME"),
								 lrsetLovColumns.getString("COLUMN_TITLE"),
								 lrsetLovColumns.getInt("COLUMN_ORDER"),
								 lrsetLovColumns.getString("COLUMN_TYPE"),
								 lrsetLovColumns.getString("COLUMN_DATATYPE"));
			}
		}
		catch (SQLException aobjSqlException)
		{
			// Any SQL failure, including one raised by next(), is wrapped in a MetaException; the
			// finally block still closes the result set.
			throw new MetaException(aobjSqlException, this.getClass(), "Error loading lov columns");
		}
		finally
		{
			this.closeRS(lrsetLovColumns);
		}
	}
}
