package com.vallaza.metastudio.dbobjects.am;

import com.vallaza.metastudio.MetaLogging;
import com.vallaza.metastudio.dbobjects.DbChangeableObject;
import com.vallaza.metastudio.model.Model;
import com.vallaza.metastudio.model.am.ProductFamilyVersion;
import com.vallaza.metastudio.model.am.SqlStatement;
import com.vallaza.metastudio.util.MetaException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * <pre>
 *  Class:          DbSqlStatement.
 *  Module:         DBObjects
 *
 *  Purpose:
 *    This class is the inteface to the application management or repository
 *    storage table.
 *
 */
public class DbSqlStatement extends DbChangeableObject
{
    /**
     * <pre>
     * Method:      getVersion().
     * Arguments:   None.
     * Returns:     version.
     * Description: This Method will return the current version of the class.
     *
     */
    public static String getVersion() throws Exception
    {
        return("13");
    }

    /**
     * <pre>
     * Method:      getTableName().
     * Arguments:   None.
     * Returns:     Name of table for this object.
     */
    @Override
    public String getTableName()
    {
        return "AM_META_SQL_STATEMENTS";
    }

    /**
     * <pre>
     * Method:      getIdentityColumnName().
     * Arguments:   None.
     * Returns:     Name of identity column.
     */
    @Override
    protected String getIdentityColumnName()
    {
        return "META_SQL_STATEMENT_ID";
    }

    /**
     * <pre>
     * Method:      getInsertColumnNames().
     * Arguments:   None.
     * Returns:     String.
     */
    @Override
    protected String getInsertColumnNames()
    {
        StringBuilder lstrStringBuf = new StringBuilder();

        // Nine columns, but only seven bound parameters. CREATION_DATE and LAST_UPDATE_DATE take
        // getDateKeyword from getInsertValues, not a "?".
        lstrStringBuf.append(" ORIGIN,                    ");
        lstrStringBuf.append(" PRODUCT_FAMILY_VERSION_ID, ");
        lstrStringBuf.append(" SQL_LABEL,                 ");
        lstrStringBuf.append(" SQL_ORDER,                 ");
        lstrStringBuf.append(" SQL_STATEMENT,             ");
        lstrStringBuf.append(" CREATED_BY_AMUID,          ");
        lstrStringBuf.append(" CREATION_DATE,             ");
        lstrStringBuf.append(" LAST_UPDATED_BY_AMUID,     ");
        lstrStringBuf.append(" LAST_UPDATE_DATE           ");

        return(lstrStringBuf.toString());
    }

    /**
     * <pre>
     * Method:      getInsertValues().
     * Arguments:   None.
     * Returns:     String.
     * Description: Return a string of values place holders (?) corresponding
     *              to the column names inserted to.
     */
    @Override
    protected String getInsertValues()
    {
        // Parameter indexes count only the "?" marks. 1 ORIGIN, 2 version id, 3 label, 4 order, 5
        // statement, 6 CREATED_BY_AMUID, then a date keyword, 7 LAST_UPDATED_BY_AMUID, then a date
        // keyword. So the eighth column is parameter 7.
        return(" ?, ?, ?, ?, ?, ?, " +  getDateKeyword() + ", ?, " + getDateKeyword());
    }

    /**
     * <pre>
     * Method:      setCreateStmtParams().
     * Arguments:   iobjObject  - Object to set parms from.
     *              ioCreateStmt- Statement being processed.
     * Returns:     Nothing.
     * Description: Set parameters for the creation of a record.
     *
     * Exceptions:  SQLException - if a DB error occurs.
     */
    @Override
    protected void setCreateStmtParams(Object iobjObject, PreparedStatement ioCreateStmt)
        throws SQLException
    {
        SqlStatement lobjSqlStatement = (SqlStatement)iobjObject;

        ioCreateStmt.clearParameters();

        ioCreateStmt.setInt(1,  lobjSqlStatement.getOrigin());
        // The parent version's id goes through setLong. The statement must have a parent version
        // set.
        ioCreateStmt.setLong(2, lobjSqlStatement.getParentProductFamilyVersion().getIdAsInt());
        ioCreateStmt.setString(3, lobjSqlStatement.getName());
        ioCreateStmt.setInt(4,      lobjSqlStatement.getSqlOrder());
        ioCreateStmt.setString(5, lobjSqlStatement.getSqlStatement());
        // Parameters 6 and 7 both take the current user, so on insert the creator and the last
        // updater are the same.
        ioCreateStmt.setLong(6, Model.getUserId());
        ioCreateStmt.setLong(7, Model.getUserId());
    }

