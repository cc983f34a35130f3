/*
 * Builds text fragments that relate a parent table to a child table through one column on each
 * side. Set both tables and both columns before calling either builder, because each builder
 * dereferences all four.
 */
package com.vallaza.visualization.schema.elements;

public class Joiner {
	private Table parent;
	private Table child;

	private Column childConstraint;
	private Column parentConstraint;

	public void setParentTable(Table parent) {
		this.parent = parent;
	}

	public void setChildTable(Table child) {
		this.child = child;
	}

	/**
	 * Replaces any earlier column rather than adding to a list, so only the most recent call
	 * counts; the same holds for the parent side.
	 */
	public void addChildConstraint(Column column) {
		childConstraint = column;
	}

	public void addParentConstraint(Column column) {
		parentConstraint = column;
	}

	/**
	 * If the child's normalized name and alias are orders and o, and the parent's alias is c, then
	 * with columns id and cust_id this returns " join orders o on (c.id == o.cust_id)".
	 */
	public String getJoinString() {
		StringBuilder str = new StringBuilder();
		str.append(" join ");
		str.append(child.getNormalizedName());
		str.append(" ");
		str.append(child.getNormalizedAlias());
		str.append(" on ");
		str.append("(");
		str.append(parent.getNormalizedAlias()).append(".").append(parentConstraint.getName());
		str.append(" == ");
		str.append(child.getNormalizedAlias()).append(".").append(childConstraint.getName());
		str.append(")");

		return str.toString();
	}

	/**
	 * Qualifies the columns with the raw aliases, not the normalized ones used by getJoinString.
	 */
	public String getWhereString() {
		StringBuilder str = new StringBuilder();
		str.append(" WHERE ");
		str.append(parent.getAlias()).append(".").append(parentConstraint.getName());
		str.append(" == ");
		str.append(child.getAlias()).append(".").append(childConstraint.getName());
		return str.toString();
	}
}
