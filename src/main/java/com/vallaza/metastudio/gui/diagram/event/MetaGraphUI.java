package com.vallaza.metastudio.gui.diagram.event;

import com.vallaza.metastudio.MetaLogging;
import com.vallaza.metastudio.db.DbUtil;
import com.vallaza.metastudio.event.EventManager;
import com.vallaza.metastudio.event.ModelChangeEvent;
import com.vallaza.metastudio.gui.diagram.MetaDiagram;
import com.vallaza.metastudio.gui.diagram.graph.ColumnCell;
import com.vallaza.metastudio.gui.diagram.graph.ColumnView;
import com.vallaza.metastudio.gui.diagram.graph.ConstraintEdge;
import com.vallaza.metastudio.gui.diagram.graph.InterimTableCell;
import com.vallaza.metastudio.gui.diagram.graph.InterimTableEdge;
import com.vallaza.metastudio.gui.diagram.graph.MetaEdge;
import com.vallaza.metastudio.gui.diagram.graph.TableCell;
import com.vallaza.metastudio.gui.diagram.graph.UniqueEdge;
import com.vallaza.metastudio.model.IColumn;
import com.vallaza.metastudio.model.ModelObject;
import com.vallaza.metastudio.model.am.Column;
import com.vallaza.metastudio.model.am.Constraint;
import com.vallaza.metastudio.model.am.ConstraintColumn;
import com.vallaza.metastudio.model.am.Lookup;
import com.vallaza.metastudio.model.am.Table;
import com.vallaza.metastudio.model.arc.ArcEntityTable;
import com.vallaza.metastudio.model.arc.ArcInterim;
import com.vallaza.metastudio.model.arc.ArcInterimDefaultColumn;
import com.vallaza.metastudio.util.MetaException;
import com.vallaza.metastudio.util.MetaUtil;

import java.awt.Color;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Map;

import javax.swing.JOptionPane;

import org.jgraph.graph.AttributeMap;
import org.jgraph.graph.CellHandle;
import org.jgraph.graph.CellView;
import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.GraphConstants;
import org.jgraph.graph.GraphContext;
import org.jgraph.graph.ParentMap;
import org.jgraph.plaf.basic.BasicGraphUI;

/**
 * Handler class for graph GUI.
 * Extended to fit specific needs regarding column connection and handling.
 *
 * @see    com.vallaza.metastudio.gui.diagram.MetaDiagram
 */
public class MetaGraphUI extends BasicGraphUI {
	private static final long serialVersionUID = 1L;
	/** Reference to source and target column view. */
	// we do not need weak references here, because they will be set back to null as soon as the mouse is released
    private ColumnView          activeView, startView;
    private CellView           targetView;

    private MetaDiagram         diagram;
    private MetaRootHandle      metaRootHandle;
    private Point               mouseHandleToViewBoundsDelta = new Point(0, 0);


	@Override
	protected MouseListener createMouseListener() {
		return new MetaMouseHandler();
	}

	@Override
	public CellHandle createHandle(GraphContext ctx) {
		// An empty or null context, or a disabled graph, gets the base handle. So does a
		// MetaRootHandle constructor that throws NullPointerException. In those cases
		// metaRootHandle keeps its previous value.
		if (ctx != null && !ctx.isEmpty() && graph.isEnabled()) {
			try {
				metaRootHandle = new MetaRootHandle(ctx);
				return metaRootHandle;
			} catch (NullPointerException nep) {
				// fall back to an ordinary handle
			}
		}
		return super.createHandle(ctx);
    }

	public void processStartDragging(MetaDiagram source, ColumnCell s) {
		if (metaRootHandle != null && source != null) {
			this.metaRootHandle.processStartDragging(source, s);
		}
	}

	public void processEndDragging(MetaDiagram source, boolean valid) {
		if (metaRootHandle != null && source != null) {
			this.metaRootHandle.processMouseReleased(source, valid);
		}
	}

	/** Return offset for drag actions */
	public Point getMoveOffset() {
		return this.mouseHandleToViewBoundsDelta;
	}

	public class MetaRootHandle extends BasicGraphUI.RootHandle {
		private static final long serialVersionUID = 1L;

		/**
		 * Drag highlight states passed to setCellBorderColor. Edges map them to their own line
		 * colours.
		 */
		private static final int STATE_NORMAL = 1; // Normal border color
		private static final int STATE_SOURCE = 2; // Source view border color
		private static final int STATE_TARGET = 3; // Target view border color

