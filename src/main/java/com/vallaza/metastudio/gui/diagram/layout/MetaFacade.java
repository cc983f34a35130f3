/*
 * Adapts a JGraph diagram for a layout run so that only table cells act as vertices, with each
 * column cell standing in for its parent table. Each override checks the same condition: a layout
 * cache exists, it is partial, and edgePromotion is on. When that holds, a cell is treated as a
 * group made of itself plus its children that are neither edges nor ports. Edges and neighbours
 * are collected across the whole group, and any column found at the far end is replaced by its
 * parent. setLocation moves a table, and setChildLocations then repositions its visible columns
 * and their edge nodes from their stored offsets.
 */
package com.vallaza.metastudio.gui.diagram.layout;

import com.vallaza.metastudio.gui.diagram.graph.ColumnCell;
import com.vallaza.metastudio.gui.diagram.graph.InternalEdgeNode;
import com.vallaza.metastudio.gui.diagram.graph.TableCell;
import com.jgraph.layout.JGraphFacade;

import java.awt.geom.Rectangle2D;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.jgraph.JGraph;
import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.DefaultGraphModel;
import org.jgraph.graph.GraphLayoutCache;
import org.jgraph.graph.GraphModel;

//
// This class adapts a JGraph instance for the layout, promoting
// column cells to their table cells.
//
public class MetaFacade extends JGraphFacade {

	public MetaFacade(JGraph graph, Object[] roots) {
		super(graph, roots, true, true, false, true);
		// Turns on the edgePromotion field that every override below checks before it maps column
		// cells onto their tables.
		setEdgePromotion(true);
	}

	public List getNeighbours(Object cell, Set exclude, boolean ordered) {
		GraphLayoutCache cache = graph.getGraphLayoutCache();
		GraphModel model = graph.getModel();

		LinkedList neighbours = new LinkedList();

		if (cache != null && cache.isPartial() && edgePromotion) {
			
			// Create Cell Set
			// this cell, plus any columns
			int childCount = model.getChildCount(cell);
			// The group holds the cell plus each child that is neither an edge nor a port. For a
			// table these children are its columns. A cell with no such children yields a group of
			// one.
			Set cells = new HashSet();
			cells.add(cell);
			Object childCell;
			for (int i = 0; i < childCount; i++) {
				childCell = model.getChild(cell, i);
				if (!model.isEdge(childCell) && !model.isPort(childCell))
					cells.add(childCell);
			}
			
			// get connected cells
			Object currentCell;
			Object otherCell;
			Set connectedCellsPromoted = new HashSet();
			Iterator iter = cells.iterator();
			while (iter.hasNext()) {
				currentCell = iter.next();
				// This passes false as the last argument rather than the facade's
				// ignoresHiddenCells, so the promoted path does not forward that flag.
				List connectedCells = graph.getGraphLayoutCache().getNeighbours(currentCell, exclude, directed, false);
				Iterator iterCon = connectedCells.iterator();
				while (iterCon.hasNext()) {
					otherCell = iterCon.next();
					// Neighbours inside the group are dropped, so links between a table and its
					// own columns never appear. The set removes duplicates. For example, if table
					// T's columns A and B both link to columns of table U, the result is just [U].
					if (!cells.contains(otherCell)) {
						if (otherCell instanceof ColumnCell)
							connectedCellsPromoted.add(model.getParent(otherCell));
						else
							connectedCellsPromoted.add(otherCell);
					}
				}
			}
			
			// Add to the return list
			neighbours.addAll(connectedCellsPromoted);
			
		} else {
			List connectedCells = graph.getGraphLayoutCache().getNeighbours(cell, exclude, directed, this.ignoresHiddenCells);
			neighbours.addAll(connectedCells);
		}

		// The order of the promoted result comes from a HashSet and is unspecified. It is fixed
		// only when ordered is true and a comparator is set.
		if (ordered && order != null)
			Collections.sort(neighbours, order);

		return neighbours;
	}

