/*
 * Persists product family versions in AM_PRODUCT_FAMILY_VERSIONS, each tied to its parent family
 * through PRODUCT_FAMILY_ID. It uses the same SQL and binding hooks as the base class for insert,
 * update, delete and select. load fills a family's version list from rows filtered by that family.
 * Three helpers run on their own: one reads table names recorded in AM_META_TABLES for a version
 * id, one wraps the version's in-memory tables as SecureTable objects, and one checks audit and
 * job tables for a deterministic execution. The helpers print exceptions instead of throwing, then
 * return the names or tables gathered so far, or false.
 */
package com.vallaza.metastudio.dbobjects.am;

import com.vallaza.metastudio.dbobjects.DbChangeableObject;
import com.vallaza.metastudio.model.am.ProductFamily;
import com.vallaza.metastudio.model.am.ProductFamilyVersion;
import com.vallaza.metastudio.model.am.Table;
import com.vallaza.metastudio.model.secure.SecureEntity;
import com.vallaza.metastudio.model.secure.SecureTable;
import com.vallaza.metastudio.model.secure.SecureTablesObject;
import com.vallaza.metastudio.util.MetaException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DbProductFamilyVersion extends DbChangeableObject {

    public String getTableName() {
        return "AM_PRODUCT_FAMILY_VERSIONS";
    }

    protected String getIdentityColumnName() {
        return "PRODUCT_FAMILY_VERSION_ID";
    }

    /**
     * There are five columns to match the five placeholders in getInsertValues and indexes 1-5 in
     * setCreateStmtParams. The version's own id is not inserted.
     */
    protected String getInsertColumnNames() {
        StringBuffer sql = new StringBuffer();
        sql.append(" PRODUCT_FAMILY_VERSION_NAME, ");
        sql.append(" PRODUCT_FAMILY_VERSION_DESC, ");
        sql.append(" PRODUCT_FAMILY_ID,           ");
        sql.append(" OA_COMPATIBILITY_ID,         ");
        sql.append(" TARGET_NAME                  ");
        return sql.toString();    
    }

    protected String getInsertValues() {
        return " ?, ?, ?, ?, ? ";
    }

    protected void setCreateStmtParams(Object object, PreparedStatement stmt) throws SQLException
    {
        ProductFamilyVersion productFamilyVersion = (ProductFamilyVersion) object;
        stmt.clearParameters();
        stmt.setString(1, productFamilyVersion.getName());
        stmt.setString(2, productFamilyVersion.getDescription());
        // PRODUCT_FAMILY_ID comes from the parent family, so getParent must return a family before
        // create or update is run.
        stmt.setLong(3, productFamilyVersion.getParent().getIdAsInt());
        stmt.setInt(4, productFamilyVersion.getOaCompatibilityId());
        stmt.setString(5, productFamilyVersion.getTargetName());        
    }

    protected String getDeleteStmtSQLString() {
        return "DELETE FROM AM_PRODUCT_FAMILY_VERSIONS WHERE PRODUCT_FAMILY_VERSION_ID = ?";
    }

    protected String getUpdateStmtSQLString() {
        StringBuffer sql = new StringBuffer();
        sql.append(" UPDATE AM_PRODUCT_FAMILY_VERSIONS   ");
        sql.append(" SET                                 ");
        sql.append("   PRODUCT_FAMILY_VERSION_NAME = ?,  ");
        sql.append("   PRODUCT_FAMILY_VERSION_DESC = ?,  ");
        sql.append("   PRODUCT_FAMILY_ID = ?,            ");
        sql.append("   OA_COMPATIBILITY_ID = ?,          ");
        sql.append("   TARGET_NAME = ?                   ");
        sql.append(" WHERE                               ");
        sql.append("   PRODUCT_FAMILY_VERSION_ID = ?     ");
        return sql.toString();
    }

    protected void setUpdateStmtParams(Object object, PreparedStatement stmt) throws SQLException {
        ProductFamilyVersion productFamilyVersion = (ProductFamilyVersion) object;
        stmt.clearParameters();
        stmt.setString(1, productFamilyVersion.getName());
        stmt.setString(2, productFamilyVersion.getDescription());
        stmt.setLong(3, productFamilyVersion.getParent().getIdAsInt());
        stmt.setInt(4, productFamilyVersion.getOaCompatibilityId());
        stmt.setString(5, productFamilyVersion.getTargetName());
        // Index 6 fills the WHERE clause. Indexes 1-5 repeat the insert binding order, so the SET
        // list and the insert columns must change together.
        stmt.setLong(6, productFamilyVersion.getIdAsInt());
    }

    public void load(ProductFamily productFamily) throws MetaException {
        // The version list is reset first, so a failed load leaves the family with an empty or
        // partial list.
        productFamily.setProductFamilyVersions(new ArrayList<>());

        ResultSet rs = null;
        try {
            // The select filters on PRODUCT_FAMILY_ID = ?, its only placeholder, and returns rows
            // in version-id order.
            rs = selectObjects(productFamily);
            while (rs.next()) {
                String desc = rs.getString("PRODUCT_FAMILY_VERSION_DESC");
                // For a platform family the stored description is ignored, and every version gets
                // the same fixed text.
                if(productFamily.isPlatform()) {
                    desc = "Acme Platform Product Family Version";
                }

                // The version object is not kept here. The family is passed to its constructor,
                // which is the only place a link can be made.
                new ProductFamilyVersion(productFamily,
                                         rs.getLong("PRODUCT_FAMILY_VERSION_ID"),
                                         rs.getString("PRODUCT_FAMILY_VERSION_NAME"),
                                         desc,
                                         rs.getInt("OA_COMPATIBILITY_ID"),
                                         rs.getString("TARGET_NAME"));
            }
        }
        catch (SQLException e) {
            // Unlike DbProductFamily.load, this path does not log before wrapping the
            // SQLException.
            throw new MetaException(e, "Error loading product family versions");
        } finally {
           this.closeRS(rs);
        }
    }

    protected String getSelectStmtSQLString() {
        StringBuffer sql = new StringBuffer();
        sql.append(" SELECT                          ");
        sql.append("   PRODUCT_FAMILY_VERSION_ID,    ");
        sql.append("   PRODUCT_FAMILY_VERSION_NAME,  ");
        sql.append("   PRODUCT_FAMILY_VERSION_DESC,  ");
        sql.append("   OA_COMPATIBILITY_ID,          ");
        sql.append("   TARGET_NAME                   ");
        sql.append(" FROM                            ");
        sql.append("   AM_PRODUCT_FAMILY_VERSIONS    ");
        sql.append(" WHERE                           ");
        sql.append("   PRODUCT_FAMILY_ID = ?         ");
        sql.append(" ORDER BY                        ");
        sql.append("   PRODUCT_FAMILY_VERSION_ID\t   ");
        return sql.toString();
    }

    /**
     * This collects META_TABLE_NAME for each AM_META_TABLES row of the given version.
     * META_TABLE_ID is selected but never read.
     */
    public List<String> getAllBelongingTables(Integer pfvId) {
        List<String> allMetaTables = new ArrayList<>();
        StringBuffer selectStmt = new StringBuffer();
        selectStmt.append("SELECT META_TABLE_ID,META_TABLE_NAME FROM  AM_META_TABLES ");
        selectStmt.append("WHERE PRODUCT_FAMILY_VERSION_ID=?");

        ResultSet rs = null;
        PreparedStatement allTables = null;
        try {
            allTables = getConnection().prepareStatement(selectStmt.toString());
            // A null pfvId fails here inside the try. The catch prints it and an empty list is
            // returned.
            allTables.setLong(1, pfvId.intValue());
            rs=allTables.executeQuery();
            while(rs.next()){
                String metaTableName = rs.getString("META_TABLE_NAME");
                allMetaTables.add(metaTableName);
            }
        } catch (Exception e) {
            // Any failure is printed, and the names read so far are returned, so callers cannot
            // tell an error from a version with no tables.
            e.printStackTrace();
        } finally {
            // This method prepares its own statement, so both the result set and the statement are
            // closed here.
            this.closeRS(rs);
            this.closeStmt(allTables);
        }
        return allMetaTables;
    }

    /**
     * This runs no query. It builds one SecureTable per table already attached to pfv, and all of
     * them hang under one new "Tables" node created for _entity.
     */
    public List<SecureTable> getTablesForPFV(SecureEntity _entity, ProductFamilyVersion pfv) {
        List<SecureTable> allMetaTables = new ArrayList<>();

        SecureTablesObject tablesNode = new SecureTablesObject(_entity,
                _entity.getIdAsInt(), "Tables", "Table List", 1);

        try {
            for (Iterator<Table> it = pfv.getTables().iterator(); it.hasNext(); ) {
                Table tab = it.next();
                String metaTableName = tab.getName();
                // The schema id comes from each table's parent schema. A failure on any table
                // stops the loop, the error is printed, and the tables built so far are returned.
                Long metaSchemaId = tab.getParentSchema().getId();
                SecureTable table =
                        new SecureTable(tablesNode, tab, metaSchemaId.longValue());
                table.setName(metaTableName);
                allMetaTables.add(table);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return allMetaTables;
    }
    /**
     * Returns true when at least one audit log row for this version joins to a job with an EXECUTE
     * step and to an "Is Deterministic" parameter of Y or y. For example, a count of 0 gives false
     * and a count of 3 gives true.
     */
    public boolean isDeterministicExecuted(int pfvId){
        boolean executed=false;
        try{
            PreparedStatement ps = getConnection().prepareStatement("select count(*) from "
                    +"XS_AUDIT_RULE_PARAMS params, "
                    +"XS_AUDIT_LOG alog,"
                    +"AM_JOBS jobs, "
                    +"AM_JOB_STEPS jstep "
                    +"where  "
                    +"alog.JOB_ID = jobs.JOB_ID and "
                    +"jstep.JOB_ID = jobs.JOB_ID and "
                    +"jstep.JOB_STEP_NAME = 'EXECUTE' and "
                    +"alog.AUDIT_ID = params.AUDIT_ID and "
                    +"params.OPTION_PARAM_NAME='Is Deterministic' and "
                    +"params.OPTION_PARAM_VALUE in ('Y','y') and "
                    +"alog.PRODUCT_FAMILY_VERSION_ID= " +pfvId);
            ResultSet rs = ps.executeQuery();
            if (rs.next()) {
                int count = rs.getInt(1);
                if(count>0){
                    executed=true;
                }
            }
            closeRS(rs);
            ps.close();
        }catch(Exception e){
            // Any exception is printed and the method returns false, the same result as finding no
            // match.
            e.printStackTrace();
        }
        return executed;
    }
}
