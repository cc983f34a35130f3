/*
 * Persists disabled-constraint pairs, each a parent and a child meta table within one product
 * family version, in DD_META_DISABLE_CONSTRAINTS. Here the key DISABLE_CONSTRAINT_ID is named as
 * the identity column and left out of the insert, and an update rewrites every stored field by
 * key. load fetches all pairs of one version in key order.
 */
package com.vallaza.metastudio.dbobjects.subset;

import com.vallaza.metastudio.dbobjects.DbChangeableObject;
import com.vallaza.metastudio.model.am.ProductFamilyVersion;
import com.vallaza.metastudio.model.subset.SubExcludeConstraints;
import com.vallaza.metastudio.util.MetaException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class SubDbExcludeConstraints extends DbChangeableObject {

	@Override
	protected String getDeleteStmtSQLString() {
		return "DELETE FROM " + getTableName() + " WHERE DISABLE_CONSTRAINT_ID = ?";
	}

	@Override
	protected String getIdentityColumnName()
	{
		// The insert column list leaves this column out, so create supplies no value for it.
		return "DISABLE_CONSTRAINT_ID";
	}

	@Override
	protected String getInsertColumnNames() 
	{
		StringBuilder sb = new StringBuilder();
		sb.append("PRODUCT_FAMILY_VERSION_ID, \t");
		sb.append("PARENT_META_TABLE_ID, \t\t");
		sb.append("CHILD_META_TABLE_ID\t\t\t");
		return sb.toString();
	}

	@Override
	protected String getInsertValues() {
		return "?, ?, ?";
	}

	@Override
	protected String getUpdateStmtSQLString() {
		StringBuilder sb = new StringBuilder();
		sb.append("UPDATE " + getTableName() + " \t\t");
		sb.append("SET PRODUCT_FAMILY_VERSION_ID = ?,\t");
		sb.append("PARENT_META_TABLE_ID = ?,\t\t\t");
		sb.append("CHILD_META_TABLE_ID = ?\t\t\t\t");
		sb.append("WHERE DISABLE_CONSTRAINT_ID = ? \t\t");
		return sb.toString();
	}

	@Override
	protected void setCreateStmtParams(Object object, PreparedStatement stmt)
			throws SQLException {
		
		SubExcludeConstraints constraint = (SubExcludeConstraints)object;
		// Positions follow getInsertColumnNames: version id, parent table id, child table id.
		stmt.setLong(1, constraint.getParentProductFamilyVersion().getIdAsInt());
		stmt.setLong(2, constraint.getParentTableId());
		stmt.setLong(3, constraint.getChildTableId());
	}

	@Override
	protected void setUpdateStmtParams(Object object, PreparedStatement stmt)
			throws SQLException {
		
		SubExcludeConstraints constraint = (SubExcludeConstraints)object;
		stmt.setLong(1, constraint.getParentProductFamilyVersion().getIdAsInt());
		stmt.setLong(2, constraint.getParentTableId());
		stmt.setLong(3, constraint.getChildTableId());
		// The key is bound last because its placeholder sits in the WHERE clause after the three
		// SET values.
		stmt.setLong(4, constraint.getIdAsInt());
	}

	@Override
	protected String getSelectStmtSQLString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("SELECT \t\t\t\t\t\t\t\t");
		sb.append("DISABLE_CONSTRAINT_ID,\t\t\t\t");
		sb.append("PARENT_META_TABLE_ID,\t\t\t\t");
		sb.append("CHILD_META_TABLE_ID\t\t\t\t\t");
		sb.append("FROM " + getTableName() + "\t\t\t");
		sb.append("WHERE PRODUCT_FAMILY_VERSION_ID = ?\t");
		sb.append("ORDER BY DISABLE_CONSTRAINT_ID \t\t");

		return sb.toString();
	}

	@Override
	public String getTableName() {
		return "DD_META_DISABLE_CONSTRAINTS";
	}

	public void load(ProductFamilyVersion iobjPfv) throws MetaException
	{
		ResultSet rs = null;
		
		// The version's list is replaced with an empty one first, so earlier entries are dropped
		// even if the query then fails.
		iobjPfv.setSubExcludeConstraints(new ArrayList<SubExcludeConstraints>());
		
		try
		{
			rs = selectObjects(iobjPfv);
			
			int i = 0;
			
			while (rs.next()) 
			{				
				// Values are read by position in select order: key, parent table id, child table
				// id. The counter gives each object its 0-based position in key order, so the
				// first row gets 0 and the third gets 2.
				new SubExcludeConstraints(iobjPfv, rs.getLong(1), rs.getLong(2), rs.getLong(3), null, i++);
			}
		}
		catch(Exception e)
		{
			// Any exception is rethrown as a MetaException carrying this class; the result set is
			// still closed in finally.
			throw new MetaException(e, this.getClass(), "Error while loading Subset Exclude Constraints");
		}
		finally {
			closeRS(rs);
		}		
	}
}
