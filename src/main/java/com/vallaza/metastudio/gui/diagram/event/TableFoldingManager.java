/*
 * Mouse listener that cycles tables in a MetaDiagram through expanded, partial and collapsed
 * states. A release on a table's folding handle advances that one table. setNextState advances all
 * root tables from the shared globalState. Each change lays out the visible column cells and their
 * edge nodes under the table, toggles visibility in the layout cache, stores the state in the
 * cell's attributes and refreshes the view.
 */
package com.vallaza.metastudio.gui.diagram.event;

import com.vallaza.metastudio.gui.diagram.MetaDiagram;
import com.vallaza.metastudio.gui.diagram.graph.ColumnCell;
import com.vallaza.metastudio.gui.diagram.graph.InternalEdgeNode;
import com.vallaza.metastudio.gui.diagram.graph.MetaConstants;
import com.vallaza.metastudio.gui.diagram.graph.TableCell;
import com.vallaza.metastudio.gui.diagram.graph.TableRenderer;
import com.vallaza.metastudio.gui.diagram.graph.TableView;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import javax.swing.event.MouseInputAdapter;

import org.jgraph.JGraph;
import org.jgraph.graph.AttributeMap;
import org.jgraph.graph.CellView;
import org.jgraph.graph.DefaultGraphModel;
import org.jgraph.graph.GraphConstants;

public class TableFoldingManager extends MouseInputAdapter {

	/**
	 * Last state applied to all tables at once; per-table clicks do not change it.
	 */
	private int globalState = MetaConstants.STATE_EXPANDED;
	
	public void mouseReleased(MouseEvent e)	{
		if (e.getSource() instanceof MetaDiagram) {
			MetaDiagram graph = (MetaDiagram)e.getSource();
	    	// Null unless the release point lies on a table renderer's folding handle.
	    	TableView view = getGroupByFoldingHandle(graph, e.getPoint());

			if (view != null && view.getCell() instanceof TableCell) {
				TableCell tableCell = (TableCell)view.getCell();
				
				int state = view.getNextState();
				setState(state,tableCell,view,graph);
			}
	        // Consumed for any release on a MetaDiagram, even one that hit no handle.
	        e.consume();
		}
	}
	
	public void setNextState(MetaDiagram graph) {
		// Cycles 0 to 1 to 2 and back to 0: expanded to partial, partial to collapsed, collapsed
		// to expanded.
		int nextState = globalState == MetaConstants.STATE_COLLAPSED ? MetaConstants.STATE_EXPANDED : globalState+1;
		setState(nextState,graph);
	}
	
	public void setState(int state, MetaDiagram graph) {
		// Only root cells are visited, and the model must be a DefaultGraphModel for this cast.
		List roots = ((DefaultGraphModel)graph.getModel()).getRoots();
		
        for (int i = 0; i < roots.size(); i++)
        {
        	if (roots.get(i) instanceof TableCell) {
        		TableCell cell = (TableCell)roots.get(i);
        		TableView view = (TableView)graph.getGraphLayoutCache().getMapping(cell,false);
        		setState(state,cell,view,graph);
        	}
        }
        // Recorded only after every table has been updated.
        this.globalState = state;
	}
	
	public void setState(int state,
						 TableCell tableCell,
						 TableView tableView,
						 MetaDiagram graph) {
        // Expanded: every column is stacked in order, then shown together with the table's edge
        // nodes.
        if (state == MetaConstants.STATE_EXPANDED) {
			List showColumns = tableCell.getColumnCells();

			setColumnBounds(showColumns, tableView);
			showColumns.addAll(tableCell.getEdgeNodes());
			
			graph.getGraphLayoutCache().setVisible(showColumns.toArray(), true);
        } else if (state == MetaConstants.STATE_PARTIAL) {
			// Partial: only columns with at least one edge stay visible. The partial height is
			// computed from their count, and the width comes from the expanded dimension.
			List showColumns = new ArrayList();
			List hideColumns = new ArrayList();
			
			getColumnsWithOutEdges(tableCell,showColumns,hideColumns);

			setColumnBounds(showColumns, tableView);
			tableCell.setPartialDimension(new Dimension(tableCell.getExpandedDimension().width,TableView.getTableHeight(showColumns.size())));
			showColumns.addAll(tableCell.getEdgeNodes());
			
			graph.getGraphLayoutCache().setVisible(showColumns.toArray(), hideColumns.toArray());
		} else if (state == MetaConstants.STATE_COLLAPSED) {
			// Collapsed leaves column bounds alone and lets the layout cache collapse the table.
			graph.getGraphLayoutCache().collapse(new Object[] {tableCell});
        }

        // The new state is written into the cell's attributes so it can later be read back with
        // MetaConstants.getExpandState.
        AttributeMap attrs = new AttributeMap();
		MetaConstants.setExpandState(attrs, state);
		graph.getGraphLayoutCache().editCell(tableCell, attrs);
		
		tableView.update(graph.getGraphLayoutCache());
	}
	
