/*
 * Mutable holder for one constraint as a link between a child and a parent table. It carries
 * column strings, table and schema names and ids, conditions on each side, and text for
 * relationship, overlap and unmatched rows. Setters store values as given with no checks, and
 * getters return them unchanged. Most String fields start as empty strings, but childConsCols,
 * parentConsCols, tblName, constraintCondition and schemaName start null, so code reading a partly
 * filled bean must handle both.
 */
package com.vallaza.thinkmap.model;

public class ConstraintBean {
	
	String childConsCols;
	String parentConsCols;
	String tblName;
	/**
	 * Boxed Integer, so getPosition returns null when it was never set; unboxing that into an int
	 * would throw NullPointerException.
	 */
	Integer position;
	boolean enabled;
	String enabledStr="";
	long constraintId;
	String constraintCondition;
	String description="";
	String constraintType="";
	String parentTableName="";
	String childTableCondition="";
	String parentTableCondition="";
	String parentSchema = "";
	String parentConstraintName = "";	
	String uniqueness = "";	
	/**
	 * These numeric ids default to 0 until set, so from the bean alone an id of 0 cannot be told
	 * apart from an unset one.
	 */
	long childColId;
	long parentColId;
	long schemaId;
	long parentConstraintId;
	long tableId;
	long parentTableId;
	
	public long getChildColId() {
		return childColId;
	}
	public void setChildColId(long childColId) {
		this.childColId = childColId;
	}
	public long getParentColId() {
		return parentColId;
	}
	public void setParentColId(long parentColId) {
		this.parentColId = parentColId;
	}
	public long getSchemaId() {
		return schemaId;
	}
	public void setSchemaId(long schemaId) {
		this.schemaId = schemaId;
	}
	public String getUniqueness() {
		return uniqueness;
	}
	public void setUniqueness(String uniqueness) {
		this.uniqueness = uniqueness;
	}
	public String getParentConstraintName() {
		return parentConstraintName;
	}
	public void setParentConstraintName(String parentConstraintName) {
		this.parentConstraintName = parentConstraintName;
	}
	public long getParentConstraintId() {
		return parentConstraintId;
	}
	public void setParentConstraintId(long parentConstraintId) {
		this.parentConstraintId = parentConstraintId;
	}
	public long getTableId() {
		return tableId;
	}
	public void setTableId(long tableId) {
		this.tableId = tableId;
	}
	public long getParentTableId() {
		return parentTableId;
	}
	public void setParentTableId(long parentTableId) {
		this.parentTableId = parentTableId;
	}
	public String getParentSchema() {
		return parentSchema;
	}
	public void setParentSchema(String parentSchema) {
		this.parentSchema = parentSchema;
	}
	/**
	 * Declared mid-class but used like the fields above; schemaName starts null while the four
	 * text fields after it start empty.
	 */
	String schemaName;
	String relationship="";
	String overlap="";
	String parentUnmatched="";
	String childUnmatched="";
	
	public String getChildTableCondition() {
		return childTableCondition;
	}
	public void setChildTableCondition(String childTableCondition) {
		this.childTableCondition = childTableCondition;
	}
	public String getParentTableCondition() {
		return parentTableCondition;
	}
	public void setParentTableCondition(String parentTableCondition) {
		this.parentTableCondition = parentTableCondition;
	}
	public String getParentTableName() {
		return parentTableName;
	}
	public void setParentTableName(String parentTableName) {
		this.parentTableName = parentTableName;
	}
	public String getConstraintType() {
		return constraintType;
	}
	public void setConstraintType(String constraintType) {
		this.constraintType = constraintType;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getChildConsCols() {
		return childConsCols;
	}
	public void setChildConsCols(String childConsCols) {
		this.childConsCols = childConsCols;
	}
	public String getParentConsCols() {
		return parentConsCols;
	}
	public void setParentConsCols(String parentConsCols) {
		this.parentConsCols = parentConsCols;
	}
	public String getTblName() {
		return tblName;
	}
	public void setTblName(String tblName) {
		this.tblName = tblName;
	}
	public Integer getPosition() {
		return position;
	}
	public void setPosition(Integer position) {
		this.position = position;
	}
	/**
	 * Returns exactly what getEnabled returns; both read the same enabled field, so callers using
	 * either accessor name see the same value.
	 */
	public boolean isEnabled() {
		if(getEnabled())
		return true;
		else return false;
	}
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	public boolean getEnabled() {
		return enabled;
	}
	public long getConstraintId() {
		return constraintId;
	}
	public void setConstraintId(long constraintId) {
		this.constraintId = constraintId;
	}
	public String getConstraintCondition() {
		return constraintCondition;
	}
	public void setConstraintCondition(String constraintCondition) {
		this.constraintCondition = constraintCondition;
	}
	public String getSchemaName() {
		return schemaName;
	}
	public void setSchemaName(String schemaName) {
		this.schemaName = schemaName;
	}
	public String getRelationship() {
		return relationship;
	}
	public void setRelationship(String relationship) {
		this.relationship = relationship;
	}
	public String getOverlap() {
		return overlap;
	}
	public void setOverlap(String overlap) {
		this.overlap = overlap;
	}
	public String getParentUnmatched() {
		return parentUnmatched;
	}
	public void setParentUnmatched(String parentUnmatched) {
		this.parentUnmatched = parentUnmatched;
	}
	public String getChildUnmatched() {
		return childUnmatched;
	}
	public void setChildUnmatched(String childUnmatched) {
		this.childUnmatched = childUnmatched;
	}	
	
	
}
