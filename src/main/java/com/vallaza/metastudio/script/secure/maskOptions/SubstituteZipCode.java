/*
 * Supplies the clauses that mask a column with a postal code taken from val_2 and filtered by
 * country on val_1. Two parameter strings give the country, defaulting to US, and an output type,
 * defaulting to S. Both are trimmed and upper-cased.
 */
package com.vallaza.metastudio.script.secure.maskOptions;

import com.vallaza.metastudio.model.ModelObject;
import com.vallaza.metastudio.model.secure.SecureMaskParamValue;
import com.vallaza.metastudio.script.SQLObject.ScriptVariable;
import com.vallaza.metastudio.script.ScriptText;
import com.vallaza.metastudio.script.secure.ScriptRule;

import java.util.ArrayList;
import java.util.HashMap;

public class SubstituteZipCode extends Substitute {

	String sCountryCode = null;
	String sOutputType = null;

	public SubstituteZipCode(ScriptRule scRuleObj, ModelObject moOptionObject,
			ArrayList<SecureMaskParamValue> arrListParameterValues, String consSDBType,
			HashMap<String, ScriptVariable> hmGlobalVariables) throws Exception {
		super(scRuleObj, moOptionObject, arrListParameterValues, consSDBType, hmGlobalVariables);

		this.sCountryCode = this.arrListStrParamValues.get(0);
		if (this.sCountryCode != null && !this.sCountryCode.trim().equals(""))
			this.sCountryCode = this.sCountryCode.trim().toUpperCase();
		else
			this.sCountryCode = "US";

		this.sOutputType = this.arrListStrParamValues.get(1);
		if (this.sOutputType != null && !this.sOutputType.trim().equals(""))
			this.sOutputType = this.sOutputType.trim().toUpperCase();
		else
			this.sOutputType = "S";
	}

	@Override
	protected ScriptText selectTmpDataSetValueClause() {

		StringBuilder sbSelectString = new StringBuilder("val_2");

		// Type L appends a random number, built by randIntFN from 1000 and 9999, after the code.
		if (this.sOutputType.equals("L"))
			sbSelectString.append(" || ").append(randIntFN("1000", "9999"));

		this.stCurrent.addInd(sbSelectString);
		this.stCurrent.addln(" AS val, ");

		return this.stCurrent;
	}

	@Override
	protected ScriptText whereFieldConstraintClause() {
		// Quotes are doubled so the country code stays inside its SQL literal.
		this.stCurrent.addInLn("AND val_1 = '" + this.sCountryCode.replace("'", "''") + "' ");

		// Only type S limits len_2 to below the column length. L and any other type add no length
		// check.
		if (this.sOutputType.equals("S"))
			this.stCurrent.addInLn("AND len_2 < " + getMaskColFieldLen());

		return this.stCurrent;
	}

}
