package com.vallaza.metastudio.gui.diagram.graph;

import com.vallaza.metastudio.gui.util.ImageLoader;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.geom.Point2D;

import org.jgraph.JGraph;
import org.jgraph.graph.CellView;
import org.jgraph.graph.VertexRenderer;

/**
 * Renderer for table views. Draws the shade image at the folding 
 * handle of table cells.
 */
public class TableRenderer extends VertexRenderer {
    private static final long serialVersionUID = 1L;

    /**
     * The width of the collapse/expand button.
     */
    public static final int ICON_WIDTH = 11;

    /**
     * The height of the collapse/expand button.
     */
    private static final int ICON_HEIGHT = 11;

    /**
     * The folder for button images.
     */
    private static final String ICON_FOLDER = "icons";

    /**
     * The shade image for table cells.
     */
    private static final String ICON_SHADE = "table-shade-idle.gif";

    /**
     * Image for shade
     */
    private static final Image SHADE_IMAGE = ImageLoader.getImage(ICON_FOLDER, ICON_SHADE); 

    /**
     * Rectangular area for the handle to expand/collapse 
     */
    private static Rectangle foldingHandle = new Rectangle(0, 2, ICON_WIDTH, ICON_HEIGHT);

    /**
     * Returns the component used to render the shape.
     */
    @Override
    public Component getRendererComponent(JGraph graph, CellView view, boolean sel, boolean focus, boolean preview) {
        // foldingHandle is static and shared, so each render moves it. isFoldingHit therefore
        // tests against the last rendered table. For a width of 120, x = 120 - 11 - 4 = 105.
        foldingHandle.x = (int) view.getBounds().getWidth() - ICON_WIDTH - 4;
        return super.getRendererComponent(graph, view, sel, focus, preview);
    }

    /**
     * Paint the renderer.
     */
    @Override
    public void paint(Graphics g) {
        super.paint(g);
        // Drawn after super.paint so the image lies on top of the table body.
        g.drawImage(SHADE_IMAGE, foldingHandle.x, foldingHandle.y, null);
    }

    /**
     * Return preferred size of this renderer (if foldable).
     */
    public Dimension getPreferredSize() {
        // Copy, so the dimension stored in the table cell stays unchanged
        Dimension dim = new Dimension(((TableView) view).getDimension());
        // Subtract the insets on both sides
        dim.width -= 8;
        // Requires a dimension for the current expand state; with null, the Dimension copy
        // constructor throws.
        dim.height -= 8;
        return dim;
    }

    /**
     * Returns true if the point is for collapsing or expanding 
     * the table view.
     * @param pt is the point to be tested
     * @return true if the point is for collapsing or expanding 
     * the table view
     */
    public boolean isFoldingHit(Point2D pt) {
        // pt must be relative to the table's top-left corner, because the handle rectangle is
        // computed from the width only.
        return foldingHandle.contains(pt);
    }
}
