/*
 * Static factories for GridBagConstraints used in form layouts. Each call returns a new object, so
 * a caller can set gridx, gridy or other fields without affecting other components. Most share
 * insets of 2 above and below and 6 on each side.
 */
package com.vallaza.metastudio.gui.util;

import java.awt.GridBagConstraints;
import java.awt.Insets;

public class GridBagFactory {

    /**
     * A label cell keeps its natural size and sits at the top-left of its cell, leaving the row
     * open for a following cell.
     */
    public static GridBagConstraints getLabelConstraints() {
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.FIRST_LINE_START;
        c.insets = new Insets(2, 6, 2, 6);

        return c;
    }

    public static GridBagConstraints getTextConstraints() {
        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.HORIZONTAL;
        // REMAINDER makes the text component end the row, so a label followed by a text field
        // forms one line that takes the spare width.
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.insets = new Insets(2, 6, 2, 6);
        c.weightx = 1;

        return c;
    }

    public static GridBagConstraints getFullConstraints() {
        GridBagConstraints c = new GridBagConstraints();
        // Stretches in both directions and takes extra height, for a component such as a list or
        // text area, with a 6-pixel bottom inset.
        c.fill = GridBagConstraints.BOTH;
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.insets = new Insets(2, 6, 6, 6);
        c.weightx = 1;
        c.weighty = 1;

        return c;
    }

    public static GridBagConstraints getButtonConstraints() {

        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.LINE_END;
        c.insets = new Insets(2, 6, 2, 6);

        return c;
    }

    public static GridBagConstraints getHeaderConstraints() {
        GridBagConstraints c = new GridBagConstraints();

        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridwidth = GridBagConstraints.REMAINDER;
        // A zero bottom inset keeps the header tight against whatever follows it.
        c.insets = new Insets(2, 6, 0, 6);
        c.weightx = 1;

        return c;
    }

    /**
     * A spacer that soaks up spare width without ending the row; getFillRightSpace does the same
     * but closes the row.
     */
    public static GridBagConstraints getFillLeftSpace() {
        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1;

        return c;
    }

    public static GridBagConstraints getFillRightSpace() {
        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.weightx = 1;
        return c;
    }
}
