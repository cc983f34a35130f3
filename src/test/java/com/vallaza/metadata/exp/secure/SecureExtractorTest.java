/*
 * Round-trips privacy metadata through an in-memory H2 repository. repository builds a fresh
 * Oracle-mode database holding one family, version and application. The test adds an entity with
 * its rule set, rule, parameter values and cascade, exports them to XML, alters the rows, then
 * imports the file and checks that the exported values are back. count and repository are also
 * used by SubSetExtractorTest.
 */
package com.vallaza.metadata.exp.secure;

import static org.junit.jupiter.api.Assertions.*;

import com.vallaza.amplatform.amconnection.AMConnection;
import com.vallaza.amplatform.logging.AMLogManager;
import com.vallaza.amplatform.logging.AMLogging;
import com.vallaza.metadata.MetaDataMover;
import com.vallaza.metadata.imp.MassLoader;
import com.vallaza.metastudio.db.ConnectionParams;
import com.vallaza.metastudio.db.DatabaseConnection;
import com.vallaza.metastudio.model.Model;
import com.vallaza.metastudio.model.am.Product;
import com.vallaza.metastudio.model.am.ProductFamily;
import com.vallaza.metastudio.model.am.ProductFamilyVersion;
import com.vallaza.metastudio.model.am.User;
import com.vallaza.stubs.oracle.RepositoryServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Export > Application Metadata of a privacy application, then Import brings it back. */
public class SecureExtractorTest {

	/**
	 * H2 keys in-memory databases by name, so each new name gives a separate database; with no
	 * DB_CLOSE_DELAY in the URL it lasts only while this connection is open. NON_KEYWORDS=VALUE
	 * lets VALUE serve as an identifier, and DEFAULT_NULL_ORDERING=HIGH sorts NULLs last when
	 * ascending.
	 */
	public static Connection repository(String name) throws Exception {
		Connection conn = DriverManager.getConnection("jdbc:h2:mem:" + name + ";MODE=Oracle;DEFAULT_NULL_ORDERING=HIGH;NON_KEYWORDS=VALUE", "T", "t");
		// The database starts with no tables, so this call has to come before the inserts below,
		// which write into repository tables.
		RepositoryServer.open(conn);
		try (Statement st = conn.createStatement()) {
			// Ids -1, -2 and -3 chain family to version to application; the tests pass -3 as the
			// application key and -2 as the version.
			st.execute("INSERT INTO AM_PRODUCT_FAMILY (PRODUCT_FAMILY_ID, PRODUCT_FAMILY_NAME) VALUES (-1, 'PF')");
			st.execute("INSERT INTO AM_PRODUCT_FAMILY_VERSIONS (PRODUCT_FAMILY_VERSION_ID, PRODUCT_FAMILY_VERSION_NAME, PRODUCT_FAMILY_ID) VALUES (-2, 'V1', -1)");
			st.execute("INSERT INTO AM_META_APPLICATIONS (META_APPLICATION_ID, PRODUCT_FAMILY_VERSION_ID, META_APPLICATION_NAME) VALUES (-3, -2, 'HR')");
		}
		return conn;
	}

	/** What the studio's start does on this repository: home connection, login, access rights; then the version -2. */
	public static ProductFamilyVersion login(Connection conn, Product product) throws Exception {
		DatabaseConnection.setAmHomeConn(new AMConnection(conn));
		ConnectionParams params = new ConnectionParams("ORACLE", "ORACLE", "11g", "4", null, "REPO", "T", "t", null, "ADMIN", "admin", null);
		DatabaseConnection.setHomeParams(params);
		DatabaseConnection.setIdServerParams(params);
		// The user is set on the model before loadAccessibleObjects, which takes no arguments and
		// can only draw on static state such as this user.
		Model.setUser(User.validateLogin(conn, "ADMIN", "admin"));
		User.loadAccessibleObjects();
		// Builds the family and version by hand from the ids and names that repository() inserts:
		// family -1 'PF' and version -2 'V1'.
		return new ProductFamilyVersion(new ProductFamily(Model.createInstance(product), -1, "PF", null, false), -2, "V1", null, 0, null);
	}

