/*
 * Supplies the two SQL steps a subset-dataset mask needs from a user-defined dataset table:
 * creating an empty global temporary table shaped like the dataset, then filling it with every
 * dataset row. The constructor resolves the dataset table from the mask option name and fails
 * early when none is found, so both generators can rely on a non-blank name. Both methods write
 * into stCurrent without setting it, so the caller must assign the script text first.
 */
package com.vallaza.metastudio.script.secure.maskOptions;

import com.vallaza.metastudio.model.ModelObject;
import com.vallaza.metastudio.model.secure.SecureMaskParamValue;
import com.vallaza.metastudio.script.SQLObject.ScriptVariable;
import com.vallaza.metastudio.script.ScriptText;
import com.vallaza.metastudio.script.secure.ScriptRule;
import com.vallaza.metastudio.util.secure.SecureLoadCustomDataSet;

import java.util.ArrayList;
import java.util.HashMap;

// ----------------------------------------
// ---- Custom Dataset Mask Option Type Class Start
// ----------------------------------------
public class CustomDataset
extends SubsetDatasetScriptMaskOptionType
{
	// ====================================================
	// Global Variables specific section
	// ====================================================
	// Name of the dataset table looked up from the mask option name.
	String sCustomDataSetTableName = null;
	 
	// ====================================================
	// Constructor only
	// ====================================================
	public CustomDataset(ScriptRule scRuleObj, ModelObject moOptionObject,
			ArrayList<SecureMaskParamValue> arrListParameterValues, String consSDBType,
			HashMap<String, ScriptVariable> hmGlobalVariables) throws Exception 
	{
		super(scRuleObj, moOptionObject, arrListParameterValues, consSDBType, hmGlobalVariables);
		
		// A null or blank name is rejected here rather than producing a FROM clause with no table.
		sCustomDataSetTableName = SecureLoadCustomDataSet.getDataSetTableName(getMaskOptionName());
		if(sCustomDataSetTableName == null || sCustomDataSetTableName.trim().equals("")) {
			throw new Exception( "Empty table name for MaskOption - " + getMaskOptionName() );
		}
	}	

	// ====================================================
	// Abstract Functions from SubsetDatasetScriptMaskOptionType
	// ====================================================
	@Override
	protected final ScriptText createEmptyTmpDSTable()
	{
		// ON COMMIT PRESERVE ROWS keeps the inserted rows after a commit for the rest of the
		// session.
		stCurrent.addInLn( "CREATE GLOBAL TEMPORARY TABLE XS_TDSDUMMY_JOB_ID" );
		stCurrent.incIndentCount();
		stCurrent.addInLn( "ON COMMIT PRESERVE ROWS" );
		// The columns are a random number from randFN, the dataset's value column and a constant
		// 0, so the dataset table must have a column named value.
		stCurrent.addInd( "AS SELECT " ).add( randFN() ).addln( " AS rand_num, " );
		stCurrent.addInLn( "value AS val, " );
		stCurrent.addInLn( "0 AS row_order_num" );
		
		stCurrent.addInd( "FROM DUMMY_AGENT_SCHEMA_NAME." ).addln( sCustomDataSetTableName );
		// The always-false predicate copies the column types without copying any rows.
		stCurrent.addInLn( "WHERE 1 = 2;" );
		stCurrent.decIndentCount();
		
		return stCurrent;
	}
	
	@Override
	protected final ScriptText populateTmpDSTable()
	{
		// ------------------------------------
		// Populate TMP_DS Starts
		// ------------------------------------
		stCurrent.addInLn( "INSERT INTO XS_TDSDUMMY_JOB_ID" );
		stCurrent.incIndentCount();
		
		// Every dataset row is inserted with its own random number and row_order_num 0, in the
		// same column order as the CREATE.
		stCurrent.addInd( "SELECT " ).add( randFN() ).addln( " AS rand_num, " );
		stCurrent.addInLn( "value AS val, " );
		stCurrent.addInLn( "0 AS row_order_num" );
		
		stCurrent.addInd( "FROM DUMMY_AGENT_SCHEMA_NAME." ).add( sCustomDataSetTableName ).addln( ";");
		
		stCurrent.decIndentCount();
		// ------------------------------------
		// Populate TMP_DS Ends
		// ------------------------------------

		return stCurrent;
	}
}
// ----------------------------------------
// ---- Custom Dataset Mask Option Type Class End
// ----------------------------------------
