/*
 * Reads uniqueness profiling rows from ILM_PROFILING_UNIQUENESS and turns each into a
 * ProfiledUniqueness, looked up by one profile, by a schema name or by a table name. The schema
 * and table lookups load every profile of the owning product family version and widen an IN list
 * to one placeholder per profile. Both lookups share one cached prepared statement, reused only
 * while its SQL text and connection still match. In those two paths each row's PROFILE_IDENTIFIER
 * is resolved back to a loaded Profile and the result is attached to the schema or table. Deletion
 * removes all rows of a profile at once.
 */
package com.vallaza.metastudio.dbobjects.am;

import com.vallaza.metastudio.MetaLogging;
import com.vallaza.metastudio.dbobjects.DbChangeableObject;
import com.vallaza.metastudio.model.am.ProductFamilyVersion;
import com.vallaza.metastudio.model.am.Profile;
import com.vallaza.metastudio.model.am.ProfiledUniqueness;
import com.vallaza.metastudio.model.am.Schema;
import com.vallaza.metastudio.model.am.Table;
import com.vallaza.metastudio.util.MetaException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

public class DbProfiledUniqueness extends DbChangeableObject
{
    /**
     * Shared by the schema and table lookups, which build different SQL (a different WHERE column
     * and an IN list sized to the profile count), so it is re-prepared whenever the generated text
     * differs from selectTableSql.
     */
    private PreparedStatement selectTableStmt = null;
    // SQL text the cached selectTableStmt was prepared with
    private String selectTableSql = null;
	
	public String getTableName()
	{
		return "ILM_PROFILING_UNIQUENESS";
	}
	
	/**
	 * Query for a single known profile, bound through setSelectStmtParams, so PROFILE_IDENTIFIER
	 * is not selected; rows come highest UNIQUE_PERCENTAGE first, then by schema and table name.
	 */
	protected String getSelectStmtSQLString() 
	{
		StringBuffer strSql = new StringBuffer();
		
		strSql.append("SELECT\t\t\t\t\t\t\n");
		strSql.append("\tTABLE_NAME,\t\t\t\t\t\n");
		strSql.append("\tSCHEMA_NAME,\t\t\t\t\n");
		strSql.append("\tCOLUMN_NAMES,\t\t\t\t\n");
		strSql.append("\tUNIQUE_PERCENTAGE\t\t\t\n");
		strSql.append("FROM\t\t\t\t\t\t\t\n");
		strSql.append("\tILM_PROFILING_UNIQUENESS\t\n");
		strSql.append("WHERE PROFILE_IDENTIFIER = ?\t\n");
		strSql.append("ORDER BY UNIQUE_PERCENTAGE DESC,\n");
		strSql.append("\tSCHEMA_NAME,\t\t\t\t\n");
		strSql.append("\tTABLE_NAME\t\t\t\t\t\n");
		
		return strSql.toString();
	}
	
	/**
	 * Template whose &profileIdList marker must be replaced with placeholders before preparing;
	 * parameter 1 is the table name and parameters 2 onward are profile identifiers.
	 */
	private String getSelectStmtSQLStringForParentTable() 
	{
		StringBuffer strSql = new StringBuffer();
		
		strSql.append("SELECT\t\t\t\t\t\t\n");
		strSql.append("\tPROFILE_IDENTIFIER,\t\t\t\n");
		strSql.append("\tTABLE_NAME,\t\t\t\t\t\n");
		strSql.append("\tSCHEMA_NAME,\t\t\t\t\n");
		strSql.append("\tCOLUMN_NAMES,\t\t\t\t\n");
		strSql.append("\tUNIQUE_PERCENTAGE\t\t\t\n");
		strSql.append("FROM\t\t\t\t\t\t\t\n");
		strSql.append("\tILM_PROFILING_UNIQUENESS\t\n");
		strSql.append("WHERE TABLE_NAME = ?\t\t\t\n");
		strSql.append("\tAND PROFILE_IDENTIFIER IN (&profileIdList) \n");
		strSql.append("ORDER BY UNIQUE_PERCENTAGE DESC,\n");
		strSql.append("\tSCHEMA_NAME,\t\t\t\t\n");
		strSql.append("\tTABLE_NAME\t\t\t\t\t\n");
		
		return strSql.toString();
	}

