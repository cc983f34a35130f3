/*
 * Places AWT windows on the screen, either centered or at given coordinates.
 */
package com.vallaza.amplatform.util;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.Window;

/**
 * Window placement.
 */
public class AMGuiUtil {
	private AMGuiUtil() {
	}

	/** Centers the window on the screen. */
	public static void center(Window w) {
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		// A window wider than the screen would get a negative x, e.g. (1024-1200)/2 = -88;
		// clamping to 0 keeps its top-left corner on screen.
		w.setLocation(Math.max(0, (screen.width - w.getWidth()) / 2), Math.max(0, (screen.height - w.getHeight()) / 2));
	}

	public static void positionWindow(Window w, int x, int y) {
		w.setLocation(x, y);
	}
}
