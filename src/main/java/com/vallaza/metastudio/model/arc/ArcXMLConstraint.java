/*
 * Holds one XML entity constraint: a meta table linked to a referenced table through column lists,
 * a condition and a where clause, owned either by an ArcEntityRefTable or directly by an
 * ArcEntity. The constructors that take an id register the new object with its parent at the end.
 * The clone methods use the order-only constructors, fill every field, mark the copy changed and
 * then add it to the target. All instances share one lazily created ArcXMLDbConstraint as their
 * persistence object, and equality depends only on the constraint id and name.
 */
package com.vallaza.metastudio.model.arc;

import com.vallaza.metastudio.dbobjects.DbObject;
import com.vallaza.metastudio.dbobjects.arc.ArcXMLDbConstraint;
import com.vallaza.metastudio.model.OrderedChangeableObject;
import com.vallaza.metastudio.util.MetaException;

public class ArcXMLConstraint extends OrderedChangeableObject {
	private long constraintId;
	private long entityId;

	/**
	 * Shared by every instance; created on the first call to getArcXMLDbConstraint and reused
	 * after that.
	 */
	private static ArcXMLDbConstraint gobjDbXMLConstraint;
	private String constraintName;
	private long metaTableId;
	private String metaTableName;
	private String rTableName;
	private String constraintCondition;
	private String concatCols;
	private String rConcatCols;
	private String whereClause;
	
	
	public ArcXMLConstraint(ArcEntityRefTable parent, int order) {
        super(parent, order);
    }
	
	public ArcXMLConstraint(ArcEntity parent, int order) {
        super(parent, order);
    }

	/**
	 * The entity-constraint id becomes the object id passed to super with an empty name and 0,
	 * while metaConstraintId is stored as constraintId. The parent is told last, so by then it
	 * sees an object whose entity id, constraint id and name are already set.
	 */
	public ArcXMLConstraint(ArcEntityRefTable parent, long entitiConsId,
			long entityId, long metaConstraintId, String constraintName) {
		super(parent,entitiConsId,"",0);
		this.entityId = entityId;
		this.setConstraintId(metaConstraintId);
		this.setConstraintName(constraintName);

		parent.addXMLConstraints(this);
	}
	
	/**
	 * entityId is taken from the owning entity's id; metaTableId, the column lists, the condition
	 * and the where clause stay at their defaults until their setters are called.
	 */
	public ArcXMLConstraint(ArcEntity parent, long id,
			long metaConstraintID, String constraintName, String rTableName, String metaTblName) {
		super(parent, id, "", 0);
		this.setConstraintId(metaConstraintID);
		this.setConstraintName(constraintName);
		this.setEntityId(parent.getIdAsInt());
		this.rTableName = rTableName;
		this.metaTableName = metaTblName;
		parent.addXMLEntityConstraint(this);

	}

	public static ArcXMLDbConstraint getArcXMLDbConstraint() {
		if (gobjDbXMLConstraint == null) {
			gobjDbXMLConstraint = new ArcXMLDbConstraint();
		}
		return gobjDbXMLConstraint;
	}

	public DbObject getDbObject() {
		return getArcXMLDbConstraint();
	}

	/**
	 * Does nothing because the constraint has no children to load.
	 */
	public void loadDependents() throws MetaException {
	}

	public String getConcatCols() {
		return concatCols;
	}

	public void setConcatCols(String concatCols) {
		this.concatCols = concatCols;
	}

	public String getConstraintCondition() {
		return constraintCondition;
	}

	public void setConstraintCondition(String constraintCondition) {
		this.constraintCondition = constraintCondition;
	}

	public String getConstraintName() {
		return constraintName;
	}

	public void setConstraintName(String constraintName) {
		this.constraintName = constraintName;
	}

	public long getMetaTableId() {
		return metaTableId;
	}

	public void setMetaTableId(long metaTableId) {
		this.metaTableId = metaTableId;
	}

	public String getRTableName() {
		return rTableName;
	}

