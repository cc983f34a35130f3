/*
 * Export-then-import round trips of the metadata mover, run on in-memory H2 repositories that are
 * built from the schema script on the classpath plus one seeded fixture. Each test exports with
 * MetaDataMover or AMHomeTableExtractor, changes or deletes rows, loads the written file with
 * MassLoader or AMMetaDataLoader, and compares row snapshots taken by rows() before and after. The
 * static databases counter gives each repository its own database name, and @TempDir gives each
 * test its own directory for the files. Two tests only check that a bad file is refused, and one
 * checks which rows XAEntityRemover leaves behind.
 */
package com.vallaza.metadata;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vallaza.amplatform.amconnection.AMConnection;
import com.vallaza.amplatform.logging.AMLogManager;
import com.vallaza.amplatform.logging.AMLogging;
import com.vallaza.metadata.exp.AMHomeTableExtractor;
import com.vallaza.metadata.exp.ExportSQLLib;
import com.vallaza.metadata.imp.AMMetaDataLoader;
import com.vallaza.metadata.imp.MassLoader;
import com.vallaza.metadata.imp.arc.XAEntityRemover;
import com.vallaza.metastudio.RepositoryFixture;
import com.vallaza.metastudio.gui.actions.ExportHomeTables;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Export → import round trips of the metadata mover on repositories made from the shipped
 * schema, and the loader and remover rules they rest on.
 */
class MetaDataRoundTripTest
{
	/**
	 * One logger, passed to every export, load and remove call.
	 */
	private static final AMLogging LOG = AMLogManager.createLogger("MetaDataRoundTripTest");
	/**
	 * Each call to newRepository, and the target repository in one test, takes the next number, so
	 * the first database is roundtrip0, the next roundtrip1, and so on, and no test sees another
	 * test's rows.
	 */
	private static int databases = 0;

	/**
	 * JUnit creates a fresh directory for each test; all exported and hand-written XML files go
	 * there.
	 */
	@TempDir
	Path dir;

