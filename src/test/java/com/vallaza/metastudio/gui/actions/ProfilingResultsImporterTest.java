/*
 * Tests that profiling results stored in the ILM_PROFILING tables are loaded through a product
 * family version's profiles and imported as repository constraints. Each test first seeds the
 * repository tables through a plain JDBC Statement. It then builds in-memory ProductFamilyVersion
 * and ProductFamily objects with the same ids, loads the profiles and their results, and passes
 * them to the ProfilingResultsImporter singleton. Finally it commits the AM home connection and
 * counts the constraint rows with SQL. The two tests use separate id ranges (800s and 810s) in the
 * shared repository.
 */
package com.vallaza.metastudio.gui.actions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.vallaza.metastudio.RepositoryFixture;
import com.vallaza.metastudio.db.DatabaseConnection;
import com.vallaza.metastudio.model.Model;
import com.vallaza.metastudio.model.am.ProductFamily;
import com.vallaza.metastudio.model.am.ProductFamilyVersion;
import com.vallaza.metastudio.model.am.Profile;
import com.vallaza.metastudio.model.am.ProfiledUniqueness;
import com.vallaza.metastudio.util.MetaException;

/** Profiling results read from ILM_PROFILING* and turned into constraints, as Discover Uniqueness does. */
class ProfilingResultsImporterTest {