	public Object getSource(Object edge) {
		GraphLayoutCache cache = graph.getGraphLayoutCache();
		GraphModel model = graph.getModel();

		if (cache != null && cache.isPartial() && edgePromotion) {
			Object cell = DefaultGraphModel.getSourceVertex(model, edge);
			// An edge attached to a column reports the column's table as its source, matching the
			// vertices the layout sees through isVertex.
			if (cell instanceof ColumnCell)
				return model.getParent(cell);
			else
				return cell;
		} else
			return DefaultGraphModel.getSourceVertex(model, edge);
	}

	public Object getTarget(Object edge) {
		GraphLayoutCache cache = graph.getGraphLayoutCache();
		GraphModel model = graph.getModel();

		if (cache != null && cache.isPartial() && edgePromotion) {
			Object cell = DefaultGraphModel.getTargetVertex(model, edge);
			// Same promotion as getSource, applied to the target end.
			if (cell instanceof ColumnCell)
				return model.getParent(cell);
			else
				return cell;
		} else
			return DefaultGraphModel.getTargetVertex(model, edge);
	}

	public List getIncomingEdges(Object cell, Set exclude, boolean visibleCells, boolean selfLoops) {
		GraphLayoutCache cache = graph.getGraphLayoutCache();
		GraphModel model = graph.getModel();

		LinkedList incomingEdges = new LinkedList();

		// In this branch the list holds the promoted source cells of incoming edges rather than
		// the edge objects themselves. Self-loops inside the group are excluded by the contains
		// check.
		if (cache != null && cache.isPartial() && edgePromotion) {
			
			// Create Cell Set
			// this cell, plus any columns
			int childCount = model.getChildCount(cell);
			Set cells = new HashSet();
			cells.add(cell);
			Object childCell;
			for (int i = 0; i < childCount; i++) {
				childCell = model.getChild(cell, i);
				if (!model.isEdge(childCell) && !model.isPort(childCell))
					cells.add(childCell);
			}
			
			// get connected cells
			Object currentCell;
			Object otherEdge;
			Object otherPort;
			Object otherCell;
			Set connectedCellsPromoted = new HashSet();
			Iterator iter = cells.iterator();
			while (iter.hasNext()) {
				currentCell = iter.next();
				// The caller's visibleCells and selfLoops flags are not forwarded here; false is
				// passed for both.
				List connectedCells = cache.getIncomingEdges(currentCell, exclude, false, false);
				Iterator iterCon = connectedCells.iterator();
				while (iterCon.hasNext()) {
					otherEdge = iterCon.next();
					otherPort = model.getSource(otherEdge);
					otherCell = null;
					// An edge's source may be a port or the cell itself. A port is resolved to the
					// cell that owns it.
					if (model.isPort(otherPort))
						otherCell = model.getParent(otherPort);
					else
						otherCell = otherPort;
					
					if (!cells.contains(otherCell)) {
						if (otherCell instanceof ColumnCell)
							connectedCellsPromoted.add(model.getParent(otherCell));
						else
							connectedCellsPromoted.add(otherCell);
					}
				}
			}
			
			// Add to the return list
			incomingEdges.addAll(connectedCellsPromoted);
			
		} else {
			List connectedCells = graph.getGraphLayoutCache().getIncomingEdges(cell, exclude, visibleCells, selfLoops);
			incomingEdges.addAll(connectedCells);
		}

		return incomingEdges;
	}

