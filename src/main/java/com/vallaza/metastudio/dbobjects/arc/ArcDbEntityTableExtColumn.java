/*
 * Stores extra column definitions in XA_ENTITY_TABLE_EXT_COLS, each keyed by EXT_COL_ID and tied
 * to an entity and a meta table. DbChangeableObject drives the statements built here, and each
 * builder must match its set...Params method in placeholder order. Selection is scoped by both
 * meta table and entity, so setSelectStmtParams is overridden to bind two values from an
 * ArcEntityTable. load rebuilds a table's extension column list from that select.
 */
package com.vallaza.metastudio.dbobjects.arc;

import com.vallaza.metastudio.dbobjects.DbChangeableObject;
import com.vallaza.metastudio.model.Model;
import com.vallaza.metastudio.model.arc.ArcEntityTable;
import com.vallaza.metastudio.model.arc.ArcEntityTableExtColumn;
import com.vallaza.metastudio.util.MetaException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class ArcDbEntityTableExtColumn extends DbChangeableObject {

	private PreparedStatement selectExtColumnStmt;

	@Override
	public String getTableName() {
		return "XA_ENTITY_TABLE_EXT_COLS";
	}

	@Override
	protected String getIdentityColumnName() {
		return "EXT_COL_ID";
	}

	@Override
	protected String getInsertColumnNames() {
		StringBuilder lstrStringBuf = new StringBuilder();
		lstrStringBuf.append(" ENTITY_ID, ");
		lstrStringBuf.append(" META_TABLE_ID, ");
		lstrStringBuf.append(" COLUMN_NAME, ");
		lstrStringBuf.append(" COLUMN_DESC, ");
		lstrStringBuf.append(" API_NAME, ");
		lstrStringBuf.append(" CREATION_DATE,        ");
		lstrStringBuf.append(" CREATED_BY_AMUID,     ");
		lstrStringBuf.append(" LAST_UPDATE_DATE,     ");
		lstrStringBuf.append(" LAST_UPDATED_BY_AMUID ");

		return lstrStringBuf.toString();
	}

	@Override
	protected String getInsertValues() {
		// Five placeholders, the date keyword, one placeholder, the date keyword, then one
		// placeholder, giving seven values for nine columns.
		return " ?, ?, ?, ?, ?, "
				+ getDateKeyword() + ", ?, " + getDateKeyword()
				+ ",? ";
	}

	@Override
	protected void setCreateStmtParams(Object object, PreparedStatement stmt)
			throws SQLException {
		ArcEntityTableExtColumn lobjExtColumn = (ArcEntityTableExtColumn) object;
		stmt.clearParameters();
		// Indexes 1 to 5 follow the first five columns; 6 and 7 are both the current user, for
		// creator and last updater.
		stmt.setLong(1, lobjExtColumn.getEntityId());
		stmt.setLong(2, lobjExtColumn.getMetaTblId());
		stmt.setString(3, lobjExtColumn.getColumnName());
		stmt.setString(4, lobjExtColumn.getColumnDesc());
		stmt.setString(5, lobjExtColumn.getAPIName());
		stmt.setLong(6, Model.getUserId());
		stmt.setLong(7, Model.getUserId());
	}

	@Override
	protected String getDeleteStmtSQLString() {
		return "DELETE FROM XA_ENTITY_TABLE_EXT_COLS WHERE EXT_COL_ID = ?";
	}

	/**
	 * Only the name, description and API name change; the entity and meta table links are fixed
	 * after insert.
	 */
	@Override
	protected String getUpdateStmtSQLString() {

		StringBuilder lstrStringBuf = new StringBuilder("");
		lstrStringBuf.append(" UPDATE XA_ENTITY_TABLE_EXT_COLS  ");
		lstrStringBuf.append(" SET                              ");
		lstrStringBuf.append("     COLUMN_NAME = ?,             ");
		lstrStringBuf.append("     COLUMN_DESC = ?,             ");
		lstrStringBuf.append("     API_NAME = ? ,                ");
		lstrStringBuf.append(" \t   LAST_UPDATE_DATE = " + getDateKeyword()
				+ ", ");
		lstrStringBuf.append(" \t   LAST_UPDATED_BY_AMUID = ?              ");
		lstrStringBuf.append(" WHERE                            ");
		lstrStringBuf.append("     EXT_COL_ID = ?               ");

		return lstrStringBuf.toString();

	}

	@Override
	protected void setUpdateStmtParams(Object object, PreparedStatement stmt)
			throws SQLException {

		ArcEntityTableExtColumn lobjExtColumn = (ArcEntityTableExtColumn) object;

		stmt.clearParameters();
		stmt.setString(1, lobjExtColumn.getColumnName());
		stmt.setString(2, lobjExtColumn.getColumnDesc());
		stmt.setString(3, lobjExtColumn.getAPIName());
		// Index 4 is the updating user and index 5 the key for the WHERE clause.
		stmt.setLong(4, Model.getUserId());
		stmt.setLong(5, lobjExtColumn.getIdAsInt());

	}

	/**
	 * Expects the ArcEntityTable handed to selectObjects by load; index 1 is its meta table id and
	 * index 2 its parent entity id, matching the order of the WHERE clause.
	 */
	@Override
	protected void setSelectStmtParams(Object iobjChecked, PreparedStatement stmt)
			throws SQLException {
		stmt.clearParameters();
		stmt.setLong(1, ((ArcEntityTable) iobjChecked).getMetaTable()
				.getIdAsInt());
		stmt.setLong(2, ((ArcEntityTable) iobjChecked)
				.getParentArcEntity().getIdAsInt());
	}

	@Override
	protected String getSelectStmtSQLString() {
		StringBuilder lstrStringBuf = new StringBuilder("");
		lstrStringBuf.append(" SELECT                           ");
		lstrStringBuf.append("     EC.EXT_COL_ID,               ");
		lstrStringBuf.append("     EC.ENTITY_ID,                ");
		lstrStringBuf.append("     EC.META_TABLE_ID,            ");
		lstrStringBuf.append("     EC.COLUMN_NAME,              ");
		lstrStringBuf.append("     EC.COLUMN_DESC,              ");
		lstrStringBuf.append("     EC.API_NAME                  ");
		lstrStringBuf.append(" FROM                             ");
		lstrStringBuf.append("     XA_ENTITY_TABLE_EXT_COLS EC  ");
		lstrStringBuf.append(" WHERE                            ");
		lstrStringBuf.append("     EC.META_TABLE_ID = ?         ");
		lstrStringBuf.append(" AND EC.ENTITY_ID = ?         ");
		return lstrStringBuf.toString();
	}

	/**
	 * The list is replaced with an empty one first, so the columns of an earlier load do not
	 * remain in it.
	 */
	public void load(ArcEntityTable iobjTable) throws MetaException {
		iobjTable
				.setExtColumns(new ArrayList<ArcEntityTableExtColumn>());
		ResultSet rs = null;
		try {
			rs = selectObjects(iobjTable);
			while (rs.next()) {
				// ENTITY_ID is selected but not passed in; the entity comes from iobjTable
				// instead.
				new ArcEntityTableExtColumn(iobjTable, rs
						.getLong("EXT_COL_ID"), rs
								.getLong("META_TABLE_ID"), rs
										.getString("COLUMN_NAME"), rs
												.getString("COLUMN_DESC"), rs
														.getString("API_NAME"));
			}
		} catch (Exception e) {
			// Any exception is wrapped in one MetaException, and the result set is closed in
			// finally.
			throw new MetaException(e, this.getClass(),
					"Error loading constraints");
		} finally {
			closeRS(rs);
		}
	}

}
