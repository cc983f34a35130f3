/*
 * Shows a Swing panel with the tree of tables that hang below a chosen driving table, and builds
 * that tree in the database. One shared instance holds static widgets plus the current
 * ProductFamilyVersion and driving table. displayAssociationPanel and valueChanged feed
 * loadAssociationTree, which attaches child tables under nodes tracked by table id in assTreeMap
 * and reloads the tree model. A popup menu and two buttons go through actionPerformed for Find,
 * level changes, forward and backward name search, printing, and expand or collapse; the chosen
 * tree and detail levels are kept in the profile. On the database side, generateAssociationTree
 * fills am_associations level by level from constraint metadata, then generateAmAssociationTree
 * numbers the result depth-first into am_ASSOCIATION_TREE, which dataDisplay reads back into
 * nodes.
 */
package com.vallaza.metastudio.gui.panel.subset;

import com.vallaza.metastudio.db.ProfileManager;
import com.vallaza.metastudio.gui.MetaMainFrame;
import com.vallaza.metastudio.gui.tree.MetaTreeCellRenderer;
import com.vallaza.metastudio.gui.wizard.subset.AssociationTreeWizard;
import com.vallaza.metastudio.gui.wizard.subset.TreeAndDetailLevelWizard;
import com.vallaza.metastudio.model.ModelObject;
import com.vallaza.metastudio.model.am.ProductFamilyVersion;
import com.vallaza.metastudio.model.am.Table;
import com.vallaza.metastudio.model.subset.SubDrivingClass;
import com.vallaza.metastudio.util.MetaException;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.border.TitledBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

/**
 * Only one instance is meant to exist: the constructor is private, and getInstance,
 * getAssociationPanel and displayAssociationPanel each create it into classInstance when it is
 * missing. Most widget and selection fields are static, so that instance shares them with no
 * per-object copy.
 */
public class AssociationTreePanel implements ActionListener, TreeSelectionListener {

    /**
     * Maps table ids (and the key "DRIVINGCLASS") to their nodes in the
     * association tree
     */
    private HashMap<String, DefaultMutableTreeNode> assTreeMap = new HashMap<>();

    /**
     * To track the flag if Find is clicked. if true, a find was performed on
     * Association Tree
     */
    private boolean findFlag = false;

    /**
     * Tables of the current ProductFamilyVersion, set by loadAssociationTree through setAllTables.
     * Find resolves a chosen name to its Table in this list, so the list is null until a tree has
     * been loaded once.
     */
    private ArrayList<Table> allPFVersionTables;

    /**
     * To generate only Instance
     */

    private static AssociationTreePanel classInstance = null;

    /**
     * contains all elements pertaining association tree
     */

    private static JPanel associatonTreePanel;

    /**
     * The single JTree on screen; it is static and set in createTreePanel, and every expand,
     * collapse, search and reload works on it.
     */
    private static JTree associationTree;

    /**
     * Existing frame
     */
    private static MetaMainFrame mainFrame;

    /**
     * Currently selected driving table
     */
    private static Table selectedTable;
    /**
     * Name of the driving table of the shown tree. loadAssociationTree resets it from
     * selectedTable, and level changes (reload with id 0), printing and collapse reuse it.
     */
    private static String selectedTableName;
    /**
     * Source of the table list for all name and id lookups; set by displayAssociationPanel or
     * performFind, and loadAssociationTree needs it non-null.
     */
    private static ProductFamilyVersion pfVersion;

    /**
     * Popup labels. A JMenuItem's action command defaults to its text, so actionPerformed compares
     * against these same strings to pick the action.
     */
    public static final String MENU_SUBSET_FIND = "Find";
    public static final String MENU_SUBSET_TREELEVEL = "Adjust Tree And Detail Levels";
    public static final String MENU_SUBSET_DETAIL_LEVEL = "Detail Level";
    public static final String MENU_SUBSET_FSEARCH = "F.Search";
    public static final String MENU_SUBSET_BSEARCH = "B.Search";
    public static final String MENU_SUBSET_PRINT = "Print";
    public static final String MENU_SUBSET_PRINT_PREVIEW = "Print Preview";

    /**
     * Profile keys under which the tree level and detail level are saved as strings.
     */
    private static final String TREE_LEVEL = "TREE_LEVEL";
    private static final String DETAIL_LEVEL = "DETAIL_LEVEL";
    /**
     * Action commands of the expand and collapse buttons, matched in actionPerformed.
     */
    private static final String EXPAND_ALL = "ExpandAll";
    private static final String COLLAPSE_ALL = "CollapseAll";

    /**
     * Hidden root of the tree model; loadAssociationTree empties it and hangs the driving-table
     * node under it.
     */
    private DefaultMutableTreeNode rootNode = null;
    /**
     * Running counter for ASSOCIATION_TREE_ID values, shared by all recursive
     * generateAmAssociationTree calls; generateAssociationTree sets it to 0 before the outermost
     * call.
     */
    private int associationTreeId = 0;

    private static JButton expandAll;
    private static JButton collapseAll;

    /**
     * Maps each table name of the current product family version to its id.
     * displayAssociationPanel fills it, and it feeds the Find list and the id 0 lookup in
     * loadAssociationTree. A repeated name keeps the last id.
     */
    private HashMap<String, Long> tables = new HashMap<>();

    /**
     * Names of every node read by dataDisplay, sorted; these are the choices offered by forward
     * and backward search.
     */
    private ArrayList<String> associationTables = new ArrayList<>();

    /**
     * Node of the driving table, kept between loads so children added under deeper nodes persist;
     * it is also the root of the printed tree.
     */
    private DefaultMutableTreeNode dClass = null;

    /**
     * Depth shown in the panel, saved to the profile, and passed to the level wizard and the
     * printer.
     */
    private int treeLevel = 0;
    /**
     * createAssociationPanel replaces this with the profile value or T before it is ever shown.
     */
    private String detailLevel = "A";

    /**
     * Value labels in the detail grid; actionPerformed updates their text when the wizard changes
     * a level.
     */
    private JLabel ltreeLevel;
    private JLabel ldetailLevel;

    /**
     * Profile store that keeps the two levels between sessions.
     */
    private ProfileManager proManager = ProfileManager.getProfileManager();

    /**
     * Constructor for AssociationTreePanel.
     */
    private AssociationTreePanel() {
        // The card panel is static, so this guard builds it only once even if the constructor runs
        // again.
        if (associatonTreePanel == null) {
            // Instantiate a JPanel to hold all the member Widgets.
            associatonTreePanel = new JPanel() {

                private static final long serialVersionUID = 1L;

                @Override
                public Insets getInsets() {
                    return new Insets(2, 2, 2, 2);
                }
            };

            associatonTreePanel.setName("Association Tree");
            // Instantiate a CardLayout to host the JPanels for Enabled and
            // Disabled text field.
            associatonTreePanel.setLayout(new CardLayout());

            // Add the panels to the parent JPanel.
            associatonTreePanel.add(createAssociationPanel(), "Association Panel");
            // Empty card shown when displayAssociationPanel gets false, hiding the tree without
            // discarding it.
            associatonTreePanel.add(new JPanel(), "Dummy Association Panel");

        }
    }

