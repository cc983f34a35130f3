/*
 * Models one SQL cross-reference of an archive interim: an ordered child of an ArcInterim that
 * points at a SqlStatement of the owning product family version and owns ordered
 * ArcInterimSqlParameter children. Both constructors attach the new object to its parent interim
 * through addSqlXRef. setSqlStmtId finds the statement by walking up from the interim to the
 * entity and then to the product family version. Database access goes through one lazily created
 * ArcDbInterimSqlXRef shared by all instances, and parameters are loaded through the
 * ArcDbInterimSqlParameter singleton in loadDependents.
 */
package com.vallaza.metastudio.model.arc;

import com.vallaza.metastudio.MetaLogging;
import com.vallaza.metastudio.dbobjects.DbObject;
import com.vallaza.metastudio.dbobjects.arc.ArcDbInterimSqlParameter;
import com.vallaza.metastudio.dbobjects.arc.ArcDbInterimSqlXRef;
import com.vallaza.metastudio.event.EventManager;
import com.vallaza.metastudio.event.StatusEvent;
import com.vallaza.metastudio.model.OrderedChangeableObject;
import com.vallaza.metastudio.model.am.ProductFamilyVersion;
import com.vallaza.metastudio.model.am.SqlStatement;
import com.vallaza.metastudio.util.MessageBuffer;
import com.vallaza.metastudio.util.MetaException;

import java.util.ArrayList;
import java.util.List;

public class ArcInterimSqlXRef extends OrderedChangeableObject {



    /**
     * Null for objects built with the order-only constructor, clones included; getIdAsLong then
     * reports 0.
     */
    private Long id;
    
    /**
     * Origin code of this object (see super)
     */
    private int origin;
    
    /**
     * Set from the primarySecondaryFlag constructor argument and copied unchanged by clone.
     */
    private int group;

    /**
     * Kept alongside sqlStmt so the id survives when the lookup finds no statement; getSqlStmtId
     * prefers the resolved statement's own id.
     */
    private long sqlStmtId;
    private SqlStatement sqlStmt;


    /**
     * Object for accessing the database objects.
     */
    private static ArcDbInterimSqlXRef gobjDbSqlXRef = null;


    public ArcInterimSqlXRef(ArcInterim parent, long id, int origin, String phrase,
                             int orderNo, int primarySecondaryFlag, long sqlStmtId) {

        // The super call receives 0 as id; the database key is kept in the local id field instead.
        super(parent, 0L, phrase, null, orderNo);

        // parent interim is required

        this.id = new Long(id);
        this.origin = origin;
        this.group = primarySecondaryFlag;
        // Uses the setter rather than a plain assignment, so the statement is looked up and a
        // missing one is reported while the object is still being built.
        this.setSqlStmtId(sqlStmtId);

        parent.addSqlXRef(this);
    }

     public ArcInterimSqlXRef(ArcInterim parent, int order) {

        // A new, unsaved cross-reference: id stays null, group is 0, and there is no statement
        // until one is set.
        super(parent, order);

        // parent interim is required

        this.origin = this.getOriginCode();

        parent.addSqlXRef(this);

    }


    protected boolean checkBlockCondition() {

        return checkBlockCondition(this.origin);
    }


    /**
     * Clones an ArcInterimSqlXRef and assigns the clone to the parameter clone parent.
     */
    public ArcInterimSqlXRef clone(ArcInterim cloneParent) {

        // Note: A clone does not possess the id property of an original object.

        ArcInterimSqlXRef clonedXRef =
                new ArcInterimSqlXRef( cloneParent, this.getOrder());
        clonedXRef.setName(this.getName());

        // These fields are copied directly rather than through setSqlStmtId, so the clone shares
        // the same SqlStatement object and no lookup or missing-statement message happens.
        clonedXRef.group = this.group;
        clonedXRef.sqlStmtId = this.sqlStmtId;
        clonedXRef.sqlStmt = this.sqlStmt;

        // Iterates this object's own parameters; each clone(...) call builds a new parameter with
        // the same order, and that parameter attaches itself to clonedXRef through its
        // constructor.
        List<ArcInterimSqlParameter> clonedSqlParamModels = this.getArcInterimSqlParameters();

        for (ArcInterimSqlParameter clonedSqlParam : clonedSqlParamModels) {
            clonedSqlParam.clone(clonedXRef);
        }

        return clonedXRef;
    }

    public ArcInterim getParentArcInterim() {
       
        return (ArcInterim)this.getParent();
    }

