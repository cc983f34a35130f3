/*
 * View for column cells. All column cells are drawn with one shared ColumnRenderer. It holds the
 * fonts, colors and row height used for columns.
 */
package com.vallaza.metastudio.gui.diagram.graph;

import com.vallaza.metastudio.gui.diagram.MetaDiagram;

import java.awt.Color;
import java.awt.Font;

import org.jgraph.graph.CellViewRenderer;
import org.jgraph.graph.VertexView;

public class ColumnView extends VertexView {
	private static final long serialVersionUID = 1L;
	
	/**
	 * One static renderer is shared by every ColumnView.
	 */
	public static transient ColumnRenderer renderer = new ColumnRenderer();
	public static final int CELL_HEIGHT = 12;
	public static final Font FONT = new Font("Arial",Font.PLAIN, 10);
	public static final Font FONT_ITALIC = new Font("Arial",Font.ITALIC, 10);
	public static final Color BORDER_COLOR = new Color(233,233,233);
	public static final Color BORDER_HIGHLIGHT_COLOR = Color.YELLOW;
	public static final Color BORDER_VALID_COLOR = Color.GREEN;
	
	public ColumnView(Object cell) {
		super(cell);
	}

	public static int getCellLength(String label) {
		// Measured with one leading and two trailing spaces, so the width leaves room around the
		// label.
		return MetaDiagram.getStringWidth(" " + label + "  ", FONT);
	}
	
	public CellViewRenderer getRenderer() {
		return renderer;
	}
}