	/**
	 * Returns an open connection to a new repository with one fixture graph: family, version and
	 * application -1, schema SALES, tables ORDERS (-1) and ORDER_LINES (-2), and archive entity -5
	 * 'ORDERS_001' with a row in each XA child table it owns, plus a LOV, an SQL statement and an
	 * annotation linked to it.
	 */
	static Connection newRepository() throws Exception
	{
		// MODE=Oracle accepts Oracle syntax such as DUAL. DEFAULT_NULL_ORDERING=HIGH sorts NULLs
		// last, as Oracle does. NON_KEYWORDS=VALUE lets VALUE be used as an identifier.
		Connection conn = DriverManager.getConnection("jdbc:h2:mem:roundtrip" + (databases++) + ";MODE=Oracle;DEFAULT_NULL_ORDERING=HIGH;NON_KEYWORDS=VALUE");
		try (Statement st = conn.createStatement())
		{
			// Creates every repository table from the schema script; the inserts below depend on
			// it.
			st.execute("RUNSCRIPT FROM 'classpath:/schema/repository.sql'");
			// Some values test escaping in the export: SEEDED_ROWS_RULE holds &, < and quotes,
			// ENTITY_DESC holds a real newline from the Java \n, and the doubled quotes in
			// CONDITION_STMT store A.STATUS <> 'OPEN'. XA_ENTITY_TABLES row -2 has a NULL
			// INSERT_ARCHIVE_STMT.
			for (String sql : new String[] {
					"INSERT INTO AM_PRODUCT_FAMILY (PRODUCT_FAMILY_ID, PRODUCT_FAMILY_NAME) VALUES (-1, 'Demo')",
					"INSERT INTO AM_PRODUCT_FAMILY_VERSIONS (PRODUCT_FAMILY_VERSION_ID, PRODUCT_FAMILY_VERSION_NAME, PRODUCT_FAMILY_ID) VALUES (-1, '1.0', -1)",
					"INSERT INTO AM_META_APPLICATIONS (META_APPLICATION_ID, PRODUCT_FAMILY_VERSION_ID, META_APPLICATION_NAME) VALUES (-1, -1, 'Orders')",
					"INSERT INTO AM_META_SCHEMAS (META_SCHEMA_ID, META_SCHEMA_NAME, PRODUCT_FAMILY_VERSION_ID) VALUES (-1, 'SALES', -1)",
					"INSERT INTO AM_META_TABLES (META_TABLE_ID, META_SCHEMA_ID, META_TABLE_NAME, PRODUCT_FAMILY_VERSION_ID, SEEDED_ROWS_RULE) VALUES (-1, -1, 'ORDERS', -1, 'A & B <\"x\">'), (-2, -1, 'ORDER_LINES', -1, NULL)",
					"INSERT INTO AM_META_APPLICATION_TABLES (META_APPLICATION_ID, PRODUCT_FAMILY_VERSION_ID, META_TABLE_ID) VALUES (-1, -1, -1), (-1, -1, -2)",
					"INSERT INTO AM_META_COLUMNS (META_COLUMN_ID, META_COLUMN_NAME, META_TABLE_ID, PRODUCT_FAMILY_VERSION_ID) VALUES (-1, 'ORDER_ID', -1, -1), (-2, 'ORDER_ID', -2, -1)",
					"INSERT INTO AM_META_SQL_STATEMENTS (META_SQL_STATEMENT_ID, PRODUCT_FAMILY_VERSION_ID, SQL_LABEL, SQL_STATEMENT) VALUES (-1, -1, 'REPORT', 'SELECT 1 FROM DUAL')",
					"INSERT INTO AM_LOVS (LOV_ID, BASE_LOV_ID, LOV_NAME, PRODUCT_FAMILY_VERSION_ID) VALUES (-1, -1, 'STATUS', -1)",
					"INSERT INTO AM_LOV_TABLES (LOV_TABLE_ID, LOV_ID, META_TABLE_ID) VALUES (-1, -1, -1)",
					"INSERT INTO AM_LOV_COLUMNS (LOV_COLUMN_ID, LOV_ID, COLUMN_NAME) VALUES (-1, -1, 'STATUS')",
					"INSERT INTO XA_ENTITIES (ENTITY_ID, ENTITY_NAME, ENTITY_DESC, META_APPLICATION_ID, ENTITY_TYPE, CREATION_DATE) VALUES (-5, 'ORDERS_001', 'line one\nline two', -1, 'B', DATE '2026-01-05')",
					"INSERT INTO XA_INTERIMS (INTERIM_ID, ENTITY_ID, INTERIM_NAME, SOURCE_FROM_CLAUSE, SOURCE_WHERE_CLAUSE) VALUES (-1, -5, 'XA_ORD_INT', 'SALES.\"ORDERS\" A', '1=1')",
					"INSERT INTO XA_INTERIM_COLUMNS (INTERIM_COLUMN_ID, INTERIM_COLUMN_NAME, INTERIM_ID, CONDITION_STMT) VALUES (-1, 'OPEN_FLAG', -1, 'A.STATUS <> ''OPEN''')",
					"INSERT INTO XA_INTERIM_DEFAULT_COLUMNS (DEFAULT_COLUMN_ID, INTERIM_ID, COLUMN_NAME, SOURCE_SELECT_VALUE, ENTITY_ID) VALUES (-1, -1, 'ORDER_ID', 'A.\"ORDER_ID\"', -5)",
					"INSERT INTO XA_INTERIM_INDEXES (INTERIM_INDEX_ID, INTERIM_ID, CREATE_INDEX_STMT) VALUES (-1, -1, 'CREATE INDEX I1 ON XA_ORD_INT(ORDER_ID)')",
					"INSERT INTO XA_SQL_XREF_MAPPINGS (SQL_XREF_MAPPING_ID, META_SQL_STATEMENT_ID, INTERIM_ID) VALUES (-1, -1, -1)",
					"INSERT INTO XA_SQL_PARAM_MAPPING (SQL_PARAM_MAPPING_ID, SQL_XREF_MAPPING_ID, INTERIM_ID, COLUMN_NAME) VALUES (-1, -1, -1, 'ORDER_ID')",
					"INSERT INTO XA_ENTITY_TABLES (ENTITY_TABLE_ID, ENTITY_ID, META_TABLE_ID, INSERT_ARCHIVE_STMT, DRIVING_INTERIM_ID) VALUES (-1, -5, -1, '(A.\"ORDER_ID\") IN (SELECT X.\"ORDER_ID\" FROM XA_ORD_INT X)', -1), (-2, -5, -2, NULL, -1)",
					"INSERT INTO XA_ENTITY_PARAMS (ENTITY_PARAM_ID, ENTITY_ID, PARAM_NAME, LOV_ID) VALUES (-1, -5, 'P_STATUS', -1)",
					"INSERT INTO XA_SECURITY_PARAMETER_XREF (XREF_ID, ENTITY_PARAM_ID, SECURITY_ELEMENT_TYPE_ID) VALUES (-1, -1, 703)",
					"INSERT INTO XA_ENTITY_STEPS (ENTITY_STEP_ID, ENTITY_ID, STEP_ID, INTERIM_ID, STEP_ORDER) VALUES (-1, -5, 10, -1, 1)",
					"INSERT INTO XA_ENTITY_STEP_API_PARAMS (ENTITY_STEP_API_ID, ENTITY_STEP_ID, PARAM_NAME) VALUES (-1, -1, 'P1')",
					"INSERT INTO XA_ENTITY_TABLE_EXT_COLS (EXT_COL_ID, ENTITY_ID, META_TABLE_ID, COLUMN_NAME) VALUES (-1, -5, -1, 'TOTAL')",
					"INSERT INTO XA_ENTITY_TABLE_EXT_COL_PAR (EXT_COL_PAR_ID, EXT_COL_ID, PARAM_NAME) VALUES (-1, -1, 'ID')",
					"INSERT INTO XA_ENTITY_DRIVING_TABLES_EXT (DRIVING_TABLE_EXT_ID, ENTITY_ID, EXT_META_TABLE_ID) VALUES (-1, -5, -2)",
					"INSERT INTO XA_ENTITY_REF_TABLES (ENTITY_REF_ID, ENTITY_ID, META_TABLE_ID, WHERE_CLAUSE) VALUES (-1, -5, -2, '1=1')",
					"INSERT INTO XA_ENTITY_CONSTRAINTS (ENTITY_CONS_ID, ENTITY_ID, META_CONSTRAINT_ID) VALUES (-1, -5, -1)",
					"INSERT INTO AM_ANNOTATIONS (ANNOTATION_ID, ANNOTATION, PARENT_ID, PARENT_TABLE_NAME) VALUES (-1, 'note', -5, 'XA_ENTITIES')" })
			{
				// Runs under auto-commit, so the fixture is committed before the tests change
				// anything.
				st.execute(sql);
			}
		}
		// Auto-commit is turned off only after seeding, so the loads in the tests run in an open
		// transaction that the test commits itself where it needs to.
		conn.setAutoCommit(false);
		return conn;
	}

