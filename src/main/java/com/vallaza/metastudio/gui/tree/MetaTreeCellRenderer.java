/*
 * Draws each tree row with a single reused label, setting its text from the model object's tree
 * name, a font style by type and publish or table flags, a text colour by validity and block
 * state, and an icon by type. getTreeCellRendererComponent configures the label and records
 * whether the row is selected, and paintComponent then uses that flag. Because the same instance
 * is returned for every row, each call must set every property it changes, or the previous row's
 * value would stay.
 */
package com.vallaza.metastudio.gui.tree;

import com.vallaza.metastudio.MetaStudio;
import com.vallaza.metastudio.gui.util.ImageLoader;
import com.vallaza.metastudio.model.ChangeableObject;
import com.vallaza.metastudio.model.Entity;
import com.vallaza.metastudio.model.ModelObject;
import com.vallaza.metastudio.model.am.Product;
import com.vallaza.metastudio.model.am.ProductFamily;
import com.vallaza.metastudio.model.am.Table;
import com.vallaza.metastudio.model.arc.ArcInterim;
import com.vallaza.metastudio.model.secure.SecureRuleSet;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;

/**
 * The MetaTreeCellRenderer Class is the utility class for TreeCellRender panel.
 * 
 */
public class MetaTreeCellRenderer extends JLabel implements TreeCellRenderer
{
	private static final long serialVersionUID = 1L;

	/**
	 * Subdirectory passed to ImageLoader for every icon below.
	 */
	private static final String ICON_DIR = "tree";
	public static final ImageIcon ICON_FOLDER = ImageLoader.getImageIcon(
			ICON_DIR, "folder.gif");
	public static final ImageIcon ICON_OPENFOLDER = ImageLoader.getImageIcon(
			ICON_DIR, "openfolder.gif");
	private static final ImageIcon ICON_COMPONENT = ImageLoader.getImageIcon(
			ICON_DIR, "component.gif");
	private static final ImageIcon ICON_ENTITY = ImageLoader.getImageIcon(
			ICON_DIR, "entity.gif");
	/**
	 * Red marks any ChangeableObject whose isValid() is false.
	 */
	private static final Color INVALID_COLOR = new Color(255, 0, 0);

	/**
	 * Green marks objects that are not blocked, but only outside the internal version.
	 */
	private static final Color UNBLOCKED_COLOR = new Color(11, 154, 0);

	/**
	 * These colours are read from UIManager once, when the class loads, so they follow the look
	 * and feel active at that moment.
	 */
	public static final Color TEXT_FG_COLOR = UIManager
			.getColor("Tree.textForeground");

	public static final Color SELECTION_FG_COLOR = UIManager
			.getColor("Tree.selectionForeground");

	public static final Color TEXT_BG_COLOR = UIManager
			.getColor("Tree.textBackground");

	public static final Color SELECTION_BG_COLOR = UIManager
			.getColor("Tree.selectionBackground");

	public static final Color SEL_BORDER_COLOR = UIManager
			.getColor("Tree.selectionBorderColor");

	/**
	 * Written by each getTreeCellRendererComponent call and read by the paint that Swing runs
	 * right after it for the same row.
	 */
	private boolean m_selected;

	/**
	 * MetaTreeCellRenderer object constructor.
	 */
	public MetaTreeCellRenderer()
	{
		super();
		// Not opaque, so JLabel does not fill its whole bounds, including the area under the icon;
		// paintComponent fills only the text area instead.
		setOpaque(false);
	}

