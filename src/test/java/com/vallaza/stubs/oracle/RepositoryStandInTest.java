package com.vallaza.stubs.oracle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.vallaza.amplatform.dbutil.AMDbUtil;
import com.vallaza.metadata.exp.ExportSQLLib;
import com.vallaza.metastudio.db.ConnectionParams;
import com.vallaza.metastudio.db.DatabaseConnection;
import com.vallaza.metastudio.db.EntityObjectsSQL;
import com.vallaza.metastudio.db.MetaData;
import com.vallaza.metastudio.dbobjects.DbChangeableObject;
import com.vallaza.metastudio.model.GenericProduct;
import com.vallaza.metastudio.model.Model;
import com.vallaza.metastudio.model.am.ProductFamily;
import com.vallaza.metastudio.model.am.User;
import com.vallaza.metastudio.util.secure.SQLConstants;

/**
 * The repository on a fresh stand-in database, reached as the studio reaches it: type ORACLE,
 * host/port/service name, through AMConnection and the stand-in driver.
 */
class RepositoryStandInTest {
	private static Connection conn;
	private static ConnectionParams home;

	@BeforeAll
	static void startStandIn() throws Exception {
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		Path dir = Files.createTempDirectory("repository");
		RepositoryServer.main(new String[] { "-port", String.valueOf(port), "-baseDir", dir.toString() });
		home = new ConnectionParams("Oracle 11g - Oracle Type 4 Driver", "ORACLE", "11g", "4",
				"localhost", String.valueOf(port), "REPO", "AMHOME", "amhome", null, null, null, null);
		DatabaseConnection.setHomeParams(home);
		DatabaseConnection.setIdServerParams(home);
		DatabaseConnection.setAmHomeConn(null);
		DatabaseConnection.setAmIdServerConn(null);
		conn = DatabaseConnection.getAmHomeConn().getConnection();
	}

