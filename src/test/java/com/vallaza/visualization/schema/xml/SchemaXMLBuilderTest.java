/*
 * Builds an HR entity two ways on an Oracle-mode H2 repository and reads back what
 * SchemaXMLBuilder and SecurityXMLBuilder write to a temporary folder. Each test seeds catalogue
 * rows, registers the connection and logs in, then builds the model objects. Their ids (-7, -8,
 * -9, 7000, 7001) must match the rows for columns, constraints and fields to appear. The
 * assertions fix the naming rules: spaces become underscores, schema and table join with "_", and
 * SQL types map to Java classes.
 */
package com.vallaza.visualization.schema.xml;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.vallaza.amplatform.amconnection.AMConnection;
import com.vallaza.metastudio.db.DatabaseConnection;
import com.vallaza.metastudio.model.GenericProduct;
import com.vallaza.metastudio.model.Model;
import com.vallaza.metastudio.model.am.Application;
import com.vallaza.metastudio.model.am.ProductFamily;
import com.vallaza.metastudio.model.am.ProductFamilyVersion;
import com.vallaza.metastudio.model.am.Schema;
import com.vallaza.metastudio.model.am.Table;
import com.vallaza.metastudio.model.am.User;
import com.vallaza.metastudio.model.arc.ArcEntity;
import com.vallaza.metastudio.model.arc.ArcEntityRefTable;
import com.vallaza.metastudio.model.arc.ArcEntityTable;
import com.vallaza.stubs.oracle.RepositoryServer;
import com.vallaza.visualization.schema.xml.security.SecurityXMLBuilder;

/** The reporting-domain and security builders marshal a two-table entity of the repository, one table added in the same session. */
class SchemaXMLBuilderTest {

	/**
	 * JUnit gives each test a fresh folder, so output files from one test cannot satisfy the
	 * other's assertions.
	 */
	@TempDir
	Path dir;

