/*
 * Draws a popup menu separator as one filled band in the border colour, spanning the full width
 * and the vertical centre band of the nine-square grid. It has a single state. The line's
 * thickness is the canvas height minus the top and bottom insets given to the constructor, and the
 * flip flag passed to the PaintContext decides how that band is placed when the separator is
 * taller than the canvas.
 */
package de.welberen.draco.common.ui.theme.metro;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.geom.Rectangle2D;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.plaf.nimbus.AbstractRegionPainter;

/**
 * Nimbus painter for a separator in a popup menu: a line across the full width in the centre
 * band. With an inverted context the centre band keeps its canvas height and sits in the middle.
 */
public final class PopupMenuSeparatorPainter extends AbstractRegionPainter {

    private static final Logger LOG = Logger.getLogger(PopupMenuSeparatorPainter.class.getName());

    public static final int BACKGROUND_ENABLED = 1;

    private final int state;
    private final PaintContext ctx;

    /**
     * Shared scratch rectangle.
     */
    private Rectangle2D rect = new Rectangle2D.Float(0, 0, 0, 0);

    /**
     * Read from UIManager once, when the painter is built.
     */
    private final Color lineColor = UIManager.getColor("metroBorder2Enabled");

    /**
     * @param state    the state to paint, one of the constants of this class
     * @param inset    inset definition
     * @param dim      separator dimension
     * @param flip     whether the painting is inverted
     * @param stretchH maximum horizontal scale factor
     * @param stretchV maximum vertical scale factor
     */
    public PopupMenuSeparatorPainter(int state, Insets inset, Dimension dim, boolean flip, double stretchH, double stretchV) {
        this.state = state;
        // The flip argument becomes the PaintContext's inverted flag, which switches the grid to
        // the fixed-centre layout described on the class.
        this.ctx = new PaintContext(inset, dim, flip, null, stretchH, stretchV);
    }

    @Override
    protected void doPaint(Graphics2D g, JComponent c, int width, int height, Object[] extendedCacheKeys) {
        switch (state) {
            case BACKGROUND_ENABLED:
                rect = decodeRect1();
                g.setPaint(lineColor);
                g.fill(rect);
                break;
            default:
                // Any state other than BACKGROUND_ENABLED paints nothing and logs a warning.
                LOG.log(Level.WARNING, "Unknown state " + state);
        }
    }

    @Override
    protected PaintContext getPaintContext() {
        return ctx;
    }

    /**
     * Full width, centre band only.
     */
    private Rectangle2D decodeRect1() {
        // y runs from decodeY(1), the end of the top inset, to decodeY(2), the start of the bottom
        // inset. With 1 px top and bottom insets on a 3 px tall separator, the line covers y 1..2,
        // one pixel thick, across x 0..width.
        rect.setRect(decodeX(0.0f), decodeY(1.0f), decodeX(3.0f) - decodeX(0.0f), decodeY(2.0f) - decodeY(1.0f));
        return rect;
    }

}
