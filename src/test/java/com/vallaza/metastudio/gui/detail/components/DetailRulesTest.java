/*
 * Tests the checks and cell behaviour that detail-view models, editors and panes apply before
 * saving. These cover mandatory values, a length filter, editors returning the right value, XML
 * lookup row order, and the constraints tab's Find, Type and Parent Table handling. Non-GUI tests
 * call RepositoryFixture.home() and build model objects in memory with their own ids. GUI tests
 * are skipped without a display. They take the version from ArchiveRulesTest.shop() and start the
 * main frame with MetaStudioStartTest.start(). They do the Swing work inside invokeAndWait and
 * dispose the frame in finally. Private helpers reach private fields and methods by reflection,
 * and answer the Find dialog from a background thread.
 */
package com.vallaza.metastudio.gui.detail.components;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;
import javax.swing.text.AbstractDocument;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

import com.vallaza.metastudio.MetaStudioStartTest;
import com.vallaza.metastudio.RepositoryFixture;
import com.vallaza.metastudio.gui.MetaMainFrame;
import com.vallaza.metastudio.gui.detail.components.model.LovColumnsModel;
import com.vallaza.metastudio.gui.detail.components.model.MetaTable;
import com.vallaza.metastudio.gui.detail.components.model.TableConstraintsModel;
import com.vallaza.metastudio.gui.detail.components.model.XmlLookupColumnsModel;
import com.vallaza.metastudio.gui.detail.components.model.subset.SubTableConstraintsModel;
import com.vallaza.metastudio.gui.detail.components.partition.PartitionInterimDetailView;
import com.vallaza.metastudio.gui.detail.components.subset.SubTableDetailView;
import com.vallaza.metastudio.gui.detail.components.util.ButtonEditor;
import com.vallaza.metastudio.gui.detail.components.util.DocumentValidationFilter;
import com.vallaza.metastudio.gui.detail.components.util.LovSecurityComboEditor;
import com.vallaza.metastudio.gui.detail.components.util.NestedTableEditor;
import com.vallaza.metastudio.gui.detail.components.util.TextAreaEditor;
import com.vallaza.metastudio.model.Model;
import com.vallaza.metastudio.model.ProductInVersion;
import com.vallaza.metastudio.model.am.Column;
import com.vallaza.metastudio.model.am.Constraint;
import com.vallaza.metastudio.model.am.ConstraintColumn;
import com.vallaza.metastudio.model.am.Lookup;
import com.vallaza.metastudio.model.am.Lov;
import com.vallaza.metastudio.model.am.LovColumn;
import com.vallaza.metastudio.model.am.ProductFamily;
import com.vallaza.metastudio.model.am.ProductFamilyVersion;
import com.vallaza.metastudio.model.am.Schema;
import com.vallaza.metastudio.model.am.SqlStatement;
import com.vallaza.metastudio.model.am.Table;
import com.vallaza.metastudio.model.arc.ArchiveProduct;
import com.vallaza.metastudio.model.arc.ArchiveRulesTest;
import com.vallaza.metastudio.model.partition.PartitionEntity;
import com.vallaza.metastudio.model.partition.PartitionInterim;
import com.vallaza.metastudio.model.partition.PartitionInterimSqlXRef;
import com.vallaza.metastudio.model.xml.XmlLookup;
import com.vallaza.metastudio.model.xml.XmlLookupColumn;
import com.vallaza.metastudio.util.EmptyMandatoryFieldException;

/** Rules the detail views apply before File > Save: mandatory fields and field lengths. */
class DetailRulesTest {

