/*
 * Paints a radio button icon on a fixed 18x18 grid. Each state chooses a border colour and a
 * background colour for paintCircle, which fills an outer circle and then a smaller inner circle
 * on top of it to leave a 1 px ring. Selected states then call paintDot to add a centre dot. Focus
 * outranks mouse-over for the ring colour, pressed changes only the fill, and disabled changes the
 * ring, the fill and the dot colour. All three ellipses are decoded into one shared field, so each
 * shape is filled before the next decode overwrites it.
 */
package de.welberen.draco.common.ui.theme.metro;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.geom.Ellipse2D;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.plaf.nimbus.AbstractRegionPainter;

/**
 * Nimbus painter for the radio button icon: a circle with a 1 px ring, and a dot in the middle
 * for the selected states. The state given to the constructor picks the drawing in doPaint.
 */
public final class RadioButtonPainter extends AbstractRegionPainter {

    private static final Logger LOG = Logger.getLogger(RadioButtonPainter.class.getName());

    /**
     * Values 1 and 2, and anything above 16, have no case and reach the default branch in doPaint.
     */
    public static final int ICON_DISABLED = 3;
    public static final int ICON_ENABLED = 4;
    public static final int ICON_FOCUSED = 5;
    public static final int ICON_MOUSEOVER = 6;
    public static final int ICON_MOUSEOVER_FOCUSED = 7;
    public static final int ICON_PRESSED = 8;
    public static final int ICON_PRESSED_FOCUSED = 9;
    public static final int ICON_SELECTED = 10;
    public static final int ICON_SELECTED_FOCUSED = 11;
    public static final int ICON_PRESSED_SELECTED = 12;
    public static final int ICON_PRESSED_SELECTED_FOCUSED = 13;
    public static final int ICON_MOUSEOVER_SELECTED = 14;
    public static final int ICON_MOUSEOVER_SELECTED_FOCUSED = 15;
    public static final int ICON_DISABLED_SELECTED = 16;

    /**
     * Set once; each icon state uses its own instance.
     */
    private final int state;
    private final PaintContext ctx;

    /**
     * Shared scratch shape; every decode method overwrites and returns it.
     */
    private Ellipse2D ellipse = new Ellipse2D.Float(0, 0, 0, 0);

    /**
     * Colours are read from UIManager once, when the painter is built.
     */
    private final Color borderDisabledColor = UIManager.getColor("metroBorderDisabled");
    private final Color borderEnabledColor = UIManager.getColor("metroBorderEnabled");
    private final Color borderMouseoverColor = UIManager.getColor("metroBorder2Enabled");
    private final Color focusColor = UIManager.getColor("metroFocus");
    private final Color backgroundDisabledColor = UIManager.getColor("metroBackgroundDisabled");
    private final Color backgroundEnabledColor = UIManager.getColor("metroBackgroundEnabled");
    /**
     * Used as the fill by all pressed states, selected or not.
     */
    private final Color backgroundPressedColor = UIManager.getColor("metroBackgroundPressedColor");
    /**
     * Every enabled selected state draws its dot in this colour; only ICON_DISABLED_SELECTED uses
     * disabledSelectedColor.
     */
    private final Color selectedColor = UIManager.getColor("metroSelected");
    private final Color disabledSelectedColor = UIManager.getColor("metroDisabledSelected");

    /**
     * The icon is 18x18 with 5 px insets and is never stretched.
     */
    public RadioButtonPainter(int state) {
        this.state = state;
        // The 5 px insets split 18 px into edges of 5 and a centre of 8, and the decode methods
        // below scale their fractions against these three bands.
        this.ctx = new PaintContext(new Insets(5, 5, 5, 5), new Dimension(18, 18), false, null, 1.0, 1.0);
    }

