/*
 * Persists the business rules of an ArcInterim in XA_INTERIM_COLUMNS, giving DbChangeableObject
 * the table name, identity column, and the SQL and binding for insert, update, delete and select.
 * Several model properties land in columns with other names: getUpdateSubSet goes to
 * BUSINESS_RULE_ORDER, getOrder to COLUMN_ORDER, getExcludeFromFlag to EXCLUDE_FROM_SUM_FLAG and
 * getPurgeableClause to EXTRA_PURGEABLE_CLAUSE. The condition type is stored as the code that
 * Lookup.getLookupCode returns for it. load fetches the rules of one interim, replaces that
 * interim's rule list and builds one ArcInterimBusinessRule per row.
 */
package com.vallaza.metastudio.dbobjects.arc;

import com.vallaza.metastudio.db.DbUtil;
import com.vallaza.metastudio.dbobjects.DbChangeableObject;
import com.vallaza.metastudio.model.Model;
import com.vallaza.metastudio.model.am.Lookup;
import com.vallaza.metastudio.model.arc.ArcInterim;
import com.vallaza.metastudio.model.arc.ArcInterimBusinessRule;
import com.vallaza.metastudio.util.MetaException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class ArcDbInterimBusinessRule extends DbChangeableObject {

    public String getTableName() {
        return "XA_INTERIM_COLUMNS";
    }

    protected String getIdentityColumnName() {
        return "INTERIM_COLUMN_ID";
    }

    protected String getInsertColumnNames() {
        StringBuilder lstrStringBuf = new StringBuilder();
        lstrStringBuf.append(" INTERIM_COLUMN_NAME,    ");
        lstrStringBuf.append(" INTERIM_COLUMN_DESC,    ");
        lstrStringBuf.append(" INTERIM_ID,             ");
        lstrStringBuf.append(" BUSINESS_RULE_ORDER,       ");
        lstrStringBuf.append(" EXCLUDE_FROM_SUM_FLAG,  ");
        lstrStringBuf.append(" COLUMN_ORDER,           ");
        lstrStringBuf.append(" EXTRA_PURGEABLE_CLAUSE, ");
        lstrStringBuf.append(" CONDITION_TYPE,         ");
        lstrStringBuf.append(" CONDITION_STMT,         ");
        lstrStringBuf.append(" CREATION_DATE,          ");
        lstrStringBuf.append(" CREATED_BY_AMUID,       ");
        lstrStringBuf.append(" LAST_UPDATE_DATE,       ");
        lstrStringBuf.append(" LAST_UPDATED_BY_AMUID   ");

        return lstrStringBuf.toString();
    }

    protected String getInsertValues() {
        // Nine placeholders for the data columns come first, then the keyword, CREATED_BY_AMUID,
        // the keyword again and LAST_UPDATED_BY_AMUID. The user id therefore binds to positions 10
        // and 11.
        return " ?, ?, ?, ?, ?, ?, ?, ?, ?, "
                + getDateKeyword() + ", ?, " + getDateKeyword() + ", ? ";
    }

    protected void setCreateStmtParams(Object object, PreparedStatement p_stmt)
            throws SQLException {

        ArcInterimBusinessRule lobjBusinessRule = (ArcInterimBusinessRule) object;

        p_stmt.clearParameters();
        p_stmt.setString(1, lobjBusinessRule.getName());
        p_stmt.setString(2, lobjBusinessRule.getDescription());
        // INTERIM_ID is read through the parent interim, which must be set before the rule is
        // saved.
        p_stmt.setLong(3, lobjBusinessRule.getParentArcInterim().getIdAsInt());
        // BUSINESS_RULE_ORDER takes getUpdateSubSet, while COLUMN_ORDER at position 6 takes
        // getOrder. Swapping these two binds would exchange the two orders in the table.
        p_stmt.setInt(4, lobjBusinessRule.getUpdateSubSet());
        p_stmt.setString(5, DbUtil.convertFromBoolean(lobjBusinessRule.getExcludeFromFlag()));
        p_stmt.setInt(6, lobjBusinessRule.getOrder());
        // On insert the purgeable clause is bound exactly as given, including any surrounding
        // whitespace.
        p_stmt.setString(7, lobjBusinessRule.getPurgeableClause());
        // The condition type is converted to its lookup code before binding.
        p_stmt.setString(8, Lookup.getLookupCode(lobjBusinessRule.getConditionType()));
        p_stmt.setString(9, lobjBusinessRule.getConditionStatement());

        p_stmt.setLong(10, Model.getUserId());
        p_stmt.setLong(11, Model.getUserId());
    }

    protected String getUpdateStmtSQLString() {

        StringBuilder lstrStringBuf = new StringBuilder();
        lstrStringBuf.append(" UPDATE XA_INTERIM_COLUMNS       ");
        lstrStringBuf.append(" SET                             ");

        lstrStringBuf.append("     INTERIM_COLUMN_NAME = ?,    ");
        lstrStringBuf.append("     INTERIM_COLUMN_DESC = ?,    ");
        lstrStringBuf.append("     INTERIM_ID = ?,             ");
        lstrStringBuf.append("     BUSINESS_RULE_ORDER = ?,       ");
        lstrStringBuf.append("     EXCLUDE_FROM_SUM_FLAG = ?,  ");
        lstrStringBuf.append("     COLUMN_ORDER = ?,           ");
        lstrStringBuf.append("     EXTRA_PURGEABLE_CLAUSE = ?, ");
        lstrStringBuf.append("     CONDITION_TYPE = ?,         ");
        lstrStringBuf.append("     CONDITION_STMT = ?,         ");
        // The date keyword sits in the SQL text, so positions 1 to 9 are the data columns, 10 is
        // LAST_UPDATED_BY_AMUID and 11 is INTERIM_COLUMN_ID. That is the same count as on insert.
        lstrStringBuf.append("     LAST_UPDATE_DATE = " + getDateKeyword() + ", ");
        lstrStringBuf.append("     LAST_UPDATED_BY_AMUID = ?   ");
        lstrStringBuf.append(" WHERE                           ");
        lstrStringBuf.append("     INTERIM_COLUMN_ID = ?       ");

        return lstrStringBuf.toString();
    }

    protected void setUpdateStmtParams(Object object, PreparedStatement p_stmt)
            throws SQLException {

        ArcInterimBusinessRule lobjBusinessRule =
                (ArcInterimBusinessRule) object;

        p_stmt.clearParameters();
        p_stmt.setString(1, lobjBusinessRule.getName());
        p_stmt.setString(2, lobjBusinessRule.getDescription());
        p_stmt.setLong(3, lobjBusinessRule.getParentArcInterim().getIdAsInt());
        p_stmt.setInt(4, lobjBusinessRule.getUpdateSubSet());
        p_stmt.setString(5, DbUtil.convertFromBoolean(lobjBusinessRule.getExcludeFromFlag()));
        p_stmt.setInt(6, lobjBusinessRule.getOrder());
        // On update the clause is trimmed, so ' x > 1 ' is stored as 'x > 1'. A null clause is
        // bound as null instead of being trimmed.
        p_stmt.setString(7, lobjBusinessRule.getPurgeableClause() != null
                ? lobjBusinessRule.getPurgeableClause().trim() : null);
        p_stmt.setString(8, Lookup.getLookupCode(lobjBusinessRule.getConditionType()));
        p_stmt.setString(9, lobjBusinessRule.getConditionStatement());
        p_stmt.setLong(10, Model.getUserId());
        // The rule's own id goes to the WHERE clause at position 11, which limits the update to
        // that row.
        p_stmt.setLong(11, lobjBusinessRule.getIdAsInt());
    }

    protected String getDeleteStmtSQLString() {
        return "DELETE FROM XA_INTERIM_COLUMNS WHERE INTERIM_COLUMN_ID = ?";
    }

    protected String getSelectStmtSQLString() {
        StringBuilder lstrStringBuf = new StringBuilder();
        lstrStringBuf.append(" SELECT                            ");
        lstrStringBuf.append("        IC.INTERIM_COLUMN_ID,      ");
        lstrStringBuf.append("        IC.INTERIM_COLUMN_NAME,    ");
        lstrStringBuf.append("        IC.INTERIM_COLUMN_DESC,    ");
        lstrStringBuf.append("        IC.INTERIM_ID,             ");
        lstrStringBuf.append("        IC.BUSINESS_RULE_ORDER,       ");
        lstrStringBuf.append("        IC.EXCLUDE_FROM_SUM_FLAG,  ");
        lstrStringBuf.append("        IC.COLUMN_ORDER,           ");
        lstrStringBuf.append("        IC.EXTRA_PURGEABLE_CLAUSE, ");
        lstrStringBuf.append("        IC.CONDITION_TYPE,         ");
        lstrStringBuf.append("        IC.CONDITION_STMT,         ");
        lstrStringBuf.append("        IC.CREATION_DATE,          ");
        lstrStringBuf.append("        IC.CREATED_BY_AMUID,       ");
        lstrStringBuf.append("        IC.LAST_UPDATE_DATE,       ");
        lstrStringBuf.append("        IC.LAST_UPDATED_BY_AMUID   ");
        lstrStringBuf.append(" FROM                              ");
        lstrStringBuf.append("        XA_INTERIM_COLUMNS IC      ");
        lstrStringBuf.append(" WHERE                             ");
        // Rows are limited to one INTERIM_ID. No ORDER BY is given, so rules are built in the
        // order the database returns them.
        lstrStringBuf.append("        IC.INTERIM_ID = ?          ");
        return lstrStringBuf.toString();
    }

    public void load(ArcInterim iobjArcInterim) throws MetaException {

        // The interim's rule list is replaced by an empty one before the query runs, so earlier
        // rules are dropped even if loading fails.
        iobjArcInterim.setBusinessRules(new ArrayList<>());

        ResultSet rs = null;
        try {
            rs = selectObjects(iobjArcInterim);

            while (rs.next()) {

                // Each row becomes one rule, constructed with the interim as its first argument.
                // The argument order differs from the SELECT list: COLUMN_ORDER comes before
                // BUSINESS_RULE_ORDER. CONDITION_TYPE is passed as the raw stored code, and the
                // flag is converted back with DbUtil.convertToBoolean.
                new ArcInterimBusinessRule(
                        iobjArcInterim,
                        rs.getLong("INTERIM_COLUMN_ID"),
                        rs.getString("INTERIM_COLUMN_NAME"),
                        rs.getString("INTERIM_COLUMN_DESC"),
                        rs.getInt("COLUMN_ORDER"),
                        rs.getInt("BUSINESS_RULE_ORDER"),
                        rs.getString("CONDITION_TYPE"),
                        rs.getString("EXTRA_PURGEABLE_CLAUSE"),
                        DbUtil.convertToBoolean(rs.getString("EXCLUDE_FROM_SUM_FLAG")),
                        rs.getString("CONDITION_STMT"));
            }

        } catch (Exception e) {
            // Any exception from the query or from a constructor is wrapped in a MetaException,
            // and the finally block closes the result set in every case.
            throw new MetaException(e, this.getClass(),
                    "Error loading interim columns");
        } finally {
            closeRS(rs);
        }
    }
}
