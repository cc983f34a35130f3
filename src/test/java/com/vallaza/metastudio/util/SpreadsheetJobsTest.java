/*
 * Seeds one product family version (id 900) with schema SHOP, tables CUSTOMERS (901) and ORDERS
 * (902), their columns, a primary key on CUSTOMERS and a referential constraint from ORDERS to it.
 * The tests then run the constraint, data level code and translation imports, and the constraint
 * exports, through .xls workbooks built with Apache POI, and check the repository rows the jobs
 * leave. Two helpers build the input workbooks: sheet writes arbitrary rows from row 0, and
 * writeSheet puts one referential constraint between marker rows at fixed positions. All tests
 * share the seeded rows and whatever earlier tests stored, so each constraint a test creates has a
 * name no other test uses.
 */
package com.vallaza.metastudio.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.Statement;
import java.time.Duration;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.vallaza.metastudio.RepositoryFixture;
import com.vallaza.metastudio.util.constraint.ConstraintMetaData;

/** The .xls imports and exports of the File menu (referential constraints, data level codes, column translation). */
class SpreadsheetJobsTest {

	/**
	 * PFV is the seeded product family version id. ENTITY is the entity that XA_ENTITY_TABLES row
	 * 951 links to ORDERS; the export tests pass it and expect ORDERS' constraints in the output.
	 */
	static final long PFV = 900, ENTITY = 901;

	/**
	 * Runs once for the class, so every test sees these rows and the rows earlier tests added.
	 */
	@BeforeAll
	static void seed() throws Exception {
		Connection conn = RepositoryFixture.home().getConnection();
		try (Statement st = conn.createStatement()) {
			st.execute("INSERT INTO AM_PRODUCT_FAMILY(PRODUCT_FAMILY_ID, PRODUCT_FAMILY_NAME) VALUES (900, 'XLS')");
			st.execute("INSERT INTO AM_PRODUCT_FAMILY_VERSIONS(PRODUCT_FAMILY_VERSION_ID, PRODUCT_FAMILY_VERSION_NAME, PRODUCT_FAMILY_ID) VALUES (900, 'V1', 900)");
			st.execute("INSERT INTO AM_META_SCHEMAS(META_SCHEMA_ID, META_SCHEMA_NAME, PRODUCT_FAMILY_VERSION_ID) VALUES (900, 'SHOP', 900)");
			st.execute("INSERT INTO AM_META_TABLES(META_TABLE_ID, META_TABLE_NAME, META_SCHEMA_ID, PRODUCT_FAMILY_VERSION_ID) VALUES (901, 'CUSTOMERS', 900, 900), (902, 'ORDERS', 900, 900)");
			// 911 and 912 belong to CUSTOMERS, and 921 and 922 belong to ORDERS. The name CUST_ID
			// occurs in both tables, which the import test below has to tell apart.
			st.execute("INSERT INTO AM_META_COLUMNS(META_COLUMN_ID, META_COLUMN_NAME, META_TABLE_ID, META_TABLE_NAME, PRODUCT_FAMILY_VERSION_ID, META_COLUMN_ORDER) VALUES "
					+ "(911, 'CUST_ID', 901, 'CUSTOMERS', 900, 1), (912, 'NAME', 901, 'CUSTOMERS', 900, 2), (921, 'ORDER_ID', 902, 'ORDERS', 900, 1), (922, 'CUST_ID', 902, 'ORDERS', 900, 2)");
			// CUSTOMERS_PK (931) is the key that every import sheet in this class names as the
			// referenced constraint.
			st.execute("INSERT INTO AM_META_CONSTRAINTS(META_CONSTRAINT_ID, META_CONSTRAINT_NAME, META_CONSTRAINT_TYPE, OWNER, META_TABLE_NAME, META_TABLE_ID, PRODUCT_FAMILY_VERSION_ID, STATUS, CONCAT_CONS_COLS) VALUES "
					+ "(931, 'CUSTOMERS_PK', 'P', 'SHOP', 'CUSTOMERS', 901, 900, 'ENABLED', 'CUST_ID#1')");
			st.execute("INSERT INTO AM_META_CONS_COLUMNS(META_CONS_COLUMN_ID, META_COLUMN_NAME, POSITION, META_COLUMN_ID, META_CONSTRAINT_ID, META_OWNER, META_TABLE_NAME, PRODUCT_FAMILY_VERSION_ID) VALUES "
					+ "(941, 'CUST_ID', 1, 911, 931, 'SHOP', 'CUSTOMERS', 900)");
			// ORD_CUST_REF points at CUSTOMERS_PK through R_META_CONSTRAINT_ID 931; the
			// translation test names it.
			st.execute("INSERT INTO AM_META_CONSTRAINTS(META_CONSTRAINT_ID, META_CONSTRAINT_NAME, META_CONSTRAINT_TYPE, OWNER, META_TABLE_NAME, META_TABLE_ID, PRODUCT_FAMILY_VERSION_ID, STATUS, R_TABLE_NAME, R_META_CONSTRAINT_ID, CONCAT_CONS_COLS) VALUES "
					+ "(932, 'ORD_CUST_REF', 'R', 'SHOP', 'ORDERS', 902, 900, 'ENABLED', 'CUSTOMERS', 931, 'CUST_ID#1')");
			st.execute("INSERT INTO XA_ENTITY_TABLES(ENTITY_TABLE_ID, ENTITY_ID, META_TABLE_ID) VALUES (951, 901, 902)");
		}
		// Committed so the rows are visible beyond this connection's open transaction.
		conn.commit();
	}