	@AfterAll
	static void leaveNoConnectionBehind() {
		DatabaseConnection.setAmHomeConn(null);
		DatabaseConnection.setAmIdServerConn(null);
		DatabaseConnection.setAmMiningConn(null);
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

	/** The privacy CSV import's statements (Oracle ones) and the metadata export's statements. */
	@Test
	void namedStatementsPrepare() throws Exception {
		List<String> sql = new ArrayList<>();
		for (Field f : SQLConstants.class.getFields())
			if (f.getType() == String.class && !f.getName().matches(".*SQLSE?RV.*"))
				sql.add((String) f.get(null));
		Field export = ExportSQLLib.class.getDeclaredField("gobjStatements");
		export.setAccessible(true);
		sql.addAll(((Map<?, String>) export.get(null)).values());
		assertTrue(sql.size() > 60, "statements: " + sql.size());
		for (String s : sql)
			conn.prepareStatement(s).close();
	}

	/** Labelled statements (AM_STATEMENTS), product rows, the mended dimension query, Oracle driver answers. */
	@Test
	void keyRepositoryQueriesRun() throws Exception {
		// SUB#EDM_ISPK#SELECT(table id, column id) as the subset code runs it: a row for a primary key column
		update("INSERT INTO AM_META_CONSTRAINTS (META_CONSTRAINT_ID, META_CONSTRAINT_TYPE, META_TABLE_ID) VALUES (?, ?, ?)", -5, "P", -4);
		update("INSERT INTO AM_META_CONS_COLUMNS (META_CONS_COLUMN_ID, META_CONSTRAINT_ID, META_COLUMN_ID) VALUES (?, ?, ?)", -3, -5, -2);
		AMDbUtil util = new AMDbUtil(DatabaseConnection.getAmHomeConn());
		assertTrue(util.getResultSet("SUB#EDM_ISPK#SELECT", new ArrayList<Object>(List.of(-4L, -2L))).next());
		assertFalse(util.getResultSet("SUB#EDM_ISPK#SELECT", new ArrayList<Object>(List.of(-4L, -1L))).next());
		PreparedStatement products = conn.prepareStatement("SELECT COUNT(*) FROM AM_PRODUCTS WHERE LICENSED_FLAG = ?");
		products.setString(1, "N");
		try (ResultSet rs = products.executeQuery()) {
			rs.next();
			assertEquals(6, rs.getInt(1));
		}
		update("INSERT INTO XP_DIMENSIONS (DIMENSION_ID, DIMENSION_NAME, DATA_TYPE) VALUES (?, ?, ?)", -9, "D", "NUMBER");
		update("INSERT INTO XP_DIMENSION_PARAMETERS (PARAMETER_ID, DIMENSION_ID, PARAMETER_NAME) VALUES (?, ?, ?), (?, ?, ?)",
				-8, -9, "B", -7, -9, "A");
		assertEquals("A,B", EntityObjectsSQL.loadXPDimensionDetailsBasedOnDimId(0, -9).get("NUMBER"));
		// the XML entity import skips an existing xa_schemas row by the word "unique" in Oracle's message
		String twice = "INSERT INTO XA_SCHEMAS (SCHEMA_ID, SCHEMA_NAME) VALUES (?, ?)";
		update(twice, -6, "S");
		assertTrue(assertThrows(SQLException.class, () -> update(twice, -6, "S")).getMessage().contains("unique"));
		// the xls constraint imports hand their SQL to a prepared statement's executeQuery(String)
		String roles = "SELECT COUNT(*) FROM AM_ROLES";
		try (ResultSet rs = conn.prepareStatement(roles).executeQuery(roles)) {
			rs.next();
			assertEquals(3, rs.getInt(1));
		}
		// segmentation saves send an INSERT through executeQuery, which Oracle's driver runs
		PreparedStatement rename = conn.prepareStatement("UPDATE XA_SCHEMAS SET SCHEMA_NAME = ?");
		rename.setString(1, "T");
		assertFalse(rename.executeQuery().next());
		conn.rollback();
	}

	/** Save of an interim numbers its tables' delete order in reverse of their insert order. */
	@Test
	void interimTablesGetTheirDeleteOrder() throws Exception {
		update("INSERT INTO XA_ENTITY_TABLES (ENTITY_TABLE_ID, ENTITY_ID, DRIVING_INTERIM_ID, INSERT_ORDER) VALUES (?, ?, ?, ?), (?, ?, ?, ?)",
				-11, -12, -13, 1, -14, -12, -13, 2);
		EntityObjectsSQL.updateDeleteOrder(-12, -13);
		List<Integer> order = new ArrayList<>();
		try (ResultSet rs = conn.createStatement().executeQuery("SELECT DELETE_ORDER FROM XA_ENTITY_TABLES WHERE ENTITY_ID = -12 ORDER BY INSERT_ORDER")) {
			while (rs.next())
				order.add(rs.getInt(1));
		}
		assertEquals(List.of(2, 1), order);
	}

	/** A new product family gets its id from AM_PRODUCT_FAMILY_S through IdManager: negative. */
	@Test
	void createdObjectsGetNegativeIdsFromSequences() throws Exception {
		Model model = Model.createInstance(new GenericProduct(3, "ARC", "Archive"));
		ProductFamily family = new ProductFamily(model, "Family", "Created by the test");
		family.save2Db();
		conn.commit();
		assertTrue(family.getId() < 0, "id " + family.getId());
		PreparedStatement read = conn.prepareStatement("SELECT PRODUCT_FAMILY_NAME FROM AM_PRODUCT_FAMILY WHERE PRODUCT_FAMILY_ID = ?");
		read.setLong(1, family.getId());
		try (ResultSet rs = read.executeQuery()) {
			assertTrue(rs.next());
			assertEquals("Family", rs.getString(1));
		}
	}

	/**
	 * Import Metadata from Database of an Oracle-type source reads the dictionary views and gets
	 * Oracle's column type names; the
	 * tables are created with Oracle physical attributes, as the privacy custom data sets are.
	 */
	@Test
	void minesAnOracleSchemaThroughTheDictionaryViews() throws Exception {
		conn.createStatement().execute("CREATE SCHEMA APP");
		conn.createStatement().execute("CREATE TABLE APP.DEPT (ID NUMBER(10) PRIMARY KEY, NAME VARCHAR2(30), OPENED DATE)TABLESPACE USERS"
				+ " PCTFREE 10 INITRANS 1 STORAGE (INITIAL 1M NEXT 1M) LOGGING NOCACHE NOPARALLEL");
		conn.createStatement().execute("CREATE TABLE APP.EMP (ID NUMBER(10) PRIMARY KEY, DEPT_ID NUMBER(10) REFERENCES APP.DEPT (ID))");
		DatabaseConnection.setAmMiningConn(DatabaseConnection.makeConnection(home)); // the source picked for mining
		assertEquals(List.of("DEPT", "EMP"), MetaData.loadTables(home, "APP", true).stream().sorted().toList());
		List<String> columns = new ArrayList<>();
		for (Map<String, String> c : MetaData.loadColumns(home, "APP", "DEPT"))
			columns.add(c.get("COLUMN_NAME") + " " + c.get("TYPE_NAME") + "(" + c.get("COLUMN_SIZE") + ")");
		assertEquals(List.of("ID NUMBER(10)", "NAME VARCHAR2(30)", "OPENED DATE(7)"), columns);
		List<String> references = new ArrayList<>();
		for (Map<String, String> c : MetaData.loadConstraints(home, "APP", "EMP"))
			references.add(c.get("CONSTRAINT_TYPE") + ":" + c.get("COLUMN_NAME") + ">" + c.get("R_TABLE_NAME"));
		assertEquals(List.of("P:ID>null", "R:DEPT_ID>DEPT"), references.stream().sorted().toList());
		assertEquals("EMP", MetaData.loadChildTables(home, List.of("DEPT"), "APP").get(0)[1]);
	}

	private static void update(String sql, Object... values) throws SQLException {
		try (PreparedStatement ps = conn.prepareStatement(sql)) {
			for (int i = 0; i < values.length; i++)
				ps.setObject(i + 1, values[i]);
			ps.executeUpdate();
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
