package com.vallaza.thinkmap.model;

import java.util.ArrayList;
import java.util.List;

/**
 * AssnTreeTableBean - 
 * Holds the details of a table in the association tree, along with its constraints
 */
public class AssnTreeTableBean implements Comparable<AssnTreeTableBean>
{
	/**
	 * Starts empty; the tree builder never fills this list.
	 */
	List<AssnTreeTableBean>		childs					= new ArrayList<AssnTreeTableBean>();

	List<ConstraintBean>		constraintBeanList		= new ArrayList<ConstraintBean>();

	int							level;
	String						tableName;
	long						tableId;
	String						parentTable;
	String						tableOwner;
	String						seededRowsRule;
	String						description;
	String						ConstraintType;
	String						dataLevelCode;
	/**
	 * Defaults to "" rather than null, so it can be joined onto other strings as is.
	 */
	String                      pathToRefTable            = "";
	/**
	 * Appends the given beans to the current list, whereas setConstraintBeanList replaces the list
	 * outright.
	 */
	public void addConstraintBeanList(List<ConstraintBean> conBeanList)
	{
		for (ConstraintBean bean : conBeanList)
		{
			this.constraintBeanList.add(bean);
		}
	}
	/**
	 * @return the tableId
	 */
	public long getTableId()
	{
		return tableId;
	}

	/**
	 * @param tableId the tableId to set
	 */
	public void setTableId(long tableId)
	{
		this.tableId = tableId;
	}

	public String getTableName()
	{
		return tableName;
	}

	public void setTableName(String tableName)
	{
		this.tableName = tableName;
	}

	/**
	 * Two beans are equal when their table names match, ignoring case. This differs from
	 * compareTo, which goes by tableId.
	 */
	public boolean equals(Object other)
	{
		if (!(other instanceof AssnTreeTableBean)) return false;
		AssnTreeTableBean new_name = (AssnTreeTableBean) other;
		if (new_name.getTableName().equalsIgnoreCase(this.getTableName())) return true;
		return false;
	}

	public String toString()
	{
		return getTableName() + " (" + tableOwner + ")";
	}

	/**
	 * @return the constraintBeanList
	 */
	public List<ConstraintBean> getConstraintBeanList()
	{
		return constraintBeanList;
	}

	/**
	 * @param constraintBeanList the constraintBeanList to set
	 */
	public void setConstraintBeanList(List<ConstraintBean> constraintBeanList)
	{
		this.constraintBeanList = constraintBeanList;
	}

	/**
	 * @return the parentTable
	 */
	public String getParentTable()
	{
		return parentTable;
	}

	/**
	 * @param parentTable the parentTable to set
	 */
	public void setParentTable(String parentTable)
	{
		this.parentTable = parentTable;
	}

	/**
	 * @return the tableOwner
	 */
	public String getTableOwner()
	{
		return tableOwner;
	}

	/**
	 * @param tableOwner the tableOwner to set
	 */
	public void setTableOwner(String tableOwner)
	{
		this.tableOwner = tableOwner;
	}

	/**
	 * @return the childs
	 */
	public List<AssnTreeTableBean> getChilds()
	{
		return childs;
	}

	/**
	 * @param childs the childs to set
	 */
	public void setChilds(List<AssnTreeTableBean> childs)
	{
		this.childs = childs;
	}

	/**
	 * @return the level
	 */
	public int getLevel()
	{
		return level;
	}

	/**
	 * @param level the level to set
	 */
	public void setLevel(int level)
	{
		this.level = level;
	}

	public String getSeededRowsRule()
	{
		return seededRowsRule;
	}

	public void setSeededRowsRule(String seededRowsRule)
	{
		this.seededRowsRule = seededRowsRule;
	}

	/**
	 * Returns 0 only when table ids match.
	 */
	public int compareTo(AssnTreeTableBean o)
	{
		if (this.tableId == o.tableId) return 0;
		return (this.tableId < o.tableId) ? -1 : 1;
	}

	public String getConstraintType()
	{
		return ConstraintType;
	}

	public void setConstraintType(String constraintType)
	{
		ConstraintType = constraintType;
	}

	public String getDataLevelCode()
	{
		return dataLevelCode;
	}

	public void setDataLevelCode(String dataLevelCode)
	{
		this.dataLevelCode = dataLevelCode;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}
	public String getPathToRefTable() {
		return pathToRefTable;
	}
	public void setPathToRefTable(String pathToRefTable) {
		this.pathToRefTable = pathToRefTable;
	}
}
