/*
 * Base class for mask options whose work happens entirely in the per-row rule-process step. It
 * reports that no run or rule setup exists and makes every other generation hook final and return
 * its input ScriptText unchanged. Subclasses can therefore supply only getRuleProcessSQL.
 */
package com.vallaza.metastudio.script.secure.maskOptions;

import com.vallaza.metastudio.model.ModelObject;
import com.vallaza.metastudio.model.secure.SecureMaskParamValue;
import com.vallaza.metastudio.script.SQLObject.ScriptVariable;
import com.vallaza.metastudio.script.ScriptText;
import com.vallaza.metastudio.script.secure.ScriptMaskOption;
import com.vallaza.metastudio.script.secure.ScriptRule;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class LocalProcessScriptMaskOptionType extends ScriptMaskOption {

	public LocalProcessScriptMaskOptionType(
		ScriptRule scRuleObj,
		ModelObject moOptionObject,
		ArrayList<SecureMaskParamValue> paramValues,
		String consSDBType,
		HashMap<String, ScriptVariable> hmGlobalVariables)
		throws Exception {
		super(scRuleObj, moOptionObject, paramValues, consSDBType, hmGlobalVariables);

		// Both setup flags are cleared after the superclass constructor runs, matching the
		// hasRunSetup and hasRuleSetup overrides that always return false.
		this.bHasRunSetup = false;
		this.bHasRuleSetup = false;

	}

	// Run, Mask Setup
	@Override
	public final boolean hasRunSetup() {
		return false;
	}
	@Override
	public final ScriptText getRunSetupSQL(ScriptText stNewScriptText) {
		// Pass-through: the caller gets back the same text it passed in, so chained hook calls add
		// nothing here.
		return stNewScriptText;
	}

	// Rule Setup
	@Override
	public final boolean hasRuleSetup() {
		return false;
	}
	@Override
	public final ScriptText getRuleSetupSQL(ScriptText stNewScriptText) {
		return stNewScriptText;
	}

	// Rule Process
	@Override
	public final ScriptText getRuleProcessDeclarations(ScriptText stNewScripText) {
		return stNewScripText;
	}
	@Override
	public final ScriptText getRuleProcessSetup(ScriptText stNewScripText) {
		return stNewScripText;
	}
	/**
	 * Re-declared abstract so that each concrete option must emit its own per-row assignment.
	 */
	@Override
	public abstract ScriptText getRuleProcessSQL(ScriptText stNewScriptText);
	@Override
	public final ScriptText getRuleCleanupSQL(ScriptText stNewScriptText) {
		return stNewScriptText;
	}

	// Cleanup
	@Override
	public final ScriptText getRunCleanupSQL(ScriptText stNewScriptText) {
		return stNewScriptText;
	}

}// public abstract class LocalProcessScriptMaskOptionType extends ScriptMaskOption
