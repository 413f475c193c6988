/*
 * Paints the background of a toggle button for Nimbus, with one painter instance for each visual
 * state. The state number is fixed in the constructor. Nimbus first calls getExtendedCacheKeys and
 * passes the per-state color array it returns back into doPaint, which stores it in
 * componentColors and dispatches to the paint method for that state. Every paint method fills an
 * outer rectangle in a frame color and then an inner rectangle over it in a fill color, so only a
 * thin frame of the first color stays visible. Both rectangles come from decode methods that reuse
 * one shared shape object.
 */
package de.welberen.draco.components.ui.metro;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.geom.RoundRectangle2D;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.plaf.nimbus.AbstractRegionPainter;

public final class ToggleButtonPainter extends AbstractRegionPainter {

    private static final Logger LOG = Logger.getLogger(ToggleButtonPainter.class.getName());
    /**
     * State codes passed to the constructor; each selects one branch in doPaint and one in
     * getExtendedCacheKeys, and any other value paints nothing.
     */
    public static final int BACKGROUND_DISABLED = 1;
    public static final int BACKGROUND_ENABLED = 2;
    public static final int BACKGROUND_FOCUSED = 3;
    public static final int BACKGROUND_MOUSEOVER = 4;
    public static final int BACKGROUND_MOUSEOVER_FOCUSED = 5;
    public static final int BACKGROUND_PRESSED = 6;
    public static final int BACKGROUND_PRESSED_FOCUSED = 7;
    public static final int BACKGROUND_SELECTED = 8;
    public static final int BACKGROUND_SELECTED_FOCUSED = 9;
    public static final int BACKGROUND_PRESSED_SELECTED = 10;
    public static final int BACKGROUND_PRESSED_SELECTED_FOCUSED = 11;
    public static final int BACKGROUND_MOUSEOVER_SELECTED = 12;
    public static final int BACKGROUND_MOUSEOVER_SELECTED_FOCUSED = 13;
    public static final int BACKGROUND_DISABLED_SELECTED = 14;
    private final int state; //refers to one of the static final ints above
    private final PaintContext ctx;
    /**
     * Single shape shared by both decode methods and every paint method; each decode call
     * overwrites it in place, so a fill must happen before the next decode. Its zero arcs make it
     * a plain rectangle.
     */
    private RoundRectangle2D roundRect = new RoundRectangle2D.Float(0, 0, 0, 0, 0, 0);
    /**
     * These colors are read from UIManager once, when the painter is constructed, so later changes
     * to these entries do not reach an existing painter.
     */
    private final Color borderDisabledColor = UIManager.getColor("metroButtonBorderDisabled");
    private final Color borderEnabledColor = UIManager.getColor("metroButtonBorderEnabled");
    private final Color focusColor = UIManager.getColor("metroFocus");
    private final Color backgroundDisabledColor = UIManager.getColor("metroButtonBackgroundDisabled");
    private final Color backgroundEnabledColor = UIManager.getColor("metroButtonBackgroundEnabled");
    private final Color backgroundPressedColor = UIManager.getColor("metroButtonBackgroundPressed");
    private final Color backgroundMouseoverColor = UIManager.getColor("metroBackgroundEnabled");
    /**
     * Fixed gray shades for selected states; the enabled, pressed and mouse-over shades are only
     * defaults handed to getComponentColor, while the disabled shade is painted directly.
     */
    private final Color backgroundSelectedEnabledColor = new Color(190, 190, 190);
    private final Color backgroundSelectedPressedColor = new Color(149, 149, 149);
    private final Color backgroundSelectedMouseoverColor = new Color(173, 173, 173);
    private final Color backgroundSelectedDisabledColor = new Color(203, 203, 203);
    /**
     * Extended cache keys of the current doPaint call; index 0 holds the fill color read by every
     * paint method except the two disabled ones.
     */
    private Object[] componentColors;

