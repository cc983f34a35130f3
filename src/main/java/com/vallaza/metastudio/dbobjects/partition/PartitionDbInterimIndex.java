/*
 * Maps interim index definitions, each held as the text of a CREATE INDEX statement, to
 * XA_INTERIM_INDEXES through the DbChangeableObject hooks. Insert and update bind the owning
 * interim id, the statement text and the current user from Model.getUserId. The creation and
 * update dates come from getDateKeyword, written straight into the SQL. load reads an interim's
 * rows in result-set order and numbers them from 1 as it builds each index object.
 */
package com.vallaza.metastudio.dbobjects.partition;

import com.vallaza.metastudio.dbobjects.DbChangeableObject;
import com.vallaza.metastudio.model.Model;
import com.vallaza.metastudio.model.partition.PartitionInterim;
import com.vallaza.metastudio.model.partition.PartitionInterimIndex;
import com.vallaza.metastudio.util.MetaException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * Class for DB-Object for partition interim indexes
 */
public class PartitionDbInterimIndex extends DbChangeableObject
{
	public String getTableName()
	{
		return "XA_INTERIM_INDEXES";
	}

	@Override
	protected String getIdentityColumnName()
	{
		return "INTERIM_INDEX_ID";
	}

	@Override
	protected String getInsertColumnNames()
	{
        StringBuilder lstrStringBuf = new StringBuilder();
        
        lstrStringBuf.append(" INTERIM_ID,           ");
        lstrStringBuf.append(" CREATE_INDEX_STMT,    ");
        lstrStringBuf.append(" CREATION_DATE,        ");
        lstrStringBuf.append(" CREATED_BY_AMUID,     ");
        lstrStringBuf.append(" LAST_UPDATE_DATE,     ");
        lstrStringBuf.append(" LAST_UPDATED_BY_AMUID ");
		
		return lstrStringBuf.toString();
	}

	@Override
	protected String getInsertValues()
	{
        // Dates are inlined at the CREATION_DATE and LAST_UPDATE_DATE positions, so only four
        // placeholders remain: interim id, statement text, created-by and last-updated-by.
        return " ?, ?, " + getDateKeyword() + ", ?, " + getDateKeyword() + ", ? ";
	}

	/**
	 * @see com.vallaza.metastudio.dbobjects.DbChangeableObject#setCreateStmtParams(java.lang.Object, java.sql.PreparedStatement)
	 */
	@Override
	protected void setCreateStmtParams(Object iobjData, PreparedStatement istmtStmt) throws SQLException
	{
		PartitionInterimIndex lobjIndex = (PartitionInterimIndex)iobjData;
		
        istmtStmt.clearParameters();
        
        istmtStmt.setLong(1, lobjIndex.getParentPartitionInterim().getIdAsInt());
        istmtStmt.setString(2, lobjIndex.getCreateIndexStmt());
        
        // Indexes 3 and 4 are the created-by and last-updated-by user columns, and on insert both
        // get the same current user.
        istmtStmt.setLong(3, Model.getUserId());
        istmtStmt.setLong(4, Model.getUserId());
	}

	/**
	 * @see com.vallaza.metastudio.dbobjects.DbChangeableObject#getUpdateStmtSQLString()
	 */
	@Override
	protected String getUpdateStmtSQLString()
	{
		StringBuilder lstrStringBuf = new StringBuilder();
		
		lstrStringBuf.append(" UPDATE XA_INTERIM_INDEXES      ");
		lstrStringBuf.append(" SET                            ");
		lstrStringBuf.append(" \t   INTERIM_ID = ?,            ");
		lstrStringBuf.append(" \t   CREATE_INDEX_STMT = ?,     ");
		// LAST_UPDATE_DATE is set inline, so the statement has four placeholders. CREATION_DATE
		// and CREATED_BY_AMUID are left unchanged by updates.
		lstrStringBuf.append(" \t   LAST_UPDATE_DATE = " + getDateKeyword() + ", ");
		lstrStringBuf.append(" \t   LAST_UPDATED_BY_AMUID = ?  ");
		lstrStringBuf.append(" WHERE \t\t\t\t          ");
		lstrStringBuf.append("     INTERIM_INDEX_ID = ?       ");
		
		return lstrStringBuf.toString();
	}

