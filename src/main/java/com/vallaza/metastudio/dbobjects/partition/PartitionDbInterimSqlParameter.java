/*
 * Stores the parameter mappings of a partition interim SQL cross-reference in
 * XA_SQL_PARAM_MAPPING, supplying the DbChangeableObject hooks for insert, update, delete and
 * select. A mapping row records its origin, name and position, the ids of its cross-reference and
 * of the interim that owns that cross-reference, and audit user and date columns. This class also
 * binds its own select and delete parameters. Select filters by cross-reference id and sorts by
 * position, and delete binds the mapping's long id. load turns each selected row into a
 * PartitionInterimSqlParameter under the given cross-reference.
 */
package com.vallaza.metastudio.dbobjects.partition;

import com.vallaza.metastudio.MetaLogging;
import com.vallaza.metastudio.dbobjects.DbChangeableObject;
import com.vallaza.metastudio.model.Model;
import com.vallaza.metastudio.model.partition.PartitionInterimSqlParameter;
import com.vallaza.metastudio.model.partition.PartitionInterimSqlXRef;
import com.vallaza.metastudio.util.MetaException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class PartitionDbInterimSqlParameter extends DbChangeableObject
{

	/**
	 * Constructor
	 */
	public PartitionDbInterimSqlParameter()
	{
		super();
	}
	
	/**
	 * @see com.vallaza.metastudio.dbobjects.DbChangeableObject#getTableName()
	 */
	@Override
	public String getTableName()
	{
		return "XA_SQL_PARAM_MAPPING";
	}

	/**
	 * @see com.vallaza.metastudio.dbobjects.DbChangeableObject#getIdentityColumnName()
	 */
	@Override
	protected String getIdentityColumnName()
	{
		return "SQL_PARAM_MAPPING_ID";
	}

	/**
	 * @see com.vallaza.metastudio.dbobjects.DbChangeableObject#getInsertColumnNames()
	 */
	@Override
	protected String getInsertColumnNames()
	{
		StringBuilder lstrStringBuf = new StringBuilder();
		
        // There are nine columns against seven placeholders, because CREATION_DATE and
        // LAST_UPDATE_DATE take getDateKeyword inline in getInsertValues. The order here must stay
        // aligned with that string.
        lstrStringBuf.append(" ORIGIN,                ");
        lstrStringBuf.append(" SQL_XREF_MAPPING_ID,   ");
        lstrStringBuf.append(" INTERIM_ID,            ");
        lstrStringBuf.append(" POSITION,              ");
        lstrStringBuf.append(" COLUMN_NAME,           ");
        lstrStringBuf.append(" CREATED_BY_AMUID,      ");
        lstrStringBuf.append(" CREATION_DATE,         ");
        lstrStringBuf.append(" LAST_UPDATED_BY_AMUID, ");
        lstrStringBuf.append(" LAST_UPDATE_DATE       ");
		
		return lstrStringBuf.toString();
	}

	/**
	 * @see com.vallaza.metastudio.dbobjects.DbChangeableObject#getInsertValues()
	 */
	@Override
	protected String getInsertValues()
	{
		// Read across, placeholders 1 to 5 are origin, xref id, interim id, position and name.
		// Then come 6 for created-by, a date, 7 for last-updated-by, and a date.
		return " ?, ?, ?, ?, ?, ?, " + getDateKeyword() + ", ?, " + getDateKeyword(); //$NON-NLS-1$
	}

	/**
	 * @see com.vallaza.metastudio.dbobjects.DbChangeableObject#setCreateStmtParams(java.lang.Object, java.sql.PreparedStatement)
	 */
	@Override
	protected void setCreateStmtParams(Object iobjData, PreparedStatement istmtStmt) throws SQLException
	{
		PartitionInterimSqlParameter lobjParam = (PartitionInterimSqlParameter)iobjData;

        istmtStmt.clearParameters();
        istmtStmt.setInt(1, lobjParam.getOrigin());
        istmtStmt.setLong(2, lobjParam.getParentPartitionSqlXRef().getIdAsLong());
        // INTERIM_ID is reached through the cross-reference's parent interim, whose int id is
        // widened to long, so the parameter must hang under an xref that already has a parent
        // interim.
        istmtStmt.setLong(3, lobjParam.getParentPartitionSqlXRef().getParentPartitionInterim().getIdAsInt());
        istmtStmt.setInt(4, lobjParam.getOrder());
        istmtStmt.setString(5, lobjParam.getName());
        istmtStmt.setLong(6, Model.getUserId());
        // The same current user goes into both created-by and last-updated-by on insert.
        istmtStmt.setLong(7, Model.getUserId());
	}

	/**
	 * @see com.vallaza.metastudio.dbobjects.DbChangeableObject#getDeleteStmtSQLString()
	 */
	@Override
	protected String getDeleteStmtSQLString()
	{
		return "DELETE FROM XA_SQL_PARAM_MAPPING WHERE SQL_PARAM_MAPPING_ID = ?";
	}

	/**
	 * @see com.vallaza.metastudio.dbobjects.DbChangeableObject#setDeleteStmtParams(java.lang.Object, java.sql.PreparedStatement)
	 */
	@Override
	protected void setDeleteStmtParams(Object iobjData, PreparedStatement istmtDeleteStmt) throws SQLException
	{
		PartitionInterimSqlParameter lobjParam = (PartitionInterimSqlParameter)iobjData;
		
		istmtDeleteStmt.clearParameters();
		// Binds the mapping's long id to the only placeholder of getDeleteStmtSQLString.
		istmtDeleteStmt.setLong(1, lobjParam.getIdAsLong());
	}

	/**
	 * @see com.vallaza.metastudio.dbobjects.DbChangeableObject#getUpdateStmtSQLString()
	 */
	@Override
	protected String getUpdateStmtSQLString()
	{
        StringBuilder stmtStringBuf = new StringBuilder();
        
        stmtStringBuf.append(" UPDATE XA_SQL_PARAM_MAPPING  ");
        stmtStringBuf.append(" SET                          ");
        stmtStringBuf.append("   ORIGIN = ?,                ");
        stmtStringBuf.append("   SQL_XREF_MAPPING_ID = ?,   ");
        stmtStringBuf.append("   INTERIM_ID = ?,            ");
        stmtStringBuf.append("   POSITION = ?,              ");
        stmtStringBuf.append("   COLUMN_NAME = ?,           ");
        stmtStringBuf.append("   LAST_UPDATED_BY_AMUID = ?, ");
        // No blank follows the date keyword; the leading space of " WHERE" keeps the two tokens
        // apart, so that next string must keep its leading blank.
        stmtStringBuf.append("   LAST_UPDATE_DATE = " + getDateKeyword());
        stmtStringBuf.append(" WHERE                        ");
        stmtStringBuf.append("   SQL_PARAM_MAPPING_ID = ?   ");
		
		return stmtStringBuf.toString();
	}

	/**
	 * @see com.vallaza.metastudio.dbobjects.DbChangeableObject#setUpdateStmtParams(java.lang.Object, java.sql.PreparedStatement)
	 */
	@Override
	protected void setUpdateStmtParams(Object iobjData, PreparedStatement istmtStmt) throws SQLException
	{
		PartitionInterimSqlParameter lobjParam = (PartitionInterimSqlParameter)iobjData;
		
        istmtStmt.clearParameters();
        istmtStmt.setInt(1, lobjParam.getOrigin());
        istmtStmt.setLong(2, lobjParam.getParentPartitionSqlXRef().getIdAsLong());
        istmtStmt.setLong(3, lobjParam.getParentPartitionSqlXRef().getParentPartitionInterim().getIdAsInt());
        istmtStmt.setInt(4, lobjParam.getOrder());
        istmtStmt.setString(5, lobjParam.getName());
        istmtStmt.setLong(6, Model.getUserId());
        // Index 7 is the WHERE id, since LAST_UPDATE_DATE uses the inline date keyword and takes
        // no parameter. CREATED_BY_AMUID and CREATION_DATE are not touched by updates.
        istmtStmt.setLong(7, lobjParam.getIdAsLong());
	}

    /**
     * Reads all SQL parameters of an XREF entry.
     *
     * @param iobjParent ParentObject to load data for.
     * @throws MetaException If loading the parameters fails.
     */
	public void load(PartitionInterimSqlXRef iobjParent) throws MetaException
	{
		// The cross-reference is given a new empty list before any row is read.
		iobjParent.setPartitionInterimSqlParameters(new ArrayList<PartitionInterimSqlParameter>());
		
		ResultSet rs = null;
		
		try
		{
			rs = selectObjects(iobjParent);
			
			while (rs.next())
			{
				// The arguments follow the constructor's order of id, origin, name and position,
				// which differs from the select's column order. The new object receives the parent
				// in its constructor and is not kept by this loop.
				new PartitionInterimSqlParameter(iobjParent,
								   				 rs.getLong("SQL_PARAM_MAPPING_ID"), //$NON-NLS-1$
			          			    			 rs.getInt("ORIGIN"), //$NON-NLS-1$
			          			    			 rs.getString("COLUMN_NAME"), //$NON-NLS-1$
								   				 rs.getInt("POSITION")); //$NON-NLS-1$
			}
		}
		catch (Exception ex)
		{
			// The message is logged before being wrapped, and this MetaException names the table
			// rather than the class.
			MetaLogging.error(this.getClass(), "load", ex.getMessage()); //$NON-NLS-1$
			throw new MetaException(ex, "Error loading table " + getTableName()); //$NON-NLS-1$
		}
		finally
		{
			closeRS(rs);
		}
	}

	@Override
	protected String getSelectStmtSQLString()
	{
		StringBuilder lstrStringBuf = new StringBuilder();
		
        lstrStringBuf.append(" SELECT                    ");
        lstrStringBuf.append("   SQL_PARAM_MAPPING_ID,   ");
        lstrStringBuf.append("   ORIGIN,                 ");
        lstrStringBuf.append("   COLUMN_NAME,            ");
        lstrStringBuf.append("   POSITION                ");
        lstrStringBuf.append(" FROM                      ");
        lstrStringBuf.append("   XA_SQL_PARAM_MAPPING    ");
        lstrStringBuf.append(" WHERE                     ");
        lstrStringBuf.append("   SQL_XREF_MAPPING_ID = ? ");
        // Sorting by POSITION means load creates parameters in position order; rows stored with
        // positions 2, 1, 3 arrive as 1, 2, 3.
        lstrStringBuf.append(" ORDER BY POSITION         ");
        
        return lstrStringBuf.toString();
	}
	
	@Override
	protected void setSelectStmtParams(Object iobjData, PreparedStatement istmtSelect) throws SQLException
	{
        // This casts to PartitionInterimSqlXRef, the type load hands to selectObjects, so any
        // other object here fails with a ClassCastException. Its long id fills the
        // SQL_XREF_MAPPING_ID placeholder.
        PartitionInterimSqlXRef lobjSqlXRef = (PartitionInterimSqlXRef)iobjData;
        
        istmtSelect.clearParameters();
        istmtSelect.setLong(1, lobjSqlXRef.getIdAsLong());
	}
    
    public static String getVersion()
    throws Exception
    {
        // Returns the same constant string on every call.
        return "15"; //$NON-NLS-1$
    }

}
