/*
 * Table cell for interim tables that takes its font and colors from InterimTableView instead of
 * TableCell's own.
 */
package com.vallaza.metastudio.gui.diagram.graph;

import com.vallaza.metastudio.model.ITable;

import java.awt.Color;
import java.awt.Font;

public class InterimTableCell extends TableCell {

	private static final long serialVersionUID = 1L;

	public static final Integer DIAGRAM_TYPE = new Integer(2);
	
	public InterimTableCell(ITable userObject) {
		super(userObject);
	}
	
	/**
	 * These three overrides are the only behavior that differs from TableCell.
	 */
	protected Font getFont() {
		return InterimTableView.FONT;
	}
	
	protected Color getForegroundColor() {
		return InterimTableView.FOREGROUND_COLOR;
	}
	
	protected Color getBackgroundColor() {
		return InterimTableView.BACKGROUND_COLOR;
	}
	
	public static String getVersion() throws Exception
	{
		return "2";
	}

}
