/*
 * Paints a Nimbus tool tip as two fills, first the whole area in the border colour and then the
 * part inside the insets in the menu colour, so only the inset ring keeps the border colour. The
 * PaintContext made in the constructor tells the inherited decodeX and decodeY helpers how to map
 * the 0 to 3 grid onto the real size.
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
 * Nimbus painter for the tool tip background: a fill in the menu colour inside a 1 px border
 * ring that covers the insets.
 */
public final class ToolTipPainter extends AbstractRegionPainter {

    private static final Logger LOG = Logger.getLogger(ToolTipPainter.class.getName());

    /**
     * The only state this painter draws. The constructor accepts any int, and other values paint
     * nothing.
     */
    public static final int BACKGROUND_ENABLED = 1;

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
    private final Color borderColor = UIManager.getColor("metroBorderEnabled");

    /**
     * @param state    the state to paint, one of the constants of this class
     * @param inset    inset definition; the border ring is as wide as the insets
     * @param dim      tool tip dimension
     * @param stretchH maximum horizontal scale factor
     * @param stretchV maximum vertical scale factor
     */
    public ToolTipPainter(int state, Insets inset, Dimension dim, double stretchH, double stretchV) {
        this.state = state;
        this.ctx = new PaintContext(inset, dim, false, null, stretchH, stretchV);
    }

    @Override
    protected void doPaint(Graphics2D g, JComponent c, int width, int height, Object[] extendedCacheKeys) {
        switch (state) {
            case BACKGROUND_ENABLED:
                // The border fill must come first, because the second fill paints over it and
                // leaves only the ring. Each fill must also happen before the next decode call
                // overwrites the shared rect.
                rect = decodeRect1();
                g.setPaint(borderColor);
                g.fill(rect);

                rect = decodeRect2();
                g.setPaint(backgroundColor);
                g.fill(rect);
                break;
            default:
                LOG.log(Level.WARNING, "Unknown state " + state);
        }
    }

    @Override
    protected PaintContext getPaintContext() {
        return ctx;
    }

    /**
     * The whole tool tip.
     */
    private Rectangle2D decodeRect1() {
        rect.setRect(decodeX(0.0f), decodeY(0.0f), decodeX(3.0f) - decodeX(0.0f), decodeY(3.0f) - decodeY(0.0f));
        return rect;
    }

    /**
     * The middle band, inside the insets.
     */
    private Rectangle2D decodeRect2() {
        rect.setRect(decodeX(1.0f), decodeY(1.0f), decodeX(2.0f) - decodeX(1.0f), decodeY(2.0f) - decodeY(1.0f));
        return rect;
    }

}
