/*
 * Drives the real Swing main window on a display, against the shared repository from
 * RepositoryFixture. start saves a profile, launches MetaStudio and polls until the main frame
 * exists. The first test seeds an application, registers Privacy and opens the window. It then
 * checks, in order, the Constraints tree, a new statement in the Statements tree, an XML entity in
 * the XML view, and the Privacy and Data Subset New Application wizards. The second test checks
 * the Service Name label of the connection dialog. All tree and component access runs on the event
 * thread, and dialogs are found by polling Window.getWindows.
 */
package com.vallaza.metastudio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

import com.vallaza.installer.XML.Manifest;
import com.vallaza.installer.XMLObjects.DatabaseDef;
import com.vallaza.installer.XMLObjects.ProdComponent;
import com.vallaza.installer.processors.Registrar;
import com.vallaza.metastudio.db.DatabaseConnection;
import com.vallaza.metastudio.db.ProfileManager;
import com.vallaza.metastudio.gui.MetaMainFrame;
import com.vallaza.metastudio.gui.dialog.DBConnectDlg;
import com.vallaza.metastudio.gui.tree.xml.XmlTree;
import com.vallaza.metastudio.model.ModelObject;
import com.vallaza.metastudio.model.am.Application;
import com.vallaza.metastudio.model.am.ProductFamilyVersion;
import com.vallaza.metastudio.model.am.SqlStatement;
import com.vallaza.metastudio.model.am.User;
import com.vallaza.metastudio.model.xml.XmlEntity;

/**
 * The DEV start with a saved home + ID profile that holds the application login:
 * the main window connects, logs in and shows the Constraints tree without any dialog; a new
 * statement shows at once in the Statements tree; the XML view's module shows its XML entities;
 * with Privacy registered by the installer, Insert > New Application in the Privacy view adds the
 * application to that view's tree; in the Data Subset view it opens the subset wizard. The connection
 * dialog shows Service Name again when the adapter type is left for another type.
 */
public class MetaStudioStartTest {

