/*
 * Maps archive entity tables to XA_ENTITY_TABLES, keyed by ENTITY_TABLE_ID, and ties each to its
 * parent entity and a meta table. DbChangeableObject runs the insert, update, delete and select
 * strings built here, and the set...Params methods fill their placeholders in column order. Audit
 * columns take the database date keyword and the current Model user id. load joins in meta table
 * and schema names, and getEntityTableId looks up a key by meta table and entity.
 */
package com.vallaza.metastudio.dbobjects.arc;

import com.vallaza.metastudio.db.DbUtil;
import com.vallaza.metastudio.dbobjects.DbChangeableObject;
import com.vallaza.metastudio.model.Model;
import com.vallaza.metastudio.model.arc.ArcEntity;
import com.vallaza.metastudio.model.arc.ArcEntityTable;
import com.vallaza.metastudio.util.MetaException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class ArcDbEntityTable extends DbChangeableObject {

	public ArcDbEntityTable() {
		super();
	}

	@Override
	public String getTableName() {
		return "XA_ENTITY_TABLES";
	}

	@Override
	protected String getIdentityColumnName() {
		return "ENTITY_TABLE_ID";
	}

	/**
	 * Thirteen columns, of which CREATION_DATE and LAST_UPDATE_DATE get the date keyword inline,
	 * leaving eleven placeholders.
	 */
	@Override
	protected String getInsertColumnNames() {
		StringBuilder lstrStringBuf = new StringBuilder();
		lstrStringBuf.append(" ENTITY_ID,            ");
		lstrStringBuf.append(" SELECT_COUNT_STMT,    ");
		lstrStringBuf.append(" INSERT_ARCHIVE_STMT,  ");
		lstrStringBuf.append(" DELETE_APPS_STMT,     ");
		lstrStringBuf.append(" INSERT_ORDER,         ");
		lstrStringBuf.append(" DELETE_ORDER,         ");
		lstrStringBuf.append(" ENABLED_FLAG,         ");
		lstrStringBuf.append(" DRIVING_INTERIM_ID,   ");
		lstrStringBuf.append(" CREATION_DATE,        ");
		lstrStringBuf.append(" CREATED_BY_AMUID,     ");
		lstrStringBuf.append(" LAST_UPDATE_DATE,     ");
		lstrStringBuf.append(" LAST_UPDATED_BY_AMUID, ");
		lstrStringBuf.append(" META_TABLE_ID ");
		return lstrStringBuf.toString();
	}

	@Override
	protected String getInsertValues() {
		// Expands to eight placeholders, the date keyword, one placeholder, the date keyword
		// again, then two placeholders, matching the thirteen columns in order.
		return " ?, ?, ?, ?, ?,?, ?, ?,  " + getDateKeyword()
				+ ", ?, " + getDateKeyword() + ", ? ,? ";
	}

	@Override
	protected void setCreateStmtParams(Object object, PreparedStatement stmt)
			throws SQLException {
		ArcEntityTable lobjArcEntityTable = (ArcEntityTable) object;
		// A running counter keeps indexes aligned with the placeholders: 1 entity, 2 to 4 the
		// three statements, 5 insert order, 6 delete order, 7 enabled flag, 8 driving interim, 9
		// and 10 the user, and 11 the meta table.
		int startCounter = 1;
		stmt.clearParameters();
		stmt.setLong(startCounter++, lobjArcEntityTable.getParentArcEntity()
				.getIdAsInt());
		stmt.setString(startCounter++, lobjArcEntityTable.getSelectCountStmt());
		stmt.setString(startCounter++, lobjArcEntityTable
				.getInsertArchiveStmt());
		stmt
				.setString(startCounter++, lobjArcEntityTable
						.getDeleteAppsStmt());
		stmt.setInt(startCounter++, lobjArcEntityTable.getOrder());
		// Delete order and interim id go through DbUtil helpers rather than plain setters, as they
		// are object-typed values.
		DbUtil.setInteger(stmt, startCounter++, lobjArcEntityTable
				.getDeleteOrder());
		stmt.setString(startCounter++, DbUtil.convertFromBoolean(lobjArcEntityTable
				.getEnabledFlag()));
		DbUtil.setLong(stmt, startCounter++, lobjArcEntityTable.getInterimId());
		// The same user id fills both CREATED_BY_AMUID and LAST_UPDATED_BY_AMUID on insert.
		stmt.setLong(startCounter++, Model.getUserId());
		stmt.setLong(startCounter++, Model.getUserId());
		stmt.setLong(startCounter++, lobjArcEntityTable.getMetaTable()
				.getIdAsInt());
	}

	/**
	 * The SET list omits DELETE_ORDER and the creation columns, so an update leaves those as they
	 * were; there are ten placeholders in all.
	 */
	@Override
	protected String getUpdateStmtSQLString() {
		StringBuilder lstrStringBuf = new StringBuilder();
		lstrStringBuf.append(" UPDATE XA_ENTITY_TABLES        ");
		lstrStringBuf.append(" SET                            ");
		lstrStringBuf.append(" \t   ENTITY_ID = ?,             ");
		lstrStringBuf.append(" \t   SELECT_COUNT_STMT = ?,     ");
		lstrStringBuf.append(" \t   INSERT_ARCHIVE_STMT = ?,   ");
		lstrStringBuf.append(" \t   DELETE_APPS_STMT = ?,      ");
		lstrStringBuf.append(" \t   INSERT_ORDER = ?,          ");
		lstrStringBuf.append(" \t   ENABLED_FLAG = ?,          ");
		lstrStringBuf.append(" \t   DRIVING_INTERIM_ID = ?,    ");
		lstrStringBuf.append(" \t   LAST_UPDATE_DATE = "
				+ getDateKeyword() + ", ");
		lstrStringBuf.append(" \t   LAST_UPDATED_BY_AMUID = ?,  ");
		lstrStringBuf.append(" \t   META_TABLE_ID = ?  ");
		lstrStringBuf.append(" WHERE                          ");
		lstrStringBuf.append(" \t   ENTITY_TABLE_ID = ?        ");
		return lstrStringBuf.toString();
	}

	@Override
	protected void setUpdateStmtParams(Object object, PreparedStatement stmt)
			throws SQLException {
		ArcEntityTable lobjArcEntityTable = (ArcEntityTable) object;
		// Indexes run 1 entity, 2 to 4 statements, 5 insert order, 6 enabled flag, 7 interim, 8
		// user, 9 meta table and 10 the key in the WHERE clause.
		int startCounter = 1;
		stmt.clearParameters();
		stmt.setLong(startCounter++, lobjArcEntityTable.getParentArcEntity()
				.getIdAsInt());
		stmt.setString(startCounter++, lobjArcEntityTable.getSelectCountStmt());
		stmt.setString(startCounter++, lobjArcEntityTable
				.getInsertArchiveStmt());
		stmt
				.setString(startCounter++, lobjArcEntityTable
						.getDeleteAppsStmt());
		stmt.setInt(startCounter++, lobjArcEntityTable.getOrder());
		DbUtil.setBoolean(stmt, startCounter++,
				lobjArcEntityTable.getEnabledFlag());
		DbUtil.setLong(stmt, startCounter++, lobjArcEntityTable.getInterimId());
		stmt.setLong(startCounter++, (Model.getUserId()).intValue());
		stmt.setLong(startCounter++, lobjArcEntityTable.getMetaTable()
				.getIdAsInt());
		stmt.setLong(startCounter++, lobjArcEntityTable.getIdAsInt());

	}

	/**
	 * Takes the meta table id first and the entity id second; getEntityTableId binds them in that
	 * order.
	 */
	protected String getSQLForEntityTableId() {
		StringBuilder lstrStringBuf = new StringBuilder();
		lstrStringBuf.append(" SELECT                       ");
		lstrStringBuf.append(" ENTITY_TABLE_ID              ");
		lstrStringBuf.append(" FROM                         ");
		lstrStringBuf.append(" XA_ENTITY_TABLES             ");
		lstrStringBuf.append(" WHERE                        ");
		lstrStringBuf.append(" META_TABLE_ID = ?            ");
		lstrStringBuf.append(" AND                          ");
		lstrStringBuf.append(" ENTITY_ID = ?          ");
		return lstrStringBuf.toString();
	}

	/**
	 * Holds the statement only for the duration of getEntityTableId, which closes it and sets it
	 * back to null in its finally block.
	 */
	PreparedStatement selectEntityStmt = null;

	/**
	 * Returns the first matching ENTITY_TABLE_ID, or 0 when no row matches or when an SQL or
	 * MetaException occurs; errors are printed, not thrown, so callers cannot tell a miss from a
	 * failure.
	 */
	public long getEntityTableId(long metaTableId, long entityId) {
		ResultSet rs = null;
		long entityTableId = 0;
		try {
			selectEntityStmt= getConnection().prepareStatement(
					getSQLForEntityTableId());
			selectEntityStmt.setLong(1,metaTableId);
			selectEntityStmt.setLong(2,entityId);
			rs = selectEntityStmt.executeQuery();
			if(rs.next()){
				entityTableId = rs.getLong("ENTITY_TABLE_ID");
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (MetaException e) {
			e.printStackTrace();
		} finally {
			closeRS(rs);
			closeStmt(selectEntityStmt);
			selectEntityStmt = null;
		}
		return entityTableId;
	}

	@Override
	protected String getDeleteStmtSQLString() {
		return "DELETE FROM XA_ENTITY_TABLES WHERE ENTITY_TABLE_ID = ?";
	}

	/**
	 * Inner-joins the meta table and its schema, so an entity table appears only when its
	 * META_TABLE_ID and that table's schema both resolve; the single placeholder is the entity id.
	 */
	@Override
	protected String getSelectStmtSQLString() {
		StringBuilder lstrStringBuf = new StringBuilder();

		lstrStringBuf.append(" SELECT                            ");
		lstrStringBuf.append("     ET.ENTITY_TABLE_ID,           ");
		lstrStringBuf.append("     ET.DRIVING_INTERIM_ID,        ");
		lstrStringBuf.append("     ET.SELECT_COUNT_STMT,         ");
		lstrStringBuf.append("     ET.INSERT_ARCHIVE_STMT,       ");
		lstrStringBuf.append("     ET.DELETE_APPS_STMT,          ");
		lstrStringBuf.append("     ET.INSERT_ORDER,              ");
		lstrStringBuf.append("     ET.DELETE_ORDER,              ");
		lstrStringBuf.append("     ET.ENABLED_FLAG,              ");
		lstrStringBuf.append("     ET.CREATION_DATE,             ");
		lstrStringBuf.append("     ET.CREATED_BY_AMUID,          ");
		lstrStringBuf.append("     ET.LAST_UPDATE_DATE,          ");
		lstrStringBuf.append("     ET.LAST_UPDATED_BY_AMUID,     ");
		lstrStringBuf.append("     ET.META_TABLE_ID,             ");
		lstrStringBuf.append("     T.META_TABLE_NAME,            ");
		lstrStringBuf.append("     T.META_TABLE_DESC,            ");
		lstrStringBuf.append("     S.META_SCHEMA_NAME                 ");
		lstrStringBuf.append(" FROM                              ");
		lstrStringBuf.append("     XA_ENTITY_TABLES ET,          ");
		lstrStringBuf.append("     AM_META_TABLES T,             ");
		lstrStringBuf.append("     AM_META_SCHEMAS S                  ");
		lstrStringBuf.append(" WHERE                             ");
		lstrStringBuf.append("     ET.ENTITY_ID = ? AND          ");
		lstrStringBuf
				.append("     ET.META_TABLE_ID = T.META_TABLE_ID AND  ");
		lstrStringBuf
				.append("     T.META_SCHEMA_ID = S.META_SCHEMA_ID     ");
		return lstrStringBuf.toString();
	}

	/**
	 * Load Entity Tables
	 * 
	 * @param parentArcEntity
	 * @throws MetaException
	 */
	public void load(ArcEntity parentArcEntity) throws MetaException {
		// The parent's list is replaced with an empty one before reading, so the rows of an
		// earlier load do not remain in it.
		parentArcEntity.setEntityTables(new ArrayList<ArcEntityTable>());
		ResultSet rs = null;
		try {
			// Sets the inherited selectStmt field to null before selectObjects runs.
			selectStmt =null;
			rs = selectObjects(parentArcEntity);
			while (rs.next()) {
				new ArcEntityTable(parentArcEntity, rs
						.getLong("ENTITY_TABLE_ID"), rs
								.getString("META_TABLE_NAME"), rs
										.getInt("INSERT_ORDER"), DbUtil.convertToInteger(rs.getInt("DELETE_ORDER"), rs
												.wasNull()), DbUtil.convertToLong(rs
														.getLong("DRIVING_INTERIM_ID")), rs
														.getLong("META_TABLE_ID"), rs
														.getString("META_SCHEMA_NAME"), rs
														.getString("SELECT_COUNT_STMT"), rs
														.getString("INSERT_ARCHIVE_STMT"), rs
														.getString("DELETE_APPS_STMT"), DbUtil.convertToBoolean(rs
																.getString("ENABLED_FLAG")));

			}
		} catch (SQLException e) {
			// Only SQLException is caught here, unlike the other loaders; the result set is closed
			// either way.
			throw new MetaException(e, this.getClass(),
					"Error loading entity tables");
		} finally {
			closeRS(rs);
		}
	}
}
