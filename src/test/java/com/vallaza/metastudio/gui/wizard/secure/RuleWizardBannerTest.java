/*
 * Checks how the secure rule wizards lay out and move between pages. The banner images must fit
 * the 640x80 slot. The cascade table picker must show a table moved after a new search even when
 * the table chosen before is no longer offered. The add-rule wizard must open on its table page,
 * and the cascade page must keep texts edited after Next. Each GUI test builds its frame on the
 * event thread, waits up to about 5 s for it to show, drives buttons found by walking the
 * component tree, and disposes the window in a finally block.
 */
package com.vallaza.metastudio.gui.wizard.secure;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.vallaza.amplatform.swing.wizard.WizardFrame;
import com.vallaza.metastudio.MetaStudioStartTest;
import com.vallaza.metastudio.RepositoryFixture;
import com.vallaza.metastudio.gui.MetaMainFrame;
import com.vallaza.metastudio.gui.util.ImageLoader;
import com.vallaza.metastudio.gui.util.JListPrototype;
import com.vallaza.metastudio.gui.wizard.panel.ObjectPickerPanel;
import com.vallaza.metastudio.gui.wizard.panel.TablePickerPanel;
import com.vallaza.metastudio.model.Model;
import com.vallaza.metastudio.model.am.Application;
import com.vallaza.metastudio.model.am.Column;
import com.vallaza.metastudio.model.am.ProductFamily;
import com.vallaza.metastudio.model.am.ProductFamilyVersion;
import com.vallaza.metastudio.model.am.Schema;
import com.vallaza.metastudio.model.am.Table;
import com.vallaza.metastudio.model.arc.ArchiveRulesTest;
import com.vallaza.metastudio.model.secure.SecureEntity;
import com.vallaza.metastudio.model.secure.SecureRule;
import com.vallaza.metastudio.model.secure.SecureRuleSet;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.BasicArrowButton;

import org.junit.jupiter.api.Test;

/**
 * The Add Rule and Edit Rule wizards (647x600) give their banner a 640x80 slot; a taller banner
 * pushes the table and column lists of the picker pages out of the wizard.
 */
class RuleWizardBannerTest {

	@Test
	void bannersFitTheSlotTheWizardPagesGiveThem() {
		// Every banner name in the set must load from the metro images and measure at most 640
		// wide and 80 high.
		for (String name : new String[] { "edm1", "edm2", "edm3", "edm4", "edm5", "edm6", "edm7", "edm8", "m1", "m2", "m3", "m4" }) {
			ImageIcon banner = ImageLoader.getImageIcon("metro", name + ".jpg");
			assertTrue(banner.getIconWidth() <= 640 && banner.getIconHeight() <= 80,
					name + " is " + banner.getIconWidth() + "x" + banner.getIconHeight());
		}
	}