	/**
	 * Snapshot of the listed tables, one string per row in the form TABLE|col1|col2..., in
	 * argument order. A SQL NULL comes back from getString as null and is appended as the text
	 * "null", so NULL columns stay visible when two snapshots are compared.
	 */
	static List<String> rows(Connection conn, String... tables) throws Exception
	{
		List<String> rows = new ArrayList<String>();
		try (Statement st = conn.createStatement())
		{
			for (String table : tables)
			{
				// Sorting by the first two columns makes the order independent of insert order;
				// for example, ids -2 and -1 always come out as -2 first.
				ResultSet rs = st.executeQuery("SELECT * FROM " + table + " ORDER BY 1, 2");
				while (rs.next())
				{
					StringBuilder row = new StringBuilder(table);
					for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
						row.append('|').append(rs.getString(i));
					rows.add(row.toString());
				}
			}
		}
		return rows;
	}

	/**
	 * The tables an archive entity's export covers: the entity and its XA child tables, plus the
	 * LOV, SQL statement and annotation tables it reaches.
	 */
	private static final String[] ENTITY_TABLES = { "XA_ENTITIES", "XA_INTERIMS", "XA_INTERIM_COLUMNS", "XA_INTERIM_DEFAULT_COLUMNS",
			"XA_INTERIM_INDEXES", "XA_SQL_XREF_MAPPINGS", "XA_SQL_PARAM_MAPPING", "XA_ENTITY_TABLES", "XA_ENTITY_PARAMS",
			"XA_SECURITY_PARAMETER_XREF", "XA_ENTITY_STEPS", "XA_ENTITY_STEP_API_PARAMS", "XA_ENTITY_TABLE_EXT_COLS",
			"XA_ENTITY_TABLE_EXT_COL_PAR", "XA_ENTITY_DRIVING_TABLES_EXT", "XA_ENTITY_REF_TABLES", "XA_ENTITY_CONSTRAINTS",
			"AM_LOVS", "AM_LOV_TABLES", "AM_LOV_COLUMNS", "AM_META_SQL_STATEMENTS", "AM_ANNOTATIONS" };

