/*
 * Plain JGraph vertex renderer that ColumnView uses for every column cell.
 */
package com.vallaza.metastudio.gui.diagram.graph;

import org.jgraph.graph.VertexRenderer;

public class ColumnRenderer extends VertexRenderer {
	private static final long serialVersionUID = 1L;
}