	@Test
	void referentialConstraintsImportedFromXlsAndExportedAgain() throws Exception {
		File in = writeSheet("ORD_CUST_FK");
		// Imports ORDERS(CUST_ID) -> CUSTOMERS_PK under the new name ORD_CUST_FK, which no seeded
		// row uses.
		new ConstraintMetaData().loadMetaData(in, PFV);
		assertEquals("CUSTOMERS", RepositoryFixture.queryValue(
				"SELECT R_TABLE_NAME FROM AM_META_CONSTRAINTS WHERE META_CONSTRAINT_NAME = 'ORD_CUST_FK'"));
		assertEquals("CUST_ID", RepositoryFixture.queryValue(
				"SELECT C.META_COLUMN_NAME FROM AM_META_CONS_COLUMNS C, AM_META_CONSTRAINTS K WHERE C.META_CONSTRAINT_ID = K.META_CONSTRAINT_ID AND K.META_CONSTRAINT_NAME = 'ORD_CUST_FK'"));
		// The join through AM_META_COLUMNS proves that the stored column is ORDERS' CUST_ID (921),
		// not CUSTOMERS' column of the same name (911).
		assertEquals("ORDERS", RepositoryFixture.queryValue("SELECT M.META_TABLE_NAME FROM AM_META_CONS_COLUMNS C, AM_META_CONSTRAINTS K, AM_META_COLUMNS M"
				+ " WHERE C.META_CONSTRAINT_ID = K.META_CONSTRAINT_ID AND M.META_COLUMN_ID = C.META_COLUMN_ID AND K.META_CONSTRAINT_NAME = 'ORD_CUST_FK'"), "CUST_ID is also a column of CUSTOMERS");

		File out = File.createTempFile("Export_REF", ".xls");
		new ConstraintMetaData().loadMetaExportData(ENTITY, PFV, out.getPath());
		try (org.apache.poi.hssf.usermodel.HSSFWorkbook wb = new org.apache.poi.hssf.usermodel.HSSFWorkbook(Files.newInputStream(out.toPath()))) {
			org.apache.poi.hssf.usermodel.HSSFSheet sheet = wb.getSheetAt(0);
			// Scans every row for the one whose third cell holds the constraint name, skipping
			// rows and cells that POI returns as null; orElseThrow fails the test if the export
			// left the constraint out.
			org.apache.poi.hssf.usermodel.HSSFRow row = java.util.stream.IntStream.rangeClosed(0, sheet.getLastRowNum())
					.mapToObj(sheet::getRow).filter(r -> r != null && r.getCell(2) != null
							&& "ORD_CUST_FK".equals(r.getCell(2).getStringCellValue())).findFirst().orElseThrow();
			// Index 3 holds the constrained column and index 5 the referenced table, the same
			// positions that writeSheet's data array uses.
			assertEquals("CUST_ID", row.getCell(3).getStringCellValue());
			assertEquals("CUSTOMERS", row.getCell(5).getStringCellValue());
		}
	}