	/**
	 * Same layout as the table template, except parameter 1 filters on SCHEMA_NAME.
	 */
	private String getSelectStmtSQLStringForParentSchema() 
	{
		StringBuffer strSql = new StringBuffer();
		
		strSql.append("SELECT\t\t\t\t\t\t\n");
		strSql.append("\tPROFILE_IDENTIFIER,\t\t\t\n");
		strSql.append("\tTABLE_NAME,\t\t\t\t\t\n");
		strSql.append("\tSCHEMA_NAME,\t\t\t\t\n");
		strSql.append("\tCOLUMN_NAMES,\t\t\t\t\n");
		strSql.append("\tUNIQUE_PERCENTAGE\t\t\t\n");
		strSql.append("FROM\t\t\t\t\t\t\t\n");
		strSql.append("\tILM_PROFILING_UNIQUENESS\t\n");
		strSql.append("WHERE SCHEMA_NAME = ?\t\t\n");
		strSql.append("\tAND PROFILE_IDENTIFIER IN (&profileIdList) \n");
		strSql.append("ORDER BY UNIQUE_PERCENTAGE DESC,\n");
		strSql.append("\tSCHEMA_NAME,\t\t\t\t\n");
		strSql.append("\tTABLE_NAME\t\t\t\t\t\n");
		
		return strSql.toString();
	}
	
	/**
	 * The parent must be a Profile, or the cast throws ClassCastException; only its identifier is
	 * bound.
	 */
	protected void setSelectStmtParams(Object parentBusinessObject, PreparedStatement selectStmt) throws SQLException
	{
		selectStmt.clearParameters();
		
		Profile element = (Profile)parentBusinessObject;
		selectStmt.setString(1, element.getProfileId());
	}

	/**
	 * The caller owns the returned ResultSet and must close it, while the statement stays cached
	 * in selectTableStmt. Example: with three profiles the list becomes "?, ?, ?", the schema name
	 * is bound at index 1 and the identifiers at indexes 2 to 4.
	 */
	private ResultSet selectObjectsForSchema(Schema schema) throws MetaException 
	{
		ResultSet rs = null;
				
		ProductFamilyVersion pfv = schema.getParentProductFamilyVersion();
		
		pfv.loadProfiles();
		List<Profile> profileList = pfv.getProfiles();
		
		StringBuffer qMarks = new StringBuffer("");
		
		String stmnt = "";
		StringBuffer bufParams = new StringBuffer("");
		
		// A null or empty profile list ends in the "Table not profiled" MetaException instead of a
		// query.
		if((profileList != null) && (!profileList.isEmpty()))
		{								
			for (int i=0; i < profileList.size(); i++) 
			{
				// A separator goes in only once the buffer holds something, so the first
				// placeholder has no leading comma.
				if (!"".equals(qMarks.toString())) 
				{
					qMarks.append(", ");    
				}
				
				qMarks.append("?");    
			}

			try
			{
				// Create select stmnt
				stmnt = getSelectStmtSQLStringForParentSchema();
				if(profileList.size() == 0)
					stmnt = stmnt.replace("&profileIdList","?");
				else
					stmnt = stmnt.replace("&profileIdList",qMarks.toString());
				
				// Re-prepare when there is no statement, when it belongs to another connection, or
				// when its SQL differs, for example after the table lookup ran or the profile
				// count changed; the old statement is closed first.
				if (!isValid(selectTableStmt) || !stmnt.equals(selectTableSql)) 
				{
					closeStmt(selectTableStmt);
					// create the prepared statement
					selectTableStmt = getConnection().prepareStatement(stmnt);
					selectTableSql = stmnt;
				}
									
				// Index 1 is the WHERE value, which is why profile identifiers are bound from
				// index 2 as 2+i.
				selectTableStmt.setString(1, schema.getName());
				if(profileList.size() == 0)
					selectTableStmt.setString(2, "0");									
				
				for (int i = 0; i < profileList.size(); i++) 
				{
					Profile profile = profileList.get(i);
					// bufParams only collects the identifiers for the error log and is never
					// bound.
					if (!"".equals(bufParams.toString())) 
					{
						bufParams.append(", ");    
					}
					bufParams.append(profile.getProfileId());
					
					selectTableStmt.setString(2+i, profile.getProfileId());
				}
				
				rs = selectTableStmt.executeQuery();
			}
			catch (SQLException e) 
			{
				// The expanded SQL and the identifiers are logged before being wrapped, because
				// the SQLException alone does not show the bound values.
				MetaLogging.error("SQL: " + stmnt + " {" + bufParams + "}");
				throw new MetaException(e, "Error loading relationsips for table <" + schema.getName() + ">");
			}
		}
		else
		{
			throw new MetaException("Table not profiled");
		}

		return rs;
	}
	
