/*
 * Tests AMConnection on named in-memory H2 databases, with a second plain JDBC connection checking
 * what was committed; DB_CLOSE_DELAY=-1 keeps each database alive between connections. The cases
 * are one held connection, a pooled one, a pool whose database takes no new session, and a URL
 * that no driver accepts.
 */
package com.vallaza.amplatform.amconnection;

import static org.junit.jupiter.api.Assertions.*;

import com.vallaza.amplatform.dbparmbeans.DBParamsBean;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.junit.jupiter.api.Test;

class AMConnectionTest {
	private static final String URL = "jdbc:h2:mem:platconn;DB_CLOSE_DELAY=-1";

	/**
	 * Every test builds the same bean and only the URL changes, so each test can work on its own
	 * database.
	 */
	static DBParamsBean bean(String url) {
		return new DBParamsBean.DBParamBuilder().dbType("CUSTOM_JDBC").dBRelease("CUSTOM_JDBC").dbDriverType("4")
				.user("sa").password("").connectionURL(url).driverName("org.h2.Driver").dbName("plat").build();
	}

	@Test
	void connectsFromBeanHoldsOneConnectionAndCommits() throws Exception {
		// Repeated getConnection calls must return the same object, and autocommit must be off, so
		// the commit and rollback below decide what the checking connection counts.
		AMConnection am = new AMConnection(bean(URL), AMConnection.ConnectionType.singleConnection);
		Connection c = am.getConnection();
		assertSame(c, am.getConnection());
		assertFalse(c.getAutoCommit());
		c.createStatement().execute("CREATE TABLE T_COMMIT (ID INT)");
		am.getConnection().createStatement().execute("INSERT INTO T_COMMIT VALUES (1)");
		am.commit();
		am.getConnection().createStatement().execute("INSERT INTO T_COMMIT VALUES (2)");
		// Row 1 was committed and row 2 rolled back, so the independent count must be 1.
		am.rollback();
		try (Connection other = DriverManager.getConnection(URL, "sa", "");
				ResultSet rs = other.createStatement().executeQuery("SELECT COUNT(*) FROM T_COMMIT")) {
			rs.next();
			assertEquals(1, rs.getInt(1));
		}
		am.closeConnection();
		assertFalse(am.getConnection().isClosed(), "a closed connection is reopened from the bean");
		am.closeConnection();
	}

	@Test
	void pooledConnectionFromBeanCommits() throws Exception {
		// H2 runs INIT for each connection it opens; IF NOT EXISTS keeps the later checking
		// connection from failing.
		AMConnection am = new AMConnection(bean(URL + ";INIT=CREATE TABLE IF NOT EXISTS T_POOL (ID INT)"));
		am.getConnection().createStatement().execute("INSERT INTO T_POOL VALUES (7)");
		am.commit();
		am.closeConnection();
		try (Connection other = DriverManager.getConnection(URL, "sa", "");
				ResultSet rs = other.createStatement().executeQuery("SELECT COUNT(*) FROM T_POOL")) {
			rs.next();
			assertEquals(1, rs.getInt(1));
		}
	}

	@Test
	void poolThatFailsToGiveAConnectionIsShutDownAsItIsDropped() throws Exception {
		String url = "jdbc:h2:mem:platdrop;DB_CLOSE_DELAY=-1";
		Connection held = new AMConnection(bean(url)).getConnection();
		held.createStatement().execute("SET EXCLUSIVE 1"); // the database takes no new connection for now
		// While the database refuses new sessions, the second AMConnection must fail in its
		// constructor.
		assertThrows(AMConnectionException.class, () -> new AMConnection(bean(url)));
		try (Connection other = DriverManager.getConnection(url, "sa", "");
				ResultSet rs = other.createStatement().executeQuery("SELECT COUNT(*) FROM INFORMATION_SCHEMA.SESSIONS")) {
			rs.next();
			assertEquals(1, rs.getInt(1), "the dropped pool's connection is closed, not left open");
		}
	}

	@Test
	void failedConnectionThrows() {
		assertThrows(AMConnectionException.class, () -> new AMConnection(bean("jdbc:nosuchdb:x"),
				AMConnection.ConnectionType.singleConnection));
	}
}
