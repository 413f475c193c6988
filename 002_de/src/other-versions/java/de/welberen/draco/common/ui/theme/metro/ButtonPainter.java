/*
 * Nimbus region painter for buttons, fixed at construction to one of thirteen states for default
 * and ordinary buttons in enabled, focused, mouse-over, pressed and disabled looks. Nimbus first
 * calls getExtendedCacheKeys, which puts the state's fill color in a one-element array. It then
 * hands that array to doPaint, which stores it in componentColors and dispatches to the state's
 * paint method. Each paint method except the pressed one fills an outer square rectangle in a
 * border or focus color, then an inner one in componentColors[0]; disabled uses fixed fields
 * instead. A single roundRect field is shared by every decode method.
 */
package de.welberen.draco.common.ui.theme.metro;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.geom.RoundRectangle2D;

import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.plaf.nimbus.AbstractRegionPainter;

public final class ButtonPainter extends AbstractRegionPainter {

    private static final System.Logger LOG = System.getLogger(ButtonPainter.class.getName());

    /**
     * Values 1–6 are the default-button looks and 7–13 the ordinary ones; the value given to the
     * constructor selects both the cache keys and the paint method.
     */
    public static final int BACKGROUND_DEFAULT = 1;
    public static final int BACKGROUND_DEFAULT_FOCUSED = 2;
    public static final int BACKGROUND_MOUSEOVER_DEFAULT = 3;
    public static final int BACKGROUND_MOUSEOVER_DEFAULT_FOCUSED = 4;
    public static final int BACKGROUND_PRESSED_DEFAULT = 5;
    public static final int BACKGROUND_PRESSED_DEFAULT_FOCUSED = 6;
    public static final int BACKGROUND_DISABLED = 7;
    public static final int BACKGROUND_ENABLED = 8;
    public static final int BACKGROUND_FOCUSED = 9;
    public static final int BACKGROUND_MOUSEOVER = 10;
    public static final int BACKGROUND_MOUSEOVER_FOCUSED = 11;
    public static final int BACKGROUND_PRESSED = 12;
    public static final int BACKGROUND_PRESSED_FOCUSED = 13;

    private final int state;
    private final PaintContext ctx;

    private final Color borderDisabledColor;
    private final Color borderEnabledColor;
    private final Color focusColor;
    private final Color backgroundDisabledColor;
    private final Color backgroundEnabledColor;
    private final Color backgroundPressedColor;
    private final Color backgroundMouseoverColor;
    private final Color backgroundDefaultEnabledColor;
    private final Color backgroundDefaultPressedColor;
    private final Color backgroundDefaultMouseoverColor;

    /**
     * Each decode method resets and returns this same object, so a fill must use it before the
     * next decode call.
     */
    private RoundRectangle2D roundRect = new RoundRectangle2D.Float(0, 0, 0, 0, 0, 0);
    // Array of current component colors, updated in each paint call
    private Object[] componentColors;

    public ButtonPainter(int state) {

        // Colors are looked up in UIManager once, when the painter is built.
        borderDisabledColor = UIManager.getColor("metroButtonBorderDisabled");
        borderEnabledColor = UIManager.getColor("metroButtonBorderEnabled");
        focusColor = UIManager.getColor("metroFocus");
        backgroundDisabledColor = UIManager.getColor("metroButtonBackgroundDisabled");
        backgroundEnabledColor = UIManager.getColor("metroButtonBackgroundEnabled");
        backgroundPressedColor = UIManager.getColor("metroButtonBackgroundPressed");
        backgroundMouseoverColor = UIManager.getColor("metroButtonMouseover");
        // The default-button enabled and pressed fills are the same fixed RGB color rather than a
        // UIManager lookup, so theme keys do not change them; the default mouse-over fill reads
        // the "metroPressed" key.
        backgroundDefaultEnabledColor = new Color(255, 155, 45);
        backgroundDefaultPressedColor = new Color(255, 155, 45);
        backgroundDefaultMouseoverColor = UIManager.getColor("metroPressed");


        this.state = state;
        // Stretching insets of 7 px on every side over a 104×33 canvas, so every encoded
        // coordinate below 1 or above 2 lands inside these 7 px bands.
        ctx = new PaintContext(new Insets(7, 7, 7, 7), new Dimension(104, 33), false);
    }

