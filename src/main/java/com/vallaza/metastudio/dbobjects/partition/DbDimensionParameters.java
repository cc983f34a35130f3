/*
 * Maps DimensionParameters objects, the parameters of one Dimension, to rows of
 * XP_DIMENSION_PARAMETERS through the positional SQL hooks of DbChangeableObject. The owning
 * dimension's id is taken from the object's parent on both insert and update, and the current
 * Model user is stamped as creator and updater. load resets the dimension's parameter list,
 * selects the rows whose DIMENSION_ID matches the parent, and builds one DimensionParameters per
 * row. It handles the inherited selectStmt the same way as the dimension loader.
 */
package com.vallaza.metastudio.dbobjects.partition;

import com.vallaza.metastudio.dbobjects.DbChangeableObject;
import com.vallaza.metastudio.model.Model;
import com.vallaza.metastudio.model.partition.Dimension;
import com.vallaza.metastudio.model.partition.DimensionParameters;
import com.vallaza.metastudio.util.MetaException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class DbDimensionParameters extends DbChangeableObject{
	PreparedStatement selectEntityStmt = null;
	@Override public String getTableName(){
		return "XP_DIMENSION_PARAMETERS";
	}

	@Override protected String getIdentityColumnName(){
		return "PARAMETER_ID";
	}

	@Override protected String getInsertColumnNames(){
		StringBuilder			lstrStringBuf;

		lstrStringBuf = new StringBuilder();
		lstrStringBuf.append(" DIMENSION_ID,   ");
		lstrStringBuf.append(" PARAMETER_NAME,   ");
		lstrStringBuf.append(" PARAMETER_TYPE,   ");	
		lstrStringBuf.append(" CREATION_DATE,        ");
		lstrStringBuf.append(" CREATED_BY_AMUID,     ");
		lstrStringBuf.append(" LAST_UPDATE_DATE,     ");
		lstrStringBuf.append(" LAST_UPDATED_BY_AMUID");

		return lstrStringBuf.toString();
	}
	
	@Override protected String getInsertValues(){
		// Five placeholders: dimension id, name, type, creator and last updater; both dates are
		// inline keywords.
		return "  ?, ?, ?, " + getDateKeyword() + ", ?, " + getDateKeyword() + ",? ";
	}

	@Override protected void setCreateStmtParams(Object pobjNewObject, PreparedStatement pstmtPreparedStatement) throws SQLException{
		DimensionParameters				lobjDimensionParameters;

		lobjDimensionParameters = (DimensionParameters)pobjNewObject;

		pstmtPreparedStatement.clearParameters();

		// The parent Dimension must already hold its database id, since that id becomes the row's
		// DIMENSION_ID.
		pstmtPreparedStatement.setLong(1,lobjDimensionParameters.getParent().getIdAsInt());
		pstmtPreparedStatement.setString(2,lobjDimensionParameters.getParameterName());
		pstmtPreparedStatement.setString(3,lobjDimensionParameters.getParameterType());
		pstmtPreparedStatement.setLong(4, Model.getUserId());
		pstmtPreparedStatement.setLong(5, Model.getUserId());
	}

	@Override protected String getUpdateStmtSQLString(){
		StringBuilder			lstrStringBuf;

		lstrStringBuf = new StringBuilder();

		lstrStringBuf.append(" UPDATE XP_DIMENSION_PARAMETERS       ");
		lstrStringBuf.append(" SET                                        ");
		lstrStringBuf.append(" DIMENSION_ID=?,   ");
		lstrStringBuf.append(" PARAMETER_NAME=?,   ");
		lstrStringBuf.append(" PARAMETER_TYPE=?,   ");
		lstrStringBuf.append(" LAST_UPDATE_DATE = " + getDateKeyword() + ", ");
		lstrStringBuf.append(" LAST_UPDATED_BY_AMUID=? ");
		lstrStringBuf.append(" WHERE                                      ");
		lstrStringBuf.append(" 	   PARAMETER_ID  = ?              ");

		return lstrStringBuf.toString();
	}
	
	@Override protected void setUpdateStmtParams(Object pobjChangedObject, PreparedStatement pstmtPreparedStatement) throws SQLException{
		DimensionParameters				lobjDimensionParameters;

		lobjDimensionParameters = (DimensionParameters)pobjChangedObject;

		pstmtPreparedStatement.clearParameters();
		// DIMENSION_ID is rewritten from the parent on each update, so the row follows whichever
		// Dimension is the object's parent at save time.
		pstmtPreparedStatement.setLong(1,lobjDimensionParameters.getParent().getIdAsInt());
		pstmtPreparedStatement.setString(2,lobjDimensionParameters.getParameterName());
		pstmtPreparedStatement.setString(3,lobjDimensionParameters.getParameterType());
		// The updater is at index 4 and PARAMETER_ID at index 5, with the date inlined between the
		// SET fields and the updater.
		pstmtPreparedStatement.setLong(4, Model.getUserId());
		pstmtPreparedStatement.setLong(5, lobjDimensionParameters.getIdAsInt());
	}

	@Override protected String getDeleteStmtSQLString(){
		return "DELETE FROM XP_DIMENSION_PARAMETERS WHERE PARAMETER_ID  = ?";
	}
		
	public void load(Dimension parent)throws MetaException{
		ResultSet						rs;
		// The list is replaced before the try block, so it is empty even if the query then fails.
		parent.setDimensionParameters(new ArrayList<DimensionParameters>());
		rs = null;
		
		try{	
			// Cleared before the select and closed then cleared in finally, so the statement does
			// not outlive this call.
			selectStmt = null;
			
			rs = selectObjects(parent);			
			
			while(rs.next()){
				// Each row passes both the parent object and the stored DIMENSION_ID; the WHERE
				// clause makes that id equal to the parent's id.
				new DimensionParameters(parent, 
						rs.getLong("PARAMETER_ID"),
						rs.getLong("DIMENSION_ID"),
						rs.getString("PARAMETER_NAME"),
						rs.getString("PARAMETER_TYPE") 
						);
			}
		}catch (SQLException e){
			// Failures are not logged here, only wrapped with this class and rethrown; the result
			// set and statement are still closed in finally.
			throw new MetaException(e, this.getClass(), "Error loading dimension parameter details");
		}finally{
			closeRS(rs);
			closeStmt(selectStmt);
			rs = null;
			selectStmt = null;
		}
	}

	@Override protected String getSelectStmtSQLString(){
		StringBuilder			lstrStringBuf;

		lstrStringBuf = new StringBuilder();
		lstrStringBuf.append(" SELECT                                            	        ");
		lstrStringBuf.append("     PARAMETER_ID, DIMENSION_ID,         					");
		lstrStringBuf.append("     PARAMETER_NAME  ,                					");
		lstrStringBuf.append("    PARAMETER_TYPE              					");
		lstrStringBuf.append(" FROM                               						");
		lstrStringBuf.append("      XP_DIMENSION_PARAMETERS   ");
		// Only the parameters of one dimension are read, with no ORDER BY, so their order is
		// whatever the database returns.
		lstrStringBuf.append("     WHERE DIMENSION_ID=?   ");
		return lstrStringBuf.toString();
	}
	
	@Override protected void setSelectStmtParams(Object pobjChangedObject, PreparedStatement pstmtPreparedStatement) throws SQLException{
		Dimension				lobjDimension;
		lobjDimension = (Dimension)pobjChangedObject;
		pstmtPreparedStatement.clearParameters();
		// The one placeholder takes the parent Dimension's id.
		pstmtPreparedStatement.setLong(1, lobjDimension.getIdAsInt());

	}
}