	@Test
	void lovColumnWithoutExpressionIsRefused() throws Exception {
		// The fixture is called before any model object is built; its return value is not used.
		RepositoryFixture.home();
		ProductFamilyVersion pfv = new ProductFamilyVersion(new ProductFamily(Model.getInstance(), 700, "F", null, false), 700, "V", null, 0, null);
		Lov lov = new Lov(new ProductInVersion(ArchiveProduct.getInstance(), pfv), 701, "LOV", null, null, null, 0);
		List<LovColumn> columns = new ArrayList<LovColumn>();
		columns.add(new LovColumn(lov, 1, "D"));
		// The single LOV column has no expression, so checkValues throws, naming the field
		// "Expression" and the item type "LOV Column".
		EmptyMandatoryFieldException e = assertThrows(EmptyMandatoryFieldException.class,
				() -> new LovColumnsModel(lov, columns, new String[] { "Expression" }, new int[0]).checkValues());
		assertEquals("Expression", e.getName());
		assertEquals("LOV Column", e.getType());
	}

	/** Table pane, Constraints tab: the Columns cell lists the key columns without a leading blank. */
	@Test
	void constraintColumnsAreListedWithoutLeadingBlank() throws Exception {
		RepositoryFixture.home();
		ProductFamilyVersion pfv = new ProductFamilyVersion(new ProductFamily(Model.getInstance(), 710, "F", null, false), 710, "V", null, 0, null);
		Table orders = new Table(new Schema(pfv, 711, "SHOP", "", "SHOP", "SHOP", 0), 712, "ORDERS", "", 1, 0);
		Constraint pk = new Constraint(orders, 713, "PK_ORDERS", "P", true, null, null, null, null);
		// The ConstraintColumn objects are not kept in variables; the Columns cell below lists
		// them, so building each one with pk attaches it to that constraint.
		new ConstraintColumn(pk, 714, "ORDER_ID", 1, null, 716L, null, null);
		new ConstraintColumn(pk, 715, "LINE_ID", 2, null, 717L, null, null);
		List<Constraint> constraints = new ArrayList<Constraint>();
		constraints.add(pk);
		TableConstraintsModel model = new TableConstraintsModel(orders, constraints, new String[] { "Name", "Type", "Columns", "Enabled" }, new int[] { 0, 1, 2, 3 }, null);
		// Column index 2 is "Columns"; the key columns are joined with ", " in position order,
		// with no blank before the first.
		assertEquals("ORDER_ID, LINE_ID", model.getValueAt(0, 2));
	}

	@Test
	void textLongerThanTheLimitIsRefused() {
		JTextField field = new JTextField();
		((AbstractDocument) field.getDocument()).setDocumentFilter(new DocumentValidationFilter(5));
		field.setText("ABC");
		// "ABC" plus "DEFG" would make 7 characters, so the insert is refused whole and the text
		// stays "ABC".
		field.replaceSelection("DEFG");
		assertEquals("ABC", field.getText());
		field.select(0, 3);
		// Replacing all 3 selected characters with 5 leaves exactly 5, which the filter allows.
		field.replaceSelection("VWXYZ");
		assertEquals("VWXYZ", field.getText());
	}

	/** Entity pane, Parameters tab: a security group left untouched keeps the cell's own value. */
	@Test
	void securityGroupCellKeepsItsOwnValue() throws Exception {
		RepositoryFixture.home();
		ProductFamilyVersion pfv = new ProductFamilyVersion(new ProductFamily(Model.getInstance(), 720, "F", null, false), 720, "V", null, 0, null);
		Lov lov = new Lov(new ProductInVersion(ArchiveProduct.getInstance(), pfv), 721, "LOV", null, null, null, 0);
		JTable table = new JTable(new LovColumnsModel(lov, new ArrayList<LovColumn>(), new String[] { "Expression" }, new int[0]));
		LovSecurityComboEditor editor = new LovSecurityComboEditor(table, new Object[] { "ADMIN", "USERS" });
		// The editor is opened on row 0 and its combo is changed to USERS without stopping the
		// edit.
		editor.getTableCellEditorComponent(table, "ADMIN", true, 0, 0);
		((JComboBox<?>) editor.getComponent()).setSelectedItem("USERS");
		// When the editor is reopened on row 1 with ADMIN, getCellEditorValue returns ADMIN, the
		// value passed for the new cell, not the USERS left over from row 0.
		editor.getTableCellEditorComponent(table, "ADMIN", true, 1, 0);
		assertEquals("ADMIN", editor.getCellEditorValue());
	}

