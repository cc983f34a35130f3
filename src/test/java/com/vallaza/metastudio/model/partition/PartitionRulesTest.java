/*
 * Tests Validate Entity's messages, the names Paste gives copies, and the New Entity name check,
 * all against the shop repository that PartitionRepository seeds once for the class. Each test
 * loads the SALES application and ORDER_SEG fresh through sales(), changes repository rows with
 * sql() or edits model objects, and compares the returned message text exactly. Rows written with
 * sql() are undone by rolling back the shared connection after each test, which works only while
 * that connection is not in auto-commit mode. The name-check test needs a display, because
 * failures there are reported through message dialogs that a background thread reads and closes.
 */
package com.vallaza.metastudio.model.partition;

import static com.vallaza.metastudio.model.partition.PartitionRepository.conn;
import static com.vallaza.metastudio.model.partition.PartitionRepository.entity;
import static com.vallaza.metastudio.model.partition.PartitionRepository.sales;
import static com.vallaza.metastudio.model.partition.PartitionRepository.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.vallaza.metastudio.gui.wizard.panel.PartitionEntityPanel;
import com.vallaza.metastudio.model.am.Application;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The rules Validate Entity and Copy/Paste Entity rest on. */
class PartitionRulesTest {

	/**
	 * Seeding is skipped when product family 6001 already exists, so the scripts run once per
	 * repository.
	 */
	@BeforeAll
	static void repository() throws Exception {
		PartitionRepository.open();
	}

	@AfterEach
	void undo() throws Exception {
		// Restores ORDER_SEG to its saved state for the next test; anything a test commits instead
		// would carry over.
		conn.rollback();
	}

	/**
	 * Makes validation comparable as a string: the fixed success text when validateEntity returns
	 * normally, otherwise the thrown exception's message, which is null for an exception without
	 * one.
	 */
	private static String validate(PartitionEntity entity) {
		try {
			new ValidatePartitionEntity(null, entity).validateEntity();
			return "Entity Is Valid.";
		} catch (Exception e) {
			return e.getMessage();
		}
	}

	/**
	 * Reloads the application and looks ORDER_SEG up by name on every call, so rows changed just
	 * before are seen; entity() returns null for an unknown name, which would fail here on
	 * loadDependents.
	 */
	private static PartitionEntity orderSeg() throws Exception {
		PartitionEntity entity = entity(sales(), "ORDER_SEG");
		entity.loadDependents();
		return entity;
	}

	/** Validate Entity on the complete entity, then with the LINES constraint missing. */
	@Test
	void entityIsValidOnlyWhileEveryTableIsReachable() throws Exception {
		assertEquals("Entity Is Valid.", validate(orderSeg()));

		// With constraint row -1012 gone, the fresh load lacks that link and the same entity fails
		// with the reachability message.
		sql("DELETE FROM XP_ENTITY_CONSTRAINTS WHERE ENTITY_CONS_ID = -1012");
		assertEquals("Invalid Entity Definition: All entity tables are not reachable from the driving table. Make sure that proper entity constraints exist",
				validate(orderSeg()));
	}

	/** Validate Entity follows the constraints from the driving tables, whatever the counts. */
	@Test
	void reachabilityFollowsTheConstraintsFromTheDrivingTables() throws Exception {
		// Adds a second driving-table row for entity -1000 on meta table 6202 with constraint
		// 6402; validation still passes, so an extra driving table alone does not fail
		// reachability.
		sql("INSERT INTO XP_ENTITY_DRIVING_TABLES_EXT (DRIVING_TABLE_EXT_ID, ENTITY_ID, ENTITY_TABLE_ID, META_TABLE_ID, META_CONSTRAINT_ID, USE_INTERIM_PROCESSING) VALUES (-1022, -1000, -1002, 6202, 6402, 'N')");
		assertEquals("Entity Is Valid.", validate(orderSeg()));
		// Rolls back mid-test so the extra driving table is gone before the second case.
		conn.rollback();

		// REGIONS hangs on nothing; CUSTOMERS points to it.
		sql("INSERT INTO XP_ENTITY_TABLES (ENTITY_TABLE_ID, ENTITY_ID, META_TABLE_ID, META_TABLE_ALIAS, USED_IN_ROW_COUNT) VALUES (-1004, -1000, 6204, 'REGIONS', 'N')");
		// Tables and constraints each grow by one, yet the result flips to the reachability
		// failure, so validation is not comparing counts.
		sql("INSERT INTO XP_ENTITY_CONSTRAINTS (ENTITY_CONS_ID, ENTITY_ID, META_CONSTRAINT_ID, CHILD_ENTITY_TABLE_ID, PARENT_ENTITY_TABLE_ID) VALUES (-1013, -1000, 6407, -1001, -1004)");
		assertEquals("Invalid Entity Definition: All entity tables are not reachable from the driving table. Make sure that proper entity constraints exist",
				validate(orderSeg()));
	}

