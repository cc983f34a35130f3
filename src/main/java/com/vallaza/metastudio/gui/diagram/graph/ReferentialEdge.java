package com.vallaza.metastudio.gui.diagram.graph;

import com.vallaza.metastudio.model.am.Constraint;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

import org.jgraph.graph.ParentMap;
import org.jgraph.graph.Port;

/**
 * An Edge class for a Referential Constraint.
 */
public class ReferentialEdge extends ConstraintEdge {
    private static final long serialVersionUID = 1L;

    /**
     * Line color of this shape.
     */
    public static final Color LINE_COLOR = new Color(244, 170, 119);

    /**
     * Line width of this shape.
     */
    public static final int LINE_WIDTH = 2;

    /**
     * Base horizontal offset.
     */
    public static final int BASE_OFFSET = 5;

    /**
     * Indicates if this edge is inside a table.
     */
    private boolean isInsideTable = false;

    private int horizontalSourceOffset;

    private int horizontalTargetOffset;

    /**
     * Represents an edge in a MetaDiagram. An edge is a direct connection between 
     * the Edge and the two Ports. These ports are ports of column cells.<br>
     * @param userObject is the description of the AM constraint
     * @param sourceEdge is the corresponding edge for the edge
     * @param targetPorts are the target ports of this edge
     * @param enabled indicates if this edge is enabled
     * @param isInsideTable indicates if this edge is inside a table
     */
    @SuppressWarnings("unchecked")
    public ReferentialEdge(Constraint userObject, UniqueEdge sourceEdge, List targetPorts, boolean enabled, boolean isInsideTable) {
        super(userObject, LINE_COLOR, LINE_WIDTH, enabled, isInsideTable, true);
        // Starts at the node port of the unique or primary edge this constraint refers to.
        setSource(sourceEdge.getPort());
        // targetPorts must not be empty, or get(0) throws. The first port also gets its own child
        // in the loop below.
        setTarget(targetPorts.get(0));
        this.isInsideTable = isInsideTable;
        // Set the differences to the unique edges
        horizontalSourceOffset = !isInsideTable ? BASE_OFFSET : BASE_OFFSET + BASE_OFFSET;
        // Outside a table the offset is -10 - 5 = -15. Inside, it is 10 + source offset + 1: 26
        // with a UniqueEdge source (15), 21 with a PrimaryEdge source (10).
        horizontalTargetOffset = !isInsideTable ? - PrimaryEdge.HORIZONTAL_OFFSET - BASE_OFFSET : BASE_OFFSET + BASE_OFFSET
                + sourceEdge.getHorizontalSourceOffset() + 1;
        // One child edge per target port
        for (int i = 0; i < targetPorts.size(); i++) {
            // The isInsideTable field and both offsets must be assigned before this loop, because
            // createChildEdge copies them.
            createChildEdge(userObject, targetPorts.get(i), enabled);
        }
    }

    /**
     * Creates a new edge piece for the foreign key edge.
     * @param userObject is the description of the AM constraint
     * @param enabled indicates if this edge is enabled
     * @param isInsideTable indicates if this edge is inside a table
     */
    protected ReferentialEdge(Constraint userObject, boolean enabled, boolean isInsideTable) {
        // Creates a child part only: it has no source, no target and zero offsets until
        // createChildEdge sets them.
        super(userObject, LINE_COLOR, LINE_WIDTH, enabled, isInsideTable, true);
    }

    /**
     * Creates a child edge and sets the attributes to this edge.<br>
     * For this method the target port is needed and not the source port, because the 
     * source port of the parent edge should be reused.
     * @param userObject is the description of the AM constraint
     * @param targetPort is the additional target port
     * @param enabled indicates if this edge is enabled
     * @return the created edge for the given target port
     */
    protected MetaEdge createChildEdge(Constraint userObject, Object targetPort, boolean enabled) {
        ReferentialEdge addedEdge = new ReferentialEdge(userObject, enabled, isInsideTable);
        // A child shares the parent's source port, but only its target port registers it through
        // addEdge.
        addedEdge.setSource(getSource());
        addedEdge.setTarget(targetPort);
        ((Port) targetPort).addEdge(addedEdge);
        // Set the differences to the unique edges
        addedEdge.setInsideTable(isInsideTable);
        // Offsets are copied, so later setter calls on the parent do not reach existing children.
        addedEdge.setHorizontalSourceOffset(horizontalSourceOffset);
        addedEdge.setHorizontalTargetOffset(horizontalTargetOffset);
        // Add and return
        add(addedEdge);
        return addedEdge;
    }

