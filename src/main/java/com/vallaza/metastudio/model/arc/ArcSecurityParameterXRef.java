/*
 * Links an ArcEntityParameter to a security element type and a meta application by their ids.
 * Unlike the sibling model classes, neither constructor calls an add method on the parent, so
 * attaching the link to the parameter is left to the caller. Persistence goes through one lazily
 * created ArcDbSecurityParameterXRef shared by all instances.
 */
package com.vallaza.metastudio.model.arc;

import com.vallaza.metastudio.dbobjects.DbObject;
import com.vallaza.metastudio.dbobjects.arc.ArcDbSecurityParameterXRef;
import com.vallaza.metastudio.model.ChangeableObject;
import com.vallaza.metastudio.util.MetaException;

public class ArcSecurityParameterXRef extends ChangeableObject {


    private static ArcDbSecurityParameterXRef gobjArcDbSecurityXRef = null;

    /**
     * Id of the security element type; clone copies it unchanged, as it does metaApplicationId.
     */
    private long securityElementTypeId;

    private long metaApplicationId;


    public ArcSecurityParameterXRef(ArcEntityParameter parent) {

        // Leaves the name, description and both ids unset; clone fills them in afterwards.
        super(parent);
    }

    public ArcSecurityParameterXRef(ArcEntityParameter parent,
                                    long id, String xrefDesc,
                                    long securityElementTypeId, long metaApplicationId) {

        // The name is built from the id: for example, id 7 gives "id=7".
        super(parent, id, "id=" + id, xrefDesc);

        this.securityElementTypeId = securityElementTypeId;
        this.metaApplicationId = metaApplicationId;
    }

    public ArcEntityParameter getParentArcParameter() {


        return (ArcEntityParameter) this.getParent();
    }


    public ArcSecurityParameterXRef clone(ArcEntityParameter cloneParent) {

        // Note: a clone does not possess the id of the original object

        ArcSecurityParameterXRef psXRef = new ArcSecurityParameterXRef(cloneParent);

        // The clone gets a prefixed name, so "id=7" becomes "cloned: id=7". It carries no id
        // because it is built with the parent-only constructor.
        psXRef.setName("cloned: " + this.getName());
        psXRef.setDescription(this.getDescription());
        psXRef.securityElementTypeId = this.securityElementTypeId;
        psXRef.metaApplicationId = this.metaApplicationId;

        return psXRef;
    }



    public long getMetaApplicationId() {

        return metaApplicationId;
    }

    public void setMetaApplicationId(long metaApplicationId) {

        this.metaApplicationId = metaApplicationId;
    }

    public long getSecurityElementTypeId() {

        return securityElementTypeId;
    }

    public void setSecurityElementTypeId(long securityElementTypeId) {

        this.securityElementTypeId = securityElementTypeId;
    }

    /**
     * Provides a reference to an ArcDbSecurityParameterXRef which is a static
     * object (i.e. singleton).
     * Note: the gobjArcDbSecurityXRef is initiated just once, the first time that
     * this method is called.
     */
    public static ArcDbSecurityParameterXRef getArcDbParamSecurityType() {

        if (gobjArcDbSecurityXRef == null) {
            gobjArcDbSecurityXRef = new ArcDbSecurityParameterXRef();
        }

        return gobjArcDbSecurityXRef;
    }


    public DbObject getDbObject() {

        return getArcDbParamSecurityType();
    }


    public void loadDependents() throws MetaException {

        // Object has no dependents to load.
    }

}
