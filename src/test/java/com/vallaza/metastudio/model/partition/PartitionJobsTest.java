/*
 * Exercises the jobs of the Segmentation and Dimensions views through the model calls,
 * import/export entry points and wizards their menus use. PartitionRepository.open runs once
 * before all tests. Its static helpers give the shared connection conn, sql for plain statements,
 * one for a single value read as a String, and sales and entity for looking up the application and
 * an entity by name. Tests write through the model or with sql plus a commit, then look objects up
 * again and call loadDependents, or query with one, to check what File > Save or an import left.
 * All tests share one repository. The two wizard tests are skipped without a display and drive
 * Swing from a separate thread that finds windows by their list items and button texts.
 */
package com.vallaza.metastudio.model.partition;

import static com.vallaza.metastudio.model.partition.PartitionRepository.conn;
import static com.vallaza.metastudio.model.partition.PartitionRepository.entity;
import static com.vallaza.metastudio.model.partition.PartitionRepository.one;
import static com.vallaza.metastudio.model.partition.PartitionRepository.sales;
import static com.vallaza.metastudio.model.partition.PartitionRepository.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vallaza.amplatform.logging.AMLogManager;
import com.vallaza.amplatform.logging.AMLogging;
import com.vallaza.amplatform.swing.wizard.WizardFrame;
import com.vallaza.metadata.MetaDataMover;
import com.vallaza.metadata.imp.MassLoaderForPartitioning;
import com.vallaza.metastudio.db.DatabaseConnection;
import com.vallaza.metastudio.db.EntityObjectsSQL;
import com.vallaza.metastudio.gui.wizard.partition.PartitionEntityWizard;
import com.vallaza.metastudio.model.DimensionModel;
import com.vallaza.metastudio.model.Model;
import com.vallaza.metastudio.model.PartitionDimensionProduct;
import com.vallaza.metastudio.model.am.Application;
import com.vallaza.metastudio.model.am.ProductFamilyVersion;
import com.vallaza.metastudio.util.constraint.PartitionConstraintMetaData;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** One test a job of the Segmentation and Dimensions views, through the code their menus call. */
class PartitionJobsTest {

	@BeforeAll
	static void repository() throws Exception {
		// Opens the repository once for the whole class; conn and the other static helpers used
		// below depend on it.
		PartitionRepository.open();
	}

	/** New Entity, Insert Table, alias, hint and an optimisation index in the Tables tab, File > Save; back after Refresh. */
	@Test
	void newEntityWithTablesIsSavedAndLoadedBack() throws Exception {
		Application sales = sales();
		PartitionEntity entity = new PartitionEntity(sales, "LINES_SEG", "Order lines", "C");
		ProductFamilyVersion v1 = sales.getParentProductFamilyVersion();
		// Tables are added by table id alone, and the entity tables they make are then found by
		// table name and schema SHOP.
		entity.addTable(v1.getTableById(6202));
		entity.addTable(v1.getTableById(6203));
		PartitionEntityTable lines = entity.getEntityTableByNameLocal("ORDER_LINES", "SHOP");
		lines.setTableAlias("LINES");
		lines.setHintText("/*+ FULL(LINES) */");
		// Marks the entity table as edited, so that save2Db writes the alias and hint just set.
		lines.setChangedItself(true);
		// Selecting ORDERS gives it an index list; the index grid's insert button adds the new row to it.
		PartitionEntityTable orders = entity.getEntityTableByNameLocal("ORDERS", "SHOP");
		// The new index is made only after the table has a list, and is then added to that list by
		// hand.
		orders.setEntityTableIndexList(new ArrayList<PartitionEntityTableIndex>());
		PartitionEntityTableIndex index = new PartitionEntityTableIndex(orders, 0);
		orders.getEntityTableIndexList().add(index);
		index.setIndexName("IX_ORD_CUST");
		index.setIndexUsage("All");
		index.setIndexType(PartitionEntityTableIndex.TEMPORARY);
		index.setUniqueness("Non-Unique");
		index.setIndexColumns("CUSTOMER_ID");
		// One save of the model writes the entity, its two tables and the index together.
		Model.getInstance().save2Db();

		// The entity is looked up again under the application sales() returns, and only after
		// loadDependents are its tables read from the repository.
		PartitionEntity back = entity(sales(), "LINES_SEG");
		back.loadDependents();
		List<String> aliases = new ArrayList<String>();
		for (PartitionEntityTable table : back.getEntityTables()) {
			aliases.add(table.getTableAlias() + ":" + table.getHintText());
		}
		assertTrue(aliases.contains("LINES:/*+ FULL(LINES) */"), aliases.toString());
		// No alias or hint was set on ORDERS; its alias reads back as the table name and its hint
		// as null.
		assertTrue(aliases.contains("ORDERS:null"), aliases.toString());
		// The index row is tied to the entity and to the table it was created on.
		assertEquals("6202", one("select META_TABLE_ID from XP_ENTITY_OPTIMIZATION_IDX where ENTITY_ID = " + back.getId()));
	}

