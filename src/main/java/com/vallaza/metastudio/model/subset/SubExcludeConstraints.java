/*
 * Models an ordered exclude constraint of a product family version: a pair of parent and child
 * table ids. Each instance registers itself with the version on construction. The tables are
 * looked up by id among the version's tables, validity requires both to be found, and cloning
 * matches them by name in the target version.
 */
package com.vallaza.metastudio.model.subset;

import com.vallaza.metastudio.MetaLogging;
import com.vallaza.metastudio.dbobjects.DbObject;
import com.vallaza.metastudio.dbobjects.subset.SubDbExcludeConstraints;
import com.vallaza.metastudio.model.ModelObject;
import com.vallaza.metastudio.model.OrderedChangeableObject;
import com.vallaza.metastudio.model.am.ProductFamilyVersion;
import com.vallaza.metastudio.model.am.Table;
import com.vallaza.metastudio.util.MetaException;

import java.util.ArrayList;
import java.util.Iterator;

public class SubExcludeConstraints extends OrderedChangeableObject
{
	private long parentTableId;
	private long childTableId;
	
	/**
	 * Database object shared by all exclude constraints, created on the first call to
	 * getSubDbExcludeConstaints.
	 */
	static private SubDbExcludeConstraints gobjDbObject = null;
	
	/**
	 * Starts with both table ids at 0 until the setters fill them, as clone does.
	 */
	public SubExcludeConstraints(ProductFamilyVersion parent,int orderNo)
	{
      super(parent,orderNo);		
      parent.addSubExcludeConstraint(this);
      MetaLogging.debug(parent.getSubExcludeConstraints());
	}
	
	public SubExcludeConstraints(ProductFamilyVersion parent, long id,long parentTableId,long childTableId,String name, int orderNo)
	{
		super(parent,id,name,name,orderNo);
		this.parentTableId = parentTableId;
		this.childTableId = childTableId;
		parent.addSubExcludeConstraint(this);
	}
    
    public DbObject getDbObject()
    {
    	return getSubDbExcludeConstaints();
    }
    
    public static SubDbExcludeConstraints getSubDbExcludeConstaints()
    {
    	if(gobjDbObject ==null)
    		gobjDbObject = new SubDbExcludeConstraints();
    	return gobjDbObject;
    }
    
	/**
	 * Returns null when the parent is not a ProductFamilyVersion.
	 */
	public ProductFamilyVersion getParentProductFamilyVersion()
	{
		if(getParent() instanceof ProductFamilyVersion)
		{	
			return (ProductFamilyVersion)getParent();
		 }
		else
			return null;
	}
	
    public void loadDependents()
    throws MetaException
    {
    	//NOOP
    }
	
	public long getChildTableId() 
	{
		return childTableId;
	}
	public void setChildTableId(long childTableId)
	{
		this.childTableId = childTableId;
	}
	public long getParentTableId() 
	{
		return parentTableId;
	}
	public void setParentTableId(long parentTableId)
	{
		this.parentTableId = parentTableId;
	}

	public Table getParentTable()
	{
		return getTable(parentTableId);
	}

	public Table getChildTable()
	{
		return getTable(childTableId);
	}

	/**
	 * A linear search that compares each table's int id with the long id; it returns null when
	 * nothing matches or when the version has no table list, and logs the latter.
	 */
	private Table getTable(long tableId)
	{
		try
		{
			ArrayList<Table> tbls = getParentProductFamilyVersion().getTables();
			if(tbls ==null)
				throw new Exception("No tables mined for this Product Family version: " + getParentProductFamilyVersion().getName());
			
			Table table;
			for (Iterator iter = tbls.iterator(); iter.hasNext();)
			{
				table = (Table) iter.next();
				if(table.getIdAsInt()==tableId)
				{
					return table;
				}
			}
		}
		catch(Exception e)
		{
			MetaLogging.error(this.getClass(), "getTable", e);
		}
		
		return null;
	}

/*===============================================================
 * Valid
 * -This SubsetExcludeConstraint is valid if 
 * 1. Product Parent is valid
 * 2. Parent table is a valid table in the product and its mined
 * 3. Child table is a valid table in the product and its mined
 * NOTE: If no exclude constraints for the product it shall be
 * considered TRUE
 *===============================================================
 */
	public boolean isValid()
	{
	    //If Subset Exclude Constraint is not set in the PFV then valid
		if( getParentProductFamilyVersion().getSubExcludeConstraints()==null ||getParentProductFamilyVersion().getSubExcludeConstraints().size() ==0)
		    return true;
		
		if(getParentProductFamilyVersion()==null)
		   return false;
		   
		if(getParentTable()==null)
		   return false;
		  
		if(getChildTable()==null)
				return false;
		   
		return true;
	}
	
	/**
	 * Unlike SubDrivingClass, an invalid constraint is reported by throwing rather than skipped.
	 */
	public void save2Db()
	throws MetaException
	{
		if(!isValid())
		{			
			throw new MetaException("SubExcludeConstraint is not valid");
		}
		
		super.save2Db();
	}
	
	public SubExcludeConstraints clone(ProductFamilyVersion clonedPFV)
	throws MetaException
	{
		SubExcludeConstraints clonedSEC = null;
		
		if(clonedPFV.getSubExcludeConstraints()==null)
		{
			clonedPFV.setSubExcludeConstraints(new ArrayList<SubExcludeConstraints>());
		}
		// The order number is the list size before the new constraint adds itself, e.g. 3 existing
		// constraints give order 3.
		clonedSEC = new SubExcludeConstraints(clonedPFV,clonedPFV.getSubExcludeConstraints().size());
		Table parentTable = this.getParentTable();
		Table childTable = this.getChildTable();
		
		// Tables are matched by name, since ids differ between the source and cloned versions.
		Table clonedParentTable = ModelObject.getObjectByName(parentTable.getName(),clonedPFV.getTables());
		Table clonedChildTable = ModelObject.getObjectByName(childTable.getName(),clonedPFV.getTables());
		clonedSEC.setParentTableId(clonedParentTable.getIdAsInt());
		clonedSEC.setChildTableId(clonedChildTable.getIdAsInt());

		clonedSEC.created = true;
		clonedSEC.setChangedItself(true);

		return clonedSEC;
	}
}
