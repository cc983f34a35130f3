/*
 * Maps mask rule sets to rows of XS_MASK_RULE_SETS. The SQL builders and their matching parameter
 * setters produce the insert, update, delete and select statements, and each setter binds values
 * in the same order as the placeholders its builder emits. load runs the select for one entity,
 * walks the rows in name order and builds a SecureRuleSet for each row, giving it the parent.
 * deleteRulesetChilds removes the cascade rows under a set's rules. isDeterministicExecuted counts
 * audit rows to decide whether a deterministic rule of the set has run in an EXECUTE job step.
 */
package com.vallaza.metastudio.dbobjects.secure;

import com.vallaza.metastudio.MetaLogging;
import com.vallaza.metastudio.dbobjects.DbChangeableObject;
import com.vallaza.metastudio.model.Model;
import com.vallaza.metastudio.model.secure.SecureRuleSet;
import com.vallaza.metastudio.model.secure.SecureRuleSetsObject;
import com.vallaza.metastudio.util.MetaException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

//------------------------------------------------------------
public class SecureDbRuleSet extends DbChangeableObject {
  /**
   * Deletes cascade rows whose rule belongs to the rule set bound to the single parameter; the
   * subquery only selects rule ids, so the rules themselves are left in place.
   */
  public static  String delCascs = "DELETE FROM XS_MASK_CASCADES WHERE MASK_RULE_ID IN (SELECT MASK_RULE_ID FROM XS_MASK_RULES WHERE MASK_RULE_SET_ID =?)";

 public static String delDefnRsets = "DELETE FROM XS_DEFN_RULE_SETS WHERE RULE_SET_ID =?";

 //------------------------------------------------------------
  public String getTableName() {
    return "XS_MASK_RULE_SETS";
  }

  //------------------------------------------------------------
  protected String getIdentityColumnName() {
    return "MASK_RULE_SET_ID";
  }

  //------------------------------------------------------------
  protected String getInsertColumnNames() {
    StringBuilder lstrStringBuf;

    lstrStringBuf = new StringBuilder();
    lstrStringBuf.append(" MASK_RULE_SET_NAME,        ");
    lstrStringBuf.append(" MASK_RULE_SET_DESC,        ");
    lstrStringBuf.append(" ENTITY_ID,                 ");
    lstrStringBuf.append(" CREATION_DATE,             ");
    lstrStringBuf.append(" CREATED_BY_AMUID,          ");
    lstrStringBuf.append(" LAST_UPDATE_DATE,          ");
    lstrStringBuf.append(" LAST_UPDATE_BY_AMUID,      ");
    lstrStringBuf.append(" PUBLISHED_FLAG             ");
    return lstrStringBuf.toString();
  }

  //------------------------------------------------------------
  protected String getInsertValues() {

    // Both date columns take getDateKeyword() inline, so only six of the eight columns are
    // placeholders, bound in column order: name, description, entity id, creator, updater and
    // publish flag.
    return " ?, ?, ?, " + getDateKeyword() + ", ?, " + getDateKeyword() +
        ", ?, ? ";

  }

  //------------------------------------------------------------
  protected void setCreateStmtParams(Object inObject, PreparedStatement inStmt) throws SQLException {

    SecureRuleSet lobjEntity = (SecureRuleSet)inObject;

    inStmt.clearParameters();

    inStmt.setString(1, lobjEntity.getName());
    inStmt.setString(2, lobjEntity.getDescription());
    inStmt.setLong(3, lobjEntity.getSecureEntity().getIdAsInt());
    // On insert the creator and the last updater are both the current user, so parameters 4 and 5
    // receive the same id.
    inStmt.setLong(4, Model.getUserId());
    inStmt.setLong(5,  Model.getUserId());
    inStmt.setString(6, lobjEntity.getPublish());
  }

