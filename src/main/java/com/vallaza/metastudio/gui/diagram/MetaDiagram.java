/*
 * Shows a set of database tables as a JGraph diagram, with each table drawn as a group cell
 * holding one cell per column, and primary, unique, referential and interim-table constraints
 * drawn as edges. Callers pick a parent model object through one of the init overloads. That call
 * clears the graph, rebuilds it through the inner loader, inserts every cell in one batch and then
 * runs the hierarchical layout. The private mapping class indexes the created cells and edges by
 * their model objects, so later lookups and edge creation can find them. Its contents stay valid
 * until the next init call replaces them.
 */
package com.vallaza.metastudio.gui.diagram;

import com.vallaza.metastudio.MetaLogging;
import com.vallaza.metastudio.db.DbUtil;
import com.vallaza.metastudio.event.EventManager;
import com.vallaza.metastudio.gui.MetaMainFrame;
import com.vallaza.metastudio.gui.diagram.event.GraphChangeListener;
import com.vallaza.metastudio.gui.diagram.event.MetaGraphUI;
import com.vallaza.metastudio.gui.diagram.event.MetaTransferHandler;
import com.vallaza.metastudio.gui.diagram.event.TableFoldingManager;
import com.vallaza.metastudio.gui.diagram.graph.ColumnCell;
import com.vallaza.metastudio.gui.diagram.graph.ColumnView;
import com.vallaza.metastudio.gui.diagram.graph.ConstraintEdge;
import com.vallaza.metastudio.gui.diagram.graph.InterimTableCell;
import com.vallaza.metastudio.gui.diagram.graph.InterimTableEdge;
import com.vallaza.metastudio.gui.diagram.graph.InterimTableView;
import com.vallaza.metastudio.gui.diagram.graph.InternalEdgeNode;
import com.vallaza.metastudio.gui.diagram.graph.MetaConstants;
import com.vallaza.metastudio.gui.diagram.graph.MetaEdge;
import com.vallaza.metastudio.gui.diagram.graph.PrimaryEdge;
import com.vallaza.metastudio.gui.diagram.graph.ReferentialEdge;
import com.vallaza.metastudio.gui.diagram.graph.TableCell;
import com.vallaza.metastudio.gui.diagram.graph.TableView;
import com.vallaza.metastudio.gui.diagram.graph.UniqueEdge;
import com.vallaza.metastudio.gui.diagram.layout.MetaGraphLayout;
import com.vallaza.metastudio.model.IColumn;
import com.vallaza.metastudio.model.ITable;
import com.vallaza.metastudio.model.ModelObject;
import com.vallaza.metastudio.model.am.Constraint;
import com.vallaza.metastudio.model.am.ConstraintColumn;
import com.vallaza.metastudio.model.am.Lov;
import com.vallaza.metastudio.model.am.Table;
import com.vallaza.metastudio.model.arc.ArcEntity;
import com.vallaza.metastudio.model.arc.ArcEntityTable;
import com.vallaza.metastudio.model.arc.ArcInterim;
import com.vallaza.metastudio.model.partition.PartitionEntity;
import com.vallaza.metastudio.model.secure.SecureEntity;
import com.vallaza.metastudio.model.subset.SubDrivingClass;
import com.jgraph.layout.hierarchical.JGraphHierarchicalLayout;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import javax.swing.UIManager;
import javax.swing.text.StyleContext;

import org.jgraph.JGraph;
import org.jgraph.graph.CellView;
import org.jgraph.graph.DefaultCellViewFactory;
import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.DefaultGraphModel;
import org.jgraph.graph.GraphConstants;
import org.jgraph.graph.GraphLayoutCache;
import org.jgraph.graph.GraphModel;
import org.jgraph.graph.ParentMap;
import org.jgraph.graph.Port;
import org.jgraph.graph.VertexView;

public class MetaDiagram extends JGraph {

	private static final long serialVersionUID = 1L;

	public static final Color HIGHLIGHT_COLOR = new Color(255, 255, 0);
	public static final int INTER_TABLE_SPACING = 20;

