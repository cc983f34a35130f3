/*
 * Represents an index on a partition entity table: its name, type, uniqueness, usage and column
 * list as strings, plus numeric ids. The boolean views of uniqueness and type are computed from
 * the string fields, and their setters translate back into the string constants. A new index marks
 * the parent entity as having changed children and sets isCreated. save2db then runs one delete,
 * insert or update, chosen from the pending flags, through static SQL helpers and a shared
 * database object. Errors raised while saving are printed, not thrown.
 */
package com.vallaza.metastudio.model.partition;

import com.vallaza.metastudio.db.EntityObjectsSQL;
import com.vallaza.metastudio.dbobjects.DbObject;
import com.vallaza.metastudio.dbobjects.partition.PartitionDbEntityTableIndex;
import com.vallaza.metastudio.model.OrderedChangeableObject;
import com.vallaza.metastudio.util.MetaException;

import java.sql.SQLException;
import java.util.List;

public class PartitionEntityTableIndex extends OrderedChangeableObject{


    /**
     * The first pair are the values stored in indexType and the second pair the values stored in
     * uniqueness; the boolean accessors map to and from them.
     */
    public static final String TEMPORARY = "Temporary";
    public static final String PRE_DEFINED = "Pre-defined";
    public static final String UNIQUE = "Unique";
    public static final String NON_UNIQUE = "Non-Unique";

    private String indexName;
    private String indexType;
    private String uniqueness;
    private String indexUsage;
    private String indexColumns;

    private long indexId;
    private long entityId;
    private String entityName;
    private long entityTableId;
    private long metaTableId;

    private Boolean isUnique;
    private Boolean isTemporary;

    /**
     * Pending-change flags read by save2db, which checks deletion first, then creation, then
     * update, and acts on only one per call.
     */
    private boolean isCreated = false;
    private boolean isUpdated = false;
    private boolean isDeleted = false;

    private List<PartitionHDMLookup> indexUsageOptions;

    public long getIndexId() {
        return indexId;
    }

    public void setIndexId(long indexId) {
        this.indexId = indexId;
    }

    public boolean isCreated() {
        return isCreated;
    }

    public void setCreated(boolean isCreated) {
        this.isCreated = isCreated;
    }

    public boolean isUpdated() {
        return isUpdated;
    }

    public void setUpdated(boolean isUpdated) {
        this.isUpdated = isUpdated;
    }

    public boolean isDeleted() {
        return isDeleted;
    }

    public void setDeleted(boolean isDeleted) {
        this.isDeleted = isDeleted;
    }

    /**
     * Computed from the uniqueness string, not from the isUnique field. getUniqueness falls back
     * to NON_UNIQUE, so an index with no uniqueness set gives FALSE, and "Unique" gives TRUE.
     */
    public Boolean getIsUnique() {
        return getUniqueness()== null?null:getUniqueness().equals(UNIQUE)?Boolean.TRUE:Boolean.FALSE;
    }

    /**
     * A null argument changes nothing. TRUE stores "Unique" and FALSE stores "Non-Unique", both in
     * the string field that the getter reads.
     */
    public void setIsUnique(Boolean isUnique) {

        if(isUnique != null) {
            this.isUnique = isUnique;
            if(isUnique == Boolean.TRUE) {
                setUniqueness(UNIQUE);
            }
            else {
                setUniqueness(NON_UNIQUE);
            }
        }
    }

    /**
     * Works like getIsUnique. An unset type reads as PRE_DEFINED, so the result is FALSE unless
     * the type is "Temporary".
     */
    public Boolean getIsTemporary() {
        return getIndexType() == null?null:getIndexType().equals(TEMPORARY)?Boolean.TRUE:Boolean.FALSE;
    }

