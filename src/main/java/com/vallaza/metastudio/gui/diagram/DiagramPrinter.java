package com.vallaza.metastudio.gui.diagram;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;

/**
 * Prints the diagram scaled to 0.67 as a grid of pages, read left to right and then top to bottom.
 */
public class DiagramPrinter implements Printable {
  private static final double SCALE = 0.67;
  private MetaDiagram graph;
  private Color backgroundColor;
  private boolean initPrint = false;
  private int pageWidth;
  private int pageHeight;
  private int pageCount;
  private int pageColumns;
  private boolean inPrint = false;

  public DiagramPrinter(MetaDiagram graph) {
    this.graph = graph;
    backgroundColor = graph.getBackground();
  }

  private void preparePrint(PageFormat pageFormat) {
    pageWidth = (int) pageFormat.getImageableWidth();
    pageHeight = (int) pageFormat.getImageableHeight();

    // Compute page count
    pageColumns = (int) (graph.getPreferredScrollableViewportSize().getWidth() * SCALE / pageWidth) + 1;
    // Example: a width of 1000 scales to 670. With a 468-wide page, 670 / 468 truncates to 1, and
    // adding 1 gives 2 columns.
    int rows = (int) (graph.getPreferredScrollableViewportSize().getHeight() * SCALE / pageHeight) + 1;
    pageCount = pageColumns * rows;
  }

  @Override
  public int print(Graphics g, PageFormat pageFormat, int page) {
    // The page grid is fixed on the first call. This instance keeps it for all later calls, even
    // if the page format changes.
    if (!initPrint) {
      preparePrint(pageFormat);
      initPrint = true;
    }
    if (page >= pageCount) {
      return Printable.NO_SUCH_PAGE;
    }

    /* User (0,0) is typically outside the imageable area, so we must
     * translate by the X and Y values in the PageFormat to avoid clipping
     */

    // Every other call only reports the page; the diagram is painted on the following call
    if (!inPrint) {
      // The toggle assumes the print system asks for each page in pairs.
      inPrint = true;
      return Printable.PAGE_EXISTS;
    }

    inPrint = false;
    try {
      graph.setDoubleBuffered(false);
      graph.setBackground(Color.WHITE);
      // Example: with 2 columns, page 3 is column 1, row 1, starting at (pageWidth, pageHeight).
      int col = page % pageColumns;
      int row = page / pageColumns;
      int x = col * pageWidth;
      int y = row * pageHeight;
      ((Graphics2D) g).translate((int) pageFormat.getImageableX(),
                                 (int) pageFormat.getImageableY());
      ((Graphics2D) g).translate(-x, -y);
      ((Graphics2D) g).setClip(x, y, pageWidth, pageHeight);
      ((Graphics2D) g).scale(SCALE, SCALE);
      // The offset and clip are set before scaling, so x and y are in printed units, the units the
      // grid was sized in.
      graph.paint(g);
    }
    finally {
      // The finally block restores the background and buffering even if painting throws.
      graph.setBackground(backgroundColor);
      graph.setDoubleBuffered(true);
    }

    /* tell the caller that this page is part of the printed document */
    return Printable.PAGE_EXISTS;
  }
}
