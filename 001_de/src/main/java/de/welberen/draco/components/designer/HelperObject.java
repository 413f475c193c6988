/*
 * An immutable line segment used as a drag guide. It exposes its end points and a Line2D for
 * geometry checks, and draws itself as a one-pixel dashed red line.
 */
package de.welberen.draco.components.designer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.Line2D;

/**
 * Guide line from (x, y) to (x2, y2), shown while an object is dragged near an edge of another
 * object. It is vertical when x equals x2 and horizontal when y equals y2.
 */
public class HelperObject {

    private static final Color LINE_COLOR = Color.RED;

    private final int x;
    private final int y;
    private final int x2;
    private final int y2;

    public HelperObject(final int x, final int y, final int x2, final int y2) {
        this.x = x;
        this.y = y;
        this.x2 = x2;
        this.y2 = y2;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getX2() {
        return x2;
    }

    public int getY2() {
        return y2;
    }

    public Line2D getLine() {
        return new Line2D.Double(x, y, x2, y2);
    }

    public void draw(final Graphics g) {
        // Works on a copy so colour and stroke do not leak to the caller's Graphics.
        final Graphics2D g2dNew = (Graphics2D) g.create();
        g2dNew.setColor(LINE_COLOR);
        // The dash pattern draws 4 pixels and skips 4, starting at phase 0. A miter limit of 0 is
        // accepted here because the join is bevel, not miter.
        final Stroke dashed = new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 0, new float[]{4, 4}, 0);
        g2dNew.setStroke(dashed);
        g2dNew.drawLine(x, y, x2, y2);
        // Only the copy is disposed, so the caller's Graphics stays usable for further painting.
        g2dNew.dispose();
    }
}
