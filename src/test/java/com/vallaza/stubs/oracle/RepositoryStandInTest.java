/*
 * Starts a RepositoryServer on a free local port in a new temporary folder and points the studio's
 * home and id server settings at it as an Oracle type 4 source. The tests then run studio code
 * against it: login, preparation of every DbChangeableObject's statements and of the named SQL
 * constants, labelled queries, delete order, sequence ids, schema mining, the accelerator workbook
 * import and rule set script generation. A single static connection is shared by the tests and the
 * helpers strings and update. It is fetched again before each test and after jobs, and the cached
 * connections are dropped once all tests have run.
 */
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

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.vallaza.amplatform.dbutil.AMDbUtil;
import com.vallaza.metadata.exp.ExportSQLLib;
import com.vallaza.metastudio.db.ConnectionParams;
import com.vallaza.metastudio.db.DatabaseConnection;
import com.vallaza.metastudio.db.EntityObjectsSQL;
import com.vallaza.metastudio.db.MetaData;
import com.vallaza.metastudio.dbobjects.DbChangeableObject;
import com.vallaza.metastudio.model.GenericProduct;
import com.vallaza.metastudio.model.Model;
import com.vallaza.metastudio.model.am.Application;
import com.vallaza.metastudio.model.am.Column;
import com.vallaza.metastudio.model.am.ProductFamily;
import com.vallaza.metastudio.model.am.ProductFamilyVersion;
import com.vallaza.metastudio.model.am.Schema;
import com.vallaza.metastudio.model.am.Table;
import com.vallaza.metastudio.model.am.User;
import com.vallaza.metastudio.model.secure.SecureEntity;
import com.vallaza.metastudio.model.secure.SecureMaskParamValue;
import com.vallaza.metastudio.model.secure.SecureProduct;
import com.vallaza.metastudio.model.secure.SecureRule;
import com.vallaza.metastudio.model.secure.SecureRuleSet;
import com.vallaza.metastudio.model.secure.SecureTable;
import com.vallaza.metastudio.model.secure.SecureTablesObject;
import com.vallaza.metastudio.script.secure.SecureScriptGenerator;
import com.vallaza.metastudio.util.secure.SQLConstants;
import com.vallaza.metastudio.util.secure.SecureImportMetaData;

/**
 * The repository on a fresh stand-in database, reached as the studio reaches it: type ORACLE,
 * host/port/service name, through AMConnection and the stand-in driver.
 */
class RepositoryStandInTest {
	/**
	 * Static so the static helpers use whichever connection the current test last fetched.
	 */
	private static Connection conn;
	private static ConnectionParams home;

	@BeforeAll
	static void startStandIn() throws Exception {
		int port;
		// Port 0 lets the operating system pick a free port; the socket is closed again so the
		// server can bind the port it reported.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		Path dir = Files.createTempDirectory("repository");
		RepositoryServer.main(new String[] { "-port", String.valueOf(port), "-baseDir", dir.toString() });
		// Home and id server share this one set of parameters.
		home = new ConnectionParams("Oracle 11g - Oracle Type 4 Driver", "ORACLE", "11g", "4",
				"localhost", String.valueOf(port), "REPO", "AMHOME", "amhome", null, null, null, null);
		DatabaseConnection.setHomeParams(home);
		DatabaseConnection.setIdServerParams(home);
		// Drops held connections so that only connections made from the parameters above are used.
		DatabaseConnection.setAmHomeConn(null);
		DatabaseConnection.setAmIdServerConn(null);
	}

	@BeforeEach
	void homeConnection() throws Exception {
		conn = DatabaseConnection.getAmHomeConn().getConnection(); // reopened where a job closed it
	}

	@AfterAll
	static void leaveNoConnectionBehind() {
		// Also clears the mining connection that the schema mining test sets.
		DatabaseConnection.setAmHomeConn(null);
		DatabaseConnection.setAmIdServerConn(null);
		DatabaseConnection.setAmMiningConn(null);
	}

	@Test
	void firstUserLogsInWithItsPasswordOnly() {
		// ADMIN with RepositoryServer.FIRST_PASSWORD must succeed, while a wrong password gives
		// null rather than an exception.
		User user = User.validateLogin(conn, "ADMIN", RepositoryServer.FIRST_PASSWORD);
		assertNotNull(user);
		assertNull(User.validateLogin(conn, "ADMIN", "wrong"));
	}

