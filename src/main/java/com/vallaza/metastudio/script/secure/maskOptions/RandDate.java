/*
 * Generates SQL that gives each row a random date between a begin date and an end date. The
 * constructor reads the format key and both date strings and prebuilds a TO_DATE expression for
 * each bound. getRuleProcessSQL combines them as begin plus (end minus begin) times a random
 * factor. It stores the result as a DATE, or as text in the same format for other column types.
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

public class RandDate extends LocalProcessScriptMaskOptionType {

    String sDateFieldFormat = null;
    String sBeginDateString = null;
    String sEndDateString = null;
    StringBuilder sbTo_DateBeginDate = null;
    StringBuilder sbTo_DateEndDate = null;

    public RandDate(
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
        sBeginDateString = arrListStrParamValues.get(1).trim();
        sEndDateString = arrListStrParamValues.get(2).trim();
        // Built once because the bounds are constant for every row; both bounds are parsed with
        // the same format even for DATE columns, so the parameters must match it.
        sbTo_DateBeginDate = new StringBuilder("TO_DATE('").append(sBeginDateString);
        sbTo_DateBeginDate.append("', ").append(mapDateOptions.get(sDateFieldFormat)).append(")");
        sbTo_DateEndDate = new StringBuilder("TO_DATE('").append(sEndDateString).append("', ");
        sbTo_DateEndDate.append(mapDateOptions.get(sDateFieldFormat)).append(")");
    }

    @Override
    public ScriptText getRuleProcessSQL (ScriptText stNewScriptText) {
        setScriptTextObj(stNewScriptText);

        StringBuilder sbRandDate = new StringBuilder("").append(sbTo_DateBeginDate).append(" + ");
        // If end minus begin is 30 days and the random factor is 0.25, the result is begin plus
        // 7.5 days, where the fractional part becomes a time of day.
        sbRandDate.append("( ( ").append(sbTo_DateEndDate).append(" - ").append(sbTo_DateBeginDate).append(") * ");
        sbRandDate.append(randFN()).append(")");

        if (getMaskColumnDataType().equals("DATE")) {
            ScriptSecureProceduralObject.VS.x_New_Col_Value.assignValueExpression(stCurrent, sbRandDate);
        }
        else {
            // Non-DATE columns get the random date formatted back with the same format used to
            // parse the bounds.
            StringBuilder sbNewValue = new StringBuilder("TO_CHAR( (");
            sbNewValue.append(sbRandDate);
            sbNewValue.append(" ), ");
            sbNewValue.append(mapDateOptions.get(sDateFieldFormat)).append(")");
            ScriptSecureProceduralObject.VS.x_New_Col_Value.assignValueExpression(stCurrent, sbNewValue);
        }

        return stCurrent;
    }

}
