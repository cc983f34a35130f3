/*
 * Maps SecureDDSMappingColumn objects to XS_DDS_MAPPING_COLUMNS rows, supplying the SQL and
 * positional bindings that DbChangeableObject uses to insert, update, delete and select them. Each
 * row links a dataset (DDS_ID) to an entity column at a numbered position. load reads every
 * mapping row of one SecureDynamicDataSet in COLUMN_ORDER.
 */
package com.vallaza.metastudio.dbobjects.secure;

import com.vallaza.metastudio.dbobjects.DbChangeableObject;
import com.vallaza.metastudio.model.secure.SecureDDSMappingColumn;
import com.vallaza.metastudio.model.secure.SecureDynamicDataSet;
import com.vallaza.metastudio.util.MetaException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class SecureDbDDSMappingColumn extends DbChangeableObject {

	@Override
	public String getTableName() {
		return "XS_DDS_MAPPING_COLUMNS";
	}
	
	@Override
	protected String getIdentityColumnName() {
		return "MAPPING_COLUMN_ID";
	}
	
	@Override
	protected String getInsertColumnNames() {
		StringBuilder lstrStringBuf = new StringBuilder();
	    lstrStringBuf.append(" COLUMN_ORDER,                  ");
	    lstrStringBuf.append(" DDS_ID,                  ");
	    lstrStringBuf.append(" ENTITY_COLUMN_ID          ");
	    return lstrStringBuf.toString();
	}
	@Override
	protected String getInsertValues() {
	    // Three placeholders, one per column in the same order. This table has no audit columns,
	    // so neither getDateKeyword nor the current user is involved.
	    return  " ?, ?, ? ";
	}
	@Override
	protected void setCreateStmtParams(Object object, PreparedStatement stmt) throws SQLException {
		  SecureDDSMappingColumn lobjMappingColumn = (SecureDDSMappingColumn) object;
		  stmt.clearParameters();
		  stmt.setInt(1, lobjMappingColumn.getOrder());
		  // The dataset id comes from the parent, so a mapping column needs a parent before it is
		  // created or updated.
		  stmt.setLong(2, lobjMappingColumn.getParent().getIdAsInt());
		  stmt.setLong(3, lobjMappingColumn.getColumnId());
	}

	@Override
	protected String getUpdateStmtSQLString() {
		StringBuilder lstrStringBuf = new StringBuilder();
		lstrStringBuf.append(" UPDATE XS_DDS_MAPPING_COLUMNS                 ");
		lstrStringBuf.append(" SET                                ");
		lstrStringBuf.append("     COLUMN_ORDER = ?,               ");
		lstrStringBuf.append("     DDS_ID = ?,               ");
		lstrStringBuf.append("     ENTITY_COLUMN_ID = ?            ");
		lstrStringBuf.append(" WHERE                              ");
		lstrStringBuf.append("     MAPPING_COLUMN_ID = ?                  ");
	    return lstrStringBuf.toString();
	}

	@Override
	protected void setUpdateStmtParams(Object object, PreparedStatement stmt) throws SQLException {
		SecureDDSMappingColumn lobjMappingColumn = (SecureDDSMappingColumn) object;	
		stmt.clearParameters();
		stmt.setInt(1, lobjMappingColumn.getOrder());
		stmt.setLong(2, lobjMappingColumn.getParent().getIdAsInt());
		stmt.setLong(3, lobjMappingColumn.getColumnId());	
		// MAPPING_COLUMN_ID is bound fourth because it is the only placeholder after the three SET
		// values.
		stmt.setLong(4, lobjMappingColumn.getIdAsInt());
	}
	
	@Override
	protected String getDeleteStmtSQLString() {
		  return "DELETE FROM XS_DDS_MAPPING_COLUMNS WHERE MAPPING_COLUMN_ID = ?";
	}

	@Override
	protected String getSelectStmtSQLString() {
		StringBuilder lstrStringBuf = new StringBuilder();
		lstrStringBuf.append(" SELECT                       ");
		lstrStringBuf.append("   COLUMN_ORDER,                 ");
	    lstrStringBuf.append("   DDS_ID,               ");
	    lstrStringBuf.append("   ENTITY_COLUMN_ID,               ");
	    lstrStringBuf.append("   MAPPING_COLUMN_ID   ");
		lstrStringBuf.append(" FROM                         ");
		lstrStringBuf.append("   XS_DDS_MAPPING_COLUMNS                ");
		lstrStringBuf.append(" WHERE                        ");
	    lstrStringBuf.append("   DDS_ID = ?         ");
		lstrStringBuf.append(" ORDER BY                     ");
	    // Sorting by COLUMN_ORDER means load meets the rows in ascending position.
	    lstrStringBuf.append("   COLUMN_ORDER                ");	
		return lstrStringBuf.toString();
	}

	public void load(SecureDynamicDataSet secureObj) throws MetaException {
		// The dataset's mapping list is reset before querying, so a reload starts from an empty
		// list.
		secureObj.setMappingColumns(new ArrayList<SecureDDSMappingColumn>());
		ResultSet rs = null;
		try	{
			rs = selectObjects(secureObj);
			while (rs.next())
			{
				// The new object is not kept or added to a list in this method; it is handed the
				// dataset as its parent. The name argument is a fixed literal because the query
				// has no name column, and the selected DDS_ID is not read.
				new SecureDDSMappingColumn(secureObj,
				rs.getLong("MAPPING_COLUMN_ID"),
				"",
				rs.getInt("COLUMN_ORDER"),
				rs.getLong("ENTITY_COLUMN_ID"));
     		}
		}
		catch (SQLException e){
			// Only SQLException is wrapped, so a runtime exception from the constructor leaves
			// unwrapped. The finally block still closes the result set in either case.
			throw new MetaException(e, getClass(), "Error loading mapping columns");
		}
		finally {
			closeRS(rs);
		}
    }

}
