/*
 * Persists the tables attached to a partition entity in XP_ENTITY_TABLES by supplying the insert,
 * update, delete and select SQL and bindings used by the inherited DbChangeableObject methods.
 * Creation and update dates come from the database date keyword, and user ids come from Model. The
 * load method replaces the entity's table list and loads the index usage lookup options onto the
 * entity. It then builds each table from a join that adds meta table and schema names, and asks
 * PartitionEntityTableIndex to load that table's indexes. getEntityTableId is a separate lookup
 * that prepares, runs and closes its own statement to find a row by meta table id and entity id.
 */
package com.vallaza.metastudio.dbobjects.partition;

import com.vallaza.metastudio.db.DbUtil;
import com.vallaza.metastudio.dbobjects.DbChangeableObject;
import com.vallaza.metastudio.model.Model;
import com.vallaza.metastudio.model.partition.PartitionEntity;
import com.vallaza.metastudio.model.partition.PartitionEntityTable;
import com.vallaza.metastudio.model.partition.PartitionEntityTableIndex;
import com.vallaza.metastudio.model.partition.PartitionHDMLookup;
import com.vallaza.metastudio.util.MetaException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class PartitionDbEntityTable extends DbChangeableObject {
	/**
	 * This instance field is shared by every call to getEntityTableId, which reassigns it and
	 * closes it before returning, so it holds no open statement between calls.
	 */
	PreparedStatement selectEntityStmt = null;
    @Override
	public String getTableName() {
		return "XP_ENTITY_TABLES";
	}

	@Override
	protected String getIdentityColumnName() {
		return "ENTITY_TABLE_ID";
	}

	@Override
	protected String getInsertColumnNames() {
		// Eleven columns are listed, but the two date columns are filled by the database date
		// keyword, which leaves nine bind positions.
		final StringBuilder lstrStringBuf = new StringBuilder();

		lstrStringBuf.append(" ENTITY_ID,            ");
		lstrStringBuf.append(" META_TABLE_ID,    ");
		lstrStringBuf.append(" META_TABLE_ALIAS,  ");
		lstrStringBuf.append(" SELECT_HINT_TEXT,     ");
		lstrStringBuf.append(" USED_IN_ROW_COUNT,         ");
		lstrStringBuf.append(" INSERT_UPDATE_HINT_TEXT,         ");
		lstrStringBuf.append(" DRIVING_INTERIM_ID,   ");
		lstrStringBuf.append(" CREATION_DATE,        ");
		lstrStringBuf.append(" CREATED_BY_AMUID,     ");
		lstrStringBuf.append(" LAST_UPDATE_DATE,     ");
		lstrStringBuf.append(" LAST_UPDATED_BY_AMUID ");

		return lstrStringBuf.toString();
	}

	@Override
	protected String getInsertValues() {
		// The values expand to seven placeholders, the date keyword, one placeholder, the date
		// keyword and one placeholder. That maps positions 1 to 7 onto ENTITY_ID through
		// DRIVING_INTERIM_ID, position 8 onto CREATED_BY_AMUID and position 9 onto
		// LAST_UPDATED_BY_AMUID.
		return " ?, ?, ?, ?, ?,  ?, ?, " + getDateKeyword() + ", ?, " + getDateKeyword() + ", ? ";
	}

	@Override
	protected void setCreateStmtParams(final Object object, final PreparedStatement stmt) throws SQLException {
		final PartitionEntityTable lobjPartitionEntityTable = (PartitionEntityTable) object;

		stmt.clearParameters();
		boolean isFromPartitionTree = lobjPartitionEntityTable.getParentPartitionEntity().isFromPartitionTree();

			stmt.setLong(1, lobjPartitionEntityTable.getParentPartitionEntity().getIdAsInt());
			stmt.setLong(2, lobjPartitionEntityTable.getMetaTable().getIdAsInt());
			// A null alias falls back to the meta table's name, so META_TABLE_ALIAS is never bound
			// as null here; a table with no alias is stored under its own name.
			stmt.setString(3, lobjPartitionEntityTable.getTableAlias() == null ? lobjPartitionEntityTable.getMetaTable().getName() : lobjPartitionEntityTable.getTableAlias());

			stmt.setString(4, lobjPartitionEntityTable.getHintText());
			// A null row count flag is stored as "N"; otherwise the Boolean goes through
			// DbUtil.convertFromBoolean.
			stmt.setString(5, lobjPartitionEntityTable.getUseRowCountForSpaceAllocation() == null ? "N" : DbUtil.convertFromBoolean(lobjPartitionEntityTable.getUseRowCountForSpaceAllocation()));
			stmt.setString(6, lobjPartitionEntityTable.getInsertUpdateHintText());

			DbUtil.setLong(stmt, 7, lobjPartitionEntityTable.getInterimId());

			// The same current user id is recorded as both creator and last updater of the new
			// row.
			stmt.setLong(8, Model.getUserId());
			stmt.setLong(9, Model.getUserId());
	}

	@Override
	protected String getUpdateStmtSQLString() {
		final StringBuilder lstrStringBuf = new StringBuilder();

	    // The SET order matches the insert for positions 1 to 7. LAST_UPDATE_DATE takes the date
	    // keyword instead of a placeholder, so the updater is position 8 and the key in WHERE is
	    // position 9.
	    lstrStringBuf.append(" UPDATE XP_ENTITY_TABLES        ");
		lstrStringBuf.append(" SET                            ");
		lstrStringBuf.append(" 	   ENTITY_ID = ?,             ");
		lstrStringBuf.append(" 	   META_TABLE_ID = ?,     ");
		lstrStringBuf.append(" 	   META_TABLE_ALIAS = ?,   ");
		lstrStringBuf.append(" 	   SELECT_HINT_TEXT = ?,      ");
		lstrStringBuf.append(" 	   USED_IN_ROW_COUNT = ?,          ");
		lstrStringBuf.append("      INSERT_UPDATE_HINT_TEXT=?,   ");
		lstrStringBuf.append(" 	   DRIVING_INTERIM_ID = ?,    ");
		lstrStringBuf.append(" 	   LAST_UPDATE_DATE = " + getDateKeyword() + ", ");
		lstrStringBuf.append(" 	   LAST_UPDATED_BY_AMUID = ?  ");
		lstrStringBuf.append(" WHERE                          ");
		lstrStringBuf.append(" 	   ENTITY_TABLE_ID = ?        ");

		return lstrStringBuf.toString();
	}

	@Override
	protected void setUpdateStmtParams(final Object object, final PreparedStatement stmt) throws SQLException {
		final PartitionEntityTable lobjPartitionEntityTable = (PartitionEntityTable) object;

		stmt.clearParameters();

		stmt.setLong(1, lobjPartitionEntityTable.getParentPartitionEntity().getIdAsInt());
		stmt.setLong(2, lobjPartitionEntityTable.getMetaTable().getIdAsInt());
		stmt.setString(3, lobjPartitionEntityTable.getTableAlias() == null ? lobjPartitionEntityTable.getMetaTable().getName() : lobjPartitionEntityTable.getTableAlias());

		stmt.setString(4, lobjPartitionEntityTable.getHintText());
		stmt.setString(5, lobjPartitionEntityTable.getUseRowCountForSpaceAllocation() == null ? "N" : DbUtil.convertFromBoolean(lobjPartitionEntityTable.getUseRowCountForSpaceAllocation()));
		stmt.setString(6, lobjPartitionEntityTable.getInsertUpdateHintText());

		DbUtil.setLong(stmt,7, lobjPartitionEntityTable.getInterimId());
		// The user id is narrowed to int and then widened back to long. Position 9 binds this
		// table's own id for the WHERE clause.
		stmt.setLong(8, Model.getUserId().intValue());
		stmt.setLong(9, lobjPartitionEntityTable.getIdAsInt());
	}
	
	protected String getSQLForEntityTableId() {
		// There are two placeholders, META_TABLE_ID first and ENTITY_ID second, and
		// getEntityTableId binds them in that order.
		final StringBuilder lstrStringBuf = new StringBuilder();

		lstrStringBuf.append(" SELECT                       ");		
		lstrStringBuf.append(" ENTITY_TABLE_ID              ");		
		lstrStringBuf.append(" FROM                         ");
		lstrStringBuf.append(" XP_ENTITY_TABLES             ");
		lstrStringBuf.append(" WHERE                        ");
		lstrStringBuf.append(" META_TABLE_ID = ?            ");
		lstrStringBuf.append(" AND                          ");
		lstrStringBuf.append(" ENTITY_ID = ?          ");

		return lstrStringBuf.toString();
	   }
	

	
	/**
	 * Returns ENTITY_TABLE_ID from the first matching row. It returns 0 when no row matches, and
	 * also when a SQLException or MetaException occurs, because those are only printed. A caller
	 * therefore cannot tell "not found" from a failure.
	 */
	public long getEntityTableId(final long metaTableId, final long entityId) {
		ResultSet rs = null;
		long entityTableId = 0;
		try {
			// A new statement is prepared on every call and stored in the shared field, so it can
			// be closed in the finally block.
			selectEntityStmt =
				 getConnection().prepareStatement(getSQLForEntityTableId());
			 selectEntityStmt.setLong(1, metaTableId);
			 selectEntityStmt.setLong(2, entityId);

			rs = selectEntityStmt.executeQuery();
			if (rs.next()) {
				entityTableId = rs.getLong("ENTITY_TABLE_ID");
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (MetaException e) {
			e.printStackTrace();
		} finally {
			// The result set and the statement are closed whether the query succeeds or fails.
			closeRS(rs);
			closeStmt(selectEntityStmt);
		}
		
		return entityTableId;
	}

	@Override
	protected String getDeleteStmtSQLString() {
		return "DELETE FROM XP_ENTITY_TABLES WHERE ENTITY_TABLE_ID = ?";
	}

	@Override
	protected String getSelectStmtSQLString() {
		// This is an inner join on AM_META_TABLES and AM_META_SCHEMAS, so an entity table whose
		// meta table or schema row is absent is left out of the results. The only placeholder is
		// ET.ENTITY_ID.
		final StringBuilder lstrStringBuf = new StringBuilder();

		lstrStringBuf.append(" SELECT                            ");
		lstrStringBuf.append("     ET.ENTITY_TABLE_ID,           ");
		lstrStringBuf.append("     ET.DRIVING_INTERIM_ID,        ");
		lstrStringBuf.append("     ET.META_TABLE_ALIAS,         ");
		lstrStringBuf.append("     ET.SELECT_HINT_TEXT,       ");
		lstrStringBuf.append("     ET.USED_IN_ROW_COUNT,          ");
		lstrStringBuf.append("     ET.INSERT_UPDATE_HINT_TEXT,              ");
		lstrStringBuf.append("     ET.CREATION_DATE,             ");
		lstrStringBuf.append("     ET.CREATED_BY_AMUID,          ");
		lstrStringBuf.append("     ET.LAST_UPDATE_DATE,          ");
		lstrStringBuf.append("     ET.LAST_UPDATED_BY_AMUID,     ");
		lstrStringBuf.append("     ET.META_TABLE_ID,             ");
		lstrStringBuf.append("     T.META_TABLE_NAME,            ");
		lstrStringBuf.append("     T.META_TABLE_DESC,            ");
		lstrStringBuf.append("     S.META_SCHEMA_NAME                 ");
		lstrStringBuf.append(" FROM                              ");
		lstrStringBuf.append("     XP_ENTITY_TABLES ET,          ");
		lstrStringBuf.append("     AM_META_TABLES T,             ");
		lstrStringBuf.append("     AM_META_SCHEMAS S                  ");
		lstrStringBuf.append(" WHERE                             ");
		lstrStringBuf.append("     ET.ENTITY_ID = ? AND          ");
		lstrStringBuf.append("     ET.META_TABLE_ID = T.META_TABLE_ID AND  ");
		lstrStringBuf.append("     T.META_SCHEMA_ID = S.META_SCHEMA_ID     ");

		return lstrStringBuf.toString();
	}

	public void load(final PartitionEntity parentPartitionEntity) throws MetaException {
		// The entity gets a new empty list before the query, so a failed or empty load does not
		// keep the earlier tables.
		parentPartitionEntity.setEntityTables(new ArrayList<PartitionEntityTable>());

		ResultSet rs = null;
		try {
			selectStmt = null;
			rs = selectObjects(parentPartitionEntity);

			// The index usage options are loaded once per load, before the row loop. This call is
			// not inside the SQLException catch path, so a MetaException it throws passes straight
			// to the caller.
			parentPartitionEntity.setIndexUsageOptions(PartitionHDMLookup.getPartitionDbHDMLookup().loadLookups("OPTZ_IDX_USAGE_OPTIONS"));

			while (rs.next()) {
				final PartitionEntityTable partitionEntityTable =
						new PartitionEntityTable(
								parentPartitionEntity,
								rs.getLong("ENTITY_TABLE_ID"),
								rs.getString("META_TABLE_NAME"),
								DbUtil.convertToLong(rs.getLong("DRIVING_INTERIM_ID")),
								rs.getLong("META_TABLE_ID"),
								rs.getString("META_SCHEMA_NAME"),
								rs.getString("INSERT_UPDATE_HINT_TEXT"),
								rs.getString("META_TABLE_ALIAS"),
								rs.getString("SELECT_HINT_TEXT"),
								DbUtil.convertToBoolean(rs.getString("USED_IN_ROW_COUNT")));

				// Indexes are loaded for each table inside the loop while this result set is still
				// open, so each row triggers further queries.
				PartitionEntityTableIndex.getPartitionDbEntityTableIndex().loadEntityIndexes(partitionEntityTable);
			}
		} catch (final SQLException e) {
			// Only SQLException is wrapped here; other runtime exceptions from the loop propagate
			// unwrapped, though the result set is still closed in finally.
			throw new MetaException(e, getClass(), "Error loading partition entity tables");
		} finally {
			closeRS(rs);
		}
	}
}
