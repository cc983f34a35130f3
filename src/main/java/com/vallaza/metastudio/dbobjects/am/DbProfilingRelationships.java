/*
 * Reads rows of ILM_PROFILING_RELATIONSHIPS into ProfiledRelationship objects, and deletes every
 * row of one profile. The three load overloads select by profile through the inherited select
 * statement, by parent schema name, or by table name on either side of the relationship. The
 * schema and table queries bind every profile of the owning product family version into an IN
 * list, and they attach only rows whose PROFILE_IDENTIFIER resolves to one of those profiles. Both
 * of those queries share one statement field that is closed and rebuilt on each call, so a
 * returned result set must be read before the next such call.
 */
package com.vallaza.metastudio.dbobjects.am;

import com.vallaza.metastudio.MetaLogging;
import com.vallaza.metastudio.dbobjects.DbChangeableObject;
import com.vallaza.metastudio.model.am.ProductFamilyVersion;
import com.vallaza.metastudio.model.am.Profile;
import com.vallaza.metastudio.model.am.ProfiledRelationship;
import com.vallaza.metastudio.model.am.Schema;
import com.vallaza.metastudio.model.am.Table;
import com.vallaza.metastudio.util.MetaException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

public class DbProfilingRelationships extends DbChangeableObject {

	/**
	 * Holds the statement built by the latest schema or table query. Each such call closes the
	 * previous statement first, and closing a JDBC statement also closes its result set. A
	 * ResultSet handed back must therefore be fully read before another schema or table query
	 * runs.
	 */
	private PreparedStatement selectTableStmt;

	/**
	 * This method and the two after it return null, and setCreateStmtParams binds nothing, so this
	 * class supplies no insert SQL or parameters.
	 */
	@Override
	protected String getIdentityColumnName() {
		return null;
	}

	@Override
	protected String getInsertColumnNames() {
		return null;
	}

	@Override
	protected String getInsertValues() {
		return null;
	}

	@Override
	protected void setCreateStmtParams(Object object, PreparedStatement stmt)
			throws SQLException {
	}

	@Override
	public String getTableName() {
		return "ILM_PROFILING_RELATIONSHIPS";
	}