	/** An entity with two interims, after Refresh: the interims are numbered in their sequence. */
	@Test
	void interimsAreNumberedInSequence() throws Exception {
		// The two interims are inserted with no order value, so the 1 and 2 checked below are
		// given when the entity is loaded.
		sql("INSERT INTO XP_ENTITIES (ENTITY_ID, ENTITY_NAME, META_APPLICATION_ID, DRIVING_META_TABLE_ID) VALUES (-1100, 'INTERIM_SEG', 6003, 0)");
		sql("INSERT INTO XA_INTERIMS (INTERIM_ID, ENTITY_ID, INTERIM_NAME, USE_SOURCE_SELECT_DISTINCT_FLG) VALUES (-1101, -1100, 'XP_INT_1', 'N'), (-1102, -1100, 'XP_INT_2', 'N')");
		conn.commit();
		PartitionEntity entity = entity(sales(), "INTERIM_SEG");
		entity.loadDependents();
		List<Integer> orders = new ArrayList<Integer>();
		for (PartitionInterim interim : entity.getInterims()) {
			orders.add(interim.getOrder());
		}
		// Sorted first, so the check does not depend on the order getInterims returns.
		orders.sort(null);
		assertEquals("[1, 2]", orders.toString());
	}

	/** Copy Entity / Paste Entity in the same application gives a CopyOf name within 13 characters and remaps the children. */
	@Test
	void pastedEntityGetsCopyNameAndItsOwnTables() throws Exception {
		Application sales = sales();
		PartitionEntity original = entity(sales, "ORDER_SEG");
		PartitionEntity copy = sales.pasteEntity(original);
		Model.getInstance().save2Db();

		// Worked example: "CopyOf" is 6 characters, so only 7 of ORDER_SEG remain, "ORDER_S",
		// giving 13 in all.
		assertEquals("CopyOfORDER_S", copy.getName());
		assertEquals("3", one("select count(*) from XP_ENTITY_TABLES where ENTITY_ID = " + copy.getId()));
		// Counts only constraints whose child table belongs to the copy itself, which shows the
		// constraints were remapped to the copy's tables, not left on the original's.
		assertEquals("2", one("select count(*) from XP_ENTITY_CONSTRAINTS c, XP_ENTITY_TABLES t where c.ENTITY_ID = " + copy.getId()
				+ " and t.ENTITY_TABLE_ID = c.CHILD_ENTITY_TABLE_ID and t.ENTITY_ID = c.ENTITY_ID"));

		// Delete Entity, then File > Save, removes the copy with its rows.
		sales.removePartitionEntity(copy);
		Model.getInstance().save2Db();
		// Both the entity row and its table rows are gone after the save.
		assertNull(one("select ENTITY_NAME from XP_ENTITIES where ENTITY_ID = " + copy.getId()));
		assertEquals("0", one("select count(*) from XP_ENTITY_TABLES where ENTITY_ID = " + copy.getId()));
	}

