/*
 * Persists the products attached to a product family version in AM_PRODUCT_PFV, one row per
 * product with its REP_TYPE_ID. The overrides hand a shared base class the table and key names,
 * the insert columns and placeholders, and the delete, update and select SQL. They bind a PFV's
 * product id, parent family version id and type id by position. load fills a
 * ProductFamilyVersion's PFV list from the rows selected for it.
 */
package com.vallaza.metastudio.dbobjects.am;

import com.vallaza.metastudio.dbobjects.DbChangeableObject;
import com.vallaza.metastudio.model.am.PFV;
import com.vallaza.metastudio.model.am.ProductFamilyVersion;
import com.vallaza.metastudio.util.MetaException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class DbPFV extends DbChangeableObject
{
	@Override
	public String getTableName()
	{
		return "AM_PRODUCT_PFV";
	}

	@Override
	protected String getIdentityColumnName()
	{
		return "PRODUCT_PFV_ID";
	}

	@Override
	protected String getInsertColumnNames()
	{
		StringBuffer lstrStringBuf = new StringBuffer();
		lstrStringBuf.append(" PRODUCT_ID, ");
		lstrStringBuf.append(" PRODUCT_FAMILY_VERSION_ID, ");
		lstrStringBuf.append(" REP_TYPE_ID           ");

		return lstrStringBuf.toString();
	}

	@Override
	protected String getInsertValues()
	{
		String lstrValues;
		lstrValues = " ?, ?, ? ";

		return lstrValues;
	}

	@Override
	protected void setCreateStmtParams(Object aobjPFV, PreparedStatement astmtpPreparedStatement) throws SQLException
	{
		PFV lobjPFV = (PFV)aobjPFV;
		astmtpPreparedStatement.clearParameters();
		// The positions follow getInsertColumnNames: product id, then the parent family version's
		// id, then the type id, which is stored as REP_TYPE_ID.
		astmtpPreparedStatement.setLong(1, lobjPFV.getProductId());
		astmtpPreparedStatement.setLong(2, lobjPFV.getParentProductFamilyVersion().getIdAsInt());
		astmtpPreparedStatement.setLong(3, lobjPFV.getTypeId());
	}

	@Override
	protected String getDeleteStmtSQLString()
	{
		return "DELETE FROM AM_PRODUCT_PFV WHERE PRODUCT_PFV_ID = ?";
	}

	@Override
	protected void setDeleteStmtParams(Object aobjPFV, PreparedStatement astmtPreparedStatement) throws SQLException
	{
		PFV lobjPFV = (PFV)aobjPFV;
		astmtPreparedStatement.clearParameters();
		// Delete binds only the row key, PRODUCT_PFV_ID, to its single placeholder.
		astmtPreparedStatement.setLong(1, lobjPFV.getIdAsInt());
	}

	/**
	*  Method to load Product Family Versions for a parent ProductFamilyVersion
	*
	*  @param  aobjParent  Parent ProductFamilyVersion with the collection that will hold the child PFV's.
	*/

	public void load(ProductFamilyVersion aobjParent)    throws MetaException
	{
		// The list is replaced first, so earlier entries are dropped and a version with no rows
		// ends with an empty list.
		aobjParent.setPFVersions( new ArrayList<PFV>());
		ResultSet lrsetPFVersions = null;
		try
		{
			lrsetPFVersions = this.selectObjects(aobjParent);
			while (lrsetPFVersions.next())
			{
				// Only PRODUCT_ID and REP_TYPE_ID from each row reach the constructor, along with
				// the parent. The object is not kept in a local.
				new PFV(aobjParent,
								 lrsetPFVersions.getLong  ("PRODUCT_ID"),
								 lrsetPFVersions.getLong  ("REP_TYPE_ID"));

			}
		}
		catch (SQLException aobjSqlException)
		{
			throw new MetaException(aobjSqlException, "Error loading product family versions");
		}
		finally
		{
			closeRS(lrsetPFVersions);
		}
	}

	@Override
	protected String getUpdateStmtSQLString()
	{
		// The parent key PRODUCT_FAMILY_VERSION_ID is in the SET list, so each update rewrites it
		// from the PFV's current parent.
		StringBuffer stmtStringBuf = new StringBuffer();
		stmtStringBuf.append(" UPDATE AM_PRODUCT_PFV   ");
		stmtStringBuf.append(" SET                                 ");
		stmtStringBuf.append("   PRODUCT_ID = ?,  ");
		stmtStringBuf.append("   PRODUCT_FAMILY_VERSION_ID = ?,  ");
		stmtStringBuf.append("   REP_TYPE_ID = ?                   ");
		stmtStringBuf.append(" WHERE                               ");
		stmtStringBuf.append("   PRODUCT_PFV_ID = ?     ");

		return stmtStringBuf.toString();
	}

	@Override
	protected void setUpdateStmtParams(Object aobjChangeableObject,	PreparedStatement astmtPreparedStatement) throws SQLException
	{
		PFV lobjPFV = (PFV)aobjChangeableObject;
		astmtPreparedStatement.clearParameters();
		// Indexes 1 to 3 follow the SET list, and index 4 is the PRODUCT_PFV_ID key.
		astmtPreparedStatement.setLong(1, lobjPFV.getProductId());
		astmtPreparedStatement.setLong(2, lobjPFV.getParentProductFamilyVersion().getIdAsInt());
		astmtPreparedStatement.setLong(3, lobjPFV.getTypeId());
		astmtPreparedStatement.setLong(4, lobjPFV.getIdAsInt());
	}

	@Override
	protected String getSelectStmtSQLString()
	{
		StringBuffer lstrStringBuf = new StringBuffer();
		lstrStringBuf.append(" SELECT                           ");
		lstrStringBuf.append("   PRODUCT_PFV_ID,    			");
		lstrStringBuf.append("   PRODUCT_ID,  					");
		lstrStringBuf.append("   REP_TYPE_ID                    ");
		lstrStringBuf.append(" FROM                             ");
		lstrStringBuf.append("   AM_PRODUCT_PFV    				");
		lstrStringBuf.append(" WHERE                           	");
		// The one placeholder is the family version whose products are read. Rows come back in no
		// set order.
		lstrStringBuf.append("   PRODUCT_FAMILY_VERSION_ID = ?  ");

		return lstrStringBuf.toString();
	}

}
