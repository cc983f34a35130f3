/*
 * Graph vertex for one table column, holding an IColumn as user object. It creates ports lazily at
 * a few fixed positions, one per position. It also keeps the internal edge nodes placed on its
 * row. The user object's type chooses the font and whether the column may start or end an edge.
 */
package com.vallaza.metastudio.gui.diagram.graph;

import com.vallaza.metastudio.model.IColumn;
import com.vallaza.metastudio.model.am.Column;
import com.vallaza.metastudio.model.arc.ArcInterimBusinessRule;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import javax.swing.SwingConstants;

import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.DefaultPort;
import org.jgraph.graph.GraphConstants;
import org.jgraph.graph.ParentMap;
import org.jgraph.graph.Port;

public class ColumnCell extends DefaultGraphCell 
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * Offsets on JGraph's relative scale, where 1000 spans the cell. A y of 500 is the vertical
	 * middle, 250 a quarter down and 750 three quarters down.
	 */
	public static final Point2D LEFT_PORT = new Point2D.Double(-5,500);
	public static final Point2D RIGHT_PORT = new Point2D.Double(1000,500);
	public static final Point2D UPPER_RIGHT_PORT = new Point2D.Double(1000,250);
	public static final Point2D LOWER_RIGHT_PORT = new Point2D.Double(1000,750);
	
	/**
	 * Keyed by position; lookup uses Point2D equality, so an equal point finds the same port.
	 */
	private HashMap<Point2D, Port> ports = new HashMap<Point2D, Port>();
	/**
	 * Position relative to the owning table's bounds; offsetY is set when the table lays out its
	 * columns.
	 */
	public int offsetX;
	public int offsetY;
	private ArrayList<InternalEdgeNode> edgeNodes = new ArrayList<InternalEdgeNode>();
	
	public ColumnCell(IColumn userObject) {
		super(userObject);
		getAttributes().applyMap(createColumnAttributes());
	}

	private Map createColumnAttributes() {
		Map map = new Hashtable();

		GraphConstants.setEditable(map, false);
		GraphConstants.setSelectable(map, true);
		GraphConstants.setSizeable(map, false);
		GraphConstants.setMoveable(map, true);
		
		GraphConstants.setHorizontalAlignment(map, SwingConstants.LEFT);
		// Interim business rule columns are drawn in italics.
		if (userObject instanceof ArcInterimBusinessRule) {
			GraphConstants.setFont(map, ColumnView.FONT_ITALIC);
		} else {
			GraphConstants.setFont(map, ColumnView.FONT);
		}

		GraphConstants.setBorderColor(map, ColumnView.BORDER_COLOR);

		GraphConstants.setOpaque(map, true);
		return map;
	}

	public Port getPort(Point2D position, ParentMap pm) {
		Port port = ports.get(position);
		// Only a newly created port is entered in pm under this cell, so pm must be non-null
		// whenever the position has no port yet.
		if (port == null) {
			port = createPort(position);
			pm.addEntry(port, this);
		}
		return port;
	}
	
	private Port createPort(Point2D position) {
		
		DefaultPort port = new DefaultPort();
		
		// A reference comparison: only the LEFT_PORT constant itself gets an absolute X, so its -5
		// is read as an absolute distance rather than a share of the width.
		if (position == LEFT_PORT) {
			GraphConstants.setAbsoluteX(port.getAttributes(), true);
		}
		GraphConstants.setOffset(port.getAttributes(), position);
		add(port);
		ports.put(position, port);
		return port;
	}

	public boolean isValidEdgeStart() {
		// Only columns of the Column class may start an edge.
		return userObject instanceof Column;
	}

	public boolean isValidEdgeEnd() {
		return !(userObject instanceof ArcInterimBusinessRule);
	}
	
	/**
	 * True when any port of this column has an edge; the ports of its edge nodes are not checked.
	 */
	public boolean hasEdges() {
		Iterator i = ports.values().iterator();
		while (i.hasNext()) {
			Port port = (Port)i.next();
			if (port.edges().hasNext()) {
				return true;
			}
		}
		
		return false;
	}
	
	public String toString() {
        // Pads the name with a space on each side; a null name gives an empty string.
        return (userObject.toString() == null ? "" : (" " + userObject.toString() + " "));
	}
	
	public ArrayList<InternalEdgeNode> getEdgeNodes() {
		return this.edgeNodes;
	}
	
	public void addEdgeNode(InternalEdgeNode edgeNode) {
		this.edgeNodes.add(edgeNode);
	}
	
	public void removeEdgeNode(InternalEdgeNode edgeNode) {
		this.edgeNodes.remove(edgeNode);
	}
}