	/** New Dimension with its RANGE parameters, File > Save, then Delete Dimension. */
	@Test
	void dimensionIsSavedWithParametersAndDeleted() throws Exception {
		// Dimensions live in their own DimensionModel; after loadDependents its first child is the
		// dimension product the new dimension hangs on.
		DimensionModel model = DimensionModel.createInstance(new PartitionDimensionProduct(3L, "ARC", "Archive"));
		model.loadDependents();
		PartitionDimensionProduct product = (PartitionDimensionProduct) model.getChildren().get(0);
		product.loadDependents();
		Dimension time = new Dimension(product, "ORDER_TIME", "Order date", "");
		time.setDimensionType("RANGE");
		time.setDataType("DATE");
		time.setDimensionColumnName("MAX_DATE");
		// The two parameters get positions 0 and 1 and the types FROM and TO.
		new DimensionParameters(time, 0, "ORDER_TIME_FROM").setParameterType("FROM");
		new DimensionParameters(time, 1, "ORDER_TIME_TO").setParameterType("TO");
		model.save2Db();
		assertEquals("RANGE DATE", one("select DIMENSION_TYPE || ' ' || DATA_TYPE from XP_DIMENSIONS where DIMENSION_NAME = 'ORDER_TIME'"));
		// LISTAGG is ordered by name, so the joined string does not depend on the order the rows
		// were stored in.
		assertEquals("ORDER_TIME_FROM,ORDER_TIME_TO", one("select LISTAGG(PARAMETER_NAME, ',') WITHIN GROUP (ORDER BY PARAMETER_NAME) from XP_DIMENSION_PARAMETERS p, XP_DIMENSIONS d"
				+ " where p.DIMENSION_ID = d.DIMENSION_ID and d.DIMENSION_NAME = 'ORDER_TIME'"));

		// Removing the dimension only detaches it; the second save deletes its row.
		product.removeDimension(time);
		model.save2Db();
		assertNull(one("select DIMENSION_ID from XP_DIMENSIONS where DIMENSION_NAME = 'ORDER_TIME'"));
	}

	/** Export > Application Metadata of the entity, then Import > Accelerator brings it back, ids kept, archive rows of the same id untouched. */
	@Test
	void exportedEntityComesBackOnImport(@TempDir Path dir) throws Exception {
		// An archive entity is stored under the same id -1000 as the segmentation entity exported
		// below; the last check shows the import leaves it alone.
		sql("INSERT INTO XA_ENTITIES (ENTITY_ID, ENTITY_NAME, META_APPLICATION_ID, ENTITY_TYPE) VALUES (-1000, 'ARC_SAME_ID', 6003, 'C')");
		conn.commit();
		AMLogging log = AMLogManager.createLogger("partition-test");
		File file = dir.resolve("SHOP_V1_SALES_ORDER_SEG.xml").toFile();
		List<Long> ids = new ArrayList<Long>();
		ids.add(-1000L);
		// Exports segmentation entity -1000 of application 6003 to the file; true means the export
		// succeeded.
		assertTrue(MetaDataMover.exportPartitionEntities(6003, ids, file.getPath(), 3, 2, log, DatabaseConnection.getAmHomeConn(), false, null));

		// After the export, the repository is changed in four ways: rules dropped, the description
		// edited, and dimension -1041 deleted with its parameters. Each check below then shows
		// that the import restored what the file holds.
		sql("DELETE FROM XP_ENTITY_BUSINESS_RULES WHERE ENTITY_ID = -1000");
		sql("UPDATE XP_ENTITIES SET ENTITY_DESC = 'changed' WHERE ENTITY_ID = -1000");
		sql("DELETE FROM XP_DIMENSION_PARAMETERS WHERE DIMENSION_ID = -1041");
		sql("DELETE FROM XP_DIMENSIONS WHERE DIMENSION_ID = -1041");
		// The import writes through conn, so the commit follows before the rows are queried.
		assertTrue(MassLoaderForPartitioning.loadFiles(file, conn, log));
		conn.commit();

		assertEquals("Orders by customer", one("select ENTITY_DESC from XP_ENTITIES where ENTITY_ID = -1000"));
		assertEquals("ACTIVE_CUST", one("select BUSINESS_RULE_NAME from XP_ENTITY_BUSINESS_RULES where DRIVING_BUSINESS_RULE_ID = -1031"));
		assertEquals("LINES", one("select META_TABLE_ALIAS from XP_ENTITY_TABLES where ENTITY_TABLE_ID = -1003"));
		assertEquals("2", one("select count(*) from XP_ENTITY_CONSTRAINTS where ENTITY_ID = -1000"));
		assertEquals("REGION REGION_TO", one("select DIMENSION_NAME || ' ' || PARAMETER_NAME from XP_DIMENSIONS d, XP_DIMENSION_PARAMETERS p where p.DIMENSION_ID = d.DIMENSION_ID and d.DIMENSION_ID = -1041"));
		assertEquals("ARC_SAME_ID", one("select ENTITY_NAME from XA_ENTITIES where ENTITY_ID = -1000"));
	}