	/** Insert, update and delete statements of every repository object the studio saves. */
	@Test
	void everyDbObjectStatementPrepares() throws Exception {
		// Insert preparation sits on the nested MetaInsertStatement held in field metaInsertStmt,
		// and the SQL builders on DbChangeableObject. setAccessible opens all five at once,
		// whatever their access.
		Class<?> inner = DbChangeableObject.MetaInsertStatement.class;
		Method prepareInsert = inner.getDeclaredMethod("prepareInsertStmt", Connection.class, String.class, Long.class);
		Method update = DbChangeableObject.class.getDeclaredMethod("getUpdateStmtSQLString");
		Method delete = DbChangeableObject.class.getDeclaredMethod("getDeleteStmtSQLString");
		Method columns = DbChangeableObject.class.getDeclaredMethod("getInsertColumnNames");
		Field insertStmt = DbChangeableObject.class.getDeclaredField("metaInsertStmt");
		AccessibleObject.setAccessible(new AccessibleObject[] { prepareInsert, update, delete, columns, insertStmt }, true);
		List<String> failures = new ArrayList<>();
		int checked = 0;
		// Every top-level class in the dbobjects folder is considered. Non-subclasses, abstract
		// classes and classes without a usable no-argument constructor are skipped, and only the
		// others count as checked.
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
					// Update and delete SQL are only prepared and closed, so the server must
					// accept each statement while no row changes.
					String sql = (String) m.invoke(db);
					if (sql != null && !sql.isBlank())
						conn.prepareStatement(sql).close();
				}
			} catch (Exception e) {
				// Reflective calls wrap what the method threw, so the cause is reported when
				// present. Failures are collected so one assertion lists every failing class.
				failures.add(c.getSimpleName() + ": " + (e.getCause() != null ? e.getCause() : e));
			}
		}
		// Guards against a scan that finds nothing and would let the test pass with no checks.
		assertTrue(checked > 50, "db objects found: " + checked);
		assertEquals(List.of(), failures);
	}

	/** The privacy CSV import's statements (Oracle ones) and the metadata export's statements. */
	@Test
	void namedStatementsPrepare() throws Exception {
		List<String> sql = new ArrayList<>();
		// Takes public String constants whose names contain neither SQLSRV nor SQLSERV (the regex
		// SQLSE?RV matches both), leaving the Oracle statements.
		for (Field f : SQLConstants.class.getFields())
			if (f.getType() == String.class && !f.getName().matches(".*SQLSE?RV.*"))
				sql.add((String) f.get(null));
		// The export's statements are the values of the static map gobjStatements, read by
		// reflection.
		Field export = ExportSQLLib.class.getDeclaredField("gobjStatements");
		export.setAccessible(true);
		sql.addAll(((Map<?, String>) export.get(null)).values());
		// Guards against an empty collection that would make the loop below check nothing.
		assertTrue(sql.size() > 60, "statements: " + sql.size());
		for (String s : sql)
			conn.prepareStatement(s).close();
	}

	/** Labelled statements (AM_STATEMENTS), product rows, the dimension query, Oracle driver answers. */
	@Test
	void keyRepositoryQueriesRun() throws Exception {
		// SUB#EDM_ISPK#SELECT(table id, column id) as the subset code runs it: a row for a primary key column
		update("INSERT INTO AM_META_CONSTRAINTS (META_CONSTRAINT_ID, META_CONSTRAINT_TYPE, META_TABLE_ID) VALUES (?, ?, ?)", -5, "P", -4);
		update("INSERT INTO AM_META_CONS_COLUMNS (META_CONS_COLUMN_ID, META_CONSTRAINT_ID, META_COLUMN_ID) VALUES (?, ?, ?)", -3, -5, -2);
		AMDbUtil util = new AMDbUtil(DatabaseConnection.getAmHomeConn());
		// Column -2 of table -4 is in primary key -5, so a row comes back; column -1 is not, so
		// none does.
		assertTrue(util.getResultSet("SUB#EDM_ISPK#SELECT", new ArrayList<Object>(List.of(-4L, -2L))).next());
		assertFalse(util.getResultSet("SUB#EDM_ISPK#SELECT", new ArrayList<Object>(List.of(-4L, -1L))).next());
		PreparedStatement products = conn.prepareStatement("SELECT COUNT(*) FROM AM_PRODUCTS WHERE LICENSED_FLAG = ?");
		products.setString(1, "N");
		try (ResultSet rs = products.executeQuery()) {
			rs.next();
			// The server's initial data holds six products with LICENSED_FLAG 'N'.
			assertEquals(6, rs.getInt(1));
		}
		update("INSERT INTO XP_DIMENSIONS (DIMENSION_ID, DIMENSION_NAME, DATA_TYPE) VALUES (?, ?, ?)", -9, "D", "NUMBER");
		update("INSERT INTO XP_DIMENSION_PARAMETERS (PARAMETER_ID, DIMENSION_ID, PARAMETER_NAME) VALUES (?, ?, ?), (?, ?, ?)",
				-8, -9, "B", -7, -9, "A");
		// The result is keyed by the dimension's data type, and its value is the comma-joined
		// parameter names: 'A,B', although B was inserted first.
		assertEquals("A,B", EntityObjectsSQL.loadXPDimensionDetailsBasedOnDimId(0, -9).get("NUMBER"));
		// the XML entity import skips an existing xa_schemas row by the word "unique" in Oracle's message
		String twice = "INSERT INTO XA_SCHEMAS (SCHEMA_ID, SCHEMA_NAME) VALUES (?, ?)";
		update(twice, -6, "S");
		assertTrue(assertThrows(SQLException.class, () -> update(twice, -6, "S")).getMessage().contains("unique"));
		// the xls constraint imports hand their SQL to a prepared statement's executeQuery(String)
		String roles = "SELECT COUNT(*) FROM AM_ROLES";
		try (ResultSet rs = conn.prepareStatement(roles).executeQuery(roles)) {
			rs.next();
			// The initial data holds three roles.
			assertEquals(3, rs.getInt(1));
		}
		// segmentation saves send an INSERT through executeQuery, which Oracle's driver runs
		PreparedStatement rename = conn.prepareStatement("UPDATE XA_SCHEMAS SET SCHEMA_NAME = ?");
		rename.setString(1, "T");
		// The UPDATE run through executeQuery gives an empty result set instead of an error.
		assertFalse(rename.executeQuery().next());
		// Rolls back this test's inserts and the rename, so later tests see none of them.
		conn.rollback();
	}

	/** Save of an interim numbers its tables' delete order in reverse of their insert order. */
	@Test
	void interimTablesGetTheirDeleteOrder() throws Exception {
		// Two tables of entity -12 and interim -13 with insert orders 1 and 2.
		update("INSERT INTO XA_ENTITY_TABLES (ENTITY_TABLE_ID, ENTITY_ID, DRIVING_INTERIM_ID, INSERT_ORDER) VALUES (?, ?, ?, ?), (?, ?, ?, ?)",
				-11, -12, -13, 1, -14, -12, -13, 2);
		EntityObjectsSQL.updateDeleteOrder(-12, -13);
		List<Integer> order = new ArrayList<>();
		try (ResultSet rs = conn.createStatement().executeQuery("SELECT DELETE_ORDER FROM XA_ENTITY_TABLES WHERE ENTITY_ID = -12 ORDER BY INSERT_ORDER")) {
			while (rs.next())
				order.add(rs.getInt(1));
		}
		// Reversed: insert order 1 gets delete order 2, and insert order 2 gets delete order 1.
		assertEquals(List.of(2, 1), order);
	}

	/** A new product family gets its id from AM_PRODUCT_FAMILY_S through IdManager: negative. */
	@Test
	void createdObjectsGetNegativeIdsFromSequences() throws Exception {
		Model model = Model.createInstance(new GenericProduct(3, "ARC", "Archive"));
		ProductFamily family = new ProductFamily(model, "Family", "Created by the test");
		family.save2Db();
		conn.commit();
		// The message shows the id in case it is not negative.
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
		// The server must accept Oracle physical attributes (tablespace, storage, logging) on
		// CREATE TABLE. EMP references DEPT, so the constraint and child table lookups have
		// something to find.
		conn.createStatement().execute("CREATE TABLE APP.DEPT (ID NUMBER(10) PRIMARY KEY, NAME VARCHAR2(30), OPENED DATE)TABLESPACE USERS"
				+ " PCTFREE 10 INITRANS 1 STORAGE (INITIAL 1M NEXT 1M) LOGGING NOCACHE NOPARALLEL");
		conn.createStatement().execute("CREATE TABLE APP.EMP (ID NUMBER(10) PRIMARY KEY, DEPT_ID NUMBER(10) REFERENCES APP.DEPT (ID))");
		DatabaseConnection.setAmMiningConn(DatabaseConnection.makeConnection(home)); // the source picked for mining
		// Sorted, so the order in which tables come back is not part of the check.
		assertEquals(List.of("DEPT", "EMP"), MetaData.loadTables(home, "APP", true).stream().sorted().toList());
		List<String> columns = new ArrayList<>();
		for (Map<String, String> c : MetaData.loadColumns(home, "APP", "DEPT"))
			columns.add(c.get("COLUMN_NAME") + " " + c.get("TYPE_NAME") + "(" + c.get("COLUMN_SIZE") + ")");
		// DATE reports size 7, as Oracle's dictionary gives DATE columns a length of 7.
		assertEquals(List.of("ID NUMBER(10)", "NAME VARCHAR2(30)", "OPENED DATE(7)"), columns);
		List<String> references = new ArrayList<>();
		for (Map<String, String> c : MetaData.loadConstraints(home, "APP", "EMP"))
			references.add(c.get("CONSTRAINT_TYPE") + ":" + c.get("COLUMN_NAME") + ">" + c.get("R_TABLE_NAME"));
		// A primary key has no referenced table, so its R_TABLE_NAME is null and the concatenation
		// prints 'null'.
		assertEquals(List.of("P:ID>null", "R:DEPT_ID>DEPT"), references.stream().sorted().toList());
		// Element 1 of the first array returned is the child table's name.
		assertEquals("EMP", MetaData.loadChildTables(home, List.of("DEPT"), "APP").get(0)[1]);
	}

	/**
	 * Privacy > Import Accelerator (.xls) into a version: one anonymous block clears the version's
	 * masking rows, then the workbook's entity, rule set, rules and cascades are written, and the
	 * studio loads them back.
	 */
	@Test
	void acceleratorWorkbookReplacesTheVersionsMaskingRows(@TempDir Path dir) throws Exception {
		// Version -50 gets application HR (-51), schema HRS, table EMP with SALARY and NAME, and
		// an old entity, rule set, rule and cascade chain that the import is expected to clear.
		update("INSERT INTO AM_META_APPLICATIONS (META_APPLICATION_ID, PRODUCT_FAMILY_VERSION_ID, META_APPLICATION_NAME) VALUES (?, ?, ?)", -51, -50, "HR");
		update("INSERT INTO AM_META_SCHEMAS (META_SCHEMA_ID, META_SCHEMA_NAME, PRODUCT_FAMILY_VERSION_ID) VALUES (?, ?, ?)", -49, "HRS", -50);
		update("INSERT INTO AM_META_TABLES (META_TABLE_ID, META_TABLE_NAME, META_SCHEMA_ID) VALUES (?, ?, ?)", -52, "EMP", -49);
		update("INSERT INTO AM_META_APPLICATION_TABLES (META_APPLICATION_ID, META_TABLE_ID) VALUES (?, ?)", -51, -52);
		update("INSERT INTO AM_META_COLUMNS (META_COLUMN_ID, META_COLUMN_NAME, META_TABLE_ID, PRIMARY_KEY_FLAG) VALUES (?, ?, ?, 'N'), (?, ?, ?, 'N')", -53, "SALARY", -52, -54, "NAME", -52);
		update("INSERT INTO XS_ENTITIES (ENTITY_ID, ENTITY_NAME, APPLICATION_ID) VALUES (?, ?, ?)", -55, "Old", -51);
		update("INSERT INTO XS_MASK_RULE_SETS (MASK_RULE_SET_ID, MASK_RULE_SET_NAME, ENTITY_ID) VALUES (?, ?, ?)", -56, "OldSet", -55);
		update("INSERT INTO XS_MASK_RULES (MASK_RULE_ID, MASK_RULE_NAME, MASK_RULE_SET_ID) VALUES (?, ?, ?)", -57, "OldRule", -56);
		update("INSERT INTO XS_MASK_CASCADES (MASK_CASCADE_ID, MASK_RULE_ID) VALUES (?, ?)", -58, -57);
		conn.commit();
		HSSFWorkbook book = new HSSFWorkbook();
		var sheet = book.createSheet();
		// Column A gives each row's kind. The entity name 'Employee' and rule set name 'MaskSet'
		// read back below come from the column B values after APPLICATION START.
		String[][] rows = { { "HEADER START" }, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, { "APPLICATION START" },
				{ "", "HR-Human Resources" }, { "", "Employee" }, { "", "employee data" }, { "", "EMP" }, { "", "MaskSet" }, { "", "" },
				{ "MASK RULE", "1", "R1", "", "EMP", "SALARY", "", "Sequential", "Sequential Integer", "9000", "7" },
				{ "CASCADE", "1", "EMP", "NAME", "" }, { "CASCADE", "2", "EMP", "SALARY", "EMP.ID = EMP.ID" },
				{ "MASK RULE", "2", "R2", "", "EMP", "NAME", "", "Substitute", "Last Names" }, { "APPLICATION END" }, { "END" } };
		for (int r = 0; r < rows.length; r++) {
			HSSFRow row = sheet.createRow(r);
			// Column B of MASK RULE and CASCADE rows is written as a numeric cell (1 becomes 1.0),
			// and every other cell as text.
			for (int c = 0; c < rows[r].length; c++)
				if (c == 1 && (rows[r][0].equals("MASK RULE") || rows[r][0].equals("CASCADE")))
					row.createCell(c).setCellValue(Double.parseDouble(rows[r][c]));
				else
					row.createCell(c).setCellValue(rows[r][c]);
		}
		Path file = dir.resolve("accelerator.xls");
		try (var out = Files.newOutputStream(file)) {
			book.write(out);
		}
		new SecureImportMetaData().loadMetaData(file.toFile(), -50);

		// Fetched again after the job, before querying.
		conn = DatabaseConnection.getAmHomeConn().getConnection();
		assertEquals(List.of(), strings("SELECT MASK_CASCADE_ID FROM XS_MASK_CASCADES WHERE MASK_RULE_ID = -57")); // the earlier rule's too

		Model.setUser(User.validateLogin(conn, "ADMIN", RepositoryServer.FIRST_PASSWORD)); // the Privacy tree after View > Refresh
		User.loadAccessibleObjects();
		// Version -50 and application -51 match the rows seeded above, so the tree reads what the
		// import stored.
		Application app = new Application(new ProductFamilyVersion(new ProductFamily(Model.createInstance(SecureProduct.getInstance()), -48, "PF", null, false),
				-50, "V1", null, 0, null), -51, "HR", null, 0, null, true, 0);
		app.loadSecureDependents();
		// Each level is loaded before its child list is read, and the first item of each list is
		// the one checked.
		SecureEntity entity = app.getSecureEntities().get(0);
		entity.loadDependents();
		SecureRuleSet set = entity.getRulesets().get(0);
		set.loadDependents();
		SecureRule rule = set.getRules().get(0);
		rule.loadDependents(); // as the rule's detail view does
		assertEquals("Employee MaskSet R1 EMP.SALARY Sequential Integer", entity.getName() + " " + set.getName() + " " + rule.getName() + " "
				+ rule.getSecureTable().getName() + "." + rule.getColumn().getName() + " " + rule.getMaskOption());
		// 9000 and 7 come from the R1 row's last two cells, and the option's third parameter was
		// given no value.
		assertEquals("[9000, 7, null]", rule.getMaskParamValues().toString()); // one value for each of the option's parameters
		var valueCascade = rule.getRuleValueConsistencies().get(0); // type 2: no join condition
		var exprCascade = rule.getRuleExprConsistencies().get(0); // type 3
		// The NAME cascade has an empty join condition and lands among value cascades; the SALARY
		// one, with 'EMP.ID = EMP.ID', lands among expression cascades.
		assertEquals("NAME SALARY EMP.ID = EMP.ID", valueCascade.getColumn().getName() + " " + exprCascade.getColumn().getName() + " " + exprCascade.getJoinCondition());
	}

	/** Rule set script generation on a saved rule set with two rules: compile and publish, then unpublish. */
	@Test
	void generatedRuleSetScriptIsStoredAndPublished() throws Exception {
		Model.setUser(User.validateLogin(conn, "ADMIN", RepositoryServer.FIRST_PASSWORD)); // as the studio's login does
		User.loadAccessibleObjects();
		ProductFamilyVersion pfv = new ProductFamilyVersion(new ProductFamily(Model.createInstance(SecureProduct.getInstance()), -61, "PF", null, false),
				-62, "V1", null, 0, null);
		Table emp = new Table(new Schema(pfv, -63, "HRS", null, null, null, 0), -64, "EMP", null, 0, 0);
		emp.loadDependents(); // as the rule wizard's table page does
		SecureEntity entity = new SecureEntity(new Application(pfv, -65, "HR", null, 0, null, true, 0), "Payroll", null);
		SecureRuleSet set = new SecureRuleSet(entity.getRuleSetsObject(), "PaySet", null, entity.getNextRuleSetID(), null);
		SecureTable table = new SecureTable(new SecureTablesObject(entity, entity.getIdAsInt(), "Tables", "Table List", 1), emp);
		String[] columns = { "SALARY", "BONUS" };
		for (int i = 0; i < columns.length; i++) { // Skew Numeric by 10 percent
			SecureRule rule = new SecureRule(set, "R" + i, null, i + 1);
			rule.setSecureTable(table);
			// Column ids -66 and -67, both of type NUMBER.
			rule.setColumn(new Column(emp, -66 - i, columns[i], null, i + 1, false, "NUMBER", 10, 2, 0, true, false));
			rule.setMaskType(4);
			// Option 10 is the option that the CSV import test expects for its SKEW NUMERIC rule;
			// it gets one parameter value, '10'.
			rule.setMaskOption(10);
			new SecureMaskParamValue(rule, 1).setValue("10");
		}
		// This single save on the entity is the only write before generation, so the rule set and
		// its rules must be stored through it.
		entity.save2Db();
		conn.commit();

		SecureScriptGenerator.generateSQL(set, "ORACLE", SecureScriptGenerator.COMPILE_PUBLISH_RULE_SET);
		conn = DatabaseConnection.getAmHomeConn().getConnection();
		String ids = " WHERE ENTITY_ID = " + entity.getIdAsInt() + " AND MASK_RULE_SET_ID = " + set.getIdAsInt();
		// Picks the stored script row with PLATFORM_ID 6 and IS_CONSISTENT_RUN 'N'; get(0) fails
		// if there is none.
		String script = strings("SELECT SCRIPT FROM XS_SCRIPT" + ids + " AND PLATFORM_ID = 6 AND IS_CONSISTENT_RUN = 'N'").get(0);
		// The whole script is the failure message, so a mismatch shows what was generated.
		assertTrue(script.startsWith("CREATE GLOBAL TEMPORARY TABLE") && script.contains("UPDATE EMP SET SALARY") && script.contains("UPDATE EMP SET BONUS"), script);
		assertEquals(List.of("Y"), strings("SELECT PUBLISHED_FLAG FROM XS_MASK_RULE_SETS" + ids));
		SecureScriptGenerator.generateSQL(set, "ORACLE", SecureScriptGenerator.UNPUBLISH_RULE_SET);
		conn = DatabaseConnection.getAmHomeConn().getConnection();
		// Unpublishing sets the same flag back to 'N'.
		assertEquals(List.of("N"), strings("SELECT PUBLISHED_FLAG FROM XS_MASK_RULE_SETS" + ids));
	}

	/**
	 * Reads the first column of every row as text, through the shared conn.
	 */
	private static List<String> strings(String sql) throws SQLException {
		List<String> values = new ArrayList<>();
		try (ResultSet rs = conn.createStatement().executeQuery(sql)) {
			while (rs.next())
				values.add(rs.getString(1));
		}
		return values;
	}

	/**
	 * Binds the values by position with setObject and runs the statement without committing;
	 * callers commit or roll back.
	 */
	private static void update(String sql, Object... values) throws SQLException {
		try (PreparedStatement ps = conn.prepareStatement(sql)) {
			for (int i = 0; i < values.length; i++)
				ps.setObject(i + 1, values[i]);
			ps.executeUpdate();
		}
	}

	/** Classes compiled into the same class path folder as the given class, loaded without initialising. */
	private static List<Class<?>> classesUnder(Class<?> anchor) throws Exception {
		// The code source location is the class path root folder. Only the dbobjects package
		// folder below it is walked, subfolders included, whatever anchor is passed.
		Path root = Path.of(anchor.getProtectionDomain().getCodeSource().getLocation().toURI());
		List<Class<?>> classes = new ArrayList<>();
		try (Stream<Path> files = Files.walk(root.resolve("com/vallaza/metastudio/dbobjects"))) {
			for (Path p : (Iterable<Path>) files::iterator) {
				String name = root.relativize(p).toString();
				// Names containing '$' are nested or anonymous classes and are skipped. The
				// relative path, minus '.class' and with '/' turned into '.', gives the class
				// name.
				if (name.endsWith(".class") && !name.contains("$"))
					classes.add(Class.forName(name.replace('/', '.').replace(".class", ""), false,
							anchor.getClassLoader()));
			}
		}
		return classes;
	}
}
