package com.vallaza.metastudio.gui.diagram.graph;

import com.vallaza.metastudio.model.am.Constraint;

import java.awt.Color;
import java.util.List;

import org.jgraph.graph.Port;

/**
 * An Edge class for a Primary Constraint.
 */
public class PrimaryEdge extends UniqueEdge {
    private static final long serialVersionUID = 1L;

    /**
     * Line color of this shape.
     */
    public static final Color LINE_COLOR = new Color(255, 14, 33);

    /**
     * Line width of this shape.
     */
    public static final int LINE_WIDTH = 2;

    /**
     * Initial horizontal offset for all edges.
     */
    public static final int HORIZONTAL_OFFSET = 10;

    /**
     * Represents an edge in a TableDiagram. An edge is a direct connection between 
     * two PortView objects. Optionally, edges might have multiple Waypoints which 
     * specify extra points along the path.
     * @param userObject is the description of the AM constraint
     * @param sourcePorts are the source ports of this edge
     * @param targetNode is the corresponding node for the edge
     * @param enabled indicates if this edge is enabled
     */
    public PrimaryEdge(Constraint userObject, List<Port> sourcePorts, InternalEdgeNode targetNode, boolean enabled) {
        // Reuses the unique edge layout but with the primary color and width of 2.
        super(userObject, sourcePorts, targetNode, enabled, LINE_COLOR, LINE_WIDTH);
    }

    /**
     * Simple single edge.
     * @param userObject is the description of the AM constraint
     * @param enabled indicates if this edge is enabled
     */
    protected PrimaryEdge(Constraint userObject, boolean enabled) {
        super(userObject, enabled, LINE_COLOR, LINE_WIDTH);
    }

    /**
     * Creates a new edge piece.
     * @see com.vallaza.metastudio.gui.diagram.graph.UniqueEdge#createEdgePart(com.vallaza.metastudio.model.am.Constraint, boolean)
     */
    @Override
    protected MetaEdge createEdgePart(Constraint userObject, boolean enabled) {
        // Child parts must be PrimaryEdge as well. Without this override,
        // UniqueEdge.createEdgePart would give them the unique edge color.
        return new PrimaryEdge(userObject, enabled);
    }

    @Override
    public int getHorizontalSourceOffset() {
        // Returns 10 instead of the unique edge's 15, so the two kinds of edge do not overlap. The
        // target offset stays 0 as inherited.
        return HORIZONTAL_OFFSET;
    }

}
