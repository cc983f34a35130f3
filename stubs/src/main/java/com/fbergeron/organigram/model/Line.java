/*
 * Stand-in for the organigram library used by gui/orgmap/OrgmapView (not served by any
 * registry): only the members OrgmapView calls, written for this project.
 */
package com.fbergeron.organigram.model;

import java.awt.Color;
import java.awt.Font;

/** One line of text shown in a unit's box. */
public class Line {

    private final String text;
    private final Font font;
    private final Color color;

    public Line(String text, int fontStyle, int fontSize, Color color) {
        this.text = text == null ? "" : text;
        this.font = new Font("SansSerif", fontStyle, fontSize);
        this.color = color;
    }

    public String getText() {
        return text;
    }

    public Font getFont() {
        return font;
    }

    public Color getColor() {
        return color;
    }
}