	/**
	 * Each step keeps the earlier checks passing so that only the next rule fails: first no table,
	 * then a table without a driving table, then ORDER_SEG without a dimension rule.
	 */
	@Test
	void entityNeedsTablesDrivingTableAndDimensionRule() throws Exception {
		Application sales = sales();
		PartitionEntity empty = new PartitionEntity(sales, "EMPTY_SEG", "", "C");
		assertEquals("Invalid Entity Definition: Entity doesn't have any table", validate(empty));

		// Adding version table 6201 gets the empty entity past the table check and on to the
		// driving-table check.
		empty.addTable(sales.getParentProductFamilyVersion().getTableById(6201));
		assertEquals("Invalid Entity Definition: Atleast one driving table is required", validate(empty));

		PartitionEntity orderSeg = orderSeg();
		orderSeg.removeEntityDimensions(0);
		assertEquals("Invalid Entity Definition: Atleast one dimension rule is required", validate(orderSeg));
	}

	/** Copy names: CopyOf prefix once, at most 13 characters, a counter that keeps the name unique. */
	@Test
	void pastingTwiceNumbersTheSecondCopy() throws Exception {
		// "CopyOf" plus "ORDER_SEG" is 15 characters, cut to 13 as CopyOfORDER_S; the second paste
		// would collide, so it becomes CopyOfORDER_ plus counter 1, still 13 characters.
		Application sales = sales();
		PartitionEntity original = entity(sales, "ORDER_SEG");
		assertEquals("CopyOfORDER_S", sales.pasteEntity(original).getName());
		assertEquals("CopyOfORDER_1", sales.pasteEntity(original).getName());
	}

	/** The New Entity wizard's page: the name check it runs on Finish. */
	private static class NamePage extends PartitionEntityPanel {
		private static final long serialVersionUID = 1L;

		/**
		 * The page callback does nothing, so only the panel's name check is exercised.
		 */
		NamePage(Application app) {
			super(page -> {
			}, app);
		}

		/** @return null when the name passes, else the text of the message shown (and closed). */
		String check(String name) throws Exception {
			// Replaces the inherited tName field with one holding the candidate name before
			// entityNameCheck runs.
			tName = new JTextField(name);
			AtomicReference<String> shown = new AtomicReference<String>();
			// Polls every 50 ms for a showing JDialog, records the message of the JOptionPane at
			// content-pane index 0, and disposes the dialog on the event thread, so a modal
			// message from entityNameCheck cannot block the test.
			Thread closer = new Thread(() -> {
				while (shown.get() == null) {
					for (Window window : Window.getWindows()) {
						if (window instanceof JDialog && window.isShowing()) {
							JOptionPane pane = (JOptionPane) ((JDialog) window).getContentPane().getComponent(0);
							shown.set(String.valueOf(pane.getMessage()));
							SwingUtilities.invokeLater(window::dispose);
						}
					}
					try {
						Thread.sleep(50);
					} catch (InterruptedException e) {
						return;
					}
				}
			});
			// A daemon thread cannot keep the JVM alive if no dialog ever appears.
			closer.setDaemon(true);
			closer.start();
			boolean passed = entityNameCheck();
			// On a passing name no dialog shows and shown stays null, so the loop is stopped here
			// rather than spinning on.
			closer.interrupt();
			return passed ? null : shown.get();
		}
	}

	/** Entity names in the New Entity wizard: unique in the application, at most 13 characters, letters, digits and underscore. */
	@Test
	void newEntityNamesFollowTheNameRules() throws Exception {
		// Skips instead of failing on a headless JVM.
		Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "the check answers with message dialogs");
		NamePage page = new NamePage(sales());
		// RETURN_SEG_01 is exactly 13 characters and passes; RETURN_SEG_001 below is 14 and fails
		// the length rule, Order-Seg fails on its hyphen, and ORDER_SEG is the saved entity's
		// name.
		assertEquals(null, page.check("RETURN_SEG_01"));
		assertEquals("The name should not contain special characters.", page.check("Order-Seg"));
		assertEquals("The name cannot exceed 13 characters.", page.check("RETURN_SEG_001"));
		assertEquals("A Entity with name ORDER_SEG already exists.", page.check("ORDER_SEG"));
	}
}
