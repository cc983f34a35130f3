/*
 * Maps partition entity table index records to the XP_ENTITY_OPTIMIZATION_IDX table. It supplies
 * the SQL text for insert, update, delete and select, binds the select's two parameters, and reads
 * result rows into index model objects. loadEntityIndexes resets the parent table's index list,
 * runs the select keyed on that table, and builds one PartitionEntityTableIndex per row, passing
 * the parent to each constructor. prepareInsertStatement builds a separate complete INSERT that
 * carries literal values instead of placeholders, escaping every string value through
 * escapeLiteral.
 */
package com.vallaza.metastudio.dbobjects.partition;

import com.vallaza.metastudio.dbobjects.DbChangeableObject;
import com.vallaza.metastudio.model.ModelObject;
import com.vallaza.metastudio.model.partition.PartitionEntityTable;
import com.vallaza.metastudio.model.partition.PartitionEntityTableIndex;
import com.vallaza.metastudio.util.MetaException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class PartitionDbEntityTableIndex extends DbChangeableObject {
	
	/**
	 * Separator placed between the literal values in prepareInsertStatement.
	 */
	static final String COMMA = ", ";

	@Override
	public String getTableName() {
		return "XP_ENTITY_OPTIMIZATION_IDX";
	}

	@Override
	protected String getIdentityColumnName() {
		return "ENTITY_INDEX_ID";
	}
	
	@Override
	public String getInsertColumnNames() {
		// Writes a line to standard output each time the column list is requested.
		System.out.println("Inserting index");
		StringBuilder insertStmtForIndex = new StringBuilder();
		// The column order here matches the VALUES order in prepareInsertStatement: index id,
		// name, entity id, meta table id, then the four string columns.
		insertStmtForIndex.append(" ENTITY_INDEX_ID,            ");
		insertStmtForIndex.append(" ENTITY_INDEX_NAME,            ");
		insertStmtForIndex.append(" ENTITY_ID,    ");
		insertStmtForIndex.append(" META_TABLE_ID,  ");
		insertStmtForIndex.append(" INDEX_TYPE,     ");
		insertStmtForIndex.append(" UNIQUENESS,         ");
		insertStmtForIndex.append(" INDEX_COLUMNS,         ");
		insertStmtForIndex.append(" INDEX_USAGE   ");
		
		return insertStmtForIndex.toString();
	}
	
	@Override
	public String getInsertValues() {
		return " ?, ?, ?, ?, ?,  ?, ?, ";
	}
	
	@Override
	protected void setCreateStmtParams(Object object, PreparedStatement stmt) throws SQLException {
		
	}
	
	@Override
	public String getDeleteStmtSQLString() {
		StringBuilder deleteSQL = new StringBuilder();
		// Produces "DELETE FROM XP_ENTITY_OPTIMIZATION_IDX WHERE ENTITY_INDEX_ID = ? ", whose
		// single placeholder is the index id.
		deleteSQL.append("DELETE FROM ").append(getTableName()).append(" WHERE ").append(getIdentityColumnName()).append(" = ? ");
		return deleteSQL.toString();
	}
	
	@Override
	public String getUpdateStmtSQLString() {
		StringBuilder lstrStringBuf = new StringBuilder();
		// The placeholders bind in this order: name, type, uniqueness, columns, usage, and then
		// the index id in the WHERE clause, six in all.
		lstrStringBuf.append(" UPDATE XP_ENTITY_OPTIMIZATION_IDX ");
		lstrStringBuf.append(" SET  ");
		lstrStringBuf.append(" 	 ENTITY_INDEX_NAME = ?,             ");
		lstrStringBuf.append(" 	 INDEX_TYPE = ?,     ");
		lstrStringBuf.append(" 	 UNIQUENESS = ?,   ");
		lstrStringBuf.append("   INDEX_COLUMNS = ?,      ");
		lstrStringBuf.append("   INDEX_USAGE = ?      ");
		lstrStringBuf.append(" WHERE                          ");
		lstrStringBuf.append(" \t   ENTITY_INDEX_ID = ?        ");
		return lstrStringBuf.toString();
	}
	
	@Override
	protected void setUpdateStmtParams(Object object, PreparedStatement stmt)	throws SQLException {
		PartitionEntityTableIndex index = (PartitionEntityTableIndex) object;
	}
	
	@Override
	protected String getSelectStmtSQLString() {
		StringBuilder selectStmtForIndex = new StringBuilder();
		selectStmtForIndex.append(" SELECT ");
		selectStmtForIndex.append("     XEOI.ENTITY_INDEX_ID,");
		selectStmtForIndex.append("     XEOI.ENTITY_INDEX_NAME,");
		selectStmtForIndex.append("     XEOI.ENTITY_ID,");
		selectStmtForIndex.append("     XEOI.META_TABLE_ID,");
		selectStmtForIndex.append("     XEOI.INDEX_TYPE,");
		selectStmtForIndex.append("     XEOI.UNIQUENESS,");
		selectStmtForIndex.append("     XEOI.INDEX_COLUMNS,");
		selectStmtForIndex.append("     XEOI.INDEX_USAGE");
		selectStmtForIndex.append(" FROM ");
		selectStmtForIndex.append("     XP_ENTITY_OPTIMIZATION_IDX XEOI ");
		selectStmtForIndex.append(" WHERE                             ");
		// The first parameter is the entity table id, which the subquery turns into its
		// META_TABLE_ID; the second is the entity id. Because the subquery is compared with =, it
		// must yield at most one row per ENTITY_TABLE_ID or the statement fails.
		selectStmtForIndex.append("     XEOI.META_TABLE_ID = (SELECT META_TABLE_ID FROM XP_ENTITY_TABLES WHERE ENTITY_TABLE_ID = ?) AND ENTITY_ID = ?");
		return selectStmtForIndex.toString();
	}
	/**
	 * The list is replaced with an empty one before querying, so a table with no index rows ends
	 * up with an empty list rather than keeping old entries. Rows are not added here; each
	 * constructor receives the parent table.
	 */
	public void loadEntityIndexes(PartitionEntityTable parentEntityTable) throws MetaException {
		
		parentEntityTable.setEntityTableIndexList(new ArrayList<PartitionEntityTableIndex>());
		ResultSet rs = null;
		try {
			selectStmt = null;  //making sure that the new select statement is generated depending upon the type of object
			rs = selectObjects(parentEntityTable);
			while (rs.next()){
				new PartitionEntityTableIndex(parentEntityTable, 
						rs.getLong("ENTITY_INDEX_ID"),
						rs.getString("ENTITY_INDEX_NAME"),
						rs.getLong("ENTITY_ID"),
						rs.getLong("META_TABLE_ID"),
						rs.getString("INDEX_TYPE"),
						rs.getString("UNIQUENESS"),
						rs.getString("INDEX_COLUMNS"),
						rs.getString("INDEX_USAGE"));
			}
		} catch (SQLException e) {
			// The SQLException is not attached, so callers receive only this fixed message.
			throw new MetaException("Error loading partition table indexes.");
		} finally {
			// Runs on both success and failure, so the result set is closed even when reading a
			// row throws.
			closeRS(rs);
		}
			
	}
	public void getIndexUsageOptionsFromDB(){
		
	}
	public String prepareInsertStatement(PartitionEntityTableIndex newPartitionEntityTableIndex){
		StringBuilder createStmt = new StringBuilder();
		// The column list comes from getInsertColumnNames, so this call also prints that method's
		// output line.
		createStmt.append("INSERT INTO ").append(this.getTableName()).append(" ( " + getInsertColumnNames() + " ) ");
		createStmt.append(" VALUES ");
		// Numeric ids are appended bare, and every string value is wrapped in single quotes after
		// escaping. A null string becomes the quoted text 'null', because escapeLiteral uses
		// String.valueOf.
		createStmt.append(" ( ").append(newPartitionEntityTableIndex.getIndexId())
		.append(COMMA).append("'").append(escapeLiteral(newPartitionEntityTableIndex.getIndexName())).append("'")
		.append(COMMA).append(newPartitionEntityTableIndex.getEntityId())
		.append(COMMA).append(newPartitionEntityTableIndex.getMetaTableId())
		.append(COMMA).append("'").append(escapeLiteral(newPartitionEntityTableIndex.getIndexType())).append("'")
		.append(COMMA).append("'").append(escapeLiteral(newPartitionEntityTableIndex.getUniqueness())).append("'")
		.append(COMMA).append("'").append(escapeLiteral(newPartitionEntityTableIndex.getIndexColumns())).append("'")
		.append(COMMA).append("'").append(escapeLiteral(newPartitionEntityTableIndex.getIndexUsage())).append("'")
		.append(" ) ");
		return createStmt.toString();
	}

	// doubles single quotes so the value stays inside one SQL string literal
	private static String escapeLiteral(Object value) {
		// For example, O'Brien becomes O''Brien, which SQL reads back as O'Brien inside the
		// quotes.
		return String.valueOf(value).replace("'", "''");
	}
	
	@Override
	protected void setSelectStmtParams(Object object, PreparedStatement stmt)	throws SQLException {
		stmt.clearParameters();
		// The same argument is read as a ModelObject for its own id and as a PartitionEntityTable
		// for its parent entity's id. Callers must therefore pass a PartitionEntityTable; any
		// other type throws ClassCastException.
		stmt.setLong(1, ((ModelObject)object).getIdAsInt());
		stmt.setLong(2, ((PartitionEntityTable)object).getParentPartitionEntity().getIdAsInt());
		
	}
	
}
