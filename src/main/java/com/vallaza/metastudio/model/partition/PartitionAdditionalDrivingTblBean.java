/*
 * Plain data holder that ties an entity and one of its entity tables to a meta table by id and
 * name; each field is only read and written through its getter and setter, and nothing is checked
 * or derived.
 */
package com.vallaza.metastudio.model.partition;

public class PartitionAdditionalDrivingTblBean {
    
    private long    entityId;
    private long    entityTableId;
    private long    metaTableId;
    private String  metaTableName;    
    
    /**
     * Leaves all three ids at 0 and the name null until the setters are called.
     */
    public PartitionAdditionalDrivingTblBean() 
    {
        
    }

    public long getEntityId() {
        return entityId;
    }

    public void setEntityId(long entityId) {
        this.entityId = entityId;
    }

    public long getEntityTableId() {
        return entityTableId;
    }

    public void setEntityTableId(long entityTableId) {
        this.entityTableId = entityTableId;
    }

    public long getMetaTableId() {
        return metaTableId;
    }

    public void setMetaTableId(long metaTableId) {
        this.metaTableId = metaTableId;
    }

    public String getMetaTableName() {
        return metaTableName;
    }

    public void setMetaTableName(String metaTableName) {
        this.metaTableName = metaTableName;
    }
}