	    /** Creates new instance of MetaGraphUI.MetaRootHandle. */
		public MetaRootHandle(GraphContext ctx) {
			super(ctx);
		}

		/** Retrieve generating MetaDiagram */
		private MetaDiagram getSource(MouseEvent event) {
			if (event != null) {
				if (!(event.getSource() instanceof MetaDiagram)) {
					throw new IllegalArgumentException("MetaRootHandle cannot handle event from unknown source: " + event);
				}
				return (MetaDiagram)event.getSource();
			}
			return null;
		}

		/** Set border color (column view) or line color (edge) of the given cell view with respect to the current state. */
		private void setCellBorderColor(CellView cellView, int state) {
			if (cellView != null) {
				Map<Object, Object> attrs = new AttributeMap();
				Color c;
				// current selection color
				switch (state) {
					case STATE_SOURCE: {
						c = ColumnView.BORDER_HIGHLIGHT_COLOR;
						break;
					}

					case STATE_TARGET: {
						c = ColumnView.BORDER_VALID_COLOR;
						break;
					}

					default: {
						c = ColumnView.BORDER_COLOR;
					}
				}
				if (cellView instanceof ColumnView) {
					GraphConstants.setBorderColor(attrs, c);
				} else if (cellView.getCell() instanceof MetaEdge) {
					// different handling for an edge
					switch (state) {
						case STATE_SOURCE: {
							c = MetaEdge.LINE_COLOR_SOURCE;
							break;
						}

						case STATE_TARGET: {
							c = MetaEdge.LINE_COLOR_TARGET;
							break;
						}

						default: {
							c = ((MetaEdge)cellView.getCell()).getLineColor();
						}
					}
					GraphConstants.setLineColor(attrs, c);
					((MetaEdge)cellView.getCell()).updateEdgeAttributes(attrs);
				}
				// Views that are neither a ColumnView nor a MetaEdge are edited with an empty
				// attribute map.
				diagram.getGraphLayoutCache().editCell(cellView.getCell(), attrs);
			}
		}

	    public void mousePressed(MouseEvent event) {
	        // Change the offset point of the boundary,
	        // if we are currently in move mode and the event is not consumed.
	        if (!event.isConsumed() && graph.isMoveable()) {
	            // Where are we (Point of first drag)?
	            mouseHandleToViewBoundsDelta = new Point(0,0);

                ArrayList<TableCell> tableCells = new ArrayList<TableCell>();
                Object[] sel = graph.getSelectionCells();
                if (sel != null) {
                    for (int i=0; i<sel.length; i++) {
                        if (sel[i] instanceof TableCell) {
                            TableCell tableCell = (TableCell) sel[i];
                            tableCells.add(tableCell);
                        }
                    }
                    // The offset is measured from the top-left corner of the union of all selected
                    // table bounds. For example, a press at (120,80) on bounds starting at
                    // (100,50) gives (20,30). MetaTransferHandler subtracts it on drop.
                    Rectangle2D tableBounds = graph.getCellBounds(tableCells.toArray());

                    // What's the offset?
                    if (tableBounds != null && event.getPoint() != null) {
    	                mouseHandleToViewBoundsDelta = new Point((event.getPoint()).x - (int) tableBounds.getX(),
    	                        (event.getPoint()).y - (int) tableBounds.getY());
                    }
                }
	        }
			// The base handler must still run after the offset is taken, because it starts the
			// actual move.
			super.mousePressed(event);
	    }

		/** Perform actual actions after the mouse has been moved. */
		public void mouseMoved(MouseEvent e) {
			// retrieve source diagram
			diagram = getSource(e);

			if (diagram != null && !diagram.isBlocked()) {
				// check for cell views at this location
				ColumnView v = diagram.getColumnViewForLocation(e.getX(), e.getY());
				// Only columns that can start an edge are highlighted as sources.
				if (v != null && ((ColumnCell)v.getCell()).isValidEdgeStart()) {
					// valid view found
					if (v != activeView) {
						// new view entered, next steps are only required if the views differ
						// dehighlight previous focused view
						if (activeView != null) {
							setCellBorderColor(activeView, MetaRootHandle.STATE_NORMAL);
						}
						setCellBorderColor(v, MetaRootHandle.STATE_SOURCE);
						// store current view
						activeView = v;
					}
				} else {
					// no view (or an invalid one) found
					if (activeView != null && activeView != startView) {
						setCellBorderColor(activeView, MetaRootHandle.STATE_NORMAL);
					}
					activeView = null;
				}
			}
			super.mouseMoved(e);
		}

