package com.vallaza.metastudio.model.partition;

import java.util.ArrayList;
import java.util.List;

/**
 * A constraint of a segmentation entity's table as read from the repository for validation: its
 * name, type, referenced table and the constraint it references, with its columns in position
 * order. Two beans with the same constraint id are the same constraint.
 */
public class ConstraintBean {

	/** Values of AM_META_CONSTRAINTS.META_CONSTRAINT_TYPE. */
	public interface TYPE {
		String REFERENTIAL = "R";
	}

	/** One column of a constraint; a constant stands in its value as name. */
	public static class ConstraintColumn {
		private final String name;
		private final String dataType;
		private final boolean isConstant;

		public ConstraintColumn(String name, String dataType, boolean isConstant) {
			this.name = name;
			this.dataType = dataType;
			this.isConstant = isConstant;
		}
	}

	private long id;
	private String name;
	private String type;
	private String refSchema;
	private String refTable;
	private String checkCondition;
	private String childTableAlias;
	private ConstraintBean refConstraint;
	private List<ConstraintColumn> constraintColumnList = new ArrayList<ConstraintColumn>();

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setRefSchema(String refSchema) {
		this.refSchema = refSchema;
	}

	public String getRefTable() {
		return refTable;
	}

	public void setRefTable(String refTable) {
		this.refTable = refTable;
	}

	public void setCheckCondition(String checkCondition) {
		this.checkCondition = checkCondition;
	}

	public String getChildTableAlias() {
		return childTableAlias;
	}

	public void setChildTableAlias(String childTableAlias) {
		this.childTableAlias = childTableAlias;
	}

	public ConstraintBean getRefConstraint() {
		return refConstraint;
	}

	public void setRefConstraint(ConstraintBean refConstraint) {
		this.refConstraint = refConstraint;
	}

	public List<ConstraintColumn> getConstraintColumnList() {
		return constraintColumnList;
	}

	public boolean equals(Object other) {
		return other instanceof ConstraintBean && ((ConstraintBean) other).id == id;
	}

	public int hashCode() {
		return Long.hashCode(id);
	}
}
