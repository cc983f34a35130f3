/*
 * Builds the SQL for a whole rule set by placing its ScriptRule scripts between the creation and
 * the dropping of a temporary run-status table. The constructor builds one ScriptRule per model
 * rule and hands each this object's hmPackageVariables map. Each get...SQL method makes the
 * ScriptText it is given the inherited stCurrent, appends to it and returns it. Only one build can
 * be in progress per object at a time.
 */
package com.vallaza.metastudio.script.secure;

import com.vallaza.metastudio.model.secure.SecureRule;
import com.vallaza.metastudio.model.secure.SecureRuleSet;
import com.vallaza.metastudio.script.ScriptText;

import java.util.ArrayList;

public class ScriptRuleSet extends ScriptSecureProceduralObject {
    /**
     * Kept in model order, and every phase method walks it front to back, so rules emit SQL in the
     * order getRules() returned them.
     */
    private ArrayList<ScriptRule> arrListMaskRules = new ArrayList<ScriptRule>();

    public ScriptRuleSet(SecureRuleSet ruleSetDataModelObject, String consSDBType) throws Exception {
        super(ruleSetDataModelObject, consSDBType, null);
        for (SecureRule rule : ruleSetDataModelObject.getRules()) {
            arrListMaskRules.add(new ScriptRule(rule, consSDBType, hmPackageVariables));
        }
    }

    protected String getInitialization() {
        ScriptText stNewST = new ScriptText();
        return getRunSetupSQL(stNewST).toString();
    }

    public ScriptText getRunSetupSQL(ScriptText stNewScriptText) {
        setScriptTextObj(stNewScriptText);

        // Only the default branch exists, so every database type gets the same global temporary
        // table.
        switch (idbType) {

            default: {
                stCurrent.addInLn("CREATE GLOBAL TEMPORARY TABLE " + TS.TMP_RUN_STATUS + "(");
                stCurrent.incIndentCount();
                stCurrent.addInLn("var_name varchar2(256) NOT NULL,");
                stCurrent.addInLn("var_value varchar2(4000))");
                // ON COMMIT PRESERVE ROWS keeps the stored name/value pairs across the run's
                // commits until the table is truncated or the session ends.
                stCurrent.addInLn("ON COMMIT PRESERVE ROWS;");
                stCurrent.decIndentCount();

                blockExec();
                blockEndComment();

            }
            break;
        }
        return stCurrent;
    }

    protected String getRunSetup() {
        ScriptText stNewST = new ScriptText();
        return getRuleSetupSQL(stNewST).toString();
    }

    public ScriptText getRuleSetupSQL(ScriptText stNewScriptText) {
        setScriptTextObj(stNewScriptText);
        for (ScriptRule scriptRule : arrListMaskRules) {
            scriptRule.getRunSetupSQL(stCurrent);
        }
        return stCurrent;
    }

    protected String getRunProcessing() {
        ScriptText stNewST = new ScriptText();
        return getRuleProcessSQL(stNewST).toString();
    }


    public ScriptText getRuleProcessSQL(ScriptText stNewScriptText) {
        setScriptTextObj(stNewScriptText);
        // All three phases of one rule are emitted before the next rule starts, so the rules'
        // scripts never interleave.
        for (ScriptRule scriptRule : arrListMaskRules) {
            scriptRule.getRuleSetupSQL(stCurrent);
            scriptRule.getRuleProcessSQL(stCurrent);
            scriptRule.getRuleCleanupSQL(stCurrent);
        }
        return stCurrent;
    }

    protected String getRuleCleanup() {
        ScriptText stNewST = new ScriptText();
        return getRuleCleanupSQL(stNewST).toString();
    }

    /**
     * Emits nothing, because per-rule cleanup is already produced inside getRuleProcessSQL.
     */
    public ScriptText getRuleCleanupSQL(ScriptText stNewScriptText) {
        setScriptTextObj(stNewScriptText);
        return stNewScriptText;
    }

    protected String getRunCleanup() {
        ScriptText stNewST = new ScriptText();
        return getRunCleanupSQL(stNewST).toString();
    }

    public ScriptText getRunCleanupSQL(ScriptText stNewScriptText) {
        setScriptTextObj(stNewScriptText);
        for (ScriptRule scriptRule : arrListMaskRules) {
            scriptRule.getRunCleanupSQL(stCurrent);
        }

        // The table is emptied before the drop because Oracle will not drop a global temporary
        // table while the session still holds rows in it.
        stCurrent.addInLn("TRUNCATE TABLE " + TS.TMP_RUN_STATUS + ";");
        blockExec();

        stCurrent.addInLn("DROP TABLE " + TS.TMP_RUN_STATUS + ";");
        blockExec();

        return stCurrent;
    }


}