	/** Interim pane, Indexes tab: an empty statement cell is not edited as the text "null". */
	@Test
	void emptyStatementCellIsNotEditedAsNull() {
		JTable table = new JTable(new DefaultTableModel(new Object[][] { { null } }, new Object[] { "Index" }));
		TextAreaEditor editor = new TextAreaEditor(2000, true);
		// A null cell value is edited as the empty string, not as the text "null".
		editor.getTableCellEditorComponent(table, null, true, 0, 0);
		assertEquals("", editor.getCellEditorValue());
	}

	/** A nested table cell: when its edit is stopped or cancelled, the nested table leaves the outer table. */
	@Test
	void nestedTableCellEditEnds() {
		JScrollPane nested = new JScrollPane(new JTable(new DefaultTableModel(new Object[][] { { "A" } }, new Object[] { "Code" })));
		JTable table = new JTable(new DefaultTableModel(new Object[][] { { null } }, new Object[] { "Codes" }));
		// List.of is immutable, so it is copied into an ArrayList before being handed to the
		// editor.
		table.getColumnModel().getColumn(0).setCellEditor(new NestedTableEditor(new ArrayList<JScrollPane>(List.of(nested))));
		assertTrue(table.editCellAt(0, 0));
		// Stopping the edit returns true and ends editing; the second edit below is cancelled
		// instead.
		assertTrue(table.getCellEditor().stopCellEditing());
		assertFalse(table.isEditing());
		assertTrue(table.editCellAt(0, 0));
		table.getCellEditor().cancelCellEditing();
		assertFalse(table.isEditing());
		// After cancelling, the nested scroll pane has no parent, so it was removed from the outer
		// table.
		assertNull(nested.getParent());
	}

	/** XML view, Translate To table: a column inserted before the others takes the first order and the others move down; a display column chosen for a saved one is kept for Save. */
	@Test
	void lookupColumnInsertedFirstRenumbersTheOthers() throws Exception {
		RepositoryFixture.home();
		ProductFamilyVersion pfv = new ProductFamilyVersion(new ProductFamily(Model.getInstance(), 730, "F", null, false), 730, "V", null, 0, null);
		Column code = new Column(new Table(new Schema(pfv, 731, "S", "", "S", "S", 0), 732, "T", "", 1, 0), 733, "CODE", null, 1, true, "NUMBER", 10, 0, 0, false, false);
		XmlLookup lookup = new XmlLookup(code);
		XmlLookupColumn first = new XmlLookupColumn(lookup, 1);
		// The two existing lookup columns start with orders 1 and 2.
		XmlLookupColumn second = new XmlLookupColumn(lookup, 2);
		XmlLookupColumnsModel model = new XmlLookupColumnsModel(lookup, lookup.getLookupColumns(), code, new String[] { "Display Column", "De-Reference" }, new int[0]);
		// After inserting at row 0, the existing orders shift from 1 and 2 to 2 and 3, and the new
		// row takes order 1.
		model.insertRow(0, (AbstractDetailView) null, 14);
		assertEquals(3, model.getData().size());
		assertEquals(2, first.getOrder());
		assertEquals(3, second.getOrder());
		assertEquals(1, ((XmlLookupColumn) model.getData().get(0)).getOrder());
		// A saved column with id 734, name NAME and order 4 is created on the same lookup; the
		// model's data contains it, so indexOf finds its row.
		XmlLookupColumn saved = new XmlLookupColumn(lookup, 734, 0, "NAME", 4);
		// Setting Display Column (model column 0) on the saved row marks that column itself as
		// changed, which is what Save looks for.
		model.setValueAt(code, model.getData().indexOf(saved), 0);
		assertTrue(saved.isChangedItself());
	}

