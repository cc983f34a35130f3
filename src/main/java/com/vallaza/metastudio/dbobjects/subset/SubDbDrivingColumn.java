/*
 * Reads and writes driving-column records in DD_META_DRIVING_COLUMNS for SubDrivingColumn objects,
 * each belonging to a SubDrivingClass. The SQL builders and their parameter setters must agree on
 * placeholder order. A LOV id of 0 in the model means no list of values: writes store SQL NULL for
 * it, and reads turn NULL back into 0 because ResultSet.getLong returns 0 for NULL.
 */
package com.vallaza.metastudio.dbobjects.subset;

import com.vallaza.metastudio.MetaLogging;
import com.vallaza.metastudio.dbobjects.DbChangeableObject;
import com.vallaza.metastudio.model.subset.SubDrivingClass;
import com.vallaza.metastudio.model.subset.SubDrivingColumn;
import com.vallaza.metastudio.util.MetaException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class SubDbDrivingColumn extends DbChangeableObject
{

	@Override
	public String getTableName()
	{
		return "DD_META_DRIVING_COLUMNS";
	}

	/**
	 * No generated key: DRIVING_META_COLUMN_ID comes from the model as the first insert value.
	 */
	@Override
	protected String getIdentityColumnName()
	{
		return null;
	}

	@Override
	protected String getInsertColumnNames()
	{
		StringBuilder lstrStringBuf = new StringBuilder();
		
		lstrStringBuf.append(" DRIVING_META_COLUMN_ID,     ");
		lstrStringBuf.append(" DRIVING_META_TABLE_ID, ");
		lstrStringBuf.append(" META_COLUMN_NAME,          ");
		lstrStringBuf.append(" DATA_TYPE,            ");
		lstrStringBuf.append(" LOV_ID            ");
		
		return lstrStringBuf.toString();
	}

	@Override
	protected String getInsertValues()
	{
		return " ?, ?, ?, ?, ? ";
	}

	@Override
	protected void setCreateStmtParams(Object object, PreparedStatement stmt) throws SQLException
	{
		SubDrivingColumn lobjDrivingColumn = (SubDrivingColumn) object;	
		
		stmt.clearParameters();
		
		stmt.setLong(1, lobjDrivingColumn.getIdAsInt());
		stmt.setLong(2, lobjDrivingColumn.getParentDrivingClass().getIdAsInt());
		stmt.setString(3, lobjDrivingColumn.getName());
		stmt.setString(4, lobjDrivingColumn.getDataType());
		// A LOV id of 0 is written as NULL rather than 0; a column with no list of values gets
		// LOV_ID NULL, while a LOV id of 12 is stored as 12.
		if(lobjDrivingColumn.getLovId()==0) stmt.setString(5, null);
		else stmt.setLong(5, lobjDrivingColumn.getLovId());

	}

	@Override
	protected String getDeleteStmtSQLString()
	{
		return "DELETE FROM " + getTableName() + " WHERE DRIVING_META_COLUMN_ID = ?";
	}

	@Override
	protected String getUpdateStmtSQLString()
	{
		
		// Only LOV_ID can change through an update; name, data type and parent table stay as
		// inserted.
		return "UPDATE " + getTableName() + " SET LOV_ID = ? " + 
									 "WHERE  DRIVING_META_COLUMN_ID = ?";
	}
	
	@Override
	protected void setUpdateStmtParams(Object object, PreparedStatement stmt)
			throws SQLException
	{
		SubDrivingColumn lobjDrivingColumn = (SubDrivingColumn) object;	
		
		stmt.clearParameters();
		
		// Same 0-to-NULL rule as on insert, so an update can also clear a column's list of values.
		if(lobjDrivingColumn.getLovId()==0) stmt.setString(1, null);
		else stmt.setLong(1, lobjDrivingColumn.getLovId());
		stmt.setLong(2, lobjDrivingColumn.getIdAsInt());
	}
	
	public void load(SubDrivingClass iobjParent) throws MetaException
	{
		ResultSet rs    = null;
		// The parent's column list is replaced with an empty one before querying, so its previous
		// columns are dropped; if the query fails the list stays empty.
		iobjParent.setDrivingColumns(new ArrayList<SubDrivingColumn>());
		
		try
		{
			rs = selectObjects(iobjParent);
			
			while (rs.next()) 
			{
					// A NULL LOV_ID reads back as 0 here, matching the rule used on write.
					new SubDrivingColumn(iobjParent,
										rs.getLong("DRIVING_META_COLUMN_ID"),
								        rs.getString("META_COLUMN_NAME"),
								        rs.getString("DATA_TYPE"),
								        rs.getLong("LOV_ID"));	
			}
		}
		catch (Exception e)
		{
			MetaLogging.error(this.getClass(), "load", e.getMessage());
			
			throw new MetaException(e, "Error loading " + getTableName());
		}
		finally 
		{
			closeRS(rs);
		}
	}

	@Override
	protected String getSelectStmtSQLString()
	{
		StringBuilder lstrStringBuf = new StringBuilder();
		
		lstrStringBuf.append(" SELECT                          ");
		lstrStringBuf.append("   DRIVING_META_COLUMN_ID,       ");
		lstrStringBuf.append("   DRIVING_META_TABLE_ID,        ");
		lstrStringBuf.append("   META_COLUMN_NAME,             ");
		lstrStringBuf.append("   DATA_TYPE,              \t   ");
		lstrStringBuf.append("   LOV_ID               \t\t   ");
		lstrStringBuf.append(" FROM                            ");
		lstrStringBuf.append("   DD_META_DRIVING_COLUMNS       ");
		lstrStringBuf.append(" WHERE                           ");
		// Selects the columns of one driving table, sorted by column name.
		lstrStringBuf.append("   DRIVING_META_TABLE_ID = ?     ");
		lstrStringBuf.append(" ORDER BY                        ");
		lstrStringBuf.append("   META_COLUMN_NAME              ");		
		
		return lstrStringBuf.toString();
	}
}
