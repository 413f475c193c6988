/*
 * Paints the arrow button of a Nimbus combo box, with one painter instance per state. The
 * background is filled with plain polygons and the foreground is a chevron-shaped shape. The state
 * given to the constructor picks the paint method in doPaint. The caller's insets and canvas size
 * decide how decodeX and decodeY map the encoded 0 to 3 coordinates to pixels.
 * getExtendedCacheKeys is not overridden, so every colour comes from UIManager fields read when
 * the painter is built, and all shapes are built in one shared Path2D.
 */
package de.welberen.draco.common.ui.theme.metro;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.geom.Path2D;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.plaf.nimbus.AbstractRegionPainter;

public final class ComboBoxArrowButtonPainter extends AbstractRegionPainter {

    private static final Logger LOG = Logger.getLogger(ComboBoxArrowButtonPainter.class.getName());

    /**
     * State codes. The mouse-over states reuse the enabled paint methods, and the two selected
     * states paint nothing.
     */
    public static final int BACKGROUND_DISABLED = 1;
    public static final int BACKGROUND_ENABLED = 2;
    public static final int BACKGROUND_ENABLED_MOUSEOVER = 3;
    public static final int BACKGROUND_ENABLED_PRESSED = 4;
    public static final int BACKGROUND_DISABLED_EDITABLE = 5;
    public static final int BACKGROUND_ENABLED_EDITABLE = 6;
    public static final int BACKGROUND_MOUSEOVER_EDITABLE = 7;
    public static final int BACKGROUND_PRESSED_EDITABLE = 8;
    public static final int BACKGROUND_SELECTED_EDITABLE = 9;
    public static final int FOREGROUND_ENABLED = 10;
    public static final int FOREGROUND_MOUSEOVER = 11;
    public static final int FOREGROUND_DISABLED = 12;
    public static final int FOREGROUND_PRESSED = 13;
    public static final int FOREGROUND_SELECTED = 14;

    private final int state;
    private final PaintContext ctx;

    /**
     * Reused by every decodePath method, each of which resets it first, so a path must be filled
     * before the next decode call.
     */
    private Path2D path = new Path2D.Float();

    private final Color borderDisabledColor = UIManager.getColor("metroBorderDisabled");
    private final Color backgroundDisabledColor = UIManager.getColor("metroBackgroundDisabled");
    private final Color backgroundEnabledColor = UIManager.getColor("metroBackgroundEnabled");
    private final Color focusColor = UIManager.getColor("metroFocus");
    private final Color selectedColor = UIManager.getColor("metroSelected");
    private final Color disabledSelectedColor = UIManager.getColor("metroDisabledSelected");

    public ComboBoxArrowButtonPainter(int state, Insets inset, Dimension dim) {
        this.state = state;
        // The last three arguments are the cache mode (null here), an unbounded maximum horizontal
        // scale factor and a maximum vertical scale factor of 2.
        this.ctx = new PaintContext(inset, dim, false, null, Double.POSITIVE_INFINITY, 2);
    }

    @Override
    protected void doPaint(Graphics2D g, JComponent c, int width, int height, Object[] extendedCacheKeys) {
        switch (state) {
            case BACKGROUND_DISABLED_EDITABLE:
                paintBackgroundDisabledAndEditable(g);
                break;
            case BACKGROUND_ENABLED_EDITABLE:
                paintBackgroundEnabledAndEditable(g);
                break;
            case BACKGROUND_MOUSEOVER_EDITABLE:
                paintBackgroundEnabledAndEditable(g);
                break;
            case BACKGROUND_PRESSED_EDITABLE:
                paintBackgroundPressedAndEditable(g);
                break;
            // Selected states reach a bare break and leave the area unpainted.
            case BACKGROUND_SELECTED_EDITABLE:

                break;
            case FOREGROUND_ENABLED:
                paintForegroundEnabled(g);
                break;
            case FOREGROUND_MOUSEOVER:
                paintForegroundEnabled(g);
                break;
            case FOREGROUND_DISABLED:
                paintForegroundDisabled(g);
                break;
            case FOREGROUND_PRESSED:
                paintForegroundPressed(g);
                break;
            case FOREGROUND_SELECTED:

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
     * The border path is filled first and the smaller background path over it. Path 4 shares the
     * left edge at x 0 with path 2, so the disabled border shows only on the top, right and
     * bottom.
     */
    private void paintBackgroundDisabledAndEditable(Graphics2D g) {
        path = decodePath2();
        g.setPaint(borderDisabledColor);
        g.fill(path);

        path = decodePath4();
        g.setPaint(backgroundDisabledColor);
        g.fill(path);
    }

    private void paintBackgroundEnabledAndEditable(Graphics2D g) {
        path = decodePath4();
        g.setPaint(backgroundEnabledColor);
        g.fill(path);
    }

    private void paintBackgroundPressedAndEditable(Graphics2D g) {
        path = decodePath4();
        g.setPaint(focusColor);
        g.fill(path);
    }

    private void paintForegroundEnabled(Graphics2D g) {
        path = decodePath5();
        g.setPaint(selectedColor);
        g.fill(path);
    }

    private void paintForegroundDisabled(Graphics2D g) {
        path = decodePath5();
        g.setPaint(disabledSelectedColor);
        g.fill(path);
    }

    private void paintForegroundPressed(Graphics2D g) {
        path = decodePath5();
        g.setPaint(backgroundEnabledColor);
        g.fill(path);
    }

    /**
     * Frame rectangle from x 0 to 2.75 and from y 0.25 to 2.75. With a top inset of 8, for
     * example, decodeY(0.25f) is 0.25 * 8 = 2 px.
     */
    private Path2D decodePath2() {
        path.reset();
        path.moveTo(decodeX(0.0f), decodeY(0.25f));
        path.lineTo(decodeX(2.75f), decodeY(0.25f));
        path.lineTo(decodeX(2.75f), decodeY(2.75f));
        path.lineTo(decodeX(0.0f), decodeY(2.75f));
        path.lineTo(decodeX(0.0f), decodeY(0.25f));
        path.closePath();
        return path;
    }

    /**
     * Inner rectangle, 0.125 units inside decodePath2 on the top, right and bottom. With a top
     * inset of 8, decodeY(0.375f) is 3, one pixel below the frame's top edge.
     */
    private Path2D decodePath4() {
        path.reset();
        path.moveTo(decodeX(0.0f), decodeY(0.375f));
        path.lineTo(decodeX(2.625f), decodeY(0.375f));
        path.lineTo(decodeX(2.625f), decodeY(2.625f));
        path.lineTo(decodeX(0.0f), decodeY(2.625f));
        path.lineTo(decodeX(0.0f), decodeY(0.375f));
        path.closePath();
        return path;
    }

    /**
     * Chevron outline with its tip at (1.1, 1.3) and its arm ends at x 2.0. Filling closes the
     * six-point outline back to the tip, and the trailing moveTo starts a subpath that encloses no
     * area.
     */
    private Path2D decodePath5() {
        path.reset();
        path.moveTo(decodeX(1.1f), decodeY(1.3f));
        path.lineTo(decodeX(1.72f), decodeY(0.55f));
        path.lineTo(decodeX(2.0f), decodeY(0.8f));
        path.lineTo(decodeX(1.55f), decodeY(1.3f));
        path.lineTo(decodeX(2.0f), decodeY(1.8f));
        path.lineTo(decodeX(1.72f), decodeY(2.0f));
        path.moveTo(decodeX(1.1f), decodeY(1.3f));
        path.closePath();
        return path;
    }
}
