/*
 * Maps entity parameters to rows of XA_ENTITY_PARAMS by supplying the table, key column and SQL
 * text that the DbChangeableObject base class asks for. Each set*StmtParams method binds one
 * ArcEntityParameter into the placeholders of its matching SQL string, so the order of the indices
 * must follow the order of the placeholders in that text. load rebuilds an entity's parameter list
 * from a select that outer-joins XA_SECURITY_PARAMETER_XREF, and it attaches a security
 * cross-reference to a parameter whenever the joined row carries one.
 */
package com.vallaza.metastudio.dbobjects.arc;

import com.vallaza.metastudio.db.DbUtil;
import com.vallaza.metastudio.dbobjects.DbChangeableObject;
import com.vallaza.metastudio.model.Model;
import com.vallaza.metastudio.model.am.Lookup;
import com.vallaza.metastudio.model.arc.ArcEntity;
import com.vallaza.metastudio.model.arc.ArcEntityParameter;
import com.vallaza.metastudio.model.arc.ArcSecurityParameterXRef;
import com.vallaza.metastudio.util.MetaException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class ArcDbEntityParameter extends DbChangeableObject
{

	@Override
	public String getTableName()
	{
		return "XA_ENTITY_PARAMS";
	}

	@Override
	protected String getIdentityColumnName()
	{
		
		return "ENTITY_PARAM_ID";
	}

	@Override
	protected String getInsertColumnNames()
	{
		// The order of these columns fixes the value positions in getInsertValues and the bind
		// indices in setCreateStmtParams, so a new column has to be added in all three places.
		StringBuilder lstrStringBuf	= new StringBuilder();
		lstrStringBuf.append(" ENTITY_ID,            ");
		lstrStringBuf.append(" PARAM_NAME,           ");
		lstrStringBuf.append(" PARAM_DATA_TYPE,      ");
		lstrStringBuf.append(" LOV_ID,               ");
		lstrStringBuf.append(" SORT_ORDER,           ");
		lstrStringBuf.append(" PROMPT,               ");
		lstrStringBuf.append(" MANDATORY_FLAG,       ");
		lstrStringBuf.append(" CREATION_DATE,        ");
		lstrStringBuf.append(" CREATED_BY_AMUID,     ");
		lstrStringBuf.append(" LAST_UPDATE_DATE,     ");
		lstrStringBuf.append(" LAST_UPDATED_BY_AMUID ");
		return lstrStringBuf.toString();
	}

	@Override
	protected String getInsertValues()
	{
		// Of the 11 columns, CREATION_DATE and LAST_UPDATE_DATE take the getDateKeyword text
		// instead of a placeholder, which leaves 9 placeholders to fill with indices 1 to 9.
		return " ?, ?, ?, ?, ?, ?, ?, " + getDateKeyword() + ", ?, " + getDateKeyword() + ", ? ";
	}

	@Override
	protected void setCreateStmtParams(Object object, PreparedStatement stmt) throws SQLException
	{
		ArcEntityParameter lobjArcParameter	= (ArcEntityParameter) object;
		// Clearing first means no value bound for an earlier object can remain on a statement that
		// is used again.
		stmt.clearParameters();
		stmt.setLong(1, 	lobjArcParameter.getParentArcEntity().getIdAsInt());
		stmt.setString(2,	lobjArcParameter.getName());
		// The data type is stored as its lookup code, and load hands the PARAM_DATA_TYPE string
		// from that column back to the constructor.
		stmt.setString(3,	Lookup.getLookupCode(lobjArcParameter.getDataType()));
		DbUtil.setLong(stmt, 4, 	lobjArcParameter.getLovId());	
		stmt.setInt(5,		lobjArcParameter.getOrder());
		stmt.setString(6,	lobjArcParameter.getDescription());
		stmt.setString(7,	DbUtil.convertFromBoolean(lobjArcParameter.isMandatory()));
		// A new row records the current Model user as both its creator and its last updater.
		stmt.setLong(8, 	Model.getUserId());
		stmt.setLong(9, 	Model.getUserId());

	}

	@Override
	protected String getUpdateStmtSQLString()
	{
		// LAST_UPDATE_DATE takes the date keyword with no placeholder, so the eight SET
		// placeholders are indices 1 to 8 and the key in WHERE is index 9.
		StringBuilder lstrStringBuf	= new StringBuilder();
		lstrStringBuf.append(" UPDATE XA_ENTITY_PARAMS        ");
		lstrStringBuf.append(" SET                            ");
		lstrStringBuf.append(" \t   ENTITY_ID = ?,             ");
		lstrStringBuf.append(" \t   PARAM_NAME = ?,            ");
		lstrStringBuf.append(" \t   PARAM_DATA_TYPE = ?,       ");
		lstrStringBuf.append(" \t   LOV_ID = ?,                ");
		lstrStringBuf.append(" \t   SORT_ORDER = ?,            ");
		lstrStringBuf.append(" \t   PROMPT = ?,                ");
		lstrStringBuf.append(" \t   MANDATORY_FLAG = ?,        ");
		lstrStringBuf.append(" \t   LAST_UPDATED_BY_AMUID = ?, ");
		lstrStringBuf.append("     LAST_UPDATE_DATE = " + getDateKeyword());	
		lstrStringBuf.append(" WHERE                          ");
		lstrStringBuf.append("     ENTITY_PARAM_ID = ?        ");
		return lstrStringBuf.toString();
	}

	@Override
	protected void setUpdateStmtParams(Object object, PreparedStatement stmt) throws SQLException
	{
		ArcEntityParameter lobjArcParameter	= (ArcEntityParameter) object;
		stmt.clearParameters();
		stmt.setLong(1, 	lobjArcParameter.getParentArcEntity().getIdAsInt());
		stmt.setString(2,	lobjArcParameter.getName());
		stmt.setString(3,	Lookup.getLookupCode(lobjArcParameter.getDataType()));		
		DbUtil.setLong(stmt, 4, 	lobjArcParameter.getLovId());
		stmt.setInt(5, 		lobjArcParameter.getOrder());
		stmt.setString(6,	lobjArcParameter.getDescription());
		DbUtil.setBoolean(stmt, 7,	lobjArcParameter.isMandatory());
		stmt.setLong(8, 	Model.getUserId());
		// The row key binds last because the WHERE placeholder comes after every SET placeholder.
		stmt.setLong(9, 	lobjArcParameter.getIdAsInt());

	}

	
	@Override
	protected String getDeleteStmtSQLString()
	{
		return "DELETE FROM XA_ENTITY_PARAMS WHERE ENTITY_PARAM_ID = ?";
	}

	@Override
	protected String getSelectStmtSQLString()
	{
		StringBuilder lstrStringBuf	= new StringBuilder();
		lstrStringBuf.append(" SELECT                                           ");
		lstrStringBuf.append("     P.ENTITY_PARAM_ID,                           ");
		lstrStringBuf.append("     P.PARAM_NAME,                                ");
		lstrStringBuf.append("     P.PROMPT,                                    ");
		lstrStringBuf.append("     P.SORT_ORDER,                                ");
		lstrStringBuf.append("     P.PARAM_DATA_TYPE,                           ");
		lstrStringBuf.append("     P.MANDATORY_FLAG,                            ");
		lstrStringBuf.append("     P.LOV_ID,                                    ");
		lstrStringBuf.append("     P.CREATION_DATE,                             ");
		lstrStringBuf.append("     P.CREATED_BY_AMUID,                          ");
		lstrStringBuf.append("     P.LAST_UPDATE_DATE,                          ");
		lstrStringBuf.append("     P.LAST_UPDATED_BY_AMUID,                     ");
		lstrStringBuf.append("     S.XREF_ID,                                   "); 
		lstrStringBuf.append("     S.SECURITY_ELEMENT_TYPE_ID,                  ");
		lstrStringBuf.append("     S.META_APPLICATION_ID,                       ");
		lstrStringBuf.append("     S.XREF_DESC                                  ");
		lstrStringBuf.append(" FROM                                             ");
		lstrStringBuf.append("     XA_ENTITY_PARAMS P                           ");
		// The outer join keeps parameters that have no cross-reference row, and their S columns
		// come back as NULL.
		lstrStringBuf.append("     LEFT OUTER JOIN XA_SECURITY_PARAMETER_XREF S ");
		lstrStringBuf.append("         ON P.ENTITY_PARAM_ID = S.ENTITY_PARAM_ID ");
		lstrStringBuf.append(" WHERE                                            ");
		// This is the only placeholder, and selectObjects receives the parent entity for it.
		lstrStringBuf.append("     P.ENTITY_ID = ?                              ");
		return lstrStringBuf.toString();
	}
	public void load(ArcEntity iobjArcEntity) throws MetaException
	{
		// A fresh list is set before reading, so loading again does not keep parameters from an
		// earlier load.
		iobjArcEntity.setParameters(new ArrayList<ArcEntityParameter>());
		ResultSet rs = null;
		ArcSecurityParameterXRef lobjParamSecType = null;
		try
		{

			rs	= selectObjects(iobjArcEntity);

			while (rs.next() )
			{
				// JDBC getLong returns 0 for a NULL LOV_ID, so convertToLong sees 0 when a
				// parameter has no list of values.
				ArcEntityParameter lobjArcParam = new ArcEntityParameter(
					iobjArcEntity,
					rs.getLong("ENTITY_PARAM_ID"),
					rs.getString("PARAM_NAME"),
					rs.getString("PROMPT"),
					rs.getInt("SORT_ORDER"),
					rs.getString("PARAM_DATA_TYPE"),
					DbUtil.convertToBoolean(rs.getString("MANDATORY_FLAG")),
					DbUtil.convertToLong(rs.getLong("LOV_ID"))
					);
				// A NULL XREF_ID read with getInt gives 0. For example, a parameter with no xref
				// row yields 0 here and gets no security cross-reference.
				if(rs.getInt("XREF_ID") != 0)
				{
					lobjParamSecType =
						new ArcSecurityParameterXRef(
							lobjArcParam,
							rs.getLong("XREF_ID"),
							rs.getString("XREF_DESC"),
							rs.getLong("SECURITY_ELEMENT_TYPE_ID"),
							rs.getLong("META_APPLICATION_ID"));
						lobjArcParam.setSecurityXRef(lobjParamSecType);

				}
			}
		}
		catch (SQLException e)
		{
			// SQL errors reach callers as MetaException, and the finally block closes the result
			// set on both the success path and the failure path.
			throw new MetaException(e,
						this.getClass(), 
						"Error loading parameters" );
		}
		finally
		{
			closeRS(rs);
		}
	}
}
