package com.vallaza.metastudio.gui.diagram.graph;

import com.vallaza.metastudio.model.am.Constraint;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import org.jgraph.graph.ParentMap;
import org.jgraph.graph.Port;

/**
 * An Edge class for a unique constraint.
 */
public class UniqueEdge extends ConstraintEdge {
    private static final long serialVersionUID = 1L;

    /**
     * Line color of this shape.
     */
    public static final Color LINE_COLOR = new Color(154, 207, 230);

    /**
     * Line width of this shape.
     */
    public static final int LINE_WIDTH = 2;

    /**
     * Initial horizontal offset for all edges.
     */
    public static final int HORIZONTAL_OFFSET = 15;

    /**
     * The unique edge is an internal edge,
     * i.e. the edge is inside a table. The edge nodes 
     * are drawn on the right side of the columns.
     */
    private InternalEdgeNode edgeNode;

    /**
     * Represents an edge in a MetaDiagram. An edge is a direct connection between 
     * two source ports and an edge node. <br>
     * It differs from a normal MetaEdge because it has two or more source ports.
     * @param userObject is the description of the AM constraint
     * @param columnCellPorts are the source ports of this edge
     * @param targetNode is the corresponding node for the edge
     * @param enabled indicates if the edge is enabled
     */
    @SuppressWarnings("unchecked")
    public UniqueEdge(Constraint userObject, List<Port> columnCellPorts, InternalEdgeNode targetNode, boolean enabled) {
        this(userObject, columnCellPorts, targetNode, enabled, LINE_COLOR, LINE_WIDTH);
    }

    /**
     * Represents an edge in a MetaDiagram. An edge is a direct connection between 
     * two source ports and an edge node. <br>
     * It differs from a normal MetaEdge because it has two or more source ports.
     * @param userObject is the description of the AM constraint
     * @param sourcePorts are the source ports of this edge
     * @param targetNode is the corresponding node for the edge
     * @param enabled indicates if the edge is enabled
     * @param lineColor indicates the line color for this edge
     * @param lineWidth indicates the line width for this edge
     */
    @SuppressWarnings("unchecked")
    protected UniqueEdge(Constraint userObject, List<Port> sourcePorts, InternalEdgeNode targetNode, boolean enabled, Color lineColor,
            int lineWidth) {
        // Unique edges are always inside the table and have no arrow.
        super(userObject, lineColor, lineWidth, enabled, true, false);
        // Only this constructor sets edgeNode; getPort and updateEdge need it.
        this.edgeNode = targetNode;
        Port nodePort = targetNode.getPort();
        // sourcePorts must not be empty, or get(0) throws. The first port also gets its own child
        // below.
        setSource(sourcePorts.get(0));
        // The target must be set before the loop, because createChildEdge copies getTarget() into
        // each child.
        setTarget(nodePort);
        for (int i = 0; i < sourcePorts.size(); i++) {
            createChildEdge(userObject, sourcePorts.get(i), enabled);
        }
    }

    /**
     * Simple single edge.
     * @param userObject is the description of the AM constraint
     * @param enabled indicates if this edge is enabled
     * @param lineColor indicates the line color for this edge
     * @param lineWidth indicates the line width for this edge
     */
    protected UniqueEdge(Constraint userObject, boolean enabled, Color lineColor, int lineWidth) {
        // Creates a child part: edgeNode stays null, so getPort and updateEdge must not be called
        // on it.
        super(userObject, lineColor, lineWidth, enabled, true, false);
    }

    /**
     * Creates a new edge piece.
     * @param userObject is the description of the AM constraint
     * @param enabled indicates if this edge is enabled
     * @return a MetaEdge with the userObject as source and enabled flag
     */
    protected MetaEdge createEdgePart(Constraint userObject, boolean enabled) {
        // Subclasses override this so children share their type, color and width.
        return new UniqueEdge(userObject, enabled, LINE_COLOR, LINE_WIDTH);
    }

    /**
     * Creates a child edge and sets the attributes to this edge.
     * @param userObject is the description of the AM constraint
     * @param sourcePort is the additional source port
     * @param enabled indicates if this edge is enabled
     * @return the created edge for the given source port
     */
    protected MetaEdge createChildEdge(Constraint userObject, Object sourcePort, boolean enabled) {
        // Also called from the constructor, so overrides must not use subclass instance fields.
        MetaEdge addedEdge = createEdgePart(userObject, enabled);
        addedEdge.setSource(sourcePort);
        ((Port) sourcePort).addEdge(addedEdge);
        // Copies the node port as it is now; a later retarget of the parent does not update
        // existing children.
        addedEdge.setTarget(getTarget());
        add(addedEdge);
        return addedEdge;
    }

