/*
 * Maps entity parameters to rows of XA_ENTITY_PARAMS by supplying the table and key names, the
 * insert, update, delete and select SQL, and the code that binds a parameter's fields to the
 * matching placeholders. load runs the inherited selectObjects for one parent entity and rebuilds
 * that entity's parameter list from the rows. Those rows come from a left outer join with
 * XA_SECURITY_PARAMETER_XREF, so a security cross-reference is attached only where one exists.
 * Audit users come from Model.getUserId and audit timestamps from the database date keyword, so
 * timestamps are never bound.
 */
package com.vallaza.metastudio.dbobjects.partition;

import com.vallaza.metastudio.db.DbUtil;
import com.vallaza.metastudio.dbobjects.DbChangeableObject;
import com.vallaza.metastudio.model.Model;
import com.vallaza.metastudio.model.am.Lookup;
import com.vallaza.metastudio.model.partition.PartitionEntity;
import com.vallaza.metastudio.model.partition.PartitionEntityParameter;
import com.vallaza.metastudio.model.partition.PartitionSecurityParameterXRef;
import com.vallaza.metastudio.util.MetaException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * Responsible for loading Entity Parameter objects from the database..
 */
public class PartitionDbEntityParameter extends DbChangeableObject {

    @Override
    public String getTableName() {
        return "XA_ENTITY_PARAMS";
    }

    @Override
    protected String getIdentityColumnName() {
        return "ENTITY_PARAM_ID";
    }

    @Override
    protected String getInsertColumnNames() {
        StringBuilder sb = new StringBuilder();
        sb.append(" ENTITY_ID,            ");
        sb.append(" PARAM_NAME,           ");
        sb.append(" PARAM_DATA_TYPE,      ");
        sb.append(" LOV_ID,               ");
        sb.append(" SORT_ORDER,           ");
        sb.append(" PROMPT,               ");
        sb.append(" MANDATORY_FLAG,       ");
        sb.append(" CREATION_DATE,        ");
        sb.append(" CREATED_BY_AMUID,     ");
        sb.append(" LAST_UPDATE_DATE,     ");
        sb.append(" LAST_UPDATED_BY_AMUID ");
        return sb.toString();
    }

    @Override
    protected String getInsertValues() {
        // Placeholder order must track getInsertColumnNames: seven ? marks cover ENTITY_ID through
        // MANDATORY_FLAG, the date keyword fills CREATION_DATE, a ? fills CREATED_BY_AMUID, the
        // keyword fills LAST_UPDATE_DATE and a last ? fills LAST_UPDATED_BY_AMUID, giving the nine
        // indexes bound in setCreateStmtParams.
        return " ?, ?, ?, ?, ?, ?, ?, " + getDateKeyword() + ", ?, " + getDateKeyword() + ", ? ";
    }

    @Override
    protected void setCreateStmtParams(Object object, PreparedStatement stmt) throws SQLException {
        PartitionEntityParameter partitionParameter = (PartitionEntityParameter) object;
        // Clearing first drops any values left from an earlier binding of the same statement.
        stmt.clearParameters();
        // The parent entity must be set, because its int id is widened to fill the ENTITY_ID
        // column.
        stmt.setLong(1, partitionParameter.getParentPartitionEntity().getIdAsInt());
        stmt.setString(2, partitionParameter.getName());
        stmt.setString(3, Lookup.getLookupCode(partitionParameter.getDataType()));
        // DbUtil.setLong is used because the list-of-values id can be absent; the step binder in
        // this package passes null to the same helper.
        DbUtil.setLong(stmt, 4, partitionParameter.getLovId());
        stmt.setInt(5, partitionParameter.getOrder());
        stmt.setString(6, partitionParameter.getDescription());
        // The flag is stored as a string through DbUtil.convertFromBoolean, while the update path
        // binds the same column through DbUtil.setBoolean.
        stmt.setString(7, DbUtil.convertFromBoolean(partitionParameter.isMandatory()));
        // Index 8 is CREATED_BY_AMUID and index 9 is LAST_UPDATED_BY_AMUID, so a new row starts
        // with the current user as both creator and last updater.
        stmt.setLong(8, Model.getUserId());
        stmt.setLong(9, Model.getUserId());

    }

    @Override
    protected String getUpdateStmtSQLString() {
        StringBuilder sb = new StringBuilder();
        sb.append(" UPDATE XA_ENTITY_PARAMS        ");
        sb.append(" SET                            ");
        sb.append(" \t   ENTITY_ID = ?,             ");
        sb.append(" \t   PARAM_NAME = ?,            ");
        sb.append(" \t   PARAM_DATA_TYPE = ?,       ");
        sb.append(" \t   LOV_ID = ?,                ");
        sb.append(" \t   SORT_ORDER = ?,            ");
        sb.append(" \t   PROMPT = ?,                ");
        sb.append(" \t   MANDATORY_FLAG = ?,        ");
        sb.append(" \t   LAST_UPDATED_BY_AMUID = ?, ");
        // The timestamp comes from the database keyword rather than a placeholder, so the
        // statement has nine ? marks: eight SET values and the key in WHERE.
        sb.append("     LAST_UPDATE_DATE = " + getDateKeyword());
        sb.append(" WHERE                          ");
        sb.append("     ENTITY_PARAM_ID = ?        ");
        return sb.toString();
    }

