package com.vallaza.metastudio.gui.diagram.event;

import com.vallaza.metastudio.event.EventManager;
import com.vallaza.metastudio.event.ModelChangeEvent;
import com.vallaza.metastudio.event.ModelChangeListener;
import com.vallaza.metastudio.gui.MetaMainFrame;
import com.vallaza.metastudio.gui.diagram.MetaDiagram;
import com.vallaza.metastudio.gui.diagram.graph.ColumnCell;
import com.vallaza.metastudio.gui.diagram.graph.ColumnView;
import com.vallaza.metastudio.gui.diagram.graph.MetaConstants;
import com.vallaza.metastudio.gui.diagram.graph.MetaEdge;
import com.vallaza.metastudio.gui.diagram.graph.ReferentialEdge;
import com.vallaza.metastudio.gui.diagram.graph.TableCell;
import com.vallaza.metastudio.gui.diagram.graph.TableView;
import com.vallaza.metastudio.gui.diagram.graph.UniqueEdge;
import com.vallaza.metastudio.model.IColumn;
import com.vallaza.metastudio.model.ITable;
import com.vallaza.metastudio.model.ModelObject;
import com.vallaza.metastudio.model.am.Constraint;
import com.vallaza.metastudio.model.am.Table;
import com.vallaza.metastudio.model.arc.ArcEntityTable;

import java.awt.Dimension;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.Rectangle2D;
import java.util.List;
import java.util.Map;

import org.jgraph.graph.AttributeMap;
import org.jgraph.graph.CellView;
import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.GraphConstants;
import org.jgraph.graph.ParentMap;
import org.jgraph.graph.Port;

/**
 * Listener used to react to changes in the model that should have an effect on a relative graph.
 */
public class GraphChangeListener implements ModelChangeListener, MouseListener {
	private MetaMainFrame mainFrame;
	private MetaDiagram graph;
	/**
	 * Last cell accepted as selected. Selection reverts to it when pending property edits cannot
	 * be applied.
	 */
	private DefaultGraphCell currentSelection;
	
	/**
	 * Construct registering the <code>graph</code> and <code>mainFrame</code> references.
	 * @param graph graph representation of the data structure
	 * @param mainFrame main frame of the running application
	 */
	public GraphChangeListener(MetaDiagram graph, MetaMainFrame mainFrame) {
		this.graph = graph;
		this.mainFrame = mainFrame;
	}
	
	//mouse listener implementation

	/**
	 * MouseListener method unused
	 * @param event the event to be processed
	 */
	public void mouseClicked(MouseEvent event) {}
	
	/**
	 * MouseListener method unused
	 * @param event the event to be processed
	 */
	public void mouseEntered(MouseEvent event) {}
	
	/**
	 * MouseListener method unused
	 * @param event the event to be processed
	 */
	public void mouseExited(MouseEvent event) {}
	
	/**
	 * MouseListener method unused
	 * @param event the event to be processed
	 */
	public void mousePressed(MouseEvent event) {}

	/**
	 * MouseListener method used to catch display focus changes made
	 * using the graphical interface.
	 * <p>When the current selection in the graphical interface is changed using the mouse, this point
	 * of view changes and all the property editors that were previously displayed must show
	 * their values referred to the selected object. This metod does that invoking an appropriate MetaStudio
	 * events.
	 * <p>Before setting the display focus on the selected objct, existing input changes in the property editors
	 * must be deployed. This checking is done invoking the method <code>applyValuesInView()</code>
	 * of the current tree; if it fails the previous selection is restored.
	 * @param event the event to be processed
	 */
	public void mouseReleased(MouseEvent event) {
		Object[] selObjects = graph.getSelectionCells();
		// Only the last selected cell counts. An empty selection gives null.
		DefaultGraphCell selCell = selObjects == null || selObjects.length == 0
				? null : (DefaultGraphCell)selObjects[selObjects.length - 1];
		// An unchanged selection does nothing, so pending edits are not applied twice.
		if (selCell == currentSelection) {
			return;
		}
		if (mainFrame.getCurrentTree().applyValuesInView()) {
			// This is recorded even for null or a column cell. Clicking the previous object again
			// then counts as a change.
			currentSelection = selCell;
		} else {
			graph.setSelectionCell(currentSelection);
			return;
		}
		// An empty selection or a column cell fires no event.
		if (selCell == null || selCell instanceof ColumnCell) {
			return;
		}
		// Every non-column cell must carry a ModelObject, or this cast throws.
		ModelObject object = (ModelObject)selCell.getUserObject();
		// Only Table events carry the diagram's parent model object.
		if (object instanceof Table) {
			EventManager.fireEvent(new ModelChangeEvent(object,
					graph.getParentModelObject(), ModelChangeEvent.TYPE_ACTIVATE, this));
		} else {
			// Arc entity tables are reported through their interim object.
			if (object instanceof ArcEntityTable) {
				object = ((ArcEntityTable)object).getInterim();
			}
			EventManager.fireEvent(new ModelChangeEvent(object,
					ModelChangeEvent.TYPE_ACTIVATE, this));
		}
	}
	
