/*
 * Reads HDM_LOOKUPS: loadLookups selects the LOOKUP_CODE and MEANING pairs for one LOOKUP_TYPE and
 * returns them as a new list. The identity, insert, update and delete hooks return null or do
 * nothing, so only the select path carries SQL.
 */
package com.vallaza.metastudio.dbobjects.partition;

import com.vallaza.metastudio.dbobjects.DbChangeableObject;
import com.vallaza.metastudio.model.partition.PartitionHDMLookup;
import com.vallaza.metastudio.util.MetaException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class PartitionDbHDMLookup  extends DbChangeableObject {

	@Override
	protected String getIdentityColumnName() {
		return null;
	}

	@Override
	protected String getInsertColumnNames() {
		return null;
	}

	@Override
	protected String getInsertValues() {
		return null;
	}

	@Override
	protected void setCreateStmtParams(Object object, PreparedStatement stmt)
			throws SQLException {
		
	}

	@Override
	protected String getDeleteStmtSQLString() {
		return null;
	}

	@Override
	protected String getUpdateStmtSQLString() {
		return null;
	}

	@Override
	protected void setUpdateStmtParams(Object object, PreparedStatement stmt)
			throws SQLException {
		
	}

	@Override
	public String getTableName() {
		return "HDM_LOOKUPS";
	}

	@Override
	protected String getSelectStmtSQLString() {
		StringBuilder selectStmtForHDMLookup = new StringBuilder();
		selectStmtForHDMLookup.append(" SELECT ");
		selectStmtForHDMLookup.append("    HL.LOOKUP_CODE,");
		selectStmtForHDMLookup.append("     HL.MEANING");
		selectStmtForHDMLookup.append(" FROM ");
		selectStmtForHDMLookup.append("     HDM_LOOKUPS HL ");
		selectStmtForHDMLookup.append(" WHERE ");
		selectStmtForHDMLookup.append("     HL.LOOKUP_TYPE = ? ");
		return selectStmtForHDMLookup.toString();
	}
	
	
	/**
	 * Returns a new list on each call, which is empty when the type has no rows; the list is not
	 * attached to any model object.
	 */
	public List<PartitionHDMLookup> loadLookups( String lookupType) throws MetaException {
		List<PartitionHDMLookup> listOfLookups = new ArrayList<PartitionHDMLookup>();
		ResultSet rs = null;
		try {
			selectStmt = null;  //making sure that the new select statement is generated depending upon the type of object
			// The lookup type string itself is the select argument, and setSelectStmtParams casts
			// it back to String.
			rs = selectObjects(lookupType);
			while (rs.next()){
				listOfLookups.add(new PartitionHDMLookup(rs.getString("LOOKUP_CODE"), rs.getString("MEANING")));
				// Prints each code and meaning to standard output, reading both columns a second
				// time.
				System.out.println(rs.getString("LOOKUP_CODE")+"  "+rs.getString("MEANING"));
			}
		} catch (SQLException e) {
			// Prints the stack trace, then rethrows the error wrapped with its cause.
			e.printStackTrace();
			throw new MetaException(e, this.getClass(),"Error fetching lookups for Index Usage");
		} finally {
			closeRS(rs);
		}
		return listOfLookups;
	}

	@Override
	protected void setSelectStmtParams(Object object, PreparedStatement stmt)
			throws SQLException {
		stmt.clearParameters();
		// Parameter 1 is the LOOKUP_TYPE; a non-String argument throws ClassCastException.
		stmt.setString(1, (String) object);
		
	}

}