	/**
	 * Version-level data model tables that exportMetaData carries; the LOV and SQL statement
	 * tables are in both lists.
	 */
	private static final String[] SHARED_TABLES = { "AM_PRODUCT_FAMILY", "AM_PRODUCT_FAMILY_VERSIONS", "AM_META_APPLICATIONS",
			"AM_META_APPLICATION_TABLES", "AM_META_SCHEMAS", "AM_META_TABLES", "AM_META_COLUMNS", "AM_META_SQL_STATEMENTS",
			"AM_LOVS", "AM_LOV_TABLES", "AM_LOV_COLUMNS" };

	/** An archive entity with its File Archive file comes back as it was exported. */
	@Test
	void archiveEntityWithFileArchiveComesBack() throws Exception
	{
		Connection conn = newRepository();
		AMConnection amConn = new AMConnection(conn);
		List<String> before = rows(conn, ENTITY_TABLES);
		File main = dir.resolve("Demo_1.0_Orders_ORDERS_001.xml").toFile();
		File fileArchive = dir.resolve("Demo_1.0_Orders_ORDERS_001_FileArchive.xml").toFile();
		// true together with the second path asks for the separate File Archive file, which is
		// loaded second below.
		assertTrue(MetaDataMover.exportEntities(-1, Arrays.asList(-5L), main.getPath(), MetaDataMover.ORIGIN_CUSTOM,
				MetaDataMover.COMP_ARCHIVE, LOG, amConn, true, fileArchive.getPath()));
		// Three kinds of drift: a changed value, deleted child rows, and an extra step -9 that was
		// not exported. Because the snapshot taken before has no -9 row, the load has to remove
		// that step, not only re-insert the missing rows.
		try (Statement st = conn.createStatement())
		{
			st.execute("UPDATE XA_ENTITIES SET ENTITY_DESC = 'changed'");
			st.execute("DELETE FROM XA_INTERIM_COLUMNS");
			st.execute("DELETE FROM XA_ENTITY_REF_TABLES");
			st.execute("INSERT INTO XA_ENTITY_STEPS (ENTITY_STEP_ID, ENTITY_ID, STEP_ID) VALUES (-9, -5, 20)");
		}
		assertTrue(MassLoader.loadFiles(main, conn, LOG));
		assertTrue(MassLoader.loadFiles(fileArchive, conn, LOG));
		// Commits the open transaction before the final snapshot.
		conn.commit();
		assertEquals(before, rows(conn, ENTITY_TABLES));
	}

	/** A record after a nested list goes to its own list's table again (two entities, File Archive file). */
	@Test
	void secondEntityOfFileArchiveComesBack() throws Exception
	{
		Connection conn = newRepository();
		// A second entity -6 with its own ref-table row, so the File Archive file holds two
		// entities one after the other.
		conn.createStatement().execute("INSERT INTO XA_ENTITIES (ENTITY_ID, ENTITY_NAME, META_APPLICATION_ID, ENTITY_TYPE) VALUES (-6, 'ORDERS_002', -1, 'B')");
		conn.createStatement().execute("INSERT INTO XA_ENTITY_REF_TABLES (ENTITY_REF_ID, ENTITY_ID, META_TABLE_ID, WHERE_CLAUSE) VALUES (-2, -6, -2, '2=2')");
		List<String> before = rows(conn, "XA_ENTITIES", "XA_ENTITY_REF_TABLES");
		File fileArchive = dir.resolve("two_FileArchive.xml").toFile();
		assertTrue(MetaDataMover.exportEntities(-1, Arrays.asList(-5L, -6L), dir.resolve("two.xml").toString(), MetaDataMover.ORIGIN_CUSTOM,
				MetaDataMover.COMP_ARCHIVE, LOG, new AMConnection(conn), true, fileArchive.getPath()));
		// Deletes the ref rows of both entities, -1 for -5 and -2 for -6; loading the File Archive
		// file alone has to restore each row into XA_ENTITY_REF_TABLES.
		conn.createStatement().execute("DELETE FROM XA_ENTITY_REF_TABLES");
		assertTrue(MassLoader.loadFiles(fileArchive, conn, LOG));
		assertEquals(before, rows(conn, "XA_ENTITIES", "XA_ENTITY_REF_TABLES"));
	}

