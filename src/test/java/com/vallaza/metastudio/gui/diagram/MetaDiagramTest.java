package com.vallaza.metastudio.gui.diagram;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

import com.vallaza.metastudio.RepositoryFixture;
import com.vallaza.metastudio.gui.diagram.graph.InterimTableCell;
import com.vallaza.metastudio.model.GenericProduct;
import com.vallaza.metastudio.model.Model;
import com.vallaza.metastudio.model.ModelObject;
import com.vallaza.metastudio.model.am.Application;
import com.vallaza.metastudio.model.am.ProductFamily;
import com.vallaza.metastudio.model.am.ProductFamilyVersion;
import com.vallaza.metastudio.model.arc.ArcEntity;
import com.vallaza.metastudio.model.arc.ArcInterim;

/** D8/E5: the ER diagram of an entity whose new interim table is not saved yet, as after New Interim Table or a new XML entity. */
class MetaDiagramTest {

	@Test
	void diagramDrawsAnInterimWhoseDefaultColumnsHaveNoIdsYet() throws Exception {
		Connection conn = RepositoryFixture.home().getConnection();
		try (Statement st = conn.createStatement()) {
			ResultSet rs = st.executeQuery("select count(*) from AM_PRODUCT_FAMILY where PRODUCT_FAMILY_ID = 6001");
			rs.next();
			if (rs.getInt(1) == 0) {
				st.execute("RUNSCRIPT FROM 'classpath:/partition/shop.sql'");
				conn.commit();
			}
		}
		Model model = Model.createInstance(new GenericProduct(3L, "ARC", "Archive"));
		model.loadDependents();
		ProductFamily shop = (ProductFamily) ModelObject.getObjectById(6001, model.getProductFamilies());
		shop.loadDependents();
		ProductFamilyVersion v1 = (ProductFamilyVersion) ModelObject.getObjectById(6002, shop.getProductFamilyVersions());
		v1.loadDependents();
		Application sales = v1.getApplicationById(6003);
		sales.loadDependents();
		ArcEntity entity = new ArcEntity(sales, "DIAGRAM_NEW_INTERIM", "", "A");
		new ArcInterim(entity, ArcInterim.generateInterimName(entity), "", 0, true);

		MetaDiagram diagram = new MetaDiagram(null);
		diagram.init(entity);

		assertTrue(Arrays.stream(diagram.getRoots()).anyMatch(cell -> cell instanceof InterimTableCell));
	}
}
