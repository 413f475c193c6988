/*
 * Paints a Nimbus text area as either a background fill or a 1 px border, depending on the fixed
 * state. The scroll-pane states fill decodeRect1, the whole area. The not-in-scroll-pane states
 * fill decodeRect2, inset 2 px. The three border states fill four strips along decodeRect2's
 * outline. Every decodeRect method overwrites the shared rect field, so each rectangle must be
 * filled before the next one is decoded.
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
 * Nimbus painter for a text area. Inside a scroll pane the background fills the whole area, since
 * the scroll pane draws the border. Outside one, the background stays inside a 1 px border that
 * the border states draw 2 px in from the edge.
 */
public final class TextAreaPainter extends AbstractRegionPainter {

    private static final Logger LOG = Logger.getLogger(TextAreaPainter.class.getName());

    public static final int BACKGROUND_DISABLED = 1;
    public static final int BACKGROUND_ENABLED = 2;
    public static final int BACKGROUND_DISABLED_NOTINSCROLLPANE = 3;
    public static final int BACKGROUND_ENABLED_NOTINSCROLLPANE = 4;
    public static final int BACKGROUND_SELECTED = 5;
    public static final int BORDER_DISABLED_NOTINSCROLLPANE = 6;
    public static final int BORDER_FOCUSED_NOTINSCROLLPANE = 7;
    public static final int BORDER_ENABLED_NOTINSCROLLPANE = 8;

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
     * Colours are read from UIManager once, when the painter is built.
     */
    private final Color borderDisabledColor = UIManager.getColor("metroBorderDisabled");
    private final Color borderEnabledColor = UIManager.getColor("metroBorderEnabled");
    private final Color focusColor = UIManager.getColor("metroFocus");
    private final Color backgroundDisabledColor = UIManager.getColor("metroBackgroundDisabled");
    private final Color backgroundEnabledColor = UIManager.getColor("metroBackgroundEnabled");

    /**
     * @param state    the state to paint, one of the constants of this class
     * @param stretchH maximum horizontal scale factor
     * @param stretchV maximum vertical scale factor
     */
    public TextAreaPainter(int state, double stretchH, double stretchV) {
        this.state = state;
        // 5 px insets on a 122x24 canvas; the stretch limits come from the caller unchanged.
        this.ctx = new PaintContext(new Insets(5, 5, 5, 5), new Dimension(122, 24), false, null, stretchH, stretchV);
    }

    @Override
    protected void doPaint(Graphics2D g, JComponent c, int width, int height, Object[] extendedCacheKeys) {
        switch (state) {
            case BACKGROUND_DISABLED:
                // decodeRect1() runs before paintBackground, so area and rect are the same object
                // at the time of the fill.
                paintBackground(g, decodeRect1(), backgroundDisabledColor);
                break;
            case BACKGROUND_ENABLED:
            // A selected area gets the same background as an enabled one.
            case BACKGROUND_SELECTED:
                paintBackground(g, decodeRect1(), backgroundEnabledColor);
                break;
            case BACKGROUND_DISABLED_NOTINSCROLLPANE:
                paintBackground(g, decodeRect2(), backgroundDisabledColor);
                break;
            case BACKGROUND_ENABLED_NOTINSCROLLPANE:
                paintBackground(g, decodeRect2(), backgroundEnabledColor);
                break;
            case BORDER_DISABLED_NOTINSCROLLPANE:
                paintBorder(g, borderDisabledColor);
                break;
            case BORDER_FOCUSED_NOTINSCROLLPANE:
                paintBorder(g, focusColor);
                break;
            case BORDER_ENABLED_NOTINSCROLLPANE:
                paintBorder(g, borderEnabledColor);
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

    private void paintBackground(Graphics2D g, Rectangle2D area, Color color) {
        g.setPaint(color);
        g.fill(area);
    }

    /**
     * Top, left, right and bottom strips, each 1 px wide, so the inside is never touched.
     */
    private void paintBorder(Graphics2D g, Color color) {
        // The colour is set once before the strips because all four share it.
        g.setPaint(color);
        rect = decodeRect3();
        g.fill(rect);
        rect = decodeRect4();
        g.fill(rect);
        rect = decodeRect5();
        g.fill(rect);
        rect = decodeRect6();
        g.fill(rect);
    }

    /**
     * The whole area.
     */
    private Rectangle2D decodeRect1() {
        rect.setRect(decodeX(0.0f), decodeY(0.0f), decodeX(3.0f) - decodeX(0.0f), decodeY(3.0f) - decodeY(0.0f));
        return rect;
    }

    /**
     * The area inside the border line, 2 px in from each edge.
     */
    private Rectangle2D decodeRect2() {
        rect.setRect(decodeX(0.4f), decodeY(0.4f), decodeX(2.6f) - decodeX(0.4f), decodeY(2.6f) - decodeY(0.4f));
        return rect;
    }

    private Rectangle2D decodeRect3() {
        // Top strip: with 5 px insets, 0.4 decodes to 2 px and 0.6 to 3 px, so it covers row 2
        // from x 2 to width-2.
        rect.setRect(decodeX(0.4f), decodeY(0.4f), decodeX(2.6f) - decodeX(0.4f), decodeY(0.6f) - decodeY(0.4f));
        return rect;
    }

    private Rectangle2D decodeRect4() {
        // Left strip: column 2, from y 2 down to height-2.
        rect.setRect(decodeX(0.4f), decodeY(0.4f), decodeX(0.6f) - decodeX(0.4f), decodeY(2.6f) - decodeY(0.4f));
        return rect;
    }

    private Rectangle2D decodeRect5() {
        // Right strip: 2.4 and 2.6 of the right inset decode to width-3 and width-2, so it covers
        // the last column of decodeRect2.
        rect.setRect(decodeX(2.4f), decodeY(0.4f), decodeX(2.6f) - decodeX(2.4f), decodeY(2.6f) - decodeY(0.4f));
        return rect;
    }

    private Rectangle2D decodeRect6() {
        // Bottom strip: it stops at 2.4, where the right strip already covers the corner. On a
        // 122x24 area it spans x 2..119 and y 21..22.
        rect.setRect(decodeX(0.4f), decodeY(2.4f), decodeX(2.4f) - decodeX(0.4f), decodeY(2.6f) - decodeY(2.4f));
        return rect;
    }

}
