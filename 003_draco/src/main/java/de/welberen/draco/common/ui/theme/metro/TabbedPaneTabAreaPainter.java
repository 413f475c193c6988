/*
 * Paints the tab area of a Nimbus tabbed pane as one filled rectangle that covers the 2 px bottom
 * inset across the full width. doPaint picks the accent colour for every enabled state and the
 * disabled border colour for the disabled state. paintLine then fills the rectangle that
 * decodeRect1 writes into the shared rect field. Nothing above the bottom inset is ever drawn.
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
 * Nimbus painter for the tab area of a tabbed pane. It draws a 2 px line along the bottom, where
 * the tabs meet the content; Nimbus turns the painting for other tab placements.
 */
public final class TabbedPaneTabAreaPainter extends AbstractRegionPainter {

    private static final Logger LOG = Logger.getLogger(TabbedPaneTabAreaPainter.class.getName());

    public static final int BACKGROUND_ENABLED = 1;
    public static final int BACKGROUND_DISABLED = 2;
    public static final int BACKGROUND_ENABLED_MOUSEOVER = 3;
    public static final int BACKGROUND_ENABLED_PRESSED = 4;

    /**
     * The state is fixed at construction; an unmatched value only logs a warning.
     */
    private final int state;
    private final PaintContext ctx;

    /**
     * Shared scratch rectangle, overwritten by every decodeRect call.
     */
    private Rectangle2D rect = new Rectangle2D.Float(0, 0, 0, 0);

    /**
     * Colours are read from UIManager once, when the painter is built.
     */
    private final Color borderDisabledColor = UIManager.getColor("metroBorderDisabled");
    private final Color focusColor = UIManager.getColor("metroFocus");

    /**
     * The bottom inset of 2 px is the line; the rest of the area stays unpainted.
     */
    public TabbedPaneTabAreaPainter(int state) {
        this.state = state;
        // Fixed 5x24 canvas with no stretch limits, so the line follows any width.
        this.ctx = new PaintContext(new Insets(0, 0, 2, 0), new Dimension(5, 24), false, null, Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY);
    }

    @Override
    protected void doPaint(Graphics2D g, JComponent c, int width, int height, Object[] extendedCacheKeys) {
        // The enabled, mouseover and pressed states look the same.
        switch (state) {
            case BACKGROUND_ENABLED:
            case BACKGROUND_ENABLED_MOUSEOVER:
            case BACKGROUND_ENABLED_PRESSED:
                paintLine(g, focusColor);
                break;
            case BACKGROUND_DISABLED:
                paintLine(g, borderDisabledColor);
                break;
            default:
                // An unknown state draws nothing.
                LOG.log(Level.WARNING, "Unknown state " + state);
        }
    }

    @Override
    protected PaintContext getPaintContext() {
        return ctx;
    }

    private void paintLine(Graphics2D g, Color color) {
        // decodeRect1 returns the same object held in rect, so this assignment changes nothing;
        // the fill uses the values just written into it.
        rect = decodeRect1();
        g.setPaint(color);
        g.fill(rect);
    }

    /**
     * Full width, covering the bottom inset.
     */
    private Rectangle2D decodeRect1() {
        // decodeY(2.0) is the height minus the 2 px bottom inset and decodeY(3.0) is the height.
        // On a 24 px high area the line covers rows 22 and 23.
        rect.setRect(decodeX(0.0f), decodeY(2.0f), decodeX(3.0f) - decodeX(0.0f), decodeY(3.0f) - decodeY(2.0f));
        return rect;
    }

}
