/*
 * Models a constraint that links a child table to a parent table within a partition entity, or
 * links another table to a reference table, keeping the constraint id and name, the table names,
 * aliases and entity table ids, and the condition text. Each constructor except the one with the
 * dummy argument registers the new constraint with its parent, an entity through
 * addPartitionEntityConstraint or a reference table through addPartitionEntityConstraints. The two
 * clone methods copy a constraint under a new entity or reference table, and the entity form
 * resolves fresh entity table ids from the stored aliases. Equality and hashing use only the
 * constraint id and name.
 */
package com.vallaza.metastudio.model.partition;

import com.vallaza.metastudio.db.EntityObjectsSQL;
import com.vallaza.metastudio.dbobjects.DbObject;
import com.vallaza.metastudio.dbobjects.partition.PartitionDbConstraint;
import com.vallaza.metastudio.model.OrderedChangeableObject;
import com.vallaza.metastudio.util.MetaException;

public class PartitionEntityConstraint extends OrderedChangeableObject 
{   
    private String whereClause;
    private String concatCols;
    private String rConcatCols;
    private String expression;   
    private String constraintName;
    /**
     * Name of the parent side; the meta-prefixed fields carry the child side.
     */
    private String rTableName;
    private long refTableId;
    private long metaTableId;
    private String metaTableName;
    private String metaTableAlias;
    private String rTableAlias;
    private long constraintId;
    private long entityId;
    private long childEntityTableId;
    private long parentEntityTableId;
    private String constraintCondition;
    
    /**
     * Created on first use by getPartitionEntityDbConstraint and shared by every constraint
     * instance.
     */
    private static PartitionDbConstraint gobjDbPartitionEntityConstraint = null;
    
    public static PartitionDbConstraint getPartitionEntityDbConstraint() 
    {
        if (gobjDbPartitionEntityConstraint == null) 
        {
            gobjDbPartitionEntityConstraint = new PartitionDbConstraint();
        }
        return gobjDbPartitionEntityConstraint;
    }
    

    
    /**
     * Short form used by clone: registers at once and leaves ids, names and condition unset.
     */
    public PartitionEntityConstraint(PartitionEntity parent, int order) {
        super(parent, order);
        parent.addPartitionEntityConstraint(this);
    }

    // Creates a constraint without registering it with the parent entity
    public PartitionEntityConstraint(PartitionEntity parent, int order, String dummy) {
        super(parent, order);
    }
    
    /**
     * Full form: each child value goes to a meta-prefixed field and each parent value to an
     * r-prefixed one; for example, childTableName ORDERS and parentTableName CUSTOMERS give
     * metaTableName ORDERS and rTableName CUSTOMERS.
     */
    public PartitionEntityConstraint(PartitionEntity parent, long id, long metaConstraintId, long childEntityTableId, long parentEntityTableId, String constraintName, String childTableAlias, String parentTableAlias, String childTableName, String parentTableName, String constraintCondition)
    {
    // The inherited name is empty and the order 0 for this form; the constraint's own name is kept
    // in constraintName.
    super(parent, id, "", 0);
    setConstraintId(metaConstraintId);
    setConstraintName(constraintName);
    setEntityId(parent.getIdAsInt());
    this.childEntityTableId = childEntityTableId;
    this.parentEntityTableId = parentEntityTableId;
    this.metaTableAlias = childTableAlias;
    this.rTableAlias = parentTableAlias;
    this.metaTableName = childTableName;
    this.rTableName = parentTableName;
    this.constraintCondition = constraintCondition;
    
    parent.addPartitionEntityConstraint(this);
    }
    
    
    /**
     * Shorter form that leaves both aliases null and both entity table ids 0, which
     * clone(PartitionEntity) then passes to its alias lookups.
     */
    public PartitionEntityConstraint(PartitionEntity parent, long id, long metaConstraintId, String constraintName, String rTblName, String metaTblName, String constraintCondition)
    {
        super(parent, id, "", 0);
        setConstraintId(metaConstraintId);
        setConstraintName(constraintName);        
        setEntityId(parent.getIdAsInt());        
        this.rTableName = rTblName;
        this.metaTableName = metaTblName;
        this.constraintCondition = constraintCondition;
        parent.addPartitionEntityConstraint(this);
    }

