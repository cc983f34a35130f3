/*
 * Loads the variants of a base LOV: other AM_LOVS rows that point at it through BASE_LOV_ID, each
 * carrying a DB_PLATFORM_ID. The class extends DbLov and overrides only the select SQL and its
 * parameter binding. load therefore reuses the inherited selectObjects with the base Lov as parent
 * and builds a LovVariant for each row.
 */
package com.vallaza.metastudio.dbobjects.am;

import com.vallaza.metastudio.MetaLogging;
import com.vallaza.metastudio.model.am.Lov;
import com.vallaza.metastudio.model.am.LovVariant;
import com.vallaza.metastudio.util.MetaException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class DbLovVariant extends DbLov
{

	@Override
	protected String getSelectStmtSQLString()
	{
		StringBuilder lstrStringBuf = new StringBuilder();
		lstrStringBuf.append(" SELECT           ");
		lstrStringBuf.append("   LOV_ID,        ");
		lstrStringBuf.append("   LOV_NAME,      ");
		lstrStringBuf.append("   LOV_TITLE,     ");
		lstrStringBuf.append("   COMMENTS,      ");
		lstrStringBuf.append("   WHERE_CLAUSE,  ");
		lstrStringBuf.append("   DB_PLATFORM_ID ");
		lstrStringBuf.append(" FROM             ");
		lstrStringBuf.append("   AM_LOVS        ");
		lstrStringBuf.append(" WHERE            ");
		lstrStringBuf.append("   BASE_LOV_ID = ? ");
		// Excludes any row whose BASE_LOV_ID equals its own LOV_ID, such as a LOV that points at
		// itself as its base.
		lstrStringBuf.append("   AND LOV_ID <> BASE_LOV_ID ");
		// Variants must also share the base LOV's product and product family version. Rows are
		// returned in DB_PLATFORM_ID order.
		lstrStringBuf.append("   AND PRODUCT_ID = ? ");
		lstrStringBuf.append("   AND PRODUCT_FAMILY_VERSION_ID = ? ");
		lstrStringBuf.append(" ORDER BY         ");
		lstrStringBuf.append("   DB_PLATFORM_ID ");
		
		return lstrStringBuf.toString();
	}

	@Override
	protected void setSelectStmtParams(Object aobjParentObject, PreparedStatement lstmtPreparedStatement) throws SQLException
	{
		Lov lobjBaseLov = (Lov)aobjParentObject;
		lstmtPreparedStatement.clearParameters();
		// The binding order matches the three placeholders: the base LOV id, the id of its product
		// in version, then that product's family version id.
		lstmtPreparedStatement.setLong(1, lobjBaseLov.getIdAsInt());
		lstmtPreparedStatement.setLong(2, lobjBaseLov.getParentProductInVersion().getIdAsInt());
		lstmtPreparedStatement.setLong(3, lobjBaseLov.getParentProductInVersion().getParentProductFamilyVersion().getIdAsInt());
	}

	/**
	*  Method to load variant Lov's for a base Lov
	* 
	*  @param  aobjParent  Base Lov the variants belong to.
	*/
		
	public void load(Lov aobjParent)    throws MetaException
	{
		ResultSet lrsetLovs = null;
		try
		{
			lrsetLovs = this.selectObjects(aobjParent);
			while (lrsetLovs.next())
			{
				// Each variant is built with the base Lov as parent; the object is not kept here.
				new LovVariant(aobjParent,
				                        lrsetLovs.getLong  ("LOV_ID"),
				                        lrsetLovs.getString("LOV_NAME"),
				                        lrsetLovs.getString("LOV_TITLE"),
				                        lrsetLovs.getString("COMMENTS"),
				                        lrsetLovs.getString("WHERE_CLAUSE"),
				                        lrsetLovs.getInt   ("DB_PLATFORM_ID"));
			}
		}
		catch (SQLException aobjSqlException)
		{
			// The error is logged before it is wrapped, and the result set is still closed in
			// finally.
			MetaLogging.error(this.getClass(),"load", aobjSqlException);
			throw new MetaException(aobjSqlException, "Error loading variant LOVs");
		}
		finally
		{
			closeRS(lrsetLovs);
		}
	}
	
	public static String getVersion() throws Exception
	{
		return "1";
	}

}
