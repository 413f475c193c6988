/*
 * Paints the sort arrow of a Nimbus table header as one filled triangle, pointing up for ascending
 * and down for descending. doPaint chooses decodePath1 or decodePath2 from the fixed state and
 * fills it in arrowColor. Both methods reset and rebuild the one shared path. Insets and canvas
 * size come from the caller, with scale limits of 1.0.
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
 * Nimbus painter for the sort icons of a table header: a small triangle pointing up for an
 * ascending sort and down for a descending one.
 */
public final class TableHeaderPainter extends AbstractRegionPainter {

    private static final Logger LOG = Logger.getLogger(TableHeaderPainter.class.getName());

    public static final int ASCENDINGSORTICON_ENABLED = 1;
    public static final int DESCENDINGSORTICON_ENABLED = 2;

    /**
     * The state is fixed at construction; any other value than the two constants only logs a
     * warning.
     */
    private final int state;
    private final PaintContext ctx;

    /**
     * Every decodePath call resets and reuses this one path.
     */
    private Path2D path = new Path2D.Float();

    /**
     * Read from UIManager once, when the painter is built.
     */
    private final Color arrowColor = UIManager.getColor("metroSelected");

    /**
     * @param state the icon to paint, one of the constants of this class
     * @param inset inset definition
     * @param dim   icon dimension
     */
    public TableHeaderPainter(int state, Insets inset, Dimension dim) {
        this.state = state;
        // Icons are painted at their own size, never stretched.
        this.ctx = new PaintContext(inset, dim, false, null, 1.0, 1.0);
    }

    @Override
    protected void doPaint(Graphics2D g, JComponent c, int width, int height, Object[] extendedCacheKeys) {
        switch (state) {
            case ASCENDINGSORTICON_ENABLED:
                path = decodePath1();
                g.setPaint(arrowColor);
                g.fill(path);
                break;
            case DESCENDINGSORTICON_ENABLED:
                path = decodePath2();
                g.setPaint(arrowColor);
                g.fill(path);
                break;
            // An unknown state paints no arrow.
            default:
                LOG.log(Level.WARNING, "Unknown state " + state);
        }
    }

    @Override
    protected PaintContext getPaintContext() {
        return ctx;
    }

    /**
     * Triangle pointing up, spanning the middle band.
     */
    private Path2D decodePath1() {
        path.reset();
        // decodeX(1.0) and decodeX(2.0) are the edges of the middle band, and 1.2 and 1.8 lie at
        // 20% and 80% of its height. With a 5 px top inset and a 10 px middle band, the base sits
        // at y=13 and the apex at y=7, centred on decodeX(1.5).
        path.moveTo(decodeX(1.0f), decodeY(1.8f));
        path.lineTo(decodeX(1.5f), decodeY(1.2f));
        path.lineTo(decodeX(2.0f), decodeY(1.8f));
        path.closePath();
        return path;
    }

    /**
     * Triangle pointing down, spanning the middle band.
     */
    private Path2D decodePath2() {
        path.reset();
        // These are the same corners as decodePath1, with the base and the apex swapped between
        // the 1.2 and 1.8 rows.
        path.moveTo(decodeX(1.0f), decodeY(1.2f));
        path.lineTo(decodeX(2.0f), decodeY(1.2f));
        path.lineTo(decodeX(1.5f), decodeY(1.8f));
        path.closePath();
        return path;
    }

}
