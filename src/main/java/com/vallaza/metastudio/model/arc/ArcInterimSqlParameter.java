package com.vallaza.metastudio.model.arc;

import com.vallaza.metastudio.dbobjects.DbObject;
import com.vallaza.metastudio.dbobjects.arc.ArcDbInterimSqlParameter;
import com.vallaza.metastudio.model.OrderedChangeableObject;
import com.vallaza.metastudio.util.MetaException;

/**
 * Ordered child of an ArcInterimSqlXRef. Both constructors register the new parameter with that
 * parent, so creating one is enough to attach it.
 */
public class ArcInterimSqlParameter extends OrderedChangeableObject {

    /**
    * The primary key of the object in the database.
    */
    private Long id;

    /**
     * Origin code of this object (see super)
     */
    private int origin;

    /**
     * Object for accessing the database objects.
     */
    private static ArcDbInterimSqlParameter gobjDbSqlParameter = null;



    public ArcInterimSqlParameter(ArcInterimSqlXRef parent, long id, int origin,
                                  String name, int position) {

        // The superclass gets 0 as its id. The database key is kept in the local id field and read
        // through getIdAsLong.
        super(parent, 0L, name, null, position);

        // parent SqlXRef is required

        this.id = new Long(id);
        this.origin = origin;
        // Registration comes last so the parent receives a fully initialised object. A null parent
        // fails here with a NullPointerException at the latest.
        parent.addArcInterimSqlParameter(this);
    }

     /**
      * Constructor for a new, unsaved parameter. The id stays null, so getIdAsLong returns 0, and
      * the origin comes from getOriginCode.
      */
     public ArcInterimSqlParameter(ArcInterimSqlXRef parent, int order) {

        super(parent, order);

        // parent SqlXRef is required

        this.origin = this.getOriginCode();

        parent.addArcInterimSqlParameter(this);

    }


    protected boolean checkBlockCondition() {

        return checkBlockCondition(this.origin);
    }


    /**
     * Clones an ArcInterimSqlParameter and assigns the clone to the parameter clone parent.
     */
    public ArcInterimSqlParameter clone(ArcInterimSqlXRef cloneParent) {

        // Note: A clone does not possess the id property of an original object.

        ArcInterimSqlParameter clonedParam =
                new ArcInterimSqlParameter(cloneParent, this.getOrder());
        
        // Only order and name carry over. The clone keeps a null id and takes the origin code of a
        // new object, not this one's origin.
        clonedParam.setName(this.getName());

        
        return clonedParam;
    }

    public ArcInterimSqlXRef getParentArcSqlXRef() {


        return (ArcInterimSqlXRef)this.getParent();
    }



    /**
    * Provides a reference to an ArcDbInterimSqlParameter which is a static
    * object (i.e. singleton).
    * Note: the gobjDbSqlParameter is initiated just once, the first time that
    * the getDbObject or getArcDbInterimSqlParameter method is called.
    */
    public DbObject getDbObject() {


        return getArcDbInterimSqlParameter();
    }



   /**
    * Provides a reference to an ArcDbInterimSqlParameter which is a static
    * object (i.e. singleton).
    * Note: the gobjDbSqlParameter is initiated just once, the first time that
    * this method is called.
    */
    public static ArcDbInterimSqlParameter getArcDbInterimSqlParameter() {

        if (gobjDbSqlParameter == null) {
            gobjDbSqlParameter = new ArcDbInterimSqlParameter();
        }

        return gobjDbSqlParameter;
    }


     // ----------------------------- [Meta Reference Methods ---------------------------------------

 

    public void loadDependents() throws MetaException {

        // Not required. Object has no dependents.
    }

    public long getIdAsLong() {

        // Returns 0 for a parameter that has no database key yet.
        return (id == null ? 0L : id.longValue());
    }


    public void setId(long id) {

        this.id = new Long(id);
    }

    public int getOrigin() {

        return this.origin;
    }
     // ----------------------------- Meta Reference Methods ] ---------------------------------------

    public static String getVersion() throws Exception {

        return "13";
    }


}
