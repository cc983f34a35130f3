/*
 * Base for the objects that write the secure script. Nested constant classes gather the table,
 * index, column, variable and parameter names the generated SQL uses. The constructor registers
 * four built-in script variables and then uses reflection to check that every name in VNS was
 * registered. Subclasses implement the five phase methods; each takes a ScriptText, makes it the
 * current output through setScriptTextObj, appends to it and returns it. The status-table helpers
 * point the inherited variable-holding-table routines at TS.TMP_RUN_STATUS, which ScriptRuleSet
 * creates at the start of the script and drops at its end.
 */
package com.vallaza.metastudio.script.secure;

import com.vallaza.metastudio.model.ModelObject;
import com.vallaza.metastudio.script.SQLObject.ScriptVariable;
import com.vallaza.metastudio.script.ScriptProceduralObject;
import com.vallaza.metastudio.script.ScriptText;

import java.lang.reflect.Field;
import java.util.HashMap;

public abstract class ScriptSecureProceduralObject extends ScriptProceduralObject {
    //-- The following static classes are just used in an effort to keep things neat
    //   They only group the names and codes used in the generated script
    protected static class TS {
        /**
         * Names of objects the generated SQL refers to. The schema-qualified ones begin with the
         * same text as IN_PARAM.AMAGENT_SCHEMA_NAME, and the per-run temporary ones contain the
         * text of IN_PARAM.DUMMY_JOB_ID.
         */
        public static final String INPUT_PARAMS = "XS_RUN_INPUT_PARAMS";
        public static final String DATA_SETS = "DUMMY_AGENT_SCHEMA_NAME.XS_DATA_SETS";
        public static final String RUN_LOG = "DUMMY_AGENT_SCHEMA_NAME.XS_MASK_RUN_LOGS";
        public static final String SIMULATE_LOG = "DUMMY_AGENT_SCHEMA_NAME.XS_SIMU_LOG";
        /**
         * Holds the var_name/var_value pairs used by the status-table helpers below; ScriptRuleSet
         * creates it in its run setup and truncates and drops it in its run cleanup.
         */
        public static final String TMP_RUN_STATUS = "XS_MR_STDUMMY_JOB_ID";
        public static final String TMP_MASK_TRACKER = "XS_MTRKDUMMY_JOB_ID";
        public static final String TMP_DS = "XS_TDSDUMMY_JOB_ID";
        public static final String TMP_DEP_SHUFFLE_ORD_DS = "XSdshfDSDUMMY_JOB_ID_";
        public static final String TMP_DEP_SHUFFLE_MAP_COUNT = "XSdshfMCDUMMY_JOB_ID_";

        public static final class DATA_SET {
            public static final String DS_NAME = "ds_name";
            public static final String RAND_NUM = "rand_num";
            public static final String VAL1 = "val_1";
            public static final String LEN1 = "len_1";
            public static final String VAL2 = "val_2";
            public static final String LEN2 = "len_2";
            public static final String VAL3 = "val_3";
            public static final String VAL4 = "val_4";
            public static final String VAL5 = "val_5";
            public static final String VAL6 = "val_6";
            public static final String VAL7 = "val_7";
            public static final String LVAL1 = "l_val_1";
            public static final String LVAL2 = "l_val_2";
        }

        public static final class CUSTOM_DATASET {
            public static final String ID = "id";
            public static final String VALUE = "value";
        }

        public static final class RUNLOG {
            public static final String JOB_ID = "job_id";
            public static final String CREATION_DATE = "creation_date";
            public static final String LOG_TYPE = "log_type";
            public static final String LOG_MSG = "log_msg";
        }

        public static final class SIMU_LOG {
            public static final String JOB_ID = "job_id";
            public static final String RULE_ID = "rule_id";
            public static final String ORIG_VAL = "orig_val";
            public static final String NEW_VAL = "new_val";
        }

        public static final class MASK_TRACK {
            public static final String ORIG_VAL = "orig_val";
            public static final String NEW_VAL = "new_val";
        }