    /**
     * A null argument changes nothing. Otherwise TRUE stores "Temporary" and FALSE stores
     * "Pre-defined".
     */
    public void setIsTemporary(Boolean isTemporary) {
        if(isTemporary  != null) {
            this.isTemporary = isTemporary;
            if(isTemporary == Boolean.TRUE) {
                setIndexType(TEMPORARY);
            }
            else {
                setIndexType(PRE_DEFINED);
            }
        }
    }

    public static int inc_id = 12;

    public static PartitionDbEntityTableIndex partitionDbEntityTableIndexObj;

    /**
     * Creates the shared database object on first use; every instance's getDbObject returns it.
     */
    public static PartitionDbEntityTableIndex getPartitionDbEntityTableIndex() {

        if(partitionDbEntityTableIndexObj == null) {
            partitionDbEntityTableIndexObj = new PartitionDbEntityTableIndex();
        }

        return partitionDbEntityTableIndexObj;
    }

    /**
     * Builds a new index at order 0 and flags it for insertion. The meta table id is looked up by
     * SQL from the entity table id. Any exception there is printed, and construction continues
     * with whatever ids were set before the failure. The name starts as a single space, and the
     * index registers itself with the parent table.
     */
    public PartitionEntityTableIndex (PartitionEntityTable parentTable) {
        super(parentTable, 0);
        parentTable.getParentPartitionEntity().setChangedChildren(true);
        try {
            this.isCreated = true;

            this.setMetaTableId(EntityObjectsSQL.getMetaTableIdForEntityTableId(parentTable.getIdAsInt()));
            this.setEntityId(parentTable.getParentPartitionEntity().getIdAsInt());
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.setIndexName(" ");
        parentTable.addEntityTableIndex(this);
    }

    /**
     * Same as the one-argument form but at the given order. It leaves the name unset.
     */
    public PartitionEntityTableIndex (PartitionEntityTable parentTable, int order) {
        super(parentTable, order);

        parentTable.getParentPartitionEntity().setChangedChildren(true);
        try {
            this.isCreated = true;

            // Taken from the table itself, as its entity table row may not be saved yet.
            this.setMetaTableId(parentTable.getMetaTable().getIdAsInt());
            this.setEntityId(parentTable.getParentPartitionEntity().getIdAsInt());
        } catch (Exception e) {
            e.printStackTrace();
        }

        parentTable.addEntityTableIndex(this);
    }

    public long getEntityId() {
        return entityId;
    }

    public void setEntityId(long entityId) {
        this.entityId = entityId;
    }

    /**
     * Create a PartitionEntity Table Index object for the actual index in META
     * @param parentTable
     */
    public PartitionEntityTableIndex (PartitionEntityTable parentTable, long indexId, String indexName, long entityId, long entityTableId, String indexType, String uniqueness, String indexColumns, String indexUsage) {
        // Rebuilds a stored index. No pending flag is set, so save2db does nothing until one is.
        // Null columns, or the literal text "null" in any case, become an empty string.
        super(parentTable, indexId, indexName, 0);
        this.indexId = indexId;
        this.indexName = indexName;
        this.entityId = entityId;
        this.uniqueness = uniqueness;
        this.indexType = indexType;
        this.indexUsage = indexUsage;
        this.indexColumns = (indexColumns == null || indexColumns.equalsIgnoreCase("null"))?"":indexColumns;
        this.entityTableId = entityTableId;
        parentTable.addEntityTableIndex(this);
    }

    /**
     * Builds a detached index at order 1. It neither registers with the table nor sets any ids or
     * pending flags.
     */
    public PartitionEntityTableIndex (PartitionEntityTable table, String indexName,  String type, String indexUsage, String uniqueness, String indexColumns) {
        super (table, 1);
        this.indexName = indexName;
        this.uniqueness = uniqueness;
        this.indexType = type;
        this.indexUsage = indexUsage;
        this.indexColumns = indexColumns;
    }

    /**
     * An unset type reads as PRE_DEFINED.
     */
    public String getIndexType() {
        if(indexType == null) {
            return PRE_DEFINED;
        }
        else {
            return indexType;
        }
    }

    public void setIndexType(String temporary) {
        this.indexType = temporary;
    }

    public String getIndexUsage() {
        return indexUsage;
    }

    public void setIndexUsage(String indexUsage) {
        this.indexUsage = indexUsage;
    }

    public String getIndexColumns() {
        return indexColumns;
    }

    public void setIndexColumns(String indexColumns) {
        this.indexColumns = indexColumns;
    }

    public String getIndexName() {
        return indexName;
    }

    public void setIndexName(String indexName) {
        this.indexName = indexName;
    }

    /**
     * An unset uniqueness reads as NON_UNIQUE.
     */
    public String getUniqueness() {
        if(uniqueness == null) {
            return NON_UNIQUE;
        }
        else {
            return uniqueness;
        }

    }

    public void setUniqueness(String uniqueness) {
        this.uniqueness = uniqueness;
    }

    public DbObject getDbObject() {
        return getPartitionDbEntityTableIndex();
    }

    public void loadDependents() throws MetaException {
    }


    public long getMetaTableId() {
        return metaTableId;
    }

    public void setMetaTableId(long metaTableId) {
        this.metaTableId = metaTableId;
    }

    public PartitionEntityTable getParentPartitionEntityTable() {
        return (PartitionEntityTable)this.getParent();
    }

    /**
     * The one-argument constructor registers the copy with clonedTable, flags it for insertion and
     * marks the entity changed. The ids are then replaced from the cloned table, and the raw
     * string fields are copied, nulls included. indexId is not copied, so insertion assigns a
     * fresh one.
     */
    public PartitionEntityTableIndex clone(PartitionEntityTable clonedTable) {
        PartitionEntityTableIndex index = new PartitionEntityTableIndex(clonedTable);
        index.entityTableId = clonedTable.getIdAsInt();
        index.indexName = this.indexName;
        index.metaTableId = clonedTable.getMetaTable().getIdAsInt();
        index.indexType = this.indexType;
        index.uniqueness = this.uniqueness;
        index.indexColumns = this.indexColumns;
        index.indexUsage = this.indexUsage;
        index.setChangedItself(true);
        return index;
    }

    /**
     * Deletion uses indexId and, on success, clears all three flags. Insertion first fetches a new
     * indexId, then builds the statement from this object. The new id is kept even if the insert
     * fails, and a retry fetches another. If a statement fails its flag stays set, so a later call
     * repeats the same action.
     */
    public void save2db() {
        PartitionDbEntityTableIndex dbObject = (PartitionDbEntityTableIndex) getDbObject();
        try {
            if(isDeleted) {
                System.out.println("Deleting index "+this.getIndexName());
                String deleteSQL = dbObject.getDeleteStmtSQLString();
                try {
                    EntityObjectsSQL.deleteIndex(deleteSQL, indexId);
                    isDeleted = isCreated = isUpdated = false;
                }
                catch(Exception e) {
                    System.out.println("Error deleting index");
                    e.printStackTrace();
                }
            }
            else if (isCreated) {
                System.out.println("Inserting index "+this.getIndexName());
                this.indexId = EntityObjectsSQL.getNextValForIndexId();
                String insertSql = dbObject.prepareInsertStatement(this);
                try {
                    EntityObjectsSQL.insertIndex(insertSql);
                    isCreated = false;
                } catch (Exception e) {
                    System.out.println("Error inserting index");
                    e.printStackTrace();
                }

            }
            else if(isUpdated) {
                System.out.println("Updating index "+this.getIndexName());
                String updateSql = dbObject.getUpdateStmtSQLString();
                try {
                   EntityObjectsSQL.updateIndex(updateSql, this);
                   isUpdated = false;
                } catch (Exception e) {
                    System.out.println("Error updating index");
                    e.printStackTrace();
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e1) {
              e1.printStackTrace();
        }
    }
}
