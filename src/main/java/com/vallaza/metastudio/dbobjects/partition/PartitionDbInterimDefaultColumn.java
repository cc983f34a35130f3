/*
 * Maps partition interim default columns to the XA_INTERIM_DEFAULT_COLUMNS table by overriding the
 * DbChangeableObject hooks. Each hook supplies a table or column name or an SQL fragment, or it
 * binds a PartitionInterimDefaultColumn's fields into a prepared statement. Insert and update bind
 * the same seven values in the same order, and update adds the row id last for its WHERE clause.
 * load reads the rows for one interim through selectObjects. It splits each stored type string
 * into a base type and a parameter part, then builds the model objects under that interim.
 */
package com.vallaza.metastudio.dbobjects.partition;

import com.vallaza.metastudio.db.DbUtil;
import com.vallaza.metastudio.dbobjects.DbChangeableObject;
import com.vallaza.metastudio.model.partition.PartitionInterim;
import com.vallaza.metastudio.model.partition.PartitionInterimDefaultColumn;
import com.vallaza.metastudio.util.MetaException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class PartitionDbInterimDefaultColumn extends DbChangeableObject
{
	public String getTableName()
	{
		return "XA_INTERIM_DEFAULT_COLUMNS";
	}

	@Override
	protected String getIdentityColumnName()
	{
		return "DEFAULT_COLUMN_ID";
	}

	@Override
	protected String getInsertColumnNames()
	{
		// The column order here must match the placeholders in getInsertValues and the parameter
		// indexes 1 to 7 in setCreateStmtParams; the identity column DEFAULT_COLUMN_ID is not part
		// of the insert list.
		StringBuilder lstrStringBuf = new StringBuilder();
		
        lstrStringBuf.append(" INTERIM_ID,             ");
        lstrStringBuf.append(" COLUMN_NAME,            ");
        lstrStringBuf.append(" COLUMN_TYPE,            ");
        lstrStringBuf.append(" SOURCE_SELECT_VALUE,    ");
        lstrStringBuf.append(" ENTITY_ID,              ");
        lstrStringBuf.append(" COLUMN_ORDER,           ");
        lstrStringBuf.append(" PRIMARY_KEY_COLUMN_FLAG ");
		
		return lstrStringBuf.toString();
	}

	@Override
	protected String getInsertValues()
	{
        // There are seven placeholders, one for each column listed in getInsertColumnNames.
        return " ?, ?, ?, ?, ?, ?, ? ";
	}

	@Override
	protected void setCreateStmtParams(Object iobjData, PreparedStatement istmtStmt) throws SQLException
	{
		PartitionInterimDefaultColumn lobjPartitionDefaultColumn = (PartitionInterimDefaultColumn)iobjData;
		
        istmtStmt.clearParameters();
        // The interim's int id is widened to long for INTERIM_ID.
        istmtStmt.setLong(1, lobjPartitionDefaultColumn.getParentPartitionInterim().getIdAsInt());
        istmtStmt.setString(2, lobjPartitionDefaultColumn.getName());
        // COLUMN_TYPE is stored as the full type text, parameters included, which load later
        // splits again at the first parenthesis.
        istmtStmt.setString(3, lobjPartitionDefaultColumn.getFullType());
        istmtStmt.setString(4, lobjPartitionDefaultColumn.getSourceSelect());
        // ENTITY_ID is not a field of the column itself but comes from the entity that owns the
        // parent interim, so both the interim and its entity must be set before saving, or this
        // chain throws a NullPointerException.
        istmtStmt.setLong(5, lobjPartitionDefaultColumn.getParentPartitionInterim().getParentPartitionEntity().getIdAsInt());
        istmtStmt.setInt(6, lobjPartitionDefaultColumn.getOrder());
        istmtStmt.setString(7, DbUtil.convertFromBoolean(lobjPartitionDefaultColumn.isPrimaryKey()));
	}

	@Override
	protected String getUpdateStmtSQLString()
	{
        StringBuilder lstrStringBuf = new StringBuilder();
        
        lstrStringBuf.append(" UPDATE XA_INTERIM_DEFAULT_COLUMNS ");
        lstrStringBuf.append(" SET                               ");
        lstrStringBuf.append("     INTERIM_ID = ?,               ");
        lstrStringBuf.append("     COLUMN_NAME = ?,              ");
        lstrStringBuf.append("     COLUMN_TYPE = ?,              ");
        lstrStringBuf.append("     SOURCE_SELECT_VALUE = ?,      ");
        lstrStringBuf.append("     ENTITY_ID = ?,                ");
        lstrStringBuf.append("     COLUMN_ORDER = ?,             ");
        lstrStringBuf.append("     PRIMARY_KEY_COLUMN_FLAG = ?   ");
        lstrStringBuf.append(" WHERE                             ");
        lstrStringBuf.append("     DEFAULT_COLUMN_ID = ?         ");
		
		return lstrStringBuf.toString();
	}

	@Override
	protected void setUpdateStmtParams(Object iobjData, PreparedStatement istmtStmt) throws SQLException
	{
		PartitionInterimDefaultColumn lobjPartitionDefaultColumn = (PartitionInterimDefaultColumn)iobjData;
		
        istmtStmt.clearParameters();
        istmtStmt.setLong(1, lobjPartitionDefaultColumn.getParentPartitionInterim().getIdAsInt());
        istmtStmt.setString(2, lobjPartitionDefaultColumn.getName());
        istmtStmt.setString(3, lobjPartitionDefaultColumn.getFullType());
        istmtStmt.setString(4, lobjPartitionDefaultColumn.getSourceSelect());
        istmtStmt.setLong(5, lobjPartitionDefaultColumn.getParentPartitionInterim().getParentPartitionEntity().getIdAsInt());
        istmtStmt.setInt(6, lobjPartitionDefaultColumn.getOrder());
        istmtStmt.setString(7, DbUtil.convertFromBoolean(lobjPartitionDefaultColumn.isPrimaryKey()));
        // Parameter 8 fills the WHERE DEFAULT_COLUMN_ID placeholder; indexes 1 to 7 mirror
        // setCreateStmtParams exactly.
        istmtStmt.setLong(8, lobjPartitionDefaultColumn.getIdAsInt());
	}	

	@Override
	protected String getDeleteStmtSQLString()
	{
		return "DELETE FROM XA_INTERIM_DEFAULT_COLUMNS WHERE DEFAULT_COLUMN_ID = ?";
	}

	@Override
	protected String getSelectStmtSQLString()
	{
		StringBuilder lstrStringBuf = new StringBuilder();
		
        lstrStringBuf.append(" SELECT                             ");
        lstrStringBuf.append("     IDC.DEFAULT_COLUMN_ID,         ");
        lstrStringBuf.append("     IDC.COLUMN_NAME,               ");
        lstrStringBuf.append("     IDC.COLUMN_TYPE,               ");
        lstrStringBuf.append("     IDC.SOURCE_SELECT_VALUE,       ");
        lstrStringBuf.append("     IDC.ENTITY_ID,                 ");
        lstrStringBuf.append("     IDC.COLUMN_ORDER,              ");
        lstrStringBuf.append("     IDC.PRIMARY_KEY_COLUMN_FLAG    ");
        lstrStringBuf.append(" FROM                               ");
        lstrStringBuf.append("     XA_INTERIM_DEFAULT_COLUMNS IDC ");
        lstrStringBuf.append(" WHERE                              ");
        // The query filters on one interim through the single INTERIM_ID placeholder. It has no
        // ORDER BY, so the database decides row order, and position is carried only by the stored
        // COLUMN_ORDER value.
        lstrStringBuf.append("     IDC.INTERIM_ID = ?             ");
		
		return lstrStringBuf.toString();
	}

   /**
    * Load all default columns from database for interim.
    * @param iobjPartitionInterim The parent interim for which to load default columns.
    * @throws MetaException In case of error.
    */
	public void load(PartitionInterim iobjPartitionInterim) throws MetaException
	{
		// The interim is given a new empty list before any row is read, so the loaded columns are
		// added to a fresh list.
		iobjPartitionInterim.setDefaultColumns(new ArrayList<PartitionInterimDefaultColumn>());
		
		ResultSet lResultSet = null;
		
		try
		{
			lResultSet = selectObjects(iobjPartitionInterim);
			while (lResultSet.next())
			{
				// Get the type and -parameters and split them into the two parts
				String lstrTypeWithParams = lResultSet.getString("COLUMN_TYPE").toUpperCase();
				
				String lstrType = null;
				String lstrParams = null;
				

				// The value is upper-cased first. For "varchar2(20)" the type becomes "VARCHAR2"
				// and the parameters "20", and for "NUMBER(10,2)" they are "NUMBER" and "10,2".
				// For "DATE" the whole string is the type and the parameters stay null, and any
				// text after ")" is dropped.
				if (lstrTypeWithParams.indexOf("(") != -1)
				{
					// Type and Params are both present
					lstrType = lstrTypeWithParams.substring(0,lstrTypeWithParams.indexOf("("));
					// If "(" is present but ")" is not, indexOf returns -1 and substring throws,
					// which the catch below turns into a MetaException. A null COLUMN_TYPE fails
					// the same way at toUpperCase.
					lstrParams = lstrTypeWithParams.substring(lstrTypeWithParams.indexOf("(")+1, lstrTypeWithParams.indexOf(")")); //$NON-NLS-1$ //$NON-NLS-2$
				}
				else
				{
					// Only type found - keep it that way
					lstrType = lstrTypeWithParams;
				}
				
				// The new object receives the parent interim in its constructor and is not held by
				// this loop. ENTITY_ID is selected but not passed on.
				new PartitionInterimDefaultColumn(iobjPartitionInterim, 
						  				 		  lResultSet.getLong("DEFAULT_COLUMN_ID"), 
						  				 		  lResultSet.getString("COLUMN_NAME"), 
						  				 		  lResultSet.getInt("COLUMN_ORDER"), 
						  				 		  lstrType, 
						  				 		  lstrParams, 
						  				 		  DbUtil.convertToboolean(lResultSet.getString("PRIMARY_KEY_COLUMN_FLAG")), 
						  				 		  lResultSet.getString("SOURCE_SELECT_VALUE"));
			}
		}
		catch (Exception ex)
		{
			// Any failure, whether SQL or string parsing, is wrapped in a MetaException carrying
			// this class.
			throw new MetaException(ex, this.getClass(), "Error loading interim default columns"); //$NON-NLS-1$
		}
		finally
		{
			// This runs on success and failure alike; lResultSet is still null here if
			// selectObjects threw before returning.
			closeRS(lResultSet);
		}
	}
}
