/*
 * Paints a Nimbus button background as flat rectangles, with one painter instance per button
 * state. The state given to the constructor picks both the colour that getExtendedCacheKeys
 * returns and the paint method that doPaint runs. AbstractRegionPainter calls getExtendedCacheKeys
 * first and passes its array into doPaint, which keeps it in componentColors for the paint
 * methods. Most states fill an outer rectangle in a border colour and then a smaller inner one
 * over it, which leaves a one-pixel frame. The plain pressed state instead fills one rectangle
 * that covers nearly the whole area.
 */
package de.welberen.draco.common.ui.theme.metro;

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

public final class ButtonPainter extends AbstractRegionPainter {

    private static final Logger LOG = Logger.getLogger(ButtonPainter.class.getName());

    /**
     * State codes passed to the constructor, on which both doPaint and getExtendedCacheKeys
     * switch. Any other value paints nothing and logs a warning. The DEFAULT variants take their
     * inner colour from the fixed default colours below, and the rest mostly take it from
     * UIManager keys.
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

    /**
     * One shape object shared by every decodeRoundRect method, each of which overwrites its
     * bounds. A rectangle must therefore be filled before the next decode call changes it.
     */
    private RoundRectangle2D roundRect = new RoundRectangle2D.Float(0, 0, 0, 0, 0, 0);

    /**
     * Theme colours are read from UIManager once, when the painter is built, so later changes to
     * these keys do not reach an existing painter. A key that holds no Color gives null.
     */
    private final Color borderDisabledColor = UIManager.getColor("metroButtonBorderDisabled");
    private final Color borderEnabledColor = UIManager.getColor("metroButtonBorderEnabled");
    private final Color focusColor = UIManager.getColor("metroFocus");

    private final Color backgroundDisabledColor = UIManager.getColor("metroButtonBackgroundDisabled");
    private final Color backgroundEnabledColor = UIManager.getColor("metroButtonBackgroundEnabled");
    private final Color backgroundPressedColor = UIManager.getColor("metroButtonBackgroundPressed");
    private final Color backgroundMouseoverColor = UIManager.getColor("metroButtonMouseover");

    /**
     * Color(int) uses only the low 24 bits and makes the colour opaque, so this value and the
     * pressed one below produce the same colour.
     */
    private final Color backgroundDefaultEnabledColor = new Color(0xffff9b2d);
    private final Color backgroundDefaultPressedColor = new Color(0xff9b2d);
    private final Color backgroundDefaultMouseoverColor = UIManager.getColor("metroPressed");

    /**
     * Extended cache keys of the current paint call, set at the start of doPaint. Index 0 holds
     * the inner fill colour for every state except BACKGROUND_DISABLED.
     */
    private Object[] componentColors;

    public ButtonPainter(int state) {
        this.state = state;
        // Stretching insets of 7 on each side of a 104 by 33 canvas. decodeX and decodeY map the
        // encoded 0 to 3 coordinates against these insets, so offsets near the edges stay fixed in
        // pixels while the middle stretches with the button.
        this.ctx = new PaintContext(new Insets(7, 7, 7, 7), new Dimension(104, 33), false);
    }