    /**
     * <pre>
     * Method:      getDeleteStmtSQLString().
     * Arguments:   none.
     * Returns:     SQL statement.
     */
    @Override
    protected String getDeleteStmtSQLString()
    {
        return("DELETE FROM AM_META_SQL_STATEMENTS WHERE " +
               "META_SQL_STATEMENT_ID = ?");
    }

    /**
     * <pre>
     * Method:      setDeleteStmtParams().
     * Arguments:   iobjObject   - Object to set parms from.
     *              ioDeleteStmt - Statement being processed.
     * Returns:     Nothing.
     * Description: Set parameters for the delete of a record.
     *
     * Exceptions:  SQLException - if a DB error occurs.
     */
    @Override
    protected void setDeleteStmtParams(Object iobjObject, PreparedStatement ioDeleteStmt)
        throws SQLException
    {
        SqlStatement lobjSqlStatement = (SqlStatement)iobjObject;

        ioDeleteStmt.clearParameters();

        // The identity value binds to the only placeholder in getDeleteStmtSQLString.
        ioDeleteStmt.setLong(1, lobjSqlStatement.getIdAsLong());
    }

    /**
     * <pre>
     * Method:      getUpdateStmtSQLString().
     * Arguments:   none
     * Returns:     SQL statement.
     */
    @Override
    protected String getUpdateStmtSQLString()
    {
        // An update changes only the label, order and text, and stamps the user and date. ORIGIN
        // and PRODUCT_FAMILY_VERSION_ID never change after insert.
        StringBuilder stmtStringBuf = new StringBuilder();
        stmtStringBuf.append(" UPDATE AM_META_SQL_STATEMENTS ");
        stmtStringBuf.append(" SET                           ");
        stmtStringBuf.append("   SQL_LABEL = ?,              ");
        stmtStringBuf.append("   SQL_ORDER = ?,              ");
        stmtStringBuf.append("   SQL_STATEMENT = ?,          ");
        stmtStringBuf.append("   LAST_UPDATED_BY_AMUID = ?,  ");
        // The date keyword is inlined, not a placeholder, so the WHERE id is parameter 5, not 6.
        stmtStringBuf.append("   LAST_UPDATE_DATE = " + getDateKeyword());
        stmtStringBuf.append(" WHERE                         ");
        stmtStringBuf.append("   META_SQL_STATEMENT_ID = ?   ");

        return(stmtStringBuf.toString());
    }

    /**
     * <pre>
     * Method:      setUpdateStmtParams().
     * Arguments:   iobjObject  - Object to set parms from.
     *              ioUpdateStmt- Statement being processed.
     * Returns:     Nothing.
     * Description: Set parameters for the update of a record.
     *
     * Exceptions:  SQLException - if a DB error occurs.
     */
    @Override
    protected void setUpdateStmtParams(Object iobjObject, PreparedStatement ioUpdateStmt)
        throws SQLException
    {
        SqlStatement lobjSqlStatement = (SqlStatement)iobjObject;

        ioUpdateStmt.clearParameters();

        ioUpdateStmt.setString(1, lobjSqlStatement.getName());
        ioUpdateStmt.setInt(2, lobjSqlStatement.getSqlOrder());
        ioUpdateStmt.setString(3, lobjSqlStatement.getSqlStatement());
        ioUpdateStmt.setLong(4, Model.getUserId());
        // Index 5 is the WHERE identity. It must stay last because it is the last "?" in the SQL.
        ioUpdateStmt.setLong(5, lobjSqlStatement.getIdAsLong());
    }

