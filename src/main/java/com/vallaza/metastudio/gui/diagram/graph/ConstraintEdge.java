/*
 * Base edge for a constraint. It decides whether a column may be added, while subclasses define
 * how the column is attached and which ports they use.
 */
package com.vallaza.metastudio.gui.diagram.graph;

import com.vallaza.metastudio.model.IColumn;
import com.vallaza.metastudio.model.am.Constraint;

import java.awt.Color;

import org.jgraph.graph.ParentMap;

public abstract class ConstraintEdge extends MetaEdge {

	public ConstraintEdge(Constraint userObject,
							  Color lineColor,
							  int lineWidth,
							  boolean enabled,
							  boolean inside,
							  boolean useArrow) {
		super(userObject,lineColor,lineWidth,enabled,inside,useArrow);
	}
	
	/**
	 * Accepts a column only when it belongs to the constraint's parent table and no constraint
	 * column already has its name. Any column whose name is already in the constraint is rejected.
	 */
	public boolean isValidAddColumn(IColumn column) {
		Constraint constraint = (Constraint)userObject;
		
		if (!constraint.getParentTable().equals(column.getParent())) {
			return false;
		}

		if (constraint.getConstraintColumnByName(column.getName()) == null) {
			return true;
		}

		return false;
	}
	
	public abstract void addColumn(ColumnCell column, ParentMap pm);

	public static String getVersion() throws Exception {
		return "2";
	}
}
