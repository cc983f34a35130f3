/*
 * Stores the interims of an ArcEntity in XA_INTERIMS through the statement hooks of
 * DbChangeableObject: table and identity names, insert columns and values, and SQL plus binding
 * for update, delete and select. Create and update bind the same six data fields from an
 * ArcInterim, using the parent entity's id as ENTITY_ID and the distinct flag converted to a
 * string by DbUtil. load selects all interims of one entity, replaces that entity's interim list
 * and builds one ArcInterim per row, numbering them 1, 2, 3 in the order the rows arrive.
 */
package com.vallaza.metastudio.dbobjects.arc;

import com.vallaza.metastudio.db.DbUtil;
import com.vallaza.metastudio.dbobjects.DbChangeableObject;
import com.vallaza.metastudio.model.Model;
import com.vallaza.metastudio.model.arc.ArcEntity;
import com.vallaza.metastudio.model.arc.ArcInterim;
import com.vallaza.metastudio.util.MetaException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class ArcDbInterim extends DbChangeableObject {

    public String getTableName() {
        return "XA_INTERIMS";
    }

    protected String getIdentityColumnName() {
        return "INTERIM_ID";
    }

    protected String getInsertColumnNames() {
        StringBuilder lstrStringBuf = new StringBuilder();
        lstrStringBuf.append(" ENTITY_ID,                      ");
        lstrStringBuf.append(" INTERIM_NAME,                   ");
        lstrStringBuf.append(" INTERIM_DESC,                   ");
        lstrStringBuf.append(" SOURCE_FROM_CLAUSE,             ");
        lstrStringBuf.append(" SOURCE_WHERE_CLAUSE,            ");
        lstrStringBuf.append(" USE_SOURCE_SELECT_DISTINCT_FLG, ");

        lstrStringBuf.append(" CREATION_DATE,                  ");
        lstrStringBuf.append(" CREATED_BY_AMUID,               ");
        lstrStringBuf.append(" LAST_UPDATE_DATE,               ");
        lstrStringBuf.append(" LAST_UPDATED_BY_AMUID           ");

        return lstrStringBuf.toString();
    }

    protected String getInsertValues() {
        // Six placeholders for the data columns are followed by date keyword, user placeholder,
        // date keyword and user placeholder. The keywords are SQL text, so the two user ids take
        // positions 7 and 8.
        return " ?, ?, ?, ?, ?, ?, "
                + getDateKeyword() + ", ?, " + getDateKeyword() + ", ? ";
    }

    protected void setCreateStmtParams(Object object, PreparedStatement p_stmt)
            throws SQLException {

        ArcInterim lobjArcInterim = (ArcInterim) object;

        p_stmt.clearParameters();

        // ENTITY_ID is read through the parent entity, so an interim needs a parent before it is
        // created.
        p_stmt.setLong(1, lobjArcInterim.getParentArcEntity().getIdAsInt());
        p_stmt.setString(2, lobjArcInterim.getName());
        p_stmt.setString(3, lobjArcInterim.getDescription());
        p_stmt.setString(4, lobjArcInterim.getSourceFromClause());
        p_stmt.setString(5, lobjArcInterim.getSourceWhereClause());
        // The boolean is bound as the string that DbUtil.convertFromBoolean returns, and load
        // turns it back with DbUtil.convertToboolean.
        p_stmt.setString(6, DbUtil.convertFromBoolean(lobjArcInterim.isUseDistinct()));

        p_stmt.setLong(7, Model.getUserId());
        p_stmt.setLong(8, Model.getUserId());
    }

    protected String getUpdateStmtSQLString() {

        StringBuilder lstrStringBuf = new StringBuilder();
        lstrStringBuf.append(" UPDATE XA_INTERIMS                    ");
        lstrStringBuf.append(" SET                                   ");

        lstrStringBuf.append("   ENTITY_ID = ?,                      ");
        lstrStringBuf.append("   INTERIM_NAME = ?,                   ");
        lstrStringBuf.append("   INTERIM_DESC = ?,                   ");
        lstrStringBuf.append("   SOURCE_FROM_CLAUSE = ?,             ");
        lstrStringBuf.append("   SOURCE_WHERE_CLAUSE = ?,            ");
        lstrStringBuf.append("   USE_SOURCE_SELECT_DISTINCT_FLG = ?, ");
        // Here positions 1 to 6 are the data columns, 7 is LAST_UPDATED_BY_AMUID and 8 is
        // INTERIM_ID. ENTITY_ID is in the SET list, so an update rewrites the parent link from the
        // object's current parent.
        lstrStringBuf.append("   LAST_UPDATE_DATE = " + getDateKeyword() + ", ");
        lstrStringBuf.append("   LAST_UPDATED_BY_AMUID = ?           ");
        lstrStringBuf.append(" WHERE                                 ");
        lstrStringBuf.append("  INTERIM_ID = ?                       ");

        return lstrStringBuf.toString();
    }

    protected void setUpdateStmtParams(Object object, PreparedStatement p_stmt)
            throws SQLException {

        ArcInterim lobjArcInterim = (ArcInterim) object;

        p_stmt.clearParameters();

        p_stmt.setLong(1, lobjArcInterim.getParentArcEntity().getIdAsInt());
        p_stmt.setString(2, lobjArcInterim.getName());
        p_stmt.setString(3, lobjArcInterim.getDescription());
        p_stmt.setString(4, lobjArcInterim.getSourceFromClause());
        p_stmt.setString(5, lobjArcInterim.getSourceWhereClause());
        p_stmt.setString(6, DbUtil.convertFromBoolean(lobjArcInterim.isUseDistinct()));
        p_stmt.setLong(7, Model.getUserId());
        // Binding the interim's own id to position 8 limits the update to its row.
        p_stmt.setLong(8, lobjArcInterim.getIdAsInt());
    }

    protected String getDeleteStmtSQLString() {
        return "DELETE FROM XA_INTERIMS WHERE INTERIM_ID = ?";
    }

    protected String getSelectStmtSQLString() {
        StringBuilder lstrStringBuf = new StringBuilder("");
        lstrStringBuf.append(" SELECT                                ");
        lstrStringBuf.append("     I.INTERIM_ID,                     ");
        lstrStringBuf.append("     I.EQUIVALENT_ENTITY_TABLE_ID,     ");
        lstrStringBuf.append("     I.INTERIM_NAME,                   ");
        lstrStringBuf.append("     I.INTERIM_DESC,                   ");
        lstrStringBuf.append("     I.SOURCE_FROM_CLAUSE,             ");
        lstrStringBuf.append("     I.SOURCE_WHERE_CLAUSE,            ");
        lstrStringBuf.append("     I.USE_SOURCE_SELECT_DISTINCT_FLG, ");
        lstrStringBuf.append("     I.CREATION_DATE,                  ");
        lstrStringBuf.append("     I.CREATED_BY_AMUID,               ");
        lstrStringBuf.append("     I.LAST_UPDATE_DATE,               ");
        lstrStringBuf.append("     I.LAST_UPDATED_BY_AMUID           ");
        lstrStringBuf.append(" FROM                                  ");
        lstrStringBuf.append("     XA_INTERIMS I                     ");
        lstrStringBuf.append(" WHERE                                 ");
        // Only interims whose ENTITY_ID equals the bound value are returned. No sort is requested,
        // so the numbering in load follows the order in which the database returns rows.
        lstrStringBuf.append("     I.ENTITY_ID = ?                   ");

        return lstrStringBuf.toString();
    }

    public void load(ArcEntity iobjArcEntity) throws MetaException {

        // The entity's list is replaced by an empty one before the query runs, so earlier interims
        // are dropped even if loading fails.
        iobjArcEntity.setInterims(new ArrayList<>());

        ResultSet rs = null;
        try {

            rs = selectObjects(iobjArcEntity);

            String lstrName, lstrDesc;
            long lintId;
            // This counter supplies the order passed to each ArcInterim and is incremented before
            // use, so three rows get 1, 2 and 3. The order is computed here and is not read from
            // the table.
            int interimOrder = 0;
            while (rs.next()) {

                lintId = rs.getLong("INTERIM_ID");
                lstrName = rs.getString("INTERIM_NAME");
                lstrDesc = rs.getString("INTERIM_DESC");

                interimOrder += 1;

                // Each interim is constructed with the entity as its first argument, and this
                // method keeps no reference to it.
                new ArcInterim(iobjArcEntity,
                        lintId, lstrName, lstrDesc, interimOrder,
                        rs.getString("SOURCE_FROM_CLAUSE"),
                        rs.getString("SOURCE_WHERE_CLAUSE"),
                        DbUtil.convertToboolean(rs.getString("USE_SOURCE_SELECT_DISTINCT_FLG")));
            }

        } catch (SQLException e) {
            // Only SQLException is wrapped here. Any other exception, such as one thrown by a
            // constructor, propagates unwrapped, while the finally block still closes the result
            // set.
            throw new MetaException(e, this.getClass(), "Error loading interims");
        } finally {
            closeRS(rs);
        }
    }
}
