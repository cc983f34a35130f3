package com.vallaza.metastudio.gui.tree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

import com.vallaza.metastudio.MetaStudioStartTest;
import com.vallaza.metastudio.RepositoryFixture;
import com.vallaza.metastudio.event.EventManager;
import com.vallaza.metastudio.event.ModelChangeEvent;
import com.vallaza.metastudio.gui.MetaMainFrame;
import com.vallaza.metastudio.gui.detail.components.model.ArcInterimTablesModel;
import com.vallaza.metastudio.gui.tree.xml.XmlTree;
import com.vallaza.metastudio.model.am.Application;
import com.vallaza.metastudio.model.am.Table;
import com.vallaza.metastudio.model.arc.ArcEntity;
import com.vallaza.metastudio.model.arc.ArcEntityTable;
import com.vallaza.metastudio.model.arc.ArcInterim;
import com.vallaza.metastudio.model.arc.ArchiveRulesTest;
import com.vallaza.metastudio.model.arc.AutomaticEntityCreator;
import com.vallaza.metastudio.model.xml.XmlEntity;

/**
 * Database Archive tree from the studio's start: after one click on an expanded entity its rows
 * are still the tree's own, so Delete Interim and Remove Table (on a table that a pasted entity
 * shares) act on the rows shown, and Save writes what the tree shows; a new entity or table (also
 * under an XML entity) shows at once, attached.
 */
class ModelTreeTest {

	@Test
	void rowsOfASelectedEntityStayAttachedAndDeletesActOnThem() throws Exception {
		Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
		ArchiveRulesTest.shop();
		MetaMainFrame frame = MetaStudioStartTest.start();
		try {
			ArcEntity[] entities = new ArcEntity[2];
			SwingUtilities.invokeAndWait(() -> {
				frame.selectEntityTree();
				ModelTree archive = frame.getModelTree();
				try {
					Application sales = sales(archive);
					entities[0] = new ArcEntity(sales, "TREE_A", "", "A");
					ArcInterim interim = new ArcInterim(entities[0], "TREE_A_X", "", 0, true);
					interim.setSourceFromClause("CUSTOMERS");
					interim.setSourceWhereClause("1=1");
					entities[0].addTable(sales.getParentProductFamilyVersion().getTableById(6201, 6101)); // as Insert Table does
					entities[0].setEntityDrivingTableId(6201);
					entities[1] = sales.pasteEntity(entities[0]);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}

				archive.expandRow(find(archive, "TREE_A"));
				archive.setSelectionRow(find(archive, "TREE_A_X"));
				archive.setSelectionRow(find(archive, "TREE_A")); // one click on the expanded entity
				for (int r = 1; r < archive.getRowCount(); r++) {
					TreePath path = archive.getPathForRow(r);
					assertSame(path.getParentPath().getLastPathComponent(), ((DefaultMutableTreeNode) path.getLastPathComponent()).getParent(), path.toString());
				}
				archive.setSelectionRow(find(archive, "TREE_A_X"));
				archive.deleteInterimFromEntity();
				assertEquals(-1, find(archive, "TREE_A_X"));

				int copy = find(archive, "Copy Of TREE_A");
				archive.expandRow(copy);
				archive.setSelectionRow(copy);
				archive.setSelectionRow(copy + 2); // its CUSTOMERS row, below its interim
				archive.deleteTableFromEntity();
				assertNull(entities[1].getEntityTableByNameLocal("CUSTOMERS", "SHOP"));
				assertNotNull(entities[0].getEntityTableByNameLocal("CUSTOMERS", "SHOP"));
				assertEquals(1, row(archive, copy).getChildCount());
				assertEquals("CUSTOMERS", row(archive, find(archive, "TREE_A") + 1).toString());
				frame.getActions().fileSave2Db(); // File > Save
			});
			String sql = "SELECT COUNT(*) FROM XA_ENTITY_TABLES WHERE META_TABLE_ID = 6201 AND ENTITY_ID = ?";
			assertEquals(1, ((Number) RepositoryFixture.queryValue(sql, entities[0].getId())).intValue());
			assertEquals(0, ((Number) RepositoryFixture.queryValue(sql, entities[1].getId())).intValue());
			assertEquals(0, ((Number) RepositoryFixture.queryValue("SELECT COUNT(*) FROM XA_INTERIMS WHERE ENTITY_ID = ?", entities[0].getId())).intValue());
		} finally {
			SwingUtilities.invokeAndWait(() -> frame.dispose());
		}
	}

