/*
 * Stores and loads the ordered parameters of an external column in XA_ENTITY_TABLE_EXT_COL_PAR.
 * Insert and update bind either the parameter's column name or, when that is null, its constant
 * value wrapped in single quotes, and both go into the same COLUMN_NAME column. Dates come from
 * the getDateKeyword expression written into the SQL, while user ids come from Model.getUserId.
 * load clears the external column's parameter list, selects that column's rows ordered by
 * PARAM_ORDER, and builds one PartitionEntityTblExtColParam per row with the column as parent.
 */
package com.vallaza.metastudio.dbobjects.partition;

import com.vallaza.metastudio.dbobjects.DbChangeableObject;
import com.vallaza.metastudio.model.Model;
import com.vallaza.metastudio.model.partition.PartitionEntityTableExtColumn;
import com.vallaza.metastudio.model.partition.PartitionEntityTblExtColParam;
import com.vallaza.metastudio.util.MetaException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class PartitionDbExtColParam extends DbChangeableObject {
	
	@Override
	public String getTableName() {
		return "XA_ENTITY_TABLE_EXT_COL_PAR";
	}
	
	@Override
	protected String getIdentityColumnName() {
		return "EXT_COL_PAR_ID";
	}
	
	@Override
	protected String getInsertColumnNames() {
		StringBuilder lstrStringBuf = new StringBuilder();

        lstrStringBuf.append(" EXT_COL_ID, ");
        lstrStringBuf.append(" PARAM_ORDER, ");
        lstrStringBuf.append(" PARAM_NAME, ");
        lstrStringBuf.append(" COLUMN_NAME ,");
        lstrStringBuf.append(" CREATION_DATE,        ");
        lstrStringBuf.append(" CREATED_BY_AMUID,     ");
        lstrStringBuf.append(" LAST_UPDATE_DATE,     ");
        lstrStringBuf.append(" LAST_UPDATED_BY_AMUID ");

        return lstrStringBuf.toString();


	}
	
	@Override
	protected String getInsertValues() {
		// There are eight columns but only six placeholders, because both date columns take the
		// getDateKeyword expression inline. The bound positions are therefore ext col id, order,
		// name, column, created-by and updated-by.
		return " ?, ?, ?, ? ," + getDateKeyword() + ", ?, " + getDateKeyword() + ",? ";
	}
	
	@Override
	protected void setCreateStmtParams(Object object, PreparedStatement stmt)
	throws SQLException {
		PartitionEntityTblExtColParam lobjParam = (PartitionEntityTblExtColParam)object;
		stmt.clearParameters();

		stmt.setLong(1, lobjParam.getExtColId());
		stmt.setInt(2, lobjParam.getParamOrder());
		stmt.setString(3, lobjParam.getParamName());
		// COLUMN_NAME holds either a column name or a quoted constant. For example, the constant 5
		// is stored as the three-character text '5', and a null constant becomes 'null'.
		if (lobjParam.getColName() != null)
			stmt.setString(4, lobjParam.getColName());
		else
			stmt.setString(4, "'"+lobjParam.getConstValue()+"'");
		// The current user is recorded as both creator and last updater on insert.
		stmt.setLong(5, Model.getUserId());
		stmt.setLong(6, Model.getUserId());
	}
	
	@Override
	protected String getDeleteStmtSQLString() {
		return "DELETE FROM XA_ENTITY_TABLE_EXT_COL_PAR WHERE EXT_COL_PAR_ID = ?";
	}
	
	@Override
	protected String getUpdateStmtSQLString() {
		StringBuilder lstrStringBuf = new StringBuilder("");
		lstrStringBuf.append(" UPDATE XA_ENTITY_TABLE_EXT_COL_PAR  ");
		lstrStringBuf.append(" SET                              ");
		lstrStringBuf.append("     PARAM_ORDER = ?,             ");
		lstrStringBuf.append("     PARAM_NAME =  ?,             ");
		lstrStringBuf.append("     COLUMN_NAME = ? ,             ");
		// The update date is a database expression rather than a bound value, so the placeholders
		// run: order, name, column, user, id.
		lstrStringBuf.append(" 	   LAST_UPDATE_DATE = " + getDateKeyword() + ", ");
		lstrStringBuf.append(" 	   LAST_UPDATED_BY_AMUID = ?              ");
		lstrStringBuf.append(" WHERE                            ");
		lstrStringBuf.append("     EXT_COL_PAR_ID = ?               ");
		return lstrStringBuf.toString();
	}
	
	@Override
	protected void setUpdateStmtParams(Object object, PreparedStatement stmt)
	throws SQLException {
		PartitionEntityTblExtColParam lobjExtColumnParam = (PartitionEntityTblExtColParam)object;
		stmt.clearParameters();
		stmt.setInt(1, lobjExtColumnParam.getParamOrder());
		stmt.setString(2, lobjExtColumnParam.getParamName());
		if (lobjExtColumnParam.getColName() != null)
			stmt.setString(3, lobjExtColumnParam.getColName());
		else
			stmt.setString(3, "'"+lobjExtColumnParam.getConstValue()+"'");
		stmt.setLong(4, Model.getUserId());
		// The fifth parameter is the row's own id, used in the WHERE clause.
		stmt.setLong(5, lobjExtColumnParam.getIdAsInt());
	}
	
	@Override
	protected void setSelectStmtParams(Object object, PreparedStatement stmt)	throws SQLException {
		stmt.clearParameters();
		// The select is keyed by the parent external column's id, so load must pass a
		// PartitionEntityTableExtColumn.
		stmt.setLong(1, ((PartitionEntityTableExtColumn)object).getIdAsInt());
		
	}
	
	@Override
	protected String getSelectStmtSQLString() {
		StringBuilder lstrStringBuf = new StringBuilder("");
		lstrStringBuf.append(" SELECT                                     ");
		lstrStringBuf.append("            EC.EXT_COL_PAR_ID,              "); 
		lstrStringBuf.append("            EC.PARAM_ORDER,                 ");
		lstrStringBuf.append("            EC.PARAM_NAME,                  ");
		lstrStringBuf.append("            EC.COLUMN_NAME                  ");
		lstrStringBuf.append(" FROM                                       ");
		lstrStringBuf.append("            XA_ENTITY_TABLE_EXT_COL_PAR EC  ");
		lstrStringBuf.append(" WHERE                                      ");
		lstrStringBuf.append("            EC.EXT_COL_ID = ?               ");
		// Sorting by PARAM_ORDER means rows reach the constructor in parameter order.
		lstrStringBuf.append(" ORDER BY   EC.PARAM_ORDER                  ");

		return lstrStringBuf.toString();
	}

	public void load(PartitionEntityTableExtColumn iobjTable) throws MetaException  {
		// The list is reset before querying, so an empty result leaves an empty list.
		iobjTable.setExtColParams(new ArrayList<PartitionEntityTblExtColParam>());
		ResultSet rs = null;
		try {
			rs = selectObjects(iobjTable);
			while (rs.next()){
				new PartitionEntityTblExtColParam(iobjTable,
						rs.getLong("EXT_COL_PAR_ID"),
						rs.getInt("PARAM_ORDER"),
						rs.getString("PARAM_NAME"),
						rs.getString("COLUMN_NAME"));
			}
		}catch (Exception e){
			// Any Exception, not only SQLException, is wrapped here together with its cause and
			// this class.
			throw new MetaException(e,this.getClass(),"Error loading external column params");
		}finally{
			// Closes the result set whether or not loading succeeded.
			closeRS(rs);
		}
	}
}
