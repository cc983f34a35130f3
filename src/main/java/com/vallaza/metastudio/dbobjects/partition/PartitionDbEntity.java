/*
 * Maps partition entities to XP_ENTITIES rows for the inherited DbChangeableObject flow, supplying
 * column lists, SQL text and parameter binding for insert, update, delete and select. Entities are
 * loaded either all at once for an application, in name order, or singly by id. In the single case
 * the row read back becomes the partition's embedded entity. Both loaders work through the
 * inherited selectStmt field and close and clear it when done. A separate batch removes the rules,
 * constraints and driving-table rows tied to one entity table.
 */
package com.vallaza.metastudio.dbobjects.partition;

import com.vallaza.metastudio.MetaLogging;
import com.vallaza.metastudio.dbobjects.DbChangeableObject;
import com.vallaza.metastudio.model.Model;
import com.vallaza.metastudio.model.am.Application;
import com.vallaza.metastudio.model.partition.PartitionEntity;
import com.vallaza.metastudio.util.MetaException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

public class PartitionDbEntity extends DbChangeableObject
{

	public PartitionDbEntity()
	{
		super();
	}

	public String getTableName()
	{
		return "XP_ENTITIES";
	}

	protected String getIdentityColumnName()
	{
		return "ENTITY_ID";
	}

	/**
	 * Eight columns, matched in order by getInsertValues. The two dates come from the date
	 * keyword, leaving six bound parameters.
	 */
	protected String getInsertColumnNames()
	{
		StringBuilder lstrStringBuf = new StringBuilder();
		lstrStringBuf.append(" ENTITY_NAME,               ");
		lstrStringBuf.append(" ENTITY_DESC,               ");
		lstrStringBuf.append(" META_APPLICATION_ID,            ");
		lstrStringBuf.append(" DRIVING_META_TABLE_ID,   ");
		lstrStringBuf.append(" CREATION_DATE,             ");
		lstrStringBuf.append(" CREATED_BY_AMUID,          ");
		lstrStringBuf.append(" LAST_UPDATE_DATE,          ");
		lstrStringBuf.append(" LAST_UPDATED_BY_AMUID     ");
		return lstrStringBuf.toString();
	}

	protected String getInsertValues()
	{
		return " ?, ?, ?, ?, " + getDateKeyword() + ", ?, " 
				+ getDateKeyword() + ", ? ";
	}

	protected void setCreateStmtParams(Object iobj, PreparedStatement istmt)
			throws SQLException
	{
		PartitionEntity lobjEntity = (PartitionEntity) iobj;
		istmt.clearParameters();
		istmt.setString(1, lobjEntity.getName());
		istmt.setString(2, lobjEntity.getDescription());
		// The parent module's id is stored as META_APPLICATION_ID, the column the select filters
		// on.
		istmt.setLong(3, lobjEntity.getParentModule().getIdAsInt());
		istmt.setLong(4, lobjEntity.getEntityDrivingTableId());
		istmt.setLong(5, Model.getUserId());
		istmt.setLong(6, Model.getUserId());
	}

	/**
	 * SET lists DRIVING_META_TABLE_ID before META_APPLICATION_ID, the reverse of the insert column
	 * order. The id in the WHERE clause is parameter 6.
	 */
	protected String getUpdateStmtSQLString()
	{
		StringBuilder lstrStringBuf = new StringBuilder();
		lstrStringBuf.append(" UPDATE XP_ENTITIES                 ");
		lstrStringBuf.append(" SET                                ");
		lstrStringBuf.append("     ENTITY_NAME = ?,               ");
		lstrStringBuf.append("     ENTITY_DESC = ?,               ");
		lstrStringBuf.append("     DRIVING_META_TABLE_ID = ?,   ");
		lstrStringBuf.append("     META_APPLICATION_ID = ?,            ");
		lstrStringBuf.append(
				"     LAST_UPDATE_DATE = " + getDateKeyword() + ", ");
		lstrStringBuf.append("     LAST_UPDATED_BY_AMUID = ?     ");
		lstrStringBuf.append(" WHERE                              ");
		lstrStringBuf.append("     ENTITY_ID = ?                  ");
		return lstrStringBuf.toString();
	}

