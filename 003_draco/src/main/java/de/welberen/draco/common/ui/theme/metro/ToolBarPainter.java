/*
 * Paints either a Nimbus tool bar's border line or its drag-handle grip, depending on the fixed
 * state, all in borderColor. North and west fill decodeRect1 along the bottom inset. South and
 * east fill decodeRect2 along the top inset. The handle fills two thin vertical strips through
 * paintHandleIcon. Insets, canvas size and stretch limits all come from the caller, so the line
 * thickness and the grip positions follow the insets given.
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
 * Nimbus painter for the tool bar border and its drag handle. The borders are a single line
 * covering the inset the caller gives (bottom for north and west, top for south and east); the
 * handle is two thin grip lines.
 */
public final class ToolBarPainter extends AbstractRegionPainter {

    private static final Logger LOG = Logger.getLogger(ToolBarPainter.class.getName());

    public static final int BORDER_NORTH = 1;
    public static final int BORDER_SOUTH = 2;
    public static final int BORDER_EAST = 3;
    public static final int BORDER_WEST = 4;
    public static final int HANDLEICON_ENABLED = 5;

    /**
     * The state is fixed at construction; an unmatched value paints nothing.
     */
    private final int state;
    private final PaintContext ctx;

    /**
     * Shared scratch rectangle, overwritten by every decodeRect call.
     */
    private Rectangle2D rect = new Rectangle2D.Float(0, 0, 0, 0);

    /**
     * Read from UIManager once, when the painter is built.
     */
    private final Color borderColor = UIManager.getColor("metroBorderEnabled");

    /**
     * @param state    the state to paint, one of the constants of this class
     * @param inset    inset definition; the border line fills the top or bottom inset
     * @param dim      tool bar dimension
     * @param stretchH maximum horizontal scale factor
     * @param stretchV maximum vertical scale factor
     */
    public ToolBarPainter(int state, Insets inset, Dimension dim, double stretchH, double stretchV) {
        this.state = state;
        // The caller's values are passed through unchanged, not inverted, with a null cache mode.
        this.ctx = new PaintContext(inset, dim, false, null, stretchH, stretchV);
    }

    @Override
    protected void doPaint(Graphics2D g, JComponent c, int width, int height, Object[] extendedCacheKeys) {
        switch (state) {
            case BORDER_NORTH:
            case BORDER_WEST:
                rect = decodeRect1();
                g.setPaint(borderColor);
                g.fill(rect);
                break;
            case BORDER_SOUTH:
            case BORDER_EAST:
                rect = decodeRect2();
                g.setPaint(borderColor);
                g.fill(rect);
                break;
            case HANDLEICON_ENABLED:
                paintHandleIcon(g);
                break;
            // An unknown state only logs a warning.
            default:
                LOG.log(Level.WARNING, "Unknown state " + state);
        }
    }

    @Override
    protected PaintContext getPaintContext() {
        return ctx;
    }

    private void paintHandleIcon(Graphics2D g) {
        // The colour is set once because both grip lines share it.
        g.setPaint(borderColor);
        rect = decodeRect3();
        g.fill(rect);
        rect = decodeRect4();
        g.fill(rect);
    }

    /**
     * Full width, covering the bottom inset.
     */
    private Rectangle2D decodeRect1() {
        // With a 1 px bottom inset on a 30 px high bar, decodeY(2.0) is 29 and decodeY(3.0) is 30,
        // giving a 1 px line. A zero bottom inset gives a rectangle of zero height, so nothing
        // shows.
        rect.setRect(decodeX(0.0f), decodeY(2.0f), decodeX(3.0f) - decodeX(0.0f), decodeY(3.0f) - decodeY(2.0f));
        return rect;
    }

    /**
     * Full width, covering the top inset.
     */
    private Rectangle2D decodeRect2() {
        // decodeY(0.0) is 0 and decodeY(1.0) is the top inset, so a zero top inset likewise paints
        // nothing.
        rect.setRect(decodeX(0.0f), decodeY(0.0f), decodeX(3.0f) - decodeX(0.0f), decodeY(1.0f) - decodeY(0.0f));
        return rect;
    }

    /**
     * Left grip line, 1/5 of the left inset wide, running the height of the middle band.
     */
    private Rectangle2D decodeRect3() {
        // 0.6 to 0.8 of the left inset; with a 5 px left inset the line covers x 3..4.
        rect.setRect(decodeX(0.6f), decodeY(1.0f), decodeX(0.8f) - decodeX(0.6f), decodeY(2.0f) - decodeY(1.0f));
        return rect;
    }

    /**
     * Right grip line, mirroring the left one in the right inset.
     */
    private Rectangle2D decodeRect4() {
        // 2.2 to 2.4 lie 20% to 40% into the right inset. With a 5 px right inset on a 40 px wide
        // handle, the line covers x 36..37.
        rect.setRect(decodeX(2.2f), decodeY(1.0f), decodeX(2.4f) - decodeX(2.2f), decodeY(2.0f) - decodeY(1.0f));
        return rect;
    }

}
