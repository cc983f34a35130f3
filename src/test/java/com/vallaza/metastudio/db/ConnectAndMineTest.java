/*
 * Covers two paths. A home profile is serialized and read back and must keep its password and
 * application user while leaving the schema null. MetaData's load methods must list schemas,
 * tables, columns, primary keys and foreign keys from a CUSTOM_JDBC H2 source. After closeDB, a
 * lookup with different params must reach the other database.
 */
package com.vallaza.metastudio.db;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Saved connection profiles and "Import Metadata from Database" from a CUSTOM_JDBC source. */
class ConnectAndMineTest {

	@Test
	void savedProfileWithoutSchemaReconnectsWithoutOne() throws Exception {
		ConnectionParams params = new ConnectionParams("Oracle 11g", "ORACLE", "11g", "4", "localhost", "1521",
				"REPO", "AMHOME", "amhome", null, "ADMIN", "admin", "repo");
		// The inner profile is serialized and handed to the outer constructor, so the assertions
		// check what survives a save and reload.
		ConnectionProfile saved = new ConnectionProfile(new ConnectionProfile("repo", params, ConnectionProfile.HOME_PROFILE).serialize());
		assertEquals("amhome", saved.getParams().getPassword());
		assertEquals("ADMIN", saved.getParams().getAppUserName());
		assertNull(saved.getSchema(), "a profile saved without schema must not connect to a schema named 'null'");
	}

	@Test
	void customJdbcSourceGivesSchemasTablesColumnsAndKeys() throws Exception {
		// DB_CLOSE_DELAY=-1 keeps the in-memory database alive after this connection closes, so
		// MetaData's own connection still finds the tables.
		String url = "jdbc:h2:mem:minesrc;DB_CLOSE_DELAY=-1";
		try (Connection c = DriverManager.getConnection(url, "sa", "sa"); Statement st = c.createStatement()) {
			st.execute("CREATE SCHEMA SHOPSRC");
			st.execute("CREATE TABLE SHOPSRC.CUSTOMERS(CUST_ID INT PRIMARY KEY, NAME VARCHAR(40) NOT NULL)");
			st.execute("CREATE TABLE SHOPSRC.ORDERS(ORDER_ID INT PRIMARY KEY, CUST_ID INT,"
					+ " CONSTRAINT ORD_CUST_FK FOREIGN KEY (CUST_ID) REFERENCES SHOPSRC.CUSTOMERS(CUST_ID))");
		}
		ConnectionParams params = new ConnectionParams("CUSTOM_JDBC", "CUSTOM_JDBC", "CUSTOM_JDBC", "4", url, "",
				"org.h2.Driver", "sa", "sa", false, false);
		try {
			assertTrue(MetaData.loadSchemas(params).contains("SHOPSRC"));
			assertEquals(List.of("CUSTOMERS", "ORDERS"), MetaData.loadTables(params, "SHOPSRC", false));
			List<HashMap<String, String>> columns = MetaData.loadColumns(params, "SHOPSRC", "CUSTOMERS");
			// Index 1 is the second column in table order: NAME, after CUST_ID.
			assertEquals("NAME", columns.get(1).get("COLUMN_NAME"));
			assertEquals(List.of("CUST_ID"), MetaData.loadPk(params, "SHOPSRC", "CUSTOMERS"));
			// Foreign keys are reported with CONSTRAINT_TYPE R; the first such row for ORDERS must
			// be ORD_CUST_FK, which points at CUSTOMERS.
			HashMap<String, String> fk = MetaData.loadConstraints(params, "SHOPSRC", "ORDERS").stream()
					.filter(row -> "R".equals(row.get("CONSTRAINT_TYPE"))).findFirst().orElseThrow();
			assertEquals("ORD_CUST_FK", fk.get("CONSTRAINT_NAME"));
			assertEquals("CUSTOMERS", fk.get("R_TABLE_NAME"));
		} finally {
			// Closed in finally, so the next lookup does not reuse this connection.
			MetaData.closeDB();
		}
		// closed after the mining, the next lookup (the home tables export's keys) reaches the database its params name
		String other = "jdbc:h2:mem:minehome;DB_CLOSE_DELAY=-1";
		try (Connection c = DriverManager.getConnection(other, "sa", "sa"); Statement st = c.createStatement()) {
			st.execute("CREATE TABLE AM_ROLES(ROLE_ID INT PRIMARY KEY)");
		}
		try {
			// PUBLIC is H2's default schema, where AM_ROLES was created since it has no schema
			// prefix.
			assertEquals(List.of("ROLE_ID"), MetaData.loadPk(new ConnectionParams("CUSTOM_JDBC", "CUSTOM_JDBC", "CUSTOM_JDBC", "4", other, "",
					"org.h2.Driver", "sa", "sa", false, false), "PUBLIC", "AM_ROLES"));
		} finally {
			MetaData.closeDB();
		}
	}
}
