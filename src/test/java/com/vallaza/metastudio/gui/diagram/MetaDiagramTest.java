package com.vallaza.metastudio.gui.diagram;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

import com.vallaza.metastudio.gui.diagram.graph.InterimTableCell;
import com.vallaza.metastudio.model.am.Application;
import com.vallaza.metastudio.model.am.ProductFamilyVersion;
import com.vallaza.metastudio.model.arc.ArcEntity;
import com.vallaza.metastudio.model.arc.ArchiveRulesTest;
import com.vallaza.metastudio.model.arc.ArcInterim;

/** The ER diagram of an entity whose new interim table is not saved yet, as after New Interim Table or a new XML entity. */
class MetaDiagramTest {

	@Test
	void diagramDrawsAnInterimWhoseDefaultColumnsHaveNoIdsYet() throws Exception {
		ProductFamilyVersion v1 = ArchiveRulesTest.shop();
		Application sales = v1.getApplicationById(6003);
		sales.loadDependents();
		ArcEntity entity = new ArcEntity(sales, "DIAGRAM_NEW_INTERIM", "", "A");
		new ArcInterim(entity, ArcInterim.generateInterimName(entity), "", 0, true);

		MetaDiagram diagram = new MetaDiagram(null);
		diagram.init(entity);

		assertTrue(Arrays.stream(diagram.getRoots()).anyMatch(cell -> cell instanceof InterimTableCell));
	}
}