    /**
     * Short form used by clone(PartitionEntityRefTable), registering with the reference table
     * rather than an entity.
     */
    public PartitionEntityConstraint(PartitionEntityRefTable parent, int order) {
        super(parent, order);
        parent.addPartitionEntityConstraints(this);
    }

    /**
     * A reference table's saved constraint; the reference table is its parent (referenced) table.
     */
    public PartitionEntityConstraint(PartitionEntityRefTable parent, long id, long entityId, long metaConstraintId, String constraintName, String metaTblName, String constraintCondition)
    {
        super(parent, id, "", 0);
        setConstraintId(metaConstraintId);
        setConstraintName(constraintName);
        // Unlike the entity forms, the entity id is passed in rather than read from the parent.
        setEntityId(entityId);
        this.rTableName = parent.getMetaTableName();
        this.metaTableName = metaTblName;
        this.constraintCondition = constraintCondition;
        parent.addPartitionEntityConstraints(this);
    }
    
    public PartitionEntityConstraint clone(PartitionEntity entity) {
        PartitionEntityConstraint clonedEntityConstraint = new PartitionEntityConstraint(entity,0);
        // The source's table ids belong to the old entity, so both sides are resolved again in the
        // new entity by alias, child by metaTableAlias and parent by rTableAlias; these lookups
        // run after the copy is already registered with the entity, so an exception here leaves a
        // bare copy in its list.
        long childEntityTableId = EntityObjectsSQL.getEntityTableIdForMetaAliasName(entity.getIdAsInt(),metaTableAlias);
        long parentEntityTableId = EntityObjectsSQL.getEntityTableIdForMetaAliasName(entity.getIdAsInt(),rTableAlias);
        
        System.out.println("From clone entity constraint:" + metaTableAlias + " " + rTableAlias);
        
        // refTableId, whereClause, expression and rConcatCols are not copied and keep their
        // defaults in the copy.
        clonedEntityConstraint.constraintId = constraintId;
        clonedEntityConstraint.constraintName = constraintName;
        clonedEntityConstraint.entityId = entity.getIdAsInt();
        clonedEntityConstraint.rTableName = rTableName;
        clonedEntityConstraint.metaTableId = metaTableId;
        clonedEntityConstraint.metaTableName = metaTableName;
        clonedEntityConstraint.constraintCondition = constraintCondition;
        clonedEntityConstraint.concatCols = concatCols;   
        clonedEntityConstraint.childEntityTableId = childEntityTableId;
        clonedEntityConstraint.parentEntityTableId = parentEntityTableId;
        clonedEntityConstraint.metaTableAlias = this.metaTableAlias;
        clonedEntityConstraint.rTableAlias = this.rTableAlias;
        clonedEntityConstraint.constraintCondition = constraintCondition;
        // Flags the copy as changed through the inherited change tracking.
        clonedEntityConstraint.setChangedItself(true);
        return clonedEntityConstraint;
    }

    public PartitionEntityConstraint clone(PartitionEntityRefTable refTable) {
        PartitionEntityConstraint newXmlConstraint = new PartitionEntityConstraint(refTable,0);
        newXmlConstraint.constraintId = constraintId;
        newXmlConstraint.constraintName = constraintName;
        // The entity id comes from the reference table and no alias lookups run, so
        // childEntityTableId, parentEntityTableId and both aliases stay at their defaults.
        newXmlConstraint.entityId = refTable.getEntityId();
        
        newXmlConstraint.rTableName = rTableName;
        newXmlConstraint.metaTableId = metaTableId;
        newXmlConstraint.metaTableName = metaTableName;
        newXmlConstraint.constraintCondition = constraintCondition;
        newXmlConstraint.concatCols = concatCols;
        newXmlConstraint.setChangedItself(true);
        
        return newXmlConstraint;
    }
    
