package com.vallaza.metastudio.script.secure.maskOptions;

import com.vallaza.metastudio.model.ModelObject;
import com.vallaza.metastudio.model.secure.SecureMaskParamValue;
import com.vallaza.metastudio.script.SQLObject.ScriptVariable;
import com.vallaza.metastudio.script.ScriptText;
import com.vallaza.metastudio.script.secure.ScriptRule;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Builds a temporary dataset of the mask column's values, each tagged with a random number and an
 * order column set to 0.
 */
public class Shuffle extends SubsetDatasetScriptMaskOptionType {


	public Shuffle(
			ScriptRule scRuleObj,
			ModelObject moOptionObject,
			ArrayList<SecureMaskParamValue> arrListParameterValues,
			String consSDBType,
			HashMap<String, ScriptVariable> hmGlobalVariables ) 
		throws Exception {
		super(scRuleObj, moOptionObject, arrListParameterValues, consSDBType, hmGlobalVariables);

	} // public Shuffle

	// GTTDS
	@Override
	protected ScriptText createEmptyTmpDSTable() {

		/*
		  CREATE GLOBAL TEMPORARY TABLE <GTTDS TABLE NAME>
		  ON COMMIT PRESERVE ROWS
		  AS SELECT RANDOM(seed> AS rand_num,
		                <mask_col_name> AS val,
		                0 AS row_order_num
		                FROM <SUBSET DATASET TABLE NAME>
		                WHERE 1 = 2;
		 */


		stCurrent.addln("CREATE GLOBAL TEMPORARY TABLE XS_TDSDUMMY_JOB_ID");
		stCurrent.incIndentCount();
		// Rows in this temporary table stay through commits for the rest of the session.
		stCurrent.addInLn("ON COMMIT PRESERVE ROWS");
		stCurrent.addInd("AS SELECT ").add(randFN()).add(" AS rand_num, ");
		stCurrent.add(getMaskColumnName()).add(" AS val, ");
		stCurrent.add(" 0 AS row_order_num");
		stCurrent.addInd("FROM ").addln(getMaskTableName());
		// Selects no rows, so the statement only copies the select list's column types into an
		// empty table.
		stCurrent.addInLn("WHERE 1 = 2");
		stCurrent.addInLn(";");
		stCurrent.decIndentCount();

		return stCurrent;
	}


	@Override
	protected ScriptText populateTmpDSTable() {
		/*
	       INSERT INTO <GTTDS TABLE NAME>
	          SELECT RANDOM(seed> AS rand_num,
	                <mask_col_name> AS val,
	                0 AS row_order_num
	                FROM <SUBSET DATASET TABLE NAME>
	                WHERE <SUBSET DATASET ROW QUALIFIER>
		 */

		stCurrent.addln("INSERT INTO XS_TDSDUMMY_JOB_ID");
		stCurrent.incIndentCount();
		// The INSERT has no column list, so this select list must keep the same order and types as
		// the one in createEmptyTmpDSTable.
		stCurrent.addInd("SELECT ").add(randFN()).add(" AS rand_num, ");
		stCurrent.add(getMaskColumnName()).add(" AS val, ");
		stCurrent.add(" 0 AS row_order_num");

		stCurrent.addInd("FROM ").addln(getMaskTableName());		

		// Without a row qualifier, every row of the mask table is copied.
		if (getSRowQualifier() != null) {
			stCurrent.addInd("WHERE ").addln(getSRowQualifier());
		}

		stCurrent.addInLn(";");
		stCurrent.decIndentCount();

		return stCurrent;
 	} 

} // public class Shuffle extends SubsetDatasetScriptMaskOptionType
