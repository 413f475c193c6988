/*
 * Paints the combo box background for Nimbus, one fixed state per instance. doPaint maps the
 * fourteen state constants onto four border colours and three background colours and hands them to
 * paintBackground. paintBackground fills an outer rectangle in the border colour and then an inner
 * one in the background colour, both through the shared rect. The rectangles are decoded from
 * Nimbus grid coordinates against an 83x24 base size that may stretch freely in width.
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
 * Nimbus painter for the combo box background: a 1 px border ring 2 px in from the edge, filled
 * inside. In the editable states the text field and the arrow button paint over the inside, so
 * only the ring shows.
 */
public final class ComboBoxPainter extends AbstractRegionPainter {

    private static final Logger LOG = Logger.getLogger(ComboBoxPainter.class.getName());

    /**
     * Only keys for the switch; several share one drawing, and a value outside this list only logs
     * a warning.
     */
    public static final int BACKGROUND_DISABLED = 1;
    public static final int BACKGROUND_DISABLED_PRESSED = 2;
    public static final int BACKGROUND_ENABLED = 3;
    public static final int BACKGROUND_FOCUSED = 4;
    public static final int BACKGROUND_MOUSEOVER_FOCUSED = 5;
    public static final int BACKGROUND_MOUSEOVER = 6;
    public static final int BACKGROUND_PRESSED_FOCUSED = 7;
    public static final int BACKGROUND_PRESSED = 8;
    public static final int BACKGROUND_ENABLED_SELECTED = 9;
    public static final int BACKGROUND_DISABLED_EDITABLE = 10;
    public static final int BACKGROUND_ENABLED_EDITABLE = 11;
    public static final int BACKGROUND_FOCUSED_EDITABLE = 12;
    public static final int BACKGROUND_MOUSEOVER_EDITABLE = 13;
    public static final int BACKGROUND_PRESSED_EDITABLE = 14;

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
    private final Color borderMouseoverColor = UIManager.getColor("metroBorder2Enabled");
    private final Color focusColor = UIManager.getColor("metroFocus");
    private final Color backgroundDisabledColor = UIManager.getColor("metroBackgroundDisabled");
    private final Color backgroundEnabledColor = UIManager.getColor("metroBackgroundEnabled");
    private final Color backgroundPressedColor = UIManager.getColor("metroBackgroundPressedColor");

    /**
     * 5 px insets like the text fields, so the ring lines up with them. The height is stretched
     * at most twice.
     */
    public ComboBoxPainter(int state) {
        this.state = state;
        // The insets keep the 2 px and 3 px offsets fixed while only the middle band grows with
        // the combo width; it is 83 − 10 = 73 px at the base size.
        this.ctx = new PaintContext(new Insets(5, 5, 5, 5), new Dimension(83, 24), false, null, Double.POSITIVE_INFINITY, 2.0);
    }

    @Override
    protected void doPaint(Graphics2D g, JComponent c, int width, int height, Object[] extendedCacheKeys) {
        switch (state) {
            case BACKGROUND_DISABLED:
            case BACKGROUND_DISABLED_PRESSED:
            case BACKGROUND_DISABLED_EDITABLE:
                // A disabled box looks the same whether pressed or editable.
                paintBackground(g, borderDisabledColor, backgroundDisabledColor);
                break;
            case BACKGROUND_ENABLED:
            case BACKGROUND_ENABLED_EDITABLE:
                paintBackground(g, borderEnabledColor, backgroundEnabledColor);
                break;
            case BACKGROUND_FOCUSED:
            case BACKGROUND_MOUSEOVER_FOCUSED:
            // A selected box and a pressed editable one are drawn like a focused one.
            case BACKGROUND_ENABLED_SELECTED:
            case BACKGROUND_FOCUSED_EDITABLE:
            case BACKGROUND_PRESSED_EDITABLE:
                paintBackground(g, focusColor, backgroundEnabledColor);
                break;
            case BACKGROUND_MOUSEOVER:
            case BACKGROUND_MOUSEOVER_EDITABLE:
                // Mouse-over changes only the border, editable or not.
                paintBackground(g, borderMouseoverColor, backgroundEnabledColor);
                break;
            case BACKGROUND_PRESSED_FOCUSED:
                // Pressing swaps the background; only with focus does the border change as well.
                paintBackground(g, focusColor, backgroundPressedColor);
                break;
            case BACKGROUND_PRESSED:
                paintBackground(g, borderEnabledColor, backgroundPressedColor);
                break;
            default:
                // An unknown state paints nothing and logs a warning on every paint call.
                LOG.log(Level.WARNING, "Unknown state " + state);
        }
    }

    @Override
    protected PaintContext getPaintContext() {
        return ctx;
    }

    /**
     * The outer rectangle takes the border colour and the inner one covers it, leaving a 1 px
     * ring. Reversing the order would hide the ring.
     */
    private void paintBackground(Graphics2D g, Color border, Color background) {
        // Each decode call overwrites the shared rect, so the outer fill must happen before
        // decodeRect2 runs.
        rect = decodeRect1();
        g.setPaint(border);
        g.fill(rect);

        rect = decodeRect2();
        g.setPaint(background);
        g.fill(rect);
    }

    /**
     * Outer rectangle, 2 px in from each edge.
     */
    private Rectangle2D decodeRect1() {
        // At the base size decodeX(0.4) is 2 and decodeX(2.6) is 83 − 5 + 0.6 × 5 = 81, and
        // vertically it spans 2 to 22; wider boxes keep the 2 px margin because only the middle
        // band grows.
        rect.setRect(decodeX(0.4f), decodeY(0.4f), decodeX(2.6f) - decodeX(0.4f), decodeY(2.6f) - decodeY(0.4f));
        return rect;
    }

    /**
     * Inner rectangle, 3 px in from each edge.
     */
    private Rectangle2D decodeRect2() {
        // At 83x24 this spans 3 to 80 across and 3 to 21 down, 1 px inside the outer fill on every
        // side.
        rect.setRect(decodeX(0.6f), decodeY(0.6f), decodeX(2.4f) - decodeX(0.6f), decodeY(2.4f) - decodeY(0.6f));
        return rect;
    }

}