	/**
	 * Zoom is limited to powers of the 4/3 step. MIN_ZOOM is (3/4)^3 and MAX_ZOOM is (4/3)^3, so
	 * from scale 1.0 three zoomIn calls reach the maximum and three zoomOut calls reach the
	 * minimum.
	 */
	private static final double MIN_ZOOM = 0.421875;
	private static final double MAX_ZOOM = 2.3703703703703702;
	private static final double ZOOM_STEP = 1.3333333333333333;

	/**
	 * Drawing position of the next table group created by the loader. internalInit resets it and
	 * createGroup advances the X value.
	 */
	private double coordinateX;
	private double coordinateY;

	private ModelObject parentModelObject;
	private Collection<Table> diagramTables;
	private ModelToDiagramMapping modelToDiagramMapping;

	/**
	 * Set by the loader when any constraint or interim edge is created, and passed to the layout
	 * so it knows whether there are edges to arrange.
	 */
	private boolean hasEdges;

	private TableFoldingManager tableFoldingManager;
	private GraphChangeListener graphChangeListener;
	private MetaMainFrame mainFrame;

	public MetaDiagram(MetaMainFrame mainFrame) {
		super(new DefaultGraphModel());

		this.mainFrame = mainFrame;
		modelToDiagramMapping = new ModelToDiagramMapping();
		modelToDiagramMapping.init();

		setGraphAttributes();

		setDragEnabled(true);
		setTransferHandler(new MetaTransferHandler(this));

		// The layout cache is replaced here so that the custom view factory below decides which
		// view class draws each cell.
		setGraphLayoutCache(new GraphLayoutCache(graphModel, null, true));
		getGraphLayoutCache().setAutoSizeOnValueChange(true);
		getGraphLayoutCache().setFactory(new DefaultCellViewFactory() {
			private static final long serialVersionUID = 1L;

			protected org.jgraph.graph.VertexView createVertexView(Object v) {
				// The order of these checks matters. An InterimTableCell is also a TableCell
				// (createGroup stores one in a TableCell variable), so testing TableCell first
				// would give interim tables the plain TableView.
				if (v instanceof ColumnCell) {
					return new ColumnView(v);
				} else if (v instanceof InterimTableCell) {
					return new InterimTableView(v);
				} else if (v instanceof TableCell) {
					return new TableView(v);
				}
				return new org.jgraph.graph.VertexView(v);
			}

		});

		tableFoldingManager = new TableFoldingManager();
		addMouseListener(tableFoldingManager);

		// The change listener receives model and diagram events from the moment the diagram is
		// built. init(tables, interims, parent) unregisters it and registers it again only for
		// ArcEntity parents.
		graphChangeListener = new GraphChangeListener(this, mainFrame);
		addMouseListener(graphChangeListener);
		EventManager.addEventListener(graphChangeListener, EventManager.MODEL_TYPE);
		EventManager.addEventListener(graphChangeListener, EventManager.DIAGRAM_TYPE);
	}

	@Override
	public void updateUI() {
		setUI(new MetaGraphUI());
		invalidate();
	}

	/**
	 * Clears the diagram and leaves it with no parent and no tables. Event listener registration
	 * is left as it is.
	 */
	public void init() {
		internalInit(null, null);
	}

	public void init(Lov parentLov) {
		init(parentLov.getDiagramTables(), null, parentLov);
	}

	public void init(SecureEntity secureEntity) {
		init(secureEntity.getDiagramTables(), null, secureEntity);
	}

	public void init(SubDrivingClass drivingClass) {
		// A driving class diagram shows its table followed by that table's child tables, with no
		// interim tables.
		List<Table> tables = new ArrayList<Table>();
		tables.add(drivingClass.getTable());
		tables.addAll(drivingClass.getTable().getChildTables());
		init(tables, null, drivingClass);
	}

	public void init(ArcEntity entity) {
		init(entity.getTables(), entity.getInterims(), entity);
	}

	public void init(PartitionEntity entity) {
		init(entity.getTables(), null, entity);
	}

