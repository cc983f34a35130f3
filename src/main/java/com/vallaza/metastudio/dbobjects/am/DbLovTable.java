/*
 * Persists the tables an LOV draws from in AM_LOV_TABLES, each row pointing at a meta table in
 * AM_META_TABLES through META_TABLE_ID. The overrides give a shared base class the table and key
 * names, the insert columns with matching placeholders, and the update, delete and select SQL, and
 * they bind a LovTable's fields by position. load joins the two tables, so each LovTable is built
 * with the meta table's name, description, version and schema as well as its own alias, order and
 * flag. getMetaTableId resolves a table name to its META_TABLE_ID for one product family version,
 * and also accepts version 0.
 */
package com.vallaza.metastudio.dbobjects.am;

import com.vallaza.metastudio.MetaLogging;
import com.vallaza.metastudio.db.DbUtil;
import com.vallaza.metastudio.dbobjects.DbChangeableObject;
import com.vallaza.metastudio.model.am.Lov;
import com.vallaza.metastudio.model.am.LovTable;
import com.vallaza.metastudio.util.MetaException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class DbLovTable extends DbChangeableObject
{
	@Override
	public String getTableName()
	{
		return "AM_LOV_TABLES";
	}

	@Override
	protected String getIdentityColumnName()
	{
		return "LOV_TABLE_ID";
	}

	@Override
	protected String getInsertColumnNames()
	{
		StringBuilder lstrStringBuf = new StringBuilder();
		lstrStringBuf.append(" LOV_ID,          ");
		lstrStringBuf.append(" META_TABLE_ID,   ");
		lstrStringBuf.append(" TABLE_ALIAS,     ");
		lstrStringBuf.append(" TABLE_ORDER,     ");
		lstrStringBuf.append(" FROM_CLAUSE_FLAG ");
		
		return lstrStringBuf.toString();
	}

	@Override
	protected String getInsertValues()
	{
		String lstrValues;
		lstrValues = " ?, ?, ?, ?, ? ";

		return lstrValues;
	}

	@Override
	protected void setCreateStmtParams(Object aobjChangeableObject, PreparedStatement astmtPreparedStatement) throws SQLException
	{
		LovTable lobjLovTable = (LovTable)aobjChangeableObject;
		astmtPreparedStatement.clearParameters();
		astmtPreparedStatement.setLong(1, lobjLovTable.getParentLov().getIdAsInt());	
		astmtPreparedStatement.setLong(2, lobjLovTable.getMetaTableId());
		astmtPreparedStatement.setString(3, lobjLovTable.getAlias());
		astmtPreparedStatement.setInt(4, lobjLovTable.getOrder());
		// The flag is stored as whatever string DbUtil.convertFromBoolean yields. load turns it
		// back with DbUtil.convertToBoolean, so the two conversions must stay a matching pair.
		astmtPreparedStatement.setString(5, DbUtil.convertFromBoolean(lobjLovTable.isFromClauseFlag()));
	}

	@Override
	protected String getUpdateStmtSQLString()
	{
		// LOV_ID is not in the SET list. An update can change the meta table, alias, order or
		// flag, but it cannot move the row to another LOV; parameter 5 is the key.
		StringBuilder lstrStringBuf = new StringBuilder();
		lstrStringBuf.append(" UPDATE AM_LOV_TABLES   ");
		lstrStringBuf.append(" SET                    ");
		lstrStringBuf.append("   META_TABLE_ID = ?,   ");
		lstrStringBuf.append("   TABLE_ALIAS = ?,     ");
		lstrStringBuf.append("   TABLE_ORDER = ?,     ");
		lstrStringBuf.append("   FROM_CLAUSE_FLAG = ? ");
		lstrStringBuf.append(" WHERE                  ");
		lstrStringBuf.append("   LOV_TABLE_ID = ?     ");
		
		return lstrStringBuf.toString();
	}

	@Override
	protected void setUpdateStmtParams(Object aobjChangeableObject, PreparedStatement astmtPreparedStatement) throws SQLException
	{
		LovTable lobjLovTable = (LovTable)aobjChangeableObject;
		astmtPreparedStatement.clearParameters();
		astmtPreparedStatement.setLong(1,   lobjLovTable.getMetaTableId());
		astmtPreparedStatement.setString(2, lobjLovTable.getAlias());
		astmtPreparedStatement.setInt(3,    lobjLovTable.getOrder());
		astmtPreparedStatement.setString(4, DbUtil.convertFromBoolean(lobjLovTable.isFromClauseFlag()));
		astmtPreparedStatement.setLong(5,   lobjLovTable.getIdAsInt());
	}

	@Override
	protected String getDeleteStmtSQLString()
	{
		return "DELETE FROM AM_LOV_TABLES WHERE LOV_TABLE_ID = ?";
	}

	@Override
	protected String getSelectStmtSQLString()
	{
		// The implicit inner join returns only LOV table rows whose META_TABLE_ID exists in
		// AM_META_TABLES. A row without a matching meta table is therefore never seen by load. The
		// one placeholder is the owning LOV_ID.
		StringBuilder lstrStringBuf = new StringBuilder();
		lstrStringBuf.append(" SELECT                                ");
		lstrStringBuf.append("   lt.LOV_TABLE_ID,                    ");
		lstrStringBuf.append("   mt.META_TABLE_NAME,                 ");
		lstrStringBuf.append("   mt.META_TABLE_DESC,                 ");
		lstrStringBuf.append("   lt.TABLE_ORDER,                     ");
		lstrStringBuf.append("   mt.PRODUCT_FAMILY_VERSION_ID,       ");
		lstrStringBuf.append("   mt.META_SCHEMA_ID,                  ");
		lstrStringBuf.append("   mt.META_TABLE_ID,                   ");
		lstrStringBuf.append("   lt.TABLE_ALIAS,                     ");
		lstrStringBuf.append("   lt.FROM_CLAUSE_FLAG                 ");
		lstrStringBuf.append(" FROM                                  ");
		lstrStringBuf.append("   AM_LOV_TABLES lt,                   ");
		lstrStringBuf.append("   AM_META_TABLES mt                   ");
		lstrStringBuf.append(" WHERE                                 ");
		lstrStringBuf.append("   lt.LOV_ID = ? AND                   ");
		lstrStringBuf.append("   lt.META_TABLE_ID = mt.META_TABLE_ID ");
		
		return lstrStringBuf.toString();
	}

	/**
	*  Method to load LovTable for a parent Lov
	* 
	*  @param  alovParent  Parent Lov
	*/
		
	public void load(Lov alovParent)    throws MetaException
	{
		// A fresh list is set before reading, so earlier entries are dropped and a LOV with no
		// tables ends with an empty list.
		alovParent. setLovTables( new ArrayList<LovTable>());
		ResultSet lrsetLovTables = null;
		try
		{
			lrsetLovTables = this.selectObjects(alovParent);
			while (lrsetLovTables.next())
			{
				// Name, description, version and schema come from the joined meta table; id,
				// order, alias and flag come from the LOV table row. The object is only given the
				// parent and is not kept here.
				new LovTable(alovParent,  
				                      lrsetLovTables.getLong  ("LOV_TABLE_ID"),
				                      lrsetLovTables.getString("META_TABLE_NAME"),
				                      lrsetLovTables.getString("META_TABLE_DESC"),
				                      lrsetLovTables.getInt   ("TABLE_ORDER"),
				                      lrsetLovTables.getLong  ("PRODUCT_FAMILY_VERSION_ID"),
				                      lrsetLovTables.getLong  ("META_SCHEMA_ID"),
				                      lrsetLovTables.getLong  ("META_TABLE_ID"),
				                      lrsetLovTables.getString("TABLE_ALIAS"),
				                      DbUtil.convertToBoolean (lrsetLovTables.getString("FROM_CLAUSE_FLAG")));
			}
		}
		catch (SQLException aobjSqlException)
		{
			throw new MetaException(aobjSqlException, this.getClass(), "Error loading lov tables");
		}
		finally
		{
			this.closeRS(lrsetLovTables);
		}
	}

	public long getMetaTableId(String astrTableName,long alngPfvId) throws MetaException
	{

		// -1 marks "not found" and is checked after the query.
		long llngTableId = -1;
		// The name is upper-cased before matching, so callers may pass any case. For a match,
		// META_TABLE_NAME must be stored in upper case.
		String lstrUpperName = astrTableName.toUpperCase();
		// Matches the given version or version 0. For example, with alngPfvId 7, rows for version
		// 7 and for version 0 both qualify. Only the first row returned is read, and with no ORDER
		// BY, which row comes first is up to the database.
		String lstrSql = "select META_TABLE_ID from AM_META_TABLES where META_TABLE_NAME = ?"
							+ " and (PRODUCT_FAMILY_VERSION_ID = ? or PRODUCT_FAMILY_VERSION_ID = " + 0 + ")";
		PreparedStatement lstmt = null;
		try
		{
			lstmt = getConnection().prepareStatement(lstrSql);
			lstmt.setString(1, lstrUpperName);
			lstmt.setLong(2, alngPfvId);
			ResultSet lrset = lstmt.executeQuery();
			if(lrset.next())
			{
				llngTableId = lrset.getLong(1);
			}
			// When no row is found, a MetaException naming the table as passed is thrown before
			// anything is logged.
			if(llngTableId == -1) throw new MetaException("No MetaTable found with name=" + astrTableName);
			MetaLogging.info(".getMetaTableId: " + llngTableId);
		}
		catch (SQLException aobjException)
		{
			throw new MetaException(aobjException, this.getClass(), "Error loading meta table id");
		}
		finally
		{
			// The statement is closed whether the lookup returns or throws.
			this.closeStmt(lstmt);
		}

	return llngTableId;
	}
}
