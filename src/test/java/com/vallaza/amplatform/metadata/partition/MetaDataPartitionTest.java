/*
 * Checks MetaDataPartition merging the rows of product tables (XP_ prefix) into platform tables
 * (AM_ prefix) over a given connection. AM_ITEMS starts with key 1 as old, and XP_ITEMS holds key
 * 1 as new plus key 2.
 */
package com.vallaza.amplatform.metadata.partition;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Vector;

import org.junit.jupiter.api.Test;

class MetaDataPartitionTest {

	@Test
	void mergesProductRowsIntoPlatformTables() throws Exception {
		try (Connection c = DriverManager.getConnection("jdbc:h2:mem:platmerge", "sa", "")) {
			Statement st = c.createStatement();
			st.execute("CREATE TABLE AM_ITEMS (ID INT PRIMARY KEY, NAME VARCHAR(20))");
			st.execute("CREATE TABLE XP_ITEMS (ID INT PRIMARY KEY, NAME VARCHAR(20), EXTRA INT)");
			st.execute("INSERT INTO AM_ITEMS VALUES (1, 'old')");
			st.execute("INSERT INTO XP_ITEMS VALUES (1, 'new', 0), (2, 'two', 0)");
			MetaDataPartition mdp = new MetaDataPartition();
			mdp.PrepareConnection(c);
			// With false, key 1 keeps old and only key 2 is added.
			assertTrue(mdp.ProcessTable("ITEMS", "AM_", "XP_", false));
			assertEquals("old,two", names(st));
			// With true, the product row overwrites key 1, and the vector holds one entry for the
			// one table merged.
			Vector merged = mdp.moveProductTablesToPlatform("AM_", "XP_", true);
			assertEquals(1, merged.size());
			assertEquals("new,two", names(st));
			// A table name with no tables behind it gives false.
			assertFalse(mdp.ProcessTable("NOTHING", "AM_", "XP_", true));
		}
	}

	private static String names(Statement st) throws Exception {
		StringBuilder sb = new StringBuilder();
		try (ResultSet rs = st.executeQuery("SELECT NAME FROM AM_ITEMS ORDER BY ID")) {
			while (rs.next())
				sb.append(sb.length() > 0 ? "," : "").append(rs.getString(1));
		}
		return sb.toString();
	}
}
