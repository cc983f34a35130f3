package com.vallaza.metastudio.model.arc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.vallaza.metastudio.RepositoryFixture;
import com.vallaza.metastudio.gui.actions.ExportComponent;
import com.vallaza.metastudio.gui.detail.components.model.ArcEntityTblExtColumnModel;
import com.vallaza.metastudio.gui.detail.components.model.ArcInterimTablesModel;
import com.vallaza.metastudio.model.GenericProduct;
import com.vallaza.metastudio.model.Model;
import com.vallaza.metastudio.model.ModelObject;
import com.vallaza.metastudio.model.am.Application;
import com.vallaza.metastudio.model.am.ProductFamily;
import com.vallaza.metastudio.model.am.ProductFamilyVersion;
import com.vallaza.metastudio.model.am.SqlStatement;
import com.vallaza.metastudio.model.am.Table;
import com.vallaza.metastudio.model.xml.XmlEntity;

import java.awt.FileDialog;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

/**
 * The rules the Database Archive jobs rest on: the default steps of an entity (Insert default
 * steps), the parsing of a parent table's archive statement that child table clauses are built
 * from (Add Child Tables), Paste Entity, the Save of report statements and external columns, and
 * the file name that the export of a module offers.
 */
public class ArchiveRulesTest {

	/** The shop model (application SALES, tables CUSTOMERS, ORDERS, ORDER_LINES) of the shared stand-in. */
	public static ProductFamilyVersion shop() throws Exception {
		Connection conn = RepositoryFixture.home().getConnection();
		try (Statement st = conn.createStatement()) {
			ResultSet rs = st.executeQuery("select count(*) from AM_PRODUCT_FAMILY where PRODUCT_FAMILY_ID = 6001");
			rs.next();
			if (rs.getInt(1) == 0) {
				st.execute("RUNSCRIPT FROM 'classpath:/partition/shop.sql'");
				st.execute("RUNSCRIPT FROM 'classpath:/partition/segment.sql'");
				conn.commit();
			}
		}
		Model model = Model.createInstance(new GenericProduct(3L, "ARC", "Archive"));
		model.loadDependents();
		ProductFamily shop = ModelObject.getObjectById(6001, model.getProductFamilies());
		shop.loadDependents();
		ProductFamilyVersion v1 = ModelObject.getObjectById(6002, shop.getProductFamilyVersions());
		v1.loadDependents();
		return v1;
	}

	/** Steps tab: populate, update and check the interim, then copy each table in order and delete them in reverse. */
	@Test
	void defaultStepsCopyTablesInOrderAndDeleteThemInReverse() throws Exception {
		ProductFamilyVersion v1 = shop();
		Application sales = v1.getApplicationById(6003);
		sales.loadDependents();
		ArcEntity entity = new ArcEntity(sales, "ORDERS_STEPS", "", "A");
		ArcInterim interim = new ArcInterim(entity, ArcInterim.generateInterimName(entity), "", 0, true);
		ArcEntityTable orders = new ArcEntityTable(entity, v1.getTableById(6202, 6101));
		ArcEntityTable lines = new ArcEntityTable(entity, v1.getTableById(6203, 6101));
		lines.setOrder(1);
		interim.addEntityTable(orders);
		interim.addEntityTable(lines);

		entity.generateSteps();

		List<String> steps = new ArrayList<String>();
		for (ArcEntityStep step : entity.getSteps()) {
			steps.add(step.getStepId() + (step.getEntityTable() == null ? "" : " " + step.getEntityTable().getName()));
		}
		assertEquals(Arrays.asList("10", "20", "30", "100 ORDERS", "100 ORDER_LINES", "110 ORDER_LINES", "110 ORDERS"), steps);
	}

	/** A parent's archive statement gives its key columns paired with the interim's, by position. */
	@Test
	void parentStatementPairsItsKeysWithTheInterimColumns() throws Exception {
		WhereClauseGenerator generator = new WhereClauseGenerator(null, null);
		HashMap<String, String> keys = generator.createParentToInterimColumnsMap(
				"(A.\"ORDER_ID\", A.\"LINE_ID\") IN (SELECT X.\"OID\", X.\"LID\" FROM XC_1_SALES1 X WHERE X.PURGEABLE_FLAG = 'Y')");
		HashMap<String, String> expected = new HashMap<String, String>();
		expected.put("\"ORDER_ID\"", "\"OID\"");
		expected.put("\"LINE_ID\"", "\"LID\"");
		assertEquals(expected, keys);
	}

