/*
 * Supplies the clauses that mask a column with a US social security number of 4, 6 or 9 digits,
 * optionally split by a separator. The constructor checks the length, maps the separator code to a
 * delimiter and precomputes the output length. whereFieldConstraintClause then compares that
 * length with the masked column's length.
 */
package com.vallaza.metastudio.script.secure.maskOptions;

import com.vallaza.metastudio.model.ModelObject;
import com.vallaza.metastudio.model.secure.SecureMaskParamValue;
import com.vallaza.metastudio.script.SQLObject.ScriptVariable;
import com.vallaza.metastudio.script.ScriptText;
import com.vallaza.metastudio.script.secure.ScriptRule;

import java.util.ArrayList;
import java.util.HashMap;

public class SubstituteUS_SSN extends Substitute {

	int iSSNLen = -1;
	String sOutputSeparator = null;

	String sDelim = null;

	int iGeneratedFieldLen = 0;

	public SubstituteUS_SSN(ScriptRule scRuleObj, ModelObject moOptionObject,
			ArrayList<SecureMaskParamValue> arrListParameterValues, String consSDBType,
			HashMap<String, ScriptVariable> hmGlobalVariables) throws Exception {
		super(scRuleObj, moOptionObject, arrListParameterValues, consSDBType, hmGlobalVariables);

		// A missing or non-numeric first parameter makes parseInt throw, and any length other than
		// 4, 6 or 9 is rejected.
		this.iSSNLen = Integer.parseInt(this.arrListStrParamValues.get(0));
		if (this.iSSNLen != 4 && this.iSSNLen != 6 && this.iSSNLen != 9)
			throw new Exception("Invalid SSN Len - " + this.arrListStrParamValues.get(0));

		this.sOutputSeparator = this.arrListStrParamValues.get(1);
		if (this.sOutputSeparator != null && !this.sOutputSeparator.trim().equals(""))
			this.sOutputSeparator = this.sOutputSeparator.trim().toUpperCase();
		else
			this.sOutputSeparator = "N";

		// The codes N, D, O and S give no delimiter, '-', '.' and ' '. Any other code also leaves
		// the delimiter null.
		if (this.sOutputSeparator.equals("N"))
			this.sDelim = null;
		else if (this.sOutputSeparator.equals("D"))
			this.sDelim = "-";
		else if (this.sOutputSeparator.equals("O"))
			this.sDelim = ".";
		else if (this.sOutputSeparator.equals("S"))
			this.sDelim = " ";

		// Each delimiter adds one character between groups. With D, 9 digits give 11 characters
		// and 6 give 7, while 4 stays 4 because it is a single group.
		this.iGeneratedFieldLen = this.iSSNLen;
		if (this.sDelim != null) {
			if (this.iSSNLen == 6)
				this.iGeneratedFieldLen++;
			else if (this.iSSNLen == 9)
				this.iGeneratedFieldLen += 2;
		}
	}

	@Override
	protected ScriptText selectTmpDataSetValueClause() {

		StringBuilder sbSelectCol = new StringBuilder();

		// Cases 9 and 6 fall through. With D, 9 emits val_2 || '-' || val_3 || '-' || val_4, 6
		// starts at val_3, and 4 emits val_4 alone.
		switch (this.iSSNLen) {
		case 9: {
			sbSelectCol.append("val_2 || ");
			if (this.sDelim != null)
				sbSelectCol.append("'").append(this.sDelim).append("' || ");
		}

		case 6: {
			sbSelectCol.append("val_3 || ");
			if (this.sDelim != null)
				sbSelectCol.append("'").append(this.sDelim).append("' || ");
		}

		case 4: {
			sbSelectCol.append("val_4");
			break;
		}

		default: {
			sbSelectCol.append("NULL");
			break;
		}

		}

		this.stCurrent.addInd(sbSelectCol);

		this.stCurrent.addln(" AS val, ");

		return this.stCurrent;
	}

	@Override
	protected ScriptText whereFieldConstraintClause() {
		// This check uses <=, so an output that exactly fills the column is allowed.
		this.stCurrent.addInLn("AND " + this.iGeneratedFieldLen + " <= " + getMaskColFieldLen());
		return this.stCurrent;
	}
}
