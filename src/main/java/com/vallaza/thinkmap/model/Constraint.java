/*
 * Plain holder for one constraint's attributes: id, name, type, condition, owning table, child and
 * parent column strings, enabled flag and position, each read and written through a matching
 * getter and setter with no checks.
 */
package com.vallaza.thinkmap.model;

public class Constraint {
	int constraintId;
	String constraintName;
	String constraintCondition;
	String constraintType;
	String tblName;
	String childConsCols;
	String parentConsCols;
	/**
	 * Defaults to false until setEnabled is called.
	 */
	boolean enabled;
	/**
	 * Boxed so it can stay null when no position was set, unlike the int id, which defaults to 0.
	 */
	Integer position;

	public String getChildConsCols() {
		return childConsCols;
	}
	public void setChildConsCols(String childConsCols) {
		this.childConsCols = childConsCols;
	}
	public String getConstraintCondition() {
		return constraintCondition;
	}
	public void setConstraintCondition(String constraintCondition) {
		this.constraintCondition = constraintCondition;
	}
	public int getConstraintId() {
		return constraintId;
	}
	public void setConstraintId(int constraintId) {
		this.constraintId = constraintId;
	}
	public boolean isEnabled() {
		return enabled;
	}
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	public String getParentConsCols() {
		return parentConsCols;
	}
	public void setParentConsCols(String parentConsCols) {
		this.parentConsCols = parentConsCols;
	}
	public Integer getPosition() {
		return position;
	}
	public void setPosition(Integer position) {
		this.position = position;
	}
	public String getTblName() {
		return tblName;
	}
	public void setTblName(String tblName) {
		this.tblName = tblName;
	}
	public String getConstraintName() {
		return constraintName;
	}
	public void setConstraintName(String constraintName) {
		this.constraintName = constraintName;
	}
	public String getConstraintType() {
		return constraintType;
	}
	public void setConstraintType(String constraintType) {
		this.constraintType = constraintType;
	}
	
}
