/*
 * Renders a table and its descendant child tables as an interactive organigram inside a Swing
 * panel, using the organigram library. The constructor shows a loading label and queues buildView
 * on the event thread; buildView adds a colour legend and two layout radio buttons above the
 * diagram. getOrgView calls init, which rebuilds the whole Organigram from scratch. A depth-first
 * walk over child tables creates one unit per table, and when an ArcEntity is given the walk is
 * limited to that entity's tables and a sorted group of its reference tables is hung under the
 * root. Changing the orientation sets currentLayout and calls rebuildView, which repeats init and
 * swaps in the new diagram component.
 */
package com.vallaza.metastudio.gui.orgmap;

import com.vallaza.metastudio.model.am.Table;
import com.vallaza.metastudio.model.arc.ArcEntity;
import com.vallaza.metastudio.model.arc.ArcEntityRefTable;
import com.fbergeron.organigram.model.BoxLayout;
import com.fbergeron.organigram.model.Line;
import com.fbergeron.organigram.model.Organigram;
import com.fbergeron.organigram.model.OrganigramLayout;
import com.fbergeron.organigram.model.Unit;
import com.fbergeron.organigram.model.type.BoxMode;
import com.fbergeron.organigram.model.type.BoxType;
import com.fbergeron.organigram.model.type.Layout;
import com.fbergeron.organigram.model.type.LineMode;
import com.fbergeron.organigram.view.OrganigramEventManager;
import com.fbergeron.organigram.view.OrganigramPanel;
import com.fbergeron.organigram.view.OrganigramView;
import com.fbergeron.organigram.view.UnitView;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

public class OrgmapView {
    /**
     * Replaced on every init call; getOrgView returns its component.
     */
    private OrganigramPanel orgView;
    private Table table = null;
    private ArcEntity entity = null;

    private JPanel view = null;
    private JPanel top = null;
    private JPanel bottom = null;
    /**
     * Set to LEFT by the Horizontal button and to TOP by the Vertical button; init reads it for
     * the layout and the margins.
     */
    private Layout currentLayout = Layout.LEFT;
    /**
     * Ids of tables already placed in the current build, recreated by each init so that every
     * table appears at most once per diagram.
     */
    private HashSet<String> idset = null;
    /**
     * When not null, only tables whose ids are in this set are drawn; it is filled from the
     * entity's tables and stays null when there is no entity.
     */
    private HashSet<String> masterIdset = null;
    /**
     * Title of the group unit that holds the reference tables.
     */
    private String reachableRefTable = "REACHABLE_REF_TABLES";

    /**
     * Constructor for this class
     * 
     * @param table
     * @param entity
     */
    public OrgmapView(Table table, ArcEntity entity) {
	view = new JPanel();
	top = new JPanel();
	bottom = new JPanel();
	this.table = table;
	this.entity = entity;

	Label loading = new Label("Loading....");
	loading.setAlignment(Label.CENTER);
	loading.setBackground(Color.white);
	loading.setFont(new Font("Monospaced", Font.BOLD, 20));

	view.setLayout(new BorderLayout());
	view.add(loading, BorderLayout.CENTER);

	// buildView runs later on the event dispatch thread, so until then getView returns a panel
	// showing only the loading label.
	SwingUtilities.invokeLater(new Runnable() {
	    public void run() {
		buildView();
	    }
	});
    }

    /**
     * Constructor for this class using table
     * 
     * @param table
     */
    public OrgmapView(Table table) {
	this(table, null);
    }

    /**
     * To reset the org panel
     */
    private void rebuildView() {
	// Discards the old diagram component and builds a new one with the current layout; validate
	// lays out the new component before the repaint.
	bottom.removeAll();
	bottom.setLayout(new BorderLayout());
	Component c = getOrgView();
	bottom.add(c, BorderLayout.CENTER);

	bottom.validate();
	c.repaint();
	bottom.repaint();
    }

