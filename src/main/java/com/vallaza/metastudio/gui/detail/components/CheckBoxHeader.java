/*
 * Draws a table column header as a centred check box, and lets clicks on that column's header
 * toggle it. Each render records the model index of the column being drawn. The first time a given
 * header is seen, a mouse listener is attached to it; the listener maps the click's x position to
 * a model column and compares it with the recorded one, so the toggle still works after columns
 * are dragged.
 */
package com.vallaza.metastudio.gui.detail.components;

import java.awt.Component;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;

/**
 * Column header drawn as a check box. A click on the header of its column toggles it and
 * hands the item event (source: this check box) to the listener given.
 */
public class CheckBoxHeader extends JCheckBox implements TableCellRenderer {

	private static final long serialVersionUID = 1L;

	/**
	 * The value -1 means nothing has been rendered yet, so before the first paint no click
	 * matches.
	 */
	private int column = -1;
	private JTableHeader header;

	public CheckBoxHeader(ItemListener itemListener) {
		addItemListener(itemListener);
		setHorizontalAlignment(SwingConstants.CENTER);
		setBorderPainted(true);
	}

	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		// Comparing against the stored header adds the listener once per header instead of on
		// every paint.
		if (table != null && table.getTableHeader() != header) {
			header = table.getTableHeader();
			header.addMouseListener(new MouseAdapter() {
				public void mouseClicked(MouseEvent e) {
					int viewColumn = header.getColumnModel().getColumnIndexAtX(e.getX());
					if (viewColumn >= 0 && header.getTable().convertColumnIndexToModel(viewColumn) == CheckBoxHeader.this.column) {
						// doClick toggles the box and fires the item event to the listener.
						// repaint shows the new state in the header.
						doClick();
						header.repaint();
					}
				}
			});
			setForeground(header.getForeground());
			setBackground(header.getBackground());
			setFont(header.getFont());
		}
		// With no table, the given index is kept as is.
		this.column = table == null ? column : table.convertColumnIndexToModel(column);
		setBorder(UIManager.getBorder("TableHeader.cellBorder"));
		return this;
	}
}
