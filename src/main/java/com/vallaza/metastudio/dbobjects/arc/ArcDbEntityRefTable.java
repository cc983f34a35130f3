/*
 * Maps the reference tables of an entity to rows of XA_ENTITY_REF_TABLES, with each row linking an
 * entity to a meta table and to a WHERE_CLAUSE text. The SQL strings and the bind methods must
 * keep their placeholder order in step. load resets the list of reference tables on the entity and
 * builds one ArcEntityRefTable per joined row, with the table name read from AM_META_TABLES.
 */
package com.vallaza.metastudio.dbobjects.arc;

import com.vallaza.metastudio.dbobjects.DbChangeableObject;
import com.vallaza.metastudio.model.Model;
import com.vallaza.metastudio.model.arc.ArcEntity;
import com.vallaza.metastudio.model.arc.ArcEntityRefTable;
import com.vallaza.metastudio.util.MetaException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class ArcDbEntityRefTable extends DbChangeableObject
{
	
	PreparedStatement selectEntityStmt = null;
	
	@Override
	public String getTableName()
	{
		return "XA_ENTITY_REF_TABLES";
	}

	@Override
	protected String getIdentityColumnName()
	{
		
		return "ENTITY_REF_ID";
	}

	@Override
	protected String getInsertColumnNames()
	{
		StringBuilder lstrStringBuf	= new StringBuilder();
		lstrStringBuf.append(" ENTITY_ID,         ");
		lstrStringBuf.append(" META_TABLE_ID,         ");
		lstrStringBuf.append(" WHERE_CLAUSE,   ");
		lstrStringBuf.append(" CREATION_DATE,        ");
		lstrStringBuf.append(" CREATED_BY_AMUID,     ");
		lstrStringBuf.append(" LAST_UPDATE_DATE,     ");
		lstrStringBuf.append(" LAST_UPDATED_BY_AMUID ");
		return lstrStringBuf.toString();
	}

	@Override
	protected String getInsertValues()
	{
		// Of the 7 columns, the two dates take getDateKeyword, which leaves 5 placeholders that
		// match indices 1 to 5 in setCreateStmtParams.
		return " ?, ?, ?,  " + getDateKeyword() + ", ?, " + getDateKeyword() + ",? ";
	}

	@Override
	protected void setCreateStmtParams(Object object, PreparedStatement stmt) throws SQLException
	{
		ArcEntityRefTable lobjArcEntityRefTable = (ArcEntityRefTable) object;
		stmt.clearParameters();
		// ENTITY_ID comes from the parent entity and not from the object itself, so the row always
		// belongs to the entity that owns it.
		stmt.setLong(1, 	lobjArcEntityRefTable.getParentArcEntity().getIdAsInt());
		stmt.setLong(2, 		lobjArcEntityRefTable.getMetaTableId());
		stmt.setString(3,	 	lobjArcEntityRefTable.getWhereClause());
		stmt.setLong(4, 	Model.getUserId());
		stmt.setLong(5, 	Model.getUserId());

	}

	@Override
	protected String getUpdateStmtSQLString()
	{
		// The date column has no placeholder, so LAST_UPDATED_BY_AMUID is index 4 and the
		// ENTITY_REF_ID key is index 5.
		StringBuilder lstrStringBuf	= new StringBuilder();
		lstrStringBuf.append(" UPDATE XA_ENTITY_REF_TABLES        ");
		lstrStringBuf.append(" SET                            ");
		lstrStringBuf.append(" \t   ENTITY_ID = ?,             ");
		lstrStringBuf.append(" \t   META_TABLE_ID = ?,     ");
		lstrStringBuf.append(" \t   WHERE_CLAUSE = ?,   ");
		lstrStringBuf.append(" \t   LAST_UPDATE_DATE = " + getDateKeyword() + ", ");
		lstrStringBuf.append(" \t   LAST_UPDATED_BY_AMUID = ?  ");
		lstrStringBuf.append(" WHERE                          ");
		lstrStringBuf.append(" \t   ENTITY_REF_ID  = ?        ");
		return lstrStringBuf.toString();
	}

	@Override
	protected void setUpdateStmtParams(Object object, PreparedStatement stmt) throws SQLException
	{
		ArcEntityRefTable lobjArcEntityRefTable = (ArcEntityRefTable) object;
		stmt.clearParameters();
		stmt.setLong(1, 	lobjArcEntityRefTable.getParentArcEntity().getIdAsInt());
		stmt.setLong(2,		lobjArcEntityRefTable.getMetaTableId());
		stmt.setString(3,	lobjArcEntityRefTable.getWhereClause());
		stmt.setLong(4, 	Model.getUserId());
		stmt.setLong(5, 	lobjArcEntityRefTable.getIdAsInt());
	}

	
	@Override
	protected String getDeleteStmtSQLString()
	{
		return "DELETE FROM XA_ENTITY_REF_TABLES WHERE ENTITY_REF_ID  = ?";
	}

	@Override
	protected String getSelectStmtSQLString()
	{
		StringBuilder lstrStringBuf	= new StringBuilder();
		
		lstrStringBuf.append(" SELECT                            ");
		lstrStringBuf.append("     ET.ENTITY_REF_ID,           ");
		lstrStringBuf.append("     ET.ENTITY_ID ,        ");
		lstrStringBuf.append("     ET.META_TABLE_ID ,         ");
		lstrStringBuf.append("     T.META_TABLE_NAME ,         ");
		lstrStringBuf.append("     ET.WHERE_CLAUSE ,       ");
		lstrStringBuf.append("     ET.CREATION_DATE,             ");
		lstrStringBuf.append("     ET.CREATED_BY_AMUID,          ");
		lstrStringBuf.append("     ET.LAST_UPDATE_DATE,          ");
		lstrStringBuf.append("     ET.LAST_UPDATED_BY_AMUID     ");
		lstrStringBuf.append(" FROM                              ");
		// This is an inner join on META_TABLE_ID, so a reference row whose meta table has no match
		// in AM_META_TABLES is not loaded.
		lstrStringBuf.append("     XA_ENTITY_REF_TABLES ET,          ");
		lstrStringBuf.append("     AM_META_TABLES T             ");
		lstrStringBuf.append(" WHERE                             ");
		lstrStringBuf.append("     ET.ENTITY_ID = ? AND          ");
		lstrStringBuf.append("     T.META_TABLE_ID = ET.META_TABLE_ID");

		return lstrStringBuf.toString();
	} 
	

	public void load(ArcEntity parentArcEntity) throws MetaException
	{
		// Loading replaces the list outright, so a second load does not stack rows on top of
		// earlier ones.
		parentArcEntity.setEntityRefTables(new ArrayList<ArcEntityRefTable>());
		ResultSet rs = null;
		try
		{
			selectStmt = null;
			rs	= selectObjects(
					parentArcEntity);

			while (rs.next() )
			{
				// The new object is not kept in a variable, and the parent entity is passed to its
				// constructor. META_TABLE_NAME is available here only because of the join.
				new ArcEntityRefTable(
					parentArcEntity, 
					rs.getLong("ENTITY_REF_ID"), 
					rs.getLong("ENTITY_ID"),
					rs.getLong("META_TABLE_ID"),   
					rs.getString("META_TABLE_NAME"),    
					rs.getString("WHERE_CLAUSE")  );
			}
		}
		catch (SQLException e)
		{
			// Only SQLException is wrapped here, while the result set is still closed in finally.
			throw new MetaException(e,
					this.getClass(), 
					"Error loading entity ref tables" );
		}
		finally
		{
			closeRS(rs);
		}
	}

}
