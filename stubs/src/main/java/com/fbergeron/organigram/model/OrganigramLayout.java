/*
 * Stand-in for the organigram library used by gui/orgmap/OrgmapView (not served by any
 * registry): only the members OrgmapView calls, written for this project.
 */
package com.fbergeron.organigram.model;

import java.awt.Color;
import java.awt.Insets;

import com.fbergeron.organigram.model.type.BoxMode;
import com.fbergeron.organigram.model.type.Layout;
import com.fbergeron.organigram.model.type.LineMode;

/** Chart-wide drawing settings. LEFT lays the tree out left to right, TOP top down. */
public class OrganigramLayout {

    private Layout layout = Layout.TOP;
    private BoxMode boxMode = BoxMode.ROUND;
    private LineMode lineMode = LineMode.CURVED;
    private Color backgroundColor = Color.WHITE;
    private Color lineColor = Color.BLACK;
    private boolean compact;
    private Insets margin = new Insets(10, 10, 10, 10);

    public void setLayout(Layout layout) {
        this.layout = layout;
    }

    public Layout getLayout() {
        return layout;
    }

    public void setBoxMode(BoxMode boxMode) {
        this.boxMode = boxMode;
    }

    public BoxMode getBoxMode() {
        return boxMode;
    }

    public void setLineMode(LineMode lineMode) {
        this.lineMode = lineMode;
    }

    public LineMode getLineMode() {
        return lineMode;
    }

    public void setBackgroundColor(Color backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public Color getBackgroundColor() {
        return backgroundColor;
    }

    public void setLineColor(Color lineColor) {
        this.lineColor = lineColor;
    }

    public Color getLineColor() {
        return lineColor;
    }

    /** Compact charts leave half the usual gap between sibling boxes. */
    public void setCompact(boolean compact) {
        this.compact = compact;
    }

    public boolean isCompact() {
        return compact;
    }

    public void setMargin(Insets margin) {
        this.margin = margin;
    }

    public Insets getMargin() {
        return margin;
    }
}
