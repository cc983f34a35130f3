/*
 * Maps the display columns of a lookup to rows of XA_REF_DISPLAY_COLUMNS, supplying SQL text and
 * parameter bindings through DbChangeableObject overrides, and loads the display columns of an
 * XmlLookup. Each row points to its lookup through REF_COLUMN_ID and records a meta column, a name
 * and a position. Setter indexes must stay aligned with the placeholder order of the SQL strings.
 */
package com.vallaza.metastudio.dbobjects.xml;

import com.vallaza.metastudio.dbobjects.DbChangeableObject;
import com.vallaza.metastudio.model.Model;
import com.vallaza.metastudio.model.xml.XmlLookup;
import com.vallaza.metastudio.model.xml.XmlLookupColumn;
import com.vallaza.metastudio.util.MetaException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class DbXmlLookupColumn extends DbChangeableObject {

	/* (non-Javadoc)
	 * @see com.vallaza.metastudio.dbobjects.DbChangeableObject#getTableName()
	 */
	@Override
	public String getTableName() {
		return "XA_REF_DISPLAY_COLUMNS"; //$NON-NLS-1$
	}

	/* (non-Javadoc)
	 * @see com.vallaza.metastudio.dbobjects.DbChangeableObject#getIdentityColumnName()
	 */
	@Override
	protected String getIdentityColumnName() {		
		return "REF_DISPLAY_COLUMN_ID"; //$NON-NLS-1$
	}

	/* (non-Javadoc)
	 * @see com.vallaza.metastudio.dbobjects.DbChangeableObject#getInsertColumnNames()
	 */
	@Override
	protected String getInsertColumnNames() {
		StringBuilder sql = new StringBuilder();
		
		// Eight columns, in the same order as the entries of getInsertValues; the date columns are
		// fifth and seventh.
		sql.append(" REF_COLUMN_ID,            "); //$NON-NLS-1$
		sql.append(" META_COLUMN_ID,       "); //$NON-NLS-1$
		sql.append(" COLUMN_NAME,          "); //$NON-NLS-1$
		sql.append(" COLUMN_POSITION,      "); //$NON-NLS-1$
		sql.append(" CREATION_DATE,        "); //$NON-NLS-1$
		sql.append(" CREATED_BY_AMUID,     "); //$NON-NLS-1$
		sql.append(" LAST_UPDATE_DATE,     "); //$NON-NLS-1$
		sql.append(" LAST_UPDATED_BY_AMUID "); //$NON-NLS-1$
		return sql.toString();
	}

	/* (non-Javadoc)
	 * @see com.vallaza.metastudio.dbobjects.DbChangeableObject#getInsertValues()
	 */
	@Override
	protected String getInsertValues() {
		// Six placeholders, with getDateKeyword spliced in as SQL text for the two dates; indexes
		// 1 to 6 are REF_COLUMN_ID, META_COLUMN_ID, COLUMN_NAME, COLUMN_POSITION, CREATED_BY_AMUID
		// and LAST_UPDATED_BY_AMUID.
		return " ?, ?, ?, ?, " + getDateKeyword() + ", ?, " + getDateKeyword() + ", ? " ; //$NON-NLS-1$ //$NON-NLS-2$
	}

	/* (non-Javadoc)
	 * @see com.vallaza.metastudio.dbobjects.DbChangeableObject#setCreateStmtParams(java.lang.Object, java.sql.PreparedStatement)
	 */
	@Override
	protected void setCreateStmtParams(Object object, PreparedStatement stmt) throws SQLException {
		XmlLookupColumn lookupColumn = (XmlLookupColumn)object;

		stmt.clearParameters();
		// REF_COLUMN_ID is taken from the parent lookup's id, which ties this row to its
		// XA_REF_COLUMNS row.
		stmt.setLong(1, lookupColumn.getParentLookup().getIdAsInt());
		stmt.setLong(2, lookupColumn.getMetaColumnId());
		stmt.setString(3, lookupColumn.getColumnName());
		// getOrder is stored as COLUMN_POSITION.
		stmt.setInt(4, lookupColumn.getOrder());
		stmt.setLong(5, Model.getUserId());
		stmt.setLong(6, Model.getUserId());
	}

	/* (non-Javadoc)
	 * @see com.vallaza.metastudio.dbobjects.DbChangeableObject#getUpdateStmtSQLString()
	 */
	@Override
	protected String getUpdateStmtSQLString() {
		// Five SET placeholders plus the REF_DISPLAY_COLUMN_ID key make six, matching
		// setUpdateStmtParams; REF_COLUMN_ID is rewritten too, while the creation columns are left
		// unchanged.
		StringBuilder sql = new StringBuilder();
		sql.append(" UPDATE XA_REF_DISPLAY_COLUMNS "); //$NON-NLS-1$
		sql.append(" SET                          "); //$NON-NLS-1$
		sql.append(" \t REF_COLUMN_ID = ?,             "); //$NON-NLS-1$
		sql.append(" \t META_COLUMN_ID = ?,        "); //$NON-NLS-1$
		sql.append(" \t COLUMN_NAME = ?,           "); //$NON-NLS-1$
		sql.append(" \t COLUMN_POSITION = ?,       "); //$NON-NLS-1$
		sql.append(" \t LAST_UPDATE_DATE = "+getDateKeyword()+", ");
		sql.append(" \t LAST_UPDATED_BY_AMUID = ?  "); //$NON-NLS-1$
		sql.append(" WHERE                        "); //$NON-NLS-1$
		sql.append(" \t REF_DISPLAY_COLUMN_ID = ?       "); //$NON-NLS-1$
		return sql.toString();
	}

	/* (non-Javadoc)
	 * @see com.vallaza.metastudio.dbobjects.DbChangeableObject#setUpdateStmtParams(java.lang.Object, java.sql.PreparedStatement)
	 */
	@Override
	protected void setUpdateStmtParams(Object object, PreparedStatement stmt)throws SQLException {
		XmlLookupColumn lookupColumn = (XmlLookupColumn)object;

		stmt.clearParameters();
		stmt.setLong(1, lookupColumn.getParentLookup().getIdAsInt());
		stmt.setLong(2, lookupColumn.getMetaColumnId());
		stmt.setString(3, lookupColumn.getColumnName());
		stmt.setInt(4, lookupColumn.getOrder());
		stmt.setLong(5, Model.getUserId());

		// The key binds last because the WHERE clause follows the SET list.
		stmt.setLong(6, lookupColumn.getIdAsInt());
	}

	/* (non-Javadoc)
	 * @see com.vallaza.metastudio.dbobjects.DbChangeableObject#getDeleteStmtSQLString()
	 */
	 @Override
	protected String getDeleteStmtSQLString() {
		return "DELETE FROM XA_REF_DISPLAY_COLUMNS WHERE REF_DISPLAY_COLUMN_ID = ?"; //$NON-NLS-1$
	}

	 /* (non-Javadoc)
	 * @see com.vallaza.metastudio.dbobjects.DbChangeableObject#getSelectStmtSQLString()
	 */
	@Override
	protected String getSelectStmtSQLString() {
		// The single parameter is a lookup's REF_COLUMN_ID, so the result is all display columns
		// of that lookup; with no ORDER BY, the database decides the row order.
		StringBuilder sql = new StringBuilder();
		sql.append(" SELECT                       "); //$NON-NLS-1$
		sql.append("   REF_DISPLAY_COLUMN_ID,          "); //$NON-NLS-1$
		sql.append("   META_COLUMN_ID,            "); //$NON-NLS-1$
		sql.append("   COLUMN_NAME,               "); //$NON-NLS-1$
		sql.append("   COLUMN_POSITION            "); //$NON-NLS-1$
		sql.append(" FROM                         "); //$NON-NLS-1$
		sql.append("   XA_REF_DISPLAY_COLUMNS "); //$NON-NLS-1$
		sql.append(" WHERE                        "); //$NON-NLS-1$
		sql.append("   REF_COLUMN_ID = ?              "); //$NON-NLS-1$
		return sql.toString();
	}

	/**
	 * A fresh list replaces the lookup's display columns before the query runs. Each row then
	 * builds an XmlLookupColumn with the lookup as parent, and this method keeps no reference to
	 * it. SQLException is wrapped in MetaException, and the result set is closed in every case.
	 */
	public void load(XmlLookup parent) throws MetaException {
		parent.setLookupColumns(new ArrayList<XmlLookupColumn>());
		ResultSet rs = null;

		try {
			// Load the lookup columns
			rs = selectObjects(parent);
			while(rs.next()) {
				new XmlLookupColumn(parent,
					rs.getLong("REF_DISPLAY_COLUMN_ID"), //$NON-NLS-1$
					rs.getLong("META_COLUMN_ID"), //$NON-NLS-1$
					rs.getString("COLUMN_NAME"), //$NON-NLS-1$
					rs.getInt("COLUMN_POSITION")); //$NON-NLS-1$
			}
		} catch(SQLException e) {
			throw new MetaException(e, this.getClass(), "Error loading lookup columns" );	 //$NON-NLS-1$
		} finally {
			closeRS(rs);
		}
	}
}