    @Override
    protected void doPaint(Graphics2D g, JComponent c, int width, int height, Object[] extendedCacheKeys) {
        // Must be stored before the switch, because the paint methods read componentColors[0] and
        // not the parameter.
        componentColors = extendedCacheKeys;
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
            case BACKGROUND_PRESSED_DEFAULT_FOCUSED:
                paintBackgroundPressedDefaultFocused(g);
                break;
            case BACKGROUND_PRESSED_DEFAULT:
                paintBackgroundPressedDefault(g);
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
                // An unknown state draws nothing, and getExtendedCacheKeys returns null for it
                // too.
                LOG.log(Level.WARNING, "Unknown state " + state);
        }
    }

    @Override
    protected Object[] getExtendedCacheKeys(JComponent c) {
        Object[] extendedCacheKeys = null;
        switch (state) {
            case BACKGROUND_DEFAULT:
                extendedCacheKeys = new Object[]{backgroundDefaultEnabledColor};
                break;
            case BACKGROUND_DEFAULT_FOCUSED:
                extendedCacheKeys = new Object[]{backgroundDefaultEnabledColor};
                break;
            case BACKGROUND_MOUSEOVER_DEFAULT:
                extendedCacheKeys = new Object[]{backgroundDefaultMouseoverColor};
                break;
            case BACKGROUND_MOUSEOVER_DEFAULT_FOCUSED:
                extendedCacheKeys = new Object[]{backgroundDefaultMouseoverColor};
                break;
            case BACKGROUND_PRESSED_DEFAULT:
                extendedCacheKeys = new Object[]{backgroundDefaultPressedColor};
                break;
            case BACKGROUND_PRESSED_DEFAULT_FOCUSED:
                extendedCacheKeys = new Object[]{backgroundDefaultPressedColor};
                break;
            // Disabled leaves the keys null. paintBackgroundDisabled uses its colour fields
            // directly and never reads componentColors, so these two places must change together.
            case BACKGROUND_DISABLED:
                break;
            case BACKGROUND_ENABLED:
                // getComponentColor returns backgroundEnabledColor when the button's background is
                // null or a UIResource. A background set on the button itself is used instead,
                // shifted by the saturation and brightness offsets given here.
                extendedCacheKeys = new Object[]{getComponentColor(c, "background", backgroundEnabledColor, -0.10655806f, 0.24313724f, 0)};
                break;
            case BACKGROUND_FOCUSED:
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
            default:
                LOG.log(Level.WARNING, "Unknown state " + state);
        }
        return extendedCacheKeys;
    }

    @Override
    protected PaintContext getPaintContext() {
        return ctx;
    }

    /**
     * The border rectangle is filled first and the inner fill goes over it. Because the outer
     * rectangle contains the inner one, reversing the two fills would hide the inner colour
     * completely.
     */
    private void paintBackgroundDefault(Graphics2D g) {
        roundRect = decodeRoundRect2();
        g.setPaint(borderEnabledColor);
        g.fill(roundRect);

        roundRect = decodeRoundRect3();
        g.setPaint((Color) componentColors[0]);
        g.fill(roundRect);
    }

    /**
     * Same two fills as paintBackgroundDefault, but focusColor draws the frame; every focused
     * state follows this pattern.
     */
    private void paintBackgroundDefaultFocused(Graphics2D g) {
        roundRect = decodeRoundRect2();
        g.setPaint(focusColor);
        g.fill(roundRect);

        roundRect = decodeRoundRect3();
        g.setPaint((Color) componentColors[0]);
        g.fill(roundRect);
    }

    private void paintBackgroundDefaultMouseover(Graphics2D g) {
        roundRect = decodeRoundRect2();
        g.setPaint(borderEnabledColor);
        g.fill(roundRect);

        roundRect = decodeRoundRect3();
        g.setPaint((Color) componentColors[0]);
        g.fill(roundRect);
    }

    private void paintBackgroundMouseoverDefaultFocused(Graphics2D g) {
        roundRect = decodeRoundRect2();
        g.setPaint(focusColor);
        g.fill(roundRect);

        roundRect = decodeRoundRect3();
        g.setPaint((Color) componentColors[0]);
        g.fill(roundRect);
    }

    private void paintBackgroundPressedDefaultFocused(Graphics2D g) {
        roundRect = decodeRoundRect2();
        g.setPaint(focusColor);
        g.fill(roundRect);

        roundRect = decodeRoundRect3();
        g.setPaint((Color) componentColors[0]);
        g.fill(roundRect);
    }

    private void paintBackgroundPressedDefault(Graphics2D g) {
        roundRect = decodeRoundRect2();
        g.setPaint(borderEnabledColor);
        g.fill(roundRect);

        roundRect = decodeRoundRect3();
        g.setPaint((Color) componentColors[0]);
        g.fill(roundRect);
    }

    /**
     * The only state drawn wholly from colour fields, with no cache-key colour.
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
        roundRect = decodeRoundRect2();
        g.setPaint(borderEnabledColor);
        g.fill(roundRect);

        roundRect = decodeRoundRect3();
        g.setPaint((Color) componentColors[0]);
        g.fill(roundRect);
    }

    private void paintBackgroundFocused(Graphics2D g) {
        roundRect = decodeRoundRect2();
        g.setPaint(focusColor);
        g.fill(roundRect);

        roundRect = decodeRoundRect3();
        g.setPaint((Color) componentColors[0]);
        g.fill(roundRect);
    }

    private void paintBackgroundMouseover(Graphics2D g) {
        roundRect = decodeRoundRect2();
        g.setPaint(borderEnabledColor);
        g.fill(roundRect);

        roundRect = decodeRoundRect3();
        g.setPaint((Color) componentColors[0]);
        g.fill(roundRect);
    }

    private void paintBackgroundMouseoverFocused(Graphics2D g) {
        roundRect = decodeRoundRect2();
        g.setPaint(focusColor);
        g.fill(roundRect);

        roundRect = decodeRoundRect3();
        g.setPaint((Color) componentColors[0]);
        g.fill(roundRect);
    }

    /**
     * Fills only the largest rectangle, with no border, so the pressed colour also covers the area
     * where other states draw their frame.
     */
    private void paintBackgroundPressed(Graphics2D g) {
        roundRect = decodeRoundRect4();
        g.setPaint((Color) componentColors[0]);
        g.fill(roundRect);
    }

    private void paintBackgroundPressedFocused(Graphics2D g) {
        roundRect = decodeRoundRect2();
        g.setPaint(focusColor);
        g.fill(roundRect);

        roundRect = decodeRoundRect3();
        g.setPaint((Color) componentColors[0]);
        g.fill(roundRect);
    }

    private RoundRectangle2D decodeRoundRect2() {
        // Outer rectangle. With a left inset of 7, decodeX(0.2857143f) is 0.2857143 * 7 = 2 and
        // decodeX(2.7142859f) is width - 7 + 0.7142859 * 7 = width - 2. It therefore sits 2 px
        // inside each edge, and the same holds vertically.
        roundRect.setRoundRect(decodeX(0.2857143f), decodeY(0.2857143f), decodeX(2.7142859f) - decodeX(0.2857143f), decodeY(2.7142859f) - decodeY(0.2857143f), 0.0, 0.0);
        return roundRect;
    }

    private RoundRectangle2D decodeRoundRect3() {
        // Inner rectangle: 0.42857143 * 7 = 3 and width - 7 + 0.5714285 * 7 = width - 3. It sits 3
        // px inside each edge, one pixel within decodeRoundRect2.
        roundRect.setRoundRect(decodeX(0.42857143f), decodeY(0.42857143f), decodeX(2.5714285f) - decodeX(0.42857143f), decodeY(2.5714285f) - decodeY(0.42857143f), 0.0, 0.0);
        return roundRect;
    }

    private RoundRectangle2D decodeRoundRect4() {
        // Largest rectangle, 0.08571429 * 7 = 0.6 px inside each edge.
        roundRect.setRoundRect(decodeX(0.08571429f), decodeY(0.08571429f), decodeX(2.914286f) - decodeX(0.08571429f), decodeY(2.914286f) - decodeY(0.08571429f), 0.0, 0.0);
        return roundRect;
    }

}