    /**
     * mainFrame is recorded only when this call creates the instance. If getAssociationPanel or
     * displayAssociationPanel created it first, the frame stays null, so this must be the first
     * call.
     */
    public static AssociationTreePanel getInstance(MetaMainFrame argMainFrame) {

        if (classInstance == null) {
            classInstance = new AssociationTreePanel();
            mainFrame = argMainFrame;
        }
        return classInstance;
    }

    /**
     * <pre>
     * Method called from outside to get the panel holding all
     * the elements pertaining to Association Tree
     */
    public JPanel getAssociationPanel() {
        // Building the instance runs the constructor, which creates the static panel, so the
        // returned panel is present after this.
        if (classInstance == null)
            classInstance = new AssociationTreePanel();

        return associatonTreePanel;
    }

    /**
     * <pre>
     * This method causes the panel to display either a disabled or enabled panel as indicated
     */
    public void displayAssociationPanel(boolean status, Object object) {

        if (classInstance == null) {
            System.out.println(" TESTING: classInstance null, creating Assoc Tree panel");
            classInstance = new AssociationTreePanel();
        }

        if (status) {
            // A SubDrivingClass or a ProductFamilyVersion only records state and returns, so
            // neither switches the card nor fills tables; the tree is loaded only on the Table
            // branch.
            if (object instanceof SubDrivingClass) {
                System.out.println(" TESTING: calling loadAssociationTree : ");
                SubDrivingClass drivClass = (SubDrivingClass) object;
                drivClass = (SubDrivingClass) object;
                pfVersion = drivClass.getParentProductFamilyVersion();
                selectedTable = drivClass.getTable();
                return;
            } else if (object instanceof ProductFamilyVersion) {
                pfVersion = (ProductFamilyVersion) object;
                return;
            } else if (object instanceof Table) {
                System.out.println(" TESTING: calling loadAssociationTree with Table object " + object);
                // For a Table the tree is rebuilt first, so pfVersion must already hold the
                // version from an earlier call. An object of any other type skips straight to
                // filling the names.
                selectedTable = (Table) object;
                loadAssociationTree(selectedTable.getName(), selectedTable.getIdAsInt());
            }

            // store all the table names in memory, this is used by the find method
            try {
                // Refills the name-to-id map on each enabled display; names from an earlier
                // version are not removed, and a repeated name keeps the last id.
                ArrayList allTables = pfVersion.getTables();
                for (int i = 0; i < allTables.size(); i++) {
                    Table tableObject = (Table) allTables.get(i);
                    tables.put(tableObject.getName(), tableObject.getId());
                }
            } catch (MetaException e) {
                // A failure to read the tables is printed and the card is still switched to the
                // tree.
                e.printStackTrace();
            }

            ((CardLayout) associatonTreePanel.getLayout()).show(associatonTreePanel, "Association Panel");
        } else {
            ((CardLayout) associatonTreePanel.getLayout()).show(associatonTreePanel, "Dummy Association Panel");
        }

    }

    private JPanel createAssociationPanel() {
        JPanel assPanel = new JPanel() {

            private static final long serialVersionUID = 1L;

            @Override
            public Insets getInsets() {
                return new Insets(25, 25, 50, 25);
            }
        };

        try {
            // A missing tree level gives 3 and a missing detail level gives T. Any exception, such
            // as a tree level that is not a number, resets both to 3 and T.
            String treelvl = (String) proManager.getPropertyValue(TREE_LEVEL);
            if (treelvl != null)
                treeLevel = Integer.parseInt(treelvl);
            else
                treeLevel = 3;
            detailLevel = (String) proManager.getPropertyValue(DETAIL_LEVEL);
            if (detailLevel == null) {
                detailLevel = "T";
            }
        } catch (Exception ee) {
            detailLevel = "T";
            treeLevel = 3;
        }

        // The labels must exist before createTreePanel runs, because it calls detailPanel, which
        // adds them.
        ltreeLevel = new JLabel(treeLevel + "");
        ldetailLevel = new JLabel(detailLevel);

        assPanel.setName("Association Tree");
        assPanel.setLayout(new BorderLayout());
        // Buttons go on the left; the detail grid and the tree take the centre.
        assPanel.add(buttonsPanel(), BorderLayout.WEST);
        assPanel.add(createTreePanel(), BorderLayout.CENTER);
        assPanel.setBorder(new TitledBorder(""));
        return assPanel;
    }

    private JPanel detailPanel() {

        JPanel detailPanel = new JPanel() {

            private static final long serialVersionUID = 1L;

            @Override
            public Insets getInsets() {
                return new Insets(5, 5, 5, 5);
            }
        };

        // Two rows of caption and value: tree level first, then detail level.
        detailPanel.setLayout(new GridLayout(2, 2));
        detailPanel.add(new JLabel("Tree Levels"));
        detailPanel.add(ltreeLevel);

        detailPanel.add(new JLabel("Detail Level"));
        detailPanel.add(ldetailLevel);

        return detailPanel;

    }

    /**
     * <pre>
     * This method creates the left panel containing the expand and collapse buttons
     */
    private JPanel buttonsPanel() {
        JPanel buttonsPanel = new JPanel() {

            private static final long serialVersionUID = 1L;

            public Insets getInserts() {
                return new Insets(5, 5, 5, 5);
            }
        };

        buttonsPanel.setLayout(new javax.swing.BoxLayout(buttonsPanel, BoxLayout.Y_AXIS));

        // Each button's action command sends its click to actionPerformed on this object.
        expandAll = new JButton("++");
        expandAll.setToolTipText("Expand Association Tree");
        expandAll.setActionCommand(EXPAND_ALL);
        expandAll.addActionListener(this);

        collapseAll = new JButton("----");
        collapseAll.setToolTipText("Collapse Association Tree");
        collapseAll.setActionCommand(COLLAPSE_ALL);
        collapseAll.addActionListener(this);

        // Pushes the button column down 60 pixels from the top.
        buttonsPanel.add(Box.createVerticalStrut(60));
        buttonsPanel.add(expandAll);
        buttonsPanel.add(Box.createVerticalStrut(5));
        buttonsPanel.add(collapseAll);
        return buttonsPanel;
    }