    @Override
    protected void doPaint(Graphics2D g, JComponent c, int width, int height, Object[] extendedCacheKeys) {
        // populate componentColors array with colors calculated in getExtendedCacheKeys call
        componentColors = extendedCacheKeys;
        // componentColors holds only this call's keys and is null in the disabled state, which is
        // why paintBackgroundDisabled never reads it.
        switch (state) {
            case BACKGROUND_DEFAULT:
                paintBackgroundDefault(g);
                break;
            case BACKGROUND_DEFAULT_FOCUSED:
                paintBackgroundDefaultFocused(g);
                break;
            case BACKGROUND_MOUSEOVER_DEFAULT:
                paintBackgroundDefaultMouseover(g);
                break;
            case BACKGROUND_MOUSEOVER_DEFAULT_FOCUSED:
                paintBackgroundMouseoverDefaultFocused(g);
                break;
            case BACKGROUND_PRESSED_DEFAULT:
                paintBackgroundPressedDefault(g);
                break;
            case BACKGROUND_PRESSED_DEFAULT_FOCUSED:
                paintBackgroundPressedDefaultFocused(g);
                break;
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
                paintBackgroundMouseover(g);
                break;
            case BACKGROUND_MOUSEOVER_FOCUSED:
                paintBackgroundMouseoverFocused(g);
                break;
            case BACKGROUND_PRESSED:
                paintBackgroundPressed(g);
                break;
            case BACKGROUND_PRESSED_FOCUSED:
                paintBackgroundPressedFocused(g);
                break;
            default:
                // An unknown state logs a warning and paints nothing.
                LOG.log(System.Logger.Level.WARNING, "Unknown state " + state);
        }
    }

    @Override
    protected Object[] getExtendedCacheKeys(JComponent c) {
        // Stays null for the disabled state and for unknown states; every other state gets one
        // color, which the paint helpers read as componentColors[0].
        Object[] extendedCacheKeys = null;
        switch (state) {
            case BACKGROUND_DEFAULT:
                extendedCacheKeys = new Object[] {backgroundDefaultEnabledColor};
                break;
            case BACKGROUND_DEFAULT_FOCUSED:
                extendedCacheKeys = new Object[] {backgroundDefaultEnabledColor};
                break;
            case BACKGROUND_MOUSEOVER_DEFAULT:
                extendedCacheKeys = new Object[] {backgroundDefaultMouseoverColor};
                break;
            case BACKGROUND_MOUSEOVER_DEFAULT_FOCUSED:
                extendedCacheKeys = new Object[] {backgroundDefaultMouseoverColor};
                break;
            case BACKGROUND_PRESSED_DEFAULT:
                extendedCacheKeys = new Object[] {backgroundDefaultPressedColor};
                break;
            case BACKGROUND_PRESSED_DEFAULT_FOCUSED:
                extendedCacheKeys = new Object[] {backgroundDefaultPressedColor};
                break;
            case BACKGROUND_DISABLED:
                break;
            case BACKGROUND_ENABLED:
                // Takes the button's own background when it is set and is not a UI default,
                // shifted by -0.107 saturation and +0.243 brightness; otherwise
                // backgroundEnabledColor. Only this state follows the component's background.
                extendedCacheKeys =
                        new Object[] {getComponentColor(c, "background", backgroundEnabledColor, -0.10655806f, 0.24313724f, 0)};
                break;
            case BACKGROUND_FOCUSED:
                // Focused uses the plain enabled color and is not derived from the component.
                extendedCacheKeys =  new Object[] {backgroundEnabledColor};
                break;
            case BACKGROUND_MOUSEOVER:
                extendedCacheKeys =  new Object[] {backgroundMouseoverColor};
                break;
            case BACKGROUND_MOUSEOVER_FOCUSED:
                extendedCacheKeys =  new Object[] {backgroundMouseoverColor};
                break;
            case BACKGROUND_PRESSED:
                extendedCacheKeys = new Object[] {backgroundPressedColor};
                break;
            case BACKGROUND_PRESSED_FOCUSED:
                extendedCacheKeys = new Object[] {backgroundPressedColor};
                break;
            default:
                LOG.log(System.Logger.Level.WARNING, "Unknown state " + state);
        }
        return extendedCacheKeys;
    }

