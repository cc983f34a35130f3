/*
 * Base class for mask options that replace a column value with a row picked from a randomly
 * ordered temporary dataset table. Subclasses supply the CREATE and INSERT for that table. Rule
 * setup creates and indexes the table, fills it, numbers its rows 0..n-1 in rand_num order and
 * stores n in the status table. Process setup reloads n and ends the script when it is 0. The
 * per-row SQL then selects the value whose row_order_num is the current row number modulo n, and
 * rule cleanup truncates and drops the table. Run-level setup and cleanup are fixed to do nothing.
 */
package com.vallaza.metastudio.script.secure.maskOptions;

import com.vallaza.metastudio.model.ModelObject;
import com.vallaza.metastudio.model.secure.SecureMaskParamValue;
import com.vallaza.metastudio.script.SQLObject.ScriptCursor;
import com.vallaza.metastudio.script.SQLObject.ScriptVariable;
import com.vallaza.metastudio.script.ScriptText;
import com.vallaza.metastudio.script.secure.ScriptMaskOption;
import com.vallaza.metastudio.script.secure.ScriptRule;
import com.vallaza.metastudio.script.secure.ScriptSecureProceduralObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * This is a basic implementation that is not really useful in itself and is
 * meant only to provide some basic functionality that other classes that
 * process a subset of data can start with. We create the temporary staging
 * table, and populate it and generate and assign a random row_order_num as
 * appropriate.
 *
 *
 */
public abstract class SubsetDatasetScriptMaskOptionType extends ScriptMaskOption {

    /**
     * Cursor that walks the temporary table in rand_num order, so the row numbers it assigns
     * follow the random order.
     */
    final String CUR_NAME = "cur_sub_RON";
    ScriptCursor scSubRowOrderInsert;

    final String N_TMP_RAND_NUM = "i_t_rnd_num";
    final String I_TMP_ROW_ORDER_NUM = "i_t_RON";
    final String I_DS_LEN = "i_ds_len";

    ScriptVariable svN_Tmp_RandNum;
    ScriptVariable svI_Tmp_RowOrderNum;
    ScriptVariable svI_DS_Len;

    public SubsetDatasetScriptMaskOptionType(ScriptRule srRuleObject, ModelObject moOptionObject,
            ArrayList<SecureMaskParamValue> arrListParameterValues,
            String consSDBType, HashMap<String, ScriptVariable> hmGlobalVariables) throws Exception {
        super(srRuleObject, moOptionObject, arrListParameterValues, consSDBType, hmGlobalVariables);
        bHasRunSetup = false;
        bHasRuleSetup = true;
        svN_Tmp_RandNum = new ScriptVariable(N_TMP_RAND_NUM, 101, "0", 12, 10, consSDBType);
        svI_Tmp_RowOrderNum = new ScriptVariable(I_TMP_ROW_ORDER_NUM, 100, "0", 0, 0, consSDBType);
        svI_DS_Len = new ScriptVariable(I_DS_LEN, 101, "0", 0, 0, consSDBType);
        StringBuilder sbSelStmtWOsc = new StringBuilder("SELECT rand_num, row_order_num FROM XS_TDSDUMMY_JOB_ID ORDER BY rand_num");
        scSubRowOrderInsert = new ScriptCursor(CUR_NAME, sbSelStmtWOsc, consSDBType);
    }

    /**
     * The TRUNCATE and the DROP each run in their own execution block. This empties the session's
     * preserved rows before the table is dropped.
     */
    protected ScriptText dropTmpDSTableIndexesBlockExec() {
        /*
        * Truncate and then drop the temporary table
         */
        stCurrent.addInLn("TRUNCATE TABLE XS_TDSDUMMY_JOB_ID;");
        blockExec();
        stCurrent.addInLn("DROP TABLE XS_TDSDUMMY_JOB_ID;");
        blockExec();
        return stCurrent;
    }

    /**
     *
     * @return boolean value.
     */
    @Override
    public final boolean hasRunSetup() {
        return false;
    }

    /**
     *
     * @param stNewScriptText
     * @return newScriptText Object.
     */
    @Override
    public final ScriptText getRunSetupSQL(ScriptText stNewScriptText) {
        return stNewScriptText;
    }

    /**
     *
     * @return boolean value.
     */
    @Override
    public final boolean hasRuleSetup() {
        return true;
    }

    /**
     * Must append a statement that creates XS_TDSDUMMY_JOB_ID with columns rand_num, val and
     * row_order_num but no rows. The indexes are built on it before it is filled.
     */
    protected abstract ScriptText createEmptyTmpDSTable();

    /**
     * Must append the INSERT that fills the table, leaving row_order_num at a placeholder that
     * getRuleSetupSQL overwrites.
     */
    protected abstract ScriptText populateTmpDSTable();

