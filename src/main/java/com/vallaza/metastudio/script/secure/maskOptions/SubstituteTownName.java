/*
 * Supplies the clauses that mask a column with a town name. The value comes from val_2, and a row
 * qualifies only when its len_2 is below the masked column's field length, so the substitute fits
 * the column.
 */
package com.vallaza.metastudio.script.secure.maskOptions;

import com.vallaza.metastudio.model.ModelObject;
import com.vallaza.metastudio.model.secure.SecureMaskParamValue;
import com.vallaza.metastudio.script.SQLObject.ScriptVariable;
import com.vallaza.metastudio.script.ScriptText;
import com.vallaza.metastudio.script.secure.ScriptRule;

import java.util.ArrayList;
import java.util.HashMap;

public class SubstituteTownName extends Substitute {

	public SubstituteTownName(ScriptRule scRuleObj, ModelObject moOptionObject,
			ArrayList<SecureMaskParamValue> arrListParameterValues, String consSDBType,
			HashMap<String, ScriptVariable> hmGlobalVariables) throws Exception {
		super(scRuleObj, moOptionObject, arrListParameterValues, consSDBType, hmGlobalVariables);
	}

	@Override
	protected ScriptText selectTmpDataSetValueClause() {
		this.stCurrent.addInLn("val_2 AS val, ");
		return this.stCurrent;
	}

	@Override
	protected ScriptText whereFieldConstraintClause() {
		// The test is strictly less than, so a name exactly as long as the column is excluded.
		this.stCurrent.addInLn("AND len_2 < " + getMaskColFieldLen());
		return this.stCurrent;
	}

}
