package com.vallaza.metastudio.gui.diagram.event;

import com.vallaza.metastudio.gui.diagram.MetaDiagram;

import java.awt.Point;
import java.awt.datatransfer.Transferable;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

import org.jgraph.JGraph;
import org.jgraph.graph.AttributeMap;
import org.jgraph.graph.ConnectionSet;
import org.jgraph.graph.DefaultGraphModel;
import org.jgraph.graph.GraphLayoutCache;
import org.jgraph.graph.GraphModel;
import org.jgraph.graph.GraphTransferHandler;
import org.jgraph.graph.GraphTransferable;
import org.jgraph.graph.ParentMap;

/**
 * Extended transfer handler to handle import and export operations for diagrams.
 *
 * @see com.vallaza.metastudio.gui.diagram.MetaDiagram
 */
public class MetaTransferHandler extends GraphTransferHandler {
	private static final long serialVersionUID = 1L;

	private MetaDiagram metaDiagram;
	private boolean     inside;

	/** Creates new instance of MetaTransferHandler for the given diagram. */
	public MetaTransferHandler(MetaDiagram md) {
		super();
		this.metaDiagram = md;
	}

	/** Create a new transferable object, set itself as source and start processing the drag action after that. */
	protected GraphTransferable create(JGraph graph, Object[] cells, Map viewAttributes, Rectangle2D bounds, ConnectionSet cs, ParentMap pm) {
		// inside stays false unless importData runs on this handler before exportDone, meaning the
		// drop landed on a graph.
		inside = false;
		MetaTransferable mt = new MetaTransferable(cells, viewAttributes, bounds, cs, pm);
		// A drag starting at a column that can begin an edge also starts the edge highlight in
		// MetaGraphUI.
		if (mt.isValidEdgeStart()) {
			((MetaGraphUI)metaDiagram.getUI()).processStartDragging(metaDiagram, mt.getEdgeStart());
		}

		return mt;
	}

	@Override
	public boolean importData(javax.swing.JComponent c, Transferable t) {
		inside = true;
		try {
			Object obj = t.getTransferData(GraphTransferable.dataFlavor);

			MetaTransferable gt = (MetaTransferable) obj;

			if (gt.isValidMove() == false) {
				return true;
			}

			if (!(c instanceof JGraph)) {
				return true;
			}

			JGraph graph = (JGraph) c;
			GraphModel model = graph.getModel();
			GraphLayoutCache cache = graph.getGraphLayoutCache();

			if (!t.isDataFlavorSupported(GraphTransferable.dataFlavor) ||
					!graph.isEnabled())
			{
				return true;
			}
			// Get drop location
			Point p = graph.getUI().getInsertionLocation();
			// Get drag cells
			Object[] cells = gt.getCells();
			boolean allInModel = true;

			for (int i = 0; i < cells.length && allInModel; i++) {
				allInModel = allInModel && model.contains(cells[i]);
			}
			// Check if current cells are already moved
			if (in == cells) {
				inCount++;
			}
			else {
				inCount = allInModel ? 1 : 0;
			}
			in = cells; // Save "current" cells
			// If we have drop location and drag source
			// and inside move not completed yet
			if (p != null && in == out &&
					graph.getUI().getHandle() != null) {
				// Toggle Clone Mode
				int mod =
					(graph.getUI().
							getDropAction() == TransferHandler.COPY)
					? InputEvent.CTRL_MASK : 0;
				// Change the source of the event to the component
				// and pass it to the GraphUI
				graph.getUI().
						getHandle().mouseReleased(new MouseEvent(c,
								0, 0, mod,
								p.x, p.y, 1, false));
				return false;
			}

			Rectangle2D bounds = graph.getCellBounds(gt.getCells());
			Map nested = gt.getAttributeMap();

			// Insert or Move
			if (p != null) {
				Point2D insert = graph.fromScreen(graph.snap(new Point(p)));

				// If we have bounds and the map for nested entries
				if (bounds!=null && nested!=null) {
					// Get where the user originally clicked to start the drag,
					// essentially what has changed is the destination.
	                Point offset = ((MetaGraphUI)metaDiagram.getUI()).getMoveOffset();
					double dx = insert.getX() - bounds.getX() - offset.getX();
					double dy = insert.getY() - bounds.getY() - offset.getY();
					AttributeMap.translate(nested.values(), dx, dy);
				}
				cache.edit(nested, null, null, null);
			}

			// Set the selection to the insertion cells
			graph.setSelectionCells(DefaultGraphModel.
					getTopmostCells(model, cells));
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			return true;
		}
	}

	@Override
	protected void exportDone(javax.swing.JComponent c, Transferable data, int action) {
		((MetaGraphUI) metaDiagram.getUI()).processEndDragging(metaDiagram, inside);

		if (!(c instanceof JGraph) || !(data instanceof MetaTransferable)) {
			return;
		}
		JGraph graph = (JGraph) c;

		// Cells are removed only for a valid MOVE that ended inside a graph. Any other outcome
		// applies an empty edit.
		if (action == TransferHandler.MOVE && inside && ((MetaTransferable) data).isValidMove()) {
			Object[] cells = ((MetaTransferable) data).getCells();
			graph.getGraphLayoutCache().remove(cells);
		} else {
			graph.getGraphLayoutCache().edit(new HashMap()); // Cancel Edit (in case something happend)
		}

		graph.getUI().updateHandle(); // Always update the handle
		graph.getUI().setInsertionLocation(null); // Reset DnD Project Par.
	}

	@Override
	public int getSourceActions(javax.swing.JComponent c) {
		// Only moves are offered, never copies or links.
		return (TransferHandler.MOVE);
	}

}
