/*
 * Green two-pixel edge linking two table cells, from the source's right port to the target's left
 * port. It never accepts a column.
 */
package com.vallaza.metastudio.gui.diagram.graph;

import com.vallaza.metastudio.model.IColumn;
import com.vallaza.metastudio.model.arc.ArcEntityTable;

import java.awt.Color;

public class InterimTableEdge extends MetaEdge {

	private static final long serialVersionUID = 1L;

	public static final Color LINE_COLOR = new Color(154,197,116);
	public static final int LINE_WIDTH = 2;
	
	public InterimTableEdge(ArcEntityTable userObject, TableCell source, TableCell target) {
		// Passed in the same order as ConstraintEdge's: color, width, enabled, inside, useArrow.
		super(userObject,LINE_COLOR,LINE_WIDTH,true,false,false);
		setSource(source.getRightPort());
		setTarget(target.getLeftPort());
	}
	
	/**
	 * Mirrors the source offset, so a source shift of 10 gives a target shift of -10.
	 */
	public int getHorizontalTargetOffset() {
		return -getHorizontalSourceOffset();
	}

	public boolean isValidAddColumn(IColumn column) {
		return false;
	}
}
