/*
 * Runs File > Import > Accelerator on the live main window with two files made by export, then
 * checks that the entity tree lists the imported application. The test seeds two applications in
 * the shared repository, exports BULK_APP's 300 entities and IMPORTED_APP's metadata, deletes
 * IMPORTED_APP, starts the window through MetaStudioStartTest.start, and imports both files in one
 * pick. importFiles, await and button drive the dialogs from the test thread by title and button
 * text.
 */
package com.vallaza.metastudio.gui.actions;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.nio.file.Path;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeNode;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.vallaza.amplatform.amconnection.AMConnection;
import com.vallaza.amplatform.logging.AMLogManager;
import com.vallaza.metadata.MetaDataMover;
import com.vallaza.metastudio.MetaStudioStartTest;
import com.vallaza.metastudio.RepositoryFixture;
import com.vallaza.metastudio.gui.MetaMainFrame;

/**
 * File > Import > Accelerator in the Database Archive view, on files made by File > Export: the
 * views show what the import loaded once it ends.
 */
class ImportTest {

	/**
	 * JUnit gives each test a new temporary folder for the exported files.
	 */
	@TempDir
	Path dir;

	/** A slow archive file first, then the data model of an application that is not in the repository. */
	@Test
	void viewsShowTheImportedApplicationOnceTheImportEnds() throws Exception {
		Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
		AMConnection home = RepositoryFixture.home();
		List<Long> entities = new ArrayList<Long>();
		try (Statement st = home.getConnection().createStatement()) {
			st.execute("INSERT INTO AM_PRODUCT_FAMILY(PRODUCT_FAMILY_ID, PRODUCT_FAMILY_NAME) VALUES (-930, 'IMPORTED_APP'), (-940, 'BULK_APP')");
			st.execute("INSERT INTO AM_PRODUCT_FAMILY_VERSIONS(PRODUCT_FAMILY_VERSION_ID, PRODUCT_FAMILY_VERSION_NAME, PRODUCT_FAMILY_ID) VALUES (-931, 'V1', -930), (-941, 'V1', -940)");
			st.execute("INSERT INTO AM_META_APPLICATIONS(META_APPLICATION_ID, META_APPLICATION_NAME, PRODUCT_FAMILY_VERSION_ID, ENABLED_FLAG) VALUES (-932, 'IMPORTED_MOD', -931, 'Y'), (-942, 'BULK_MOD', -941, 'Y')");
			// SYSTEM_RANGE(1, 300) yields X from 1 to 300, giving entity ids -2001 to -2300 named
			// BULK_1 to BULK_300; the loop below rebuilds the same id list.
			st.execute("INSERT INTO XA_ENTITIES(ENTITY_ID, ENTITY_NAME, META_APPLICATION_ID, ENTITY_TYPE) SELECT -2000 - X, 'BULK_' || X, -942, 'A' FROM SYSTEM_RANGE(1, 300)");
		}
		for (long i = 1; i <= 300; i++)
			entities.add(-2000 - i);
		home.commit();
		File bulk = dir.resolve("bulk.xml").toFile();
		assertTrue(MetaDataMover.exportEntities(-942, entities, bulk.getPath(), MetaDataMover.ORIGIN_ALL, MetaDataMover.COMP_ARCHIVE,
				AMLogManager.createLogger("import-test"), home, false, null));
		// Writes the export of version -931 into dir; the trailing separator makes dir a folder
		// prefix, and the file is later read as imported.xml.
		assertTrue(MetaDataMover.exportMetaData(-931, "imported", MetaDataMover.ORIGIN_ALL, AMLogManager.createLogger("import-test"), home,
				dir + File.separator));
		// Deletes module, version and family, child before parent, so that only the file can bring
		// IMPORTED_APP back and the tree check below proves the import.
		try (Statement st = home.getConnection().createStatement()) {
			st.execute("DELETE FROM AM_META_APPLICATIONS WHERE META_APPLICATION_ID = -932");
			st.execute("DELETE FROM AM_PRODUCT_FAMILY_VERSIONS WHERE PRODUCT_FAMILY_VERSION_ID = -931");
			st.execute("DELETE FROM AM_PRODUCT_FAMILY WHERE PRODUCT_FAMILY_ID = -930");
		}
		home.commit();

		MetaMainFrame frame = MetaStudioStartTest.start();
		try {
			importFiles(frame, bulk, dir.resolve("imported.xml").toFile());
			List<String> roots = new ArrayList<String>();
			SwingUtilities.invokeAndWait(() -> {
				frame.selectEntityTree();
				for (TreeNode node : Collections.list(((TreeNode) frame.getModelTree().getModel().getRoot()).children()))
					roots.add(node.toString());
			});
			assertTrue(roots.contains("IMPORTED_APP"), roots.toString());
		} finally {
			// Disposes every window, including any dialog the import left open, so that later GUI
			// tests do not see them.
			SwingUtilities.invokeAndWait(() -> {
				for (Window w : Window.getWindows())
					w.dispose();
			});
		}
	}

