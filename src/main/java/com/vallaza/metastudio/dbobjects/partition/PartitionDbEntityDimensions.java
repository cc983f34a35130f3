/*
 * Persists a partition entity's dimension rules in XP_ENTITY_DIMENSION_RULES through the
 * DbChangeableObject base class, which executes the SQL that these overrides supply. Each insert,
 * update and delete string is paired with a setter whose placeholder positions must match it. load
 * replaces the entity's dimension list and creates one PartitionEntityDimensions per row. Those
 * rows come from a grouped select that joins the dimension definition and its parameters, so each
 * rule arrives with its dimension name, data type and a parameter summary.
 */
package com.vallaza.metastudio.dbobjects.partition;

import com.vallaza.metastudio.dbobjects.DbChangeableObject;
import com.vallaza.metastudio.model.Model;
import com.vallaza.metastudio.model.partition.PartitionEntity;
import com.vallaza.metastudio.model.partition.PartitionEntityDimensions;
import com.vallaza.metastudio.util.MetaException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class PartitionDbEntityDimensions extends DbChangeableObject 
{
	PreparedStatement  selectEntityStmt = null;
	
	@Override
	public String getTableName() {
		return "XP_ENTITY_DIMENSION_RULES";
		
	}
	@Override
	protected String getIdentityColumnName() {
		// Identity column of a dimension rule, matched by the WHERE in update and delete.
		return "DRIVING_DIMENSION_RULE_ID";
	}
	@Override
	protected String getInsertColumnNames() {
		
		System.out.println("INSERTING DIMENSIONS");
		StringBuilder lstrStringBuf = new StringBuilder();
		
		/*
		 * create the column list of the INSERT statement 
		 * 
		 */
		
		lstrStringBuf.append(" ENTITY_ID,         ");
		lstrStringBuf.append(" DRIVING_ENTITY_TABLE_ID,         ");
		lstrStringBuf.append(" DIMENSION_ID,   ");
		lstrStringBuf.append(" DIMENSION_RULE,   ");
		lstrStringBuf.append(" DIMENSION_RULE_NAME,   ");
		lstrStringBuf.append(" \"SEQUENCE\",   ");
		lstrStringBuf.append(" CREATION_DATE,        ");
		lstrStringBuf.append(" CREATED_BY_AMUID,     ");
		lstrStringBuf.append(" LAST_UPDATE_DATE,     ");
		lstrStringBuf.append(" LAST_UPDATED_BY_AMUID");

		return lstrStringBuf.toString();
	}
	
	
	protected String getInsertValues() {
		// Eight placeholders for ten columns; the two date columns take getDateKeyword() text and
		// are not bound.
		return " ?, ?, ?, ?, ?, ?, "+getDateKeyword()+", ?, "+getDateKeyword()+",? ";
	}
	
	/**
	 * Binds in insert column order: parent entity id, driving table id, dimension id, rule, rule
	 * name and order, then the current user twice for creator and last updater.
	 */
	protected void setCreateStmtParams(Object object, PreparedStatement stmt) throws SQLException {
		
		PartitionEntityDimensions lobjPartitionEntityDimension = (PartitionEntityDimensions) object;

		// Clear previous parameters and set new ones
		// for the entity dimension.
		//
		stmt.clearParameters();

		stmt.setLong(1, lobjPartitionEntityDimension.getParentPartitionEntity()
				.getIdAsInt());
		stmt.setLong(2, lobjPartitionEntityDimension.getEntityTableId());
		stmt.setLong(3, lobjPartitionEntityDimension.getDimensionId());
		stmt.setString(4, lobjPartitionEntityDimension.getDimensionRule());
		stmt.setString(5, lobjPartitionEntityDimension.getDimensionRuleName());
		stmt.setLong(6, lobjPartitionEntityDimension.getOrder());
		stmt.setLong(7, Model.getUserId());
		stmt.setLong(8, Model.getUserId());
	}
	
	/**
	 * Here the SET order matches the insert column list, so positions 1 to 6 bind the same values
	 * as in setCreateStmtParams.
	 */
	protected String getUpdateStmtSQLString() {
		
		System.out.println("UPDATING DIMENSIONS");
		
		StringBuilder lstrStringBuf = new StringBuilder();
		
		lstrStringBuf.append(" UPDATE XP_ENTITY_DIMENSION_RULES        ");
		lstrStringBuf.append(" SET                                        ");
		lstrStringBuf.append(" \t   ENTITY_ID = ?,                         ");
		lstrStringBuf.append(" \t   DRIVING_ENTITY_TABLE_ID = ?,                 ");
		lstrStringBuf.append(" \t   DIMENSION_ID = ?,         ");
		lstrStringBuf.append(" \t   DIMENSION_RULE = ?,       ");
		lstrStringBuf.append(" \t   DIMENSION_RULE_NAME = ?,       ");
		lstrStringBuf.append(" \t   \"SEQUENCE\" = ?,       ");
		lstrStringBuf.append(" \t   LAST_UPDATE_DATE = "+getDateKeyword()+", ");
		lstrStringBuf.append(" \t   LAST_UPDATED_BY_AMUID = ?              ");
		lstrStringBuf.append(" WHERE                                      ");
		lstrStringBuf.append(" \t   DRIVING_DIMENSION_RULE_ID  = ?              ");
		
		return lstrStringBuf.toString();
	}
	
	/**
	 * Position 7 is the last-updated-by user and position 8 the rule's own id for the WHERE
	 * clause.
	 */
	protected void  setUpdateStmtParams(Object object, PreparedStatement stmt) throws SQLException {
		
		PartitionEntityDimensions lobjPartitionEntityDimension  = (PartitionEntityDimensions) object;
		
		// Clear previous parameters and set new ones
		// for the entity dimension.
		//
		stmt.clearParameters();

		stmt.setLong(1, lobjPartitionEntityDimension.getParentPartitionEntity()
				.getIdAsInt());
		stmt.setLong(2, lobjPartitionEntityDimension.getEntityTableId());
		stmt.setLong(3, lobjPartitionEntityDimension.getDimensionId());
		stmt.setString(4, lobjPartitionEntityDimension.getDimensionRule());
		stmt.setString(5, lobjPartitionEntityDimension.getDimensionRuleName());
		stmt.setLong(6, lobjPartitionEntityDimension.getOrder());
		stmt.setLong(7, Model.getUserId());
		stmt.setLong(8, lobjPartitionEntityDimension.getIdAsInt());

	}
	
	
	/**
	 * The single placeholder is the rule's DRIVING_DIMENSION_RULE_ID.
	 */
	protected String getDeleteStmtSQLString() {
		
		return "DELETE FROM XP_ENTITY_DIMENSION_RULES WHERE DRIVING_DIMENSION_RULE_ID  = ?";
		
	}
	public void load(
			PartitionEntity parentPartitionEntity)
			throws MetaException {

		// Resets the dimension list to empty before reading, so repeated loads start fresh.
		parentPartitionEntity.setPartitionEntityDimensions(new ArrayList() );
		
		ResultSet rs = null;
        
		try {
			
			// Clears the inherited select statement field before selectObjects runs for this
			// entity.
			selectStmt=null;
			
			rs = selectObjects(parentPartitionEntity);

			while (rs.next()) {
				
				// One object per grouped row. DIMENSION_PARAMETERS is the aggregated text from the
				// select, and DRIVING_ENTITY_TABLE_ID is read straight from B. The constructed
				// object is not kept in this method.
				new PartitionEntityDimensions(
											parentPartitionEntity, 
											rs.getLong("DRIVING_DIMENSION_RULE_ID"),
											rs.getString("META_TABLE_ALIAS"),
											rs.getString("DIMENSION_NAME"),
											rs.getString("DATA_TYPE"), 
											rs.getString("DIMENSION_PARAMETERS"), 
											rs.getInt("SEQUENCE"),
											rs.getString("DIMENSION_RULE"),
											rs.getString("DIMENSION_RULE_NAME"),
											rs.getLong("DRIVING_ENTITY_TABLE_ID"));
				
			}
			
			
		} catch (SQLException e) {					
			// Only SQLException is caught and wrapped here; other exceptions pass out of load
			// unchanged.
			throw new MetaException(e, getClass(), "Error loading entity dimension tables");
			
		}//end try
        finally
        {
        	// Closes the result set whether reading succeeded or failed.
        	closeRS(rs);
        }
		
	}//end load(PartitionEntity parentPartitionEntity)
	
	protected String getSelectStmtSQLString() {
		StringBuilder lstrStringBuf = new StringBuilder();

		// DIMENSION_PARAMETERS is aggregated over XP_DIMENSION_PARAMETERS. For a RANGE dimension
		// with parameters P1, P2 and P3 it gives P1,P3; for any other type it gives P1.
		lstrStringBuf.append("SELECT A.DIMENSION_TYPE,A.DATA_TYPE,B.DRIVING_DIMENSION_RULE_ID,XET.META_TABLE_ALIAS, A.DIMENSION_ID,A.DIMENSION_NAME, B.DIMENSION_RULE_NAME, B.DRIVING_ENTITY_TABLE_ID, ");
		// RANGE dimensions report their lowest and highest parameter, others a single one
		lstrStringBuf.append(" CASE  WHEN A.DIMENSION_TYPE IN ('RANGE')   THEN  MIN(C.PARAMETER_NAME)||','||MAX(C.PARAMETER_NAME) ELSE  MIN(C.PARAMETER_NAME)  END DIMENSION_PARAMETERS  , B.DIMENSION_RULE, B.\"SEQUENCE\"  ");
		
		// Inner joins throughout, so a dimension with no XP_DIMENSION_PARAMETERS row yields no
		// rule row at all.
		lstrStringBuf.append("FROM XP_DIMENSIONS A , XP_ENTITY_DIMENSION_RULES B, XP_DIMENSION_PARAMETERS C,XP_ENTITY_TABLES XET, AM_META_TABLES AMT   ");
		lstrStringBuf.append("WHERE A.DIMENSION_ID = C.DIMENSION_ID AND A.DIMENSION_ID = B.DIMENSION_ID AND  B.ENTITY_ID=XET.ENTITY_ID AND XET.META_TABLE_ID = AMT.META_TABLE_ID AND B.DRIVING_ENTITY_TABLE_ID=XET.ENTITY_TABLE_ID ");
		lstrStringBuf.append("AND XET.META_TABLE_ID  IN  (SELECT E.DRIVING_META_TABLE_ID FROM XP_ENTITIES E WHERE E.ENTITY_ID=? UNION SELECT XEDTE.META_TABLE_ID       FROM XP_ENTITY_DRIVING_TABLES_EXT XEDTE WHERE ENTITY_ID=?)");
		// Grouping on every non-aggregated column, including the rule id, gives one row per
		// dimension rule while MIN and MAX collapse its parameters.
		lstrStringBuf.append("AND B.ENTITY_ID = ? GROUP BY B.\"SEQUENCE\",XET.META_TABLE_ALIAS,B.DRIVING_DIMENSION_RULE_ID,A.DIMENSION_ID,A.DIMENSION_NAME, B.DIMENSION_RULE, A.DATA_TYPE, A.DIMENSION_TYPE,B.DIMENSION_RULE_NAME , B.DRIVING_ENTITY_TABLE_ID ");
		
		return lstrStringBuf.toString();
	}
	
	/**
	 * The three placeholders are the two subquery ENTITY_IDs and then B.ENTITY_ID; all bind the
	 * same entity id, so their order does not matter.
	 */
	protected void setSelectStmtParams(Object object, PreparedStatement stmt) throws SQLException {
		
		PartitionEntity lobjEntityDimension = (PartitionEntity) object;

		// Clear previous parameters and set new ones
        //
        stmt.clearParameters();
       
        stmt.setLong(1, lobjEntityDimension.getIdAsInt());
        stmt.setLong(2, lobjEntityDimension.getIdAsInt());
        stmt.setLong(3, lobjEntityDimension.getIdAsInt());
			
	}//end setSelectStmtParams(Object object,PreparedStatement stmt)

	
}//end class