        public static final class TMP_D {
            public static final String ROW_ORDER_NUM = "row_order_num";
            public static final String RAND_NUM = "rand_num";
            public static final String VALUE = "val";
        }

        public static final class DEP_SHUFFLE_DS {
            public static final String MAP_COL1 = "map_col1";
            public static final String MAP_COL2 = "map_col2";
            public static final String MAP_COL3 = "map_col3";
            public static final String MAP_COL4 = "map_col4";
            public static final String RAND_NUM = "rand_num";
            public static final String MAP_ROW_NUM = "map_rownum";
            public static final String MASK_COL_NAME = "mask_cname";
        }

        public static final class DEP_SHUFFLE_MAP_COUNT {
            public static final String MAP_COL1 = "map_col1";
            public static final String MAP_COL2 = "map_col2";
            public static final String MAP_COL3 = "map_col3";
            public static final String MAP_COL4 = "map_col4";
            public static final String CUR_MAP_COUNT = "cur_mcount";
            public static final String FIN_MAP_COUNT = "fin_mcount";
        }
    }

    protected static class IX {
        /**
         * IX.TMP_MASK_TRACKER and IX.TMP_DEP_SHUFFLE_MAP_COUNT share their Java names with TS
         * entries but hold different strings, so using the wrong class silently names an index
         * instead of a table.
         */
        public static final String TMP_MASK_TRACKER = "XSI_MTRKDUMMY_JOB_ID";
        public static final String TMP_DS_RANDNUM = "XSI_DSRNDDUMMY_JOB_ID";
        public static final String TMP_DS_ROWNUM = "XSI_DROWDUMMY_JOB_ID";

        public static final String TMP_DEP_SHUFFLE_DS_RANDNUM = "XSIdshfRNDDUMMY_JOB_ID_";
        public static final String TMP_DEP_SHUFFLE_DS_ROWNUM = "XSIdshfROWDUMMY_JOB_ID_";
        public static final String TMP_DEP_SHUFFLE_MAP_COUNT = "XSIdshfMCNTDUMMY_JOB_ID_";
    }

    protected static class DS {
        public static final String MALE_FIRST_NAMES = "m_fnames";
        public static final String FEMALE_FIRST_NAMES = "f_fnames";
        public static final String LAST_NAMES = "lnames";
        public static final String CREDIT_CARD = "cc_num";
        public static final String COUNTRY_NAMES = "country_n";
        public static final String STATE_NAMES = "state_n";
        public static final String COUNTY_NAMES = "county_n";
        public static final String ZIPCODE = "zipcode";
        public static final String TOWN_NAMES = "town_n";
        public static final String TELEPHONE_NUMBERS = "tel_num";
        public static final String STREET_NAMES = "street_n";
        public static final String US_SSN = "us_ssn";
        public static final String EMAIL = "email";
    }

    protected static class VNS {
        /**
         * Every public field here must be a String naming a variable that the constructor
         * registers. The reflection loop there casts each field to String and throws if the name
         * is missing from hmPackageVariables.
         */
        public static final String I_SIMULATE_RATE = "i_simu_n";
        public static final String I_CUR_ROW_NUM = "i_row_num";
        public static final String X_ORIG_COL_VAL = "x_o_val";
        public static final String X_NEW_COL_VAL = "x_n_val";
    }

    protected static class STATUS {
        public static final int INIT_RESUME_FAIL_SCRIPT_CHANGE = 40101;
        public static final int INIT_FINISH = 40102;

        public static final int PPDDL_CREATE_START = 40201;
        public static final int PPDDL_CREATE_FINISH = 40202;

        public static final int MR_PP_START = 40301;
        public static final int MR_P_START = 40302;

        public static final int MR_CU_START = 40401;

        public static final int MR_CUDDL_START = 40501;
        public static final int MR_CUDDL_FINISH = 40502;
    }

