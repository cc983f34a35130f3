/*
 * Reads the mask options available to one mask type by joining XS_MASK_OPTIONS to the XS_MT_MO_MAP
 * mapping table, sorted by short description. It only loads, and load fills a SecureMaskType with
 * SecureMaskOption children built from each joined row.
 */
package com.vallaza.metastudio.dbobjects.secure;

import com.vallaza.metastudio.dbobjects.DbObject;
import com.vallaza.metastudio.model.secure.SecureMaskOption;
import com.vallaza.metastudio.model.secure.SecureMaskType;
import com.vallaza.metastudio.util.MetaException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class SecureDbMaskOption extends DbObject {

	public SecureDbMaskOption () {
	}

	@Override
	public String getTableName () {
		return "XS_MASK_OPTIONS";
	}

	protected String getIdentityColumnName() {
		return "MASK_OPTION_ID ";
	} 
	
	@Override
	protected String getSelectStmtSQLString () {
		StringBuilder lstrStringBuf = new StringBuilder();
		lstrStringBuf.append(" SELECT                       ");
		lstrStringBuf.append("   XS_MT_MO_MAP.MASK_TYPE_ID,              ");
		lstrStringBuf.append("   XS_MASK_OPTIONS.MASK_OPTION_ID,            ");
		lstrStringBuf.append("   XS_MASK_OPTIONS.MASK_OPTION_SHORT_DESC,    ");
		lstrStringBuf.append("   XS_MASK_OPTIONS.MASK_OPTION_DESC           ");
		lstrStringBuf.append(" FROM                         ");
		lstrStringBuf.append("   XS_MASK_OPTIONS,           ");
		lstrStringBuf.append("   XS_MT_MO_MAP               ");
		lstrStringBuf.append(" WHERE                        ");
		// The single placeholder takes the mask type id. This class does not override
		// setSelectStmtParams, so that binding comes from DbObject.
		lstrStringBuf.append("   XS_MT_MO_MAP.MASK_TYPE_ID = ? AND       ");
		lstrStringBuf.append("   XS_MASK_OPTIONS.MASK_OPTION_ID = XS_MT_MO_MAP.MASK_OPTION_ID ");
		lstrStringBuf.append(" ORDER BY                     ");
		lstrStringBuf.append("   MASK_OPTION_SHORT_DESC                ");
		return lstrStringBuf.toString();
	}

	public void load (SecureMaskType secureObj) throws MetaException {
		// Resets the type's children to an empty list, then creates one SecureMaskOption per
		// mapped option with the type as parent. The MASK_TYPE_ID column of the mapping table is
		// not read.
		secureObj.setChildren(new ArrayList());
		ResultSet rs = null;
		try {
			rs = selectObjects(secureObj);
			while (rs.next()) {
				new SecureMaskOption(secureObj, rs.getInt("MASK_OPTION_ID"), 
						rs.getString("MASK_OPTION_SHORT_DESC"), 
						rs.getString("MASK_OPTION_DESC"));
			}		
		} catch (SQLException e) {
			throw new MetaException(e, getClass(), "Error loading modules");
		} finally {
			closeRS(rs);
		}
	}

}
