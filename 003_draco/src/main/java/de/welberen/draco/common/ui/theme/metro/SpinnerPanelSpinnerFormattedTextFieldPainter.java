/*
 * Paints the text-field part of a Nimbus spinner as two stacked fills: an outer shape in a border
 * colour, then an inner shape in a background colour. Each instance paints only the state passed
 * to its constructor. doPaint maps that state to a colour pair and hands the pair to
 * paintBackground. paintBackground builds both shapes in turn on the one shared path field through
 * decodePath1 and decodePath2. All coordinates go through decodeX and decodeY against the fixed
 * paint context, so 0..1 and 2..3 fall inside the 5 px insets and 1..2 is the band that stretches.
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

/**
 * Nimbus painter for the text field of a spinner. It draws the border on the top, left and bottom
 * side 2 px in from the edge and leaves the right side open, where the spinner buttons draw their
 * part of the border.
 */
public final class SpinnerPanelSpinnerFormattedTextFieldPainter extends AbstractRegionPainter {

    private static final Logger LOG = Logger.getLogger(SpinnerPanelSpinnerFormattedTextFieldPainter.class.getName());

    public static final int BACKGROUND_DISABLED = 1;
    public static final int BACKGROUND_ENABLED = 2;
    public static final int BACKGROUND_FOCUSED = 3;
    public static final int BACKGROUND_SELECTED = 4;
    public static final int BACKGROUND_SELECTED_FOCUSED = 5;

    /**
     * The state is fixed for the painter's life; a value that matches none of the constants paints
     * nothing and only logs a warning in doPaint.
     */
    private final int state;
    private final PaintContext ctx;

    /**
     * Every decodePath call resets and reuses this one path.
     */
    private Path2D path = new Path2D.Float();

    /**
     * Colours are read from UIManager once, when the painter is built.
     */
    private final Color borderDisabledColor = UIManager.getColor("metroBorderDisabled");
    private final Color borderEnabledColor = UIManager.getColor("metroBorderEnabled");
    private final Color focusColor = UIManager.getColor("metroFocus");
    private final Color backgroundDisabledColor = UIManager.getColor("metroBackgroundDisabled");
    private final Color backgroundEnabledColor = UIManager.getColor("metroBackgroundEnabled");

    public SpinnerPanelSpinnerFormattedTextFieldPainter(int state) {
        this.state = state;
        // 5 px insets on a 64x24 canvas, not inverted, with a null cache mode; the width may
        // stretch without limit, the height only up to twice.
        this.ctx = new PaintContext(new Insets(5, 5, 5, 5), new Dimension(64, 24), false, null, Double.POSITIVE_INFINITY, 2.0);
    }

    @Override
    protected void doPaint(Graphics2D g, JComponent c, int width, int height, Object[] extendedCacheKeys) {
        // Selected paints like enabled, and selected-focused like focused. Only the disabled state
        // changes the background; focus is shown by the border colour alone.
        switch (state) {
            case BACKGROUND_DISABLED:
                paintBackground(g, borderDisabledColor, backgroundDisabledColor);
                break;
            case BACKGROUND_ENABLED:
            case BACKGROUND_SELECTED:
                paintBackground(g, borderEnabledColor, backgroundEnabledColor);
                break;
            case BACKGROUND_FOCUSED:
            case BACKGROUND_SELECTED_FOCUSED:
                paintBackground(g, focusColor, backgroundEnabledColor);
                break;
            // An unknown state leaves the area unpainted apart from the log entry.
            default:
                LOG.log(Level.WARNING, "Unknown state " + state);
        }
    }

    @Override
    protected PaintContext getPaintContext() {
        return ctx;
    }

    /**
     * The outer shape takes the border colour and the inner one covers it. Both reach the right
     * edge, so the border shows on three sides only.
     */
    private void paintBackground(Graphics2D g, Color border, Color background) {
        // The order matters: the background fill must come second so it covers all of the border
        // fill except its 1 px outline.
        path = decodePath1();
        g.setPaint(border);
        g.fill(path);

        path = decodePath2();
        g.setPaint(background);
        g.fill(path);
    }

    private Path2D decodePath1() {
        path.reset();
        // With a 5 px inset, 0.4 of the left inset is 2 px and 3.0 is the far right edge. On a
        // 64x24 field the outer shape spans x 2..64 and y 2..22.
        path.moveTo(decodeX(0.4f), decodeY(0.4f));
        path.lineTo(decodeX(3.0f), decodeY(0.4f));
        path.lineTo(decodeX(3.0f), decodeY(2.6f));
        path.lineTo(decodeX(0.4f), decodeY(2.6f));
        path.closePath();
        return path;
    }

    private Path2D decodePath2() {
        path.reset();
        // 0.6 of an inset is 3 px, so the inner shape starts 1 px inside the outer one on the top,
        // left and bottom. It shares the right edge at 3.0, so no border shows on that side.
        path.moveTo(decodeX(0.6f), decodeY(0.6f));
        path.lineTo(decodeX(3.0f), decodeY(0.6f));
        path.lineTo(decodeX(3.0f), decodeY(2.4f));
        path.lineTo(decodeX(0.6f), decodeY(2.4f));
        path.closePath();
        return path;
    }

}
