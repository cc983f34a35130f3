/*
 * Models one parameter of a PartitionInterimSqlXRef: a column name at a position, with an origin
 * code and its own Long id. Both constructors register the parameter with the parent xref.
 * Persistence goes through one PartitionDbInterimSqlParameter, created on first use and shared.
 */
package com.vallaza.metastudio.model.partition;

import com.vallaza.metastudio.dbobjects.DbObject;
import com.vallaza.metastudio.dbobjects.partition.PartitionDbInterimSqlParameter;
import com.vallaza.metastudio.model.OrderedChangeableObject;
import com.vallaza.metastudio.util.MetaException;

public class PartitionInterimSqlParameter extends OrderedChangeableObject
{

	private static PartitionDbInterimSqlParameter gobjDbSqlParameter = null;

	public static String getVersion() throws Exception
	{
		return "13";
	}

	/**
	 * Kept here rather than in the superclass. getIdAsLong returns 0 while it is null, as it is
	 * after the order-only constructor.
	 */
	private Long id ;
	private int origin;

	public PartitionInterimSqlParameter(PartitionInterimSqlXRef parent, long id, int origin, String columnName, int position)
    {
        // The superclass gets id 0L, columnName as name, no description and position as order; the
        // real id is stored only in the local field.
        super(parent, 0L, columnName, null, position);
        this.id = new Long(id);
        this.origin = origin;

		parent.addPartitionInterimSqlParameter(this);
    }

	public PartitionInterimSqlParameter(PartitionInterimSqlXRef parent, int order)
	{
		super(parent, order);
		
		// New parameters take their origin from getOriginCode; checkBlockCondition then passes it
		// on.
		this.origin = getOriginCode();
		
		parent.addPartitionInterimSqlParameter(this);
	}

	@Override
	protected boolean checkBlockCondition()
	{
		return checkBlockCondition(origin);
	}
	
	/**
	 * Copies only order and name. Origin comes from the new-object constructor, and no id is
	 * copied.
	 */
	public PartitionInterimSqlParameter clone(PartitionInterimSqlXRef cloneParent)
	{
		PartitionInterimSqlParameter clonedParam = new PartitionInterimSqlParameter(cloneParent, this.getOrder());
		clonedParam.setName(this.getName());
		
		return clonedParam;
	}
	
	public PartitionInterimSqlXRef getParentPartitionSqlXRef()
	{
		return (PartitionInterimSqlXRef)getParent();
	}

	public DbObject getDbObject()
    {
		return getPartitionDbInterimSqlParameter();
	}
	
	public static PartitionDbInterimSqlParameter getPartitionDbInterimSqlParameter()
	{
		if (gobjDbSqlParameter == null)
		{
			gobjDbSqlParameter = new PartitionDbInterimSqlParameter();
		}
		return gobjDbSqlParameter;
	}

	public void loadDependents() throws MetaException
	{
	}

	public long getIdAsLong()
	{
		return (id == null ? 0 : id.longValue());
	}
	
	@Override
	public void setId(long id)
	{
		this.id = new Long(id);
	}

	public int getOrigin()
	{
		return origin;
	}


}