	/** Records whose columns come as child elements (<rule><rule_col>value</rule_col>...</rule>) go to their own tables on import. */
	@Test
	void recordsOfChildElementsGoToTheirOwnTables(@TempDir Path dir) throws Exception {
		AMLogging log = AMLogManager.createLogger("partition-test");
		File file = dir.resolve("SHOP_V1_SALES_ORDER_SEG.xml").toFile();
		assertTrue(MetaDataMover.exportPartitionEntities(6003, Arrays.asList(-1000L), file.getPath(), 3, 2, log, DatabaseConnection.getAmHomeConn(), false, null));
		StringBuilder xml = new StringBuilder();
		// Rewrites each self-closing businessRule or entityDimension element so its attributes
		// become child elements. Worked example: <businessRule a="x" b="y"/> becomes
		// <businessRule><businessRule_a>x</businessRule_a><businessRule_b>y</businessRule_b></businessRule>.
		Matcher record = Pattern.compile("<(businessRule|entityDimension) ([^>]*)/>").matcher(Files.readString(file.toPath()));
		while (record.find()) {
			StringBuilder children = new StringBuilder("<" + record.group(1) + ">");
			Matcher column = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(record.group(2));
			while (column.find()) {
				children.append("<" + record.group(1) + "_" + column.group(1) + ">" + column.group(2) + "</" + record.group(1) + "_" + column.group(1) + ">");
			}
			// quoteReplacement keeps a $ or \ inside a value from being read as a group reference.
			record.appendReplacement(xml, Matcher.quoteReplacement(children + "</" + record.group(1) + ">"));
		}
		// appendTail adds everything after the last rewritten element, so the rest of the file is
		// kept unchanged.
		Files.writeString(file.toPath(), record.appendTail(xml).toString());

		// Both rule sets are deleted so that only the rewritten records can bring them back.
		sql("DELETE FROM XP_ENTITY_BUSINESS_RULES WHERE ENTITY_ID = -1000");
		sql("DELETE FROM XP_ENTITY_DIMENSION_RULES WHERE ENTITY_ID = -1000");
		assertTrue(MassLoaderForPartitioning.loadFiles(file, conn, log));
		conn.commit();
		assertEquals("ACTIVE_CUST", one("select BUSINESS_RULE_NAME from XP_ENTITY_BUSINESS_RULES where ENTITY_ID = -1000"));
		assertEquals("BY_REGION", one("select DIMENSION_RULE_NAME from XP_ENTITY_DIMENSION_RULES where ENTITY_ID = -1000"));
	}

	/** An entity with rules on two dimensions comes back on import: each dimension, kept in the repository, is skipped as already there. */
	@Test
	void entityWithTwoDimensionsComesBackOnImport(@TempDir Path dir) throws Exception {
		sql("INSERT INTO XP_ENTITIES (ENTITY_ID, ENTITY_NAME, META_APPLICATION_ID, DRIVING_META_TABLE_ID) VALUES (-1200, 'TWO_DIM_SEG', 6003, 0)");
		sql("INSERT INTO XP_DIMENSIONS (DIMENSION_ID, DIMENSION_NAME, DIMENSION_TYPE, DATA_TYPE, DIM_COLUMN_NAME) VALUES (-1243, 'CHANNEL', 'LIST', 'STRING', 'CHANNEL')");
		sql("INSERT INTO XP_DIMENSION_PARAMETERS (PARAMETER_ID, DIMENSION_ID, PARAMETER_NAME, PARAMETER_TYPE) VALUES (-1244, -1243, 'CHANNEL_TO', 'TO')");
		// The entity's two dimension rules point at dimension -1041 and at the CHANNEL dimension
		// -1243 inserted just above, so the export carries two dimensions.
		sql("INSERT INTO XP_ENTITY_DIMENSION_RULES (DRIVING_DIMENSION_RULE_ID, ENTITY_ID, DIMENSION_ID, DIMENSION_RULE_NAME, \"SEQUENCE\") VALUES (-1251, -1200, -1041, 'BY_REGION', 1), (-1252, -1200, -1243, 'BY_CHANNEL', 2)");
		conn.commit();
		AMLogging log = AMLogManager.createLogger("partition-test");
		File file = dir.resolve("SHOP_V1_SALES_TWO_DIM_SEG.xml").toFile();
		assertTrue(MetaDataMover.exportPartitionEntities(6003, Arrays.asList(-1200L), file.getPath(), 3, 2, log, DatabaseConnection.getAmHomeConn(), false, null));

		// Both dimensions are still in the repository when the file is loaded; the check shows the
		// import still writes both rules.
		assertTrue(MassLoaderForPartitioning.loadFiles(file, conn, log));
		conn.commit();
		assertEquals("BY_CHANNEL,BY_REGION", one("select LISTAGG(DIMENSION_RULE_NAME, ',') WITHIN GROUP (ORDER BY DIMENSION_RULE_NAME) from XP_ENTITY_DIMENSION_RULES where ENTITY_ID = -1200"));
	}

