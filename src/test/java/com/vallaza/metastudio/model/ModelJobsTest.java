/*
 * Drives the repository model the way the wizards and File > Save do. Each test opens the home
 * repository through RepositoryFixture and builds objects under Model.getInstance(). It then calls
 * save2Db and commits the home connection. Only after that does it read the written rows back with
 * RepositoryFixture.queryValue. The commit has to come before the queries, because the checks look
 * at stored rows, not at the objects. Each test gives its product family its own name (SHOP_T,
 * STMT_T, LOV_T and so on) and keys its queries by the ids the save assigned.
 */
package com.vallaza.metastudio.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.vallaza.metastudio.RepositoryFixture;
import com.vallaza.metastudio.db.DatabaseConnection;
import com.vallaza.metastudio.model.am.Column;
import com.vallaza.metastudio.model.am.Application;
import com.vallaza.metastudio.model.am.ProductFamily;
import com.vallaza.metastudio.model.am.ProductFamilyVersion;
import com.vallaza.metastudio.model.am.Schema;
import com.vallaza.metastudio.model.am.Table;
import com.vallaza.metastudio.model.am.User;
import com.vallaza.metastudio.util.MetaUtil;

/** Login and the application / version / module objects the wizards create and File > Save writes. */
class ModelJobsTest {

	@Test
	void loginChecksTheStoredPasswordHash() throws Exception {
		// validateLogin checks the name and password against the stored hash on this connection; a
		// match yields the User with its role.
		java.sql.Connection conn = RepositoryFixture.home().getConnection();
		User admin = User.validateLogin(conn, "admin", "admin");
		assertNotNull(admin);
		assertEquals("SYSADMIN", admin.getRole());
		// Here both the name's case and the password differ from the stored ones, and the mismatch
		// gives null rather than an exception.
		assertNull(User.validateLogin(conn, "ADMIN", "wrong"));
	}

	@Test
	void newApplicationVersionAndModuleAreSavedWithDescendingIds() throws Exception {
		RepositoryFixture.home();
		Model model = Model.getInstance();
		ProductFamily family = new ProductFamily(model, "SHOP_T", "Shop");
		ProductFamilyVersion version = new ProductFamilyVersion(family, "V1", "Version one");
		Application module = new Application(version, "ORDERS", "Order module");
		// Constructing the family, version and module under the model is enough to mark the model
		// changed; nothing else has to be added before save2Db.
		assertTrue(model.isChanged());
		model.save2Db();
		DatabaseConnection.commit(DatabaseConnection.getAmHomeConn());

		assertTrue(version.getIdAsInt() < 0, "customer ids count down");
		// Each child row is found by its parent's id, so these checks also prove the parent id was
		// assigned before the child was written.
		assertEquals("V1", RepositoryFixture.queryValue(
				"SELECT PRODUCT_FAMILY_VERSION_NAME FROM AM_PRODUCT_FAMILY_VERSIONS WHERE PRODUCT_FAMILY_ID = ?", family.getIdAsInt()));
		assertEquals("ORDERS", RepositoryFixture.queryValue(
				"SELECT META_APPLICATION_NAME FROM AM_META_APPLICATIONS WHERE PRODUCT_FAMILY_VERSION_ID = ?", version.getIdAsInt()));
		// A completed save clears the changed flag.
		assertFalse(model.isChanged());
		assertNotNull(module.getId());
	}

	@Test
	void newStatementIsSavedAndDeleteRemovesIt() throws Exception {
		RepositoryFixture.home();
		Model model = Model.getInstance();
		ProductFamilyVersion version = new ProductFamilyVersion(new ProductFamily(model, "STMT_T", null), "V1", null);
		com.vallaza.metastudio.model.am.SqlStatement stmt = new com.vallaza.metastudio.model.am.SqlStatement(version, "purge", "DELETE FROM LOG WHERE 1=0");
		model.save2Db();
		DatabaseConnection.commit(DatabaseConnection.getAmHomeConn());
		assertEquals("DELETE FROM LOG WHERE 1=0", RepositoryFixture.queryValue(
				"SELECT SQL_STATEMENT FROM AM_META_SQL_STATEMENTS WHERE PRODUCT_FAMILY_VERSION_ID = ?", version.getIdAsInt()));

		// Removing only detaches the statement; the DELETE reaches AM_META_SQL_STATEMENTS on the
		// next save2Db, and queryValue then finds no row and gives null.
		version.removeSqlStatement(stmt);
		model.save2Db();
		DatabaseConnection.commit(DatabaseConnection.getAmHomeConn());
		assertNull(RepositoryFixture.queryValue(
				"SELECT SQL_STATEMENT FROM AM_META_SQL_STATEMENTS WHERE PRODUCT_FAMILY_VERSION_ID = ?", version.getIdAsInt()));
	}

