/*
 * Maps an entity's reference tables to rows of XA_ENTITY_REF_TABLES by providing the SQL strings
 * and placeholder binders that the inherited DbChangeableObject code works with. load selects one
 * parent entity's rows, joined to AM_META_TABLES for the table name. For each row it builds a
 * reference table and immediately loads that table's constraints through
 * PartitionEntityConstraint, so reading an entity's reference tables also reads their constraints.
 * Audit user columns come from Model.getUserId, and audit dates come from the database date
 * keyword.
 */
package com.vallaza.metastudio.dbobjects.partition;

import com.vallaza.metastudio.dbobjects.DbChangeableObject;
import com.vallaza.metastudio.model.Model;
import com.vallaza.metastudio.model.partition.PartitionEntity;
import com.vallaza.metastudio.model.partition.PartitionEntityConstraint;
import com.vallaza.metastudio.model.partition.PartitionEntityRefTable;
import com.vallaza.metastudio.util.MetaException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class PartitionDbEntityRefTable extends DbChangeableObject {

    PreparedStatement selectEntityStmt = null;

    @Override
    public String getTableName() {
        return "XA_ENTITY_REF_TABLES";
    }

    @Override
    protected String getIdentityColumnName() {
        return "ENTITY_REF_ID";
    }

    @Override
    protected String getInsertColumnNames() {
        StringBuilder sb = new StringBuilder();
        sb.append(" ENTITY_ID,         ");
        sb.append(" META_TABLE_ID,         ");
        sb.append(" WHERE_CLAUSE,   ");
        sb.append(" CREATION_DATE,        ");
        sb.append(" CREATED_BY_AMUID,     ");
        sb.append(" LAST_UPDATE_DATE,     ");
        sb.append(" LAST_UPDATED_BY_AMUID ");
        return sb.toString();
    }

    @Override
    protected String getInsertValues() {
        // There are five ? marks: three for ENTITY_ID, META_TABLE_ID and WHERE_CLAUSE, then
        // CREATED_BY_AMUID and LAST_UPDATED_BY_AMUID around the two date keywords, matching
        // indexes 1 to 5 in setCreateStmtParams.
        return " ?, ?, ?,  " + getDateKeyword() + ", ?, " + getDateKeyword() + ",? ";
    }

    @Override
    protected void setCreateStmtParams(Object object, PreparedStatement stmt) throws SQLException {
        PartitionEntityRefTable entityRefTable = (PartitionEntityRefTable) object;
        stmt.clearParameters();
        // The parent entity must be set, because its int id is widened to fill ENTITY_ID.
        stmt.setLong(1, entityRefTable.getParentPartitionEntity().getIdAsInt());
        stmt.setLong(2, entityRefTable.getMetaTableId());
        stmt.setString(3, entityRefTable.getWhereClause());
        // On insert, both audit user columns receive the current user.
        stmt.setLong(4, Model.getUserId());
        stmt.setLong(5, Model.getUserId());
    }

    @Override
    protected String getUpdateStmtSQLString() {
        StringBuilder sb = new StringBuilder();
        sb.append(" UPDATE XA_ENTITY_REF_TABLES        ");
        sb.append(" SET                            ");
        sb.append(" \t   ENTITY_ID = ?,             ");
        sb.append(" \t   META_TABLE_ID = ?,     ");
        sb.append(" \t   WHERE_CLAUSE = ?,   ");
        // The date comes from the keyword, so the statement has five ? marks: four SET values and
        // the key in WHERE.
        sb.append(" \t   LAST_UPDATE_DATE = "+getDateKeyword()+", ");
        sb.append(" \t   LAST_UPDATED_BY_AMUID = ?  ");
        sb.append(" WHERE                          ");
        sb.append(" \t   ENTITY_REF_ID  = ?        ");

        return sb.toString();
    }

    @Override
    protected void setUpdateStmtParams(Object object, PreparedStatement stmt) throws SQLException {
        PartitionEntityRefTable entityRefTable = (PartitionEntityRefTable) object;
        stmt.clearParameters();
        stmt.setLong(1, entityRefTable.getParentPartitionEntity().getIdAsInt());
        stmt.setLong(2, entityRefTable.getMetaTableId());
        stmt.setString(3, entityRefTable.getWhereClause());
        // Index 4 is LAST_UPDATED_BY_AMUID and index 5 is the ENTITY_REF_ID in WHERE, so the
        // creator columns keep their inserted values.
        stmt.setLong(4, Model.getUserId());
        stmt.setLong(5, entityRefTable.getIdAsInt());
    }

    @Override
    protected String getDeleteStmtSQLString() {
        return "DELETE FROM XA_ENTITY_REF_TABLES WHERE ENTITY_REF_ID  = ?";
    }

    @Override
    protected String getSelectStmtSQLString() {
        StringBuilder sb = new StringBuilder();
        sb.append(" SELECT                            ");
        sb.append("     ET.ENTITY_REF_ID,           ");
        sb.append("     ET.ENTITY_ID ,        ");
        sb.append("     ET.META_TABLE_ID ,         ");
        sb.append("     T.META_TABLE_NAME ,         ");
        sb.append("     ET.WHERE_CLAUSE ,       ");
        sb.append("     ET.CREATION_DATE,             ");
        sb.append("     ET.CREATED_BY_AMUID,          ");
        sb.append("     ET.LAST_UPDATE_DATE,          ");
        sb.append("     ET.LAST_UPDATED_BY_AMUID     ");
        sb.append(" FROM                              ");
        // This is an inner join, so a reference row whose META_TABLE_ID has no AM_META_TABLES row
        // is not returned and load never sees it.
        sb.append("     XA_ENTITY_REF_TABLES ET,          ");
        sb.append("     AM_META_TABLES T             ");
        sb.append(" WHERE                             ");
        sb.append("     ET.ENTITY_ID = ? AND          ");
        sb.append("     T.META_TABLE_ID = ET.META_TABLE_ID");
        return sb.toString();
    }


    public void load(PartitionEntity parentPartitionEntity) throws MetaException {
        // The entity starts with an empty list that replaces any earlier one, and it stays empty
        // when no rows match.
        parentPartitionEntity.setEntityRefTables(new ArrayList<PartitionEntityRefTable>());
        ResultSet rs = null;
        try {
            // The inherited selectStmt is reset just before selectObjects runs; the parameter and
            // step loaders in this package do not do this.
            selectStmt = null;
            rs = this.selectObjects(parentPartitionEntity);
            while (rs.next()) {
                // The constructor links the reference table to the entity; its constraints follow.
                PartitionEntityConstraint.getPartitionEntityDbConstraint().load(
                        new PartitionEntityRefTable(parentPartitionEntity,
                        rs.getLong("ENTITY_REF_ID"),
                        rs.getLong("ENTITY_ID"),
                        rs.getLong("META_TABLE_ID"),
                        rs.getString("META_TABLE_NAME"),
                        rs.getString("WHERE_CLAUSE")));
            }
        } catch (SQLException e) {
            // SQL failures while reading these rows are wrapped in a MetaException that keeps the
            // original cause.
            throw new MetaException(e, this.getClass(), "Error loading entity ref tables");
        } finally {
            closeRS(rs);
        }
    }
}
