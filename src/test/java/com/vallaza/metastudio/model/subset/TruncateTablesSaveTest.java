/*
 * Drives the version's Truncate Tables and Default Filter Columns tabs as the detail view does,
 * then checks the rows File > Save writes and that these tabs leave the version's table list
 * unchanged. Each test opens a repository under its own name and logs in with SubsetProduct; the
 * DEPT table with id -10 under schema HRS is built in memory. The table() helper finds the
 * filter-columns grid by searching a tab's components depth first. Rows are counted with
 * SecureExtractorTest.count after a commit on the same connection.
 */
package com.vallaza.metastudio.model.subset;

import static org.junit.jupiter.api.Assertions.*;

import com.vallaza.metadata.exp.secure.SecureExtractorTest;
import com.vallaza.metastudio.gui.detail.components.model.MetaTableModel;
import com.vallaza.metastudio.gui.detail.components.subset.SubPFVersionDetailView;
import com.vallaza.metastudio.model.am.ProductFamilyVersion;
import com.vallaza.metastudio.model.am.Schema;
import com.vallaza.metastudio.model.am.Table;

import java.awt.Component;
import java.awt.Container;
import java.sql.Connection;
import java.sql.Statement;

import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;

/** The version's Truncate Tables and Default Filter Columns tabs, saved with File > Save. */
class TruncateTablesSaveTest {

	@Test
	void selectedTruncateTableIsSaved() throws Exception {
		Connection conn = SecureExtractorTest.repository("g8");
		ProductFamilyVersion pfv = SecureExtractorTest.login(conn, SubsetProduct.getInstance());
		Table dept = new Table(new Schema(pfv, -4, "HRS", null, null, null, 0), -10, "DEPT", null, 0, 0);

		pfv.loadTruncateTables();
		// what TruncateTablePanel does when a table is moved to the selected list
		pfv.addModifiedTruncateTables(dept);
		// Marks the version as having changed children, alongside the panel's add in the line
		// before.
		pfv.setChangedChildren(true);
		pfv.save2Db();
		conn.commit();

		// Exactly one row must link table -10 to version -2.
		assertEquals(1, SecureExtractorTest.count(conn, "SELECT COUNT(*) FROM DD_META_TRUNCATE_TABLES WHERE META_TABLE_ID = -10 AND PRODUCT_FAMILY_VERSION_ID = -2"));
	}

	@Test
	void truncateTablesTabLeavesTheVersionTables() throws Exception {
		Connection conn = SecureExtractorTest.repository("g8tab");
		ProductFamilyVersion pfv = SecureExtractorTest.login(conn, SubsetProduct.getInstance());
		Table dept = new Table(new Schema(pfv, -4, "HRS", null, null, null, 0), -10, "DEPT", null, 0, 0);
		try (Statement st = conn.createStatement()) {
			// The truncate row for DEPT exists before the view is built, so building the tabs
			// loads it.
			st.execute("INSERT INTO DD_META_TRUNCATE_TABLES VALUES (-1, -2, -10)");
		}
		new SubPFVersionDetailView(null, pfv); // selecting the version builds its tabs
		// DEPT stays in getTables, so loading truncate tables does not take it out of the
		// version's tables.
		assertTrue(pfv.getTables().contains(dept), "Find still offers the truncate table");
	}

	@Test
	void firstFilterColumnIsSavedWithTheTableChosen() throws Exception {
		Connection conn = SecureExtractorTest.repository("g8fc");
		ProductFamilyVersion pfv = SecureExtractorTest.login(conn, SubsetProduct.getInstance());
		new Table(new Schema(pfv, -4, "HRS", null, null, null, 0), -10, "DEPT", null, 0, 0);
		SubPFVersionDetailView view = new SubPFVersionDetailView(null, pfv);
		// Tab index 1 holds the filter columns; table() finds its JTable inside whatever wraps it.
		JTable filterColumns = table((Container) view.getComponentAt(1));

		// the tab's insert button, then the user types the column name and picks its table
		((MetaTableModel) filterColumns.getModel()).insertRow(0, view, 15);
		assertEquals("Table", filterColumns.getColumnName(2), "the first row keeps the Table column");
		// Column 1 takes the typed name; column 2's combo is set to index 1 because index 0 is the
		// blank choice, leaving DEPT.
		filterColumns.editCellAt(0, 1);
		((JTextComponent) filterColumns.getEditorComponent()).setText("DEPTNO");
		filterColumns.getCellEditor().stopCellEditing();
		filterColumns.editCellAt(0, 2);
		((JComboBox<?>) filterColumns.getEditorComponent()).setSelectedIndex(1);
		// Selecting in the combo may already have ended editing, and getCellEditor returns null
		// when nothing is being edited.
		if (filterColumns.isEditing())
			filterColumns.getCellEditor().stopCellEditing();
		// applyValues must accept the edited row before the version is saved.
		assertTrue(view.applyValues());
		pfv.save2Db();
		conn.commit();

		assertEquals(1, SecureExtractorTest.count(conn, "SELECT COUNT(*) FROM DD_META_FILTER_COLUMNS WHERE META_TABLE_ID = -10 AND COLUMN_NAME = 'DEPTNO'"));
	}

	@Test
	void filterColumnsTabKeepsItsBlankChoiceOutOfTheVersionTables() throws Exception {
		Connection conn = SecureExtractorTest.repository("g8blank");
		ProductFamilyVersion pfv = SecureExtractorTest.login(conn, SubsetProduct.getInstance());
		Schema schema = new Schema(pfv, -4, "HRS", null, null, null, 0);
		Table dept = new Table(schema, -10, "DEPT", null, 0, 0);
		JTable filterColumns = table((Container) new SubPFVersionDetailView(null, pfv).getComponentAt(1));

		// Asks the Table column's editor for its component directly, without starting an edit.
		JComboBox<?> tables = (JComboBox<?>) filterColumns.getCellEditor(0, 2).getTableCellEditorComponent(filterColumns, null, false, 0, 2);
		assertEquals("", tables.getItemAt(0).toString(), "the combo box starts with its blank choice");
		assertEquals(dept, tables.getItemAt(1));
		// The blank first item lives only in the combo box; both the version and the schema still
		// hold just DEPT.
		assertEquals(java.util.List.of(dept), pfv.getTables());
		assertEquals(java.util.List.of(dept), schema.getTables());
	}

	/**
	 * Depth-first over component order, returning the first JTable found or null; scroll panes and
	 * panels are searched because they are Containers.
	 */
	private static JTable table(Container container) {
		for (Component c : container.getComponents()) {
			JTable found = c instanceof JTable ? (JTable) c : c instanceof Container ? table((Container) c) : null;
			if (found != null)
				return found;
		}
		return null;
	}
}