	/** Export referential constraints to xls with the entity selected. */
	@Test
	void referentialConstraintsGoToTheSheet(@TempDir Path dir) throws Exception {
		File xls = dir.resolve("Export_REF.xls").toFile();
		// Writes the referential constraints for entity -1000 and id 6002 into the workbook at
		// this path.
		new PartitionConstraintMetaData().loadMetaExportData(-1000, 6002, xls.getPath());
		List<String> rows = new ArrayList<String>();
		try (HSSFWorkbook book = new HSSFWorkbook(new FileInputStream(xls))) {
			for (Row row : book.getSheetAt(0)) {
				// Only rows that reach cell index 5 are read; shorter rows are skipped.
				if (row.getLastCellNum() > 5) {
					// Cells 1, 2 and 5 hold the table, the constraint name and the referenced
					// table, as the checks below expect.
					rows.add(row.getCell(1) + " " + row.getCell(2) + " " + row.getCell(5));
				}
			}
		}
		assertTrue(rows.contains("ORDERS FK_ORDERS_CUSTOMERS CUSTOMERS"), rows.toString());
		assertTrue(rows.contains("ORDER_LINES FK_LINES_ORDERS ORDERS"), rows.toString());
	}

	/** Import Entity Constraints offers the foreign keys between entity tables not yet used and adds the picked one. */
	@Test
	void importEntityConstraintsAddsTheMissingForeignKey() throws Exception {
		PartitionEntity entity = entity(sales(), "ORDER_SEG");
		entity.loadDependents();
		List<PartitionEntityConstraint> used = entity.getPartitionEntityConstraints();
		// Takes FK_LINES_ORDERS out of the entity's constraints, so that it becomes a key between
		// entity tables not yet used.
		for (int i = 0; i < used.size(); i++) {
			if (used.get(i).getConstraintName().equals("FK_LINES_ORDERS")) {
				entity.removePartitionEntityConstraint(i);
			}
		}

		ImportPartitionEntityConstraints importer = new ImportPartitionEntityConstraints();
		// The first list holds keys between the entity's own tables; the second, used in a later
		// test, holds keys to tables outside the entity.
		List<List<XPConstraint>> offered = importer.getEntityConstraints(entity);
		assertEquals(1, offered.get(0).size());
		assertEquals("FK_LINES_ORDERS", offered.get(0).get(0).getConstraintName());

		importer.importPartitionEntityConstraints(offered.get(0));
		List<String> constraints = new ArrayList<String>();
		for (PartitionEntityConstraint constraint : entity.getPartitionEntityConstraints()) {
			constraints.add(constraint.getConstraintName());
		}
		// The imported key is appended after the constraint the entity still held.
		assertEquals("[FK_ORDERS_CUSTOMERS, FK_LINES_ORDERS]", constraints.toString());
	}

	/** The foreign keys between an entity's tables, read for their aliases, are those of the given version. */
	@Test
	void constraintsForAliasesAreThoseOfTheVersion() throws Exception {
		List<String> names = new ArrayList<String>();
		// Table ids and aliases are matched by position; the version id and entity id follow.
		for (XPConstraint constraint : EntityObjectsSQL.loadConstraintsForAliases(Arrays.asList(6201L, 6202L, 6203L),
				Arrays.asList("CUSTOMERS", "ORDERS", "LINES"), 6002, -1000)) {
			names.add(constraint.getConstraintName());
		}
		// Sorted so the check does not rest on the order the query returns.
		names.sort(null);
		assertEquals("[FK_LINES_ORDERS, FK_ORDERS_CUSTOMERS]", names.toString());
	}

