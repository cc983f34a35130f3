/*
 * Maps SecureDynamicDataSet objects to XS_DYNAMIC_DATASETS rows, giving DbChangeableObject the SQL
 * text and positional bindings for insert, update, delete and select. Datasets are read per
 * SecureRuleSet: the select joins through XS_MRS_DDS_MAP on DDS_ID and filters on
 * MASK_RULE_SET_ID. load then builds one SecureDynamicDataSet per returned row, with the rule set
 * as its parent. Create and update both read the column id through getColumn(), so a dataset needs
 * its column set before it is saved.
 */
package com.vallaza.metastudio.dbobjects.secure;

import com.vallaza.metastudio.dbobjects.DbChangeableObject;
import com.vallaza.metastudio.model.Model;
import com.vallaza.metastudio.model.secure.SecureDynamicDataSet;
import com.vallaza.metastudio.model.secure.SecureRuleSet;
import com.vallaza.metastudio.util.MetaException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class SecureDbDynamicDataSet extends DbChangeableObject {

	@Override
	public String getTableName() {
		return "XS_DYNAMIC_DATASETS";
	}

	@Override
	protected String getIdentityColumnName() {
		return "DDS_ID";
	}
	
	@Override
	protected String getInsertColumnNames() {
		StringBuilder lstrStringBuf = new StringBuilder();
	    lstrStringBuf.append(" DDS_NAME,                  ");
	    lstrStringBuf.append(" DDS_DESC,                  ");
	    lstrStringBuf.append(" ENTITY_TABLE_ID,           ");
	    lstrStringBuf.append(" ENTITY_COLUMN_ID,          ");
	    lstrStringBuf.append(" WHERE_CLAUSE,              ");
	    lstrStringBuf.append(" CREATION_DATE,             ");
	    lstrStringBuf.append(" CREATED_BY_AMUID,          ");
	    lstrStringBuf.append(" LAST_UPDATE_DATE,          ");
	    // The update-user column here is spelled LAST_UPDATE_BY_AMUID, and the same spelling is
	    // used in the update and select below. Renaming it means changing all three.
	    lstrStringBuf.append(" LAST_UPDATE_BY_AMUID      ");
	 	return lstrStringBuf.toString();
	}
	
	@Override
	protected String getInsertValues() {
		// Nine columns take seven placeholders because both date columns use getDateKeyword. That
		// puts parameter six on CREATED_BY_AMUID and parameter seven on LAST_UPDATE_BY_AMUID.
		return " ?, ?, ?, ?, ?, "+ getDateKeyword() +", ?, "+ getDateKeyword() +", ? ";	
	}
	
	@Override
	protected void setCreateStmtParams(Object object, PreparedStatement stmt) throws SQLException {
		  SecureDynamicDataSet lobjDDS = (SecureDynamicDataSet) object;
		  stmt.clearParameters();
		  stmt.setString(1, lobjDDS.getName());
		  stmt.setString(2, lobjDDS.getDescription());
		  stmt.setLong(3, lobjDDS.getMetaTableId());
		  // ENTITY_TABLE_ID comes from a stored table id, but ENTITY_COLUMN_ID is read from the
		  // column object, so getColumn() must be non-null here.
		  stmt.setLong(4, lobjDDS.getColumn().getIdAsInt());
		  stmt.setString(5, lobjDDS.getWhereClause());
		  // Both audit user columns receive the current Model user id on insert.
		  stmt.setLong(6, Model.getUserId());
		  stmt.setLong(7, Model.getUserId());
	}

	@Override
	protected String getUpdateStmtSQLString() {
		StringBuilder lstrStringBuf = new StringBuilder();
		lstrStringBuf.append(" UPDATE XS_DYNAMIC_DATASETS                 ");
		lstrStringBuf.append(" SET                                ");
		lstrStringBuf.append("     DDS_NAME = ?,               ");
		lstrStringBuf.append("     DDS_DESC = ?,               ");
		lstrStringBuf.append("     ENTITY_TABLE_ID = ?,   ");
		lstrStringBuf.append("     ENTITY_COLUMN_ID = ?,            ");
		lstrStringBuf.append(" \t   WHERE_CLAUSE = ?, ");
		lstrStringBuf.append("     LAST_UPDATE_DATE = "+ getDateKeyword() +", ");
		lstrStringBuf.append("     LAST_UPDATE_BY_AMUID = ?      ");
		lstrStringBuf.append(" WHERE                              ");
		// The update binds seven parameters: five data columns, the updating user, then DDS_ID
		// here. CREATION_DATE and CREATED_BY_AMUID are left as inserted.
		lstrStringBuf.append("     DDS_ID = ?                  ");
		return lstrStringBuf.toString();
	}
	
	@Override
	protected void setUpdateStmtParams(Object object, PreparedStatement stmt) throws SQLException {
		SecureDynamicDataSet lobjDDS = (SecureDynamicDataSet) object;
		stmt.clearParameters();
		stmt.setString(1, lobjDDS.getName());
		stmt.setString(2, lobjDDS.getDescription());
		stmt.setLong(3, lobjDDS.getMetaTableId());
		stmt.setLong(4, lobjDDS.getColumn().getIdAsInt());
		stmt.setString(5, lobjDDS.getWhereClause());
		stmt.setInt(6, Model.getUserId().intValue());
		// The dataset's own id fills the WHERE placeholder, so it must already hold the id
		// assigned at insert.
		stmt.setLong(7, lobjDDS.getIdAsInt());
	}

	@Override
	protected String getDeleteStmtSQLString() {
		return "DELETE FROM XS_DYNAMIC_DATASETS WHERE DDS_ID = ?";
	}
	
	@Override
	protected String getSelectStmtSQLString() {
		 StringBuilder lstrStringBuf = new StringBuilder();
		lstrStringBuf.append(" SELECT                       ");
	    lstrStringBuf.append("   XS_DYNAMIC_DATASETS.DDS_ID,                 ");
	    lstrStringBuf.append("   XS_DYNAMIC_DATASETS.DDS_NAME,               ");
	    lstrStringBuf.append("   XS_DYNAMIC_DATASETS.DDS_DESC,               ");
	    lstrStringBuf.append("   XS_DYNAMIC_DATASETS.ENTITY_TABLE_ID,   ");
	    lstrStringBuf.append("   XS_DYNAMIC_DATASETS.ENTITY_COLUMN_ID,            ");
	    lstrStringBuf.append("   XS_DYNAMIC_DATASETS.WHERE_CLAUSE,  ");
	    lstrStringBuf.append("   XS_DYNAMIC_DATASETS.CREATION_DATE,             ");
	    lstrStringBuf.append("   XS_DYNAMIC_DATASETS.CREATED_BY_AMUID,          ");
	    lstrStringBuf.append("   XS_DYNAMIC_DATASETS.LAST_UPDATE_DATE,          ");
	    lstrStringBuf.append("   XS_DYNAMIC_DATASETS.LAST_UPDATE_BY_AMUID     ");
		lstrStringBuf.append(" FROM                         ");
		lstrStringBuf.append("   XS_DYNAMIC_DATASETS,                ");
		lstrStringBuf.append("   XS_MRS_DDS_MAP                ");
		lstrStringBuf.append(" WHERE                        ");
		lstrStringBuf.append("   XS_DYNAMIC_DATASETS.DDS_ID =  XS_MRS_DDS_MAP.DDS_ID AND        ");
	    // Only datasets with a map row for the given MASK_RULE_SET_ID are returned. A dataset with
	    // two map rows for the same rule set would appear twice. Results are sorted by DDS_NAME,
	    // so load builds them in name order.
	    lstrStringBuf.append("   XS_MRS_DDS_MAP.MASK_RULE_SET_ID = ?         ");
		lstrStringBuf.append(" ORDER BY                     ");
	    lstrStringBuf.append("   XS_DYNAMIC_DATASETS.DDS_NAME                ");
	return 	lstrStringBuf.toString();
   } 

  public void load(SecureRuleSet secureObj) throws MetaException {
	ResultSet rs = null;
	try
	{
		// No list on the rule set is reset here, and each constructed dataset is not kept by this
		// method; it only receives the rule set as its parent. The audit columns are selected but
		// not read.
		rs = selectObjects(secureObj);			
		while (rs.next()){
				new SecureDynamicDataSet(secureObj, rs.getLong("DDS_ID"),
					rs.getString("DDS_NAME"),
					rs.getString("DDS_DESC"),
					rs.getLong("ENTITY_TABLE_ID"),
					rs.getLong("ENTITY_COLUMN_ID"),
					rs.getString("WHERE_CLAUSE"));
			}
		}
		catch (SQLException e)
		{
     		// Only SQLException is wrapped into MetaException. The finally block closes the result
     		// set whether reading succeeds or fails.
     		throw new MetaException(e, getClass(), "Error loading dynamic datasets");
		}
		finally {
			closeRS(rs);
		}
	}
}