    public ToggleButtonPainter(int state) {
        super();
        this.state = state;
        // Insets of 7 pixels on every side are the fixed margins that decodeX and decodeY use for
        // encoded coordinates from 0 to 1 and from 2 to 3, while the middle range stretches with
        // the component; 104 by 33 is the design canvas and false means not inverted.
        this.ctx = new PaintContext(new Insets(7, 7, 7, 7), new Dimension(104, 33), false);
    }

    @Override
    protected void doPaint(Graphics2D g, JComponent c, int width, int height, Object[] extendedCacheKeys) {
        // Stored before dispatch because the paint methods read the fill color from this field
        // rather than from a parameter.
        this.componentColors = extendedCacheKeys;
        switch (state) {
            case BACKGROUND_DISABLED:
                paintBackgroundDisabled(g);
                break;
            case BACKGROUND_ENABLED:
                paintBackgroundEnabled(g);
                break;
            case BACKGROUND_FOCUSED:
                paintBackgroundFocused(g);
                break;
            case BACKGROUND_MOUSEOVER:
                paintBackgroundMouseOver(g);
                break;
            case BACKGROUND_MOUSEOVER_FOCUSED:
                paintBackgroundMouseOverAndFocused(g);
                break;
            case BACKGROUND_PRESSED:
                paintBackgroundPressed(g);
                break;
            case BACKGROUND_PRESSED_FOCUSED:
                paintBackgroundPressedAndFocused(g);
                break;
            case BACKGROUND_SELECTED:
                paintBackgroundSelected(g);
                break;
            case BACKGROUND_SELECTED_FOCUSED:
                paintBackgroundSelectedAndFocused(g);
                break;
            case BACKGROUND_PRESSED_SELECTED:
                paintBackgroundPressedAndSelected(g);
                break;
            case BACKGROUND_PRESSED_SELECTED_FOCUSED:
                paintBackgroundPressedAndSelectedAndFocused(g);
                break;
            case BACKGROUND_MOUSEOVER_SELECTED:
                paintBackgroundMouseOverAndSelected(g);
                break;
            case BACKGROUND_MOUSEOVER_SELECTED_FOCUSED:
                paintBackgroundMouseOverAndSelectedAndFocused(g);
                break;
            case BACKGROUND_DISABLED_SELECTED:
                paintBackgroundDisabledAndSelected(g);
                break;
            // An unknown state logs a warning and leaves the area unpainted.
            default:
                LOG.log(Level.WARNING, "Unknown state " + state);
        }
    }

    @Override
    protected Object[] getExtendedCacheKeys(JComponent c) {
        // Stays null for both disabled states and for unknown states; their paint methods use only
        // fixed fields and never read componentColors.
        Object[] extendedCacheKeys = null;
        switch (state) {
            case BACKGROUND_ENABLED:
                // getComponentColor derives the fill from the component's own background, shifted
                // by these hue, saturation and brightness offsets, and falls back to the given
                // default otherwise; because the result is part of the cache key, a background
                // change produces a new cached image.
                extendedCacheKeys = new Object[]{getComponentColor(c, "background", backgroundEnabledColor, -0.10655806F, 0.24313724F, 0)};
                break;
            case BACKGROUND_FOCUSED:
                // Focused, mouse-over and pressed states put UIManager colors in the keys
                // directly, so a background set on the component does not change their fill.
                extendedCacheKeys = new Object[]{backgroundEnabledColor};
                break;
            case BACKGROUND_MOUSEOVER:
                extendedCacheKeys = new Object[]{backgroundMouseoverColor};
                break;
            case BACKGROUND_MOUSEOVER_FOCUSED:
                extendedCacheKeys = new Object[]{backgroundMouseoverColor};
                break;
            case BACKGROUND_PRESSED:
                extendedCacheKeys = new Object[]{backgroundPressedColor};
                break;
            case BACKGROUND_PRESSED_FOCUSED:
                extendedCacheKeys = new Object[]{backgroundPressedColor};
                break;
            case BACKGROUND_SELECTED:
                // Selected and selected-focused share one derivation; the focused variant differs
                // only in the frame color its paint method chooses.
                extendedCacheKeys = new Object[]{getComponentColor(c, "background", backgroundSelectedEnabledColor, -0.06401469F, -0.07058823F, 0)};
                break;
            case BACKGROUND_SELECTED_FOCUSED:
                extendedCacheKeys = new Object[]{getComponentColor(c, "background", backgroundSelectedEnabledColor, -0.06401469F, -0.07058823F, 0)};
                break;
            case BACKGROUND_PRESSED_SELECTED:
                // Pressed-selected states use a darker default and larger brightness offset than
                // plain selected, and mouse-over-selected states sit between the two.
                extendedCacheKeys = new Object[]{getComponentColor(c, "background", backgroundSelectedPressedColor, -0.03909774F, -0.2509804F, 0)};
                break;
            case BACKGROUND_PRESSED_SELECTED_FOCUSED:
                extendedCacheKeys = new Object[]{getComponentColor(c, "background", backgroundSelectedPressedColor, -0.03909774F, -0.2509804F, 0)};
                break;
            case BACKGROUND_MOUSEOVER_SELECTED:
                extendedCacheKeys = new Object[]{getComponentColor(c, "background", backgroundSelectedMouseoverColor, -0.0595709F, -0.12941176F, 0)};
                break;
            case BACKGROUND_MOUSEOVER_SELECTED_FOCUSED:
                extendedCacheKeys = new Object[]{getComponentColor(c, "background", backgroundSelectedMouseoverColor, -0.0595709F, -0.12941176F, 0)};
                break;
        }
        return extendedCacheKeys;
    }