	/** A Segmentation entity's export comes back through the Database Archive view's import. */
	@Test
	void partitionEntityComesBack() throws Exception
	{
		Connection conn = newRepository();
		// A Segmentation entity -7 on the XP tables, driven by table ORDERS (-1), with one table
		// row aliased ORD.
		conn.createStatement().execute("INSERT INTO XP_ENTITIES (ENTITY_ID, ENTITY_NAME, ENTITY_DESC, META_APPLICATION_ID, DRIVING_META_TABLE_ID) VALUES (-7, 'ORDERS_SEG', 'by order', -1, -1)");
		conn.createStatement().execute("INSERT INTO XP_ENTITY_TABLES (ENTITY_TABLE_ID, ENTITY_ID, META_TABLE_ID, META_TABLE_ALIAS) VALUES (-7, -7, -1, 'ORD')");
		List<String> before = rows(conn, "XP_ENTITIES", "XP_ENTITY_TABLES");
		File file = dir.resolve("Demo_1.0_Orders_ORDERS_SEG.xml").toFile();
		// This export writes no File Archive file (false, null), so the one file has to restore
		// both XP tables.
		assertTrue(MetaDataMover.exportPartitionEntities(-1, Arrays.asList(-7L), file.getPath(), MetaDataMover.ORIGIN_ALL,
				MetaDataMover.COMP_ARCHIVE, LOG, new AMConnection(conn), false, null));
		conn.createStatement().execute("UPDATE XP_ENTITIES SET ENTITY_DESC = 'changed'");
		conn.createStatement().execute("DELETE FROM XP_ENTITY_TABLES");
		assertTrue(MassLoader.loadFiles(file, conn, LOG));
		assertEquals(before, rows(conn, "XP_ENTITIES", "XP_ENTITY_TABLES"));
	}

	/** Records written as child elements instead of attributes go to their own tables. */
	@Test
	void recordsOfChildElementsGoToTheirOwnTables() throws Exception
	{
		Connection conn = newRepository();
		List<String> before = rows(conn, "XA_INTERIM_INDEXES", "XA_ENTITY_DRIVING_TABLES_EXT");
		File main = dir.resolve("children.xml").toFile();
		assertTrue(MetaDataMover.exportEntities(-1, Arrays.asList(-5L), main.getPath(), MetaDataMover.ORIGIN_CUSTOM,
				MetaDataMover.COMP_ARCHIVE, LOG, new AMConnection(conn), false, null));
		StringBuilder xml = new StringBuilder();
		// Finds each self-closing interimIndex or additionalDrivingTable element; group 1 is the
		// element name and group 2 its attribute text.
		Matcher record = Pattern.compile("<(interimIndex|additionalDrivingTable) ([^>]*)/>").matcher(Files.readString(main.toPath()));
		while (record.find())
		{
			StringBuilder children = new StringBuilder("<" + record.group(1) + ">");
			// Turns each attribute into a child element named element_attribute. For example,
			// <interimIndex A="x"/> becomes
			// <interimIndex><interimIndex_A>x</interimIndex_A></interimIndex>. Values are copied
			// as written, so any escaped characters stay escaped.
			Matcher column = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(record.group(2));
			while (column.find())
				children.append("<" + record.group(1) + "_" + column.group(1) + ">" + column.group(2) + "</" + record.group(1) + "_" + column.group(1) + ">");
			// quoteReplacement stops $ or \ in copied values from being read as group references
			// by appendReplacement.
			record.appendReplacement(xml, Matcher.quoteReplacement(children + "</" + record.group(1) + ">"));
		}
		// appendTail adds the text after the last match, so the rest of the file is kept
		// unchanged.
		Files.writeString(main.toPath(), record.appendTail(xml).toString());
		// Both tables are emptied, so only the rewritten child-element records can fill them
		// again.
		conn.createStatement().execute("DELETE FROM XA_INTERIM_INDEXES");
		conn.createStatement().execute("DELETE FROM XA_ENTITY_DRIVING_TABLES_EXT");
		assertTrue(MassLoader.loadFiles(main, conn, LOG));
		assertEquals(before, rows(conn, "XA_INTERIM_INDEXES", "XA_ENTITY_DRIVING_TABLES_EXT"));
	}

