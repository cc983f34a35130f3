/*
 * Drives WizardFrame as a real Swing dialog whose Page panels append every initialize and
 * pageChange call to the shared calls list. Buttons are clicked on the event thread, and then the
 * log, the page number and the button states are compared. Client properties on the dialog carry
 * flags between the pages and the test. Both tests are skipped when there is no display.
 */
package com.vallaza.amplatform.swing.wizard;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.vallaza.metastudio.gui.wizard.panel.AbstractWizardPanel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class WizardFrameTest {
	final List<String> calls = new ArrayList<String>();
	/**
	 * Page B refuses only the first Next it sees, and clears this flag as it refuses.
	 */
	boolean refuseNext = true;

	/**
	 * Logs initialize as "init name" and pageChange as "name command/direction cur/total". The
	 * first test's log shows Next arriving as 4/1, Back as 2/-1 and Finish as 8/0.
	 */
	class Page extends AbstractWizardPanel {
		final String name;
		final boolean skips;

		Page(String name) {
			this(name, false);
		}

		Page(String name, boolean skips) {
			this.name = name;
			this.skips = skips;
		}

		@Override
		public void initialize() {
			calls.add("init " + name);
			wizardDlg.putClientProperty("LAST", name);
			if (skips && wizardDlg.getClientProperty("SKIP") != null)
				wizardDlg.pageChangeCallback(4); // as TablePickerPanel on page 3: passes through
		}

		@Override
		public boolean pageChange(int command, int direction, int cur, int total) {
			calls.add(name + " " + command + "/" + direction + " " + cur + "/" + total);
			if (command == 4 && wizardDlg.getClientProperty("SKIP") != null) {
				if (cur > 0)
					wizardDlg.putClientProperty("SKIP", null); // only a later page clears the flag
				return true;
			}
			// With JUMP set, A's Next sets SKIP and asks for one more Next from inside its own, so
			// a single click moves on by more than one page.
			if (command == 4 && name.equals("A") && wizardDlg.getClientProperty("JUMP") != null) {
				wizardDlg.putClientProperty("SKIP", Boolean.TRUE);
				wizardDlg.pageChangeCallback(4); // as TablePickerPanel on page 1: one page more
			}
			if (command == 4 && name.equals("B") && refuseNext) {
				refuseNext = false;
				return false;
			}
			return true;
		}
	}

	@Test
	void walkNextBackFinish() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
		JPanel[] pages = { new Page("A"), new Page("B"), new Page("C") };
		WizardFrame[] dlg = new WizardFrame[1];
		SwingUtilities.invokeAndWait(() -> dlg[0] = new WizardFrame(pages, 0, 3, "T", new Dimension(300, 200), 2, false, null));
		WizardFrame w = dlg[0];
		// invokeLater is used because setVisible on the modal dialog blocks until it closes; the
		// test waits for it to show instead.
		SwingUtilities.invokeLater(() -> w.setVisible(true));
		waitFor(() -> w.isShowing());
		try {
			onEdt(() -> {
				assertEquals(0, w.getPageNumber());
				assertFalse(button(w, "< Back").isEnabled());
				button(w, "Next >").doClick();
				button(w, "Next >").doClick(); // refused by page B
				assertEquals(1, w.getPageNumber());
				button(w, "< Back").doClick();
				assertEquals(0, w.getPageNumber());
				button(w, "Next >").doClick();
				button(w, "Next >").doClick();
				assertEquals(2, w.getPageNumber());
				assertEquals("C", w.getClientProperty("LAST"));
				assertFalse(button(w, "Next >").isEnabled());
				assertTrue(button(w, "Finish").isEnabled(), "Next state means Finish on the last page");
				w.setStateCallback(3);
				assertFalse(button(w, "Finish").isEnabled());
				w.setStateCallback(17);
				assertTrue(button(w, "Finish").isEnabled() && button(w, "< Back").isEnabled());
				w.setCustomButtonStatus(8, true);
				button(w, "Finish").doClick();
			});
			waitFor(() -> !w.isDisplayable());
			assertFalse(w.isDisplayable(), "closed (dispose) after Finish");
		} finally {
			SwingUtilities.invokeAndWait(w::dispose); // never leave a modal dialog open
		}
		// B's first Next is refused and logged while page 1 stays. Back is logged on B as 2/-1 and
		// initializes A again, and Finish on C is logged as 8/0.
		assertEquals(List.of("init A", "A 4/1 0/3", "init B", "B 4/1 1/3", "B 2/-1 1/3", "init A", "A 4/1 0/3",
				"init B", "B 4/1 1/3", "init C", "C 8/0 2/3"), calls);
	}

	@Test
	void pageMovedByCallbackMovesOnFromThere() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
		JPanel[] pages = { new Page("A"), new Page("B"), new Page("C", true), new Page("D") };
		WizardFrame[] dlg = new WizardFrame[1];
		SwingUtilities.invokeAndWait(() -> dlg[0] = new WizardFrame(pages, 0, 3, "T", null, 1, false, null));
		WizardFrame w = dlg[0];
		w.putClientProperty("JUMP", Boolean.TRUE);
		SwingUtilities.invokeLater(() -> w.setVisible(true));
		waitFor(() -> w.isShowing());
		try {
			onEdt(() -> {
				button(w, "Next >").doClick();
				assertEquals(3, w.getPageNumber());
				// A's nested Next has already moved to B before the outer Next finishes, so the
				// outer move goes on from B to C without asking B; C then passes straight through
				// to D from its initialize.
				assertEquals(List.of("init A", "A 4/1 0/4", "A 4/1 0/4", "init B", "init C", "C 4/1 2/4", "init D"), calls);
				assertNull(w.getClientProperty("SKIP"), "the page passed through has cleared the flag");
				button(w, "Cancel").doClick();
				assertFalse(w.isVisible());
			});
		} finally {
			SwingUtilities.invokeAndWait(w::dispose);
		}
	}

	/**
	 * Polls up to 100 times at 50 ms and returns either way, leaving the caller's assertion to
	 * report a timeout.
	 */
	static void waitFor(java.util.function.BooleanSupplier ok) throws InterruptedException {
		for (int i = 0; i < 100 && !ok.getAsBoolean(); i++)
			Thread.sleep(50);
	}

	interface Step {
		void run() throws Exception;
	}

	/**
	 * Runs the step on the event thread and rethrows its exception or assertion failure here;
	 * otherwise invokeAndWait would hand them over wrapped in InvocationTargetException.
	 */
	static void onEdt(Step s) throws Exception {
		Exception[] err = new Exception[1];
		AssertionError[] fail = new AssertionError[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				s.run();
			} catch (Exception e) {
				err[0] = e;
			} catch (AssertionError e) {
				fail[0] = e;
			}
		});
		if (err[0] != null)
			throw err[0];
		if (fail[0] != null)
			throw fail[0];
	}

	/**
	 * Searches nested containers depth-first for the first button with exactly this text, and
	 * returns null if there is none.
	 */
	static JButton button(Container c, String text) {
		for (Component k : c.getComponents()) {
			if (k instanceof JButton && text.equals(((JButton) k).getText()))
				return (JButton) k;
			if (k instanceof Container) {
				JButton b = button((Container) k, text);
				if (b != null)
					return b;
			}
		}
		return null;
	}
}