	/**
	 * Resets all per-diagram state: the parent, the table list, the edge flag, the starting
	 * coordinates, every cell in the graph model and the model-to-diagram indexes. Cells built
	 * before this call can no longer be found through the lookups.
	 */
	protected void internalInit(Collection<Table> tables, ModelObject parent) {
		this.parentModelObject = parent;
		this.diagramTables = tables;
		this.hasEdges = false;

		coordinateX = 24; // X position
		coordinateY = 32; // Y position

		// reset the model
		GraphModel model = getModel();
		model.remove(getDescendants(getRoots()));
		modelToDiagramMapping.init();
	}

	/**
	 * Builds the whole diagram for a parent. Table groups come first, so the cells and mapping
	 * entries exist when constraint and interim edges look them up. Everything is then inserted in
	 * one call and laid out.
	 */
	protected void init(Collection<Table> tables, Collection<ArcInterim> interims, ModelObject parent) {

		// Listeners are detached while the graph is rebuilt. If tables is null the method returns
		// early and they stay detached.
		EventManager.removeEventListener(graphChangeListener, EventManager.MODEL_TYPE);
		EventManager.removeEventListener(graphChangeListener, EventManager.DIAGRAM_TYPE);

		internalInit(tables, parent);

		if (tables == null) {
			MetaLogging.error(getClass(), "init", "tables object is null.");
			return;
		}

		ArrayList<DefaultGraphCell> insertObjects = new ArrayList<DefaultGraphCell>();
		MetaGraphLoader graphLoader = new MetaGraphLoader();
		List<ITable> allTables = new ArrayList<ITable>();
		allTables.addAll(tables);

		if (interims != null) {
			allTables.addAll(interims);
		}

		// Null entries in the table list are skipped rather than failing the load. With two null
		// tables the user sees "Could not load data for 2 table(s)".
		int nullCounter = 0;
		for (ITable table : allTables) {
			if (table != null) {
				// one group cell per table, holding its column cells
				insertObjects.add(graphLoader.createGroup(table, table.getColumns()));
			} else {
				nullCounter++;
			}
		}

		if (nullCounter > 0) {
			mainFrame.showErrorMessage("Diagram is incomplete." + " \nCould not load data for " + nullCounter
			        + " table(s). \n" + "See log file for details.");
		}

		// Constraint edges are built only from the plain tables, while interim edges link interim
		// groups to those tables.
		insertObjects.addAll(graphLoader.createConstraintEdges(tables));
		if (interims != null) {
			insertObjects.addAll(graphLoader.createInterimEdges(interims));
		}
		getGraphLayoutCache().insert(insertObjects.toArray());

		runLayout();
		clearSelection();

		// Only ArcEntity diagrams keep receiving model and diagram events after a rebuild.
		if (parent instanceof ArcEntity) {
			EventManager.addEventListener(graphChangeListener, EventManager.MODEL_TYPE);
			EventManager.addEventListener(graphChangeListener, EventManager.DIAGRAM_TYPE);
		}
	}

	public void runLayout() {
		// Layout failures are caught and written to the debug log, so the diagram stays visible at
		// the positions createGroup assigned.
		try {
			MetaGraphLayout.getInstance().createGraphLayout(this, new JGraphHierarchicalLayout(), hasEdges);
		} catch (Exception ex) {
			MetaLogging.debug(getClass(), "runLayout", "exception occurred while running layout for:"
			        + "  object name: " + parentModelObject.getName() + " object id: " + parentModelObject.getIdAsInt()
			        + " exception: " + ex.getMessage());
		}
	}

