package com.vallaza.amplatform.swingutil;

import java.awt.Component;

import javax.swing.JOptionPane;

/**
 * Confirmation dialogs.
 */
public class MessageBox {
	/** Question whose answer removes data (confirm delete). */
	private static final int MB_CONFIRM_DELETE = 64;
	/** Question before a running job is stopped. */
	private static final int MB_WARNING = 128;

	private MessageBox() {
	}

	/**
	 * Asks a Yes/No question; a warning icon for MB_WARNING, a question icon otherwise.
	 * @return true for Yes
	 */
	public static boolean showQuestionDialog(Component parent, String title, String message, int flags) {
		int icon = (flags & MB_WARNING) != 0 ? JOptionPane.WARNING_MESSAGE : JOptionPane.QUESTION_MESSAGE;
		return JOptionPane.showConfirmDialog(parent, message, title, JOptionPane.YES_NO_OPTION,
				icon) == JOptionPane.YES_OPTION;
	}
}
