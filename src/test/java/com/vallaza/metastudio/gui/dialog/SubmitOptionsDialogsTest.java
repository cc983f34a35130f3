/*
 * Opens the import and Copy Entities options dialogs, finds the first component of each given
 * kind, and checks that it is shown at its full preferred height inside its parent. It also types
 * a folder into the background export dialog and reads back the value it keeps. Dialogs are found
 * by polling Window.getWindows(), and the layout checks run on the event thread.
 */
package com.vallaza.metastudio.gui.dialog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

/** The options dialogs of the background import and of Copy Entities show each field whole, in their own size; the background export keeps a folder typed without a separator. */
class SubmitOptionsDialogsTest {

	@Test
	void everyFieldLiesWithinItsPanel() throws Exception {
		Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
		List<Object[]> versions = new ArrayList<Object[]>();
		// One version row, a Long id and a long name, which is passed to the Copy Entities dialog
		// as its list of versions.
		versions.add(new Object[] { 1001L, "A vendor application family-with a long name" });
		assertFieldsWhole(() -> new ImportSubmitOptionsDlg(null), JComboBox.class, JTextField.class, JButton.class);
		assertFieldsWhole(() -> new CopyEntitiesEntitySubmitOptionsDlg(null, versions, -1), JComboBox.class, JTextField.class);
	}

	@Test
	void backgroundExportTakesAFolderTypedWithoutSeparator() throws Exception {
		Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
		// A one-slot array lets the event-thread lambda hand the dialog back; it is filled only
		// when the constructor returns, which is why the wait after OK is needed.
		ExportSharedSubmitOptionDlg[] opened = new ExportSharedSubmitOptionDlg[1];
		SwingUtilities.invokeLater(() -> opened[0] = new ExportSharedSubmitOptionDlg(null));
		JDialog dlg = null;
		// Polls for up to 100 x 50 ms, about 5 s; if several dialogs are showing, the last one
		// listed is used.
		for (int i = 0; i < 100 && dlg == null; i++) {
			Thread.sleep(50);
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing())
					dlg = (JDialog) w;
		}
		JDialog shown = dlg;
		SwingUtilities.invokeAndWait(() -> {
			((JTextField) find(shown, JTextField.class)).setText("exports");
			button(shown, "OK").doClick();
		});
		for (int i = 0; i < 100 && opened[0] == null; i++)
			Thread.sleep(50);
		// The folder was typed as "exports", so the expected value shows that a "/" was appended.
		assertEquals("exports/", opened[0].getFolderLocation());
	}

	/**
	 * Opening through invokeLater keeps the test thread free to poll for the dialog even while
	 * showing it blocks the event thread. The finally block disposes the dialog even when an
	 * assertion fails.
	 */
	private static void assertFieldsWhole(Runnable open, Class<?>... kinds) throws Exception {
		SwingUtilities.invokeLater(open);
		JDialog[] dlg = new JDialog[1];
		for (int i = 0; i < 100 && dlg[0] == null; i++) {
			Thread.sleep(50);
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing())
					dlg[0] = (JDialog) w;
		}
		try {
			for (Class<?> kind : kinds)
				SwingUtilities.invokeAndWait(() -> {
					Component c = find(dlg[0], kind);
					// For example, a field at y=40 with height 20 inside a parent 55 high ends at
					// 60, which is past 55, so the check fails and the message prints both sizes.
					assertTrue(c.isShowing() && c.getHeight() >= c.getPreferredSize().height
							&& c.getY() + c.getHeight() <= c.getParent().getHeight() && c.getX() + c.getWidth() <= c.getParent().getWidth(),
							kind.getSimpleName() + " cut: " + c.getBounds() + " in " + c.getParent().getSize());
				});
		} finally {
			SwingUtilities.invokeAndWait(() -> dlg[0].dispose());
		}
	}

	/**
	 * Searches depth first and returns the first button whose text matches exactly, or null when
	 * none does.
	 */
	private static JButton button(java.awt.Container in, String text) {
		for (Component c : in.getComponents()) {
			if (c instanceof JButton && text.equals(((JButton) c).getText()))
				return (JButton) c;
			JButton inner = c instanceof java.awt.Container ? button((java.awt.Container) c, text) : null;
			if (inner != null)
				return inner;
		}
		return null;
	}

	private static Component find(java.awt.Container in, Class<?> kind) {
		for (Component c : in.getComponents()) {
			if (kind.isInstance(c))
				return c;
			// Does not descend into a JComboBox, so the combo's own inner parts are not taken for
			// the dialog's separate fields.
			Component inner = c instanceof java.awt.Container && !(c instanceof JComboBox) ? find((java.awt.Container) c, kind) : null;
			if (inner != null)
				return inner;
		}
		return null;
	}
}