	/** Constraints tree, a constraint's pane: Enabled shows the constraint's status, and a change is kept for Save. */
	@Test
	void constraintPaneShowsAndKeepsItsEnabledFlag() throws Exception {
		// Every GUI test is skipped when no display is available.
		Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
		Table orders = ArchiveRulesTest.shop().getTableById(6202);
		// The table's constraints must be loaded before constraint() can find PK_ORDERS by name.
		orders.loadDependents();
		Constraint pk = constraint(orders, "PK_ORDERS");
		pk.loadDependents();
		MetaMainFrame frame = MetaStudioStartTest.start();
		try {
			SwingUtilities.invokeAndWait(() -> {
				frame.selectConstraintTree();
				ConstraintDetailView view = new ConstraintDetailView(frame, pk);
				// The first JCheckBox found in a depth-first search of the view is the Enabled
				// box.
				JCheckBox enabled = first(view, JCheckBox.class);
				assertTrue(enabled.isSelected());
				enabled.setSelected(false);
				// applyValues returns true and copies the cleared checkbox into the constraint.
				assertTrue(view.applyValues());
				assertFalse(pk.isEnabled());
			});
		} finally {
			// Disposing in finally closes the frame even when an assertion inside invokeAndWait
			// fails.
			SwingUtilities.invokeAndWait(() -> frame.dispose());
		}
	}

