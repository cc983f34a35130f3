/*
 * A Swing document filter that changes the case of each string passed to insertString or replace
 * before handing it on through the filter bypass, so typed and pasted text both reach the document
 * already converted.
 */
package com.vallaza.installer.gui;

import com.vallaza.installer.XMLObjects.Field;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * Turns typed or pasted text to upper case (Field.FIELD_CASE_UPPER) or lower case
 * (Field.FIELD_CASE_LOWER); any other case leaves it as typed.
 */
public class PageFieldFilter extends DocumentFilter
{
    private int textCase;

    public PageFieldFilter(int textCase)
    {
        this.textCase = textCase;
    }

    public void insertString(FilterBypass fb, int offset, String text, AttributeSet attr)
            throws BadLocationException
    {
        super.insertString(fb, offset, convert(text), attr);
    }

    public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs)
            throws BadLocationException
    {
        super.replace(fb, offset, length, convert(text), attrs);
    }

    /**
     * Null text passes through unchanged. toUpperCase and toLowerCase use the default locale.
     */
    private String convert(String text)
    {
        if (text == null)
            return null;
        if (textCase == Field.FIELD_CASE_UPPER)
            return text.toUpperCase();
        if (textCase == Field.FIELD_CASE_LOWER)
            return text.toLowerCase();
        return text;
    }
}
