/*
 * Stand-in for the organigram library used by gui/orgmap/OrgmapView (not served by any
 * registry): only the members OrgmapView calls, written for this project.
 */
package com.fbergeron.organigram.model;

import java.awt.Color;

import com.fbergeron.organigram.model.type.BoxType;

/** How one unit's box is drawn: expanded or not, colours, normal or highlighted. */
public class BoxLayout {

    private Boolean expanded;
    private Color frameColor = Color.BLACK;
    private Color foregroundColor;
    private BoxType type = BoxType.NORMAL;

    public void setExpanded(boolean expanded) {
        this.expanded = Boolean.valueOf(expanded);
    }

    /** The expanded flag, or defaultValue when it was never set. */
    public boolean getExpanded(boolean defaultValue) {
        return expanded == null ? defaultValue : expanded.booleanValue();
    }

    public void setFrameColor(Color frameColor) {
        this.frameColor = frameColor;
    }

    public Color getFrameColor() {
        return frameColor;
    }

    public void setForegroundColor(Color foregroundColor) {
        this.foregroundColor = foregroundColor;
    }

    public Color getForegroundColor() {
        return foregroundColor;
    }

    public void setType(BoxType type) {
        this.type = type;
    }

    public BoxType getType() {
        return type;
    }
}
