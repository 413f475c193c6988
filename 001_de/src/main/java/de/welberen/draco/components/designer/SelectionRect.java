/*
 * Rubber-band rectangle that grows from a fixed anchor point toward the mouse and is painted as a
 * thin outline.
 */
package de.welberen.draco.components.designer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.Rectangle2D;

public class SelectionRect extends Rectangle2D.Double {

    /**
     * The anchor is fixed at construction; setX2 and setY2 measure from it, not from the current x
     * and y.
     */
    private final int anchorX;
    private final int anchorY;

    public SelectionRect(final int x, final int y) {
        super();
        this.x = x;
        this.anchorX = x;
        this.y = y;
        this.anchorY = y;
        width = 0;
        height = 0;
    }

    public void setX2(final int x2) {
        // Keeps the width non-negative whichever side of the anchor the mouse is on. For example,
        // with the anchor at 50 and x2 = 20, width becomes 30 and x becomes 20.
        if (x2 > anchorX) {
            x = anchorX;
            width = x2 - x;
        } else {
            width = anchorX - x2;
            x = anchorX - width;
        }
    }

    public void setY2(final int y2) {
        if (y2 > anchorY) {
            y = anchorY;
            height = y2 - y;
        } else {
            height = anchorY - y2;
            y = anchorY - height;
        }
    }

    public void paintSelection(final Graphics2D g2d) {
        // Draws on a copy of the graphics context and disposes it, so the colour and stroke
        // changes do not leak to the caller.
        final Graphics2D g2dNew = (Graphics2D) g2d.create();
        g2dNew.setColor(Color.DARK_GRAY);
        final Stroke dashed = new BasicStroke(1);
        g2dNew.setStroke(dashed);
        g2dNew.draw(new Rectangle2D.Double(x, y, width, height));
        g2dNew.dispose();
    }
}
