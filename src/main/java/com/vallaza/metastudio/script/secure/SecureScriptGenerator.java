/*
 * Stores the published flag of a rule set and, unless it is unpublishing, generates the full
 * secure script and saves it into the Script CLOB of the matching xs_script row. The flag update,
 * any row insert and the CLOB write all run on one connection and are committed together at the
 * end. Any exception triggers a rollback and is rethrown. Rows are matched by entity id, rule set
 * id, and a platform id and consistency flag that are fixed in this method.
 */
package com.vallaza.metastudio.script.secure;

import com.vallaza.metastudio.db.DatabaseConnection;
import com.vallaza.metastudio.db.DbUtil;
import com.vallaza.metastudio.model.secure.SecureRuleSet;

import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

public class SecureScriptGenerator {
    /**
     * These are the publishType values. COMPILE_PUBLISH_RULE_SET sets PUBLISHED_FLAG to 'Y' and
     * the other two set 'N'; only UNPUBLISH_RULE_SET stops before generating a script.
     */
    public static final int COMPILE_RULE_SET = 1;
    public static final int COMPILE_PUBLISH_RULE_SET = 2;
    public static final int UNPUBLISH_RULE_SET = 3;

    public static void generateSQL(SecureRuleSet secureRuleSet, String dbType, int publishType) throws Exception {
        long iE_ID = secureRuleSet.getSecureEntity().getIdAsInt();
        long iMRS_ID = secureRuleSet.getIdAsInt();
        int iPlatformID = 6;
        boolean bConsistencyFlag = false;

        Connection con = DatabaseConnection.getAmHomeConn().getConnection();
        try {
        Statement stmt = con.createStatement();
        int results = stmt.executeUpdate("UPDATE XS_MASK_RULE_SETS SET PUBLISHED_FLAG = " + (publishType == COMPILE_PUBLISH_RULE_SET ? "'Y'" : "'N'") + "WHERE ENTITY_ID = " + iE_ID + " AND MASK_RULE_SET_ID = " + iMRS_ID);
        System.out.println("records modified = " + results);

        // Commits just the flag change; con is then set to null so the finally block does not
        // close it again.
        if (publishType == UNPUBLISH_RULE_SET) {
            con.commit();
            stmt.close();
            con.close();
            con = null;
            return;
        }
        ScriptRuleSet scriptRuleSet = new ScriptRuleSet(secureRuleSet, dbType);
        StringBuilder bodySB = new StringBuilder();

        // The order matters: the first call emits the CREATE of the status table and the last
        // emits its TRUNCATE and DROP, with the rules' SQL between them.
        bodySB.append(scriptRuleSet.getInitialization());
        bodySB.append(scriptRuleSet.getRunSetup());
        bodySB.append(scriptRuleSet.getRunProcessing());
        bodySB.append(scriptRuleSet.getRuleCleanup());
        bodySB.append(scriptRuleSet.getRunCleanup());

        PreparedStatement pstmtCountOfXS_Script = con.prepareStatement("SELECT count(*) FROM xs_script WHERE entity_id =  ? AND mask_rule_set_id = ? AND platform_id = ? and is_consistent_run = ?");
        pstmtCountOfXS_Script.setLong(1, iE_ID);
        pstmtCountOfXS_Script.setLong(2, iMRS_ID);
        pstmtCountOfXS_Script.setInt(3, iPlatformID);
        pstmtCountOfXS_Script.setString(4, DbUtil.convertFromBoolean(bConsistencyFlag));
        ResultSet rsCountXS_Script = pstmtCountOfXS_Script.executeQuery();

        // count(*) always yields exactly one row, so the result of next() is not checked.
        rsCountXS_Script.next();
        int iScriptCount = rsCountXS_Script.getInt(1);

        rsCountXS_Script.close();
        pstmtCountOfXS_Script.close();

        // Makes sure a row exists, so the update and the SELECT ... FOR UPDATE below each find
        // one.
        if (iScriptCount == 0) {
            PreparedStatement pstmtInsertIntoXS_Script =
                    con.prepareStatement("INSERT INTO xs_script (Entity_ID, Mask_Rule_Set_ID, Platform_ID, Is_Consistent_Run, Script)" +
                            " VALUES (?, ?, ?, ?, ?)");

            //Insert a blank script since the xs_script row does not exist.
            pstmtInsertIntoXS_Script.setLong(1, iE_ID);
            pstmtInsertIntoXS_Script.setLong(2, iMRS_ID);
            pstmtInsertIntoXS_Script.setInt(3, iPlatformID);
            pstmtInsertIntoXS_Script.setString(4, DbUtil.convertFromBoolean(bConsistencyFlag));
            pstmtInsertIntoXS_Script.setString(5, "   ");

            pstmtInsertIntoXS_Script.executeUpdate();
            pstmtInsertIntoXS_Script.close();
        }
        PreparedStatement pstmtUpdateXS_Script = con.prepareStatement("UPDATE xs_script SET script = ? WHERE entity_id =  ? AND mask_rule_set_id = ? AND platform_id = ? AND is_consistent_run = ?");

        // The script column is first cut to two spaces because Clob.setString overwrites from the
        // given position without truncating. If the old script held 5000 characters and the new
        // one 3000, the last 2000 old characters would otherwise remain.
        pstmtUpdateXS_Script.setString(1, "  ");
        pstmtUpdateXS_Script.setLong(2, iE_ID);
        pstmtUpdateXS_Script.setLong(3, iMRS_ID);
        pstmtUpdateXS_Script.setInt(4, iPlatformID);
        pstmtUpdateXS_Script.setString(5, DbUtil.convertFromBoolean(bConsistencyFlag));

        pstmtUpdateXS_Script.executeUpdate();

        // FOR UPDATE locks the row so that the returned CLOB locator can be written to.
        PreparedStatement pstmtSelectForUpdateXS_Script = con.prepareStatement("SELECT script FROM xs_script WHERE entity_id = ? AND mask_rule_set_id = ? AND platform_id = ? AND is_consistent_run = ? FOR UPDATE OF script ");

        pstmtSelectForUpdateXS_Script.setLong(1, iE_ID);
        pstmtSelectForUpdateXS_Script.setLong(2, iMRS_ID);
        pstmtSelectForUpdateXS_Script.setInt(3, iPlatformID);
        pstmtSelectForUpdateXS_Script.setString(4, DbUtil.convertFromBoolean(bConsistencyFlag));

        ResultSet rsScriptClob = pstmtSelectForUpdateXS_Script.executeQuery();

        rsScriptClob.next();

        Clob clobScript = rsScriptClob.getClob(1);

        clobScript.setString(1, bodySB.toString());

        // The update statement prepared above is reused; only parameter 1 changes, from the blank
        // text to the written CLOB.
        pstmtUpdateXS_Script.setClob(1, clobScript);
        pstmtUpdateXS_Script.setLong(2, iE_ID);
        pstmtUpdateXS_Script.setLong(3, iMRS_ID);
        pstmtUpdateXS_Script.setInt(4, iPlatformID);
        pstmtUpdateXS_Script.setString(5, DbUtil.convertFromBoolean(bConsistencyFlag));

        pstmtUpdateXS_Script.executeUpdate();
        con.commit();

        stmt.close();
        pstmtSelectForUpdateXS_Script.close();
        rsScriptClob.close();
        pstmtUpdateXS_Script.close();
        con.close();
        System.out.println(bodySB.toString().trim());
        } catch (Exception e) {
            if (con != null) {
                try {
                    con.rollback();
                } catch (Exception re) {
                    e.addSuppressed(re);
                }
            }
            // The original exception is rethrown with any rollback failure attached as suppressed.
            // The finally block then closes the connection, which JDBC defines as a no-op on an
            // already closed one.
            throw e;
        } finally {
            if (con != null) {
                con.close();
            }
        }
    }
}