    private JPanel createTreePanel() {

        JPanel mainPanel = new JPanel() {
            private static final long serialVersionUID = 1L;

            public Insets getInserts() {
                return new Insets(5, 5, 5, 5);
            }
        };
        mainPanel.setLayout(new javax.swing.BoxLayout(mainPanel, BoxLayout.Y_AXIS));

        JPanel treePanel = new JPanel() {
            private static final long serialVersionUID = 1L;

            public Insets getInserts() {
                return new Insets(5, 5, 5, 5);
            }
        };
        treePanel.setLayout(new BorderLayout());
        treePanel.setBorder(new TitledBorder("Association Tree"));

        // Placeholder content until loadAssociationTree replaces the root's children: a driving
        // node whose children 1 and 2 do not allow children and whose child 3 does.
        rootNode = new DefaultMutableTreeNode("Association Root");
        DefaultMutableTreeNode driclass = new DefaultMutableTreeNode(new SubDrivingClass(null, 1L, "TEMP_APP", "TEMP_DRI"));
        driclass.add(new DefaultMutableTreeNode("1", false));
        driclass.add(new DefaultMutableTreeNode("2", false));
        driclass.add(new DefaultMutableTreeNode("3"));
        rootNode.add(driclass);

        // asksAllowsChildren is true, so a node counts as a leaf only when it does not allow
        // children. Nodes made with the one-argument constructor allow children, so an empty table
        // node is not treated as a leaf.
        DefaultTreeModel model = new DefaultTreeModel(rootNode, true);
        associationTree = new JTree(model) {
            private static final long serialVersionUID = 1L;

            @Override
            public Insets getInsets() {
                return new Insets(5, 5, 5, 5);
            }
        };
        // The root is hidden, so the driving node is the top visible row.
        associationTree.setRootVisible(false);
        associationTree.setVisibleRowCount(9);

        // Draws each node as a plain label. A folder icon, open when expanded, is set only when
        // the user object is a Table; in loadAssociationTree that holds for the driving node,
        // while child nodes hold plain names.
        class MyTreeCellRenderer extends JLabel implements TreeCellRenderer {
            /**
             * Selection state from the last render call, read by paintComponent to decide on the
             * border.
             */
            private boolean m_selected;

            private static final long serialVersionUID = 1L;

            public MyTreeCellRenderer() {
                setOpaque(false);
            }

            @Override
            public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row,
                    boolean hasFocus) {
                Object userObject = ((DefaultMutableTreeNode) value).getUserObject();
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
                setText(node.toString());

                setFont(tree.getFont().deriveFont(Font.PLAIN));
                setForeground(selected ? MetaTreeCellRenderer.SELECTION_FG_COLOR : MetaTreeCellRenderer.TEXT_FG_COLOR);
                setBackground(selected ? MetaTreeCellRenderer.SELECTION_BG_COLOR : MetaTreeCellRenderer.TEXT_BG_COLOR);
                if (userObject instanceof Table) {
                    if (expanded) {
                        setIcon(MetaTreeCellRenderer.ICON_OPENFOLDER);
                    } else {
                        setIcon(MetaTreeCellRenderer.ICON_FOLDER);
                    }
                } else {
                    setIcon(null);
                }

                m_selected = selected;

                return this;
            }

            @Override
            public void paintComponent(Graphics g) {
                Color bColor = getBackground();
                Icon icon = getIcon();

                g.setColor(bColor);
                // The fill starts after the icon and its gap, so only the text area gets the
                // background; for example, a 16 pixel icon with a 4 pixel gap fills from x 20.
                int offset = 0;
                if (icon != null && getText() != null) {
                    offset = (icon.getIconWidth() + getIconTextGap());
                }
                g.fillRect(offset, 0, getWidth() - 1 - offset, getHeight() - 1);

                // Selected cells also get an outline over the same text area.
                if (m_selected) {
                    g.setColor(MetaTreeCellRenderer.SEL_BORDER_COLOR);
                    g.drawRect(offset, 0, getWidth() - 1 - offset, getHeight() - 1);
                }
                // Opacity is off, so JLabel paints no background of its own; the fill above stays
                // and the icon and text are drawn on top.
                super.paintComponent(g);
            }
        }

        associationTree.setCellRenderer(new MyTreeCellRenderer());

        // The same popup is offered on the tree, its scroll pane and the enclosing panel, so it
        // opens wherever the user right-clicks in the tree area.
        associationTree.addMouseListener(new java.awt.event.MouseAdapter() {
            @Override
            public void mousePressed(java.awt.event.MouseEvent e) {
                // X11 reports the popup trigger on press, Windows on release
                mouseReleased(e);
            }

            @Override
            public void mouseReleased(java.awt.event.MouseEvent e) {
                if (e.isPopupTrigger()) {
                    // display popup menu.
                    JPopupMenu menu = createPopupMenu();
                    if (menu != null)
                        menu.show(e.getComponent(), e.getX(), e.getY());
                }
            }

        });
        // Selection changes go to valueChanged, which loads child tables on demand.
        associationTree.addTreeSelectionListener(this);

        JScrollPane spane = new JScrollPane(associationTree);
        spane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        spane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        spane.addMouseListener(new java.awt.event.MouseAdapter() {
            @Override
            public void mouseReleased(java.awt.event.MouseEvent e) {
                if (e.isPopupTrigger()) {
                    JPopupMenu menu = createPopupMenu();
                    if (menu != null)
                        menu.show(e.getComponent(), e.getX(), e.getY());
                } // if
            }
        });
        treePanel.add(spane, BorderLayout.CENTER);

        treePanel.addMouseListener(new java.awt.event.MouseAdapter() {
            @Override
            public void mouseReleased(java.awt.event.MouseEvent e) {
                if (e.isPopupTrigger()) {
                    JPopupMenu menu = createPopupMenu();

                    if (menu != null)
                        menu.show(e.getComponent(), e.getX(), e.getY());
                } // end if
            }
        });

        mainPanel.add(detailPanel(), BorderLayout.NORTH);
        mainPanel.add(Box.createVerticalStrut(10));
        mainPanel.add(treePanel, BorderLayout.CENTER);

