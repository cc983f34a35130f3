package com.vallaza.metastudio.gui.detail.components.util;

import java.awt.Component;
import java.util.ArrayList;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * This class is used to display the array list of JScrollPanes, one per row, for a nested table
 */
public class NestedTableRenderer extends JPanel implements TableCellRenderer{
	private static final long serialVersionUID = 1L;
	JScrollPane[] pane;
	ArrayList<JScrollPane> paneList;
	
	/**
	 * Constructor
	 * @param paneList scroll panes, one per row
	 */
	public NestedTableRenderer (ArrayList<JScrollPane> paneList) {
		this.paneList = paneList;
	}
	
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		
		//Get the JScrollPane from List using row number
		pane = new JScrollPane[paneList.size()];
		paneList.toArray(pane);
		// Returns the row's scroll pane itself, so the nested table is painted as the cell. The
		// list needs one pane per row in row order, as in NestedTableEditor.
		return pane[row];
		}
	
	/**
	 * Returns the version string of this file.
	 * @return version string of this file
	 */
	public static String getVersion() throws Exception {
		return "0";
	}
}
