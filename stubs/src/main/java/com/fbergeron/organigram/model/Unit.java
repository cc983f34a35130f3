/*
 * Stand-in for the organigram library used by gui/orgmap/OrgmapView (not served by any
 * registry): only the members OrgmapView calls, written for this project.
 */
package com.fbergeron.organigram.model;

import java.util.ArrayList;
import java.util.List;

/** A unit of the chart: lines of text, a box layout and child units. */
public class Unit {

    private final List<Line> infos = new ArrayList<Line>();
    private final List<Unit> children = new ArrayList<Unit>();
    private final BoxLayout boxLayout = new BoxLayout();

    /** owner: the chart the unit belongs to. */
    public Unit(Organigram owner) {
    }

    public void addInfo(Line line) {
        infos.add(line);
    }

    public List<Line> getInfos() {
        return infos;
    }

    public void addChild(Unit child) {
        children.add(child);
    }

    public List<Unit> getChildren() {
        return children;
    }

    public BoxLayout getBoxLayout() {
        return boxLayout;
    }
}