    @Override
    protected PaintContext getPaintContext() {
        return ctx;
    }

    /**
     * Outer rect2 in the enabled border color, then inner rect3 on top in the default fill; the 1
     * px ring left between them forms the border.
     */
    private void paintBackgroundDefault(Graphics2D g) {
        //rect2
        roundRect = decodeRoundRect2();
        g.setPaint(borderEnabledColor);
        g.fill(roundRect);
        //rect3
        roundRect = decodeRoundRect3();
        g.setPaint((Color) componentColors[0]);
        g.fill(roundRect);
    }

    /**
     * Same shapes as paintBackgroundDefault, but the ring is drawn in the focus color.
     */
    private void paintBackgroundDefaultFocused(Graphics2D g) {
        //rect2
        roundRect = decodeRoundRect2();
        g.setPaint(focusColor);
        g.fill(roundRect);
        //rect3
        roundRect = decodeRoundRect3();
        g.setPaint((Color) componentColors[0]);
        g.fill(roundRect);
    }

    /**
     * Draws like paintBackgroundDefault; only the cached fill differs, the "metroPressed" color.
     */
    private void paintBackgroundDefaultMouseover(Graphics2D g) {
        //rect2
        roundRect = decodeRoundRect2();
        g.setPaint(borderEnabledColor);
        g.fill(roundRect);
        //rect3
        roundRect = decodeRoundRect3();
        g.setPaint((Color) componentColors[0]);
        g.fill(roundRect);
    }

    /**
     * Focus-colored ring around the mouse-over default fill.
     */
    private void paintBackgroundMouseoverDefaultFocused(Graphics2D g) {
        //rect2
        roundRect = decodeRoundRect2();
        g.setPaint(focusColor);
        g.fill(roundRect);
        //rect3
        roundRect = decodeRoundRect3();
        g.setPaint((Color) componentColors[0]);
        g.fill(roundRect);
    }

    /**
     * Focus-colored ring around the default pressed fill.
     */
    private void paintBackgroundPressedDefaultFocused(Graphics2D g) {
        //rect2
        roundRect = decodeRoundRect2();
        g.setPaint(focusColor);
        g.fill(roundRect);
        //rect3
        roundRect = decodeRoundRect3();
        g.setPaint((Color) componentColors[0]);
        g.fill(roundRect);
    }

    /**
     * Enabled border ring around the default pressed fill, which equals the default enabled fill.
     */
    private void paintBackgroundPressedDefault(Graphics2D g) {
        //rect2
        roundRect = decodeRoundRect2();
        g.setPaint(borderEnabledColor);
        g.fill(roundRect);
        //rect3
        roundRect = decodeRoundRect3();
        g.setPaint((Color) componentColors[0]);
        g.fill(roundRect);
    }

    /**
     * Uses only fixed fields, never componentColors, since this state's cache keys are null.
     */
    private void paintBackgroundDisabled(Graphics2D g) {
        //rect2
        roundRect = decodeRoundRect2();
        g.setPaint(borderDisabledColor);
        g.fill(roundRect);
        //rect3
        roundRect = decodeRoundRect3();
        g.setPaint(backgroundDisabledColor);
        g.fill(roundRect);
    }

