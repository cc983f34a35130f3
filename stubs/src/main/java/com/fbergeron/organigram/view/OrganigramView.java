/*
 * Stand-in for the organigram library used by gui/orgmap/OrgmapView (not served by any
 * registry): only the members OrgmapView calls, written for this project.
 */
package com.fbergeron.organigram.view;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.CubicCurve2D;
import java.util.ArrayList;
import java.util.List;

import com.fbergeron.organigram.model.Line;
import com.fbergeron.organigram.model.Organigram;
import com.fbergeron.organigram.model.OrganigramLayout;
import com.fbergeron.organigram.model.type.BoxMode;
import com.fbergeron.organigram.model.type.BoxType;
import com.fbergeron.organigram.model.type.Layout;
import com.fbergeron.organigram.model.type.LineMode;

/**
 * Lays out and draws an organigram: each unit a box, joined to its children by lines; with
 * layout LEFT the levels run left to right, with TOP top down.
 */
public class OrganigramView {

    private static final int PAD = 6;
    private static final int LEVEL_GAP = 40;
    private static final int SIBLING_GAP = 16;

    private final Organigram organigram;
    private final UnitView rootUnitView;
    private final List<Integer> levelDepth = new ArrayList<Integer>();

    public OrganigramView(Organigram organigram) {
        this.organigram = organigram;
        this.rootUnitView = organigram.getRoot() == null ? null : new UnitView(organigram.getRoot());
    }

    public UnitView getRootUnitView() {
        return rootUnitView;
    }

    private boolean horizontal() {
        return Layout.LEFT.equals(organigram.getOrganigramLayout().getLayout());
    }

    private int siblingGap() {
        return organigram.getOrganigramLayout().isCompact() ? SIBLING_GAP / 2 : SIBLING_GAP;
    }

    /** Computes every visible box's bounds and returns the size the whole chart needs. */
    public Dimension layout(Graphics2D g) {
        Insets m = organigram.getOrganigramLayout().getMargin();
        if (rootUnitView == null)
            return new Dimension(m.left + m.right, m.top + m.bottom);
        levelDepth.clear();
        measure(g, rootUnitView, 0);
        int depthStart = horizontal() ? m.left : m.top;
        int crossStart = horizontal() ? m.top : m.left;
        place(rootUnitView, 0, depthStart, crossStart);
        int depth = 0;
        for (int d : levelDepth)
            depth += d + LEVEL_GAP;
        depth -= LEVEL_GAP;
        int cross = rootUnitView.span;
        return horizontal() ? new Dimension(m.left + depth + m.right, m.top + cross + m.bottom)
                : new Dimension(m.left + cross + m.right, m.top + depth + m.bottom);
    }

    private void measure(Graphics2D g, UnitView uv, int level) {
        int w = 0, h = 0;
        for (Line line : uv.unit.getInfos()) {
            FontMetrics fm = g.getFontMetrics(line.getFont());
            w = Math.max(w, fm.stringWidth(line.getText()));
            h += fm.getHeight();
        }
        uv.bounds = new Rectangle(0, 0, w + 2 * PAD, Math.max(h, 10) + 2 * PAD);
        int depth = horizontal() ? uv.bounds.width : uv.bounds.height;
        int breadth = horizontal() ? uv.bounds.height : uv.bounds.width;
        if (levelDepth.size() <= level)
            levelDepth.add(depth);
        else
            levelDepth.set(level, Math.max(levelDepth.get(level), depth));
        int childSpan = 0;
        if (uv.showsChildren()) {
            for (UnitView child : uv.getChildren()) {
                measure(g, child, level + 1);
                childSpan += child.span;
            }
            childSpan += siblingGap() * (uv.getChildren().size() - 1);
        }
        for (UnitView child : uv.showsChildren() ? new ArrayList<UnitView>() : uv.getChildren())
            hide(child);
        uv.span = Math.max(breadth, childSpan);
    }

    private void hide(UnitView uv) {
        uv.bounds = null;
        for (UnitView child : uv.getChildren())
            hide(child);
    }

    private void place(UnitView uv, int level, int depthPos, int crossStart) {
        int breadth = horizontal() ? uv.bounds.height : uv.bounds.width;
        int crossPos = crossStart + (uv.span - breadth) / 2;
        if (horizontal())
            uv.bounds.setLocation(depthPos, crossPos);
        else
            uv.bounds.setLocation(crossPos, depthPos);
        if (!uv.showsChildren())
            return;
        int childSpan = -siblingGap();
        for (UnitView child : uv.getChildren())
            childSpan += child.span + siblingGap();
        int next = crossStart + (uv.span - childSpan) / 2;
        int childDepth = depthPos + levelDepth.get(level) + LEVEL_GAP;
        for (UnitView child : uv.getChildren()) {
            place(child, level + 1, childDepth, next);
            next += child.span + siblingGap();
        }
    }

    /** Draws the chart as laid out by the last call of layout. */
    public void paint(Graphics2D g) {
        if (rootUnitView == null)
            return;
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        paintUnit(g, rootUnitView);
    }

    private void paintUnit(Graphics2D g, UnitView uv) {
        OrganigramLayout lay = organigram.getOrganigramLayout();
        Rectangle b = uv.bounds;
        if (uv.showsChildren()) {
            g.setColor(lay.getLineColor());
            for (UnitView child : uv.getChildren()) {
                Rectangle c = child.bounds;
                float x1, y1, x2, y2;
                if (horizontal()) {
                    x1 = b.x + b.width; y1 = (float) b.getCenterY(); x2 = c.x; y2 = (float) c.getCenterY();
                } else {
                    x1 = (float) b.getCenterX(); y1 = b.y + b.height; x2 = (float) c.getCenterX(); y2 = c.y;
                }
                if (lay.getLineMode() == LineMode.CURVED) {
                    float mx = (x1 + x2) / 2, my = (y1 + y2) / 2;
                    g.draw(horizontal() ? new CubicCurve2D.Float(x1, y1, mx, y1, mx, y2, x2, y2)
                            : new CubicCurve2D.Float(x1, y1, x1, my, x2, my, x2, y2));
                } else {
                    g.drawLine((int) x1, (int) y1, (int) x2, (int) y2);
                }
                paintUnit(g, child);
            }
        }
        int arc = lay.getBoxMode() == BoxMode.ROUND ? 12 : 0;
        boolean highlight = uv.getLayout().getType() == BoxType.HIGHLIGHT;
        g.setColor(highlight ? new Color(255, 250, 190) : Color.WHITE);
        g.fillRoundRect(b.x, b.y, b.width, b.height, arc, arc);
        g.setColor(uv.getLayout().getFrameColor());
        g.setStroke(new BasicStroke(highlight ? 3f : 1.5f));
        g.drawRoundRect(b.x, b.y, b.width, b.height, arc, arc);
        g.setStroke(new BasicStroke(1f));
        int y = b.y + PAD;
        for (Line line : uv.unit.getInfos()) {
            FontMetrics fm = g.getFontMetrics(line.getFont());
            g.setFont(line.getFont());
            g.setColor(line.getColor() != null ? line.getColor() : Color.BLACK);
            g.drawString(line.getText(), b.x + PAD, y + fm.getAscent());
            y += fm.getHeight();
        }
    }
}