	/** Add Child Tables on a table outside any interim: each child joins the entity once, so Save and Paste Entity write it once. */
	@Test
	void childOfATableOutsideAnyInterimIsSavedOnceInTheEntityAndItsCopy() throws Exception {
		Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
		ArchiveRulesTest.shop();
		MetaMainFrame frame = MetaStudioStartTest.start();
		Thread answerer = new Thread(ModelTreeTest::answerDialogs);
		answerer.setDaemon(true);
		answerer.start();
		try {
			ArcEntity[] entities = new ArcEntity[2];
			SwingUtilities.invokeAndWait(() -> {
				frame.selectEntityTree();
				ModelTree archive = frame.getModelTree();
				try {
					Application sales = sales(archive);
					entities[0] = new ArcEntity(sales, "CHILD_A", "", "A");
					entities[0].addTable(sales.getParentProductFamilyVersion().getTableById(6202, 6101)); // ORDERS, as Insert Table does
					entities[0].setEntityDrivingTableId(6202);
					archive.expandRow(find(archive, "CHILD_A"));
					archive.setSelectionRow(find(archive, "CHILD_A") + 1);
					archive.actionPerformed(new ActionEvent(archive, 0, ModelTree.MENU_ADD_CHILD_TABLE)); // adds ORDER_LINES
					entities[1] = sales.pasteEntity(entities[0]);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
				frame.getActions().fileSave2Db(); // File > Save
			});
			String sql = "SELECT COUNT(*) FROM XA_ENTITY_TABLES WHERE META_TABLE_ID = 6203 AND ENTITY_ID = ?";
			assertEquals(1, ((Number) RepositoryFixture.queryValue(sql, entities[0].getId())).intValue());
			assertEquals(1, ((Number) RepositoryFixture.queryValue(sql, entities[1].getId())).intValue());
		} finally {
			answerer.interrupt();
			SwingUtilities.invokeAndWait(() -> frame.dispose());
		}
	}

	/** The entity creator given an entity (setArcEntity): Add Child Tables within its module adds the child to it. */
	@Test
	void entityCreatorAddsChildTablesToAGivenEntity() throws Exception {
		Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
		ArchiveRulesTest.shop();
		MetaMainFrame frame = MetaStudioStartTest.start();
		Thread answerer = new Thread(ModelTreeTest::answerDialogs); // OK to "not associated with any interim"
		answerer.setDaemon(true);
		answerer.start();
		try {
			ArcEntity[] entity = new ArcEntity[1];
			SwingUtilities.invokeAndWait(() -> {
				frame.selectEntityTree();
				try {
					Application sales = sales(frame.getModelTree());
					Table orders = sales.getParentProductFamilyVersion().getTableById(6202, 6101);
					entity[0] = new ArcEntity(sales, "GIVEN", "", "A");
					entity[0].addTable(orders);
					AutomaticEntityCreator creator = new AutomaticEntityCreator(frame, null, orders);
					creator.setArcEntity(entity[0]);
					creator.addChildTables(orders, "Yes - Within Module", java.util.Arrays.asList("All"), true);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
			assertNotNull(entity[0].getEntityTableByNameLocal("ORDER_LINES", "SHOP"));
		} finally {
			answerer.interrupt();
			SwingUtilities.invokeAndWait(() -> frame.dispose());
		}
	}

	/** Remove Table on a table picked in an interim's Tables tab is refused in the same session, so Save keeps it in the interim. */
	@Test
	void removeTableRefusesATableAnInterimHolds() throws Exception {
		Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
		ArchiveRulesTest.shop();
		MetaMainFrame frame = MetaStudioStartTest.start();
		Thread answerer = new Thread(ModelTreeTest::answerDialogs); // OK to the refusal
		answerer.setDaemon(true);
		answerer.start();
		try {
			ArcInterim[] interim = new ArcInterim[1];
			SwingUtilities.invokeAndWait(() -> {
				frame.selectEntityTree();
				ModelTree archive = frame.getModelTree();
				try {
					Application sales = sales(archive);
					ArcEntity entity = new ArcEntity(sales, "HELD", "", "A");
					interim[0] = new ArcInterim(entity, "HELD_X", "", 0, true);
					interim[0].setSourceFromClause("ORDERS");
					interim[0].setSourceWhereClause("1=1");
					Table orders = sales.getParentProductFamilyVersion().getTableById(6202, 6101);
					entity.addTable(orders); // Insert Table
					entity.setEntityDrivingTableId(6202);
					new ArcEntityTable(interim[0], 1); // the Tables tab's new row, ORDERS picked in it
					new ArcInterimTablesModel(interim[0], interim[0].getEntityTables(), new String[] { "Order", "Name" }, new int[] { 0 }, new int[0])
							.setValueAt(orders, 0, 1);
					interim[0].getEntityTables().get(0).setInsertArchiveStmt("1=1");
					interim[0].getEntityTables().get(0).setDeleteAppsStmt("1=1");
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
				archive.expandRow(find(archive, "HELD"));
				archive.setSelectionRow(find(archive, "HELD") + 2); // ORDERS, below the interim
				archive.deleteTableFromEntity();
				frame.getActions().fileSave2Db(); // File > Save
			});
			assertEquals(interim[0].getId(), ((Number) RepositoryFixture.queryValue(
					"SELECT DRIVING_INTERIM_ID FROM XA_ENTITY_TABLES WHERE META_TABLE_ID = 6202 AND ENTITY_ID = ?", interim[0].getParentArcEntity().getId())).longValue());
		} finally {
			answerer.interrupt();
			SwingUtilities.invokeAndWait(() -> frame.dispose());
		}
	}

	/** New Entity under a module opened while it had none: its row shows once, attached and selected, and the tree stays open. */
	@Test
	void newEntityUnderAModuleOpenedEmptyStaysAttached() throws Exception {
		Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
		ArchiveRulesTest.shop();
		MetaMainFrame frame = MetaStudioStartTest.start();
		try {
			SwingUtilities.invokeAndWait(() -> {
				frame.selectEntityTree();
				ModelTree archive = frame.getModelTree();
				try {
					Application module = new Application(sales(archive).getParentProductFamilyVersion(), "EMPTY_MOD", "");
					archive.expandRow(find(archive, "EMPTY_MOD"));
					archive.setSelectionRow(find(archive, "EMPTY_MOD"));
					// the Entity Wizard's Finish
					EventManager.fireEvent(new ModelChangeEvent(new ArcEntity(module, "FIRST_ENT", "", "A"), ModelChangeEvent.TYPE_ACTIVATE));
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
				TreePath path = archive.getSelectionPath();
				assertEquals(path, archive.getPathForRow(find(archive, "FIRST_ENT")));
				assertSame(path.getParentPath().getLastPathComponent(), ((DefaultMutableTreeNode) path.getLastPathComponent()).getParent());
				assertEquals(1, row(archive, find(archive, "EMPTY_MOD")).getChildCount());
			});
		} finally {
			SwingUtilities.invokeAndWait(() -> frame.dispose());
		}
	}

	/** Insert Table under an XML entity: the table's row shows under it at once. */
	@Test
	void tableInsertedUnderAnXmlEntityShowsAtOnce() throws Exception {
		Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
		ArchiveRulesTest.shop();
		MetaMainFrame frame = MetaStudioStartTest.start();
		try {
			SwingUtilities.invokeAndWait(() -> {
				frame.selectXmlTree();
				XmlTree tree = frame.getXmlTree();
				try {
					Application sales = sales(tree);
					XmlEntity entity = new XmlEntity(sales, "XML_TABLES", "");
					tree.handleCreate(entity, sales); // Add Entity
					tree.setSelectionRow(find(tree, "XML_TABLES"));
					// the Entity Table Wizard's Finish, on the embedded archive entity
					entity.getEmbeddedArcEntity().addTable(sales.getParentProductFamilyVersion().getTableById(6202, 6101));
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
				assertEquals("ORDERS", row(tree, find(tree, "XML_TABLES")).getFirstChild().toString());
			});
		} finally {
			SwingUtilities.invokeAndWait(() -> frame.dispose());
		}
	}

	/** Add Interim on an XML entity without interims, then Cancel in the wizard: nothing is added and the entity stays as it was. */
	@Test
	void cancelledAddInterimUnderAnXmlEntityAddsNothing() throws Exception {
		Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
		ArchiveRulesTest.shop();
		MetaMainFrame frame = MetaStudioStartTest.start();
		Thread canceller = new Thread(() -> {
			while (!Thread.currentThread().isInterrupted()) {
				for (Window window : Window.getWindows())
					if (window instanceof JDialog && window.isShowing() && "Interim Table Wizard".equals(((JDialog) window).getTitle()))
						SwingUtilities.invokeLater(() -> {
							for (Component c : all(window))
								if (c instanceof JButton && "Cancel".equals(((JButton) c).getText()))
									((JButton) c).doClick();
						});
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					return;
				}
			}
		});
		canceller.setDaemon(true);
		canceller.start();
		try {
			SwingUtilities.invokeAndWait(() -> {
				frame.selectXmlTree();
				XmlTree tree = frame.getXmlTree();
				XmlEntity entity;
				try {
					Application sales = sales(tree);
					entity = new XmlEntity(sales, "XML_NO_INTERIM", "");
					tree.handleCreate(entity, sales); // Add Entity
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
				int row = find(tree, "XML_NO_INTERIM");
				tree.setSelectionRow(row);
				tree.actionPerformed(new ActionEvent(tree, 0, XmlTree.MENU_ADD_INT)); // Add Interim, then Cancel
				assertEquals(0, entity.getEmbeddedArcEntity().getInterims().size());
				assertEquals(row, find(tree, "XML_NO_INTERIM"));
			});
		} finally {
			canceller.interrupt();
			SwingUtilities.invokeAndWait(() -> frame.dispose());
		}
	}

	/** Insert table with where 1=1 on an entity whose interim has no clauses yet: the wizard gives them the archive's always-true "1=1". */
	@Test
	void tableAddedToAnInterimWithoutClausesGetsAValidCondition() throws Exception {
		Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
		ArchiveRulesTest.shop();
		MetaMainFrame frame = MetaStudioStartTest.start();
		try {
			ArcInterim[] interim = new ArcInterim[1];
			SwingUtilities.invokeAndWait(() -> {
				frame.selectEntityTree();
				ModelTree archive = frame.getModelTree();
				try {
					interim[0] = new ArcInterim(new ArcEntity(sales(archive), "NO_CLAUSES", "", "A"), "NO_CLAUSES_X", "", 0, true);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
				archive.setSelectionRow(find(archive, "NO_CLAUSES"));
			});
			SwingUtilities.invokeLater(() -> frame.getModelTree().actionPerformed(new ActionEvent(frame, 0, ModelTree.MENU_INS_TBL_INTERIM)));
			JDialog wizard = null;
			for (int i = 0; i < 100 && wizard == null; i++) {
				Thread.sleep(50);
				for (Window w : Window.getWindows())
					if (w instanceof JDialog && w.isShowing() && "Entity Table Wizard".equals(((JDialog) w).getTitle()))
						wizard = (JDialog) w;
			}
			JDialog shown = wizard;
			for (String button : new String[] { "Next >", "Finish" }) // the interim, then the first application table
				SwingUtilities.invokeAndWait(() -> {
					JList<?> list = first(shown, JList.class);
					list.setSelectedIndex(0);
					list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 2, false)); // double click moves it down
					for (Component c : all(shown))
						if (c instanceof JButton && button.equals(((JButton) c).getText()))
							((JButton) c).doClick();
				});
			assertEquals("1=1", interim[0].getSourceFromClause());
			assertEquals("1=1", interim[0].getSourceWhereClause());
		} finally {
			SwingUtilities.invokeAndWait(() -> frame.dispose());
		}
	}

	/** Plays the user in the dialogs of Add Child Tables: the first data level code (All), then Yes or OK. */
	private static void answerDialogs() {
		while (!Thread.currentThread().isInterrupted()) {
			for (Window window : Window.getWindows()) {
				if (window instanceof JDialog && window.isShowing()) {
					SwingUtilities.invokeLater(() -> {
						JOptionPane pane = first(window, JOptionPane.class);
						if (pane != null) {
							pane.setValue(JOptionPane.YES_OPTION); // closes it, the same as OK
						} else if (first(window, JList.class) != null) {
							first(window, JList.class).setSelectedIndex(0);
							for (Component c : all(window))
								if (c instanceof JButton && "OK".equals(((JButton) c).getText()))
									((JButton) c).doClick();
						}
					});
				}
			}
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	private static <T> T first(Container container, Class<T> type) {
		for (Component c : all(container))
			if (type.isInstance(c))
				return type.cast(c);
		return null;
	}

	private static java.util.List<Component> all(Container container) {
		java.util.List<Component> list = new java.util.ArrayList<Component>();
		for (Component c : container.getComponents()) {
			list.add(c);
			if (c instanceof Container)
				list.addAll(all((Container) c));
		}
		return list;
	}

	/** Application SALES of the Database Archive (or XML) tree, SHOP > V1 > SALES expanded. */
	private static Application sales(MetaTree archive) {
		for (int r = 0; r < 3; r++)
			archive.expandRow(r);
		return (Application) row(archive, 2).getUserObject();
	}

	private static int find(MetaTree tree, String name) {
		for (int r = 0; r < tree.getRowCount(); r++)
			if (name.equals(row(tree, r).toString()))
				return r;
		return -1;
	}

	private static DefaultMutableTreeNode row(MetaTree tree, int row) {
		return (DefaultMutableTreeNode) tree.getPathForRow(row).getLastPathComponent();
	}
}
