/*
 * Checks, on a three-table H2 catalogue, how AssnTree follows referential constraints: from LINES
 * the parent walk climbs to ORDERS and then CUSTOMERS, and from ORDERS the child walk finds LINES,
 * named with its schema.
 */
package com.vallaza.thinkmap.model;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.jupiter.api.Test;

/** The association tree's walks over the referential constraints: LINES -> ORDERS -> CUSTOMERS. */
class AssnTreeTest {

	@Test
	void parentHierarchyWalksUpTheReferencedTables() throws Exception {
		// The named in-memory database lasts only while this connection is open, so its tables
		// vanish when the try block closes it.
		try (Connection conn = DriverManager.getConnection("jdbc:h2:mem:assntree")) {
			try (Statement st = conn.createStatement()) {
				st.execute("CREATE TABLE AM_META_SCHEMAS (META_SCHEMA_ID INT, META_SCHEMA_NAME VARCHAR(30))");
				st.execute("CREATE TABLE AM_META_TABLES (META_TABLE_ID INT, META_TABLE_NAME VARCHAR(30), META_SCHEMA_ID INT, PRODUCT_FAMILY_VERSION_ID INT, DATA_LEVEL_CODE VARCHAR(1))");
				st.execute("CREATE TABLE AM_META_CONSTRAINTS (META_CONSTRAINT_ID INT, META_CONSTRAINT_NAME VARCHAR(30), META_TABLE_NAME VARCHAR(30), R_TABLE_NAME VARCHAR(30),"
						+ " STATUS VARCHAR(8), PRODUCT_FAMILY_VERSION_ID INT, CONCAT_CONS_COLS VARCHAR(30), R_CONCAT_CONS_COLS VARCHAR(30))");
				st.execute("INSERT INTO AM_META_SCHEMAS VALUES (1, 'SHOP')");
				st.execute("INSERT INTO AM_META_TABLES VALUES (11, 'CUSTOMERS', 1, 2, 'T'), (12, 'ORDERS', 1, 2, 'T'), (13, 'LINES', 1, 2, 'T')");
				// PK_ORDERS has no R_TABLE_NAME, so only the two foreign keys form links; every
				// row carries version 2, the value passed first below.
				st.execute("INSERT INTO AM_META_CONSTRAINTS VALUES (21, 'PK_ORDERS', 'ORDERS', NULL, 'ENABLED', 2, 'ORDER_ID#1', NULL),"
						+ " (22, 'FK_ORDERS_CUSTOMERS', 'ORDERS', 'CUSTOMERS', 'ENABLED', 2, 'CUSTOMER_ID#1', 'CUSTOMER_ID#1'),"
						+ " (23, 'FK_LINES_ORDERS', 'LINES', 'ORDERS', 'ENABLED', 2, 'ORDER_ID#1', 'ORDER_ID#1')");
			}
			// 13 is LINES: FK_LINES_ORDERS leads to ORDERS, then FK_ORDERS_CUSTOMERS to CUSTOMERS;
			// the start table itself is not listed.
			assertEquals("[ORDERS, CUSTOMERS]", new AssnTree(conn).getParentHierarchy(2, 13, 0, 0).toString());
			// 12 is ORDERS, referenced only by FK_LINES_ORDERS, so one child whose schema SHOP
			// comes through META_SCHEMA_ID 1.
			assertEquals("[LINES (SHOP)]", new AssnTree(conn).getChildHierarchy(2, 12, 0, 0).toString());
		}
	}
}
