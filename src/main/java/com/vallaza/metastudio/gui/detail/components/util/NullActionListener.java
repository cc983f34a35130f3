/*
 * Shows an error dialog with no parent window when the text component that fired an action holds
 * no text; nothing else changes.
 */
package com.vallaza.metastudio.gui.detail.components.util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;
import javax.swing.text.JTextComponent;

/**
 * Action listener for a JTextComponent that warns when its text is empty.
 */
public class NullActionListener implements ActionListener {
	public static String getVersion() throws Exception {
		return "0";
	}
	public void actionPerformed(ActionEvent e) {
		JTextComponent tc = (JTextComponent) e.getSource();
		// Only zero-length text triggers the dialog, so a single space passes; the source must be
		// a JTextComponent or the cast fails.
		if (tc.getText().length() < 1) {
			JOptionPane.showMessageDialog(null, "The value entered can not be blank or empty.",
					"Alert!", JOptionPane.ERROR_MESSAGE);	
		}
	}
};
