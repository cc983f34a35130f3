/*
 * Substitutes states of one country. The first parameter is a country code, defaulting to US, and
 * rows are filtered on val_1. The second parameter chooses the output: C (the default) takes val_3
 * and N takes val_2. Only the N output is also limited by the masked column's length.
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
 * Substitute a State
 *
 *
 */
public class SubstituteState extends Substitute {

    String sCountryCode = null;
    String sOutputType = null;

    public SubstituteState(ScriptRule scRuleObj, ModelObject moOptionObject,
            ArrayList<SecureMaskParamValue> arrListParameterValues,
            String consSDBType, HashMap<String, ScriptVariable> hmGlobalVariables) throws Exception {
        super(scRuleObj, moOptionObject, arrListParameterValues, consSDBType, hmGlobalVariables);
        // The country code is trimmed and uppercased so it matches val_1. A null or blank code
        // becomes US.
        sCountryCode = arrListStrParamValues.get(0);
        if (sCountryCode == null || sCountryCode.trim().equals("")) {
            sCountryCode = "US";
        } else {
            sCountryCode = sCountryCode.trim().toUpperCase();
        }
        /*
        * By default, use output type C
         */
        sOutputType = arrListStrParamValues.get(1);
        if (sOutputType == null || sOutputType.trim().equals("")) {
            sOutputType = "C";
        } else {
            sOutputType = sOutputType.trim().toUpperCase();
        }
    }

    @Override
    protected ScriptText selectTmpDataSetValueClause() {
        String sSelectCol = null;
        // With any code other than C or N, no column is chosen here.
        if (sOutputType.equals("C")) {
            sSelectCol = "val_3";
        } else if (sOutputType.equals("N")) {
            sSelectCol = "val_2";
        }
        stCurrent.addInd(sSelectCol);
        stCurrent.addln(" AS val, ");
        return stCurrent;
    }

    @Override
    protected ScriptText whereFieldConstraintClause() {
        // Single quotes in the code are doubled to keep it inside the SQL literal.
        stCurrent.addInLn("AND val_1 = '" + quoteLiteral(sCountryCode) + "' ");
        if (sOutputType.equals("N")) {
            // The length limit applies to len_2 only for output N, the output that selects val_2.
            stCurrent.addInLn(" AND len_2 < " + getMaskColFieldLen());
        }
        return stCurrent;
    }

    private static String quoteLiteral(String sValue) {
        return String.valueOf(sValue).replace("'", "''");
    }
}
