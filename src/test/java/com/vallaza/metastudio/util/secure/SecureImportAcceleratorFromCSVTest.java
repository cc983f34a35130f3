/*
 * Each test builds its own repository through SecureExtractorTest, adds table EMP (-20) with its
 * columns to version -2, and runs SecureImportAcceleratorFromCSV on a CSV file that begins with
 * ten heading lines. It then checks the masking rows written for application -3 and the log.txt
 * left in the CSV's folder. The first test imports one row of each kind plus a rule on an unknown
 * table. The second stores a rule, then reimports it by its id onto a column EMP lacks.
 */
package com.vallaza.metastudio.util.secure;

import static org.junit.jupiter.api.Assertions.*;

import com.vallaza.metadata.exp.secure.SecureExtractorTest;
import com.vallaza.metastudio.db.DatabaseConnection;
import com.vallaza.metastudio.model.am.Application;
import com.vallaza.metastudio.model.secure.SecureProduct;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.Statement;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Import Accelerators from CSV into an application, as the pop-up on an Application does. */
class SecureImportAcceleratorFromCSVTest {

	@Test
	void importsEachLevelAndLogsTheRowsThatFail(@TempDir Path dir) throws Exception {
		Connection conn = SecureExtractorTest.repository("g5");
		try (Statement st = conn.createStatement()) {
			st.execute("INSERT INTO AM_META_TABLES (META_TABLE_ID, META_TABLE_NAME, PRODUCT_FAMILY_VERSION_ID) VALUES (-20, 'EMP', -2)");
			st.execute("INSERT INTO AM_META_COLUMNS (META_COLUMN_ID, META_COLUMN_NAME, META_TABLE_ID) VALUES (-21, 'SALARY', -20), (-22, 'BONUS', -20)");
		}
		conn.commit();
		Application app = new Application(SecureExtractorTest.login(conn, SecureProduct.getInstance()), -3, "HR", null, 0, null, true, 0);

		Path csv = dir.resolve("accel.csv");
		// Table and column are written in lower case ('emp', 'salary'), yet the rule is expected
		// on column -21, so names must match whatever their case. The entity description holds a
		// quoted comma and doubled quotes.
		Files.writeString(csv, "h\nh\nh\nh\nh\nh\nh\nh\nh\nh\n"
				+ "\"ENTITY\",\"\",\"Emp\",\"a, \"\"quoted\"\" entity\",\"\"\n"
				+ "\"RULESET\",\"\",\"RS\",,\"\"\n"
				+ "\"RULE\",\"\",\"R1\",,\"emp\",\"salary\",\"SKEW\",\"SKEW NUMERIC\",,,\"10\",\"\"\n"
				+ "\"CASCADE\",\"\",\"EMP\",\"BONUS\",\"\",\"'X'\",\"\"\n"
				+ "\"RULE\",\"\",\"R2\",,\"NOPE\",\"X\",\"NULLIFY\",\"NULLIFY\",,,,\"\"\n");
		SecureImportAcceleratorFromCSV importer = new SecureImportAcceleratorFromCSV(csv.toString(), DatabaseConnection.getAmHomeConn(), app);
		// The importer takes the application's parent version as its product family version.
		assertSame(app.getParentProductFamilyVersion(), importer.getPfv());
		// In both tests, startImport returns true in the runs where a row was logged as failing
		// and false in the run where none was.
		assertTrue(importer.startImport());

		assertEquals(1, SecureExtractorTest.count(conn, "SELECT COUNT(*) FROM XS_ENTITIES WHERE APPLICATION_ID = -3 AND ENTITY_DESC = 'a, \"quoted\" entity'"));
		assertEquals(1, SecureExtractorTest.count(conn, "SELECT COUNT(*) FROM XS_MASK_RULES r JOIN XS_MASK_RULE_SETS s ON s.MASK_RULE_SET_ID = r.MASK_RULE_SET_ID "
				+ "WHERE r.MASK_RULE_NAME = 'R1' AND r.META_COLUMN_ID = -21 AND r.MASK_OPTION_ID = 10 AND s.MASK_RULE_SET_NAME = 'RS'"));
		// The rule's value '10' is expected as a parameter value under MASK_OPTION_PARAM_ID 20.
		assertEquals(1, SecureExtractorTest.count(conn, "SELECT COUNT(*) FROM XS_MASK_OPTION_PARAM_VALUES WHERE PARAM_VALUE = '10' AND MASK_OPTION_PARAM_ID = 20"));
		// The CASCADE row is stored as type 2, with its table and column joined as 'EMP.BONUS'.
		assertEquals(1, SecureExtractorTest.count(conn, "SELECT COUNT(*) FROM XS_MASK_CASCADES WHERE CASCADE_TYPE = 2 AND JOIN_CONDITION = 'EMP.BONUS'"));
		assertEquals(0, SecureExtractorTest.count(conn, "SELECT COUNT(*) FROM XS_MASK_RULES WHERE MASK_RULE_NAME = 'R2'"));
		// R2 names table NOPE, which version -2 lacks, so no rule row is stored and the reason is
		// logged under the rule's name.
		assertTrue(Files.readString(dir.resolve("log.txt")).contains("R2: Table Not Found"));
	}

