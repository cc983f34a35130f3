/*
 * Wraps a diagram selection for drag and drop or copy. The cells go to the JGraph transferable,
 * then they are sorted into table and column cells. That sorting decides whether the drag can
 * start an edge or move cells, and it builds a space-separated text of names. getCells exposes
 * only the table cells.
 */
package com.vallaza.metastudio.gui.diagram.event;

import com.vallaza.metastudio.gui.diagram.graph.ColumnCell;
import com.vallaza.metastudio.gui.diagram.graph.TableCell;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Map;

import org.jgraph.graph.ConnectionSet;
import org.jgraph.graph.GraphTransferable;
import org.jgraph.graph.ParentMap;

public class MetaTransferable extends GraphTransferable {
	private static final long serialVersionUID = 1L;

	private String text;
	private Object[] tableCells;
	private boolean isValidEdgeStart = false;
	private ColumnCell edgeStart;
	private boolean isValidMove = true;
	
	public MetaTransferable(Object[] cells,
							Map viewAttributes,
							Rectangle2D bounds,
							ConnectionSet cs,
							ParentMap pm) {
		super(cells, viewAttributes, bounds, cs, pm);
		
		// With null cells, text and tableCells stay null, no edge can start, and a move stays
		// valid.
		if (cells == null) {
			return;
		}
		
		StringBuilder names = new StringBuilder();
		ArrayList<TableCell> tableCells = new ArrayList<TableCell>();
		ArrayList<ColumnCell> columnCells = new ArrayList<ColumnCell>();

		for (int i = 0 ; i < cells.length ; i++) {
			if (cells[i] instanceof ColumnCell) {
				columnCells.add((ColumnCell)cells[i]);
			} else if (cells[i] instanceof TableCell) {
				TableCell tableCell = (TableCell)cells[i];
				tableCells.add(tableCell);
				names.append(" ");
				names.append(tableCell.getUserObject().toString());
			}
		}

		// An edge can start only when exactly one column and no table is selected.
		if (tableCells.size() == 0 && columnCells.size() == 1) {
			edgeStart = columnCells.get(0);
			
			if (edgeStart.isValidEdgeStart()) {
				isValidEdgeStart = true;
			}
		}

		// Check if all the child columns' parent table is in the selection too
		for (ColumnCell columnCell : columnCells) {
			// A column whose parent table is not also selected makes the move invalid, and its
			// name goes into the text.
			if (!tableCells.contains(columnCell.getParent())) {
				names.append(" ");
				names.append(columnCell.getUserObject().toString());
				isValidMove = false;
			}
		}
		
		// Every name was prefixed with a space, so removing the first character leaves, for table
		// Orders plus a lone column id, "Orders id". An empty builder leaves text null, so
		// isPlainSupported returns false.
		if (names.length() > 0) {
			names.deleteCharAt(0);
			text = names.toString();
		} else {
			text = null;
		}
		
		// getCells returns only these table cells, not the full array passed to super.
		this.tableCells = tableCells.toArray();
	}

	public boolean isValidEdgeStart() {
		return isValidEdgeStart;
	}

	public ColumnCell getEdgeStart() {
		return edgeStart;
	}
	
	public boolean isValidMove() {
		return isValidMove;
	}
	
	public Object[] getCells() {
		return tableCells;
	}
	
	public boolean isPlainSupported() {
		return (text != null);
	}
	
	public String getPlainData() {
		return text;
	}
}