    /**
     * Builds the organaizational diagram
     */
    public void buildView() {
	top.setSize(200, 200);

	final JRadioButton jrbV = new JRadioButton("Vertical", false);
	jrbV.setActionCommand("V");

	final JRadioButton jrbH = new JRadioButton("Horizontal", true);
	jrbH.setActionCommand("H");

	JPanel legends = new JPanel();
	Label l2 = new Label("Entity Table : Blue Color");
	l2.setForeground(Color.BLUE);
	l2.setBackground(Color.WHITE);
	legends.add(l2);

	Label l1 = new Label("Reference Table : Red Color");
	l1.setForeground(Color.RED);
	l1.setBackground(Color.WHITE);
	legends.add(l1);

	JPanel alignment = new JPanel();
	alignment.add(jrbV);
	alignment.add(jrbH);

	top.setLayout(new BorderLayout());
	top.add(legends, BorderLayout.WEST);
	top.add(alignment, BorderLayout.EAST);

	// Both buttons share this listener; it keeps them mutually exclusive by setting their
	// selection by hand, and it rebuilds the diagram on every click, even when the orientation did
	// not change.
	ActionListener listner = new ActionListener() {
	    public void actionPerformed(ActionEvent arg0) {
		String actCmd = arg0.getActionCommand();
		if ("V".equals(actCmd)) {
		    currentLayout = Layout.TOP;
		    jrbV.setSelected(true);
		    jrbH.setSelected(false);
		} else {
		    currentLayout = Layout.LEFT;
		    jrbV.setSelected(false);
		    jrbH.setSelected(true);
		}
		rebuildView();
	    }

	};

	jrbV.addActionListener(listner);
	jrbH.addActionListener(listner);

	bottom.setLayout(new BorderLayout());
	bottom.add(getOrgView(), BorderLayout.CENTER);

	view.removeAll();
	view.setLayout(new BorderLayout());
	view.add(top, BorderLayout.NORTH);
	view.add(bottom, BorderLayout.CENTER);

	view.validate();
	view.repaint();
    }

    /**
     * Rebuilds the organigram and returns its view component
     * 
     * @return the organigram view component
     */
    private Component getOrgView() {
	init();
	return orgView.getView();
    }

    /**
     * return
     * 
     * @return panel holding this graph representation
     */
    public JPanel getView() {
	return view;
    }

    /**
     * Initiates data for orgMap
     */
    private void init() {
	// idset must be reset before each build; otherwise a rebuild would treat every table as
	// already placed and draw nothing.
	idset = new HashSet<String>();
	if (entity != null) {
	    masterIdset = new HashSet<String>();
	    for (Table enTab : entity.getTables())
		masterIdset.add(enTab.getId().toString());
	}

	Organigram org = new Organigram();
	OrganigramLayout lay = new OrganigramLayout();
	lay.setLayout(currentLayout);
	lay.setBoxMode(BoxMode.ROUND);
	lay.setLineMode(LineMode.CURVED);
	lay.setBackgroundColor(Color.WHITE);
	lay.setLineColor(Color.GRAY);
	lay.setCompact(false);
	Insets margin;
	// Margins are Insets(top, left, bottom, right): LEFT uses 20, 30, 5, 14, while TOP uses a top
	// of 30 and swaps the last two values to 14 and 5.
	if (currentLayout.equals(Layout.LEFT)) {
	    margin = new Insets(20, 30, 5, 14);
	    lay.setMargin(margin);
	} else {

	    margin = new Insets(30, 30, 14, 5);
	    lay.setMargin(margin);
	}
	org.setOrganigramLayout(lay);
	// Sets the root unit as a side effect; the reference-table group below is attached to that
	// root.
	getUnits(table, org);
	if (entity != null) {
	    List<String> refTables = new ArrayList<String>();
	    for (ArcEntityRefTable refArcTable : entity.getEntityRefTables())
		refTables.add(refArcTable.getName());
	    // The group is added only when the entity has reference tables; the names are sorted so
	    // its children appear in alphabetical order.
	    if (refTables.size() > 0) {
		Collections.sort(refTables);
		Unit u = getReachableRefTblUnit(refTables, org);
		org.getRoot().addChild(u);
	    }
	}
	orgView = new OrganigramPanel(org, null);
	orgView.setSize(400, 400);

	OrganigramEventManager eventMgr = new OrganigramEventManager(orgView) {

	    // Only left clicks act: a click on a unit makes it the only highlighted box and toggles
	    // its expanded state, while a click outside any unit does nothing.
	    public void mousePressed(MouseEvent event) {
		if (event.getButton() == MouseEvent.BUTTON1) {

		    Point where = event.getPoint();

		    OrganigramView view = this.getOrganigram().getOrganigramView();

		    UnitView unitView = contains(view.getRootUnitView(), where);
		    if (unitView != null) {
			// Clearing the whole tree first keeps at most one unit highlighted.
			resetSelect(view.getRootUnitView());
			unitView.unit.getBoxLayout().setType(BoxType.HIGHLIGHT);
		    }
		    if (unitView != null) {
			BoxLayout layout = unitView.getLayout();
			layout.setExpanded(!layout.getExpanded(true));
			this.getOrganigram().invalidate();
			this.getOrganigram().repaint();
		    }
		}

	    }

	    private void resetSelect(UnitView root) {
		root.unit.getBoxLayout().setType(BoxType.NORMAL);
		for (UnitView child : root.getChildren()) {
		    resetSelect(child);
		}
	    }
	};

	orgView.setEventManager(eventMgr);
	// Removing every listener the panel already has, then adding eventMgr, leaves this manager as
	// the only mouse handler.
	for (MouseListener ml : orgView.getMouseListeners()) {
	    orgView.removeMouseListener(ml);
	}

	for (MouseMotionListener mml : orgView.getMouseMotionListeners()) {
	    orgView.removeMouseMotionListener(mml);
	}

	orgView.addMouseListener(eventMgr);
	orgView.addMouseMotionListener(eventMgr);

	// The view is created after the event manager is in place and is attached last.
	OrganigramView organigramView = new OrganigramView(org);
	orgView.setOrganigramView(organigramView);
    }

