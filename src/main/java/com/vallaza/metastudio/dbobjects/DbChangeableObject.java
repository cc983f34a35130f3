/*
 * Base for database objects that insert, update and delete rows of one table, with subclasses
 * supplying the SQL fragments and binding the parameters. Each statement is prepared on first use,
 * kept in a field and prepared again when isValid rejects it. Creating an object sets
 * currentDbType before building SQL, so getDateKeyword and the id keyword match the database being
 * written to. With an external id server and a table that has an identity column, the row is first
 * inserted there, or an Oracle sequence value is fetched. The resulting id is then written
 * explicitly into the home database. Otherwise the home database generates the id, which is read
 * back and set on the object.
 */
package com.vallaza.metastudio.dbobjects;

import com.vallaza.metastudio.MetaLogging;
import com.vallaza.metastudio.MetaStudio;
import com.vallaza.metastudio.db.DatabaseConnection;
import com.vallaza.metastudio.db.DbUtil;
import com.vallaza.metastudio.db.IdManager;
import com.vallaza.metastudio.model.ChangeableObject;
import com.vallaza.metastudio.model.ModelObject;
import com.vallaza.metastudio.model.am.PFV;
import com.vallaza.metastudio.util.MetaException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import javax.swing.JOptionPane;

public abstract class DbChangeableObject extends DbObject {

    /**
     * Wraps one prepared INSERT together with, for SQL Server with an explicit id, the statements
     * that switch identity insert on and off around it. Two instances are used, one per target
     * database.
     */
    public class MetaInsertStatement {

        private static final String SQLSERVER_IDENTITY_STMT = "SET IDENTITY_INSERT ";
        private static final String SQLSERVER_IDENTITY_ON = " ON";
        private static final String SQLSERVER_IDENTITY_OFF = " OFF";
        private PreparedStatement sqlServerPreStmt;
        private PreparedStatement sqlServerPostStmt;
        private boolean useIdValue;
        private PreparedStatement preparedStatement;
        private String sql;
        private boolean showWrongIdWarning = true;

        private String getInsertStmtSQLString(String dbType, boolean useIdValue) {

            // The id column is added when an explicit id is bound, or when the database is not SQL
            // Server and the table has an identity column, in which case IdManager supplies the
            // next-value keyword. On SQL Server without an explicit id the column is left out so
            // the server fills it. Example with an explicit id, table T, columns "A, B", values
            // "?, ?" and id column ID: INSERT INTO T ( A, B, ID ) VALUES ( ?, ?, ? ).
            boolean useIdColumn = true;
            if (dbType.equals("MICROSOFT_SQL_SERVER") ||
                    getIdentityColumnName() == null) {
                useIdColumn = false;
            }

            StringBuilder lstrStringBuf = new StringBuilder();
            lstrStringBuf.append("INSERT INTO ");
            lstrStringBuf.append(getTableName());
            lstrStringBuf.append(" ( ");
            lstrStringBuf.append(getInsertColumnNames());
            if (useIdValue || useIdColumn) {
                lstrStringBuf.append(", ");
                lstrStringBuf.append(getIdentityColumnName());
            }
            lstrStringBuf.append(" ) VALUES ( ");
            lstrStringBuf.append(getInsertValues());
            if (useIdValue || useIdColumn) {
                lstrStringBuf.append(", ");
                if (useIdValue) {
                    lstrStringBuf.append("?");
                } else {
                    lstrStringBuf.append(IdManager.getNextIdValueKeyword(getTableName(), dbType));
                }
            }
            lstrStringBuf.append(" ) ");
            MetaLogging.debug(getClass(), "getInsertStmt", dbType, lstrStringBuf);
            return lstrStringBuf.toString();
        }

