/*
 * Models one column of a driving class, holding the column's id and name, a data type and a
 * list-of-values id. Each instance registers itself with its driving class on construction. It
 * finds the table column it stands for through that class's table, and it can copy itself onto the
 * matching column of a cloned class.
 */
package com.vallaza.metastudio.model.subset;

import com.vallaza.metastudio.MetaLogging;
import com.vallaza.metastudio.dbobjects.DbObject;
import com.vallaza.metastudio.dbobjects.subset.SubDbDrivingColumn;
import com.vallaza.metastudio.model.ChangeableObject;
import com.vallaza.metastudio.model.ModelObject;
import com.vallaza.metastudio.model.am.Column;
import com.vallaza.metastudio.model.am.Table;
import com.vallaza.metastudio.util.MetaException;

public class SubDrivingColumn extends ChangeableObject
{
	/**
	 * Database object shared by all driving columns, created on the first call to
	 * getDbDrivingColumn.
	 */
	private static SubDbDrivingColumn gobjDb = null;
	
	private String dataType;
	private long lovId;
	
	/**
	 * The list-of-values id stays 0 with this constructor.
	 */
	public SubDrivingColumn(SubDrivingClass parent,long columnId, String name, String dataType)
	throws MetaException
	{
		super(parent,columnId,name,null);
		this.dataType = dataType;
		parent.addDrivingColumn(this);
	}

	public SubDrivingColumn(SubDrivingClass parent,long columnId, String name, String dataType,long lovId)
	{
		super(parent,columnId,name,null);
		this.dataType = dataType;
		parent.addDrivingColumn(this);
		this.lovId = lovId;
	}

	
	public static SubDbDrivingColumn getDbDrivingColumn()
	{
		if(gobjDb ==null)
			gobjDb = new SubDbDrivingColumn();
		return gobjDb;
	}

	public DbObject getDbObject()
	{
		return getDbDrivingColumn();
	}

	@Override
	public void loadDependents()
	throws MetaException 
	{
		MetaLogging.info("Driving Column loadDependents called");
	}
	
	public String getDataType()
	{
		return dataType;
	}

	public void setDataType(String dataType)
	{
		this.dataType = dataType;
	}

	public long getLovId()
	{
		return lovId;
	}

	public void setLovId(long lovId)
	{
		this.lovId = lovId;
	}

	public SubDrivingClass getParentDrivingClass()
	{
		return (SubDrivingClass)getParent();
	}
	
	/**
	 * Matches by this object's id, which the constructors take from the table column's id.
	 */
	public Column getColumn()
	{
		return ModelObject.getObjectById(getIdAsInt(),getParentDrivingClass().getTable().getColumns());
	}
	
	/**
	 * Sets the inherited created flag; SubDrivingClass calls this on each column it builds.
	 */
	public void setCreated()
	{
		created = true;
	}
	public SubDrivingColumn clone(SubDrivingClass clonedDClass)
	throws MetaException
	{
		SubDrivingColumn clonedDColumn = null;

		Table clonedTable = clonedDClass.getTable();

		// The column is matched by name in the cloned class's table, and its data type is taken
		// from there, so a DATE column stored as "T" gets the table's type in the clone.
		Column clonedColumn = clonedTable.getColumnByName(this.getName());

		clonedDColumn = new SubDrivingColumn(clonedDClass,clonedColumn.getIdAsInt(),clonedColumn.getName(),clonedColumn.getDataType(),this.lovId);

		clonedDColumn.created = true;
		clonedDColumn.setChangedItself(true);

		return clonedDColumn;
	}
}
