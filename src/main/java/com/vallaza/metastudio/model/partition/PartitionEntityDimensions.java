/*
 * Models one dimension of a partition entity: its name, rule, parameters, data type, driving table
 * name, sequence and two where-clause strings, held under a parent entity. Each constructor
 * registers the dimension with the parent through addEntityDimensions, and the one that takes an
 * entity table id also resolves the matching table object from the parent's connected tables. The
 * isModified and visited flags are plain markers that only their setters change. clone rebuilds a
 * dimension under another entity and looks up that entity's table id for the driving table name,
 * and persistence uses one shared database object.
 */
package com.vallaza.metastudio.model.partition;

import com.vallaza.metastudio.db.EntityObjectsSQL;
import com.vallaza.metastudio.dbobjects.DbObject;
import com.vallaza.metastudio.dbobjects.partition.PartitionDbEntityDimensions;
import com.vallaza.metastudio.model.OrderedChangeableObject;
import com.vallaza.metastudio.util.MetaException;

public class PartitionEntityDimensions extends OrderedChangeableObject {
    
    /**
     * Created on the first call to getPartitionDbEntityDimensions and then shared by all
     * dimensions.
     */
    private static PartitionDbEntityDimensions gobjDb = null;
    private Long                     entityId;    
    private Long                     extMetaTableId;
    private String                   metaTableName;
    private String                   toDrvTblWhereClause;
    private String                   fromDrvTblWhereClause;
    private Boolean                  updated = false;
    /**
     * Separate from the inherited change tracking; only setModified changes it, and clone does not
     * copy it.
     */
    private boolean                  isModified = false;    
    // marks whether this dimension has already been visited
    private boolean                  visited = false;
    private long                     dimensionId;
    private String                   dimensionName;
    private String                   dimensionOrder;
    private String                   dimensionParameters;
    private String                   dimensionRule;
    private String                   drivingTableName;
    private int                      sequence;
    private String                   dataType;
    private long                     entityTableId;
    private String                   dimensionRuleName;
    private String useInterim;

    /**
     * Resolved only by the constructor that takes an entity table id; the other constructors and
     * clone leave it null unless setEntityTable is called.
     */
    private PartitionEntityTable entityTable;

    public String getUseInterim() {
        return useInterim;
    }


    public void setUseInterim(String useInterim) {
        this.useInterim = useInterim;
    }


    /**
     * Short form used by clone; only entityId is set, from the parent's id, before registration.
     */
    public PartitionEntityDimensions(PartitionEntity parent, int order) {
        super(parent, order);
        setEntityId(parent.getIdAsInt());
        parent.addEntityDimensions(this);
    }
    

    public PartitionEntityDimensions(PartitionEntity parent, long id, long entityId, long extMetaTable, String dimensionName, String dimensionType, String dimensionOrder, String dimensionParameters) {
        // Saved-dimension form: entityId comes from the argument rather than the parent, and the
        // base object gets a null name and order 0.
        super(parent, id, null, 0);
        this.entityId = entityId;
        this.extMetaTableId = extMetaTable;
        this.dimensionName = dimensionName;
        this.dimensionOrder = dimensionOrder;
        this.dimensionParameters = dimensionParameters;
        parent.addEntityDimensions(this);
    }
    
    /**
     * Same base setup as the form above, but this one carries the two where clauses and the meta
     * table name instead of the dimension details.
     */
    public PartitionEntityDimensions(PartitionEntity parent, long id, long entityId, long extMetaTable, String toDrvTblWhereClause, String fromDrvTblWhereClause, String metaTblName) {
        super(parent, id, null, 0);
        this.entityId  = entityId;
        this.extMetaTableId   = extMetaTable;
        this.toDrvTblWhereClause = toDrvTblWhereClause;
        this.fromDrvTblWhereClause = fromDrvTblWhereClause;
        this.metaTableName = metaTblName;
        parent.addEntityDimensions(this);
    }
    

    public PartitionEntityDimensions(PartitionEntity parent, long id, String drivingTblName, String dimensionName, String dimensionType, String dimensionParameters, int order, String dimensionRule, String dimensionRuleName, Long entityTableId) {
        // The driving table name and rule go to the base object as well as to this object's own
        // fields, and order fills both the inherited order and sequence.
        super(parent, id, drivingTblName, dimensionRule, order);

        this.drivingTableName = drivingTblName;
        this.dataType = dimensionType;
        this.dimensionName = dimensionName;
        this.dimensionRule = dimensionRule;
        this.dimensionParameters = dimensionParameters;
        this.sequence = order;
        this.dimensionRuleName = dimensionRuleName;
        
        // A null entityTableId becomes 0 and leaves entityTable null; otherwise the id is kept and
        // passed to getObjectById with all of the parent's connected entity tables, and entityId
        // is left null by this form.
        this.entityTableId = entityTableId != null ? entityTableId : 0;
        if(entityTableId != null) {
            this.entityTable = getObjectById(entityTableId, parent.getAllConnectedEntityTables());        
        }
                
        parent.addEntityDimensions(this);
    }

    @Override
    public void loadDependents() throws MetaException {
    }
    
    public Long getEntityId() {
        return entityId;
    }


    public void setEntityId(Long entityId) {
        this.entityId = entityId;
    }