	protected void setUpdateStmtParams(Object iobj, PreparedStatement istmt)
			throws SQLException
	{
		PartitionEntity lobjEntity = (PartitionEntity) iobj;
		istmt.clearParameters();
		istmt.setString(1, lobjEntity.getName());
		istmt.setString(2, lobjEntity.getDescription());
		// Driving table third and application fourth, following the SET order rather than the
		// create binder. Both values are longs, so swapping them would silently write each into
		// the other's column.
		istmt.setLong(3, lobjEntity.getEntityDrivingTableId());
		istmt.setLong(4, lobjEntity.getParentModule().getIdAsInt());
		istmt.setLong(5, Model.getUserId());
		istmt.setLong(6, lobjEntity.getIdAsInt());
	}

	protected String getDeleteStmtSQLString()
	{
		return "DELETE FROM XP_ENTITIES WHERE ENTITY_ID = ?";
	}

	/**
	 * One placeholder, the application id. ORDER BY ENTITY_NAME makes load(Application) build its
	 * entities in name order.
	 */
	protected String getSelectStmtSQLString()
	{
		StringBuilder lstrStringBuf = new StringBuilder();
		lstrStringBuf.append(" SELECT                       ");
		lstrStringBuf.append("   ENTITY_ID,                 ");
		lstrStringBuf.append("   ENTITY_NAME,               ");
		lstrStringBuf.append("   ENTITY_DESC,               ");
		lstrStringBuf.append("   DRIVING_META_TABLE_ID,   ");
		lstrStringBuf.append("   META_APPLICATION_ID,       ");
		lstrStringBuf.append("   CREATION_DATE,             ");
		lstrStringBuf.append("   CREATED_BY_AMUID,          ");
		lstrStringBuf.append("   LAST_UPDATE_DATE,          ");
		lstrStringBuf.append("   LAST_UPDATED_BY_AMUID    ");
		lstrStringBuf.append(" FROM                         ");
		lstrStringBuf.append("   XP_ENTITIES E              ");
		lstrStringBuf.append(" WHERE                        ");
		lstrStringBuf.append("   META_APPLICATION_ID = ?         ");
		lstrStringBuf.append(" ORDER BY                     ");
		lstrStringBuf.append("   ENTITY_NAME                ");
		return lstrStringBuf.toString();
	}

	public void load(Application iobjArcModule) throws MetaException
	{
		iobjArcModule.setEntities(new ArrayList());

		ResultSet rs = null;

		try
		{
			// The inherited statement field is cleared before selectObjects. The finally block
			// closes whatever statement that field then holds and clears it again.
			selectStmt = null;
			rs = selectObjects(iobjArcModule);

			while (rs.next())
			{
				// the constructor registers the entity with its application
				new PartitionEntity(iobjArcModule,
						rs.getLong("ENTITY_ID"),
						rs.getString("ENTITY_NAME"),
						rs.getString("ENTITY_DESC"),
						rs.getLong("DRIVING_META_TABLE_ID"),
						rs.getLong("META_APPLICATION_ID"));

			}
		} catch (SQLException e)
		{
			throw new MetaException(e, this.getClass(),
					"Error loading partition entities");
		} finally
		{
			closeRS(rs);
			closeStmt(selectStmt);
			rs = null;
			selectStmt = null;
		}
	}

	/**
	 * ENTITY_ID is the identity column, so at most one row is expected.
	 */
	private String getPartitionSelectSQL()
	{
		StringBuilder lstrStringBuf = new StringBuilder();
		lstrStringBuf.append(" SELECT                       ");
		lstrStringBuf.append("   ENTITY_ID,                 ");
		lstrStringBuf.append("   ENTITY_NAME,               ");
		lstrStringBuf.append("   ENTITY_DESC,               ");
		lstrStringBuf.append("   DRIVING_META_TABLE_ID,   ");
		lstrStringBuf.append("   META_APPLICATION_ID,            ");
		lstrStringBuf.append("   CREATION_DATE,             ");
		lstrStringBuf.append("   CREATED_BY_AMUID,          ");
		lstrStringBuf.append("   LAST_UPDATE_DATE,          ");
		lstrStringBuf.append("   LAST_UPDATED_BY_AMUID     ");
		lstrStringBuf.append(" FROM                         ");
		lstrStringBuf.append("   XP_ENTITIES                ");
		lstrStringBuf.append(" WHERE                        ");
		lstrStringBuf.append("   ENTITY_ID = ?         \t\t");
		return lstrStringBuf.toString();
	}

