/*
 * Saves a driving class on a new table through the shared Model instance and checks the rows
 * written to DD_META_DRIVING_COLUMNS. Each test builds a fresh product family, version,
 * application, schema and ORDERS table with one DATE column and saves them before the driving
 * class is created from the table's id. Every save goes through model.save2Db and is committed on
 * the AM home connection before the queries run.
 */
package com.vallaza.metastudio.model.subset;

import static org.junit.jupiter.api.Assertions.*;

import com.vallaza.metastudio.RepositoryFixture;
import com.vallaza.metastudio.db.DatabaseConnection;
import com.vallaza.metastudio.model.Model;
import com.vallaza.metastudio.model.am.Application;
import com.vallaza.metastudio.model.am.Column;
import com.vallaza.metastudio.model.am.ProductFamily;
import com.vallaza.metastudio.model.am.ProductFamilyVersion;
import com.vallaza.metastudio.model.am.Schema;
import com.vallaza.metastudio.model.am.Table;

import org.junit.jupiter.api.Test;

/** Add Driving Class, select it, File > Save; then Delete Driving Class and Save again. */
class DrivingClassSaveTest {

	@Test
	void newClassKeepsItsDrivingColumnsAndDeleteRemovesThem() throws Exception {
		// home() is called only for its side effect on the repository; its result is unused.
		RepositoryFixture.home();
		Model model = Model.getInstance();
		ProductFamilyVersion version = new ProductFamilyVersion(new ProductFamily(model, "SUB_T", null), "V1", null);
		Application app = new Application(version, "SHOP", null);
		Table orders = new Table(new Schema(version, "SHOP", null), "ORDERS", null);
		new Column(orders, "ORDER_DATE", null, 1, false, "DATE", 7, 0, true, false);
		model.save2Db();

		SubDrivingClass driving = new SubDrivingClass(app, orders.getIdAsInt(), "SHOP", "ORDERS", true);
		// The second test omits this step and still expects one driving column.
		driving.loadDependents(); // selecting the new class in the tree
		model.save2Db();
		DatabaseConnection.commit(DatabaseConnection.getAmHomeConn());
		String columns = "SELECT COUNT(*) FROM DD_META_DRIVING_COLUMNS WHERE DRIVING_META_TABLE_ID = ?";
		// The single DATE column ORDER_DATE yields exactly one driving-column row.
		assertEquals(1, ((Number) RepositoryFixture.queryValue(columns, orders.getIdAsInt())).intValue());

		// Removal followed by a save must delete both the driving-column rows and the process
		// driving-table row for ORDERS.
		app.removeDrivingClass(driving);
		model.save2Db();
		DatabaseConnection.commit(DatabaseConnection.getAmHomeConn());
		assertEquals(0, ((Number) RepositoryFixture.queryValue(columns, orders.getIdAsInt())).intValue());
		assertNull(RepositoryFixture.queryValue("SELECT DRIVING_META_TABLE_ID FROM DD_META_PROCESS_DRIVING_TABLES"
				+ " WHERE DRIVING_META_TABLE_ID = ?", orders.getIdAsInt()));
	}

	/** Add Driving Class on a table whose DATE column is also a filter column of the version, File > Save. */
	@Test
	void dateColumnThatIsAlsoAFilterColumnIsSavedOnce() throws Exception {
		RepositoryFixture.home();
		Model model = Model.getInstance();
		ProductFamilyVersion version = new ProductFamilyVersion(new ProductFamily(model, "SUB_F", null), "V1", null);
		Application app = new Application(version, "SHOP", null);
		Table orders = new Table(new Schema(version, "SHOP", null), "ORDERS", null);
		new Column(orders, "ORDER_DATE", null, 1, false, "DATE", 7, 0, true, false);
		// The filter column shares the DATE column's name; the count of 1 below checks the column
		// is not written twice.
		new SubFilterColumn(version, 0).setName("ORDER_DATE");
		model.save2Db();

		new SubDrivingClass(app, orders.getIdAsInt(), "SHOP", "ORDERS", true);
		model.save2Db();
		DatabaseConnection.commit(DatabaseConnection.getAmHomeConn());
		assertEquals(1, ((Number) RepositoryFixture.queryValue("SELECT COUNT(*) FROM DD_META_DRIVING_COLUMNS"
				+ " WHERE DRIVING_META_TABLE_ID = ?", orders.getIdAsInt())).intValue());
	}
}
