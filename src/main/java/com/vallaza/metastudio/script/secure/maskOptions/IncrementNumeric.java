/*
 * Generates SQL that numbers rows arithmetically: the new value is the initial value when the
 * current row number is 0, and otherwise the previous new value plus the increment. Both
 * parameters are spliced into the SQL as text.
 */
package com.vallaza.metastudio.script.secure.maskOptions;

import com.vallaza.metastudio.model.ModelObject;
import com.vallaza.metastudio.model.secure.SecureMaskParamValue;
import com.vallaza.metastudio.script.SQLObject.ScriptVariable;
import com.vallaza.metastudio.script.ScriptText;
import com.vallaza.metastudio.script.secure.ScriptRule;
import com.vallaza.metastudio.script.secure.ScriptSecureProceduralObject;

import java.util.ArrayList;
import java.util.HashMap;

public class IncrementNumeric extends LocalProcessScriptMaskOptionType {

	// Option Parameters
	String sNumericInitialValue = null;
	String sNumericIncrementValue = null;

	public IncrementNumeric (
			ScriptRule scRuleObj,
			ModelObject moOptionObject,
			ArrayList<SecureMaskParamValue> paramValues,
			String consSDBType,
			HashMap<String, ScriptVariable> hmGlobalVariables)
			throws Exception {
		super(scRuleObj, moOptionObject, paramValues, consSDBType, hmGlobalVariables);

		// Index 0 is the initial value and 1 the step; both are trimmed but not checked as
		// numbers.
		sNumericInitialValue = arrListStrParamValues.get(0).trim();
		sNumericIncrementValue = arrListStrParamValues.get(1).trim();

	}


	@Override
	public ScriptText getRuleProcessSQL(ScriptText stNewScriptText) {
        setScriptTextObj(stNewScriptText);

		if_stmt(ScriptSecureProceduralObject.VS.i_Current_Row_Num.accessSQL() + " = 0 ");
		ScriptSecureProceduralObject.VS.x_New_Col_Value.assignValueExpression(stCurrent,sNumericInitialValue);
		else_stmt();
		// Relies on x_New_Col_Value still holding the previous row's result: with initial 100 and
		// step 5, rows get 100, 105, 110.
		ScriptSecureProceduralObject.VS.x_New_Col_Value.assignValueExpression(stCurrent,
				ScriptSecureProceduralObject.VS.x_New_Col_Value.accessSQL() + " + " + sNumericIncrementValue);
		endif_stmt();

		return stCurrent;
	}


}// public class IncrementNumeric extends LocalProcessScriptMaskOptionType