	/**
	 * Creates a primary or unique key edge. The edge runs from the constraint's column cells to an
	 * invisible node placed just right of the owning table. sourceColumnCells must hold at least
	 * one cell, because its first cell sets the node's vertical position. With inModel false the
	 * ParentMap is only built, which suits the loader, whose cells are inserted later in one
	 * batch.
	 */
	public UniqueEdge createBasicEdge(boolean inModel, Constraint constraint, List<ColumnCell> sourceColumnCells) {
		ParentMap pm = new ParentMap();
		ColumnCell columnCell = sourceColumnCells.get(0);
		InternalEdgeNode targetNode = new InternalEdgeNode(constraint, columnCell);

		TableCell tableCell = modelToDiagramMapping.getTableCell(constraint.getParentTable());
		tableCell.add(targetNode);
		pm.addEntry(targetNode, tableCell);

		// Primary key nodes sit closer to the table than unique key nodes. For a table 120 wide,
		// offsetX is 126 for a primary key and 131 for a unique key.
		int edgeOffset = constraint.isPrimaryKey() ? 10 : 15;
		targetNode.offsetX = tableCell.getExpandedDimension().width - 4 + edgeOffset;
		Rectangle2D tableBounds = GraphConstants.getBounds(tableCell.getAttributes());
		Rectangle2D targetTableBounds =
		        new Rectangle2D.Double(tableBounds.getX() + targetNode.offsetX, tableBounds.getY() + columnCell.offsetY,
		                0, 10);
		GraphConstants.setBounds(targetNode.getAttributes(), targetTableBounds);
		List<Port> sourcePorts = UniqueEdge.getSourcePorts(sourceColumnCells, pm);
		if (inModel) {
			// Applies the parent map so that the new node and any ports become children of their
			// cells in the live model.
			getGraphLayoutCache().edit(null, null, pm, null);
		}

		UniqueEdge edge;
		// Edges count as used only for ArcEntity diagrams. Every other parent gives false.
		boolean isUsed = isEnabled(constraint);
		if (constraint.isPrimaryKey()) {
			edge = new PrimaryEdge(constraint, sourcePorts, targetNode, isUsed);
		} else {
			edge = new UniqueEdge(constraint, sourcePorts, targetNode, isUsed);
		}
		// model to diagram mapping
		modelToDiagramMapping.addEdge(constraint, edge);
		return edge;
	}

	/**
	 * Creates a foreign key edge that starts at the already created unique or primary key edge
	 * sourceEdge and ends at ports on the referencing column cells. addPort is true for a table
	 * that references itself, and it is passed to both the port creation and the edge.
	 */
	public ReferentialEdge createReferentialEdge(boolean inModel, Constraint constraint, UniqueEdge sourceEdge,
	        List<ColumnCell> targetColumnCells, boolean addPort) {
		ParentMap pm = new ParentMap();
		List<Port> targetPorts = ReferentialEdge.getTargetPorts(targetColumnCells, addPort, pm);
		if (inModel) {
			getGraphLayoutCache().edit(null, null, pm, null);
		}
		ReferentialEdge edge = new ReferentialEdge(constraint, sourceEdge, targetPorts, isEnabled(constraint), addPort);
		// model to diagram mapping
		modelToDiagramMapping.addEdge(constraint, edge);
		return edge;
	}

	public void setGraphAttributes() {
		setPortsVisible(false);
		// Keeping cells from moving into or out of groups keeps each column cell inside its table
		// group. The column view and lookup code cast a column's parent to TableCell.
		setMoveOutOfGroups(false);
		setMoveIntoGroups(false);
		setMoveBelowZero(false);
		// Uses the look-and-feel panel background only when it is set and is a Color. Otherwise
		// the inherited background is kept.
		Object value = UIManager.getDefaults().get("Panel.background");
		if (value instanceof Color) {
			setBackground((Color) value);
		}
		setHighlightColor(HIGHLIGHT_COLOR);
		setLockedHandleColor(HIGHLIGHT_COLOR);
	}

	/**
	 * Measures the label with the default style context's font metrics, so it needs no component
	 * that has been shown on screen.
	 */
	public static int getStringWidth(String cellLabel, Font cellFont) {
		StyleContext sc = StyleContext.getDefaultStyleContext();
		FontMetrics fm = sc.getFontMetrics(cellFont);
		return fm.stringWidth(cellLabel);
	}


	public ColumnView getColumnViewForLocation(double x, double y) {
		// Only leaf views are searched, so the column cell under the point is returned rather than
		// its table group. Returns null when the first view there is not a column.
		CellView view = getNextViewAt(null, x, y, true);
		if (view instanceof ColumnView) {
			return (ColumnView) view;
		}
		return null;
	}

	public InterimTableView getInterimTableViewForLocation(double x, double y) {
		// Group views are included here, because an interim table is a group cell and not a leaf.
		CellView view = getNextViewAt(null, x, y, false);
		if (view instanceof InterimTableView) {
			return (InterimTableView) view;
		}
		return null;
	}

