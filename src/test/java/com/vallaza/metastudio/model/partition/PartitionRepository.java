package com.vallaza.metastudio.model.partition;

import com.vallaza.metastudio.RepositoryFixture;
import com.vallaza.metastudio.model.GenericProduct;
import com.vallaza.metastudio.model.Model;
import com.vallaza.metastudio.model.ModelObject;
import com.vallaza.metastudio.model.am.Application;
import com.vallaza.metastudio.model.am.ProductFamily;
import com.vallaza.metastudio.model.am.ProductFamilyVersion;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

/**
 * The shared repository stand-in of RepositoryFixture, holding once the shop model of
 * partition/shop.sql (application SALES, tables CUSTOMERS, ORDERS, ORDER_LINES with their keys)
 * and the saved segmentation entity ORDER_SEG of partition/segment.sql.
 */
final class PartitionRepository {

	static Connection conn;

	static void open() throws Exception {
		conn = RepositoryFixture.home().getConnection();
		if ("0".equals(one("select count(*) from AM_PRODUCT_FAMILY where PRODUCT_FAMILY_ID = 6001"))) {
			sql("RUNSCRIPT FROM 'classpath:/partition/shop.sql'");
			sql("RUNSCRIPT FROM 'classpath:/partition/segment.sql'");
			conn.commit();
		}
	}

	/** The Segmentation tree's model, loaded down to the SALES application as the tree expands it. */
	static Application sales() throws Exception {
		Model model = Model.createInstance(new GenericProduct(30L, "PAR", "Segmentation"));
		model.loadDependents();
		ProductFamily shop = ModelObject.getObjectById(6001, model.getProductFamilies());
		shop.loadDependents();
		ProductFamilyVersion v1 = ModelObject.getObjectById(6002, shop.getProductFamilyVersions());
		v1.loadDependents();
		Application sales = v1.getApplicationById(6003);
		sales.loadDependents();
		sales.loadPartitionEntities();
		return sales;
	}

	static PartitionEntity entity(Application app, String name) {
		for (PartitionEntity entity : app.getPartitionEntities()) {
			if (entity.getName().equals(name)) {
				return entity;
			}
		}
		return null;
	}

	static void sql(String sql) throws Exception {
		try (Statement st = conn.createStatement()) {
			st.execute(sql);
		}
	}

	static String one(String sql) throws Exception {
		try (Statement st = conn.createStatement(); ResultSet rs = st.executeQuery(sql)) {
			return rs.next() ? rs.getString(1) : null;
		}
	}
}
