/*
 * Sets a component's floor size and, each time the component becomes showing, carries that floor
 * up to its window. The window gets the component's floor plus whatever room it then takes beyond
 * the component, enforced by setMinimumSize and a resize listener.
 */
package com.vallaza.metastudio.gui.util;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;

import javax.swing.SwingUtilities;

/**
 * Gives a component a minimum size and keeps it, and the window holding it, from being
 * made smaller than that.
 */
public class ComponentSizeGuard {

	private ComponentSizeGuard() {
	}

	public static void setMinimumSize(final Component c, int width, int height) {
		final Dimension min = new Dimension(width, height);
		c.setMinimumSize(min);
		Dimension pref = c.getPreferredSize();
		// Raises each axis of the preferred size to the floor: a preferred size of 80x200 with a
		// floor of 100x150 becomes 100x200.
		c.setPreferredSize(new Dimension(Math.max(pref.width, width), Math.max(pref.height, height)));
		c.addHierarchyListener(new HierarchyListener() {
			public void hierarchyChanged(HierarchyEvent e) {
				if ((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0 && c.isShowing())
					guardWindow(c, min);
			}
		});
	}

	private static void guardWindow(Component c, Dimension min) {
		final Window w = SwingUtilities.getWindowAncestor(c);
		if (w == null)
			return;
		// The margin is measured when the component is shown and clamped at zero: a 500x400 window
		// around a 300x250 component with floor 200x100 gets a window floor of 400x250.
		Dimension extra = new Dimension(Math.max(0, w.getWidth() - c.getWidth()), Math.max(0, w.getHeight() - c.getHeight()));
		final Dimension wmin = new Dimension(min.width + extra.width, min.height + extra.height);
		w.setMinimumSize(wmin);
		w.addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent e) {
				if (w.getWidth() < wmin.width || w.getHeight() < wmin.height)
					w.setSize(Math.max(w.getWidth(), wmin.width), Math.max(w.getHeight(), wmin.height));
			}
		});
	}
}
