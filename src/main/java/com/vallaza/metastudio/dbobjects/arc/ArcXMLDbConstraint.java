/*
 * Stores links between an entity and a referential metadata constraint in XA_ENTITY_CONSTRAINTS
 * and reads them back in two ways. Insert, update and delete go through the inherited string hooks
 * and parameter setters. Loading for an ArcEntityRefTable uses the inherited selectObjects, with
 * setSelectStmtParams binding the meta table ID and the entity ID. Loading for an ArcEntity builds
 * literal SQL from the entity ID, prepares it on getConnection() and closes both the result set
 * and the statement itself. Each returned row becomes an ArcXMLConstraint tied to the object
 * passed in.
 */
package com.vallaza.metastudio.dbobjects.arc;

import com.vallaza.metastudio.MetaLogging;
import com.vallaza.metastudio.db.DbUtil;
import com.vallaza.metastudio.dbobjects.DbChangeableObject;
import com.vallaza.metastudio.model.Model;
import com.vallaza.metastudio.model.am.Table;
import com.vallaza.metastudio.model.arc.ArcEntity;
import com.vallaza.metastudio.model.arc.ArcEntityRefTable;
import com.vallaza.metastudio.model.arc.ArcXMLConstraint;
import com.vallaza.metastudio.util.MetaException;
import com.vallaza.metastudio.util.MetaUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ArcXMLDbConstraint extends DbChangeableObject {

    public String getTableName() {
        return "XA_ENTITY_CONSTRAINTS";
    }

    /**
     * ENTITY_CONS_ID is the key matched by the update and delete WHERE clauses below.
     */
    protected String getIdentityColumnName() {
        return "ENTITY_CONS_ID";
    }

    protected String getInsertColumnNames() {
        StringBuilder lstrStringBuf = new StringBuilder();
        lstrStringBuf.append(" ENTITY_ID,           ");
        lstrStringBuf.append(" META_CONSTRAINT_ID,      ");
        lstrStringBuf.append(" CREATION_DATE,           ");
        lstrStringBuf.append(" CREATED_BY_AMUID,       ");
        lstrStringBuf.append(" LAST_UPDATE_DATE,     ");
        lstrStringBuf.append(" LAST_UPDATED_BY_AMUID ");
        return lstrStringBuf.toString();
    }// getInsertColumnNames

    /**
     * Four placeholders for six columns: ENTITY_ID is 1, META_CONSTRAINT_ID is 2, CREATION_DATE
     * takes the date keyword, CREATED_BY_AMUID is 3, LAST_UPDATE_DATE takes the keyword, and
     * LAST_UPDATED_BY_AMUID is 4.
     */
    protected String getInsertValues() {
        return "  ?, ?, " + getDateKeyword() + ", ?," +
                getDateKeyword() + ", ? ";
    }

    protected void setCreateStmtParams(Object object,
                                       PreparedStatement stmt) throws SQLException {
        ArcXMLConstraint lobjXMLConstraint = (ArcXMLConstraint) object;
        stmt.clearParameters();
        stmt.setLong(1, lobjXMLConstraint.getEntityId());
        stmt.setLong(2, lobjXMLConstraint.getConstraintId());

        // Both audit user columns get the current model user on insert.
        stmt.setLong(3, Model.getUserId());
        stmt.setLong(4, Model.getUserId());

    }


    protected String getUpdateStmtSQLString() {
        StringBuilder lstrStringBuf = new StringBuilder();
        lstrStringBuf.append(" UPDATE XA_ENTITY_CONSTRAINTS        ");
        lstrStringBuf.append(" SET                            ");
        lstrStringBuf.append(" 	   ENTITY_ID = ?,             ");
        lstrStringBuf.append(" 	   META_CONSTRAINT_ID = ?,            ");
        // Here the updater column comes before the date, the reverse of the insert order;
        // placeholder indices follow this text, so the user is 3 and the key is 4.
        lstrStringBuf.append(" 	   LAST_UPDATED_BY_AMUID = ?, ");
        // No trailing space follows the keyword, but the next piece starts with one, so WHERE
        // stays a separate token.
        lstrStringBuf.append("     LAST_UPDATE_DATE = " + getDateKeyword());
        lstrStringBuf.append(" WHERE                          ");
        lstrStringBuf.append("     ENTITY_CONS_ID = ?        ");
        return lstrStringBuf.toString();
    }// getUpdateStmtSQLString

    protected void setUpdateStmtParams(Object object,
                                       PreparedStatement stmt) throws SQLException {
        ArcXMLConstraint lobjXMLConstraint = (ArcXMLConstraint) object;
        stmt.clearParameters();

        stmt.setLong(1, lobjXMLConstraint.getEntityId());
        stmt.setLong(2, lobjXMLConstraint.getConstraintId());

        stmt.setLong(3, Model.getUserId());

        // Index 4 is the WHERE key, the link row's own ID.
        stmt.setLong(4, lobjXMLConstraint.getIdAsInt());

    }// setUpdateStmtParams

    protected String getDeleteStmtSQLString() {
        return "DELETE FROM XA_ENTITY_CONSTRAINTS WHERE ENTITY_CONS_ID = ?";
    }

    /**
     * Keeps only constraints of type R whose referenced table name equals the name of the meta
     * table bound to the first placeholder, in the same product family version, and that are
     * linked to the entity bound to the second. Example: binding 7 and 3 returns entity 3's links
     * to constraints that point at meta table 7.
     */
    @Override
    protected String getSelectStmtSQLString() {
        StringBuilder lstrStringBuf = new StringBuilder();
        lstrStringBuf.append(" SELECT                                                                      ");
        lstrStringBuf.append("     XEC.ENTITY_CONS_ID,                                                     ");
        lstrStringBuf.append("     XEC.ENTITY_ID,                                                          ");
        lstrStringBuf.append("     XEC.META_CONSTRAINT_ID,                                                  ");
        lstrStringBuf.append("     AMC.META_CONSTRAINT_NAME                                                ");

        lstrStringBuf.append(" FROM                                                                        ");
        lstrStringBuf.append("     AM_META_TABLES AMT,XA_ENTITY_CONSTRAINTS XEC,AM_META_CONSTRAINTS AMC    ");
        lstrStringBuf.append(" WHERE                                                                       ");
        lstrStringBuf.append("     AMT.META_TABLE_ID  = ?                                                  ");
        lstrStringBuf.append(" AND    AMC.PRODUCT_FAMILY_VERSION_ID = AMT.PRODUCT_FAMILY_VERSION_ID        ");
        lstrStringBuf.append(" AND AMC.R_TABLE_NAME = AMT.META_TABLE_NAME                                  ");
        lstrStringBuf.append(" AND AMC.META_CONSTRAINT_TYPE = 'R'                                          ");
        lstrStringBuf.append(" AND XEC.META_CONSTRAINT_ID = AMC.META_CONSTRAINT_ID                         ");
        lstrStringBuf.append(" AND XEC.ENTITY_ID = ?                                                       ");

        return lstrStringBuf.toString();
    }


    /**
     * Resets the ref table's constraint list to an empty one, then builds an ArcXMLConstraint for
     * each row with the ref table as its parent. Only SQLException is wrapped; runtime exceptions
     * pass through, and finally closes the result set either way.
     */
    public void load(ArcEntityRefTable iobjArcEntityRefTable) throws MetaException {
        iobjArcEntityRefTable.setXmlConstraintsList(new ArrayList<ArcXMLConstraint>());

        ResultSet rs = null;

        try {
            rs = selectObjects(iobjArcEntityRefTable);

            while (rs.next()) {
                ArcXMLConstraint lobjXMLConstraint = new ArcXMLConstraint(iobjArcEntityRefTable,

                        rs.getLong("ENTITY_CONS_ID"),
                        rs.getLong("ENTITY_ID"),
                        rs.getLong("META_CONSTRAINT_ID"),
                        rs.getString("META_CONSTRAINT_NAME")
                );
            }// while
        } catch (SQLException e) {
            throw new MetaException(e, this.getClass(), "Error loading entity constraints");
        } finally {
            closeRS(rs);
        }
    }// load


    public void load(ArcEntity iobjArcEntity) throws MetaException {

        // Constraints are only loaded when the entity has at least one table
         List<Table> allEntityTbls=(List) iobjArcEntity.getAllEntityTables();
        // Comma-separated lists are built for the IDs and the quoted names; for tables 12 EMP and
        // 34 DEPT they become 12,34 and 'EMP','DEPT' once the trailing comma is cut, the form that
        // the IN lists of getConstraintsWithinEntitySQLString take.
        String  entityTblIds="";
        String  entityTblNames="";

        for (Table entityTbl : allEntityTbls){
            entityTblIds=entityTblIds+entityTbl.getId()+",";
            entityTblNames=entityTblNames+"'"+entityTbl.getName()+"',";
        }
        // The endsWith guard skips trimming when no table was seen, since lastIndexOf would return
        // -1 and substring would throw.
        if (entityTblIds.endsWith(",")){
        entityTblIds=   entityTblIds.substring(0, entityTblIds.lastIndexOf(","));
        entityTblNames=entityTblNames.substring(0, entityTblNames.lastIndexOf(","));}

        ResultSet rs = null;
        // An empty ID list means no tables, so nothing is queried; otherwise the SQL depends only
        // on the entity ID.
        if (entityTblIds.trim().length()>0){
            String sql=getAllEntityConstraints(iobjArcEntity.getIdAsInt());
        PreparedStatement  stmt = null;
        try {
            stmt = getConnection().prepareStatement(sql  );

            rs = stmt.executeQuery();

            while (rs.next()) {
                // Rows read here carry both the referenced table name and the owning meta table
                // name, so both ends of the constraint are known without a further query.
                ArcXMLConstraint lobjXMLConstraint = new ArcXMLConstraint(iobjArcEntity,
                        rs.getLong("ENTITY_CONS_ID"),
                        rs.getLong("META_CONSTRAINT_ID"),
                        rs.getString("META_CONSTRAINT_NAME"),
                        rs.getString("R_TABLE_NAME"),
                        rs.getString("META_TABLE_NAME")
                );
            }// while
        } catch (SQLException e) {
            // The failing SQL text is logged before the wrapped exception is thrown, since the
            // wrapper carries only the class and table name.
            MetaLogging.error(this.getClass(),"prepareSelectStmt", e.getMessage() + "; SQL: " + sql);
            throw new MetaException(e, MetaUtil.getShortName(this.getClass()) + ": Error preparing select stmt for table " + getTableName());
            }finally{
            // The result set is closed before the statement that produced it.
            closeRS(rs);
            closeStmt(stmt);}

        }

    }

   /**
    * Both lists are pasted into IN clauses, so each must be non-empty and the names must already
    * be quoted. The result selects the entity's links to constraints whose own table and
    * referenced table are both among the given tables, for one product family version.
    */
   protected   String getConstraintsWithinEntitySQLString (String entityTblIds, String entityTblNames, int entityId,int pfvId){
       StringBuilder lstrStringBuf = new StringBuilder();
       lstrStringBuf.append(" SELECT                                                                      ");
       lstrStringBuf.append("     XEC.ENTITY_CONS_ID,                                                     ");
       lstrStringBuf.append("     XEC.META_CONSTRAINT_ID,                                                  ");
       lstrStringBuf.append("     AMC.META_CONSTRAINT_NAME                                                  ");
       lstrStringBuf.append(" FROM                                                                        ");
       lstrStringBuf.append("     XA_ENTITY_CONSTRAINTS XEC,AM_META_CONSTRAINTS AMC                       ");
       lstrStringBuf.append(" WHERE                                                                       ");
       lstrStringBuf.append(" XEC.ENTITY_ID  = "+entityId);
       lstrStringBuf.append(" AND AMC.META_CONSTRAINT_ID = XEC.META_CONSTRAINT_ID                         ");
       lstrStringBuf.append(" AND AMC.META_TABLE_ID IN ("+entityTblIds+")");
       lstrStringBuf.append(" AND AMC.R_TABLE_NAME IN ("+entityTblNames+")");
       lstrStringBuf.append(" AND AMC.PRODUCT_FAMILY_VERSION_ID = "+pfvId);
       return lstrStringBuf.toString();

   }

    /**
     * Unlike the select hook, this joins AM_META_TABLES on table ID and version to fetch the name
     * of the table that owns each constraint, and it applies no constraint-type filter, so all of
     * the entity's links are returned.
     */
    protected String getAllEntityConstraints(long  entityId){
        StringBuilder lstrStringBuf = new StringBuilder();
        lstrStringBuf.append(" SELECT                                                                      ");
        lstrStringBuf.append("     XEC.ENTITY_CONS_ID,                                                     ");
        lstrStringBuf.append("     XEC.META_CONSTRAINT_ID,                                                 ");
        lstrStringBuf.append("     AMC.META_CONSTRAINT_NAME,                                               ");
        lstrStringBuf.append("     AMC.R_TABLE_NAME ,                                                      ");
        lstrStringBuf.append("     AMT.META_TABLE_NAME                                                     ");
        lstrStringBuf.append(" FROM                                                                        ");
        lstrStringBuf.append("     XA_ENTITY_CONSTRAINTS XEC,AM_META_CONSTRAINTS AMC,                      ");
        lstrStringBuf.append("     AM_META_TABLES AMT                                                      ");
        lstrStringBuf.append(" WHERE                                                                       ");
        lstrStringBuf.append(" XEC.ENTITY_ID  = "+entityId);
        lstrStringBuf.append(" AND AMC.META_CONSTRAINT_ID = XEC.META_CONSTRAINT_ID                         ");
        lstrStringBuf.append(" AND AMT.META_TABLE_ID = AMC.META_TABLE_ID                                   ");
        lstrStringBuf.append(" AND AMT.PRODUCT_FAMILY_VERSION_ID = AMC.PRODUCT_FAMILY_VERSION_ID           ");
        return lstrStringBuf.toString();
    }


    /**
     * Binds the placeholders in text order: first the meta table ID compared with
     * AMT.META_TABLE_ID, then the entity ID compared with XEC.ENTITY_ID, converted through
     * DbUtil.convertToLong. An object other than ArcEntityRefTable fails the cast.
     */
    protected void setSelectStmtParams(Object object,
                                       PreparedStatement stmt) throws SQLException {

        stmt.clearParameters();
        stmt.setDouble(1, ((ArcEntityRefTable) object).getMetaTableId());
        stmt.setDouble(2, DbUtil.convertToLong(((ArcEntityRefTable) object).getEntityId()).doubleValue());

    }
}// class
