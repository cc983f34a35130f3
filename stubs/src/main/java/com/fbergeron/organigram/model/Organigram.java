/*
 * Stand-in for the organigram library used by gui/orgmap/OrgmapView (not served by any
 * registry): only the members OrgmapView calls, written for this project.
 */
package com.fbergeron.organigram.model;

/** The chart: a root unit and the layout it is drawn with. */
public class Organigram {

    private OrganigramLayout organigramLayout = new OrganigramLayout();
    private Unit root;

    public void setOrganigramLayout(OrganigramLayout organigramLayout) {
        this.organigramLayout = organigramLayout;
    }

    public OrganigramLayout getOrganigramLayout() {
        return organigramLayout;
    }

    public void setRoot(Unit root) {
        this.root = root;
    }

    public Unit getRoot() {
        return root;
    }
}
