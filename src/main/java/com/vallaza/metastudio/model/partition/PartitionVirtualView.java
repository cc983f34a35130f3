/*
 * A named view under a ProductFamilyVersion that can hold PartitionTable children, with
 * persistence through one shared ArcDbSchema. Of the extra values passed to the loading
 * constructor, only enabledFlag is used.
 */
package com.vallaza.metastudio.model.partition;

import com.vallaza.metastudio.dbobjects.DbObject;
import com.vallaza.metastudio.dbobjects.arc.ArcDbSchema;
import com.vallaza.metastudio.model.ChangeableObject;
import com.vallaza.metastudio.model.am.ProductFamilyVersion;
import com.vallaza.metastudio.util.MetaException;

import java.util.ArrayList;

public class PartitionVirtualView extends ChangeableObject
{

	private static ArcDbSchema gobjArcDbSchema = null;

	public PartitionVirtualView(ProductFamilyVersion product, String name, String description) throws MetaException
	{
		super(product, name, description);

		// New views start with no child list.
		this.setChildren(null);
	}

	public PartitionVirtualView(ProductFamilyVersion product, long id, String name, String description,
			int oaApplicationId, String metaApplicationVersion, Boolean enabledFlag, int rowSyncId)
	{
		super(product, id, name, description);

		// Blocked if already blocked or if enabledFlag is exactly FALSE; a null flag blocks
		// nothing.
		this.setBlocked(isBlocked() || Boolean.FALSE.equals(enabledFlag));
	}

	public static ArcDbSchema getArcDbSchema()
	{
		if (gobjArcDbSchema == null)
		{
			gobjArcDbSchema = new ArcDbSchema();
		}
		return gobjArcDbSchema;
	}

	public DbObject getDbObject()
	{
		return getArcDbSchema();
	}

	public void loadDependents() throws MetaException
	{
	}

	/**
	 * Only adds to this view's children; the table's own constructor has already added it to its
	 * PartitionSchema.
	 */
	public void addTable(PartitionTable tbl)
	{
		addChild(tbl);
	}

	@SuppressWarnings("unchecked")
	public void setTables(ArrayList<PartitionTable> tables)
	{
		setChildren(tables);
	}

	public void removeTable(int index)
	{
		removeChild(index);
	}
	
	public ProductFamilyVersion getParentProductFamilyVersion()
	{
		return ((ProductFamilyVersion) this.getParent());
	}

}
