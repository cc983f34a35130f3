/*
 * Base for table-mapped database objects that read rows from the home database. The select
 * statement is prepared from the subclass SQL on first use and cached in selectStmt. It is
 * prepared again whenever isValid finds it missing or tied to another connection, and
 * DbChangeableObject uses the same check for its own statements. Helpers prepare one-off
 * statements and close result sets and statements without throwing.
 */
package com.vallaza.metastudio.dbobjects;

import com.vallaza.metastudio.MetaLogging;
import com.vallaza.metastudio.db.DatabaseConnection;
import com.vallaza.metastudio.model.ModelObject;
import com.vallaza.metastudio.util.MetaException;
import com.vallaza.metastudio.util.MetaUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public abstract class DbObject {

    protected PreparedStatement selectStmt;

    public abstract String getTableName();

    protected Connection getConnection() throws MetaException {
        try {
            return DatabaseConnection.getAmHomeConn().getConnection();
        } catch (Exception e) {
            MetaLogging.error(getClass(), "getConnection", e.getMessage());
            throw new MetaException("getConnection failed with error: " + e.getMessage());
        }
    }

    /**
     * A statement counts as valid only when it exists and was created on the very same Connection
     * object, compared by reference. A different connection from DatabaseConnection therefore
     * forces re-preparation, and any exception is read as invalid.
     */
    protected boolean isValid(PreparedStatement pstmt, Connection connection) {
        try {
            if (pstmt == null || pstmt.getConnection() != connection) {
                return false;
            } else {
                return true;
            }
        } catch (Exception e) {
            return false;
        }
    }

    protected boolean isValid(PreparedStatement pstmt) {
        try {
            // If getting the home connection fails, false is returned, and the caller's prepare
            // step then reports the failure as MetaException.
            return isValid(pstmt, getConnection());
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns the open ResultSet; the caller reads it and closes it, for example with closeRS.
     */
    protected ResultSet selectObjects(Object pObject) throws MetaException {

        // select statement preparation
        if (!isValid(selectStmt)) {
            prepareSelectStmt();
        }

        // set prepared statement parameters
        ResultSet rs;
        try {
            setSelectStmtParams(pObject, selectStmt);
            rs = null;
        } catch (SQLException e) {
            MetaLogging.error(getClass(), "setSelectStmtParams", e.getMessage());
            throw new MetaException(e, "Error setting params in select stmt for " + getTableName());
        }

        // statement execution
        try {
            rs = selectStmt.executeQuery();
        } catch (SQLException e) {
            MetaLogging.error(getClass(), "selectObjects", e.getMessage());
            throw new MetaException(e, getClass(), "Error loading object <" + pObject + ">");
        }

        return rs;

    }


    protected abstract String getSelectStmtSQLString();

    /**
     * Default binding for select SQL whose only parameter is the object's id at index 1.
     */
    protected void setSelectStmtParams(Object pObject, PreparedStatement stmt) throws SQLException {
        stmt.clearParameters();
        stmt.setLong(1, ((ModelObject) pObject).getIdAsInt());
    }

    protected final void prepareSelectStmt() throws MetaException {
        String sql = getSelectStmtSQLString();
        try {
            selectStmt = getConnection().prepareStatement(sql);
        } catch (SQLException e) {
            MetaLogging.error(getClass(), "prepareSelectStmt", e.getMessage() + "; SQL: " + sql);
            throw new MetaException(e, MetaUtil.getShortName(getClass()) + ": Error preparing select stmt for table " + getTableName());
        }
    }

    /**
     * Not cached: each call prepares a new statement that the caller must close, for example with
     * closeStmt.
     */
    protected final PreparedStatement prepareStmt(String pSQL) throws MetaException {
        try {
            return getConnection().prepareStatement(pSQL);
        } catch (SQLException e) {
            MetaLogging.error(getClass(), "prepareStmt", e.getMessage());
            throw new MetaException(e, getClass(), "Error preparing stmt <" + pSQL + ">");
        }
    }

    /**
     * Null is ignored and close errors are swallowed, so this can run in cleanup paths without
     * throwing.
     */
    protected void closeRS(ResultSet rs) {
        try {
            if (rs != null) {
                rs.close();
            }
        } catch (SQLException e) {
        }
    }

    protected void closeStmt(Statement stmt) {
        try {
            if (stmt != null) {
                stmt.close();
            }
        } catch (SQLException e) {
        }
    }
}