	//meta studio listener implementation

	/**
	 * MetaStudio listener method used to bring the focus on a particular object in the diagram.<br>
	 * This listener method is called when a user makes a request to display on the graphical interface
	 * an object that belongs to the data structure.
	 * Usually such a request is made while displaying other views, by clicking a graphical interface item referred
	 * to <code>uncastObject</code>.<br>
	 * The related graphical item is scrolled into view and selected.
	 * @param uncastObject model item that must be brought into focus
	 * @param uncastParent current point of view model item; the model object that has the current focus in the listener
	 */
	public void handleActivate(com.vallaza.metastudio.model.ModelObject uncastObject,
			com.vallaza.metastudio.model.ModelObject uncastParent) {
		// Object types other than these leave cell null.
		Object cell = null;
		if (uncastObject instanceof ITable) {
			cell = graph.getTableCell((ITable)uncastObject);
		} else if (uncastObject instanceof Constraint) {
				cell = graph.getConstraintEdge((Constraint)uncastObject);
		} else if (uncastObject instanceof ArcEntityTable) {
			cell = graph.getInterimEdge((ArcEntityTable)uncastObject);
		}
		if (cell != null) {
			graph.scrollCellToVisible(cell);
		}
		// This runs even when nothing matched, passing null.
		graph.getSelectionModel().setSelectionCell(cell);
	}
	
	/**
	 * MetaStudio listener method used to react to creation of a <code>ModelObject</code>.
	 * <br>Currently the only action taken is related to the creation of a new <code>IColumn</code>.
	 * Such a creation requires only that a new column representation is made in the Table graphical
	 * representation.
	 * @param object newly created dat structure item
	 * @param parent <code>IColumn</code> parent
	 */
	public void handleCreate(ModelObject object, ModelObject parent) {
		// Currently the only reaction is to columns creation
		if (!(object instanceof IColumn && parent instanceof ITable)) {
			// Only a column under a table is handled. A table missing from the diagram gets
			// nothing.
			return;
		}
		ITable table = (ITable)parent;
		TableCell tableCell = graph.getTableCell(table);
		if (tableCell != null) {
			addColumnCell((IColumn)object, table, tableCell);
		}
	}
	
	private void addColumnCell(IColumn column, ITable table, TableCell tableCell) {
		List<ColumnCell> columnCells = tableCell.getColumnCells();
		AttributeMap attrs = tableCell.getAttributes();
		Rectangle2D tableBounds = GraphConstants.getBounds(attrs);
		ColumnCell cell = new ColumnCell(column);
		graph.addColumnCell(column, cell);
		cell.offsetX = 4;
		// The new column goes below the existing ones, using the current count as its index.
		cell.offsetY = TableView.getColumnOffsetY(columnCells.size());
		// An offset of 4 and a width of expanded width minus 8 leave 4 on each side. A 120-wide
		// table gets a 112-wide column at table x + 4.
		GraphConstants.setBounds(cell.getAttributes(), new Rectangle2D.Double(
			tableBounds.getX() + cell.offsetX, tableBounds.getY() + cell.offsetY,
			tableCell.getExpandedDimension().getWidth() - 8.0, 12));
	    // Update table height
		Dimension dim = tableCell.getExpandedDimension();
		// The height is sized for the existing columns plus the new one.
		dim.height = TableView.getTableHeight(columnCells.size() + 1);
		// add an entry so that the cell comes together with the table
		ParentMap pm = new ParentMap();
		pm.addEntry(cell, tableCell);
		graph.getGraphLayoutCache().edit(null, null, pm, null);

		// recalculate table view
		TableView tableView = (TableView)graph.getGraphLayoutCache().getMapping(tableCell, false);
		// This comes after the parent entry is applied, so the view includes the new child.
		graph.getTableFoldingManager().setState(MetaConstants.STATE_EXPANDED, tableCell, tableView, graph);
	}

