/*
 * Fills the whole area of a menu bar entry in the accent colour while its menu is open, and paints
 * nothing in the disabled or enabled states. The state passed to the constructor picks the branch
 * in doPaint. Nimbus prepares the nine-square grid for the current size from the PaintContext that
 * getPaintContext returns, and decodeRect1 then scales its fractions against that grid.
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
 * Nimbus painter for a menu on the menu bar. Only the selected (opened) menu gets a background,
 * filled in the accent colour; the other states leave the menu bar showing.
 */
public final class MenuBarMenuPainter extends AbstractRegionPainter {

    private static final Logger LOG = Logger.getLogger(MenuBarMenuPainter.class.getName());

    public static final int BACKGROUND_DISABLED = 1;
    public static final int BACKGROUND_ENABLED = 2;
    public static final int BACKGROUND_SELECTED = 3;

    /**
     * Fixed for the life of the painter, so one instance serves exactly one state; each other
     * state needs its own instance.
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
    private final Color selectedColor = UIManager.getColor("metroFocus");

    /**
     * @param state    the state to paint, one of the constants of this class
     * @param inset    inset definition
     * @param dim      menu dimension
     * @param flip     whether the painting is inverted
     * @param stretchH maximum horizontal scale factor
     * @param stretchV maximum vertical scale factor
     */
    public MenuBarMenuPainter(int state, Insets inset, Dimension dim, boolean flip, double stretchH, double stretchV) {
        this.state = state;
        this.ctx = new PaintContext(inset, dim, flip, null, stretchH, stretchV);
    }

    @Override
    protected void doPaint(Graphics2D g, JComponent c, int width, int height, Object[] extendedCacheKeys) {
        switch (state) {
            case BACKGROUND_DISABLED:
            case BACKGROUND_ENABLED:
                // no background
                break;
            case BACKGROUND_SELECTED:
                // decodeRect1 writes into the rect field and returns that same object, so every
                // paint reuses one rectangle instead of allocating a new one.
                rect = decodeRect1();
                g.setPaint(selectedColor);
                g.fill(rect);
                break;
            default:
                // Any value without a case, for example 0, paints nothing and logs a warning every
                // time the component is painted.
                LOG.log(Level.WARNING, "Unknown state " + state);
        }
    }

    @Override
    protected PaintContext getPaintContext() {
        return ctx;
    }

    /**
     * The whole menu area.
     */
    private Rectangle2D decodeRect1() {
        // x runs from decodeX(0), which is always 0, to decodeX(3), the full painted width,
        // whatever the insets are; on a 60x20 entry the rectangle is 0,0,60,20.
        rect.setRect(decodeX(0.0f), decodeY(0.0f), decodeX(3.0f) - decodeX(0.0f), decodeY(3.0f) - decodeY(0.0f));
        return rect;
    }

}