	public CellView getEdgeViewForLocation(double x, double y) {
		// Only the first view at the point is checked. If a table or column lies on top of an edge
		// there, the result is null.
		CellView view = getNextViewAt(null, x, y, false);
		if (view != null && view.getCell() instanceof MetaEdge) {
			return view;
		}
		return null;
	}

	@Override
	public void setScale(double scale) {
		// Clamps every scale, including one set directly by callers, into the MIN_ZOOM to MAX_ZOOM
		// range.
		scale = Math.max(Math.min(scale, MAX_ZOOM), MIN_ZOOM);
		super.setScale(scale);
	}

	public void zoomIn() {
		setScale(getScale() * ZOOM_STEP);
	}

	public void zoomOut() {
		setScale(getScale() / ZOOM_STEP);
	}

	public void toggleColumns() {
		// Moves the tables to the folding manager's next state. The layout is rerun after every
		// folding change because the table sizes change.
		tableFoldingManager.setNextState(this);
		runLayout();
	}

	public void showAllColumns() {
		tableFoldingManager.setState(MetaConstants.STATE_EXPANDED, this);
		runLayout();
	}

	public void showRelatedColumns() {
		tableFoldingManager.setState(MetaConstants.STATE_PARTIAL, this);
		runLayout();
	}

	public void showNoneColumns() {
		tableFoldingManager.setState(MetaConstants.STATE_COLLAPSED, this);
		runLayout();
	}

	public boolean isBlocked() {
		// A diagram with no parent counts as blocked.
		return parentModelObject != null ? parentModelObject.isBlocked() : true;
	}

	public ModelObject getParentModelObject() {
		return parentModelObject;
	}

	public ArcEntity getParentEntity() {
		return parentModelObject instanceof ArcEntity ? (ArcEntity) parentModelObject : null;
	}

	public PartitionEntity getPartitionEntity() {
		return parentModelObject instanceof PartitionEntity ? (PartitionEntity) parentModelObject : null;
	}

	public boolean isEnabled(Constraint constraint) {
		return getParentEntity() == null ? false : constraint.isUsedByProduct(getParentEntity());
	}

	public Lov getParentLov() {
		return parentModelObject instanceof Lov ? (Lov) parentModelObject : null;
	}

	public SecureEntity getParentSecureEntity() {
		return parentModelObject instanceof SecureEntity ? (SecureEntity) parentModelObject : null;
	}

	public TableFoldingManager getTableFoldingManager() {
		return tableFoldingManager;
	}

	public Object[] getTableCells() {
		return modelToDiagramMapping.getTableCells();
	}

	public TableCell getTableCell(ITable table) {
		return modelToDiagramMapping.getTableCell(table);
	}

	public ColumnCell getColumnCell(IColumn column) {
		return modelToDiagramMapping.getColumnCell(column);
	}

	public void addColumnCell(IColumn column, ColumnCell columnCell) {
		modelToDiagramMapping.addColumn(column, columnCell);
	}

	public ConstraintEdge getConstraintEdge(Constraint constraint) {
		return modelToDiagramMapping.getConstraintEdge(constraint);
	}

	public InterimTableEdge getInterimEdge(ArcEntityTable entityTable) {
		return modelToDiagramMapping.getInterimEdge(entityTable);
	}

	public void addEdge(ArcEntityTable entityTable, InterimTableEdge metaEdge) {
		modelToDiagramMapping.addEdge(entityTable, metaEdge);
	}

	/**
	 * Maps the constraint's columns to cells through the parent table's type id and each column
	 * id. Columns that are not on the diagram, or have no saved id, are left out. The result can
	 * be shorter than the constraint's column list, or empty, and callers skip edge creation when
	 * it is empty.
	 */
	public List<ColumnCell> getColumnCells(Constraint constraint) {
		List<ColumnCell> constraintCells = new ArrayList<ColumnCell>();
		List<ConstraintColumn> consColumns = constraint.getColumns();
		if (consColumns != null) {
			Integer tableTypeId = constraint.getParentTable().getTypeId();
			for (ConstraintColumn consCol : consColumns) {
				ColumnCell columnCell = modelToDiagramMapping.getColumnCellById(tableTypeId, consCol.getColumnId());
				if (columnCell != null) {
					constraintCells.add(columnCell);
				}
			}
		}
		return constraintCells;
	}

