/*
 * Stores the security cross reference of a partition entity parameter in
 * XA_SECURITY_PARAMETER_XREF, using the SQL and positional parameter binding that
 * DbChangeableObject runs. The table has no audit columns, so every value is bound from the
 * cross-reference object itself. The application id is not held on the cross reference; it is
 * reached through the parameter, its entity and that entity's super parent application. load
 * attaches at most one cross reference to a parameter.
 */
package com.vallaza.metastudio.dbobjects.partition;

import com.vallaza.metastudio.dbobjects.DbChangeableObject;
import com.vallaza.metastudio.model.partition.PartitionEntityParameter;
import com.vallaza.metastudio.model.partition.PartitionSecurityParameterXRef;
import com.vallaza.metastudio.util.MetaException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class PartitionDbSecurityParameterXRef extends DbChangeableObject {

	public String getTableName() { return "XA_SECURITY_PARAMETER_XREF"; }
	/**
	 * Key column that the update and delete statements match on.
	 */
	protected String getIdentityColumnName() {	return "XREF_ID"; }
	protected String getInsertColumnNames() {
		StringBuilder lstrStringBuf = new StringBuilder();
		lstrStringBuf.append(" ENTITY_PARAM_ID,          ");
		lstrStringBuf.append(" SECURITY_ELEMENT_TYPE_ID, ");
		lstrStringBuf.append(" META_APPLICATION_ID,      ");
		lstrStringBuf.append(" XREF_DESC                 ");
		return lstrStringBuf.toString();
	}

	/**
	 * Four placeholders, one for each insert column, with no date keywords.
	 */
	protected String getInsertValues() { return " ?, ?, ?, ? "; }
	
	protected void setCreateStmtParams(Object iobjData, PreparedStatement stmtSQL) throws SQLException {
		PartitionSecurityParameterXRef lobjPartitionParamSecType = (PartitionSecurityParameterXRef)iobjData;
		stmtSQL.clearParameters();
		int x = 1;
		// Parameter 1 is the owning parameter's id, so a cross reference must have a parent
		// parameter before it is written.
		stmtSQL.setLong(x++, lobjPartitionParamSecType.getParentPartitionParameter().getIdAsInt());
		stmtSQL.setLong(x++, lobjPartitionParamSecType.getSecurityElementTypeId());
		// META_APPLICATION_ID is found by walking from parameter to entity to super parent
		// application, so that whole chain must be attached before a create or update.
		stmtSQL.setLong(x++, lobjPartitionParamSecType.getParentPartitionParameter().getParentPartitionEntity().getSuperParentApplication().getIdAsInt());
		stmtSQL.setString(x++, lobjPartitionParamSecType.getDescription());
	}

	protected String getUpdateStmtSQLString() {
		StringBuilder lstrStringBuf = new StringBuilder();
		lstrStringBuf.append(" UPDATE XA_SECURITY_PARAMETER_XREF  ");
		lstrStringBuf.append(" SET                                ");
		lstrStringBuf.append(" 	   ENTITY_PARAM_ID = ?,           ");
		lstrStringBuf.append(" 	   SECURITY_ELEMENT_TYPE_ID = ?,  ");
		lstrStringBuf.append(" 	   META_APPLICATION_ID = ?,       ");
		lstrStringBuf.append(" 	   XREF_DESC = ?                  ");
		lstrStringBuf.append(" WHERE                              ");
		lstrStringBuf.append(" 	   XREF_ID = ?                    ");
		return lstrStringBuf.toString();
	}
	
	protected void setUpdateStmtParams(Object iobjData, PreparedStatement stmtSQL) throws SQLException {
		PartitionSecurityParameterXRef lobjPartitionParamSecType = (PartitionSecurityParameterXRef)iobjData;
		stmtSQL.clearParameters();
		int x = 1;
		stmtSQL.setLong(x++, lobjPartitionParamSecType.getParentPartitionParameter().getIdAsInt());
		stmtSQL.setLong(x++, lobjPartitionParamSecType.getSecurityElementTypeId());
		stmtSQL.setLong(x++, lobjPartitionParamSecType.getParentPartitionParameter().getParentPartitionEntity().getSuperParentApplication().getIdAsInt());
		stmtSQL.setString(x++, lobjPartitionParamSecType.getDescription());
		// The fifth parameter is the XREF_ID key for the WHERE clause and follows the four SET
		// values.
		stmtSQL.setLong(x++, lobjPartitionParamSecType.getIdAsInt());
	}
	
	protected String getDeleteStmtSQLString() { 
		return "DELETE FROM XA_SECURITY_PARAMETER_XREF WHERE XREF_ID = ?"; 
	}
	
	protected String getSelectStmtSQLString() { 
		StringBuilder lstrStringBuf = new StringBuilder();
		lstrStringBuf.append(" SELECT 			      		  ");
		lstrStringBuf.append(" 	   XREF_ID,                   ");
		lstrStringBuf.append(" 	   SECURITY_ELEMENT_TYPE_ID,  ");
		// META_APPLICATION_ID is read back as stored, rather than derived from the parent chain as
		// it is on write.
		lstrStringBuf.append(" 	   META_APPLICATION_ID,       ");
		lstrStringBuf.append(" 	   XREF_DESC                  ");
		lstrStringBuf.append(" FROM                           ");
		lstrStringBuf.append(" 	   XA_SECURITY_PARAMETER_XREF ");
		lstrStringBuf.append(" WHERE                          ");
		lstrStringBuf.append(" 	   ENTITY_PARAM_ID = ?        ");
		return lstrStringBuf.toString();
	}

	public void load(PartitionEntityParameter iobjPartitionParam) throws MetaException {
		ResultSet lrsParamSecType = null;
		try {
			lrsParamSecType = selectObjects(iobjPartitionParam);
			// An if, not a loop: only the first row is used, and any further rows for the same
			// parameter are ignored. With no rows, setSecurityXRef is not called and the parameter
			// keeps whatever cross reference it already had.
			if (lrsParamSecType.next()) {
				PartitionSecurityParameterXRef lobjParamSecType = new PartitionSecurityParameterXRef(
																		 iobjPartitionParam, lrsParamSecType.getLong("XREF_ID"), 
																		 lrsParamSecType.getString("XREF_DESC"), 
																		 lrsParamSecType.getLong("SECURITY_ELEMENT_TYPE_ID"),
																		 lrsParamSecType.getLong("META_APPLICATION_ID"));
				iobjPartitionParam.setSecurityXRef(lobjParamSecType);

			}
		} catch (SQLException e) {
			// Only SQLException is caught and wrapped; any other exception leaves load unwrapped,
			// though the finally block still closes the result set.
			throw new MetaException(e, this.getClass(), "Error loading parameter security type");
		} finally {
			closeRS(lrsParamSecType);
		}
	}
}
