/*
 * Stand-in for the organigram library used by gui/orgmap/OrgmapView (not served by any
 * registry): only the members OrgmapView calls, written for this project.
 */
package com.fbergeron.organigram.view;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

/** Mouse handling of an organigram panel; subclasses override the events they need. */
public class OrganigramEventManager implements MouseListener, MouseMotionListener {

    private final OrganigramPanel organigram;

    public OrganigramEventManager(OrganigramPanel organigram) {
        this.organigram = organigram;
    }

    public OrganigramPanel getOrganigram() {
        return organigram;
    }

    /** The visible unit whose box holds the point, searched from root; null if none. */
    public UnitView contains(UnitView root, Point point) {
        if (root == null || root.bounds == null)
            return null;
        if (root.bounds.contains(point))
            return root;
        if (root.showsChildren()) {
            for (UnitView child : root.getChildren()) {
                UnitView found = contains(child, point);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    public void mouseClicked(MouseEvent e) {
    }

    public void mousePressed(MouseEvent e) {
    }

    public void mouseReleased(MouseEvent e) {
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    public void mouseDragged(MouseEvent e) {
    }

    public void mouseMoved(MouseEvent e) {
    }
}
