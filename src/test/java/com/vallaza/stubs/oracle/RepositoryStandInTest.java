package com.vallaza.stubs.oracle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.vallaza.metastudio.db.ConnectionParams;
import com.vallaza.metastudio.db.DatabaseConnection;
import com.vallaza.metastudio.db.EntityObjectsSQL;
import com.vallaza.metastudio.dbobjects.DbChangeableObject;
import com.vallaza.metastudio.model.GenericProduct;
import com.vallaza.metastudio.model.Model;
import com.vallaza.metastudio.model.am.ProductFamily;
import com.vallaza.metastudio.model.am.User;

/**
 * The repository on a fresh stand-in database, reached as the studio reaches it: type ORACLE,
 * host/port/service name, through AMConnection and the stand-in driver.
 */
class RepositoryStandInTest {
	private static Connection conn;

	@BeforeAll
	static void startStandIn() throws Exception {
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		Path dir = Files.createTempDirectory("repository");
		RepositoryServer.main(new String[] { "-port", String.valueOf(port), "-baseDir", dir.toString() });
		ConnectionParams home = new ConnectionParams("Oracle 11g - Oracle Type 4 Driver", "ORACLE", "11g", "4",
				"localhost", String.valueOf(port), "REPO", "AMHOME", "amhome", null, null, null, null);
		DatabaseConnection.setHomeParams(home);
		DatabaseConnection.setIdServerParams(home);
		conn = DatabaseConnection.getAmHomeConn().getConnection();
	}

	@Test
	void firstUserLogsInWithItsPasswordOnly() {
		User user = User.validateLogin(conn, "ADMIN", RepositoryServer.FIRST_PASSWORD);
		assertNotNull(user);
		assertNull(User.validateLogin(conn, "ADMIN", "wrong"));
	}

	/** Insert, update and delete statements of every repository object the studio saves. */
	@Test
	void everyDbObjectStatementPrepares() throws Exception {
		Class<?> inner = DbChangeableObject.MetaInsertStatement.class;
		Method prepareInsert = inner.getDeclaredMethod("prepareInsertStmt", Connection.class, String.class, Long.class);
		Method update = DbChangeableObject.class.getDeclaredMethod("getUpdateStmtSQLString");
		Method delete = DbChangeableObject.class.getDeclaredMethod("getDeleteStmtSQLString");
		Method columns = DbChangeableObject.class.getDeclaredMethod("getInsertColumnNames");
		Field insertStmt = DbChangeableObject.class.getDeclaredField("metaInsertStmt");
		AccessibleObject.setAccessible(new AccessibleObject[] { prepareInsert, update, delete, columns, insertStmt }, true);
		List<String> failures = new ArrayList<>();
		int checked = 0;
		for (Class<?> c : classesUnder(DbChangeableObject.class)) {
			// PartitionDbEntityTableIndex writes through its own literal INSERT (prepareInsertStatement)
			if (!DbChangeableObject.class.isAssignableFrom(c) || Modifier.isAbstract(c.getModifiers())
					|| c.getSimpleName().equals("PartitionDbEntityTableIndex"))
				continue;
			DbChangeableObject db;
			try {
				db = (DbChangeableObject) c.getDeclaredConstructor().newInstance();
			} catch (ReflectiveOperationException e) {
				continue;
			}
			checked++;
			try {
				String inserted = (String) columns.invoke(db);
				if (inserted != null && !inserted.isBlank()) // null: read-only tables (profiling results, lookups)
					prepareInsert.invoke(insertStmt.get(db), conn, "ORACLE", null);
				for (Method m : new Method[] { update, delete }) {
					String sql = (String) m.invoke(db);
					if (sql != null && !sql.isBlank())
						conn.prepareStatement(sql).close();
				}
			} catch (Exception e) {
				failures.add(c.getSimpleName() + ": " + (e.getCause() != null ? e.getCause() : e));
			}
		}
		assertTrue(checked > 50, "db objects found: " + checked);
		assertEquals(List.of(), failures);
	}

	/** Labelled statements (AM_STATEMENTS), the mended dimension query and the login query. */
	@Test
	void keyRepositoryQueriesRun() throws Exception {
		String[] sql = {
				"SELECT T.TEXT FROM AM_STATEMENTS S, AM_PLATFORMS P, AM_STATEMENT_TEXT T WHERE S.STATEMENT_LABEL = 'SUB#EDM_ISPK#SELECT'"
						+ " AND S.PLATFORM_ID = P.PLATFORM_ID AND P.PLATFORM_NAME IN ('ANY', 'ORACLE') AND T.STATEMENT_ID = S.STATEMENT_ID",
				"SELECT COUNT(*) FROM AM_PRODUCTS WHERE LICENSED_FLAG = 'N' AND PRODUCT_ID IN (0, 3, 4, 18, 20, 30)" };
		try (ResultSet rs = conn.createStatement().executeQuery(sql[0])) {
			assertTrue(rs.next());
			conn.prepareStatement(rs.getString(1)).close();
		}
		try (ResultSet rs = conn.createStatement().executeQuery(sql[1])) {
			rs.next();
			assertEquals(6, rs.getInt(1));
		}
		conn.createStatement().execute("INSERT INTO XP_DIMENSIONS (DIMENSION_ID, DIMENSION_NAME, DATA_TYPE) VALUES (-9, 'D', 'NUMBER')");
		conn.createStatement().execute("INSERT INTO XP_DIMENSION_PARAMETERS (PARAMETER_ID, DIMENSION_ID, PARAMETER_NAME) VALUES (-8, -9, 'B'), (-7, -9, 'A')");
		assertEquals("A,B", EntityObjectsSQL.loadXPDimensionDetailsBasedOnDimId(0, -9).get("NUMBER"));
		conn.rollback();
	}

	/** A new product family gets its id from AM_PRODUCT_FAMILY_S through IdManager: negative. */
	@Test
	void createdObjectsGetNegativeIdsFromSequences() throws Exception {
		Model model = Model.createInstance(new GenericProduct(3, "ARC", "Archive"));
		ProductFamily family = new ProductFamily(model, "Family", "Created by the test");
		family.save2Db();
		conn.commit();
		assertTrue(family.getId() < 0, "id " + family.getId());
		try (ResultSet rs = conn.createStatement().executeQuery(
				"SELECT PRODUCT_FAMILY_NAME FROM AM_PRODUCT_FAMILY WHERE PRODUCT_FAMILY_ID = " + family.getId())) {
			assertTrue(rs.next());
			assertEquals("Family", rs.getString(1));
		}
	}

	/** Classes compiled into the same class path folder as the given class, loaded without initialising. */
	private static List<Class<?>> classesUnder(Class<?> anchor) throws Exception {
		Path root = Path.of(anchor.getProtectionDomain().getCodeSource().getLocation().toURI());
		List<Class<?>> classes = new ArrayList<>();
		try (Stream<Path> files = Files.walk(root.resolve("com/vallaza/metastudio/dbobjects"))) {
			for (Path p : (Iterable<Path>) files::iterator) {
				String name = root.relativize(p).toString();
				if (name.endsWith(".class") && !name.contains("$"))
					classes.add(Class.forName(name.replace('/', '.').replace(".class", ""), false,
							anchor.getClassLoader()));
			}
		}
		return classes;
	}
}