	@Test
	void newListOfValuesAndItsAlternateAreSaved() throws Exception {
		RepositoryFixture.home();
		Model model = Model.getInstance();
		ProductFamilyVersion version = new ProductFamilyVersion(new ProductFamily(model, "LOV_T", null), "V1", null);
		// The list of values hangs on a product of the version, so a product has to be added
		// before the Lov can be made on getProducts().get(0).
		version.addProduct(com.vallaza.metastudio.model.arc.ArchiveProduct.getInstance());
		com.vallaza.metastudio.model.am.Lov lov = new com.vallaza.metastudio.model.am.Lov(version.getProducts().get(0), "COUNTRIES", null);
		com.vallaza.metastudio.model.am.LovVariant alternate = new com.vallaza.metastudio.model.am.LovVariant(lov, "COUNTRIES_EU", null);
		model.save2Db();
		DatabaseConnection.commit(DatabaseConnection.getAmHomeConn());
		// The variant is stored in AM_LOVS as well, pointing back to its base list through
		// BASE_LOV_ID.
		assertEquals(lov.getIdAsInt(), ((Number) RepositoryFixture.queryValue(
				"SELECT BASE_LOV_ID FROM AM_LOVS WHERE LOV_NAME = 'COUNTRIES_EU'")).longValue());
		assertTrue(alternate.getIdAsInt() != lov.getIdAsInt());
	}

	/** New Alternate List Of Values on a list whose table is in another version (not found at load). */
	@Test
	void alternateKeepsATableNotFoundInTheListsVersion() throws Exception {
		RepositoryFixture.home();
		Model model = Model.getInstance();
		ProductFamily family = new ProductFamily(model, "LOVX_T", null);
		ProductFamilyVersion version = new ProductFamilyVersion(family, "V1", null);
		// The table's schema sits in a second version V2 of the same family, so loading the list
		// in V1 cannot resolve its table.
		Table regions = new Table(new Schema(new ProductFamilyVersion(family, "V2", null), "SHOP", null), "REGIONS", null);
		version.addProduct(com.vallaza.metastudio.model.arc.ArchiveProduct.getInstance());
		com.vallaza.metastudio.model.am.Lov lov = new com.vallaza.metastudio.model.am.Lov(version.getProducts().get(0), "REGIONS", null);
		new com.vallaza.metastudio.model.am.LovTable(lov, regions, 1).setAlias("R");
		model.save2Db();
		DatabaseConnection.commit(DatabaseConnection.getAmHomeConn());

		lov.loadDependents();
		assertNull(lov.getLovTables().get(0).getMetaTable());
		// The variant is made after the reload, when the list's table is unresolved, so the check
		// shows createVariant still carries the table id found under alias R.
		com.vallaza.metastudio.model.am.LovVariant alternate = lov.createVariant();
		model.save2Db();
		DatabaseConnection.commit(DatabaseConnection.getAmHomeConn());
		assertEquals(regions.getIdAsInt(), ((Number) RepositoryFixture.queryValue(
				"SELECT META_TABLE_ID FROM AM_LOV_TABLES WHERE LOV_ID = ? AND TABLE_ALIAS = 'R'", alternate.getIdAsInt())).longValue());
	}

	@Test
	void editedColumnWithAScaleKeepsItsPrecision() throws Exception {
		RepositoryFixture.home();
		Model model = Model.getInstance();
		ProductFamilyVersion version = new ProductFamilyVersion(new ProductFamily(model, "COL_T", null), "V1", null);
		// The version is saved first, so the schema, table and column below are new objects under
		// an already stored version.
		model.save2Db();
		Table table = new Table(new Schema(version, "SALES", null), "ORDERS", null);
		// Precision 10 is given here; scale 2 is set afterwards and the column is marked changed,
		// and the check shows the saved row still holds precision 10.
		Column amount = new Column(table, "AMOUNT", null, 1, false, "NUMBER", 22, 10, true, false);
		amount.setDataScale(2);
		amount.setChangedItself(true);
		model.save2Db();
		DatabaseConnection.commit(DatabaseConnection.getAmHomeConn());
		assertEquals(10, ((Number) RepositoryFixture.queryValue(
				"SELECT DATA_PRECISION FROM AM_META_COLUMNS WHERE META_COLUMN_ID = ?", amount.getIdAsInt())).intValue());
	}

	@Test
	void duplicateOrEmptyNameIsRefused() throws Exception {
		RepositoryFixture.home();
		ProductFamily family = new ProductFamily(Model.getInstance(), "DUP_T", null);
		new ProductFamilyVersion(family, "V1", null);
		// checkName refuses a name already used by a child of the family and a blank name, and
		// accepts a new one.
		assertFalse(MetaUtil.checkName("V1", family.getChildren(), null, null));
		assertFalse(MetaUtil.checkName(" ", family.getChildren(), null, null));
		assertTrue(MetaUtil.checkName("V2", family.getChildren(), null, null));
	}
}