	@Test
	void uniqueColumnsFoundByProfilingBecomeUniqueConstraintsOnce() throws Exception {
		// The statement is closed by try-with-resources before any model object reads the rows it
		// inserted.
		try (Statement st = RepositoryFixture.home().getConnection().createStatement()) {
			st.execute("INSERT INTO AM_PRODUCT_FAMILY(PRODUCT_FAMILY_ID, PRODUCT_FAMILY_NAME) VALUES (800, 'PROF')");
			st.execute("INSERT INTO AM_PRODUCT_FAMILY_VERSIONS(PRODUCT_FAMILY_VERSION_ID, PRODUCT_FAMILY_VERSION_NAME, PRODUCT_FAMILY_ID) VALUES (800, 'V1', 800)");
			st.execute("INSERT INTO AM_META_SCHEMAS(META_SCHEMA_ID, META_SCHEMA_NAME, PRODUCT_FAMILY_VERSION_ID) VALUES (800, 'SHOP', 800)");
			st.execute("INSERT INTO AM_META_TABLES(META_TABLE_ID, META_TABLE_NAME, META_SCHEMA_ID, PRODUCT_FAMILY_VERSION_ID) VALUES (801, 'CUSTOMERS', 800, 800)");
			st.execute("INSERT INTO AM_META_COLUMNS(META_COLUMN_ID, META_COLUMN_NAME, META_TABLE_ID, META_TABLE_NAME, PRODUCT_FAMILY_VERSION_ID, META_COLUMN_ORDER, DATA_TYPE, PRIMARY_KEY_FLAG, NULLABLE_FLAG, QUICK_SEARCH_INDEX)"
					+ " VALUES (811, 'EMAIL', 801, 'CUSTOMERS', 800, 1, 'VARCHAR2', 'N', 'Y', 'N')");
			// The profile's CLIENT_COMPONENT_ID is 800, the number also given to the family and
			// version built below, and its status is COMPLETED.
			st.execute("INSERT INTO ILM_PROFILING(PROFILE_IDENTIFIER, PROFILE_NAME, PROFILING_TYPE, CLIENT_COMPONENT_ID, STATUS) VALUES ('P800', 'keys', 'PRIMARYKEY_DISCOVERY', 800, 'COMPLETED')");
			// Two uniqueness results are seeded: one on the seeded CUSTOMERS.EMAIL column, and one
			// on NO_SUCH_TABLE, which was never inserted into AM_META_TABLES and is used for the
			// error case at the end. Column lists carry a "#1" suffix.
			st.execute("INSERT INTO ILM_PROFILING_UNIQUENESS VALUES ('P800', 'SHOP', 'CUSTOMERS', 'EMAIL#1', 100), ('P800', 'SHOP', 'NO_SUCH_TABLE', 'X#1', 90)");
		}
		// The version is built in memory with ids matching the inserted rows, so the importer
		// resolves schema SHOP and table CUSTOMERS within version 800.
		ProductFamilyVersion pfv = new ProductFamilyVersion(new ProductFamily(Model.getInstance(), 800, "PROF", null, false), 800, "V1", null, 0, null);
		pfv.loadProfiles();
		List<ProfiledUniqueness> found = new ArrayList<ProfiledUniqueness>();
		for (Profile profile : pfv.getProfiles()) {
			profile.loadUniquenessResults();
			found.addAll(profile.getUniquenessResults());
		}
		// Both rows come back; the first one's column list reads "EMAIL", without the "#1" suffix
		// stored in the profiling row.
		assertEquals(2, found.size());
		assertEquals("EMAIL", found.get(0).getColumnNamesString());

		// Only the CUSTOMERS result is imported, and it is imported twice; the count below shows
		// that the second call adds no second unique constraint.
		ProfilingResultsImporter.getInstance().importUniquenessResults(found.subList(0, 1), pfv);
		ProfilingResultsImporter.getInstance().importUniquenessResults(found.subList(0, 1), pfv);
		// The importer's work is committed on the AM home connection before the checks read the
		// tables.
		DatabaseConnection.commit(DatabaseConnection.getAmHomeConn());
		// Exactly one 'U' constraint exists on table 801 after two imports of the same result.
		assertEquals(1L, ((Number) RepositoryFixture.queryValue(
				"SELECT COUNT(*) FROM AM_META_CONSTRAINTS WHERE META_TABLE_ID = 801 AND META_CONSTRAINT_TYPE = 'U'")).longValue());
		// queryValue yields a single value here, because table 801 has just one constraint with
		// one column.
		assertEquals("EMAIL", RepositoryFixture.queryValue(
				"SELECT C.META_COLUMN_NAME FROM AM_META_CONS_COLUMNS C, AM_META_CONSTRAINTS K WHERE C.META_CONSTRAINT_ID = K.META_CONSTRAINT_ID AND K.META_TABLE_ID = 801"));

		// The NO_SUCH_TABLE result has no matching table in schema SHOP, so the import throws, and
		// the message names both the table and the schema.
		MetaException missing = assertThrows(MetaException.class,
				() -> ProfilingResultsImporter.getInstance().importUniquenessResults(found.subList(1, 2), pfv));
		assertEquals("Table NO_SUCH_TABLE not imported into SHOP Schema", missing.getMessage());
	}