	/** Child tables are put after the tables they reference, down a chain of three levels. */
	@Test
	void childTablesAreSortedAfterTheTablesTheyReference() throws Exception {
		ProductFamilyVersion v1 = shop();
		Table customers = v1.getTableById(6201, 6101), orders = v1.getTableById(6202, 6101), lines = v1.getTableById(6203, 6101);
		List<Table> sorted = new AutomaticEntityCreator().sortTables(new ArrayList<Table>(Arrays.asList(lines, orders, customers)));
		assertEquals(Arrays.asList(customers, orders, lines), sorted);
	}

	/** Report Statements: a statement made in the same session is linked by its new id on Save. */
	@Test
	void newReportStatementKeepsItsLinkOnSave() throws Exception {
		ProductFamilyVersion v1 = shop();
		ArcInterim interim = interim(v1, "ORDERS_REPORT");
		SqlStatement report = new SqlStatement(v1, "ORDERS_REPORT", "SELECT COUNT(*) FROM ORDERS");
		new ArcInterimSqlXRef(interim, 1).setSqlStmt(report);

		v1.save2Db();

		assertEquals("ORDERS_REPORT", RepositoryFixture.queryValue("SELECT S.SQL_LABEL FROM XA_SQL_XREF_MAPPINGS X, AM_META_SQL_STATEMENTS S"
				+ " WHERE S.META_SQL_STATEMENT_ID = X.META_SQL_STATEMENT_ID AND X.INTERIM_ID = ?", interim.getId()));
	}

	/** Copy/Paste Entity: a table picked in an interim's Tables tab is copied once, under the copied interim. */
	@Test
	void pastedEntityHoldsEachTableOnceUnderItsInterim() throws Exception {
		ProductFamilyVersion v1 = shop();
		ArcInterim interim = interim(v1, "ORDERS_COPIED");
		ArcEntity entity = interim.getParentArcEntity();
		Table orders = v1.getTableById(6202, 6101);
		new ArcEntityTable(entity, orders);
		new ArcEntityTable(interim, 1);
		new ArcInterimTablesModel(interim, interim.getEntityTables(), new String[] { "Order", "Name" }, new int[] { 0 }, new int[0])
				.setValueAt(orders, 0, 1);

		ArcEntity copy = entity.clone(entity.getParentModule());

		assertEquals(0, copy.getEntityTables().size());
		assertEquals(1, copy.getInterims().get(0).getEntityTables().size());
	}

	/** External columns: a value typed into an interim table's virtual columns grid is saved. */
	@Test
	void typedExternalColumnIsSaved() throws Exception {
		ProductFamilyVersion v1 = shop();
		ArcInterim interim = interim(v1, "ORDERS_EXTERNAL");
		ArcEntityTable orders = new ArcEntityTable(interim.getParentArcEntity(), v1.getTableById(6202, 6101));
		orders.setInsertArchiveStmt("1=1");
		orders.setDeleteAppsStmt("1=1");
		interim.addEntityTable(orders);
		v1.save2Db();
		ArcEntityTableExtColumn column = new ArcEntityTableExtColumn(orders, 0);

		new ArcEntityTblExtColumnModel(orders, orders.getExtColumns(), new String[] { "Name" }, new int[0], null).setValueAt("TOTAL", 0, 0);
		v1.save2Db();

		assertEquals("TOTAL", RepositoryFixture.queryValue("SELECT COLUMN_NAME FROM XA_ENTITY_TABLE_EXT_COLS WHERE EXT_COL_ID = ?", column.getId()));
	}

	/** An XML entity made from an archive entity keeps it when the XML view loads it again, and takes the name its General tab gives. */
	@Test
	void reloadedXmlEntityKeepsItsArchiveEntityOnSave() throws Exception {
		Application sales = shop().getApplicationById(6003);
		sales.loadXmlEntities();
		sales.loadDependents();
		ArcEntity source = new ArcEntity(sales, "ORDERS_XML_SOURCE", "", "A");
		long id = new XmlEntity(sales, source).getIdAsInt();
		sales.getParentProductFamilyVersion().save2Db();

		Application reloaded = shop().getApplicationById(6003);
		reloaded.loadXmlEntities();
		XmlEntity loaded = reloaded.getXmlEntityById(id);
		assertEquals(source.getIdAsInt(), loaded.getParentArcEntity().getIdAsInt());
		loaded.getEmbeddedArcEntity().setName("ORDERS_XML");
		loaded.getEmbeddedArcEntity().setChangedItself(true);
		assertEquals("ORDERS_XML", loaded.getName());
		reloaded.getParentProductFamilyVersion().save2Db();

		assertEquals(source.getIdAsInt(), ((Number) RepositoryFixture.queryValue("SELECT ARCHIVE_ENTITY_ID FROM XML_ENTITIES WHERE ENTITY_ID = ?", id)).longValue());
	}

