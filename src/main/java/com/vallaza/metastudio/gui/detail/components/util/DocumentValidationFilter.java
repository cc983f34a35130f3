/*
 * Caps a document's length: each insert or replace is checked before it is passed on, and one that
 * would exceed the limit is dropped whole rather than cut short.
 */
package com.vallaza.metastudio.gui.detail.components.util;

import java.awt.Toolkit;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * Document filter that refuses (with a beep) any insert or replace that would make the
 * document longer than maxLength characters.
 */
public class DocumentValidationFilter extends DocumentFilter {

	private final int maxLength;

	public DocumentValidationFilter(int maxLength) {
		this.maxLength = maxLength;
	}

	public void insertString(FilterBypass fb, int offset, String text, AttributeSet attr) throws BadLocationException {
		if (text == null)
			return;
		// For example, with maxLength 10 and 8 characters already present, pasting 3 characters
		// gives 11, so the whole paste is refused.
		if (fb.getDocument().getLength() + text.length() <= maxLength)
			super.insertString(fb, offset, text, attr);
		else
			Toolkit.getDefaultToolkit().beep();
	}

	public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException {
		int added = (text == null) ? 0 : text.length();
		// The replaced span is subtracted first: for a full 10-character document, selecting 2
		// characters and typing 1 gives 10 - 2 + 1 = 9, which is allowed. Null text counts as a
		// pure deletion.
		if (fb.getDocument().getLength() - length + added <= maxLength)
			super.replace(fb, offset, length, text, attrs);
		else
			Toolkit.getDefaultToolkit().beep();
	}
}