    @Override
    protected void setUpdateStmtParams(Object object, PreparedStatement stmt) throws SQLException {
        PartitionEntityParameter partitionParameter = (PartitionEntityParameter) object;
        stmt.clearParameters();
        stmt.setLong(1, partitionParameter.getParentPartitionEntity().getIdAsInt());
        stmt.setString(2, partitionParameter.getName());
        stmt.setString(3, Lookup.getLookupCode(partitionParameter.getDataType()));
        DbUtil.setLong(stmt, 4, partitionParameter.getLovId());
        stmt.setInt(5, partitionParameter.getOrder());
        stmt.setString(6, partitionParameter.getDescription());
        DbUtil.setBoolean(stmt, 7, partitionParameter.isMandatory());
        // Only the last updater is rebound, because CREATED_BY_AMUID and CREATION_DATE are not in
        // the SET list and keep their inserted values.
        stmt.setLong(8, Model.getUserId());
        // Index 9 is the WHERE key, so the parameter needs an id from an earlier insert or load.
        stmt.setLong(9, partitionParameter.getIdAsInt());

    }

    @Override
    protected String getDeleteStmtSQLString() {
        return "DELETE FROM XA_ENTITY_PARAMS WHERE ENTITY_PARAM_ID = ?";
    }

    @Override
    protected String getSelectStmtSQLString() {
        StringBuilder sb = new StringBuilder();
        sb.append(" SELECT                                           ");
        sb.append("     P.ENTITY_PARAM_ID,                           ");
        sb.append("     P.PARAM_NAME,                                ");
        sb.append("     P.PROMPT,                                    ");
        sb.append("     P.SORT_ORDER,                                ");
        sb.append("     P.PARAM_DATA_TYPE,                           ");
        sb.append("     P.MANDATORY_FLAG,                            ");
        sb.append("     P.LOV_ID,                                    ");
        sb.append("     P.CREATION_DATE,                             ");
        sb.append("     P.CREATED_BY_AMUID,                          ");
        sb.append("     P.LAST_UPDATE_DATE,                          ");
        sb.append("     P.LAST_UPDATED_BY_AMUID,                     ");
        sb.append("     S.XREF_ID,                                   ");
        sb.append("     S.SECURITY_ELEMENT_TYPE_ID,                  ");
        sb.append("     S.META_APPLICATION_ID,                       ");
        sb.append("     S.XREF_DESC                                  ");
        sb.append(" FROM                                             ");
        sb.append("     XA_ENTITY_PARAMS P                           ");
        // The outer join keeps parameters that have no cross-reference, and every S column is NULL
        // for them.
        sb.append("     LEFT OUTER JOIN XA_SECURITY_PARAMETER_XREF S ");
        sb.append("         ON P.ENTITY_PARAM_ID = S.ENTITY_PARAM_ID ");
        sb.append(" WHERE                                            ");
        // This is the only placeholder, and load passes the parent entity to selectObjects to fill
        // it.
        sb.append("     P.ENTITY_ID = ?                              ");
        return sb.toString();
    }

    public void load(PartitionEntity partitionEntity) throws MetaException {
        // The entity receives a new empty list before any row is read, so its earlier list is
        // discarded and it stays empty when nothing matches.
        partitionEntity.setParameters(new ArrayList<PartitionEntityParameter>());
        ResultSet rs = null;
        PartitionEntityParameter partitionParam;
        PartitionSecurityParameterXRef paramSecType = null;
        try {
            rs = this.selectObjects(partitionEntity);
            while (rs.next()) {
                // getLong returns 0 for a NULL LOV_ID, and that 0 passes through
                // DbUtil.convertToLong before reaching the constructor.
                partitionParam = new PartitionEntityParameter(partitionEntity, rs.getLong("ENTITY_PARAM_ID"), rs.getString("PARAM_NAME"),
                        rs.getString("PROMPT"), rs.getInt("SORT_ORDER"), rs.getString("PARAM_DATA_TYPE"), DbUtil.convertToBoolean(rs.getString("MANDATORY_FLAG")),
                        DbUtil.convertToLong(rs.getLong("LOV_ID")));
                // getInt reads the NULL XREF_ID of an unmatched outer-join row as 0, so a row
                // showing 0 gets no cross-reference, while a row showing, say, 42 gets one built
                // from the S columns.
                if (rs.getInt("XREF_ID") != 0) {
                    paramSecType = new PartitionSecurityParameterXRef(partitionParam, rs.getLong("XREF_ID"), rs.getString("XREF_DESC"), rs.getLong("SECURITY_ELEMENT_TYPE_ID"),
                            rs.getLong("META_APPLICATION_ID"));
                    partitionParam.setSecurityXRef(paramSecType);
                }
            }
        } catch (SQLException e) {
            throw new MetaException(e, this.getClass(), "Error loading parameters");
        } finally {
            // The finally block releases the result set on normal exit and on failure alike.
            closeRS(rs);
        }
    }
}
