/*
 * Builds secure entities, rule sets and rules as the wizards do, saves them with save2Db, and
 * checks the repository rows or what a reload brings back. Each test opens a repository under its
 * own name through SecureExtractorTest.repository and logs in with SecureProduct to get the
 * version the model hangs on. Rule sets, rules, parameter values and cascades attach to their
 * parents through their constructors, so creating them is enough for the entity's save to include
 * them. The last test stays in memory and works through the Parameters table model.
 */
package com.vallaza.metastudio.model.secure;

import static org.junit.jupiter.api.Assertions.*;

import com.vallaza.metadata.exp.secure.SecureExtractorTest;
import com.vallaza.metastudio.gui.detail.components.model.secure.MaskParamModel;
import com.vallaza.metastudio.model.am.Application;
import com.vallaza.metastudio.model.am.Column;
import com.vallaza.metastudio.model.am.ProductFamilyVersion;
import com.vallaza.metastudio.model.am.Schema;
import com.vallaza.metastudio.model.am.Table;

import java.sql.Connection;
import java.sql.Statement;
import java.util.List;

import org.junit.jupiter.api.Test;

/** New entity, rule set and rule (as the wizards make them), File > Save, reload, paste and delete. */
class SecureEntitySaveTest {

	@Test
	void savedEntityAndRuleSetLoadAgain() throws Exception {
		// Reads back through a second Application with the same id -3, so the values come from the
		// repository rather than from the in-memory entity.
		Connection conn = SecureExtractorTest.repository("g1");
		ProductFamilyVersion pfv = SecureExtractorTest.login(conn, SecureProduct.getInstance());
		Application app = new Application(pfv, -3, "HR", null, 0, null, true, 0);
		SecureEntity entity = new SecureEntity(app, "Employee", "employee data");
		// The rule set is never assigned; its constructor places it under the entity's rule-sets
		// object with the entity's next rule-set id.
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
		// A rule set saved with no publish choice loads back with publish N.
		assertEquals("N", loaded.getRulesets().get(0).getPublish());
	}

	@Test
	void ruleMadeInTheSessionKeepsItsCascadesOnReloadAndPaste() throws Exception {
		Connection conn = SecureExtractorTest.repository("g1rule");
		ProductFamilyVersion pfv = SecureExtractorTest.login(conn, SecureProduct.getInstance());
		Table emp = new Table(new Schema(pfv, -4, "HRS", null, null, null, 0), -8, "EMP", null, 0, 0);
		Column id = new Column(emp, -9, "EMP_ID", null, 1, true, "NUMBER", 10, 0, 0, false, false);
		SecureEntity entity = new SecureEntity(new Application(pfv, -3, "HR", null, 0, null, true, 0), "Employee", null);
		SecureRuleSet set = new SecureRuleSet(entity.getRuleSetsObject(), "MaskSet", null, entity.getNextRuleSetID(), null);
		// what the Add Rule wizard's masking and cascade pages build
		SecureRule rule = new SecureRule(set, "R1", null, 1);
		rule.setSecureTable(new SecureTable(new SecureTablesObject(entity, entity.getIdAsInt(), "Tables", "Table List", 1), emp));
		rule.setColumn(id);
		rule.setMaskType(2);
		rule.setMaskOption(2);
		new SecureMaskParamValue(rule, 1).setValue("5");
		new SecureMaskParamValue(rule, 2).setValue("10");
		// The cascade reuses the rule's own table and EMP_ID column with VALUE_CASCADE; it is the
		// one consistency expected after the reload.
		SecureRuleConsistency cascade = new SecureRuleConsistency(rule, 1, null, "");
		cascade.setCascType(CascadeType.VALUE_CASCADE);
		cascade.setSecureTable(rule.getSecureTable());
		cascade.setColumn(id);
		entity.save2Db();
		conn.commit();

		// Loading after the save reads the rule's children from the repository, so one cascade and
		// the two parameter values 5 and 10 must come back as built.
		rule.loadDependents(); // as the wizard's finish and the rule's detail view do
		assertEquals(1, rule.getRuleValueConsistencies().size());
		assertEquals(2, rule.getMaskParamValues().size());
		// clone(set) copies the rule into the same rule set, as Paste does, and must carry the
		// cascade along.
		assertEquals(1, rule.clone(set).getRuleValueConsistencies().size(), "a pasted rule has its source's cascades");
	}