    /**
     * Create the temporary table to place the randomly ordered data set to
     * choose from (by getRuleProcessSQL()).
     *
     * @param stNewScriptText
     * @return newScriptText Object.
     */
    @Override
    public ScriptText getRuleSetupSQL(ScriptText stNewScriptText) {
        setScriptTextObj(stNewScriptText);

        createEmptyTmpDSTable();
        // Each DDL statement is executed on its own, so the table exists before the index
        // statements refer to it.
        blockExec();

        stCurrent.addInLn("CREATE INDEX XSI_DSRNDDUMMY_JOB_ID ON XS_TDSDUMMY_JOB_ID (rand_num ASC);");
        blockExec();
        stCurrent.addInLn("CREATE INDEX XSI_DROWDUMMY_JOB_ID ON XS_TDSDUMMY_JOB_ID (row_order_num ASC);");
        blockExec();
        populateTmpDSTable();

        // The rows are committed before the procedural block, so the cursor below sees the
        // populated table.
        commitEndOfDML();
        blockExec();


        blockDeclare();
        n_Tmp.declarationSQL(stCurrent);
        ScriptSecureProceduralObject.VS.i_Current_Row_Num.declarationSQL(stCurrent);
        svN_Tmp_RandNum.declarationSQL(stCurrent);
        svI_Tmp_RowOrderNum.declarationSQL(stCurrent);
        scSubRowOrderInsert.declarationSQL(stCurrent);
        svI_DS_Len.declarationSQL(stCurrent);
        blockBegin();

        StringBuilder sbUpdNSetStmt = new StringBuilder("UPDATE XS_TDSDUMMY_JOB_ID SET row_order_num = ").append(ScriptSecureProceduralObject.VS.i_Current_Row_Num.accessSQL());

        ArrayList<ScriptVariable> arrListCurParam = new ArrayList<>(2);
        arrListCurParam.add(svN_Tmp_RandNum);
        arrListCurParam.add(svI_Tmp_RowOrderNum);

        // The counter starts at 0 and is written to the row before it is incremented. The first
        // row therefore gets 0, and the numbers 0..n-1 match the results of the modulo in
        // getRuleProcessSQL.
        ScriptSecureProceduralObject.VS.i_Current_Row_Num.assignValueExpression(stCurrent, "0");
        openCursorAndLoop(scSubRowOrderInsert, arrListCurParam);
        updateWithCurrent(scSubRowOrderInsert, sbUpdNSetStmt);
        ScriptSecureProceduralObject.VS.i_Current_Row_Num.assignValueExpression(stCurrent, new StringBuilder(ScriptSecureProceduralObject.VS.i_Current_Row_Num.accessSQL()).append(" + 1"));
        closeCursorLoopCommitCloseCursor(scSubRowOrderInsert, arrListCurParam);

        // After the loop the counter equals the number of rows visited. For 5 rows it ends at 5,
        // which is stored as the dataset length.
        svI_DS_Len.assignValueExpression(stCurrent, ScriptSecureProceduralObject.VS.i_Current_Row_Num.accessSQL());
        // The length goes to the status table because the process phase runs in a separate block
        // and reads it back in getRuleProcessSetup.
        logToStatusTableNotCommit(svI_DS_Len);
        commit();
        blockEnd();
        blockExec();
        return stCurrent;
    }

    @Override
    public ScriptText getRuleProcessDeclarations(ScriptText stNewScriptText) {
        setScriptTextObj(stNewScriptText);
        // The length variable has to be declared in the process block again, since its value is
        // reloaded there rather than carried over from setup.
        svI_DS_Len.declarationSQL(stCurrent);
        return stCurrent;
    }

    @Override
    public ScriptText getRuleProcessSetup(ScriptText stNewScriptText) {

        setScriptTextObj(stNewScriptText);

        loadFromStatusTable(svI_DS_Len);

        // An empty dataset ends the script here. Otherwise every lookup would find no row, and the
        // modulo divisor would be 0.
        if_stmt(svI_DS_Len.accessSQL() + " = 0");
        exitScript();
        endif_stmt();

        return stCurrent;
    }

    @Override
    public ScriptText getRuleProcessSQL(ScriptText stNewScriptText) {

        setScriptTextObj(stNewScriptText);

        StringBuilder sbSelPart = new StringBuilder("SELECT val");
        // The WHERE text refers to n_Tmp by name, so the statement reads the value assigned just
        // below when it runs.
        StringBuilder sbRestOfSelTermStmt = new StringBuilder("FROM XS_TDSDUMMY_JOB_ID ").append("WHERE row_order_num = ").append(n_Tmp.accessSQL()).append(";");

        /*
        * Wrap the current row number around the data set length to pick a row
         */
        n_Tmp.assignValueExpression(stCurrent, modFN(ScriptSecureProceduralObject.VS.i_Current_Row_Num.accessSQL(), svI_DS_Len.accessSQL()));
        // Worked example: with 5 rows in the dataset and current row 12, n_Tmp is 12 mod 5 = 2, so
        // the value stored with row_order_num 2 is selected into the new column value.
        ScriptSecureProceduralObject.VS.x_New_Col_Value.selectInto(stCurrent, sbSelPart, sbRestOfSelTermStmt);
        return stCurrent;
    }

    @Override
    public ScriptText getRuleCleanupSQL(ScriptText stNewScriptText) {
        // Appends the truncate and drop statements to the given script text.
        setScriptTextObj(stNewScriptText);
        return dropTmpDSTableIndexesBlockExec();
    }

    @Override
    public final ScriptText getRunCleanupSQL(ScriptText stNewScriptText) {
        return stNewScriptText;
    }
}