	/**
	 * Query used by load(Profile): the inherited selectObjects runs it after setSelectStmtParams
	 * binds the profile id to its only placeholder. Rows come highest overlap first, then by
	 * parent schema and parent table.
	 */
	@Override
	protected String getSelectStmtSQLString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("SELECT						\n");
		buffer.append("	PARENT_TABLE,				\n");
		buffer.append("	PARENT_SCHEMA_NAME,			\n");
		buffer.append("	PARENT_COLUMNS,				\n");
		buffer.append("	CHILD_TABLE,				\n");
		buffer.append("	CHILD_SCHEMA_NAME,			\n");
		buffer.append("	CHILD_COLUMNS,				\n");
		buffer.append("	RELATIONSHIP_TYPE,			\n");
		buffer.append("	OVERLAP_PERCENTAGE,			\n");
		buffer.append("	PARENT_UNMATCHED,			\n");
		buffer.append("	CHILD_UNMATCHED				\n");
		buffer.append("FROM							\n");
		buffer.append("	ILM_PROFILING_RELATIONSHIPS	\n");
		buffer.append("WHERE PROFILE_IDENTIFIER  = ?\n");
		buffer.append("ORDER BY OVERLAP_PERCENTAGE DESC,\n");
		buffer.append("	PARENT_SCHEMA_NAME, 		\n");
		buffer.append("	PARENT_TABLE				\n");
		MetaLogging.info(buffer);
		return buffer.toString();
	}

	/**
	 * Adds PROFILE_IDENTIFIER to the selected columns so load(Schema) can map each row back to its
	 * Profile. The &profileIdList token is not valid SQL and must be replaced with placeholders
	 * before the statement is prepared.
	 */
	private String getSelectStmtSQLStringForParentSchema() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("SELECT						\n");
		buffer.append("	PROFILE_IDENTIFIER,			\n");
		buffer.append("	PARENT_TABLE,				\n");
		buffer.append("	PARENT_SCHEMA_NAME,			\n");
		buffer.append("	PARENT_COLUMNS,				\n");
		buffer.append("	CHILD_TABLE,				\n");
		buffer.append("	CHILD_SCHEMA_NAME,			\n");
		buffer.append("	CHILD_COLUMNS,				\n");
		buffer.append("	RELATIONSHIP_TYPE,			\n");
		buffer.append("	OVERLAP_PERCENTAGE,			\n");
		buffer.append("	PARENT_UNMATCHED,			\n");
		buffer.append("	CHILD_UNMATCHED				\n");
		buffer.append("FROM							\n");
		buffer.append("	ILM_PROFILING_RELATIONSHIPS	\n");
		buffer.append("WHERE PARENT_SCHEMA_NAME = ?	\n");
		buffer.append(" AND PROFILE_IDENTIFIER IN (&profileIdList) \n");
		buffer.append("ORDER BY OVERLAP_PERCENTAGE DESC,\n");
		buffer.append("	PARENT_SCHEMA_NAME, 		\n");
		buffer.append("	PARENT_TABLE				\n");
		return buffer.toString();
	}

	/**
	 * Matches rows where the table is either the parent or the child, so the table name fills
	 * parameters 1 and 2 and profile ids start at parameter 3.
	 */
	private String getSelectStmtSQLStringForParentTable() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("SELECT						\n");
		buffer.append("	PROFILE_IDENTIFIER,			\n");
		buffer.append("	PARENT_TABLE,				\n");
		buffer.append("	PARENT_SCHEMA_NAME,			\n");
		buffer.append("	PARENT_COLUMNS,				\n");
		buffer.append("	CHILD_TABLE,				\n");
		buffer.append("	CHILD_SCHEMA_NAME,			\n");
		buffer.append("	CHILD_COLUMNS,				\n");
		buffer.append("	RELATIONSHIP_TYPE,			\n");
		buffer.append("	OVERLAP_PERCENTAGE,			\n");
		buffer.append("	PARENT_UNMATCHED,			\n");
		buffer.append("	CHILD_UNMATCHED				\n");
		buffer.append("FROM							\n");
		buffer.append("	ILM_PROFILING_RELATIONSHIPS	\n");
		buffer.append("WHERE (PARENT_TABLE = ? 		\n");
		buffer.append("	OR CHILD_TABLE = ?)	 		\n");
		buffer.append(" AND PROFILE_IDENTIFIER IN (&profileIdList) \n");
		buffer.append("ORDER BY OVERLAP_PERCENTAGE DESC,\n");
		buffer.append("	PARENT_SCHEMA_NAME, 		\n");
		buffer.append("	PARENT_TABLE				\n");
		return buffer.toString();
	}

	/**
	 * Builds one placeholder per profile of the schema's version. For example, three profiles give
	 * "?, ?, ?", so the schema name is parameter 1 and the profile ids are parameters 2, 3 and 4.
	 */
	private ResultSet selectObjectsForSchema(Schema schema) throws MetaException {
		ResultSet rs = null;
		ProductFamilyVersion pfv = schema.getParentProductFamilyVersion();
		pfv.loadProfiles();
		List<Profile> profiles = pfv.getProfiles();
		StringBuffer questionMarks = new StringBuffer("");
		String sql="";
		StringBuffer params= new StringBuffer("");
		for (int i = 0 ; i < profiles.size() ; i++)
		{
			if (!"".equals(questionMarks.toString())) questionMarks.append(", ");
			questionMarks.append("?");
		}
		try {
			// create a new prepared SQL statement, since the SQL depends on the query and profile count
			closeStmt(selectTableStmt);
			{
				
				 sql = getSelectStmtSQLStringForParentSchema();
				// An empty "IN ()" list is not valid SQL, so with no profiles a single placeholder
				// is put in its place and is bound to the string "0" below.
				if (profiles.size() == 0)
					sql = sql.replace("&profileIdList", "?");
				else
					sql = sql.replace("&profileIdList", questionMarks.toString());
				MetaLogging.debug("SQL: "+sql);
				selectTableStmt = getConnection().prepareStatement(sql);
			}
		
			selectTableStmt.setString(1, schema.getName());
			if (profiles.size() == 0)
				selectTableStmt.setString(2, "0");
			for (int i = 0 ; i < profiles.size() ; i++)
			{
				Profile profile = profiles.get(i);
				// params only gathers the ids for the error log in the catch block; the ids reach
				// the database through setString.
				if (!"".equals(params.toString())) params.append(", ");
				params.append(profile.getProfileId());
				selectTableStmt.setString(i+2, profile.getProfileId());
			}
			// The result set is returned open and the caller closes it. It stays readable only
			// until selectTableStmt is closed by the next schema or table query.
			rs = selectTableStmt.executeQuery();
			return rs;
		}
		catch (SQLException e) {
			MetaLogging.error("SQL: "+sql+" {"+params+"}");
			throw new MetaException(e, "Error loading relationsips for schema <"+schema.getName()+">");
		}
	
	}
	
	/**
	 * Same steps as the schema query, but the version comes from
	 * getSuperParentProductFamilyVersion. For example, two profiles give "?, ?", with the table
	 * name at parameters 1 and 2 and the ids at 3 and 4.
	 */
	private ResultSet selectObjectsForTable(Table table) throws MetaException {
		ResultSet rs = null;
		ProductFamilyVersion pfv = table.getSuperParentProductFamilyVersion();
		pfv.loadProfiles();
		List<Profile> profiles = pfv.getProfiles();
		StringBuffer questionMarks = new StringBuffer("");
		String sql="";
		StringBuffer params= new StringBuffer("");
		for (int i = 0 ; i < profiles.size() ; i++)
		{
			if (!"".equals(questionMarks.toString())) questionMarks.append(", ");
			questionMarks.append("?");
		}
		try {
			// create a new prepared SQL statement, since the SQL depends on the query and profile count
			closeStmt(selectTableStmt);
			{
				
				 sql = getSelectStmtSQLStringForParentTable();
				if (profiles.size() == 0)
					sql = sql.replace("&profileIdList", "?");
				else
					sql = sql.replace("&profileIdList", questionMarks.toString());
				MetaLogging.debug("SQL: "+sql);
				selectTableStmt = getConnection().prepareStatement(sql);
			}
		
			selectTableStmt.setString(1, table.getName());
			selectTableStmt.setString(2, table.getName());
			// With no profiles, the lone IN placeholder is parameter 3 because the table name
			// already fills parameters 1 and 2.
			if (profiles.size() == 0)
				selectTableStmt.setString(3, "0");
			for (int i = 0 ; i < profiles.size() ; i++)
			{
				Profile profile = profiles.get(i);
				if (!"".equals(params.toString())) params.append(", ");
				params.append(profile.getProfileId());
				selectTableStmt.setString(i+3, profile.getProfileId());
			}
			rs = selectTableStmt.executeQuery();
			return rs;
		}
		catch (SQLException e) {
			MetaLogging.error("SQL: "+sql+" {"+params+"}");
			throw new MetaException(e, "Error loading relationsips for table <"+table.getName()+">");
		}
	
	}

	@Override
	protected void setSelectStmtParams(Object object, PreparedStatement stmt)
			throws SQLException {
		// Clears parameters left from the previous run of the reused statement, then binds the
		// profile id to the only placeholder in getSelectStmtSQLString.
		stmt.clearParameters();
		stmt.setString(1, ((Profile)object).getProfileId());
	}

	/**
	 * The query filters on this one profile, so every row is built with it as parent and no
	 * PROFILE_IDENTIFIER lookup is needed. getInt returns 0 for a SQL NULL in the three numeric
	 * columns.
	 */
	public void load(Profile profile) throws MetaException {
		ResultSet rs = null;
		try {
			rs = selectObjects(profile);
			while (rs.next()) {
				ProfiledRelationship relationship = new ProfiledRelationship(profile);
				relationship.setParentTable(rs.getString("PARENT_TABLE"));
				relationship.setParentTableSchema(rs.getString("PARENT_SCHEMA_NAME"));
				relationship.setParentColumns(rs.getString("PARENT_COLUMNS"));
				relationship.setChildTable(rs.getString("CHILD_TABLE"));
				relationship.setChildTableSchema(rs.getString("CHILD_SCHEMA_NAME"));
				relationship.setChildColumns(rs.getString("CHILD_COLUMNS"));
				relationship.setRelationshipType(rs.getString("RELATIONSHIP_TYPE"));
				relationship.setOverlapPercentage(rs.getInt("OVERLAP_PERCENTAGE"));
				relationship.setParentUnmatched(rs.getInt("PARENT_UNMATCHED"));
				relationship.setChildUnmatched(rs.getInt("CHILD_UNMATCHED"));
			}
		} catch (SQLException e) {
			MetaLogging.error("DbProfilingRelationships", "load", "profile", e);
			throw new MetaException(e, "Error fetching relationships");
		} finally {
			// Runs on success and on failure alike, so the result set is closed even when reading
			// a row throws.
			closeRS(rs);
		}

	}

	/**
	 * The version is taken from the schema before the query runs, so that each row's
	 * PROFILE_IDENTIFIER can be resolved with getProfileById. Only rows with a matching profile
	 * are added to the schema.
	 */
	public void load(Schema schema) throws MetaException {
		ResultSet rs = null;
		try {
			ProductFamilyVersion pfv = schema.getParentProductFamilyVersion();
			rs = selectObjectsForSchema(schema);
			while (rs.next()) {
				Profile profile = pfv.getProfileById(rs.getString("PROFILE_IDENTIFIER")); 
				if (profile != null)
				{
					ProfiledRelationship relationship = new ProfiledRelationship(profile);
					relationship.setParentTable(rs.getString("PARENT_TABLE"));
					relationship.setParentTableSchema(rs.getString("PARENT_SCHEMA_NAME"));
					relationship.setParentColumns(rs.getString("PARENT_COLUMNS"));
					relationship.setChildTable(rs.getString("CHILD_TABLE"));
					relationship.setChildTableSchema(rs.getString("CHILD_SCHEMA_NAME"));
					relationship.setChildColumns(rs.getString("CHILD_COLUMNS"));
					relationship.setRelationshipType(rs.getString("RELATIONSHIP_TYPE"));
					relationship.setOverlapPercentage(rs.getInt("OVERLAP_PERCENTAGE"));
					relationship.setParentUnmatched(rs.getInt("PARENT_UNMATCHED"));
					relationship.setChildUnmatched(rs.getInt("CHILD_UNMATCHED"));
					schema.addRelationship(relationship);
				}
				else
				{
					// Rows whose id matches no profile of the version are logged and skipped
					// rather than failing the whole load.
					MetaLogging.info("No Profile with the specified Identifier or Profiles not loaded for PFV");
				}
			}
		} catch (SQLException e) {
			throw new MetaException(e, "Error fetching relationships");
		} finally {
			closeRS(rs);
		}

	}

	/**
	 * A relationship found because the table is its parent or its child is added to the same table
	 * in either case. A row naming the table on both sides is one row, so it is added once.
	 */
	public void load(Table table) throws MetaException {
		ResultSet rs = null;
		try {
			ProductFamilyVersion pfv = table.getSuperParentProductFamilyVersion();
			rs = selectObjectsForTable(table);
			while (rs.next()) {
				Profile profile = pfv.getProfileById(rs.getString("PROFILE_IDENTIFIER")); 
				if (profile != null)
				{
					ProfiledRelationship relationship = new ProfiledRelationship(profile);
					relationship.setParentTable(rs.getString("PARENT_TABLE"));
					relationship.setParentTableSchema(rs.getString("PARENT_SCHEMA_NAME"));
					relationship.setParentColumns(rs.getString("PARENT_COLUMNS"));
					relationship.setChildTable(rs.getString("CHILD_TABLE"));
					relationship.setChildTableSchema(rs.getString("CHILD_SCHEMA_NAME"));
					relationship.setChildColumns(rs.getString("CHILD_COLUMNS"));
					relationship.setRelationshipType(rs.getString("RELATIONSHIP_TYPE"));
					relationship.setOverlapPercentage(rs.getInt("OVERLAP_PERCENTAGE"));
					relationship.setParentUnmatched(rs.getInt("PARENT_UNMATCHED"));
					relationship.setChildUnmatched(rs.getInt("CHILD_UNMATCHED"));
					table.addRelationship(relationship);
				}
				else
				{
					MetaLogging.info("No Profile with the specified Identifier or Profiles not loaded for PFV");
				}
			}
		} catch (SQLException e) {
			throw new MetaException(e, "Error fetching relationships");
		} finally {
			closeRS(rs);
		}

	}

	@Override
	protected String getUpdateStmtSQLString() {
		return null;
	}

	@Override
	protected void setUpdateStmtParams(Object object, PreparedStatement stmt)
			throws SQLException {
	}
	/**
	 * Deletes every relationship row of one profile, not a single relationship;
	 * setDeleteStmtParams binds the profile id to the only placeholder.
	 */
	@Override
	protected String getDeleteStmtSQLString() {
		StringBuffer strSql = new StringBuffer();	
		strSql.append("DELETE FROM ");
		strSql.append(getTableName());
		strSql.append(" WHERE PROFILE_IDENTIFIER = ?");	
		return strSql.toString();
	}
	/**
	 * Method to delete the relationships of a profile.
	 * @param object - relationship whose profile's relationships are deleted.
	 * @throws MetaException
	 */
	@Override
	public void deleteObject(Object object) throws MetaException {
		// The inherited delete statement is prepared again whenever isValid reports it unusable,
		// so parameters are always set on a usable statement.
		if (! isValid(deleteStmt))
			prepareDeleteStmt(); 
		try
		{
			// Binding and executing sit in separate try blocks so the log and the MetaException
			// message show which step failed.
			setDeleteStmtParams(object,deleteStmt);
		}
		catch (Exception e)
		{
			MetaLogging.error(this.getClass(), "setDeleteStmtParams", e.getMessage());
			throw new MetaException(e, "Error setting params in delete stmt for "+getTableName());
		}
		try
		{
			deleteStmt.executeUpdate();
			
		}
		catch (SQLException e)
		{
			MetaLogging.error(this.getClass(), "deleteObject", e.getMessage());
			throw new MetaException(e, "Error deleting object <"+object.toString()+">");
		}
	}
	

	@Override
	protected void setDeleteStmtParams(Object object, PreparedStatement stmt)
			throws SQLException {
		stmt.clearParameters();
		// The object must be a ProfiledRelationship whose getParent() is a Profile. Any other type
		// makes the cast throw, and deleteObject catches that as Exception and rethrows it as a
		// MetaException.
		ProfiledRelationship relationship = (ProfiledRelationship) object;
		stmt.setString(1, ((Profile) relationship.getParent()).getProfileId());
	}

}
