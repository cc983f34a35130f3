/*
 * Maps PartitionAdditionalDrivingTbl objects to rows of XP_ENTITY_DRIVING_TABLES_EXT by supplying
 * the SQL strings and parameter binders that the DbChangeableObject base uses for insert, update,
 * delete and select. Each binder must keep its parameter positions in step with the matching SQL
 * string, because the audit date columns are written as SQL expressions and not as placeholders.
 * load reads all rows for one PartitionEntity, joins in the meta table name and entity table
 * alias, resolves each row's constraint name from the constraints of its meta table, and builds
 * one PartitionAdditionalDrivingTbl per row.
 */
package com.vallaza.metastudio.dbobjects.partition;

import com.vallaza.metastudio.db.EntityObjectsSQL;
import com.vallaza.metastudio.dbobjects.DbChangeableObject;
import com.vallaza.metastudio.model.Model;
import com.vallaza.metastudio.model.partition.PartitionAdditionalDrivingTbl;
import com.vallaza.metastudio.model.partition.PartitionEntity;
import com.vallaza.metastudio.model.partition.PartitionEntityDrivingTblConstraint;
import com.vallaza.metastudio.util.MetaException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * Object to load and save additional driving tables for the partition entities
 */
public class PartitionDbAdditionalDrivingTbl extends DbChangeableObject {

	PreparedStatement selectEntityStmt = null;

	public PartitionDbAdditionalDrivingTbl() {
		super();
	}

	@Override
	public String getTableName() {
		// The update, delete and select strings below also spell this table name out literally, so
		// renaming it here alone leaves them pointing at the old table.
		return "XP_ENTITY_DRIVING_TABLES_EXT";
	}

	@Override
	protected String getIdentityColumnName() {
		// This is the same column that the update and delete statements filter on in their WHERE
		// clauses.
		return "DRIVING_TABLE_EXT_ID";
	}

	@Override
	protected String getInsertColumnNames() {
		// The column order must match getInsertValues and the indices in setCreateStmtParams.
		// CREATION_DATE and LAST_UPDATE_DATE take the date keyword, so only 14 of the 16 columns
		// are bound.
		StringBuilder lstrStringBuf = new StringBuilder();
		lstrStringBuf.append(" ENTITY_ID,         ");
		lstrStringBuf.append(" ENTITY_TABLE_ID,         ");
		lstrStringBuf.append(" META_TABLE_ID,         ");
		lstrStringBuf.append(" CREATION_DATE,        ");
		lstrStringBuf.append(" CREATED_BY_AMUID,     ");
		lstrStringBuf.append(" LAST_UPDATE_DATE,     ");
		lstrStringBuf.append(" LAST_UPDATED_BY_AMUID, ");
		lstrStringBuf.append(" INTERIM_TABLE_NAME, ");
		lstrStringBuf.append(" DIM_INTERIM_TABLE_NAME, ");
		lstrStringBuf.append(" BR_INTERIM_TABLE_NAME, ");
		lstrStringBuf.append(" INTERIM_TABLE_OWNER, ");
		lstrStringBuf.append(" DIM_INTERIM_TABLE_OWNER, ");
		lstrStringBuf.append(" BR_INTERIM_TABLE_OWNER, ");
		lstrStringBuf.append(" META_CONSTRAINT_ID, ");
		lstrStringBuf.append(" USE_INTERIM_PROCESSING, ");
		lstrStringBuf.append(" PREVIEW_REPORT_NAME ");
		return lstrStringBuf.toString();
	}

	@Override
	protected String getInsertValues() {
		// Counting the question marks gives 3, then 1 between the two date keywords, then 10 more,
		// for 14 parameters in all. Parameters 4 and 5 are CREATED_BY_AMUID and
		// LAST_UPDATED_BY_AMUID.
		return " ?, ?, ?, " + getDateKeyword() + ", ?, " + getDateKeyword() + ",?,?, ?, ?, ?, ?,?,?,?,?";
	}