  //------------------------------------------------------------
  protected String getUpdateStmtSQLString() {
    StringBuilder lstrStringBuf;

    lstrStringBuf = new StringBuilder();
    lstrStringBuf.append(" UPDATE XS_MASK_RULE_SETS                         ");
    lstrStringBuf.append(" SET                                              ");
    lstrStringBuf.append("     MASK_RULE_SET_NAME = ?,                      ");
    lstrStringBuf.append("     MASK_RULE_SET_DESC = ?,                      ");
    lstrStringBuf.append("     ENTITY_ID = ?,                               ");
    lstrStringBuf.append("     LAST_UPDATE_DATE = " + getDateKeyword() + ", ");
    lstrStringBuf.append("     LAST_UPDATE_BY_AMUID = ?,                    ");
    lstrStringBuf.append("     PUBLISHED_FLAG = ?                           ");
    lstrStringBuf.append(" WHERE                                            ");
    lstrStringBuf.append("     MASK_RULE_SET_ID = ?                         ");

    return lstrStringBuf.toString();
  }

  //------------------------------------------------------------
  protected void setUpdateStmtParams(Object inObject, PreparedStatement inStmt) throws SQLException {
    SecureRuleSet lobjRuleSet = (SecureRuleSet)inObject;

    inStmt.clearParameters();

    inStmt.setString(1, lobjRuleSet.getName());
    inStmt.setString(2, lobjRuleSet.getDescription());
    inStmt.setLong(3, lobjRuleSet.getSecureEntity().getIdAsInt());
    // The five SET placeholders are bound first, and the row id goes last at index 6 to match the
    // trailing MASK_RULE_SET_ID = ? in the WHERE clause.
    inStmt.setInt(4, Model.getUserId().intValue());
    inStmt.setString(5, lobjRuleSet.getPublish());
    inStmt.setLong(6, lobjRuleSet.getIdAsInt());

  }

  //------------------------------------------------------------
  protected String getDeleteStmtSQLString() {
    return "DELETE FROM XS_MASK_RULE_SETS WHERE MASK_RULE_SET_ID = ?";
  }

  //------------------------------------------------------------
  protected String getSelectStmtSQLString() {
    StringBuilder lstrStringBuf;

    lstrStringBuf = new StringBuilder();
    lstrStringBuf.append(" SELECT                                        ");
    lstrStringBuf.append("   RS.MASK_RULE_SET_ID,                        ");
    lstrStringBuf.append("   RS.MASK_RULE_SET_NAME,                      ");
    lstrStringBuf.append("   RS.MASK_RULE_SET_DESC,                      ");
    lstrStringBuf.append("   RS.PUBLISHED_FLAG                          ");
    lstrStringBuf.append(" FROM                                          ");
    lstrStringBuf.append("   XS_MASK_RULE_SETS RS                        ");
    lstrStringBuf.append(" WHERE                                         ");
    // The only placeholder is the owning entity's id. ENTITY_ID is not selected because every
    // returned row shares it.
    lstrStringBuf.append("   RS.ENTITY_ID = ?                            ");
    lstrStringBuf.append(" ORDER BY                                      ");
    lstrStringBuf.append("   RS.MASK_RULE_SET_NAME                       ");

    return lstrStringBuf.toString();
  }

  //====================================================================
  public void load(SecureRuleSetsObject inParent) throws MetaException {

    // A fresh list is set before querying, so each load starts from an empty child list rather
    // than adding to the previous result.
    inParent.setChildren(new ArrayList());

    ResultSet     lrsModules = null;

    try {

      lrsModules  = selectObjects(inParent);

      long      lngRuleSetId    = 0;
      String    lstrRuleSetName = null;
      String    lstrRuleSetDesc = null;
      String   lstrPublishFlag = null;

      int       intIndex = 0;
      while (lrsModules.next()) {
        lngRuleSetId    = lrsModules.getLong("MASK_RULE_SET_ID");
        lstrRuleSetName = lrsModules.getString("MASK_RULE_SET_NAME");
        lstrRuleSetDesc = lrsModules.getString("MASK_RULE_SET_DESC");
        // The index is incremented before each construction, so the first row by name gets 1, the
        // second 2, and so on.
        intIndex++;
        lstrPublishFlag = lrsModules.getString("PUBLISHED_FLAG");
        new SecureRuleSet(inParent, lngRuleSetId, lstrRuleSetName, lstrRuleSetDesc, intIndex, lstrPublishFlag,0);
      }
    }
    catch (SQLException ex) {
      throw new MetaException (ex, this.getClass(), "Error loading modules");
    }
    finally {
      // Closing in finally also covers SQL errors. If selectObjects itself throws, lrsModules is
      // still null when it reaches closeRS.
      closeRS(lrsModules);
    }
  }