    @Override
    protected void doPaint(Graphics2D g, JComponent c, int width, int height, Object[] extendedCacheKeys) {
        switch (state) {
            case ICON_DISABLED:
                paintCircle(g, borderDisabledColor, backgroundDisabledColor);
                break;
            case ICON_ENABLED:
                paintCircle(g, borderEnabledColor, backgroundEnabledColor);
                break;
            case ICON_FOCUSED:
                paintCircle(g, focusColor, backgroundEnabledColor);
                break;
            case ICON_MOUSEOVER:
                paintCircle(g, borderMouseoverColor, backgroundEnabledColor);
                break;
            // Focus wins over mouse-over: the ring uses focusColor, the same as ICON_FOCUSED.
            case ICON_MOUSEOVER_FOCUSED:
                paintCircle(g, focusColor, backgroundEnabledColor);
                break;
            // Pressed keeps the enabled ring and swaps only the fill to the pressed background.
            case ICON_PRESSED:
                paintCircle(g, borderEnabledColor, backgroundPressedColor);
                break;
            case ICON_PRESSED_FOCUSED:
                paintCircle(g, focusColor, backgroundPressedColor);
                break;
            case ICON_SELECTED:
                paintCircle(g, borderEnabledColor, backgroundEnabledColor);
                paintDot(g, selectedColor);
                break;
            case ICON_SELECTED_FOCUSED:
                paintCircle(g, focusColor, backgroundEnabledColor);
                paintDot(g, selectedColor);
                break;
            case ICON_PRESSED_SELECTED:
                paintCircle(g, borderEnabledColor, backgroundPressedColor);
                paintDot(g, selectedColor);
                break;
            case ICON_PRESSED_SELECTED_FOCUSED:
                paintCircle(g, focusColor, backgroundPressedColor);
                paintDot(g, selectedColor);
                break;
            case ICON_MOUSEOVER_SELECTED:
                paintCircle(g, borderMouseoverColor, backgroundEnabledColor);
                paintDot(g, selectedColor);
                break;
            case ICON_MOUSEOVER_SELECTED_FOCUSED:
                paintCircle(g, focusColor, backgroundEnabledColor);
                paintDot(g, selectedColor);
                break;
            // Disabled selected uses the disabled ring and fill plus a dot in
            // disabledSelectedColor, so it never takes on focus or pressed colours.
            case ICON_DISABLED_SELECTED:
                paintCircle(g, borderDisabledColor, backgroundDisabledColor);
                paintDot(g, disabledSelectedColor);
                break;
            default:
                // States without a case leave the icon blank and log a warning.
                LOG.log(Level.WARNING, "Unknown state " + state);
        }
    }

    @Override
    protected PaintContext getPaintContext() {
        return ctx;
    }

    /**
     * The outer circle is filled with the border colour and the inner one covers it, leaving a
     * 1 px ring.
     */
    private void paintCircle(Graphics2D g, Color border, Color background) {
        // The inner circle must be filled second; in the reverse order the border colour would
        // cover the whole disc and no ring would remain.
        ellipse = decodeEllipse1();
        g.setPaint(border);
        g.fill(ellipse);

        // decodeEllipse2 overwrites the shape that was just filled, which is fine because that
        // fill has already been done.
        ellipse = decodeEllipse2();
        g.setPaint(background);
        g.fill(ellipse);
    }

    /**
     * Only called after paintCircle, so the dot lands on top of the inner fill.
     */
    private void paintDot(Graphics2D g, Color color) {
        ellipse = decodeEllipse3();
        g.setPaint(color);
        g.fill(ellipse);
    }

    /**
     * Outer circle, 2 px in from each edge of the 18 px icon.
     */
    private Ellipse2D decodeEllipse1() {
        // decodeX(0.4) = 0.4*5 = 2 and decodeX(2.6) = 5 + 8 + 0.6*5 = 16, giving a 14 px circle at
        // 2,2.
        ellipse.setFrame(decodeX(0.4f), decodeY(0.4f), decodeX(2.6f) - decodeX(0.4f), decodeY(2.6f) - decodeY(0.4f));
        return ellipse;
    }

    /**
     * Inner circle, 3 px in from each edge.
     */
    private Ellipse2D decodeEllipse2() {
        // decodeX(0.6) = 3 and decodeX(2.4) = 15, giving a 12 px circle at 3,3, so the outer
        // circle shows as a 1 px ring around it.
        ellipse.setFrame(decodeX(0.6f), decodeY(0.6f), decodeX(2.4f) - decodeX(0.6f), decodeY(2.4f) - decodeY(0.6f));
        return ellipse;
    }

    /**
     * The dot covers the middle 60% of the centre band.
     */
    private Ellipse2D decodeEllipse3() {
        // decodeX(1.2) = 5 + 0.2*8 = 6.6 and decodeX(1.8) = 5 + 0.8*8 = 11.4, giving a 4.8 px dot
        // centred at 9, the middle of the icon.
        ellipse.setFrame(decodeX(1.2f), decodeY(1.2f), decodeX(1.8f) - decodeX(1.2f), decodeY(1.8f) - decodeY(1.2f));
        return ellipse;
    }

}
