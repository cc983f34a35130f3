package com.vallaza.metastudio.gui.detail.components.util;

import com.vallaza.metastudio.gui.util.GridBagFactory;
import com.vallaza.metastudio.gui.util.ImageLoader;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * This class prepares the panel and displays the popup Icon in a table cell
 */
public class PanelRenderer extends JPanel implements TableCellRenderer 
{
	
	public PanelRenderer () {
		GridBagConstraints cButtonPanel = GridBagFactory.getTextConstraints();
		cButtonPanel.gridwidth = GridBagConstraints.REMAINDER;
		cButtonPanel.weightx = 0;
		this.setLayout (new BoxLayout(this, BoxLayout.X_AXIS));
		JButton button = new JButton(ImageLoader.getImageIcon("popup.gif"));
		
		this.setToolTipText("Click to Add API Parameters");
		ImageIcon i = ImageLoader.getImageIcon("popup.gif");
		button.setIcon(i);
		button.setAlignmentX(0.5f);
		button.setMaximumSize(new Dimension(i.getIconWidth(),
				i.getIconHeight()));
		this.add (button); 
		// The panel is three pixels wider than the icon, so the centred button, capped at icon
		// size, keeps a small margin in the X_AXIS box.
		this.setMaximumSize(new Dimension(i.getIconWidth() + 3,i.getIconHeight()));
	}
	
	/**
	 * This method returns a component that will be used in the start of rendering
	 * of a cell
	 * 
	 * @param table JTable
	 * @param value Object
	 * @param isSelected boolean
	 * @param hasFocus boolean
	 * @param row int
	 * @param column int
	 * @return Component
	 */
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) 
	{
		// The same panel serves every cell whatever its value, so each cell paints the same popup
		// button. The button is only painted, never clicked.
		return this;
	}
}
