/*
 * Maps external-column parameters to rows of XA_ENTITY_TABLE_EXT_COL_PAR by giving the
 * DbChangeableObject base class the table name, identity column, SQL text and parameter binding.
 * Create and update read an ArcEntityTblExtColParam. Select binds the id of a parent
 * ArcEntityTableExtColumn and returns that parent's parameters sorted by PARAM_ORDER. load
 * replaces the parent's parameter list and builds one parameter per returned row. The date columns
 * take getDateKeyword() as literal SQL, so they have no placeholder and the ? positions skip them.
 */
package com.vallaza.metastudio.dbobjects.arc;

import com.vallaza.metastudio.dbobjects.DbChangeableObject;
import com.vallaza.metastudio.model.Model;
import com.vallaza.metastudio.model.arc.ArcEntityTableExtColumn;
import com.vallaza.metastudio.model.arc.ArcEntityTblExtColParam;
import com.vallaza.metastudio.util.MetaException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class ArcDbExtColParam
        extends DbChangeableObject {

    private PreparedStatement selectExtColumnStmt;

    @Override
    public String getTableName() {
        return "XA_ENTITY_TABLE_EXT_COL_PAR";
    }

    @Override
    protected String getIdentityColumnName() {
        return "EXT_COL_PAR_ID";
    }

    @Override
    protected String getInsertColumnNames() {
        StringBuilder lstrStringBuf = new StringBuilder();
        lstrStringBuf.append(" EXT_COL_ID, ");
        lstrStringBuf.append(" PARAM_ORDER, ");
        lstrStringBuf.append(" PARAM_NAME, ");
        lstrStringBuf.append(" COLUMN_NAME ,");

        lstrStringBuf.append(" CREATION_DATE,        ");
        lstrStringBuf.append(" CREATED_BY_AMUID,     ");
        lstrStringBuf.append(" LAST_UPDATE_DATE,     ");
        lstrStringBuf.append(" LAST_UPDATED_BY_AMUID ");

        return lstrStringBuf.toString();
    }

    @Override
    protected String getInsertValues() {
        // Four placeholders for the data columns come first, then the keyword for CREATION_DATE, a
        // placeholder for CREATED_BY_AMUID, the keyword for LAST_UPDATE_DATE and a placeholder for
        // LAST_UPDATED_BY_AMUID. That makes six placeholders, and their order must match
        // getInsertColumnNames.
        return " ?, ?, ?, ? ,"
                + getDateKeyword() + ", ?, " + getDateKeyword() + ",? ";
    }

    @Override
    protected void setCreateStmtParams(Object p_object, PreparedStatement p_stmt)
            throws SQLException {

        ArcEntityTblExtColParam lobjParam = (ArcEntityTblExtColParam) p_object;

        // Clearing first means no value bound for an earlier object stays on this statement.
        p_stmt.clearParameters();

        p_stmt.setLong(1,lobjParam.getExtColId());
        p_stmt.setInt(2,lobjParam.getParamOrder());
        p_stmt.setString(3, lobjParam.getParamName());

        // COLUMN_NAME holds the column name, or the constant value wrapped in single quotes when
        // the name is null. A constant 42 is bound as the text '42', with the quotes included.
        if (lobjParam.getColName() != null) {
            p_stmt.setString(4,lobjParam.getColName());
        }
        else {
            p_stmt.setString(4,"'"+ lobjParam.getConstValue()+"'");
        }

        // Positions 5 and 6 are CREATED_BY_AMUID and LAST_UPDATED_BY_AMUID, and both take the
        // current user id from Model. They are numbered that way because the two date columns
        // between them take no position.
        p_stmt.setLong(5, Model.getUserId());
        p_stmt.setLong(6, Model.getUserId());
    }

    @Override
    protected String getDeleteStmtSQLString() {
        return "DELETE FROM XA_ENTITY_TABLE_EXT_COL_PAR WHERE EXT_COL_PAR_ID = ?";
    }

    @Override
    protected String getUpdateStmtSQLString() {
        StringBuilder lstrStringBuf = new StringBuilder("");

        lstrStringBuf.append(" UPDATE XA_ENTITY_TABLE_EXT_COL_PAR  ");
        lstrStringBuf.append(" SET                              ");
        lstrStringBuf.append("     PARAM_ORDER = ?,             ");
        lstrStringBuf.append("     PARAM_NAME =  ?,             ");
        lstrStringBuf.append("     COLUMN_NAME = ? ,             ");

        // The date keyword is part of the SQL text, so the placeholders run 1 PARAM_ORDER, 2
        // PARAM_NAME, 3 COLUMN_NAME, 4 LAST_UPDATED_BY_AMUID and 5 EXT_COL_PAR_ID. EXT_COL_ID is
        // not in the SET list, so an update never moves a parameter to another external column.
        lstrStringBuf.append(" 	   LAST_UPDATE_DATE = " + this.getDateKeyword() + ", ");
        lstrStringBuf.append(" 	   LAST_UPDATED_BY_AMUID = ?              ");

        lstrStringBuf.append(" WHERE                            ");
        lstrStringBuf.append("     EXT_COL_PAR_ID = ?               ");

        return lstrStringBuf.toString();
    }

    @Override
    protected void setUpdateStmtParams(Object object, PreparedStatement p_stmt)
            throws SQLException {

        ArcEntityTblExtColParam lobjExtColumnParam = (ArcEntityTblExtColParam) object;

        p_stmt.clearParameters();


        p_stmt.setInt(1,lobjExtColumnParam.getParamOrder());
        p_stmt.setString(2, lobjExtColumnParam.getParamName());

        if (lobjExtColumnParam.getColName() != null) {
            p_stmt.setString(3,lobjExtColumnParam.getColName());
        }
        else {
            p_stmt.setString(3,"'"+ lobjExtColumnParam.getConstValue()+"'");
        }

        p_stmt.setLong(4, Model.getUserId());
        // The row's own id is bound last, to the WHERE clause, so only that row changes.
        p_stmt.setLong(5, lobjExtColumnParam.getIdAsInt());
    }

    @Override
    protected void setSelectStmtParams(Object p_object, PreparedStatement p_stmt) throws SQLException {
        //set the where clause parameters
        p_stmt.clearParameters();
        // The object passed here is the parent external column, not a parameter, and its id binds
        // to EXT_COL_ID.
        p_stmt.setLong(1, ((ArcEntityTableExtColumn) p_object).getIdAsInt());
    }

    @Override
    protected String getSelectStmtSQLString() {
        StringBuilder lstrStringBuf = new StringBuilder("");
        lstrStringBuf.append(" SELECT                                     ");
        lstrStringBuf.append("            EC.EXT_COL_PAR_ID,              ");
        lstrStringBuf.append("            EC.PARAM_ORDER,                 ");
        lstrStringBuf.append("            EC.PARAM_NAME,                  ");
        lstrStringBuf.append("            EC.COLUMN_NAME                  ");
        lstrStringBuf.append(" FROM                                       ");
        lstrStringBuf.append("            XA_ENTITY_TABLE_EXT_COL_PAR EC  ");
        lstrStringBuf.append(" WHERE                                      ");
        lstrStringBuf.append("            EC.EXT_COL_ID = ?               ");
        lstrStringBuf.append(" ORDER BY   EC.PARAM_ORDER                  ");

        return lstrStringBuf.toString();
    }

    public void load(ArcEntityTableExtColumn table)

            throws MetaException {

        // The parent's list is replaced by an empty one before the query runs, so earlier entries
        // are dropped even if the query then fails.
        table.setExtColParams(new ArrayList<>());

        ResultSet rs = null;
        try {
            rs = selectObjects(table);

            while (rs.next()) {
                // Each row becomes one parameter, constructed with the parent as its first
                // argument, and this method keeps no reference to it. COLUMN_NAME is passed as
                // read, so a constant stored in quotes arrives with its quotes.
                new ArcEntityTblExtColParam(table,
                        rs.getLong("EXT_COL_PAR_ID"),
                        rs.getInt("PARAM_ORDER"),
                        rs.getString("PARAM_NAME"),
                        rs.getString("COLUMN_NAME"));
            }

        } catch (Exception e) {
            // Any exception, checked or unchecked, is wrapped in a MetaException that carries this
            // class and a message.
            throw new MetaException(e, this.getClass(), "Error loading external column params");
        } finally {
            closeRS(rs);
        }
    }
}