	@Test
	void primaryConstraintOfMinedColumnsExportedAsTheirNames() throws Exception {
		Connection conn = RepositoryFixture.home().getConnection();
		try (Statement st = conn.createStatement()) {
			// A two-column primary key on ORDERS whose CONCAT_CONS_COLS uses the '@##@' separated
			// form; the export is expected to show only the names, comma joined in position order.
			st.execute("INSERT INTO AM_META_CONSTRAINTS(META_CONSTRAINT_ID, META_CONSTRAINT_NAME, META_CONSTRAINT_TYPE, OWNER, META_TABLE_NAME, META_TABLE_ID, PRODUCT_FAMILY_VERSION_ID, STATUS, CONCAT_CONS_COLS) VALUES "
					+ "(933, 'ORDERS_PK', 'P', 'SHOP', 'ORDERS', 902, 900, 'ENABLED', 'ORDER_ID@##@1@##@CUST_ID@##@2')");
		}
		conn.commit();
		File out = File.createTempFile("Export_PK", ".xls");
		new com.vallaza.metastudio.util.constraint.ConstraintPrimaryMetaData().loadMetaExportPKData(ENTITY, PFV, out.getPath());
		try (org.apache.poi.hssf.usermodel.HSSFWorkbook wb = new org.apache.poi.hssf.usermodel.HSSFWorkbook(Files.newInputStream(out.toPath()))) {
			// The check is tied to the fixed cell at row 10, column 3 of the first sheet.
			assertEquals("ORDER_ID,CUST_ID", wb.getSheetAt(0).getRow(10).getCell(3).getStringCellValue());
		}
	}

	@Test
	void importOfAConstraintThatExistsIsRefused() throws Exception {
		File in = writeSheet("CUSTOMERS_PK");
		// The name matches the seeded CUSTOMERS_PK, so the import throws; the message is compared
		// exactly, including its leading space.
		Exception e = assertThrows(Exception.class, () -> new ConstraintMetaData().loadMetaData(in, PFV));
		assertEquals(" Constraint 'CUSTOMERS_PK' already exists in the data base", e.getMessage());
		// CUSTOMERS_PK is a type P key with no referenced table, so a still-null R_TABLE_NAME
		// shows the refused import did not write onto it.
		assertNull(RepositoryFixture.queryValue("SELECT R_TABLE_NAME FROM AM_META_CONSTRAINTS WHERE META_CONSTRAINT_NAME = 'CUSTOMERS_PK'"));
	}

	@Test
	void aSheetNamingOneNewConstraintTwiceStoresItOnce() throws Exception {
		String[] data = { "Constraint", "ORDERS", "ORD_CUST_FK2", "CUST_ID", "CUSTOMERS_PK", "CUSTOMERS", "SHOP", "SHOP", "R", "ENABLED" };
		// The same data row appears in two application blocks. The first block stores
		// ORD_CUST_FK2, and the second meets it as existing and throws.
		File in = sheet(new String[][] { { "APPLICATION START" }, data, { "APPLICATION END" }, { "APPLICATION START" }, data, { "APPLICATION END" }, { "END" } });
		Exception e = assertThrows(Exception.class, () -> new ConstraintMetaData().loadMetaData(in, PFV));
		assertEquals(" Constraint 'ORD_CUST_FK2' already exists in the data base", e.getMessage());
		// A count of 1 shows that the row stored by the first block survives the failure of the
		// second.
		assertEquals(1L, ((Number) RepositoryFixture.queryValue("SELECT COUNT(*) FROM AM_META_CONSTRAINTS WHERE META_CONSTRAINT_NAME = 'ORD_CUST_FK2'")).longValue());
	}

