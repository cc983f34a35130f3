package com.vallaza.metastudio.gui.diagram.graph;

import com.vallaza.metastudio.gui.diagram.MetaDiagram;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;

import org.jgraph.graph.CellView;
import org.jgraph.graph.CellViewRenderer;
import org.jgraph.graph.VertexView;

/**
 * Representation of a table in a diagram.
 */
public class TableView extends VertexView {
    private static final long serialVersionUID = 1L;

    /**
     * Static vertex renderer. All views share the same renderer.
     */
    public static transient TableRenderer renderer = new TableRenderer();

    /**
     * Preferred height and width for the cells except length.
     */
    public static final int TITLE_HEIGHT = 12;

    /**
     * Inset for text in a table.
     */
    public static final int INSET = 4;

    /**
     * Font used in table cells.
     */
    public static final Font FONT = new Font("Arial", Font.BOLD, 11);

    /**
     * Background color used in table cells.
     */
    public static final Color BACKGROUND_COLOR = new Color(35, 61, 158);

    /**
     * Foreground color.
     */
    public static final Color FOREGROUND_COLOR = Color.WHITE;

    /**
     * Constructs a VertexView corresponding to the 
     * given model object.
     * @param cell the model object, for which the View is needed.
     */
    public TableView(Object cell) {
        super(cell);
    }

    /**
     * Returns the renderer for this table.
     */
    public CellViewRenderer getRenderer() {
        // All table views share one static renderer, which keeps per-render state.
        return renderer;
    }

    /**
     * Returns the expand state for this table view.
     * @return the expand state for this table view
     */
    public int getExpandState() {
        // The cell must be a TableCell.
        return ((TableCell) cell).getExpandState();
    }

    /**
     * Returns the next state after this expand state.
     * @return the next state after this expand state
     */
    public int getNextState() {
        // Cycles 0 → 1 → 2 → 0, that is expanded, partial, collapsed.
        int nextState = getExpandState() + 1;
        if (nextState < 3) {
            return nextState;
        }
        return 0;
    }

    /**
     * Returns the necessary length of this cell with respect 
     * to the font and bounding.
     * @param label
     * @return
     */
    public static int getCellLength(String label) {
        // Set the bounds with respect to the minimum and maximum lengths
        return MetaDiagram.getStringWidth("  " + label, FONT) + 22;
    }

    /**
     * Returns the position of the offset position for a table column
     * with respect to list index 0 as topmost.
     * @param columnIndex
     * @return
     */
    public static int getColumnOffsetY(int columnIndex) {
        // Four insets (16) for the title area, then 12 per row: index 0 → 16, index 2 → 16 + 24 =
        // 40.
        return INSET * 4 + columnIndex * TITLE_HEIGHT;
    }

    /**
     * Returns the total table height with respect to the number 
     * of index entries.
     * @param columnNumber is the number of columns in this table
     * @return the total table height with respect to the number 
     * of index entries
     */
    public static int getTableHeight(int columnNumber) {
        // One inset of bottom padding only when there are columns: 3 columns → 16 + 36 + 4 = 56; 0
        // columns → 16.
        int addSpace = INSET;
        if (columnNumber == 0) {
            addSpace = 0;
        }
        return getColumnOffsetY(columnNumber) + addSpace;
    }

    /**
     * Returns the dimension of this table view for the final expand state. <br>
     * @return the dimension of this table view for the final expand state
     */
    public Dimension getDimension() {
        // Returns null for a state outside 0..2 or for a dimension that was never set.
        Dimension dim = null;
        int state = getExpandState();
        if (state == 0) { // expanded
            dim = ((TableCell) getCell()).getExpandedDimension();
        } else if (state == 1) { // partial
            dim = ((TableCell) getCell()).getPartialDimension();
        } else if (state == 2) { // collapsed
            dim = ((TableCell) getCell()).getCollapsedDimension();
        }
        return dim;
    }

    /**
     * Returns only the column cells for the bounding calculation
     */
    protected boolean includeInGroupBounds(CellView view) {
        // Ports and edge nodes are left out, so only columns shape the table bounds.
        if (view instanceof ColumnView) {
            return true;
        }
        return false;
    }

    /**
     * Updates the group bounds taking the table dimensions into account.
     */
    @Override
    protected void updateGroupBounds() {
        // groupBounds is null when no column view is present. After the fallback, the bounds move
        // up by TITLE_HEIGHT (12) to make room for the title above the first column.
        super.updateGroupBounds();
        // update need the information for no columns!
        if (groupBounds == null) {
            return;
        }
        // Take dimension from group bounds, if dim was not set, yet.
        Dimension dim = getDimension();
        if (dim == null) {
            dim = new Dimension();
            dim.width = (int) groupBounds.getWidth();
            dim.height = (int) groupBounds.getHeight();
        }
        // Update the bounds for this table to the possible space 
        // for all cell collapsed...
        groupBounds.setFrame(groupBounds.getX(), groupBounds.getY() - TITLE_HEIGHT, dim.getWidth(), dim.getHeight());
    }
}