	public void setRTableName(String tableName) {
		rTableName = tableName;
	}

	public String getRConcatCols() {
		return rConcatCols;
	}

	public void setRConcatCols(String concatCols) {
		rConcatCols = concatCols;
	}
	
	public String getMetaTableName() {
		return metaTableName;
	}

	public void setMetaTableName(String metaTableName) {
		this.metaTableName = metaTableName;
	}

	public long getEntityId() {
		return entityId;
	}

	public void setEntityId(long entityId) {
		this.entityId = entityId;
	}

	public String getWhereClause() {
		return whereClause;
	}

	public void setWhereClause(String whereClause) {
		this.whereClause = whereClause;
	}
	
	public long getConstraintId() {
		return constraintId;
	}

	public void setConstraintId(long constraintId) {
		this.constraintId = constraintId;
	}

	/**
	 * Every field is copied except entityId, which comes from the target ref table, so the copy
	 * belongs to that table's entity. The constructor used here does not call addXMLConstraints
	 * itself, so the add near the end is what links the copy to refTable.
	 */
	public ArcXMLConstraint clone(ArcEntityRefTable refTable) {
        ArcXMLConstraint  newXmlConstraint = new ArcXMLConstraint( refTable, 0);
        
        
        newXmlConstraint.constraintId = this.constraintId;
        newXmlConstraint.constraintName = this.constraintName;
        newXmlConstraint.entityId = refTable.getEntityId();
        newXmlConstraint.rTableName = this.rTableName;
        newXmlConstraint.metaTableId = this.metaTableId;
        newXmlConstraint.metaTableName = this.metaTableName;
        newXmlConstraint.constraintCondition = this.constraintCondition;
        newXmlConstraint.concatCols = this.concatCols;
        newXmlConstraint.rConcatCols = this.rConcatCols;
        newXmlConstraint.whereClause = this.whereClause;
         
        // Make the clone changed
        newXmlConstraint.setChangedItself(true);
        refTable.addXMLConstraints(newXmlConstraint);
        
        return newXmlConstraint;
    }
	
	/**
	 * Same copy as the ref-table variant, except that entityId is the target entity's id and the
	 * copy is added through addXMLEntityConstraint.
	 */
	public ArcXMLConstraint clone(ArcEntity entity) {
        ArcXMLConstraint  newXmlConstraint = new ArcXMLConstraint( entity, 0);
        
        newXmlConstraint.constraintId = this.constraintId;
        newXmlConstraint.constraintName = this.constraintName;
        newXmlConstraint.entityId = entity.getIdAsInt();
        newXmlConstraint.rTableName = this.rTableName;
        newXmlConstraint.metaTableId = this.metaTableId;
        newXmlConstraint.metaTableName = this.metaTableName;
        newXmlConstraint.constraintCondition = this.constraintCondition;
        newXmlConstraint.concatCols = this.concatCols;
        newXmlConstraint.rConcatCols = this.rConcatCols;
        newXmlConstraint.whereClause = this.whereClause;
         
        // Make the clone changed
        newXmlConstraint.setChangedItself(true);
        entity.addXMLEntityConstraint(newXmlConstraint);
        
        return newXmlConstraint;
    }
	
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;
		ArcXMLConstraint that = (ArcXMLConstraint) o;

		// Parent, entity id, table names and columns are ignored. A clone therefore equals its
		// source, because both methods copy constraintId and constraintName unchanged.
		return this.constraintId == that.getConstraintId() && this.constraintName.equals(that.getConstraintName());
	}
	
	/**
	 * The hash is built from constraintId and constraintName, the same fields that equals
	 * compares.
	 */
	@Override
	public int hashCode() {
		// The long id is folded by XOR of its high and low 32 bits, and a null name adds 0. For
		// example, id 5 with a null name hashes to 31 * 5 = 155.
		return 31 * (int) (constraintId ^ (constraintId >>> 32))
				+ (constraintName != null ? constraintName.hashCode() : 0);
	}
}
