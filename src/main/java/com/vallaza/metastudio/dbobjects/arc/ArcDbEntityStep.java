/*
 * Maps the steps of an entity to rows of XA_ENTITY_STEPS, where each row links an entity to a step
 * in XA_STEPS with an order, an enabled flag, an optional interim, an optional entity table and an
 * executable name. The insert and update binders write NULL for a missing interim or entity table,
 * and the placeholder positions must match the column order in the SQL strings. load replaces the
 * list of steps on the entity and builds one ArcEntityStep per row, taking STEP_NAME from the join
 * with XA_STEPS.
 */
package com.vallaza.metastudio.dbobjects.arc;

import com.vallaza.metastudio.db.DbUtil;
import com.vallaza.metastudio.dbobjects.DbChangeableObject;
import com.vallaza.metastudio.model.Model;
import com.vallaza.metastudio.model.arc.ArcEntity;
import com.vallaza.metastudio.model.arc.ArcEntityStep;
import com.vallaza.metastudio.util.MetaException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class ArcDbEntityStep extends DbChangeableObject
{

	@Override
	public String getTableName()
	{
		return "XA_ENTITY_STEPS";
	}

	@Override
	protected String getIdentityColumnName()
	{
		
		return "ENTITY_STEP_ID";
	}

	@Override
	protected String getInsertColumnNames()
	{
		StringBuilder lstrStringBuf	= new StringBuilder();
		lstrStringBuf.append(" ENTITY_ID,            ");
		lstrStringBuf.append(" STEP_ID,              ");
		lstrStringBuf.append(" INTERIM_ID,           ");
		lstrStringBuf.append(" BUSINESS_RULE_ORDER,  ");
		lstrStringBuf.append(" STEP_ORDER,           ");
		lstrStringBuf.append(" ENABLED_FLAG,         ");
		lstrStringBuf.append(" ENTITY_TABLE_ID,      ");
		lstrStringBuf.append(" EXECUTABLE_NAME,      ");
		lstrStringBuf.append(" CREATION_DATE,        ");
		lstrStringBuf.append(" CREATED_BY_AMUID,     ");
		lstrStringBuf.append(" LAST_UPDATE_DATE,     ");
		lstrStringBuf.append(" LAST_UPDATED_BY_AMUID ");
		return lstrStringBuf.toString();
	}

	@Override
	protected String getInsertValues()
	{
		// Of the 12 columns, the two dates use getDateKeyword, which leaves 10 placeholders that
		// are bound as indices 1 to 10.
		return " ?, ?, ?, ?, ?, ?, ?, ?, " + getDateKeyword() + ", ?, " + getDateKeyword() + ", ? ";
	}

	@Override
	protected void setCreateStmtParams(Object object, PreparedStatement stmt) throws SQLException
	{
		ArcEntityStep lobjArcStep	= (ArcEntityStep) object;
		stmt.clearParameters();
		stmt.setLong(1, 	lobjArcStep.getParentArcEntity().getIdAsInt());
		stmt.setLong(2,	lobjArcStep.getStepId());
		
		// INTERIM_ID is NULL when the step has no interim, and also when the interim has no id
		// yet.
		if (lobjArcStep.getInterim() != null && lobjArcStep.getInterim().getId()!= null)
		{
			DbUtil.setLong(stmt, 3,	lobjArcStep.getInterim().getId());
		}
		else
		{
			DbUtil.setLong(stmt, 3,	null);
		}
		
		// BUSINESS_RULE_ORDER is filled from getUpdateSubsetId, and load reads that same column
		// back into the constructor.
		DbUtil.setInteger(stmt, 4, lobjArcStep.getUpdateSubsetId());
		stmt.setInt(5, 		lobjArcStep.getOrder());
		DbUtil.setBoolean(stmt, 6,	lobjArcStep.isEnabled());
		// A step without an entity table stores NULL in ENTITY_TABLE_ID.
		if(lobjArcStep.getEntityTable() == null)
		{
			DbUtil.setInteger(stmt, 7, null);
		}
		else
		{
			DbUtil.setLong(stmt, 7, lobjArcStep.getEntityTable().getId());
		}
		stmt.setString(8,	lobjArcStep.getExecutableName());
		stmt.setLong(9, 	Model.getUserId());
		stmt.setLong(10, 	Model.getUserId());

	}

	@Override
	protected String getUpdateStmtSQLString()
	{
		StringBuilder lstrStringBuf	= new StringBuilder();
		lstrStringBuf.append(" UPDATE XA_ENTITY_STEPS         ");
		lstrStringBuf.append(" SET                            ");
		lstrStringBuf.append("     ENTITY_ID = ?,             ");
		lstrStringBuf.append("     STEP_ID = ?,               ");
		lstrStringBuf.append("     INTERIM_ID = ?,            ");
		lstrStringBuf.append("     BUSINESS_RULE_ORDER = ?,      ");
		lstrStringBuf.append("     STEP_ORDER = ?,            ");
		lstrStringBuf.append("     ENABLED_FLAG = ?,          ");
		lstrStringBuf.append("     ENTITY_TABLE_ID = ?,       ");
		lstrStringBuf.append("     EXECUTABLE_NAME = ?,       ");
		// LAST_UPDATE_DATE takes the date keyword with no placeholder, so LAST_UPDATED_BY_AMUID is
		// index 9 and the ENTITY_STEP_ID key is index 10.
		lstrStringBuf.append("     LAST_UPDATE_DATE = " + getDateKeyword() + ", ");
		lstrStringBuf.append("     LAST_UPDATED_BY_AMUID = ?  ");
		lstrStringBuf.append(" WHERE                          ");
		lstrStringBuf.append("     ENTITY_STEP_ID = ?         ");
		return lstrStringBuf.toString();
	}

	@Override
	protected void setUpdateStmtParams(Object object, PreparedStatement stmt) throws SQLException
	{
		ArcEntityStep lobjArcStep	= (ArcEntityStep) object;
		stmt.clearParameters();
		stmt.setLong(1, 	lobjArcStep.getParentArcEntity().getIdAsInt());
		stmt.setLong(2,	lobjArcStep.getStepId());
		// Unlike the insert, this branch tests only that the interim exists before it binds
		// getIdAsInt.
		if (lobjArcStep.getInterim() != null)
		{
			stmt.setLong(3,	lobjArcStep.getInterim().getIdAsInt());
		}
		else
		{
			DbUtil.setLong(stmt, 3,	null);
		}
		DbUtil.setInteger(stmt, 4,	lobjArcStep.getUpdateSubsetId());
		stmt.setInt(5, 		lobjArcStep.getOrder());
		DbUtil.setBoolean(stmt, 6,	lobjArcStep.isEnabled());
		
		if(lobjArcStep.getEntityTable() == null)
		{
			DbUtil.setInteger(stmt, 7, null);
		}
		else
		{
			DbUtil.setLong(stmt, 7, lobjArcStep.getEntityTable().getId());

		}
		stmt.setString(8,	lobjArcStep.getExecutableName());
		stmt.setLong(9, 	Model.getUserId());
		stmt.setLong(10, 	lobjArcStep.getIdAsInt());

	}

	
	@Override
	protected String getDeleteStmtSQLString()
	{
		return "DELETE FROM XA_ENTITY_STEPS WHERE ENTITY_STEP_ID = ?";
	}

	@Override
	protected String getSelectStmtSQLString()
	{
		StringBuilder lstrStringBuf	= new StringBuilder();
		lstrStringBuf.append(" SELECT                       ");
		lstrStringBuf.append("     ES.ENTITY_STEP_ID,       ");
		lstrStringBuf.append("     ES.STEP_ID,              ");
		lstrStringBuf.append("     S.STEP_NAME,             ");
		lstrStringBuf.append("     ES.INTERIM_ID,           ");
		lstrStringBuf.append("     ES.BUSINESS_RULE_ORDER,  ");
		lstrStringBuf.append("     ES.STEP_ORDER,           ");
		lstrStringBuf.append("     ES.ENABLED_FLAG,         ");
		lstrStringBuf.append("     ES.ENTITY_TABLE_ID,      ");
		lstrStringBuf.append("     ES.EXECUTABLE_NAME,      ");
		lstrStringBuf.append("     ES.CREATION_DATE,        ");
		lstrStringBuf.append("     ES.CREATED_BY_AMUID,     ");
		lstrStringBuf.append("     ES.LAST_UPDATE_DATE,     ");
		lstrStringBuf.append("     ES.LAST_UPDATED_BY_AMUID ");
		lstrStringBuf.append(" FROM                         ");
		lstrStringBuf.append("     XA_ENTITY_STEPS ES,      ");
		// This inner join drops any entity step whose STEP_ID has no row in XA_STEPS, and it
		// supplies STEP_NAME.
		lstrStringBuf.append("     XA_STEPS S               ");
		lstrStringBuf.append(" WHERE                        ");
		lstrStringBuf.append("     ES.ENTITY_ID = ? AND     ");
		lstrStringBuf.append("     ES.STEP_ID = S.STEP_ID   ");
		return lstrStringBuf.toString();
	}
	public void load(ArcEntity parentArcEntity) throws MetaException
	{
		parentArcEntity.setSteps(new ArrayList<ArcEntityStep>());
		ResultSet rs = null;
		try
		{

			rs	= selectObjects(
					parentArcEntity);

			while (rs.next() )
			{
				// getLong and getInt return 0 for NULL columns, so for a missing interim, rule
				// order or entity table the convert helpers receive 0. The constructor is given
				// the parent and the object is not kept here.
				new ArcEntityStep(
					parentArcEntity,
					rs.getLong("ENTITY_STEP_ID") ,
					rs.getString("STEP_NAME"),
					rs.getInt("STEP_ORDER"),
					rs.getLong("STEP_ID"),
					DbUtil.convertToLong(rs.getLong("INTERIM_ID")),
					DbUtil.convertToInteger(rs.getInt("BUSINESS_RULE_ORDER")),
					DbUtil.convertToBoolean(rs.getString("ENABLED_FLAG")),
					rs.getString("EXECUTABLE_NAME"),
					DbUtil.convertToLong(rs.getInt("ENTITY_TABLE_ID")));
			}
		}
		catch (Exception e)
		{
			throw new MetaException(e,
					this.getClass(), 
					"Error loading steps" );
		}
		finally
		{
			closeRS(rs);
		}
	}
}
