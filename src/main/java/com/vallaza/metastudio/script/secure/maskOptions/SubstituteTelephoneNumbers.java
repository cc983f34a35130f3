/*
 * Builds the SQL fragments that mask a column with a telephone number assembled from a format
 * pattern. The constructor reads a country code and a format from the first two parameter strings.
 * Both are trimmed and upper-cased, and they default to US and (0%R) %L1-%L2.
 * selectTmpDataSetValueClause turns the format into a concatenation over the columns val_4 to
 * val_7. whereFieldConstraintClause keeps only rows of the chosen country through val_3. Both
 * methods append to the inherited stCurrent and return it.
 */
package com.vallaza.metastudio.script.secure.maskOptions;

import com.vallaza.metastudio.model.ModelObject;
import com.vallaza.metastudio.model.secure.SecureMaskParamValue;
import com.vallaza.metastudio.script.SQLObject.ScriptVariable;
import com.vallaza.metastudio.script.ScriptText;
import com.vallaza.metastudio.script.secure.ScriptRule;

import java.util.ArrayList;
import java.util.HashMap;

public class SubstituteTelephoneNumbers extends Substitute {

	String sCountryCode = null;
	String sFieldFormat = null;

	public SubstituteTelephoneNumbers(ScriptRule scRuleObj, ModelObject moOptionObject,
			ArrayList<SecureMaskParamValue> arrListParameterValues, String consSDBType,
			HashMap<String, ScriptVariable> hmGlobalVariables) throws Exception {

		super(scRuleObj, moOptionObject, arrListParameterValues, consSDBType, hmGlobalVariables);
		this.sCountryCode = arrListStrParamValues.get(0);
		if (this.sCountryCode != null && !this.sCountryCode.trim().equals(""))
			this.sCountryCode = this.sCountryCode.trim().toUpperCase();
		else
			this.sCountryCode = "US";

		this.sFieldFormat = arrListStrParamValues.get(1);
		if (this.sFieldFormat != null && !this.sFieldFormat.trim().equals(""))
			this.sFieldFormat = this.sFieldFormat.trim().toUpperCase();
		else
			this.sFieldFormat = "(0%R) %L1-%L2";

	}

	@Override
	protected ScriptText selectTmpDataSetValueClause() {

		this.stCurrent.addInd("");
		boolean bIsFirst = true;

		StringBuilder sbConcat = new StringBuilder("");
		// Literal characters collect in sbConcat and are flushed as a quoted literal at each %.
		// For the default format the loop emits '(0' || val_5 || ') ' || val_6 || '-' || val_7.
		// Because the format was upper-cased, %l1 also works, and literal letters come out in
		// capitals.
		for (int i = 0; i < this.sFieldFormat.length(); i++) {
			char cCur = this.sFieldFormat.charAt(i);
			if (cCur == '%') {
				if (bIsFirst)
					bIsFirst = false;
				else
					this.stCurrent.add(" || ");
				// A % at the very start still flushes an empty literal, so the expression begins
				// with '' || before the first column.
				this.stCurrent.add("'").add(quoteLiteral(sbConcat.toString())).add("' || ");
				sbConcat.replace(0, sbConcat.length(), "");
				i++;
				if (i < this.sFieldFormat.length()) {
					cCur = this.sFieldFormat.charAt(i);
					switch (cCur) {

					case 'L': {
						// %L must be followed by 1 or 2. The digit is consumed here, and the
						// loop's own increment then moves past it.
						i++;
						if (i < this.sFieldFormat.length() && ((this.sFieldFormat.charAt(i) == '1') || (this.sFieldFormat.charAt(i) == '2'))) {
							cCur = this.sFieldFormat.charAt(i);
							if (cCur == '1')
								this.stCurrent.add("val_6");
							else if (cCur == '2')
								this.stCurrent.add("val_7");
						} else
							throw new RuntimeException("Invalid format string.");
						break;

					}

					case 'R': {
						this.stCurrent.add("val_5");
						break;
					}

					case 'I': {
						this.stCurrent.add("val_4");
						break;
					}

					default: {
						throw new RuntimeException("Invalid format string.");
					}

					}
				} else
					throw new RuntimeException("Invalid format string.");
			} else
				sbConcat.append(cCur);
		}
		if (sbConcat.length() > 0) {
			if (!bIsFirst)
				this.stCurrent.add(" || ");
			this.stCurrent.add("'").add(quoteLiteral(sbConcat.toString())).add("'");
		}

		this.stCurrent.addln(" AS val, ");

		return this.stCurrent;
	}

	@Override
	protected ScriptText whereFieldConstraintClause() {
		this.stCurrent.addInLn("AND val_3 = '" + quoteLiteral(this.sCountryCode) + "' ");
		return this.stCurrent;
	}

	private static String quoteLiteral(String sValue) {
		return sValue.replace("'", "''");
	}

}
