/*
 * A named schema under a ProductFamilyVersion that owns PartitionTable children; both constructors
 * register it with the parent. Tables are loaded eagerly by loadDependents, or lazily by getTables
 * while the child list is null. Both use the PartitionDbTable shared with PartitionTable, whose
 * constructors add each table back through addTable.
 */
package com.vallaza.metastudio.model.partition;

import com.vallaza.metastudio.dbobjects.DbObject;
import com.vallaza.metastudio.dbobjects.partition.PartitionDbSchema;
import com.vallaza.metastudio.model.ChangeableObject;
import com.vallaza.metastudio.model.am.ProductFamilyVersion;
import com.vallaza.metastudio.util.MetaException;

import java.util.ArrayList;
import java.util.List;

public class PartitionSchema extends ChangeableObject
{
	private static PartitionDbSchema gobjPartitionDbSchema = null;

	public PartitionSchema(ProductFamilyVersion parent, String name)
	{
		super(parent, name, null);

		parent.addPartitionSchema(this);
	}

	public PartitionSchema(ProductFamilyVersion parent, long id, String name)
	{
		super(parent, id, name);

		parent.addPartitionSchema(this);
	}

	public static PartitionDbSchema getPartitionDbSchema()
	{
		if (gobjPartitionDbSchema == null)
		{
			gobjPartitionDbSchema = new PartitionDbSchema();
		}
		return gobjPartitionDbSchema;
	}

	public DbObject getDbObject()
	{
		return getPartitionDbSchema();
	}

	public void loadDependents() throws MetaException
	{
		PartitionTable.getPartitionDbTables().load(this);
	}

	public void addTable(PartitionTable tbl)
	{
		addChild(tbl);
	}

	@SuppressWarnings("unchecked")
	public List<PartitionTable> getTables() throws MetaException
	{
		// Loads only when children are null; an empty but non-null list is returned without
		// reloading.
		if (this.getChildren() == null)
		{
			PartitionTable.getPartitionDbTables().load(this);
		}
		return (List<PartitionTable>) this.getChildren();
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
