/*
 * Maps an entity's steps to rows of XA_ENTITY_STEPS by supplying the insert, update, delete and
 * select SQL and by binding a step's fields, writing NULL where the step has no interim or no
 * entity table. load selects one parent entity's rows, joined to XA_STEPS for the step name, and
 * builds a step object for each row with that entity passed in. The placeholder order in the SQL
 * and the indexes in the binders must change together; insert and update each bind ten values.
 */
package com.vallaza.metastudio.dbobjects.partition;

import com.vallaza.metastudio.db.DbUtil;
import com.vallaza.metastudio.dbobjects.DbChangeableObject;
import com.vallaza.metastudio.model.Model;
import com.vallaza.metastudio.model.partition.PartitionEntity;
import com.vallaza.metastudio.model.partition.PartitionEntityStep;
import com.vallaza.metastudio.util.MetaException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class PartitionDbEntityStep extends DbChangeableObject {

    @Override
    public String getTableName() {
        return "XA_ENTITY_STEPS";
    }

    @Override
    protected String getIdentityColumnName() {
        return "ENTITY_STEP_ID";
    }

    @Override
    protected String getInsertColumnNames() {
        StringBuilder sb = new StringBuilder();
        sb.append(" ENTITY_ID,            ");
        sb.append(" STEP_ID,              ");
        sb.append(" INTERIM_ID,           ");
        sb.append(" BUSINESS_RULE_ORDER,  ");
        sb.append(" STEP_ORDER,           ");
        sb.append(" ENABLED_FLAG,         ");
        sb.append(" ENTITY_TABLE_ID,      ");
        sb.append(" EXECUTABLE_NAME,      ");
        sb.append(" CREATION_DATE,        ");
        sb.append(" CREATED_BY_AMUID,     ");
        sb.append(" LAST_UPDATE_DATE,     ");
        sb.append(" LAST_UPDATED_BY_AMUID ");
        return sb.toString();
    }

    @Override
    protected String getInsertValues() {
        // Eight ? marks cover ENTITY_ID through EXECUTABLE_NAME, followed by the date keyword,
        // CREATED_BY_AMUID, the keyword again and LAST_UPDATED_BY_AMUID, for ten bound indexes in
        // all.
        return " ?, ?, ?, ?, ?, ?, ?, ?, " + getDateKeyword() + ", ?, " + getDateKeyword() + ", ? ";
    }

    @Override
    protected void setCreateStmtParams(Object object, PreparedStatement stmt) throws SQLException {
        PartitionEntityStep partitionStep = (PartitionEntityStep) object;
        stmt.clearParameters();
        stmt.setLong(1, partitionStep.getParentPartitionEntity().getIdAsInt());
        stmt.setLong(2, partitionStep.getStepId());
        // The interim id is bound only when both the interim and its id exist, so an interim
        // without an id is written as NULL, the same as a missing one.
        if ((partitionStep.getInterim() != null) && (partitionStep.getInterim().getId() != null))
            DbUtil.setLong(stmt, 3, partitionStep.getInterim().getId());
        else
            DbUtil.setLong(stmt, 3, null);
        // The BUSINESS_RULE_ORDER column receives getUpdateSubsetId through DbUtil.setInteger, and
        // the update binds it the same way.
        DbUtil.setInteger(stmt, 4, partitionStep.getUpdateSubsetId());
        stmt.setInt(5, partitionStep.getOrder());
        DbUtil.setBoolean(stmt, 6, partitionStep.isEnabled());
        // Without an entity table the column is written as NULL; otherwise the table's id is bound
        // as a long.
        if (partitionStep.getEntityTable() == null)
            DbUtil.setInteger(stmt, 7, null);
        else
            DbUtil.setLong(stmt, 7, partitionStep.getEntityTable().getId());
        stmt.setString(8, partitionStep.getExecutableName());
        // Index 9 is CREATED_BY_AMUID and index 10 is LAST_UPDATED_BY_AMUID, and both receive the
        // current user.
        stmt.setLong(9, Model.getUserId());
        stmt.setLong(10, Model.getUserId());
    }

    @Override
    protected String getUpdateStmtSQLString() {
        StringBuilder sb = new StringBuilder();
        sb.append(" UPDATE XA_ENTITY_STEPS         ");
        sb.append(" SET                            ");
        sb.append("     ENTITY_ID = ?,             ");
        sb.append("     STEP_ID = ?,               ");
        sb.append("     INTERIM_ID = ?,            ");
        sb.append("     BUSINESS_RULE_ORDER = ?,      ");
        sb.append("     STEP_ORDER = ?,            ");
        sb.append("     ENABLED_FLAG = ?,          ");
        sb.append("     ENTITY_TABLE_ID = ?,       ");
        sb.append("     EXECUTABLE_NAME = ?,       ");
        // The date comes from the keyword, so the statement has ten ? marks: nine SET values and
        // the key in WHERE.
        sb.append("     LAST_UPDATE_DATE = " + getDateKeyword() + ", ");
        sb.append("     LAST_UPDATED_BY_AMUID = ?  ");
        sb.append(" WHERE                          ");
        sb.append("     ENTITY_STEP_ID = ?         ");
        return sb.toString();
    }

    @Override
    protected void setUpdateStmtParams(Object object, PreparedStatement stmt) throws SQLException {
        PartitionEntityStep partitionStep = (PartitionEntityStep) object;
        stmt.clearParameters();
        stmt.setLong(1, partitionStep.getParentPartitionEntity().getIdAsInt());
        stmt.setLong(2, partitionStep.getStepId());
        // Here only the interim itself is checked, and when it is present its int id is bound
        // directly with setLong.
        if (partitionStep.getInterim() == null)
            DbUtil.setLong(stmt, 3, null);
        else
            stmt.setLong(3, partitionStep.getInterim().getIdAsInt());
        DbUtil.setInteger(stmt, 4, partitionStep.getUpdateSubsetId());
        stmt.setInt(5, partitionStep.getOrder());
        DbUtil.setBoolean(stmt, 6, partitionStep.isEnabled());
        if (partitionStep.getEntityTable() == null)
            DbUtil.setInteger(stmt, 7, null);
        else
            DbUtil.setLong(stmt, 7, partitionStep.getEntityTable().getId());
        stmt.setString(8, partitionStep.getExecutableName());
        stmt.setLong(9, Model.getUserId());
        // Index 10 is the WHERE key, so the step needs an id from an earlier insert or load.
        stmt.setLong(10, partitionStep.getIdAsInt());
    }

    @Override
    protected String getDeleteStmtSQLString() {
        return "DELETE FROM XA_ENTITY_STEPS WHERE ENTITY_STEP_ID = ?";
    }

    @Override
    protected String getSelectStmtSQLString() {
        StringBuilder sb = new StringBuilder();
        sb.append(" SELECT                       ");
        sb.append("     ES.ENTITY_STEP_ID,       ");
        sb.append("     ES.STEP_ID,              ");
        sb.append("     S.STEP_NAME,             ");
        sb.append("     ES.INTERIM_ID,           ");
        sb.append("     ES.BUSINESS_RULE_ORDER,  ");
        sb.append("     ES.STEP_ORDER,           ");
        sb.append("     ES.ENABLED_FLAG,         ");
        sb.append("     ES.ENTITY_TABLE_ID,      ");
        sb.append("     ES.EXECUTABLE_NAME,      ");
        sb.append("     ES.CREATION_DATE,        ");
        sb.append("     ES.CREATED_BY_AMUID,     ");
        sb.append("     ES.LAST_UPDATE_DATE,     ");
        sb.append("     ES.LAST_UPDATED_BY_AMUID ");
        sb.append(" FROM                         ");
        // The inner join with XA_STEPS supplies STEP_NAME, so a row whose STEP_ID has no XA_STEPS
        // entry is not returned.
        sb.append("     XA_ENTITY_STEPS ES,      ");
        sb.append("     XA_STEPS S               ");
        sb.append(" WHERE                        ");
        sb.append("     ES.ENTITY_ID = ? AND     ");
        sb.append("     ES.STEP_ID = S.STEP_ID   ");
        return sb.toString();
    }

    public void load(PartitionEntity parentPartitionEntity) throws MetaException {
        // The entity receives a new empty list before any row is read, and it stays empty when no
        // rows match.
        parentPartitionEntity.setSteps(new ArrayList<PartitionEntityStep>());
        ResultSet rs = null;
        try {
            rs = this.selectObjects(parentPartitionEntity);
            while (rs.next()) {
                // A NULL in INTERIM_ID, BUSINESS_RULE_ORDER or ENTITY_TABLE_ID reads as 0 from
                // getLong or getInt before the DbUtil conversions, and ENTITY_TABLE_ID is read as
                // an int and then converted to a long; the new step is given the entity but is not
                // kept in a variable here.
                new PartitionEntityStep(parentPartitionEntity,
                        rs.getLong("ENTITY_STEP_ID"),
                        rs.getString("STEP_NAME"),
                        rs.getInt("STEP_ORDER"),
                        rs.getLong("STEP_ID"),
                        DbUtil.convertToLong(rs.getLong("INTERIM_ID")),
                        DbUtil.convertToInteger(rs.getInt("BUSINESS_RULE_ORDER")),
                        DbUtil.convertToBoolean(rs.getString("ENABLED_FLAG")),
                        rs.getString("EXECUTABLE_NAME"),
                        DbUtil.convertToLong(rs.getInt("ENTITY_TABLE_ID")));
            }
        } catch (Exception e) {
            // Because the catch covers Exception, runtime failures while building a step are
            // wrapped as a MetaException as well as SQL errors.
            throw new MetaException(e, this.getClass(), "Error loading steps");
        } finally {
            // The finally block releases the result set whether the loop completes or fails.
            closeRS(rs);
        }
    }
}
