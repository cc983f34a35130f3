/*
 * Substitutes country names. The first parameter, N, O, D, 2 or 3 and defaulting to N, chooses
 * which dataset column (val_1 to val_5) becomes the value. For the N and O outputs only, rows are
 * limited to values shorter than the masked column's length.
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
 * Substitute a Country Name
 *
 *
 */
public class SubstituteCountry extends Substitute {

    String sOutputType = null;

    public SubstituteCountry(ScriptRule scRuleObj, ModelObject moOptionObject,
            ArrayList<SecureMaskParamValue> arrListParameterValues,
            String consSDBType, HashMap<String, ScriptVariable> hmGlobalVariables) throws Exception {
        super(scRuleObj, moOptionObject, arrListParameterValues, consSDBType, hmGlobalVariables);

        // The output code is trimmed and uppercased, and a null or blank code becomes N.
        sOutputType = arrListStrParamValues.get(0);
        if (sOutputType == null || sOutputType.trim().equals("")) {
            sOutputType = "N";
        } else {
            sOutputType = sOutputType.trim().toUpperCase();
        }
    }

    @Override
    protected ScriptText selectTmpDataSetValueClause() {
        String sSelectCol = null;
        if (sOutputType.equals("N")) {
            sSelectCol = "val_1";
        } else if (sOutputType.equals("O")) {
            sSelectCol = "val_2";
        } else if (sOutputType.equals("D")) {
            sSelectCol = "val_3";
        } else if (sOutputType.equals("2")) {
            sSelectCol = "val_4";
        } else if (sOutputType.equals("3")) {
            sSelectCol = "val_5";
        }
        stCurrent.addInd(sSelectCol);
        stCurrent.addln(" AS val, ");
        return stCurrent;
    }

    @Override
    protected ScriptText whereFieldConstraintClause() {
        if (sOutputType.equals("N")) {
            // The limit is strict, so for a column of length 20 only names of 19 characters or
            // fewer qualify. The limit is checked on len_1 here and on len_2 for code O, matching
            // the column that each code selects.
            stCurrent.addInLn("AND len_1 < " + getMaskColFieldLen());
        } else if (sOutputType.equals("O")) {
            stCurrent.addInLn("AND len_2 < " + getMaskColFieldLen());
        }
        return stCurrent;
    }
}
