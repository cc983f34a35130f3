package com.vallaza.metastudio.gui.diagram.graph;

import com.vallaza.metastudio.model.IColumn;
import com.vallaza.metastudio.model.ModelObject;

import java.awt.Color;
import java.util.Hashtable;
import java.util.Map;

import org.jgraph.graph.DefaultEdge;
import org.jgraph.graph.GraphConstants;

/**
 * A Meta Edge.
 */
public abstract class MetaEdge extends DefaultEdge {
    /**
     * Source Line color
     */
    public static final Color LINE_COLOR_SOURCE = Color.YELLOW;

    /**
     * Target Line color
     */
    public static final Color LINE_COLOR_TARGET = Color.GREEN;

    /**
     * Disabled Line color
     */
    public static final Color LINE_COLOR_DISABLED = new Color(178, 178, 178);

    /**
     * Disabled Line width
     */
    public static final int LINE_WIDTH_DISABLED = 1;

    /**
     * Initial horizontal offset for all edges.
     */
    public static final int HORIZONTAL_OFFSET = 20;

    /**
     * Line color of this shape.
     */
    protected Color lineColor;

    /**
     * Line width of this shape.
     */
    protected int lineWidth;

    /**
     * Enabled flag for this shape.
     */
    protected boolean enabled;

    /**
     * Represents an edge in a MetaDiagram. An edge is a direct connection between 
     * two PortView objects. Optionally, edges might have multiple Waypoints which 
     * specify extra points along the path.
     * @param userObject is the description of the AM constraint
     * @param lineColor is the line color of the edge
     * @param lineWidth is the line width of the edge
     * @param enabled indicates if the shape is enabled or not
     * @param inside indicates if the edge is inside a table
     * @param useArrow indicates if an arrow should be added to the line end
     */
    public MetaEdge(ModelObject userObject, Color lineColor, int lineWidth,
    boolean enabled, boolean inside, boolean useArrow) {
        // createEdgeAttributes runs from this constructor before any subclass field is
        // initialized, so an override may rely only on its parameters, never on fields of its own
        // class.
        super(userObject);
        this.enabled = enabled;
        this.lineColor = lineColor;
        this.lineWidth = lineWidth;
        // Add attributes:
        getAttributes().applyMap(createEdgeAttributes(lineColor, lineWidth, enabled, useArrow));
    }

    /**
     * Returns the horizontal offsets with respect to the column cell side.
     * @return
     */
    public int getHorizontalSourceOffset() {
        // Subclasses override this to move their edges; getHorizontalTargetOffset follows it
        // unless it is overridden as well.
        return HORIZONTAL_OFFSET;
    }

    /**
     * Returns the horizontal offset for this edge with respect to the column cell side.
     * @return
     */
    public int getHorizontalTargetOffset() {
        // The target mirrors the source, so overriding only the source offset moves both ends. For
        // example, PrimaryEdge gives 10 on both sides unless a parent class overrides the target.
        return getHorizontalSourceOffset();
    }

    /**
     * The attribute list for all Edges, that should be added, after edge creation.
     * @param lineColor is the default Color of the line
     * @param lineWidth is the default line width
     * @param enabled indicates if the edge is enabled or not
     * @param useArrow indicates if an arrow should be added to the line end
     * @return the Map with edge attributes
     */
    protected Map createEdgeAttributes(Color lineColor, int lineWidth, boolean enabled, boolean useArrow) {
        // Hashtable rejects null values, so an enabled edge needs a non-null lineColor here.
        Map map = new Hashtable();
        // Some default Attributes
        GraphConstants.setEditable(map, false);
        GraphConstants.setDisconnectable(map, false);
        if (useArrow) {
            GraphConstants.setEndFill(map, true); // the end is filled
            GraphConstants.setLineEnd(map, 2);
        }
        // A disabled edge draws grey at width 1, but the fields keep the enabled color and width
        // so re-enabling restores them.
        GraphConstants.setLineColor(map, enabled ? lineColor : LINE_COLOR_DISABLED);
        GraphConstants.setLineWidth(map, enabled ? lineWidth : LINE_WIDTH_DISABLED);
        GraphConstants.setRouting(map, new EdgeRouting());
        GraphConstants.setBendable(map, false); // not bendable
        return map;
    }

    /**
     * Updates the color and width of this edge, if the enabled flag changes.
     * @param enabled represents the enabled state for this edge
     * @return the applied attribute map, or null if no update was required
     */
    public Map updateEnabledAttributes(boolean enabled) {
        // Returns null when the state is unchanged, so callers must check before reusing the map.
        if (this.enabled != enabled) {
            this.enabled = enabled;
            Map map = new Hashtable();
            GraphConstants.setLineColor(map, enabled ? lineColor : LINE_COLOR_DISABLED);
            GraphConstants.setLineWidth(map, enabled ? lineWidth : LINE_WIDTH_DISABLED);
            // The same map instance is applied to this edge and its children, then returned to the
            // caller.
            updateEdgeAttributes(map);
            return map;
        }
        return null;
    }

    /**
     * Updates the attributes for this edge and all children.
     * @param map the attribute map, that should be applied
     */
    public void updateEdgeAttributes(Map map) {
        // the parent edge:
        getAttributes().applyMap(map);
        // The edge chunks
        for (int i = 0; i < getChildCount(); i++) {
            // Only direct children are updated; non-edge children such as ports are skipped.
            if (getChildAt(i) instanceof MetaEdge) {
                MetaEdge edgePart = (MetaEdge) getChildAt(i);
                edgePart.getAttributes().applyMap(map);
            }
        }
    }

    /**
     * Checks if the constraint represented by this edge is valid in the given table cell 
     * with respect to the relationship model.
     * @param columnView is the column, that should be tested with respect to the constraint.
     * @return true if the column view can be added to the selection and false if not 
     */
    public boolean isValidAddColumn(ColumnView columnView) {
        // The view's cell must be a ColumnCell whose user object is an IColumn; otherwise the
        // casts throw ClassCastException.
        IColumn column = (IColumn) ((ColumnCell) columnView.getCell()).getUserObject();
        return isValidAddColumn(column);
    }

    /**
     * Returns true, if the given column fulfills the constraint represented by this edge.
     * @param column
     * @return
     */
    public abstract boolean isValidAddColumn(IColumn column);

    /**
     * Returns the line color for this edge.
     * @return
     */
    public Color getLineColor() {
        // Matches what createEdgeAttributes painted: grey while disabled, whatever color is
        // stored.
        return enabled ? lineColor : LINE_COLOR_DISABLED;
    }

    /**
     * Returns an empty text instead of the user object's text.
     */
    @Override
    public String toString() {
        return "";
    }
}
