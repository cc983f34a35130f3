/*
 * Routes diagram edges as right-angled lines. It takes the source and target locations and shifts
 * each horizontally by the edge's offsets. From them it builds four points: a vertical jog at
 * mid-X when the target lies to the right, otherwise a horizontal jog at mid-Y.
 */
package com.vallaza.metastudio.gui.diagram.graph;

import java.awt.Point;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import org.jgraph.graph.CellView;
import org.jgraph.graph.DefaultEdge;
import org.jgraph.graph.EdgeView;
import org.jgraph.graph.GraphLayoutCache;
import org.jgraph.graph.PortView;

public class EdgeRouting extends DefaultEdge.DefaultRouting {
	private static final long serialVersionUID = 1L;

	protected List<Object> routeEdge(GraphLayoutCache cache, EdgeView edge) {
		
		// Create routed Points list
		List<Object> newPoints = new ArrayList<Object>();
		int n = edge.getPointCount();

		// Set first point
		Point2D from = edge.getPoint(0);
	
		newPoints.add(from);
		
		if (edge.getSource() instanceof PortView) {
			// A port source replaces the first point with the port view itself, so the path stays
			// attached to the port.
			newPoints.set(0, edge.getSource());
			from = ((PortView) edge.getSource()).getLocation();
		} else if (edge.getSource() != null) {
			Rectangle2D b = edge.getSource().getBounds();
			from = edge.getAttributes().createPoint(
					b.getCenterX(), b.getCenterY());
		}
	
		// Set last point
		Point2D to = edge.getPoint(n - 1);
		CellView target = edge.getTarget();
		
		if (target instanceof PortView) {
			to = ((PortView) target).getLocation();
		} else if (target != null) {
			Rectangle2D b = target.getBounds();
			to = edge.getAttributes().createPoint(
					b.getCenterX(), b.getCenterY());
		}
		
		if (from != null && to != null) {
			Point2D[] routed = new Point2D[4];
			
			// Every edge routed here must have a MetaEdge cell.
			MetaEdge tableEdge = (MetaEdge)edge.getCell();
			int fromOffset = tableEdge.getHorizontalSourceOffset();
			int toOffset = tableEdge.getHorizontalTargetOffset();
			
			Point2D fromNew = new Point((int)from.getX() + fromOffset, (int)from.getY());
			Point2D toNew = new Point((int)to.getX() + toOffset, (int)to.getY());
			
			double dx = fromNew.getX()-toNew.getX();
			
			double x2 = fromNew.getX()+(toNew.getX()-fromNew.getX())/2;
			double y2 = fromNew.getY()+(toNew.getY()-fromNew.getY())/2;
			
			routed[0] = edge.getAttributes().createPoint(fromNew.getX(), fromNew.getY());
			
			// Example: from (100,50) to (300,150), dx is -200, giving (100,50), (200,50),
			// (200,150), (300,150). From (300,50) to (100,150), dx is 200, giving (300,50),
			// (300,100), (100,100), (100,150).
			if (dx < 0) {
				routed[1] = edge.getAttributes().createPoint(x2, fromNew.getY());
				routed[2] = edge.getAttributes().createPoint(x2, toNew.getY());
			} else {
				routed[1] = edge.getAttributes().createPoint(fromNew.getX(), y2);
				routed[2] = edge.getAttributes().createPoint(toNew.getX(), y2);				
			}
			
			routed[3] = edge.getAttributes().createPoint(toNew.getX(), toNew.getY());
			
			for (int i = 0; i < routed.length; i++)	{
				newPoints.add(routed[i]);
			}

			// Ending on the target view keeps the endpoint on the target; otherwise the raw last
			// point is used.
			if (target != null) {
				newPoints.add(target);
			} else {
				newPoints.add(to);
			}

			return newPoints;
		}
		
		// Returned when either end has no location.
		return null;
	}
}
