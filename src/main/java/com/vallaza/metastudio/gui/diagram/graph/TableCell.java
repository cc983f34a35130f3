package com.vallaza.metastudio.gui.diagram.graph;

import com.vallaza.metastudio.model.ITable;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.swing.SwingConstants;

import org.jgraph.graph.AttributeMap;
import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.DefaultPort;
import org.jgraph.graph.GraphConstants;
import org.jgraph.graph.Port;

/**
 * Graph Cell for a table.
 */
public class TableCell extends DefaultGraphCell {
    private static final long serialVersionUID = 1L;

    /**
     * The dimensions for all expand states
     */
    private Dimension collapsedDimension, expandedDimension, partialDimension;

    /**
     * Static offsets for the port positions
     */
    private final Point2D leftPortSide = new Point2D.Double(0, 7), rightPortSide = new Point2D.Double(1000, 7);

    /**
     * Cache for the left cell's port
     */
    Port leftPort;

    /**
     * Cache for the right cell's port
     */
    Port rightPort;

    /**
     * Graph cell representing a table and its two ports. 
     * @param userObject is the description of the table
     */
    public TableCell(ITable userObject) {
        super(userObject);
        getAttributes().applyMap(createTableAttributes());
        // Ports must be the first children so that createPorts finds them at index 0 and 1. Column
        // cells added later come after them.
        createPorts();
    }

    /**
     * The attribute list for all TableCells.
     */
    protected Map createTableAttributes() {
        Map map = new Hashtable();
        GraphConstants.setResize(map, true);
        GraphConstants.setAutoSize(map, true);
        GraphConstants.setEditable(map, false);
        GraphConstants.setSelectable(map, true);
        GraphConstants.setSizeable(map, false);
        GraphConstants.setMoveable(map, true);
        GraphConstants.setHorizontalAlignment(map, SwingConstants.LEFT);
        GraphConstants.setVerticalAlignment(map, SwingConstants.TOP);

        // Set font and colors:
        GraphConstants.setFont(map, getFont());
        GraphConstants.setForeground(map, getForegroundColor());
        GraphConstants.setBackground(map, getBackgroundColor());
        GraphConstants.setOpaque(map, true);
        GraphConstants.setGroupOpaque(map, true); // groups are opaque
        GraphConstants.setInset(map, TableView.INSET);
        // ExpandState
        MetaConstants.setExpandState(map, 0);
        return map;
    }

    /**
     * @return the font for this cell
     */
    protected Font getFont() {
        return TableView.FONT;
    }

    /**
     * @return the foreground color for this cell
     */
    protected Color getForegroundColor() {
        return TableView.FOREGROUND_COLOR;
    }

    /**
     * @return the background color for this cell
     */
    protected Color getBackgroundColor() {
        return TableView.BACKGROUND_COLOR;
    }

    /**
     * Creates the left and the right port of this table. 
     */
    protected void createPorts() {
        // Create the ports:
        createPort(leftPortSide);
        // Relies on the cell having no children yet: the left port is child 0 and the right port
        // is child 1.
        leftPort = (Port) getChildAt(0);
        createPort(rightPortSide);
        rightPort = (Port) getChildAt(1);
    }

    /**
     * Creates a port with the given position.
     * @param position is the position of the port, that is added.
     */
    protected void createPort(Point2D position) {
        // Create Port for this cell 
        DefaultPort port = new DefaultPort();
        GraphConstants.setAbsoluteY(port.getAttributes(), true);
        // x is in per-mille of the width, so 0 is the left side and 1000 the right side. AbsoluteY
        // makes y = 7 a pixel offset from the top.
        GraphConstants.setOffset(port.getAttributes(), position);
        add(port);
    }

    /**
     * @return the left port for this table
     */
    public Port getLeftPort() {
        return leftPort;
    }

    /**
     * @return the right port for this table
     */
    public Port getRightPort() {
        return rightPort;
    }

    /**
     * Returns the title for this table.
     * @return the title for this table
     */
    @Override
    public String toString() {
        // The two leading spaces match the padding that TableView.getCellLength measures, so the
        // computed width fits the title.
        return "  " + userObject.toString();
    }

    /**
     * @return the collapsedDimension
     */
    public Dimension getCollapsedDimension() {
        // Stays null until set. TableView.updateGroupBounds then falls back to the children's
        // bounds.
        return collapsedDimension;
    }

    /**
     * @param collapsedDimension the collapsedDimension to set
     */
    public void setCollapsedDimension(Dimension collapsedDimension) {
        this.collapsedDimension = collapsedDimension;
    }

    /**
     * @return the expandedDimension
     */
    public Dimension getExpandedDimension() {
        return expandedDimension;
    }

    /**
     * @param expandedDimension the expandedDimension to set
     */
    public void setExpandedDimension(Dimension expandedDimension) {
        this.expandedDimension = expandedDimension;
    }

    /**
     * @return the partialDimension
     */
    public Dimension getPartialDimension() {
        return partialDimension;
    }

    /**
     * @param partialDimension the partialDimension to set
     */
    public void setPartialDimension(Dimension partialDimension) {
        this.partialDimension = partialDimension;
    }

    /**
     * Returns the ExpandState depending on the 
     * MetaConstants.EXPANDSTATE attribute. 
     */
    public int getExpandState() {
        AttributeMap attrs = getAttributes();
        return MetaConstants.getExpandState(attrs);
    }

    /**
     * Gets a list of column cells, that are contained in this table cell.
     * @return a list of column cells, that are contained in this table cell
     */
    @SuppressWarnings("unchecked")
    public List<ColumnCell> getColumnCells() {
        List<ColumnCell> columns = new ArrayList<ColumnCell>();
        // Only direct children are returned, in child order; ports and edge nodes are filtered
        // out.
        for (Object oChild : getChildren()) {
            if (oChild instanceof ColumnCell) {
                columns.add((ColumnCell) oChild);
            }
        }
        return columns;
    }

    /**
     * Gets a list of internal edge nodes, that are contained in this table cell.
     * @return a list of internal edge nodes, that are contained in this table cell
     */
    @SuppressWarnings("unchecked")
    public List<InternalEdgeNode> getEdgeNodes() {
        List<InternalEdgeNode> edgeNodes = new ArrayList<InternalEdgeNode>();
        for (Object oChild : getChildren()) {
            if (oChild instanceof InternalEdgeNode) {
                edgeNodes.add((InternalEdgeNode) oChild);
            }
        }
        return edgeNodes;
    }
}
