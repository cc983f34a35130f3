/*
 * Replaces the data-masking metadata of one product family version with the contents of an Excel
 * workbook, inside a single database transaction. loadMetaData first loads the mask type and mask
 * option lookups into static maps. It then deletes the version's existing entities, entity tables,
 * rule sets, rules, cascades and option parameter values. Next it walks the first sheet row by
 * row, inserting an entity, its tables, a rule set, rules, parameter values and cascades for each
 * application block. Reaching the END marker commits, while any exception rolls everything back
 * and is rethrown; a static lock runs one import at a time.
 */
package com.vallaza.metastudio.util.secure;

import com.vallaza.amplatform.amconnection.AMConnection;
import com.vallaza.amplatform.exception.AMException;
import com.vallaza.metastudio.MetaLogging;
import com.vallaza.metastudio.db.DatabaseConnection;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

/**
 * Each loadMetaData call clears and refills the static maps before use, so nothing read from one
 * workbook carries into the next import.
 */
public class SecureImportMetaData {
    /**
     * Set from DatabaseConnection at the start of every loadMetaData call and closed in its
     * finally block. The reference remains after the call returns, pointing at the wrapper whose
     * connection was closed.
     */
    private AMConnection amConn = null;

    /**
     * Per-import record of which table names each entity already has in XS_ENTITY_TABLES, keyed by
     * the entity id as decimal text. The inner map uses each table name as both key and value, so
     * it acts as a set. Rule and cascade rows are rejected unless their table appears here, and a
     * name repeated in an entity's table list is inserted only once because of it.
     */
    private static HashMap<String, HashMap<String, String>> entityTablesMap =
        new HashMap<String, HashMap<String, String>>();

    /**
     * Maps each upper-cased mask type name to its MASK_TYPE_ID as text, filled from XS_MASK_TYPES.
     * Sheet values are trimmed and upper-cased before lookup, so matching ignores case and
     * surrounding spaces in the sheet cell.
     */
    private static HashMap<String, String> maskTypeIdsMap = new HashMap<String, String>();

    /**
     * Maps each upper-cased mask option short description to its MASK_OPTION_ID as text, filled
     * from XS_MASK_OPTIONS and looked up the same way as mask types.
     */
    private static HashMap<String, String> maskOptionIdsMap = new HashMap<String, String>();

    /**
     * Maps a mask type id to the comma-joined ids of the mask options allowed for it, built from
     * XS_MT_MO_MAP. It is used to reject a rule whose option does not belong to its type.
     */
    private static HashMap<String, String> MTMOMap = new HashMap<String, String>();

    /**
     * Serializes imports, since the lookup maps above are shared by all instances.
     */
    private static final ReentrantLock importLock = new ReentrantLock();

    public SecureImportMetaData() {
        super();
    }

