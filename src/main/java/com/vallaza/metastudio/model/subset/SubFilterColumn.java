/*
 * Models an ordered filter column: a column name with the ids of its product family version and
 * table. Its owner is either a product family version or a table Column, chosen by the
 * constructor. The version-owned form can be cloned into another version, with the table matched
 * by name.
 */
package com.vallaza.metastudio.model.subset;

import com.vallaza.metastudio.dbobjects.DbObject;
import com.vallaza.metastudio.dbobjects.subset.SubDbFilterColumn;
import com.vallaza.metastudio.model.IColumn;
import com.vallaza.metastudio.model.ModelObject;
import com.vallaza.metastudio.model.OrderedChangeableObject;
import com.vallaza.metastudio.model.am.Column;
import com.vallaza.metastudio.model.am.ProductFamilyVersion;
import com.vallaza.metastudio.model.am.Table;
import com.vallaza.metastudio.util.MetaException;

import java.util.ArrayList;

public class SubFilterColumn extends OrderedChangeableObject implements IColumn
{
	/**
	 * Database object shared by all filter columns, created on the first call to
	 * getSubDbFilterColumn.
	 */
	static private SubDbFilterColumn gobjDb = null;

	private long pfVersionId;
	private long tableId;
	
	/**
	 * Registers with the version; the name and ids are set afterwards through setters, as clone
	 * does.
	 */
	public SubFilterColumn(ProductFamilyVersion parent, int order)
	{
		super(parent,order);
		setChildren(null);
		parent.addFilterColumn(this);
	}

	public SubFilterColumn(ProductFamilyVersion parent,long id, long pfVersionId,long tableId, String columnName, int order)
	{
		super(parent,id,columnName,"",order);
		this.pfVersionId = pfVersionId;
		this.tableId = tableId;
		setChildren(null);
		parent.addFilterColumn(this);
	}

	/**
	 * Also sets the owning column's filter state to FILTER_COLUMN.
	 */
	public SubFilterColumn(Column parentColumnObject,long id, long pfVersionId,long tableId, String columnName, int order)
	{
		super(parentColumnObject,id,columnName,"",order);
		this.pfVersionId = pfVersionId;
		this.tableId = tableId;
	    setChildren(null);
		parentColumnObject.setFilterColumn(this);
		parentColumnObject.setFilterColumnState(Column.FILTER_COLUMN);
	}

	/**
	 * Gives its id through setId and not through the super constructor, and leaves the column's
	 * filter state unchanged.
	 */
	public SubFilterColumn(Column parentColumnObject,long id, long pfVersionId,long tableId, String columnName, int order, boolean created)
	{
		super(parentColumnObject,columnName,"",order);
		setId(id);
		this.pfVersionId = pfVersionId;
		this.tableId = tableId;
	    setChildren(null);
		parentColumnObject.setFilterColumn(this);
	}
	
	public static SubDbFilterColumn getSubDbFilterColumn()
	{
		if(gobjDb ==null)
		{
			gobjDb = new SubDbFilterColumn();
		}
		return gobjDb;
	}
	
	public DbObject getDbObject()
	{
	
		return getSubDbFilterColumn();
	}

	public void loadDependents()
	throws MetaException
	{
	}

	
	public long getPfVersionId()
	{
		return pfVersionId;
	}

	public void setPfVersionId(long pfVersionId)
	{
		this.pfVersionId = pfVersionId;
	}

	public long getTableId()
	{
		return tableId;
	}

	public void setTableId(long tableId)
	{
		this.tableId = tableId;
	}

	/**
	 * Valid only for instances built with a ProductFamilyVersion parent; with a Column parent the
	 * cast fails.
	 */
	public ProductFamilyVersion getParentProductFamilyVersion()
	{
		return (ProductFamilyVersion)getParent();
	}

	public SubFilterColumn clone(ProductFamilyVersion clonedPfv)
	throws MetaException
	{
		SubFilterColumn clonedSFC = null;

		if(clonedPfv.getFilterColumns()==null)
		{
			clonedPfv.setFilterColumns(new ArrayList<SubFilterColumn>());
		}
		// The order number is the list size before the new column adds itself.
		clonedSFC = new SubFilterColumn(clonedPfv,clonedPfv.getFilterColumns().size());
		clonedSFC.setName(this.getName());
		// The table is found by id in this version, then by its name in the cloned version.
		Table table = ModelObject.getObjectById(this.getTableId(),this.getParentProductFamilyVersion().getTables());
		Table clonedTable = ModelObject.getObjectByName(table.getName(),clonedPfv.getTables());
		clonedSFC.setTableId(clonedTable.getIdAsInt());
		clonedSFC.created = true;
		clonedSFC.setChangedItself(true);

		return clonedSFC;
	}
}
