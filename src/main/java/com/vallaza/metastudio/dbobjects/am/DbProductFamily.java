/*
 * Maps product families to the AM_PRODUCT_FAMILY table by supplying the SQL text and parameter
 * binding that the DbChangeableObject base uses for insert, update, delete and select. Insert and
 * update bind name, description and protected flag in the same order. Update adds the identity as
 * a fourth parameter. load replaces the model's family list, then builds one ProductFamily per
 * selected row, ordered by name.
 */
package com.vallaza.metastudio.dbobjects.am;

import com.vallaza.metastudio.MetaLogging;
import com.vallaza.metastudio.db.DbUtil;
import com.vallaza.metastudio.dbobjects.DbChangeableObject;
import com.vallaza.metastudio.model.Model;
import com.vallaza.metastudio.model.am.ProductFamily;
import com.vallaza.metastudio.util.MetaException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * Database access for product families (AM_PRODUCT_FAMILY).
 * A product family has versions underneath.
 */
public class DbProductFamily extends DbChangeableObject {
    public String getTableName() {
        return "AM_PRODUCT_FAMILY";
    }

    protected String getIdentityColumnName() {
        return "PRODUCT_FAMILY_ID";
    }

    /**
     * The column order must match the three placeholders of getInsertValues and indexes 1-3 in
     * setCreateStmtParams. PRODUCT_FAMILY_ID is not in the list, so the insert never supplies the
     * identity.
     */
    protected String getInsertColumnNames() {
        StringBuilder sql = new StringBuilder();
        sql.append(" PRODUCT_FAMILY_NAME, ");
        sql.append(" PRODUCT_FAMILY_DESC, ");
        sql.append(" PROTECTED_FLAG       ");
        return sql.toString();
    }

    protected String getInsertValues() {
        return " ?, ?, ? ";
    }

    protected void setCreateStmtParams(Object object, PreparedStatement stmt) throws SQLException {
        ProductFamily productFamily = (ProductFamily) object;
        stmt.clearParameters();
        stmt.setString(1, productFamily.getName());
        stmt.setString(2, productFamily.getDescription());
        // The boolean is stored as a string through DbUtil.convertFromBoolean, and load turns it
        // back with DbUtil.convertToBoolean, so the two conversions must stay paired.
        stmt.setString(3, DbUtil.convertFromBoolean(productFamily.getProtectedFlag()));
    }

    protected String getDeleteStmtSQLString() {
        return "DELETE FROM AM_PRODUCT_FAMILY WHERE PRODUCT_FAMILY_ID = ?";
    }

    protected String getUpdateStmtSQLString() {
        StringBuilder sql = new StringBuilder();
        sql.append(" UPDATE AM_PRODUCT_FAMILY      ");
        sql.append(" SET                           ");
        sql.append("   PRODUCT_FAMILY_NAME = ?,    ");
        sql.append("   PRODUCT_FAMILY_DESC = ?,    ");
        sql.append("   PROTECTED_FLAG = ?          ");
        sql.append(" WHERE                         ");
        sql.append("   PRODUCT_FAMILY_ID = ?       ");
        return sql.toString();
    }

    protected void setUpdateStmtParams(Object object, PreparedStatement stmt) throws SQLException {
        ProductFamily productFamily = (ProductFamily) object;
        stmt.clearParameters();
        stmt.setString(1, productFamily.getName());
        stmt.setString(2, productFamily.getDescription());
        stmt.setString(3, DbUtil.convertFromBoolean(productFamily.getProtectedFlag()));
        // The identity binds at index 4 because the WHERE placeholder comes after the three SET
        // placeholders in getUpdateStmtSQLString.
        stmt.setLong(4, productFamily.getIdAsInt());
    }

    public void load(Model model) throws MetaException {
        // The list is replaced before the query runs, so a failed load leaves the model with an
        // empty or partly filled list rather than the previous families.
        model.setProductFamilies(new ArrayList<>());
        ResultSet rs = null;
        try {
            rs = selectObjects(model);
            while (rs.next()) {
                // The new family is not assigned here, so any link into the model can only come
                // from the constructor, which receives the model. Rows arrive sorted by
                // PRODUCT_FAMILY_NAME.
                new ProductFamily(model, rs.getLong("PRODUCT_FAMILY_ID"),
                        rs.getString("PRODUCT_FAMILY_NAME"),
                        rs.getString("PRODUCT_FAMILY_DESC"),
                        DbUtil.convertToBoolean(rs.getString("PROTECTED_FLAG")));
            }
        } catch (SQLException e) {
            // The error is logged before it is wrapped and rethrown. rs stays null if
            // selectObjects fails, so closeRS in finally can be handed null.
            MetaLogging.error(getClass(), "load", e.getMessage());
            throw new MetaException(e, "Error loading all product families");
        } finally {
            this.closeRS(rs);
        }
    }

    protected String getSelectStmtSQLString() {
        StringBuilder sql = new StringBuilder();
        sql.append(" SELECT                     ");
        sql.append("   PF.PRODUCT_FAMILY_ID,    ");
        sql.append("   PF.PRODUCT_FAMILY_NAME,  ");
        sql.append("   PF.PRODUCT_FAMILY_DESC,  ");
        sql.append("   PF.PROTECTED_FLAG        ");
        sql.append(" FROM                       ");
        sql.append("   AM_PRODUCT_FAMILY PF     ");
        sql.append(" ORDER BY                   ");
        sql.append("   PF.PRODUCT_FAMILY_NAME   ");
        return sql.toString();
    }

    /**
     * The select has no placeholders, so nothing is bound.
     */
    protected void setSelectStmtParams(Object object, PreparedStatement stmt) throws SQLException {
    }
}
