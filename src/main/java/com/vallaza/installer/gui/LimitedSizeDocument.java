package com.vallaza.installer.gui;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * A text field document that refuses an insert which would take it past its maximum length.
 */
public class LimitedSizeDocument extends PlainDocument
{
    private int maxLength;

    public LimitedSizeDocument(int maxLength)
    {
        this.maxLength = maxLength;
    }

    public void insertString(int offset, String str, AttributeSet a) throws BadLocationException
    {
        if (str == null)
            return;
        if (getLength() + str.length() > maxLength)
            return;
        super.insertString(offset, str, a);
    }

    // A document filter (the page's case filter) inserts through replace, past insertString
    public void replace(int offset, int length, String text, AttributeSet attrs) throws BadLocationException
    {
        if (text != null && getLength() - length + text.length() > maxLength)
            return;
        super.replace(offset, length, text, attrs);
    }
}