	@Override
	protected void setCreateStmtParams(Object object, PreparedStatement stmt) throws SQLException {
		PartitionAdditionalDrivingTbl lobjArcAddDrivingTable = (PartitionAdditionalDrivingTbl) object;
		stmt.clearParameters();

		// getEntityId is unboxed here, so a null entity id throws before any SQL runs.
		stmt.setInt(1, lobjArcAddDrivingTable.getEntityId().intValue()); // ENTITY_ID
		stmt.setLong(2, lobjArcAddDrivingTable.getEntityTableId()); // ENTITY_TABLE_ID
		stmt.setLong(3, lobjArcAddDrivingTable.getMetaTableId()); // META_TABLE_ID
		// Both audit user columns get the current user, because the date columns between them are
		// not parameters.
		stmt.setLong(4, Model.getUserId());
		stmt.setLong(5, Model.getUserId());
		// INTERIM_TABLE_NAME
		stmt.setString(6, lobjArcAddDrivingTable.getInterimTableName());
		// DIM_INTERIM_TABLE_NAME
		stmt.setString(7, lobjArcAddDrivingTable.getDimInterimTableName());
		// BR_INTERIM_TABLE_NAME
		stmt.setString(8, lobjArcAddDrivingTable.getBusinessRuleInterimTableName());
		
		// Parameters 9 to 11 are INTERIM_TABLE_OWNER, DIM_INTERIM_TABLE_OWNER and
		// BR_INTERIM_TABLE_OWNER, in the same order as the names above.
		stmt.setString(9, lobjArcAddDrivingTable.getInterimTableOwner());
		stmt.setString(10, lobjArcAddDrivingTable.getDimInterimTableOwner());
		stmt.setString(11, lobjArcAddDrivingTable.getBusinessRuleInterimTableOwner());
		
		// META_CONSTRAINT_ID
		if (lobjArcAddDrivingTable.getMetaConstraintId() == null) {
			stmt.setNull(12, Types.NUMERIC);
		} else {
			stmt.setLong(12, lobjArcAddDrivingTable.getMetaConstraintId());
		}
		
		// USE_INTERIM_PROCESSING
		stmt.setString(13, lobjArcAddDrivingTable.isUseInterimProcessing() ? "Y"
						: "N");

		// PREVIEW_REPORT_NAME
		stmt.setString(14, lobjArcAddDrivingTable.getInterimPreviewReportName());
	}

	@Override
	protected String getUpdateStmtSQLString() {
		StringBuilder lstrStringBuf = new StringBuilder();
		// The SET list has no creation columns, so an update never changes who created the row or
		// when. Because LAST_UPDATE_DATE uses the date keyword, the update needs one user
		// parameter fewer than the insert and ends with 14 placeholders.
		lstrStringBuf.append(" UPDATE XP_ENTITY_DRIVING_TABLES_EXT ");
		lstrStringBuf.append(" SET ");
		lstrStringBuf.append(" ENTITY_ID = ?,");
		lstrStringBuf.append(" ENTITY_TABLE_ID = ?,");
		lstrStringBuf.append(" META_TABLE_ID = ?,");
		lstrStringBuf.append(" LAST_UPDATE_DATE = "+getDateKeyword()+", ");
		lstrStringBuf.append(" LAST_UPDATED_BY_AMUID = ?,");
		lstrStringBuf.append(" INTERIM_TABLE_NAME = ?,");
		lstrStringBuf.append(" DIM_INTERIM_TABLE_NAME = ?,");
		lstrStringBuf.append(" BR_INTERIM_TABLE_NAME = ?,");
		lstrStringBuf.append(" INTERIM_TABLE_OWNER = ?,");
		lstrStringBuf.append(" DIM_INTERIM_TABLE_OWNER = ?,");
		lstrStringBuf.append(" BR_INTERIM_TABLE_OWNER = ?,");
		lstrStringBuf.append(" META_CONSTRAINT_ID = ?,");
		lstrStringBuf.append(" USE_INTERIM_PROCESSING = ?,");
		lstrStringBuf.append(" PREVIEW_REPORT_NAME = ?");
		lstrStringBuf.append(" WHERE  ");
		lstrStringBuf.append(" DRIVING_TABLE_EXT_ID = ?");
		return lstrStringBuf.toString();
	}