	@Override
	protected void setUpdateStmtParams(Object iobjData, PreparedStatement istmtStmt) throws SQLException
	{
		PartitionInterimIndex lobjIndex = (PartitionInterimIndex)iobjData;
		
        istmtStmt.clearParameters();
        
        istmtStmt.setLong(1, lobjIndex.getParentPartitionInterim().getIdAsInt());
        istmtStmt.setString(2, lobjIndex.getCreateIndexStmt());
        // Index 3 is LAST_UPDATED_BY_AMUID and index 4 is the WHERE id, because the date column
        // between them takes no placeholder.
        istmtStmt.setLong(3, Model.getUserId());
        istmtStmt.setLong(4, lobjIndex.getIdAsInt());
	}
	
	@Override
	protected String getDeleteStmtSQLString()
	{
		return "DELETE FROM XA_INTERIM_INDEXES WHERE INTERIM_INDEX_ID = ?";
	}
	
	@Override
	protected String getSelectStmtSQLString()
	{
		StringBuilder lstrStringBuf = new StringBuilder();
		
		lstrStringBuf.append(" SELECT                        ");
		lstrStringBuf.append(" \t   INTERIM_INDEX_ID,         ");
		lstrStringBuf.append(" \t   CREATE_INDEX_STMT,        ");
		lstrStringBuf.append(" \t   CREATION_DATE,            ");
		lstrStringBuf.append(" \t   CREATED_BY_AMUID,         ");
		lstrStringBuf.append(" \t   LAST_UPDATE_DATE,         ");
		lstrStringBuf.append(" \t   LAST_UPDATED_BY_AMUID     ");
		lstrStringBuf.append(" FROM\t\t\t\t\t\t\t ");
		lstrStringBuf.append("     XA_INTERIM_INDEXES    \t ");
		lstrStringBuf.append(" WHERE\t\t\t\t    \t ");
		// There is no ORDER BY. The audit columns are selected, but load reads only the id and the
		// statement text.
		lstrStringBuf.append("     INTERIM_ID = ?\t    \t ");
		
		return lstrStringBuf.toString();
	}

	/**
	 * Load the indices from the DB.
	 * @param iobjPartitionInterim The parent interim whose indices shall be loaded from the DB.
	 * @throws MetaException In case of error.
	 */
	public void load(PartitionInterim iobjPartitionInterim) throws MetaException
	{
		iobjPartitionInterim.setIndexes(new ArrayList<PartitionInterimIndex>());
		
		ResultSet lResultSet = null;

		// Order is assigned by position in the result set
		int		  lintIndexOrder = 0;
		try
		{
			lResultSet = selectObjects(iobjPartitionInterim);
			while(lResultSet.next())
			{
				long lintInterimIndexId = lResultSet.getLong("INTERIM_INDEX_ID");
				
				// The counter is incremented before use, so the first row gets order 1 and the
				// third row order 3. Because the select has no ORDER BY, these numbers follow
				// whatever row order the database returns.
				lintIndexOrder++;
				
				new PartitionInterimIndex (iobjPartitionInterim, 
									       lintInterimIndexId, 
									       lintIndexOrder, 
									       lResultSet.getString("CREATE_INDEX_STMT"));
			}
		}
		catch (SQLException lsqlException)
		{
			// Only SQLException is caught here, so runtime exceptions from the constructor pass
			// through unwrapped, though the finally block still closes the result set.
			throw new MetaException(lsqlException, this.getClass(), "Error loading indexes");
		}
		finally
		{
			closeRS(lResultSet);
		}
	}
}
