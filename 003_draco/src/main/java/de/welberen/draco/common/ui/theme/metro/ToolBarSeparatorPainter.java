/*
 * Paints a Nimbus tool bar separator as a single 1 px rectangle in lineColor. doPaint works out
 * the row itself from the component height and takes only the horizontal span from decodeX, so the
 * 2 px side insets alone shape the line. There is no state, so every instance paints the same way.
 */
package de.welberen.draco.common.ui.theme.metro;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.geom.Rectangle2D;

import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.plaf.nimbus.AbstractRegionPainter;

/**
 * Nimbus painter for a tool bar separator: a 1 px line across the middle. Nimbus paints a
 * separator as if it lay horizontally and turns the painting for a vertical one.
 */
public final class ToolBarSeparatorPainter extends AbstractRegionPainter {

    private final PaintContext ctx;

    /**
     * Shared scratch rectangle.
     */
    private Rectangle2D rect = new Rectangle2D.Float(0, 0, 0, 0);

    /**
     * Read from UIManager once, when the painter is built.
     */
    private final Color lineColor = UIManager.getColor("metroBorderEnabled");

    /**
     * 2 px stay free at both ends of the line.
     */
    public ToolBarSeparatorPainter() {
        // 38x7 canvas with zero top and bottom insets and no stretch limits.
        this.ctx = new PaintContext(new Insets(0, 2, 0, 2), new Dimension(38, 7), false, null, Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY);
    }

    @Override
    protected void doPaint(Graphics2D g, JComponent c, int width, int height, Object[] extendedCacheKeys) {
        // The line sits on the middle row, whatever the height.
        final float y = (float) Math.floor(height / 2.0);
        // decodeX(1.0) and decodeX(2.0) lie 2 px from each end, so a 38 px wide separator gets a
        // line from x 2 to 36.
        rect.setRect(decodeX(1.0f), y, decodeX(2.0f) - decodeX(1.0f), 1.0f);
        g.setPaint(lineColor);
        g.fill(rect);
    }

    @Override
    protected PaintContext getPaintContext() {
        return ctx;
    }

}
