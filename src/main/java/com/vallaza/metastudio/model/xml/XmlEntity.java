/*
 * Models an XML entity that wraps an ArcEntity. Name, description, tables and the driving table id
 * are read from or written to the embedded entity, while this class adds parameters, an enabled
 * flag, an average row size and an optional link to the ArcEntity it was derived from. The
 * creating constructors give this object the embedded entity's id, write it to the database at
 * once and register it with the parent Application. The load constructor instead resolves the
 * embedded entity from the parent or the database. Parameters removed through removeParameter wait
 * in a separate list until save2Db writes both lists.
 */
package com.vallaza.metastudio.model.xml;

import com.vallaza.amplatform.exception.AMException;
import com.vallaza.metastudio.MetaLogging;
import com.vallaza.metastudio.dbobjects.DbObject;
import com.vallaza.metastudio.dbobjects.xml.DbXmlEntity;
import com.vallaza.metastudio.event.EventManager;
import com.vallaza.metastudio.event.MessageEvent;
import com.vallaza.metastudio.event.ModelChangeEvent;
import com.vallaza.metastudio.model.Entity;
import com.vallaza.metastudio.model.am.Application;
import com.vallaza.metastudio.model.am.Column;
import com.vallaza.metastudio.model.am.Product;
import com.vallaza.metastudio.model.am.ProductFamilyVersion;
import com.vallaza.metastudio.model.am.Table;
import com.vallaza.metastudio.model.arc.ArcEntity;
import com.vallaza.metastudio.util.MessageBuffer;
import com.vallaza.metastudio.util.MetaException;
import com.vallaza.metastudio.util.MetaUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class XmlEntity extends Entity {

    /**
     * Shared database accessor, created lazily by getDbXmlEntity.
     */
    private static DbXmlEntity gobjDbXmlEntity = null;

    /**
     * Zero or less means not yet known; getAverageRowSize computes a value and caches it when this
     * is not positive.
     */
    private int averageRowSize;

    private boolean enabledFlag;

    private ArrayList<XmlEntityParam> parameters;

    /**
     * Parameters removed since the last save. It is null until the first removal and is reset to
     * null after save2Db writes them.
     */
    private ArrayList<XmlEntityParam> deletedParameters;

    /**
     * Holds the table data; the name and description getters delegate to it.
     */
    private ArcEntity embeddedArcEntity;

    /**
     * The ArcEntity this XML entity was derived from. It stays null for entities built by the
     * first two constructors, and clone clears it on the copy.
     */
    private ArcEntity parentArcEntity;

    /**
     * Builds a new ArcEntity with the same name and description and the type code "X", then takes
     * its id, so both objects share one id. The database row is created before the entity joins
     * the parent's list.
     */
    public XmlEntity(Application parent, String name, String desc) throws MetaException {
        super(parent, name, desc);
        this.parameters = new ArrayList<XmlEntityParam>();
        this.embeddedArcEntity = new ArcEntity(parent, name, desc, "X");
        this.setId(this.embeddedArcEntity.getIdAsInt());
        singleCreateInDb();
        parent.addXmlEntity(this);
    }

    /**
     * Adopts an ArcEntity already cloned by the caller and renames it to the given name and
     * description; clone uses this path.
     */
    public XmlEntity(Application parent, ArcEntity clonedEntity, String name, String desc) throws MetaException {
        super(parent, name, desc);
        this.parameters = new ArrayList<XmlEntityParam>();
        this.embeddedArcEntity = clonedEntity;
        this.embeddedArcEntity.setName(name);
        this.embeddedArcEntity.setDescription(desc);
        this.setId(clonedEntity.getIdAsInt());
        singleCreateInDb();
        parent.addXmlEntity(this);
    }

    /**
     * Derives an XML entity from an existing ArcEntity. The source's type is switched to "X" only
     * around the clone call, so the copy carries that code, and the source is then set back to
     * "A". The copy is renamed to the source's name and marked changed. It is then taken out of
     * its module's entity list, so the module does not list it next to the source.
     */
    public XmlEntity(Application parent, ArcEntity arcEntity) throws MetaException {
        super(parent, null, null);
        this.parentArcEntity = arcEntity;
        parentArcEntity.setEntityType("X");
        this.embeddedArcEntity = parentArcEntity.clone(parentArcEntity.getParentModule());
        parentArcEntity.setEntityType("A");
        this.setId(embeddedArcEntity.getIdAsInt());
        this.embeddedArcEntity.setName(parentArcEntity.getName());
        this.embeddedArcEntity.setChangedItself(true);
        embeddedArcEntity.getParentModule().getEntities().remove(embeddedArcEntity);
        this.setName(arcEntity.getName());
        this.setDescription(arcEntity.getDescription());
        singleCreateInDb();
        parent.addXmlEntity(this);
    }

    /**
     * Load Constructor.
     * 
     * @param parent
     * @param id
     * @param averageRowSize
     * @param archiveEntityId
     * @param enabledFlag
     */
    public XmlEntity(Application parent, long id, int averageRowSize, long archiveEntityId, boolean enabledFlag)
            throws MetaException {
        // Load constructor. If the parent application does not hold the embedded entity yet, it is
        // loaded from the database. A MetaException there is logged and rethrown.
        super(parent, id, null, null);
        this.averageRowSize = averageRowSize;
        this.enabledFlag = enabledFlag;
        // The embedded entity is looked up under this object's own id, which relies on the
        // shared-id rule that the creating constructors set up.
        this.embeddedArcEntity = parent.getEntityById(id);
        
        if(embeddedArcEntity == null){
            try {
                ArcEntity.getArcDbEntity().load(this);
                embeddedArcEntity.loadDependents();
            } catch (MetaException e) {
                MetaLogging.error(this.getClass(), "Constructor", AMException.getStackTrace(e));
                throw e;
            }            
        }
        
        this.setName(embeddedArcEntity.getName());
        this.setDescription(embeddedArcEntity.getDescription());
        // The parent's dependents are loaded before the archive entity is looked up by
        // archiveEntityId. If no entity has that id, parentArcEntity stays null.
        parent.loadDependents();
        this.parentArcEntity = parent.getEntityById(archiveEntityId);
        parent.addXmlEntity(this);
    }

    @Override
    public String getName() {
        return embeddedArcEntity.getName();
    }

    @Override
    public String getDescription() {
        return embeddedArcEntity.getDescription();
    }

    public Application getParentApplication() {
        return (Application) getParent();
    }

    /**
     * Always the XmlProduct singleton, whatever product the parent application belongs to.
     */
    public Product getSuperParentProduct() {
        return XmlProduct.getInstance();
    }

    @Override
    public Application getSuperParentApplication() {
        // Resolved through the parent ArcEntity, or the embedded entity when there is none, not
        // through getParent().
        if (getParentArcEntity() == null) {
            return embeddedArcEntity.getSuperParentApplication();
        }
        return getParentArcEntity().getSuperParentApplication();
    }

    public ProductFamilyVersion getSuperParentProductFamilyVersion() {
        return getParentApplication().getParentProductFamilyVersion();
    }

    /**
     * Copies this entity into cloneParent. Both sides load their dependents first, so the
     * parameter list and the name lookup see stored data. The name is kept only when the target
     * lies in a different product family version and has no XML entity of that name; otherwise
     * MetaUtil.createCloneName makes one, passing 50. The copy drops the parentArcEntity link, and
     * each parameter clone adds itself to the copy through its own constructor.
     */
    public XmlEntity clone(Application cloneParent) throws MetaException {
        ProductFamilyVersion origPFV = this.getSuperParentProductFamilyVersion();
        ProductFamilyVersion clonePFV = cloneParent.getParentProductFamilyVersion();
        if (!this.isDependentsLoaded())
            this.loadDependents();
        if (!cloneParent.isDependentsLoaded())
            cloneParent.loadDependents();
        String cloneName = null;
        if (origPFV != clonePFV && cloneParent.getXmlEntityByName(this.getName()) == null) {
            cloneName = this.getName();
        }
        else {
            cloneName = MetaUtil.createCloneName(cloneParent, this, 50);
        }
        ArcEntity clonedArcEntity = this.embeddedArcEntity.clone(cloneParent);
        XmlEntity clonedEntity = new XmlEntity(cloneParent, clonedArcEntity, cloneName, this.getDescription());
        clonedEntity.averageRowSize = this.averageRowSize;
        clonedEntity.parentArcEntity = null;
        clonedEntity.enabledFlag = enabledFlag;

        for (XmlEntityParam param : parameters) {
            param.clone(clonedEntity);
        }

        return clonedEntity;
    }

    @Override
    public DbObject getDbObject() {
        return getDbXmlEntity();
    }

    /**
     * Creates the list lazily if it is null. Nothing is written to the database here.
     */
    public void addParameter(XmlEntityParam iobjParameter) {
        if (this.parameters == null) {
            this.parameters = new ArrayList<XmlEntityParam>();
        }
        this.parameters.add(iobjParameter);
    }

    /**
     * Moves the parameter at index from the live list to deletedParameters and marks it deleted,
     * so save2Db can write the deletion. An index outside the list throws
     * IndexOutOfBoundsException from ArrayList.remove before the parameter is recorded.
     */
    public void removeParameter(int index) {
        if (this.deletedParameters == null) {
            this.deletedParameters = new ArrayList<XmlEntityParam>();
        }
        XmlEntityParam lobjParameter = this.parameters.remove(index);
        this.deletedParameters.add(lobjParameter);
        lobjParameter.setDeleted();
    }

    /**
     * Returns true, iff this entity is enabled.
     */
    public boolean isEnabledFlag() {
        return enabledFlag;
    }

    public boolean getEnabledFlag() {
        return enabledFlag;
    }

    public void setEnabledFlag(boolean enabledFlag) {
        this.enabledFlag = enabledFlag;
    }

    public long getEntityDrivingTableId() {
        return embeddedArcEntity.getEntityDrivingTableId();
    }

    public void setEntityDrivingTableId(long entityDrivingTableId) {
        embeddedArcEntity.setEntityDrivingTableId(entityDrivingTableId);
    }

    /**
     * Returns the cached value when it is positive; otherwise it estimates the value from the
     * embedded entity's table columns.
     */
    public int getAverageRowSize() {
        if (this.averageRowSize > 0) {
            return this.averageRowSize;
        }
        // calculate the average row size
        ArcEntity entity = getEmbeddedArcEntity();
        Collection<Table> arcTables = entity.getTables();
        // Without tables the result is 0. A zero result is not cached, so the computation runs
        // again on the next call.
        if (arcTables == null || arcTables.size() == 0) {
            return 0;
        }
        int totalRowSize = 0;
        for (Table table : arcTables) {
            List<Column> arcTableColumns = table.getColumns();
            if (arcTableColumns == null) {
                continue;
            }
            for (Column column : arcTableColumns) {
                String colType = column.getDataType();
                if (colType.equalsIgnoreCase("NUMBER")
                        || colType.equalsIgnoreCase("DATE")) {
                    // NUMBER and DATE columns count a fixed 10, compared without regard to case.
                    totalRowSize += 10;
                }
                else {
                    // Other types add their data length, but a length of 1000 or more adds
                    // nothing.
                    totalRowSize += column.getDataLength().intValue() < 1000 ? column.getDataLength().intValue() : 0;
                }
            }
        }
        // Integer division by the table count, not the column count. Example: one table with
        // NUMBER and a length-40 column gives 50, and another with DATE and a length-4000 column
        // gives 10, so the result is 60 / 2 = 30.
        this.averageRowSize = totalRowSize / arcTables.size();
        return this.averageRowSize;
    }

    public String getInterimWhereClause() {
        return "A.cycle_id={cycle_id}";
    }

    public ArrayList<XmlEntityParam> getParameters() {
        return parameters;
    }

    public void setParameters(ArrayList<XmlEntityParam> parameters) {
        this.parameters = parameters;
    }

    /**
     * @return the singleton instance of DbXmlEntity for CRUD
     */
    public static DbXmlEntity getDbXmlEntity() {
        if (gobjDbXmlEntity == null) {
            gobjDbXmlEntity = new DbXmlEntity();
        }
        return gobjDbXmlEntity;
    }

    @Override
    public void loadDependents() throws MetaException {
        // The message buffer is a shared singleton, so it is cleared first so that only messages
        // raised while loading these parameters get reported. Any collected messages are fired as
        // one error event.
        MessageBuffer msgBuffer = MessageBuffer.getInstance();
        msgBuffer.clear();
        XmlEntityParam.getDbXmlParam().load(this);
        if (!msgBuffer.isEmpty()) {
            EventManager.fireEvent(new MessageEvent("Error(s) occurred while loading ilm entity " + this.getName()
                    + ":\n\n" + msgBuffer.getMsg(), MessageEvent.ERROR));
        }
    }

    /**
     * Loads this entity's parameters if needed. Then every table not yet loaded gets its diagram
     * dependents, with the full table list passed in.
     */
    public void loadDependentsForDiagram() throws MetaException {
        if(!this.isDependentsLoaded()) loadDependents();
        for(Table table : getTables()){
            if(!table.isDependentsLoaded()) table.loadDependentsForDiagram(getTables());
        }        
    }    
    
    /**
     * Returns a fresh copy of the embedded entity's tables, so changing the returned list does not
     * alter the embedded collection.
     */
    @Override
    public List<Table> getChildren() {
        return new ArrayList<>(embeddedArcEntity.getTables());
    }

    /**
     * Nothing is saved when the entity is invalid. The changed-children flag is read before the
     * base save. The entity row is saved first, then the embedded ArcEntity, then the live and
     * deleted parameters. Finally deletedParameters is dropped so the same deletions are not
     * written again.
     */
    @Override
    public void save2Db() throws MetaException {
        if (!isValid())
            return;
        boolean hasChangedChildren = hasChangedChildren();
        super.save2Db();
        this.embeddedArcEntity.save2Db();
        if (hasChangedChildren) {
            saveChangedObjects(this.parameters);
            saveChangedObjects(this.deletedParameters);
            this.deletedParameters = null;
        }
    }

    /**
     * Deletion cascades to the embedded ArcEntity but not to the parameters.
     */
    @Override
    public void setDeleted() {
        super.setDeleted();
        embeddedArcEntity.setDeleted();
    }

    public ArcEntity getEmbeddedArcEntity() {
        return embeddedArcEntity;
    }

    public void setEmbeddedArcEntity(ArcEntity embeddedArcEntity) {
        this.embeddedArcEntity = embeddedArcEntity;
    }

    public ArcEntity getParentArcEntity() {
        return this.parentArcEntity;
    }

    public void setParentArcEntity(ArcEntity parentArcEntity) {
        this.parentArcEntity = parentArcEntity;
    }
    
    @Override
    public void setChangedItself(boolean changed, boolean propagate) {
		// The parent is marked as having changed children only when both propagate and changed are
		// true; clearing the flag never propagates. The update event redraws the entity's row.
		this.changedItself = changed;
		if(propagate && changed && getParent() != null){
		    getParent().setChangedChildren(true);
		}
		EventManager.fireEvent(new ModelChangeEvent(this, ModelChangeEvent.TYPE_UPDATE));
	}
}