	/**
	 * Indexes from model objects to the diagram cells and edges created for them. Columns are
	 * indexed twice, by object and by table type id plus column id, because constraints refer to
	 * their columns only by id.
	 */
	private static class ModelToDiagramMapping {

		private HashMap<ITable, TableCell> tableCellsByTableObject;

		private HashMap<IColumn, ColumnCell> columnCellsByColumnObject;
		private HashMap<Integer, HashMap<Integer, ColumnCell>> columnCellsByColumnIdByTypeId;

		private HashMap<Constraint, ConstraintEdge> edgesByConstraintObject;
		private HashMap<ArcEntityTable, InterimTableEdge> edgesByEntityTableObject;

		/**
		 * Replaces every map, so lookups return nothing until the loader fills them again.
		 */
		private void init() {
			tableCellsByTableObject = new HashMap<ITable, TableCell>();

			columnCellsByColumnObject = new HashMap<IColumn, ColumnCell>();
			columnCellsByColumnIdByTypeId = new HashMap<Integer, HashMap<Integer, ColumnCell>>();

			edgesByConstraintObject = new HashMap<Constraint, ConstraintEdge>();
			edgesByEntityTableObject = new HashMap<ArcEntityTable, InterimTableEdge>();
		}

		private void addTable(ITable table, TableCell tableCell) {
			tableCellsByTableObject.put(table, tableCell);
		}

		private TableCell getTableCell(ITable table) {
			return tableCellsByTableObject.get(table);
		}

		/**
		 * The order of the result follows the HashMap and not the order in which tables were
		 * added.
		 */
		private Object[] getTableCells() {
			return tableCellsByTableObject.values().toArray();
		}

		private void addColumn(IColumn column, ColumnCell columnCell) {
			columnCellsByColumnObject.put(column, columnCell);

			// The column's parent must be an ITable, because its type id selects the per-table id
			// index.
			Integer typeId = ((ITable) column.getParent()).getTypeId();
			HashMap<Integer, ColumnCell> cellsByColumnId = columnCellsByColumnIdByTypeId.get(typeId);

			if (cellsByColumnId == null) {
				cellsByColumnId = new HashMap<Integer, ColumnCell>();
				columnCellsByColumnIdByTypeId.put(typeId, cellsByColumnId);
			}

			// A new column has no id until it is saved, so only the object index holds it.
			if (column.getId() != null)
				cellsByColumnId.put(DbUtil.convertToInteger(column.getId().intValue()), columnCell);
		}

		private ColumnCell getColumnCell(IColumn column) {
			return columnCellsByColumnObject.get(column);
		}

		/**
		 * Returns null when the table type, the column id or the column is not indexed.
		 */
		private ColumnCell getColumnCellById(Integer typeId, Long columnId) {
			HashMap<Integer, ColumnCell> cellsByColumnId = columnCellsByColumnIdByTypeId.get(typeId);
			if (cellsByColumnId != null) {
				// the map is keyed by Integer, so the Long id has to be converted for the lookup
				return columnId == null ? null : cellsByColumnId.get(columnId.intValue());
			}
			return null;
		}

		// constraint edges

		private void addEdge(Constraint constraint, ConstraintEdge metaEdge) {
			edgesByConstraintObject.put(constraint, metaEdge);
		}

		private ConstraintEdge getConstraintEdge(Constraint constraint) {
			return edgesByConstraintObject.get(constraint);
		}

		// entity table edges

		private void addEdge(ArcEntityTable entityTable, InterimTableEdge metaEdge) {
			edgesByEntityTableObject.put(entityTable, metaEdge);
		}

		private InterimTableEdge getInterimEdge(ArcEntityTable entityTable) {
			return edgesByEntityTableObject.get(entityTable);
		}
	}

	/**
	 * Builds the table groups and edges for init. It shares the diagram's coordinates, its mapping
	 * and its edge flag, so it must run after internalInit.
	 */
	private class MetaGraphLoader {

