/*
 * Maps partition entity constraints to rows of XP_ENTITY_CONSTRAINTS for the inherited
 * DbChangeableObject create, update, delete and select flow. That flow asks this class for the
 * table and column names, the SQL text and the parameter binding. Each binder fills its
 * placeholders in the exact order its SQL string lists them, so each pair must be edited together.
 * Two loaders read constraints back. One covers a single reference table through its own prepared
 * statement, and one covers a whole entity through the inherited select. Each loader first gives
 * its owner an empty list and then builds one constraint per row.
 */
package com.vallaza.metastudio.dbobjects.partition;

import com.vallaza.metastudio.db.DbUtil;
import com.vallaza.metastudio.dbobjects.DbChangeableObject;
import com.vallaza.metastudio.model.Model;
import com.vallaza.metastudio.model.partition.PartitionEntity;
import com.vallaza.metastudio.model.partition.PartitionEntityConstraint;
import com.vallaza.metastudio.model.partition.PartitionEntityRefTable;
import com.vallaza.metastudio.util.MetaException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class PartitionDbConstraint extends DbChangeableObject
{

	public PartitionDbConstraint()
	{
	}

	public String getTableName()
	{
		return "XP_ENTITY_CONSTRAINTS";
	}

	/**
	 * Update and delete both end with WHERE ENTITY_CONS_ID = ?, so this column is what ties an
	 * object to its row.
	 */
	protected String getIdentityColumnName()
	{
		return "ENTITY_CONS_ID";
	}

	/**
	 * These nine columns pair one to one, in order, with the nine entries of getInsertValues. The
	 * two date columns take a database date keyword rather than a bound value.
	 */
	protected String getInsertColumnNames()
	{
		StringBuilder lstrStringBuf = new StringBuilder();
		System.out.println("INSERTING CONSTRAINTS");
		lstrStringBuf.append(" ENTITY_ID,           ");
		lstrStringBuf.append(" META_CONSTRAINT_ID,      ");
		lstrStringBuf.append(" CHILD_ENTITY_TABLE_ID,      ");
		lstrStringBuf.append(" PARENT_ENTITY_TABLE_ID,      ");
		lstrStringBuf.append(" EXPRESSION,      ");
		lstrStringBuf.append(" CREATION_DATE,           ");
		lstrStringBuf.append(" CREATED_BY_AMUID,       ");
		lstrStringBuf.append(" LAST_UPDATE_DATE,     ");
		lstrStringBuf.append(" LAST_UPDATED_BY_AMUID ");
		return lstrStringBuf.toString();
	}

	protected String getInsertValues()
	{
		// Expands to ?, ?, ?, ? ,? ,<date>, ?,<date>, ? in column order. That is five bound
		// constraint fields, CREATION_DATE from the keyword, CREATED_BY_AMUID bound,
		// LAST_UPDATE_DATE from the keyword and LAST_UPDATED_BY_AMUID bound, so seven placeholders
		// in all.
		return "  ?, ?, ?, ? ," + "?" + " ," + getDateKeyword() + ", ?," 
				+ getDateKeyword() + ", ? ";
	}

	protected void setCreateStmtParams(Object iobj, PreparedStatement istmt)
			throws SQLException
	{
		PartitionEntityConstraint lobjXMLConstraint = (PartitionEntityConstraint) iobj;
		// clearParameters empties any earlier bindings on this statement before the seven new ones
		// are set. Parameters 6 and 7 both take the current model user, once as creator and once
		// as last updater.
		istmt.clearParameters();
		istmt.setLong(1, lobjXMLConstraint.getEntityId());
		istmt.setLong(2, lobjXMLConstraint.getConstraintId());
		istmt.setLong(3, lobjXMLConstraint.getChildEntityTableId());
		istmt.setLong(4, lobjXMLConstraint.getParentEntityTableId());
		istmt.setString(5, lobjXMLConstraint.getConstraintCondition());
		istmt.setLong(6, Model.getUserId());
		istmt.setLong(7, Model.getUserId());
	}

	/**
	 * Seven placeholders: the five constraint fields, the updating user, and then the row id in
	 * the WHERE clause. LAST_UPDATE_DATE comes from the date keyword and takes no parameter. The
	 * leading spaces in each fragment keep the concatenated keywords apart.
	 */
	protected String getUpdateStmtSQLString()
	{
		StringBuilder lstrStringBuf = new StringBuilder();
		System.out.println("UPDATING CONSTRAINTS");
		lstrStringBuf.append(" UPDATE XP_ENTITY_CONSTRAINTS        ");
		lstrStringBuf.append(" SET                            ");
		lstrStringBuf.append(" \t   ENTITY_ID = ?,             ");
		lstrStringBuf.append(" \t   META_CONSTRAINT_ID = ?,            ");
		lstrStringBuf.append(" \t   CHILD_ENTITY_TABLE_ID = ?,            ");
		lstrStringBuf.append(" \t   PARENT_ENTITY_TABLE_ID = ?,            ");
		lstrStringBuf.append(" \t   EXPRESSION = ?,            ");
		lstrStringBuf.append(" \t   LAST_UPDATED_BY_AMUID = ?, ");
		lstrStringBuf.append("     LAST_UPDATE_DATE = " + getDateKeyword());
		lstrStringBuf.append(" WHERE                          ");
		lstrStringBuf.append("     ENTITY_CONS_ID = ?        ");
		return lstrStringBuf.toString();
	}

	protected void setUpdateStmtParams(Object iobj, PreparedStatement istmt)
			throws SQLException
	{
		PartitionEntityConstraint objXMLConstraint = (PartitionEntityConstraint) iobj;
		istmt.clearParameters();
		istmt.setLong(1, objXMLConstraint.getEntityId());
		istmt.setLong(2, objXMLConstraint.getConstraintId());
		istmt.setLong(3, objXMLConstraint.getChildEntityTableId());
		istmt.setLong(4, objXMLConstraint.getParentEntityTableId());
		istmt.setString(5, objXMLConstraint.getConstraintCondition());
		istmt.setLong(6, Model.getUserId());
		// The last parameter is the constraint's own id, so only its ENTITY_CONS_ID row changes.
		// The creator columns keep their inserted values.
		istmt.setLong(7, objXMLConstraint.getIdAsInt());
	}

	protected String getDeleteStmtSQLString()
	{
		return "DELETE FROM XP_ENTITY_CONSTRAINTS WHERE ENTITY_CONS_ID = ?";
	}

	
	/**
	 * Loads the reference table's constraints, the rows Save writes for them: the entity's
	 * referential constraints whose parent is the reference table.
	 */
	public void load(PartitionEntityRefTable iobjPartitionEntityRefTable)
			throws MetaException
	{
		// The list is replaced before querying. Constraints loaded earlier are dropped, and a
		// reference table with no matching rows ends up with an empty list.
		iobjPartitionEntityRefTable.setPartitionEntityConstraints(new ArrayList<PartitionEntityConstraint>());
		PreparedStatement stmt = prepareStmt(getRefTableConstraintsSQLString());
		ResultSet rs = null;
		try
		{
			// Binding order follows getRefTableConstraintsSQLString: meta table id first, entity
			// id second.
			stmt.setLong(1, iobjPartitionEntityRefTable.getMetaTableId());
			stmt.setLong(2, iobjPartitionEntityRefTable.getEntityId());
			rs = stmt.executeQuery();
			while (rs.next())
			{
				// the constructor registers the constraint with its reference table
				new PartitionEntityConstraint(iobjPartitionEntityRefTable,
						rs.getLong("ENTITY_CONS_ID"), rs.getLong("ENTITY_ID"), rs
								.getLong("META_CONSTRAINT_ID"), rs
								.getString("META_CONSTRAINT_NAME"), rs
								.getString("META_TABLE_NAME"), rs
								.getString("EXPRESSION"));
			}
		} catch (SQLException e)
		{
			// Only SQL errors are wrapped here. The finally block closes both the result set and
			// this method's own statement whether or not the query succeeded.
			throw new MetaException(e, this.getClass(),
					"Error loading reference table constraints");
		} finally
		{
			closeRS(rs);
			closeStmt(stmt);
		}
	}

	/**
	 * Two placeholders: the reference table's meta table id, then the entity id.
	 */
	protected String getRefTableConstraintsSQLString()
	{
		StringBuilder lstrStringBuf = new StringBuilder();
		lstrStringBuf.append(" SELECT XEC.ENTITY_CONS_ID,");
		lstrStringBuf.append(" XEC.ENTITY_ID,");
		lstrStringBuf.append(" XEC.META_CONSTRAINT_ID,");
		lstrStringBuf.append(" AMC.META_CONSTRAINT_NAME,");
		lstrStringBuf.append(" AMC.META_TABLE_NAME,");
		lstrStringBuf.append(" XEC.EXPRESSION");
		lstrStringBuf.append(" FROM AM_META_TABLES AMT,");
		lstrStringBuf.append(" XP_ENTITY_CONSTRAINTS XEC,");
		lstrStringBuf.append(" AM_META_CONSTRAINTS AMC");
		// Finds the referential ('R') constraints whose R_TABLE_NAME is this meta table's name
		// within the same product family version. It then keeps only those the entity has rows for
		// in XP_ENTITY_CONSTRAINTS.
		lstrStringBuf.append(" WHERE AMT.META_TABLE_ID = ?");
		lstrStringBuf.append(" AND AMC.PRODUCT_FAMILY_VERSION_ID = AMT.PRODUCT_FAMILY_VERSION_ID");
		lstrStringBuf.append(" AND AMC.R_TABLE_NAME = AMT.META_TABLE_NAME");
		lstrStringBuf.append(" AND AMC.META_CONSTRAINT_TYPE = 'R'");
		lstrStringBuf.append(" AND XEC.META_CONSTRAINT_ID = AMC.META_CONSTRAINT_ID");
		lstrStringBuf.append(" AND XEC.ENTITY_ID = ?");
		return lstrStringBuf.toString();
	}

	/**
	 * Every value is written straight into the text, so the SQL has no placeholders. metaTblList
	 * and iColList go inside IN (...) verbatim, so each must be a non-empty, comma-separated list
	 * of SQL literals with table names quoted. For example, 101,102 and 'ORDERS','ITEMS' give
	 * META_TABLE_ID IN (101,102) AND R_TABLE_NAME IN ('ORDERS','ITEMS').
	 */
	protected String getConstraintsWithinEntitySQLString(String metaTblList,
			String iColList, long partEntityId, long lParamPfvId)
	{
		StringBuilder lstrStringBuf = new StringBuilder();
		lstrStringBuf
				.append(" SELECT                                                                      ");
		lstrStringBuf
				.append("     XEC.ENTITY_CONS_ID,                                                     ");
		lstrStringBuf
				.append("     XEC.META_CONSTRAINT_ID,                                                  ");
		lstrStringBuf
				.append("     AMC.META_CONSTRAINT_NAME                                                  ");
		lstrStringBuf
				.append(" FROM                                                                        ");
		lstrStringBuf
				.append("     XP_ENTITY_CONSTRAINTS XEC,AM_META_CONSTRAINTS AMC                       ");
		lstrStringBuf
				.append(" WHERE                                                                       ");
		lstrStringBuf.append(" XEC.ENTITY_ID  = " + partEntityId);
		lstrStringBuf
				.append(" AND AMC.META_CONSTRAINT_ID = XEC.META_CONSTRAINT_ID                         ");
		lstrStringBuf.append(" AND AMC.META_TABLE_ID IN (" + metaTblList + ")");
		lstrStringBuf
				.append(" AND AMC.R_TABLE_NAME IN (" + iColList + ")");
		lstrStringBuf.append(" AND AMC.PRODUCT_FAMILY_VERSION_ID = " + 
				lParamPfvId);
		return lstrStringBuf.toString();

	}

	/**
	 * Lists every constraint row of the entity, with the table it references (R_TABLE_NAME) and
	 * the table that owns it. The owning table is read from AM_META_TABLES in the constraint's
	 * product family version. The entity id is written into the text, so nothing needs binding.
	 */
	protected String getAllEntityConstraints(long partEntityId)
	{
		StringBuilder lstrStringBuf = new StringBuilder();
		lstrStringBuf
				.append(" SELECT                                                                      ");
		lstrStringBuf
				.append("     XEC.ENTITY_CONS_ID,                                                     ");
		lstrStringBuf
				.append("     XEC.META_CONSTRAINT_ID,                                                 ");
		lstrStringBuf
				.append("     AMC.META_CONSTRAINT_NAME,                                               ");
		lstrStringBuf
				.append("     AMC.R_TABLE_NAME ,                                                      ");
		lstrStringBuf
				.append("     AMT.META_TABLE_NAME, XEC.EXPRESSION                                                     ");
		lstrStringBuf
				.append(" FROM                                                                        ");
		lstrStringBuf
				.append("     XP_ENTITY_CONSTRAINTS XEC,AM_META_CONSTRAINTS AMC,                      ");
		lstrStringBuf
				.append("     AM_META_TABLES AMT                                                      ");
		lstrStringBuf
				.append(" WHERE                                                                       ");
		lstrStringBuf.append(" XEC.ENTITY_ID  = " + partEntityId);
		lstrStringBuf
				.append(" AND AMC.META_CONSTRAINT_ID = XEC.META_CONSTRAINT_ID                         ");
		lstrStringBuf
				.append(" AND AMT.META_TABLE_ID = AMC.META_TABLE_ID                                   ");
		lstrStringBuf
				.append(" AND AMT.PRODUCT_FAMILY_VERSION_ID = AMC.PRODUCT_FAMILY_VERSION_ID           ");
		return lstrStringBuf.toString();
	}

	protected void setSelectStmtParams(Object iobj, PreparedStatement istmt)
			throws SQLException
	{
		istmt.clearParameters();
		// Fills the single placeholder of getSelectStmtSQLString with the entity id, converted
		// through DbUtil and bound as a double. The cast means any object other than a
		// PartitionEntity fails with a ClassCastException.
		istmt.setDouble(1, DbUtil.convertToLong(
				((PartitionEntity) iobj).getIdAsInt()).doubleValue());
	}

	protected String getSelectStmtSQLString()
	{
		StringBuilder lstrStringBuf = new StringBuilder();
		lstrStringBuf.append(" SELECT XEC.ENTITY_CONS_ID,");
		lstrStringBuf.append(" XEC.ENTITY_ID,");
		lstrStringBuf.append(" XEC.META_CONSTRAINT_ID,");
		lstrStringBuf.append(" XEC.CHILD_ENTITY_TABLE_ID,");
		lstrStringBuf.append(" XEC.PARENT_ENTITY_TABLE_ID,");
		lstrStringBuf.append(" AMC.META_CONSTRAINT_NAME ,");
		// XP_ENTITY_TABLES and AM_META_TABLES each appear twice: XET and AMT for the child side,
		// XETA and AMTA for the parent side. This lets one row carry both tables' aliases and
		// names. These are inner joins, so a constraint whose child or parent entity table has no
		// row in the same entity is not returned.
		lstrStringBuf.append(" XET.META_TABLE_ALIAS CHILD_TABLE_ALIAS,");
		lstrStringBuf.append(" XETA.META_TABLE_ALIAS PARENT_TABLE_ALIAS,");
		lstrStringBuf.append(" AMT.META_TABLE_NAME CHILD_TABLE_NAME,");
		lstrStringBuf.append("  AMTA.META_TABLE_NAME PARENT_TABLE_NAME,"
				+ "XEC.EXPRESSION ");
		lstrStringBuf.append("  FROM AM_META_TABLES AMT,");
		lstrStringBuf.append(" XP_ENTITY_CONSTRAINTS XEC,");
		lstrStringBuf.append(" AM_META_CONSTRAINTS AMC ,");
		lstrStringBuf.append("  XP_ENTITY_TABLES XET ,");
		lstrStringBuf.append("  XP_ENTITY_TABLES XETA,");
		lstrStringBuf.append("  AM_META_TABLES AMTA");
		lstrStringBuf.append(" WHERE XETA.META_TABLE_ID = AMTA.META_TABLE_ID");
		lstrStringBuf.append(" AND XET.META_TABLE_ID = AMT.META_TABLE_ID");
		lstrStringBuf
				.append(" AND XEC.META_CONSTRAINT_ID = AMC.META_CONSTRAINT_ID");
		lstrStringBuf.append(" AND XEC.ENTITY_ID = ? ");
		lstrStringBuf.append(" AND XEC.ENTITY_ID = XET.ENTITY_ID");
		lstrStringBuf
				.append(" AND XEC.CHILD_ENTITY_TABLE_ID = XET.ENTITY_TABLE_ID");
		lstrStringBuf.append(" AND XEC.ENTITY_ID = XETA.ENTITY_ID");
		lstrStringBuf
				.append("  AND XEC.PARENT_ENTITY_TABLE_ID = XETA.ENTITY_TABLE_ID ");
		return lstrStringBuf.toString();
	}

	public void load1(PartitionEntity iobjPartitionEntity) throws MetaException
	{
		// As in the reference-table loader, a reload starts from an empty list instead of
		// appending.
		iobjPartitionEntity.setPartitionEntityConstraints(new ArrayList());

		ResultSet rs = null;

		try
		{
			rs = selectObjects(iobjPartitionEntity);
			while (rs.next())
			{
				// the constructor registers the constraint with its parent entity
				new PartitionEntityConstraint(
						iobjPartitionEntity, rs.getLong("ENTITY_CONS_ID"), rs
								.getLong("META_CONSTRAINT_ID"), rs
								.getLong("CHILD_ENTITY_TABLE_ID"), rs
								.getLong("PARENT_ENTITY_TABLE_ID"), rs
								.getString("META_CONSTRAINT_NAME"), rs
								.getString("CHILD_TABLE_ALIAS"), rs
								.getString("PARENT_TABLE_ALIAS"), rs
								.getString("CHILD_TABLE_NAME"), rs
								.getString("PARENT_TABLE_NAME"), rs
								.getString("EXPRESSION"));

			}
		} catch (Exception e)
		{
			// Any exception is wrapped, not only SQL errors. Only the result set is closed in this
			// method.
			throw new MetaException(e, this.getClass(),
					"Error loading partition entity constraints");
		} finally
		{
			closeRS(rs);
		}
	}

}