	/**
	 * MetaStudio listener method used to react to updating of a <code>ModelObject</code>
	 * <br>The actions taken are related to the update of a column and of a unique or referential constraint.
	 * @param object updated dat structure item
	 */
	public void handleUpdate(ModelObject object) {
		if (object instanceof IColumn) {
			IColumn column = (IColumn)object;
			ColumnCell columnCell = graph.getColumnCell(column);
			if (columnCell != null) {
				// The column's parent must be an ITable.
				ITable table = (ITable)column.getParent();
				TableCell tableCell = graph.getTableCell(table);
				if (tableCell != null) {
					updateColumnCell(columnCell, tableCell);
				}
			}
		} else {
			if (object instanceof ITable) {
				graph.getTableCell((ITable)object);
			} else if (object instanceof Constraint) {
				Constraint constraint = (Constraint)object;
				MetaEdge edge = graph.getConstraintEdge((Constraint)object);
			    // Unique and referential costraints
				if (edge instanceof UniqueEdge || edge instanceof ReferentialEdge) {
					// re-define the corrisponding edge
					List<ColumnCell> constraintCells = graph.getColumnCells(constraint);
					ParentMap pm = new ParentMap();
					List<Port> sourcePorts = null;
					if (edge instanceof UniqueEdge) {
						// The first column cell anchors the edge, so the constraint must have at
						// least one column.
						sourcePorts = UniqueEdge.getSourcePorts(constraintCells, pm);
						((UniqueEdge)edge).updateEdge(constraintCells.get(0), sourcePorts, pm);
					} else if (edge instanceof ReferentialEdge) {
						// True when the constraint refers to its own table by exact,
						// case-sensitive name.
						boolean inside = constraint.getParentTable().getName().equals(constraint.getRefTableName());
						sourcePorts = ReferentialEdge.getTargetPorts(constraintCells, inside, pm);
						((ReferentialEdge)edge).updateEdge(sourcePorts, pm);
					}
					// Port changes gathered in pm are applied in one edit before the enabled state
					// is set.
					graph.getGraphLayoutCache().edit(null, null, pm, null);
					Map attrs = edge.updateEnabledAttributes(graph.isEnabled(constraint));
					// Null means the enabled attributes need no change.
					if (attrs != null) {
						graph.getGraphLayoutCache().editCell(edge, attrs);
					}
			  		CellView edgeView = graph.getGraphLayoutCache().getMapping(edge, false);
			  		graph.getGraphLayoutCache().update(edgeView);
				}
			}
		}
	}
	private void updateColumnCell(ColumnCell columnCell, TableCell tableCell) {
		// Compute new length for the cell and set it
		Dimension dim = tableCell.getExpandedDimension();
		// Example: a label 100 long needs 108. In a 120-wide table nothing is resized and the
		// graph is only repainted. Tables widen but never narrow.
		int newWidth = 8 + ColumnView.getCellLength(columnCell.toString());
		if (newWidth > dim.width) {
			dim.width = newWidth;
			setColumnBounds(tableCell, newWidth - 8);
		} else {
			// Force update of graph view
			graph.invalidate();
			graph.repaint();
		}
	}
	private void setColumnBounds(TableCell tableCell, int width) {
		// resize all column views
		TableView tableView = (TableView)graph.getGraphLayoutCache().getMapping(tableCell, false);
		List<ColumnCell> columnCells = tableCell.getColumnCells();
		Rectangle2D boundsTable = tableView.getBounds();
		for (int i = 0; i < columnCells.size(); i++) {
			ColumnCell column = columnCells.get(i);
			AttributeMap attrs = column.getAttributes();
			Rectangle2D bounds = GraphConstants.getBounds(attrs);
			// Offsets come from list position, so the columns restack with no gaps and all take
			// the same width.
			column.offsetY = TableView.getColumnOffsetY(i);
			bounds.setFrame(boundsTable.getX() + column.offsetX,
					boundsTable.getY() + column.offsetY, width, bounds.getHeight());
		}
		tableView.update(graph.getGraphLayoutCache());
	}

	/**
	 * MetaStudio listener method used to react to deleting of a <code>ModelObject</code>
	 * <br>Currently the actions taken are related to the deletion of a <code>Table</code> and/or the deletion
	 * of a table <code>IColumn</code>.
	 * @param object deleted dat structure item
	 */
	public void handleDelete(ModelObject object) {
		// we delete from the GraphModel the cell(s) corresponding to the object in question
		if (object instanceof IColumn) {
			// remove the column cell and resize the parent table
			IColumn column = (IColumn)object;
			ColumnCell columnCell = graph.getColumnCell(column);
			if (columnCell != null) {
				// This removes the column cell with its descendants and connected edges before the
				// table is resized.
				graph.getGraphLayoutCache().remove(new Object[] {columnCell}, true, true);
				ITable table = (ITable)column.getParent();
				// The column's table must be in the diagram. The height is recomputed after the
				// removal.
				TableCell tableCell = graph.getTableCell(table);
				TableView tableView = (TableView)graph.getGraphLayoutCache().getMapping(tableCell, false);
				tableCell.setExpandedDimension(new Dimension(tableCell.getExpandedDimension().width,
						TableView.getTableHeight(tableCell.getColumnCells().size())));
				// The table's current expand state is kept.
				graph.getTableFoldingManager().setState(tableCell.getExpandState(), tableCell, tableView, graph);
			}
		} else if (object instanceof Table) {
			// the table cell is removed together with its children
			TableCell tableCell = graph.getTableCell((Table)object);
			// Only Table is handled here, not every ITable. Its columns and edges go with it.
			if (tableCell != null) {
				graph.getGraphLayoutCache().remove(new Object[] {tableCell}, true, true);
			}
		}
	}

	public static String getVersion() throws Exception {
		return "20";
	}
}