	@Override
	protected void setUpdateStmtParams(Object object, PreparedStatement stmt) throws SQLException {

		PartitionAdditionalDrivingTbl lobjArcAddDrivingTable = (PartitionAdditionalDrivingTbl) object;
		stmt.clearParameters();

		// Positions 1 to 13 follow the SET list and are each one lower than the insert indices
		// from the interim table name onward.
		stmt.setLong(1, lobjArcAddDrivingTable.getEntityId());
		stmt.setLong(2, lobjArcAddDrivingTable.getEntityTableId());
		stmt.setLong(3, lobjArcAddDrivingTable.getMetaTableId());
		stmt.setLong(4, Model.getUserId());
		// INTERIM_TABLE_NAME
		stmt.setString(5, lobjArcAddDrivingTable.getInterimTableName());
		// DIM_INTERIM_TABLE_NAME
		stmt.setString(6, lobjArcAddDrivingTable.getDimInterimTableName());
		// BR_INTERIM_TABLE_NAME
		stmt.setString(7, lobjArcAddDrivingTable.getBusinessRuleInterimTableName());
		
		stmt.setString(8, lobjArcAddDrivingTable.getInterimTableOwner());
		stmt.setString(9, lobjArcAddDrivingTable.getDimInterimTableOwner());
		stmt.setString(10, lobjArcAddDrivingTable.getBusinessRuleInterimTableOwner());

		// META_CONSTRAINT_ID
		if (lobjArcAddDrivingTable.getMetaConstraintId() == null) {
			stmt.setNull(11, Types.NUMERIC);
		} else {
			stmt.setLong(11, lobjArcAddDrivingTable.getMetaConstraintId());
		}

		// The flag is stored as "Y" or "N". load passes the raw column string back to the
		// constructor unchanged.
		stmt.setString(12, lobjArcAddDrivingTable.isUseInterimProcessing() ? "Y"
				: "N");
		stmt.setString(13, lobjArcAddDrivingTable.getInterimPreviewReportName());
		
		// The last parameter is the row's own id, which fills the DRIVING_TABLE_EXT_ID in the
		// WHERE clause.
		stmt.setLong(14, lobjArcAddDrivingTable.getIdAsInt());
	}

	@Override
	protected String getDeleteStmtSQLString() {
		// Rows are removed by their identity value alone.
		return "DELETE FROM XP_ENTITY_DRIVING_TABLES_EXT WHERE DRIVING_TABLE_EXT_ID  = ?";
	}

	/**
	 * Replaces the entity's list of additional driving tables with the rows stored for that
	 * entity. Any failure is rethrown as a MetaException.
	 */
	public void load(PartitionEntity parentArcEntity) throws MetaException {

		// The list is reset before querying, so entries from an earlier load do not remain, and an
		// entity with no rows ends up with an empty list.
		parentArcEntity.setPartitionAdditionalDrivingTbls(new ArrayList<PartitionAdditionalDrivingTbl>());
		ResultSet rs = null;
		try {
			selectStmt = null; // force creation of a new statement
			rs = selectObjects(parentArcEntity);
			while (rs.next()) {
				String metaConstraintName = null;
				long metaTableId = rs.getLong("META_TABLE_ID");
				// getLong returns 0 for SQL NULL, so the string check is what keeps a missing
				// constraint as null instead of id 0.
				Long metaConstraintId = (rs.getString("META_CONSTRAINT_ID") == null) ? null
						: Long.valueOf(rs.getLong("META_CONSTRAINT_ID"));
				
				// Get the list of constraints
				List<PartitionEntityDrivingTblConstraint> listPartitionEntityDrivingTblConstraint = 
						EntityObjectsSQL.getMetaConstraintsForMetaTableId(metaTableId);
				// Constraints are fetched again for each row, even when rows share a meta table.
				// If the row's id is 7 and the list holds ids 5 and 7, the name of 7 is taken. If
				// no entry matches or the id is null, the name stays null, and if several entries
				// match, the last one wins.
				if (listPartitionEntityDrivingTblConstraint != null && listPartitionEntityDrivingTblConstraint.size() > 0) {
					for (PartitionEntityDrivingTblConstraint constraint : listPartitionEntityDrivingTblConstraint) {
						if (metaConstraintId != null 
								&& constraint.getMetaConstraintId() == metaConstraintId.longValue() ) {  // find constraint
							metaConstraintName = constraint.getMetaConstraintName();
						}
					}
				}
				// The parent entity, every column and the full constraint list are passed to the
				// constructor. The new object is not assigned to anything here.
				new PartitionAdditionalDrivingTbl(parentArcEntity, rs.getLong("DRIVING_TABLE_EXT_ID"), rs
						.getLong("ENTITY_ID"), rs.getLong("ENTITY_TABLE_ID"), metaTableId,
						rs.getString("META_TABLE_NAME"), rs
						.getString("META_TABLE_ALIAS"), rs.getString("INTERIM_TABLE_NAME"),
						rs.getString("INTERIM_TABLE_OWNER"), 
						rs.getString("DIM_INTERIM_TABLE_NAME"),
						rs.getString("DIM_INTERIM_TABLE_OWNER"),
						rs.getString("BR_INTERIM_TABLE_NAME"),
						rs.getString("BR_INTERIM_TABLE_OWNER"),
						rs.getString("USE_INTERIM_PROCESSING"),
						rs.getString("PREVIEW_REPORT_NAME"), 
						metaConstraintId, // Meta Constraint ID
						metaConstraintName, // Meta Constraint Name
						listPartitionEntityDrivingTblConstraint);
			}

		} catch (SQLException e) {
			// SQL errors and any other exception both print their stack trace and are rethrown as
			// MetaException, each with its own message.
			e.printStackTrace();
			throw new MetaException(e, getClass(), "Error loading entity ref tables");
		} catch (Exception e) {
			e.printStackTrace();
			throw new MetaException(e, getClass(), "Erro loading driving tables for partition entity");
		} finally {
			// Runs on success and on failure, so the result set is handed to closeRS either way.
			closeRS(rs);
		}
	}

