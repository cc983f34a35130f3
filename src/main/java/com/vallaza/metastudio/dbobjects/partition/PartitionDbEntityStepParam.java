/*
 * Maps step parameters to rows of XA_ENTITY_STEP_API_PARAMS by supplying the SQL text and
 * parameter bindings that the inherited DbChangeableObject methods run for insert, update, delete
 * and select. Insert and update bind the same eight values in the same order, with the parent
 * step's id first, so the column lists and the setters must stay aligned position by position. The
 * load method reads parameters back for one parent step. It first gives the step a fresh list,
 * then builds one PartitionEntityStepParam per selected row and passes the step to each
 * constructor.
 */
package com.vallaza.metastudio.dbobjects.partition;

import com.vallaza.metastudio.dbobjects.DbChangeableObject;
import com.vallaza.metastudio.model.partition.PartitionEntityStep;
import com.vallaza.metastudio.model.partition.PartitionEntityStepParam;
import com.vallaza.metastudio.util.MetaException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class PartitionDbEntityStepParam extends DbChangeableObject {
	@Override
	public String getTableName() {
		return "XA_ENTITY_STEP_API_PARAMS";
	}

	@Override
	protected String getIdentityColumnName() {
		// This key column is the one the WHERE clauses of the update and delete SQL below filter
		// on.
		return "ENTITY_STEP_API_ID";
	}

	@Override
	protected String getInsertColumnNames() {
		// The order of these columns fixes bind positions 1 to 8 in setCreateStmtParams;
		// ENTITY_STEP_API_ID is not listed, so this insert never supplies it.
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
		// There are eight placeholders, one per column in getInsertColumnNames, so adding a column
		// means changing both methods and the setter.
		return "?,?,?,?,?,?,?,?";
	}

	@Override
	protected void setCreateStmtParams(final Object object, final PreparedStatement stmt) throws SQLException {
		final PartitionEntityStepParam lobjStepParam = (PartitionEntityStepParam) object;

		// Clearing first means no value bound for an earlier object can remain on the statement if
		// it is reused.
		stmt.clearParameters();

		// The parent step's int id is widened to long for ENTITY_STEP_ID, the column that select
		// and load later filter on.
		stmt.setLong(1, lobjStepParam.getParentPartitionEntityStep().getIdAsInt());
		stmt.setString(2, lobjStepParam.getName());
		stmt.setString(3, lobjStepParam.getDescription());
		stmt.setInt(4, lobjStepParam.getParamOrder());
		stmt.setString(5, lobjStepParam.getParamDataType());
		stmt.setString(6, lobjStepParam.getParamType());
		stmt.setString(7, lobjStepParam.getParamDefaultValue());
		stmt.setString(8, lobjStepParam.getInterimColumnName());

	}

	@Override
	protected String getUpdateStmtSQLString() {
		// SET assigns positions 1 to 8 in the same order as the insert, so setUpdateStmtParams can
		// repeat the create bindings; position 9 is the key in WHERE.
		final StringBuilder stmtStringBuf = new StringBuilder();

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
	protected void setUpdateStmtParams(final Object object, final PreparedStatement stmt) throws SQLException {
		final PartitionEntityStepParam lobjStepParam = (PartitionEntityStepParam) object;

		stmt.clearParameters();

		stmt.setLong(1, lobjStepParam.getParentPartitionEntityStep().getIdAsInt());
		stmt.setString(2, lobjStepParam.getName());
		stmt.setString(3, lobjStepParam.getDescription());
		stmt.setInt(4, lobjStepParam.getParamOrder());
		stmt.setString(5, lobjStepParam.getParamDataType());
		stmt.setString(6, lobjStepParam.getParamType());
		stmt.setString(7, lobjStepParam.getParamDefaultValue());
		stmt.setString(8, lobjStepParam.getInterimColumnName());

		// Position 9 is this parameter's own id, not the parent's, and it selects the single row
		// to overwrite.
		stmt.setLong(9, lobjStepParam.getIdAsInt());
	}

	@Override
	protected String getDeleteStmtSQLString() {
		return "DELETE FROM XA_ENTITY_STEP_API_PARAMS WHERE ENTITY_STEP_API_ID = ?";
	}

	@Override
	protected String getSelectStmtSQLString() {
		// The query filters only on the parent step and has no ORDER BY, so rows arrive in
		// database order and PARAM_ORDER is read but not used to sort. ENTITY_STEP_ID is not
		// selected because load takes the parent from its argument.
		final StringBuilder stmtStringBuf = new StringBuilder();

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

	public void load(final PartitionEntityStep parentPartitionEntityStep) throws MetaException {
		// The step gets a new empty list before the query runs, so a step with no rows, or a
		// failed query, does not keep the earlier list.
		parentPartitionEntityStep.setStepEntityParams(new ArrayList<PartitionEntityStepParam>());

		ResultSet rs = null;
		try {
			rs = selectObjects(parentPartitionEntityStep);
			while (rs.next()) {
				// The column names read here must match the columns named in
				// getSelectStmtSQLString; each row becomes a parameter constructed with this step
				// as its parent.
				final PartitionEntityStepParam param =
						new PartitionEntityStepParam(
								parentPartitionEntityStep,
								rs.getInt("ENTITY_STEP_API_ID"),
								rs.getString("PARAM_NAME"),
								rs.getString("PARAM_DESC"),
								rs.getInt("PARAM_ORDER"),
								rs.getString("PARAM_DATA_TYPE"),
								rs.getString("PARAM_TYPE"),
								rs.getString("PARAM_DEFAULT_VALUE"),
								rs.getString("INTERIM_COLUMN_NAME"));
			}
		} catch (final Exception e) {
			// Any exception thrown while selecting or reading rows, not only SQLException, is
			// wrapped in MetaException.
			throw new MetaException(e, getClass(), "Error loading step params");
		} finally {
			// The result set is closed on both the normal path and the exception path.
			closeRS(rs);
		}
	}
}
