/*
 * Emits a single assignment that gives each row a random value between two bounds taken from the
 * first two parameters. One class serves two options: the name "Random Numeric" selects
 * randNumericFN, and any other name selects randIntFN.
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

public class RandNumeric extends LocalProcessScriptMaskOptionType {

	// Parameters
	String sLowerBound = null;
	String sUpperBound = null;

	public RandNumeric(
		ScriptRule scRuleObj,
		ModelObject moOptionObject,
		ArrayList<SecureMaskParamValue> paramValues,
		String consSDBType,
		HashMap<String, ScriptVariable> hmGlobalVariables)
		throws Exception {
		super(scRuleObj, moOptionObject, paramValues, consSDBType, hmGlobalVariables);

		// The bounds are neither trimmed nor validated, so they reach the generated SQL exactly as
		// entered.
		this.sLowerBound = arrListStrParamValues.get(0);
		this.sUpperBound = arrListStrParamValues.get(1);
	} // public RandNumeric(..)

	@Override
	public ScriptText getRuleProcessSQL(ScriptText stNewScriptText) {
		setScriptTextObj(stNewScriptText);

		// The comparison is exact and case-sensitive, so any other spelling falls through to the
		// integer generator.
		if (getMaskOptionName().equals("Random Numeric")) {
			ScriptSecureProceduralObject.VS.x_New_Col_Value.assignValueExpression(stCurrent,randNumericFN(this.sLowerBound, this.sUpperBound));
		}
		else {
			ScriptSecureProceduralObject.VS.x_New_Col_Value.assignValueExpression(stCurrent,randIntFN(this.sLowerBound, this.sUpperBound));
		}
		return stCurrent; 

	} // public ScriptText getRuleProcessSQL(..)

}// public class RandNumeric extends LocalProcessScriptMaskOptionType
