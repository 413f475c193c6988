/*
 * Paints the popup menu background. The disabled state fills the whole popup in the menu colour.
 * The enabled state first fills everything in the border colour and then overpaints an inner
 * rectangle that is 1 px smaller on every side, leaving a 1 px ring. Both steps reuse one
 * rectangle field, so the second decode overwrites the first only after it has been filled. The
 * inner rectangle's fractions are tuned to the insets named on decodeRect2, so different insets
 * move the ring.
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
 * Nimbus painter for the popup menu background: a flat fill in the menu colour. The enabled
 * state adds a 1 px border ring.
 */
public final class PopupMenuPainter extends AbstractRegionPainter {

    private static final Logger LOG = Logger.getLogger(PopupMenuPainter.class.getName());

    public static final int BACKGROUND_DISABLED = 1;
    public static final int BACKGROUND_ENABLED = 2;

    private final int state;
    private final PaintContext ctx;

    /**
     * Shared scratch rectangle, overwritten by every decodeRect call.
     */
    private Rectangle2D rect = new Rectangle2D.Float(0, 0, 0, 0);

    /**
     * Colours are read from UIManager once, when the painter is built.
     */
    private final Color backgroundColor = UIManager.getColor("metroMenuBackground");
    /**
     * Same key as the menu bar's bottom line and the separator line, so all three share one
     * colour.
     */
    private final Color borderColor = UIManager.getColor("metroBorder2Enabled");

    /**
     * @param state    the state to paint, one of the constants of this class
     * @param inset    inset definition
     * @param dim      popup dimension
     * @param flip     whether the painting is inverted
     * @param stretchH maximum horizontal scale factor
     * @param stretchV maximum vertical scale factor
     */
    public PopupMenuPainter(int state, Insets inset, Dimension dim, boolean flip, double stretchH, double stretchV) {
        this.state = state;
        this.ctx = new PaintContext(inset, dim, flip, null, stretchH, stretchV);
    }

    @Override
    protected void doPaint(Graphics2D g, JComponent c, int width, int height, Object[] extendedCacheKeys) {
        switch (state) {
            // No ring in this state: a disabled popup shows only the flat fill.
            case BACKGROUND_DISABLED:
                rect = decodeRect1();
                g.setPaint(backgroundColor);
                g.fill(rect);
                break;
            case BACKGROUND_ENABLED:
                // The border colour fills everything first; the inner fill then leaves the ring.
                rect = decodeRect1();
                g.setPaint(borderColor);
                g.fill(rect);

                // Must come after the border fill; in the reverse order the border colour would
                // cover the whole popup.
                rect = decodeRect2();
                g.setPaint(backgroundColor);
                g.fill(rect);
                break;
            default:
                // Unknown states leave the popup unpainted and log a warning.
                LOG.log(Level.WARNING, "Unknown state " + state);
        }
    }

    @Override
    protected PaintContext getPaintContext() {
        return ctx;
    }

    /**
     * The whole popup.
     */
    private Rectangle2D decodeRect1() {
        // Spans the full painted width and height whatever the insets are.
        rect.setRect(decodeX(0.0f), decodeY(0.0f), decodeX(3.0f) - decodeX(0.0f), decodeY(3.0f) - decodeY(0.0f));
        return rect;
    }

    /**
     * 1 px in from each edge with the 11/2/11/2 insets of the enabled state.
     */
    private Rectangle2D decodeRect2() {
        // With a top inset of 11, 0.0909 of it is 1 px, and 2.909 gives h - 11 + 0.909*11 = h - 1.
        // With a left inset of 2, 0.5 of it is 1 px, and 2.5 gives w - 1. A 120x80 popup therefore
        // gets the inner rectangle 1,1,118,78.
        rect.setRect(decodeX(0.5f), decodeY(0.09090909f), decodeX(2.5f) - decodeX(0.5f), decodeY(2.909091f) - decodeY(0.09090909f));
        return rect;
    }

}