    /**
     * Imports the workbook in file as the complete masking metadata of productFamilyVersionId. The
     * version's existing rows are deleted first, in the same uncommitted transaction, so a failed
     * import leaves the old data in place while a successful one leaves what the sheet describes.
     * The version's applications must already exist in AM_META_APPLICATIONS, and their tables and
     * columns in the AM_META tables, since every name in the sheet is resolved against them. The
     * method throws on the first invalid row, with a one-based row number in the message.
     */
    public void loadMetaData(File file, long productFamilyVersionId) throws Exception {
        // Fetched before the lock and the try block, so a failure here propagates without the
        // rollback, unlock or close steps below.
        amConn = DatabaseConnection.getAmHomeConn();
        Connection xConn = null;
        InputStream myxls = null;
        // Locked before entering try, so the finally block's unlock only runs when this thread
        // holds the lock. The lock covers everything from clearing the static maps to the commit.
        importLock.lock();
        try {
            xConn = amConn.getConnection();
            // With autocommit off, the delete block, all inserts and the final commit form one
            // transaction. The catch block's rollback therefore undoes the deletes too when the
            // sheet turns out invalid.
            xConn.setAutoCommit(false);
            // Both date strings are formatted once per import, so every dated row inserted in this
            // run carries the same creation and update text, with no time of day.
            String createdDate = getStringDate(new Date());
            // The creator and updater ids are fixed at -1 for every row this import stamps.
            int createdBy = -1;
            String lastUpdatedDate = getStringDate(new Date());
            int updatedBy = -1;
            ResultSet rs = null;
            PreparedStatement pstmt = null;
            String sql = null;

            // Cleared under the lock so that lookups and per-entity table sets from a previous
            // import cannot leak into this one.
            entityTablesMap.clear();
            maskTypeIdsMap.clear();
            maskOptionIdsMap.clear();
            MTMOMap.clear();

            //Adding mask types key pairs..........
            log("mask Type key pairs");
            // Loads every mask type; each rule row's mask type cell is later matched against these
            // names.
            sql = "select MASK_TYPE_ID, MASK_TYPE_NAME from XS_MASK_TYPES";
            pstmt = xConn.prepareStatement(sql);
            rs = pstmt.executeQuery(sql);
            while (rs.next()) {
                String maskTypeId = "" + rs.getInt(1);
                String maskTypeName = rs.getString(2);
                // Two names differing only in case collapse to one key, and the row read later
                // wins.
                maskTypeIdsMap.put(maskTypeName.toUpperCase(), maskTypeId);
                log(maskTypeName.toUpperCase() + " -> " + maskTypeId);
            }

            //Adding mask options key pairs .........
            log("mask Option key pairs");
            // Options are keyed by their short description, which is what a rule row's mask option
            // cell must hold. They are upper-cased the same way as the type names.
            sql = "select MASK_OPTION_ID, MASK_OPTION_SHORT_DESC from XS_MASK_OPTIONS";
            pstmt = xConn.prepareStatement(sql);
            rs = pstmt.executeQuery(sql);
            while (rs.next()) {
                String maskOptionId = "" + rs.getInt(1);
                String maskOptionName = rs.getString(2);
                maskOptionIdsMap.put(maskOptionName.toUpperCase(), maskOptionId);
                log(maskOptionName.toUpperCase() + " -> " + maskOptionId);
            }

            log("mask type and mask option relations");
            sql = "select MASK_TYPE_ID, MASK_OPTION_ID from XS_MT_MO_MAP";
            pstmt = xConn.prepareStatement(sql);
            rs = pstmt.executeQuery(sql);

            while (rs.next()) {
                String maskTypeId = "" + rs.getInt(1);
                String maskOptionId = "" + rs.getInt(2);

                // Builds the allowed-option list per type by prepending. For example, rows (3, 10)
                // then (3, 11) leave "11,10" under key "3". The list is later split on commas, so
                // the order does not matter.
                if (MTMOMap.get(maskTypeId) == null) {
                    MTMOMap.put(maskTypeId, maskOptionId);
                } else {
                    String temp = MTMOMap.get(maskTypeId);
                    MTMOMap.put(maskTypeId, (maskOptionId + "," + temp));
                }
            }

            // deleting records with respect to the given product_family_version_id....
            StringBuilder deleteBuffer = new StringBuilder();
            // Assembled as one PL/SQL anonymous block, so that a single statement removes the
            // version's masking data. Every statement reaches its rows through
            // AM_META_APPLICATIONS filtered by the version id, descending through XS_ENTITIES,
            // XS_MASK_RULE_SETS and XS_MASK_RULES.
            deleteBuffer.append("BEGIN " + "\n");
            deleteBuffer.append("DELETE FROM XS_MASK_OPTION_PARAM_VALUES WHERE MASK_RULE_ID IN " + "\n");
            deleteBuffer.append("( " + "\n");
            deleteBuffer.append("    SELECT MASK_RULE_ID FROM XS_MASK_RULES WHERE MASK_RULE_SET_ID IN " + "\n");
            deleteBuffer.append("    ( " + "\n");
            deleteBuffer.append("        SELECT MASK_RULE_SET_ID FROM XS_MASK_RULE_SETS WHERE ENTITY_ID IN " + "\n");
            deleteBuffer.append("        ( " + "\n");
            deleteBuffer.append("            SELECT ENTITY_ID FROM XS_ENTITIES WHERE APPLICATION_ID IN " + "\n");
            deleteBuffer.append("            (" + "\n");
            deleteBuffer.append("                SELECT META_APPLICATION_ID FROM AM_META_APPLICATIONS WHERE PRODUCT_FAMILY_VERSION_ID " +
                                "\n");
            // The version id is a long, concatenated as its decimal text into each subquery.
            deleteBuffer.append("                = " + productFamilyVersionId + " " + "\n");
            deleteBuffer.append("            ) " + "\n");
            deleteBuffer.append("        ) " + "\n");
            deleteBuffer.append("    ) " + "\n");
            deleteBuffer.append("); " + "\n");

            deleteBuffer.append("DELETE FROM XS_MASK_CASCADES WHERE MASK_RULE_ID IN " + "\n");
            deleteBuffer.append("( " + "\n");
            deleteBuffer.append("    SELECT MASK_RULE_ID FROM XS_MASK_RULES WHERE MASK_RULE_SET_ID IN " + "\n");
            deleteBuffer.append("    ( " + "\n");
            deleteBuffer.append("        SELECT MASK_RULE_SET_ID FROM XS_MASK_RULE_SETS WHERE ENTITY_ID IN " + "\n");
            deleteBuffer.append("        ( " + "\n");
            deleteBuffer.append("            SELECT ENTITY_ID FROM XS_ENTITIES WHERE APPLICATION_ID IN " + "\n");
            deleteBuffer.append("            ( " + "\n");
            deleteBuffer.append("                SELECT META_APPLICATION_ID FROM AM_META_APPLICATIONS WHERE PRODUCT_FAMILY_VERSION_ID " +
                                "\n");
            deleteBuffer.append("                = " + productFamilyVersionId + " " + "\n");
            deleteBuffer.append("            ) " + "\n");
            deleteBuffer.append("        ) " + "\n");
            deleteBuffer.append("    ) " + "\n");
            deleteBuffer.append("); " + "\n");

            // Rules are deleted only after the parameter values and cascades. Those two statements
            // find their rows through XS_MASK_RULES, so deleting the rules first would leave them
            // matching nothing.
            deleteBuffer.append("DELETE FROM XS_MASK_RULES WHERE MASK_RULE_SET_ID IN " + "\n");
            deleteBuffer.append("( " + "\n");
            deleteBuffer.append("    SELECT MASK_RULE_SET_ID FROM XS_MASK_RULE_SETS WHERE ENTITY_ID IN " + "\n");
            deleteBuffer.append("    ( " + "\n");
            deleteBuffer.append("        SELECT ENTITY_ID FROM XS_ENTITIES WHERE APPLICATION_ID IN " + "\n");
            deleteBuffer.append("        ( " + "\n");
            deleteBuffer.append("            SELECT META_APPLICATION_ID FROM AM_META_APPLICATIONS WHERE PRODUCT_FAMILY_VERSION_ID " +
                                "\n");
            deleteBuffer.append("            = " + productFamilyVersionId + " " + "\n");
            deleteBuffer.append("        ) " + "\n");
            deleteBuffer.append("    ) " + "\n");
            deleteBuffer.append("); " + "\n");

            // Rule sets, then entity tables, then entities follow the same rule: each table is
            // deleted only after every statement whose subquery still reads it.
            deleteBuffer.append("DELETE FROM XS_MASK_RULE_SETS WHERE ENTITY_ID IN " + "\n");
            deleteBuffer.append("( " + "\n");
            deleteBuffer.append("    SELECT ENTITY_ID FROM XS_ENTITIES WHERE APPLICATION_ID IN " + "\n");
            deleteBuffer.append("    ( " + "\n");
            deleteBuffer.append("        SELECT META_APPLICATION_ID FROM AM_META_APPLICATIONS WHERE PRODUCT_FAMILY_VERSION_ID " +
                                "\n");
            deleteBuffer.append("        = " + productFamilyVersionId + " " + "\n");
            deleteBuffer.append("    ) " + "\n");
            deleteBuffer.append("); " + "\n");

            deleteBuffer.append("DELETE FROM XS_ENTITY_TABLES WHERE ENTITY_ID IN " + "\n");
            deleteBuffer.append("( " + "\n");
            deleteBuffer.append("    SELECT ENTITY_ID FROM XS_ENTITIES WHERE APPLICATION_ID IN " + "\n");
            deleteBuffer.append("    ( " + "\n");
            deleteBuffer.append("        SELECT META_APPLICATION_ID FROM AM_META_APPLICATIONS WHERE PRODUCT_FAMILY_VERSION_ID " +
                                "\n");
            deleteBuffer.append("        = " + productFamilyVersionId + " " + "\n");
            deleteBuffer.append("    ) " + "\n");
            deleteBuffer.append("); " + "\n");

            deleteBuffer.append("DELETE FROM XS_ENTITIES WHERE APPLICATION_ID IN " + "\n");
            deleteBuffer.append("( " + "\n");
            deleteBuffer.append("    SELECT META_APPLICATION_ID FROM AM_META_APPLICATIONS WHERE PRODUCT_FAMILY_VERSION_ID " +
                                "\n");
            deleteBuffer.append("    = " + productFamilyVersionId + " " + "\n");
            deleteBuffer.append("); " + "\n");
            deleteBuffer.append("END;");
            // The full block is echoed to standard output before it runs.
            System.out.println(deleteBuffer.toString());
            pstmt = xConn.prepareStatement(deleteBuffer.toString());
            // The block runs inside the open transaction; nothing it deletes becomes permanent
            // until the END marker's commit.
            pstmt.executeQuery(deleteBuffer.toString());

            //Excel sheet starts from here............ 

            myxls = new FileInputStream(file.getAbsolutePath());
            HSSFWorkbook wb = new HSSFWorkbook(myxls);
            // Only the first sheet is read. HSSF reads the binary .xls format, not .xlsx.
            HSSFSheet sheet = wb.getSheetAt(0);

            HSSFRow row;
            HSSFCell cell;

            // i is the zero-based index of the row being examined in the outer scan. The
            // application block below moves it forward itself, past the rows that block consumed.
            int i = 0;

            // Scans rows in order, looking for three markers in column 0: HEADER START,
            // APPLICATION START and END. The loop leaves only through END, which commits, or
            // through an exception.
            while (true) {
                // Running past the last row without meeting END fails the whole import. A sheet
                // must close with an END row even when every application block is complete.
                if (i > sheet.getLastRowNum()) {
                    throw new Exception("END marker not found in the Excel sheet");
                }
                row = sheet.getRow(i);

                log("row = " + row + " i = " + i);

                // Missing rows and rows with no first cell are skipped silently, so blank spacer
                // rows can sit between blocks.
                if (row != null && row.getCell((short) 0) != null) {
                    cell = row.getCell((short) 0);

                    // Marker comparisons in this outer scan are exact: they are not trimmed and
                    // are case-sensitive, unlike the MASK RULE, CASCADE and APPLICATION END checks
                    // inside the application block.
                    if ("HEADER START".equals(cell.getRichStringCellValue().toString())) {
                        // Together with the i++ at the end of the loop, this skips 13 rows. A
                        // HEADER START at index 0 makes index 13 the next row examined, and
                        // anything inside those rows, markers included, is ignored.
                        i = i + 12;
                        log("Inside header start");
                    }

                    // An application block has a fixed layout in column 1 of the rows after the
                    // marker. Row i+1 holds the application name, i+2 the entity name, i+3 the
                    // entity description, i+4 the comma-separated entity tables, i+5 the rule set
                    // name and i+6 the rule set description. Rule and cascade rows start at i+7
                    // and run until an APPLICATION END row.
                    if ("APPLICATION START".equals(cell.getRichStringCellValue().toString())) {
                        String applicationName = null;

                        // The nested checks give a distinct error for a missing row, a missing
                        // cell and a blank name. The reported row, i+2, is the one-based number of
                        // row index i+1.
                        if (sheet.getRow(i + 1) != null) {
                            if (sheet.getRow(i + 1).getCell((short) 1) != null) {
                                if (sheet.getRow(i + 1).getCell((short) 1).getRichStringCellValue() != null &&
                                    !"".equals(sheet.getRow(i + 1).getCell((short) 1).getRichStringCellValue().toString().trim())) {

                                    applicationName = sheet.getRow(i + 1).getCell((short) 1).getRichStringCellValue().toString().trim();

                                    log(applicationName);

                                    // The code is the text before the first hyphen, so
                                    // "ABC-Sample" gives "ABC". A name with no hyphen makes
                                    // indexOf return -1 and substring throw, which rolls the
                                    // import back.
                                    String appCode = applicationName.substring(0, applicationName.indexOf("-"));
                                    log(appCode);

                                    //To fetch the meta application id 
                                    Integer metaApplicationId = null;
                                    // The application is looked up by code within this product
                                    // family version only, so the same code under another version
                                    // is never picked.
                                    sql =
                                            "select * from am_meta_applications where meta_application_name=?" +
                                            " and product_family_version_id=" + productFamilyVersionId;
                                    pstmt = xConn.prepareStatement(sql);
                                    pstmt.setString(1, appCode);
                                    rs = pstmt.executeQuery();
                                    if (rs.next()) {
                                        // The first column of the selected row is taken as the
                                        // application id.
                                        metaApplicationId = new Integer(rs.getInt(1));
                                        log("meta_application_id: " + metaApplicationId.intValue());

                                        //Here adding the entity of the corresponding meta application id....    

                                        String entityName = sheet.getRow(i + 2).getCell((short) 1).getRichStringCellValue().toString();
                                        String entityDescription =
                                            sheet.getRow(i + 3).getCell((short) 1).getRichStringCellValue().toString();

                                        // Looks up the entity by name within this application.
                                        // Since the delete block cleared this version's entities,
                                        // a match can only be an entity inserted earlier in this
                                        // import, whose table set was created then.
                                        sql =
                                                "select entity_id from XS_ENTITIES where ENTITY_NAME=? and application_id=" +
                                                metaApplicationId;
                                        pstmt = xConn.prepareStatement(sql);
                                        pstmt.setString(1, entityName);
                                        rs = pstmt.executeQuery();
                                        Integer entityId = null;
                                        if (rs.next()) {
                                            entityId = new Integer(rs.getInt(1));
                                        }
                                        rs.close();
                                        pstmt.close();

                                        // A new entity takes its id from the XS_ENTITIES_S
                                        // sequence, and the same id keys its new table set below.
                                        if (entityId == null) {
                                            sql = "select XS_ENTITIES_S.nextval from dual";
                                            pstmt = xConn.prepareStatement(sql);
                                            rs = pstmt.executeQuery(sql);
                                            if (rs.next()) {
                                                int entitySequenceValue = rs.getInt(1);
                                                entityId = new Integer(entitySequenceValue);
                                            }

                                            // The name and description are bound as parameters,
                                            // while the ids and date text are concatenated in. The
                                            // stored name is trimmed.
                                            sql =
                                                    "INSERT INTO XS_ENTITIES (ENTITY_ID, ENTITY_NAME, ENTITY_DESC," +
                                                    "CREATION_DATE, CREATED_BY_AMUID, LAST_UPDATE_DATE," +
                                                    "LAST_UPDATE_BY_AMUID, APPLICATION_ID) VALUES (" + entityId.intValue() + " ," +
                                                    "? ," + "? ," + "'" + createdDate +
                                                    "' ," + createdBy + " ," + "'" + lastUpdatedDate + "' ," + updatedBy + " ," +
                                                    metaApplicationId.intValue() + " ) ";
                                            pstmt = xConn.prepareStatement(sql);
                                            pstmt.setString(1, entityName.trim());
                                            pstmt.setString(2, entityDescription);
                                            pstmt.executeUpdate();

                                            // The empty set is created only for a newly inserted
                                            // entity. The table handling below reads it for every
                                            // entity, so both places must build the key the same
                                            // way.
                                            entityTablesMap.put("" + entityId.intValue(), new HashMap<String, String>());
                                        }

                                        //Entity Tables
                                        String entityTables = sheet.getRow(i + 4).getCell((short) 1).getRichStringCellValue().toString();
                                        log(entityTables);
                                        if (entityTables != null && !"".equals(entityTables)) {
                                            // Drops a single trailing comma, so "EMP,DEPT," is
                                            // handled like "EMP,DEPT".
                                            if (entityTables.lastIndexOf(",") == (entityTables.length() - 1)) {
                                                entityTables = entityTables.substring(0, entityTables.lastIndexOf(","));
                                            }
                                            // Stays true only when the loop below never runs,
                                            // meaning the list has no comma after position 0. In
                                            // that case the block after the loop inserts the lone
                                            // name.
                                            boolean hasOneTable = true;

                                            // Peels off one name per pass. For "EMP,DEPT,SAL",
                                            // pass one inserts EMP and leaves "DEPT,SAL". Pass two
                                            // inserts DEPT and leaves "SAL"; because no comma
                                            // remains, the check at the end of this block inserts
                                            // SAL in the same pass. Names are not trimmed, so a
                                            // space after a comma becomes part of the next name.
                                            while (entityTables.indexOf(",") > 0) {
                                                hasOneTable = false;
                                                String eTable = entityTables.substring(0, entityTables.indexOf(","));
                                                entityTables = entityTables.substring(entityTables.indexOf(",") + 1);

                                                log(eTable);
                                                log(entityTables);

                                                // The set check skips a name already added to this
                                                // entity. A name repeated in the list, or in a later
                                                // block for the same entity, is therefore inserted
                                                // only once.
                                                HashMap<String, String> tablesMap = entityTablesMap.get("" + entityId.intValue());
                                                if (tablesMap.get(eTable) == null) {
                                                    log("---metaApplicationId" + metaApplicationId);

                                                    // Resolves the name to a meta table id, restricted
                                                    // to tables linked to this application. A name not
                                                    // linked to it stops the import.
                                                    sql =
                                                            "SELECT  amt.META_TABLE_ID META_TABLE_ID  FROM Am_meta_tables amt,AM_META_APPLICATION_TABLES amat where amt.META_TABLE_NAME=?" +
                                                            " and amat.META_TABLE_ID  = amt.META_TABLE_ID and amat.META_APPLICATION_ID = " +
                                                            metaApplicationId;

                                                    pstmt = xConn.prepareStatement(sql);
                                                    pstmt.setString(1, eTable);
                                                    rs = pstmt.executeQuery();
                                                    int metaTableId = 0;

                                                    if (rs.next()) {
                                                        metaTableId = rs.getInt(1);
                                                    } else {
                                                        // i+5 is the one-based number of the entity tables
                                                        // row at index i+4.
                                                        throw new Exception("Meta Table Id is not found for meta table name: " + eTable +
                                                                            " at row number " + (i + 5) + " and cell number 2");
                                                    }
                                                    // The entity table row reuses the meta table id as
                                                    // its ENTITY_TABLE_ID. That is why rule and cascade
                                                    // rows can store the id they read back from
                                                    // XS_ENTITY_TABLES as their META_TABLE_ID.
                                                    sql =
                                                            "INSERT INTO XS_ENTITY_TABLES (ENTITY_TABLE_ID, TABLE_NAME, ENTITY_ID," +
                                                            "CREATION_DATE, CREATED_BY_AMUID, LAST_UPDATE_DATE," +
                                                            "LAST_UPDATE_BY_AMUID) VALUES (" + metaTableId + " ," + "? ," +
                                                            entityId.intValue() + " ," + "'" + createdDate + "' ," + createdBy + " ," +
                                                            "'" + lastUpdatedDate + "' ," + updatedBy + " )";
                                                    pstmt = xConn.prepareStatement(sql);
                                                    pstmt.setString(1, eTable);
                                                    pstmt.executeUpdate();

                                                    tablesMap.put(eTable, eTable);
                                                }

                                                // Handles the last name of a multi-name list, which
                                                // is the text that remains once no comma is left.
                                                if (entityTables.indexOf(",") < 0 && tablesMap.get(entityTables) == null) {
                                                    sql =
                                                            "SELECT  amt.META_TABLE_ID META_TABLE_ID  FROM Am_meta_tables amt,AM_META_APPLICATION_TABLES amat where amt.META_TABLE_NAME=?" +
                                                            " and amat.META_TABLE_ID  = amt.META_TABLE_ID and amat.META_APPLICATION_ID = " +
                                                            metaApplicationId;
                                                    pstmt = xConn.prepareStatement(sql);
                                                    pstmt.setString(1, entityTables);
                                                    rs = pstmt.executeQuery();
                                                    int metaTableId = 0;
                                                    if (rs.next()) {
                                                        metaTableId = rs.getInt(1);
                                                    } else {
                                                        throw new Exception("Meta Table Id is not found for meta table name: " +
                                                                            entityTables + " at row number " + (i + 5) +
                                                                            " and cell number 2");
                                                    }
                                                    sql =
                                                            "INSERT INTO XS_ENTITY_TABLES (ENTITY_TABLE_ID, TABLE_NAME, ENTITY_ID," +
                                                            "CREATION_DATE, CREATED_BY_AMUID, LAST_UPDATE_DATE," +
                                                            "LAST_UPDATE_BY_AMUID) VALUES (" + metaTableId + " ," + "?" +
                                                            " ," + entityId.intValue() + " ," + "'" + createdDate + "' ," + createdBy +
                                                            " ," + "'" + lastUpdatedDate + "' ," + updatedBy + " )";
                                                    pstmt = xConn.prepareStatement(sql);
                                                    pstmt.setString(1, entityTables);
                                                    pstmt.executeUpdate();
                                                    tablesMap.put(entityTables, entityTables);
                                                }
                                            }
                                            // Single-name list: the loop never ran, so the whole
                                            // cell text is the table name.
                                            if (hasOneTable) {
                                                HashMap<String, String> tablesMap = entityTablesMap.get("" + entityId.intValue());
                                                if (tablesMap.get(entityTables) == null) {
                                                    log("---metaApplicationId" + metaApplicationId);

                                                    sql =
                                                            "SELECT  amt.META_TABLE_ID META_TABLE_ID  FROM Am_meta_tables amt,AM_META_APPLICATION_TABLES amat where amt.META_TABLE_NAME=?" +
                                                            " and amat.META_TABLE_ID  = amt.META_TABLE_ID and amat.META_APPLICATION_ID = " +
                                                            metaApplicationId;

                                                    pstmt = xConn.prepareStatement(sql);
                                                    pstmt.setString(1, entityTables);
                                                    rs = pstmt.executeQuery();
                                                    int metaTableId = 0;

                                                    if (rs.next()) {
                                                        metaTableId = rs.getInt(1);
                                                    } else {
                                                        throw new Exception("Meta Table Id is not found for meta table name: " +
                                                                            entityTables + " at row number " + (i + 5) +
                                                                            " and cell number 2");
                                                    }
                                                    sql =
                                                            "INSERT INTO XS_ENTITY_TABLES (ENTITY_TABLE_ID, TABLE_NAME, ENTITY_ID," +
                                                            "CREATION_DATE, CREATED_BY_AMUID, LAST_UPDATE_DATE," +
                                                            "LAST_UPDATE_BY_AMUID) VALUES (" + metaTableId + " ," + "?" +
                                                            " ," + entityId.intValue() + " ," + "'" + createdDate + "' ," + createdBy +
                                                            " ," + "'" + lastUpdatedDate + "' ," + updatedBy + " )";
                                                    pstmt = xConn.prepareStatement(sql);
                                                    pstmt.setString(1, entityTables);
                                                    pstmt.executeUpdate();
                                                    tablesMap.put(entityTables, entityTables);
                                                }
                                            }
                                        }

                                        //Adding the MaskRuleSet to the entity............                              

                                        String ruleSetName = sheet.getRow(i + 5).getCell((short) 1).getRichStringCellValue().toString();
                                        String ruleSetDescription =
                                            sheet.getRow(i + 6).getCell((short) 1).getRichStringCellValue().toString();

                                        // A rule set with the same name under this entity is
                                        // reused instead of inserted. Two application blocks
                                        // naming the same entity and rule set therefore add their
                                        // rules to one set.
                                        sql =
                                                "select MASK_RULE_SET_ID from XS_MASK_RULE_SETS where MASK_RULE_SET_NAME=?" +
                                                " and entity_id=" + entityId.intValue();
                                        pstmt = xConn.prepareStatement(sql);
                                        pstmt.setString(1, ruleSetName);
                                        rs = pstmt.executeQuery();

                                        Integer maskRuleSetId = null;
                                        if (rs.next()) {
                                            maskRuleSetId = new Integer(rs.getInt(1));
                                        }

                                        if (maskRuleSetId == null) {
                                            // A new rule set gets its id from the
                                            // XS_MASK_RULE_SETS_S sequence.
                                            sql = "select XS_MASK_RULE_SETS_S.nextval from dual";
                                            pstmt = xConn.prepareStatement(sql);
                                            rs = pstmt.executeQuery(sql);
                                            if (rs.next()) {
                                                int ruleSetSequenceValue = rs.getInt(1);
                                                maskRuleSetId = new Integer(ruleSetSequenceValue);
                                            }
                                            pstmt.close();
                                            rs.close();
                                            sql =
                                                    "INSERT INTO XS_MASK_RULE_SETS (MASK_RULE_SET_ID, MASK_RULE_SET_NAME, MASK_RULE_SET_DESC," +
                                                    " CREATION_DATE, CREATED_BY_AMUID, LAST_UPDATE_DATE," +
                                                    " LAST_UPDATE_BY_AMUID, ENTITY_ID) VALUES (" + maskRuleSetId.intValue() + " ," +
                                                    "? ," + "? ," + "'" + createdDate +
                                                    "' ," + createdBy + " ," + "'" + lastUpdatedDate + "' ," + updatedBy + " ," +
                                                    entityId.intValue() + ")";
                                            pstmt = xConn.prepareStatement(sql);
                                            pstmt.setString(1, ruleSetName);
                                            pstmt.setString(2, ruleSetDescription);
                                            pstmt.executeUpdate();
                                        }

                                        //Here starts the Mask Rules Block for the Mask Rule Set
                                        i = i + 7;
                                        int j = i;

                                        // Holds the id of the most recent MASK RULE row. Cascade
                                        // rows attach to it, so a CASCADE row must come after a
                                        // rule in the same block.
                                        Integer maskRuleId = null;

                                        // Walks the rule rows. A MASK RULE row inserts a rule with
                                        // its parameter values, a run of CASCADE rows is consumed
                                        // at once by the inner cascade loop, and APPLICATION END
                                        // ends the block. Rows with any other first-cell text are
                                        // ignored.
                                        while (true) {
                                            log("j is : " + j);
                                            // Reaching past the last row means the block was never
                                            // closed, which fails the import.
                                            if (j > sheet.getLastRowNum()) {
                                                throw new Exception("APPLICATION END marker not found in the Excel sheet");
                                            }
                                            HSSFRow ruleRow = sheet.getRow(j);

                                            // Missing rows are skipped, so blank lines can
                                            // separate rules.
                                            if (ruleRow != null) {
                                                HSSFCell ruleCell = ruleRow.getCell((short) 0);
                                                log("******  " + ruleCell.getRichStringCellValue().toString());

                                                // A rule row holds, by column index: 1 order number,
                                                // 2 rule name, 3 description, 4 table, 5 column, 6
                                                // optional row qualifier, 7 mask type, 8 mask
                                                // option, and 9 to 13 the option parameter values.
                                                if ("MASK RULE".equals(ruleCell.getRichStringCellValue().toString().trim())) {
                                                    // The order number is read as a numeric cell and
                                                    // turned into Java's double text, so 1 becomes
                                                    // "1.0". That text is spliced into the insert as the
                                                    // MASK_RULE_ORDER_NUM value.
                                                    String ruleOrderNumber = "" + ruleRow.getCell((short) 1).getNumericCellValue();
                                                    String ruleName = "" + ruleRow.getCell((short) 2).getRichStringCellValue().toString();
                                                    log("rule Name...." + ruleName);
                                                    String ruleDescription =
                                                        ruleRow.getCell((short) 3).getRichStringCellValue().toString();

                                                    String tableName = ruleRow.getCell((short) 4).getRichStringCellValue().toString();
                                                    // Reads back the entity table id of the rule's
                                                    // table, which equals its meta table id. If the
                                                    // table is not among the entity's tables,
                                                    // ruleTableId stays null and the set check below
                                                    // rejects the row.
                                                    sql =
                                                            "select ENTITY_TABLE_ID from XS_ENTITY_TABLES where TABLE_NAME=?" +
                                                            " and entity_id=" + entityId.intValue();

                                                    System.out.println("Table Name: " + tableName);
                                                    pstmt = prepare(xConn, pstmt, sql);
                                                    pstmt.setString(1, tableName);
                                                    rs = pstmt.executeQuery();
                                                    Integer ruleTableId = null;

                                                    if (rs.next()) {
                                                        ruleTableId = new Integer(rs.getInt(1));
                                                        System.out.println("rule table id" + ruleTableId.intValue());
                                                    }

                                                    System.out.println(ruleTableId);
                                                    String columnName = ruleRow.getCell((short) 5).getRichStringCellValue().toString();

                                                    System.out.println("Column Name: " + columnName);

                                                    String metaTableID = null;
                                                    // Resolving the name again through the application's
                                                    // linked tables gives the id that the column lookup
                                                    // filters on. It also rejects a table not linked to
                                                    // this application.
                                                    sql =
                                                            "SELECT  amt.META_TABLE_ID META_TABLE_ID  FROM Am_meta_tables amt,AM_META_APPLICATION_TABLES amat where amt.META_TABLE_NAME=?" +
                                                            " and amat.META_TABLE_ID  = amt.META_TABLE_ID and amat.META_APPLICATION_ID = " +
                                                            metaApplicationId;

                                                    pstmt = prepare(xConn, pstmt, sql);
                                                    pstmt.setString(1, tableName);
                                                    rs = pstmt.executeQuery();
                                                    if (rs.next()) {
                                                        metaTableID = "" + rs.getInt(1);
                                                    } else {
                                                        throw new Exception("Table name \"" + tableName +
                                                                            "\" not found -->Excel sheet row number : " + (j + 1) +
                                                                            " and cell number: 5");
                                                    }


                                                    HashMap<String, String> tablesMap = entityTablesMap.get("" + entityId.intValue());
                                                    // A rule may only target a table listed in the
                                                    // entity tables row of this block, or of an earlier
                                                    // block for the same entity.
                                                    if (tablesMap.get(tableName) == null) {
                                                        throw new Exception("You have to insert this table into the entity first. Please add the table \"" +
                                                                            tableName +
                                                                            "\" to Entity Tables  --> Excel sheet row number : " +
                                                                            (j + 1) + " and cell number: 5");
                                                    }

                                                    // The column name must exist in AM_META_COLUMNS
                                                    // under that table. If several rows match, the loop
                                                    // keeps the last id it reads.
                                                    sql =
                                                            "select META_COLUMN_ID FROM AM_META_COLUMNS where META_COLUMN_NAME=?" +
                                                            " and META_TABLE_ID=" + metaTableID;

                                                    pstmt = prepare(xConn, pstmt, sql);
                                                    pstmt.setString(1, columnName);
                                                    rs = pstmt.executeQuery();

                                                    Integer ruleColumnId = null;
                                                    while (rs.next()) {
                                                        ruleColumnId = new Integer(rs.getInt(1));
                                                    }
                                                    if (ruleColumnId == null) {
                                                        throw new Exception("Column Name given does not belong to the table " +
                                                                            tableName + " -->Excel sheet row number :" + (j + 1) +
                                                                            " and cell number: 5");
                                                    }
                                                    System.out.println("rule column id" + ruleColumnId.intValue());


                                                    // The row qualifier is optional: an absent cell
                                                    // gives an empty string, which is bound as the
                                                    // ROW_QUALIFIER value.
                                                    String rowQualifier =
                                                        (ruleRow.getCell((short) 6) != null ? ruleRow.getCell((short) 6).getRichStringCellValue().toString() :
                                                         "");

                                                    String maskType = ruleRow.getCell((short) 7).getRichStringCellValue().toString();
                                                    // Trimmed and upper-cased to match the keys built at
                                                    // the start, so " abc " and "ABC" resolve to the
                                                    // same type id.
                                                    String maskTypeId = maskTypeIdsMap.get(maskType.trim().toUpperCase());
                                                    if (maskTypeId == null || "".equals(maskTypeId)) {
                                                        throw new Exception("Mask Type \"" + maskType +
                                                                            "\" not found in the master values. Please enter valid mask type at row " +
                                                                            (j + 1) + " and cell number 9");
                                                    }

                                                    String maskOption =
                                                        ruleRow.getCell((short) 8).getRichStringCellValue().toString();
                                                    String maskOptionId = maskOptionIdsMap.get(maskOption.trim().toUpperCase());
                                                    if (maskOptionId == null || "".equals(maskOptionId)) {
                                                        throw new Exception("Mask Option \"" + maskOption +
                                                                            "\" not found in the master values. Please enter valid mask option at row " +
                                                                            (j + 1) + " and cell number 10");
                                                    }

                                                    // Checks the option against the comma-joined list
                                                    // for the type. With "11,10" stored for type 3,
                                                    // option id 10 matches on the second token. A type
                                                    // with no mapping rows yields an empty list, and
                                                    // every option then fails.
                                                    String maskOptions = (MTMOMap.get(maskTypeId) != null ? MTMOMap.get(maskTypeId) : "");
                                                    StringTokenizer token = new StringTokenizer(maskOptions, ",");
                                                    boolean matched = false;

                                                    while (token.hasMoreElements()) {
                                                        String maskOptionIdTemp = (String) token.nextElement();
                                                        if (maskOptionId.equals(maskOptionIdTemp)) {
                                                            matched = true;
                                                        }
                                                    }

                                                    if (!matched) {
                                                        throw new Exception("Mask Option \"" + maskOption +
                                                                            "\" does not belong to the Mask Type \"" + maskType +
                                                                            "\" row " + (j + 1) + " and cell number 10");
                                                    }

                                                    log("mask option id : " + maskOptionId);

                                                    // The rule id comes from the XS_MASK_RULES_S
                                                    // sequence. It is kept in maskRuleId for the
                                                    // parameter and cascade rows that follow.
                                                    sql = "select XS_MASK_RULES_S.nextval from dual";
                                                    pstmt = prepare(xConn, pstmt, sql);
                                                    rs = pstmt.executeQuery(sql);
                                                    if (rs.next()) {
                                                        int ruleSetSequenceValue = rs.getInt(1);
                                                        maskRuleId = new Integer(ruleSetSequenceValue);
                                                    }

                                                    // The name, description and qualifier are bound,
                                                    // while the ids, order number and dates are spliced
                                                    // in. COL_IS_UNIQUE is written as 'N' for every rule
                                                    // this import creates.
                                                    sql =
                                                            "INSERT INTO XS_MASK_RULES (MASK_RULE_ID, MASK_RULE_NAME, MASK_RULE_DESC,ROW_QUALIFIER, COL_IS_UNIQUE," +
                                                            " CREATION_DATE," +
                                                            "CREATED_BY_AMUID, LAST_UPDATE_DATE," +
                                                            " LAST_UPDATE_BY_AMUID,MASK_OPTION_ID, " +
                                                            "MASK_TYPE_ID, MASK_RULE_SET_ID, META_TABLE_ID, " +
                                                            "META_COLUMN_ID, MASK_RULE_ORDER_NUM) VALUES (" + maskRuleId.intValue() +
                                                            " ," + "? ," + "? ," +
                                                            "?," +
                                                            "'N'," + "'" + createdDate + "' ," + createdBy + " ," + "'" +
                                                            lastUpdatedDate + "' ," + updatedBy + "  , " + maskOptionId + "," +
                                                            maskTypeId + " ," + maskRuleSetId + " ," + ruleTableId + "," + ruleColumnId +
                                                            "," + ruleOrderNumber + " )";

                                                    pstmt = prepare(xConn, pstmt, sql);
                                                    pstmt.setString(1, ruleName);
                                                    pstmt.setString(2, ruleDescription);
                                                    pstmt.setString(3, rowQualifier);
                                                    pstmt.executeUpdate();

                                                    //Option Param Values Block starts here....                         
                                                    pstmt = prepare(xConn, pstmt, SQLConstants.GET_MASK_OPTION_PARAM_IDS);
                                                    pstmt.setInt(1, Integer.parseInt(maskOptionId));
                                                    rs = pstmt.executeQuery();
                                                    ArrayList<Integer> maskOptionParamIds = new ArrayList<Integer>();
                                                    while (rs.next()) {
                                                        maskOptionParamIds.add(rs.getInt(1));
                                                    }
                                                    HSSFRichTextString paramValue1 = null;

                                                    // Cells 9 to 13 hold the values of the option's
                                                    // first to fifth parameter, in parameter id order;
                                                    // for example, values only in cells 9 and 11 go to
                                                    // the first and third parameter. A parameter whose
                                                    // cell is blank or absent gets an empty value below,
                                                    // as the studio keeps one for each parameter.
                                                    if (ruleRow.getCell((short) 9) != null) {
                                                        paramValue1 = ruleRow.getCell((short) 9).getRichStringCellValue();

                                                        if (paramValue1 != null && !"".equals(paramValue1.toString().trim())) {
                                                            sql =
                                                                    "INSERT INTO XS_MASK_OPTION_PARAM_VALUES (MASK_OPTION_PARAM_ID, PARAM_VALUE," +
                                                                    " MASK_RULE_ID) VALUES (? ," + "? ," +
                                                                    maskRuleId + " )";
                                                            pstmt = prepare(xConn, pstmt, sql);
                                                            pstmt.setInt(1, maskOptionParamIds.get(0));
                                                            pstmt.setString(2, paramValue1.toString());
                                                            pstmt.executeUpdate();
                                                        }
                                                    }

                                                    HSSFRichTextString paramValue2 = null;

                                                    if (ruleRow.getCell((short) 10) != null) {
                                                        paramValue2 = ruleRow.getCell((short) 10).getRichStringCellValue();

                                                        if (paramValue2 != null && !"".equals(paramValue2.toString().trim())) {
                                                            sql =
                                                                    "INSERT INTO XS_MASK_OPTION_PARAM_VALUES (MASK_OPTION_PARAM_ID, PARAM_VALUE," +
                                                                    " MASK_RULE_ID) VALUES (? ," + "? ," +
                                                                    maskRuleId + " )";
                                                            pstmt = prepare(xConn, pstmt, sql);
                                                            pstmt.setInt(1, maskOptionParamIds.get(1));
                                                            pstmt.setString(2, paramValue2.toString());
                                                            pstmt.executeUpdate();
                                                        }
                                                    }

                                                    HSSFRichTextString paramValue3 = null;

                                                    if (ruleRow.getCell((short) 11) != null) {
                                                        paramValue3 = ruleRow.getCell((short) 11).getRichStringCellValue();

                                                        if (paramValue3 != null && !"".equals(paramValue3.toString().trim())) {
                                                            sql =
                                                                    "INSERT INTO XS_MASK_OPTION_PARAM_VALUES (MASK_OPTION_PARAM_ID, PARAM_VALUE," +
                                                                    " MASK_RULE_ID) VALUES (? ," + "? ," +
                                                                    maskRuleId + " )";
                                                            pstmt = prepare(xConn, pstmt, sql);
                                                            pstmt.setInt(1, maskOptionParamIds.get(2));
                                                            pstmt.setString(2, paramValue3.toString());
                                                            pstmt.executeUpdate();
                                                        }
                                                    }

                                                    HSSFRichTextString paramValue4 = null;

                                                    if (ruleRow.getCell((short) 12) != null) {
                                                        paramValue4 = ruleRow.getCell((short) 12).getRichStringCellValue();

                                                        if (paramValue4 != null && !"".equals(paramValue4.toString().trim())) {
                                                            sql =
                                                                    "INSERT INTO XS_MASK_OPTION_PARAM_VALUES (MASK_OPTION_PARAM_ID, PARAM_VALUE," +
                                                                    " MASK_RULE_ID) VALUES (? ," + "? ," +
                                                                    maskRuleId + " )";
                                                            pstmt = prepare(xConn, pstmt, sql);
                                                            pstmt.setInt(1, maskOptionParamIds.get(3));
                                                            pstmt.setString(2, paramValue4.toString());
                                                            pstmt.executeUpdate();
                                                        }
                                                    }

                                                    HSSFRichTextString paramValue5 = null;

                                                    if (ruleRow.getCell((short) 13) != null) {
                                                        paramValue5 = ruleRow.getCell((short) 13).getRichStringCellValue();

                                                        if (paramValue5 != null && !"".equals(paramValue5.toString().trim())) {
                                                            sql =
                                                                    "INSERT INTO XS_MASK_OPTION_PARAM_VALUES (MASK_OPTION_PARAM_ID, PARAM_VALUE," +
                                                                    " MASK_RULE_ID) VALUES (? ," + "? ," +
                                                                    maskRuleId + " )";
                                                            pstmt = prepare(xConn, pstmt, sql);
                                                            pstmt.setInt(1, maskOptionParamIds.get(4));
                                                            pstmt.setString(2, paramValue5.toString());
                                                            pstmt.executeUpdate();
                                                        }
                                                    }
                                                    // For each parameter index k, cell 9+k is checked
                                                    // again, and a row with no PARAM_VALUE is inserted
                                                    // where that cell is absent or blank. With three
                                                    // parameters and values only in cells 9 and 11,
                                                    // index 1 gets its row here, while indexes 0 and 2
                                                    // got valued rows above.
                                                    for (int k = 0; k < maskOptionParamIds.size(); k++) {
                                                        HSSFCell paramCell = ruleRow.getCell((short) (9 + k));
                                                        if (paramCell == null || "".equals(paramCell.getRichStringCellValue().toString().trim())) {
                                                            pstmt = prepare(xConn, pstmt, "INSERT INTO XS_MASK_OPTION_PARAM_VALUES (MASK_OPTION_PARAM_ID, MASK_RULE_ID) VALUES (?, ?)");
                                                            pstmt.setInt(1, maskOptionParamIds.get(k));
                                                            pstmt.setInt(2, maskRuleId.intValue());
                                                            pstmt.executeUpdate();
                                                        }
                                                    }
                                                    //**********************Option params end*********************                              
                                                }

                                                //Here starts the Mask Cascade Block for the Mask Rules

                                                if ("CASCADE".equals(ruleCell.getRichStringCellValue().toString().trim())) {
                                                    // The row before the first CASCADE row is read as
                                                    // the rule row, and its order number is only logged.
                                                    // The cascades themselves attach to maskRuleId.
                                                    HSSFRow ruleRowLatest = sheet.getRow(j - 1);
                                                    String ruleOrderNumber =
                                                        "" + ruleRowLatest.getCell((short) 1).getNumericCellValue();

                                                    log("rule order numberin cascade..." + ruleOrderNumber);

                                                    if (ruleOrderNumber != null) {
                                                        // m walks forward from the first CASCADE row,
                                                        // inserting one cascade per CASCADE row, until it
                                                        // reaches a MASK RULE or APPLICATION END row.
                                                        int m = j;
                                                        while (true) {
                                                            log("m is :" + m);
                                                            HSSFRow cascadeRow = sheet.getRow(m);
                                                            HSSFCell cascadeCell = cascadeRow.getCell((short) 0);

                                                            if ("CASCADE".equals(cascadeCell.getRichStringCellValue().toString().trim())) {
                                                                log("getting cascade data....");
                                                                // A cascade row holds, by column index: 1 cascade
                                                                // order, 2 table, 3 column, 4 join condition. The
                                                                // order becomes double text such as "2.0" in the
                                                                // insert.
                                                                String cascadeOrderNumber =
                                                                    "" + cascadeRow.getCell((short) 1).getNumericCellValue();

                                                                String cascadeTableName =
                                                                    "" + cascadeRow.getCell((short) 2).getRichStringCellValue().toString();
                                                                log("cascade table name" + cascadeTableName);
                                                                String cascadeColumnName =
                                                                    "" + cascadeRow.getCell((short) 3).getRichStringCellValue().toString();
                                                                String joinCondition =
                                                                    "" + cascadeRow.getCell((short) 4).getRichStringCellValue().toString();

                                                                // The id read back here is the cascade table's meta
                                                                // table id. If the table is not among the entity's
                                                                // tables, the set check below stops the import.
                                                                sql =
                                                                        "select ENTITY_TABLE_ID from XS_ENTITY_TABLES where TABLE_NAME=?" +
                                                                        " and entity_id=" + entityId.intValue();


                                                                pstmt = prepare(xConn, pstmt, sql);
                                                                pstmt.setString(1, cascadeTableName);
                                                                rs = pstmt.executeQuery();
                                                                Integer cascadeTableId = null;

                                                                if (rs.next()) {
                                                                    cascadeTableId = new Integer(rs.getInt(1));
                                                                    System.out.println("rule table id" + cascadeTableId.intValue());
                                                                }

                                                                String metaTableID = null;
                                                                sql =
                                                                        "SELECT  amt.META_TABLE_ID META_TABLE_ID  FROM Am_meta_tables amt,AM_META_APPLICATION_TABLES amat where amt.META_TABLE_NAME=?" +
                                                                        " and amat.META_TABLE_ID  = amt.META_TABLE_ID and amat.META_APPLICATION_ID = " +
                                                                        metaApplicationId;

                                                                pstmt = prepare(xConn, pstmt, sql);
                                                                pstmt.setString(1, cascadeTableName);
                                                                rs = pstmt.executeQuery();
                                                                if (rs.next()) {
                                                                    metaTableID = "" + rs.getInt(1);
                                                                } else {
                                                                    throw new Exception("Table name \"" + cascadeTableName +
                                                                                        "\" is not found -->Excel sheet row number : " +
                                                                                        (m + 1) + " and cell number: 3");
                                                                }

                                                                HashMap<String, String> tablesMap =
                                                                    entityTablesMap.get("" + entityId.intValue());

                                                                if (tablesMap.get(cascadeTableName) == null) {
                                                                    throw new Exception("You have to insert this table into the entity first. Please add the table \"" +
                                                                                        cascadeTableName +
                                                                                        "\" to Entity Tables  --> Excel sheet row number : " +
                                                                                        (m + 1) + " and cell number: 3");
                                                                }

                                                                sql =
                                                                        "select META_COLUMN_ID FROM AM_META_COLUMNS where META_COLUMN_NAME=?" +
                                                                        " and META_TABLE_ID=" + metaTableID;
                                                                pstmt = prepare(xConn, pstmt, sql);
                                                                pstmt.setString(1, cascadeColumnName);
                                                                rs = pstmt.executeQuery();
                                                                Integer cascadeColumnId = null;
                                                                if (rs.next()) {
                                                                    cascadeColumnId = new Integer(rs.getInt(1));
                                                                }
                                                                // A blank column name is allowed and leaves
                                                                // cascadeColumnId null, which is written into the
                                                                // insert as the literal null. A non-blank name that
                                                                // is not a column of the table stops the import.
                                                                if (cascadeColumnId == null && !"".equals(cascadeColumnName.trim())) {
                                                                    throw new Exception("Column Name given does not belong to the table " +
                                                                                        cascadeTableName + " -->Excel sheet row number :" +
                                                                                        (m + 1) + " and cell number: 4");
                                                                }

                                                                // MASK_CASCADE_ID comes from XS_MASK_CASCADES_S
                                                                // inside the insert itself. IS_DATABASE_CASCADE is
                                                                // 'N' for every cascade this import writes.
                                                                sql =
                                                                        "INSERT INTO XS_MASK_CASCADES (MASK_CASCADE_ID,MASK_RULE_ID, META_TABLE_ID, META_COLUMN_ID," +
                                                                        "JOIN_CONDITION, CASCADE_ORDER, IS_DATABASE_CASCADE, CASCADE_TYPE)" +
                                                                        "VALUES (XS_MASK_CASCADES_S.nextval," + maskRuleId.intValue() + " ," +
                                                                        cascadeTableId + " ," +
                                                                        cascadeColumnId + " ," +
                                                                        "?," +
                                                                        cascadeOrderNumber + ",'N', ?)";

                                                                pstmt = prepare(xConn, pstmt, sql);
                                                                pstmt.setString(1, joinCondition);
                                                                // CASCADE_TYPE is 2 when the join condition is blank
                                                                // and 3 otherwise.
                                                                pstmt.setInt(2, "".equals(joinCondition.trim()) ? 2 : 3);
                                                                pstmt.executeUpdate();

                                                            }

                                                            // The stop check runs on every row m, including
                                                            // CASCADE rows, which never match it. Rows with any
                                                            // other text in column 0 are passed over.
                                                            if ("MASK RULE".equals(cascadeCell.getRichStringCellValue().toString().trim()) ||
                                                                "APPLICATION END".equals(cascadeCell.getRichStringCellValue().toString().trim())) {
                                                                // Setting j to m-1 lets the rule loop's j++ land on
                                                                // the stopping row, so a following MASK RULE or
                                                                // APPLICATION END is handled there. With cascades at
                                                                // rows 20 and 21 and the next rule at 22, j becomes
                                                                // 21 and then 22.
                                                                j = m - 1;
                                                                break;
                                                            }
                                                            m++;
                                                        }
                                                    } else {
                                                        throw new Exception("rule order number is null");
                                                    }
                                                }

                                                // Like the other markers, this one is compared
                                                // after trimming.
                                                if ("APPLICATION END".equals(ruleCell.getRichStringCellValue().toString().trim())) {
                                                    // Hands the position back so that the outer loop's
                                                    // i++ lands on the APPLICATION END row itself. Its
                                                    // text does not equal END, so the scan moves on to
                                                    // the next row.
                                                    i = j - 1;
                                                    break;
                                                }
                                            }

                                            // Advances to the next rule row; after a cascade run,
                                            // this is the row that stopped it.
                                            j++;
                                        }
                                        //******************Adding rules finished here*******************


                                    } else {
                                        // An application code missing from this version's
                                        // applications fails the import. The one-based row
                                        // reported is the row of the application name.
                                        throw new Exception("Meta Application Id not found for Application name: \"" + applicationName +
                                                            "\" at row " + (i + 2) + " and cell number 2");
                                    }

                                } else {
                                    throw new Exception("Application Name not found at row " + (i + 2) + " and cell number 2");
                                }

                            } else {
                                throw new Exception("Application Name details not found at row " + (i + 2) + " and cell number 2");
                            }

                        } else {
                            throw new Exception("Application Name details not found at row " + (i + 2));
                        }

                    }


                    // Only a cell whose text is exactly END commits and ends the scan. Rows inside
                    // an application block are read by the rule loop, so END has to come after the
                    // last APPLICATION END.
                    if ("END".equals(cell.getRichStringCellValue().toString())) {
                        xConn.commit();
                        break;
                    }
                }

                // Rows whose first cell matches no marker fall through to here and are passed
                // over.
                i++;
            }

        } catch (Exception e) {
            // xConn is null only if getConnection itself threw. Otherwise the rollback discards
            // the delete block and every insert of this run.
            if (xConn != null) {
                xConn.rollback();
            }
            // The stack trace is logged and the original exception is rethrown, so callers see the
            // same failure, including its message with the row number.
            MetaLogging.error(getClass(), AMException.getStackTrace(e));
            throw e;
        } finally {
            // The lock is released first, then the connection wrapper is closed. The workbook
            // stream is closed last, and an error while closing it is discarded.
            importLock.unlock();
            amConn.closeConnection();
            try {
                if (myxls != null) {
                    myxls.close();
                }
            } catch (Exception ee) {
            }
        }
    }

    /**
     * Formats the date as a two-digit day, an abbreviated month name and a four-digit year, with
     * no time; the month name follows the JVM's default locale. A new formatter is made per call,
     * so no SimpleDateFormat instance is shared between threads.
     */
    private static String getStringDate(java.util.Date date) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy");
        return dateFormat.format(date);
    }

    /**
     * Closes the previous statement, and with it its result set, before preparing the next one.
     */
    private static PreparedStatement prepare(Connection conn, PreparedStatement previous, String sql) throws SQLException {
        // Returns the new statement, which the caller stores back into its own variable. A null
        // previous is accepted for the first call.
        if (previous != null) {
            previous.close();
        }
        return conn.prepareStatement(sql);
    }


    /**
     * Sends progress messages to MetaLogging at debug level; the row and id traces in loadMetaData
     * go through here.
     */
    public void log(String pMessage) {
        MetaLogging.debug(pMessage);
    }


}
