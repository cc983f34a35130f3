/*
 * Persists the interims of a partition entity in XA_INTERIMS and loads them back. Insert and
 * update bind the parent entity's id, the name, the description, the source FROM and WHERE
 * clauses, and a distinct flag converted by DbUtil. The date columns are filled by getDateKeyword
 * inside the SQL and the user columns by Model.getUserId. load resets the entity's interim list,
 * selects rows by ENTITY_ID, and builds each PartitionInterim with a 1-based order counted in the
 * order rows arrive.
 */
package com.vallaza.metastudio.dbobjects.partition;

import com.vallaza.metastudio.db.DbUtil;
import com.vallaza.metastudio.dbobjects.DbChangeableObject;
import com.vallaza.metastudio.model.Model;
import com.vallaza.metastudio.model.partition.PartitionEntity;
import com.vallaza.metastudio.model.partition.PartitionInterim;
import com.vallaza.metastudio.util.MetaException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class PartitionDbInterim extends DbChangeableObject {

	@Override
	public String getTableName() {
		return "XA_INTERIMS";
	}
	
	@Override
	protected String getIdentityColumnName() {
		return "INTERIM_ID";
	}
	
	@Override
	protected String getInsertColumnNames() {
		StringBuilder lstrStringBuf = new StringBuilder();
		
        // INTERIM_ID is not among the inserted columns.
        lstrStringBuf.append(" ENTITY_ID,                      ");
        lstrStringBuf.append(" INTERIM_NAME,                   ");
        lstrStringBuf.append(" INTERIM_DESC,                   ");
        lstrStringBuf.append(" SOURCE_FROM_CLAUSE,             ");
        lstrStringBuf.append(" SOURCE_WHERE_CLAUSE,            ");
        lstrStringBuf.append(" USE_SOURCE_SELECT_DISTINCT_FLG, ");
        lstrStringBuf.append(" CREATION_DATE,                  ");
        lstrStringBuf.append(" CREATED_BY_AMUID,               ");
        lstrStringBuf.append(" LAST_UPDATE_DATE,               ");
        lstrStringBuf.append(" LAST_UPDATED_BY_AMUID           ");

        return lstrStringBuf.toString();

	}
	
	@Override
	protected String getInsertValues() {
		// There are ten columns and eight placeholders: entity id, name, description, FROM clause,
		// WHERE clause, flag, created-by and updated-by, with the two date expressions placed
		// inline.
		return " ?, ?, ?, ?, ?, ?, " + getDateKeyword() + ", ?, " + getDateKeyword() + ", ? ";
	}
	
	@Override
	protected void setCreateStmtParams(Object object, PreparedStatement stmt)
	throws SQLException {
		PartitionInterim lobjPartitionInterim = (PartitionInterim)object;
		stmt.clearParameters();
		
		stmt.setLong(1, lobjPartitionInterim.getParentPartitionEntity().getIdAsInt());
		stmt.setString(2, lobjPartitionInterim.getName());
		stmt.setString(3, lobjPartitionInterim.getDescription());
		stmt.setString(4, lobjPartitionInterim.getSourceFromClause());
		stmt.setString(5, lobjPartitionInterim.getSourceWhereClause());
		// convertFromBoolean turns the flag into the stored string, and load reverses it with
		// convertToboolean.
		stmt.setString(6, DbUtil.convertFromBoolean(lobjPartitionInterim.isUseDistinct()));
		// The current user is written as both creator and last updater.
		stmt.setLong(7, Model.getUserId());
		stmt.setLong(8, Model.getUserId());
	}
	
	
	@Override
	protected String getUpdateStmtSQLString() {
		StringBuilder lstrStringBuf = new StringBuilder();
		lstrStringBuf.append(" UPDATE XA_INTERIMS                    ");
		lstrStringBuf.append(" SET                                   ");
		// ENTITY_ID is rewritten on every update from the interim's current parent entity.
		lstrStringBuf.append("   ENTITY_ID = ?,                      ");
		lstrStringBuf.append("   INTERIM_NAME = ?,                   ");
		lstrStringBuf.append("   INTERIM_DESC = ?,                   ");
		lstrStringBuf.append("   SOURCE_FROM_CLAUSE = ?,             ");
		lstrStringBuf.append("   SOURCE_WHERE_CLAUSE = ?,            ");
		lstrStringBuf.append("   USE_SOURCE_SELECT_DISTINCT_FLG = ?, ");
		lstrStringBuf.append("   LAST_UPDATE_DATE = " + getDateKeyword() + ", ");
		lstrStringBuf.append("   LAST_UPDATED_BY_AMUID = ?           ");
		lstrStringBuf.append(" WHERE                                 ");
		lstrStringBuf.append("  INTERIM_ID = ?                       ");
      return lstrStringBuf.toString();
	}
	
	@Override
	protected void setUpdateStmtParams(Object object, PreparedStatement stmt)
	throws SQLException {
		PartitionInterim lobjPartitionInterim = (PartitionInterim)object;
		stmt.clearParameters();
		stmt.setLong(1, lobjPartitionInterim.getParentPartitionEntity().getIdAsInt());
		stmt.setString(2, lobjPartitionInterim.getName());
		stmt.setString(3, lobjPartitionInterim.getDescription());
        stmt.setString(4, lobjPartitionInterim.getSourceFromClause());
        stmt.setString(5, lobjPartitionInterim.getSourceWhereClause());
        stmt.setString(6, DbUtil.convertFromBoolean(lobjPartitionInterim.isUseDistinct()));
        stmt.setLong(7, Model.getUserId());
        // The eighth parameter is the interim's own id, used in the WHERE clause.
        stmt.setLong(8, lobjPartitionInterim.getIdAsInt());
	}
	
	@Override
	protected String getDeleteStmtSQLString() {
		return "DELETE FROM XA_INTERIMS WHERE INTERIM_ID = ?";
	}
	
	@Override
	protected String getSelectStmtSQLString() {
		StringBuilder lstrStringBuf = new StringBuilder("");
		lstrStringBuf.append(" SELECT                                ");
        lstrStringBuf.append("     I.INTERIM_ID,                     ");
        // EQUIVALENT_ENTITY_TABLE_ID and the audit columns are selected, but load does not read
        // them.
        lstrStringBuf.append("     I.EQUIVALENT_ENTITY_TABLE_ID,     ");
        lstrStringBuf.append("     I.INTERIM_NAME,                   ");
        lstrStringBuf.append("     I.INTERIM_DESC,                   ");
        lstrStringBuf.append("     I.SOURCE_FROM_CLAUSE,             ");
        lstrStringBuf.append("     I.SOURCE_WHERE_CLAUSE,            ");
        lstrStringBuf.append("     I.USE_SOURCE_SELECT_DISTINCT_FLG, ");
        lstrStringBuf.append("     I.CREATION_DATE,                  ");
        lstrStringBuf.append("     I.CREATED_BY_AMUID,               ");
        lstrStringBuf.append("     I.LAST_UPDATE_DATE,               ");
        lstrStringBuf.append("     I.LAST_UPDATED_BY_AMUID           ");
        lstrStringBuf.append(" FROM                                  ");
        lstrStringBuf.append("     XA_INTERIMS I                     ");
        lstrStringBuf.append(" WHERE                                 ");
        lstrStringBuf.append("     I.ENTITY_ID = ?                   ");
		return lstrStringBuf.toString();
	}
	
	public void load(PartitionEntity iobjPartitionEntity) throws MetaException {
		iobjPartitionEntity.setInterims(new ArrayList<PartitionInterim>());
		ResultSet rs = null;
		try {
			rs = selectObjects(iobjPartitionEntity);
			// The counter starts at 0 and is incremented before use, so the first row gets order 1
			// and the third gets order 3. The select has no ORDER BY, so these numbers follow
			// whatever row order the database returns.
			int interimOrder = 0;
			while (rs.next()){
				
				long interimId =  rs.getLong("INTERIM_ID");
				String interimName = rs.getString("INTERIM_NAME");
				String interimDesc = rs.getString("INTERIM_DESC");
				
				interimOrder = interimOrder + 1;
				
				new PartitionInterim(iobjPartitionEntity, 
						interimId,
						interimName,
						interimDesc,
						interimOrder,
						rs.getString("SOURCE_FROM_CLAUSE"),
						rs.getString("SOURCE_WHERE_CLAUSE"),
						DbUtil.convertToboolean(rs.getString("USE_SOURCE_SELECT_DISTINCT_FLG")));
			}
		} catch (SQLException e) {
			// The SQLException is wrapped with its cause and this class.
			throw new MetaException(e, this.getClass(), "Error loading interims");
		} finally {
			// Closes the result set on both success and failure.
			closeRS(rs);
		}
	}
}
