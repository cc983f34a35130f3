/*
 * Substitutes a value from the dataset's first column, val_1. Only rows whose len_1 is below the
 * masked column's field length are kept, so every substitute fits; for a length of 10, values of
 * up to 9 characters qualify.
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
 * Substitute a value from the first column of the selected data set
 *
 *
 */
public class SubstituteDefault extends Substitute {

    public SubstituteDefault(ScriptRule scRuleObj, ModelObject moOptionObject,
            ArrayList<SecureMaskParamValue> paramValues,
            String consSDBType, HashMap<String, ScriptVariable> hmGlobalVariables) throws Exception {
        super(scRuleObj, moOptionObject, paramValues, consSDBType, hmGlobalVariables);
    }

    @Override
    protected ScriptText selectTmpDataSetValueClause() {
        stCurrent.addInLn("val_1 AS val, ");
        return stCurrent;
    }

    @Override
    protected ScriptText whereFieldConstraintClause() {
        stCurrent.addInLn("AND len_1 < " + getMaskColFieldLen());
        return stCurrent;
    }
}
