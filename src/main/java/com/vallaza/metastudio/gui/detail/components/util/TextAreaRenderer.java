/*
 * Renders each cell as word-wrapped text and makes its row tall enough to show all of it.
 */
package com.vallaza.metastudio.gui.detail.components.util;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

/**
 * Renders a cell as a wrapping text area and grows the row height so the whole text shows.
 */
public class TextAreaRenderer extends JTextArea implements TableCellRenderer {

	private static final long serialVersionUID = 1L;

	public TextAreaRenderer() {
		setLineWrap(true);
		setWrapStyleWord(true);
		setOpaque(true);
	}

	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
		setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
		setFont(table.getFont());
		setBorder(hasFocus ? UIManager.getBorder("Table.focusCellHighlightBorder") : null);
		setText(value == null ? "" : value.toString());
		// Giving the area the column's width and an unbounded height makes its preferred height
		// equal to the wrapped text's height.
		setSize(table.getColumnModel().getColumn(column).getWidth(), Short.MAX_VALUE);
		int height = Math.max(getPreferredSize().height, 16);
		// Rows only grow: if the wrapped text needs 48 pixels and the row is 16, the row becomes
		// 48, and a shorter text later leaves it at 48. Heights below 16 are raised to 16.
		if (table.getRowHeight(row) < height)
			table.setRowHeight(row, height);
		return this;
	}
}