    @Override
    protected final PaintContext getPaintContext() {
        // Returns the single context built in the constructor, whose insets drive the coordinate
        // decoding.
        return ctx;
    }

    /**
     * Disabled states take both colors from fixed fields, the disabled border for the frame and a
     * disabled fill, so they need no cache keys.
     */
    private void paintBackgroundDisabled(Graphics2D g) {
        roundRect = decodeRoundRect2();
        g.setPaint(borderDisabledColor);
        g.fill(roundRect);

        roundRect = decodeRoundRect3();
        g.setPaint(backgroundDisabledColor);
        g.fill(roundRect);
    }

    private void paintBackgroundEnabled(Graphics2D g) {
        // The outer rectangle must be filled first; the inner fill then covers all but its edge.
        roundRect = decodeRoundRect2();
        g.setPaint(borderEnabledColor);
        g.fill(roundRect);

        roundRect = decodeRoundRect3();
        // The unfocused mouse-over, pressed and selected variants paint exactly like this and
        // differ only in the fill that getExtendedCacheKeys supplies.
        g.setPaint((Color) componentColors[0]);
        g.fill(roundRect);
    }

    private void paintBackgroundFocused(Graphics2D g) {
        roundRect = decodeRoundRect2();
        // Focused variants swap the frame color for the UIManager focus color, while the fill
        // still comes from componentColors[0].
        g.setPaint(focusColor);
        g.fill(roundRect);

        roundRect = decodeRoundRect3();
        g.setPaint((Color) componentColors[0]);
        g.fill(roundRect);
    }

    private void paintBackgroundMouseOver(Graphics2D g) {
        roundRect = decodeRoundRect2();
        g.setPaint(borderEnabledColor);
        g.fill(roundRect);

        roundRect = decodeRoundRect3();
        g.setPaint((Color) componentColors[0]);
        g.fill(roundRect);
    }

    private void paintBackgroundMouseOverAndFocused(Graphics2D g) {
        roundRect = decodeRoundRect2();
        g.setPaint(focusColor);
        g.fill(roundRect);

        roundRect = decodeRoundRect3();
        g.setPaint((Color) componentColors[0]);
        g.fill(roundRect);
    }

    private void paintBackgroundPressed(Graphics2D g) {
        roundRect = decodeRoundRect2();
        g.setPaint(borderEnabledColor);
        g.fill(roundRect);

        roundRect = decodeRoundRect3();
        g.setPaint((Color) componentColors[0]);
        g.fill(roundRect);
    }

