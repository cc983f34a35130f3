package com.vallaza.metastudio.model.subset;

import static org.junit.jupiter.api.Assertions.*;

import com.vallaza.metadata.exp.secure.SecureExtractorTest;
import com.vallaza.metastudio.model.am.ProductFamilyVersion;
import com.vallaza.metastudio.model.am.Schema;
import com.vallaza.metastudio.model.am.Table;

import java.sql.Connection;

import org.junit.jupiter.api.Test;

/** G8: a table moved into the version's Truncate Tables list is saved with File > Save. */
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
}
