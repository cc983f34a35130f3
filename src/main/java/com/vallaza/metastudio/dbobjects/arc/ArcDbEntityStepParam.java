/*
 * Reads and writes the parameter rows of one entity step in XA_ENTITY_STEP_API_PARAMS, with
 * ENTITY_STEP_API_ID as the key column and ENTITY_STEP_ID linking each row to its parent step. The
 * inherited DbChangeableObject machinery supplies the SQL from the string builders here and then
 * fills the placeholders through the matching set...Params method. Each builder and its setter
 * must therefore list columns in the same order. load rebuilds a step's parameters from the
 * select.
 */
package com.vallaza.metastudio.dbobjects.arc;

import com.vallaza.metastudio.dbobjects.DbChangeableObject;
import com.vallaza.metastudio.model.arc.ArcEntityStep;
import com.vallaza.metastudio.model.arc.ArcEntityStepParam;
import com.vallaza.metastudio.util.MetaException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class ArcDbEntityStepParam extends DbChangeableObject {

	public ArcDbEntityStepParam() {
		super();
	}
	
	@Override
	public String getTableName() {
		return "XA_ENTITY_STEP_API_PARAMS";
	}

	@Override
	protected String getIdentityColumnName() {
		return "ENTITY_STEP_API_ID";
	}

	/**
	 * Lists eight columns without the key, so the database is expected to assign
	 * ENTITY_STEP_API_ID; the order here fixes the placeholder indexes used by
	 * setCreateStmtParams.
	 */
	@Override
	protected String getInsertColumnNames() {
		StringBuilder lstrStringBuf = new StringBuilder();
		lstrStringBuf.append(" ENTITY_STEP_ID,           ");
		lstrStringBuf.append(" PARAM_NAME,               ");
		lstrStringBuf.append(" PARAM_DESC,               ");
		lstrStringBuf.append(" PARAM_ORDER,              ");		
		lstrStringBuf.append(" PARAM_DATA_TYPE,          ");
		lstrStringBuf.append(" PARAM_TYPE,               ");
		lstrStringBuf.append(" PARAM_DEFAULT_VALUE,      ");
		lstrStringBuf.append(" INTERIM_COLUMN_NAME       ");
				
		return lstrStringBuf.toString();
	}

	@Override
	protected String getInsertValues() {
		// Eight placeholders, one per column in getInsertColumnNames.
		return "?,?,?,?,?,?,?,?";
	}
	
	@Override
	protected void setCreateStmtParams(Object object, PreparedStatement stmt) throws SQLException {
		// The object must be an ArcEntityStepParam whose parent step is set, because index 1 reads
		// the parent's id.
		ArcEntityStepParam lobjStepParam = (ArcEntityStepParam)object;
		
		// Clearing first matters because the statement may be reused, and a value left from an
		// earlier object must not leak into this row.
		stmt.clearParameters();		
		stmt.setLong(1,lobjStepParam.getParentArcEntityStep().getIdAsInt());
		stmt.setString(2,lobjStepParam.getName());
		stmt.setString(3,lobjStepParam.getDescription());
		stmt.setInt(4, lobjStepParam.getParamOrder());
		stmt.setString(5,lobjStepParam.getParamDataType());
		stmt.setString(6,lobjStepParam.getParamType());
		stmt.setString(7,lobjStepParam.getParamDefaultValue());
		stmt.setString(8,lobjStepParam.getInterimColumnName());

	}
	
	/**
	 * Updates every data column, including the parent link, so an update can also move a parameter
	 * to another step; the key is the ninth placeholder.
	 */
	@Override
	protected String getUpdateStmtSQLString() {
		StringBuilder stmtStringBuf = new StringBuilder();
		stmtStringBuf.append(" UPDATE XA_ENTITY_STEP_API_PARAMS ");
		stmtStringBuf.append(" SET                              ");
		stmtStringBuf.append("   ENTITY_STEP_ID = ?,            ");
		stmtStringBuf.append("   PARAM_NAME = ?,                ");
		stmtStringBuf.append("   PARAM_DESC = ?,                ");
		stmtStringBuf.append("   PARAM_ORDER = ?,               ");		
		stmtStringBuf.append("   PARAM_DATA_TYPE = ?,           ");
		stmtStringBuf.append("   PARAM_TYPE = ?,                ");
		stmtStringBuf.append("   PARAM_DEFAULT_VALUE = ? ,      ");
		stmtStringBuf.append("   INTERIM_COLUMN_NAME = ?        ");
		stmtStringBuf.append(" WHERE                            ");
		stmtStringBuf.append("   ENTITY_STEP_API_ID = ?         ");
		
		return stmtStringBuf.toString();			
	}

	@Override
	protected void setUpdateStmtParams(Object object, PreparedStatement stmt) throws SQLException {
		ArcEntityStepParam lobjStepParam = (ArcEntityStepParam)object;			
		stmt.clearParameters();
		// Indexes 1 to 8 follow the SET list; index 9 is the row's own id for the WHERE clause, so
		// reordering either list silently writes values into the wrong columns.
		stmt.setLong(1,lobjStepParam.getParentArcEntityStep().getIdAsInt());
		stmt.setString(2,lobjStepParam.getName());
		stmt.setString(3,lobjStepParam.getDescription());
		stmt.setInt(4, lobjStepParam.getParamOrder());
		stmt.setString(5,lobjStepParam.getParamDataType());
		stmt.setString(6,lobjStepParam.getParamType());
		stmt.setString(7,lobjStepParam.getParamDefaultValue());
		stmt.setString(8,lobjStepParam.getInterimColumnName());
		stmt.setLong(9,lobjStepParam.getIdAsInt());
	}
	
	@Override
	protected String getDeleteStmtSQLString() {
		return "DELETE FROM XA_ENTITY_STEP_API_PARAMS WHERE ENTITY_STEP_API_ID = ?";
	}

	/**
	 * Filters by parent step, so the single placeholder is the step id; the rows come back in no
	 * guaranteed order because there is no ORDER BY.
	 */
	@Override
	protected String getSelectStmtSQLString() {
		StringBuilder stmtStringBuf = new StringBuilder();
		stmtStringBuf.append(" SELECT                                 ");
		stmtStringBuf.append("   S.ENTITY_STEP_API_ID,                ");
		stmtStringBuf.append("   S.PARAM_NAME,                        ");
		stmtStringBuf.append("   S.PARAM_DESC,                        ");
		stmtStringBuf.append("   S.PARAM_ORDER,                       ");		
		stmtStringBuf.append("   S.PARAM_DATA_TYPE,                   ");
		stmtStringBuf.append("   S.PARAM_TYPE,                        ");
		stmtStringBuf.append("   S.PARAM_DEFAULT_VALUE,               ");
		stmtStringBuf.append("   S.INTERIM_COLUMN_NAME                ");
		stmtStringBuf.append(" FROM                                   ");
		stmtStringBuf.append("   XA_ENTITY_STEP_API_PARAMS S          ");
		stmtStringBuf.append(" WHERE                                  ");		
		stmtStringBuf.append("   S.ENTITY_STEP_ID = ? ");
		return stmtStringBuf.toString();
	}

	/**
	 * Load StepParam
	 * @param parentArcEntityStep
	 * @throws MetaException
	 */
	public void load(ArcEntityStep parentArcEntityStep) throws MetaException {
		// The parent's list is replaced with an empty one before reading, so the rows of an
		// earlier load do not remain in it.
		parentArcEntityStep.setStepEntityParams(new ArrayList<ArcEntityStepParam>());
		ResultSet rs = null;
		try {
			rs = selectObjects(parentArcEntityStep);
			while (rs.next()) {
				// Each row becomes an ArcEntityStepParam built with the parent step; the loop does
				// not hold the reference itself.
				new ArcEntityStepParam(parentArcEntityStep,
				rs.getInt("ENTITY_STEP_API_ID"), rs.getString("PARAM_NAME"), rs.getString("PARAM_DESC"),rs.getInt("PARAM_ORDER"),
				rs.getString("PARAM_DATA_TYPE"),rs.getString("PARAM_TYPE"),rs.getString("PARAM_DEFAULT_VALUE"),rs.getString("INTERIM_COLUMN_NAME"));
			}			
		} catch (Exception e) {
			// Any failure, SQL or otherwise, is wrapped in one MetaException; the finally block
			// still closes the result set.
			throw new MetaException(e, this.getClass(), "Error loading step params");
		} finally{
			closeRS(rs);
		}
	}
}