		/**
		 * Width of the widest label in the group, from either the table name or any of its
		 * columns, so all column cells share one width.
		 */
		private int getCellLength(ITable cs, List columns) {
			int longest = TableView.getCellLength(cs.toString());
			if (columns != null) {
				for (int j = 0; j < columns.size(); j++) {
					longest = Math.max(longest, ColumnView.getCellLength(columns.get(j).toString()));
				}
			}
			return longest;
		}

		private TableCell createGroup(ITable table, List<IColumn> columnList) {
			// Tables whose type id equals the interim diagram type become interim cells, which the
			// view factory draws with InterimTableView.
			TableCell group =
			        table.getTypeId().equals(InterimTableCell.DIAGRAM_TYPE) ? new InterimTableCell(table) : new TableCell(
			                table);

			modelToDiagramMapping.addTable(table, group);

			int longestCell = getCellLength(table, columnList);

			if (columnList != null && columnList.size() > 0) {
				for (int i = 0; i < columnList.size(); i++) {
					IColumn column = columnList.get(i);
					ColumnCell cell = new ColumnCell(column);
					// model to diagram mapping
					modelToDiagramMapping.addColumn(column, cell);
					group.add(cell);
					// Each column is inset by 4 and stacked by row index i using TableView's row
					// offset.
					cell.offsetX = 4;
					cell.offsetY = TableView.getColumnOffsetY(i);
					GraphConstants.setBounds(cell.getAttributes(), new Rectangle2D.Double(coordinateX + cell.offsetX,
					        coordinateY + cell.offsetY, longestCell, 12.0));
				}
			}

			// The collapsed size fits only the table name with 8 of padding, and the expanded size
			// fits the widest label and every row. A null column list makes both sizes equal,
			// while an empty list still uses the table height for zero rows.
			group.setCollapsedDimension(new Dimension(TableView.getCellLength(table.toString())
			        + 8, 16));
			if (columnList != null) {
				group.setExpandedDimension(new Dimension(8 + longestCell, TableView
				        .getTableHeight(columnList.size())));
			} else {
				group.setExpandedDimension(group.getCollapsedDimension());
			}
			GraphConstants.setBounds(group.getAttributes(), new Rectangle2D.Double(coordinateX, 16.0,
			        group.getExpandedDimension().getWidth(), group.getExpandedDimension()
			        .getHeight()));
			// Places the next table to the right. A table at x 24 that is 150 wide puts the next
			// one at x 194.
			coordinateX += group.getExpandedDimension().getWidth() + INTER_TABLE_SPACING;
			return group;
		}

		private List<ConstraintEdge> createConstraintEdges(Collection<Table> tables) {
			List<ConstraintEdge> constraintEdges = new ArrayList<ConstraintEdge>();
			// first create all the primary and unique key edges
			for (Table table : tables) {
				if (table != null) {
					constraintEdges.addAll(createBasicConstraintEdges(table.getBasicConstraints()));
				}
			}
			// second create referential edges
			for (Table table : tables) {
				if (table != null) {
					constraintEdges
					        .addAll(createReferentialConstraintEdges(table.getReferentialConstraints()));
				}
			}
			if (constraintEdges.size() > 0) {
				hasEdges = true;
			}
			return constraintEdges;
		}

		private List<UniqueEdge> createBasicConstraintEdges(List<Constraint> basicConstraints) {
			List<UniqueEdge> constraintEdges = new ArrayList<UniqueEdge>();
			for (Constraint constraint : basicConstraints) {
				List<ColumnCell> sourceCells = getColumnCells(constraint);
				if (sourceCells.size() > 0) {
					constraintEdges.add(createBasicEdge(false, constraint, sourceCells));
				}
			}
			return constraintEdges;
		}