  /**
   * Deletes only the cascade rows through delCascs and logs how many went. Any exception from
   * preparing, executing or closing is logged at info level and not rethrown, so the method always
   * returns normally.
   */
  public void deleteRulesetChilds(Long lngRulesetId){
    try{

      PreparedStatement pstmt =  this.getConnection().prepareStatement(delCascs);
      try {
      // The Long argument is unboxed here, so a null id raises NullPointerException, which the
      // outer catch logs like any other failure.
      pstmt.setLong(1, lngRulesetId);
      int DeletedCacadesCnt =pstmt.executeUpdate();
      MetaLogging.info("Cascades deleted: "+ DeletedCacadesCnt);
      } finally {
        // The inner finally closes the statement whether or not executeUpdate succeeds, before the
        // outer catch runs.
        pstmt.close();
      }

    }catch (Exception e) { 
    	MetaLogging.info("Error Deleting Rule & Cascade Info");
    }
  }
  
  /**
   * True when at least one audit of this rule set, run by a job with an EXECUTE step, has a rule
   * whose 'Is Deterministic' option is Y or y. Returns false when no such rows exist, and true when
   * any exception occurs; in that case the stack trace is printed.
   */
  public boolean isDeterministicExecuted(long i_RuleSetId)
  {
	  boolean l_executed=false;
	  
	  try
		{
	  // Joins audit rule sets to their rules, rule parameters, audit log, jobs and job steps. The
	  // rule set id is concatenated into the SQL text rather than bound as a parameter.
	  PreparedStatement l_Stmt = this.getConnection().prepareStatement("select count(*) from XS_AUDIT_RULE_SETS rsets,XS_AUDIT_RULES rules, XS_AUDIT_RULE_PARAMS params, XS_AUDIT_LOG alog, AM_JOBS jobs, AM_JOB_STEPS jstep where rsets.AUDIT_ID = alog.AUDIT_ID and alog.JOB_ID = jobs.JOB_ID and jstep.JOB_ID = jobs.JOB_ID and jstep.JOB_STEP_NAME = 'EXECUTE' and rsets.RULE_SET_ID = rules.RULE_SET_ID and rsets.AUDIT_ID = rules.AUDIT_ID and rules.AUDIT_ID = params.AUDIT_ID and rules.RULE_ID = params.RULE_ID and params.OPTION_PARAM_NAME='Is Deterministic' and params.OPTION_PARAM_VALUE in ('Y','y') and rsets.RULE_SET_ID = "+i_RuleSetId);
	  try {
	  ResultSet l_Rs = l_Stmt.executeQuery();
	  try {
	  int l_count;
	  if(l_Rs.next())
	  {
		  l_count=l_Rs.getInt(1);
		  // count(*) yields one row. Any count above zero means executed; for example, three
		  // matching parameter rows return true, and zero returns false.
		  if(l_count>0)
		  {
			  l_executed=true;
		  }
	  }
	  } finally {
	  // The result set is closed in the inner finally before the statement is closed in the outer
	  // one.
	  this.closeRS(l_Rs);
	  }
	  } finally {
	  l_Stmt.close();
	  }
		}catch(Exception E)
		{
			E.printStackTrace();
			l_executed=true;
		}
	  return l_executed;
  }

}