	/**
	 * Gets the tree cell renderer component.
	 * 
	 * @param tree
	 *            The tree reference
	 * @param value
	 *            Value of the selected node - may be ignored
	 * @param selected
	 *            true if node is selected
	 * @param expanded
	 *            true if node is expanded
	 * @param leaf
	 *            true if node is leaf
	 * @param row
	 *            Row index of node
	 * @param hasFocus
	 *            true if tree has focus
	 * @return Component of found tree cell renderer
	 */
	public Component getTreeCellRendererComponent(JTree tree, Object value,
			boolean selected, boolean expanded, boolean leaf, int row,
			boolean hasFocus)
	{
		Object modelObject;

		modelObject = ((DefaultMutableTreeNode) value)
				.getUserObject();
		if ((modelObject instanceof ModelObject)) {
			setText(((ModelObject) modelObject).getMetaTreeName());
		} else {
			// Nodes whose user object is not a ModelObject get this text, for example the empty
			// placeholder children that MetaTree adds to make nodes expandable.
			setText("error occurred");
		}
		// Italic applies to ArcInterim nodes and to rule sets whose publish flag is "Y" in any
		// case; a null publish flag counts as not published.
		if ((modelObject instanceof ArcInterim)
				|| ((modelObject instanceof SecureRuleSet) && (((SecureRuleSet) modelObject)
						.getPublish() != null) && ((SecureRuleSet) modelObject)
						.getPublish().equalsIgnoreCase("Y"))) {
			setFont(tree.getFont().deriveFont(Font.ITALIC));
		} else if (modelObject instanceof Table) {
			Table table = (Table) modelObject;
			// The literal comes first, so a null table type gives plain rather than an exception.
			if ("V".equalsIgnoreCase(table.getTableType())) {
				setFont(tree.getFont().deriveFont(Font.BOLD));
			} else {
				setFont(tree.getFont().deriveFont(Font.PLAIN));
			}
		} else {
			setFont(tree.getFont().deriveFont(Font.PLAIN));
		}

		// Invalidity is checked first, so an invalid object that is not blocked shows red, not
		// green.
		Color textColor = TEXT_FG_COLOR;
		if ((modelObject instanceof ChangeableObject)
				&& !((ChangeableObject) modelObject).isValid()) {
			textColor = INVALID_COLOR;
		}
		// for non internal versions set unblocked objects to UNBLOCKED_COLOR
		else if (!MetaStudio.isInternalVersion()) {
			if ((modelObject instanceof ModelObject)
					&& !((ModelObject) modelObject).isBlocked()) {
				textColor = UNBLOCKED_COLOR;
			}
		}
		// Selection colours override both the red and the green.
		setForeground(selected ? SELECTION_FG_COLOR : textColor);
		setBackground(selected ? SELECTION_BG_COLOR : TEXT_BG_COLOR);

		if ((modelObject instanceof ProductFamily)) {
			if (expanded) {
				setIcon(ICON_OPENFOLDER);
			} else {
				setIcon(ICON_FOLDER);
			}
		} else if ((modelObject instanceof Product)) {
			setIcon(ICON_COMPONENT);
		} else if ((modelObject instanceof Entity)) {
			setIcon(ICON_ENTITY);
		} else {
			// No icon means offset stays 0 in paintComponent, so the fill covers the whole width.
			setIcon(null);
		}
		m_selected = selected;
		return this;
	}

	/**
	 * Paints component
	 * 
	 * @param g
	 *            Graphics object
	 */
	public void paintComponent(Graphics g)
	{
		Color bColor = getBackground();
		Icon icon = getIcon();
		g.setColor(bColor);

		int offset = 0;
		if (icon != null && getText() != null) {
			// With, for example, a 16-pixel icon and a gap of 4, the fill starts at x = 20,
			// leaving the icon unhighlighted.
			offset = icon.getIconWidth() + getIconTextGap();
		}
		// One pixel is taken off the width and height because drawRect covers one pixel more than
		// its size, so the border stays inside the component.
		g.fillRect(offset, 0, getWidth() - 1 - offset, getHeight() - 1);
		if (m_selected) {
			g.setColor(SEL_BORDER_COLOR);
			g.drawRect(offset, 0, getWidth() - 1 - offset, getHeight() - 1);
		}
		// The icon and text are painted last, over the filled background.
		super.paintComponent(g);
	}
}
