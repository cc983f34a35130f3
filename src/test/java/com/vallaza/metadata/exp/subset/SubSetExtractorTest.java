/*
 * Exports the subset metadata of application -3 in version -2 from a repository built by
 * SecureExtractorTest.repository. It then changes some rows, imports the file, and checks that
 * every table is back to its exported state with no duplicates. It also checks that the subset
 * file has no entities section.
 */
package com.vallaza.metadata.exp.subset;

import static org.junit.jupiter.api.Assertions.*;

import com.vallaza.amplatform.amconnection.AMConnection;
import com.vallaza.amplatform.logging.AMLogManager;
import com.vallaza.amplatform.logging.AMLogging;
import com.vallaza.metadata.MetaDataMover;
import com.vallaza.metadata.exp.secure.SecureExtractorTest;
import com.vallaza.metadata.imp.MassLoader;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.Statement;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Subset metadata export, then import. */
class SubSetExtractorTest {

	@Test
	void exportedSubsetMetadataComesBackOnImport(@TempDir Path dir) throws Exception {
		// The separate name g10 keeps these rows out of the g6 database.
		Connection conn = SecureExtractorTest.repository("g10");
		try (Statement st = conn.createStatement()) {
			st.execute("INSERT INTO AM_META_APPLICATION_TABLES (META_APPLICATION_ID, PRODUCT_FAMILY_VERSION_ID, META_TABLE_ID) VALUES (-3, -2, -20)");
			st.execute("INSERT INTO DD_META_DRIVING_TABLES VALUES (-20, -2, 'HR', 'EMP')");
			st.execute("INSERT INTO DD_META_DRIVING_COLUMNS VALUES (-21, -20, 'HIRED', 'T', NULL)");
			// Two process rows for driving table -20; the row for process 8 is deleted after the
			// export, so a count of 2 later shows the import restored it.
			st.execute("INSERT INTO DD_META_PROCESS_DRIVING_TABLES VALUES (-20, 7, 'Y'), (-20, 8, 'N')");
			st.execute("INSERT INTO DD_META_FILTER_COLUMNS VALUES (-22, -2, -20, 'ORG_ID')");
			st.execute("INSERT INTO DD_META_TRUNCATE_TABLES VALUES (-23, -2, -20)");
			st.execute("INSERT INTO DD_META_DISABLE_CONSTRAINTS VALUES (-24, -2, -20, -25)");
		}
		conn.commit();
		AMLogging log = AMLogManager.createLogger("g10");
		String file = dir.resolve("PF_V1_HR.xml").toString();
		assertTrue(MetaDataMover.exportSubsetComponent("-3", "-2", file, 3, 2, log, new AMConnection(conn)));
		assertFalse(Files.readString(Path.of(file)).contains("<entities"));

		try (Statement st = conn.createStatement()) {
			st.execute("DELETE FROM DD_META_PROCESS_DRIVING_TABLES WHERE PROCESS_ID = 8");
			st.execute("UPDATE DD_META_FILTER_COLUMNS SET COLUMN_NAME = 'X'");
		}
		conn.commit();
		assertTrue(MassLoader.loadFiles(new File(file), conn, log));
		// A count of 1 in each table means the import neither dropped nor duplicated the single
		// row inserted above; the table name doubles as the failure message.
		for (String table : new String[] { "DD_META_DRIVING_TABLES", "DD_META_DRIVING_COLUMNS", "DD_META_TRUNCATE_TABLES", "DD_META_DISABLE_CONSTRAINTS" }) {
			assertEquals(1, SecureExtractorTest.count(conn, "SELECT COUNT(*) FROM " + table), table);
		}
		assertEquals(2, SecureExtractorTest.count(conn, "SELECT COUNT(*) FROM DD_META_PROCESS_DRIVING_TABLES"));
		// The filter column renamed to X must be back to ORG_ID.
		assertEquals(1, SecureExtractorTest.count(conn, "SELECT COUNT(*) FROM DD_META_FILTER_COLUMNS WHERE COLUMN_NAME = 'ORG_ID'"));
	}
}