        protected final void prepareInsertStmt(Connection connection, String dbType, Long idValue) throws MetaException {
            // Reset here so the checkId warning can appear once again for each freshly prepared
            // statement.
            showWrongIdWarning = true;
            // use id from idserver if it is not null and getIdentityColumnName() is not null
            this.useIdValue = (idValue != null && getIdentityColumnName() != null);
            // useIdValue is fixed when the statement is prepared, so later createObject calls on
            // the cached statement keep the same SQL shape.
            sql = getInsertStmtSQLString(dbType, useIdValue);
            try {
                preparedStatement = connection.prepareStatement(sql);
                // SQL Server rejects explicit values in an identity column unless IDENTITY_INSERT
                // is on for that table, so matching ON and OFF statements are prepared; other
                // databases get null here.
                if (useIdValue && dbType.equals("MICROSOFT_SQL_SERVER")) {
                    sqlServerPreStmt = connection.prepareStatement
                            (SQLSERVER_IDENTITY_STMT + getTableName() + SQLSERVER_IDENTITY_ON);
                    sqlServerPostStmt = connection.prepareStatement
                            (SQLSERVER_IDENTITY_STMT + getTableName() + SQLSERVER_IDENTITY_OFF);
                } else {
                    sqlServerPreStmt = null;
                    sqlServerPostStmt = null;
                }
            } catch (SQLException e) {
                MetaLogging.error(this.getClass(), "prepareInsertStmt", "Error preparing insert stmt <" + sql + ">" + " Error message: " + e.getMessage());
                throw new MetaException(e, this.getClass(), "Error preparing insert stmt for table <" + getTableName() + ">");
            }
        }

        public void setIdValue(Long id) throws MetaException {
            try {
                // The id placeholder is appended last in the SQL, so its index equals the
                // parameter count; with three placeholders it is set at index 3.
                int lastIndex = preparedStatement.getParameterMetaData().getParameterCount();
                preparedStatement.setLong(lastIndex, id);
            } catch (Exception e) {
                MetaLogging.error(this.getClass(), "setIdValue", "Error setting id value in statement. Error message: " + e.getMessage());
                throw new MetaException(e, this.getClass(), "Error setting id value in create statement.");
            }
        }

        public void checkId(ChangeableObject pObject, long id) {
            // Warns for ids of zero or more, except for PFV objects and in the internal version;
            // id 0 warns and id -5 does not. After one warning the flag stays false until
            // prepareInsertStmt resets it, so repeated inserts on the same statement show the
            // dialog once.
            boolean isPFVObject = (pObject instanceof PFV);

            if (id > -1 &&
                    !MetaStudio.isInternalVersion() &&
                    !isPFVObject &&
                    showWrongIdWarning) {
                MetaLogging.warn("**** Using positive ID values for customer metadata in table " + getTableName());
                MetaLogging.warn("**** This object could be blocked for changes by the customer!");
                MetaLogging.warn("**** This object could be overwritten by Vallaza metadata!");
                MetaLogging.warn("**** Please contact Vallaza support for assistance.");
                JOptionPane.showMessageDialog(null,
                        "This object is being created with an internal identifier " +
                        "\nthat may conflict with future Vallaza " +
                        "metadata. \nSee log file for details. " +
                        "\nPlease contact Vallaza support for assistance.",
                        "Informatica Enterprise Data Manager", JOptionPane.WARNING_MESSAGE);
                showWrongIdWarning = false;
            }
        }

        public int executeUpdate() throws SQLException {
            // Identity insert is switched on only around this single insert and switched off right
            // after it.
            if (useIdValue && sqlServerPreStmt != null) {
                sqlServerPreStmt.execute();
            }
            int result = preparedStatement.executeUpdate();
            if (useIdValue && sqlServerPostStmt != null) {
                sqlServerPostStmt.execute();
            }
            return result;
        }

        public PreparedStatement getPreparedStatement() {
            return preparedStatement;
        }

        public boolean isUseIdValue() {
            return useIdValue;
        }

        public String toString() {
            if (sql != null) {
                return sql;
            } else return "";
        }
    }

    /**
     * Kept apart from metaInsertStmt because each is prepared on its own connection, id server or
     * home, with SQL built for that database type.
     */
    protected MetaInsertStatement metaInsertStmtOnIdServer = new MetaInsertStatement();

    protected MetaInsertStatement metaInsertStmt = new MetaInsertStatement();

    protected PreparedStatement deleteStmt;

    protected PreparedStatement updateStmt;

