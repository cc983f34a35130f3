/*
 * Carries the same table and constraint fields as AssnTreeChildBean, plus two column lists and no
 * level field. Every field starts at its Java default (null, or 0 for the ids) until a setter
 * runs. Getters and setters only store and return values, with no checks or conversion.
 */
package com.vallaza.thinkmap.model;

import java.util.ArrayList;

public class AssnTreeChildBeanForXMLEntity {

	long metaTableId;
	String metaTableName;
	String status;
	String metaSchemaName;
	String dataLevelCode;
	String concatConsCols;
	String rConcatConsCols;
	String parentTable;
	long metaConstraintId;
	String seededRowsRule;
	String constraintCondition;
	String description;
	String ConstraintType;
	String metaConstraintName;
	/**
	 * Raw ArrayLists, so the element type is not fixed here and readers must cast each element
	 * themselves.
	 */
	ArrayList consColumns; 
	ArrayList parentConsColumns;

	public String getConcatConsCols() {
		return concatConsCols;
	}

	public void setConcatConsCols(String concatConsCols) {
		this.concatConsCols = concatConsCols;
	}

	public String getDataLevelCode() {
		return dataLevelCode;
	}

	public void setDataLevelCode(String dataLevelCode) {
		this.dataLevelCode = dataLevelCode;
	}

	public String getMetaSchemaName() {
		return metaSchemaName;
	}

	public void setMetaSchemaName(String metaSchemaName) {
		this.metaSchemaName = metaSchemaName;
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

	public String getMetaConstraintName() {
		return metaConstraintName;
	}

	public void setMetaConstraintName(String metaConstraintName) {
		this.metaConstraintName = metaConstraintName;
	}

	public String getRConcatConsCols() {
		return rConcatConsCols;
	}

	public void setRConcatConsCols(String concatConsCols) {
		this.rConcatConsCols = concatConsCols;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public long getMetaConstraintId() {
		return metaConstraintId;
	}

	public void setMetaConstraintId(long metaConstraintId) {
		this.metaConstraintId = metaConstraintId;
	}

	public String getParentTable() {
		return parentTable;
	}

	public void setParentTable(String parentTableName) {
		this.parentTable = parentTableName;
	}

	public String getSeededRowsRule() {
		return seededRowsRule;
	}

	public void setSeededRowsRule(String seededRowsRule) {
		this.seededRowsRule = seededRowsRule;
	}

	public String getConstraintCondition() {
		return constraintCondition;
	}

	public void setConstraintCondition(String constraintCondition) {
		this.constraintCondition = constraintCondition;
	}
	
    public String toString() { 
        // String concatenation prints null fields as "null", so an unfilled bean prints "null
        // (null) null".
        return metaTableName + " (" + metaSchemaName + ") " + dataLevelCode; 
      } 
    
    public String getConstraintType() {
		return ConstraintType;
	}

	public void setConstraintType(String constraintType) {
		ConstraintType = constraintType;
	}
	


	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Returns the stored list itself, not a copy, so changes a caller makes through it are seen by
	 * every other holder of this bean.
	 */
	public ArrayList getConsColumns() {
		return consColumns;
	}

	/**
	 * Keeps the reference as given without copying; later changes the caller makes to that list
	 * show up here, and null is accepted.
	 */
	public void setConsColumns(ArrayList consColumns) {
		this.consColumns = consColumns;
	}

	/**
	 * The same sharing rules as for getConsColumns apply to this list.
	 */
	public ArrayList getParentConsColumns() {
		return parentConsColumns;
	}

	public void setParentConsColumns(ArrayList parentConsColumns) {
		this.parentConsColumns = parentConsColumns;
	}

	
}
