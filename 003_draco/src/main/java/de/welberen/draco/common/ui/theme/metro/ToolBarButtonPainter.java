/*
 * Paints a button on a Nimbus tool bar in one of three looks chosen from the fixed state. A plain
 * enabled button gets nothing. A focused button gets a bare 1 px ring through paintRing. A
 * mouseover or pressed button gets a filled block through paintButton, whose border switches to
 * the accent colour when the button also has focus. All rectangles come from decodeRect methods
 * that overwrite the shared rect field, so each is filled before the next call.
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
 * Nimbus painter for buttons on a tool bar. An enabled button has no background; mouseover and
 * pressed fill it, and focus adds a 1 px ring in the accent colour.
 */
public final class ToolBarButtonPainter extends AbstractRegionPainter {

    private static final Logger LOG = Logger.getLogger(ToolBarButtonPainter.class.getName());

    public static final int BACKGROUND_ENABLED = 1;
    public static final int BACKGROUND_FOCUSED = 2;
    public static final int BACKGROUND_MOUSEOVER = 3;
    public static final int BACKGROUND_MOUSEOVER_FOCUSED = 4;
    public static final int BACKGROUND_PRESSED = 5;
    public static final int BACKGROUND_PRESSED_FOCUSED = 6;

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
    private final Color borderEnabledColor = UIManager.getColor("metroButtonBorderEnabled");
    private final Color focusColor = UIManager.getColor("metroFocus");
    private final Color backgroundMouseoverColor = UIManager.getColor("metroButtonMouseover");
    private final Color backgroundPressedColor = UIManager.getColor("metroButtonBackgroundPressed");

    /**
     * 5 px insets; 0.2 of an inset is 1 px.
     */
    public ToolBarButtonPainter(int state) {
        this.state = state;
        // 104x33 canvas with no stretch limits.
        this.ctx = new PaintContext(new Insets(5, 5, 5, 5), new Dimension(104, 33), false, null, Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY);
    }

    @Override
    protected void doPaint(Graphics2D g, JComponent c, int width, int height, Object[] extendedCacheKeys) {
        switch (state) {
            case BACKGROUND_ENABLED:
                // no background
                break;
            case BACKGROUND_FOCUSED:
                paintRing(g, focusColor);
                break;
            case BACKGROUND_MOUSEOVER:
                paintButton(g, borderEnabledColor, backgroundMouseoverColor);
                break;
            case BACKGROUND_MOUSEOVER_FOCUSED:
                paintButton(g, focusColor, backgroundMouseoverColor);
                break;
            case BACKGROUND_PRESSED:
                paintButton(g, borderEnabledColor, backgroundPressedColor);
                break;
            case BACKGROUND_PRESSED_FOCUSED:
                paintButton(g, focusColor, backgroundPressedColor);
                break;
            // An unknown state leaves the button unpainted.
            default:
                LOG.log(Level.WARNING, "Unknown state " + state);
        }
    }

    @Override
    protected PaintContext getPaintContext() {
        return ctx;
    }

    /**
     * The outer rectangle takes the border colour and the inner one covers it, leaving a 1 px
     * ring.
     */
    private void paintButton(Graphics2D g, Color border, Color background) {
        // The inner rectangle is filled second so it covers the outer one everywhere except the 1
        // px ring.
        rect = decodeRect1();
        g.setPaint(border);
        g.fill(rect);

        rect = decodeRect2();
        g.setPaint(background);
        g.fill(rect);
    }

    /**
     * Only the ring, as four 1 px strips, so the tool bar shows through inside.
     */
    private void paintRing(Graphics2D g, Color color) {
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

    private Rectangle2D decodeRect1() {
        // 0.2 and 2.8 decode to 1 px in from each edge. On a 104x33 button the outer rectangle
        // spans x 1..103 and y 1..32.
        rect.setRect(decodeX(0.2f), decodeY(0.2f), decodeX(2.8f) - decodeX(0.2f), decodeY(2.8f) - decodeY(0.2f));
        return rect;
    }

    private Rectangle2D decodeRect2() {
        // 0.4 and 2.6 decode to 2 px in from each edge, giving x 2..102 and y 2..31 on a 104x33
        // button, so exactly 1 px of border shows.
        rect.setRect(decodeX(0.4f), decodeY(0.4f), decodeX(2.6f) - decodeX(0.4f), decodeY(2.6f) - decodeY(0.4f));
        return rect;
    }

    private Rectangle2D decodeRect3() {
        // Top strip: row 1, across x 1 to width-1.
        rect.setRect(decodeX(0.2f), decodeY(0.2f), decodeX(2.8f) - decodeX(0.2f), decodeY(0.4f) - decodeY(0.2f));
        return rect;
    }

    private Rectangle2D decodeRect4() {
        // Left strip: column 1, down the full ring height.
        rect.setRect(decodeX(0.2f), decodeY(0.2f), decodeX(0.4f) - decodeX(0.2f), decodeY(2.8f) - decodeY(0.2f));
        return rect;
    }

    private Rectangle2D decodeRect5() {
        // Right strip: column width-2, matching the outer rectangle's last column.
        rect.setRect(decodeX(2.6f), decodeY(0.2f), decodeX(2.8f) - decodeX(2.6f), decodeY(2.8f) - decodeY(0.2f));
        return rect;
    }

    private Rectangle2D decodeRect6() {
        // Bottom strip: row height-2. The corner pixels are filled twice, in the same colour.
        rect.setRect(decodeX(0.2f), decodeY(2.6f), decodeX(2.8f) - decodeX(0.2f), decodeY(2.8f) - decodeY(2.6f));
        return rect;
    }

}