	/**
	 * Returns the first column of the first row; rs.next() is not checked because COUNT(*) queries
	 * always return exactly one row.
	 */
	public static int count(Connection conn, String sql) throws Exception {
		try (Statement st = conn.createStatement(); ResultSet rs = st.executeQuery(sql)) {
			rs.next();
			return rs.getInt(1);
		}
	}

	@Test
	void exportedEntityComesBackOnImport(@TempDir Path dir) throws Exception {
		// The database name g6 keeps this test's rows apart from other in-memory databases in the
		// same JVM.
		Connection conn = repository("g6");
		try (Statement st = conn.createStatement()) {
			// The description contains double quotes and angle brackets, so the export must escape
			// them in XML and the import must restore them exactly, as the first count below
			// checks.
			st.execute("INSERT INTO XS_ENTITIES VALUES (-5, 'EMP', 'a \"quoted\" <desc>', SYSDATE, 1, SYSDATE, 1, -3)");
			st.execute("INSERT INTO XS_MASK_RULE_SETS VALUES (-6, 'RS', NULL, SYSDATE, 1, SYSDATE, 1, -5, 'N')");
			st.execute("INSERT INTO XS_MASK_RULES VALUES (-7, 'R1', NULL, NULL, 'N', SYSDATE, 1, SYSDATE, 1, 2, 2, -6, -8, -9, 1, NULL)");
			// Two parameter values for rule -7, with ids 6 and 7; the one with id 7 is deleted
			// after the export, so the import has to put it back.
			st.execute("INSERT INTO XS_MASK_OPTION_PARAM_VALUES VALUES ('5', -7, 6), ('10', -7, 7)");
			st.execute("INSERT INTO XS_MASK_CASCADES VALUES (-10, -7, -11, -12, 'A.X = B.Y', 1, 'N', NULL, 3)");
		}
		conn.commit();
		AMLogging log = AMLogManager.createLogger("g6");
		String file = dir.resolve("PF_V1_HR.xml").toString();
		// Only entity -5 is named, yet the rule set, rule, parameter values and cascade all have
		// to travel with it, as the counts after the import show.
		assertTrue(MetaDataMover.exportSecureComponent("-3", Arrays.asList(-5L), file, 3, 2, log, new AMConnection(conn)));
		assertTrue(Files.readString(Path.of(file)).contains("<entities db_table_name=\"xs_entities\">"));

		// Moves the database away from the file: a renamed rule and a missing parameter value. The
		// counts below pass only if the import overwrites and re-inserts rows.
		try (Statement st = conn.createStatement()) {
			st.execute("UPDATE XS_MASK_RULES SET MASK_RULE_NAME = 'CHANGED'");
			st.execute("DELETE FROM XS_MASK_OPTION_PARAM_VALUES WHERE MASK_OPTION_PARAM_ID = 7");
		}
		conn.commit();
		assertTrue(MassLoader.loadFiles(new File(file), conn, log));
		// A count of 1 also shows that the import added no duplicate beside the existing row.
		assertEquals(1, count(conn, "SELECT COUNT(*) FROM XS_ENTITIES WHERE ENTITY_DESC = 'a \"quoted\" <desc>'"));
		assertEquals(1, count(conn, "SELECT COUNT(*) FROM XS_MASK_RULES WHERE MASK_RULE_NAME = 'R1'"));
		assertEquals(2, count(conn, "SELECT COUNT(*) FROM XS_MASK_OPTION_PARAM_VALUES WHERE MASK_RULE_ID = -7"));
		assertEquals(1, count(conn, "SELECT COUNT(*) FROM XS_MASK_CASCADES WHERE JOIN_CONDITION = 'A.X = B.Y' AND CASCADE_TYPE = 3"));
		// No WHERE clause here: exactly one rule set in the whole table means the import did not
		// insert a second copy.
		assertEquals(1, count(conn, "SELECT COUNT(*) FROM XS_MASK_RULE_SETS"));
	}
}
