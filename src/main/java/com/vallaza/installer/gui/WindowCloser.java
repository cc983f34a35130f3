/*
 * Asks for confirmation when a dialog is being closed, and hides and disposes it only if the
 * message box returns 0.
 */
package com.vallaza.installer.gui;

import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;

public class WindowCloser extends WindowAdapter {
	public void handleWindowClose(JDialog win) {
		MessageBox mb = new MessageBox(win,"Do you really want to exit the installation?",MessageBox.MB_OKCANCEL);
		if (mb.show() == 0) {
		
			win.setVisible(false);
			win.dispose();
		}  
	}
	
	/**
	 * The cast assumes the closing window is a JDialog.
	 */
	public void windowClosing(WindowEvent e) {
		Window win = e.getWindow();
		handleWindowClose((JDialog)win);
	}
	
	private String getClassName() {
		return this.getClass().getName();
	}
	
	public static String getVersion() throws Exception {
		return "26";
	}
}
