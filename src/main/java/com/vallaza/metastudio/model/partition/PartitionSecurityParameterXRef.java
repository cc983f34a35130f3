/*
 * A cross-reference under a PartitionEntityParameter holding a security element type id and a meta
 * application id. Its constructors, unlike the sibling classes, do not add it to the parent, so
 * callers must attach it. Persistence goes through one shared PartitionDbSecurityParameterXRef,
 * and there are no dependents to load.
 */
package com.vallaza.metastudio.model.partition;

import com.vallaza.metastudio.dbobjects.DbObject;
import com.vallaza.metastudio.dbobjects.partition.PartitionDbSecurityParameterXRef;
import com.vallaza.metastudio.model.ChangeableObject;
import com.vallaza.metastudio.util.MetaException;

public class PartitionSecurityParameterXRef extends ChangeableObject
{

	private static PartitionDbSecurityParameterXRef gobjPartitionDbSecurityXRef = null;

	private long securityElementTypeId;
	private long metaApplicationId;

	public PartitionSecurityParameterXRef(PartitionEntityParameter parent)
	{
		super(parent);
	}

	public PartitionSecurityParameterXRef(PartitionEntityParameter parent, long id, String xrefDesc,
			long securityElementTypeId, long metaApplicationId)
	{
		// The name is built from the id ("id=5"), and xrefDesc becomes the description.
		super(parent, id, "id=" + id, xrefDesc);

		this.securityElementTypeId = securityElementTypeId;
		this.metaApplicationId = metaApplicationId;
	}

	public PartitionEntityParameter getParentPartitionParameter()
	{
		return (PartitionEntityParameter) getParent();
	}

	/**
	 * The copy is not added to cloneParent's children here. Its name is prefixed with "cloned: ",
	 * and it keeps this object's description and both ids.
	 */
	public PartitionSecurityParameterXRef clone(PartitionEntityParameter cloneParent)
	{
		PartitionSecurityParameterXRef psXRef = new PartitionSecurityParameterXRef(cloneParent);
		psXRef.setName("cloned: " + getName());
		psXRef.setDescription(this.getDescription());
		
		psXRef.securityElementTypeId = this.securityElementTypeId;
		psXRef.metaApplicationId = this.metaApplicationId;

		return psXRef;
	}

	public long getMetaApplicationId()
	{
		return metaApplicationId;
	}

	public void setMetaApplicationId(long metaApplicationId)
	{
		this.metaApplicationId = metaApplicationId;
	}

	public long getSecurityElementTypeId()
	{
		return securityElementTypeId;
	}

	public void setSecurityElementTypeId(long securityElementTypeId)
	{
		this.securityElementTypeId = securityElementTypeId;
	}

	public static PartitionDbSecurityParameterXRef getPartitionDbParamSecurityType()
	{
		if (gobjPartitionDbSecurityXRef == null)
		{
			gobjPartitionDbSecurityXRef = new PartitionDbSecurityParameterXRef();
		}
		return gobjPartitionDbSecurityXRef;
	}

	public DbObject getDbObject()
	{
		return getPartitionDbParamSecurityType();
	}

	public void loadDependents() throws MetaException
	{
	}
}
