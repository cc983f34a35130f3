package com.vallaza.metastudio.model.subset;

import static org.junit.jupiter.api.Assertions.*;

import com.vallaza.metadata.exp.secure.SecureExtractorTest;
import com.vallaza.metastudio.gui.detail.components.subset.SubPFVersionDetailView;
import com.vallaza.metastudio.model.am.ProductFamilyVersion;
import com.vallaza.metastudio.model.am.Schema;
import com.vallaza.metastudio.model.am.Table;

import java.sql.Connection;
import java.sql.Statement;

import org.junit.jupiter.api.Test;

/** G8: the version's Truncate Tables tab, and a table moved into its list saved with File > Save. */
class TruncateTablesSaveTest {

	@Test
	void selectedTruncateTableIsSaved() throws Exception {
		Connection conn = SecureExtractorTest.repository("g8");
		ProductFamilyVersion pfv = SecureExtractorTest.login(conn, SubsetProduct.getInstance());
		Table dept = new Table(new Schema(pfv, -4, "HRS", null, null, null, 0), -10, "DEPT", null, 0, 0);

		pfv.loadTruncateTables();
		// what TruncateTablePanel does when a table is moved to the selected list
		pfv.addModifiedTruncateTables(dept);
		pfv.setChangedChildren(true);
		pfv.save2Db();
		conn.commit();

		assertEquals(1, SecureExtractorTest.count(conn, "SELECT COUNT(*) FROM DD_META_TRUNCATE_TABLES WHERE META_TABLE_ID = -10 AND PRODUCT_FAMILY_VERSION_ID = -2"));
	}

	@Test
	void truncateTablesTabLeavesTheVersionTables() throws Exception {
		Connection conn = SecureExtractorTest.repository("g8tab");
		ProductFamilyVersion pfv = SecureExtractorTest.login(conn, SubsetProduct.getInstance());
		Table dept = new Table(new Schema(pfv, -4, "HRS", null, null, null, 0), -10, "DEPT", null, 0, 0);
		try (Statement st = conn.createStatement()) {
			st.execute("INSERT INTO DD_META_TRUNCATE_TABLES VALUES (-1, -2, -10)");
		}
		new SubPFVersionDetailView(null, pfv); // selecting the version builds its tabs
		assertTrue(pfv.getTables().contains(dept), "Find still offers the truncate table");
	}
}