	/** An imported key to a table outside the entity (CUSTOMERS to REGIONS) makes a reference table with its where clause and constraint; File > Save, then Refresh. */
	@Test
	void importedRefTableConstraintIsSavedAndLoadedBack() throws Exception {
		Application sales = sales();
		PartitionEntity entity = new PartitionEntity(sales, "CUST_REF_SEG", "Customers", "C");
		entity.addTable(sales.getParentProductFamilyVersion().getTableById(6201));
		ImportPartitionEntityConstraints importer = new ImportPartitionEntityConstraints();
		// Index 1 holds the keys from entity tables to tables outside the entity.
		List<XPConstraint> offered = importer.getEntityConstraints(entity).get(1);
		assertEquals("FK_CUSTOMERS_REGIONS", offered.get(0).getConstraintName());

		importer.importPartitionEntityConstraints(offered);
		assertTrue(entity.getPartitionEntityConstraints().isEmpty(), "the entity's own constraints need aliases");
		Model.getInstance().save2Db();

		PartitionEntity back = entity(sales(), "CUST_REF_SEG");
		back.loadDependents();
		PartitionEntityRefTable regions = back.getEntityRefTables().get(0);
		assertEquals("REGIONS", regions.getMetaTableName());
		// The clause names the referenced table by alias R and selects the key column from the
		// referencing table SHOP.CUSTOMERS as Z; its spacing is checked exactly as stored.
		assertEquals("(R.\"REGION_CODE\") IN  (  SELECT Z.REGION_CODE   FROM  SHOP.CUSTOMERS Z) ", regions.getWhereClause());
		assertEquals("6407", one("select META_CONSTRAINT_ID from XP_ENTITY_CONSTRAINTS where ENTITY_ID = " + back.getId()));
		// the reference table holds its constraint again, and a later Save keeps its one row
		assertEquals("FK_CUSTOMERS_REGIONS", regions.getPartitionEntityConstraints().get(0).getConstraintName());
		// Marking the loaded reference table changed makes the next save write it again, and the
		// count after it shows no second constraint row appears.
		regions.setChangedItself(true);
		Model.getInstance().save2Db();
		assertEquals("1", one("select count(*) from XP_ENTITY_CONSTRAINTS where ENTITY_ID = " + back.getId()));
		// archive entities share XA_ENTITY_REF_TABLES by ENTITY_ID: no archive entity id reaches a segmentation one
		assertTrue(back.getId() < Long.parseLong(one("select MINIMUM_VALUE from INFORMATION_SCHEMA.SEQUENCES where SEQUENCE_NAME = 'XA_ENTITIES_S'")));
	}

	/** Import Ref Table Constraints, its wizard walked as a user does: a key again, before or after Save, adds nothing, a new key into the same table ORs; Delete Entity takes the rows along. */
	@Test
	void refTableConstraintsImportAgainThenDelete() throws Exception {
		Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "the import runs through its wizard");
		// MouseEvent's class is initialized here, before a window shows: initialized first on the event
		// thread it can deadlock with the X toolkit thread handling a crossing event
		MouseEvent.getMouseModifiersText(0);
		Application sales = sales();
		PartitionEntity entity = new PartitionEntity(sales, "REGION_SEG", "Customers and orders", "C");
		entity.addTable(sales.getParentProductFamilyVersion().getTableById(6201));
		entity.addTable(sales.getParentProductFamilyVersion().getTableById(6202));
		// The same key is imported twice before any save; the single WHERE_CLAUSE read after the
		// save shows the repeat added nothing.
		importRefTableConstraints(entity, "FK_CUSTOMERS_REGIONS");
		importRefTableConstraints(entity, "FK_CUSTOMERS_REGIONS");
		Model.getInstance().save2Db();
		String where = one("select WHERE_CLAUSE from XA_ENTITY_REF_TABLES where ENTITY_ID = " + entity.getId());
		assertEquals("(R.\"REGION_CODE\") IN  (  SELECT Z.REGION_CODE   FROM  SHOP.CUSTOMERS Z) ", where);