		private List<ReferentialEdge> createReferentialConstraintEdges(List<Constraint> referentialConstraints) {
			List<ReferentialEdge> constraintEdges = new ArrayList<ReferentialEdge>();
			for (Constraint constraint : referentialConstraints) {
				// Referenced tables are searched for by name only among this diagram's tables.
				// Foreign keys that point to tables outside the diagram, or have no referenced
				// constraint id, get no edge.
				Table refTable = ModelObject.getObjectByName(constraint.getRefTableName(), diagramTables);
				if (refTable != null && constraint.getRefConstraintId() != null) {
					Constraint refConstraint = refTable.getConstraintById(constraint.getRefConstraintId().intValue());
					if (refConstraint != null) {
						MetaEdge refEdge = modelToDiagramMapping.getConstraintEdge(refConstraint);
						// The referenced constraint must already have a unique or primary key
						// edge, which are the UniqueEdge types made by createBasicEdge.
						if (refEdge != null && refEdge instanceof UniqueEdge) {
							List<ColumnCell> targetCells = getColumnCells(constraint);
							if (targetCells.size() > 0) {
								boolean addPort = constraint.getParentTable().equals(refTable);
								constraintEdges.add(createReferentialEdge(false, constraint, (UniqueEdge) refEdge,
								        targetCells, addPort));
							}
						}
					}
				}
			}
			return constraintEdges;
		}

		private List<InterimTableEdge> createInterimEdges(Collection<ArcInterim> interims) {
			List<InterimTableEdge> interimEdges = new ArrayList<InterimTableEdge>();
			for (ArcInterim interim : interims) {
				if (interim == null) {
					continue;
				}
				// The interim group was created and indexed earlier in init, together with the
				// other tables.
				TableCell interimCell = modelToDiagramMapping.getTableCell(interim);
				for (ArcEntityTable entityTable : interim.getEntityTables()) {
					Table table = entityTable.getMetaTable();
					// Entity tables with no table object, or whose table is not on this diagram,
					// are skipped.
					if (table != null) {
						TableCell tableCell = modelToDiagramMapping.getTableCell(table);
						if (tableCell != null) {
							InterimTableEdge edge = new InterimTableEdge(entityTable, tableCell, interimCell);
							modelToDiagramMapping.addEdge(entityTable, edge);
							interimEdges.add(edge);
						}
					}
				}
			}
			if (interimEdges.size() > 0) {
				hasEdges = true;
			}
			return interimEdges;
		}
	}

	/**
	 * Returns the view inside the array views that is the successor of c or the first new view inside the array.
	 * 
	 */
	public CellView getNextViewAt(CellView[] views, CellView c, double x, double y, boolean checkLeaf) {
		// The views at the point are reordered through c. With c null the first view is returned.
		// Otherwise the view after c is returned, wrapping around to the first. For views A, B, C,
		// passing c as B gives C, passing C gives A, and a c not in the list also gives A.
		views = getViewsAt(views, x, y, checkLeaf);
		if (views != null && views.length > 0) {
			CellView first = null;
			boolean active = (c == null);
			for (int i = 0; i < views.length; i++) {
				if (active) {
					return views[i];
				} else {
					if (first == null) {
						first = views[i];
					}
					active |= views[i] == c;
				}
			}
			if (first != null) {
				return first;
			}
		}
		return null;
	}

	// collects the views at the location, dropping a table's view when one of its column views is hit
	private CellView[] getViewsAt(CellView[] views, double x, double y, boolean checkLeaf) {

		List<CellView> list = new ArrayList<CellView>();
		if (views != null) {
			// The hit area is a square of twice the tolerance around the point, converted from
			// screen to graph coordinates so that it follows the current zoom.
			Rectangle2D r = fromScreen(new Rectangle2D.Double(x - tolerance, y - tolerance, 2 * tolerance, 2 * tolerance));
			for (int i = 0; i < views.length; i++) {
				// A view is kept when it is not null, is a leaf if leaves are required, and
				// intersects the hit square. A null views array gives an empty result.
				if (views[i] != null && (!checkLeaf || views[i].isLeaf()) && views[i].intersects(this, r)) {
					list.add(views[i]);
				}
			}
			Object[] arr = list.toArray();
			for (int i = 0; i < arr.length; i++) {
				Object obj = ((CellView) arr[i]).getCell();
				// When a column is hit, its table group's view is removed from the list, so the
				// column is the one found at that point.
				if (obj instanceof ColumnCell) {
					TableCell tableCell = (TableCell) ((ColumnCell) obj).getParent();
					for (int j = 0; j < list.size(); j++) {
						if (list.get(j).getCell().equals(tableCell)) {
							list.remove(j);
						}
					}
				}
			}
		}
		CellView[] tmp = new CellView[list.size()];
		list.toArray(tmp);
		return tmp;
	}
}