    /**
     * Enabled border ring around the component-derived background from getExtendedCacheKeys.
     */
    private void paintBackgroundEnabled(Graphics2D g) {
        //rect2
        roundRect = decodeRoundRect2();
        g.setPaint(borderEnabledColor);
        g.fill(roundRect);
        //rect3
        roundRect = decodeRoundRect3();
        g.setPaint((Color) componentColors[0]);
        g.fill(roundRect);
    }

    /**
     * Focus ring around backgroundEnabledColor.
     */
    private void paintBackgroundFocused(Graphics2D g) {
        //rect2
        roundRect = decodeRoundRect2();
        g.setPaint(focusColor);
        g.fill(roundRect);
        //rect3
        roundRect = decodeRoundRect3();
        g.setPaint((Color) componentColors[0]);
        g.fill(roundRect);
    }

    /**
     * Enabled border ring around the mouse-over fill.
     */
    private void paintBackgroundMouseover(Graphics2D g) {
        //rect2
        roundRect = decodeRoundRect2();
        g.setPaint(borderEnabledColor);
        g.fill(roundRect);
        //rect3
        roundRect = decodeRoundRect3();
        g.setPaint((Color) componentColors[0]);
        g.fill(roundRect);
    }

    /**
     * Focus ring around the mouse-over fill.
     */
    private void paintBackgroundMouseoverFocused(Graphics2D g) {
        //rect2
        roundRect = decodeRoundRect2();
        g.setPaint(focusColor);
        g.fill(roundRect);
        //rect3
        roundRect = decodeRoundRect3();
        g.setPaint((Color) componentColors[0]);
        g.fill(roundRect);
    }

    /**
     * Only state with no ring: the pressed fill covers rect4, which reaches closer to the edges
     * than rect2, so it also covers where the border would be.
     */
    private void paintBackgroundPressed(Graphics2D g) {
        //rect4
        roundRect = decodeRoundRect4();
        g.setPaint((Color) componentColors[0]);
        g.fill(roundRect);

    }

    /**
     * Focus ring around the pressed fill; here the pressed color sits inside rect3 instead of the
     * larger rect4.
     */
    private void paintBackgroundPressedFocused(Graphics2D g) {
        //rect2
        roundRect = decodeRoundRect2();
        g.setPaint(focusColor);
        g.fill(roundRect);
        //rect3
        roundRect = decodeRoundRect3();
        g.setPaint((Color) componentColors[0]);
        g.fill(roundRect);
    }

    /**
     * With the full 7 px insets, 0.2857143 maps to 0.2857143×7 = 2 px from the left and top, and
     * 2.7142859 to 5 px into the right and bottom bands, 2 px from the edge; both rounding
     * arguments are 0, so corners are square.
     */
    private RoundRectangle2D decodeRoundRect2() {
        roundRect.setRoundRect(decodeX(0.2857143f), //x
                               decodeY(0.2857143f), //y
                               decodeX(2.7142859f) - decodeX(0.2857143f), //width
                               decodeY(2.7142859f) - decodeY(0.2857143f), //height
                               0, //rounding
                               0); //rounding
        return roundRect;
    }

    /**
     * 0.42857143×7 = 3 px in from every edge, one pixel inside rect2, which leaves the 1 px ring.
     */
    private RoundRectangle2D decodeRoundRect3() {
        roundRect.setRoundRect(decodeX(0.42857143f), //x
                               decodeY(0.42857143f), //y
                               decodeX(2.5714285f) - decodeX(0.42857143f), //width
                               decodeY(2.5714285f) - decodeY(0.42857143f), //height
                               0, //rounding
                               0); //rounding
        return roundRect;
    }

    /**
     * 0.08571429×7 = 0.6 px in from every edge, so only a sub-pixel margin stays unfilled.
     */
    private RoundRectangle2D decodeRoundRect4() {
        roundRect.setRoundRect(decodeX(0.08571429f), //x
                               decodeY(0.08571429f), //y
                               decodeX(2.914286f) - decodeX(0.08571429f), //width
                               decodeY(2.914286f) - decodeY(0.08571429f), //height
                               0, //rounding
                               0); //rounding
        return roundRect;
    }

}