		// The same key once more, now on an entity read back after the save; the where clause and
		// the one constraint row stay as they were.
		importRefTableConstraints(entity(sales(), "REGION_SEG"), "FK_CUSTOMERS_REGIONS");
		Model.getInstance().save2Db();
		assertEquals(where, one("select WHERE_CLAUSE from XA_ENTITY_REF_TABLES where ENTITY_ID = " + entity.getId()));
		assertEquals("1", one("select count(*) from XP_ENTITY_CONSTRAINTS where ENTITY_ID = " + entity.getId()));

		PartitionEntity back = entity(sales(), "REGION_SEG");
		// A new key into the same table REGIONS is joined to the existing clause with OR and adds
		// a second constraint row.
		importRefTableConstraints(back, "FK_ORDERS_REGIONS");
		Model.getInstance().save2Db();
		assertEquals(where + " OR (R.\"REGION_CODE\") IN  (  SELECT Z.SHIP_REGION   FROM  SHOP.ORDERS Z) ",
				one("select WHERE_CLAUSE from XA_ENTITY_REF_TABLES where ENTITY_ID = " + entity.getId()));
		assertEquals("2", one("select count(*) from XP_ENTITY_CONSTRAINTS where ENTITY_ID = " + entity.getId()));

		// Deleting the entity and saving removes its reference table rows and constraint rows
		// along with it.
		back.getParentApplication().removePartitionEntity(back);
		Model.getInstance().save2Db();
		assertEquals("0", one("select count(*) from XA_ENTITY_REF_TABLES where ENTITY_ID = " + entity.getId()));
		assertEquals("0", one("select count(*) from XP_ENTITY_CONSTRAINTS where ENTITY_ID = " + entity.getId()));
	}

	/** New Entity: an entity that the repository refuses on Finish is reported to the user. */
	@Test
	void refusedNewEntityIsReported() throws Exception {
		Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "the entity is made through its wizard");
		MouseEvent.getMouseModifiersText(0);
		Application sales = sales();
		// A check constraint makes the repository refuse the name REFUSED; the finally block drops
		// it again so later inserts are not affected.
		sql("ALTER TABLE XP_ENTITIES ADD CONSTRAINT XP_ENTITIES_REFUSED CHECK (ENTITY_NAME <> 'REFUSED')");
		try {
			// The wizard is built on the event thread; the loop below plays the user.
			SwingUtilities.invokeLater(() -> new PartitionEntityWizard(sales, (JFrame) null, "Entity Wizard"));
			AtomicReference<Object> message = new AtomicReference<Object>();
			AtomicReference<Boolean> finished = new AtomicReference<Boolean>(false);
			// Polls up to 100 times, 50 ms apart, about five seconds in all, until a message has
			// been caught.
			for (int wait = 0; wait < 100 && message.get() == null; wait++) {
				Thread.sleep(50);
				SwingUtilities.invokeAndWait(() -> {
					for (Window window : Window.getWindows()) {
						// getAndSet lets only the first showing poll fill the fields and press
						// Finish, even though the frame is still showing on later polls.
						if (window instanceof WizardFrame && window.isShowing() && !finished.getAndSet(true)) {
							List<JTextField> fields = new ArrayList<JTextField>();
							collect(window, JTextField.class, fields);
							// Fills the first two text fields found, name then description, in the
							// order collect finds them.
							fields.get(0).setText("REFUSED");
							fields.get(1).setText("Refused by the repository");
							// The click is queued rather than made here, so that a modal message
							// shown by Finish does not block this invokeAndWait.
							SwingUtilities.invokeLater(buttonNamed(window, "Finish")::doClick);
						} else if (!(window instanceof WizardFrame) && window.isShowing()) {
							List<JOptionPane> panes = new ArrayList<JOptionPane>();
							collect(window, JOptionPane.class, panes);
							if (!panes.isEmpty()) {
								message.set(panes.get(0).getMessage());
								window.dispose();
							}
						}
					}
				});
			}
			assertTrue(String.valueOf(message.get()).contains("REFUSED"), String.valueOf(message.get()));
		} finally {
			sql("ALTER TABLE XP_ENTITIES DROP CONSTRAINT XP_ENTITIES_REFUSED");
		}
	}

	/**
	 * Searches depth first and does not look inside a component that already matches the type.
	 */
	private static <T> void collect(Container container, Class<T> type, List<T> found) {
		for (Component c : container.getComponents()) {
			if (type.isInstance(c)) {
				found.add(type.cast(c));
			} else if (c instanceof Container) {
				collect((Container) c, type, found);
			}
		}
	}

	/** Picks schema SHOP, table REGIONS and the given key in the wizard, then marks what it returns changed as the tree does. */
	private static void importRefTableConstraints(PartitionEntity entity, String key) throws Exception {
		// Dependents are loaded before the wizard is opened, and only once.
		if (!entity.isDependentsLoaded()) {
			entity.loadDependents();
		}
		// The picks run on a daemon thread of their own, while obtainRefTableData below runs on
		// the test thread. Because the thread is a daemon, it cannot keep the JVM alive if it gets
		// stuck.
		Thread user = new Thread(() -> {
			// The wizard's pages are walked in this order: schema SHOP, then table REGIONS, then
			// the given key, ending on Finish.
			pick("Next >", "SHOP");
			pick("Next >", "REGIONS");
			pick("Finish", key);
		});
		user.setDaemon(true);
		user.start();
		// Each reference table the wizard returns is marked changed, as the tree does, so the next
		// save writes it.
		for (PartitionEntityRefTable table : new ImportPartitionEntityConstraints().obtainRefTableData(null, entity)) {
			table.setChangedItself(true);
		}
	}

	/** On the wizard's page: double-clicks the item over to the Selected list, then presses the button. */
	private static void pick(String button, String item) {
		// Up to 400 tries, 50 ms apart, about twenty seconds per page, for the item to show.
		for (int wait = 0; wait < 400; wait++) {
			AtomicReference<Boolean> done = new AtomicReference<Boolean>(false);
			try {
				SwingUtilities.invokeAndWait(() -> {
					for (Window window : Window.getWindows()) {
						// Only windows that are showing are searched for a list holding the item.
						JList<?> list = window.isShowing() ? listHolding(window, item) : null;
						if (list != null) {
							for (int i = 0; i < list.getModel().getSize(); i++) {
								if (item.equals(String.valueOf(list.getModel().getElementAt(i)))) {
									list.setSelectedIndex(i);
								}
							}
							// A click event with a click count of 2 is sent as a double-click,
							// which moves the selected item to the Selected list.
							list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 2, false, MouseEvent.BUTTON1));
							// The button is pressed inside the same event-thread task, right after
							// the double-click.
							buttonNamed(window, button).doClick();
							done.set(true);
						}
					}
				});
				if (done.get()) {
					return;
				}
				Thread.sleep(50);
			} catch (Exception e) {
				break;
			}
		}
		// the item never came: close the wizard so that the test fails instead of waiting
		SwingUtilities.invokeLater(() -> Arrays.stream(Window.getWindows()).forEach(Window::dispose));
	}

	/**
	 * Returns the first showing JList, depth first, whose model holds an element whose text equals
	 * the item, or null if none does.
	 */
	private static JList<?> listHolding(Container container, String item) {
		for (Component c : container.getComponents()) {
			if (c instanceof JList && c.isShowing()) {
				ListModel<?> model = ((JList<?>) c).getModel();
				for (int i = 0; i < model.getSize(); i++) {
					if (item.equals(String.valueOf(model.getElementAt(i)))) {
						return (JList<?>) c;
					}
				}
			} else if (c instanceof Container) {
				JList<?> list = listHolding((Container) c, item);
				if (list != null) {
					return list;
				}
			}
		}
		return null;
	}

	/**
	 * Returns the first button, depth first, whose text equals the given one exactly, or null if
	 * none does.
	 */
	private static AbstractButton buttonNamed(Container container, String text) {
		for (Component c : container.getComponents()) {
			AbstractButton button = c instanceof AbstractButton && text.equals(((AbstractButton) c).getText()) ? (AbstractButton) c
					: c instanceof Container ? buttonNamed((Container) c, text) : null;
			if (button != null) {
				return button;
			}
		}
		return null;
	}
}