	/**
	 * Same flow as selectObjectsForSchema, but the profiles come from the table's super-parent
	 * product family version and index 1 binds the table name.
	 */
	private ResultSet selectObjectsForTable(Table table) throws MetaException 
	{
		ResultSet rs = null;
				
		ProductFamilyVersion pfv = table.getSuperParentProductFamilyVersion();
		
		pfv.loadProfiles();
		List<Profile> profileList = pfv.getProfiles();
		
		StringBuffer qMarks = new StringBuffer("");
		
		String stmnt = "";
		StringBuffer bufParams = new StringBuffer("");
		
		if((profileList != null) && (!profileList.isEmpty()))
		{								
			for (int i=0; i < profileList.size(); i++) 
			{
				if (!"".equals(qMarks.toString())) 
				{
					qMarks.append(", ");    
				}
				
				qMarks.append("?");    
			}

			try
			{
				// Create select stmnt
				stmnt = getSelectStmtSQLStringForParentTable();
				if(profileList.size() == 0)
					stmnt = stmnt.replace("&profileIdList","?");
				else
					stmnt = stmnt.replace("&profileIdList",qMarks.toString());

				if (!isValid(selectTableStmt) || !stmnt.equals(selectTableSql)) 
				{
					closeStmt(selectTableStmt);
					// create the prepared statement
					selectTableStmt = getConnection().prepareStatement(stmnt);
					selectTableSql = stmnt;
				}

				selectTableStmt.setString(1, table.getName());
				if(profileList.size() == 0)
					selectTableStmt.setString(2, "0");
				
				for (int i = 0; i < profileList.size(); i++) 
				{
					Profile profile = profileList.get(i);
					if (!"".equals(bufParams.toString())) 
					{
						bufParams.append(", ");    
					}
					bufParams.append(profile.getProfileId());
					
					selectTableStmt.setString(2+i, profile.getProfileId());
				}
				
				rs = selectTableStmt.executeQuery();
			}
			catch (SQLException e) 
			{
				MetaLogging.error("SQL: " + stmnt + " {" + bufParams + "}");
				throw new MetaException(e, "Error loading relationsips for table <" + table.getName() + ">");
			}
		}
		else
		{
			throw new MetaException("Table not profiled");
		}
		
		return rs;
	}

	/**
	 * Rows come from the inherited selectObjects, which uses getSelectStmtSQLString and
	 * setSelectStmtParams; each row becomes a ProfiledUniqueness built with the given profile as
	 * its parent.
	 */
	public void load(Profile parentBusinessObject) throws MetaException 
	{
		ResultSet rs = null;
		
		try 
		{
			rs = selectObjects(parentBusinessObject);
          
			while (rs.next()) 
			{
              ProfiledUniqueness uniqueness = new ProfiledUniqueness(parentBusinessObject);
              uniqueness.setTableName(rs.getString("TABLE_NAME"));
              uniqueness.setSchemaName(rs.getString("SCHEMA_NAME"));
              uniqueness.setColumnNames(rs.getString("COLUMN_NAMES"));
              uniqueness.setUniquePercentage(rs.getInt("UNIQUE_PERCENTAGE"));
			}

		} 
		catch (SQLException e) 
		{
			throw new MetaException(e, "Error fetching relationships");
		} 
		finally 
		{
			closeRS(rs);
		}
	}

	public void load(Schema parentBusinessObject) throws MetaException 
	{
		ResultSet rs = null;
		
		try 
		{
			// Obtained before the query so each row's identifier can be resolved;
			// selectObjectsForSchema has already called loadProfiles on this same version.
			ProductFamilyVersion pfv = parentBusinessObject.getParentProductFamilyVersion();
			
			rs = selectObjectsForSchema(parentBusinessObject);
			String sProfileIdentifier;
          
			while (rs.next()) 
			{
				sProfileIdentifier = rs.getString("PROFILE_IDENTIFIER");
				
				// Returns null when the row's identifier is not among the loaded profiles; such
				// rows are logged and skipped instead of failing the load.
				Profile profile = pfv.getProfileById(sProfileIdentifier);
				
				if(profile != null)
				{
					ProfiledUniqueness uniqueness = new ProfiledUniqueness(profile);
                    uniqueness.setTableName(rs.getString("TABLE_NAME"));
                    uniqueness.setSchemaName(rs.getString("SCHEMA_NAME"));
                    uniqueness.setColumnNames(rs.getString("COLUMN_NAMES"));
                    uniqueness.setUniquePercentage(rs.getInt("UNIQUE_PERCENTAGE"));
				
					parentBusinessObject.addUniqueness(uniqueness);
				}
				else
				{
					MetaLogging.info("No Profile with the specified Identifier or Profiles not loaded for PFV");
				}
              
			}
			
		} 
		catch (SQLException e) 
		{
			throw new MetaException(e, "Error fetching uniqueness results");
		} 
		finally 
		{
			// Only the result set is closed here; the prepared statement stays cached for the next
			// lookup.
			closeRS(rs);
		}
	}

