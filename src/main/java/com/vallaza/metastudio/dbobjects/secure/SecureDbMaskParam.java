/*
 * Loads the parameter definitions of one mask option from XS_MASK_OPTION_PARAMS, in parameter id
 * order, and turns each row into a SecureMaskParam under that option. Only the select side of
 * DbObject is supplied.
 */
package com.vallaza.metastudio.dbobjects.secure;

import com.vallaza.metastudio.dbobjects.DbObject;
import com.vallaza.metastudio.model.secure.SecureMaskOption;
import com.vallaza.metastudio.model.secure.SecureMaskParam;
import com.vallaza.metastudio.util.MetaException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class SecureDbMaskParam extends DbObject {

	public SecureDbMaskParam () {
	}

	@Override
	public String getTableName () {
		return "XS_MASK_OPTION_PARAMS";
	}

	// no identity
	protected String getIdentityColumnName() {
		return "";
	} 
	
	@Override
	protected String getSelectStmtSQLString () {
		StringBuilder lstrStringBuf = new StringBuilder();
		lstrStringBuf.append(" SELECT                       ");
		lstrStringBuf.append("   MASK_OPTION_ID,            ");
		lstrStringBuf.append("   MASK_OPTION_PARAM_ID,      ");
		lstrStringBuf.append("   MASK_PARAM_DESC,           ");
		lstrStringBuf.append("   MASK_PARAM_TYPE,           ");
		lstrStringBuf.append("   MASK_PARAM_LENGTH          ");
		lstrStringBuf.append(" FROM                         ");
		lstrStringBuf.append("   XS_MASK_OPTION_PARAMS      ");
		lstrStringBuf.append(" WHERE                        ");
		// The one placeholder is the mask option id; its binding is left to DbObject, since no
		// select binder is overridden here.
		lstrStringBuf.append("   MASK_OPTION_ID = ?         ");
		lstrStringBuf.append(" ORDER BY                     ");
		lstrStringBuf.append("   MASK_OPTION_PARAM_ID       ");
		return lstrStringBuf.toString();
	}

	public void load (SecureMaskOption secureObj) throws MetaException {
		// Resets the children to an empty list first. Each row's id, description, type and length
		// go into the new SecureMaskParam, while MASK_OPTION_ID is not read; a NULL length comes
		// back from getInt as 0.
		secureObj.setChildren(new ArrayList());
		ResultSet rs = null;
		try {
			rs = selectObjects(secureObj);
			while (rs.next()) {
				new SecureMaskParam(secureObj, 
						rs.getInt("MASK_OPTION_PARAM_ID"), 
						rs.getString("MASK_PARAM_DESC"), 
						rs.getString("MASK_PARAM_TYPE"), 
						rs.getInt("MASK_PARAM_LENGTH"));
			}		
		} catch (SQLException e) {
			throw new MetaException(e, getClass(), "Error loading modules");
		} finally {
			closeRS(rs);
		}
	}

}
