/*
 * Maps the lookups of a column to rows of XA_REF_COLUMNS, supplying the SQL text and parameter
 * bindings through its DbChangeableObject overrides, and loads the lookups of a Column. Loading
 * reads the column's own reference rows first. For each one it follows the chain of display
 * columns through getLookupColumns, which queries references defined on the columns that a lookup
 * displays and recurses on every row it finds. The recursion carries the original column
 * throughout, so it can stop when a reference leads back to that column's own table. Parameter
 * indexes in each setter must stay aligned with the placeholder order of the matching SQL string.
 */
package com.vallaza.metastudio.dbobjects.xml;

import com.vallaza.metastudio.dbobjects.DbChangeableObject;
import com.vallaza.metastudio.model.Model;
import com.vallaza.metastudio.model.ModelObject;
import com.vallaza.metastudio.model.am.Column;
import com.vallaza.metastudio.model.am.ProductFamilyVersion;
import com.vallaza.metastudio.model.am.Table;
import com.vallaza.metastudio.model.xml.XmlLookup;
import com.vallaza.metastudio.util.MetaException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class DbXmlLookup extends DbChangeableObject {
	/**
	 * Not used by getLookupColumns; each call of that method prepares its own local statement at
	 * its start and closes it in its own finally.
	 */
	PreparedStatement selectLookupStmt = null;


	/* (non-Javadoc)
	 * @see com.vallaza.metastudio.dbobjects.DbChangeableObject#getTableName()
	 */
	@Override
	public String getTableName() {		
		// REF_COLUMN_ID, the identity column, is also the key matched in the update and delete
		// WHERE clauses.
		return "XA_REF_COLUMNS"; //$NON-NLS-1$
	}

	/* (non-Javadoc)
	 * @see com.vallaza.metastudio.dbobjects.DbChangeableObject#getIdentityColumnName()
	 */
	@Override
	protected String getIdentityColumnName() {		
		return "REF_COLUMN_ID"; //$NON-NLS-1$
	}

	/* (non-Javadoc)
	 * @see com.vallaza.metastudio.dbobjects.DbChangeableObject#getInsertColumnNames()
	 */
	@Override
	protected String getInsertColumnNames() {
		// Nine columns, in the same order as the entries of getInsertValues; CREATION_DATE and
		// LAST_UPDATE_DATE sit fourth and sixth, where that method splices in the date keyword.
		StringBuilder sql = new StringBuilder();
		sql.append(" META_COLUMN_ID,       "); //$NON-NLS-1$
		sql.append(" META_CONSTRAINT_ID,   "); //$NON-NLS-1$
		sql.append(" WHERE_CLAUSE,         "); //$NON-NLS-1$
		sql.append(" CREATION_DATE,        "); //$NON-NLS-1$
		sql.append(" CREATED_BY_AMUID,     "); //$NON-NLS-1$
		sql.append(" LAST_UPDATE_DATE,     "); //$NON-NLS-1$
		sql.append(" LAST_UPDATED_BY_AMUID, "); //$NON-NLS-1$
		sql.append(" PARENT_TABLE_ALIAS, ");
		sql.append(" REF_TABLE_ALIAS ");
		return sql.toString();
	}

	/* (non-Javadoc)
	 * @see com.vallaza.metastudio.dbobjects.DbChangeableObject#getInsertValues()
	 */
	@Override
	protected String getInsertValues() {
		// Seven placeholders, with getDateKeyword inserted as SQL text for the two date columns so
		// they use no parameter index; indexes 1 to 7 are therefore META_COLUMN_ID,
		// META_CONSTRAINT_ID, WHERE_CLAUSE, CREATED_BY_AMUID, LAST_UPDATED_BY_AMUID,
		// PARENT_TABLE_ALIAS and REF_TABLE_ALIAS.
		return " ?, ?, ?," + getDateKeyword() + ", ?, " + getDateKeyword() + ", ?" + " ,"+ " ?, ? " ; //$NON-NLS-1$ //$NON-NLS-2$
	}

	/* (non-Javadoc)
	 * @see com.vallaza.metastudio.dbobjects.DbChangeableObject#setCreateStmtParams(java.lang.Object, java.sql.PreparedStatement)
	 */
	@Override
	protected void setCreateStmtParams(Object object, PreparedStatement stmt) throws SQLException {
		XmlLookup lookup = (XmlLookup)object;

		// Clearing drops any bindings left from an earlier execution of the same statement before
		// all seven are set again.
		stmt.clearParameters();
		stmt.setLong(1, lookup.getParentMetaColumn().getIdAsInt());
		stmt.setLong(2, lookup.getMetaConstraintId());
		stmt.setString(3, lookup.getWhereClause());
		// The same user id is stamped as creator at index 4 and as last updater at index 5.
		stmt.setLong(4, Model.getUserId());
		stmt.setLong(5, Model.getUserId());
		stmt.setString(6, lookup.getParentTableAlias());
		stmt.setString(7,lookup.getRefTableAlias());
	}


	/* (non-Javadoc)
	 * @see com.vallaza.metastudio.dbobjects.DbChangeableObject#getUpdateStmtSQLString()
	 */
	@Override
	protected String getUpdateStmtSQLString() {
		// Six SET placeholders plus the REF_COLUMN_ID key make seven, matching
		// setUpdateStmtParams; the creation columns are not listed, so they keep their inserted
		// values.
		StringBuilder sql = new StringBuilder();
		sql.append(" UPDATE XA_REF_COLUMNS           "); //$NON-NLS-1$
		sql.append(" SET                          "); //$NON-NLS-1$
		sql.append(" \t META_COLUMN_ID = ?,        "); //$NON-NLS-1$
		sql.append(" \t META_CONSTRAINT_ID = ?,    "); //$NON-NLS-1$
		sql.append(" \t WHERE_CLAUSE = ?,          "); //$NON-NLS-1$
		sql.append(" \t LAST_UPDATE_DATE = "+getDateKeyword()+", ");
		sql.append(" \t LAST_UPDATED_BY_AMUID = ?, "); //$NON-NLS-1$
		sql.append(" \t PARENT_TABLE_ALIAS = ?,    "); //$NON-NLS-1$
		sql.append(" \t REF_TABLE_ALIAS = ?    "); //$NON-NLS-1$
		sql.append(" WHERE                        "); //$NON-NLS-1$
		sql.append(" \t REF_COLUMN_ID = ?              "); //$NON-NLS-1$
		return sql.toString();
	}

	/* (non-Javadoc)
	 * @see com.vallaza.metastudio.dbobjects.DbChangeableObject#setUpdateStmtParams(java.lang.Object, java.sql.PreparedStatement)
	 */
	@Override
	protected void setUpdateStmtParams(Object object, PreparedStatement stmt)throws SQLException {
		XmlLookup lookup = (XmlLookup)object;

		stmt.clearParameters();
		stmt.setLong(1, lookup.getParentMetaColumn().getIdAsInt());
		stmt.setLong(2, lookup.getMetaConstraintId());
		stmt.setString(3, lookup.getWhereClause());
		stmt.setLong(4, Model.getUserId());
		stmt.setString(5,lookup.getParentTableAlias());
		stmt.setString(6,lookup.getRefTableAlias());

		// The key binds last because the WHERE clause follows the SET list.
		stmt.setLong(7, lookup.getIdAsInt());
	}

	/* (non-Javadoc)
	 * @see com.vallaza.metastudio.dbobjects.DbChangeableObject#getDeleteStmtSQLString()
	 */
	 @Override
	protected String getDeleteStmtSQLString() {
		return "DELETE FROM XA_REF_COLUMNS WHERE REF_COLUMN_ID = ?"; //$NON-NLS-1$
	}

	 /* (non-Javadoc)
	 * @see com.vallaza.metastudio.dbobjects.DbChangeableObject#getSelectStmtSQLString()
	 */
	@Override
	protected String getSelectStmtSQLString() {
		// The join to AM_META_COLUMNS adds the META_TABLE_ID of the referencing column; the single
		// parameter is a META_COLUMN_ID, so the result is every reference defined on one column.
		StringBuilder sql = new StringBuilder();
		sql.append(" SELECT                ");	 //$NON-NLS-1$
		sql.append("  RC.REF_COLUMN_ID,     \t ");	 //$NON-NLS-1$
		sql.append("  RC.META_COLUMN_ID,     \t ");	 //$NON-NLS-1$
		sql.append("   RC.META_CONSTRAINT_ID, "); //$NON-NLS-1$
		sql.append("   RC.PARENT_TABLE_ALIAS,        "); //$NON-NLS-1$
		sql.append("   RC.REF_TABLE_ALIAS,   "); //$NON-NLS-1$
		sql.append("   RC.WHERE_CLAUSE,        "); //$NON-NLS-1$
		sql.append("   MC.META_TABLE_ID        "); //$NON-NLS-1$
		sql.append(" FROM                  "); //$NON-NLS-1$
		sql.append("   XA_REF_COLUMNS RC ,       ");
		sql.append("   AM_META_COLUMNS MC        "); //$NON-NLS-1$
		sql.append(" WHERE                 "); //$NON-NLS-1$
		sql.append("   MC.META_COLUMN_ID = RC.META_COLUMN_ID  ");
		sql.append("  AND  ");
		sql.append("   RC.META_COLUMN_ID = ? "); //$NON-NLS-1$
		
		return sql.toString();
	}

	/**
	 * A fresh list is installed on the parent before querying and then filled in place, so the
	 * column's previous lookups are replaced even when no rows are found or an error follows.
	 */
	public void load(Column parent)throws Exception {
		ArrayList<XmlLookup> list = new ArrayList<XmlLookup>();
		ArrayList<XmlLookup> lookupColumns = new ArrayList<XmlLookup>();
		parent.setIlmLookups(lookupColumns);
		ResultSet rs = null;

		try {
			// Load the lookup columns
			rs = selectObjects(parent);
			// For each reference row of the column, the chain is followed through
			// getLookupColumns; the column's lookup list receives only what that call returns.
			while(rs.next()) {
				list.add(new XmlLookup(parent,
					rs.getLong("REF_COLUMN_ID"), //$NON-NLS-1$
					rs.getLong("META_CONSTRAINT_ID"), //$NON-NLS-1$
					rs.getString("PARENT_TABLE_ALIAS"), //$NON-NLS-1$
					rs.getString("REF_TABLE_ALIAS"), //$NON-NLS-1$
					rs.getString("WHERE_CLAUSE"))); //$NON-NLS-1$
				long refId = rs.getLong("REF_COLUMN_ID");
				System.out.println("##INLOOP"+"Table:"+parent.getParentTable().getIdAsInt()+"Column:"+parent.getIdAsInt()+"ref id:"+rs.getLong("REF_COLUMN_ID"));
				lookupColumns.addAll(getLookupColumns(refId,parent));
			}
		} catch(SQLException e) {
			// Only SQLException is wrapped; other exceptions from getLookupColumns pass through
			// unchanged, and the finally closes the result set in both cases.
			throw new MetaException(e, this.getClass(), "Error loading column lookups" );	 //$NON-NLS-1$
		} finally {
			closeRS(rs);
		}

	}
	
	/**
	 * Recursive: each row found for refId becomes a lookup on its own column, followed by that
	 * row's chain. Example: column C of table T1 has reference R1 whose display column lies in T2
	 * and carries R2, whose display column lies in T3 and carries R3. The call for R1 returns the
	 * R2 lookup followed by the R3 lookup; if R3's column were in T1, the call for R2 would return
	 * empty and the result would be just the R2 lookup.
	 */
	public ArrayList<XmlLookup> getLookupColumns(long refId,Column current) throws Exception{

		ArrayList<XmlLookup> list = new ArrayList<XmlLookup>();
		ResultSet rs = null;
		ArrayList emptyList =new ArrayList();
		Boolean reachedOwnerTable = Boolean.valueOf(false);
		PreparedStatement selectLookupStmt = null;
		
		try {
			// Load the new lookup columns from display column table
			selectLookupStmt = getConnection().prepareStatement( getSelectStmtSQLStringForLookups() );
			selectLookupStmt.setLong(1, refId );
			rs = selectLookupStmt.executeQuery();
			
			while (rs.next()) {
				// The table is looked up by META_TABLE_ID among the tables of current's product
				// family version; current stays the original column at every depth.
				ProductFamilyVersion pfv = current.getParentTable().getParentSchema().getParentProductFamilyVersion();
				Table table = ModelObject.getObjectById( rs.getInt("META_TABLE_ID"), pfv.getTables() ); //$NON-NLS-1$
				long ownerTableId = current.getParent().getId();
				long metaTableId = rs.getLong("META_TABLE_ID");
				// A lookup leading back to the owning table yields no lookups at all
				if (ownerTableId==metaTableId) {
					reachedOwnerTable = Boolean.valueOf(true);
					// The break stops reading rows, and the flag makes this call return the empty
					// list, discarding even the rows it had already added; callers at outer depths
					// keep their own entries.
					break;
					
				}
				// Dependents are loaded before getColumnById so that the table's columns can be
				// found by id.
				table.loadDependents();
				
				Column parent = table.getColumnById(rs.getInt("META_COLUMN_ID"));
				list.add(new XmlLookup(parent,
						rs.getInt("REF_COLUMN_ID"), //$NON-NLS-1$
						rs.getInt("META_CONSTRAINT_ID"), //$NON-NLS-1$
						rs.getString("PARENT_TABLE_ALIAS"), //$NON-NLS-1$
						rs.getString("REF_TABLE_ALIAS"), //$NON-NLS-1$
						rs.getString("WHERE_CLAUSE")));
				int lookupRefId = rs.getInt("REF_COLUMN_ID");
				// The same current is passed down so the owner-table check always compares with
				// the table of the column that started the load.
				list.addAll(getLookupColumns(lookupRefId,current));
			}
			if(reachedOwnerTable)
				return emptyList;
			return list;
		} catch(Exception e) {
			// The stack trace is printed and the exception rethrown unchanged; the finally still
			// closes the result set and the statement.
			e.printStackTrace();
			throw e;
		} finally {
			closeRS(rs);
			closeStmt(selectLookupStmt);
			selectLookupStmt = null;
		}
	}
	/**
	 * One parameter, a lookup's REF_COLUMN_ID: the subquery picks the meta columns that lookup
	 * displays, and the outer query returns the references defined on those columns together with
	 * their table ids.
	 */
	protected String getSelectStmtSQLStringForLookups() {
		StringBuilder sql = new StringBuilder();
		sql.append(" SELECT                "); //$NON-NLS-1$
		sql.append("   RC.REF_COLUMN_ID,     \t ");	 //$NON-NLS-1$
		sql.append("   RC.META_COLUMN_ID,     \t ");	 //$NON-NLS-1$
		
		sql.append("   RC.META_CONSTRAINT_ID, "); //$NON-NLS-1$
		sql.append("   RC.PARENT_TABLE_ALIAS,        "); //$NON-NLS-1$
		sql.append("   RC.REF_TABLE_ALIAS,   "); //$NON-NLS-1$
		sql.append("   RC.WHERE_CLAUSE,        "); //$NON-NLS-1$
		sql.append("   MC.META_TABLE_ID        "); //$NON-NLS-1$
		sql.append(" FROM                  "); //$NON-NLS-1$
		sql.append("   XA_REF_COLUMNS RC,        ");
		sql.append("   AM_META_COLUMNS MC        "); //$NON-NLS-1$
		sql.append(" WHERE                 "); //$NON-NLS-1$
		sql.append("   RC.META_COLUMN_ID  ");
		sql.append("   IN  ");
		sql.append("  ( SELECT  ");
		sql.append(" META_COLUMN_ID from XA_REF_DISPLAY_COLUMNS A  ");
		sql.append(" WHERE A.REF_COLUMN_ID = ? )");
		sql.append(" AND ");
		sql.append("   MC.META_COLUMN_ID = RC.META_COLUMN_ID  ");
		return sql.toString();
	}
}