	/**
	 * Runs File > Import > Accelerator through EDM with the dialog's other options as they come,
	 * picks the files and waits until the import and what it queued on the event thread are done.
	 */
	private static void importFiles(MetaMainFrame frame, File... files) throws Exception {
		SwingUtilities.invokeAndWait(frame::selectEntityTree);
		// invokeLater, so this thread stays free to poll for the options dialog the action opens.
		SwingUtilities.invokeLater(() -> frame.getActions().fileImportShared());
		Window options = await("Import Metadata Options");
		SwingUtilities.invokeLater(() -> {
			button(options, "Continue Import through EDM").doClick();
			button(options, "OK").doClick();
		});
		JFileChooser[] chooser = new JFileChooser[1];
		// The chooser is found as a showing dialog whose first content component is a
		// JFileChooser, polled for about ten seconds.
		for (int i = 0; i < 100 && chooser[0] == null; i++) {
			Thread.sleep(100);
			for (Window w : Window.getWindows())
				if (w.isShowing() && w instanceof JDialog && ((JDialog) w).getContentPane().getComponentCount() > 0
						&& ((JDialog) w).getContentPane().getComponent(0) instanceof JFileChooser)
					chooser[0] = (JFileChooser) ((JDialog) w).getContentPane().getComponent(0);
		}
		assertNotNull(chooser[0]);
		SwingUtilities.invokeLater(() -> {
			// Selecting both files and approving imports them in a single run.
			chooser[0].setSelectedFiles(files);
			chooser[0].approveSelection();
		});
		AbstractButton stop = button(await("Import Progress"), "Stop");
		// Waits up to 600 times 100 ms, about a minute, until Stop is disabled and the main frame
		// is enabled again.
		for (int i = 0; i < 600 && (stop.isEnabled() || !frame.isEnabled()); i++)
			Thread.sleep(100);
		assertTrue(!stop.isEnabled() && frame.isEnabled(), "the import ends");
		// An empty task returns only after every task queued before it has run, so tree updates
		// posted by the import are finished before the check.
		SwingUtilities.invokeAndWait(() -> { });
	}

	/**
	 * Polls for about ten seconds for a showing JDialog with exactly this title, and throws
	 * AssertionError rather than returning null.
	 */
	private static Window await(String title) throws Exception {
		for (int i = 0; i < 100; i++) {
			for (Window w : Window.getWindows())
				if (w.isShowing() && w instanceof JDialog && title.equals(((JDialog) w).getTitle()))
					return w;
			Thread.sleep(100);
		}
		throw new AssertionError("no dialog " + title);
	}

	/**
	 * Searches depth first and returns the first button whose text matches exactly, or null when
	 * there is none.
	 */
	private static AbstractButton button(Container in, String text) {
		for (Component c : in.getComponents()) {
			if (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText()))
				return (AbstractButton) c;
			AbstractButton inner = c instanceof Container ? button((Container) c, text) : null;
			if (inner != null)
				return inner;
		}
		return null;
	}
}
