/*
 * Runs the DDL generator that DDLGeneratorFactory returns on an in-memory H2 database built fresh
 * for each test, and checks the text it writes to the output file. The options travel in a string
 * map. Each generated object starts with a --* SKIP_FOUND#type#name marker line, and sequences end
 * with [EOS].
 */
package com.vallaza.ddlgenerator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.vallaza.metastudio.db.ConnectionParams;
import com.vallaza.metastudio.util.DDLGeneratorFactory;
import com.vallaza.stubs.oracle.RepositoryServer;

/** Generate DDL as the dialog runs it: factory, generator and DAO on the repository stand-in's dictionary. */
class DdlGeneratorTest {

	/**
	 * A new directory for each test; its name also names the in-memory database, so tests share no
	 * data.
	 */
	@TempDir
	Path dir;

	private Connection conn;
	private final ConnectionParams params = new ConnectionParams("Oracle 11g", "ORACLE", "11g", "4", "localhost", "1521",
			"REPO", "AMHOME", "amhome", null, "ADMIN", "admin", "test");

	@BeforeEach
	void repository() throws Exception {
		// DEFAULT_NULL_ORDERING=HIGH sorts nulls last in ascending order, and NON_KEYWORDS=VALUE
		// lets VALUE serve as a plain identifier.
		conn = DriverManager.getConnection("jdbc:h2:mem:" + dir.getFileName()
				+ ";MODE=Oracle;DEFAULT_NULL_ORDERING=HIGH;NON_KEYWORDS=VALUE", "AMHOME", "amhome");
		try (Statement st = conn.createStatement()) {
			st.execute("CREATE SCHEMA AMHOME");
			st.execute("SET SCHEMA AMHOME");
			st.execute("CREATE TABLE ORDERS(ORDER_ID NUMBER(10) NOT NULL, CUSTOMER VARCHAR2(40), AMOUNT NUMBER(12,2))");
			st.execute("CREATE UNIQUE INDEX ORDERS_UK ON ORDERS(CUSTOMER, ORDER_ID)");
			st.execute("CREATE INDEX ORDERS_N1 ON ORDERS(AMOUNT)");
			st.execute("CREATE TABLE ITEMS(ITEM_ID NUMBER(10))");
			// One sequence descends from -1 and one ascends by 2 from 1, giving both cases of the
			// START WITH rule checked below.
			st.execute("CREATE SEQUENCE ORDERS_S START WITH -1 INCREMENT BY -1 MINVALUE -999999999 MAXVALUE -1");
			st.execute("CREATE SEQUENCE ITEMS_S START WITH 1 INCREMENT BY 2 MINVALUE 1");
		}
		RepositoryServer.open(conn);
	}

	@AfterEach
	void close() throws Exception {
		conn.close();
	}

	/**
	 * Fills the option map the generator reads, with the name set for both TABLE and SEQUENCE.
	 * Each run rewrites create.ddl, which is then read back whole.
	 */
	private String generate(String dbType, String objectType, String option, String name) throws Exception {
		File out = dir.resolve("create.ddl").toFile();
		Map<String, String> map = new HashMap<String, String>();
		map.put("DB_TYPE", dbType);
		map.put("OBJECT_TYPE", objectType);
		map.put("OUTPUT_FILE", out.getPath());
		map.put("PACKAGE_SOURCE", "DATA_DICTIONARY");
		map.put("GENERATE_OPTION", option);
		map.put("TABLE", name);
		map.put("SEQUENCE", name);
		DDLGeneratorFactory.getDdlGenerator(params, conn, map).generateDdls();
		return Files.readString(out.toPath());
	}

	@Test
	void allObjectsGiveTablesIndexesAndSequences() throws Exception {
		String ddl = generate("ORACLE", "ALL", "ALL", null);
		assertTrue(ddl.contains("--* SKIP_FOUND#TABLE#ITEMS\nCREATE TABLE ITEMS("), ddl);
		assertTrue(ddl.contains("--* SKIP_FOUND#TABLE#ORDERS\nCREATE TABLE ORDERS(\nORDER_ID "), ddl);
		// The unique index lists its columns in index order, CUSTOMER before ORDER_ID, not in
		// table order.
		assertTrue(ddl.contains("--* SKIP_FOUND#INDEX#ORDERS_UK\nCREATE UNIQUE INDEX ORDERS_UK ON ORDERS (CUSTOMER,ORDER_ID)\n"
				+ "TABLESPACE &index_tablespace_name"), ddl);
		assertTrue(ddl.contains("CREATE INDEX ORDERS_N1 ON ORDERS (AMOUNT)\n"), ddl);
		// a descending sequence starts at -1, an ascending one at its minimum
		assertTrue(ddl.contains("CREATE SEQUENCE ORDERS_S START WITH -1 INCREMENT BY -1\n[EOS]"), ddl);
		assertTrue(ddl.contains("CREATE SEQUENCE ITEMS_S START WITH 1 INCREMENT BY 2\n[EOS]"), ddl);
	}

	@Test
	void oneNamedObjectOnly() throws Exception {
		String tables = generate("ORACLE", "TABLES", "ONE", "ITEMS");
		assertTrue(tables.startsWith("--* SKIP_FOUND#TABLE#ITEMS\nCREATE TABLE ITEMS("), tables);
		assertFalse(tables.contains("ORDERS"), tables);
		String sequences = generate("ORACLE", "SEQUENCES", "ONE", "ORDERS_S");
		// With ONE, only the named object is written: exactly one marker, the statement, [EOS] and
		// a blank line.
		assertEquals("--* SKIP_FOUND#SEQUENCE#ORDERS_S\nCREATE SEQUENCE ORDERS_S START WITH -1 INCREMENT BY -1\n[EOS]\n\n", sequences);
	}

	@Test
	void databaseTypeChoosesItsDao() throws Exception {
		// the dialog's SQLSERVER finds the SQL Server DAO, which writes no packages
		assertEquals("", generate("SQLSERVER", "PACKAGES", "ALL", null));
		// An unsupported type fails, and the message names it.
		Exception e = assertThrows(Exception.class, () -> generate("SYBASE", "ALL", "ALL", null));
		assertTrue(e.getMessage().contains("SYBASE"), e.getMessage());
	}
}