	@Override
	protected String getSelectStmtSQLString() {
		// The three tables are joined with WHERE conditions, so a row whose meta table or entity
		// table has no match is left out of the result. The column labels must match the names
		// that load reads.
		StringBuilder lstrStringBuf = new StringBuilder();
		lstrStringBuf.append(" SELECT                                            \t        ");
		lstrStringBuf.append("     ET.DRIVING_TABLE_EXT_ID,         \t\t\t\t\t");
		lstrStringBuf.append("     ET.ENTITY_ID,                    \t\t\t\t\t");
		lstrStringBuf.append("     ET.ENTITY_TABLE_ID,            \t\t\t\t\t");
		lstrStringBuf.append("     ET.META_TABLE_ID,    \t\t\t\t\t");
		lstrStringBuf.append(" ET.INTERIM_TABLE_NAME,  ");
		lstrStringBuf.append(" ET.INTERIM_TABLE_OWNER,  ");
		lstrStringBuf.append(" ET.DIM_INTERIM_TABLE_NAME,  ");
		lstrStringBuf.append(" ET.DIM_INTERIM_TABLE_OWNER,  ");
		lstrStringBuf.append(" ET.BR_INTERIM_TABLE_NAME, ");
		lstrStringBuf.append(" ET.BR_INTERIM_TABLE_OWNER,  ");
		lstrStringBuf.append(" ET.USE_INTERIM_PROCESSING, ");
		lstrStringBuf.append(" ET.PREVIEW_REPORT_NAME, ");
		lstrStringBuf.append(" ET.META_CONSTRAINT_ID,");
		lstrStringBuf.append("     ET.CREATION_DATE,                \t\t\t\t\t");
		lstrStringBuf.append("     ET.CREATED_BY_AMUID,           \t\t\t\t\t\t");
		lstrStringBuf.append("     ET.LAST_UPDATE_DATE,          \t\t\t\t\t\t");
		lstrStringBuf.append("     ET.LAST_UPDATED_BY_AMUID,       \t\t\t\t\t\t");
		lstrStringBuf.append("     AMT.META_TABLE_NAME,XET.META_TABLE_ALIAS     \t");
		lstrStringBuf.append(" FROM                               \t\t\t\t\t\t");
		lstrStringBuf.append("     XP_ENTITY_DRIVING_TABLES_EXT ET,AM_META_TABLES AMT,XP_ENTITY_TABLES XET     ");
		lstrStringBuf.append(" WHERE                                                    ");
		lstrStringBuf.append("     ET.ENTITY_ID = ?                                     ");
		lstrStringBuf.append(" AND                                                      ");
		lstrStringBuf.append(" AMT.META_TABLE_ID = ET. META_TABLE_ID AND ET.ENTITY_TABLE_ID=XET.ENTITY_TABLE_ID    ");
		return lstrStringBuf.toString();
	}

	@Override
	protected void setSelectStmtParams(Object object, PreparedStatement stmt) throws SQLException {
		PartitionEntity lobjEntity = (PartitionEntity) object;
		stmt.clearParameters();
		// Fills the single ENTITY_ID placeholder with the parent entity's id.
		stmt.setLong(1, lobjEntity.getIdAsInt());
	}
}