	@Test
	void aConstraintOnATableNotInTheVersionIsNotFiledUnderTheBlockBefore() throws Exception {
		// INVOICES is not a table of version 900. ORD_CUST_FK3 must land on ORDERS (902), and the
		// second block must not reuse the first block's table or column for INV_CUST_FK.
		File in = sheet(new String[][] { { "APPLICATION START" }, { "Constraint", "ORDERS", "ORD_CUST_FK3", "CUST_ID", "CUSTOMERS_PK", "CUSTOMERS", "SHOP", "SHOP", "R", "ENABLED" },
				{ "APPLICATION END" }, { "APPLICATION START" }, { "Constraint", "INVOICES", "INV_CUST_FK", "CUST_ID", "CUSTOMERS_PK", "CUSTOMERS", "SHOP", "SHOP", "R", "ENABLED" },
				{ "APPLICATION END" }, { "END" } });
		new ConstraintMetaData().loadMetaData(in, PFV);
		assertEquals(902L, ((Number) RepositoryFixture.queryValue("SELECT META_TABLE_ID FROM AM_META_CONSTRAINTS WHERE META_CONSTRAINT_NAME = 'ORD_CUST_FK3'")).longValue());
		assertNull(RepositoryFixture.queryValue("SELECT META_TABLE_ID FROM AM_META_CONSTRAINTS WHERE META_CONSTRAINT_NAME = 'INV_CUST_FK'"));
		assertNull(RepositoryFixture.queryValue("SELECT C.META_COLUMN_ID FROM AM_META_CONS_COLUMNS C, AM_META_CONSTRAINTS K WHERE C.META_CONSTRAINT_ID = K.META_CONSTRAINT_ID AND K.META_CONSTRAINT_NAME = 'INV_CUST_FK'"));
	}

	@Test
	void dataLevelCodesImportedFromXls() throws Exception {
		// Each row is marker, table name and code, and the END row closes the list.
		File in = sheet(new String[][] { { "TABLE", "CUSTOMERS", "L1" }, { "TABLE", "ORDERS", "L2" }, { "END" } });
		new com.vallaza.metastudio.util.datalevelcode.DataLevelCodeImport().loadMetaData(PFV, in);
		// Only table 902 is checked, because the test without an END marker also writes a code for
		// 901; this way either test order passes.
		assertEquals("L2", RepositoryFixture.queryValue("SELECT DATA_LEVEL_CODE FROM AM_META_TABLES WHERE META_TABLE_ID = 902"));
	}

	@Test
	void dataLevelCodesImportedFromXlsWithoutEndMarker() throws Exception {
		File in = sheet(new String[][] { { "TABLE", "CUSTOMERS", "L3" } });
		// With no END row, assertTimeoutPreemptively runs the import on another thread and aborts
		// it after 30 seconds, so an import that keeps looking for END fails the test instead of
		// hanging it.
		assertTimeoutPreemptively(Duration.ofSeconds(30), () -> new com.vallaza.metastudio.util.datalevelcode.DataLevelCodeImport().loadMetaData(PFV, in));
		assertEquals("L3", RepositoryFixture.queryValue("SELECT DATA_LEVEL_CODE FROM AM_META_TABLES WHERE META_TABLE_ID = 901"));
	}

