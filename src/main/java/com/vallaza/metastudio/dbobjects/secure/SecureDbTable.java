/*
 * Maps the tables of a secure entity to XS_ENTITY_TABLES, where ENTITY_TABLE_ID holds the meta
 * table's own id and a row is located by that id together with ENTITY_ID. Insert, update and
 * delete bind ids taken from a SecureTable's meta table and its entity or parent. The select
 * instead reads AM_META_TABLES, returning each meta table that the entity's mask rules or their
 * cascades reference. load runs that select and creates one SecureTable per returned row.
 */
package com.vallaza.metastudio.dbobjects.secure;

import com.vallaza.metastudio.dbobjects.DbChangeableObject;
import com.vallaza.metastudio.model.Model;
import com.vallaza.metastudio.model.ModelObject;
import com.vallaza.metastudio.model.secure.SecureTable;
import com.vallaza.metastudio.model.secure.SecureTablesObject;
import com.vallaza.metastudio.util.MetaException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

//------------------------------------------------------------
public class SecureDbTable extends DbChangeableObject {

  //------------------------------------------------------------
  public SecureDbTable() {
  }

  //------------------------------------------------------------
  public String getTableName() {
    return "XS_ENTITY_TABLES";
  }

  //------------------------------------------------------------
  protected String getIdentityColumnName() {
    // No generated key column; the row key is the pair ENTITY_TABLE_ID and ENTITY_ID.
    return null;
  }

  //------------------------------------------------------------
  protected String getInsertColumnNames() {
    StringBuilder lstrStringBuf;

    lstrStringBuf = new StringBuilder();
    lstrStringBuf.append(" ENTITY_TABLE_ID,           ");
    lstrStringBuf.append(" TABLE_NAME,                ");
    lstrStringBuf.append(" ENTITY_ID,                 ");
    lstrStringBuf.append(" CREATION_DATE,             ");
    lstrStringBuf.append(" CREATED_BY_AMUID,          ");
    lstrStringBuf.append(" LAST_UPDATE_DATE,          ");
    lstrStringBuf.append(" LAST_UPDATE_BY_AMUID      ");
    return lstrStringBuf.toString();
  }

  //------------------------------------------------------------
  protected String getInsertValues() {

    // The two dates are inline, leaving five placeholders: meta table id, table name, entity id,
    // creator and updater.
    return "?, ?, ?, " + getDateKeyword() + ", ?, " + getDateKeyword() + ", ? ";

  }

  //------------------------------------------------------------
  protected void setCreateStmtParams(Object inObject, PreparedStatement inStmt) throws SQLException {

    SecureTable lobjTable = (SecureTable)inObject;

    inStmt.clearParameters();
    
    // ENTITY_TABLE_ID is not generated; it copies the meta table's id, and TABLE_NAME copies the
    // meta table's name.
    inStmt.setLong(1, lobjTable.getMetaTable().getIdAsInt());
    inStmt.setString(2, lobjTable.getMetaTable().getName());
    inStmt.setLong(3, lobjTable.getSecureEntity().getIdAsInt());
    inStmt.setLong(4, Model.getUserId());
    inStmt.setLong(5,  Model.getUserId());
  }

  //------------------------------------------------------------
  protected String getUpdateStmtSQLString() {
    StringBuilder lstrStringBuf;

    lstrStringBuf = new StringBuilder();
    lstrStringBuf.append(" UPDATE XS_ENTITY_TABLES                          ");
    lstrStringBuf.append(" SET                                              ");
    lstrStringBuf.append("     ENTITY_TABLE_ID = ?,                         ");
    lstrStringBuf.append("     TABLE_NAME = ?,                              ");
    lstrStringBuf.append("     ENTITY_ID = ?,                               ");
    lstrStringBuf.append("     LAST_UPDATE_DATE = " + getDateKeyword() + ", ");
    lstrStringBuf.append("     LAST_UPDATE_BY_AMUID = ?                     ");
    lstrStringBuf.append(" WHERE                                            ");
    lstrStringBuf.append("     ENTITY_TABLE_ID = ? AND                      ");
    lstrStringBuf.append("     ENTITY_ID = ?                                ");

    return lstrStringBuf.toString();
  }

