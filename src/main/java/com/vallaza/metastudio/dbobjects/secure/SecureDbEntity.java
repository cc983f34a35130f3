/*
 * Maps the masked entities of an application to rows of XS_ENTITIES by supplying the insert,
 * update, delete and select SQL and the parameter binders that the DbChangeableObject base runs.
 * Each SQL builder is paired with a binder, and the placeholder order of one must line up with the
 * bind order of the other. load reads one application's entities, sorted by name, into
 * SecureEntity objects. deleteEntityChilds removes the mask cascades reached through the entity's
 * rule sets, and isDeterministicExecuted checks the audit tables for a deterministic rule that has
 * run.
 */
package com.vallaza.metastudio.dbobjects.secure;

import com.vallaza.metastudio.MetaLogging;
import com.vallaza.metastudio.dbobjects.DbChangeableObject;
import com.vallaza.metastudio.model.Model;
import com.vallaza.metastudio.model.am.Application;
import com.vallaza.metastudio.model.secure.SecureEntity;
import com.vallaza.metastudio.util.MetaException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class SecureDbEntity extends DbChangeableObject{

	/**
	 * Walks three levels down from the entity: first its rule sets by ENTITY_ID, then the rules of
	 * those sets, then those rules' cascades. The one placeholder takes the entity id.
	 */
	public static String delCascs = "DELETE FROM XS_MASK_CASCADES WHERE MASK_RULE_ID IN (SELECT MASK_RULE_ID FROM XS_MASK_RULES WHERE MASK_RULE_SET_ID IN (SELECT MASK_RULE_SET_ID FROM XS_MASK_RULE_SETS WHERE ENTITY_ID=?))";
	/**
	 * Matches definition rule sets whose RULE_SET_ID equals a mask rule set of the entity; the one
	 * placeholder is the entity id.
	 */
	public static String delDefnRsets = "DELETE FROM XS_DEFN_RULE_SETS WHERE RULE_SET_ID IN (SELECT MASK_RULE_SET_ID FROM XS_MASK_RULE_SETS WHERE ENTITY_ID=?)";
	
	public SecureDbEntity () {
	}

	@Override
	public String getTableName () {
		return "XS_ENTITIES";
	}

	@Override
	protected String getIdentityColumnName () {
		return "ENTITY_ID";
	}

	@Override
	protected String getInsertColumnNames () {
		// must match column list in "setCreateStmtParams"
		StringBuilder lstrStringBuf = new StringBuilder();
		// There are seven columns, but the two date columns take getDateKeyword from
		// getInsertValues instead of a bound value, which leaves five placeholders.
		lstrStringBuf.append(" ENTITY_NAME,               ");
		lstrStringBuf.append(" ENTITY_DESC,               ");
		lstrStringBuf.append(" APPLICATION_ID,            ");
		lstrStringBuf.append(" CREATION_DATE,             ");    
		lstrStringBuf.append(" CREATED_BY_AMUID,          ");
		lstrStringBuf.append(" LAST_UPDATE_DATE,          "); 
		lstrStringBuf.append(" LAST_UPDATE_BY_AMUID      ");
		return lstrStringBuf.toString();
	}

	/**
	 * Yields " ?, ?, ?, KW, ?, KW, ? ", where KW is the date keyword. The five ? are, in order,
	 * name, description, application id, creator and last updater.
	 */
	@Override
	protected String getInsertValues () {
		// must match column list in "setCreateStmtParams"
		return " ?, ?, ?, " + getDateKeyword() + ", ?, " + getDateKeyword() + ", ? ";
	}

	@Override
	// must match column list in "getInsertColumnNames"
	protected void setCreateStmtParams (Object object, PreparedStatement stmt) throws SQLException {
		// Binds indexes 1 to 5 to those five placeholders. Creator and last updater both take the
		// current Model user id, so a new row starts with the two equal.
		SecureEntity lobjEntity = (SecureEntity) object;
		stmt.clearParameters();
		stmt.setString(1, lobjEntity.getName());
		stmt.setString(2, lobjEntity.getDescription());
		// The application's id is bound as a long; a null application would throw here, before the
		// insert runs.
		stmt.setLong(3, lobjEntity.getApplication().getIdAsInt());
		stmt.setLong(4, Model.getUserId());
		stmt.setLong(5, Model.getUserId());
	}

	@Override
	protected String getUpdateStmtSQLString () {
		// must match name order in "setUpdateStmtParams"
		StringBuilder lstrStringBuf = new StringBuilder();
		lstrStringBuf.append(" UPDATE XS_ENTITIES                 ");
		lstrStringBuf.append(" SET                                ");
		lstrStringBuf.append("     ENTITY_NAME = ?,               ");
		lstrStringBuf.append("     ENTITY_DESC = ?,               ");
		lstrStringBuf.append("     APPLICATION_ID = ?,            ");
		// The update date comes from the database keyword, not a bound value, so five ? remain:
		// three SET values, the updater, and then ENTITY_ID in the WHERE clause.
		lstrStringBuf.append("     LAST_UPDATE_DATE = " + getDateKeyword() + ", ");
		lstrStringBuf.append("     LAST_UPDATE_BY_AMUID = ?      ");
		lstrStringBuf.append(" WHERE                              ");
		lstrStringBuf.append("     ENTITY_ID = ?                  ");
		return lstrStringBuf.toString();
	}

	@Override
	// must match name order in "getUpdateStmtSQLString"
	protected void setUpdateStmtParams (Object object, PreparedStatement stmt) throws SQLException {
		// Indexes 1 to 4 follow the SET order, and index 5 is the entity's own id for the WHERE
		// clause.
		SecureEntity lobjEntity = (SecureEntity) object;
		stmt.clearParameters();
		stmt.setString(1, lobjEntity.getName());
		stmt.setString(2, lobjEntity.getDescription());
		stmt.setLong(3, lobjEntity.getApplication().getIdAsInt());
		stmt.setLong(4, Model.getUserId());
		stmt.setLong(5, lobjEntity.getIdAsInt());
	}

	@Override
	protected String getDeleteStmtSQLString () {
		return "DELETE FROM XS_ENTITIES WHERE ENTITY_ID = ?";
	}

	@Override
	protected String getSelectStmtSQLString () {
		StringBuilder lstrStringBuf = new StringBuilder();
		lstrStringBuf.append(" SELECT                       ");
		lstrStringBuf.append("   ENTITY_ID,                 ");
		lstrStringBuf.append("   ENTITY_NAME,               ");
		lstrStringBuf.append("   ENTITY_DESC,               ");
		lstrStringBuf.append("   APPLICATION_ID,            ");
		lstrStringBuf.append("   CREATION_DATE,             ");    
		lstrStringBuf.append("   CREATED_BY_AMUID,          ");
		lstrStringBuf.append("   LAST_UPDATE_DATE,          "); 
		lstrStringBuf.append("   LAST_UPDATE_BY_AMUID      ");
		lstrStringBuf.append(" FROM                         ");
		lstrStringBuf.append("   XS_ENTITIES                ");
		lstrStringBuf.append(" WHERE                        ");
		// Selects only the entities of one application; setSelectStmtParams binds its id from an
		// Application.
		lstrStringBuf.append("   APPLICATION_ID = ?         ");
		lstrStringBuf.append(" ORDER BY                     ");
		lstrStringBuf.append("   ENTITY_NAME                ");
		return lstrStringBuf.toString();
	}

	@Override
	protected void setSelectStmtParams (Object object, PreparedStatement stmt) throws SQLException {
		// The select binder expects an Application, unlike the create and update binders, which
		// expect a SecureEntity.
		Application lobjApp = (Application) object;
		stmt.clearParameters();
		stmt.setLong(1, lobjApp.getIdAsInt());
	}

	/**
	 * Uses only ENTITY_ID, ENTITY_NAME and ENTITY_DESC from each row, even though the audit
	 * columns are selected too.
	 */
	public void load (Application secureObj) throws MetaException {
		// Replaces the parent's child list with an empty one before reading. Each SecureEntity is
		// then built with the application as its parent and is not kept in a local variable.
		secureObj.setChildren(new ArrayList());
		ResultSet rs = null;
		try {
			rs = selectObjects(secureObj);
			while (rs.next()) {
				new SecureEntity(secureObj, 
						rs.getLong("ENTITY_ID"), 
						rs.getString("ENTITY_NAME"), 
						rs.getString("ENTITY_DESC"));
			}		
		} catch (SQLException e) {
			// SQL failures are wrapped in MetaException, and the result set is closed in finally
			// either way.
			throw new MetaException(e, getClass(), "Error loading modules");
		} finally {
			closeRS(rs);
		}
	}

/**
 * Runs only delCascs with the given id and logs how many rows it affected. Any exception,
 * including unboxing a null entId, is logged and is not passed to the caller.
 */
public void deleteEntityChilds(Long entId)
{
	PreparedStatement ps = null;
	try{		
		ps = getConnection().prepareStatement(delCascs);
		ps.setLong(1, entId);
    	int n = ps.executeUpdate();
    	MetaLogging.info("Cascades deleted: " + n);
    	ps.close();  				
	}
	catch(Exception e)
	{
		MetaLogging.info("Error Deleting Rule & Rulesets Info");
	}
	finally
	{
		closeStmt(ps);
	}
	
}

/**
 * @param entityId
 * @return whether a deterministic masking rule of the entity has been executed
 */
public boolean isDeterministicExecuted (long entityId)
{
	// Stays false when the query finds nothing; an error reports the entity as executed.
	boolean executed = false;
	PreparedStatement ps = null;
	ResultSet rs = null;
	try{
		// Counts audit rule sets of the entity whose audit log links to a job with an EXECUTE step
		// and whose rule has the option 'Is Deterministic' set to Y or y. The entity id is placed
		// directly in the query text.
		ps = getConnection().prepareStatement("select count(*) " +
			"from XS_AUDIT_RULE_SETS rsets,XS_AUDIT_RULES rules, XS_AUDIT_RULE_PARAMS params, " +
        "XS_AUDIT_LOG alog, AM_JOBS jobs, AM_JOB_STEPS jstep " +
        "where rsets.AUDIT_ID = alog.AUDIT_ID and alog.JOB_ID = jobs.JOB_ID and " +
        "jstep.JOB_ID = jobs.JOB_ID and jstep.JOB_STEP_NAME = 'EXECUTE' and " +
        "rsets.RULE_SET_ID = rules.RULE_SET_ID and rsets.AUDIT_ID = rules.AUDIT_ID and " +
    		"rules.AUDIT_ID = params.AUDIT_ID and " +
        "rules.RULE_ID = params.RULE_ID and " +
    		"params.OPTION_PARAM_NAME='Is Deterministic' and params.OPTION_PARAM_VALUE in ('Y','y') and rsets.ENTITY_ID= "+ entityId);
    rs = ps.executeQuery();
		if(rs.next()){
				int count = rs.getInt(1);
				// Any count above zero, such as one matching parameter row, makes the result true.
				if(count > 0){
					executed = true;
				}
		}
		closeRS(rs);
		ps.close();
	}catch(Exception e){
		e.printStackTrace();
		executed = true;
	}finally{
		closeRS(rs);
		closeStmt(ps);
	}
	return executed;
}
}