    /**
     * Two constraints are equal when they are the same class with the same constraint id and name;
     * when the ids match, this side's name must be non-null or the call throws
     * NullPointerException, while a null name on the other side just gives false.
     */
    public boolean equals(Object o)
    {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        PartitionEntityConstraint constraint = (PartitionEntityConstraint) o;
        return constraintId == constraint.getConstraintId() && constraintName.equals(constraint.getConstraintName());
    }

    public long getChildEntityTableId() {
        return childEntityTableId;
    }

    public String getConcatCols() {
        return concatCols;
    }

    public String getConstraintCondition() {
        return constraintCondition;
    }

    public long getConstraintId() {
        return constraintId;
    }

    public String getConstraintName() {
        return constraintName;
    }

    @Override
    public DbObject getDbObject() {
        // Every constraint returns the same shared database object.
        return getPartitionEntityDbConstraint();
    }

    public long getEntityId() {
        return entityId;
    }

    public String getExpression() {
        return expression;
    }

    public String getMetaTableAlias() {
        return metaTableAlias;
    }


    public long getMetaTableId() {
        return metaTableId;
    }

    public String getMetaTableName() {
        return metaTableName;
    }

    public long getParentEntityTableId() {
        return parentEntityTableId;
    }

    public String getRConcatCols() {
        return rConcatCols;
    }

    public long getRefTableId() {
        return refTableId;
    }

    public String getrTableAlias() {
        return rTableAlias;
    }

    public String getRTableName() {
        return rTableName;
    }

    public String getWhereClause() {
        return whereClause;
    }
    
    /**
     * Hashes the constraint id and name, the same fields equals compares; a null name counts as 0.
     */
    public int hashCode()
    {
        // Example: id 2 and a null name give 31 * 2 + 0 = 62, since a Long's hash of a small
        // positive value is the value itself.
        return 31 * Long.valueOf(constraintId).hashCode() + (constraintName != null ? constraintName.hashCode() : 0);
    }

    @Override
    public void loadDependents() throws MetaException {
        
        
    }

    public void setChildEntityTableId(long childEntityTableId) {
        this.childEntityTableId = childEntityTableId;
    }


    public void setConcatCols(String concatCols) {
        this.concatCols = concatCols;
    }

    public void setConstraintCondition(String constraintCondition) {
        this.constraintCondition = constraintCondition;
    }
    
    public void setConstraintId(long constraintId) {
        this.constraintId = constraintId;
    }

    public void setConstraintName(String constraintName) {
        this.constraintName = constraintName;
    }

    public void setEntityId(long entityId) {
        this.entityId = entityId;
    }

    public void setExpression(String expression) {
        this.expression = expression;
    }

    public void setMetaTableAlias(String metaTableAlias) {
        this.metaTableAlias = metaTableAlias;
    }

    
    public void setMetaTableId(long metaTableId) {
        this.metaTableId = metaTableId;
    }

    public void setMetaTableName(String metaTableName) {
        this.metaTableName = metaTableName;
    }

    public void setParentEntityTableId(long parentEntityTableId) {
        this.parentEntityTableId = parentEntityTableId;
    }

    public void setRConcatCols(String concatCols) {
        this.rConcatCols = concatCols;
    }

    public void setRefTableId(long refTableId) {
        this.refTableId = refTableId;
    }

    public void setrTableAlias(String rTableAlias) {
        this.rTableAlias = rTableAlias;
    }

    public void setRTableName(String rTableName) {
        this.rTableName = rTableName;
    }

    public void setWhereClause(String whereClause) {
        this.whereClause = whereClause;
    }
    
}