	public Object[] getEdgesBetween(Object cell1, Object cell2, boolean directed) {
		// With no graph there is nothing to search, so null is returned instead of an array.
		if (graph == null)
			return null;
		GraphLayoutCache cache = graph.getGraphLayoutCache();
		GraphModel model = graph.getModel();

		if (cache != null && cache.isPartial() && edgePromotion) {
			int childCount = model.getChildCount(cell1);
			Set cells1 = new HashSet();
			cells1.add(cell1);
			Object childCell;
			for (int i = 0; i < childCount; i++) {
				childCell = model.getChild(cell1, i);
				if (!model.isEdge(childCell) && !model.isPort(childCell))
					cells1.add(childCell);
			}
			
			int childCount2 = model.getChildCount(cell2);
			Set cells2 = new HashSet();
			cells2.add(cell2);
			Object childCell2;
			for (int i = 0; i < childCount2; i++) {
				childCell2 = model.getChild(cell2, i);
				if (!model.isEdge(childCell2) && !model.isPort(childCell2))
					cells2.add(childCell2);
			}
			
			// A size of 1 means neither cell has non-edge, non-port children, so a single direct
			// lookup is enough.
			if (cells1.size() == 1 && cells2.size() == 1)
				return DefaultGraphModel.getEdgesBetween(graph.getModel(), cell1, cell2, directed);
			
			// Create Edge Set
			Object[] edgesBetween = null;
			Object edges[];
			
			Iterator iter1 = cells1.iterator();
			Object tempCell1;
			while (iter1.hasNext()) {
				tempCell1 = iter1.next();
				
				Iterator iter2 = cells2.iterator();
				Object tempCell2;
				while (iter2.hasNext()) {
					tempCell2 = iter2.next();
					
					// Every pair across the two groups is queried. For {T, A} against {U, X} that
					// makes four lookups, and an A–X edge counts as an edge between T and U.
					edges = DefaultGraphModel.getEdgesBetween(model, tempCell1, tempCell2, directed);
					if (edges.length > 0) {
						if (edgesBetween == null) {
							edgesBetween = edges;
						} else {
							Object[] newArray = new Object[edges.length + edgesBetween.length];
							System.arraycopy(edgesBetween, 0, newArray, 0, edgesBetween.length);
							System.arraycopy(edges, 0, newArray, edgesBetween.length, edges.length);
							edgesBetween = newArray;
						}
					}
				}
			}
			
			// This stays null when no pair has any edges, so this branch returns null rather than
			// an empty array.
			return edgesBetween;
			
		} else
			return DefaultGraphModel.getEdgesBetween(model, cell1, cell2, directed);
	}
	
	public boolean isVertex(Object cell) {
		// only TableCells are laid out as vertices by the graph layout
		if (cell instanceof TableCell)
			return true;
		else
			return false;
	}

	public void setLocation(Object cell, double x, double y) {
		// Columns and internal edge nodes are never placed on their own. They follow their table
		// through setChildLocations.
		if (cell instanceof ColumnCell || cell instanceof InternalEdgeNode)
			return;
		
		Rectangle2D rect = getBounds(cell);
		// The frame keeps its size and changes only its origin. The children are then placed from
		// the same x and y.
		if (isMoveable(cell) && rect != null) {
			rect.setFrame(x, y, rect.getWidth(), rect.getHeight());
			setChildLocations(cell, x, y);
		}
		// If there is no bounds for the cell then the cell has not
		// yet been given an initial location; it gets empty bounds
		// at the given location.
		if (rect == null) {
			rect = new Rectangle2D.Double(x, y, 0, 0);
			setBounds(cell, rect);
		}
	}
	
	/**
	 * Sets the locations of the visible column cells and their edge nodes
	 * relative to the given position.
	 * 
	 * @param cell
	 */
	public void setChildLocations(Object cell, double x, double y) {
		List childList = ((DefaultGraphCell)cell).getChildren();
		Iterator iter = childList.iterator();
		DefaultGraphCell childCell;
		ColumnCell colCell;
		Rectangle2D rect;
		for ( ; iter.hasNext(); ) {
			childCell = (DefaultGraphCell) iter.next();
			if (childCell instanceof ColumnCell) {
				colCell = (ColumnCell)childCell;
				if (graph.getGraphLayoutCache().isVisible(childCell)) {
					rect = getBounds(childCell);
					if (rect!=null) {
						// Columns sit at fixed offsets from the table origin. At x=100, y=50, a
						// column with offset (0,40) moves to (100,90).
						rect.setFrame(x + colCell.offsetX, y + colCell.offsetY, rect.getWidth(), rect.getHeight());
					}
					InternalEdgeNode edgeNode;
					Rectangle2D rect2;
					for (int j = 0; j < colCell.getEdgeNodes().size(); j++) {
						edgeNode = colCell.getEdgeNodes().get(j);
						rect2 = getBounds(edgeNode);
						if (rect2!=null) {
							// Edge nodes use their own offsetX but their column's offsetY, which
							// keeps them on the column's row. With offsetX 180 in the example
							// above, the node lands at (280,90).
							rect2.setFrame(x + edgeNode.offsetX, y + colCell.offsetY, rect2.getWidth(), rect2.getHeight());
						}
					}
				}
			}
		}
	}
	
}
