package com.vallaza.metastudio.model.partition;

import java.util.List;

/**
 * An entity table of a segmentation entity as seen by validation: its meta table, alias, schema
 * and the constraints linked to the entity on that table. Entity tables are told apart by their
 * alias, which is unique within an entity.
 */
public class XPTable {

	private long metaTableId;
	private String metaTableName;
	private String metaTableAlias;
	private String metaSchemaName;
	private List<ConstraintBean> constraintList;
	private boolean havingChildren;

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

	public String getMetaTableAlias() {
		return metaTableAlias;
	}

	public void setMetaTableAlias(String metaTableAlias) {
		this.metaTableAlias = metaTableAlias;
	}

	public void setMetaSchemaName(String metaSchemaName) {
		this.metaSchemaName = metaSchemaName;
	}

	public List<ConstraintBean> getConstraintList() {
		return constraintList;
	}

	public void setConstraintList(List<ConstraintBean> constraintList) {
		this.constraintList = constraintList;
	}

	public void setHavingChildren(boolean havingChildren) {
		this.havingChildren = havingChildren;
	}

	public boolean equals(Object other) {
		return other instanceof XPTable && String.valueOf(metaTableAlias).equals(String.valueOf(((XPTable) other).metaTableAlias));
	}

	public int hashCode() {
		return String.valueOf(metaTableAlias).hashCode();
	}
}
