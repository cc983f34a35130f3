/*
 * Persists the extra driving tables attached to an archive entity in XA_ENTITY_DRIVING_TABLES_EXT,
 * giving DbChangeableObject the SQL text and parameter bindings for insert, update, delete and
 * select. Each row ties an entity to a meta table and holds two where-clause strings. It also
 * holds audit columns whose dates come from getDateKeyword() and whose user ids come from
 * Model.getUserId(). load first gives the entity an empty list of additional driving tables. It
 * then selects that entity's rows joined to AM_META_TABLES and builds an ArcAdditionalDrivingTbl
 * from each, carrying the joined META_TABLE_NAME.
 */
package com.vallaza.metastudio.dbobjects.arc;

import com.vallaza.metastudio.dbobjects.DbChangeableObject;
import com.vallaza.metastudio.model.Model;
import com.vallaza.metastudio.model.arc.ArcAdditionalDrivingTbl;
import com.vallaza.metastudio.model.arc.ArcEntity;
import com.vallaza.metastudio.util.MetaException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class ArcDbAdditionalDrivingTbl extends DbChangeableObject {

	PreparedStatement selectEntityStmt = null;

	public String getTableName() {
		return "XA_ENTITY_DRIVING_TABLES_EXT";
	}

	protected String getIdentityColumnName() {
		return "DRIVING_TABLE_EXT_ID";
	}

	protected String getInsertColumnNames() {
		StringBuilder lstrStringBuf = new StringBuilder();

		lstrStringBuf.append(" ENTITY_ID,         ");
		lstrStringBuf.append(" EXT_META_TABLE_ID,         ");
		lstrStringBuf.append(" TO_DRV_TABLE_WHERE_CLAUSE,   ");
		lstrStringBuf.append(" FROM_DRV_TABLE_WHERE_CLAUSE,   ");
		lstrStringBuf.append(" CREATION_DATE,        ");
		lstrStringBuf.append(" CREATED_BY_AMUID,     ");
		lstrStringBuf.append(" LAST_UPDATE_DATE,     ");
		lstrStringBuf.append(" LAST_UPDATED_BY_AMUID ");

		return lstrStringBuf.toString();
	}

	/**
	 * Eight columns but only six placeholders: CREATION_DATE and LAST_UPDATE_DATE take the
	 * database date keyword inline, so placeholder 5 binds CREATED_BY_AMUID and placeholder 6
	 * binds LAST_UPDATED_BY_AMUID.
	 */
	protected String getInsertValues() {
		return " ?, ?, ?, ?, " + getDateKeyword() + ", ?, " + getDateKeyword() + ",? ";
	}

	protected void setCreateStmtParams(Object iobjObject,
			PreparedStatement iStmt) throws SQLException {
		ArcAdditionalDrivingTbl lobjArcAddDrivingTable = (ArcAdditionalDrivingTbl)iobjObject;

		// Parameters 1 to 4 follow the first four insert columns in order; the entity id is bound
		// as an int through intValue(), and both audit user ids come from the current Model user.
		iStmt.clearParameters();

		/*** ENTITY_ID ***/
		iStmt.setInt(1, lobjArcAddDrivingTable.getEntityId().intValue()); /* ENTITY_ID */

		/*** EXT_META_TABLE_ID ***/
		iStmt.setLong(2, lobjArcAddDrivingTable.getExtMetaTableId()); //EXT_META_TABLE_ID

		/*** TO_DRV_TABLE_WHERE_CLAUSE***/
		iStmt.setString(3,  lobjArcAddDrivingTable.getToDrvTblWhereClause()); /* TO_DRV_TABLE_WHERE_CLAUSE */

		/*** FROM_DRV_TABLE_WHERE_CLAUSE***/
		iStmt.setString(4,  lobjArcAddDrivingTable.getFromDrvTblWhereClause()); /* FROM_DRV_TABLE_WHERE_CLAUSE */

		/*** CREATED_BY_AMUID***/
		iStmt.setLong(5, Model.getUserId());

		/*** LAST_UPDATED_BY_AMUID ***/
		iStmt.setLong(6, Model.getUserId());

	}

	/**
	 * Six placeholders in order: entity id, meta table id, the two where clauses, updating user,
	 * and the row's DRIVING_TABLE_EXT_ID; LAST_UPDATE_DATE is set by the date keyword, and
	 * CREATION_DATE and CREATED_BY_AMUID are left as they were.
	 */
	protected String getUpdateStmtSQLString() {
		StringBuilder lstrStringBuf = new StringBuilder();

		lstrStringBuf.append(" UPDATE XA_ENTITY_DRIVING_TABLES_EXT        ");
		lstrStringBuf.append(" SET                                        ");
		lstrStringBuf.append(" \t   ENTITY_ID = ?,                         ");
		lstrStringBuf.append(" \t   EXT_META_TABLE_ID = ?,                 ");
		lstrStringBuf.append(" \t   TO_DRV_TABLE_WHERE_CLAUSE = ?,         ");
		lstrStringBuf.append(" \t   FROM_DRV_TABLE_WHERE_CLAUSE = ?,       ");
		lstrStringBuf.append(" \t   LAST_UPDATE_DATE = " + getDateKeyword() + ", ");
		lstrStringBuf.append(" \t   LAST_UPDATED_BY_AMUID = ?              ");
		lstrStringBuf.append(" WHERE                                      ");
		lstrStringBuf.append(" \t   DRIVING_TABLE_EXT_ID  = ?              ");

		return lstrStringBuf.toString();
	}

	protected void setUpdateStmtParams(Object iobjObject,
			PreparedStatement iStmt) throws SQLException {

		ArcAdditionalDrivingTbl lobjArcAddDrivingTable = (ArcAdditionalDrivingTbl)iobjObject;

		// Bindings follow the SET order of getUpdateStmtSQLString, with no slot for
		// LAST_UPDATE_DATE, so the updating user lands at 5 and the key from getIdAsInt() at 6.
		iStmt.clearParameters();

		/*** ENTITY_ID ***/
		iStmt.setLong(1, lobjArcAddDrivingTable.getEntityId());

		/*** EXT_META_TABLE_ID ***/
		iStmt.setLong(2, lobjArcAddDrivingTable.getExtMetaTableId()); //EXT_META_TABLE_ID

		/*** TO_DRV_TABLE_WHERE_CLAUSE ***/
		iStmt.setString(3, lobjArcAddDrivingTable.getToDrvTblWhereClause());

		/*** FROM_DRV_TABLE_WHERE_CLAUSE ***/
		iStmt.setString(4, lobjArcAddDrivingTable.getFromDrvTblWhereClause());

		/*** LAST_UPDATED_BY_AMUID ***/
		iStmt.setLong(5, Model.getUserId());

		/*** PK ***/
		iStmt.setLong(6, lobjArcAddDrivingTable.getIdAsInt());
	}

	protected String getDeleteStmtSQLString() {
		return "DELETE FROM XA_ENTITY_DRIVING_TABLES_EXT WHERE DRIVING_TABLE_EXT_ID  = ?";
	}

	protected String getSelectStmtSQLString() {
		StringBuilder lstrStringBuf = new StringBuilder();

		lstrStringBuf.append(" SELECT                                            \t        ");
		lstrStringBuf.append("     ET.DRIVING_TABLE_EXT_ID,         \t\t\t\t\t");
		lstrStringBuf.append("     ET.ENTITY_ID,                    \t\t\t\t\t");
		lstrStringBuf.append("     ET.EXT_META_TABLE_ID,            \t\t\t\t\t");
		lstrStringBuf.append("     ET.TO_DRV_TABLE_WHERE_CLAUSE,    \t\t\t\t\t");
		lstrStringBuf.append("     ET.FROM_DRV_TABLE_WHERE_CLAUSE,  \t\t\t\t\t\t");
		lstrStringBuf.append("     ET.CREATION_DATE,                \t\t\t\t\t");
		lstrStringBuf.append("     ET.CREATED_BY_AMUID,           \t\t\t\t\t\t");
		lstrStringBuf.append("     ET.LAST_UPDATE_DATE,          \t\t\t\t\t\t");
		lstrStringBuf.append("     ET.LAST_UPDATED_BY_AMUID,       \t\t\t\t\t\t");
		lstrStringBuf.append("     AMT.META_TABLE_NAME            \t\t\t\t\t\t");
		lstrStringBuf.append(" FROM                               \t\t\t\t\t\t");
		// The comma join with AM_META_TABLES acts as an inner join on EXT_META_TABLE_ID; for
		// example, if entity 42 has two extension rows and only one of their meta table ids exists
		// in AM_META_TABLES, the select returns one row.
		lstrStringBuf.append("     XA_ENTITY_DRIVING_TABLES_EXT ET,AM_META_TABLES AMT   ");
		lstrStringBuf.append(" WHERE                                                    ");
		lstrStringBuf.append("     ET.ENTITY_ID = ?                                     ");
		lstrStringBuf.append(" AND                                                      ");
		lstrStringBuf.append(" AMT.META_TABLE_ID = ET. EXT_META_TABLE_ID                ");

		return lstrStringBuf.toString();
	}

	public void load(ArcEntity parentArcEntity) throws MetaException {
		// The list is replaced before the query runs, so an entity with no matching rows ends with
		// an empty list rather than its earlier entries.
		parentArcEntity.setAdditionalDrivingTbls(new ArrayList<>());

		ResultSet rs = null;

		try {
			// The inherited selectStmt field is cleared here before selectObjects is called for
			// this parent entity.
			selectStmt = null;
			rs = selectObjects(parentArcEntity);
			while (rs.next()) {
	            // META_TABLE_NAME comes from the joined AM_META_TABLES row, not from the extension
	            // table itself.
	            ArcAdditionalDrivingTbl lobjArcEntityTableExt = new ArcAdditionalDrivingTbl(parentArcEntity
	                                                ,rs.getLong("DRIVING_TABLE_EXT_ID")
	                                                ,rs.getLong("ENTITY_ID")
	                                                ,rs.getLong("EXT_META_TABLE_ID")
	                                                ,rs.getString("TO_DRV_TABLE_WHERE_CLAUSE")
	                                                ,rs.getString("FROM_DRV_TABLE_WHERE_CLAUSE")
	                                                ,rs.getString("META_TABLE_NAME")
	                                                );

			}
		} catch (SQLException se) {
			// Only SQLException is wrapped into MetaException here; the finally closes the result
			// set whether or not the loop completes.
			throw new MetaException(se, getClass(),
					"Error loading entity ref tables");
		} finally {
			closeRS(rs);
		}
	}
}
