/*
 * Substitutes street addresses by putting a random number from 1 to 999 in front of the val_2
 * street text. Rows are limited so that the street text plus three characters stays below the
 * masked column's length. With a length of 30, only streets with len_2 below 27 qualify.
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
 * Substitute a Street Address
 *
 *
 */
public class SubstituteStreetAddress extends Substitute {

    public SubstituteStreetAddress(ScriptRule scRuleObject, ModelObject moOptionObject,
            ArrayList<SecureMaskParamValue> arrListParameterValues, String consSDBType, HashMap<String, ScriptVariable> hmGlobalVariables) throws Exception {
        super(scRuleObject, moOptionObject, arrListParameterValues, consSDBType, hmGlobalVariables);
    }

    @Override
    protected ScriptText selectTmpDataSetValueClause() {
        stCurrent.addInd(randIntFN("1", "999")).addln(" || val_2 AS val, ");
        return stCurrent;
    }

    @Override
    protected ScriptText whereFieldConstraintClause() {
        // The + 3 reserves room for the number prefix, which has at most three digits given the 1
        // to 999 range passed above.
        stCurrent.addInLn("AND len_2 + 3 < " + getMaskColFieldLen());
        return stCurrent;
    }
}
