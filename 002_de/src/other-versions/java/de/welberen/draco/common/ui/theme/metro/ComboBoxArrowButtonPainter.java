/*
 * Nimbus region painter for the arrow button of a combo box, fixed to one state at construction,
 * with stretching insets and canvas size supplied by the caller. doPaint maps background states to
 * filled rectangular paths and foreground states to a filled chevron. All of these shapes are
 * built by decode methods into the one shared path field. States 1–4 have no case and only log a
 * warning, and the two selected states paint nothing.
 */
package de.welberen.draco.common.ui.theme.metro;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.geom.Path2D;

import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.plaf.nimbus.AbstractRegionPainter;

public final class ComboBoxArrowButtonPainter extends AbstractRegionPainter {

    private static final System.Logger LOG = System.getLogger(ComboBoxArrowButtonPainter.class.getName());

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
    private final AbstractRegionPainter.PaintContext ctx;

    private final Color borderDisabledColor;
    private final Color backgroundDisabledColor;
    private final Color backgroundEnabledColor;
    private final Color focusColor;
    private final Color selectedColor;
    private final Color disabledSelectedColor;

    /**
     * Reset and rebuilt by every decode method, so each fill must come before the next decode
     * call.
     */
    private Path2D path = new Path2D.Float();

    /**
     * inset and dim go straight into the PaintContext, so the encoded coordinates below scale with
     * whatever insets the caller passes.
     */
    public ComboBoxArrowButtonPainter(int state, Insets inset, Dimension dim) {
        borderDisabledColor = UIManager.getColor("metroBorderDisabled");
        backgroundDisabledColor = UIManager.getColor("metroBackgroundDisabled");
        backgroundEnabledColor = UIManager.getColor("metroBackgroundEnabled");
        focusColor = UIManager.getColor("metroFocus");
        selectedColor = UIManager.getColor("metroSelected");
        disabledSelectedColor = UIManager.getColor("metroDisabledSelected");

        this.state = state;
        ctx = new AbstractRegionPainter.PaintContext(
                inset, dim, false,
                null,
                Double.POSITIVE_INFINITY, 2);
    }

    @Override
    protected void doPaint(Graphics2D g, JComponent c, int width, int height, Object[] extendedCacheKeys) {
        // Enabled and mouse-over share one look, both for the background and for the arrow.
        switch (state) {
            case BACKGROUND_DISABLED_EDITABLE:
                paintBackgroundDisabledAndEditable(g);
                break;

            case BACKGROUND_ENABLED_EDITABLE:
            case BACKGROUND_MOUSEOVER_EDITABLE:
                paintBackgroundEnabledAndEditable(g);
                break;

            case BACKGROUND_PRESSED_EDITABLE:
                paintBackgroundPressedAndEditable(g);
                break;

            case BACKGROUND_SELECTED_EDITABLE:
            case FOREGROUND_SELECTED:
                //Nothing for now
                break;

            case FOREGROUND_ENABLED:
            case FOREGROUND_MOUSEOVER:
                paintForegroundEnabled(g);
                break;

            case FOREGROUND_DISABLED:
                paintForegroundDisabled(g);
                break;

            case FOREGROUND_PRESSED:
                paintForegroundPressed(g);
                break;
            default:
                LOG.log(System.Logger.Level.WARNING, "Unknown state " + state);
        }
    }

   @Override
   protected PaintContext getPaintContext() {
        return ctx;
    }

    /**
     * Border path first, then the smaller path4 over it; path4 starts at the same left x, so the
     * border shows only along the top, right and bottom.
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

    /**
     * Pressed fills only path4 in the focus color, with no border underneath.
     */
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

    /**
     * The pressed arrow takes the enabled background color on top of the focus-colored pressed
     * background.
     */
    private void paintForegroundPressed(Graphics2D g) {
        path = decodePath5();
        g.setPaint(backgroundEnabledColor);
        g.fill(path);
    }

    /**
     * Spans x 0 to 2.75 and y 0.25 to 2.75 in encoded coordinates; with, for example, 8 px insets,
     * 2.75 lies 0.75×8 = 6 px into the right or bottom band, 2 px from the edge.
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
     * Inset one eighth of an encoded unit more than path2 on the top, right and bottom: with the
     * same 8 px example, 2.625 lies 5 px in, leaving a 1 px border strip.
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
     * Outlines a "<" shaped chevron with its outer tip at x 1.1, arms reaching up to y 0.55 and
     * down to y 2.0, and an inner notch at x 1.55. The outline is left open before the last
     * moveTo, and filling closes it back to the tip.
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