	@Test
	void entitySchemaIsMarshalled() throws Exception {
		// MODE=Oracle accepts Oracle SQL such as VARCHAR2, DEFAULT_NULL_ORDERING=HIGH sorts nulls
		// last as Oracle does, and NON_KEYWORDS=VALUE lets VALUE serve as an identifier.
		Connection conn = DriverManager.getConnection("jdbc:h2:mem:visual;MODE=Oracle;DEFAULT_NULL_ORDERING=HIGH;NON_KEYWORDS=VALUE",
				"AMHOME", "amhome");
		// The inserts below run without any CREATE TABLE, so they depend on the repository tables
		// this call sets up.
		RepositoryServer.open(conn);
		try (Statement st = conn.createStatement()) {
			// The column named 'LAST NAME' contains a space, which later checks see turned into
			// LAST_NAME.
			st.execute("INSERT INTO AM_META_COLUMNS (META_COLUMN_ID, META_TABLE_ID, META_COLUMN_NAME, DATA_TYPE) VALUES "
					+ "(-71, -7, 'EMP_ID', 'INTEGER'), (-72, -7, 'LAST NAME', 'VARCHAR2'), (-81, -8, 'DEPT_ID', 'BIGINT')");
			// EMPLOYEES.DEPT_ID references DEPARTMENTS.DEPT_ID, a referential constraint of the entity
			st.execute("INSERT INTO AM_META_TABLES (META_TABLE_ID, META_SCHEMA_ID, META_TABLE_NAME) VALUES (-7, -3, 'EMPLOYEES')");
			st.execute("INSERT INTO AM_META_CONSTRAINTS (META_CONSTRAINT_ID, META_CONSTRAINT_TYPE, OWNER, META_TABLE_NAME, "
					+ "META_TABLE_ID, R_TABLE_NAME, CONCAT_CONS_COLS, R_CONCAT_CONS_COLS) VALUES (-11, 'R', 'HR', 'EMPLOYEES', -7, 'DEPARTMENTS', 'DEPT_ID', 'DEPT_ID')");
			// ENTITY_ID 7000 and META_TABLE_ID -7 must equal the ArcEntity id and the EMPLOYEES
			// Table id built below.
			st.execute("INSERT INTO XA_ENTITY_TABLES (ENTITY_TABLE_ID, ENTITY_ID, META_TABLE_ID) VALUES (-21, 7000, -7)");
			st.execute("INSERT INTO XA_ENTITY_CONSTRAINTS (ENTITY_CONS_ID, ENTITY_ID, META_CONSTRAINT_ID) VALUES (-31, 7000, -11)");
		}
		AMConnection home = new AMConnection(conn);
		// The home connection is static and shared, so it is set before the login and the object
		// loading that follow.
		DatabaseConnection.setAmHomeConn(home);
		User.validateLogin(conn, RepositoryServer.FIRST_USER, RepositoryServer.FIRST_PASSWORD);
		User.loadAccessibleObjects();

		Model model = Model.createInstance(new GenericProduct(3, "ARC", "Archive"));
		ProductFamilyVersion pfv = new ProductFamilyVersion(new ProductFamily(model, -1, "HR", "", false), -1, "HR 1.0", "", 0, null);
		Schema hr = new Schema(pfv, -3, "HR", "", "HR", "HR", 0);
		ArcEntity entity = new ArcEntity(new Application(pfv, -2, "HR", "", 0, "1", true, 0), 7000, "Employees", "", false, -7, -2);
		// The ArcEntityTable constructor attaches the table to the entity, so the new object needs
		// no variable.
		new ArcEntityTable(entity, new Table(hr, -7, "EMPLOYEES", "", 1, 0));
		entity.getTables();
		// DEPARTMENTS is attached only after getTables has run once, yet its DEPT_ID field and its
		// security grant must still appear in the output.
		new ArcEntityTable(entity, new Table(hr, -8, "DEPARTMENTS", "", 1, 0)); // Insert Table on the entity shown

		// Returns the path of the written file, named from the entity and data-source names.
		String file = new SchemaXMLBuilder().build(7000, "Employees", "Reports DS", home, entity, dir.toString(), 0);

		String xml = Files.readString(Path.of(file));
		// "Employees" plus "Reports DS", with the space replaced, gives Employees_Reports_DS.xml.
		assertTrue(file.endsWith("/Employees_Reports_DS.xml"), file);
		// The id joins schema HR and table EMPLOYEES, while tableName uses the dbo prefix instead
		// of the schema.
		assertTrue(xml.contains("<jdbcTable id=\"HR_EMPLOYEES\" datasourceId=\"/organizations/organization_1/datasources/Reports_DS\" tableName=\"dbo.EMPLOYEES\">"), xml);
		assertTrue(xml.contains("<field id=\"EMP_ID\" type=\"java.lang.Integer\"/>"), xml);
		assertTrue(xml.contains("<field id=\"LAST_NAME\" type=\"java.lang.String\"/>"), xml);
		assertTrue(xml.contains("<itemGroup id=\"HR_EMPLOYEES\" description=\"HR_EMPLOYEES\" resourceId=\"entity_join\">"), xml);
		assertTrue(xml.contains("<item id=\"dbo_EMPLOYEES_EMP_ID\" label=\"EMP_ID\" description=\"EMP_ID\" resourceId=\"entity_join.HR_EMPLOYEES.EMP_ID\"/>"), xml);
		// the join resource names the tables by the ids of their resources
		assertTrue(xml.contains("<joinInfo alias=\"HR_EMPLOYEES\" referenceId=\"HR_EMPLOYEES\"/>"), xml);
		// BIGINT maps to java.lang.Long, as INTEGER maps to Integer and VARCHAR2 to String above.
		assertTrue(xml.contains("<field id=\"HR_DEPARTMENTS.DEPT_ID\" type=\"java.lang.Long\"/>"), xml);
		// The ON clause pairs constraint -11's CONCAT_CONS_COLS and R_CONCAT_CONS_COLS, each
		// prefixed by its table's resource id.
		assertTrue(xml.contains("<joinString> join HR_EMPLOYEES HR_EMPLOYEES on (HR_DEPARTMENTS.DEPT_ID == HR_EMPLOYEES.DEPT_ID)</joinString>"), xml);

		String security = Files.readString(Path.of(new SecurityXMLBuilder().generateSecurityXML(dir.toString(), "Employees",
				"Reports DS", entity, new ArrayList<String>(Arrays.asList("hr")))));
		// The role "hr" becomes 'ROLE_HR' in upper case, and the grant id ends with the resource
		// id of the table added last.
		assertTrue(security.contains("<itemGroupAccessGrant id=\"item_access_grant_HR_DEPARTMENTS\" access=\"granted\">\n"
				+ "                    <principalExpression>authentication.getPrincipal().getRoles().any{ it.getRoleName() in [ 'ROLE_HR' ] }"
				+ "</principalExpression>"), security);
	}

