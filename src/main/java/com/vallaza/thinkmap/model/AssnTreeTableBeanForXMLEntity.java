/*
 * Holds one table's node data for a tree: id, name, owner, parent name, level, text fields, child
 * nodes and attached constraints. Two instances are equal when their table names match ignoring
 * case, while ordering against an AssnTreeTableBean goes by numeric table id, so equality and
 * ordering use different keys. Both lists start empty and non-null. Their setters store the
 * caller's list itself, so later adds go into that list.
 */
package com.vallaza.thinkmap.model;

import java.util.ArrayList;
import java.util.List;

public class AssnTreeTableBeanForXMLEntity implements Comparable<AssnTreeTableBean>{
	
	public AssnTreeTableBeanForXMLEntity()
	{
		
	}

	long tableId;
	String tableName;
	String parentTable;
	String tableOwner;
	List<AssnTreeTableBean> childs = new ArrayList<AssnTreeTableBean>();
	List<ConstraintBeanForXMLEntity> constraintBeanList = new ArrayList<ConstraintBeanForXMLEntity>();
	int level;
	String seededRowsRule;
	String description;
	
	/**
	 * Appends each bean in the given order after any existing entries; duplicates are kept and a
	 * null argument throws NullPointerException.
	 */
	public void addConstraintBeanList(List<ConstraintBeanForXMLEntity> conBeanList)
	{
		for(ConstraintBeanForXMLEntity bean: conBeanList)
		{
			this.constraintBeanList.add(bean);
		}
	}
	
	
	public long getTableId() {
		return tableId;
	}

	public void setTableId(long tableId) {
		this.tableId = tableId;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}
	
	/**
	 * Compares table names only, ignoring case and every other field; a null name on the other
	 * object throws NullPointerException, while a null name here just yields false.
	 */
	@Override
	public boolean equals(Object other)
	{
		if (!(other instanceof AssnTreeTableBeanForXMLEntity))
			return false;
		
		AssnTreeTableBeanForXMLEntity otherTable = (AssnTreeTableBeanForXMLEntity)other;
		if(otherTable.getTableName().equalsIgnoreCase(this.getTableName()))
			return true;
		
		return false;
	}
	/**
	 * Renders the name followed by the owner in parentheses, e.g. ORDERS (SALES); an unset owner
	 * prints as null.
	 */
	@Override
	public String toString() {
		return getTableName() +" ("+tableOwner+")"; 
	
	}


	public List<ConstraintBeanForXMLEntity> getConstraintBeanList() {
		return constraintBeanList;
	}


	public void setConstraintBeanList(
			List<ConstraintBeanForXMLEntity> constraintBeanList) {
		this.constraintBeanList = constraintBeanList;
	}


	public String getParentTable() {
		return parentTable;
	}


	public void setParentTable(String parentTable) {
		this.parentTable = parentTable;
	}


	public String getTableOwner() {
		return tableOwner;
	}


	public void setTableOwner(String tableOwner) {
		this.tableOwner = tableOwner;
	}


	public List<AssnTreeTableBean> getChilds() {
		return childs;
	}


	public void setChilds(List<AssnTreeTableBean> childs) {
		this.childs = childs;
	}


	public int getLevel() {
		return level;
	}


	public void setLevel(int level) {
		this.level = level;
	}


	public String getSeededRowsRule() {
		return seededRowsRule;
	}


	public void setSeededRowsRule(String seededRowsRule) {
		this.seededRowsRule = seededRowsRule;
	}


	/**
	 * Orders ascending by tableId: ids 5 and 9 give -1, 9 and 5 give 1; comparing rather than
	 * subtracting keeps extreme long ids from overflowing the int result.
	 */
	@Override
	public int compareTo(AssnTreeTableBean o) {
		if(this.tableId == o.tableId)
			return 0;
		return this.tableId < o.tableId ? -1 : 1;
	}

      String ConstraintType;
	  String dataLevelCode;


	public String getConstraintType() {
		return ConstraintType;
	}


	public void setConstraintType(String constraintType) {
		ConstraintType = constraintType;
	}


	public String getDataLevelCode() {
		return dataLevelCode;
	}


	public void setDataLevelCode(String dataLevelCode) {
		this.dataLevelCode = dataLevelCode;
	}


	public String getDescription() {
		return description;
	}


	public void setDescription(String description) {
		this.description = description;
	}
	
	
	
}