    /**
     * <pre>
     * Method:      load()
     * Arguments:   iobjParent  : parent product family version.
     * Returns:     N/A
     * Description: load constructs new SqlStatement objects for the
     *              passed parent.
     *
     * Exceptions: MetaException - if an error occurs.
     *
     */
    public void load(ProductFamilyVersion iobjParent)
        throws MetaException
    {
        SqlStatement lobjStmt = null;

        ResultSet lResultSet = null;

        String lstrLastLabel = null;
        int lintLastOrderNo = 0;

        // The parent's list is replaced before the query runs. A reload therefore starts empty,
        // even when no rows come back or the query fails.
        iobjParent.setSqlStatements(new ArrayList<SqlStatement>());

        try
        {
            lResultSet = selectObjects(iobjParent);

            while (lResultSet.next())
            {
                // Further rows of the same label are appended to the current statement
                if (lResultSet.getString("SQL_LABEL").equals(lstrLastLabel) &&
                    lResultSet.getInt("SQL_ORDER") != lintLastOrderNo)
                {
                    // Reached only after a statement has been started. lstrLastLabel is non-null
                    // only once lobjStmt is set, so the first row always takes the else branch.
                    // Rows are sorted by label and then order, so the continuation rows of a label
                    // follow its first row.
                    lobjStmt.addStatement(lResultSet.getLong("META_SQL_STATEMENT_ID"),
                                          lResultSet.getString("SQL_STATEMENT"));
                }
                else
                {
                    // The stored SQL_ORDER of the first row is not passed; the constructor always
                    // gets 1. A null SQL_LABEL fails at the equals test above and ends as a
                    // MetaException.
                    lobjStmt = new SqlStatement(iobjParent,
                            lResultSet.getLong("META_SQL_STATEMENT_ID"),
                            lResultSet.getInt("ORIGIN"),
                            lResultSet.getString("SQL_LABEL"),
                            1,
                            lResultSet.getString("SQL_STATEMENT"));
                    // Label and order are saved only when a statement starts. Later rows compare
                    // with that first row: with label A at orders 1, 2, 3, rows 2 and 3 are
                    // appended. A second row with order 1 would start a new statement.
                    lstrLastLabel = lResultSet.getString("SQL_LABEL");
                    lintLastOrderNo = lResultSet.getInt("SQL_ORDER");
                }
            }
        }
        catch (Exception aobjEx)
        {
            // The error is logged here and also wrapped, so callers see it even if they only log
            // the MetaException.
            MetaLogging.error(getClass(), "load", aobjEx.getMessage());
            throw new MetaException(aobjEx, "Error loading " + getTableName());
        }
        finally
        {
            closeRS(lResultSet);
        }
    }

    /**
     * <pre>
     * Method:      getSelectStmtSQLString().
     * Arguments:   none
     * Returns:     SQL statement.
     * Description: Return a string with the SQL to select the objects from the
     *              database when loading the object from there.
     */
    @Override
    protected String getSelectStmtSQLString()
    {
        StringBuilder lstrStringBuf = new StringBuilder();

        lstrStringBuf.append(" SELECT                          ");
        lstrStringBuf.append("   META_SQL_STATEMENT_ID,        ");
        lstrStringBuf.append("   ORIGIN,                       ");
        lstrStringBuf.append("   SQL_LABEL,                    ");
        lstrStringBuf.append("   SQL_ORDER,                    ");
        lstrStringBuf.append("   SQL_STATEMENT                 ");
        lstrStringBuf.append(" FROM                            ");
        lstrStringBuf.append("   AM_META_SQL_STATEMENTS        ");
        lstrStringBuf.append(" WHERE                           ");
        lstrStringBuf.append("   PRODUCT_FAMILY_VERSION_ID = ? ");
        // load's grouping depends on this ordering. Without it, parts of one label could arrive
        // apart and become separate statements.
        lstrStringBuf.append(" ORDER BY                        ");
        lstrStringBuf.append("   SQL_LABEL, SQL_ORDER          ");

        return lstrStringBuf.toString();
    }
}