    public ArcEntity getSuperParentEntity() {
       
        // Walks two levels up, first to the interim and then to its entity; both links must be
        // present.
        return this.getParentArcInterim().getParentArcEntity();
    }

    public ProductFamilyVersion getSuperParentProductFamilyVersion() {

        return this.getSuperParentEntity().getSuperParentProductFamilyVersion();
    }

   /**
    * Provides a reference to an ArcDbInterimSqlXRef which is a static
    * object (i.e. singleton).
    * Note: the gobjDbSqlXRef is initiated just once, the first time that
    * the getDbObject or getArcDbInterimSqlXRef method is called.
    */
    public DbObject getDbObject() {

        return getArcDbInterimSqlXRef();
    }



   /**
    * Provides a reference to an ArcDbInterimSqlXRef which is a static
    * object (i.e. singleton).
    * Note: the gobjDbSqlXRef is initiated just once, the first time that
    * this method is called.
    */
    public static ArcDbInterimSqlXRef getArcDbInterimSqlXRef() {

        if (gobjDbSqlXRef == null) {
            gobjDbSqlXRef = new ArcDbInterimSqlXRef();
        }

        return gobjDbSqlXRef;
    }


     // ----------------------------- [Meta Reference Methods ---------------------------------------

    public void loadDependents() throws MetaException {

       ArcDbInterimSqlParameter dbSqlParameter =
                ArcInterimSqlParameter.getArcDbInterimSqlParameter();

        dbSqlParameter.load(this);

    }

    public Long getIdLong() {

        // Returns the raw key, which may be null, unlike getIdAsLong.
        return this.id;
    }

    public long getIdAsLong() {

        return (this.id == null ? 0L : this.id.longValue());
    }


    public void setId(long id) {

        this.id = new Long(id);
    }


    public void setId(int id) {

        // Updates both the inherited id and the local Long key so they agree; for example,
        // setId(5) stores 5 in both.
        super.setId( id);
        this.setId( (long)id);
    }

    public int getOrigin() {

        return this.origin;
    }

    public void addArcInterimSqlParameter(ArcInterimSqlParameter iobjSqlParam) {

       this.addChild(iobjSqlParam);
    }

    
    public List<ArcInterimSqlParameter> getArcInterimSqlParameters() {

 
       // Unchecked cast: the children list is expected to hold only parameters, which
       // addArcInterimSqlParameter and setArcInterimSqlParameters put there.
       return (List<ArcInterimSqlParameter>)this.getChildren();
    }
    
    public void setArcInterimSqlParameters(ArrayList<ArcInterimSqlParameter> sqlParameters) {
        
        this.setChildren(sqlParameters);
    }
    
    public void removeInterimSqlParameter(int index) {
        
        this.removeChild(index);
    }
   
    public int getGroup() {
        
        return this.group;
    }
    
    public void setGroup(int group) {
        
        this.group = group;
    }
    
    public long getSqlStmtId() {
        
        // A resolved statement wins: if sqlStmtId is 42 but the statement's id is 57, this returns
        // 57; with no statement it falls back to 42.
        return this.sqlStmt != null ? this.sqlStmt.getIdAsLong() : this.sqlStmtId;
    }


    public void setSqlStmtId(long sqlStmtId) {
        
        this.sqlStmtId = sqlStmtId;
        // The lookup can return null when the product family version has no statement with that
        // id; the id is still stored either way.
        this.sqlStmt = 
                this.getSuperParentProductFamilyVersion().getSqlStatementById(sqlStmtId);
        
        if (this.sqlStmt == null) {
            // A missing statement is reported in three places: the error log, a status event for
            // listeners, and the shared message buffer.
            String msg = "Could not find SQL Statement object for interim " + 
                    this.getParentArcInterim().getName() + " (sqlStmtId=" + sqlStmtId + ").";
            MetaLogging.error(msg);
            EventManager.fireEvent(new StatusEvent(msg));
            MessageBuffer.getInstance().addMsg(msg);
        }
    }

    
    public SqlStatement getSqlStmt() {
        
        return this.sqlStmt;
    }
    
    public void setSqlStmt(SqlStatement sqlStmt) {
        
        this.sqlStmt = sqlStmt;
        // sqlStmtId is only overwritten when the new statement has a key, so passing null or an
        // unsaved statement keeps the old id, which getSqlStmtId then returns.
        if (sqlStmt != null && sqlStmt.getIdLong() != null) {
            this.sqlStmtId = sqlStmt.getIdAsLong();
        }
    }

     // ----------------------------- Meta Reference Methods ] ---------------------------------------

    public static String getVersion() throws Exception {

        return "16";
    }

}