		/** Set the view which is the source for a new edge. */
		protected void processStartDragging(MetaDiagram source, ColumnCell s) {
			diagram = source;

			if (diagram != null) {
					// diagram was set, store view
				startView = (ColumnView) diagram.getGraphLayoutCache().getMapping(s, false);

				// just change the focus, if the view has not been focused already, avoids flickering
				if (startView != activeView) {
					setCellBorderColor(startView, MetaRootHandle.STATE_SOURCE);
					activeView = startView;
				}
			}
		}

		public void mouseDragged(MouseEvent e) {
			// retrieve source diagram
			diagram = getSource(e);

			// Targets are only searched while a drag started from a column is in progress.
			if (diagram != null && startView != null && !diagram.isBlocked()) {
				// check for cell views at this location
				CellView v = diagram.getColumnViewForLocation(e.getX(), e.getY());
				// The lookup is tried in order: a column that accepts an edge end, then an edge
				// that can take the start column, then an interim table. The first match wins.
				if (v == null || !((ColumnCell)v.getCell()).isValidEdgeEnd()) {
					// if no cell has been found, ask edge views
					v = diagram.getEdgeViewForLocation(e.getX(), e.getY());
					if (v == null || !((MetaEdge)v.getCell()).isValidAddColumn(startView)) {
						// if no edge has been found, ask for interim tables
						v = diagram.getInterimTableViewForLocation(e.getX(), e.getY());
					}
				}
				if (v != null) {
					// cell view found
					if (v != targetView) {
						// focused view is always valid (cell or interim table)
						if (targetView != null) {
							// dehighlight previous focused view
							setCellBorderColor(targetView, MetaRootHandle.STATE_NORMAL);
						}
						// highlight current view if it is different from the source
						if (v != startView) {
							setCellBorderColor(v, MetaRootHandle.STATE_TARGET);
							// store given view
							targetView = v;
						} else {
							// source view is handled elsewhere
							// reset focused view
							targetView = null;
						}
					}
				} else {
					// invalid or no view at all
					if (targetView != null) {
						// dehighlight invalid view
						setCellBorderColor(targetView, MetaRootHandle.STATE_NORMAL);
					}
					// no target view
					targetView = null;
				}
			}

			// An exception from the base drag handling is logged rather than thrown, so the drag
			// can go on.
			try {
				super.mouseDragged(e);
			} catch (Exception ex) {
				MetaLogging.error(ex);
			}
		}

		/** Perform actual actions for new connections after the mouse has been released. */
		public void processMouseReleased(MetaDiagram source, boolean done) {
			// retrieve source diagram
			diagram = source;

			// An edge is only created for a completed drop (done) on a target distinct from the
			// source. The reset below runs in every case.
			if (!diagram.isBlocked() && done && startView != null && targetView != null && startView != targetView) {
				// valid and distinct source and target views
				try {
					IColumn sourceColumn = (IColumn)((ColumnCell)startView.getCell()).getUserObject();
					Object targetUserObject = ((DefaultGraphCell)targetView.getCell()).getUserObject();

					if (sourceColumn instanceof Column) {
						// target defines what kind of edge we are displaying
						MetaEdge edge = null;
						// The kind of edge follows the target: a Column gives a unique/foreign key
						// pair, and an interim column or interim table gives an entity table edge.
						// A Constraint gets the source column appended.
						if (targetUserObject instanceof Column) {
							edge = createConstraintEdge((Column)sourceColumn, (Column)targetUserObject);
						} else if (targetUserObject instanceof IColumn && ((IColumn)targetUserObject).getParent() instanceof ArcInterim) {
							edge = createEntityTableEdge((Column)sourceColumn, (IColumn)targetUserObject);
						} else if (targetUserObject instanceof ArcInterim) {
							edge = createEntityTableEdge((Column)sourceColumn, (ArcInterim)targetUserObject);
							// after creating the entity table, re-initialise diagram
							diagram.init(((ArcInterim)targetUserObject).getParentArcEntity());
						} else if (targetUserObject instanceof Constraint) {
							ConstraintColumn consCol;
							Constraint constraint = (Constraint)targetUserObject;
							// The new constraint column takes the next 1-based position, one more
							// than the current number of constraint columns.
							consCol = new ConstraintColumn(constraint, sourceColumn.getName(), constraint.getColumns().size() + 1);
							consCol.setColumnId(DbUtil.convertToLong(sourceColumn.getId()));
							// The existing edge of the constraint is reused. The start column cell
							// is added to it through the parent map.
							edge = diagram.getConstraintEdge(constraint);
							ParentMap pm = new ParentMap();
							((ConstraintEdge)edge).addColumn((ColumnCell)startView.getCell(), pm);
							diagram.getGraphLayoutCache().edit(null, null, pm, null);
						}

						if (edge != null) {
							// Listeners are told about the model object behind the new or changed
							// edge.
							EventManager.fireEvent(new ModelChangeEvent((ModelObject)edge.getUserObject(), ModelChangeEvent.TYPE_ACTIVATE));
						}
					}
				} catch (MetaException ex) {
					ex.printStackTrace();
				}
			}
			// reset cell views
			setCellBorderColor(startView, MetaRootHandle.STATE_NORMAL);
			setCellBorderColor(targetView, MetaRootHandle.STATE_NORMAL);
			startView = activeView = null;
			targetView = null;
		}

