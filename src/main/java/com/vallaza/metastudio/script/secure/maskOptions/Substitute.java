/*
 * Builds the CREATE and INSERT statements for the temporary dataset table from rows of
 * XS_DATA_SETS. Rows are chosen by a ds_name looked up from the mask option name. Subclasses fill
 * in two hooks that both statements call in the same place. selectTmpDataSetValueClause emits the
 * expression aliased as val, followed by a trailing comma. whereFieldConstraintClause emits extra
 * conditions, each starting with AND. Because both statements share the same SELECT shape, the
 * table created from the first has the columns the second inserts.
 */
package com.vallaza.metastudio.script.secure.maskOptions;

import com.vallaza.metastudio.model.ModelObject;
import com.vallaza.metastudio.model.secure.SecureMaskParamValue;
import com.vallaza.metastudio.script.SQLObject.ScriptVariable;
import com.vallaza.metastudio.script.ScriptText;
import com.vallaza.metastudio.script.secure.ScriptRule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Abstract parent class that all the Substitute subclasses should extend. Most
 * of these should share a lot of functionality
 *
 *
 */
public abstract class Substitute extends SubsetDatasetScriptMaskOptionType {

    /**
     * Maps mask option display names to the ds_name values that select a dataset's rows. The
     * lookup at use time is keyed by getMaskOptionName(), so an option name must match a key here
     * exactly.
     */
    private static Map<String, String> datasetMap = new HashMap<>();

    static {
        datasetMap.put("Male First Names", "m_fnames");
        datasetMap.put("Female First Names", "f_fnames");
        datasetMap.put("Last Names", "lnames");
        datasetMap.put("Email Addresses", "email");
        datasetMap.put("Credit Card", "cc_num");
        datasetMap.put("Country Names", "country_n");
        datasetMap.put("State Names", "state_n");
        datasetMap.put("Zip Codes", "zipcode");
        datasetMap.put("Telephone Numbers", "tel_num");
        datasetMap.put("Town List", "town_n");
        datasetMap.put("Street Addresses", "street_n");
        datasetMap.put("US Social Security Numbers", "us_ssn");
    }

    public Substitute(ScriptRule scRuleObj, ModelObject moOptionObject,
            ArrayList<SecureMaskParamValue> arrListParameterValues,
            String consSDBType, HashMap<String, ScriptVariable> hmGlobalVariables) throws Exception {
        super(scRuleObj, moOptionObject, arrListParameterValues, consSDBType, hmGlobalVariables);
    }

    protected abstract ScriptText selectTmpDataSetValueClause();

    protected abstract ScriptText whereFieldConstraintClause();

    @Override
    protected final ScriptText createEmptyTmpDSTable() {

        // ON COMMIT PRESERVE ROWS keeps the inserted rows through the commits that rule setup
        // issues between filling and numbering the table.
        stCurrent.addInLn("CREATE GLOBAL TEMPORARY TABLE XS_TDSDUMMY_JOB_ID");
        stCurrent.incIndentCount();
        stCurrent.addInLn("ON COMMIT PRESERVE ROWS");
        stCurrent.addInLn("AS SELECT rand_num AS rand_num, ");

        /*
        * Make the value whatever section of the raw data the substitution is
        * based on
         */
        selectTmpDataSetValueClause();
        // row_order_num starts at 0 for every row and is renumbered by the cursor loop in rule
        // setup.
        stCurrent.addInLn("0 AS row_order_num");
        stCurrent.addInLn("FROM DUMMY_AGENT_SCHEMA_NAME.XS_DATA_SETS");
        stCurrent.addInLn("WHERE ");
        stCurrent.incIndentCount();
        stCurrent.addInd("ds_name = '").add(datasetMap.get(getMaskOptionName())).addln("'");
        whereFieldConstraintClause();
        // The always-false condition makes CREATE ... AS SELECT copy only the column layout, so
        // the table starts empty and is filled after its indexes exist.
        stCurrent.addInLn("AND 1 = 2 ");
        stCurrent.decIndentCount();
        stCurrent.addInLn(";");
        stCurrent.decIndentCount();
        return stCurrent;
    }

    @Override
    protected final ScriptText populateTmpDSTable() {
        // This repeats the SELECT of createEmptyTmpDSTable without the false condition, so the
        // inserted columns line up with the created table.
        stCurrent.addInLn("INSERT INTO XS_TDSDUMMY_JOB_ID");
        stCurrent.incIndentCount();
        stCurrent.addInLn("SELECT rand_num AS rand_num, ");
        /*
        * Make the value whatever section of the raw data the substitution is
        * based on
         */
        selectTmpDataSetValueClause();
        stCurrent.addInLn("0 AS row_order_num");
        stCurrent.addInLn("FROM DUMMY_AGENT_SCHEMA_NAME.XS_DATA_SETS");
        stCurrent.addInLn("WHERE ");
        stCurrent.incIndentCount();
        stCurrent.addInd("ds_name = '").add(datasetMap.get(getMaskOptionName())).addln("'");
        whereFieldConstraintClause();
        stCurrent.decIndentCount();
        stCurrent.addInLn(";");
        stCurrent.decIndentCount();
        return stCurrent;
    }
}
