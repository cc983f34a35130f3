/*
 * Models an archive module under an ArchiveProduct whose children are ArcEntity objects, and both
 * constructors register the module with its parent product. pasteEntity and clone copy entities
 * into the application that owns this module's archive product. pasteEntity also writes a
 * copy/paste report around that work. Entities are loaded through the ArcDbEntity singleton for
 * that application, and the module's own persistence goes through one lazily created ArcDbModule.
 */
package com.vallaza.metastudio.model.arc;

import com.vallaza.metastudio.MetaReport;
import com.vallaza.metastudio.dbobjects.DbObject;
import com.vallaza.metastudio.dbobjects.arc.ArcDbModule;
import com.vallaza.metastudio.model.ChangeableObject;
import com.vallaza.metastudio.model.ModelObject;
import com.vallaza.metastudio.model.am.Application;
import com.vallaza.metastudio.util.MetaException;
import com.vallaza.metastudio.util.MetaUtil;

import java.util.ArrayList;
import java.util.List;

public class ArcModule extends ChangeableObject
{

    /**
     * Object for accessing the database objects.
     */
    private static ArcDbModule gobjArcDbModule = null;


    public ArcModule(ArchiveProduct parent, long id, String name, String desc)
    {
        super(parent, id, name, desc);
        parent.addModule(this);
    }

    public ArcModule(ArchiveProduct parent, String name, String desc)
    {
        super(parent, name, desc);
        parent.addModule(this);
    }

    public ArchiveProduct getParentArchiveProduct()
    {
        return (ArchiveProduct) this.getParent();
    }

    protected boolean checkBlockCondition()
    {

        // Blocking is decided by the static ArchiveProduct check using this module's id, not by
        // any module field.
        return ArchiveProduct.checkBlockCondition(this.getId());
    }


    /**
     * Copies an Archive Entity from one location of the model to another.
     * 
     * @param entityToCopy
     * @throws MetaException
     */
    public ArcEntity pasteEntity(ArcEntity entityToCopy) throws MetaException {
        
        // The report is opened before the try block so that the finally block shuts it down
        // whether the clone succeeds or fails.
        MetaReport.createStaticReport("MetaStudio_CopyPaste_");

        try {

            MetaReport.info("");
            MetaReport.info("Started pasting of Archive entity " + 
                    "<name=" + entityToCopy.getName() + ", id=" + entityToCopy.getIdAsInt() + ">");
            MetaReport.info("From pfv " +
                    "<" + entityToCopy.getSuperParentProductFamilyVersion().getName() + ", " +
                    entityToCopy.getSuperParentProductFamilyVersion().getIdAsInt() + ">, " +
                    "application <" + entityToCopy.getSuperParentApplication().getName() + ", " +
                    entityToCopy.getSuperParentApplication().getIdAsInt() + ">, " + 
                    "module <" + entityToCopy.getSuperParentApplication().getName() + ", " +
                    entityToCopy.getSuperParentApplication().getIdAsInt() + ">");
            // The target location comes from this module's chain: first its archive product, then
            // that product's application, then the application's product family version.
            Application pApp = this.getParentArchiveProduct().getParentApplication();
            MetaReport.info("To pfv " +
                    "<" + pApp.getParentProductFamilyVersion().getName() + ", " +
                    pApp.getParentProductFamilyVersion().getIdAsInt() + ">, " + 
                    "application <" + pApp.getName() + ", " + pApp.getIdAsInt() + ">, " + 
                    "module <" + this.getName() + ", " + this.getIdAsInt() + ">.");
        
        // The entity is cloned into the application, not into this module directly.
        return entityToCopy.clone(
                this.getParentArchiveProduct().getParentApplication());
        
        } catch(Exception e) {
            // Any failure, including a MetaException from the clone, is rewrapped carrying only
            // the original message.
            throw new MetaException(e.getMessage());
        } finally {
            
            MetaReport.shutdown();
        }
    }


    public ArcModule clone(ArchiveProduct cloneParent) throws MetaException {

        String cloneName = null;

        // Keeps the original name when no existing child of cloneParent has it; otherwise
        // MetaUtil.createCloneName makes a new one. The check runs before the clone is
        // constructed, so it sees only earlier siblings.
        if (ModelObject.getObjectByName(this.getName(), cloneParent.getChildren()) == null) {
            cloneName = this.getName();
        } else {
            cloneName = MetaUtil.createCloneName(cloneParent, this, 50);
        }

        ArcModule cloneModule =
                new ArcModule(cloneParent, cloneName, this.getDescription());

        // Entities must be loaded before the loop, or getEntities may not hold the entities to
        // copy.
        if (!this.isDependentsLoaded()) {

            this.loadDependents();
        }

        for (ArcEntity entity : this.getEntities()) {

            // Each entity is cloned into the application of the clone's archive product, that is,
            // cloneParent's application.
            entity.clone(cloneModule.getParentArchiveProduct().getParentApplication());
        }

        return cloneModule;
    }

    public void addEntity(ArcEntity entity)
    {
        this.addChild(entity);
    }

    public void removeEntity(int index)
    {

        this.removeChild(index);
    }

    /**
     * Provides a reference to an ArcDbModule which is a static
     * object (i.e. singleton).
     * Note: the gobjArcDbModule is initiated just once, the first time that
     * this method is called.
     */
    public static ArcDbModule getArcDbModule()
    {

        if (gobjArcDbModule == null)
        {
            gobjArcDbModule = new ArcDbModule();
        }

        return gobjArcDbModule;
    }

    public DbObject getDbObject()
    {
        return getArcDbModule();
    }


    public List<ArcEntity> getEntities()
    {


        return (List<ArcEntity>) this.getChildren();
    }


    public ArcEntity getEntityByName(String name)
    {
        ArcEntity result = null;

        try
        {
            // Lookup errors are printed and swallowed, so a null result means either not found or
            // a failed lookup.
            result = ModelObject.getObjectByName(name, this.getEntities());
        } catch (Exception e)
        {

            e.printStackTrace();
        }

        return result;
    }


    public ArcEntity getEntityById(long id)
    {
        ArcEntity result = null;

        try
        {
            // As in getEntityByName, a null result may also mean the lookup threw.
            result = ModelObject.getObjectById(id, this.getEntities());
        } catch (Exception e)
        {

            e.printStackTrace();
        }

        return result;
    }

    public void setEntities(ArrayList<ArcEntity> iobjEntities)
    {
        this.setChildren(iobjEntities);
    }

    public void loadDependents() throws MetaException {
        
        // Passes the parent application, not this module, to the entity loader.
        ArcEntity.getArcDbEntity().load( this.getParentArchiveProduct().getParentApplication());
    }
}
