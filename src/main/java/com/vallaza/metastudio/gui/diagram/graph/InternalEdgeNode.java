/*
 * Small vertex with one port that lets an edge attach on a column's row inside a table. It belongs
 * to one ColumnCell at a time and is kept in that column's list of edge nodes.
 */
package com.vallaza.metastudio.gui.diagram.graph;

import java.awt.geom.Rectangle2D;
import java.util.Hashtable;
import java.util.Map;

import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.DefaultPort;
import org.jgraph.graph.GraphConstants;
import org.jgraph.graph.Port;

public class InternalEdgeNode extends DefaultGraphCell {
	
	private static final long serialVersionUID = 1L;
	
	public static final int CELL_WIDTH = 0;
	public static final int CELL_HEIGHT = 10;
	
	private DefaultPort port;
	/**
	 * Horizontal offset from the table's left edge; the vertical position comes from the owning
	 * column's offsetY.
	 */
	public int offsetX;
	private ColumnCell columnCell;
	
	public InternalEdgeNode(Object userObject, ColumnCell columnCell) {
		super(userObject);
		// Called before the attributes are applied; with no previous column, the bounds are left
		// untouched.
		setColumnCell(columnCell);
		getAttributes().applyMap(createAttributes());
		port = new DefaultPort();
		add(port);
	}

	private Map createAttributes() {
		Map map = new Hashtable();
		
		GraphConstants.setEditable(map, false);
		GraphConstants.setSelectable(map, true);
		GraphConstants.setSizeable(map, false);
		GraphConstants.setMoveable(map, true);
		GraphConstants.setOpaque(map, true);
		
		return map;
	}
	
	public Port getPort() {
		return port;
	}
	
	public boolean hasEdges() {
		return port.edges().hasNext();
	}
	
	public String toString() {
        // An empty label, so the node shows no text.
        return""; 
	}

	public ColumnCell getColumnCell() {
		return columnCell;
	}
	
	public void setColumnCell(ColumnCell columnCell) {
		// Moving to another column leaves the old column's list. It also shifts Y by the
		// difference in offsets, e.g. from offset 20 to 44 moves it down 24.
		if (this.columnCell != null) {
			this.columnCell.removeEdgeNode(this);

			Rectangle2D edgeNodeBounds = GraphConstants.getBounds(getAttributes());
			edgeNodeBounds.setFrame(edgeNodeBounds.getX(), edgeNodeBounds.getY()-this.columnCell.offsetY+columnCell.offsetY, edgeNodeBounds.getWidth(), edgeNodeBounds.getHeight());
		}
		this.columnCell = columnCell;
		columnCell.addEdgeNode(this);
	}
}
