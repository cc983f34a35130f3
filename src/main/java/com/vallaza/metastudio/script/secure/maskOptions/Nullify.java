/*
 * Emits one statement per row that sets the new column value to SQL NULL, whatever the original
 * value or column type.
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

public class Nullify extends LocalProcessScriptMaskOptionType {

	/**
	 * Takes no option parameters, so the value list is only forwarded to the superclass.
	 */
	public Nullify(
			ScriptRule scRuleObj,
			ModelObject moOptionObject,
			ArrayList<SecureMaskParamValue> paramValues,
			String consSDBType,
			HashMap<String, ScriptVariable> hmGlobalVariables
								)
			throws Exception {
		super(scRuleObj, moOptionObject, paramValues, consSDBType, hmGlobalVariables);
	}

	@Override
    public ScriptText getRuleProcessSQL(ScriptText stNewScriptText) {
        setScriptTextObj(stNewScriptText);
		
		ScriptSecureProceduralObject.VS.x_New_Col_Value.assignValueExpression(stNewScriptText, "NULL");

        return stCurrent;
    }

}
