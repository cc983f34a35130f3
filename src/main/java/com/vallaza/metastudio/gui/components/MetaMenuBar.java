/*
 * Builds the application's menu bar (File, View, Insert, Help) and turns menu clicks into calls on
 * the main frame's MetaActions. Every item made through createMenuItem, and the diagram checkbox,
 * reports to actionPerformed. It dispatches on the action command, which is the caption by
 * default, or the caption with an "Import", "Export" or "Subset" prefix where captions would
 * clash. changeMenuItemsFor swaps the Insert menu and toggles View items per product.
 * setRoleBasedMenuForSecGrps enables File and Insert items by caption from the user's role, admin
 * flag, build type and the assignment count of the tree selection. The bar also registers with
 * EventManager as a MetaMenuListener, whose setEnabled switches single commands or the
 * database-critical group.
 */
package com.vallaza.metastudio.gui.components;

import com.vallaza.metastudio.MetaStudio;
import com.vallaza.metastudio.MetaStudioVersion;
import com.vallaza.metastudio.event.EventManager;
import com.vallaza.metastudio.event.MetaMenuEvent;
import com.vallaza.metastudio.event.MetaMenuListener;
import com.vallaza.metastudio.gui.MetaActions;
import com.vallaza.metastudio.gui.MetaMainFrame;
import com.vallaza.metastudio.gui.tree.ModelTree;
import com.vallaza.metastudio.gui.tree.PartitionTree;
import com.vallaza.metastudio.gui.tree.XMLArchiveTree;
import com.vallaza.metastudio.gui.util.ImageLoader;
import com.vallaza.metastudio.model.ModelObject;
import com.vallaza.metastudio.model.am.Application;
import com.vallaza.metastudio.model.am.ProductFamily;
import com.vallaza.metastudio.model.am.ProductFamilyVersion;
import com.vallaza.metastudio.model.am.Table;
import com.vallaza.metastudio.model.am.User;
import com.vallaza.metastudio.model.arc.ArcEntity;
import com.vallaza.metastudio.model.arc.ArcInterim;
import com.vallaza.metastudio.model.partition.PartitionEntity;
import com.vallaza.metastudio.util.EdmResourceBundle;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Main Meta Studio menu.
 *
 */