	/**
	 * Splits the table's ColumnCell children into those with an edge on any port and the rest;
	 * children of other types are ignored.
	 */
	private void getColumnsWithOutEdges(TableCell tableCell, List relatedColumns, List unrelatedColumns) {
		List children = tableCell.getChildren();
		for (int i = 0 ; i < children.size() ; i++) {
			if (children.get(i) instanceof ColumnCell) {
				ColumnCell column = (ColumnCell)children.get(i);
				
				if (column.hasEdges()) {
					relatedColumns.add(column);
				} else {
					unrelatedColumns.add(column);
				}
			}
		}
	}
	
	/**
	 * Column i gets the Y offset TableView.getColumnOffsetY(i), so columns stack in list order
	 * with no gaps for hidden ones. X comes from each column's own offsetX; both are added to the
	 * table's origin.
	 */
	private void setColumnBounds(List columnCells, TableView view) {
        Rectangle2D tableBounds = view.getBounds();
        
        for (int i = 0 ; i < columnCells.size() ; i++) {
            ColumnCell column = (ColumnCell)columnCells.get(i);
			column.offsetY = TableView.getColumnOffsetY(i);
			Rectangle2D columnBounds = GraphConstants.getBounds(column.getAttributes());
            columnBounds.setFrame(tableBounds.getX()+column.offsetX, tableBounds.getY()+column.offsetY, columnBounds.getWidth(),columnBounds.getHeight());

			for (int j = 0 ; j < column.getEdgeNodes().size() ; j ++) {
				InternalEdgeNode edgeNode = column.getEdgeNodes().get(j);
				Rectangle2D edgeNodeBounds = GraphConstants.getBounds(edgeNode.getAttributes());
				// An edge node keeps its own X offset but takes its column's Y offset, so it sits
				// on that column's row.
				edgeNodeBounds.setFrame(tableBounds.getX()+edgeNode.offsetX, tableBounds.getY()+column.offsetY, edgeNodeBounds.getWidth(),edgeNodeBounds.getHeight());
			}
        }
	}
	
	/**
	 * Converts the screen point to graph coordinates and scans the cell views whose bounds contain
	 * it. Each hit is converted to a point relative to the view, and its renderer is asked whether
	 * that point is on the folding handle. The first match in view-array order is returned.
	 */
	public static TableView getGroupByFoldingHandle(JGraph graph, Point2D point) {
    	point = graph.fromScreen((Point2D)point.clone());
	    CellView[] views = graph.getGraphLayoutCache().getCellViews();
	    for (int i = 0; i < views.length; i++) {
	        if (views[i].getBounds().contains(point.getX(), point.getY())) {
				Rectangle2D viewBounds = views[i].getBounds();
				// Example: point (130.7, 85) in a view at (100, 60) gives (30, 25), with fractions
				// truncated.
				Point2D containerPoint = new Point((int)(point.getX() - viewBounds.getX()),(int)(point.getY() - viewBounds.getY()));
				Component renderer = views[i].getRendererComponent(graph, false, false, false);
		    	if (renderer instanceof TableRenderer) {
			        TableRenderer group = (TableRenderer)renderer;
					if (group.isFoldingHit(containerPoint)) {
					    return (TableView)views[i];
					}
		    	}
			}
		}
		return null;
	}
	
    /**
     * Returns the version of this class
     */
	public static String getVersion() throws Exception {
		return "21";
	}
}
