/*
 * Maps links between a mask rule set and a dynamic data set to rows of XS_MRS_DDS_MAP, a
 * two-column table whose rows are identified by the DDS_ID and MASK_RULE_SET_ID pair. Only insert
 * and delete carry real SQL. Update and select return empty strings, while updateObject and load
 * have empty bodies, so through this class a link can only be added or removed.
 */
package com.vallaza.metastudio.dbobjects.secure;

import com.vallaza.metastudio.dbobjects.DbChangeableObject;
import com.vallaza.metastudio.model.secure.SecureRuleSet;
import com.vallaza.metastudio.model.secure.SecureRuleSetDDSMap;
import com.vallaza.metastudio.util.MetaException;

import java.sql.PreparedStatement;
import java.sql.SQLException;

//------------------------------------------------------------
public class SecureDbRuleSetDDSMap extends DbChangeableObject {

  //------------------------------------------------------------
  public SecureDbRuleSetDDSMap() {
  }

  //------------------------------------------------------------
  public String getTableName() {
    return "XS_MRS_DDS_MAP";
  }

  //------------------------------------------------------------
  protected String getIdentityColumnName() {
    // There is no generated key column. A row is identified solely by its data set id and rule set
    // id pair.
    return null;
  }

  //------------------------------------------------------------
  protected String getInsertColumnNames() {
    StringBuilder lstrStringBuf;

    lstrStringBuf = new StringBuilder();
    lstrStringBuf.append(" DDS_ID,            ");
    lstrStringBuf.append(" MASK_RULE_SET_ID            ");
    return lstrStringBuf.toString();
  }

  //------------------------------------------------------------
  protected String getInsertValues() {

    // Two placeholders, matching the two insert columns in order.
    return " ?, ?";

  }

  //------------------------------------------------------------
  protected void setCreateStmtParams(Object inObject, PreparedStatement inStmt) throws SQLException {

    SecureRuleSetDDSMap lobjMap = (SecureRuleSetDDSMap)inObject;
    
    inStmt.clearParameters();
    
    inStmt.setLong(1, lobjMap.getSecureDynamicDataSet().getIdAsInt());
    // The rule set id comes from the map's parent, and the data set id comes from its dynamic data
    // set; the order matches DDS_ID, MASK_RULE_SET_ID.
    inStmt.setLong(2, lobjMap.getParent().getIdAsInt());
  }

  //------------------------------------------------------------
  protected String getUpdateStmtSQLString() {
	    return "";
  }
  
  //------------------------------------------------------------
  protected void setUpdateStmtParams(Object inObject, PreparedStatement inStmt) throws SQLException {
    
  }

  /**
   * Relates do not get updated.
   */
  public void updateObject(Object inObject) throws MetaException {
  }

  //------------------------------------------------------------
  protected String getDeleteStmtSQLString() {
	  // Both key columns are required, so a delete removes at most the one link for that data set
	  // and rule set pair.
	  return "DELETE FROM XS_MRS_DDS_MAP WHERE DDS_ID = ? AND MASK_RULE_SET_ID = ?";
  }

  //------------------------------------------------------------
  protected void setDeleteStmtParams(Object inObject, PreparedStatement inStmt) throws SQLException {

	SecureRuleSetDDSMap lobjMap = (SecureRuleSetDDSMap)inObject;
    
    inStmt.clearParameters();
    
    inStmt.setLong(1, lobjMap.getSecureDynamicDataSet().getIdAsInt());
    // Binds the same pair in the same order as setCreateStmtParams, so deleting a map object
    // targets the row that creating it inserted.
    inStmt.setLong(2, lobjMap.getParent().getIdAsInt());
  }

  /**
   * This db object does not support select statements.
   */
  protected String getSelectStmtSQLString() {
    return "";
  }




  /**
   * No Implementation
   */
  public void load(SecureRuleSet inDynamicObjectSet) throws MetaException {

  }


}