	/** Validate Entity: ORDER_LINES hangs on the driving table ORDERS by a key mined as DISABLED, which the entity holds. */
	@Test
	void entityJoinedByADisabledKeyIsValid() throws Exception {
		ProductFamilyVersion v1 = shop();
		Application sales = v1.getApplicationById(6003);
		sales.loadDependents();
		ArcEntity entity = new ArcEntity(sales, "LINES_DISABLED_KEY", "", "X");
		new ArcEntityTable(entity, v1.getTableById(6202, 6101));
		new ArcEntityTable(entity, v1.getTableById(6203, 6101));
		entity.setEntityDrivingTableId(6202);
		Connection conn = RepositoryFixture.home().getConnection();
		try (Statement st = conn.createStatement();
				PreparedStatement insert = conn.prepareStatement("INSERT INTO XA_ENTITY_CONSTRAINTS (ENTITY_CONS_ID, ENTITY_ID, META_CONSTRAINT_ID) VALUES (-2001, ?, 6405)")) {
			insert.setLong(1, entity.getId());
			insert.execute();
			st.execute("UPDATE AM_META_CONSTRAINTS SET STATUS = 'DISABLED' WHERE META_CONSTRAINT_ID = 6405");
			conn.commit();
			new ValidateXMLEntity(null, entity).validateEntity();
		} finally {
			try (Statement st = conn.createStatement()) {
				st.execute("UPDATE AM_META_CONSTRAINTS SET STATUS = 'ENABLED' WHERE META_CONSTRAINT_ID = 6405");
				st.execute("DELETE FROM XA_ENTITY_CONSTRAINTS WHERE ENTITY_CONS_ID = -2001");
				conn.commit();
			}
		}
	}

	/** Export of a module, its options confirmed: the save dialog offers family_version_application_module.xml. */
	@Test
	void moduleExportOffersItsFileName() throws Exception {
		Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
		Application sales = shop().getApplicationById(6003);
		ArcModule module = new ArcModule(new ArchiveProduct(sales, 3L, "ARC", "Archive"), -1L, "ORDERS_MOD", "");
		Throwable[] failed = new Throwable[1];
		SwingUtilities.invokeLater(() -> {
			try {
				new ExportComponent(module, null);
			} catch (Throwable t) {
				failed[0] = t;
			}
		});
		FileDialog save = null;
		for (int i = 0; i < 100 && save == null && failed[0] == null; i++) {
			Thread.sleep(50);
			for (Window w : Window.getWindows())
				if (w instanceof FileDialog && w.isShowing())
					save = (FileDialog) w;
				else if (w instanceof JDialog && w.isShowing() && "Export Component Options".equals(((JDialog) w).getTitle()))
					SwingUtilities.invokeAndWait(() -> ok((JDialog) w).doClick());
		}
		String offered = save == null ? null : save.getFile();
		if (save != null) {
			save.setFile(null);
			save.dispose();
		}
		assertNull(failed[0]);
		assertEquals("SHOP_V1_SALES_ORDERS_MOD.xml", offered);
	}

	private static JButton ok(java.awt.Container in) {
		for (java.awt.Component c : in.getComponents()) {
			JButton inner = c instanceof JButton && "OK".equals(((JButton) c).getText()) ? (JButton) c
					: c instanceof java.awt.Container ? ok((java.awt.Container) c) : null;
			if (inner != null)
				return inner;
		}
		return null;
	}

	/** A new entity of application SALES with one interim, as the Entity Wizard makes it. */
	private static ArcInterim interim(ProductFamilyVersion v1, String entityName) throws Exception {
		Application sales = v1.getApplicationById(6003);
		sales.loadDependents();
		ArcInterim interim = new ArcInterim(new ArcEntity(sales, entityName, "", "A"), entityName + "_X", "", 0, true);
		interim.setSourceFromClause("ORDERS");
		interim.setSourceWhereClause("1=1");
		return interim;
	}
}
