/*
 * Persists the extra columns of a partition entity table in XA_ENTITY_TABLE_EXT_COLS by supplying
 * the SQL and bindings that the inherited DbChangeableObject methods run. Rows are keyed by
 * EXT_COL_ID and selected by the pair of meta table id and entity id. Both ids come from the
 * PartitionEntityTable passed to load, which is why setSelectStmtParams is overridden to bind that
 * pair. Updates change only the name, the description, the API name and the audit columns, so the
 * entity and meta table ids are fixed when the row is inserted.
 */
package com.vallaza.metastudio.dbobjects.partition;

import com.vallaza.metastudio.dbobjects.DbChangeableObject;
import com.vallaza.metastudio.model.Model;
import com.vallaza.metastudio.model.partition.PartitionEntityTable;
import com.vallaza.metastudio.model.partition.PartitionEntityTableExtColumn;
import com.vallaza.metastudio.util.MetaException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class PartitionDbEntityTableExtColumn extends DbChangeableObject {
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
		// Nine columns are listed, and the two date columns are filled by the date keyword, which
		// leaves seven bind positions.
		final StringBuilder lstrStringBuf = new StringBuilder();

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
		// The layout is five placeholders, the date keyword, one placeholder, the date keyword and
		// one placeholder. That maps positions 1 to 5 onto ENTITY_ID through API_NAME, 6 onto
		// CREATED_BY_AMUID and 7 onto LAST_UPDATED_BY_AMUID.
		return " ?, ?, ?, ?, ?, " + getDateKeyword() + ", ?, " + getDateKeyword() + ",? ";
	}

	@Override
	protected void setCreateStmtParams(final Object object, final PreparedStatement stmt) throws SQLException {
		final PartitionEntityTableExtColumn lobjExtColumn = (PartitionEntityTableExtColumn) object;
		
		stmt.clearParameters();
		// Both ids come from the extra column object itself, whereas selection reads them from the
		// parent PartitionEntityTable.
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
	
	@Override
	protected String getUpdateStmtSQLString() {
		// SET leaves out ENTITY_ID and META_TABLE_ID, so an update cannot move a column to another
		// table or entity.
		StringBuilder lstrStringBuf = new StringBuilder("");
		lstrStringBuf.append(" UPDATE XA_ENTITY_TABLE_EXT_COLS  ");
		lstrStringBuf.append(" SET                              ");
		lstrStringBuf.append("     COLUMN_NAME = ?,             ");
		lstrStringBuf.append("     COLUMN_DESC = ?,             ");
		lstrStringBuf.append("     API_NAME = ? ,                ");
		lstrStringBuf.append(" 	   LAST_UPDATE_DATE = " + getDateKeyword() + ", ");
		lstrStringBuf.append(" 	   LAST_UPDATED_BY_AMUID = ?              ");
		lstrStringBuf.append(" WHERE                            ");
		lstrStringBuf.append("     EXT_COL_ID = ?               ");
		return lstrStringBuf.toString();
	}

	@Override
	protected void setUpdateStmtParams(Object object, PreparedStatement stmt) throws SQLException {
		final PartitionEntityTableExtColumn lobjExtColumn = (PartitionEntityTableExtColumn) object;

		stmt.clearParameters();
		stmt.setString(1, lobjExtColumn.getColumnName());
		stmt.setString(2, lobjExtColumn.getColumnDesc());
		stmt.setString(3, lobjExtColumn.getAPIName());
		// Position 4 is the updater; position 5 is this column's own id, which matches EXT_COL_ID
		// in WHERE.
		stmt.setLong(4, Model.getUserId());
		stmt.setLong(5, lobjExtColumn.getIdAsInt());
	}

	@Override
	protected void setSelectStmtParams(final Object object, final PreparedStatement stmt) throws SQLException {
		stmt.clearParameters();

		// The binding order is meta table id first and entity id second, matching the placeholder
		// order in getSelectStmtSQLString.
		stmt.setLong(1, ((PartitionEntityTable) object).getMetaTable().getIdAsInt());
		stmt.setLong(2, ((PartitionEntityTable) object).getParentPartitionEntity().getIdAsInt());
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

	public void load(final PartitionEntityTable iobjTable) throws MetaException {
		// The table's extra column list is replaced with an empty one before querying, so a table
		// with no rows ends up with an empty list.
		iobjTable.setExtColumns(new ArrayList<PartitionEntityTableExtColumn>());

		ResultSet rs = null;
		try {
			rs = selectObjects(iobjTable);
			while (rs.next()) {
				// Each row becomes an extra column with this table as its parent; ENTITY_ID is
				// selected but not passed to the constructor.
				final PartitionEntityTableExtColumn CI =
					new PartitionEntityTableExtColumn(
						iobjTable,
					    rs.getLong("EXT_COL_ID"),
						rs.getLong("META_TABLE_ID"),
						rs.getString("COLUMN_NAME"),
						rs.getString("COLUMN_DESC"),
						rs.getString("API_NAME"));
			}
		} catch (Exception e) {
			// Any exception raised while selecting or reading rows is wrapped in MetaException,
			// and the result set is still closed in finally.
			throw new MetaException(e, getClass(), "Error loading constraints");
		} finally {
			closeRS(rs);
		}
	}
}
