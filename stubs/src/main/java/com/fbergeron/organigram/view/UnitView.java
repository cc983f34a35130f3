/*
 * Stand-in for the organigram library used by gui/orgmap/OrgmapView (not served by any
 * registry): only the members OrgmapView calls, written for this project.
 */
package com.fbergeron.organigram.view;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import com.fbergeron.organigram.model.BoxLayout;
import com.fbergeron.organigram.model.Unit;

/** The drawn box of one unit, with the views of its child units. */
public class UnitView {

    public Unit unit;
    private final List<UnitView> children = new ArrayList<UnitView>();
    /** Box bounds from the last layout; null while the unit is hidden under a collapsed parent. */
    Rectangle bounds;
    /** Breadth of the whole visible subtree, across the direction of the tree. */
    int span;

    public UnitView(Unit unit) {
        this.unit = unit;
        for (Unit child : unit.getChildren())
            children.add(new UnitView(child));
    }

    public BoxLayout getLayout() {
        return unit.getBoxLayout();
    }

    public List<UnitView> getChildren() {
        return children;
    }

    /** Children are drawn only below an expanded unit. */
    boolean showsChildren() {
        return getLayout().getExpanded(false) && !children.isEmpty();
    }
}
