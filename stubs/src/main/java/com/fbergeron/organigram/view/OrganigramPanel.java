/*
 * Stand-in for the organigram library used by gui/orgmap/OrgmapView (not served by any
 * registry): only the members OrgmapView calls, written for this project.
 */
package com.fbergeron.organigram.view;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

import com.fbergeron.organigram.model.Organigram;

/** Panel that draws an organigram; getView() gives it inside a scroll pane. */
public class OrganigramPanel extends JPanel {

    private static final long serialVersionUID = 1L;

    private final Organigram organigram;
    private OrganigramView organigramView;
    private OrganigramEventManager eventManager;
    private JScrollPane scrollPane;

    /** target: where links would open; unused here. */
    public OrganigramPanel(Organigram organigram, String target) {
        this.organigram = organigram;
        this.organigramView = new OrganigramView(organigram);
        setBackground(organigram.getOrganigramLayout().getBackgroundColor());
    }

    public void setEventManager(OrganigramEventManager eventManager) {
        if (this.eventManager != null) {
            removeMouseListener(this.eventManager);
            removeMouseMotionListener(this.eventManager);
        }
        this.eventManager = eventManager;
        addMouseListener(eventManager);
        addMouseMotionListener(eventManager);
    }

    public void setOrganigramView(OrganigramView organigramView) {
        this.organigramView = organigramView;
        repaint();
    }

    public OrganigramView getOrganigramView() {
        return organigramView;
    }

    public Component getView() {
        if (scrollPane == null)
            scrollPane = new JScrollPane(this);
        return scrollPane;
    }

    protected void paintComponent(Graphics g) {
        setBackground(organigram.getOrganigramLayout().getBackgroundColor());
        super.paintComponent(g);
        Graphics2D g2 = (Graphics2D) g;
        Dimension size = organigramView.layout(g2);
        if (!size.equals(getPreferredSize())) {
            setPreferredSize(size);
            revalidate();
        }
        organigramView.paint(g2);
    }
}