    protected static class ERR {
        public static final int INIT_RESUME_MR_STATUS_NOT_EXIST = 10101;
        public static final int INIT_RESUME_MR_LOG_NOT_EXIST = 10102;
        public static final int INIT_RESUME_SQL_SCRIPT_CHANGED = 10103;
        public static final int INIT_BOTH_AUD_SIMU_FLAG_SET = 10104;
        public static final int INIT_AUD_SAMPLE_INVALID_VALUE = 10105;
        public static final int INIT_INVALID_COMMIT_FREQUENCY = 10106;
    }

    /**********************************************************************************************************************
     * a group of variables needed that are not defined via the model object, but are built into the scripting engine.
     * used only by the secure compilation.
     */
    protected static class VS {
        /**
         * These are static, so one set is shared by every instance. Each constructor passes the
         * current value back into inheritInitialize or safeInitialize and stores the result, so
         * after several objects are built the fields hold what the last constructor produced.
         */
        public static ScriptVariable i_Simulate_Rate;
        public static ScriptVariable i_Current_Row_Num;
        public static ScriptVariable x_Orig_Col_Value;
        public static ScriptVariable x_New_Col_Value;
    }

    protected static class IN_PARAM {
        /**
         * Placeholder texts returned by the static getters below; DUMMY_SIMULATE_RATE is also the
         * initial value given to VS.i_Simulate_Rate.
         */
        public static final String DUMMY_SIMULATE_RATE = "DUMMY_SIMULATE_RATE";
        public static final String DUMMY_COMMIT_FREQ = "DUMMY_COMMIT_FREQ";
        public static final String DUMMY_ENC_DEC_KEY = "DUMMY_ENC_DEC_KEY";
        public static final String DUMMY_JOB_ID = "DUMMY_JOB_ID";
        public static final String AMAGENT_SCHEMA_NAME = "DUMMY_AGENT_SCHEMA_NAME";
    }

    /**********************************************************************************************************************
     * the model object the script is generated from.
     */
    protected ModelObject modelObject = null;


    /**********************************************************************************************************************
     * constructors
     **********************************************************************************************************************/
    public ScriptSecureProceduralObject(ModelObject consModelObject, String consSDBType, HashMap<String, ScriptVariable> hmSecureVariables) throws Exception {
        // hmSecureVariables goes to the super constructor unchanged and may be null, as
        // ScriptRuleSet passes it.
        super(consSDBType, hmSecureVariables);
        modelObject = consModelObject;
        // Used only as the initial value of i_Current_Row_Num; the simulate rate starts from its
        // input-parameter placeholder instead.
        final String RuleInitValue = "-1";
        VS.i_Simulate_Rate = inheritInitialize(VS.i_Simulate_Rate, VNS.I_SIMULATE_RATE, 100, IN_PARAM.DUMMY_SIMULATE_RATE, 0, 0);
        VS.i_Current_Row_Num = inheritInitialize(VS.i_Current_Row_Num, VNS.I_CUR_ROW_NUM, 100, RuleInitValue, 0, 0);
        // The two column-value variables go through safeInitialize with the "CHAR" type argument
        // rather than through inheritInitialize with an initial value.
        VS.x_Orig_Col_Value = safeInitialize(VS.x_Orig_Col_Value, VNS.X_ORIG_COL_VAL, 120, "CHAR", 0, 0);
        VS.x_New_Col_Value = safeInitialize(VS.x_New_Col_Value, VNS.X_NEW_COL_VAL, 120, "CHAR", 0, 0);

        // iterate through all of the public fields that are present via VNS to make sure that some
        // didn't get spelled wrong
        Field[] fieldArray = VNS.class.getFields();
        // Field.get ignores its object argument for static fields, so passing this reads VNS's
        // constants. For example, VNS.X_NEW_COL_VAL is "x_n_val"; if the initialize calls above
        // had not put a variable under "x_n_val" into hmPackageVariables, construction would stop
        // with "A given variable is still null! - x_n_val".
        for (int i = 0; i < fieldArray.length; i++) {
            String sVName = (String) fieldArray[i].get(this);
            ScriptVariable svO = hmPackageVariables.get(sVName);
            if (svO == null) {
                throw new Exception("A given variable is still null! - " + sVName);
            }
        } // end of for loop
    }