	/** Table pane, Constraints tab filtered by Find: selecting or deleting the row shown leaves the other constraints alone. */
	@Test
	void filteredConstraintRowLeavesTheOthersParents() throws Exception {
		Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
		Table orders = ArchiveRulesTest.shop().getTableById(6202);
		orders.loadDependents();
		MetaMainFrame frame = MetaStudioStartTest.start();
		// A one-element array lets the lambda hand the table back out, because lambdas can only
		// capture effectively final variables.
		JTable[] shown = new JTable[1];
		try {
			SwingUtilities.invokeAndWait(() -> {
				frame.selectConstraintTree();
				SubTableDetailView view = new SubTableDetailView(frame, orders);
				try {
					// searchModelObject is private, so it is called by reflection to filter the
					// constraints table to rows matching "REGIONS".
					Method search = SubTableDetailView.class.getDeclaredMethod("searchModelObject", MetaTable.class, String.class, int.class);
					search.setAccessible(true);
					search.invoke(view, view.getTblConstraints(), "REGIONS", 0); // Find... "REGIONS"
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
				// In the filtered view, row 0 is FK_ORDERS_REGIONS.
				view.getTblConstraints().setRowSelectionInterval(0, 0);
				shown[0] = view.getTblConstraints();
			});
			// Selecting the filtered row left the other foreign key's referenced constraint
			// unchanged.
			assertEquals("PK_CUSTOMERS", constraint(orders, "FK_ORDERS_CUSTOMERS").getRefConstraintName());
			assertEquals("PK_REGIONS", constraint(orders, "FK_ORDERS_REGIONS").getRefConstraintName());
			constraint(orders, "FK_ORDERS_REGIONS").setEnabled(false);
			// Row 0 of the filtered table is deleted on the event thread.
			SwingUtilities.invokeAndWait(() -> ((SubTableConstraintsModel) shown[0].getModel()).deleteRow(new int[] { 0 }));
			// constraint() returns null once no constraint has that name, so this shows
			// FK_ORDERS_REGIONS left the table. The filtered table is then empty, while PK_ORDERS
			// and FK_ORDERS_CUSTOMERS remain.
			assertEquals(null, constraint(orders, "FK_ORDERS_REGIONS"));
			assertEquals(0, shown[0].getRowCount());
			assertTrue(constraint(orders, "PK_ORDERS") != null && constraint(orders, "FK_ORDERS_CUSTOMERS") != null);
		} finally {
			SwingUtilities.invokeAndWait(() -> frame.dispose());
		}
	}

	/** Table pane, Constraints tab: a parent key with fewer columns than the child key is paired with the child columns it has. */
	@Test
	void parentKeyWithFewerColumnsPairsTheColumnsItHas() throws Exception {
		Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
		Table orders = ArchiveRulesTest.shop().getTableById(6202);
		orders.loadDependents();
		Constraint fk = constraint(orders, "FK_ORDERS_CUSTOMERS");
		fk.loadDependents();
		// The foreign key gains a second column, ORDER_DATE, at position 2, so it has more columns
		// than the parent key typed below.
		new ConstraintColumn(fk, 6590, "ORDER_DATE", 2, null, 6305L, null, null);
		MetaMainFrame frame = MetaStudioStartTest.start();
		try {
			SwingUtilities.invokeAndWait(() -> {
				frame.selectConstraintTree();
				typeParentTable(new SubTableDetailView(frame, orders), fk, "REGIONS");
			});
			assertEquals("PK_REGIONS", fk.getRefConstraintName());
			// The first child column is paired with a referenced column; ORDER_DATE at position 2
			// gets no pair and does not make the change fail.
			assertEquals(Long.valueOf(6506), fk.getColumns().get(0).getRefConsColumnId());
		} finally {
			SwingUtilities.invokeAndWait(() -> frame.dispose());
		}
	}

	/** Table pane, Constraints tab: the parent table typed for a new referential constraint is kept on it, also a table without a key. */
	@Test
	void newReferenceKeepsTheParentTableTypedForIt() throws Exception {
		Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
		ProductFamilyVersion v1 = ArchiveRulesTest.shop();
		Table orders = v1.getTableById(6202);
		orders.loadDependents();
		// NOTES is added to the version's tables with no constraints, so typing its name must
		// still be accepted.
		v1.getTables().add(new Table(orders.getParentSchema(), 6290, "NOTES", "", 1, 0)); // no key
		// typeParentTable finds this new constraint's row through orders' constraint list.
		Constraint fk = new Constraint(orders, 6490, "FK_ORDERS_NOTES", "R", false, null, null, null, null);
		MetaMainFrame frame = MetaStudioStartTest.start();
		try {
			SwingUtilities.invokeAndWait(() -> {
				frame.selectConstraintTree();
				typeParentTable(new SubTableDetailView(frame, orders), fk, "NOTES");
			});
			assertEquals("NOTES", fk.getRefTableName());
		} finally {
			SwingUtilities.invokeAndWait(() -> frame.dispose());
		}
	}

	/** Table pane, Constraints tab: a Type cell opened and left as it was keeps the constraint's type and the type for new constraints; a type picked sets both. */
	@Test
	void constraintTypeCellLeftAsItWasKeepsTheType() throws Exception {
		Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
		Table orders = ArchiveRulesTest.shop().getTableById(6202);
		orders.loadDependents();
		Constraint fk = constraint(orders, "FK_ORDERS_CUSTOMERS");
		Constraint pk = constraint(orders, "PK_ORDERS");
		orders.setBlocked(false); // as a table of the customer's own
		MetaMainFrame frame = MetaStudioStartTest.start();
		try {
			SwingUtilities.invokeAndWait(() -> {
				frame.selectConstraintTree();
				SubTableDetailView view = new SubTableDetailView(frame, orders);
				int pkRow = orders.getConstraints().indexOf(pk);
				// The first edit happens with no row selected beforehand; leaving the combo as it
				// was keeps "R".
				editType(view, orders.getConstraints().indexOf(fk), null); // no row selected before
				assertEquals("R", fk.getType().getLookupCode());
				editType(view, pkRow, null);
				// The second edit on pkRow opens the cell of the row that is already selected; the
				// type still stays "P".
				editType(view, pkRow, null); // the selected row's own cell
				assertEquals("P", pk.getType().getLookupCode());
				// Opening cells without picking a type left the type for new constraints at "R".
				assertEquals("R", lookupCode(view));
				// Picking "U" sets both the constraint's type and the type the Insert button will
				// use.
				editType(view, pkRow, "U");
				assertEquals("U", pk.getType().getLookupCode());
				assertEquals("U", lookupCode(view));
			});
		} finally {
			SwingUtilities.invokeAndWait(() -> frame.dispose());
		}
	}

	/** Clicks the row's Type cell, picks the type with the code given (null: none) and clicks elsewhere. */
	private static void editType(SubTableDetailView view, int row, String code) {
		MetaTable table = view.getTblConstraints();
		// The cell is opened before its row is selected, which is the order a click produces in
		// these tests.
		table.editCellAt(row, 1);
		table.setRowSelectionInterval(row, row);
		if (code != null)
			((JComboBox<?>) table.getEditorComponent()).setSelectedItem(Lookup.getLookupByCode(code, Constraint.getAllTypes()));
		// JTable.getCellEditor returns null when no edit is open, so stopCellEditing is called
		// only while editing.
		if (table.isEditing())
			table.getCellEditor().stopCellEditing();
	}

	/** The type code that the Insert button gives a new constraint. */
	private static String lookupCode(SubTableDetailView view) {
		try {
			// lookupCode is a private field, read by reflection.
			Field field = SubTableDetailView.class.getDeclaredField("lookupCode");
			field.setAccessible(true);
			return (String) field.get(view);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/** Table pane, Constraints tab: Find, then Cancel, shows all constraints again and keeps the one selected. */
	@Test
	void cancelledFindShowsAllConstraints() throws Exception {
		Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
		Table orders = ArchiveRulesTest.shop().getTableById(6202);
		orders.loadDependents();
		Constraint pk = constraint(orders, "PK_ORDERS");
		MetaMainFrame frame = MetaStudioStartTest.start();
		try {
			SwingUtilities.invokeAndWait(() -> {
				frame.selectConstraintTree();
				SubTableDetailView view = new SubTableDetailView(frame, orders);
				int row = orders.getConstraints().indexOf(pk);
				view.getTblConstraints().setRowSelectionInterval(row, row);
				find(view, null);
				assertEquals(orders.getConstraints().size(), view.getTblConstraints().getRowCount());
				assertEquals(row, view.getTblConstraints().getSelectedRow());
			});
		} finally {
			SwingUtilities.invokeAndWait(() -> frame.dispose());
		}
	}

	/** Table pane, Constraints tab: a Find that shows fewer rows than the row selected before leaves no row selected. */
	@Test
	void findShowingFewerRowsSelectsNoRowPastThem() throws Exception {
		Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
		Table orders = ArchiveRulesTest.shop().getTableById(6202);
		orders.loadDependents();
		Constraint fk = constraint(orders, "FK_ORDERS_REGIONS");
		MetaMainFrame frame = MetaStudioStartTest.start();
		try {
			SwingUtilities.invokeAndWait(() -> {
				frame.selectConstraintTree();
				SubTableDetailView view = new SubTableDetailView(frame, orders);
				int row = orders.getConstraints().indexOf(fk);
				assertTrue(row > 0);
				view.getTblConstraints().setRowSelectionInterval(row, row);
				find(view, "REGIONS");
				assertEquals(1, view.getTblConstraints().getRowCount());
				assertEquals(-1, view.getTblConstraints().getSelectedRow());
			});
		} finally {
			SwingUtilities.invokeAndWait(() -> frame.dispose());
		}
	}

	/** Presses the constraints table's Find button and answers the Find dialog with the text given (null: Cancel). */
	private static void find(SubTableDetailView view, String text) {
		// The Find dialog is answered from a separate thread, because the caller runs on the event
		// thread inside actionPerformed until the dialog closes. This thread polls every 200 ms
		// for a showing JDialog titled "Find".
		Thread answer = new Thread(() -> {
			while (!Thread.currentThread().isInterrupted()) {
				for (Window window : Window.getWindows())
					if (window instanceof JDialog && window.isShowing() && "Find".equals(((JDialog) window).getTitle()))
						SwingUtilities.invokeLater(() -> {
							// The dialog's content pane holds a JOptionPane as its first child.
							JOptionPane pane = (JOptionPane) ((JDialog) window).getContentPane().getComponent(0);
							if (text != null)
								first(pane, JTextField.class).setText(text);
							for (Component c : pane.getComponents())
								if (c instanceof Container)
									for (Component b : ((Container) c).getComponents())
										if (b instanceof JButton && (text != null ? "OK" : "Cancel").equals(((JButton) b).getText()))
											((JButton) b).doClick();
						});
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					// An interrupt during sleep clears the interrupted flag, so the loop ends by
					// returning here rather than by its while test.
					return;
				}
			}
		});
		// As a daemon, the thread cannot keep the JVM alive if it is never interrupted.
		answer.setDaemon(true);
		answer.start();
		try {
			// A SEARCH ButtonEditor is built on the constraints table and fired as if its button
			// had been pressed, which opens the Find dialog.
			new ButtonEditor(view.getTblConstraints(), ButtonEditor.SEARCH, 6, (AbstractDetailView) view).actionPerformed(new ActionEvent(new JButton(), 0, "Find"));
		} finally {
			// Interrupting in finally stops the polling whether actionPerformed returns or throws.
			answer.interrupt();
		}
	}

	/** Selects the constraint's row, types the table name into Parent Table and leaves the field. */
	private static void typeParentTable(SubTableDetailView view, Constraint constraint, String tableName) {
		// The row index equals the constraint's index in its table's list, so this assumes the
		// constraints table is not filtered.
		int row = constraint.getParentTable().getConstraints().indexOf(constraint);
		view.getTblConstraints().setRowSelectionInterval(row, row);
		try {
			// txtParent is a private field, read by reflection.
			Field field = SubTableDetailView.class.getDeclaredField("txtParent");
			field.setAccessible(true);
			JTextField parent = (JTextField) field.get(view);
			parent.setText(tableName);
			// No real focus change happens in the test, so focusLost is sent directly to each
			// listener to run the field's leave handling.
			for (FocusListener listener : parent.getFocusListeners())
				listener.focusLost(new FocusEvent(parent, FocusEvent.FOCUS_LOST));
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/** Segmentation interim pane, Statements tab: selecting a statement shows its text. */
	@Test
	void segmentationInterimStatementShowsItsText() throws Exception {
		Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
		ProductFamilyVersion v1 = ArchiveRulesTest.shop();
		PartitionInterim interim = new PartitionInterim(new PartitionEntity(v1.getApplicationById(6003), "SEG_X", null, "C"), "INT_X", null, 1, false);
		new PartitionInterimSqlXRef(interim, 1).setSqlStmt(new SqlStatement(v1, "ST_X", "select 1 from dual"));
		MetaMainFrame frame = MetaStudioStartTest.start();
		try {
			SwingUtilities.invokeAndWait(() -> {
				try {
					// buildTab6 is private and builds the Statements tab, so it is called by
					// reflection on a fresh view.
					Method statementsTab = PartitionInterimDetailView.class.getDeclaredMethod("buildTab6");
					statementsTab.setAccessible(true);
					JPanel tab = (JPanel) statementsTab.invoke(new PartitionInterimDetailView(frame, interim));
					// Row 0 is the interim's only statement; selecting it fills the first text
					// area in the tab.
					first(tab, MetaTable.class).setRowSelectionInterval(0, 0);
					assertEquals("select 1 from dual", first(tab, JTextArea.class).getText());
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
		} finally {
			SwingUtilities.invokeAndWait(() -> frame.dispose());
		}
	}

	/**
	 * Returns the first constraint with this exact name, or null when none matches; the deletion
	 * test relies on that null.
	 */
	private static Constraint constraint(Table table, String name) {
		for (Constraint c : table.getConstraints())
			if (name.equals(c.getName()))
				return c;
		return null;
	}

	/**
	 * Searches depth-first, checking each child before descending into it, and returns the first
	 * component of the type, or null when none is found.
	 */
	private static <T> T first(Container container, Class<T> type) {
		for (Component c : container.getComponents()) {
			if (type.isInstance(c))
				return type.cast(c);
			T inner = c instanceof Container ? first((Container) c, type) : null;
			if (inner != null)
				return inner;
		}
		return null;
	}
}