    /**
     * Set by createObject to the database being written to. Before the first create it is null,
     * and getDateKeyword then falls back to the home type.
     */
    private String currentDbType;

    protected Connection getIdServerConnection() throws MetaException {
        try {
            return DatabaseConnection.getAmIdServerConn().getConnection();
        } catch (Exception e) {
            MetaLogging.error(getClass(), "getIdServerConnection", e.getMessage());
            throw new MetaException("getIdServerConnection failed with error: " + e.getMessage());
        }
    }

    protected String getDateKeyword() {
        return DbUtil.getCurrentDateKeyword(currentDbType != null ? currentDbType : DatabaseConnection.getHomeDbType());
    }

    protected abstract String getIdentityColumnName();

    protected abstract String getInsertColumnNames();

    protected abstract String getInsertValues();

    protected abstract void setCreateStmtParams(Object pObject, PreparedStatement stmt) throws SQLException;

    protected abstract String getDeleteStmtSQLString();

    /**
     * Default binding for delete SQL whose only parameter is the object's id at index 1.
     */
    protected void setDeleteStmtParams(Object pObject, PreparedStatement stmt) throws SQLException {
        stmt.clearParameters();
        stmt.setLong(1, ((ModelObject) pObject).getIdAsInt());
    }

    protected abstract String getUpdateStmtSQLString();

    protected abstract void setUpdateStmtParams(Object pObject, PreparedStatement stmt) throws SQLException;

    public void deleteObject(Object pObject) throws MetaException {

        // delete statement preparation
        if (!isValid(deleteStmt)) {
            prepareDeleteStmt();
        }

        // set prepared statement parameters
        int result;
        try {
            setDeleteStmtParams(pObject, deleteStmt);
            result = 0;
        } catch (Exception e) {
            MetaLogging.error(getClass(), "setDeleteStmtParams", e.getMessage());
            throw new MetaException(e, "Error setting params in delete stmt for " + getTableName());
        }

        // statement execution
        try {
            result = deleteStmt.executeUpdate();
        } catch (SQLException e) {
            MetaLogging.error(getClass(), "deleteObject", e.getMessage());
            throw new MetaException(e, "Error deleting object <" + pObject.toString() + ">");
        }
        // Zero rows only logs a warning, treating the row as already gone, while more than one row
        // is an error.
        if (result > 1) {
            MetaLogging.error(getClass(), "deleteObject", "more than one row affected");
            throw new MetaException("Error deleting object <" + pObject.toString() + ">, more than one row affected");
        } else if (result == 0) {
            MetaLogging.warn(getClass(), "deleteObject", "Deleting object <" + pObject.toString() +
                    "> affected no row, object has probably already been deleted");
        }
    }

    protected final void prepareDeleteStmt() throws MetaException {
        String sql = getDeleteStmtSQLString();
        try {
            deleteStmt = getConnection().prepareStatement(sql);
        } catch (SQLException e) {
            MetaLogging.error(getClass(), "prepareDeleteStmt", "Error preparing delete stmt <" + sql + ">" +
                    " Error message: " + e.getMessage());
            throw new MetaException(e, getClass(), "Error preparing delete stmt for table <" + getTableName() + ">");
        }
    }

    public void updateObject(Object pObject) throws MetaException {

        // update statement preparation
        if (!isValid(updateStmt)) {
            prepareUpdateStmt();
        }

        // set prepared statement parameters
        int result;
        try {
            setUpdateStmtParams(pObject, updateStmt);
            result = 0;
        } catch (Exception e) {
            e.printStackTrace();
            MetaLogging.error(getClass(), "setUpdateStmtParams", e.getMessage());
            throw new MetaException(e, "Error setting params in update stmt for " + getTableName());
        }
        // statement execution
        try {
            result = updateStmt.executeUpdate();
        } catch (SQLException e) {
            MetaLogging.error(getClass(), "updateObject", e.getMessage());
            throw new MetaException(e, "Error updating object <" + pObject.toString() + ">");
        }

        // Unlike delete, zero rows is an error here: an update must hit exactly one row.
        if (result != 1) {
            MetaLogging.error(getClass(), "updateObject", "not exactly one row affected");
            throw new MetaException("Error updating object <" + pObject.toString() +
                    ">, not exactly one row affected");
        }

        MetaLogging.info (getClass() + " Updated Object in Database");

    }

