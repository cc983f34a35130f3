/*
 * Represents one table chosen for truncation within a product family version, used for
 * sub-setting. Each instance registers itself with its parent version on construction. It carries
 * the truncation id, version id and table id, and it has no children or dependents. All instances
 * share one lazily created SubDbTruncateTable, which getDbObject returns for database access.
 */
package com.vallaza.metastudio.model.subset;

import com.vallaza.metastudio.dbobjects.DbObject;
import com.vallaza.metastudio.dbobjects.subset.SubDbTruncateTable;
import com.vallaza.metastudio.model.ChangeableObject;
import com.vallaza.metastudio.model.am.ProductFamilyVersion;
import com.vallaza.metastudio.util.MetaException;

/**
 * This extended class is for sub-setting only.<br>
 */
public class SubTruncateTable extends ChangeableObject {

	private long truncTableId;
	private long pfVersionId;
	private long tableId;
	private String tableName;
	
    private static SubDbTruncateTable gobjDb = null;

	/**
	 * Passes tableId to the base constructor as the object's id and leaves tableName null. It ends
	 * by registering with the parent, so parent must not be null.
	 */
	public SubTruncateTable(ProductFamilyVersion parent, long id, long pfvId, long tableId) {
		super(parent, tableId, "name", "description");
		setChildren(null); // we do not need children for truncateTables
		this.truncTableId = id;
		this.pfVersionId = pfvId; 
		this.tableId = tableId;
		parent.addTruncateTable(this);
	}
	/**
	 * Same as the first constructor but also stores the table name. The base constructor gets no
	 * id here, so truncTableId and tableId are held only in this class's fields.
	 */
	public SubTruncateTable(ProductFamilyVersion parent, long id, long pfvId, long tableId, String tableName) {
		super(parent, "name", "description");
		this.truncTableId = id;
		this.pfVersionId = pfvId; 
		this.tableId = tableId;
		this.tableName = tableName;
		setChildren(null); // we do not need children for truncateTables
		parent.addTruncateTable(this);
	}	

	/**
	 * Created on the first call and reused afterwards by every instance.
	 */
	public static SubDbTruncateTable getSubDbTruncateTable() {
		if (gobjDb == null)
			gobjDb = new SubDbTruncateTable();
		return gobjDb;
	}

	@Override
	public DbObject getDbObject() {
		return getSubDbTruncateTable();
	}
	
	@Override
	public void loadDependents() throws MetaException {
	    // no children / dependents
	}

	public long getPfVersionId() {
		return pfVersionId;
	}

	public void setPfVersionId(long pfVersionId) {
		this.pfVersionId = pfVersionId;
	}

	public long getTableId() {
		return tableId;
	}

	public void setTableId(long tableId) {
		this.tableId = tableId;
	}

	public long getTruncTableId() {
		return truncTableId;
	}

	public void setTruncTableId(long truncTableId) {
		this.truncTableId = truncTableId;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}
	
}
