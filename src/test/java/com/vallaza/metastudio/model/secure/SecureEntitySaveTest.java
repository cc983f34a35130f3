package com.vallaza.metastudio.model.secure;

import static org.junit.jupiter.api.Assertions.*;

import com.vallaza.metadata.exp.secure.SecureExtractorTest;
import com.vallaza.metastudio.model.am.Application;
import com.vallaza.metastudio.model.am.ProductFamilyVersion;

import java.sql.Connection;

import org.junit.jupiter.api.Test;

/** G1: new entity and rule set (as the wizards make them), File > Save, then a reload as Refresh does. */
class SecureEntitySaveTest {

	@Test
	void savedEntityAndRuleSetLoadAgain() throws Exception {
		Connection conn = SecureExtractorTest.repository("g1");
		ProductFamilyVersion pfv = SecureExtractorTest.login(conn, SecureProduct.getInstance());
		Application app = new Application(pfv, -3, "HR", null, 0, null, true, 0);
		SecureEntity entity = new SecureEntity(app, "Employee", "employee data");
		new SecureRuleSet(entity.getRuleSetsObject(), "MaskSet", "first", entity.getNextRuleSetID(), null);
		entity.save2Db();
		conn.commit();

		Application reloaded = new Application(pfv, -3, "HR", null, 0, null, true, 0);
		reloaded.loadSecureDependents();
		assertEquals(1, reloaded.getSecureEntities().size());
		SecureEntity loaded = reloaded.getSecureEntities().get(0);
		assertEquals("employee data", loaded.getDescription());
		loaded.loadDependents();
		assertEquals("MaskSet", loaded.getRulesets().get(0).getName());
		assertEquals("N", loaded.getRulesets().get(0).getPublish());
	}
}