	/** The data model metadata of a version, loaded into a fresh repository, is the same. */
	@Test
	void dataModelMetadataLoadsIntoAnotherRepository() throws Exception
	{
		Connection source = newRepository();
		assertTrue(MetaDataMover.exportMetaData(-1, "Demo_1.0", MetaDataMover.ORIGIN_ALL, LOG, new AMConnection(source), dir + File.separator));
		// The target has the schema but no seed rows and no NON_KEYWORDS option, so all of its
		// data model rows must come from the file.
		Connection target = DriverManager.getConnection("jdbc:h2:mem:roundtrip" + (databases++) + ";MODE=Oracle;DEFAULT_NULL_ORDERING=HIGH");
		target.createStatement().execute("RUNSCRIPT FROM 'classpath:/schema/repository.sql'");
		target.setAutoCommit(false);
		assertTrue(MassLoader.loadFiles(dir.resolve("Demo_1.0.xml").toFile(), target, LOG));
		target.commit();
		// The snapshots include the id columns, so the ids must match across the two databases,
		// not only the names.
		assertEquals(rows(source, SHARED_TABLES), rows(target, SHARED_TABLES));
	}

	/** The tables the home tables export offers, written by their keys as ExportHomeTables finds them, load back. */
	@Test
	void homeTablesComeBack() throws Exception
	{
		// AM_EXPORT_HOME_CONFIG lists the tables the home tables export offers; the test
		// round-trips all of them.
		AMConnection amConn = RepositoryFixture.home();
		List<String> offered = new ArrayList<String>();
		try (ResultSet rs = amConn.getConnection().createStatement().executeQuery("SELECT TABLE_NAME FROM AM_EXPORT_HOME_CONFIG"))
		{
			while (rs.next())
				offered.add(rs.getString(1));
		}
		// Maps each offered table to its key columns; each value is used both as the extractor's
		// key and as the ORDER BY of its select.
		HashMap<String, String> keys = new ExportHomeTables(null).loadPrimaryKeys(offered); // closes the connection it used
		Connection conn = amConn.getConnection();
		List<String> before = rows(conn, offered.toArray(new String[0]));
		// Given a path without an extension; the loader reads am_home_tables.xml, so the extractor
		// adds .xml itself.
		AMHomeTableExtractor extractor = new AMHomeTableExtractor(dir.resolve("am_home_tables").toString(), 2, LOG, amConn);
		assertTrue(extractor.openFile(dir.resolve("am_home_tables").toString()));
		// Opening tag, one printTable per table, a buffer flush, closing tag and close, in that
		// order.
		extractor.printTablesTagStart();
		for (String table : offered)
			assertEquals(table, extractor.printTable(table, keys.get(table), ExportSQLLib.getStatement(table, amConn) + " ORDER BY " + keys.get(table), null));
		extractor.flushBuffer();
		extractor.printTablesTagEnd();
		extractor.closeFile();
		// Changes every role name, so the load has to restore them all for the snapshots to match.
		conn.createStatement().execute("UPDATE AM_ROLES SET ROLE_NAME = 'X'");
		assertTrue(MassLoader.loadFiles(dir.resolve("am_home_tables.xml").toFile(), conn, LOG));
		assertEquals(before, rows(conn, offered.toArray(new String[0])));
	}

