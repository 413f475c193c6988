/*
 * Draws a one-pixel gray outline around each cell of a selected row so the cells read as one box.
 * getSegmentForColumn picks the edges from the column's position, and paintBorder draws them on
 * the component's Graphics.
 */
package de.welberen.draco.common.ui.table;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;

import javax.swing.JComponent;

public final class SelectionBorderPainter {

  public enum Segment {
    START,
    MID,
    END,
    STARTEND;
  }
  private static final Color LINE_COLOR = Color.GRAY;

  private SelectionBorderPainter() {
  }

  /**
   * A lone column gets every edge; otherwise column 0 is START, the last is END, others MID, e.g.
   * three columns give START, MID, END.
   */
  public static Segment getSegmentForColumn(int column, int maxColumns) {
    if (1 == maxColumns) {
      return Segment.STARTEND;
    } else {
      if (0 == column) {
        return Segment.START;
      } else if (maxColumns - 1 == column) {
        return Segment.END;
      } else {
        return Segment.MID;
      }
    }
  }

  public static void paintBorder(JComponent c, Graphics g, Segment segment) {
    Graphics2D g2d = (Graphics2D) g;
    Color oldColor = g.getColor();
    g2d.setColor(LINE_COLOR);
    // render border based on the segment
    GeneralPath border = new GeneralPath();

    int height = c.getHeight();
    int width = c.getWidth();

    final Stroke s = new BasicStroke(1);
    final Stroke oldStroke = g2d.getStroke();
    g2d.setStroke(s);

    Line2D left = new Line2D.Double(0, 0, 0, height - 1);
    Line2D top = new Line2D.Double(0, 0, width - 1, 0);
    Line2D right = new Line2D.Double(width - 1, 0, width - 1, height - 1);
    // The bottom edge runs at height - 2, one pixel above where the side edges end.
    Line2D bottom = new Line2D.Double(0, height - 2, width - 1, height - 2);

    switch (segment) {
      case START:
        border.append(bottom, false);
        border.append(left, false);
        border.append(top, false);
        break;
      case END:
        border.append(bottom, false);
        border.append(right, false);
        border.append(top, false);
        break;
      // Middle cells skip side edges so neighbouring cells join into one continuous outline.
      case MID:
        border.append(bottom, false);
        border.append(top, false);
        break;
      case STARTEND:
        border.append(bottom, false);
        border.append(right, false);
        border.append(left, false);
        border.append(top, false);
    }

    g2d.draw(border);
    // Stroke and color are restored so later painting with the same Graphics is unaffected.
    g2d.setStroke(oldStroke);
    g2d.setColor(oldColor);
  }
}