  //------------------------------------------------------------
  protected void setUpdateStmtParams(Object inObject, PreparedStatement inStmt) throws SQLException {
    SecureTable lobjTable = (SecureTable)inObject;

    inStmt.clearParameters();

    // The first three parameters rewrite the key and name columns. Parameters 5 and 6 then locate
    // the row by meta table id and parent id, so the SET writes back the same ids the WHERE clause
    // matches on.
    inStmt.setLong(1, lobjTable.getMetaTable().getIdAsInt());
    inStmt.setString(2, lobjTable.getMetaTable().getName());
    inStmt.setLong(3, lobjTable.getParent().getIdAsInt());
    inStmt.setLong(4, Model.getUserId());
    inStmt.setLong(5, lobjTable.getMetaTable().getIdAsInt());
    inStmt.setLong(6, lobjTable.getParent().getIdAsInt());
  }

  //------------------------------------------------------------
  protected String getDeleteStmtSQLString() {
    return "DELETE FROM XS_ENTITY_TABLES WHERE ENTITY_TABLE_ID = ? AND ENTITY_ID = ?";
  }

  //------------------------------------------------------------
  protected void setDeleteStmtParams(Object inObject, PreparedStatement inStmt) throws SQLException {
    inStmt.clearParameters();
    // The key pair is the meta table id and the parent's id; the second cast to ModelObject is
    // used to reach getParent.
    inStmt.setLong(1, ((SecureTable) inObject).getMetaTable().getIdAsInt());
    inStmt.setLong(2, ((ModelObject) inObject).getParent().getIdAsInt());
}

  //------------------------------------------------------------
  protected String getSelectStmtSQLString() {
    StringBuilder lstrStringBuf;

    lstrStringBuf = new StringBuilder();
    lstrStringBuf.append(" SELECT                       ");
    lstrStringBuf.append("   META_TABLE_ID, META_TABLE_NAME,  ");
    lstrStringBuf.append("   META_SCHEMA_ID, PRODUCT_FAMILY_VERSION_ID");
    // The IN subquery unions two sources: tables reached through cascades of the entity's rules,
    // and tables the rules reference directly. A table used both ways is still returned once.
    lstrStringBuf.append(" FROM  AM_META_TABLES WHERE  ");
    lstrStringBuf.append("   META_TABLE_ID IN  (       ");
    lstrStringBuf.append(" SELECT cas.META_TABLE_ID from XS_MASK_CASCADES cas, XS_MASK_RULES rul,  ");
    lstrStringBuf.append("    XS_MASK_RULE_SETS rsets, XS_ENTITIES ent ");
    lstrStringBuf.append("    WHERE ent.ENTITY_ID=? AND ent.ENTITY_ID= rsets.ENTITY_ID AND ");
    lstrStringBuf.append("    rsets.MASK_RULE_SET_ID = rul.MASK_RULE_SET_ID AND  ");
    lstrStringBuf.append("    rul.MASK_RULE_ID = cas.MASK_RULE_ID      UNION   ");
    lstrStringBuf.append(" SELECT rul.META_TABLE_ID from XS_MASK_RULES rul,   ");
    lstrStringBuf.append("    XS_MASK_RULE_SETS rsets, XS_ENTITIES ent  ");
    lstrStringBuf.append("    WHERE ent.ENTITY_ID= ? AND ent.ENTITY_ID= rsets.ENTITY_ID AND ");
    lstrStringBuf.append("    rsets.MASK_RULE_SET_ID = rul.MASK_RULE_SET_ID ) ");
    lstrStringBuf.append(" ORDER BY                     ");
    lstrStringBuf.append("   META_TABLE_NAME                ");
    return lstrStringBuf.toString();
  }
  
  //------------------------------------------------------------
  protected void setSelectStmtParams(Object inObject, PreparedStatement inStmt) throws SQLException {
    inStmt.clearParameters();
    // The query has one entity-id placeholder in each UNION branch, and both receive the same id.
    inStmt.setLong(1, ((ModelObject) inObject).getIdAsInt());
    inStmt.setLong(2, ((ModelObject) inObject).getIdAsInt());
  }


  //====================================================================
  public void load(SecureTablesObject inTables) throws MetaException {

    inTables.setSecureTables(new ArrayList()); //list of the table objects loaded from db through the standard interfaces
    
    ResultSet     lrsTables = null;

    try {

    	lrsTables  = selectObjects( inTables);

         while (lrsTables.next()) {
        	 // Each row, taken in table name order, becomes a SecureTable built from the meta
        	 // table id and schema id and handed the parent object.
        	 new SecureTable(inTables, lrsTables.getLong("META_TABLE_ID"), lrsTables.getLong("META_SCHEMA_ID"));
         }
    }
    catch (SQLException ex) {
        throw new MetaException (ex, this.getClass(), "Error loading tables");
    }
    finally {
        // The finally block closes the result set even when reading rows throws.
        closeRS(lrsTables);
    }
  }
}