	/** The loader binds file columns to table columns whatever their case, and refuses unknown ones. */
	@Test
	void loaderMatchesColumnsIgnoringCaseAndRefusesUnknownOnes() throws Exception
	{
		Connection conn = newRepository();
		Path file = dir.resolve("roles.xml");
		// Two XML comments come before <tables>, and the key column is given in lower case; both
		// must be accepted.
		String head = "<!-- c -->\n<!-- d -->\n<tables>\n<table>\n<tnam>AM_ROLES</tnam>\n<key_columns>role_id</key_columns>\n";
		// role_id and Role_Name differ in case from the table's columns but still bind, so row 7
		// AUDITOR is inserted.
		Files.write(file, (head + "<cnam>role_id</cnam><cnam>Role_Name</cnam>\n<r><c>7</c><c>AUDITOR</c></r>\n</table>\n</tables>\n").getBytes("UTF-8"));
		assertTrue(new AMMetaDataLoader(file.toString(), 500, LOG, conn).runInsertParsing());
		// startsWith is used because AM_ROLES has more columns after ROLE_NAME.
		assertTrue(rows(conn, "AM_ROLES").stream().anyMatch(row -> row.startsWith("AM_ROLES|7|AUDITOR")));
		// ROLE_TITLE is not a column of AM_ROLES, so runInsertParsing has to return false instead
		// of skipping it.
		Files.write(file, (head + "<cnam>ROLE_ID</cnam><cnam>ROLE_TITLE</cnam>\n<r><c>8</c><c>X</c></r>\n</table>\n</tables>\n").getBytes("UTF-8"));
		assertFalse(new AMMetaDataLoader(file.toString(), 500, LOG, conn).runInsertParsing());
	}

	/** A file with a CLOB column whose row cannot be loaded (a date not in day-month-year form) fails to load. */
	@Test
	void clobFileWithARowThatCannotLoadFails() throws Exception
	{
		Connection conn = newRepository();
		Path file = dir.resolve("api_text.xml");
		// Row -1 has a day-month-year date (05-Jan-2026); row -2 has 2026-01-06, which cannot be
		// loaded, so the whole file load must report false.
		Files.write(file, ("<tables>\n<table>\n<tnam>AM_META_API_TEXT</tnam>\n<key_columns>META_API_TEXT_ID</key_columns>\n"
				+ "<cnam>META_API_TEXT_ID</cnam><cnam>API_TEXT</cnam><cnam>CREATION_DATE</cnam>\n<r><c>-1</c><c>BEGIN a; END;</c><c>05-Jan-2026</c></r>\n"
				+ "<r><c>-2</c><c>BEGIN b; END;</c><c>2026-01-06</c></r>\n</table>\n</tables>\n").getBytes("UTF-8"));
		assertFalse(MassLoader.loadFiles(file.toFile(), conn, LOG));
	}

	/** The remover deletes the children of an entity through subqueries on rows it deletes later. */
	@Test
	void removerDeletesChildrenBeforeTheRowsTheyAreFoundThrough() throws Exception
	{
		Connection conn = newRepository();
		File main = dir.resolve("e.xml").toFile();
		// Exported with ORIGIN_ALL and no File Archive file; the remover reads entity -5 back from
		// this file.
		assertTrue(MetaDataMover.exportEntities(-1, Arrays.asList(-5L), main.getPath(), MetaDataMover.ORIGIN_ALL,
				MetaDataMover.COMP_ARCHIVE, LOG, new AMConnection(conn), false, null));
		assertTrue(new XAEntityRemover(main.getPath(), LOG, new AMConnection(conn)).xaEntityRemove());
		// After removal, only entity -5's ref-table and constraint rows remain; every other table
		// listed here must be empty, including the child tables the remover reaches through
		// subqueries on rows it deletes later.
		assertEquals(Arrays.asList("XA_ENTITY_REF_TABLES|-1|-5|-2|1=1|null|null|null|null", "XA_ENTITY_CONSTRAINTS|-1|-5|-1|null|null|null|null"),
				rows(conn, "XA_ENTITIES", "XA_INTERIMS", "XA_INTERIM_COLUMNS", "XA_SQL_PARAM_MAPPING", "XA_SQL_XREF_MAPPINGS",
						"XA_SECURITY_PARAMETER_XREF", "XA_ENTITY_STEPS", "XA_ENTITY_STEP_API_PARAMS", "XA_ENTITY_TABLE_EXT_COL_PAR", "XA_ENTITY_REF_TABLES", "XA_ENTITY_CONSTRAINTS"));
	}
}
