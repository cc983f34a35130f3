/*
 * Stores the values that a mask rule gives to its option parameters in
 * XS_MASK_OPTION_PARAM_VALUES, where each row is keyed by the pair of parameter id and rule id.
 * The create, update and delete binders read the parameter id from getOrder and the rule id from
 * the owning SecureRule. Insert and update also take the value text from getName. load rebuilds a
 * rule's values in parameter id order.
 */
package com.vallaza.metastudio.dbobjects.secure;

import com.vallaza.metastudio.dbobjects.DbChangeableObject;
import com.vallaza.metastudio.model.secure.SecureMaskParamValue;
import com.vallaza.metastudio.model.secure.SecureRule;
import com.vallaza.metastudio.util.MetaException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class SecureDbMaskParamValue extends DbChangeableObject {

	public SecureDbMaskParamValue () {
	}

	@Override
	public String getTableName () {
		return "XS_MASK_OPTION_PARAM_VALUES";
	}

	// no identity
	@Override 
	protected String getIdentityColumnName() {
		return null;
	} 
	
	@Override
	protected String getInsertColumnNames () {
		// must match column list in "setCreateStmtParams"
		StringBuilder lstrStringBuf = new StringBuilder();
		lstrStringBuf.append(" MASK_OPTION_PARAM_ID,      ");
		lstrStringBuf.append(" PARAM_VALUE,               ");
		lstrStringBuf.append(" MASK_RULE_ID               ");
		return lstrStringBuf.toString();
	}

	@Override
	protected String getInsertValues () {
		// must match column list in "setCreateStmtParams"
		return " ?, ?, ? ";
	}

	@Override
	// must match column list in "getInsertColumnNames"
	protected void setCreateStmtParams (Object object, PreparedStatement stmt) throws SQLException {
		SecureMaskParamValue lobjParamValue = (SecureMaskParamValue) object;
		stmt.clearParameters();
		// getOrder fills MASK_OPTION_PARAM_ID and getName fills PARAM_VALUE, matching the three
		// insert columns in order.
		stmt.setInt(1, lobjParamValue.getOrder());
		stmt.setString(2, lobjParamValue.getName());
		stmt.setLong(3, lobjParamValue.getSecureRule().getIdAsInt());
	}

	@Override
	protected String getUpdateStmtSQLString () {
		// must match name order in "setUpdateStmtParams"
		StringBuilder lstrStringBuf = new StringBuilder();
		lstrStringBuf.append(" UPDATE XS_MASK_OPTION_PARAM_VALUES ");
		lstrStringBuf.append(" SET                                ");
		// Only the value changes; the key pair in the WHERE clause picks the row.
		lstrStringBuf.append("     PARAM_VALUE = ?                ");
		lstrStringBuf.append(" WHERE                              ");
		lstrStringBuf.append("     MASK_OPTION_PARAM_ID = ? AND   ");
		lstrStringBuf.append("     MASK_RULE_ID = ?               ");
		return lstrStringBuf.toString();
	}

	@Override
	// must match name order in "getUpdateStmtSQLString"
	protected void setUpdateStmtParams (Object object, PreparedStatement stmt) throws SQLException {
		SecureMaskParamValue lobjParamValue = (SecureMaskParamValue) object;
		stmt.clearParameters();
		// The order differs from the insert: the value is index 1, then come the parameter id and
		// rule id of the WHERE clause.
		stmt.setString(1, lobjParamValue.getName());
		stmt.setInt(2, lobjParamValue.getOrder());
		stmt.setLong(3, lobjParamValue.getSecureRule().getIdAsInt());
	}

	@Override
	protected String getDeleteStmtSQLString () {
		// Removes one value row, matched on both key columns.
		return "DELETE FROM XS_MASK_OPTION_PARAM_VALUES WHERE MASK_OPTION_PARAM_ID = ? AND MASK_RULE_ID = ?";
	}

	@Override
	protected void setDeleteStmtParams (Object object, PreparedStatement stmt) throws SQLException {
		SecureMaskParamValue lobjParamValue = (SecureMaskParamValue) object;
		stmt.clearParameters();
		stmt.setInt(1, lobjParamValue.getOrder());
		stmt.setLong(2, lobjParamValue.getSecureRule().getIdAsInt());
	}

	@Override
	protected String getSelectStmtSQLString () {
		StringBuilder lstrStringBuf = new StringBuilder();
		lstrStringBuf.append(" SELECT                        ");
		lstrStringBuf.append("   MASK_OPTION_PARAM_ID,       ");
		lstrStringBuf.append("   PARAM_VALUE,                ");
		lstrStringBuf.append("   MASK_RULE_ID                ");
		lstrStringBuf.append(" FROM                          ");
		lstrStringBuf.append("   XS_MASK_OPTION_PARAM_VALUES ");
		lstrStringBuf.append(" WHERE                         ");
		// The one placeholder is the rule id, and its binding is left to DbObject.
		lstrStringBuf.append("   MASK_RULE_ID = ?            ");
		lstrStringBuf.append(" ORDER BY                      ");
		lstrStringBuf.append("   MASK_OPTION_PARAM_ID        ");
		return lstrStringBuf.toString();
	}

	public void load (SecureRule secureObj) throws MetaException {
		secureObj.setChildren(new ArrayList());
		
		ResultSet rs = null;
		int order = 1;
		try {
			rs = selectObjects(secureObj);
			while (rs.next()) { 
				String paramValue = rs.getString("PARAM_VALUE");
				// The parameter id is read as a string and then parsed. A NULL column would raise
				// NumberFormatException, which the SQLException handler below does not catch.
				Integer paramId = Integer.parseInt(rs.getString("MASK_OPTION_PARAM_ID"));
				// Each value is built with 0L and an empty string as the second and fourth
				// arguments, along with the text value and the parameter id. MASK_RULE_ID is not
				// read, because the rule is passed as the parent.
				new SecureMaskParamValue(secureObj, 0L, paramValue, "", paramId.intValue());
			}		
		} catch (SQLException e) {
			throw new MetaException(e, getClass(), "Error loading modules");
		} finally {
			closeRS(rs);
		}
	}

}