public class MetaMenuBar extends JMenuBar
        implements
        ActionListener,
        MetaMenuListener {
    private static final long serialVersionUID = 1L;
    /**
     * Command name that setEnabled treats as a group: it stands for the seven File commands that
     * are fired there as separate events.
     */
    public static final String GROUP_DB_CRITICAL = "GROUP_DB_CRITICAL";
    static final String MENU_FILE = "File";
    static final String MENU_FILE_HOME = "Connect to Repository...";
    static final String MENU_FILE_LOGIN = "Login...";
    static final String MENU_FILE_IDSERVER = "Connect to ID Repository...";
    static final String MENU_FILE_SAVE = "Save";
    static final String MENU_FILE_MINE_DB = "Import Metadata from Database";
    static final String MENU_FILE_PROFILE = EdmResourceBundle.getMessage("ProfileMenuPrefix");
    static final String MENU_FILE_DDL_GEN = "Generate DDL";
    static final String MENU_FILE_IMPORT = "Import";
    static final String MENU_FILE_IMPORT_DATA = "Accelerator";
    static final String MENU_FILE_EXPORT = "Export";
    static final String MENU_FILE_EXPORT_SHARED = "Data Model Metadata...";
    static final String MENU_FILE_EXPORT_COMPONENT = "Application Metadata...";
    static final String MENU_FILE_EXPORT_HOME_TABLES = "Home Tables...";

    static final String MENU_FILE_PRINT = "Print...";
    static final String MENU_FILE_PREFERENCES = "Preferences";
    static final String MENU_FILE_EXIT = "Exit";

    /**
     * Import captions double as action-command suffixes: the items' commands are "Import" plus the
     * caption, and actionPerformed compares against the same concatenation.
     */
    static final String MENU_IMPORT_SECURE = "Privacy: Accelerator";
    static final String MENU_IMPORT_DATA_SET = "Privacy: Custom Data Set";
    static final String MENU_IMPORT_CONSTRAINT = "From xls to import referential constraints....";
    static final String MENU_IMPORT_CONSTRAINT_PK = "From xls to import primary constraints....";
    static final String MENU_EXPORT_CONSTRAINT = "Export referential constraints to xls....";
    static final String MENU_EXPORT_CONSTRAINT_PK = "Export primary constraints to xls....";
    static final String MENU_IMPORT_COLUMN_TRANSLATION = "From xls to import column translation data...";
    static final String MENU_EXPORT_SUBSET = "Export Data Level Code into xls";
    static final String MENU_IMPORT_SUBSET = "Import Data Level Code from xls";
    static final String MENU_EDIT = "Edit";
    static final String MENU_EDIT_DELETE = "Delete";
    static final String MENU_EDIT_CUT = "Cut";
    static final String MENU_EDIT_COPY = "Copy";
    static final String MENU_EDIT_PASTE = "Paste";
    static final String MENU_EDIT_FIND = "Find...";
    static final String MENU_VIEW = "View";
    /**
     * Public and not final because subset archive mode replaces it with "Subset". The View item's
     * caption and the comparison in actionPerformed both read this field, so they stay matched as
     * long as it is changed before initViewMenu builds the item.
     */
    public static String MENU_VIEW_ENTITIES = "Database Archive";
    static final String MENU_VIEW_LOVS = "List Of Values";
    static final String MENU_VIEW_CONSTRAINTS = "Constraints";
    static final String MENU_VIEW_STATEMENTS = "Statements";
    static final String MENU_VIEW_SUBSET = "Data Subset";
    public static String MENU_VIEW_XML_ENTITIES = "File Archive";
    public static String MENU_VIEW_PARC_ENTITIES = "Segmentation";
    public static String MENU_VIEW_PARC_DIMENSION = "Dimensions";
    static final String MENU_VIEW_APIS = "APIs";

    static final String MENU_VIEW_DIAGRAM = "ER Diagram";
    public static final String MENU_VIEW_ASSOCIATION_TREE = "Association Tree";
    public static String MENU_VIEW_REFRESH = "Refresh";
    static final String MENU_VIEW_ZOOM_IN = "Zoom in";
    static final String MENU_VIEW_ZOOM_OUT = "Zoom out";
    static final String MENU_VIEW_COLUMNS = "Columns";
    static final String MENU_VIEW_COLUMNS_ALL = "All";
    static final String MENU_VIEW_COLUMNS_REL = "Related";
    static final String MENU_VIEW_COLUMNS_NONE = "None";
    static final String MENU_VIEW_LAYOUT = "Default Layout";
    static final String MENU_VIEW_SECURE = "Privacy";
    static final String MENU_VIEW_XML = "XML";

    static final String MENU_INSERT = "Insert";
    static final String MENU_INSERT_TABLE = "Table...";
    static final String MENU_INSERT_INTERIM = "New Interim Table...";
    static final String MENU_INSERT_ENTITY = "New Entity...";
    static final String MENU_INSERT_APPLICATION = "New Application Module...";
    static final String MENU_INSERT_VERSION = "New Application Version...";
    static final String MENU_INSERT_FAMILY = "New Application...";
    static final String MENU_INSERT_LOV = "New List Of Values...";
    static final String MENU_INSERT_SCHEMA = "SCHEMA...";
    static final String MENU_INSERT_STATEMENT = "New Statement...";
    /**
     * The subset application and family captions equal MENU_INSERT_APPLICATION and
     * MENU_INSERT_FAMILY, which is why initSubsetInsertMenu prefixes their commands with "Subset".
     * The subset version caption differs from MENU_INSERT_VERSION by a trailing dot, so it needs
     * no prefix.
     */
    static final String MENU_INSERT_SUB_TABLE = "New Driving Table....";
    static final String MENU_INSERT_SUB_APPLICATION = "New Application Module...";
    static final String MENU_INSERT_SUB_VERSION = "New Application Version....";
    static final String MENU_INSERT_SUB_FAMILY = "New Application...";
    static final String MENU_INSERT_RULESET = "New Rule Set...";
    static final String MENU_INSERT_RULE = "New Rule...";

    static final String MENU_HELP = "Help";
    static final String MENU_HELP_ABOUT = "About";

    /**
     * Kept as fields so setEnabled and the WEB_UI checks can reach these items after construction;
     * initFileMenu assigns them.
     */
    JMenuItem menuFileHome;
    JMenuItem menuFileLogin;
    JMenuItem menuFileIdServer;

    JMenuItem menuFileSave;
    JMenuItem menuFileMineDB;
    /**
     * Stays null unless the build is internal, since initFileMenu only creates it then.
     */
    JMenuItem menuFileDDLGen;
    public JMenu menuFileImport;
    JMenuItem menuFileExit;
    JMenuItem menuFileRefresh;

    /**
     * Static, so each new MetaMenuBar overwrites them, and other classes reach the view and import
     * items through them without holding the bar. initFileMenu and initViewMenu assign them.
     */
    public static JMenuItem xmlArchiveViewMenuItem;
    public static JMenuItem partitionViewMenuItem;
    public static JMenuItem refreshMenuItem;
    public static JMenuItem archiveViewMenuItem;
    public static JMenuItem constraintViewMenuItem;
    public static JMenuItem subsetViewMenuItem;
    public static JMenuItem xmlViewMenuItem;

    public static JMenuItem secureViewMenuItem;
    public static JMenuItem menuSecureImport;
    public static JMenuItem menuConstraintImport;
    public static JMenuItem menuConstraintPkImport;
    public static JMenuItem menuDataSetImport;
    public static JMenuItem lovViewMenuItem;
    public static JMenuItem statementViewMenuItem;
    /**
     * Built outside createMenuItem; its selected state mirrors MetaStudioVersion's diagram flag,
     * both at creation and on every click.
     */
    public static JCheckBoxMenuItem viewDiagramMenuItem;
    public static JMenuItem viewAssocTreeMenuItem;
    public static JMenuItem menuFileSubsetDcImport;
    public static JMenuItem menuFileSubsetDcExport;
    public static JMenuItem dimensionViewMenuItem;
    /**
     * Columns submenu, switched on or off as a whole by the product switches.
     */
    public static JMenu menuViewColumns;
    JMenu menuFile;
    JMenu menuInsert;
    JMenu menuView;

    /**
     * Receiver of every dispatched menu action, taken from the main frame at construction.
     */
    private MetaActions metaActions;

    /**
     * Fetches the actions before building the menus, then registers with EventManager so
     * setEnabled can be driven by events. The subset check here repeats the one in initViewMenu,
     * which already ran during init and set the archive caption.
     */
    public MetaMenuBar(MetaMainFrame mainFrame) {
        metaActions = mainFrame.getActions();
        init();
        if (("Subset".equalsIgnoreCase(MetaStudio.ARCHIVE_MODE))) {
            MENU_VIEW_ENTITIES = "Subset";
        }

        EventManager.addEventListener(this);
    }

    /**
     * Creates the four top-level menus, fills each one, and adds them to the bar in the order
     * File, View, Insert, Help.
     */
    private void init() {
        menuFile = new JMenu(MENU_FILE);
        // menuEdit and menuView refer to one JMenu object; it gets the V mnemonic, is filled by
        // initViewMenu and is shown with the View caption.
        JMenu menuEdit = menuView = new JMenu(MENU_VIEW);
        menuInsert = new JMenu(MENU_INSERT);
        JMenu menuHelp = new JMenu(MENU_HELP);

        menuFile.setMnemonic(KeyEvent.VK_F);
        menuEdit.setMnemonic(KeyEvent.VK_V);
        menuInsert.setMnemonic(KeyEvent.VK_I);
        menuHelp.setMnemonic(KeyEvent.VK_H);

        initFileMenu(menuFile);
        initViewMenu(menuEdit);
        initEntityInsertMenu(menuInsert);
        initHelpMenu(menuHelp);

        add(menuFile);
        add(menuEdit);
        add(menuInsert);
        add(menuHelp);

    }

    // Product ids: 4 = subset, 20 = privacy, 30 = partition, 3 = archive.
    public void changeMenuItemsFor(int productId) {
        // Each branch except the first two rebuilds the Insert menu, which creates new items that
        // start enabled, so any restriction has to come after the rebuild. Only the default branch
        // re-applies role rules. Example: productId 4 disables the diagram and Columns, enables
        // the association tree, shows the subset insert items and switches the File data items on.
        if (productId == 4) {
            initSubsetViewMenu(menuView);
            initSubsetInsertMenu(menuInsert);
            // Passing true turns Mine DB, Import and Export on, and DDL generation only in an
            // internal build.
            setFileMenuStatusForSecGroup(true);
        } else if (productId == 20) {
            // Privacy leaves the diagram and Columns in whatever state they had; only the
            // association tree is switched off before the privacy insert items are built.
            viewAssocTreeMenuItem.setEnabled(false);
            initSecureInsertMenu(menuInsert);
        } else if (productId == 30) {
            // Partition turns the diagram and Columns back on, keeps the association tree off and
            // uses the partition insert menu, with no role checks afterwards.
            viewDiagramMenuItem.setEnabled(true);
            menuViewColumns.setEnabled(true);
            viewAssocTreeMenuItem.setEnabled(false);
            initPartitionInsertMenu(menuInsert);
        } else {
            // Any other id, including 3, gets the entity insert menu followed by role-based
            // enabling that depends on the current tree and its selection.
            viewDiagramMenuItem.setEnabled(true);
            menuViewColumns.setEnabled(true);
            viewAssocTreeMenuItem.setEnabled(false);
            initEntityInsertMenu(menuInsert);
            setRoleBasedMenuForSecGrps();
        }

        // The privacy import items are on only for product 20 and off for every other id.
        boolean enableSecureMenus = (productId == 20);

        if (menuSecureImport != null) {
            menuSecureImport.setEnabled(enableSecureMenus);
        }
        if (menuDataSetImport != null) {
            menuDataSetImport.setEnabled(enableSecureMenus);
        }

        // The Data Level Code import and export items follow product 4 in the same way. Outside an
        // internal build they are not in any menu, so toggling them changes nothing visible.
        boolean enableSubsetMenus = (productId == 4);
        if (menuFileSubsetDcImport != null) {
            menuFileSubsetDcImport.setEnabled(enableSubsetMenus);
        }
        if (menuFileSubsetDcExport != null) {
            menuFileSubsetDcExport.setEnabled(enableSubsetMenus);
        }

        boolean enableArchiveMenus = (productId == 3);
        boolean enablePartitionMenus = (productId == 30);

        // The View menu is enabled for the subset and archive ids; nothing here disables it for
        // the others.
        if (enableSubsetMenus || enableArchiveMenus) {

            menuView.setEnabled(true);
        }
    }

    /**
     * getItem returns null at a separator position and instanceof is false for null, so separators
     * are skipped. Every other Insert item is disabled whatever its caption, including rule,
     * rule-set and subset items.
     */
    public void disableInsertMenuItems() {
        for (int i = 0; i < menuInsert.getItemCount(); i++) {
            if (menuInsert.getItem(i) instanceof JMenuItem) {
                menuInsert.getItem(i).setEnabled(false);
            }
        }
    }

    /**
     * Sets File and Insert item states from the current tree, the selection, the user's role and
     * admin flag, and an assignment count. The count comes from User.getAssignmentCount on the
     * selected object or on the entity that owns it, and admins get 0. It starts at -1 and stays
     * there for selection types that no branch matches.
     */
    public void setRoleBasedMenuForSecGrps() {
        MetaMainFrame mainFrame = MetaMainFrame.getRootFrame();
        // Only the model, partition and XML archive trees get role checks. Any other tree,
        // including none at all, gets both groups fully enabled and returns early.
        if ((mainFrame.getCurrentTree() instanceof ModelTree) ||
                (mainFrame.getCurrentTree() instanceof PartitionTree) ||
                (mainFrame.getCurrentTree() instanceof XMLArchiveTree)) {

            // In the WEB_UI launch type, the repository connect and login items are kept off on
            // every path through this method.
            if (MetaStudio.LAUNCH_TYPE.equalsIgnoreCase("WEB_UI")) {
                menuFileHome.setEnabled(false);
                menuFileLogin.setEnabled(false);
            }
        } else {
            setInsertMenuStatusForSecGroup(true);
            setFileMenuStatusForSecGroup(true);

            if (MetaStudio.LAUNCH_TYPE.equalsIgnoreCase("WEB_UI")) {
                menuFileHome.setEnabled(false);
                menuFileLogin.setEnabled(false);
            }

            return;
        }

        if (MetaStudio.LAUNCH_TYPE.equalsIgnoreCase("WEB_UI")) {
            menuFileHome.setEnabled(false);
            menuFileLogin.setEnabled(false);
        }

        int count = -1;
        if (mainFrame.getCurrentTree() == null) {
            return;
        }
        ModelObject selectedObject = mainFrame.getCurrentTree().getSelectedModelObject();
        // A non-admin with nothing selected loses both groups. An admin with no selection
        // continues, and setInsertMenu then gets count 0, so its || short-circuits before the null
        // object would be used.
        if ((selectedObject == null) && !(User.getInstance().isAdmin())) {
            setInsertMenuStatusForSecGroup(false);
            setFileMenuStatusForSecGroup(false);
            return;
        }

        // Product families can be edited only by admins. For an admin the count stays -1 here and
        // is reset to 0 below.
        if (selectedObject instanceof ProductFamily) {
            if (!(User.getInstance().isAdmin())) {
                setFileMenuStatusForSecGroup(false);
                setInsertMenuStatusForSecGroup(false);
                return;
            }
        } else if (selectedObject instanceof ProductFamilyVersion) {
            // Versions, applications, archive entities and partition entities are counted on the
            // selected object itself.
            count = User.getInstance().getAssignmentCount(selectedObject);
        } else if (selectedObject instanceof Application) {
            count = User.getInstance().getAssignmentCount(selectedObject);
        } else if (selectedObject instanceof ArcEntity) {
            count = User.getInstance().getAssignmentCount(selectedObject);
        } else if (selectedObject instanceof PartitionEntity) {
            count = User.getInstance().getAssignmentCount(selectedObject);
        } else if (selectedObject instanceof Table) {
            // A table's count is taken from its owning entity, which is found through the tree
            // nodes rather than the model. That owner is the node's parent, or its grandparent
            // when the parent is another table. Example: a table under a table under an ArcEntity
            // uses that entity's count. A table under an ArcInterim uses the interim's parent,
            // cast to ArcEntity. When no owner type matches, the count stays -1.
            DefaultMutableTreeNode tableNode = null;
            if (mainFrame.getCurrentTree() instanceof ModelTree) {
                tableNode = ((ModelTree) mainFrame.getCurrentTree()).getTreeNode(selectedObject);
            } else if (mainFrame.getCurrentTree() instanceof XMLArchiveTree) {
                tableNode = ((XMLArchiveTree) mainFrame.getCurrentTree()).getTreeNode(selectedObject);
            } else if (mainFrame.getCurrentTree() instanceof PartitionTree) {
                tableNode = ((PartitionTree) mainFrame.getCurrentTree()).getTreeNode(selectedObject);
            }
            DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode) tableNode.getParent();
            if (parentNode.getUserObject() instanceof Table) {
                parentNode = (DefaultMutableTreeNode) parentNode.getParent();
                if (parentNode.getUserObject() instanceof PartitionEntity) {
                    PartitionEntity entity = (PartitionEntity) parentNode.getUserObject();
                    count = User.getInstance().getAssignmentCount(entity);
                }
                if (parentNode.getUserObject() instanceof ArcEntity) {
                    ArcEntity entity = (ArcEntity) parentNode.getUserObject();
                    count = User.getInstance().getAssignmentCount(entity);
                }
            } else if (parentNode.getUserObject() instanceof ArcEntity) {
                ArcEntity entity = (ArcEntity) parentNode.getUserObject();
                count = User.getInstance().getAssignmentCount(entity);
            } else if (parentNode.getUserObject() instanceof PartitionEntity) {
                PartitionEntity entity = (PartitionEntity) parentNode.getUserObject();
                count = User.getInstance().getAssignmentCount(entity);
            } else if (parentNode.getUserObject() instanceof ArcInterim) {
                ArcInterim interim = (ArcInterim) parentNode.getUserObject();
                ArcEntity entity = (ArcEntity) interim.getParent();
                count = User.getInstance().getAssignmentCount(entity);
            }
        } else if (selectedObject instanceof ArcInterim) {
            // An interim is counted through its parent, which the cast requires to be an
            // ArcEntity.
            ArcEntity entity = (ArcEntity) selectedObject.getParent();
            count = User.getInstance().getAssignmentCount(entity);
        }

        // File data items are switched on here and recomputed at the end, once the role is known.
        setFileMenuStatusForSecGroup(true);

        // Admins bypass assignment limits: count 0 enables every matched Insert item in
        // setInsertMenu.
        if (User.getInstance().isAdmin()) {
            count = 0;
        }

        // Operators cannot insert at all. Roles other than the three named ones leave Insert items
        // as they are.
        if ((User.getInstance() != null) && ("OPERATOR".equalsIgnoreCase(User.getInstance().getRole()))) {
            setInsertMenuStatusForSecGroup(false);
        }
        // Developers and system admins get per-item Insert rules, and admins and internal builds
        // pass 0 so nothing is restricted. Example: a non-admin developer on an external build
        // with count 2 sees the family and version items disabled. The other entity-model items
        // stay enabled only if the selection is not blocked.
        if ((User.getInstance() != null) && ("DEVELOPER".equalsIgnoreCase(User.getInstance().getRole()) ||
                "SYSADMIN".equalsIgnoreCase(User.getInstance().getRole()))) {
            if ((User.getInstance().isAdmin()) || MetaStudio.isInternalVersion()) {
                setInsertMenu(selectedObject, 0);
            } else {
                setInsertMenu(selectedObject, count);
            }
        }

        // File data items are off for operators and unrecognised roles. For developers and system
        // admins they are on when the user is an admin, and otherwise only in an internal build. A
        // count of 4 or more turns them on anyway: with count 2 in the example above the result
        // stays off, and with count 5 it becomes on.
        if (User.getInstance() != null) {
            boolean menuStatus = true;
            if ("OPERATOR".equalsIgnoreCase(User.getInstance().getRole())) {
                menuStatus = false;
            } else if ("DEVELOPER".equalsIgnoreCase(User.getInstance().getRole()) ||
                    "SYSADMIN".equalsIgnoreCase(User.getInstance().getRole())) {
                if (User.getInstance().isAdmin()) {
                    menuStatus = true;
                } else {
                    menuStatus = MetaStudio.isInternalVersion();
                }
            } else {
                menuStatus = false;
            }
            ProductFamilyVersion parentPfv = null;
            ModelObject obj = mainFrame.getCurrentTree().getSelectedModelObject();
            while (obj != null) {
                if (obj instanceof ProductFamilyVersion) {
                    parentPfv = (ProductFamilyVersion) obj;
                    break;
                }
                obj = obj.getParent();
            }
            menuStatus = menuStatus || (count >= 4);

            setFileMenuStatusForSecGroup(menuStatus);
        }

    }

    /**
     * Enables the entity-model Insert items from a selection and a count. The family and version
     * items are on only when count is 0; the other six are on when count is 0 or the selection is
     * not blocked. Items are matched by caption, ignoring case, so subset items sharing the family
     * and application captions follow the same rules. Rule, rule-set, driving-table and subset
     * version items are left alone. A null selection only works with count 0.
     */
    void setInsertMenu(ModelObject selectedObject, int count) {
        boolean menuStatus;
        Component[] menuComponents;
        menuStatus = true;
        menuComponents = menuInsert.getMenuComponents();
        menuStatus = true;
        // getMenuComponents includes separators; they are not JMenuItems, so they are skipped.
        for (Component component : menuComponents) {
            if (component instanceof JMenuItem) {
                JMenuItem menuItem = (JMenuItem) component;
                if (menuItem.getText().equalsIgnoreCase(MENU_INSERT_FAMILY)) {
                    menuStatus = (count == 0);
                    menuItem.setEnabled(menuStatus);
                } else if (menuItem.getText().equalsIgnoreCase(MENU_INSERT_VERSION)) {
                    menuStatus = (count == 0);
                    menuItem.setEnabled(menuStatus);
                } else if (menuItem.getText().equalsIgnoreCase(MENU_INSERT_APPLICATION)) {
                    menuStatus = ((count == 0) || !selectedObject.isBlocked());
                    menuItem.setEnabled(menuStatus);
                } else if (menuItem.getText().equalsIgnoreCase(MENU_INSERT_ENTITY)) {
                    menuStatus = ((count == 0) || !selectedObject.isBlocked());
                    menuItem.setEnabled(menuStatus);
                } else if (menuItem.getText().equalsIgnoreCase(MENU_INSERT_LOV)) {
                    menuStatus = ((count == 0) || !selectedObject.isBlocked());
                    menuItem.setEnabled(menuStatus);
                } else if (menuItem.getText().equalsIgnoreCase(MENU_INSERT_STATEMENT)) {
                    menuStatus = ((count == 0) || !selectedObject.isBlocked());
                    menuItem.setEnabled(menuStatus);
                } else if (menuItem.getText().equalsIgnoreCase(MENU_INSERT_TABLE)) {
                    menuStatus = ((count == 0) || !selectedObject.isBlocked());
                    menuItem.setEnabled(menuStatus);
                } else if (menuItem.getText().equalsIgnoreCase(MENU_INSERT_INTERIM)) {
                    menuStatus = ((count == 0) || !selectedObject.isBlocked());
                    menuItem.setEnabled(menuStatus);
                }
            }
        }
    }

    /**
     * Sets the File entries that depend on data access: Mine DB, DDL generation, and the Import
     * and Export submenus. DDL stays off outside an internal build even when the status is true.
     * Connect, login, save, print, exit and the discover item are not touched. Disabling a submenu
     * header also makes all its items unreachable.
     */
    void setFileMenuStatusForSecGroup(boolean menuStatus) {

        Component[] menuComponents = menuFile.getMenuComponents();
        for (Component component : menuComponents) {
            // Null captions are filtered out before equalsIgnoreCase is called on them.
            if ((component instanceof JMenuItem) && (((JMenuItem) component).getText() != null)) {
                String menuName = ((JMenuItem) component).getText();
                if (menuName.equalsIgnoreCase(MENU_FILE_MINE_DB)) {
                    JMenuItem menuItem = (JMenuItem) component;
                    menuItem.setEnabled(menuStatus);
                }
                if (menuName.equalsIgnoreCase(MENU_FILE_DDL_GEN)) {
                    JMenuItem menuItem = (JMenuItem) component;
                    menuItem.setEnabled(menuStatus && MetaStudio.isInternalVersion());
                }
            }
            // A JMenu is also a JMenuItem, so submenus pass the first test too but match none of
            // its captions; Import and Export are handled by this second test.
            if ((component instanceof JMenu) && (((JMenu) component).getText() != null)) {
                String menuName = ((JMenu) component).getText();
                if (menuName.equalsIgnoreCase(MENU_FILE_EXPORT)) {
                    JMenuItem menuItem = (JMenuItem) component;
                    menuItem.setEnabled(menuStatus);
                }
                if (menuName.equalsIgnoreCase(MENU_FILE_IMPORT)) {
                    JMenuItem menuItem = (JMenuItem) component;
                    menuItem.setEnabled(menuStatus);
                }
            }
        }
    }

    /**
     * Sets the eight entity-model Insert captions to one state. Other items in the current Insert
     * menu, such as rule, rule-set, driving-table and subset version items, keep their state.
     * Subset items captioned like the family and application items are caught by the caption
     * match.
     */
    public void setInsertMenuStatusForSecGroup(boolean menuStatus) {

        Component[] menuComponents = menuInsert.getMenuComponents();
        for (Component component : menuComponents) {
            if (component instanceof JMenuItem) {
                JMenuItem menuItem = (JMenuItem) component;
                if (menuItem.getText().equalsIgnoreCase(MENU_INSERT_FAMILY)) {
                    menuItem.setEnabled(menuStatus);
                } else if (menuItem.getText().equalsIgnoreCase(MENU_INSERT_VERSION)) {
                    menuItem.setEnabled(menuStatus);
                } else if (menuItem.getText().equalsIgnoreCase(MENU_INSERT_APPLICATION)) {
                    menuItem.setEnabled(menuStatus);
                } else if (menuItem.getText().equalsIgnoreCase(MENU_INSERT_ENTITY)) {
                    menuItem.setEnabled(menuStatus);
                } else if (menuItem.getText().equalsIgnoreCase(MENU_INSERT_LOV)) {
                    menuItem.setEnabled(menuStatus);
                } else if (menuItem.getText().equalsIgnoreCase(MENU_INSERT_STATEMENT)) {
                    menuItem.setEnabled(menuStatus);
                } else if (menuItem.getText().equalsIgnoreCase(MENU_INSERT_TABLE)) {
                    menuItem.setEnabled(menuStatus);
                } else if (menuItem.getText().equalsIgnoreCase(MENU_INSERT_INTERIM)) {
                    menuItem.setEnabled(menuStatus);
                }
            }
        }
    }

    /**
     * Role-based enabling driven by the size of the user's assigned-entities list rather than a
     * per-selection count. For developers and system admins the status is true when no entities
     * are assigned or the build is internal, and false when the list is non-empty on an external
     * build. It applies to six Insert captions and leaves Table and Interim unchanged.
     */
    public void setRoleBasedMenuOld() {

        if (MetaStudio.LAUNCH_TYPE.equalsIgnoreCase("WEB_UI")) {
            menuFileHome.setEnabled(false);
            menuFileLogin.setEnabled(false);
        }

        // Operators lose every Insert item, whatever its caption.
        if ((User.getInstance() != null) && ("OPERATOR".equalsIgnoreCase(User.getInstance().getRole()))) {
            Component[] menuComponents = menuInsert.getMenuComponents();
            for (Component component : menuComponents) {
                if (component instanceof JMenuItem) {
                    JMenuItem menuItem = (JMenuItem) component;
                    menuItem.setEnabled(false);
                }
            }
        }
        if ((User.getInstance() != null) && ("DEVELOPER".equalsIgnoreCase(User.getInstance().getRole()) || "SYSADMIN".equalsIgnoreCase(User.getInstance().getRole()))) {
            boolean menuStatus = true;
            if ((User.getInstance().getAssignedEntitiesList().size()) != 0) {
                if (MetaStudio.isInternalVersion()) {
                    menuStatus = true;
                } else {
                    if (User.getInstance().getAssignedEntitiesList().size() > 0) {
                        menuStatus = false;
                    }
                }
            } else {
                menuStatus = true;
            }
            Component[] menuComponents = menuInsert.getMenuComponents();
            for (Component component : menuComponents) {
                if (component instanceof JMenuItem) {
                    JMenuItem menuItem = (JMenuItem) component;
                    if (menuItem.getText().equalsIgnoreCase(MENU_INSERT_FAMILY) ||
                            menuItem.getText().equalsIgnoreCase(MENU_INSERT_VERSION) ||
                            menuItem.getText().equalsIgnoreCase(MENU_INSERT_APPLICATION) ||
                            menuItem.getText().equalsIgnoreCase(MENU_INSERT_ENTITY) ||
                            menuItem.getText().equalsIgnoreCase(MENU_INSERT_LOV) ||
                            menuItem.getText().equalsIgnoreCase(MENU_INSERT_STATEMENT)

                            ) {
                        menuItem.setEnabled(menuStatus);
                    }
                }
            }
        }

        // The File status uses the same list-size rule, and operators and other roles get false.
        if (User.getInstance() != null) {
            boolean menuStatus = true;
            if ("OPERATOR".equalsIgnoreCase(User.getInstance().getRole())) {
                menuStatus = false;
            } else {
                if ("DEVELOPER".equalsIgnoreCase(User.getInstance().getRole()) || "SYSADMIN".equalsIgnoreCase(User.getInstance().getRole())) {
                    if ((User.getInstance().getAssignedEntitiesList().size()) != 0) {
                        if (MetaStudio.isInternalVersion()) {
                            menuStatus = true;
                        } else {
                            if (User.getInstance().getAssignedEntitiesList().size() > 0) {
                                menuStatus = false;
                            }
                        }
                    } else {
                        menuStatus = true;
                    }
                } else {
                    menuStatus = false;
                }
            }
            Component[] menuComponents = menuFile.getMenuComponents();
            for (Component component : menuComponents) {
                if ((component instanceof JMenuItem) && (((JMenuItem) component).getText() != null)) {
                    String menuName = ((JMenuItem) component).getText();
                    // DDL generation is set twice: first to the status, then to the status
                    // combined with the internal-build check, so only the second value stands.
                    if (menuName.equalsIgnoreCase(MENU_FILE_MINE_DB) || menuName.equalsIgnoreCase(MENU_FILE_DDL_GEN)) {
                        JMenuItem menuItem = (JMenuItem) component;
                        menuItem.setEnabled(menuStatus);
                    }
                    if (menuName.equalsIgnoreCase(MENU_FILE_DDL_GEN)) {
                        JMenuItem menuItem = (JMenuItem) component;
                        menuItem.setEnabled(menuStatus && MetaStudio.isInternalVersion());
                    }
                }
                if ((component instanceof JMenu) && (((JMenu) component).getText() != null)) {
                    String menuName = ((JMenu) component).getText();
                    if (menuName.equalsIgnoreCase(MENU_FILE_EXPORT) || menuName.equalsIgnoreCase(MENU_FILE_IMPORT)) {
                        JMenuItem menuItem = (JMenuItem) component;
                        menuItem.setEnabled(menuStatus);
                    }
                }
            }
        }
    }

    /**
     * Builds File in display order: connect, login, ID repository, save, Mine DB, DDL (internal
     * builds only), the discover item, Import, Export, Print and Exit. removeAll makes a rebuild
     * start empty. Several import and export items are created even when they are not added, so
     * the static fields assigned here are set on every run.
     */
    private void initFileMenu(JMenu menuFile) {
        menuFile.removeAll();

        menuFileHome = createMenuItem(MENU_FILE_HOME, KeyEvent.VK_H, "open.gif");
        menuFile.add(menuFileHome);

        // A display mnemonic index of 0 makes createMenuItem keep Swing's default underline, so
        // this is the same as the two-argument overload.
        menuFileLogin = createMenuItem(MENU_FILE_LOGIN, KeyEvent.VK_L, 0, null, null);
        menuFile.add(menuFileLogin);
        menuFileIdServer = createMenuItem(MENU_FILE_IDSERVER, KeyEvent.VK_D);
        menuFile.add(menuFileIdServer);

        menuFileSave = createMenuItem(MENU_FILE_SAVE, KeyEvent.VK_S, KeyStroke.getKeyStroke(KeyEvent.VK_S,
                InputEvent.CTRL_MASK), "save.gif");
        menuFile.add(menuFileSave);

        menuFile.addSeparator();
        menuFileMineDB = createMenuItem(MENU_FILE_MINE_DB, KeyEvent.VK_M);
        menuFile.add(menuFileMineDB);
        // DDL generation exists only in an internal build. Its explicit command equals its
        // caption, which matches MENU_FILE_DDL_GEN in actionPerformed.
        if (MetaStudioVersion.getInstance().isInternalVersion()) {
            menuFileDDLGen = createMenuItem(MENU_FILE_DDL_GEN, KeyEvent.VK_G);
            menuFile.add(menuFileDDLGen);
            menuFileDDLGen.setActionCommand("Generate DDL");
        }
        menuFileImport = new JMenu(MENU_FILE_IMPORT);
        menuFileImport.setMnemonic(KeyEvent.VK_I);

        JMenuItem menuFileImportShared = createMenuItem(MENU_FILE_IMPORT_DATA, KeyEvent.VK_S);
        // The "Import" prefix lets actionPerformed tell import items apart from any other item
        // with the same caption.
        menuFileImportShared.setActionCommand("Import" + menuFileImportShared.getText());
        menuFileImport.add(menuFileImportShared);
        // The discover item's caption comes from the resource bundle, and it goes straight into
        // File rather than the Import submenu. actionPerformed matches it by looking up the same
        // key, which routes it to fileProfile.
        String menuName = EdmResourceBundle.getMessage("menu.discover");
        JMenuItem menuItem = createMenuItem(menuName, 0);
        menuFile.add(menuItem);

        menuFileImport.addSeparator();

        // These items are created for every build so the static fields are set. Which of them
        // appear is decided by the isInternalVersion check below, and changeMenuItemsFor enables
        // the privacy pair only for product 20.
        menuSecureImport = createMenuItem(MENU_IMPORT_SECURE, KeyEvent.VK_R);
        menuSecureImport.setActionCommand("Import" + menuSecureImport.getText());
        menuSecureImport.setVisible(true);
        menuDataSetImport = createMenuItem(MENU_IMPORT_DATA_SET, KeyEvent.VK_R);
        menuDataSetImport.setActionCommand("Import" + menuDataSetImport.getText());
        menuDataSetImport.setVisible(true);
        menuConstraintImport = createMenuItem(MENU_IMPORT_CONSTRAINT, KeyEvent.VK_R);
        menuConstraintImport.setActionCommand("Import" + menuConstraintImport.getText());
        menuConstraintImport.setVisible(true);
        menuConstraintPkImport = createMenuItem(MENU_IMPORT_CONSTRAINT_PK, KeyEvent.VK_R);
        menuConstraintPkImport.setActionCommand("Import" + menuConstraintPkImport.getText());
        menuConstraintPkImport.setVisible(true);

        menuFileSubsetDcImport = createMenuItem(MENU_IMPORT_SUBSET, KeyEvent.VK_S);
        menuFileSubsetDcImport.setActionCommand("Import" + menuFileSubsetDcImport.getText());
        menuFileSubsetDcImport.setVisible(true);

        menuFileImport.add(menuSecureImport);
        menuFileImport.add(menuDataSetImport);
        // Internal builds add the constraint, primary-key, column-translation and Data Level Code
        // imports. The column-translation command is built from the constant rather than getText,
        // which gives the same string.
        if (MetaStudioVersion.getInstance().isInternalVersion()) {
            menuFileImport.add(menuConstraintImport);
            menuFileImport.add(menuConstraintPkImport);
            JMenuItem menuColumnTranslationImport = createMenuItem(MENU_IMPORT_COLUMN_TRANSLATION, KeyEvent.VK_T);
            menuColumnTranslationImport.setActionCommand("Import" + MENU_IMPORT_COLUMN_TRANSLATION);
            menuFileImport.add(menuColumnTranslationImport);
            menuFileImport.add(menuFileSubsetDcImport);
        }

        menuFile.add(menuFileImport);
        JMenu menuFileExport = new JMenu(MENU_FILE_EXPORT);
        menuFileExport.setMnemonic(KeyEvent.VK_E);

        // The data-model and application metadata exports and both constraint exports appear in
        // every build. The Data Level Code export and Home Tables appear only in an internal
        // build.
        JMenuItem menuFileExportShared = createMenuItem(MENU_FILE_EXPORT_SHARED, KeyEvent.VK_S);
        menuFileExportShared.setActionCommand("Export" + menuFileExportShared.getText());
        menuFileExport.add(menuFileExportShared);

        JMenuItem menuFileExportComponent = createMenuItem(MENU_FILE_EXPORT_COMPONENT, KeyEvent.VK_C);
        menuFileExportComponent.setActionCommand("Export" + menuFileExportComponent.getText());
        menuFileExport.add(menuFileExportComponent);

        menuFileExport.addSeparator();

        JMenuItem menuConstraintExport = createMenuItem(MENU_EXPORT_CONSTRAINT, KeyEvent.VK_R);
        menuConstraintExport.setActionCommand("Export" + menuConstraintExport.getText());
        menuFileExport.add(menuConstraintExport);

        JMenuItem menuConstraintPkExport = createMenuItem(MENU_EXPORT_CONSTRAINT_PK, KeyEvent.VK_R);
        menuConstraintPkExport.setActionCommand("Export" + menuConstraintPkExport.getText());
        menuFileExport.add(menuConstraintPkExport);

        menuFileSubsetDcExport = createMenuItem(MENU_EXPORT_SUBSET, KeyEvent.VK_R);
        menuFileSubsetDcExport.setActionCommand("Export" + menuFileSubsetDcExport.getText());
        menuFileSubsetDcExport.setVisible(true);

        if (MetaStudioVersion.getInstance().isInternalVersion()) {
            menuFileExport.add(menuFileSubsetDcExport);
        }

        menuFile.add(menuFileExport);

        // Home Tables is added after the Export submenu is already in File; it is the same JMenu
        // object, so the item still shows as the last Export entry.
        if (MetaStudioVersion.getInstance().isInternalVersion()) {
            JMenuItem menuFileExportHomeTables = createMenuItem(MENU_FILE_EXPORT_HOME_TABLES, KeyEvent.VK_H);
            menuFileExportHomeTables.setActionCommand("Export" + menuFileExportHomeTables.getText());
            menuFileExport.add(menuFileExportHomeTables);
        }

        menuFile.addSeparator();

        menuFile.add(createMenuItem(MENU_FILE_PRINT, KeyEvent.VK_P, KeyStroke.getKeyStroke(KeyEvent.VK_P,
                InputEvent.CTRL_MASK), "print.gif"));

        menuFile.addSeparator();
        menuFileExit = createMenuItem(MENU_FILE_EXIT, KeyEvent.VK_X);
        menuFile.add(menuFileExit);
    }

    private void initEditMenu(JMenu menuEdit) {
        menuEdit.add(createMenuItem(MENU_EDIT_DELETE, KeyEvent.VK_D, KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0)));
        menuEdit.add(createMenuItem(MENU_EDIT_CUT, KeyEvent.VK_T, KeyStroke.getKeyStroke(KeyEvent.VK_X,
                InputEvent.CTRL_MASK)));
        menuEdit.add(createMenuItem(MENU_EDIT_COPY, KeyEvent.VK_C, KeyStroke.getKeyStroke(KeyEvent.VK_C,
                InputEvent.CTRL_MASK)));
        menuEdit.add(createMenuItem(MENU_EDIT_PASTE, KeyEvent.VK_P, KeyStroke.getKeyStroke(KeyEvent.VK_P,
                InputEvent.CTRL_MASK)));

        menuEdit.addSeparator();
        menuEdit.add(createMenuItem(MENU_EDIT_FIND, KeyEvent.VK_F, KeyStroke.getKeyStroke(KeyEvent.VK_F,
                InputEvent.CTRL_MASK)));
    }

    /**
     * Builds View. The caption check comes first so that, in subset archive mode, the archive item
     * is created with the "Subset" text that actionPerformed compares against. After the data
     * views come the diagram checkbox, association tree and refresh, then zoom, columns and
     * layout, and finally privacy.
     */
    private void initViewMenu(JMenu menuView) {
        if (("Subset".equalsIgnoreCase(MetaStudio.ARCHIVE_MODE))) {
            MENU_VIEW_ENTITIES = "Subset";
        }

        menuViewColumns = new JMenu(MENU_VIEW_COLUMNS);
        menuViewColumns.setMnemonic(KeyEvent.VK_C);
        menuViewColumns.add(createMenuItem(MENU_VIEW_COLUMNS_ALL, KeyEvent.VK_A));
        menuViewColumns.add(createMenuItem(MENU_VIEW_COLUMNS_REL, KeyEvent.VK_R));
        menuViewColumns.add(createMenuItem(MENU_VIEW_COLUMNS_NONE, KeyEvent.VK_N));

        menuView.add(archiveViewMenuItem = createMenuItem(MENU_VIEW_ENTITIES, KeyEvent.VK_E));

        // The File Archive item is added only outside subset mode; it is created in both, so the
        // static reference that ChangeHome shows or hides is never null.
        xmlArchiveViewMenuItem = createMenuItem(MENU_VIEW_XML_ENTITIES, KeyEvent.VK_F);
        if (!("Subset".equalsIgnoreCase(MetaStudio.ARCHIVE_MODE))) {
            menuView.add(xmlArchiveViewMenuItem);
        }

        // Segmentation and Dimensions are not kept in fields, so nothing here can toggle them
        // later.
        menuView.add(createMenuItem(MENU_VIEW_PARC_ENTITIES, KeyEvent.VK_F));
        menuView.add(createMenuItem(MENU_VIEW_PARC_DIMENSION, KeyEvent.VK_F));
        menuView.add(lovViewMenuItem = createMenuItem(MENU_VIEW_LOVS, KeyEvent.VK_L));
        menuView.add(constraintViewMenuItem = createMenuItem(MENU_VIEW_CONSTRAINTS, KeyEvent.VK_C));
        menuView.add(statementViewMenuItem = createMenuItem(MENU_VIEW_STATEMENTS, KeyEvent.VK_S));
        menuView.add(createMenuItem(MENU_VIEW_APIS, KeyEvent.VK_G));

        subsetViewMenuItem = createMenuItem(MENU_VIEW_SUBSET, KeyEvent.VK_B);
        menuView.add(subsetViewMenuItem);


        // The checkbox gets its command and listener directly because it is not made by
        // createMenuItem, and its initial tick comes from MetaStudioVersion's diagram flag.
        viewDiagramMenuItem = new JCheckBoxMenuItem(MENU_VIEW_DIAGRAM);
        viewDiagramMenuItem.setMnemonic(KeyEvent.VK_V);
        System.out.println(" menu initial state " + viewDiagramMenuItem.isSelected());
        viewDiagramMenuItem.setSelected(MetaStudioVersion.getInstance().isDiagramEnabled());
        System.out.println(" menu - after setting , new state " + viewDiagramMenuItem.isSelected());
        viewDiagramMenuItem.setActionCommand(MENU_VIEW_DIAGRAM);
        viewDiagramMenuItem.addActionListener(this);

        menuView.add(viewDiagramMenuItem);
        menuView.add(viewAssocTreeMenuItem = createMenuItem(MENU_VIEW_ASSOCIATION_TREE, KeyEvent.VK_A));
        // Starts disabled; the subset product switch, or setEnabled with
        // MENU_VIEW_ASSOCIATION_TREE, turns it on.
        viewAssocTreeMenuItem.setEnabled(false);

        menuView.add(refreshMenuItem = createMenuItem(MENU_VIEW_REFRESH, KeyEvent.VK_R));
        menuView.addSeparator();

        menuView.add(createMenuItem(MENU_VIEW_ZOOM_IN, KeyEvent.VK_I, "zoom_in.gif"));
        // Displayed mnemonic index 5 underlines the o in "out" (Z=0, o=1, o=2, m=3, space=4, o=5)
        // instead of the first o, which Swing would pick by default.
        menuView.add(createMenuItem(MENU_VIEW_ZOOM_OUT, KeyEvent.VK_O, 5, null, "zoom_out.gif"));
        menuView.add(menuViewColumns);
        menuView.add(createMenuItem(MENU_VIEW_LAYOUT, KeyEvent.VK_D));

        menuView.addSeparator();
        menuView.add(secureViewMenuItem = createMenuItem(MENU_VIEW_SECURE, KeyEvent.VK_S));

        // In subset mode the file archive item is also marked invisible, on top of not being
        // added.
        if (("Subset".equalsIgnoreCase(MetaStudio.ARCHIVE_MODE))) {
            xmlArchiveViewMenuItem.setVisible(false);
        }
    }

    /**
     * Subset view turns the diagram and Columns off and the association tree on; no items are
     * added or removed.
     */
    private void initSubsetViewMenu(JMenu menuView) {
        viewDiagramMenuItem.setEnabled(false);
        menuViewColumns.setEnabled(false);
        viewAssocTreeMenuItem.setEnabled(true);
    }

    /**
     * removeAll drops the previous product's items, so every call yields new, enabled items. The
     * three application-level entries come first, then entity, interim and table, and after a
     * separator list of values and statement. Their commands are their captions, which
     * setInsertMenu and the role methods match.
     */
    private void initEntityInsertMenu(JMenu menuInsert) {
        menuInsert.removeAll();

        menuInsert.add(createMenuItem(MENU_INSERT_FAMILY, KeyEvent.VK_F));
        menuInsert.add(createMenuItem(MENU_INSERT_VERSION, KeyEvent.VK_V));
        menuInsert.add(createMenuItem(MENU_INSERT_APPLICATION, KeyEvent.VK_A));

        menuInsert.add(createMenuItem(MENU_INSERT_ENTITY, KeyEvent.VK_E));
        menuInsert.add(createMenuItem(MENU_INSERT_INTERIM, KeyEvent.VK_I));
        menuInsert.add(createMenuItem(MENU_INSERT_TABLE, KeyEvent.VK_T));
        menuInsert.addSeparator();

        menuInsert.add(createMenuItem(MENU_INSERT_LOV, KeyEvent.VK_L));
        menuInsert.add(createMenuItem(MENU_INSERT_STATEMENT, KeyEvent.VK_S));
    }

    /**
     * Same captions in the same order as the entity insert menu, so the role rules and dispatch
     * treat both alike.
     */
    private void initPartitionInsertMenu(JMenu menuInsert) {
        menuInsert.removeAll();

        menuInsert.add(createMenuItem(MENU_INSERT_FAMILY, KeyEvent.VK_F));
        menuInsert.add(createMenuItem(MENU_INSERT_VERSION, KeyEvent.VK_V));
        menuInsert.add(createMenuItem(MENU_INSERT_APPLICATION, KeyEvent.VK_A));

        menuInsert.add(createMenuItem(MENU_INSERT_ENTITY, KeyEvent.VK_E));
        menuInsert.add(createMenuItem(MENU_INSERT_INTERIM, KeyEvent.VK_I));
        menuInsert.add(createMenuItem(MENU_INSERT_TABLE, KeyEvent.VK_T));
        menuInsert.addSeparator();

        menuInsert.add(createMenuItem(MENU_INSERT_LOV, KeyEvent.VK_L));
        menuInsert.add(createMenuItem(MENU_INSERT_STATEMENT, KeyEvent.VK_S));
    }

    /**
     * Privacy Insert holds the four application and entity entries plus rule set and rule. The
     * caption-based role methods do not match rule set or rule, so those two keep their state
     * there.
     */
    private void initSecureInsertMenu(JMenu menuInsert) {
        menuInsert.removeAll();

        menuInsert.add(createMenuItem(MENU_INSERT_FAMILY, KeyEvent.VK_F));
        menuInsert.add(createMenuItem(MENU_INSERT_VERSION, KeyEvent.VK_V));
        menuInsert.add(createMenuItem(MENU_INSERT_APPLICATION, KeyEvent.VK_A));

        menuInsert.add(createMenuItem(MENU_INSERT_ENTITY, KeyEvent.VK_E));
        menuInsert.add(createMenuItem(MENU_INSERT_RULESET, KeyEvent.VK_S));
        menuInsert.add(createMenuItem(MENU_INSERT_RULE, KeyEvent.VK_R));
    }

    /**
     * Subset application and family share captions with the entity-model items, so their commands
     * get a "Subset" prefix that routes them to insertSubsetApplication and insertSubsetFamily.
     * The version and driving-table captions are unique and dispatch as they stand.
     */
    private void initSubsetInsertMenu(JMenu menuInsert) {
        menuInsert.removeAll();

        JMenuItem menuSubApplication = createMenuItem(MENU_INSERT_SUB_APPLICATION, KeyEvent.VK_A);
        menuSubApplication.setActionCommand("Subset" + MENU_INSERT_SUB_APPLICATION);
        menuInsert.add(menuSubApplication);
        menuInsert.add(createMenuItem(MENU_INSERT_SUB_VERSION, KeyEvent.VK_V));
        JMenuItem menuSubFamily = createMenuItem(MENU_INSERT_SUB_FAMILY, KeyEvent.VK_F);
        menuSubFamily.setActionCommand("Subset" + MENU_INSERT_SUB_FAMILY);
        menuInsert.add(menuSubFamily);
        menuInsert.add(createMenuItem(MENU_INSERT_SUB_TABLE, KeyEvent.VK_T));
    }

    /**
     * Public counterpart of initSecureInsertMenu that produces the same six items. It creates the
     * Insert menu itself when menuInsert has not been assigned yet.
     */
    public void setSecureMenu() {
        if (menuInsert == null) {
            menuInsert = new JMenu(MENU_INSERT);
        }
        menuInsert.removeAll();

        menuInsert.add(createMenuItem(MENU_INSERT_FAMILY, KeyEvent.VK_F));
        menuInsert.add(createMenuItem(MENU_INSERT_VERSION, KeyEvent.VK_V));
        menuInsert.add(createMenuItem(MENU_INSERT_APPLICATION, KeyEvent.VK_A));

        menuInsert.add(createMenuItem(MENU_INSERT_ENTITY, KeyEvent.VK_E));
        menuInsert.add(createMenuItem(MENU_INSERT_RULESET, KeyEvent.VK_S));
        menuInsert.add(createMenuItem(MENU_INSERT_RULE, KeyEvent.VK_R));
    }

    private void initHelpMenu(JMenu menuHelp) {
        menuHelp.add(createMenuItem(MENU_HELP_ABOUT, KeyEvent.VK_A));
    }

    /**
     * The shorter overloads all funnel into the five-argument version, passing display index 0 and
     * null for any accelerator or icon they do not take.
     */
    private JMenuItem createMenuItem(String name, int mnemonic) {
        return createMenuItem(name, mnemonic, 0, null, null);
    }

    private JMenuItem createMenuItem(String name, int mnemonic, KeyStroke accelerator) {
        return createMenuItem(name, mnemonic, 0, accelerator, null);
    }

    private JMenuItem createMenuItem(String name, int mnemonic, KeyStroke accelerator, String iconName) {
        return createMenuItem(name, mnemonic, 0, accelerator, iconName);
    }

    private JMenuItem createMenuItem(String name, int mnemonic, String iconName) {
        return createMenuItem(name, mnemonic, 0, null, iconName);
    }

    /**
     * Every item made here gets this bar as its ActionListener. With no action command set, Swing
     * reports the caption, so actionPerformed sees either the caption or a command set afterwards.
     * Index 0 keeps the default underline, and a null accelerator or icon name leaves that
     * property unset. Icons are looked up by file name in the toolbar group.
     */
    private JMenuItem createMenuItem(String name,
                                     int mnemonic,
                                     int displayMnemonicIndex,
                                     KeyStroke accelerator,
                                     String iconName) {
        JMenuItem menuItem = new JMenuItem(name);
        menuItem.setMnemonic(mnemonic);
        if (displayMnemonicIndex != 0) {
            menuItem.setDisplayedMnemonicIndex(displayMnemonicIndex);
        }
        if (accelerator != null) {
            menuItem.setAccelerator(accelerator);
        }
        if (iconName != null) {
            menuItem.setIcon(ImageLoader.getImageIcon("toolbar", iconName));
        }
        menuItem.addActionListener(this);

        return menuItem;
    }

    /**
     * Handles MetaMenuListener requests by command name. GROUP_DB_CRITICAL is not applied
     * directly: one MetaMenuEvent per File command (connect, login, ID repository, save, Mine DB,
     * Import, Exit) goes out through EventManager, where this bar is registered. A single known
     * command sets its item, and any other name, such as DDL, Export or Print, is ignored. A null
     * command throws, since equals is called on it.
     */
    @Override
    public void setEnabled(String menuCommand, boolean enable) {
        if (menuCommand.equals(GROUP_DB_CRITICAL)) {
            EventManager.fireEvent(new MetaMenuEvent(MENU_FILE_HOME, enable));
            EventManager.fireEvent(new MetaMenuEvent(MENU_FILE_LOGIN, enable));
            EventManager.fireEvent(new MetaMenuEvent(MENU_FILE_IDSERVER, enable));
            EventManager.fireEvent(new MetaMenuEvent(MENU_FILE_SAVE, enable));
            EventManager.fireEvent(new MetaMenuEvent(MENU_FILE_MINE_DB, enable));
            EventManager.fireEvent(new MetaMenuEvent(MENU_FILE_IMPORT, enable));
            EventManager.fireEvent(new MetaMenuEvent(MENU_FILE_EXIT, enable));
        } else if (menuCommand.equals(MENU_FILE_HOME)) {
            menuFileHome.setEnabled(enable);
        } else if (menuCommand.equals(MENU_FILE_LOGIN)) {
            menuFileLogin.setEnabled(enable);
        } else if (menuCommand.equals(MENU_FILE_IDSERVER)) {
            menuFileIdServer.setEnabled(enable);
        } else if (menuCommand.equals(MENU_FILE_SAVE)) {
            menuFileSave.setEnabled(enable);
        } else if (menuCommand.equals(MENU_FILE_MINE_DB)) {
            menuFileMineDB.setEnabled(enable);
        } else if (menuCommand.equals(MENU_FILE_IMPORT)) {
            menuFileImport.setEnabled(enable);
        } else if (menuCommand.equals(MENU_FILE_EXIT)) {
            menuFileExit.setEnabled(enable);
        } else if (menuCommand.equals(MENU_VIEW_ASSOCIATION_TREE)) {
            viewAssocTreeMenuItem.setEnabled(enable);
        }
    }

    /**
     * Dispatches each click to MetaActions by comparing the action command along a fixed chain;
     * the first match wins and unmatched commands do nothing. Prefixed commands keep clashing
     * captions apart: "Subset" plus "New Application..." reaches insertSubsetFamily, while the
     * bare caption reaches insertFamily. MENU_VIEW_ENTITIES is read at click time, so in subset
     * mode the "Subset" caption routes to viewEntities.
     */
    @Override
    public void actionPerformed(ActionEvent e) {

        String actionCommand = e.getActionCommand();

        if (actionCommand.equals(MENU_FILE_HOME)) {
            metaActions.fileChangeHome();
        } else if (actionCommand.equals(MENU_FILE_LOGIN)) {
            metaActions.fileChangeLogin();
        } else if (actionCommand.equals(MENU_FILE_IDSERVER)) {
            metaActions.fileChangeIdServer();
        } else if (actionCommand.equals(MENU_FILE_SAVE)) {
            metaActions.fileSave2Db();
        } else if (actionCommand.equals(MENU_FILE_MINE_DB)) {
            metaActions.fileMineDatabase();
        } else if (actionCommand.equals(MENU_FILE_DDL_GEN)) {
            metaActions.fileGenerateDDL();
        } else if (actionCommand.equals("Import" + MENU_FILE_IMPORT_DATA)) {
            metaActions.fileImportShared();
        } else if (actionCommand.equals("Import" + MENU_IMPORT_SECURE)) {
            metaActions.fileImportSecure();
        } else if (actionCommand.equals("Import" + MENU_IMPORT_DATA_SET)) {
            metaActions.importCustomDataSet();
        } else if (actionCommand.equals("Import" + MENU_IMPORT_CONSTRAINT)) {
            metaActions.fileImportConstraint();
        } else if (actionCommand.equals("Import" + MENU_IMPORT_CONSTRAINT_PK)) {
            metaActions.fileImportPkConstraint();
        } else if (actionCommand.equals("Import" + MENU_IMPORT_COLUMN_TRANSLATION)) {
            metaActions.fileImportColumnTranslation();
        } else if (actionCommand.equals("Import" + MENU_IMPORT_SUBSET)) {
            metaActions.fileImportDataLevelCode();
        } else if (actionCommand.equals("Export" + MENU_FILE_EXPORT_SHARED)) {
            metaActions.fileExportShared();
        } else if (actionCommand.equals("Export" + MENU_EXPORT_CONSTRAINT)) {
            metaActions.fileExportConstraint();
        } else if (actionCommand.equals("Export" + MENU_EXPORT_CONSTRAINT_PK)) {
            metaActions.fileExportPkConstraint();
        } else if (actionCommand.equals("Export" + MENU_FILE_EXPORT_COMPONENT)) {
            metaActions.fileExportComponent();
        } else if (actionCommand.equals("Export" + MENU_FILE_EXPORT_HOME_TABLES)) {
            metaActions.fileExportHomeTables();
        } else if (actionCommand.equals("Export" + MENU_EXPORT_SUBSET)) {
            metaActions.fileExportDataLevelCode();
        } else if (actionCommand.equals(MENU_FILE_PRINT)) {
            metaActions.filePrint();
        } else if (actionCommand.equals(MENU_FILE_EXIT)) {
            metaActions.fileExit();
        } else if (actionCommand.equals(MENU_VIEW_ENTITIES)) {
            metaActions.viewEntities();
        } else if (actionCommand.equals(MENU_VIEW_REFRESH)) {
            metaActions.refresh();
        } else if (actionCommand.equals(MENU_VIEW_XML_ENTITIES)) {
            metaActions.viewXMLEntities();
        } else if (actionCommand.equals(MENU_VIEW_PARC_ENTITIES)) {
            metaActions.viewPartition();
        } else if (actionCommand.equals(MENU_VIEW_PARC_DIMENSION)) {
            metaActions.viewDimension();
        } else if (actionCommand.equals(MENU_VIEW_LOVS)) {
            metaActions.viewLovs();
        } else if (actionCommand.equals(MENU_VIEW_APIS)) {
            metaActions.viewAPIs();
        } else if (actionCommand.equals(MENU_VIEW_CONSTRAINTS)) {
            metaActions.viewConstraints();
        } else if (actionCommand.equals(MENU_VIEW_STATEMENTS)) {
            metaActions.viewStatements();
        } else if (actionCommand.equals(MENU_VIEW_SUBSET)) {
            metaActions.viewSubset();
        } else if (actionCommand.equals(MENU_VIEW_DIAGRAM)) {
            System.out.println(" check box previous state " + viewDiagramMenuItem.isSelected());
            // Swing toggles the checkbox before firing the event, so isSelected already holds the
            // new state, and that state is stored as the diagram flag.
            MetaStudioVersion.getInstance().setDiagramEnabled(viewDiagramMenuItem.isSelected());
            System.out.println(" setDiagramEnabled changed to  " + MetaStudioVersion.getInstance().isDiagramEnabled());
        } else if (actionCommand.equals(MENU_VIEW_ASSOCIATION_TREE)) {
            System.out.println(" view association tree  ");
            metaActions.showAssociationTree();
        } else if (actionCommand.equals(MENU_VIEW_ZOOM_IN)) {
            metaActions.viewZoomIn();
        } else if (actionCommand.equals(MENU_VIEW_ZOOM_OUT)) {
            metaActions.viewZoomOut();
        } else if (actionCommand.equals(MENU_VIEW_COLUMNS_ALL)) {
            metaActions.viewColumnsAll();
        } else if (actionCommand.equals(MENU_VIEW_COLUMNS_REL)) {
            metaActions.viewColumnsRelated();
        } else if (actionCommand.equals(MENU_VIEW_COLUMNS_NONE)) {
            metaActions.viewColumnsNone();
        } else if (actionCommand.equals(MENU_VIEW_LAYOUT)) {
            metaActions.viewLayout();
        } else if (actionCommand.equals(MENU_VIEW_SECURE)) {
            metaActions.viewSecure();
        } else if (actionCommand.equals(MENU_INSERT_TABLE)) {
            metaActions.insertTable();
        } else if (actionCommand.equals(MENU_INSERT_INTERIM)) {
            metaActions.insertInterim();
        } else if (actionCommand.equals(MENU_INSERT_ENTITY)) {
            metaActions.insertEntity();
        } else if (actionCommand.equals(MENU_INSERT_APPLICATION)) {
            metaActions.insertApplication();
        } else if (actionCommand.equals(MENU_INSERT_VERSION)) {
            metaActions.insertVersion();
        } else if (actionCommand.equals(MENU_INSERT_FAMILY)) {
            metaActions.insertFamily();
        } else if (actionCommand.equals(MENU_INSERT_LOV)) {
            metaActions.insertLov();
        } else if (actionCommand.equals(MENU_INSERT_STATEMENT)) {
            metaActions.insertStatement();
        } else if (actionCommand.equals(MENU_INSERT_SUB_TABLE)) {
            metaActions.insertSubsetDrivingTable();
        } else if (actionCommand.equals("Subset" + MENU_INSERT_SUB_APPLICATION)) {
            metaActions.insertSubsetApplication();
        } else if (actionCommand.equals(MENU_INSERT_SUB_VERSION)) {
            metaActions.insertSubsetPFVersion();
        } else if (actionCommand.equals("Subset" + MENU_INSERT_SUB_FAMILY)) {
            metaActions.insertSubsetFamily();
        } else if (actionCommand.equals(MENU_HELP_ABOUT)) {
            metaActions.helpAbout();
        } else if (actionCommand.equals(MENU_INSERT_RULESET)) {
            metaActions.insertSecureRuleSet();
        } else if (actionCommand.equals(MENU_INSERT_RULE)) {
            metaActions.insertSecureRule();
        } else if (actionCommand.equals(EdmResourceBundle.getMessage("menu.discover"))) {
            // The discover item has no constant; its caption is fetched again from the resource
            // bundle for the comparison, so both lookups must resolve the same key.
            metaActions.fileProfile();
        }
    }
}
