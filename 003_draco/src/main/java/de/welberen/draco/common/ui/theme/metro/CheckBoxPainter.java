/*
 * Draws the Nimbus check box icon, one fixed state per instance. doPaint picks border and
 * background colours for the state, paintBox draws the bordered square, and selected states then
 * call paintCheck for the mark. The border follows focus first, then mouse-over, then enabled or
 * disabled; the background follows pressed, enabled or disabled. The check uses the selected
 * colour except when disabled. All shapes are Nimbus grid coordinates decoded against a fixed
 * 18x18 icon.
 */
package de.welberen.draco.common.ui.theme.metro;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.plaf.nimbus.AbstractRegionPainter;

/**
 * Nimbus painter for the check box icon. The box is a square with a 1 px border; selected states
 * add a check mark on top. The state given to the constructor picks the drawing in doPaint.
 */
public final class CheckBoxPainter extends AbstractRegionPainter {

    private static final Logger LOG = Logger.getLogger(CheckBoxPainter.class.getName());

    /**
     * Numbering starts at 3, and each value must match a case in doPaint; any other value only
     * logs a warning.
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

    private final int state;
    private final PaintContext ctx;

    /**
     * Shared scratch shapes. Each decode method overwrites and returns the same instance, so a
     * shape must be filled before the next decode call.
     */
    private Rectangle2D rect = new Rectangle2D.Float(0, 0, 0, 0);
    private Path2D path = new Path2D.Float();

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
    private final Color selectedColor = UIManager.getColor("metroSelected");
    private final Color disabledSelectedColor = UIManager.getColor("metroDisabledSelected");

    /**
     * The icon is 18x18 with 5 px insets and is never stretched.
     */
    public CheckBoxPainter(int state) {
        this.state = state;
        // With 5 px insets on 18 px the middle band is 8 px wide, so grid 0 to 1 covers pixels 0
        // to 5, 1 to 2 covers 5 to 13, and 2 to 3 covers 13 to 18.
        this.ctx = new PaintContext(new Insets(5, 5, 5, 5), new Dimension(18, 18), false, null, 1.0, 1.0);
    }

    @Override
    protected void doPaint(Graphics2D g, JComponent c, int width, int height, Object[] extendedCacheKeys) {
        switch (state) {
            case ICON_DISABLED:
                paintBox(g, borderDisabledColor, backgroundDisabledColor);
                break;
            case ICON_ENABLED:
                paintBox(g, borderEnabledColor, backgroundEnabledColor);
                break;
            case ICON_FOCUSED:
                paintBox(g, focusColor, backgroundEnabledColor);
                break;
            case ICON_MOUSEOVER:
                paintBox(g, borderMouseoverColor, backgroundEnabledColor);
                break;
            // Focus wins over mouse-over, so this draws the same as ICON_FOCUSED.
            case ICON_MOUSEOVER_FOCUSED:
                paintBox(g, focusColor, backgroundEnabledColor);
                break;
            case ICON_PRESSED:
                // Pressing changes only the background; the border stays in the enabled colour
                // unless focused.
                paintBox(g, borderEnabledColor, backgroundPressedColor);
                break;
            case ICON_PRESSED_FOCUSED:
                paintBox(g, focusColor, backgroundPressedColor);
                break;
            case ICON_SELECTED:
                paintBox(g, borderEnabledColor, backgroundEnabledColor);
                // The check is drawn after the box, so the inner square cannot cover it.
                paintCheck(g, selectedColor);
                break;
            case ICON_SELECTED_FOCUSED:
                paintBox(g, focusColor, backgroundEnabledColor);
                paintCheck(g, selectedColor);
                break;
            case ICON_PRESSED_SELECTED:
                paintBox(g, borderEnabledColor, backgroundPressedColor);
                paintCheck(g, selectedColor);
                break;
            case ICON_PRESSED_SELECTED_FOCUSED:
                paintBox(g, focusColor, backgroundPressedColor);
                paintCheck(g, selectedColor);
                break;
            case ICON_MOUSEOVER_SELECTED:
                paintBox(g, borderMouseoverColor, backgroundEnabledColor);
                paintCheck(g, selectedColor);
                break;
            case ICON_MOUSEOVER_SELECTED_FOCUSED:
                paintBox(g, focusColor, backgroundEnabledColor);
                paintCheck(g, selectedColor);
                break;
            case ICON_DISABLED_SELECTED:
                paintBox(g, borderDisabledColor, backgroundDisabledColor);
                // The only state whose check uses disabledSelectedColor.
                paintCheck(g, disabledSelectedColor);
                break;
            default:
                LOG.log(Level.WARNING, "Unknown state " + state);
        }
    }

    @Override
    protected PaintContext getPaintContext() {
        return ctx;
    }

    /**
     * The outer square is filled with the border colour and the inner one covers it, leaving a
     * 1 px ring.
     */
    private void paintBox(Graphics2D g, Color border, Color background) {
        // Filling instead of stroking keeps the ring on whole pixels: the outer square spans 2 to
        // 16 and the inner one 3 to 15 on each axis.
        rect = decodeRect1();
        g.setPaint(border);
        g.fill(rect);

        rect = decodeRect2();
        g.setPaint(background);
        g.fill(rect);
    }

    private void paintCheck(Graphics2D g, Color color) {
        // decodePath1 rebuilds the mark on every call, so paintCheck may directly follow paintBox.
        path = decodePath1();
        g.setPaint(color);
        g.fill(path);
    }

    /**
     * Outer square, 2 px in from each edge of the 18 px icon.
     */
    private Rectangle2D decodeRect1() {
        // decodeX(0.4) is 0.4 × 5 = 2 and decodeX(2.6) is 13 + 0.6 × 5 = 16, giving a 14 px
        // square.
        rect.setRect(decodeX(0.4f), decodeY(0.4f), decodeX(2.6f) - decodeX(0.4f), decodeY(2.6f) - decodeY(0.4f));
        return rect;
    }

    /**
     * Inner square, 3 px in from each edge.
     */
    private Rectangle2D decodeRect2() {
        // decodeX(0.6) is 3 and decodeX(2.4) is 13 + 2 = 15, giving a 12 px square.
        rect.setRect(decodeX(0.6f), decodeY(0.6f), decodeX(2.4f) - decodeX(0.6f), decodeY(2.4f) - decodeY(0.6f));
        return rect;
    }

    /**
     * A check mark about 2 px thick inside the middle band: down from the left to its tip at the
     * bottom, then up to the top right.
     */
    private Path2D decodePath1() {
        path.reset();
        // Traced at 18x18 the points are (5, 9), (6.5, 7.5), (8, 9.5), (11.5, 5.5), (13, 7) and
        // the tip (8, 12.5), all inside the 3 to 15 background.
        path.moveTo(decodeX(1.0f), decodeY(1.5f));
        path.lineTo(decodeX(1.1875f), decodeY(1.3125f));
        path.lineTo(decodeX(1.375f), decodeY(1.5625f));
        path.lineTo(decodeX(1.8125f), decodeY(1.0625f));
        path.lineTo(decodeX(2.0f), decodeY(1.25f));
        path.lineTo(decodeX(1.375f), decodeY(1.9375f));
        path.closePath();
        return path;
    }

}
