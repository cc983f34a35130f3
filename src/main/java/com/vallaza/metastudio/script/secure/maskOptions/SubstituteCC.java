/*
 * Substitutes credit card numbers by building the dataset value from four number groups. val_2 to
 * val_5 are joined with an optional delimiter, and rows are restricted to the card type given as
 * the first parameter. The delimiter code comes from the second parameter and defaults to N.
 */
package com.vallaza.metastudio.script.secure.maskOptions;

import com.vallaza.metastudio.model.ModelObject;
import com.vallaza.metastudio.model.secure.SecureMaskParamValue;
import com.vallaza.metastudio.script.SQLObject.ScriptVariable;
import com.vallaza.metastudio.script.ScriptText;
import com.vallaza.metastudio.script.secure.ScriptRule;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Substitute a Credit Card
 *
 *
 */
public class SubstituteCC extends Substitute {

    String sCCType = null;
    String sCC_Delimiter = null;

    public SubstituteCC(ScriptRule scRuleObject, ModelObject moOptionObject,
            ArrayList<SecureMaskParamValue> arrListParameterValues,
            String consSDBType, HashMap<String, ScriptVariable> hmGlobalVariables) throws Exception {
        super(scRuleObject, moOptionObject, arrListParameterValues, consSDBType, hmGlobalVariables);

        // The card type is uppercased so it matches val_1 regardless of the case the user entered.
        // A null type is left null.
        sCCType = arrListStrParamValues.get(0);
        if (sCCType != null) {
            sCCType = sCCType.trim().toUpperCase();
        }
        sCC_Delimiter = arrListStrParamValues.get(1);
        if (sCC_Delimiter == null || sCC_Delimiter.trim().equals("")) {
            sCC_Delimiter = "N";
        } else {
            sCC_Delimiter = sCC_Delimiter.trim().toUpperCase();
        }
    }

    @Override
    protected ScriptText selectTmpDataSetValueClause() {
        String sActualDelim = null;
        // The codes are N (none), D ('-'), O ('.') and S (' '). Any other code also leaves the
        // delimiter null, so the groups are joined without one.
        if (sCC_Delimiter.equals("N")) {
            sActualDelim = null;
        } else if (sCC_Delimiter.equals("D")) {
            sActualDelim = "'-'";
        } else if (sCC_Delimiter.equals("O")) {
            sActualDelim = "'.'";
        } else if (sCC_Delimiter.equals("S")) {
            sActualDelim = "' '";
        }

        // Worked example: with delimiter D this emits val_2 || '-' || val_3 || '-' ... || val_5 AS
        // val, i.e. four groups separated by hyphens.
        stCurrent.addInd("val_2");

        if (sActualDelim != null) {
            stCurrent.add(" || ").add(sActualDelim);
        }

        stCurrent.add(" || val_3");

        if (sActualDelim != null) {
            stCurrent.add(" || ").add(sActualDelim);
        }
        stCurrent.add("|| val_4");
        if (sActualDelim != null) {
            stCurrent.add(" || ").add(sActualDelim);
        }
        stCurrent.add(" || val_5");

        stCurrent.addln(" AS val, ");
        return stCurrent;
    }

    @Override
    protected ScriptText whereFieldConstraintClause() {
        // Single quotes in the type are doubled so the value stays inside the SQL string literal.
        // A null type becomes the text null through String.valueOf.
        stCurrent.addInLn("AND val_1 = '" + quoteLiteral(sCCType) + "'");
        return stCurrent;
    }

    private static String quoteLiteral(String sValue) {
        return String.valueOf(sValue).replace("'", "''");
    }
}
