/*
 * A table under a PartitionSchema with string attributes for synonyms, storage sizes and
 * attribute1. Both constructors add the table to the parent schema through addTable; the loading
 * one also sets every attribute first. It has no dependents, and its persistence object is the
 * PartitionDbTable that PartitionSchema also uses to load its tables.
 */
package com.vallaza.metastudio.model.partition;

import com.vallaza.metastudio.dbobjects.DbObject;
import com.vallaza.metastudio.dbobjects.partition.PartitionDbTable;
import com.vallaza.metastudio.model.ChangeableObject;
import com.vallaza.metastudio.util.MetaException;

public class PartitionTable extends ChangeableObject {

	/**
	 * Shared by every table and by PartitionSchema's load calls.
	 */
	private static PartitionDbTable gobjPartitionDbTables = null;
	
	private String derivedFromSynonym;
	private String srcSynonymName;
	private String desSynonymName;
	/**
	 * Sizes are kept as text; nothing here parses or checks them.
	 */
	private String initialSize;
	private String nextSize;
	private String attribute1;

	/**
	 * Constructor for a new table: only the name is set, and every attribute stays null.
	 */
	public PartitionTable(PartitionSchema parent, String name) {
		super(parent, name, null);

		parent.addTable(this);
	}

	/**
	 * Loading constructor: tableDesc becomes the description, and the remaining strings are stored
	 * as given.
	 */
	public PartitionTable(PartitionSchema parent, long id, String name,
			String tableDesc, String derivedFromSynonym, String srcSynonymName, String desSynonymName,
			String initialSize, String nextSize, String attribute1) {
		super(parent, id, name, tableDesc);
		
		this.derivedFromSynonym = derivedFromSynonym;
		this.srcSynonymName = srcSynonymName;
		this.desSynonymName = desSynonymName;
		this.initialSize = initialSize;
		this.nextSize = nextSize;
		this.attribute1 = attribute1;

		// Registered only after all fields are set, so the parent never holds a partly filled
		// table.
		parent.addTable(this);
	}
	
	public PartitionSchema getParentPartitionSchema() {
		return (PartitionSchema) getParent();
	}

	public static PartitionDbTable getPartitionDbTables() {
		if (gobjPartitionDbTables == null) {
			gobjPartitionDbTables = new PartitionDbTable();
		}
		return gobjPartitionDbTables;
	}

	public DbObject getDbObject() {
		return getPartitionDbTables();
	}

	public void loadDependents() throws MetaException {
	}

	public String getAttribute1() {
		return attribute1;
	}

	public void setAttribute1(String attribute1) {
		this.attribute1 = attribute1;
	}

	public String getDerivedFromSynonym() {
		return derivedFromSynonym;
	}

	public void setDerivedFromSynonym(String derivedFromSynonym) {
		this.derivedFromSynonym = derivedFromSynonym;
	}

	public String getDesSynonymName() {
		return desSynonymName;
	}

	public void setDesSynonymName(String desSynonymName) {
		this.desSynonymName = desSynonymName;
	}

	public String getInitialSize() {
		return initialSize;
	}

	public void setInitialSize(String initialSize) {
		this.initialSize = initialSize;
	}

	public String getNextSize() {
		return nextSize;
	}

	public void setNextSize(String nextSize) {
		this.nextSize = nextSize;
	}

	public String getSrcSynonymName() {
		return srcSynonymName;
	}

	public void setSrcSynonymName(String srcSynonymName) {
		this.srcSynonymName = srcSynonymName;
	}
}
