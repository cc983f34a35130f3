/*
 * Generates procedural SQL that fills the masked column with a date sequence. When the current row
 * number is 0, the new value is the begin date; otherwise it is the previous new value plus a
 * fixed number of days. The constructor reads the format key, begin date and increment, and
 * getRuleProcessSQL wraps both branches in one IF/ELSE/ENDIF block.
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

public class IncrementDate extends LocalProcessScriptMaskOptionType {

	// Option Parameter
	String sDateFieldFormat = null;

	// Option Arguments
	String sBeginDateString = null;
	String sIncrementValueInDays = null;


	public IncrementDate(
			ScriptRule scRuleObj,
			ModelObject moOptionObject,
			ArrayList<SecureMaskParamValue> paramValues,
			String consSDBType,
			HashMap<String, ScriptVariable> hmGlobalVariables
								)
			throws Exception {
		super(scRuleObj, moOptionObject, paramValues, consSDBType, hmGlobalVariables);

		// Initialize Parameters
		sDateFieldFormat = arrListStrParamValues.get(0).trim();
		// Parameters are positional: index 0 is the mapDateOptions key, 1 the begin date text and
		// 2 the day increment. A list with fewer than three entries throws
		// IndexOutOfBoundsException.
		sBeginDateString = arrListStrParamValues.get(1).trim();
		sIncrementValueInDays = arrListStrParamValues.get(2).trim();

	}

	@Override
    public ScriptText getRuleProcessSQL(ScriptText stNewScriptText) {
        setScriptTextObj(stNewScriptText);

		// If Current Row Num = 0, then New_Col_Value <- BeginDate
		if_stmt(ScriptSecureProceduralObject.VS.i_Current_Row_Num.accessSQL() + " = 0 ");
		if (getMaskColumnDataType().equals("DATE")) {
			StringBuilder sbInitialDate = new StringBuilder("TO_DATE('");
			sbInitialDate.append(sBeginDateString).append("', ");
			sbInitialDate.append(mapDateOptions.get(sDateFieldFormat)).append(")");
			ScriptSecureProceduralObject.VS.x_New_Col_Value.assignValueExpression(stCurrent, sbInitialDate);
		}
		else {
			// Text columns get the begin string as a quoted literal, so later rows can parse it
			// with TO_DATE only if it matches the chosen format.
			ScriptSecureProceduralObject.VS.x_New_Col_Value.assignValueExpression(stCurrent,
					"'" + sBeginDateString + "'");
		}

		// Else New_Col_Value <- New_Col_Value + IncrementValueInDays
        else_stmt();
		if (getMaskColumnDataType().equals("DATE")) {
			// Adding a number to a DATE adds days: with an increment of 7, row 0 holds the begin
			// date, row 1 begin plus 7 and row 2 begin plus 14.
			ScriptSecureProceduralObject.VS.x_New_Col_Value.assignValueExpression(stCurrent,
					ScriptSecureProceduralObject.VS.x_New_Col_Value.accessSQL() + " + " + sIncrementValueInDays);
		}
		else {
			// Text values are parsed with the format, shifted by the increment and formatted back
			// with the same format, so the stored text keeps its layout.
			StringBuilder sbNewValue = new StringBuilder("TO_CHAR(");
			sbNewValue.append("( TO_DATE(").append(ScriptSecureProceduralObject.VS.x_New_Col_Value.accessSQL()).append(", ");
			sbNewValue.append(mapDateOptions.get(sDateFieldFormat)).append(") + ");
			sbNewValue.append(sIncrementValueInDays).append(" ) , ");
			sbNewValue.append(mapDateOptions.get(sDateFieldFormat)).append(")");
			ScriptSecureProceduralObject.VS.x_New_Col_Value.assignValueExpression(stCurrent, sbNewValue);
		}
		endif_stmt();

        return stCurrent;
    }

}
