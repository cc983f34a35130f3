/*
 * Maps Constraint model objects to rows of AM_META_CONSTRAINTS and offers two reads. load(Table)
 * rebuilds a table's whole constraint list via the inherited selectObjects. load(Table, int)
 * fetches one constraint by id through a statement this class prepares and keeps in
 * selectConstraintStmt. The type is stored as the code from Lookup.getLookupCode, the enabled flag
 * as the text ENABLED or DISABLED, and the owner as the parent table's schema name. Insert binds
 * 12 parameters and update 16, each by fixed index matching its SQL text.
 */
package com.vallaza.metastudio.dbobjects.am;

import com.vallaza.metastudio.db.DbUtil;
import com.vallaza.metastudio.dbobjects.DbChangeableObject;
import com.vallaza.metastudio.model.am.Constraint;
import com.vallaza.metastudio.model.am.Lookup;
import com.vallaza.metastudio.model.am.Table;
import com.vallaza.metastudio.util.MetaException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class DbConstraint extends DbChangeableObject
{

	public String getTableName()
	{
		return "AM_META_CONSTRAINTS";
	}

	/**
	 * Cached statement for the by-id select, prepared on first use and again whenever isValid
	 * rejects it. Every call to load(Table, int) on this instance shares it, so running it again
	 * closes any ResultSet from the previous execution, since a JDBC statement keeps only one open
	 * result at a time.
	 */
	private PreparedStatement selectConstraintStmt;

	
	// Identity Column
	protected String getIdentityColumnName()
	{
		return "META_CONSTRAINT_ID";
	}

	// INSERT Methods
	protected String getInsertColumnNames()
	{
		// Twelve columns in the order setCreateStmtParams binds them; CONCAT_CONS_COLS,
		// R_CONCAT_CONS_COLS and SOURCE_TYPE_CODE are set only by the update.
		StringBuilder lstrStringBuf = new StringBuilder();

		lstrStringBuf.append(" META_CONSTRAINT_NAME,      ");
		lstrStringBuf.append(" META_CONSTRAINT_TYPE,      ");
		lstrStringBuf.append(" OWNER,                     ");
		lstrStringBuf.append(" META_TABLE_NAME,           ");
		lstrStringBuf.append(" META_TABLE_ID,             ");
		lstrStringBuf.append(" STATUS,                    ");
		lstrStringBuf.append(" PRODUCT_FAMILY_VERSION_ID, ");
		lstrStringBuf.append(" R_OWNER,                   ");
		lstrStringBuf.append(" R_TABLE_NAME,              ");
		lstrStringBuf.append(" R_META_CONSTRAINT_NAME,    ");
		lstrStringBuf.append(" R_META_CONSTRAINT_ID,      ");
		lstrStringBuf.append(" CONSTRAINT_CONDITION       ");

		return lstrStringBuf.toString();
	}

	protected String getInsertValues()
	{
		return " ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? ";
	}

	/**
	 * Owner comes from the parent table's schema, so the parent table and its schema must be set.
	 * The reference fields at 8 to 10 and 12 go through plain setString here, while the update
	 * binds them with DbUtil.setNullableString.
	 */
	protected void setCreateStmtParams(Object iobjObject, PreparedStatement iStmt) throws SQLException
	{
		Constraint lobjConstraint = (Constraint) iobjObject;

		iStmt.clearParameters();
		
		iStmt.setString(1, lobjConstraint.getName());
		iStmt.setString(2, Lookup.getLookupCode(lobjConstraint.getType()));
		iStmt.setString(3, lobjConstraint.getParentTable().getParentSchema().getName());
		iStmt.setString(4, lobjConstraint.getParentTable().getName());
		iStmt.setLong(5, lobjConstraint.getParentTable().getIdAsInt());
		// Enabled maps to the text ENABLED, anything else to DISABLED; both loads reverse this
		// with a case-insensitive compare.
		iStmt.setString(6, lobjConstraint.isEnabled() ? "ENABLED" : "DISABLED");
		iStmt.setLong(7, lobjConstraint.getSuperParentProductFamilyVersion().getIdAsInt());
		iStmt.setString(8, lobjConstraint.getRefSchemaName());
		iStmt.setString(9, lobjConstraint.getRefTableName());
		iStmt.setString(10, lobjConstraint.getRefConstraintName());
		DbUtil.setLong(iStmt, 11, lobjConstraint.getRefConstraintId());
		iStmt.setString(12, lobjConstraint.getConstraintCondition());

	}

	// DELETE Methods
	protected String getDeleteStmtSQLString()
	{
		return "DELETE FROM AM_META_CONSTRAINTS WHERE META_CONSTRAINT_ID = ?";
	}

	// UPDATE Methods
	protected String getUpdateStmtSQLString()
	{
		StringBuilder lstrStringBuf = new StringBuilder("");

		lstrStringBuf.append(" UPDATE AM_META_CONSTRAINTS        ");
		lstrStringBuf.append(" SET                               ");
		lstrStringBuf.append("     META_CONSTRAINT_NAME = ?,     ");
		lstrStringBuf.append("     META_CONSTRAINT_TYPE = ?,     ");
		lstrStringBuf.append("     OWNER = ?,                    ");
		lstrStringBuf.append("     META_TABLE_NAME = ?,          ");
		lstrStringBuf.append("     META_TABLE_ID = ?,            ");
		lstrStringBuf.append("     STATUS = ?,                   ");
		lstrStringBuf.append("     PRODUCT_FAMILY_VERSION_ID = ?,");
		lstrStringBuf.append("     R_OWNER = ?,                  ");
		lstrStringBuf.append("     R_TABLE_NAME = ?,             ");
		lstrStringBuf.append("     R_META_CONSTRAINT_NAME = ?,   ");
		lstrStringBuf.append("     R_META_CONSTRAINT_ID = ?,     ");
		lstrStringBuf.append("     CONSTRAINT_CONDITION = ? ,    ");
		lstrStringBuf.append("     CONCAT_CONS_COLS = ?,         ");
		lstrStringBuf.append("     R_CONCAT_CONS_COLS = ?,       ");
		lstrStringBuf.append("     SOURCE_TYPE_CODE = ?          ");
		lstrStringBuf.append(" WHERE                             ");
		lstrStringBuf.append("     META_CONSTRAINT_ID = ?        ");

		return lstrStringBuf.toString();
	}

	/**
	 * Sixteen parameters matching getUpdateStmtSQLString: fifteen SET values, then the constraint
	 * id for the WHERE clause at index 16.
	 */
	protected void setUpdateStmtParams(Object iobjObject, PreparedStatement iStmt) throws SQLException
	{
		Constraint lobjConstraint = (Constraint) iobjObject;

		iStmt.clearParameters();
		
		iStmt.setString(1, lobjConstraint.getName());
		iStmt.setString(2, Lookup.getLookupCode(lobjConstraint.getType()));
		iStmt.setString(3, lobjConstraint.getParentTable().getParentSchema().getName());
		iStmt.setString(4, lobjConstraint.getParentTable().getName());
		iStmt.setLong(5, lobjConstraint.getParentTable().getIdAsInt());
		iStmt.setString(6, lobjConstraint.isEnabled() ? "ENABLED" : "DISABLED");
		iStmt.setLong(7, lobjConstraint.getSuperParentProductFamilyVersion().getIdAsInt());
		DbUtil.setNullableString(iStmt, 8, lobjConstraint.getRefSchemaName());
		DbUtil.setNullableString(iStmt, 9, lobjConstraint.getRefTableName());
		DbUtil.setNullableString(iStmt, 10, lobjConstraint.getRefConstraintName());
		DbUtil.setLong(iStmt, 11, lobjConstraint.getRefConstraintId());
		DbUtil.setNullableString(iStmt, 12, lobjConstraint.getConstraintCondition());
		DbUtil.setNullableString(iStmt, 13, lobjConstraint.getConcatColumns());
		DbUtil.setNullableString(iStmt, 14, lobjConstraint.getConcatRefColumns());
		DbUtil.setNullableString(iStmt, 15, lobjConstraint.getSourceTypeCode());
		iStmt.setLong(16, lobjConstraint.getIdAsInt());

	}

	public void load(Table iobjTable) throws MetaException
	{
		// The list is replaced before querying, so constraints from an earlier load are dropped
		// even if this query fails.
		iobjTable.setConstraints(new ArrayList<>());
		ResultSet rs = null;

		try
		{
			rs = selectObjects(iobjTable);

			while(rs.next())
			{
				// STATUS compares case-insensitively, so enabled and ENABLED both give true and
				// any other text false; a NULL status throws NullPointerException, which the catch
				// below turns into a MetaException. getLong returns 0 for a NULL
				// R_META_CONSTRAINT_ID before DbUtil.convertToLong sees it.
				Constraint Constraint = new Constraint(iobjTable, rs.getLong("META_CONSTRAINT_ID"), rs.getString("META_CONSTRAINT_NAME"), rs.getString("META_CONSTRAINT_TYPE"), rs.getString("STATUS").equalsIgnoreCase("ENABLED"), rs.getString("R_OWNER"), rs.getString("R_TABLE_NAME"), rs.getString("R_META_CONSTRAINT_NAME"), DbUtil.convertToLong(rs.getLong("R_META_CONSTRAINT_ID")));

				// Fields the constructor does not take are set afterwards; the object is not kept
				// in this method, and its first argument is the table.
				Constraint.setConstraintCondition(rs.getString("CONSTRAINT_CONDITION"));
				Constraint.setConcatColumns(rs.getString("CONCAT_CONS_COLS"));
				Constraint.setConcatRefColumns(rs.getString("R_CONCAT_CONS_COLS"));
				Constraint.setSourceTypeCode(rs.getString("SOURCE_TYPE_CODE"));

			}

			// Returning inside try still runs the finally block, so the result set is closed on
			// success as well as on failure.
			return;
		}
		catch (Exception e)
		{
			throw new MetaException(e, getClass(), "Error loading constraints");
		}
		finally
		{
			closeRS(rs);
		}

	}

	/**
	 * One placeholder for META_TABLE_ID, as in the column select, but no ORDER BY, so constraints
	 * load in whatever order the database returns.
	 */
	protected String getSelectStmtSQLString()
	{
		StringBuilder lstrStringBuf = new StringBuilder("");
		lstrStringBuf.append(" SELECT                         ");
		lstrStringBuf.append("     MC.META_CONSTRAINT_ID,     ");
		lstrStringBuf.append("     MC.META_CONSTRAINT_NAME,   ");
		lstrStringBuf.append("     MC.META_CONSTRAINT_TYPE,   ");
		lstrStringBuf.append("     MC.STATUS,                 ");
		lstrStringBuf.append("     MC.R_OWNER,                ");
		lstrStringBuf.append("     MC.R_TABLE_NAME,           ");
		lstrStringBuf.append("     MC.R_META_CONSTRAINT_NAME, ");
		lstrStringBuf.append("     MC.R_META_CONSTRAINT_ID,   ");
		lstrStringBuf.append("     MC.CONSTRAINT_CONDITION,   ");
		lstrStringBuf.append("     MC.CONCAT_CONS_COLS,       ");
		lstrStringBuf.append("     MC.R_CONCAT_CONS_COLS,     ");
		lstrStringBuf.append("     MC.SOURCE_TYPE_CODE        ");
		lstrStringBuf.append(" FROM                           ");
		lstrStringBuf.append("     AM_META_CONSTRAINTS MC     ");
		lstrStringBuf.append(" WHERE                          ");
		lstrStringBuf.append("     MC.META_TABLE_ID = ?       ");
		return lstrStringBuf.toString();
	}

	/**
	 * Returns null when no row has the id; if several rows matched, each overwrites rc and the
	 * last one wins. The id argument, not a column, becomes the constraint's id. Beyond the
	 * constructor only the condition is set, since the by-id select fetches neither the
	 * concatenated columns nor the source type code.
	 */
	public Constraint load(Table parent, int id) throws MetaException
	{
		Constraint rc = null;
		ResultSet rs = null;
		try
		{
			rs = selectConstraint(id);

			while(rs.next())
			{
				rc = new Constraint(parent, id, rs.getString("META_CONSTRAINT_NAME"), rs.getString("META_CONSTRAINT_TYPE"), rs.getString("STATUS").equalsIgnoreCase("ENABLED"), rs.getString("R_OWNER"), rs.getString("R_TABLE_NAME"), rs.getString("R_META_CONSTRAINT_NAME"), DbUtil.convertToLong(rs.getLong("R_META_CONSTRAINT_ID")));
				rc.setConstraintCondition(rs.getString("CONSTRAINT_CONDITION"));
				
				
			}
		}
		catch (Exception e)
		{
			throw new MetaException(e, getClass(), "Error loading Constraint");
		}
		finally
		{
			closeRS(rs);
		}
		return rc;
	}
	/**
	 * The returned ResultSet stays open and belongs to the cached statement; the caller closes it,
	 * as load(Table, int) does in its finally block. An SQLException from preparing or executing
	 * becomes a MetaException naming the id, e.g. Error loading constraint <42>.
	 */
	private ResultSet selectConstraint(int iid) throws MetaException
	{
		ResultSet ors = null;
		try
		{
			if(!isValid(selectConstraintStmt))
			{
				String lstrSQLString = getSelectConstraintStmtSQLString();
				selectConstraintStmt = getConnection().prepareStatement(lstrSQLString);
			}
				setSelectConstraintStmtParams(iid, selectConstraintStmt);
			ors = selectConstraintStmt.executeQuery();
			
		}
		catch (java.sql.SQLException s)
		{
			throw new MetaException(s, getClass(), "Error loading constraint <" + iid + ">");
		}
		
	
		return ors;
	}
	/**
	 * Eight columns, leaving out META_CONSTRAINT_ID because the caller already has it; one
	 * placeholder for that id.
	 */
	private String getSelectConstraintStmtSQLString()
	{
		StringBuilder lstrStringBuf = new StringBuilder();
		lstrStringBuf.append(" SELECT                    ");
		lstrStringBuf.append("   META_CONSTRAINT_NAME,   ");
		lstrStringBuf.append("   META_CONSTRAINT_TYPE,   ");
		lstrStringBuf.append("   STATUS,                 ");
		lstrStringBuf.append("   R_OWNER,                ");
		lstrStringBuf.append("   R_TABLE_NAME,           ");
		lstrStringBuf.append("   R_META_CONSTRAINT_NAME, ");
		lstrStringBuf.append("   R_META_CONSTRAINT_ID,   ");
		lstrStringBuf.append("   CONSTRAINT_CONDITION    ");
		lstrStringBuf.append(" FROM                      ");
		lstrStringBuf.append("   AM_META_CONSTRAINTS     ");
		lstrStringBuf.append(" WHERE                     ");
		lstrStringBuf.append("   META_CONSTRAINT_ID = ?  ");
		
		return lstrStringBuf.toString();
	}
	/**
	 * Clears earlier bindings on the cached statement and binds the id as its single parameter;
	 * any failure is rethrown as MetaException.
	 */
	private void setSelectConstraintStmtParams(int iid, PreparedStatement iStmt) throws MetaException
	{
		try
		{	
			iStmt.clearParameters();
			
			iStmt.setInt(1, iid);
			
		}
		catch (Exception e)
		{
			throw new MetaException(e, "Error setting params in select stmt for Constraint");
		}
		
	}
	
}
