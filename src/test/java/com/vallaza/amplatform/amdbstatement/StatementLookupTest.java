/*
 * Checks how SQL text is looked up by label. In the database repository a label is a row of
 * AM_STATEMENTS tied to a platform in AM_PLATFORMS, and its text is its AM_STATEMENT_TEXT pieces
 * joined in TEXT_SEQUENCE order. The XML repository instead reads labelled stat elements from a
 * file whose path is set on the factory.
 */
package com.vallaza.amplatform.amdbstatement;

import static org.junit.jupiter.api.Assertions.*;

import com.vallaza.amplatform.amconnection.AMConnection;
import com.vallaza.amplatform.dbparmbeans.DBParamsBean;
import com.vallaza.amplatform.dbutil.AMDbUtil;

import java.io.File;
import java.nio.file.Files;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class StatementLookupTest {

	@Test
	void labelledStatementIsLookedUpBoundAndRun() throws Exception {
		DBParamsBean bean = new DBParamsBean.DBParamBuilder().dbType("CUSTOM_JDBC").dBRelease("CUSTOM_JDBC")
				.dbDriverType("4").user("sa").password("").connectionURL("jdbc:h2:mem:platstmt;DB_CLOSE_DELAY=-1")
				.driverName("org.h2.Driver").dbName("plat").build();
		AMConnection am = new AMConnection(bean, AMConnection.ConnectionType.singleConnection);
		Statement st = am.getConnection().createStatement();
		st.execute("CREATE TABLE AM_PLATFORMS (PLATFORM_ID INT, PLATFORM_NAME VARCHAR(40), VERSION VARCHAR(20))");
		st.execute("CREATE TABLE AM_STATEMENTS (STATEMENT_ID INT, STATEMENT_LABEL VARCHAR(80), PLATFORM_ID INT)");
		st.execute("CREATE TABLE AM_STATEMENT_TEXT (STATEMENT_ID INT, TEXT VARCHAR(400), TEXT_SEQUENCE INT)");
		st.execute("CREATE TABLE KEYS_T (TAB_ID INT, COL_ID INT)");
		st.execute("INSERT INTO AM_PLATFORMS VALUES (1, 'ANY', NULL), (2, 'ORACLE', NULL)");
		// The connection's type, CUSTOM_JDBC, has no platform row yet, so between the ANY text and
		// the platform-2 text the ANY one is expected.
		st.execute("INSERT INTO AM_STATEMENTS VALUES (10, 'SUB#TEST#SELECT', 1), (11, 'SUB#TEST#SELECT', 2)");
		st.execute("INSERT INTO AM_STATEMENT_TEXT VALUES (10, 'SELECT COUNT(*) FROM KEYS_T ', 1),"
				+ " (10, 'WHERE TAB_ID = ? AND COL_ID = ?', 2), (11, 'SELECT 99 FROM DUAL', 1)");
		st.execute("INSERT INTO KEYS_T VALUES (5, 7), (5, 8)");

		// 5 and 7 fill the two markers; KEYS_T holds (5,7) and (5,8), so the count is 1.
		ResultSet rs = new AMDbUtil(am).getResultSet("SUB#TEST#SELECT", new ArrayList<Object>(Arrays.asList(5L, 7L)));
		assertTrue(rs.next());
		assertEquals(1, rs.getInt(1), "the ANY text in sequence order with both parameters bound");

		AMDbUtil util = new AMDbUtil(am);
		// An unknown label must throw rather than give an empty result.
		assertThrows(AMDBException.class, () -> util.getResultSet("NO#SUCH#LABEL", new ArrayList<Object>()));

		// a platform-specific and a generic statement, both without version: the specific one wins
		st.execute("INSERT INTO AM_PLATFORMS VALUES (3, 'CUSTOM_JDBC', NULL)");
		st.execute("INSERT INTO AM_STATEMENTS VALUES (20, 'SUB#BOTH', 1), (21, 'SUB#BOTH', 3), (22, 'SUB#BOTH3', 1), (23, 'SUB#BOTH3', 3)");
		st.execute("INSERT INTO AM_STATEMENT_TEXT VALUES (20, 'ANY', 1), (21, 'SPECIFIC', 1), (22, 'ANY', 1), (23, 'SPECIFIC', 1)");
		AMDBStatementRepositoryI repo = AMDBStatementRepositoryFactory.getStatementRepository();
		AMDBStatementBean sb = new AMDBStatementBean(am);
		assertEquals("SPECIFIC", repo.getStatementText("SUB#BOTH", sb));
		// The overload that takes the bean twice must choose the specific text in the same way.
		assertEquals("SPECIFIC", repo.getStatementText("SUB#BOTH3", sb, sb));
		am.closeConnection();
	}

	@Test
	void xmlRepositoryFindsQuotedLabel() throws Exception {
		File f = File.createTempFile("stmts", ".xml");
		f.deleteOnExit();
		// A quote inside a label must not break the lookup, and CDATA keeps the < in the text as
		// written.
		Files.write(f.toPath(), ("<sql><stat label=\"A\"><![CDATA[SELECT 1]]></stat>"
				+ "<stat label=\"it's\"><![CDATA[SELECT 'x' < 2]]></stat></sql>").getBytes("UTF-8"));
		AMDBStatementRepositoryFactory.setXMLFilePath(f.getPath());
		try {
			AMDBStatementRepositoryI repo = AMDBStatementRepositoryFactory.getStatementRepository();
			assertEquals("SELECT 'x' < 2", repo.getStatementText("it's", null));
			// The repository already obtained follows the path set afterwards: with an empty path,
			// even label A, which is in the file, fails.
			AMDBStatementRepositoryFactory.setXMLFilePath("");
			assertThrows(AMDBException.class, () -> repo.getStatementText("A", null));
		} finally {
			// The path is static, so resetting it in finally keeps it out of other tests that get
			// a repository from the factory.
			AMDBStatementRepositoryFactory.setXMLFilePath(null);
		}
	}
}
