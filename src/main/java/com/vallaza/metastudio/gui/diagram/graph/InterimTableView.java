/*
 * Table view for interim tables that only supplies the italic font and white-on-green colors that
 * InterimTableCell reads.
 */
package com.vallaza.metastudio.gui.diagram.graph;

import java.awt.Color;
import java.awt.Font;

public class InterimTableView extends TableView {

	private static final long serialVersionUID = 1L;

	public static final Font FONT = new Font("Arial",Font.ITALIC,11);
	public static final Color BACKGROUND_COLOR = new Color(30,134,71);
	public static final Color FOREGROUND_COLOR = Color.WHITE;

	public InterimTableView(Object cell) {
		super(cell);
	}
}