	@Test
	void deletedRuleSetLeavesNoRowsAfterSave() throws Exception {
		Connection conn = SecureExtractorTest.repository("g1del");
		// Seeds entity -5 with rule set -6, rule -7, two parameter values and three cascades
		// directly in SQL, so deletion is tested on loaded rows rather than on objects made in the
		// session.
		try (Statement st = conn.createStatement()) {
			st.execute("INSERT INTO XS_ENTITIES VALUES (-5, 'EMP', NULL, SYSDATE, 1, SYSDATE, 1, -3)");
			st.execute("INSERT INTO XS_MASK_RULE_SETS VALUES (-6, 'RS', NULL, SYSDATE, 1, SYSDATE, 1, -5, 'N')");
			st.execute("INSERT INTO XS_MASK_RULES VALUES (-7, 'R1', NULL, NULL, 'N', SYSDATE, 1, SYSDATE, 1, 2, 2, -6, -8, -9, 1, NULL)");
			st.execute("INSERT INTO XS_MASK_OPTION_PARAM_VALUES VALUES ('5', -7, 6), ('10', -7, 7)");
			st.execute("INSERT INTO XS_MASK_CASCADES VALUES (-10, -7, -11, -12, 'FK', 1, 'Y', NULL, 1),"
					+ " (-13, -7, -11, -12, 'T.C', 2, 'N', NULL, 2), (-14, -7, -11, -12, 'A.X = B.Y', 3, 'N', 'X', 3)");
		}
		conn.commit();
		ProductFamilyVersion pfv = SecureExtractorTest.login(conn, SecureProduct.getInstance());
		Application app = new Application(pfv, -3, "HR", null, 0, null, true, 0);
		app.loadSecureDependents();
		SecureEntity entity = app.getSecureEntities().get(0);
		entity.loadDependents();
		// Removing the rule set must take its rule, the rule's parameter values and its cascades
		// with it; the four counts check every table from the leaves up.
		entity.removeRuleSet(entity.getRulesets().get(0)); // Delete Rule Set, then File > Save
		entity.save2Db();
		conn.commit();

		assertEquals(0, SecureExtractorTest.count(conn, "SELECT COUNT(*) FROM XS_MASK_CASCADES"));
		assertEquals(0, SecureExtractorTest.count(conn, "SELECT COUNT(*) FROM XS_MASK_OPTION_PARAM_VALUES"));
		assertEquals(0, SecureExtractorTest.count(conn, "SELECT COUNT(*) FROM XS_MASK_RULES"));
		assertEquals(0, SecureExtractorTest.count(conn, "SELECT COUNT(*) FROM XS_MASK_RULE_SETS"));
	}

	/** Rule pane, Parameters table: removing a parameter row removes that parameter's value and leaves the cascades. */
	@Test
	void removedMaskParameterRowTakesItsValueOnly() throws Exception {
		Connection conn = SecureExtractorTest.repository("g1param");
		ProductFamilyVersion pfv = SecureExtractorTest.login(conn, SecureProduct.getInstance());
		SecureEntity entity = new SecureEntity(new Application(pfv, -3, "HR", null, 0, null, true, 0), "Employee", null);
		SecureRule rule = new SecureRule(new SecureRuleSet(entity.getRuleSetsObject(), "MaskSet", null, entity.getNextRuleSetID(), null), "R1", null, 1);
		rule.setMaskType(2);
		rule.setMaskOption(2);
		// Mask type 2 with option 2 selects the option whose children are the parameters the pane
		// lists.
		List<SecureMaskParam> params = (List<SecureMaskParam>) rule.getMaskOption().getChildren(); // as the rule pane lists them
		// One value per listed parameter, so values and rows start equal in number.
		for (SecureMaskParam param : params)
			new SecureMaskParamValue(rule, param.getId().intValue());
		// One cascade is added only to show that deleting a parameter row leaves it in place.
		new SecureRuleConsistency(rule, 1);
		new MaskParamModel(rule, params, new String[] { "Parameter Name", "Parameter Value" }, new int[] { 0 }, new int[0]).deleteRow(new int[] { 0 });
		assertEquals(1, rule.getRuleConsistencies().size());
		// With three parameters, for example, deleting row 0 leaves two values.
		assertEquals(params.size() - 1, rule.getMaskParamValues().size());
	}
}
