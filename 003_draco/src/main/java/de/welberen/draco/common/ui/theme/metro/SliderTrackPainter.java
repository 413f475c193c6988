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
 * Painter for nimbus slider track.
 */
public class SliderTrackPainter extends AbstractRegionPainter {

    /* Fields ----------------------------------------------------------------- */
    private static final Logger LOG = Logger.getLogger(SliderTrackPainter.class.getName());
    
    /**
     * State constants choose what doPaint draws. An unknown value is only logged at paint time.
     */
    public static final int BACKGROUND_DISABLED = 1;
    public static final int BACKGROUND_ENABLED = 2;
    private final int state;
    private final PaintContext ctx;
    /**
     * Shared scratch rectangle, overwritten by every decodeRect call.
     */
    private Rectangle2D rect = new Rectangle2D.Float(0, 0, 0, 0);
    private final Color borderDisabledColor;
    private final Color borderEnabledColor;

    /* Constructor-------------------------------------------------------------- */
    /**
     * Creates a new instance.
     * @param state   the state to paint, one of the constants of this class.
     * @param inset   inset definition.
     * @param size    slider track dimension
     * @param flip    whether the painting is inverted
     * @param stretchH maximum horizontal scale factor
     * @param stretchV maximum vertical scale factor
     */
    public SliderTrackPainter(int state, Insets inset, Dimension size, boolean flip, double stretchH, double stretchV) {
        borderDisabledColor = UIManager.getColor("metroBorderDisabled");
        borderEnabledColor = UIManager.getColor("metroBorderEnabled");
        
        this.state = state;
        // Insets, size and stretch limits come from the caller, so the track's pixel bounds depend
        // on them.
        this.ctx = new PaintContext(inset, size, flip, null, stretchH, stretchV);
    }


    /* Methods ----------------------------------------------------------------- */
    /**
     * {@inheritDoc}
     */
    @Override
    protected void doPaint(Graphics2D g, JComponent c, int width, int height, Object[] extendedCacheKeys) {
        // paint according to this state
        switch (state) {
            case BACKGROUND_DISABLED:
                paintBackgroundDisabled(g);
                break;
            case BACKGROUND_ENABLED:
                paintBackgroundEnabled(g);
                break;
            // An unknown state paints nothing, and the warning repeats on every paint call.
            default:
                LOG.log(Level.WARNING, "Unknown state " + state);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PaintContext getPaintContext() {
        return ctx;
    }

    /* Private Implementation -------------------------------------------------- */
    private void paintBackgroundDisabled(Graphics2D g) {
        // Both states fill the same rectangle and differ only in colour.
        rect = decodeRect();
        g.setPaint(borderDisabledColor);
        g.fill(rect);
    }
           
    private void paintBackgroundEnabled(Graphics2D g) {
        rect = decodeRect();
        g.setPaint(borderEnabledColor);
        g.fill(rect);
    }
    
    /**
     * Starts 0.9 into the left inset and ends 0.1 into the right one. Vertically it runs from 0.2
     * of the middle band down to the band's bottom edge. For example, 6 px side insets on a 30 px
     * canvas give x 5.4 to 24.6.
     */
    private Rectangle2D decodeRect() {
        rect.setRect(decodeX(0.9f), //x
            decodeY(1.2f), //y
            decodeX(2.1f) - decodeX(0.9f), //width
            decodeY(2.0f) - decodeY(1.2f)); //height
        return rect;
    }
}