    /**
     * Updates the edge where added repeatedly an somebody updates the primary edges.<br>
     * The port array represents the new source ports and the edge updates the 
     * visual representation for the row. Its implied, that each row should be represented 
     * by its edge and the edge updates and setups the grid and the hidden edges.
     * @param columnCell is the new first column cell of this row for this edge
     * @param sourcePorts is the List of ports for each column that is part of this constraint
     * @param pm is the map that allows to find the source edge for new edges
     */
    public void updateEdge(ColumnCell columnCell, List<Port> sourcePorts, ParentMap pm) {
        // The source edge should only be updated once, because it represents a row
        if (!sourcePorts.contains(getSource()) && sourcePorts.size() > 0) {
            ((Port) getSource()).removeEdge(this);
            // Topmost table cell changed => the node should be moved 
            // to reconfigure the edge
            edgeNode.setColumnCell(columnCell);
            setSource(sourcePorts.get(0));
        }
        // sourcePorts is consumed: each port a child still uses is removed, and the ports left
        // over become new children. The caller's list is changed.
        List<MetaEdge> toRemove = new ArrayList<MetaEdge>();
        for (int i = 0; i < getChildCount(); i++) {
            // Assumes every child of this edge is a MetaEdge.
            MetaEdge edgePart = (MetaEdge) getChildAt(i);
            // Remove the port, if it still exists
            if (!sourcePorts.remove(edgePart.getSource())) {
                // Remove the edge ...
                toRemove.add(edgePart);
                ((Port) edgePart.getSource()).removeEdge(edgePart);
            }
        }
        // And now, do the removal of the edges without having double for-loops.
        while (toRemove.size() > 0) {
            // Children are removed after the index loop, because removing them inside it would
            // skip the next child.
            remove(toRemove.remove(0));
        }
        // Add new columns to the edge
        for (int i = 0; i < sourcePorts.size(); i++) {
            // New parts take the current enabled flag, so they match the existing ones.
            MetaEdge addedEdge = createChildEdge((Constraint) getUserObject(), sourcePorts.get(i), enabled);
            // The new edge should now be found when adding further columns
            pm.addEntry(addedEdge, this);
        }
    }

    /**
     * Add the collapsed table cell to this edge.
     * @param columnCell is the new column cell for this edge.
     * @param pm is the map that allows to find the source edge for new edges
     */
    @Override
    public void addColumn(ColumnCell columnCell, ParentMap pm) {
        // Unique edges always attach to the column's right port.
        Port colPort = columnCell.getPort(ColumnCell.RIGHT_PORT, pm);
        // Add new column to the edge
        MetaEdge addedEdge = createChildEdge((Constraint) getUserObject(), colPort, enabled);
        // The new edge should now be found when adding further columns
        pm.addEntry(addedEdge, this);
    }

    /**
     * Return the port, for which this edge was created.
     * @return the port, for which this edge was created
     */
    public Port getPort() {
        return edgeNode.getPort();
    }

    /**
     * Returns the horizontal offset for this edge with respect to the column cell side.
     * @return
     */
    @Override
    public int getHorizontalSourceOffset() {
        // Returns 15. A referential edge inside a table adds this value: 10 + 15 + 1 = 26.
        return HORIZONTAL_OFFSET;
    }

    /**
     * Returns the horizontal offset for this edge with respect to the column cell side.
     * @return
     */
    @Override
    public int getHorizontalTargetOffset() {
        // A target offset of 0 ends the edge right at the node.
        return 0;
    }

    /**
     * Returns the source ports depending on the list of source column cells.<br>
     * If only one column is found, the unique key edges are connected with the column 
     * by its upper and lower right ports.
     * @param sourceColumnCells are the column cells that should be connected by the edge parts
     * @param pm is the parentmap, used to get the CellViews for the given cells
     * @return the list of source ports for the given column cells
     */
    @SuppressWarnings("unchecked")
    public static List<Port> getSourcePorts(List<ColumnCell> sourceColumnCells, ParentMap pm) {
        List<Port> sourcePorts = new ArrayList<Port>();
        // Reconnect this edge according to the ports
        if (sourceColumnCells.size() == 1) {
            // A single column yields two ports, upper right and lower right, so the edge still
            // draws two parts. Three columns give three right ports, and an empty list gives no
            // ports.
            ColumnCell columnCell = sourceColumnCells.get(0);
            // Top down:
            sourcePorts.add(columnCell.getPort(ColumnCell.UPPER_RIGHT_PORT, pm));
            sourcePorts.add(columnCell.getPort(ColumnCell.LOWER_RIGHT_PORT, pm));
        } else {
            for (ColumnCell columnCell : sourceColumnCells) {
                sourcePorts.add(columnCell.getPort(ColumnCell.RIGHT_PORT, pm));
            }
        }
        return sourcePorts;
    }
}