    /**
     * Updates the edge and its children to the given target ports.<br>
     * The source remains unchanged. If the current target is no longer part of the 
     * target ports, the edge is retargeted to the first one. New edges are added to the 
     * parentmap, so the children information is updated via the view factory.<br>
     * @param targetPorts is the List of ports for each column that is part of this constraint
     * @param pm is the map that allows to find the source edge for new edges
     */
    public void updateEdge(List targetPorts, ParentMap pm) {
        // The parent edge update should take place, if the target ports change!
        if (!targetPorts.contains(getTarget()) && targetPorts.size() > 0) {
            ((Port) getTarget()).removeEdge(this);
            // Retargets only when the current target is gone. An empty list leaves the target
            // unchanged.
            setTarget(targetPorts.get(0));
        }
        // targetPorts is consumed: each port a child still uses is removed, and the ports left
        // over become new children. The caller's list is changed.
        List<MetaEdge> toRemove = new ArrayList<MetaEdge>();
        for (int i = 0; i < getChildCount(); i++) {
            // Assumes every child of this edge is a MetaEdge.
            MetaEdge edgePart = (MetaEdge) getChildAt(i);
            // Remove the port, if it still exists
            if (!targetPorts.remove(edgePart.getTarget())) {
                // this means, add the edge to be removed than
                toRemove.add(edgePart);
                ((Port) edgePart.getTarget()).removeEdge(edgePart);
            }
        }
        // And now, do the removal of the edges without having double for-loops.
        while (toRemove.size() > 0) {
            // Children are removed after the index loop, because removing them inside it would
            // skip the next child.
            remove(toRemove.remove(0));
        }
        // Add new columns to the edge
        for (int i = 0; i < targetPorts.size(); i++) {
            // this means add a new port to the edge and add a child edge
            MetaEdge addedEdge = createChildEdge((Constraint) getUserObject(), targetPorts.get(i), enabled);
            // The new edge should now be found when adding further columns
            pm.addEntry(addedEdge, this);
        }
    }

    /**
     * Add the collapsed table cell to this edge.<br>
     * @param columnCell is the new column cell for this edge
     * @param pm is the map that allows to find the source edge for new edges
     */
    @Override
    public void addColumn(ColumnCell columnCell, ParentMap pm) {
        // Uses the right port inside a table and the left port outside, the same rule as
        // getTargetPorts.
        Port colPort = columnCell.getPort(isInsideTable ? ColumnCell.RIGHT_PORT : ColumnCell.LEFT_PORT, pm);
        // Add new column to the edge
        MetaEdge addedEdge = createChildEdge((Constraint) getUserObject(), colPort, enabled);
        // The new edge should now be found when adding further columns
        pm.addEntry(addedEdge, this);
    }

    public boolean isInsideTable() {
        return isInsideTable;
    }

    public void setInsideTable(boolean isInsideTable) {
        this.isInsideTable = isInsideTable;
    }

    @Override
    public int getHorizontalSourceOffset() {
        return horizontalSourceOffset;
    }

    public void setHorizontalSourceOffset(int horizontalSourceOffset) {
        this.horizontalSourceOffset = horizontalSourceOffset;
    }

    @Override
    public int getHorizontalTargetOffset() {
        return horizontalTargetOffset;
    }

    public void setHorizontalTargetOffset(int horizontalTargetOffset) {
        this.horizontalTargetOffset = horizontalTargetOffset;
    }

    /**
     * Returns the right ports (inside a table) or the left ports (outside a table) 
     * for a list of given column cells.
     * @param targetColumnCells are the column cells that should be connected by the edge parts
     * @param isInside indicates if the edge is a foreign key constraint in or out of a table
     * @param pm is the parentmap, used to get the CellViews for the given cells
     * @return the list of target ports for the given column cells
     */
    @SuppressWarnings("unchecked")
    public static List<Port> getTargetPorts(List targetColumnCells, boolean isInside, ParentMap pm) {
        // An empty input gives an empty list, which the public constructor cannot accept.
        List<Port> targetPorts = new ArrayList<Port>();
        for (int i = 0; i < targetColumnCells.size(); i++) {
            ColumnCell columnCell = (ColumnCell) targetColumnCells.get(i);
            Point2D position = isInside ? ColumnCell.RIGHT_PORT : ColumnCell.LEFT_PORT;
            targetPorts.add(columnCell.getPort(position, pm));
        }
        return targetPorts;
    }
}