        return mainPanel;

    }

    /**
     * Builds a fresh menu for each popup; every item is enabled and sends its label as the action
     * command to actionPerformed.
     */
    private JPopupMenu createPopupMenu() {
        JPopupMenu popupMenu = new JPopupMenu();
        boolean internalVersion = true;
        addPopupItem(MENU_SUBSET_FIND, popupMenu, internalVersion);
        addPopupItem(MENU_SUBSET_TREELEVEL, popupMenu, internalVersion);
        addPopupItem(MENU_SUBSET_FSEARCH, popupMenu, internalVersion);
        addPopupItem(MENU_SUBSET_BSEARCH, popupMenu, internalVersion);
        addPopupItem(MENU_SUBSET_PRINT, popupMenu, internalVersion);
        addPopupItem(MENU_SUBSET_PRINT_PREVIEW, popupMenu, internalVersion);

        return popupMenu;
    }

    private void addPopupItem(String label, JPopupMenu popupMenu, boolean enabled) {
        JMenuItem itemNew = new JMenuItem(label);
        itemNew.setEnabled(enabled);
        itemNew.addActionListener(this);
        popupMenu.add(itemNew);

    }

    /**
     * Lets the user pick a table of the given version by name and returns it, or null when the
     * version has no tables or nothing is chosen. It sets pfVersion but leaves the tree alone; the
     * argument must be a ProductFamilyVersion or the cast throws.
     */
    public Table performFind(ModelObject modelObject) {
        System.out.println("perform find called on " + modelObject);

        ProductFamilyVersion pfv = (ProductFamilyVersion) modelObject;
        pfVersion = pfv;
        ArrayList<Table> pfvTables = new ArrayList<>();
        ArrayList<String> tableNames = new ArrayList<>();
        try {
            pfvTables = pfv.getTables();
            System.out.println("pfv tables " + pfv.getTables());
        } catch (MetaException ex) {
            ex.printStackTrace();
        }

        // A MetaException leaves the list empty, so that case also ends here with null.
        if (pfvTables == null || pfvTables.size() == 0) {
            System.out.println(" tables null, so populating tables");
            return null;
        }

        for (int i = 0; i < pfvTables.size(); i++) {
            String tableName = pfvTables.get(i).getName();
            tableNames.add(tableName);
        }
        AssociationTreeWizard atw = new AssociationTreeWizard(mainFrame, new ArrayList<>(tableNames));
        System.out.println(" populated tables " + tables);
        String tableName = atw.getSelectedTable();
        if (tableName == null) {
            return null;
        }
        Table tableObj = Table.getObjectByName(tableName, pfvTables);
        System.out.println("perform find - selected table object " + tableObj.getName());
        return tableObj;
    }

    @Override
    public void actionPerformed(ActionEvent ae) {
        // Every action runs under the frame's wait cursor, which finally restores; a runtime error
        // is printed and swallowed so the cursor still comes back.
        try {
            mainFrame.setWaitCursor();
            String actionCommand = ae.getActionCommand();
            if (MENU_SUBSET_FIND.equals(actionCommand)) {

                // Choices are the names that displayAssociationPanel put in tables. The chosen
                // name is resolved in allPFVersionTables, which loadAssociationTree sets, so both
                // must have happened before Find works.
                AssociationTreeWizard atw = new AssociationTreeWizard(mainFrame, new ArrayList<>(tables.keySet()));

                String tableName = atw.getSelectedTable();
                if (tableName != null) {
                    selectedTableName = tableName;
                    long id = Table.getObjectByName(selectedTableName, allPFVersionTables).getIdAsInt();
                    // findFlag makes loadAssociationTree start a new driving node for the found
                    // table even though it differs from selectedTable.
                    findFlag = true;
                    loadAssociationTree(tableName, id);
                }
            }
            else if (MENU_SUBSET_TREELEVEL.equals(actionCommand)) {
                // The wizard opens with the current levels; only values that differ are applied
                // and saved.
                TreeAndDetailLevelWizard treeAndDetailLevels = new TreeAndDetailLevelWizard(mainFrame, treeLevel, detailLevel);

                boolean isUpdated = false;
                if (treeLevel != treeAndDetailLevels.getTreeLevel()) {
                    treeLevel = treeAndDetailLevels.getTreeLevel();
                    ltreeLevel.setText(treeLevel + "");
                    isUpdated = true;
                }

                // Detail levels are compared trimmed and without regard to case, so "t " against
                // "T" counts as unchanged.
                if (detailLevel != null)
                    if ((treeAndDetailLevels.getDetailLevel() != null) && (!detailLevel.trim().equalsIgnoreCase((treeAndDetailLevels.getDetailLevel()).trim()))) {
                        detailLevel = treeAndDetailLevels.getDetailLevel();
                        ldetailLevel.setText(detailLevel);
                        isUpdated = true;
                    }

                // Reloads with id 0 so the id is found by name in tables, then saves the new levels
                // to the profile.
                if (isUpdated) {
                    loadAssociationTree(selectedTableName, 0);
                    proManager.setPropertyValue(TREE_LEVEL, treeLevel + "");
                    proManager.setPropertyValue(DETAIL_LEVEL, detailLevel);
                    ProfileManager.getProfileManager().serialize();
                }
            } else if (MENU_SUBSET_DETAIL_LEVEL.equals(actionCommand)) {
                // Unlike the tree-level path, this one applies, reloads and saves the detail level
                // without checking whether it changed.
                TreeAndDetailLevelWizard treeAndDetailLevels = new TreeAndDetailLevelWizard(mainFrame, treeLevel, detailLevel);

                treeAndDetailLevels.getTreeLevel();

                detailLevel = treeAndDetailLevels.getDetailLevel();
                ldetailLevel.setText(detailLevel);
                loadAssociationTree(selectedTableName, 0);
                proManager.setPropertyValue(DETAIL_LEVEL, detailLevel);
                ProfileManager.getProfileManager().serialize();
            } else if (MENU_SUBSET_FSEARCH.equals(actionCommand) || MENU_SUBSET_BSEARCH.equals(actionCommand)) {

                // Candidates are the node names from dataDisplay. The tree is expanded before the
                // search because getNextMatch only scans displayed rows.
                AssociationTreeWizard atw = new AssociationTreeWizard(mainFrame, associationTables);
                expandAllNodes();
                String tableName = atw.getSelectedTable();

                if (tableName != null) {

                    // The search starts at the selected row, or at row 0 when nothing is selected.
                    // getNextMatch compares the start of each row's text without regard to case
                    // and wraps around the row list.
                    int index = 0;

                    if (associationTree.getSelectionPath() != null)
                        index = associationTree.getRowForPath(associationTree.getSelectionPath());

                    TreePath path = null;
                    if (MENU_SUBSET_FSEARCH.equals(actionCommand)) {
                        path = associationTree.getNextMatch(tableName, index, javax.swing.text.Position.Bias.Forward);
                    } else {
                        path = associationTree.getNextMatch(tableName, index, javax.swing.text.Position.Bias.Backward);
                    }

                    // When nothing matches, the selection stays as it was.
                    if (path != null) {
                        associationTree.setSelectionPath(path);
                        associationTree.scrollPathToVisible(path);
                    }
                }
            } else if (MENU_SUBSET_PRINT.equals(actionCommand)) {

                // Printing builds a new tree over the driving node, so it shows the same subtree
                // as the panel; the last argument is 0 here and 1 on the preview path.
                JTree printerTree = new JTree(dClass);
                new AssociationTreePrinter(printerTree, selectedTableName, treeLevel, 0);
            } else if (MENU_SUBSET_PRINT_PREVIEW.equals(actionCommand)) {

                JTree printerTree = new JTree(dClass);
                // An earlier preview is disposed first, so only the newest preview is held.
                if (printPreviewInstance != null) {
                    try {
                        printPreviewInstance.dispose();
                        printPreviewInstance = null;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                printPreviewInstance = new AssociationTreePrinter(printerTree, selectedTableName, treeLevel, 1);
            } else if (EXPAND_ALL.equals(actionCommand)) {
                expandAllNodes();
            } else if (COLLAPSE_ALL.equals(actionCommand)) {
                collapseAllNodes();
            }

        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            mainFrame.setDefaultCursor();
        }
    }

    /**
     * Expands all the nodes in association tree
     */
    private void expandAllNodes() {
        // getRowCount is read on every pass, so rows revealed by an expansion are visited later in
        // the same loop and the whole tree ends up open. For example, with rows A and B, expanding
        // A adds its two children as rows 1 and 2, B moves to row 3, and the loop still reaches
        // it.
        if (associationTree != null) {
            if (associationTree.getRowCount() > 0) {
                for (int i = 0; i < associationTree.getRowCount(); i++) {
                    associationTree.expandRow(i);
                }
            }
        }
    }

    /**
     * Collapse all nodes in association tree
     */
    private void collapseAllNodes() {
        if (associationTree != null) {
            if (associationTree.getRowCount() > 0) {
                // Runs from the bottom up because collapsing a row removes the rows below it,
                // which would shift the indexes of rows not yet handled. Row 0 is not in the loop;
                // the row matching selectedTableName is collapsed afterwards by name.
                for (int i = associationTree.getRowCount(); i > 0; i--) {
                    associationTree.collapseRow(i);
                }
                if (selectedTableName != null) {
                    // The scan starts at row 0 and matches by prefix, so the first row whose text
                    // begins with the name is the one collapsed.
                    TreePath path = associationTree.getNextMatch(selectedTableName, 0, javax.swing.text.Position.Bias.Forward);
                    if (path != null) {
                        associationTree.collapsePath(path);
                    }
                }
            }
        }
    }

    /**
     * Selecting a table shows its details. The first time a node with no children is chosen, that
     * table's child tables are loaded under it, so the tree grows one level per click. A dialog set
     * through setJDialog shows the wait cursor meanwhile; the panel embedded in the subset view has
     * none.
     */
    @Override
    public void valueChanged(TreeSelectionEvent tse) {
        try {
            System.out.println("value changed called in assoc tree");
            // The wait cursor appears only when setJDialog supplied a dialog.
            if (dialog != null)
                dialog.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            if (tse.getNewLeadSelectionPath() != null) {
                String selectedNode = tse.getNewLeadSelectionPath().getLastPathComponent().toString();
                System.out.println("last path component = " + selectedNode);
                // The driving-class selection in the subset tree is cleared before the detail view
                // changes.
                mainFrame.getSubsetTree().clearDrivingClassSelection();
                // A node whose text is exactly DrivingClass gets no further handling.
                if (selectedNode.equals("DrivingClass")) {
                    System.out.println("TESTING:valueChanged(): not refreshing the tree view " +selectedNode);
                }
                else {
                    Table tableObject = null;
                    System.out.println("TESTING:valueChanged():non-driving class selectedTable" +selectedNode);
                    // The node text is matched against the version's table names and the first
                    // equal name is taken; with no pfVersion or no match, nothing more happens.
                    if (pfVersion != null) {
                        try {
                            for (int i = 0; i < pfVersion.getTables().size(); i++) {
                                Table candidate = pfVersion.getTables().get(i);
                                if (candidate != null) {
                                    if (candidate.getName().equals(selectedNode)) {
                                        tableObject = candidate;
                                        break;
                                    }
                                }
                            }
                        } catch (MetaException e) {
                            e.printStackTrace();
                        }
                        
                    }
                    if(tableObject!=null)
                    {

                    String tabName = tableObject.getName();
                    mainFrame.getSubsetTree().setDetailedView(tableObject);
                    System.out.println("TESTING: valueChanged() set detailed view" + tabName);
                    // The driving table's own node is never reloaded here. selectedTable must
                    // already be set, as it is after displayAssociationPanel receives a
                    // SubDrivingClass or a Table.
                    if(!tabName.equals(selectedTable.getName()))
                    {
                        System.out.println("TESTING: valueChanged() tabName=" + tableObject.getName()+" id="+tableObject.getIdAsInt());
                        // Children are loaded only for a node registered in assTreeMap that has
                        // none yet, so a second click on the same node does not add them twice.
                        DefaultMutableTreeNode depNode = assTreeMap.get(tableObject.getIdAsInt() + "");
                        if((depNode!=null)&&(depNode.getChildCount()==0)){
                            loadAssociationTree(tableObject.getName(), tableObject.getIdAsInt());
                        }
                    }
                    }
                }
            }
        } catch (Exception e) {
            // Any failure is printed, and finally puts the dialog cursor back.
            e.printStackTrace();
        } finally {
            System.out.println("setting normal cursor");
            if (dialog != null)
                dialog.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }

    }

    /**
     * Returns A for the text All Tables, T for Transactional Tables, and C for any other value,
     * including null.
     */
    private java.lang.String getDetailLevelCode() {
        // A - All, T - Transactional, otherwise C
        if ("All Tables".equals(detailLevel))
            return "A";
        else if ("Transactional Tables".equals(detailLevel))
            return "T";
        else
            return "C";
    }

    /**
     * Rebuilds the shown tree for tableName. A drivingTableId of 0 means the id is looked up by
     * name in tables; if that fails, the tree stays empty. When tableName is the driving table, or
     * Find has set findFlag, a new driving node and map are started. Otherwise the child tables
     * are attached under the existing node for that table, keeping the rest of the tree.
     */
    private void loadAssociationTree(String tableName, long drivingTableId) {

        System.out.println("TESTING:LOADING ASSOCIATION TREE WITH  tableName:" +tableName);
        if (rootNode != null) {
            // Emptied first, so a call that returns early leaves the root with no children.
            rootNode.removeAllChildren();
            try {
                // look up the table id by name when none is given
                if (drivingTableId == 0 && (tables != null && tables.size() > 0)) {
                    Long tableIdClass = tables.get(tableName);

                    if (tableIdClass != null) {
                        drivingTableId = tableIdClass.intValue();
                    }
                }
                if (drivingTableId == 0)
                    return;

                ArrayList allTables = pfVersion.getTables();
                // Records the full table list for Find's name lookups.
                setAllTables(allTables);
                
                final Table tableObject = pfVersion.getTableById(drivingTableId);
                mainFrame.getSubsetTree().setDetailedView(tableObject);
                // selectedTableName is reset from selectedTable on each call, so the branches
                // below depend on whether the loaded table is the driving one.
                selectedTableName = selectedTable.getName();
                // Loading the driving table starts over with a new driving node and a fresh map
                // whose only key is DRIVINGCLASS. Otherwise dClass and assTreeMap are kept, and
                // the children go under the existing node for this table.
                if(selectedTableName.equals(tableObject.getName())){
                    selectedTableName = tableName;
                    dClass = new DefaultMutableTreeNode(tableObject);
                    assTreeMap = new HashMap<>();
                    assTreeMap.put("DRIVINGCLASS", dClass);
                }
                else if(findFlag)
                {
                    // After Find, the found table becomes the driving table, and findFlag is
                    // cleared so later clicks extend this tree instead of restarting it.
                    selectedTableName = tableName;
                    dClass = new DefaultMutableTreeNode(tableObject);
                    selectedTable =  (Table)dClass.getUserObject();
                    assTreeMap = new HashMap<>();
                    assTreeMap.put("DRIVINGCLASS", dClass);
                    findFlag = false;
                }
                ArrayList<Table> childTables = new ArrayList<>();
                if(tableObject!=null)
                {
                childTables = tableObject.getChildTables();
                // Child tables are read from the database only when the table holds none in
                // memory; after that the in-memory list is reused.
                if(childTables.size() == 0){
                    Table.getDbTable().loadChildTables(tableObject);
                    childTables = tableObject.getChildTables();
                }
                }
                // Null entries are dropped before sorting because the sort compares elements and
                // would fail on a null.
                Iterator itr = childTables.iterator();
                while(itr.hasNext()){
                    Table t = (Table)itr.next();
                    if(t==null){
                        itr.remove();
                    }
                }
                Collections.sort(childTables);
                if(childTables!=null ){
                    DefaultMutableTreeNode depNode = null;
                    dClass = assTreeMap.get("DRIVINGCLASS");
                    System.out.println("TESTING: parent TableName "+tableObject.getName() +"  id="+drivingTableId);
                    System.out.println("TESTING: dClass.childCount"+dClass.getChildCount()+" dClassName = "+dClass);
                    if (childTables != null) {
                        for (int i = 0; i < childTables.size(); i++) {
                            if (childTables.get(i) != null) {
                                String tabName = (childTables.get(i)).getName();
                                DefaultMutableTreeNode depChildNode = new DefaultMutableTreeNode(tabName);
                                // For the driving table, children hang directly under dClass;
                                // otherwise they go under the node stored for the parent's id,
                                // which must already be in assTreeMap. Each new node is keyed by
                                // its id so it can receive children later. Example: driving id 10
                                // with children 11 and 12 gives keys DRIVINGCLASS, 11 and 12;
                                // clicking node 11 then adds its children under that node and keys
                                // them too.
                                if(selectedTableName.equals(tableObject.getName())){
                                    dClass.add(depChildNode);
                                    assTreeMap.put(childTables.get(i).getId()+"", depChildNode);

                                }else{
                                    depNode = assTreeMap.get(tableObject.getIdAsInt()+"");
                                    depNode.add(depChildNode);
                                    assTreeMap.put(childTables.get(i).getId()+"", depChildNode);
                                    System.out.println("TESTING: added child node "+depChildNode+" id="+childTables.get(i).getIdAsInt()+" to "+tableObject.getName()+" = depNode :"+depNode+" depNodeId="+ tableObject.getIdAsInt());
                                }
                                }
                        }
                    }
                    
                    // The driving node, with everything added under it so far, is hung back under
                    // the emptied root; the model is reloaded so the view matches, then every row
                    // is expanded.
                    rootNode.add(dClass);
                    DefaultTreeModel model = (DefaultTreeModel) associationTree.getModel();
                    model.reload(rootNode);
                    expandAllNodes();
                    associationTree.repaint();
                    
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            
        }
    }
    
    /**
     * Package-private setter for the list that Find searches by name.
     */
    void setAllTables( ArrayList<Table> tables) {
        this.allPFVersionTables = tables;
    }

    /**
     * Builds nodes from stored am_ASSOCIATION_TREE rows of the driving id into the given map,
     * whose DRIVINGCLASS entry must already be present. Rows arrive ordered by level, so each
     * parent's node is keyed before its children are read; level 0, the driving table's own row,
     * is left out by the query.
     */
    public void dataDisplay(Connection con, long iDrivingTableId, HashMap<String, DefaultMutableTreeNode> assTreeMap) {

        Statement st = null;
        ResultSet rset = null;

        try {
        	// The search choices are rebuilt from scratch on each call.
        	associationTables = new ArrayList<>();
            st = con.createStatement();
            StringBuilder queryBuffer = new StringBuilder();
            queryBuffer.append("SELECT DISTINCT ASSOCIATION_TREE_LEVEL, ASSOCIATION_TREE_NODE,");
            queryBuffer.append("PARENT_META_TABLE_ID, CHILD_META_TABLE_ID  FROM AM_ASSOCIATION_TREE ");
            queryBuffer.append("WHERE DRIVING_META_TABLE_ID = ");
            queryBuffer.append(iDrivingTableId);
            queryBuffer.append(" AND ASSOCIATION_TREE_LEVEL > 0 ");
            queryBuffer.append("ORDER BY ASSOCIATION_TREE_LEVEL, ASSOCIATION_TREE_NODE");

            rset = st.executeQuery(queryBuffer.toString());

            DefaultMutableTreeNode dClass = assTreeMap.get("DRIVINGCLASS");

            // Example: row (1, B, 10, 20) hangs B under the driving node and keys it 20; a later
            // row (2, C, 20, 30) finds node 20 and hangs C under it with key 30.
            while (rset.next()) {
            	// Every node name is collected for forward and backward search, then sorted once
            	// after the loop.
            	associationTables.add(rset.getString(2));
                if (rset.getInt(1) == 1) {
                    // Creating child tree for driving class
                    DefaultMutableTreeNode depNode = new DefaultMutableTreeNode(rset.getString(2));
                    dClass.add(depNode);
                    assTreeMap.put(rset.getInt(4) + "", depNode);
                } else {
                    // Adding a deeper node under its parent's node
                    DefaultMutableTreeNode depNode = assTreeMap.get(rset.getInt(3) + "");
                    DefaultMutableTreeNode depChildNode = new DefaultMutableTreeNode(rset.getString(2));
                    depNode.add(depChildNode);
                    assTreeMap.put(rset.getInt(4) + "", depChildNode);
                }
            }

            Collections.sort(associationTables);
            assTreeMap.put("DRIVINGCLASS", dClass);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Each close has its own try, so a failure closing the result set still lets the
            // statement close.
            try {
                if (rset != null) {
                    rset.close();
                }
                rset = null;
            } catch (SQLException e) {
                // ignore
            }

            try {
                if (st != null) {
                    st.close();
                }
                st = null;
            } catch (SQLException e) {
                // ignore
            }
        }
    }

    /**
     * Rebuilds the stored association tree of the driving table from constraint metadata: first
     * the parent-child pairs level by level in am_associations, then the numbered tree in
     * am_ASSOCIATION_TREE. inu_tree_depth limits the number of levels and p_detail_level chooses
     * which child tables count.
     */
    public void generateAssociationTree(Connection con, long drivingTableId, int inu_tree_depth, java.lang.String p_detail_level) {

        int count1_v = 0;
        int count2_v = 0;
        int tree_level_v = 0;
        int tree_depth_v = 0;
        Statement st1 = null;
        PreparedStatement pst = null;
        ResultSet rs1 = null;

        int i = 0, iCnt = 0;

        String sCursorQuery = "", sDeleteAssociationquery = "", sInsertionQuery = "", sSelectQuery = "";

        try {
            // iCnt counts the metadata rows for the driving table joined to its schema. When there
            // are none, the level loop never runs and the old associations are only deleted.
            sCursorQuery = "SELECT DISTINCT T.meta_table_id, S.meta_schema_name, T.meta_table_name" + " FROM   am_meta_schemas S, am_meta_tables T"
                    + " WHERE  T.meta_table_id = " + drivingTableId + " AND    S.meta_schema_id = T.meta_schema_id";

            st1 = con.createStatement();

            rs1 = st1.executeQuery(sCursorQuery);
            while (rs1.next()) {
                iCnt++;
            }

            st1.close();
            st1 = null;
            rs1.close();
            rs1 = null;

            // Old associations of this driving table are removed and committed before the new
            // levels are built.
            sDeleteAssociationquery = "DELETE am_associations WHERE driving_meta_table_id = " + drivingTableId;
            st1 = con.createStatement();
            st1.executeUpdate(sDeleteAssociationquery);
            st1.close();

            con.commit();

            // A depth below 1 means practically no depth limit
            if (inu_tree_depth < 1) {
                tree_depth_v = 999;
            } else {
                tree_depth_v = inu_tree_depth;
            }

            for (i = 0; i < iCnt; i++) {
                // count1_v gets zero for the first time and for while it
                // enters the while loop and finds the associations at every
                // level, tree_level gets incremented
                // and for next level count1_v should be checked for zero
                tree_level_v = 1;

                while (true) {
                    // Level 1 holds the driving table's direct children: tables whose enabled
                    // foreign key (type R) references an enabled primary or unique key (P or U) of
                    // the driving table, leaving out the driving table itself. Code A keeps each
                    // such table, T keeps those whose data_level_code is T, I, P, S or null, and
                    // any other code keeps none, so level 1 is empty and the loop stops.
                    if (tree_level_v == 1) {
                        sInsertionQuery = " INSERT INTO am_associations" + "  (child_meta_table_id," + " parent_meta_table_id,"
                                + " driving_meta_table_id, association_level)" + "  SELECT DISTINCT"
                                + "  CHILDCONS.meta_table_id, PARENTCONS.meta_table_id, " + drivingTableId + "," + tree_level_v
                                + " FROM   am_meta_tables CHILDTAB, am_meta_constraints CHILDCONS, am_meta_constraints PARENTCONS "
                                + " WHERE  PARENTCONS.meta_table_id = " + drivingTableId
                                + " AND    CHILDCONS.r_meta_constraint_id = PARENTCONS.meta_constraint_id "
                                + " AND    PARENTCONS.meta_constraint_type IN ('P','U') " + " AND    PARENTCONS.status = 'ENABLED' "
                                + " AND    CHILDCONS.meta_constraint_type = 'R' " + " AND    CHILDCONS.status = 'ENABLED' "
                                + " AND    CHILDCONS.meta_table_id <> " + drivingTableId
                                + " AND    CHILDTAB.meta_table_id = CHILDCONS.meta_table_id " + " AND  (? = 'A' "
                                + " OR (? = 'T' AND NVL(CHILDTAB.data_level_code, 'T') IN ('T','I','P','S')) )";

                        // The detail code is bound twice because the filter tests it in both
                        // halves of the OR.
                        pst = con.prepareStatement(sInsertionQuery);
                        pst.setString(1, p_detail_level);
                        pst.setString(2, p_detail_level);
                        pst.executeUpdate();
                        pst.close();

                    } else {
                        // Deeper levels apply the same rules, taking the children found at the
                        // previous level as the parents.
                        sInsertionQuery = " INSERT INTO AM_ASSOCIATIONS" + "  (child_meta_table_id," + " parent_meta_table_id,"
                                + " driving_meta_table_id, association_level)" + "  SELECT DISTINCT"
                                + "  childcons.meta_table_id, parentcons.meta_table_id, " + drivingTableId + ", " + tree_level_v
                                + " FROM  am_meta_tables childtab, am_meta_constraints childcons, am_meta_constraints parentcons, am_associations assoc "
                                + " WHERE  ASSOC.DRIVING_META_TABLE_ID = " + drivingTableId + " AND    ASSOC.ASSOCIATION_LEVEL = "
                                + (tree_level_v - 1) + " AND    PARENTCONS.meta_table_id = ASSOC.CHILD_META_TABLE_ID "
                                + " AND    CHILDCONS.r_meta_constraint_id   = PARENTCONS.meta_constraint_id "
                                + " AND    PARENTCONS.meta_constraint_type  IN ('P','U') " + " AND    PARENTCONS.status  = 'ENABLED' "
                                + " AND    CHILDCONS.meta_constraint_type   = 'R' " + " AND    CHILDCONS.status                 = 'ENABLED' "
                                + " AND    CHILDCONS.meta_table_id  <> " + drivingTableId
                                + " AND    CHILDTAB.meta_table_id           = CHILDCONS.meta_table_id " + " AND  ( ? = 'A' "
                                + " OR (? = 'T' AND NVL(CHILDTAB.data_level_code, 'T') IN ('T','I','P','S')) ) ";

                        pst = con.prepareStatement(sInsertionQuery);
                        pst.setString(1, p_detail_level);
                        pst.setString(2, p_detail_level);
                        pst.executeUpdate();
                        pst.close();
                    } // end of if(tree_level_v==1)
                    con.commit();

                    // Rows where a table references itself are dropped at each level.
                    sDeleteAssociationquery = "DELETE  FROM am_ASSOCIATIONS A " + "WHERE  A.CHILD_META_TABLE_ID = A.PARENT_META_TABLE_ID"
                            + "  AND A.DRIVING_META_TABLE_ID = " + drivingTableId + " AND  ASSOCIATION_LEVEL = " + tree_level_v;

                    st1 = con.createStatement();
                    st1.executeUpdate(sDeleteAssociationquery);
                    st1.close();

                    // From level 3 on, rows whose parent already appeared as a child two or more
                    // levels up are dropped, so a cycle does not repeat the same tables at every
                    // level. Example: at level 3, a row with parent P is removed if P is a child
                    // at level 1.
                    if (tree_level_v > 2) {
                        sDeleteAssociationquery = " DELETE  FROM am_ASSOCIATIONS B "
                                + "  WHERE B.DRIVING_META_TABLE_ID = " + drivingTableId + " AND   B.ASSOCIATION_LEVEL = " + tree_level_v
                                + " AND   B.PARENT_META_TABLE_ID IN"
                                + " (SELECT A.CHILD_META_TABLE_ID FROM am_ASSOCIATIONS A WHERE A.DRIVING_META_TABLE_ID = " + drivingTableId
                                + " AND A.ASSOCIATION_LEVEL <= " + (tree_level_v - 2) + " ) ";

                        st1 = con.createStatement();
                        st1.executeUpdate(sDeleteAssociationquery);
                        st1.close();
                    } // end of if(tree_level_v > 2)

                    sSelectQuery = " SELECT COUNT(1)" + "  FROM   am_associations " + " WHERE  driving_meta_table_id = " + drivingTableId
                            + " AND    association_level = " + tree_level_v;

                    st1 = con.createStatement();
                    rs1 = st1.executeQuery(sSelectQuery);

                    if (rs1.next()) {
                        count1_v = rs1.getInt(1);
                    }
                    st1.close();
                    rs1.close();

                    // An empty level ends the build for this pass.
                    if (count1_v == 0) {
                        break;
                    }

                    // From level 2 on, two set differences compare this level with the previous
                    // one on (child, parent, driving). When both are 0 the levels hold the same
                    // pairs and another level would only repeat them, so the loop stops; it also
                    // stops once the level reaches the depth limit, so a depth of 3 builds levels
                    // 1, 2 and 3.
                    if (tree_level_v > 1) {
                        sSelectQuery = " SELECT  COUNT(1) " + " FROM  ( SELECT A.CHILD_META_TABLE_ID, A.PARENT_META_TABLE_ID, A.DRIVING_META_TABLE_ID"
                                + " FROM   am_associations  A " + " WHERE  A.driving_meta_table_id = " + drivingTableId
                                + " AND    A.association_level     = " + tree_level_v + " MINUS "
                                + " SELECT B.CHILD_META_TABLE_ID, B.PARENT_META_TABLE_ID, B.DRIVING_META_TABLE_ID " + " FROM   am_associations  B "
                                + " WHERE  B.driving_meta_table_id = " + drivingTableId + " AND    B.association_level     = "
                                + (tree_level_v - 1) + " ) ";

                        st1 = con.createStatement();
                        rs1 = st1.executeQuery(sSelectQuery);

                        if (rs1.next()) {
                            count1_v = rs1.getInt(1);
                        }
                        st1.close();
                        rs1.close();

                        sSelectQuery = "SELECT  COUNT(1)" + " FROM ( SELECT A.CHILD_META_TABLE_ID, A.PARENT_META_TABLE_ID, A.DRIVING_META_TABLE_ID"
                                + " FROM am_associations A " + " WHERE  A.driving_meta_table_id = " + drivingTableId
                                + " AND    A.association_level     = " + (tree_level_v - 1) + " MINUS "
                                + " SELECT B.CHILD_META_TABLE_ID, B.PARENT_META_TABLE_ID, B.DRIVING_META_TABLE_ID " + " FROM am_associations B"
                                + " WHERE  B.driving_meta_table_id = " + drivingTableId + " AND    B.association_level     = " + (tree_level_v)
                                + " )";

                        st1 = con.createStatement();
                        rs1 = st1.executeQuery(sSelectQuery);
                        if (rs1.next()) {
                            count2_v = rs1.getInt(1);
                        }
                        st1.close();
                        rs1.close();
                        if ((count1_v + count2_v == 0) || tree_level_v >= tree_depth_v) {
                            break;
                        }

                    } // end of if(treelevel_v > 1)
                    tree_level_v++;
                } // end of while
            } // end of for

            // Self-referencing rows are removed once more, this time for all driving tables,
            // before numbering.
            sDeleteAssociationquery = "DELETE am_associations WHERE  child_meta_table_id = parent_meta_table_id";
            st1 = con.createStatement();
            st1.executeUpdate(sDeleteAssociationquery);
            st1.close();

            con.commit();
            // The id counter restarts so this driving table's tree rows are numbered from 0.
            associationTreeId = 0;

            // Index 0 makes the first call clear the old tree rows and insert the driving table's
            // own row.
            generateAmAssociationTree(con, drivingTableId, 1, drivingTableId, 0);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(rs1);
            closeQuietly(pst);
            closeQuietly(st1);
        }
    }

    /**
     * Copies the am_associations rows of one level under one parent into am_ASSOCIATION_TREE, then
     * recurses into each child, so ids follow depth-first order with siblings sorted by table
     * name. Example: driving table D with children A and B, and C under A, gives D 0, A 1, C 2, B
     * 3.
     */
    public void generateAmAssociationTree(Connection con, long drivingTableId, int associationLevel, long parentTableId, int index) {

        String driving_meta_table_name_v = "";
        Statement st1 = null, st2 = null;
        PreparedStatement pst = null;
        ResultSet rs1 = null, rs2 = null;
        String sCursorQuery = "", sDeleteQuery = "", sSelectQuery = "", sInsertQuery = "";

        try {
            // Index is 0 only on the outermost call; recursive calls pass the id just assigned,
            // which is at least 1.
            if (index == 0) {
                // FIRST TIME SO DELETE AND RELOAD NEW DATA
                sDeleteQuery = "DELETE FROM am_ASSOCIATION_TREE A WHERE A.DRIVING_META_TABLE_ID = " + drivingTableId;
                st1 = con.createStatement();
                st1.executeUpdate(sDeleteQuery);
                st1.close();
                con.commit();

                sSelectQuery = "SELECT A.META_TABLE_NAME FROM AM_META_TABLES A" + " WHERE A.META_TABLE_ID = " + drivingTableId;

                st1 = con.createStatement();
                rs1 = st1.executeQuery(sSelectQuery);

                // If the id has no table row, the root node's name stays the empty string.
                if (rs1.next()) {
                    driving_meta_table_name_v = rs1.getString(1);
                }
                st1.close();
                rs1.close();

                // The root row has level 0 and the driving id as both parent and child;
                // dataDisplay leaves it out by asking only for levels above 0.
                sInsertQuery = "INSERT INTO  am_ASSOCIATION_TREE " + " (ASSOCIATION_TREE_ID, DRIVING_META_TABLE_ID,"
                        + " ASSOCIATION_TREE_NODE, ASSOCIATION_TREE_LEVEL," + " PARENT_META_TABLE_ID, CHILD_META_TABLE_ID)" + " VALUES (" + index
                        + "," + drivingTableId + "," + "?,0," + drivingTableId + "," + drivingTableId + ")";

                pst = con.prepareStatement(sInsertQuery);
                pst.setString(1, driving_meta_table_name_v);
                pst.executeUpdate();
                pst.close();

                con.commit();
                // only the outermost call (index 0) runs this block
            } // end of if(index==0)

            sCursorQuery = "SELECT  A.ASSOCIATION_LEVEL, A.CHILD_META_TABLE_ID, B.META_TABLE_NAME, " + " A.PARENT_META_TABLE_ID pmti, A.CHILD_META_TABLE_ID cmti" + " FROM   AM_META_TABLES B, am_ASSOCIATIONS A "
                    + " WHERE  B.META_TABLE_ID = A.CHILD_META_TABLE_ID " + " AND    A.DRIVING_META_TABLE_ID = " + drivingTableId
                    + " AND    A.ASSOCIATION_LEVEL     = " + associationLevel + " AND    A.PARENT_META_TABLE_ID  = " + parentTableId + " ORDER  BY B.META_TABLE_NAME";

            st2 = con.createStatement();
            rs2 = st2.executeQuery(sCursorQuery);

            // Each child takes the next shared id before its subtree is written, which produces
            // the pre-order numbering.
            while (rs2.next()) {
                int iAssociationLevel = rs2.getInt(1);
                int cmti = rs2.getInt(5);

                associationTreeId++;
                index = associationTreeId;
                sInsertQuery = "INSERT INTO am_ASSOCIATION_TREE (" + "ASSOCIATION_TREE_ID," + "DRIVING_META_TABLE_ID," + "ASSOCIATION_TREE_NODE,"
                        + "ASSOCIATION_TREE_LEVEL," + "PARENT_META_TABLE_ID," + "CHILD_META_TABLE_ID) " + " VALUES  (" + index + ","
                        + drivingTableId + "," + "?," + iAssociationLevel + "," + rs2.getInt(4) + "," +

                        cmti + " )";

                pst = con.prepareStatement(sInsertQuery);
                pst.setString(1, rs2.getString(3));
                pst.executeUpdate();
                pst.close();

                // Recursion stops at a child with no associations at the next level. Each call
                // opens its own statement, so the outer cursor stays open while the inner calls
                // run.
                generateAmAssociationTree(con, drivingTableId, iAssociationLevel + 1, rs2.getInt(2), index); // recursive call
            } // end of while
            con.commit();
            if (st2 != null) {
                st2.close();
            }
            if (rs2 != null) {
                rs2.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(rs1);
            closeQuietly(rs2);
            closeQuietly(pst);
            closeQuietly(st1);
            closeQuietly(st2);
        }
    }

    /**
     * Closes a JDBC resource and ignores any error. The finally blocks call it on resources the
     * try block may already have closed; JDBC treats closing a closed statement or result set as a
     * no-op.
     */
    private static void closeQuietly(AutoCloseable resource) {
        if (resource != null) {
            try {
                resource.close();
            } catch (Exception e) {
                // ignore
            }
        }
    }

    /**
     * Setting true makes the next loadAssociationTree start a new driving node for the table it
     * loads.
     */
    public void setFindFlag(boolean findFlag) {
        this.findFlag = findFlag;
    }

    public boolean getFindFlag() {
        return findFlag;
    }

    /**
     * The dialog set here gets the wait cursor while valueChanged runs.
     */
    public void setJDialog(JDialog dialog) {
        this.dialog = dialog;

    }

    public JDialog dialog = null;

    /**
     * The last preview window, kept so the next preview can dispose it first.
     */
    private AssociationTreePrinter printPreviewInstance;
    /*
     * end of class AssociationTreePanel
     */
}
