package com.vallaza.thinkmap.model;

/**
 * Holds one parent table found by the parent walk of the association tree, with its level.
 */
public class AssnTreeParentBean {

	long metaTableId;
	String metaTableName;
	/**
	 * Starts at -1 until setLevel is called.
	 */
	int level = -1;

	public long getMetaTableId() {
		return metaTableId;
	}

	public void setMetaTableId(long metaTableId) {
		this.metaTableId = metaTableId;
	}

	public String getMetaTableName() {
		return metaTableName;
	}

	public void setMetaTableName(String metaTableName) {
		this.metaTableName = metaTableName;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public String toString() {
		return metaTableName;
	}
}
