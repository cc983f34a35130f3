/*
 * Maps Dimension objects to rows of XP_DIMENSIONS through the positional SQL hooks of
 * DbChangeableObject, and loads them under a PartitionDimensionProduct. Insert and update bind
 * five descriptive columns plus the current Model user, with dates written as the database
 * keyword. load first replaces the product's dimension list with an empty one, then reads the
 * whole table ordered by name and builds a Dimension per row with the product as parent. The
 * inherited selectStmt is cleared before the query and closed and cleared after it, so each load
 * ends holding no statement.
 */
package com.vallaza.metastudio.dbobjects.partition;

import com.vallaza.metastudio.dbobjects.DbChangeableObject;
import com.vallaza.metastudio.model.Model;
import com.vallaza.metastudio.model.PartitionDimensionProduct;
import com.vallaza.metastudio.model.partition.Dimension;
import com.vallaza.metastudio.util.MetaException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class DbDimension extends DbChangeableObject{
	PreparedStatement selectEntityStmt 		= null;
	@Override public String getTableName(){
		return "XP_DIMENSIONS";
	}

	@Override protected String getIdentityColumnName(){
		return "DIMENSION_ID";
	}

	@Override protected String getInsertColumnNames(){
		// Prints a trace line to standard output each time the insert column list is built.
		System.out.println("INSERTING DB DIMENSION");
		StringBuilder			lstrStringBuf;
		lstrStringBuf = new StringBuilder();
		lstrStringBuf.append(" DIMENSION_NAME,   ");
		lstrStringBuf.append(" DIMENSION_DESC,   ");
		lstrStringBuf.append(" DIMENSION_TYPE,   ");
		lstrStringBuf.append(" DATA_TYPE,   ");
		lstrStringBuf.append(" DIM_COLUMN_NAME, ");
		lstrStringBuf.append(" CREATION_DATE,        ");
		lstrStringBuf.append(" CREATED_BY_AMUID,     ");
		lstrStringBuf.append(" LAST_UPDATE_DATE,     ");
		lstrStringBuf.append(" LAST_UPDATED_BY_AMUID");

		return lstrStringBuf.toString();
	}
	
	@Override protected String getInsertValues(){
		// Seven placeholders in column order: name, description, dimension type, data type, column
		// name, creator and last updater; the two date columns are inline keywords.
		return "  ?, ?, ?, ?, ?, " + getDateKeyword() + ", ?, " + getDateKeyword() + ",? ";
	}

	@Override protected void setCreateStmtParams(Object pobjNewObject, PreparedStatement pstmtPreparedStatement) throws SQLException{
		Dimension				lobjDimension;

		lobjDimension = (Dimension)pobjNewObject;

		pstmtPreparedStatement.clearParameters();

		pstmtPreparedStatement.setString(1,lobjDimension.getDimensionName());
		pstmtPreparedStatement.setString(2,lobjDimension.getDescription());
		pstmtPreparedStatement.setString(3,lobjDimension.getDimensionType());
		pstmtPreparedStatement.setString(4,lobjDimension.getDataType());
		pstmtPreparedStatement.setString(5,lobjDimension.getDimensionColumnName());		
		pstmtPreparedStatement.setLong(6, Model.getUserId());
		pstmtPreparedStatement.setLong(7, Model.getUserId());
	}

	@Override protected String getUpdateStmtSQLString(){
		System.out.println("UPDATING DB DIMENSION");
		StringBuilder			lstrStringBuf;

		lstrStringBuf = new StringBuilder();

		lstrStringBuf.append(" UPDATE XP_DIMENSIONS       ");
		lstrStringBuf.append(" SET                                        ");
		lstrStringBuf.append(" DIMENSION_NAME =?,   ");
		lstrStringBuf.append(" DIMENSION_DESC =?,   ");
		lstrStringBuf.append(" DIMENSION_TYPE =?,   ");
		lstrStringBuf.append(" DATA_TYPE =?,   ");
		lstrStringBuf.append(" DIM_COLUMN_NAME=?, ");
		// The date keyword comes before the updater here, so the updater is placeholder 6 and
		// DIMENSION_ID in the WHERE clause is placeholder 7.
		lstrStringBuf.append(" LAST_UPDATE_DATE = " + getDateKeyword() + ", ");
		lstrStringBuf.append(" LAST_UPDATED_BY_AMUID =? ");
		lstrStringBuf.append(" WHERE                                      ");
		lstrStringBuf.append(" 	   DIMENSION_ID  = ?              ");

		return lstrStringBuf.toString();
	}
	
	@Override protected void setUpdateStmtParams(Object pobjChangedObject, PreparedStatement pstmtPreparedStatement) throws SQLException{
		Dimension				lobjDimension;

		lobjDimension = (Dimension)pobjChangedObject;

		pstmtPreparedStatement.clearParameters();
		pstmtPreparedStatement.setString(1,lobjDimension.getDimensionName());
		pstmtPreparedStatement.setString(2,lobjDimension.getDescription());
		pstmtPreparedStatement.setString(3,lobjDimension.getDimensionType());
		pstmtPreparedStatement.setString(4,lobjDimension.getDataType());
		
		pstmtPreparedStatement.setString(5,lobjDimension.getDimensionColumnName());
		pstmtPreparedStatement.setLong(6, Model.getUserId());
		pstmtPreparedStatement.setLong(7, lobjDimension.getIdAsInt());
	}

	@Override protected String getDeleteStmtSQLString(){
		return "DELETE FROM XP_DIMENSIONS WHERE DIMENSION_ID  = ?";
	}
		
	public void load(PartitionDimensionProduct parentProduct)throws MetaException{
		ResultSet						rs;
		// Resets the product's dimensions to a new empty list before any row is read; this happens
		// even when the query then fails, since it sits outside the try block.
		parentProduct.setDimensions(new ArrayList<Dimension>());
		rs = null;
		
		try{	
			// The inherited statement field is cleared before selectObjects, and finally closes
			// and clears it again, so it does not outlive this call.
			selectStmt = null;
			
			rs = selectObjects(parentProduct);			
			
			while(rs.next()){
				// The constructor takes the description after the data type, an order that differs
				// from the insert columns; the product is the parent of every row.
				new Dimension(parentProduct, 
						rs.getLong("DIMENSION_ID"),
						rs.getString("DIMENSION_NAME"),
						rs.getString("DIMENSION_TYPE"), 
						rs.getString("DATA_TYPE"), 
						rs.getString("DIMENSION_DESC"), 
						rs.getString("DIM_COLUMN_NAME"));
			}
		}catch (SQLException e){
			// Unlike the API loaders, the failure is not logged here; it is wrapped with this
			// class for context and rethrown.
			throw new MetaException(e, this.getClass(), "Error loading entity dimension tables");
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
		lstrStringBuf.append("     DIMENSION_ID,         					");
		lstrStringBuf.append("     DIMENSION_NAME,    DIMENSION_DESC,                					");
		lstrStringBuf.append("     DIMENSION_TYPE,            					");
		lstrStringBuf.append("     DATA_TYPE,    					");
		lstrStringBuf.append(" DIM_COLUMN_NAME, ");		
		lstrStringBuf.append("    CREATION_DATE,                					");
		lstrStringBuf.append("     CREATED_BY_AMUID,           						");
		lstrStringBuf.append("     LAST_UPDATE_DATE,          						");
		lstrStringBuf.append("     LAST_UPDATED_BY_AMUID      						");
		lstrStringBuf.append(" FROM                               						");
		// There is no WHERE clause, so every dimension in the table is returned, sorted by name,
		// whatever product is passed to load.
		lstrStringBuf.append("     XP_DIMENSIONS ORDER BY DIMENSION_NAME  ");
		return lstrStringBuf.toString();
	}
	
	@Override protected void setSelectStmtParams(Object pobjChangedObject, PreparedStatement pstmtPreparedStatement) throws SQLException{
		PartitionDimensionProduct				lobjDimension;
		lobjDimension = (PartitionDimensionProduct)pobjChangedObject;
		// The query has no placeholders, so binding consists only of clearing parameters; the cast
		// still throws ClassCastException if the parent is not a PartitionDimensionProduct.
		pstmtPreparedStatement.clearParameters();

	}
}
