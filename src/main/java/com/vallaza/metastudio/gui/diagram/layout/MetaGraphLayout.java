package com.vallaza.metastudio.gui.diagram.layout;

import com.vallaza.metastudio.gui.diagram.MetaDiagram;
import com.jgraph.layout.JGraphFacade;
import com.jgraph.layout.hierarchical.JGraphHierarchicalLayout;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Hashtable;
import java.util.Map;

import javax.swing.SwingConstants;

import org.jgraph.graph.GraphConstants;

/**
 * This class applies a hierarchical graph layout to a diagram.
 *
 */
public class MetaGraphLayout {
	
	private MetaDiagram graph;
	
	protected boolean layoutIgnoreGrid = true;
	protected boolean layoutFlushOrigin = true;
	protected boolean layoutMoveSelection = true;
	protected boolean morphing = false;

	// Lazy initialized singleton instance object.
	private static MetaGraphLayout instance = null;

	/**
	 * Returns an instance of MetaGraphLayout
	 * 
	 */
	public static MetaGraphLayout getInstance() {
		if (instance == null) {
			synchronized (MetaGraphLayout.class) {
				if (instance == null) {
					instance = new MetaGraphLayout();
				}
			}
		}
		return instance;
	}

	/**
	 * Create and apply graph layout
	 * 
	 * @param graph
	 * @param layout
	 * @param hasEdges
	 */
	public void createGraphLayout(MetaDiagram graph, JGraphHierarchicalLayout layout, boolean hasEdges) {
		// With no roots there is nothing to lay out, and the diagram is left as it is.
		if (graph.getRoots() == null || graph.getRoots().length == 0)
			return;
		
		graph.getGraphLayoutCache().setHidesExistingConnections(false);
		// Kept because processResult reads this.graph after the layout has run.
		this.graph = graph;
		
		// Diagrams with edges flow horizontally, while diagrams without edges are stacked from the
		// top.
		if (hasEdges)
			layout.setOrientation(SwingConstants.WEST);
		else
			layout.setOrientation(SwingConstants.NORTH);
		
		layout.setInterHierarchySpacing(20.0);
		
		// Passing null roots lets the facade work out its own roots from the graph.
		MetaFacade facade = new MetaFacade(graph, null);
		// Apply the layout to the graph
		Map nested = null;

		layout.run(facade);
		
		processResult(facade, nested);
	}
	
	/**
	 * After running the algorithm, applies the result to the graph
	 * based on the layout settings.
	 * 
	 * @param facade
	 * @param nestedMap
	 */
	protected void processResult(JGraphFacade facade, Map nestedMap) {
		
		// Flush the layout to the top-left corner of the table cells.
		Point2D origin = null;
		if (layoutFlushOrigin && nestedMap == null) {
			// The top-left of the current table-cell bounds, so the laid-out diagram keeps its
			// existing corner.
			Rectangle2D bounds = graph.getCellBounds(graph.getTableCells());
			origin = new Point2D.Double(bounds.getX(), bounds.getY());
		}
		else if (layoutFlushOrigin)
			origin = null;

		Map layoutResult = facade.createNestedMap(layoutIgnoreGrid, origin);

		// This reads as (!flush && !moveSelection) || nestedMap == null. The else branch is only
		// reached with a non-null nestedMap, so the Hashtable copy never receives null.
		if (!layoutFlushOrigin && !layoutMoveSelection || nestedMap == null)
			layoutResult = GraphConstants.merge(nestedMap, layoutResult);
		else
			layoutResult = GraphConstants.merge(layoutResult, new Hashtable(nestedMap));

		graph.getGraphLayoutCache().edit(layoutResult, null, null, null);
	}

	/**
	 * Executes the layout by delegating to a hierarchical layout.
	 * 
	 * @param facade
	 */
	public void run(JGraphFacade facade) {
		new JGraphHierarchicalLayout().run(facade);
	}
}