    private void paintBackgroundPressedAndFocused(Graphics2D g) {
        roundRect = decodeRoundRect2();
        g.setPaint(focusColor);
        g.fill(roundRect);

        roundRect = decodeRoundRect3();
        g.setPaint((Color) componentColors[0]);
        g.fill(roundRect);
    }

    private void paintBackgroundSelected(Graphics2D g) {
        roundRect = decodeRoundRect2();
        g.setPaint(borderEnabledColor);
        g.fill(roundRect);

        roundRect = decodeRoundRect3();
        g.setPaint((Color) componentColors[0]);
        g.fill(roundRect);
    }

    private void paintBackgroundSelectedAndFocused(Graphics2D g) {
        roundRect = decodeRoundRect2();
        g.setPaint(focusColor);
        g.fill(roundRect);

        roundRect = decodeRoundRect3();
        g.setPaint((Color) componentColors[0]);
        g.fill(roundRect);
    }

    private void paintBackgroundPressedAndSelected(Graphics2D g) {
        roundRect = decodeRoundRect2();
        g.setPaint(borderEnabledColor);
        g.fill(roundRect);

        roundRect = decodeRoundRect3();
        g.setPaint((Color) componentColors[0]);
        g.fill(roundRect);
    }

    private void paintBackgroundPressedAndSelectedAndFocused(Graphics2D g) {
        roundRect = decodeRoundRect2();
        g.setPaint(focusColor);
        g.fill(roundRect);

        roundRect = decodeRoundRect3();
        g.setPaint((Color) componentColors[0]);
        g.fill(roundRect);
    }

    private void paintBackgroundMouseOverAndSelected(Graphics2D g) {
        roundRect = decodeRoundRect2();
        g.setPaint(borderEnabledColor);
        g.fill(roundRect);

        roundRect = decodeRoundRect3();
        g.setPaint((Color) componentColors[0]);
        g.fill(roundRect);
    }

    private void paintBackgroundMouseOverAndSelectedAndFocused(Graphics2D g) {
        roundRect = decodeRoundRect2();
        g.setPaint(focusColor);
        g.fill(roundRect);

        roundRect = decodeRoundRect3();
        g.setPaint((Color) componentColors[0]);
        g.fill(roundRect);
    }

    private void paintBackgroundDisabledAndSelected(Graphics2D g) {
        roundRect = decodeRoundRect2();
        g.setPaint(borderDisabledColor);
        g.fill(roundRect);

        roundRect = decodeRoundRect3();
        g.setPaint(backgroundSelectedDisabledColor);
        g.fill(roundRect);
    }

    private RoundRectangle2D decodeRoundRect2() {
        // With the 7-pixel insets, 0.2857143 maps to about 0.2857143 × 7 = 2 pixels from the left
        // or top, and 2.7142859 to about 2 pixels short of the right or bottom edge, because
        // values from 2 to 3 are measured into the far inset; width and height are end minus
        // start.
        roundRect.setRoundRect(/*x*/decodeX(0.2857143f), /*y*/decodeY(0.2857143f), /*width*/decodeX(2.7142859f) - decodeX(0.2857143f), /*height*/ decodeY(2.7142859f) - decodeY(0.2857143f), /*arcWidth*/ 0, /*arcHeight*/ 0);
        return roundRect;

    }

    private RoundRectangle2D decodeRoundRect3() {
        // Here 0.42857143 × 7 gives about 3 pixels, and 2.5714285 lands about 3 pixels short of
        // the far edge, so this rectangle sits one pixel inside the outer one and leaves a
        // one-pixel frame.
        roundRect.setRoundRect(/*x*/decodeX(0.42857143f), /*y*/decodeY(0.42857143f), /*width*/decodeX(2.5714285f) - decodeX(0.42857143f), /*height*/ decodeY(2.5714285f) - decodeY(0.42857143f), /*arcWidth*/ 0, /*arcHeight*/ 0);
        return roundRect;
    }

}
