/*
 * Models one index of a partition interim and holds its CREATE INDEX statement as plain text. Both
 * constructors register the new object with its parent PartitionInterim. Persistence goes through
 * one PartitionDbInterimIndex, created on first use and shared by every instance. getTypeCode
 * sorts the statement into unique or non-unique by searching its text, and replaceInterimName
 * rewrites the index and table names inside the stored statement.
 */
package com.vallaza.metastudio.model.partition;

import com.vallaza.metastudio.MetaLogging;
import com.vallaza.metastudio.dbobjects.DbObject;
import com.vallaza.metastudio.dbobjects.partition.PartitionDbInterimIndex;
import com.vallaza.metastudio.model.OrderedChangeableObject;
import com.vallaza.metastudio.util.MetaException;

public class PartitionInterimIndex extends OrderedChangeableObject {

	/**
	 * Shared by all instances; getPartitionDbInterimIndex creates it on its first call.
	 */
	private static PartitionDbInterimIndex gobjDb = null;
	
	private String createIndexStmt;
	
	public PartitionInterimIndex(PartitionInterim parent, int order) {
		super(parent, order);
		
		parent.addIndex(this);
	}

	/**
	 * Loading constructor: the name is built from the id, so id 42 gives the name "id=42".
	 */
	public PartitionInterimIndex(PartitionInterim parent, long id, int order, String createIndexStmt) {
		super(parent, id, "id=" + id, order);
		
		this.createIndexStmt = createIndexStmt;
		parent.addIndex(this);
	}
	
	public PartitionInterim getParentPartitionInterim()
	{
		return (PartitionInterim)getParent();
	}
	
	/**
	 * Uses the order-only constructor, so the copy is registered with cloneParent. It takes this
	 * index's order, description and statement, and its name is prefixed with "cloned: ".
	 */
	public PartitionInterimIndex clone(PartitionInterim cloneParent)
	{
		PartitionInterimIndex clonedInterimIndex = new PartitionInterimIndex(cloneParent, getOrder());
		clonedInterimIndex.setName("cloned: " + getName());
		clonedInterimIndex.setDescription(this.getDescription());
		
		clonedInterimIndex.createIndexStmt = this.createIndexStmt;

		return clonedInterimIndex;
	}
	
	public String getCreateIndexStmt() {
		return createIndexStmt;
	}

	public void setCreateIndexStmt(String createIndexStmt) {
		this.createIndexStmt = createIndexStmt;
	}
	
	public static PartitionDbInterimIndex getPartitionDbInterimIndex() {
		if (gobjDb == null) {
			gobjDb = new PartitionDbInterimIndex();
		}
		return gobjDb;
	}

	public DbObject getDbObject() {
		return getPartitionDbInterimIndex();
	}

	@Override
	public void loadDependents() throws MetaException {
	}
	
	/**
	 * Returns "" for a null or blank statement, "U" if the lower-cased text contains " unique "
	 * with a space on each side, else "N". "CREATE UNIQUE INDEX x ON t (a)" gives "U"; a statement
	 * starting "unique index" with no leading space gives "N".
	 */
	public String getTypeCode()
	{
		if ((createIndexStmt == null) || (createIndexStmt.trim().length() == 0))
			return "";
		if (createIndexStmt.toLowerCase().indexOf(" unique ") != -1)
			return "U";
		else
			return "N";
	}
	
	/**
	 * Replaces the text between " index " and the next " on " with indexName, then the text
	 * between that " on " and the next "(" with interimName. "create index old_ix on tab (c1)"
	 * with "new_ix" and "tab_i" becomes "create index new_ix on tab_i(c1)". A null statement, or a
	 * missing keyword or bracket, leaves the stored statement unchanged.
	 */
	public void replaceInterimName(String indexName, String interimName)
	{
		if (createIndexStmt == null)
			return;
		
		String METHOD_NAME = "replaceInterimName";
		String PARAMETERS = indexName + ", " + interimName;
		
		String INDEX_KEYWORD = " index ";
		String ON_KEYWORD = " on ";
		
		int indexIdx = createIndexStmt.toLowerCase().indexOf(INDEX_KEYWORD);
		if (indexIdx == -1) {
			MetaLogging.warn(getClass(), METHOD_NAME, "Unable to replace index name; INDEX keyword not found in index statement: " +
					createIndexStmt + ", id=" + getIdAsInt());
			return;
		}
		
		int onIdx = createIndexStmt.toLowerCase().indexOf(ON_KEYWORD, indexIdx + INDEX_KEYWORD.length());
		if (onIdx == -1) {
			MetaLogging.warn(getClass(), METHOD_NAME, "Unable to replace index and table names; ON keyword not found in index statement: " +
					createIndexStmt + ", id=" + getIdAsInt());
			return;
		}
		
		StringBuilder sbStmt = new StringBuilder(createIndexStmt);
		sbStmt.replace(indexIdx + INDEX_KEYWORD.length(), onIdx, indexName);
		
		// Searched again because the new index name can differ in length from the old one, which
		// moves " on ".
		onIdx = sbStmt.toString().toLowerCase().indexOf(ON_KEYWORD, indexIdx + INDEX_KEYWORD.length());
		
		// Searched in the original-case text; "(" has no case, so this matches the lower-cased
		// positions.
		int bracketIdx = sbStmt.indexOf("(", onIdx + ON_KEYWORD.length());
		if (bracketIdx == -1) {
			MetaLogging.warn(getClass(), METHOD_NAME, "Unable to replace table name; '(' not found in index statement: " +
					createIndexStmt + ", id=" + getIdAsInt());
			return;
		}
		
		sbStmt.replace(onIdx + ON_KEYWORD.length(), bracketIdx, interimName);
		
		MetaLogging.debug(getClass(), METHOD_NAME, PARAMETERS, "auto-update index statement from: " +
				createIndexStmt + " to: " +	sbStmt + " for index id=" + this.getIdAsInt());
		
		// The result is stored only here, so an early return drops the index-name change as well.
		this.createIndexStmt = sbStmt.toString();
	}
}