	@Test
	void profiledRelationshipOfAMinedForeignKeyAddsNoSecondConstraint() throws Exception {
		// The second test seeds a primary key on ORDERS and a mined foreign key on PAYMENTS that
		// refers to it. Constraint 832 refers to 831, and cons column 842 refers to 841.
		try (Statement st = RepositoryFixture.home().getConnection().createStatement()) {
			st.execute("INSERT INTO AM_PRODUCT_FAMILY(PRODUCT_FAMILY_ID, PRODUCT_FAMILY_NAME) VALUES (810, 'PROFR')");
			st.execute("INSERT INTO AM_PRODUCT_FAMILY_VERSIONS(PRODUCT_FAMILY_VERSION_ID, PRODUCT_FAMILY_VERSION_NAME, PRODUCT_FAMILY_ID) VALUES (810, 'V1', 810)");
			st.execute("INSERT INTO AM_META_SCHEMAS(META_SCHEMA_ID, META_SCHEMA_NAME, PRODUCT_FAMILY_VERSION_ID) VALUES (810, 'SHOP', 810)");
			st.execute("INSERT INTO AM_META_TABLES(META_TABLE_ID, META_TABLE_NAME, META_SCHEMA_ID, PRODUCT_FAMILY_VERSION_ID) VALUES (811, 'ORDERS', 810, 810), (812, 'PAYMENTS', 810, 810)");
			st.execute("INSERT INTO AM_META_COLUMNS(META_COLUMN_ID, META_COLUMN_NAME, META_TABLE_ID, META_TABLE_NAME, PRODUCT_FAMILY_VERSION_ID, META_COLUMN_ORDER, DATA_TYPE, PRIMARY_KEY_FLAG, NULLABLE_FLAG, QUICK_SEARCH_INDEX)"
					+ " VALUES (821, 'ORDER_ID', 811, 'ORDERS', 810, 1, 'NUMBER', 'Y', 'N', 'N'), (822, 'ORDER_ID', 812, 'PAYMENTS', 810, 1, 'NUMBER', 'N', 'Y', 'N')");
			// as Import Metadata from Database leaves a mined foreign key
			st.execute("INSERT INTO AM_META_CONSTRAINTS(META_CONSTRAINT_ID, META_CONSTRAINT_NAME, META_CONSTRAINT_TYPE, OWNER, META_TABLE_NAME, META_TABLE_ID, STATUS, PRODUCT_FAMILY_VERSION_ID, R_META_CONSTRAINT_ID)"
					+ " VALUES (831, 'PK_ORD', 'P', 'SHOP', 'ORDERS', 811, 'ENABLED', 810, NULL), (832, 'FK_PAY_ORD', 'R', 'SHOP', 'PAYMENTS', 812, 'ENABLED', 810, 831)");
			st.execute("INSERT INTO AM_META_CONS_COLUMNS(META_CONS_COLUMN_ID, META_COLUMN_NAME, POSITION, META_COLUMN_ID, META_CONSTRAINT_ID, META_OWNER, META_TABLE_NAME, PRODUCT_FAMILY_VERSION_ID, R_META_CONS_COLUMN_ID)"
					+ " VALUES (841, 'ORDER_ID', 1, 821, 831, 'SHOP', 'ORDERS', 810, NULL), (842, 'ORDER_ID', 1, 822, 832, 'SHOP', 'PAYMENTS', 810, 841)");
			st.execute("INSERT INTO ILM_PROFILING(PROFILE_IDENTIFIER, PROFILE_NAME, PROFILING_TYPE, CLIENT_COMPONENT_ID, STATUS) VALUES ('P810', 'fks', 'RELATIONSHIP_DISCOVERY', 810, 'COMPLETED')");
			// The profiled relationship repeats the mined key: parent ORDERS.ORDER_ID to child
			// PAYMENTS.ORDER_ID, with cardinality 1:N.
			st.execute("INSERT INTO ILM_PROFILING_RELATIONSHIPS VALUES ('P810', 'SHOP', 'ORDERS', 'ORDER_ID#1', 'SHOP', 'PAYMENTS', 'ORDER_ID#1', '1:N', 100, 0, 0)");
		}
		ProductFamilyVersion pfv = new ProductFamilyVersion(new ProductFamily(Model.getInstance(), 810, "PROFR", null, false), 810, "V1", null, 0, null);
		pfv.loadProfiles();
		// Only one profile is seeded for version 810, so the first profile is the relationship
		// profile.
		Profile profile = pfv.getProfiles().get(0);
		profile.loadRelationships();

		ProfilingResultsImporter.getInstance().importForeignKeyRelationships(profile.getRelationships(), pfv);
		DatabaseConnection.commit(DatabaseConnection.getAmHomeConn());
		// PAYMENTS still has exactly one 'R' constraint, the seeded FK_PAY_ORD; the import added
		// none beside it.
		assertEquals(1L, ((Number) RepositoryFixture.queryValue(
				"SELECT COUNT(*) FROM AM_META_CONSTRAINTS WHERE META_TABLE_ID = 812 AND META_CONSTRAINT_TYPE = 'R'")).longValue());
	}
}
