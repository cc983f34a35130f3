/*
 * Reads the fixed list of step templates from XA_STEPS. It extends DbObject rather than
 * DbChangeableObject and defines only select SQL, and getAll returns every row as a PartitionStep.
 */
package com.vallaza.metastudio.dbobjects.partition;

import com.vallaza.metastudio.dbobjects.DbObject;
import com.vallaza.metastudio.model.partition.PartitionStep;
import com.vallaza.metastudio.util.MetaException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class PartitionDbStep extends DbObject {

	public PartitionDbStep() {
		super();
	}
	
	/** Table name */
	public String getTableName() {
		return "XA_STEPS";
	}

	public ArrayList<PartitionStep> getAll() throws MetaException {
		ArrayList<PartitionStep> larrSteps = new ArrayList<PartitionStep>();
		ResultSet lrsSteps = null;
		PartitionStep lobjStep = null;
		try {
			// The query has no placeholders and setSelectStmtParams is empty, so this class never
			// reads the new Object() passed to selectObjects.
			lrsSteps = selectObjects(new Object());
			while (lrsSteps.next()) {
				lobjStep = new PartitionStep(lrsSteps.getInt("STEP_ID"), lrsSteps.getString("STEP_NAME"), lrsSteps.getString("STEP_DESC"));
				larrSteps.add(lobjStep);
			}
		} catch (Exception e) {
			throw new MetaException(e, this.getClass(), "Error loading step templates");
		} finally {
			closeRS(lrsSteps);
		}
		// The list is empty when the table has no rows; it is never null.
		return larrSteps;
	}
	
	/** Gets the sql string for the select prepared statement */
	protected String getSelectStmtSQLString() { 
		return "SELECT STEP_ID, STEP_NAME, STEP_DESC FROM XA_STEPS"; 
	}
	
	/** Sets the select prepared statement parameters; the select takes none */
	protected void setSelectStmtParams(Object iobjData, PreparedStatement stmtSQL) throws SQLException {
	}
	
}