    /**********************************************************************************************************************
     * the five important build script interface methods.  these are the methods that should be used as the way that users
     * of this class can build script.
     **********************************************************************************************************************/
    // left abstract so that each object supplies its own scripting routines
    public abstract ScriptText getRunSetupSQL(ScriptText stNewScriptText);

    public abstract ScriptText getRuleSetupSQL(ScriptText stNewScriptText);

    /**
     * ScriptRuleSet calls a rule's getRuleSetupSQL, getRuleProcessSQL and getRuleCleanupSQL back
     * to back for each rule, all into the same ScriptText, and expects each to append to the
     * object it passes.
     */
    public abstract ScriptText getRuleProcessSQL(ScriptText stNewScriptText);

    public abstract ScriptText getRuleCleanupSQL(ScriptText stNewScriptText);

    public abstract ScriptText getRunCleanupSQL(ScriptText stNewScriptText);

    /**
     * These four helpers give the inherited variable-holding-table routines the name
     * TS.TMP_RUN_STATUS. The SQL they return refers to that table, so it belongs in the script
     * after the CREATE from ScriptRuleSet's run setup and before the DROP in its run cleanup.
     */
    public ScriptText checkExistanceInStatusTable(ScriptVariable svVarToerify) {
        return checkExistanceInVarHoldingTable(svVarToerify, TS.TMP_RUN_STATUS);
    }

    public ScriptText loadFromStatusTable(ScriptVariable svVarToLoad) {
        return loadFromVarHoldingTable(svVarToLoad, TS.TMP_RUN_STATUS);
    }

    public ScriptText logToStatusTableNotCommit(ScriptVariable svVarToLog) {
        return logToVarStatusTableNotCommit(svVarToLog, TS.TMP_RUN_STATUS);
    }

    public ScriptText commitLogAllGlobalVarToDB() {
        return commitLogAllGlobalVarToVarStatusDB(TS.TMP_RUN_STATUS);
    }

    /*********************************************************************************************************************
     * protected methods
     **********************************************************************************************************************/
    protected ModelObject getModelObject() {
        return modelObject;
    }

    /**********************************************************************************************************************
     * this method sets the internal procedural scripting engine object to a new script text object.  this is important since
     * nested procedural object scripting code will all be returned to a caller in the currently set scripting text object.
     * this is how it would be possible to format certain nested scripts in a certain manner, but have them return all to
     * a much larger calling script.
     **********************************************************************************************************************/
    protected ScriptText setScriptTextObj(ScriptText stO) {
        // Every append in the subclasses goes through stCurrent, so whichever ScriptText was set
        // last receives all output until the next call. The same object is returned so callers can
        // keep appending to it.
        stCurrent = null;
        stCurrent = stO;
        return stCurrent;
    }

    /**********************************************************************************************************************
     * these are a set of one off methods that return the placeholder names of the run input parameters.
     **********************************************************************************************************************/
    public static String getDUMMY_COMMIT_FREQ() {
        // These getters are static, so callers can get the placeholder text without building a
        // script object, which needs a model object and runs the variable-name check.
        return IN_PARAM.DUMMY_COMMIT_FREQ;
    }

    public static String getDUMMY_SIMULATE_RATE() {
        return IN_PARAM.DUMMY_SIMULATE_RATE;
    }

    public static String getDUMMY_ENC_DEC_KEY() {
        return IN_PARAM.DUMMY_ENC_DEC_KEY;
    }

    public static String getDUMMY_JOB_ID() {
        return IN_PARAM.DUMMY_JOB_ID;
    }

    public static String getDUMMY_AMAGENT_SCHEMA_NAME() {
        return IN_PARAM.AMAGENT_SCHEMA_NAME;
    }
}