    @Override
    public DbObject getDbObject() {
        // Every dimension returns the same shared database object.
        return getPartitionDbEntityDimensions();
    }
    
    public static PartitionDbEntityDimensions getPartitionDbEntityDimensions() {
        if (gobjDb == null) {
            gobjDb = new PartitionDbEntityDimensions();
        }

        return gobjDb;
    }
    
    public PartitionEntity getParentPartitionEntity() {
        return (PartitionEntity) getParent();
    }
    public void setDeleted() {
        super.setDeleted();
    }
    
    public void setModified(boolean modifiedFlag) {
        this.isModified = modifiedFlag;
    }


    public boolean isModified() {
        return isModified;
    }
    
    public PartitionEntityDimensions clone(PartitionEntity cloneParent) {
        // The registering constructor adds the copy to cloneParent's dimension list at order 0
        // rather than the source's order; sequence is copied separately below.
        PartitionEntityDimensions clonedDimension = new PartitionEntityDimensions(cloneParent, 0);
        clonedDimension.entityId = cloneParent.getIdAsInt();
        clonedDimension.extMetaTableId = this.extMetaTableId;
        clonedDimension.toDrvTblWhereClause = this.toDrvTblWhereClause;
        clonedDimension.fromDrvTblWhereClause = this.fromDrvTblWhereClause;
        clonedDimension.metaTableName = this.metaTableName;
        clonedDimension.drivingTableName  = this.drivingTableName;
        clonedDimension.dataType          = this.dataType;
        clonedDimension.dimensionName     = this.dimensionName;
        clonedDimension.dimensionRule     = this.dimensionRule;
        clonedDimension.dimensionParameters = this.dimensionParameters;
        clonedDimension.dimensionRuleName   = this.dimensionRuleName;        
        clonedDimension.dimensionId = this.dimensionId;
        clonedDimension.sequence = this.sequence;
        // The source's table id belongs to the old entity, so it is looked up again in cloneParent
        // by drivingTableName; unlike the business rule clone, an exception here is not caught and
        // reaches the caller after the copy is already registered.
        clonedDimension.entityTableId = EntityObjectsSQL.getEntityTableIdForMetaAliasName(cloneParent.getIdAsInt(), drivingTableName);
        // Flags the copy as changed through the inherited change tracking; entityTable,
        // dimensionOrder, isModified, visited and useInterim are not carried over.
        clonedDimension.setChangedItself(true);
        return clonedDimension;
                
    }
    
    public boolean isVisited() {
        return visited;
    }


    /**
     * Plain marker with no effect inside this class; a new or cloned dimension starts unvisited.
     */
    public void setVisited(boolean visitedFlag) {
        this.visited = visitedFlag;
    }


    public String getFromDrvTblWhereClause() {
        return fromDrvTblWhereClause;
    }


    public void setFromDrvTblWhereClause(String fromDrvTblWhereClause) {
        this.fromDrvTblWhereClause = fromDrvTblWhereClause;
    }


    public String getToDrvTblWhereClause() {
        return toDrvTblWhereClause;
    }


    public void setToDrvTblWhereClause(String toDrvTblWhereClause) {
        this.toDrvTblWhereClause = toDrvTblWhereClause;
    }


    public Long getExtMetaTableId() {
        return extMetaTableId;
    }


    public void setExtMetaTableId(Long extMetaTableId) {
        this.extMetaTableId = extMetaTableId;
    }


    public String getMetaTableName() {
        return metaTableName;
    }


    public void setMetaTableName(String metaTableName) {
        this.metaTableName = metaTableName;
    }


    public String getDimensionName() {
        return dimensionName;
    }


    public void setDimensionName(String dimensionName) {
        this.dimensionName = dimensionName;
    }


    public String getDimensionOrder() {
        return dimensionOrder;
    }


    public void setDimensionOrder(String dimensionOrder) {
        this.dimensionOrder = dimensionOrder;
    }


    public String getDimensionParameters() {
        return dimensionParameters;
    }


    public void setDimensionParameters(String dimensionParameters) {
        this.dimensionParameters = dimensionParameters;
    }


    public String getDimensionRule() {
        return dimensionRule;
    }


    public void setDimensionRule(String dimensionRule) {
        this.dimensionRule = dimensionRule;
    }


    public long getDimensionId() {
        return dimensionId;
    }


    public void setDimensionId(long dimensionId) {
        this.dimensionId = dimensionId;
    }

    public String getDrivingTableName() {
        return drivingTableName;
    }


    public void setDrivingTableName(String drivingTableName) {
        this.drivingTableName = drivingTableName;
    }


    public int getSequence() {
        return sequence;
    }


    public void setSequence(int sequence) {
        this.sequence = sequence;
    }


    public String getDataType() {
        return dataType;
    }


    public void setDataType(String dataType) {
        this.dataType = dataType;
    }


    public long getEntityTableId() {
        return entityTableId;
    }


    public void setEntityTableId(long entityTableId) {
        this.entityTableId = entityTableId;
    }

    public String getDimensionRuleName() {
        return dimensionRuleName;
    }


    public void setDimensionRuleName(String dimensionRuleName) {
        this.dimensionRuleName = dimensionRuleName;
    }


    public PartitionEntityTable getEntityTable() {
        return entityTable;
    }


    public void setEntityTable(PartitionEntityTable entityTable) {
        this.entityTable = entityTable;
    }

    
}