	@Test
	void ruleThatFailsOnReimportKeepsItsStoredRow(@TempDir Path dir) throws Exception {
		Connection conn = SecureExtractorTest.repository("g5again");
		try (Statement st = conn.createStatement()) {
			st.execute("INSERT INTO AM_META_TABLES (META_TABLE_ID, META_TABLE_NAME, PRODUCT_FAMILY_VERSION_ID) VALUES (-20, 'EMP', -2)");
			st.execute("INSERT INTO AM_META_COLUMNS (META_COLUMN_ID, META_COLUMN_NAME, META_TABLE_ID) VALUES (-21, 'SALARY', -20)");
		}
		conn.commit();
		Application app = new Application(SecureExtractorTest.login(conn, SecureProduct.getInstance()), -3, "HR", null, 0, null, true, 0);
		Path csv = dir.resolve("accel.csv");
		String heading = "h\n".repeat(10);
		Files.writeString(csv, heading + "\"ENTITY\",\"\",\"Emp\",,\"\"\n" + "\"RULESET\",\"\",\"RS\",,\"\"\n"
				+ "\"RULE\",\"\",\"R1\",,\"EMP\",\"SALARY\",\"SKEW\",\"SKEW NUMERIC\",,,\"10\",\"\"\n");
		assertFalse(new SecureImportAcceleratorFromCSV(csv.toString(), DatabaseConnection.getAmHomeConn(), app).startImport());
		// count reads the single id that the query returns.
		int ruleId = SecureExtractorTest.count(conn, "SELECT MASK_RULE_ID FROM XS_MASK_RULES WHERE MASK_RULE_NAME = 'R1'");
		int ruleSetId = SecureExtractorTest.count(conn, "SELECT MASK_RULE_SET_ID FROM XS_MASK_RULE_SETS WHERE MASK_RULE_SET_NAME = 'RS'");

		// The same rule by its id, as an exported file gives it back, now on a column the table lacks.
		Files.writeString(csv, heading + "\"RULE\",\"" + ruleId + "\",\"R1\",,\"EMP\",\"BONUS\",\"SKEW\",\"SKEW NUMERIC\",,,\"20\",\"" + ruleSetId + "\"\n");
		assertTrue(new SecureImportAcceleratorFromCSV(csv.toString(), DatabaseConnection.getAmHomeConn(), app).startImport());

		assertTrue(Files.readString(dir.resolve("log.txt")).contains("R1: Column Not Found"));
		// The stored rule still points at SALARY (-21), so the failed reimport did not overwrite
		// its column.
		assertEquals(1, SecureExtractorTest.count(conn, "SELECT COUNT(*) FROM XS_MASK_RULES WHERE MASK_RULE_ID = " + ruleId + " AND META_COLUMN_ID = -21"));
	}
}
