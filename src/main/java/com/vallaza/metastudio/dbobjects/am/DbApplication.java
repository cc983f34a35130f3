/*
 * Maps Application model objects to AM_META_APPLICATIONS rows. It supplies the insert, update,
 * delete and select SQL and binds each statement's parameters from an Application. Applications
 * are loaded per ProductFamilyVersion, either all of them or only those whose ids are in a
 * caller's list. Helper queries resolve an application's tables against the tables its product
 * family version already holds, list its XS_ENTITIES ids, and check for deterministic audit
 * executions.
 */
package com.vallaza.metastudio.dbobjects.am;

import com.vallaza.metastudio.MetaLogging;
import com.vallaza.metastudio.db.DbUtil;
import com.vallaza.metastudio.dbobjects.DbChangeableObject;
import com.vallaza.metastudio.model.am.Application;
import com.vallaza.metastudio.model.am.ProductFamilyVersion;
import com.vallaza.metastudio.model.am.Table;
import com.vallaza.metastudio.util.MetaException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class DbApplication extends DbChangeableObject {

	/**
	 * Finds a schema id by product family version and upper-cased schema name, so the second
	 * parameter must already be upper case to match.
	 */
	public static String getSchemaId = "SELECT META_SCHEMA_ID FROM AM_META_SCHEMAS WHERE PRODUCT_FAMILY_VERSION_ID=? AND UPPER(META_SCHEMA_NAME)=?";

	/**
	 * This statement and the delete statements after it each take one bound value, a
	 * META_SCHEMA_ID, and remove rows belonging to that schema. Constraint columns come first,
	 * then constraints, columns, tables and the schema row itself.
	 */
	public static String delConsCol = "DELETE FROM AM_META_CONS_COLUMNS WHERE META_COLUMN_ID IN (SELECT META_COLUMN_ID FROM  AM_META_COLUMNS COL, AM_META_TABLES TAB WHERE TAB.META_TABLE_ID = COL.META_TABLE_ID "
			+ " AND TAB.META_SCHEMA_ID = ?) ";

	public static String delCons = "DELETE FROM AM_META_CONSTRAINTS WHERE META_TABLE_ID IN ( SELECT META_TABLE_ID FROM AM_META_TABLES "
			+ " WHERE AM_META_TABLES.META_SCHEMA_ID = ? )";

	public static String delCols = "DELETE FROM AM_META_COLUMNS WHERE META_TABLE_ID IN ( SELECT META_TABLE_ID FROM AM_META_TABLES "
			+ " WHERE AM_META_TABLES.META_SCHEMA_ID = ? )";

	public static String delTabs = "DELETE FROM AM_META_TABLES WHERE META_TABLE_ID IN (SELECT META_TABLE_ID FROM AM_META_TABLES "
			+ " WHERE AM_META_TABLES.META_SCHEMA_ID = ? )";

	public static String delSchema = "DELETE FROM AM_META_SCHEMAS WHERE META_SCHEMA_ID = ?";

	/**
	 * Removes the links between one application and its tables. It does not touch the
	 * AM_META_TABLES rows themselves.
	 */
	public static String delAppTab = "DELETE FROM AM_META_APPLICATION_TABLES WHERE META_APPLICATION_ID=?";

	public static String getEntids = "SELECT ENTITY_ID FROM XS_ENTITIES WHERE APPLICATION_ID=?";

	public String getTableName() {
		return "AM_META_APPLICATIONS";
	}

	protected String getIdentityColumnName() {
		return "META_APPLICATION_ID";
	}

	protected String getInsertColumnNames() {
		StringBuilder lstrStringBuf = new StringBuilder();
		lstrStringBuf.append(" PRODUCT_FAMILY_VERSION_ID, ");
		lstrStringBuf.append(" META_APPLICATION_NAME,     ");
		lstrStringBuf.append(" META_APPLICATION_DESC,     ");
		lstrStringBuf.append(" OA_APPLICATION_ID,         ");
		lstrStringBuf.append(" META_APPLICATION_VERSION,  ");
		lstrStringBuf.append(" ENABLED_FLAG,              ");
		lstrStringBuf.append(" ROW_SYNC_ID                ");
		return lstrStringBuf.toString();
	}

	protected String getInsertValues() {
		return " ?, ?, ?, ?, ?, ?, ? ";
	}

	/**
	 * ENABLED_FLAG is always written as 'Y', whatever the Application holds. The seven indexes
	 * follow the column order in getInsertColumnNames.
	 */
	protected void setCreateStmtParams(Object object, PreparedStatement stmt)
			throws SQLException {
		Application lobjApplication = (Application) object;
		stmt.clearParameters();
		stmt.setLong(1, lobjApplication.getParentProductFamilyVersion()
				.getIdAsInt());
		stmt.setString(2, lobjApplication.getName());
		stmt.setString(3, lobjApplication.getDescription());
		stmt.setInt(4, lobjApplication.getOaApplicationId());
		stmt.setString(5, lobjApplication.getMetaApplicationVersion());
		stmt.setString(6, "Y");
		stmt.setInt(7, lobjApplication.getRowSyncId());
	}

	@Override
	protected String getDeleteStmtSQLString() {
		return "DELETE FROM AM_META_APPLICATIONS WHERE META_APPLICATION_ID = ?";
	}

	@Override
	protected String getUpdateStmtSQLString() {
		StringBuilder stmtStringBuf = new StringBuilder();
		stmtStringBuf.append(" UPDATE AM_META_APPLICATIONS      ");
		stmtStringBuf.append(" SET                              ");
		stmtStringBuf.append("   PRODUCT_FAMILY_VERSION_ID = ?, ");
		stmtStringBuf.append("   META_APPLICATION_NAME = ?,     ");
		stmtStringBuf.append("   META_APPLICATION_DESC = ?,     ");
		stmtStringBuf.append("   OA_APPLICATION_ID = ? ,        ");
		stmtStringBuf.append("   META_APPLICATION_VERSION = ?,  ");
		stmtStringBuf.append("   ENABLED_FLAG = ?,              ");
		stmtStringBuf.append("   ROW_SYNC_ID = ?                ");
		stmtStringBuf.append(" WHERE                            ");
		stmtStringBuf.append("   META_APPLICATION_ID = ?        ");
		return stmtStringBuf.toString();
	}

	@Override
	protected void setUpdateStmtParams(Object object, PreparedStatement stmt)
			throws SQLException {
		// Binds the same seven values as the insert, in the same order, with the application's own
		// id as parameter 8 for the WHERE clause. ENABLED_FLAG is again forced to 'Y'.
		Application lobjApplication = (Application) object;
		stmt.clearParameters();
		stmt.setLong(1, lobjApplication.getParentProductFamilyVersion()
				.getIdAsInt());
		stmt.setString(2, lobjApplication.getName());
		stmt.setString(3, lobjApplication.getDescription());
		stmt.setInt(4, lobjApplication.getOaApplicationId());
		stmt.setString(5, lobjApplication.getMetaApplicationVersion());
		stmt.setString(6, "Y");
		stmt.setInt(7, lobjApplication.getRowSyncId());
		stmt.setLong(8, lobjApplication.getIdAsInt());
	}

	/**
	 * Replaces the parent's application list with an empty one before reading. A reload therefore
	 * starts fresh, and the list stays empty if the query fails. Each Application is built with
	 * the parent but is not stored here.
	 */
	public void load(ProductFamilyVersion iobjParent) throws MetaException {
		iobjParent.setApplications(new ArrayList<Application>());
		ResultSet rs = null;
		try {
			rs = selectObjects(iobjParent);
			while (rs.next()) {
				new Application(iobjParent, rs.getLong("META_APPLICATION_ID"),
						rs.getString("META_APPLICATION_NAME"),
						rs.getString("META_APPLICATION_DESC"),
						rs.getInt("OA_APPLICATION_ID"),
						rs.getString("META_APPLICATION_VERSION"),
						DbUtil.convertToBoolean(rs.getString("ENABLED_FLAG")),
						rs.getInt("ROW_SYNC_ID"));
			}
		} catch (Exception e) {
			throw new MetaException(e, "Error loading Application");
		} finally {
			closeRS(rs);
		}
	}
	
	
	/**
	 * Runs the same query as load, but only builds applications whose META_APPLICATION_ID is in
	 * appsId. The int from getInt is boxed to Integer for contains. For example, with appsId [3,
	 * 7], a row with id 5 is skipped and a row with id 7 is built. An empty appsId leaves the
	 * parent with no applications.
	 */
	public void loadOnlyUserAccessibleApps(ProductFamilyVersion iobjParent, ArrayList<Integer> appsId) throws MetaException {
		iobjParent.setApplications(new ArrayList<Application>());
		ResultSet rs = null;
		try {
			rs = selectObjects(iobjParent);
			while (rs.next()) {
				if(appsId.contains(rs.getInt("META_APPLICATION_ID"))){
					new Application(iobjParent, rs.getLong("META_APPLICATION_ID"),
							rs.getString("META_APPLICATION_NAME"),
							rs.getString("META_APPLICATION_DESC"),
							rs.getInt("OA_APPLICATION_ID"),
							rs.getString("META_APPLICATION_VERSION"),
							DbUtil.convertToBoolean(rs.getString("ENABLED_FLAG")),
							rs.getInt("ROW_SYNC_ID"));
				}
				
			}
		} catch (Exception e) {
			throw new MetaException(e, "Error loading Application");
		} finally {
			closeRS(rs);
		}
	}

	/**
	 * Only enabled rows for one product family version are returned, sorted by name. Disabled
	 * applications are therefore never loaded, even though the model carries an enabled flag.
	 */
	@Override
	protected String getSelectStmtSQLString() {
		StringBuilder lstrStringBuf = new StringBuilder();

		lstrStringBuf.append(" SELECT                             ");
		lstrStringBuf.append("   MA.META_APPLICATION_ID,          ");
		lstrStringBuf.append("   MA.META_APPLICATION_NAME,        ");
		lstrStringBuf.append("   MA.META_APPLICATION_DESC,        ");
		lstrStringBuf.append("   MA.OA_APPLICATION_ID,            ");
		lstrStringBuf.append("   MA.META_APPLICATION_VERSION,     ");
		lstrStringBuf.append("   MA.ENABLED_FLAG,                 ");
		lstrStringBuf.append("   MA.ROW_SYNC_ID                   ");
		lstrStringBuf.append(" FROM                               ");
		lstrStringBuf.append("   AM_META_APPLICATIONS MA          ");
		lstrStringBuf.append(" WHERE                              ");
		lstrStringBuf.append("   MA.PRODUCT_FAMILY_VERSION_ID = ? ");
		lstrStringBuf.append("   AND MA.ENABLED_FLAG = 'Y'        ");
		lstrStringBuf.append(" ORDER BY                           ");
		lstrStringBuf.append("   MA.META_APPLICATION_NAME         ");

		return lstrStringBuf.toString();
	}

	/**
	 * Each META_TABLE_ID linked to the application is looked up by a linear scan of the product
	 * family version's already-loaded tables, and the first match is added. Ids with no loaded
	 * table are silently left out. The result follows the row order of the query.
	 */
	public ArrayList<Table> getTablesForApp(Application app) throws MetaException {
		ArrayList<Table> pfvTabs = app.getParentProductFamilyVersion()
				.getTables();
		ArrayList<Table> appTabs = new ArrayList<Table>();
		PreparedStatement ps = null;
		try {
			ps = getConnection().prepareStatement(getSelectStmtSQLTableString());
			ResultSet rs = null;
			ps.setLong(1, app.getIdAsInt());
			rs = ps.executeQuery();
			while (rs.next()) {
				long tabid = rs.getLong(1);
				for (int i = 0; i < pfvTabs.size(); i++) {
					if (pfvTabs.get(i).getIdAsInt() == tabid) {
						appTabs.add(pfvTabs.get(i));
						break;
					}
				}
			}
			closeRS(rs);
		} catch (Exception e) {
			throw new MetaException(e, getClass(), "Error loading tables");
		} finally {
			closeStmt(ps);
			// returning here discards any exception, so callers always get the tables found so far
			return appTabs;
		}
	}

	/**
	 * Returns only table ids, which getTablesForApp resolves to Table objects in memory. The join
	 * with AM_META_TABLES drops link rows whose table no longer exists.
	 */
	protected String getSelectStmtSQLTableString() {
		StringBuilder lstrStringBuf = new StringBuilder();

		lstrStringBuf.append(" SELECT                                  ");
		lstrStringBuf.append("   AMT.META_TABLE_ID      ");
		lstrStringBuf.append(" FROM                                    ");
		lstrStringBuf.append("   AM_META_APPLICATION_TABLES MAT,       ");
		lstrStringBuf.append("   AM_META_TABLES AMT                    ");
		lstrStringBuf.append(" WHERE                                   ");
		lstrStringBuf.append("   MAT.META_APPLICATION_ID = ? AND       ");
		lstrStringBuf.append("   MAT.META_TABLE_ID = AMT.META_TABLE_ID ");

		return lstrStringBuf.toString();
	}
	
	
	/**
	 * Collects the ENTITY_ID values from XS_ENTITIES for appId and returns them. Only appId is
	 * used. If the query fails, the error is logged and the ids gathered up to that point are
	 * returned, which may be none.
	 */
	public ArrayList<Long> deleteAppTablesAndChilds(long pfvId, long appId, String appName) {
		ArrayList<Long> entIds = new ArrayList<Long>();
		PreparedStatement ps = null;
		ResultSet rs;  
		try {
			ps = getConnection().prepareStatement(DbApplication.getEntids);
			ps.setLong(1, appId);
			rs = ps.executeQuery();
			while (rs.next()) {
				entIds.add(rs.getLong(1));
			}
			MetaLogging.info("Entities found: "+entIds.size());
			ps.close();
			rs.close();
		} catch (Exception e) {
			MetaLogging.info("Error In Retrieving Entitids");
		} finally {
			closeStmt(ps);
		}
		
		return entIds;
	}
	
	/**
	 * Returns true when at least one row matches for the application. A match needs an audit
	 * entity whose rule has the 'Is Deterministic' option set to Y or y, and whose audit log
	 * belongs to a job with an EXECUTE step. appId is appended to the SQL text as digits rather
	 * than bound. Any exception is printed, and the method then returns false.
	 */
	public boolean isDeterministicExecuted(long appId){
		boolean executed = false;
		PreparedStatement ps = null;
		try {  
			ps = getConnection().prepareStatement("select count(*) from XS_AUDIT_ENT ent, XS_AUDIT_RULE_SETS rsets," +
					"XS_AUDIT_RULES rules, XS_AUDIT_RULE_PARAMS params, XS_AUDIT_LOG alog, AM_JOBS jobs, AM_JOB_STEPS jstep where" +
					"  ent.AUDIT_ID = alog.AUDIT_ID and alog.JOB_ID = jobs.JOB_ID and jstep.JOB_ID = jobs.JOB_ID" +
					" and jstep.JOB_STEP_NAME = 'EXECUTE' and ent.AUDIT_ID = rsets.AUDIT_ID and ent.ENTITY_ID = rsets.ENTITY_ID and rsets.RULE_SET_ID = rules.RULE_SET_ID" +
					" and rsets.AUDIT_ID = rules.AUDIT_ID and rules.AUDIT_ID = params.AUDIT_ID and rules.RULE_ID = params.RULE_ID and params.OPTION_PARAM_NAME='Is Deterministic'" +
					" and params.OPTION_PARAM_VALUE in ('Y','y') and ent.APPLICATION_ID= "+appId);            
			ResultSet rs = ps.executeQuery();
			if (rs.next()) {
				int count = rs.getInt(1);
				if(count>0)
					executed=true;
			}
			closeRS(rs);
			ps.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeStmt(ps);
		}
		return executed;
	}
}
