/*
 * Maps SecureRuleConsistency objects, a rule's cascades, to rows of XS_MASK_CASCADES through
 * DbChangeableObject, supplying the SQL and binding each object's fields. Cascade type 2 changes
 * the binding: VALUE_FORMATTER stores the value instead of the expression, and on update the join
 * condition is rebuilt as table.column. load reads one rule's cascades in CASCADE_ORDER and
 * constructs an object per row, with the rule as parent. loadCascHelp reads the help text lines
 * once and caches them in a static field for all instances.
 */
package com.vallaza.metastudio.dbobjects.secure;

import com.vallaza.metastudio.db.DbUtil;
import com.vallaza.metastudio.dbobjects.DbChangeableObject;
import com.vallaza.metastudio.model.secure.SecureRule;
import com.vallaza.metastudio.model.secure.SecureRuleConsistency;
import com.vallaza.metastudio.util.MetaException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class SecureDbRuleConsistency extends DbChangeableObject {
	
	/**
	 * Shared by all instances; null until loadCascHelp finishes a read without error.
	 */
	public static String cascadeHelpMsg = null;

	public String getTableName() {
		return "XS_MASK_CASCADES";
	}

	protected String getIdentityColumnName() {
		return "MASK_CASCADE_ID";
	}

	/**
	 * Eight columns, matching the eight placeholders of getInsertValues and parameters 1 to 8 of
	 * setCreateStmtParams.
	 */
	protected String getInsertColumnNames() {
		StringBuilder lstrStringBuf = new StringBuilder();
		lstrStringBuf.append(" MASK_RULE_ID,              ");
		lstrStringBuf.append(" META_TABLE_ID,             ");
		lstrStringBuf.append(" META_COLUMN_ID,            ");
		lstrStringBuf.append(" JOIN_CONDITION,            ");
		lstrStringBuf.append(" CASCADE_ORDER,             ");
		lstrStringBuf.append(" IS_DATABASE_CASCADE,       ");
		lstrStringBuf.append(" VALUE_FORMATTER,           ");
		lstrStringBuf.append(" CASCADE_TYPE               ");
		return lstrStringBuf.toString();
	}

	protected String getInsertValues() {
		return " ?, ?, ?, ?, ?, "
				+ " ?, ?, ? ";
	}

	protected void setCreateStmtParams(Object object, PreparedStatement stmt) throws SQLException {
		SecureRuleConsistency lobjConsistency = (SecureRuleConsistency) object;
		stmt.clearParameters();
		stmt.setLong(1, lobjConsistency.getSecureRule().getIdAsInt());
		stmt.setLong(2, lobjConsistency.getMetaTableId());
		stmt.setLong(3, (lobjConsistency.getColumn()).getIdAsInt());
		// A blank or whitespace-only join condition becomes "<meta table name>.<column name>",
		// e.g. CUSTOMER and ID give "CUSTOMER.ID", and this default is written back into the
		// object before binding.
		if (lobjConsistency.getJoinCondition() == null || lobjConsistency.getJoinCondition().trim().length() == 0) {
			lobjConsistency.setJoinCondition(lobjConsistency.getSecureTable().getMetaTable().getName() + "."
					+ lobjConsistency.getColumn().getName());
		}
		stmt.setString(4, lobjConsistency.getJoinCondition());
		stmt.setInt(5, lobjConsistency.getOrder());
		// Read back in load through DbUtil.convertToBoolean on the column's string value.
		DbUtil.setBoolean(stmt, 6, lobjConsistency.isDatabaseConsistency());
		String expr = lobjConsistency.getExpression();
		// For cascade type 2, VALUE_FORMATTER holds getValue() instead of getExpression(); load
		// reads the column back as one string either way.
		if (lobjConsistency.getCascType().getCascadeType() == 2) {
			expr = lobjConsistency.getValue();
		}
		stmt.setString(7, expr);
		stmt.setInt(8, lobjConsistency.getCascType().getCascadeType());		

	}

	/**
	 * Nine placeholders: the eight cascade columns in insert order, then MASK_CASCADE_ID in WHERE.
	 */
	protected String getUpdateStmtSQLString() {
		StringBuilder lstrStringBuf = new StringBuilder();
		lstrStringBuf.append(" UPDATE XS_MASK_CASCADES            ");
		lstrStringBuf.append(" SET                                ");
		lstrStringBuf.append("     MASK_RULE_ID = ?,              ");
		lstrStringBuf.append("     META_TABLE_ID = ?,             ");
		lstrStringBuf.append("     META_COLUMN_ID = ?,            ");
		lstrStringBuf.append("     JOIN_CONDITION = ?,            ");
		lstrStringBuf.append(" \t   CASCADE_ORDER = ?,             ");
		lstrStringBuf.append(" \t   IS_DATABASE_CASCADE = ?,       ");
		lstrStringBuf.append(" \t   VALUE_FORMATTER = ?,           ");
		lstrStringBuf.append("     CASCADE_TYPE = ?\t\t\t\t  ");
		lstrStringBuf.append(" WHERE                              ");
		lstrStringBuf.append("     MASK_CASCADE_ID = ?            ");
		return lstrStringBuf.toString();
	}

	protected void setUpdateStmtParams(Object object, PreparedStatement stmt) throws SQLException {
		SecureRuleConsistency lobjConsistency = (SecureRuleConsistency) object;
		stmt.clearParameters();
		stmt.setLong(1, (lobjConsistency.getSecureRule()).getIdAsInt());
		stmt.setLong(2, lobjConsistency.getMetaTableId());
		stmt.setLong(3, (lobjConsistency.getColumn()).getIdAsInt());
		// For type 2, update rebuilds the join condition from getMetaTable() and the column name,
		// ignoring the stored one, and does not write it back; other types bind the stored
		// condition, even if blank.
		if (lobjConsistency.getCascType().getCascadeType() == 2) {
			stmt.setString(4,lobjConsistency.getMetaTable().getName() + "." + lobjConsistency.getColumn().getName());
		} else {
			stmt.setString(4,lobjConsistency.getJoinCondition());
		}
		stmt.setInt(5, lobjConsistency.getOrder());
		DbUtil.setBoolean(stmt, 6, lobjConsistency.isDatabaseConsistency());		
		String expr = lobjConsistency.getExpression();
		if (lobjConsistency.getCascType().getCascadeType() == 2) {
			expr = lobjConsistency.getValue();
		}
		stmt.setString(7, expr);		
		stmt.setInt(8, lobjConsistency.getCascType().getCascadeType());
		stmt.setLong(9, lobjConsistency.getIdAsInt());
	}

	protected String getDeleteStmtSQLString() {
		return "DELETE FROM XS_MASK_CASCADES WHERE MASK_CASCADE_ID = ?";
	}

	/**
	 * Returns one rule's cascades sorted by CASCADE_ORDER, which fixes the order in which load
	 * constructs them.
	 */
	protected String getSelectStmtSQLString() {
		StringBuilder lstrStringBuf = new StringBuilder();
		lstrStringBuf.append(" SELECT                       ");
		lstrStringBuf.append("   MASK_CASCADE_ID,           ");
		lstrStringBuf.append("   MASK_RULE_ID,              ");
		lstrStringBuf.append("   META_TABLE_ID,             ");
		lstrStringBuf.append("   META_COLUMN_ID,            ");
		lstrStringBuf.append("   JOIN_CONDITION,            ");
		lstrStringBuf.append("   CASCADE_ORDER,             ");
		lstrStringBuf.append("   IS_DATABASE_CASCADE,       ");
		lstrStringBuf.append("   VALUE_FORMATTER,           ");
		lstrStringBuf.append("\t CASCADE_TYPE\t\t\t\t");
		lstrStringBuf.append(" FROM                         ");
		lstrStringBuf.append("   XS_MASK_CASCADES           ");
		lstrStringBuf.append(" WHERE                        ");
		lstrStringBuf.append("   MASK_RULE_ID = ?           ");
		lstrStringBuf.append(" ORDER BY                     ");
		lstrStringBuf.append("   CASCADE_ORDER              ");
		return lstrStringBuf.toString();
	}

	/**
	 * The rule's child list is replaced with a fresh one, then a SecureRuleConsistency is
	 * constructed per row with the rule as first argument; SQLException is printed, then wrapped
	 * in MetaException.
	 */
	public void load(SecureRule secureObj) throws MetaException {

		secureObj.setChildren(new ArrayList());
		ResultSet rs = null;
		try {
			rs = selectObjects(secureObj);
			while (rs.next()) {
				new SecureRuleConsistency(secureObj, rs.getLong("MASK_CASCADE_ID"), rs
						.getLong("META_TABLE_ID"), rs.getLong("META_COLUMN_ID"), rs.getString("JOIN_CONDITION"), rs
						.getInt("CASCADE_ORDER"), DbUtil.convertToBoolean(rs.getString("IS_DATABASE_CASCADE"))
						.booleanValue(), rs.getString("VALUE_FORMATTER"), rs.getInt("CASCADE_TYPE"));
			}
		} catch (SQLException e) {
			e.printStackTrace();
			throw new MetaException(e, getClass(), "Error loading rule consitencies");
		} finally {
			closeRS(rs);
		}
	}
	
	public String loadCascHelp() {
		StringBuffer sb = new StringBuffer();
		// Once the text is cached, calls return it without touching the database.
		if(cascadeHelpMsg != null ) return cascadeHelpMsg;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {			
            ps = getConnection().prepareStatement("SELECT TEXT FROM XS_MASK_CASC_HELP");
            rs = ps.executeQuery();       
            while (rs.next()) sb.append(rs.getString("TEXT")+"\n");
            closeRS(rs);
            ps.close();                 
        } catch (Exception e) {
        	e.printStackTrace();                 
        	// On error the partial text is returned but not cached, so the next call reads the
        	// table again.
        	return sb.toString();
        } finally {
        	closeRS(rs);
        	closeStmt(ps);
        }
        // The text is cached once the table has been read, even when empty, so later calls never
        // re-read the table.
        cascadeHelpMsg =  sb.toString();
        return cascadeHelpMsg;
	}
}
