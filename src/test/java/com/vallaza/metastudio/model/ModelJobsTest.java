package com.vallaza.metastudio.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.vallaza.metastudio.RepositoryFixture;
import com.vallaza.metastudio.db.DatabaseConnection;
import com.vallaza.metastudio.model.am.Application;
import com.vallaza.metastudio.model.am.ProductFamily;
import com.vallaza.metastudio.model.am.ProductFamilyVersion;
import com.vallaza.metastudio.model.am.User;
import com.vallaza.metastudio.util.MetaUtil;

/** Login (D3) and the application / version / module objects the wizards create and File > Save writes (D6). */
class ModelJobsTest {

	@Test
	void loginChecksTheStoredPasswordHash() throws Exception {
		java.sql.Connection conn = RepositoryFixture.home().getConnection();
		User admin = User.validateLogin(conn, "admin", "admin");
		assertNotNull(admin);
		assertEquals("SYSADMIN", admin.getRole());
		assertNull(User.validateLogin(conn, "ADMIN", "wrong"));
	}

	@Test
	void newApplicationVersionAndModuleAreSavedWithDescendingIds() throws Exception {
		RepositoryFixture.home();
		Model model = Model.getInstance();
		ProductFamily family = new ProductFamily(model, "SHOP_T", "Shop");
		ProductFamilyVersion version = new ProductFamilyVersion(family, "V1", "Version one");
		Application module = new Application(version, "ORDERS", "Order module");
		assertTrue(model.isChanged());
		model.save2Db();
		DatabaseConnection.commit(DatabaseConnection.getAmHomeConn());

		assertTrue(version.getIdAsInt() < 0, "customer ids count down");
		assertEquals("V1", RepositoryFixture.queryValue(
				"SELECT PRODUCT_FAMILY_VERSION_NAME FROM AM_PRODUCT_FAMILY_VERSIONS WHERE PRODUCT_FAMILY_ID = ?", family.getIdAsInt()));
		assertEquals("ORDERS", RepositoryFixture.queryValue(
				"SELECT META_APPLICATION_NAME FROM AM_META_APPLICATIONS WHERE PRODUCT_FAMILY_VERSION_ID = ?", version.getIdAsInt()));
		assertFalse(model.isChanged());
		assertNotNull(module.getId());
	}

	@Test
	void duplicateOrEmptyNameIsRefused() throws Exception {
		RepositoryFixture.home();
		ProductFamily family = new ProductFamily(Model.getInstance(), "DUP_T", null);
		new ProductFamilyVersion(family, "V1", null);
		assertFalse(MetaUtil.checkName("V1", family.getChildren(), null, null));
		assertFalse(MetaUtil.checkName(" ", family.getChildren(), null, null));
		assertTrue(MetaUtil.checkName("V2", family.getChildren(), null, null));
	}
}