	@Test
	void startReconnectsFromTheSavedProfileAndShowsTheTrees() throws Exception {
		// Skips the test, rather than failing it, when there is no display.
		Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
		try (Statement st = RepositoryFixture.home().getConnection().createStatement()) {
			// Ids -600 to -603 chain family, version, module and archive entity; the XML view step
			// later wraps this entity.
			st.execute("INSERT INTO AM_PRODUCT_FAMILY(PRODUCT_FAMILY_ID, PRODUCT_FAMILY_NAME) VALUES (-600, 'START_APP')");
			st.execute("INSERT INTO AM_PRODUCT_FAMILY_VERSIONS(PRODUCT_FAMILY_VERSION_ID, PRODUCT_FAMILY_VERSION_NAME, PRODUCT_FAMILY_ID) VALUES (-601, 'V1', -600)");
			st.execute("INSERT INTO AM_META_APPLICATIONS(META_APPLICATION_ID, META_APPLICATION_NAME, PRODUCT_FAMILY_VERSION_ID, ENABLED_FLAG) VALUES (-602, 'START_MOD', -601, 'Y')");
			st.execute("INSERT INTO XA_ENTITIES(ENTITY_ID, ENTITY_NAME, META_APPLICATION_ID, ENTITY_TYPE) VALUES (-603, 'START_ENT', -602, 'A')");
		}
		// Committed before the window starts reading the repository.
		DatabaseConnection.commit(DatabaseConnection.getAmHomeConn());
		// Done before start, so the window opens with Privacy already registered.
		registerPrivacy();
		// A one-element array lets the lambdas below, which need effectively final locals, reach
		// the frame.
		MetaMainFrame[] frame = { start() };
		try {
			assertEquals("ADMIN", User.getInstance().getName());
			List<String> roots = new ArrayList<String>();
			SwingUtilities.invokeAndWait(() -> {
				frame[0].selectConstraintTree();
				TreeNode root = (TreeNode) frame[0].getCurrentTree().getModel().getRoot();
				for (TreeNode node : Collections.list(root.children()))
					roots.add(((ModelObject) ((DefaultMutableTreeNode) node).getUserObject()).getName());
			});
			assertTrue(roots.contains("START_APP"), roots.toString());

			// a statement made in a version that was opened while it had none shows at once
			int[] rows = new int[2];
			SwingUtilities.invokeAndWait(() -> {
				frame[0].selectStatementTree();
				JTree tree = frame[0].getCurrentTree();
				// Finds the row of START_APP. Expanding it puts the version at row app + 1, and
				// expanding the version lists its statements.
				int app = 0;
				while (!"START_APP".equals(tree.getPathForRow(app).getLastPathComponent().toString()))
					app++;
				tree.expandRow(app);
				tree.expandRow(app + 1);
				// rows[0] is read after expanding and rows[1] right after the SqlStatement
				// constructor, with no tree call in between, so a difference of one shows that the
				// constructor alone updated the open tree.
				rows[0] = tree.getRowCount();
				ModelObject version = (ModelObject) ((DefaultMutableTreeNode) tree.getPathForRow(app + 1).getLastPathComponent()).getUserObject();
				new SqlStatement((ProductFamilyVersion) version, "ST1", "select 1 from dual");
				rows[1] = tree.getRowCount();
			});
			assertEquals(rows[0] + 1, rows[1]);

			// Add Entity on a module of the XML view (an XML entity made from the module's archive
			// entity) shows the XML entity only; a rename on its General tab shows at once
			int[] xml = new int[3];
			SwingUtilities.invokeAndWait(() -> {
				frame[0].selectXmlTree();
				XmlTree tree = frame[0].getXmlTree();
				// Rows app, app + 1 and app + 2 are the family, its version and the module; each
				// row exists only after the row above it is expanded.
				int app = 0;
				while (!"START_APP".equals(tree.getPathForRow(app).getLastPathComponent().toString()))
					app++;
				tree.expandRow(app);
				tree.expandRow(app + 1);
				tree.expandRow(app + 2);
				DefaultMutableTreeNode module = (DefaultMutableTreeNode) tree.getPathForRow(app + 2).getLastPathComponent();
				Application application = (Application) module.getUserObject();
				// Checked exceptions cannot leave a Runnable, so they are rethrown unchecked and
				// invokeAndWait reports them to the test.
				try {
					// Loads the module's entities, so get(0) is START_ENT, the one entity this
					// test inserted for module -602.
					application.loadDependents();
					XmlEntity entity = new XmlEntity(application, application.getEntities().get(0));
					tree.handleCreate(entity, application);
					xml[0] = module.getChildCount();
					TreePath row = new TreePath(((DefaultMutableTreeNode) module.getChildAt(0)).getPath());
					// The row's width is measured before and after the rename; the longer name
					// gives a wider row only if the tree redrew the label at once.
					xml[1] = tree.getPathBounds(row).width;
					entity.getEmbeddedArcEntity().setName("START_XML_ENTITY_RENAMED");
					entity.getEmbeddedArcEntity().setChangedItself(true);
					xml[2] = tree.getPathBounds(row).width;
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
			// A single child means the module shows the XML entity only, not the archive entity
			// beside it.
			assertEquals(1, xml[0]);
			assertTrue(xml[2] > xml[1], xml[1] + " -> " + xml[2]);

			// Insert > New Application from the Privacy view
			SwingUtilities.invokeAndWait(() -> item(frame[0].getJMenuBar().getMenu(1), "Privacy").doClick());
			// invokeLater lets this thread go on to poll for the wizard; waiting on the click
			// could block for as long as a modal dialog stays open.
			SwingUtilities.invokeLater(() -> item(frame[0].getJMenuBar().getMenu(2), "New Application...").doClick());
			Window wizard = null;
			// Polls up to 100 times at 100 ms, about ten seconds, for a showing dialog titled
			// Application Wizard.
			for (int i = 0; i < 100 && wizard == null; i++) {
				Thread.sleep(100);
				for (Window w : Window.getWindows())
					if (w.isShowing() && w instanceof java.awt.Dialog && "Application Wizard".equals(((java.awt.Dialog) w).getTitle()))
						wizard = w;
			}
			assertNotNull(wizard);
			List<Component> fields = new ArrayList<Component>();
			// collect gathers text fields and buttons depth first; the first two entries in that
			// order are cast to text fields and filled in as name and description.
			collect(wizard, fields);
			Window finish = wizard;
			SwingUtilities.invokeAndWait(() -> {
				((JTextField) fields.get(0)).setText("PRIVACY_APP");
				((JTextField) fields.get(1)).setText("made in the Privacy view");
				for (Component c : fields)
					if (c instanceof javax.swing.JButton && "Finish".equals(((javax.swing.JButton) c).getText()))
						((javax.swing.JButton) c).doClick();
			});
			List<String> secureRoots = new ArrayList<String>();
			SwingUtilities.invokeAndWait(() -> {
				TreeNode root = (TreeNode) frame[0].getSecureTree().getModel().getRoot();
				for (TreeNode node : Collections.list(root.children()))
					secureRoots.add(node.toString());
			});
			assertTrue(secureRoots.contains("PRIVACY_APP"), secureRoots.toString());
			assertTrue(frame[0].getSecureModel().isChanged(), "File > Save saves the Privacy model");
			// The wizard must have closed after Finish.
			assertTrue(!finish.isShowing());

			// Insert > New Application in the Data Subset view opens the subset wizard, not the archive one
			SwingUtilities.invokeAndWait(() -> item(frame[0].getJMenuBar().getMenu(1), "Data Subset").doClick());
			SwingUtilities.invokeLater(() -> item(frame[0].getJMenuBar().getMenu(2), "New Application...").doClick());
			Window subset = null;
			for (int i = 0; i < 100 && subset == null; i++) {
				Thread.sleep(100);
				for (Window w : Window.getWindows())
					if (w.isShowing() && w instanceof java.awt.Dialog && ((java.awt.Dialog) w).getTitle().endsWith("Subset Wizard"))
						subset = w;
			}
			assertNotNull(subset, "the Data Subset view's Insert > New Application opens the subset wizard");
			SwingUtilities.invokeAndWait(subset::dispose);
		} finally {
			// Disposed in finally, so a failed assert does not leave the main window open for
			// later tests in the same run.
			SwingUtilities.invokeAndWait(() -> frame[0].dispose());
		}
	}

	@Test
	void connectDialogShowsTheServiceNameAgainAfterTheAdapterType() throws Exception {
		Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
		// The test never calls setVisible, so building the dialog must show it; it is built on the
		// event thread and then found by its class.
		SwingUtilities.invokeLater(() -> new DBConnectDlg(null, null, "Connection Information", null));
		Window dlg = null;
		for (int i = 0; i < 100 && dlg == null; i++) {
			Thread.sleep(100);
			for (Window w : Window.getWindows())
				if (w.isShowing() && w instanceof DBConnectDlg)
					dlg = w;
		}
		assertNotNull(dlg);
		Window shown = dlg;
		boolean[] visible = new boolean[1];
		SwingUtilities.invokeAndWait(() -> {
			List<Component> all = new ArrayList<Component>();
			all(shown, all);
			List<JComboBox<?>> combos = new ArrayList<JComboBox<?>>();
			for (Component c : all)
				if (c instanceof JComboBox)
					combos.add((JComboBox<?>) c);
			// The second combo box in depth-first order is switched to POWER_EXCHANGE_ADAPTER and
			// back to an Oracle type, the sequence under test.
			combos.get(1).setSelectedItem("POWER_EXCHANGE_ADAPTER");
			combos.get(1).setSelectedItem("Oracle 11g - Oracle Type 4 Driver");
			for (Component c : all)
				if (c instanceof JLabel && "Service Name:".equals(((JLabel) c).getText()))
					visible[0] = c.isVisible();
			shown.dispose();
		});
		assertTrue(visible[0], "Service Name is shown again for an Oracle type");
	}

	/** The DEV start with a saved profile of the shared stand-in: the main window, connected, ADMIN logged in. */
	public static MetaMainFrame start() throws Exception {
		// Adds a profile built from the fixture's params, then serialize writes the profiles out
		// before MetaStudio.main runs.
		ProfileManager.getProfileManager().addProfile("repo", RepositoryFixture.params(), 3);
		ProfileManager.getProfileManager().serialize();
		DatabaseConnection.setHomeParams(null); // a fresh start: nothing connected yet

		MetaStudio.main(new String[0]);
		MetaMainFrame[] frame = new MetaMainFrame[1];
		// Polls up to 300 times, at least 30 seconds, reading the frame on the event thread until
		// main has created it.
		for (int i = 0; i < 300 && frame[0] == null; i++) {
			SwingUtilities.invokeAndWait(() -> frame[0] = MetaStudio.getMetaMainFrame());
			Thread.sleep(100);
		}
		assertNotNull(frame[0]);
		return frame[0];
	}

	/** What the installer's registration of the Privacy component does: it licenses the product. */
	private static void registerPrivacy() throws Exception {
		// Describes the repository as an installer database named studio on the fixture's port;
		// the component below refers to it through setResource("studio").
		DatabaseDef repo = new DatabaseDef();
		repo.setName("studio");
		repo.setDisplayName("Oracle 11g - Oracle Type 4 Driver");
		repo.setHost("localhost");
		repo.setPort(RepositoryFixture.params().getPort());
		repo.setSystemId("REPO");
		repo.setUser("AMHOME");
		repo.setUserPassword("amhome");
		Manifest.getInstance().addDatabase(repo);
		ProdComponent privacy = new ProdComponent();
		privacy.setName("SEC");
		privacy.setRelease("1.2");
		privacy.setResource("studio");
		assertTrue(new Registrar(Manifest.getInstance()).RegisterComponent(privacy));
	}

	/**
	 * Returns the first item whose text matches exactly, or null; getItem returns null for
	 * separators, so those are skipped.
	 */
	private static javax.swing.JMenuItem item(JMenu menu, String text) {
		for (int i = 0; i < menu.getItemCount(); i++)
			if (menu.getItem(i) != null && text.equals(menu.getItem(i).getText()))
				return menu.getItem(i);
		return null;
	}

	/**
	 * Adds every descendant depth first, each parent before its children.
	 */
	private static void all(Container container, List<Component> found) {
		for (Component c : container.getComponents()) {
			found.add(c);
			if (c instanceof Container)
				all((Container) c, found);
		}
	}

	/**
	 * Same walk as all, but keeps only text fields and buttons, in the order the wizard fields are
	 * filled.
	 */
	private static void collect(Container container, List<Component> found) {
		for (Component c : container.getComponents()) {
			if (c instanceof JTextField || c instanceof javax.swing.JButton)
				found.add(c);
			if (c instanceof Container)
				collect((Container) c, found);
		}
	}
}
