/*
 * Maps PartitionTable model objects to rows of XA_TABLES by supplying the SQL text and positional
 * parameter bindings that the DbChangeableObject base class works with for insert, update, delete
 * and select. The insert column list, the VALUES list and setCreateStmtParams must stay aligned
 * position by position, and so must the update text and setUpdateStmtParams. load runs the select
 * for one PartitionSchema and turns each row into a PartitionTable attached to that schema.
 */
package com.vallaza.metastudio.dbobjects.partition;

import com.vallaza.metastudio.dbobjects.DbChangeableObject;
import com.vallaza.metastudio.model.Model;
import com.vallaza.metastudio.model.partition.PartitionSchema;
import com.vallaza.metastudio.model.partition.PartitionTable;
import com.vallaza.metastudio.util.MetaException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class PartitionDbTable extends DbChangeableObject {

	@Override
	public String getTableName() {
		return "XA_TABLES";
	}
	@Override
	protected String getIdentityColumnName() {
		return "TABLE_ID";
	}

	@Override
	protected String getInsertColumnNames() {
		StringBuilder lstrStringBuf = new StringBuilder();
		lstrStringBuf.append(" SCHEMA_ID,            ");
		lstrStringBuf.append(" TABLE_NAME,           ");
		lstrStringBuf.append(" TABLE_DESC,           ");
		lstrStringBuf.append(" DERIVED_FROM_SYNONYM, ");
		lstrStringBuf.append(" SRC_SYNONYM_NAME,     ");
		lstrStringBuf.append(" DES_SYNONYM_NAME,     ");
		lstrStringBuf.append(" INITIAL_SIZE,         ");
		lstrStringBuf.append(" NEXT_SIZE,            ");
		lstrStringBuf.append(" ATTRIBUTE1,           ");
		lstrStringBuf.append(" CREATION_DATE,        ");
		lstrStringBuf.append(" CREATED_BY_AMUID,     ");
		lstrStringBuf.append(" LAST_UPDATE_DATE,     ");
		lstrStringBuf.append(" LAST_UPDATED_BY_AMUID ");
		return lstrStringBuf.toString();
	}
	
	@Override
	protected String getInsertValues() {
		// Thirteen columns take only eleven placeholders, because CREATION_DATE and
		// LAST_UPDATE_DATE get the date expression from getDateKeyword instead of a bound value.
		// As a result the tenth placeholder lands on CREATED_BY_AMUID and the eleventh on
		// LAST_UPDATED_BY_AMUID.
		return " ?, ?, ?, ?, ?, ?, ?, ?, ?, "+ getDateKeyword() +", ?, "+ getDateKeyword() +", ? ";
	}
	
	@Override
	protected void setCreateStmtParams(Object object, PreparedStatement stmt) throws SQLException {
		PartitionTable lobjTable = (PartitionTable) object;
		stmt.clearParameters();
		// The schema id is read from the parent schema, so a table must have its parent set before
		// it is saved. The int id is passed to setLong, which widens it.
		stmt.setLong(1, lobjTable.getParentPartitionSchema().getIdAsInt());
		stmt.setString(2, lobjTable.getName());
		stmt.setString(3, lobjTable.getDescription());
		stmt.setString(4, lobjTable.getDerivedFromSynonym());
		stmt.setString(5, lobjTable.getSrcSynonymName());
		stmt.setString(6, lobjTable.getDesSynonymName());
		stmt.setString(7, lobjTable.getInitialSize());
		stmt.setString(8, lobjTable.getNextSize());
		stmt.setString(9, lobjTable.getAttribute1());
		// Both audit user columns receive the current Model user id, so a new row records the same
		// creator and last updater.
		stmt.setLong(10, Model.getUserId());
		stmt.setLong(11, Model.getUserId());
	}
	
	@Override
	protected String getUpdateStmtSQLString() {
		StringBuilder stmtStringBuf = new StringBuilder();
		stmtStringBuf.append(" UPDATE XA_TABLES             ");
		stmtStringBuf.append(" SET                          ");
		stmtStringBuf.append("   SCHEMA_ID = ?,             ");
		stmtStringBuf.append("   TABLE_NAME = ?,            ");
		stmtStringBuf.append(" \t TABLE_DESC = ?,            ");
		stmtStringBuf.append(" \t DERIVED_FROM_SYNONYM = ?,  ");
		stmtStringBuf.append(" \t SRC_SYNONYM_NAME = ?,      ");
		stmtStringBuf.append(" \t DES_SYNONYM_NAME = ?,      ");
		stmtStringBuf.append(" \t INITIAL_SIZE = ?,          ");
		stmtStringBuf.append(" \t NEXT_SIZE = ?,             ");
		stmtStringBuf.append(" \t ATTRIBUTE1 = ?,            ");
		// The update date is an expression, not a placeholder. That leaves eleven parameters: nine
		// data columns, the updating user, and TABLE_ID in the WHERE clause.
		stmtStringBuf.append("   LAST_UPDATE_DATE = "+ getDateKeyword() +", ");
		stmtStringBuf.append("   LAST_UPDATED_BY_AMUID = ?  ");
		stmtStringBuf.append(" WHERE                        ");
		stmtStringBuf.append("   TABLE_ID = ?               ");
	    return stmtStringBuf.toString();
	}
	
	@Override
	protected void setUpdateStmtParams(Object object, PreparedStatement stmt)  throws SQLException {
		PartitionTable lobjTables = (PartitionTable) object;
		stmt.clearParameters();
		stmt.setLong(1, lobjTables.getParentPartitionSchema().getIdAsInt());
		stmt.setString(2, lobjTables.getName());
		stmt.setString(3, lobjTables.getDescription());
		stmt.setString(4, lobjTables.getDerivedFromSynonym());
		stmt.setString(5, lobjTables.getSrcSynonymName());
		stmt.setString(6, lobjTables.getDesSynonymName());
		stmt.setString(7, lobjTables.getInitialSize());
		stmt.setString(8, lobjTables.getNextSize());
		stmt.setString(9, lobjTables.getAttribute1());
		stmt.setLong(10, Model.getUserId());
		// The row key is bound last because TABLE_ID is the only placeholder after the SET list.
		// CREATION_DATE and CREATED_BY_AMUID are not in the update, so they keep their insert-time
		// values.
		stmt.setLong(11, ((PartitionTable) object).getIdAsInt());
	}
	
	@Override
	protected String getDeleteStmtSQLString() {
		return "DELETE FROM XA_TABLES WHERE TABLE_ID = ?";
	}
	
	@Override
	protected String getSelectStmtSQLString() {
		StringBuilder stmtStringBuf = new StringBuilder();
		stmtStringBuf.append(" SELECT                                  ");
		stmtStringBuf.append("     T.TABLE_ID,                         ");
		stmtStringBuf.append("     T.TABLE_NAME,                       ");
		stmtStringBuf.append("     T.TABLE_DESC,                       ");
		stmtStringBuf.append("     T.DERIVED_FROM_SYNONYM,             ");
		stmtStringBuf.append("     T.SRC_SYNONYM_NAME,                 ");
		stmtStringBuf.append("     T.DES_SYNONYM_NAME,                 ");
		stmtStringBuf.append("     T.INITIAL_SIZE,                     ");
		stmtStringBuf.append("     T.NEXT_SIZE,                        ");
		stmtStringBuf.append("     T.ATTRIBUTE1,                       ");
		stmtStringBuf.append("     T.CREATION_DATE,                    ");
		stmtStringBuf.append("     T.CREATED_BY_AMUID,                 ");
		stmtStringBuf.append("     T.LAST_UPDATE_DATE,                 ");
		stmtStringBuf.append("     T.LAST_UPDATED_BY_AMUID             ");
		stmtStringBuf.append(" FROM                                    ");
		stmtStringBuf.append("     XA_TABLES  T                        ");
		stmtStringBuf.append(" WHERE                                   ");
		// The single parameter filters by SCHEMA_ID, so only one schema's tables come back. The
		// audit columns are selected but load does not read them, and with no ORDER BY the row
		// order is whatever the database returns.
		stmtStringBuf.append("     T.SCHEMA_ID = ?                     ");
	   return  stmtStringBuf.toString();
	}

	public void load(PartitionSchema iobjPartitionScehmas) throws MetaException {
		// The schema's table list is replaced before querying, so a repeated load does not keep
		// tables from an earlier load. Because this happens outside the try, a failure partway
		// through leaves the schema holding only the rows read so far.
		iobjPartitionScehmas.setTables(new ArrayList<PartitionTable>());
		ResultSet rs = null;
		try {	
			rs = selectObjects(iobjPartitionScehmas);
			while (rs.next()) {
					PartitionTable lobjPartitionTables = new PartitionTable(iobjPartitionScehmas,rs.getLong("TABLE_ID"),
						rs.getString("TABLE_NAME"),	rs.getString("TABLE_DESC"), rs.getString("DERIVED_FROM_SYNONYM"),
						rs.getString("SRC_SYNONYM_NAME"), rs.getString("DES_SYNONYM_NAME"),	rs.getString("INITIAL_SIZE"),
						rs.getString("NEXT_SIZE"), rs.getString("ATTRIBUTE1"));
						// Each PartitionTable already refers back to the schema through its
						// constructor and is then appended here. An empty result leaves the schema
						// with an empty list.
						iobjPartitionScehmas.addTable(lobjPartitionTables);
			}
		} catch (Exception e) {
				// Any exception is wrapped, not just SQLException, so a failed row conversion also
				// reaches callers as a MetaException.
				throw new MetaException(e, getClass(), "Error loading tables"); 
		} finally {
				closeRS(rs);
		}
	}

}
