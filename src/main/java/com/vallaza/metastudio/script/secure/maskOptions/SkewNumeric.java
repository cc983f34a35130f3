/*
 * Generates the SQL expression that masks a numeric column by moving each original value up or
 * down by a random share of a configured percentage. The constructor reads and normalises the
 * percentage from the first parameter. getRuleProcessSQL then builds the expression and assigns it
 * to the new column value, rounding it unless the option name is exactly "Skew Numeric".
 */
package com.vallaza.metastudio.script.secure.maskOptions;

import com.vallaza.metastudio.model.ModelObject;
import com.vallaza.metastudio.model.secure.SecureMaskParamValue;
import com.vallaza.metastudio.script.SQLObject.ScriptVariable;
import com.vallaza.metastudio.script.ScriptText;
import com.vallaza.metastudio.script.secure.ScriptRule;
import com.vallaza.metastudio.script.secure.ScriptSecureProceduralObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shift the distribution of values by + n %. Most often, this is if you want the
 * distribution to shift up to over-estimate the value or down to
 * under-estimate.
 *
 *
 */
public class SkewNumeric extends LocalProcessScriptMaskOptionType {

    /**
     * Percentage from the first parameter, kept as a plain decimal string so it can be pasted
     * straight into the SQL text; stays null when that parameter is null.
     */
    String skewPct = null;

    public SkewNumeric(ScriptRule scRuleObj, ModelObject moOptionObject,
            ArrayList<SecureMaskParamValue> paramValues,
            String consSDBType, HashMap<String, ScriptVariable> hmGlobalVariables) throws Exception {
        super(scRuleObj, moOptionObject, paramValues, consSDBType, hmGlobalVariables);
        skewPct = arrListStrParamValues.get(0);
        if (skewPct != null) {
            // BigDecimal parsing throws NumberFormatException on non-numeric text, and
            // toPlainString expands exponent forms, so "1E+1" becomes "10" before it reaches the
            // SQL.
            skewPct = new BigDecimal(skewPct.trim()).toPlainString();
        }
    }

    /**
     *
     * @param stNewScriptText
     */
    @Override
    public ScriptText getRuleProcessSQL(ScriptText stNewScriptText) {
        setScriptTextObj(stNewScriptText);

        /*
        * New value: x_Orig_Col_Value + (skewPct/100) * x_Orig_Col_Value * 2
        * * (random value - 1/2)
         */
        StringBuilder sbNewVal = new StringBuilder(ScriptSecureProceduralObject.VS.x_Orig_Col_Value.accessSQL()).append(" + (");
        // Worked example: with skewPct 10 and an original value of 200, the offset is 0.1 * 200 *
        // 2 * (r - 1/2) = 40 * (r - 0.5); if the random value r lies between 0 and 1, the result
        // falls between 180 and 220.
        sbNewVal.append(skewPct).append("/100) * ").append(ScriptSecureProceduralObject.VS.x_Orig_Col_Value.accessSQL());
        sbNewVal.append(" * 2 * (").append(randFN()).append(" -1/2)");
        // Only the option named exactly "Skew Numeric" keeps the raw expression; every other name
        // that reaches this class wraps it in roundFN.
        if ("Skew Numeric".equals(getMaskOptionName())) {
            ScriptSecureProceduralObject.VS.x_New_Col_Value.assignValueExpression(stCurrent, sbNewVal);
        } else {
            ScriptSecureProceduralObject.VS.x_New_Col_Value.assignValueExpression(stCurrent, roundFN(sbNewVal));
        }
        return stCurrent;
    }
}
