/*
 * Persists ArcTable objects as rows of XA_TABLES and reloads a schema's tables from it. The
 * insert, update and delete SQL come from string hooks, each paired with a setter that binds the
 * ArcTable's fields to the placeholders in text order. Date columns take getDateKeyword() instead
 * of a placeholder, so the bound indices run behind the column positions. The select filters on
 * SCHEMA_ID, and load turns its rows into ArcTable children of the given ArcSchema.
 */
package com.vallaza.metastudio.dbobjects.arc;

import com.vallaza.metastudio.dbobjects.DbChangeableObject;
import com.vallaza.metastudio.model.Model;
import com.vallaza.metastudio.model.arc.ArcSchema;
import com.vallaza.metastudio.model.arc.ArcTable;
import com.vallaza.metastudio.util.MetaException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class ArcDbTable extends DbChangeableObject {

    public String getTableName() {
        return "XA_TABLES";
    }

    /**
     * TABLE_ID is also the key that the update and delete statements below match on.
     */
    protected String getIdentityColumnName() {
        return "TABLE_ID";
    }

    protected String getInsertColumnNames() {
        StringBuilder lstrStringBuf = new StringBuilder();
        lstrStringBuf.append(" SCHEMA_ID,            ");
        lstrStringBuf.append(" TABLE_NAME,           ");
        lstrStringBuf.append(" TABLE_DESC,           ");
        lstrStringBuf.append(" DERIVED_FROM_SYNONYM, ");
        lstrStringBuf.append(" SRC_SYNONYM_NAME,     ");
        lstrStringBuf.append(" DES_SYNONYM_NAME,     ");
        lstrStringBuf.append(" INITIAL_SIZE,         ");
        lstrStringBuf.append(" NEXT_SIZE,            ");
        lstrStringBuf.append(" ATTRIBUTE1,           ");
        lstrStringBuf.append(" CREATION_DATE,        ");
        lstrStringBuf.append(" CREATED_BY_AMUID,     ");
        lstrStringBuf.append(" LAST_UPDATE_DATE,     ");
        lstrStringBuf.append(" LAST_UPDATED_BY_AMUID ");
        return lstrStringBuf.toString();
    }// getInsertColumnNames

    /**
     * Thirteen columns but eleven placeholders, because the two date columns take the database
     * date keyword. Trace: SCHEMA_ID through ATTRIBUTE1 are 1 to 9, CREATION_DATE is the keyword,
     * CREATED_BY_AMUID is 10, LAST_UPDATE_DATE is the keyword, and LAST_UPDATED_BY_AMUID is 11.
     */
    protected String getInsertValues() {
        return " ?, ?, ?, ?, ?, ?, ?, ?, ?, " + getDateKeyword() + ", ?, " +
                getDateKeyword() + ", ? ";
    }

    protected void setCreateStmtParams(Object object,
                                       PreparedStatement stmt) throws SQLException {
        ArcTable lobjTable = (ArcTable) object;
        // Clearing first keeps values from an earlier use of the same statement out of this
        // insert.
        stmt.clearParameters();
        // The parent schema must already carry its ID, since the new row's SCHEMA_ID comes from
        // it; the int ID widens to long.
        stmt.setLong(1, lobjTable.getParentArcSchema().getIdAsInt());
        stmt.setString(2, lobjTable.getName());
        stmt.setString(3, lobjTable.getDescription());
        stmt.setString(4, lobjTable.getDerivedFromSynonym());
        stmt.setString(5, lobjTable.getSrcSynonymName());
        stmt.setString(6, lobjTable.getDesSynonymName());
        stmt.setString(7, lobjTable.getInitialSize());
        stmt.setString(8, lobjTable.getNextSize());
        stmt.setString(9, lobjTable.getAttribute1());

        // Creator and last updater are both the current model user, so a fresh row shows the same
        // user in both audit columns.
        stmt.setLong(10, Model.getUserId());
        stmt.setLong(11, Model.getUserId());
    }


    protected String getUpdateStmtSQLString() {
        StringBuilder stmtStringBuf = new StringBuilder();
        stmtStringBuf.append(" UPDATE XA_TABLES             ");
        stmtStringBuf.append(" SET                          ");
        stmtStringBuf.append("   SCHEMA_ID = ?,             ");
        stmtStringBuf.append("   TABLE_NAME = ?,            ");
        stmtStringBuf.append(" 	 TABLE_DESC = ?,            ");
        stmtStringBuf.append(" 	 DERIVED_FROM_SYNONYM = ?,  ");
        stmtStringBuf.append(" 	 SRC_SYNONYM_NAME = ?,      ");
        stmtStringBuf.append(" 	 DES_SYNONYM_NAME = ?,      ");
        stmtStringBuf.append(" 	 INITIAL_SIZE = ?,          ");
        stmtStringBuf.append(" 	 NEXT_SIZE = ?,             ");
        stmtStringBuf.append(" 	 ATTRIBUTE1 = ?,            ");

        // Only the last-update audit pair is rewritten; CREATION_DATE and CREATED_BY_AMUID keep
        // their inserted values.
        stmtStringBuf.append("   LAST_UPDATE_DATE = " + getDateKeyword() + ", ");
        stmtStringBuf.append("   LAST_UPDATED_BY_AMUID = ?  ");

        stmtStringBuf.append(" WHERE                        ");
        stmtStringBuf.append("   TABLE_ID = ?               ");
        return stmtStringBuf.toString();
    }// getUpdateStmtSQLString

    protected void setUpdateStmtParams(Object object,
                                       PreparedStatement stmt) throws SQLException {
        ArcTable lobjTables = (ArcTable) object;
        stmt.clearParameters();
        // Indices 1 to 9 follow the same field order as the insert; 10 is the updating user and 11
        // is the TABLE_ID in the WHERE clause.
        stmt.setLong(1, lobjTables.getParentArcSchema().getIdAsInt());
        stmt.setString(2, lobjTables.getName());
        stmt.setString(3, lobjTables.getDescription());
        stmt.setString(4, lobjTables.getDerivedFromSynonym());
        stmt.setString(5, lobjTables.getSrcSynonymName());
        stmt.setString(6, lobjTables.getDesSynonymName());
        stmt.setString(7, lobjTables.getInitialSize());
        stmt.setString(8, lobjTables.getNextSize());
        stmt.setString(9, lobjTables.getAttribute1());


        stmt.setLong(10, Model.getUserId());
        // The object's own ID goes last because the single WHERE placeholder follows all the SET
        // placeholders.
        stmt.setLong(11, lobjTables.getIdAsInt());
    }// setUpdateStmtParams

    protected String getDeleteStmtSQLString() {
        return "DELETE FROM XA_TABLES WHERE TABLE_ID = ?";
    }

    /**
     * The single placeholder is the owning schema's ID, so the query returns one schema's tables;
     * audit columns are selected too, but load reads only the ID and the eight descriptive
     * columns.
     */
    protected String getSelectStmtSQLString() {
        StringBuilder stmtStringBuf = new StringBuilder();
        stmtStringBuf.append(" SELECT                                  ");
        stmtStringBuf.append("     T.TABLE_ID,                         ");
        stmtStringBuf.append("     T.TABLE_NAME,                       ");
        stmtStringBuf.append("     T.TABLE_DESC,                       ");
        stmtStringBuf.append("     T.DERIVED_FROM_SYNONYM,             ");
        stmtStringBuf.append("     T.SRC_SYNONYM_NAME,                 ");
        stmtStringBuf.append("     T.DES_SYNONYM_NAME,                 ");
        stmtStringBuf.append("     T.INITIAL_SIZE,                     ");
        stmtStringBuf.append("     T.NEXT_SIZE,                        ");
        stmtStringBuf.append("     T.ATTRIBUTE1,                       ");
        stmtStringBuf.append("     T.CREATION_DATE,                    ");
        stmtStringBuf.append("     T.CREATED_BY_AMUID,                 ");
        stmtStringBuf.append("     T.LAST_UPDATE_DATE,                 ");
        stmtStringBuf.append("     T.LAST_UPDATED_BY_AMUID             ");
        stmtStringBuf.append(" FROM                                    ");
        stmtStringBuf.append("     XA_TABLES  T                        ");
        stmtStringBuf.append(" WHERE                                   ");
        stmtStringBuf.append("     T.SCHEMA_ID = ?                     ");

        return stmtStringBuf.toString();
    }// getSelectStmtSQLString


    /**
     * Replaces the schema's table list with a fresh one before reading, so a reload does not
     * append duplicates. If the query fails partway, the schema keeps only the tables added before
     * the failure, and the error is rethrown wrapped.
     */
    public void load(ArcSchema iobjArcScehmas) throws MetaException {

        // Clear detail tables and load
        iobjArcScehmas.setTables(new ArrayList<ArcTable>());
        ResultSet rs = null;

        try {
            rs = selectObjects(iobjArcScehmas);

            while (rs.next()) {
                // Each ArcTable gets the schema as its parent; rows arrive in whatever order the
                // database returns, since the SQL has no ORDER BY.
                ArcTable lobjArcTables = new ArcTable(iobjArcScehmas, rs
                        .getLong("TABLE_ID"),
                        rs.getString("TABLE_NAME"),
                        rs.getString("TABLE_DESC"),
                        rs.getString("DERIVED_FROM_SYNONYM"),
                        rs.getString("SRC_SYNONYM_NAME"),
                        rs.getString("DES_SYNONYM_NAME"),
                        rs.getString("INITIAL_SIZE"),
                        rs.getString("NEXT_SIZE"),
                        rs.getString("ATTRIBUTE1")
                );

                iobjArcScehmas.addTable(lobjArcTables);
            }// while
        } catch (Exception e) {
            throw new MetaException(e, this.getClass(), "Error loading tables");
        } finally {
            // Closing in finally releases the result set whether the loop finishes or throws.
            closeRS(rs);
        }
    }// load

}// class