    protected final void prepareUpdateStmt() throws MetaException {
        String sql = getUpdateStmtSQLString();
        try {
            updateStmt = getConnection().prepareStatement(sql);
        } catch (SQLException e) {
            MetaLogging.error(getClass(), "prepareUpdateStmt", "Error preparing update stmt <" + sql + ">" +
                    " Error message: " + e.getMessage());
            throw new MetaException(e, getClass(), "Error preparing update stmt for table <" + getTableName() + ">");
        }
    }

    public void createObject(ChangeableObject pObject) throws MetaException {

        // next id value is obtained only for tables that use an id as identity column.
        if (DatabaseConnection.isExternalIdServer() && getIdentityColumnName() != null) {
            currentDbType = DatabaseConnection.getIdServerDbType();
            long remoteId;
            // Outside Oracle, the id comes from inserting the row on the id server without an
            // explicit id and reading back the id it generated. For Oracle, the next sequence
            // value is fetched without an insert there.
            if (!currentDbType.equals("ORACLE")) {
                createObject(pObject, null, metaInsertStmtOnIdServer, getIdServerConnection(), currentDbType);
                remoteId = IdManager.getCurrentIdValue(getTableName(), getIdServerConnection(), currentDbType);
            } else {
                remoteId = IdManager.getNextIdValueOracle(getTableName(), getIdServerConnection());
            }
            // checkId runs on the id-server statement, so that statement's own warning flag
            // decides whether the dialog shows.
            metaInsertStmtOnIdServer.checkId(pObject, remoteId);
            pObject.setId(remoteId);
            // Switched back before the home insert so SQL built for it uses the home database's
            // keywords, with the id now passed explicitly.
            currentDbType = DatabaseConnection.getHomeDbType();
            createObject(pObject, pObject.getId(), metaInsertStmt, getConnection(), currentDbType);
        } else {
            currentDbType = DatabaseConnection.getHomeDbType();
            createObject(pObject, null, metaInsertStmt, getConnection(), currentDbType);
            // Tables without an identity column keep whatever id the object already had.
            if (getIdentityColumnName() != null) {
                long id = IdManager.getCurrentIdValue(getTableName(), getConnection(), currentDbType);
                metaInsertStmt.checkId(pObject, id);
                pObject.setId(id);
            }
        }
    }

    protected void createObject(ChangeableObject pObject, Long idValue, MetaInsertStatement metaStmt,
                                Connection connection, String currentDbType) throws MetaException {

        // insert statement preparation
        if (!isValid(metaStmt.getPreparedStatement())) {
            // Prepared when missing or rejected by isValid; prepareInsertStmt fixes useIdValue
            // from the idValue given on that call.
            metaStmt.prepareInsertStmt(connection, currentDbType, idValue);
        }

        try {
            // Subclass parameters are bound first; the id, when used, goes into the last
            // placeholder after them.
            setCreateStmtParams(pObject, metaStmt.getPreparedStatement());
        } catch (SQLException e) {
            MetaLogging.error(getClass(), "setCreateStmtParams", e.getMessage());
            throw new MetaException(e, "Error setting params in insert stmt for " + getTableName());
        }

        if (metaStmt.isUseIdValue()) {
            metaStmt.setIdValue(idValue);
        }

        // insert statement execution
        int result = 0;
        try {
            result = metaStmt.executeUpdate();
        } catch (SQLException e) {
            MetaLogging.error(getClass(), "createObject", e.getMessage() + "stmt: " + metaStmt);
            throw new MetaException(e, "Error inserting object <" + pObject.toString() + ">");
        }

        // Any count other than one, including zero, ends in MetaException.
        if (result != 1) {
            MetaLogging.error(getClass(), "createObject", "more than one row affected");
            throw new MetaException("Error inserting object <" + pObject.toString() + ">, more than one row affected");
        }
    }
}