	public void load(PartitionEntity iPartition) throws MetaException
	{

		PartitionEntity iEntity = null;
		ResultSet rs = null;

		try
		{
			// Prepared into the shared selectStmt field rather than a local, which is why the
			// finally block closes and nulls that field.
			selectStmt = prepareStmt(getPartitionSelectSQL());
			selectStmt.setLong(1, iPartition.getIdAsInt());
			rs = selectStmt.executeQuery();
			Application iModule = iPartition.getParentApplication();
			// With no matching row the embedded entity is left unchanged. Each further row would
			// overwrite it.
			while (rs.next() != false)
			{
				iEntity = new PartitionEntity(iModule,
						rs.getLong("ENTITY_ID"), 
						rs.getString("ENTITY_NAME"),
						rs.getString("ENTITY_DESC"),
						rs.getLong("DRIVING_META_TABLE_ID"),
						rs.getLong("META_APPLICATION_ID"));
				iPartition.setEmbeddedPartitionEntity(iEntity);
			}
		} catch (Exception e)
		{
			throw new MetaException(e, this.getClass(),
					"Error loading PartitionEntity: " + iPartition.getName());
		} finally
		{
			closeRS(rs);
			closeStmt(selectStmt);
			rs = null;
			selectStmt = null;
		}
	}
	
	/**
	 * For one entity table, deletes the business and dimension rules it drives, every constraint
	 * where it is the child or the parent, and its driving-table extension rows. With
	 * entityTableId 42 the constraint delete reads WHERE CHILD_ENTITY_TABLE_ID =42 OR
	 * PARENT_ENTITY_TABLE_ID =42.
	 */
	public void deleteChildrenWithSameEntityTableId(long entityTableId)
	{
		String sqlStmt1 = "DELETE FROM XP_ENTITY_BUSINESS_RULES " +
						  "WHERE DRIVING_ENTITY_TABLE_ID=" + entityTableId;
		String sqlStmt2 = "DELETE FROM XP_ENTITY_DIMENSION_RULES " +
		  					"WHERE DRIVING_ENTITY_TABLE_ID=" + entityTableId;
		String sqlStmt3 = "DELETE FROM XP_ENTITY_CONSTRAINTS " +
								"WHERE CHILD_ENTITY_TABLE_ID =" + entityTableId +
								" OR  PARENT_ENTITY_TABLE_ID =" + entityTableId;
		String sqlStmt4 = "DELETE FROM XP_ENTITY_DRIVING_TABLES_EXT " +
								"WHERE ENTITY_TABLE_ID=" + entityTableId;
		Statement iStmt = null;
		try
		{
			iStmt = getConnection().createStatement();
			iStmt.addBatch(sqlStmt1);
			iStmt.addBatch(sqlStmt2);
			iStmt.addBatch(sqlStmt3);
			iStmt.addBatch(sqlStmt4);
			// Commit runs only after the whole batch has returned, so a failure in any of the four
			// deletes reaches the rollback instead.
			iStmt.executeBatch();
			getConnection().commit();
		}
		catch (SQLException e)
		{
			// Failures are rolled back and logged; the caller is not told.
			try
			{
				getConnection().rollback();
			}
			catch (Exception re)
			{
				MetaLogging.error(this.getClass(), "prepareDeleteStmt",
						"Error rolling back delete stmt <> Error message: "
								+ re.getMessage());
			}
			MetaLogging.error(this.getClass(), "prepareDeleteStmt",
					"Error preparing delete stmt <> Error message: "
							+ e.getMessage());
		}
		catch (MetaException e)
		{
			// A MetaException is only printed to standard error, and no rollback is attempted for
			// it.
			e.printStackTrace();
		}
		finally
		{
			closeStmt(iStmt);
		}
	}
}
