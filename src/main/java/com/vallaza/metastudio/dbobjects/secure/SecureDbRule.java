/*
 * Maps SecureRule objects to rows of XS_MASK_RULES through DbChangeableObject. It supplies the
 * table and key names and the insert, update, delete and select SQL, and binds each rule's fields
 * to numbered statement parameters. load reads one rule set's rows in MASK_RULE_ORDER_NUM order
 * and constructs a SecureRule for each row, with the set as parent. The other methods delete a
 * rule's rows in XS_MASK_CASCADES, list the upper-cased dataset table names, and check the audit
 * tables for a deterministic execution of a rule.
 */
package com.vallaza.metastudio.dbobjects.secure;

import com.vallaza.metastudio.MetaLogging;
import com.vallaza.metastudio.db.DbUtil;
import com.vallaza.metastudio.dbobjects.DbChangeableObject;
import com.vallaza.metastudio.model.Model;
import com.vallaza.metastudio.model.secure.SecureRule;
import com.vallaza.metastudio.model.secure.SecureRuleSet;
import com.vallaza.metastudio.util.MetaException;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class SecureDbRule extends DbChangeableObject {

	/**
	 * Takes one parameter, the MASK_RULE_ID whose cascade rows are removed; deleteRuleChilds is
	 * the method in this class that runs it.
	 */
	public static String delCascs = "DELETE FROM XS_MASK_CASCADES WHERE MASK_RULE_ID =?";
	public static List<String> allCustomDataSets = null;
	
	public String getTableName() {
		return "XS_MASK_RULES";
	}

	protected String getIdentityColumnName() {
		return "MASK_RULE_ID";
	}

	/**
	 * Fifteen columns but only 13 placeholders: CREATION_DATE and LAST_UPDATE_DATE take
	 * getDateKeyword() inline, so setCreateStmtParams binds 1 to 13, and the column order here
	 * must stay in step with that binding.
	 */
	protected String getInsertColumnNames() {
		StringBuilder lstrStringBuf = new StringBuilder();
		lstrStringBuf.append(" MASK_RULE_NAME,            ");
		lstrStringBuf.append(" MASK_RULE_DESC,            ");
		lstrStringBuf.append(" MASK_RULE_SET_ID,          ");
		lstrStringBuf.append(" MASK_RULE_ORDER_NUM,       ");
		lstrStringBuf.append(" META_TABLE_ID,             ");
		lstrStringBuf.append(" META_COLUMN_ID,            ");
		lstrStringBuf.append(" ROW_QUALIFIER,             ");
		lstrStringBuf.append(" COL_IS_UNIQUE,             ");
		lstrStringBuf.append(" MASK_TYPE_ID,              ");
		lstrStringBuf.append(" MASK_OPTION_ID,            ");
		lstrStringBuf.append(" CREATION_DATE,             ");
		lstrStringBuf.append(" CREATED_BY_AMUID,          ");
		lstrStringBuf.append(" LAST_UPDATE_DATE,          ");
		lstrStringBuf.append(" LAST_UPDATE_BY_AMUID,      ");
		lstrStringBuf.append(" GROUP_BY    \t\t          ");
		return lstrStringBuf.toString();
	}

	/**
	 * Positions match getInsertColumnNames: ten placeholders for name through MASK_OPTION_ID, the
	 * date keyword for CREATION_DATE, ? 11 for CREATED_BY_AMUID, the date keyword again, then ? 12
	 * and ? 13 for LAST_UPDATE_BY_AMUID and GROUP_BY.
	 */
	protected String getInsertValues() {
		return " ?, ?, ?, ?, ?, " + " ?, ?, ?, ?, ?, " + getDateKeyword() + ", " + " ?, " + getDateKeyword() + ", "
				+ " ?, ? ";
	}

	/**
	 * The rule set, mask type and mask option must be non-null, because their ids are read with no
	 * check.
	 */
	protected void setCreateStmtParams(Object object, PreparedStatement stmt) throws SQLException {
		SecureRule lobjRule = (SecureRule) object;
		stmt.clearParameters();
		stmt.setString(1, lobjRule.getName());
		stmt.setString(2, lobjRule.getDescription());
		stmt.setLong(3, lobjRule.getSecureRuleSet().getIdAsInt());
		stmt.setInt(4, lobjRule.getOrder());
		stmt.setLong(5, lobjRule.getMetaTableId());
		stmt.setLong(6, lobjRule.getColumnId());
		stmt.setString(7, lobjRule.getRowQualifier());
		// The flag goes through DbUtil.setBoolean and is read back in load with
		// DbUtil.convertToBoolean on the column's string value.
		DbUtil.setBoolean(stmt, 8, lobjRule.isUnique());
		stmt.setLong(9, lobjRule.getMaskType().getIdAsInt());
		stmt.setLong(10, lobjRule.getMaskOption().getIdAsInt());
		// The current user from Model fills both CREATED_BY_AMUID and LAST_UPDATE_BY_AMUID, so a
		// new row starts with creator and last updater equal.
		stmt.setLong(11, Model.getUserId());
		stmt.setLong(12, Model.getUserId());
		// GROUP_BY is stored upper-cased, e.g. "region" becomes "REGION"; a null or empty value is
		// bound with setString as an empty string.
		if (lobjRule.getGroupBy() != null && lobjRule.getGroupBy().length() > 0)
			stmt.setString(13, lobjRule.getGroupBy().toUpperCase());
		else
			stmt.setString(13, "");
	}

	/**
	 * Twelve SET placeholders plus the key in WHERE; the creation columns are not in the SET list,
	 * so an update keeps the original creator and creation date.
	 */
	protected String getUpdateStmtSQLString() {
		StringBuilder lstrStringBuf = new StringBuilder();
		lstrStringBuf.append(" UPDATE XS_MASK_RULES               ");
		lstrStringBuf.append(" SET                                ");
		lstrStringBuf.append("     MASK_RULE_NAME = ?,            ");
		lstrStringBuf.append("     MASK_RULE_DESC = ?,            ");
		lstrStringBuf.append("     MASK_RULE_SET_ID = ?,          ");
		lstrStringBuf.append("     MASK_RULE_ORDER_NUM = ?,       ");
		lstrStringBuf.append("     META_TABLE_ID = ?,           ");
		lstrStringBuf.append(" \t   META_COLUMN_ID = ?,          ");
		lstrStringBuf.append("     ROW_QUALIFIER = ?,             ");
		lstrStringBuf.append("     COL_IS_UNIQUE = ?,             ");
		lstrStringBuf.append("     MASK_TYPE_ID = ?,              ");
		lstrStringBuf.append("     MASK_OPTION_ID = ?,            ");
		lstrStringBuf.append("     LAST_UPDATE_DATE = " + getDateKeyword() + ", ");
		lstrStringBuf.append("     LAST_UPDATE_BY_AMUID = ? ,     ");
		lstrStringBuf.append("     GROUP_BY = ?\t\t              ");
		lstrStringBuf.append(" WHERE                              ");
		lstrStringBuf.append("     MASK_RULE_ID = ?               ");
		return lstrStringBuf.toString();
	}

	/**
	 * Parameters 1 to 10 match setCreateStmtParams; from 11 the order shifts because there are no
	 * creation columns: 11 is the updating user, 12 GROUP_BY and 13 the rule's own id for WHERE.
	 */
	protected void setUpdateStmtParams(Object object, PreparedStatement stmt) throws SQLException {
		SecureRule lobjRule = (SecureRule) object;
		stmt.clearParameters();
		stmt.setString(1, lobjRule.getName());
		stmt.setString(2, lobjRule.getDescription());
		stmt.setLong(3, lobjRule.getSecureRuleSet().getIdAsInt());
		stmt.setInt(4, lobjRule.getOrder());
		stmt.setLong(5, lobjRule.getMetaTableId());
		stmt.setLong(6, lobjRule.getColumnId());
		stmt.setString(7, lobjRule.getRowQualifier());
		DbUtil.setBoolean(stmt, 8, lobjRule.isUnique());
		stmt.setLong(9, lobjRule.getMaskType().getIdAsInt());
		stmt.setLong(10, lobjRule.getMaskOption().getIdAsInt());

		stmt.setLong(11, Model.getUserId());
		if (lobjRule.getGroupBy() != null && lobjRule.getGroupBy().length() > 0)
			stmt.setString(12, lobjRule.getGroupBy().toUpperCase());
		else
			stmt.setString(12, "");
		stmt.setLong(13, lobjRule.getIdAsInt());
	}

	protected String getDeleteStmtSQLString() {
		return "DELETE FROM XS_MASK_RULES WHERE MASK_RULE_ID = ?";
	}

	/**
	 * Selects one rule set's rows sorted by MASK_RULE_ORDER_NUM, and load creates SecureRule
	 * objects in that order.
	 */
	protected String getSelectStmtSQLString() {
		StringBuilder lstrStringBuf = new StringBuilder();
		lstrStringBuf.append(" SELECT                       ");
		lstrStringBuf.append("   MASK_RULE_ID,              ");
		lstrStringBuf.append("   MASK_RULE_NAME,            ");
		lstrStringBuf.append("   MASK_RULE_DESC,            ");
		lstrStringBuf.append("   MASK_RULE_SET_ID,          ");
		lstrStringBuf.append("   MASK_RULE_ORDER_NUM,       ");
		lstrStringBuf.append("   META_TABLE_ID,             ");
		lstrStringBuf.append("   META_COLUMN_ID,            ");
		lstrStringBuf.append("   MASK_RULE_SET_ID,          ");
		lstrStringBuf.append("   ROW_QUALIFIER,             ");
		lstrStringBuf.append("   COL_IS_UNIQUE,             ");
		lstrStringBuf.append("   MASK_TYPE_ID,              ");
		lstrStringBuf.append("   MASK_OPTION_ID,            ");
		lstrStringBuf.append("   CREATION_DATE,             ");
		lstrStringBuf.append("   CREATED_BY_AMUID,          ");
		lstrStringBuf.append("   LAST_UPDATE_DATE,          ");
		lstrStringBuf.append("   LAST_UPDATE_BY_AMUID,      ");
		lstrStringBuf.append("   GROUP_BY                   ");
		lstrStringBuf.append(" FROM                         ");
		lstrStringBuf.append("   XS_MASK_RULES              ");
		lstrStringBuf.append(" WHERE                        ");
		lstrStringBuf.append("   MASK_RULE_SET_ID = ?       ");
		lstrStringBuf.append(" ORDER BY                     ");
		lstrStringBuf.append("   MASK_RULE_ORDER_NUM        ");
		return lstrStringBuf.toString();
	}

	/**
	 * Replaces the set's child list with an empty one, then constructs one SecureRule per row with
	 * the set as its first argument; this method keeps no reference to the new objects itself.
	 */
	public void load(SecureRuleSet secureObj) throws MetaException {

		secureObj.setChildren(new ArrayList());
		ResultSet rs = null;
		try {
			// The select takes a single parameter, MASK_RULE_SET_ID, so only rules of this set
			// come back.
			rs = selectObjects(secureObj);
			while (rs.next()) {
				new SecureRule(secureObj, rs.getLong("MASK_RULE_ID"), rs.getString("MASK_RULE_NAME"), rs
						.getString("MASK_RULE_DESC"), rs.getInt("MASK_RULE_ORDER_NUM"), rs.getLong("META_TABLE_ID"), rs
						.getLong("META_COLUMN_ID"), rs.getInt("MASK_TYPE_ID"), rs.getInt("MASK_OPTION_ID"), DbUtil
						.convertToBoolean(rs.getString("COL_IS_UNIQUE")).booleanValue(), rs
						.getString("ROW_QUALIFIER"),rs.getString("GROUP_BY"));
			}
		} catch (SQLException e) {
			// Only SQLException is wrapped; the MetaException carries the cause and this class.
			throw new MetaException(e, getClass(), "Error loading modules");
		} finally {
			closeRS(rs);
		}
	}
	
	/* Deletes the cascades (rows in XS_MASK_CASCADES) belonging to the given rule.
	 */
	public void deleteRuleChilds(Long ruleId) {
		PreparedStatement ps = null;
		try {
            ps = getConnection().prepareStatement(delCascs);
            // A null ruleId fails while unboxing here. That failure is caught below, logged and
            // rethrown.
            ps.setLong(1, ruleId);
            // A count of zero means the rule had no cascades and is not treated as an error.
            int n = ps.executeUpdate();    
            MetaLogging.info("Cascades deleted: " + n);
            // The statement is closed here and again in finally; closing a JDBC Statement that is
            // already closed has no effect.
            ps.close();          
        } catch (Exception e) {
        	// Failures are logged and rethrown, so the caller does not carry on as if the delete
        	// had run.
        	MetaLogging.info("Error Deleting Rule & Cascade Info");
        	throw new RuntimeException(e);
        } finally {
        	closeStmt(ps);
        }
	}
	
	/**
	 * Builds a new list on each call from every row of XS_STATIC_DATASETS_DEFN; on any error the
	 * trace is printed and the names read so far are returned, so the result may be empty but is
	 * not null.
	 */
	public List<String> loadCustomDataSets() {
        	List<String> allCustomDataSets = new ArrayList<String>();    
        	Connection _con = null;
        	PreparedStatement ps = null;
        	ResultSet rs = null;
            try {
            	
                ps = getConnection()
                        .prepareStatement("SELECT DATA_SET_TABLE_NAME FROM XS_STATIC_DATASETS_DEFN");
                rs = ps.executeQuery();

                while (rs.next()) {
                	// A null DATA_SET_TABLE_NAME throws on toUpperCase, which ends the loop
                	// through the catch block, keeping the names collected before it.
                	allCustomDataSets.add(rs.getString("DATA_SET_TABLE_NAME").toUpperCase());
                }
                // Removes the first entry equal to "XS_STATIC_--SELECT ALL DATASETS--": trim
                // changes nothing in this literal and toUpperCase brings it to the same case as
                // the names added above.
                allCustomDataSets.remove("XS_STATIC_--Select All DATASETS--".trim().toUpperCase());
                closeRS(rs);
                ps.close();                
            } catch (Exception e) {                
            	e.printStackTrace();
            } finally {
            	closeRS(rs);
            	closeStmt(ps);
            }
            return allCustomDataSets;
        }
	
	/* Checks whether the rule has been executed with the 'Is Deterministic' option set.
	 */
	public boolean isDeterministicExecuted(long ruleId) {
		// Counts audit parameter rows for this rule with 'Is Deterministic' set to Y or y whose
		// audit log belongs to a job with an EXECUTE step; a count of 2 gives true and 0 gives
		// false.
		boolean executed = false;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
            // ruleId is a primitive long joined into the SQL text, so it renders as a plain
            // number; a row counts only when AUDIT_ID and JOB_ID link all four tables.
            ps = getConnection()
                    .prepareStatement("select count(*)" +
                    		" from XS_AUDIT_RULE_PARAMS params, XS_AUDIT_LOG alog, AM_JOBS jobs, AM_JOB_STEPS jstep" +
                    		" where params.AUDIT_ID = alog.AUDIT_ID" +
                    		" and alog.JOB_ID = jobs.JOB_ID" +
                    		" and jstep.JOB_ID = jobs.JOB_ID" +
                    		" and jstep.JOB_STEP_NAME = 'EXECUTE'" +
                    		" and params.OPTION_PARAM_NAME='Is Deterministic'" +
                    		" and params.OPTION_PARAM_VALUE in ('Y','y')" +
                    		" and params.RULE_ID =" + ruleId);
            rs = ps.executeQuery();
            // count(*) with no GROUP BY yields one row, so the first row holds the total.
            if(rs.next()) {
            	int count = rs.getInt(1);
            	if(count > 0)
            		executed = true;
            }
            closeRS(rs);
            ps.close();                
        } catch (Exception e) {                
        	e.printStackTrace();
        	executed = true;
        } finally {
        	closeRS(rs);
        	closeStmt(ps);
        }
        // Any error reports the rule as executed.
        return executed;
	}
	
	
	
	/**
	 * Loads the Oracle driver class by name and opens a DriverManager connection with fixed
	 * settings; any failure is printed and null is returned.
	 */
	private Connection getStaticConnection(){ 
			
		 String driverClass = "oracle.jdbc.driver.OracleDriver";
		 String connectionURL = "jdbc:oracle:thin:@192.168.141.86:1521:pl9205";
		 String userID = "DB_USER";
		 String userPassword = "DB_PASSWORD";		 	
		 Connection con = null;
		 try{
			 Class.forName(driverClass).newInstance();
			 con = DriverManager.getConnection (connectionURL,userID,userPassword);
		 }catch(Exception e){
			 e.printStackTrace();
		 } 
		 return con;
	}
	
	/**
	 * Prints each custom data set name; the loop needs no null check, since loadCustomDataSets
	 * returns a list even after an error.
	 */
	public static void main(String[] args) {
		try {
			SecureDbRule dbr =  new SecureDbRule();
			List<String> customs = dbr.loadCustomDataSets();
			for(String s : customs)
				System.out.println(" Data Set Name : " + s);
		} catch (Exception e) {			
			e.printStackTrace();
		}
	}
}
