/*
 * Maps driving-table records between SubDrivingClass model objects and the DD_META_DRIVING_TABLES
 * table, with the SQL run by the DbChangeableObject base. Each SQL builder pairs with a setter
 * that binds parameters in the order of its placeholders, so the two must change together. load
 * runs the select for one Application and builds a SubDrivingClass for each row.
 */
package com.vallaza.metastudio.dbobjects.subset;

import com.vallaza.metastudio.MetaLogging;
import com.vallaza.metastudio.dbobjects.DbChangeableObject;
import com.vallaza.metastudio.model.ModelObject;
import com.vallaza.metastudio.model.am.Application;
import com.vallaza.metastudio.model.subset.SubDrivingClass;
import com.vallaza.metastudio.util.MetaException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class SubDbDrivingClass extends DbChangeableObject
{

	@Override
	public String getTableName()
	{
		return "DD_META_DRIVING_TABLES";
	}

	/**
	 * Returns null because the key is not generated here: DRIVING_META_TABLE_ID comes from the
	 * model as the first insert value.
	 */
	@Override
	protected String getIdentityColumnName()
	{
		return null;
	}

	@Override
	protected String getInsertColumnNames()
	{
		// Column order fixes parameter positions: setCreateStmtParams binds 1 to the table id, 2
		// to the product family version id, 3 to the owner and 4 to the name.
		StringBuilder lstrStringBuf = new StringBuilder();
		
		lstrStringBuf.append(" DRIVING_META_TABLE_ID,     ");
		lstrStringBuf.append(" PRODUCT_FAMILY_VERSION_ID, ");
		lstrStringBuf.append(" META_TABLE_OWNER,          ");
		lstrStringBuf.append(" META_TABLE_NAME            ");
		
		return lstrStringBuf.toString();
	}

	@Override
	protected String getInsertValues()
	{
		// One placeholder per insert column, so adding a column needs another "?" here and another
		// bind in setCreateStmtParams.
		return " ?, ?, ?, ?";
	}

	@Override
	protected void setCreateStmtParams(Object object, PreparedStatement stmt) throws SQLException
	{
		SubDrivingClass lobjDrivingClass = 
				(SubDrivingClass) object;	
		
		stmt.clearParameters();
		
		stmt.setLong(1, lobjDrivingClass.getTableIdAsLong());
		stmt.setLong(2, lobjDrivingClass.getParentProductFamilyVersion().getIdAsInt());
		stmt.setString(3, lobjDrivingClass.getTableOwner());
		stmt.setString(4, lobjDrivingClass.getTableName());
	}

	@Override
	protected String getDeleteStmtSQLString()
	{
		// Rows are removed by table id alone; the product family version plays no part in a
		// delete.
		return "DELETE FROM DD_META_DRIVING_TABLES WHERE DRIVING_META_TABLE_ID = ?";
	}
	
	@Override
	protected void setDeleteStmtParams(Object object, PreparedStatement stmt) 
			throws SQLException
	{	
		SubDrivingClass lobjDrivingClass = 
				(SubDrivingClass) object;
		
		stmt.clearParameters();
		
		stmt.setLong(1, lobjDrivingClass.getTableIdAsLong());
	}     

	@Override
	protected String getUpdateStmtSQLString()
	{
		return "";
	}
	
	
	@Override
	protected void setUpdateStmtParams(Object object, PreparedStatement stmt) 
			throws SQLException
	{
		
	}
	
	/**
	 * Any failure from the query or a row read is logged and rethrown as a MetaException naming
	 * the table, and the result set is closed in finally on both paths.
	 */
	public void load(Application iobjParent) throws MetaException
	{
		ResultSet rs    = null;

		try
		{
			rs = selectObjects(iobjParent);
			
			while (rs.next()) 
			{
				// Each row gives one SubDrivingClass built with the application passed in; the new
				// object is not kept in this method.
				new SubDrivingClass(iobjParent,
								    rs.getLong("DRIVING_META_TABLE_ID"),
						            rs.getString("META_TABLE_OWNER"),
						            rs.getString("META_TABLE_NAME"));				
			}
		}
		catch (Exception e)
		{
			MetaLogging.error(this.getClass(), "load", e.getMessage());
			
			throw new MetaException(e, "Error loading " + getTableName());
		}
		finally 
		{
			closeRS(rs);
		}
	}
	
	@Override
	protected void setSelectStmtParams(Object object, PreparedStatement stmt) throws SQLException
	{
		// Binds the select's two placeholders in order: the object's id to META_APPLICATION_ID and
		// its name to A.META_TABLE_OWNER.
		stmt.clearParameters();
		
		stmt.setDouble(1, ((ModelObject) object).getIdAsInt());
		stmt.setString(2, ((ModelObject) object).getName());
	}
	
	@Override
	protected String getSelectStmtSQLString()
	{
		StringBuilder lstrStringBuf = new StringBuilder();
		
		lstrStringBuf.append(" SELECT                                      ");
		lstrStringBuf.append("   DRIVING_META_TABLE_ID,                    ");
		lstrStringBuf.append("   META_TABLE_OWNER,                         ");
		lstrStringBuf.append("   META_TABLE_NAME                           ");
		lstrStringBuf.append(" FROM                                        ");
		// The join matches both table id and product family version, so a driving table is
		// returned only when the application lists that same table under the same version; rows
		// come sorted by table name.
		lstrStringBuf.append("   DD_META_DRIVING_TABLES A,                 ");
		lstrStringBuf.append("   AM_META_APPLICATION_TABLES B              ");
		lstrStringBuf.append(" WHERE                                       ");
		lstrStringBuf.append("   A.DRIVING_META_TABLE_ID = B.META_TABLE_ID ");
		lstrStringBuf.append("   AND A.PRODUCT_FAMILY_VERSION_ID =         ");
		lstrStringBuf.append("                 B.PRODUCT_FAMILY_VERSION_ID ");
		lstrStringBuf.append("   AND B.META_APPLICATION_ID = ?             ");
		lstrStringBuf.append("   AND A.META_TABLE_OWNER = ?             ");
		lstrStringBuf.append(" ORDER BY                                    ");
		lstrStringBuf.append("   META_TABLE_NAME                           ");
		
		return lstrStringBuf.toString();
	}

	public static String getVersion() throws Exception
	{
		return "1";
	}
}
