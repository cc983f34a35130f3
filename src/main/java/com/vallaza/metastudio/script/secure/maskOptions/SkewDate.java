/*
 * Generates SQL that shifts each row's original date by a random number of days within plus or
 * minus the skew range. DATE columns get the offset added directly. Text columns are parsed with
 * the format key, shifted and formatted back.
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

public class SkewDate  extends LocalProcessScriptMaskOptionType {
	
	// Option Parameters
	String sDateFieldFormat = null;
	String sSkewRange = null;
	
	// Option Helper Variables
	StringBuilder sbTo_DateBeginDate = null;
	StringBuilder sbTo_DateEndDate = null;

	public SkewDate(
			ScriptRule scRuleObj,
			ModelObject moOptionObject,
			ArrayList<SecureMaskParamValue> paramValues,
			String consSDBType,
			HashMap<String, ScriptVariable> hmGlobalVariables
								)
			throws Exception {
		super(scRuleObj, moOptionObject, paramValues, consSDBType, hmGlobalVariables);

		// Initialize Parameters
		if (! getMaskColumnDataType().equals("DATE")) {
			sDateFieldFormat = arrListStrParamValues.get(0).trim(); 
		}
		sSkewRange = arrListStrParamValues.get(1).trim();

		
	}
	
	@Override
    public ScriptText getRuleProcessSQL(ScriptText stNewScriptText) {
        setScriptTextObj(stNewScriptText);

        // The factor 2 * (1/2 - r) maps r from 0 to 1 onto +1 to -1: with a skew of 10, r = 0.25
        // gives +5 days and r = 0.5 gives no shift.
        StringBuilder sbRandSkew = new StringBuilder(sSkewRange).append(" * 2 * ( 1/2 - ").append(randFN()).append(" ) ");

        if (getMaskColumnDataType().equals("DATE")) {
        	// Starts from x_Orig_Col_Value, so each row is skewed independently of the other rows.
        	StringBuilder sbNewVal = new StringBuilder(ScriptSecureProceduralObject.VS.x_Orig_Col_Value.accessSQL())
			.append(" + ").append(sbRandSkew);
			ScriptSecureProceduralObject.VS.x_New_Col_Value.assignValueExpression(stCurrent, sbNewVal);
        }
        else {
        	StringBuilder sbNewVal = new StringBuilder("TO_CHAR( ( TO_DATE(");
        	sbNewVal.append(ScriptSecureProceduralObject.VS.x_Orig_Col_Value.accessSQL()).append(", ");
        	sbNewVal.append(mapDateOptions.get(sDateFieldFormat)).append(") + ");
        	sbNewVal.append(sbRandSkew).append(" ), ");
        	sbNewVal.append(mapDateOptions.get(sDateFieldFormat)).append(")");

        	ScriptSecureProceduralObject.VS.x_New_Col_Value.assignValueExpression(stCurrent, sbNewVal);

        }
        
        return stCurrent;
    }

} // public class SkewDate  extends LocalProcessScriptMaskOptionType
