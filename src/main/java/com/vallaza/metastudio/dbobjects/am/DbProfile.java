/*
 * Reads completed profiling runs from ILM_PROFILING for a product family version and attaches them
 * as Profile objects, latest END_DATE first. Of the SQL hooks, only delete and select get SQL; the
 * insert and update hooks return null or do nothing. load(pfv) goes through the inherited select
 * with the version id as CLIENT_COMPONENT_ID. load(pfv, profileId) narrows to one
 * PROFILE_IDENTIFIER through a second statement that this class prepares and caches in
 * selectProfileStmt. That statement is prepared again whenever isValid finds it null or bound to
 * another connection.
 */
package com.vallaza.metastudio.dbobjects.am;

import com.vallaza.metastudio.dbobjects.DbChangeableObject;
import com.vallaza.metastudio.model.ModelObject;
import com.vallaza.metastudio.model.am.ProductFamilyVersion;
import com.vallaza.metastudio.model.am.Profile;
import com.vallaza.metastudio.util.MetaException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class DbProfile extends DbChangeableObject {

    public String getTableName() {
        return "ILM_PROFILING";
    }

    /**
     * Holds the cached single-profile statement, reused across calls while its connection is the
     * one getConnection returns.
     */
    private PreparedStatement selectProfileStmt;

    protected String getIdentityColumnName() {
        return null;
    }

    protected String getInsertColumnNames() {
        return null;
    }

    protected String getInsertValues() {
        return null;
    }

    protected void setCreateStmtParams(Object object, PreparedStatement stmt) throws SQLException {
        return;
    }

    protected String getDeleteStmtSQLString() {
        StringBuffer strSql = new StringBuffer();
        strSql.append("DELETE FROM ")
                .append(getTableName())
                .append(" WHERE PROFILE_IDENTIFIER = ?");
        return strSql.toString();
    }

    /**
     * Profiles are deleted by their string identifier, which fills the single placeholder of
     * getDeleteStmtSQLString.
     */
    protected void setDeleteStmtParams(Object object, PreparedStatement stmt) throws SQLException {
        Profile profile = (Profile) object;
        stmt.clearParameters();
        stmt.setString(1, profile.getProfileId());
    }

    protected String getUpdateStmtSQLString() {
        return null;
    }

    protected void setUpdateStmtParams(Object object, PreparedStatement stmt) throws SQLException {
        return;
    }

    /**
     * Each fragment carries trailing tabs or spaces, so words stay apart once joined. For example,
     * "\tEND_DATE\t\t\t\t\t\t" followed by "FROM ILM_PROFILING" yields "END_DATE\t\t\t\t\t\tFROM",
     * and trimming a fragment would fuse tokens.
     */
    protected String getSelectStmtSQLString() {
        StringBuffer sqlStr = new StringBuffer();
        sqlStr.append("SELECT\t\t\t\t\t\t\t");
        sqlStr.append("\tPROFILE_IDENTIFIER,\t\t\t\t");
        sqlStr.append(" PROFILING_TYPE,\t\t\t\t\t");
        sqlStr.append("\tPROFILE_NAME,\t\t\t\t\t");
        sqlStr.append("\tSTATUS,\t\t\t\t\t\t\t");
        sqlStr.append("\tSTART_DATE,\t\t\t\t\t\t");
        sqlStr.append("\tEND_DATE\t\t\t\t\t\t");

        sqlStr.append("FROM ILM_PROFILING\t\t\t\t");
        sqlStr.append("WHERE CLIENT_COMPONENT_ID = ?\t");
        sqlStr.append(" AND STATUS = 'COMPLETED'\t\t");
        sqlStr.append("ORDER BY END_DATE DESC\t\t\t");

        return sqlStr.toString();

    }

    /**
     * This is the same query as getSelectStmtSQLString plus a PROFILE_IDENTIFIER filter, which
     * makes profileId the second placeholder.
     */
    private String getProfileSelectSQLString() {
        StringBuffer sqlStr = new StringBuffer();
        sqlStr.append("SELECT\t\t\t\t\t\t\t");
        sqlStr.append("\tPROFILE_IDENTIFIER,\t\t\t\t");
        sqlStr.append(" PROFILING_TYPE,\t\t\t\t\t");
        sqlStr.append("\tPROFILE_NAME,\t\t\t\t\t");
        sqlStr.append("\tSTATUS,\t\t\t\t\t\t\t");
        sqlStr.append("\tSTART_DATE,\t\t\t\t\t\t");
        sqlStr.append("\tEND_DATE\t\t\t\t\t\t");

        sqlStr.append("FROM ILM_PROFILING\t\t\t\t");
        sqlStr.append("WHERE CLIENT_COMPONENT_ID = ?\t");
        sqlStr.append("\tAND PROFILE_IDENTIFIER = ?\t\t");
        sqlStr.append(" AND STATUS = 'COMPLETED'\t\t");
        sqlStr.append("ORDER BY END_DATE DESC\t\t\t");


        return sqlStr.toString();
    }

    private ResultSet selectObjects(ProductFamilyVersion pfv, String profileId) throws MetaException {
        ResultSet rs = null;
        try {
            if (!isValid(selectProfileStmt)) {
                String sql = this.getProfileSelectSQLString();
                selectProfileStmt = getConnection().prepareStatement(sql);
            }
            // The version id is bound as its decimal text, so 42 becomes "42", the same way
            // setSelectStmtParams binds it for the list query.
            selectProfileStmt.setString(1, String.valueOf(pfv.getId()));
            selectProfileStmt.setString(2, profileId);
            // The result set belongs to the cached statement, and JDBC closes it when that
            // statement executes again, so it must be consumed before the next call.
            rs = selectProfileStmt.executeQuery();
        } catch (SQLException e) {
            throw new MetaException(e, this.getClass(), "Error loading Profile <" + profileId + ">");
        }
        return rs;
    }

    /**
     * Binds the id as text for the one placeholder of getSelectStmtSQLString. The cast requires a
     * ModelObject, such as the ProductFamilyVersion that load passes.
     */
    protected void setSelectStmtParams(Object object, PreparedStatement stmt) throws SQLException {
        stmt.clearParameters();
        stmt.setString(1, String.valueOf(((ModelObject) object).getId()));
    }

    /**
     * Unlike the family and version loaders, this resets no list on pfv before reading, so each
     * row yields a new Profile constructed with pfv.
     */
    public void load(ProductFamilyVersion pfv) throws MetaException {

        ResultSet rs = null;

        try {
            rs = selectObjects(pfv);
            while (rs.next()) {
                // The setters fill the fields the constructor does not take. Every row gives its
                // own Profile, even when identifiers repeat.
                Profile profile = new Profile(pfv, rs.getString("PROFILE_IDENTIFIER"), rs.getString("PROFILE_NAME"));

                profile.setProfileType(rs.getString("PROFILING_TYPE"));
                profile.setStatus(rs.getString("STATUS"));
                profile.setStartDate(rs.getTimestamp("START_DATE"));
                profile.setEndDate(rs.getTimestamp("END_DATE"));
            }
        } catch (Exception e) {
            throw new MetaException(e, "Error fetching profiles");
        } finally {
            this.closeRS(rs);
        }
    }

    /**
     * Row handling is the same as in load(pfv), but selectObjects(pfv, profileId) restricts the
     * query to one identifier, using the cached statement.
     */
    public void load(ProductFamilyVersion pfv, String profileId) throws MetaException {

        ResultSet rs = null;

        try {
            rs = selectObjects(pfv, profileId);
            while (rs.next()) {
                Profile profile = new Profile(pfv, rs.getString("PROFILE_IDENTIFIER"), rs.getString("PROFILE_NAME"));

                profile.setProfileType(rs.getString("PROFILING_TYPE"));
                profile.setStatus(rs.getString("STATUS"));
                profile.setStartDate(rs.getTimestamp("START_DATE"));
                profile.setEndDate(rs.getTimestamp("END_DATE"));
            }
        } catch (Exception e) {
            throw new MetaException(e, "Error fetching profiles");
        } finally {
            this.closeRS(rs);
        }
    }

    /**
     * Returns false for a null statement, for a statement whose connection is a different object
     * than the one passed, or when getConnection on the statement throws, as JDBC does for a
     * closed statement.
     */
    protected boolean isValid(PreparedStatement stmt, Connection connection) {
        try {
            if (stmt == null) return false;
            if (stmt.getConnection() != connection) return false;
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * A failure in getConnection also gives false, which makes selectObjects prepare the statement
     * again.
     */
    protected boolean isValid(PreparedStatement stmt) {
        try {
            return this.isValid(stmt, getConnection());
        } catch (Exception e) {
            return false;
        }
    }

}
