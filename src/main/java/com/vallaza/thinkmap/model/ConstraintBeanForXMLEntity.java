/*
 * Mutable holder for one constraint's data; AssnTreeTableBeanForXMLEntity keeps a list of these
 * per table. It carries the same core constraint fields as ConstraintBean plus child and parent
 * table ids and two raw ArrayList column collections. Setters store each value or reference as
 * given, with no checks or copying.
 */
package com.vallaza.thinkmap.model;

import java.util.ArrayList;

public class ConstraintBeanForXMLEntity {
	
	String childConsCols;
	String parentConsCols;
	String tblName;
	/**
	 * Boxed, so an unset position reads as null.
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
	String schemaName;
	/**
	 * Raw ArrayList fields with no initializer: they stay null until set, and this class does not
	 * fix their element type.
	 */
	ArrayList consCols;
	ArrayList rMetaConsCols;
	/**
	 * Both table ids default to 0 until set.
	 */
	long childTableId;
	long parentTableId;
	
	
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
	 * Same result as getEnabled; both read the one enabled field.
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
	/**
	 * Returns the stored list itself, so changes made through the result show up in this bean.
	 */
	public ArrayList getConsCols() {
		return consCols;
	}
	public void setConsCols(ArrayList consCols) {
		this.consCols = consCols;
	}
	public long getChildTableId() {
		return childTableId;
	}
	public void setChildTableId(long childTableId) {
		this.childTableId = childTableId;
	}
	public long getParentTableId() {
		return parentTableId;
	}
	public void setParentTableId(long parentTableId) {
		this.parentTableId = parentTableId;
	}
	/**
	 * The accessor names use RMetaConsCols while the field is rMetaConsCols; the setter assigns
	 * the field directly and stores the given reference.
	 */
	public ArrayList getRMetaConsCols() {
		return rMetaConsCols;
	}
	public void setRMetaConsCols(ArrayList metaConsCols) {
		rMetaConsCols = metaConsCols;
	}	
	
	
}