	@Test
	void columnTranslationImportedFromXls() throws Exception {
		// Per the assertions below, index 4 of a Translation row holds the display columns, index
		// 7 the referenced table alias and index 8 the optional where clause. The first row maps
		// ORDERS.CUST_ID (922), and the second maps CUSTOMERS.NAME (912) with no where clause.
		File in = sheet(new String[][] { { "APPLICATION START" },
				{ "Translation", "ORDERS", "CUST_ID", "CUSTOMERS", "NAME,CUST_ID", "ORD_CUST_REF", "A", "B", "1=1" },
				{ "APPLICATION END" }, { "APPLICATION START" },
				{ "Translation", "CUSTOMERS", "NAME", "CUSTOMERS", "CUST_ID", "CUSTOMERS_PK", "C", "D" },
				{ "APPLICATION END" }, { "END" } });
		new com.vallaza.metastudio.util.constraint.TranslationImport().loadMetaData(in, PFV);
		assertEquals("B", RepositoryFixture.queryValue("SELECT REF_TABLE_ALIAS FROM XA_REF_COLUMNS WHERE META_COLUMN_ID = 922"));
		assertEquals("1=1", RepositoryFixture.queryValue("SELECT WHERE_CLAUSE FROM XA_REF_COLUMNS WHERE META_COLUMN_ID = 922"));
		assertEquals("D", RepositoryFixture.queryValue("SELECT REF_TABLE_ALIAS FROM XA_REF_COLUMNS WHERE META_COLUMN_ID = 912"));
		assertNull(RepositoryFixture.queryValue("SELECT WHERE_CLAUSE FROM XA_REF_COLUMNS WHERE META_COLUMN_ID = 912"));
		// LISTAGG ordered by COLUMN_POSITION checks that the display columns keep the sheet's
		// order, NAME before CUST_ID.
		assertEquals("NAME,CUST_ID", RepositoryFixture.queryValue("SELECT LISTAGG(D.COLUMN_NAME, ',') WITHIN GROUP (ORDER BY D.COLUMN_POSITION)"
				+ " FROM XA_REF_DISPLAY_COLUMNS D, XA_REF_COLUMNS R WHERE D.REF_COLUMN_ID = R.REF_COLUMN_ID AND R.META_COLUMN_ID = 922"));
	}

	/**
	 * Writes each array as one row, from row 0, with cell index equal to array index. A row is
	 * created with its first cell and fetched for the later ones, so an empty array leaves an
	 * empty row.
	 */
	private static File sheet(String[][] rows) throws Exception {
		File file = File.createTempFile("sheet", ".xls");
		try (org.apache.poi.hssf.usermodel.HSSFWorkbook wb = new org.apache.poi.hssf.usermodel.HSSFWorkbook()) {
			org.apache.poi.hssf.usermodel.HSSFSheet sheet = wb.createSheet();
			for (int r = 0; r < rows.length; r++)
				for (int c = 0; c < rows[r].length; c++)
					(c == 0 ? sheet.createRow(r) : sheet.getRow(r)).createCell(c).setCellValue(rows[r][c]);
			wb.write(file);
		}
		return file;
	}

	/** A sheet laid out as the export writes it, with one referential constraint ORDERS(CUST_ID) -> CUSTOMERS_PK. */
	private static File writeSheet(String constraintName) throws Exception {
		// Markers sit at rows 1, 5, 9, 11 and 13, with the data row at 10 and empty rows between
		// them; the data order is the one the export test reads back.
		File file = File.createTempFile("ref", ".xls");
		try (org.apache.poi.hssf.usermodel.HSSFWorkbook wb = new org.apache.poi.hssf.usermodel.HSSFWorkbook()) {
			org.apache.poi.hssf.usermodel.HSSFSheet sheet = wb.createSheet();
			sheet.createRow(1).createCell(0).setCellValue("HEADER START");
			sheet.createRow(5).createCell(0).setCellValue("HEADER END");
			sheet.createRow(9).createCell(0).setCellValue("APPLICATION START");
			String[] data = { "Constraint", "ORDERS", constraintName, "CUST_ID", "CUSTOMERS_PK", "CUSTOMERS", "SHOP", "SHOP", "R", "ENABLED" };
			org.apache.poi.hssf.usermodel.HSSFRow row = sheet.createRow(10);
			for (int i = 0; i < data.length; i++)
				row.createCell(i).setCellValue(data[i]);
			sheet.createRow(11).createCell(0).setCellValue("APPLICATION END");
			sheet.createRow(13).createCell(0).setCellValue("END");
			wb.write(file);
		}
		return file;
	}
}
