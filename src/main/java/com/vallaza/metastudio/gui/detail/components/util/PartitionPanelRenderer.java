package com.vallaza.metastudio.gui.detail.components.util;

import com.vallaza.metastudio.gui.detail.components.AbstractDetailView;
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
 * This Panel renderer shows a popup button for copying entity constraints
 */
public class PartitionPanelRenderer extends JPanel implements TableCellRenderer 
{
	/**
	 * Builds the button panel; the arguments are not used.
	 */
	public PartitionPanelRenderer (JTable table, int[] coulmIds, JPanel pnlBtns,
			int lastButtonId, AbstractDetailView view) 
	{
		GridBagConstraints cButtonPanel = GridBagFactory.getTextConstraints();
		cButtonPanel.gridwidth = GridBagConstraints.REMAINDER;
		cButtonPanel.weightx = 0;
		this.setLayout (new BoxLayout(this, BoxLayout.X_AXIS));
		JButton button = new JButton(ImageLoader.getImageIcon("popup.gif"));
		
		// JTable shows the renderer's tooltip when the pointer is over the cell.
		this.setToolTipText("Click to Copy Entity Constraints");
		ImageIcon i = ImageLoader.getImageIcon("popup.gif");
		button.setIcon(i);
		button.setAlignmentX(0.5f);
		button.setMaximumSize(new Dimension(i.getIconWidth(),
				i.getIconHeight()));
		this.add (button); 
		// The panel is three pixels wider than the icon, leaving a small margin around the centred
		// button.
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
	 * @see JTable
	 * @see TableCellRenderer
	 * @return Component
	 */
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) 
	{
		// One shared panel serves every cell. The button is only painted, so clicks reach the
		// table and its editor, not this button.
		return this;
	}
}
