/*
 * Paints the menu bar as two separately built states: a flat fill over the whole bar in the menu
 * colour, and a full-width line in the border colour that occupies the bottom inset. The
 * constructor fixes the state and the PaintContext, and doPaint picks the shape from the state.
 * Both shapes are decoded into the same rectangle field. The line's thickness is whatever bottom
 * inset the caller passes in, so changing that inset changes the line.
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
 * Nimbus painter for the menu bar: a flat background in the menu colour and a 1 px line along the
 * bottom.
 */
public final class MenuBarPainter extends AbstractRegionPainter {

    private static final Logger LOG = Logger.getLogger(MenuBarPainter.class.getName());

    public static final int BACKGROUND_ENABLED = 1;
    /**
     * A painter built with this state draws only the line; the fill needs a separate instance
     * built with BACKGROUND_ENABLED.
     */
    public static final int BORDER_ENABLED = 2;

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
     * Uses the same key as PopupMenuPainter's ring and PopupMenuSeparatorPainter's line, so the
     * bar's bottom line matches them.
     */
    private final Color borderColor = UIManager.getColor("metroBorder2Enabled");

    /**
     * @param state    the state to paint, one of the constants of this class
     * @param inset    inset definition; the border line fills the bottom inset
     * @param dim      menu bar dimension
     * @param flip     whether the painting is inverted
     * @param stretchH maximum horizontal scale factor
     * @param stretchV maximum vertical scale factor
     */
    public MenuBarPainter(int state, Insets inset, Dimension dim, boolean flip, double stretchH, double stretchV) {
        this.state = state;
        this.ctx = new PaintContext(inset, dim, flip, null, stretchH, stretchV);
    }

    @Override
    protected void doPaint(Graphics2D g, JComponent c, int width, int height, Object[] extendedCacheKeys) {
        switch (state) {
            case BACKGROUND_ENABLED:
                rect = decodeRect1();
                g.setPaint(backgroundColor);
                g.fill(rect);
                break;
            case BORDER_ENABLED:
                rect = decodeRect2();
                g.setPaint(borderColor);
                g.fill(rect);
                break;
            default:
                // Unknown states draw nothing and only log a warning.
                LOG.log(Level.WARNING, "Unknown state " + state);
        }
    }

    @Override
    protected PaintContext getPaintContext() {
        return ctx;
    }

    /**
     * The whole bar.
     */
    private Rectangle2D decodeRect1() {
        // Spans decodeX(0) to decodeX(3) and decodeY(0) to decodeY(3), which is the full painted
        // size whatever the insets are.
        rect.setRect(decodeX(0.0f), decodeY(0.0f), decodeX(3.0f) - decodeX(0.0f), decodeY(3.0f) - decodeY(0.0f));
        return rect;
    }

    /**
     * Full width, covering the bottom inset.
     */
    private Rectangle2D decodeRect2() {
        // Starts at decodeY(2), the top of the bottom inset, and ends at decodeY(3), the full
        // height. With a 1 px bottom inset on a 25 px tall bar, the line spans y 24..25. A zero
        // bottom inset gives a zero-height rectangle, so nothing shows.
        rect.setRect(decodeX(0.0f), decodeY(2.0f), decodeX(3.0f) - decodeX(0.0f), decodeY(3.0f) - decodeY(2.0f));
        return rect;
    }

}