	/**
	 * Mirrors load(Schema), resolving identifiers against the table's super-parent product family
	 * version and adding results to the table.
	 */
	public void load(Table parentBusinessObject) throws MetaException 
	{
		ResultSet rs = null;
		
		try 
		{
			ProductFamilyVersion pfv = parentBusinessObject.getSuperParentProductFamilyVersion();
			
			rs = selectObjectsForTable(parentBusinessObject);
			String sProfileIdentifier;
			
			while (rs.next()) 
			{
				sProfileIdentifier = rs.getString("PROFILE_IDENTIFIER");
				
				Profile profile = pfv.getProfileById(sProfileIdentifier);
				
				if(profile != null)
				{
					ProfiledUniqueness uniqueness = new ProfiledUniqueness(profile);
                    uniqueness.setTableName(rs.getString("TABLE_NAME"));
                    uniqueness.setSchemaName(rs.getString("SCHEMA_NAME"));
                    uniqueness.setColumnNames(rs.getString("COLUMN_NAMES"));
                    uniqueness.setUniquePercentage(rs.getInt("UNIQUE_PERCENTAGE"));
				
                    parentBusinessObject.addUniqueness(uniqueness);
				}
				else
				{
					MetaLogging.info("No Profile with the specified Identifier or Profiles not loaded for PFV");
				}
			}
		} 
		catch (SQLException e) 
		{
			throw new MetaException(e, "Error fetching uniqueness results");
		} 
		finally 
		{
			closeRS(rs);
		}
	}
	
	/**
	 * A statement counts as valid only when it exists and reports the same connection object; any
	 * exception, such as from a closed statement, yields false so callers re-prepare.
	 */
	protected boolean isValid(PreparedStatement stmnt, Connection con) 
	{
		try 
		{        
			if ((stmnt == null) || (stmnt.getConnection() != con)) 
			{
				return false;        
			} 
			else 
			{
				return true;
			}
		} catch(Exception e) { return false; }
	}
	
	/**
	 * Checks against this object's current connection, and a failure to obtain it also yields
	 * false.
	 */
	protected boolean isValid(PreparedStatement stmnt) 
	{
		try 
		{
			return isValid(stmnt, this.getConnection());
		} 
		catch(Exception e) { return false; }
	}

	/**
	 * These insert hooks return null, and setCreateStmtParams binds nothing, so this class
	 * supplies no SQL or values for creating rows.
	 */
	protected String getIdentityColumnName() 
	{
		return null;
	}
	
	protected String getInsertColumnNames() 
	{
		return null;
	}
	
	protected String getInsertValues() 
	{
		return null;
	}

	protected void setCreateStmtParams(Object object, PreparedStatement stmt) throws SQLException 
	{
	}
	
	/**
	 * Filters only on PROFILE_IDENTIFIER, so one execution removes every uniqueness row of that
	 * profile, not one row.
	 */
	protected String getDeleteStmtSQLString() 
	{
		StringBuffer strSql = new StringBuffer();
		
		strSql.append("DELETE FROM ");
		strSql.append(getTableName());
		strSql.append(" WHERE PROFILE_IDENTIFIER = ?");
		
		return strSql.toString();        
	}
	
	/**
	 * The object must be a ProfiledUniqueness whose parent is a Profile; otherwise a
	 * ClassCastException is raised and deleteObject wraps it.
	 */
	protected void setDeleteStmtParams(Object object, PreparedStatement stmt) throws SQLException 
	{
		stmt.clearParameters();
		
		ProfiledUniqueness uniqueness = (ProfiledUniqueness)object;
		stmt.setString(1, ((Profile)uniqueness.getParent()).getProfileId());
	}

	/**
	 * Uses the inherited deleteStmt, preparing it lazily when missing or bound to another
	 * connection. Binding and execution fail separately, each logged and wrapped in a
	 * MetaException naming the failing step.
	 */
	public void deleteObject(Object object) throws MetaException
	{
		if (!isValid(deleteStmt)) 
		{
			prepareDeleteStmt();
		}
		
		// Populate delete statement
		try 
		{    	
			setDeleteStmtParams(object,deleteStmt);
		} 
		catch (Exception e) 
		{      
			MetaLogging.error(getClass(), "setDeleteStmtParams", e.getMessage());
			throw new MetaException(e, "Error setting params in delete stmt for " + getTableName());
		}
			  
		try 
		{
			deleteStmt.executeUpdate();
		} 
		catch (SQLException e) 
		{
			MetaLogging.error(getClass(), "deleteObject", e.getMessage());
			throw new MetaException(e, "Error deleting object <" + object.toString() + ">");    
		}
		
	}
	
	/**
	 * Update hooks likewise supply no SQL and bind nothing.
	 */
	protected String getUpdateStmtSQLString() 
	{
		return null;
	}
	
	protected void setUpdateStmtParams(Object object, PreparedStatement stmt) throws SQLException 
	{    
	}
}