    /**
     * Creates the units starting from the given root table
     * 
     * @param table
     * @param org
     */
    private void getUnits(Table table, Organigram org) {
	getUnits(table, null, null, org);
    }

    /**
     * This is a recursive method search DFS to find and create units and
     * relations between units
     * 
     * @param table
     * @param parent
     * @param uParent
     * @param org
     */
    private void getUnits(Table table, Table parent, Unit uParent, Organigram org) {
	if (table == null)
	    return;
	String tableName = table.getName();
	String id = table.getId().toString();
	// Skips a table already placed, so a table reachable by several paths appears once, under the
	// parent that the depth-first walk reaches first. With an entity it also skips tables outside
	// masterIdset, which cuts off their whole subtree.
	if ((idset.contains(id) || (masterIdset != null && !masterIdset.contains(id)))) {
	    return;
	} else {
	    List<Table> children = table.getChildTables();
	    // The frame colour is based on getChildTables before any filtering, so a table is marked
	    // as having children even if all of them are later skipped.
	    Unit current = addUnit(id, tableName, null, uParent, org, (children.size() > 0));
	    idset.add(id);

	    // The first unit created has no parent and becomes the root; it is the only one that
	    // starts expanded.
	    if (uParent == null) {
		org.setRoot(current);
		current.getBoxLayout().setExpanded(true);
	    }
	    for (Table chTable : children)
		getUnits(chTable, table, current, org);
	}
    }

    /**
     * Creates a unit for a table and attaches it to the parent unit, if any
     * 
     * @param id
     * @param title
     * @param msg
     * @param parent
     * @param owner
     * @param hasChildren
     * @return the created unit
     */
    private Unit addUnit(String id, String title, String msg, Unit parent, Organigram owner, boolean hasChildren) {
	Unit u = new Unit(owner);
	Line l = new Line(title, Font.PLAIN, 12, Color.BLUE.brighter().darker());
	u.addInfo(l);

	// Units start collapsed; green frames mark tables with children and yellow frames mark leaves.
	if (parent != null)
	    parent.addChild(u);
	BoxLayout bl = u.getBoxLayout();
	bl.setExpanded(false);
	if (hasChildren)
	    bl.setFrameColor(Color.GREEN.darker());
	else
	    bl.setFrameColor(Color.YELLOW.darker());
	bl.setType(BoxType.NORMAL);
	return u;
    }

    /**
     * Creates a unit grouping the reachable reference tables as children
     * 
     * @param tables
     * @param owner
     * @return the group unit
     */
    private Unit getReachableRefTblUnit(List<String> tables, Organigram owner) {

	Unit u = new Unit(owner);
	// The group title is drawn in black and each reference table name in red, matching the legend
	// in buildView; every child unit starts collapsed.
	Line l = new Line(reachableRefTable, Font.PLAIN, 12, Color.BLACK.darker());
	u.addInfo(l);
	BoxLayout bl = u.getBoxLayout();
	bl.setExpanded(false);
	bl.setFrameColor(Color.GREEN.darker());
	bl.setType(BoxType.NORMAL);

	for (String t : tables) {
	    Unit cu = new Unit(owner);
	    Line cl = new Line(t, Font.PLAIN, 12, Color.red);
	    cu.addInfo(cl);
	    BoxLayout cbl = cu.getBoxLayout();
	    cbl.setExpanded(false);
	    cbl.setForegroundColor(Color.GREEN.darker());
	    cbl.setFrameColor(Color.YELLOW.darker());
	    cbl.setType(BoxType.NORMAL);
	    u.addChild(cu);
	}
	return u;
    }
}
