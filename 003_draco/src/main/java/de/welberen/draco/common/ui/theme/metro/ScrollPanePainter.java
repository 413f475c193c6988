/*
 * Paints the scroll pane through separate background and border states on a 122x24 grid with 5 px
 * insets and unlimited stretch. The background fills the area inside the border line. The border
 * states fill four 1 px strips placed 2 to 3 px in from each edge and differ only in colour
 * between focused and unfocused. Because the insets stay fixed while the centre stretches, the
 * line keeps its 2 px offset and 1 px thickness at any size.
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
 * Nimbus painter for the scroll pane. The border states draw a 1 px line 2 px in from each edge
 * as four strips, so the viewport inside is never touched.
 */
public final class ScrollPanePainter extends AbstractRegionPainter {

    private static final Logger LOG = Logger.getLogger(ScrollPanePainter.class.getName());

    public static final int BACKGROUND_ENABLED = 1;
    public static final int BORDER_ENABLED_FOCUSED = 2;
    public static final int BORDER_ENABLED = 3;

    private final int state;
    private final PaintContext ctx;

    /**
     * Shared scratch rectangle, overwritten by every decodeRect call.
     */
    private Rectangle2D rect = new Rectangle2D.Float(0, 0, 0, 0);

    /**
     * Colours are read from UIManager once, when the painter is built.
     */
    private final Color borderEnabledColor = UIManager.getColor("metroBorderEnabled");
    private final Color focusColor = UIManager.getColor("metroFocus");
    private final Color backgroundEnabledColor = UIManager.getColor("metroBackgroundEnabled");

    public ScrollPanePainter(int state) {
        this.state = state;
        // Infinite maximum scale factors let the centre band grow to any component size.
        this.ctx = new PaintContext(new Insets(5, 5, 5, 5), new Dimension(122, 24), false, null, Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY);
    }

    @Override
    protected void doPaint(Graphics2D g, JComponent c, int width, int height, Object[] extendedCacheKeys) {
        switch (state) {
            case BACKGROUND_ENABLED:
                paintBackgroundEnabled(g);
                break;
            case BORDER_ENABLED_FOCUSED:
                // Focus changes only the colour; the strips are the same as for BORDER_ENABLED.
                paintBorder(g, focusColor);
                break;
            case BORDER_ENABLED:
                paintBorder(g, borderEnabledColor);
                break;
            default:
                // Unknown states paint nothing and log a warning.
                LOG.log(Level.WARNING, "Unknown state " + state);
        }
    }

    @Override
    protected PaintContext getPaintContext() {
        return ctx;
    }

    private void paintBackgroundEnabled(Graphics2D g) {
        rect = decodeRect1();
        g.setPaint(backgroundEnabledColor);
        g.fill(rect);
    }

    /**
     * Top, left, right and bottom strips, each 1 px wide.
     */
    private void paintBorder(Graphics2D g, Color color) {
        // The colour is set once for all four fills, which share the one rectangle field.
        g.setPaint(color);
        rect = decodeRect2();
        g.fill(rect);
        rect = decodeRect3();
        g.fill(rect);
        rect = decodeRect4();
        g.fill(rect);
        rect = decodeRect5();
        g.fill(rect);
    }

    /**
     * The area inside the border line.
     */
    private Rectangle2D decodeRect1() {
        // At 122x24 this covers x 3..119 and y 3..21, meeting the inner edge of the border strips
        // without overlapping them.
        rect.setRect(decodeX(0.6f), decodeY(0.6f), decodeX(2.4f) - decodeX(0.6f), decodeY(2.4f) - decodeY(0.6f));
        return rect;
    }

    private Rectangle2D decodeRect2() {
        // Top strip: x runs 2..120 (decodeX(2.6) = 117 + 3) and y runs 2..3.
        rect.setRect(decodeX(0.4f), decodeY(0.4f), decodeX(2.6f) - decodeX(0.4f), decodeY(0.6f) - decodeY(0.4f));
        return rect;
    }

    private Rectangle2D decodeRect3() {
        // Left strip: x runs 2..3 and y runs 2..22 at a height of 24.
        rect.setRect(decodeX(0.4f), decodeY(0.4f), decodeX(0.6f) - decodeX(0.4f), decodeY(2.6f) - decodeY(0.4f));
        return rect;
    }

    private Rectangle2D decodeRect4() {
        // Right strip: x runs 119..120 at width 122, and W - 3..W - 2 for any width W.
        rect.setRect(decodeX(2.4f), decodeY(0.4f), decodeX(2.6f) - decodeX(2.4f), decodeY(2.6f) - decodeY(0.4f));
        return rect;
    }

    private Rectangle2D decodeRect5() {
        // Bottom strip: y runs 21..22 and x runs 2..119. It stops at decodeX(2.4), but the right
        // strip already covers x 119..120 down to y 22, so the corner is filled.
        rect.setRect(decodeX(0.4f), decodeY(2.4f), decodeX(2.4f) - decodeX(0.4f), decodeY(2.6f) - decodeY(2.4f));
        return rect;
    }

}