		/**
		 * Check if the column types of two columns to be connected match.
		 *
		 * @param	sourceType	Source column type
		 * @param	targetType	Target column type
		 *
		 * @return true if the types match or the user confirms the relationship, otherwise false
		 */
		private boolean checkMatchingTypes(String sourceType, String targetType) {
			// Types are compared ignoring case. On a mismatch the user must confirm, and Cancel or
			// closing the dialog returns false.
			if (!MetaUtil.equalsIgnoreCase(sourceType, targetType)) {
				int option = JOptionPane.showConfirmDialog(graph.getParent(),
					"The related columns do not have the same data type.\nCreate the relationship anyway?",
					"Example Modeler", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
				if (option != JOptionPane.OK_OPTION) {
					return false;
				}
			}
			return true;
		}

		/** Create a referential edge */
		private MetaEdge createConstraintEdge(Column sourceColumn, Column targetColumn) throws MetaException {
			// check matching column types and eventually stop creation
			if (!checkMatchingTypes(sourceColumn.getDataType(), targetColumn.getDataType())) {
				return null;
			}

			Constraint sourceConstraint;
			ConstraintColumn sourceConsCol;
			UniqueEdge uniqueEdge;
			ArrayList<ColumnCell> sourceCells = new ArrayList<ColumnCell>();

			// generate unique constraint
			String uniqueName = MetaUtil.createUniqueName(sourceColumn.getParentTable().getName(), "_UK",
				false, sourceColumn.getParentTable().getConstraints(), 30);

			sourceConstraint = new Constraint(sourceColumn.getParentTable(), uniqueName, "U");
			sourceConstraint.setEnabled(true);
			if (diagram.getParentEntity() != null) {
				sourceConstraint.setUsedByProduct(diagram.getParentEntity(), true);
			}

			sourceConsCol = new ConstraintColumn(sourceConstraint, sourceColumn.getName(), 1);
			sourceConsCol.setColumnId(sourceColumn.getId());

			sourceCells.add((ColumnCell)startView.getCell());
			// The unique edge is inserted first because the referential edge below is built on it.
			uniqueEdge = diagram.createBasicEdge(true, sourceConstraint, sourceCells);
			diagram.getGraphLayoutCache().insert(uniqueEdge);

			// generate fk
			String referentialName = MetaUtil.createUniqueName(targetColumn.getParentTable().getName(), "_FK",
				false, targetColumn.getParentTable().getConstraints(), 30);
			Constraint constraint = new Constraint(targetColumn.getParentTable(), referentialName, "R");
			constraint.setEnabled(true);
			if (diagram.getParentEntity() != null) {
				constraint.setUsedByProduct(diagram.getParentEntity(), true);
			}
			constraint.setRefConstraint(sourceConstraint);

			ConstraintColumn consCol = new ConstraintColumn(constraint, targetColumn.getName(), 1);
			consCol.setColumnId(targetColumn.getId());

			// create referential edge
			ArrayList<ColumnCell> targetCells = new ArrayList<ColumnCell>();
			targetCells.add((ColumnCell)targetView.getCell());
			// inside tells the diagram whether both columns belong to the same table.
			boolean inside = sourceColumn.getParentTable().equals(targetColumn.getParentTable());
			MetaEdge edge = diagram.createReferentialEdge(true, constraint, uniqueEdge, targetCells, inside);
			diagram.getGraphLayoutCache().insert(edge);

			return edge;
		}

		/** Create an entity table edge */
		private MetaEdge createEntityTableEdge(Column sourceColumn, IColumn targetColumn) {
			// Only default columns carry a column type to check. Other interim columns skip the
			// confirmation.
			if (targetColumn instanceof ArcInterimDefaultColumn) {
				// check matching column types and eventually stop creation
				if (!checkMatchingTypes(sourceColumn.getDataType(), Lookup.getLookupCode(((ArcInterimDefaultColumn)targetColumn).getColumnType()))) {
					return null;
				}
			}
			ArcInterim interim = (ArcInterim)targetColumn.getParent();
			// The interim table cell is the parent of the target column cell.
			InterimTableCell interimCell = (InterimTableCell)((ColumnCell)targetView.getCell()).getParent();
			return createEntityTableEdge(sourceColumn, targetColumn, interim, interimCell);
		}

		/** Create an entity table edge */
		private MetaEdge createEntityTableEdge(Column sourceColumn, ArcInterim interim) {
			// check for unique name this column is added to
			if (!MetaUtil.checkName(sourceColumn.getName(), interim.getDefaultColumns(), "Column", graph.getParent())) {
				return null;
			}

			// Add new Default Column
			ArcInterimDefaultColumn defCol = ArcInterimDefaultColumn.createDefaultColumn(interim, sourceColumn.getName(),
				interim.getDefaultColumns().size() + 1, sourceColumn.getDataType(),
				String.valueOf(sourceColumn.getDataLength()), false, "A." + sourceColumn.getName());

			return createEntityTableEdge(sourceColumn, defCol, interim, (InterimTableCell)targetView.getCell());
		}

		/**
		 * There are three cases. An entity table already in the interim gets updated statements
		 * and keeps its edge. One known to the arc entity is attached with the next order.
		 * Otherwise a new one is created. Only the last two create a new edge.
		 */
		private MetaEdge createEntityTableEdge(Column sourceColumn, IColumn targetColumn, ArcInterim interim, InterimTableCell interimCell) {
			InterimTableEdge edge;
			Table table = (Table)sourceColumn.getParent();

			// target is an interim table or a default column
			ArcEntityTable entityTable = ArcEntityTable.getEntityTableByName(table.getName(), table.getParentSchema().getName(),
				interim.getEntityTables());
			if (entityTable != null) {
				// existing entity table inside interim table
				entityTable.updateDefaultStatements(sourceColumn.getName(), targetColumn.getName());
				// try to reuse existing junction
				edge = diagram.getInterimEdge(entityTable);
			} else {
				// existing entity table in product ?
				entityTable = interim.getParentArcEntity().getEntityTableByNameLocal(table.getName(),
					table.getParentSchema().getName());
				if (entityTable != null) {
					// entity table exists in product: generate only junction
					entityTable.setOrder(interim.getEntityTables().size() + 1);
					interim.addEntityTable(entityTable);
				} else {
					// Add new Entity Table
					entityTable = new ArcEntityTable(interim, interim.getEntityTables().size() + 1);
					entityTable.setTable(table);
				}
				entityTable.setDefaultStatements(sourceColumn.getName(), targetColumn);
				edge = new InterimTableEdge(entityTable, (TableCell)((ColumnCell)startView.getCell()).getParent(), interimCell);
				diagram.addEdge(entityTable, edge);
				diagram.getGraphLayoutCache().insert(edge);
			}
			// The entity table is marked as changed in every case.
			entityTable.setChangedItself(true);
			return edge;
		}
	}

	/**
	 * Mouse handler whose only change is to skip the base post-processing of selections.
	 */
	public class MetaMouseHandler extends BasicGraphUI.MouseHandler {
		private static final long serialVersionUID = 1L;

		public MetaMouseHandler() {
			super();
		}

		/** Selecting a graph cell needs no post processing. */
		protected void postProcessSelection(MouseEvent e, Object cell, boolean isChildSelected) {
		}

	}

}