	/** The driving table, listed last, stays the join's root over the reference tables; DECIMAL keeps its fractions. */
	@Test
	void drivingTableListedLastRootsTheJoin() throws Exception {
		// A separate database name keeps this catalogue apart from the other test's, because H2
		// shares an in-memory database by name while a connection to it stays open.
		Connection conn = DriverManager.getConnection("jdbc:h2:mem:visualroot;MODE=Oracle;DEFAULT_NULL_ORDERING=HIGH;NON_KEYWORDS=VALUE",
				"AMHOME", "amhome");
		RepositoryServer.open(conn);
		try (Statement st = conn.createStatement()) {
			// No constraint rows are inserted here, so the join root comes from the table order
			// and the entity's driving-table id -7.
			st.execute("INSERT INTO AM_META_COLUMNS (META_COLUMN_ID, META_TABLE_ID, META_COLUMN_NAME, DATA_TYPE) VALUES "
					+ "(-71, -7, 'EMP_ID', 'INTEGER'), (-81, -8, 'DEPT_ID', 'BIGINT'), (-91, -9, 'TAX_RATE', 'DECIMAL')");
		}
		AMConnection home = new AMConnection(conn);
		DatabaseConnection.setAmHomeConn(home);
		User.validateLogin(conn, RepositoryServer.FIRST_USER, RepositoryServer.FIRST_PASSWORD);
		User.loadAccessibleObjects();

		Model model = Model.createInstance(new GenericProduct(3, "ARC", "Archive"));
		ProductFamilyVersion pfv = new ProductFamilyVersion(new ProductFamily(model, -1, "HR", "", false), -1, "HR 1.0", "", 0, null);
		Schema hr = new Schema(pfv, -3, "HR", "", "HR", "HR", 0);
		ArcEntity entity = new ArcEntity(new Application(pfv, -2, "HR", "", 0, "1", true, 0), 7001, "Staff", "", false, -7, -2);
		new ArcEntityTable(entity, new Table(hr, -8, "DEPARTMENTS", "", 1, 0));
		new ArcEntityTable(entity, new Table(hr, -7, "EMPLOYEES", "", 1, 0));
		entity.getTables(); // sorted by name, so the driving table EMPLOYEES comes last
		// Reference table -9 supplies the DECIMAL column TAX_RATE inserted above.
		new ArcEntityRefTable(entity, -41, 7001, -9, "TAX_RATES", null);

		String xml = Files.readString(Path.of(new SchemaXMLBuilder().build(7001, "Staff", "Reports DS", home, entity, dir.toString(), 0)));
		assertTrue(xml.contains("<joinInfo alias=\"HR_EMPLOYEES\" referenceId=\"HR_EMPLOYEES\"/>"), xml);
		// The reference table's field id takes the dbo_ prefix, not HR_, and DECIMAL maps to
		// BigDecimal, which keeps fractions.
		assertTrue(xml.contains("<field id=\"dbo_TAX_RATES.TAX_RATE\" type=\"java.math.BigDecimal\"/>"), xml);
	}
}
