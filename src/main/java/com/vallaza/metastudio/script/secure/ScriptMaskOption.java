/*
 * Abstract base for a masking option that emits SQL script text in stages. The constructor keeps
 * the owning rule, copies the parameter value names into a string list and caches the option's
 * name from its model object. Table, column and row-qualifier lookups all go to that rule, so a
 * subclass reads its target through these getters. Subclasses fill in the setup, declaration,
 * process and cleanup hooks, each taking a ScriptText and returning one.
 */
package com.vallaza.metastudio.script.secure;

import com.vallaza.metastudio.model.ModelObject;
import com.vallaza.metastudio.model.secure.SecureMaskOption;
import com.vallaza.metastudio.model.secure.SecureMaskParamValue;
import com.vallaza.metastudio.script.SQLObject.ScriptVariable;
import com.vallaza.metastudio.script.ScriptText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public abstract class ScriptMaskOption extends ScriptSecureProceduralObject {

    /**
     * Display labels for the option kinds; the factory's class map uses many of these same strings
     * as literal keys, so renaming a constant here does not change what the factory finds.
     */
    public static class MO_N {
        public static final String RANDOM_INTEGER = "Random Integer";
        public static final String RANDOM_NUMERIC = "Random Numeric";
        public static final String RANDOM_DATE = "Random Date";
        public static final String UNIQUE_RANDOM = "Unique Random";
        public static final String RANDOM_CC = "Random Credit Card Numbers";
        
        public static final String INTEGER_INCREMENT = "Sequential Integer";
        public static final String FLOAT_INCREMENT = "Sequential Numeric";
        public static final String DATE_INCREMENT = "Sequential Date";
        
        public static final String NULL_VALUES = "Nullify";
        
        public static final String SKEW_NUMERIC = "Skew Numeric";
        public static final String SKEW_INTEGER = "Skew Integer";
        public static final String SKEW_DATE = "Skew Date";
        
        public static final String SHUFFLE = "Shuffle";
        public static final String DEPENDENT_SHUFFLE = "Dependent Shuffle";
        
        public static final String CHARACTER_MASK = "Character Mask";
        public static final String CUSTOM_SQL = "Custom SQL";
        
        public static final String MALE_FIRST_NAMES = "Male First Names";
        public static final String FEMALE_FIRST_NAMES = "Female First Names";
        public static final String LAST_NAMES = "Last Names";
        
        public static final String CREDIT_CARD_SUB = "Credit Card";
        public static final String COUNTRY_NAMES = "Country Names";
        public static final String STATE_NAMES = "State Names";
        public static final String ZIP_CODES = "Zip Codes";
        public static final String TOWN_LIST = "Town List";
        public static final String TELEPHONE_NUMBER = "Telephone Numbers";
        public static final String STREET_ADDRESSES = "Street Addresses";
        public static final String EMAIL_ADDRESSES = "Email Addresses";
        public static final String US_SSN = "US Social Security Numbers";
        
        public static final String ENCRYPT = "Encrypt";
        
        public static final String CUSTOM_DATASET_NAME = "Custom Data Set";

    }

    /**
     * Maps a sample date rendering to a quoted format mask, with the quotes included so the value
     * can go straight into SQL text. For example, "14-Mar-06" gives 'DD-MON-YY'.
     */
    protected static Map<String, String> mapDateOptions = new HashMap<String, String>();

    static {
        mapDateOptions.put("14.03.06", "'DD.MM.YY'");
        mapDateOptions.put("Tuesday, March 14, 2006", "'DAY, MONTH DD, YYYY'");
        mapDateOptions.put("03.14", "'MM.DD'");
        mapDateOptions.put("03.14.06", "'MM.DD.YY'");
        mapDateOptions.put("14-Mar", "'DD-MON'");
        mapDateOptions.put("14-Mar-06", "'DD-MON-YY'");
        mapDateOptions.put("Mar-06", "'MON-YY'");
        mapDateOptions.put("March-06", "'MONTH-YY'");
        mapDateOptions.put("March 14, 2006", "'MONTH DD, YYYY'");
        mapDateOptions.put("14-MAR-2006", "'DD-MON-YYYY'");
        mapDateOptions.put("03.14.06 13:30", "'MM.DD.YY HH24:MI'");
        mapDateOptions.put("03.14.06 1:30 PM", "'MM.DD.YY HH:MI PM'");
        // This key was already put above with the same value, so this put replaces it and the map
        // holds 15 entries. Keys are case-sensitive: "14-MAR-2006" and "14-Mar-2006" are separate
        // keys that both give 'DD-MON-YYYY'.
        mapDateOptions.put("March 14, 2006", "'MONTH DD, YYYY'");
        mapDateOptions.put("03.14.2006", "'MM.DD.YYYY'");
        mapDateOptions.put("14-Mar-2006", "'DD-MON-YYYY'");
        mapDateOptions.put("14.03.2006", "'DD.MM.YYYY'");
    }

    protected boolean bHasRunSetup;
    protected boolean bHasRuleSetup;
    protected String sName;
    /**
     * Parameter names, not the parameter objects, kept in the order the caller supplied them.
     */
    protected ArrayList<String> arrListStrParamValues;
    /**
     * Source of all table and column metadata; the getters below dereference it, so a null rule
     * fails at the first such call.
     */
    protected ScriptRule srRuleObj = null;

    /**
     * @param scRuleObj
     * @param moOptionObject
     * @param arrListParameterValues
     * @param consSDBType
     * @param hmGlobalVariables
     * @throws Exception
     */
    public ScriptMaskOption(ScriptRule scRuleObj, ModelObject moOptionObject
            , ArrayList<SecureMaskParamValue> arrListParameterValues, String consSDBType,
            HashMap<String, ScriptVariable> hmGlobalVariables) throws Exception {
        // The model object, database type and global variables are handed to the parent before
        // anything else here runs.
        super(moOptionObject, consSDBType, hmGlobalVariables);
        this.srRuleObj = scRuleObj;

        this.arrListStrParamValues = new ArrayList<String>();
        // A null parameter list yields an empty name list rather than a null field.
        for (int i = 0; arrListParameterValues != null && i < arrListParameterValues.size(); i++) {
            // Because i always equals the list's current size, add(i, ...) simply appends.
            arrListStrParamValues.add(i, arrListParameterValues.get(i).getName());
        }
        // Throws ClassCastException if the model object is not a SecureMaskOption.
        sName = ((SecureMaskOption) moOptionObject).getName();
    }

    protected SecureMaskOption getSecureMaskOption() {
        return (SecureMaskOption) getModelObject();
    }

    /**
     * This getter and the ones after it ask the rule on every call instead of copying values at
     * construction.
     */
    protected int getRuleOrderNum() {
        return srRuleObj.getRuleOrderNum();
    }

    protected String getMaskOptionName() {
        return sName;
    }

    protected String getMaskTableName() {
        return srRuleObj.getMaskTableName();
    }

    protected String getMaskColumnName() {
        return srRuleObj.getMaskColumnName();
    }

    protected String getMaskColumnDataType() {
        return srRuleObj.getMaskColumnDataType();
    }

    protected int getMaskColFieldLen() {
        return srRuleObj.getMaskColFieldLen();
    }

    protected int getMaskColPrecisionLen() {
        return srRuleObj.getMaskColPrecisionLen();
    }

    protected String getSRowQualifier() {
        return srRuleObj.getSRowQualifier();
    }

    public abstract boolean hasRunSetup();

    @Override
    public abstract ScriptText getRunSetupSQL(ScriptText stScriptTextRunSetup);

    public abstract boolean hasRuleSetup();

    @Override
    public abstract ScriptText getRuleSetupSQL(ScriptText stScriptTextRuleSetup);

    public abstract ScriptText getRuleProcessDeclarations(ScriptText stScriptTextRuleProcDeclaration);

    /**
     * The default contributes no cursor variables and returns an empty builder rather than null,
     * so callers can append the result without a check.
     */
    public StringBuilder getSelectCursorVariables() {
        return new StringBuilder("");
    }
    
    public abstract ScriptText getRuleProcessSetup(ScriptText stScriptTextRuleProcSetup);
    
    /**
     * Unlike getSelectCursorVariables, the default here is null, so callers must check before
     * iterating.
     */
    public ArrayList<ScriptVariable> getCursorArrayList() {
        return null;
    }
    
    @Override
    public abstract ScriptText getRuleProcessSQL(ScriptText stScriptTextRuleProcProcessSQL);

    @Override
    public abstract ScriptText getRuleCleanupSQL(ScriptText stScriptTextRuleCleanupSQL);

    @Override
    public abstract ScriptText getRunCleanupSQL(ScriptText stScriptTextRunCleanupSCR);

}
