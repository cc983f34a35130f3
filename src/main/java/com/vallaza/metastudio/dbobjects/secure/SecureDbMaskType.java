/*
 * Lists every mask type in XS_MASK_TYPES, sorted by name, as SecureMaskType objects. Unlike the
 * other loaders, it returns a filled list instead of attaching children to a parent.
 */
package com.vallaza.metastudio.dbobjects.secure;

import com.vallaza.metastudio.dbobjects.DbObject;
import com.vallaza.metastudio.model.secure.SecureMaskType;
import com.vallaza.metastudio.util.MetaException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class SecureDbMaskType extends DbObject {

	public SecureDbMaskType () {
	}

	@Override
	public String getTableName () {
		return "XS_MASK_TYPES";
	}

	protected String getIdentityColumnName() {
		return "MASK_TYPE_ID";
	} 
	
	@Override
	protected String getSelectStmtSQLString () {
		StringBuilder lstrStringBuf = new StringBuilder();
		lstrStringBuf.append(" SELECT                       ");
		lstrStringBuf.append("   MASK_TYPE_ID,              ");
		lstrStringBuf.append("   MASK_TYPE_NAME,            ");
		lstrStringBuf.append("   MASK_TYPE_DESC             ");
		lstrStringBuf.append(" FROM                         ");
		lstrStringBuf.append("   XS_MASK_TYPES              ");
		lstrStringBuf.append(" ORDER BY                     ");
		lstrStringBuf.append("   MASK_TYPE_NAME             ");
		return lstrStringBuf.toString();
	}

	/**
	 * The query has no placeholders, so this binder only clears parameters and ignores the object,
	 * which is what lets getAll pass null.
	 */
	@Override
	protected void setSelectStmtParams (Object object, PreparedStatement stmt) throws SQLException {
		stmt.clearParameters();
		// no parameters
	}

	public List<SecureMaskType> getAll() throws MetaException {
		ArrayList<SecureMaskType> masks = new ArrayList<SecureMaskType>();
		ResultSet rs = null;
		try {
			rs = selectObjects(null);
			while (rs.next()) {
				// Each type is created with a null parent and kept in the returned list; an empty
				// table gives an empty list.
				masks.add(new SecureMaskType(null, 
						rs.getInt("MASK_TYPE_ID"), 
						rs.getString("MASK_TYPE_NAME"), 
						rs.getString("MASK_TYPE_DESC")));
			}		
		} catch (SQLException e) {
			throw new MetaException(e, getClass(), "Error loading modules");
		} finally {
			closeRS(rs);
		}
		return masks;
	}
}