	/** Page 7 (cascade table) after a search that no longer offers the table chosen before. */
	@Test
	void cascadeTableMovedAfterANewSearchShowsAsSelected() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
		// Prepares the repository home before building the model objects.
		RepositoryFixture.home();
		// A bare family, version and schema with two tables, enough for the picker without loading
		// the shop repository.
		ProductFamilyVersion pfv = new ProductFamilyVersion(new ProductFamily(Model.getInstance(), 720, "F", null, false), 720, "V", null, 0, null);
		Schema shop = new Schema(pfv, 721, "SHOP", "", "SHOP", "SHOP", 0);
		Table customers = new Table(shop, 722, "CUSTOMERS", "", 1, 0);
		Table orders = new Table(shop, 723, "ORDERS", "", 1, 0);
		// Nine placeholder pages; only index 7, which is also passed to the frame, holds the
		// picker.
		JPanel[] pages = new JPanel[9];
		for (int i = 0; i < pages.length; i++)
			pages[i] = new JPanel();
		// The new search offers only ORDERS.
		ObjectPickerPanel picker = new ObjectPickerPanel(null, "Product Family Table", new ArrayList<Table>(List.of(orders)));
		pages[7] = picker;
		WizardFrame[] dlg = new WizardFrame[1];
		SwingUtilities.invokeAndWait(() -> dlg[0] = new WizardFrame(pages, 7, 3, "Rule Wizard", null, 2, false, null));
		WizardFrame w = dlg[0];
		// The wizard remembers CUSTOMERS as the table chosen before, which the new search no
		// longer offers.
		w.putClientProperty("PREVIOUS_CASC_TAB", new ArrayList<Table>(List.of(customers)));
		SwingUtilities.invokeLater(() -> w.setVisible(true));
		// Waits up to 100 x 50 ms for the window; the tests that follow run on the event thread.
		for (int i = 0; i < 100 && !w.isShowing(); i++)
			Thread.sleep(50);
		try {
			SwingUtilities.invokeAndWait(() -> {
				picker.getLstObjects().setSelectedIndex(0);
				JListPrototype shown = null;
				JButton down = null;
				// The target list is the other JListPrototype in the picker, not the list of
				// search results.
				for (Component c : all(picker)) {
					if (c instanceof JListPrototype && c != picker.getLstObjects())
						shown = (JListPrototype) c;
					// The first enabled plain button is taken as the move-down button; arrow
					// buttons are skipped.
					if (down == null && c instanceof JButton && !(c instanceof BasicArrowButton) && c.isEnabled())
						down = (JButton) c; // the move-down button; move-up is still disabled
				}
				down.doClick();
				// After the move, the list shown must hold only ORDERS and no longer the
				// remembered CUSTOMERS.
				assertEquals(List.of(orders), shown.getListModel().getDataList(), "the moved table is in the list shown");
				// Next must be enabled, because the list shown now has a table.
				for (Component c : all(w))
					if (c instanceof AbstractButton && "Next >".equals(((AbstractButton) c).getText()))
						assertTrue(c.isEnabled(), "Next follows the list shown");
			});
		} finally {
			SwingUtilities.invokeAndWait(w::dispose);
		}
	}

	/** A SecureAddRuleWizard made for a rule opens on its table page, which its Finish reads. */
	@Test
	void secureAddRuleWizardOpensOnItsTablePage() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
		// Loads the shop repository and takes application 6003, as the other secure tests do.
		Application sales = ArchiveRulesTest.shop().getApplicationById(6003);
		SecureEntity entity = new SecureEntity(sales, "RULE_PAGES", null);
		// The rule set is registered under the entity's next free rule set id.
		SecureRuleSet set = new SecureRuleSet(entity.getRuleSetsObject(), "RULE_PAGES_SET", null, entity.getNextRuleSetID(), null);
		MetaMainFrame frame = MetaStudioStartTest.start();
		try {
			SwingUtilities.invokeAndWait(frame::selectSecureTree);
			// Built through invokeLater so that the test thread can poll for the wizard while it
			// opens.
			SwingUtilities.invokeLater(() -> new SecureAddRuleWizard(set, frame, true));
			Window wizard = null;
			// Looks for a showing WizardFrame titled "Rule Wizard" for up to 100 x 50 ms.
			for (int i = 0; i < 100 && wizard == null; i++) {
				Thread.sleep(50);
				for (Window w : Window.getWindows())
					if (w.isShowing() && w instanceof WizardFrame && "Rule Wizard".equals(((WizardFrame) w).getTitle()))
						wizard = w;
			}
			// Fails when no wizard shows in time, or when none of its components is a
			// TablePickerPanel.
			assertTrue(wizard != null && all(wizard).stream().anyMatch(c -> c instanceof TablePickerPanel), "the table page shows");
			// The wizard is closed before the frame, so the finally block only needs to dispose
			// the frame.
			SwingUtilities.invokeAndWait(wizard::dispose);
		} finally {
			SwingUtilities.invokeAndWait(frame::dispose);
		}
	}

	/** Cascade page: Next, then the texts are corrected and Finish pressed on the same table. */
	@Test
	void cascadeTakesTheTextsEditedAfterNext() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
		ProductFamilyVersion v1 = ArchiveRulesTest.shop();
		SecureEntity entity = new SecureEntity(v1.getApplicationById(6003), "CASC_EDIT", null);
		// Loads the entity's dependents before the rule set and rule are attached to it.
		entity.loadDependents();
		SecureRuleSet set = new SecureRuleSet(entity.getRuleSetsObject(), "CASC_EDIT_SET", null, entity.getNextRuleSetID(), null);
		SecureRule rule = new SecureRule(set, "CASC_EDIT_RULE", null, 0);
		Table orders = v1.getTableById(6202, 6101);
		orders.loadDependents();
		// The page callback does nothing; only the panel and its rule are under test.
		CascadeDetailsPanel panel = new CascadeDetailsPanel(page -> { }, null, null);
		panel.setParentRule(rule);
		WizardFrame[] dlg = new WizardFrame[1];
		SwingUtilities.invokeAndWait(() -> dlg[0] = new WizardFrame(new JPanel[] { panel }, 0, 3, "Cascade", null, 2, false, null));
		WizardFrame w = dlg[0];
		// The client properties give the cascade page its table, ORDERS, and its column, the
		// second one in ORDERS.
		w.putClientProperty("SEC_CASC_TABLE_NAME", new ArrayList<Table>(List.of(orders)));
		w.putClientProperty("CASC_COL_LIST", new ArrayList<Column>(List.of(orders.getColumns().get(1))));
		SwingUtilities.invokeLater(() -> w.setVisible(true));
		for (int i = 0; i < 100 && !w.isShowing(); i++)
			Thread.sleep(50);
		try {
			SwingUtilities.invokeAndWait(() -> {
				// The first two text panes are, in order, the expression and the join condition,
				// as the assertions below read them.
				List<JTextPane> panes = new ArrayList<JTextPane>();
				for (Component c : all(panel))
					if (c instanceof JTextPane)
						panes.add((JTextPane) c);
				panes.get(0).setText("'X'");
				panes.get(1).setText("ORDERS.ORDER_ID = 0");
				button(w, "Next >").doClick();
				// These texts are written after Next and before Finish, replacing the values
				// entered on the first pass.
				panes.get(0).setText("'Y'");
				panes.get(1).setText("ORDERS.CUSTOMER_ID = CUSTOMERS.CUSTOMER_ID");
				button(w, "Finish").doClick();
			});
			// Exactly one consistency must be stored, and it must carry the texts from after Next;
			// the values from the first pass must not be left behind as a second entry.
			assertEquals(1, rule.getRuleExprConsistencies().size());
			assertEquals("'Y'", rule.getRuleExprConsistencies().get(0).getExpression());
			assertEquals("ORDERS.CUSTOMER_ID = CUSTOMERS.CUSTOMER_ID", rule.getRuleExprConsistencies().get(0).getJoinCondition());
		} finally {
			SwingUtilities.invokeAndWait(w::dispose);
		}
	}

	/**
	 * Returns the first button with exactly this text in the component order from all, or null
	 * when none matches.
	 */
	private static AbstractButton button(Container c, String text) {
		for (Component x : all(c))
			if (x instanceof AbstractButton && text.equals(((AbstractButton) x).getText()))
				return (AbstractButton) x;
		return null;
	}

	/**
	 * Lists every component in depth-first order, each parent before its children; the window
	 * itself is not included.
	 */
	private static List<Component> all(Container c) {
		List<Component> l = new ArrayList<Component>();
		for (Component x : c.getComponents()) {
			l.add(x);
			if (x instanceof Container)
				l.addAll(all((Container) x));
		}
		return l;
	}
}
