/*
 * Paints a slider thumb as a single flat bar whose color depends on the state chosen at
 * construction. The caller supplies the insets, size, flip and stretch limits that the Nimbus
 * painter uses to map encoded coordinates to pixels. doPaint sends the state to one paint method.
 * Each paint method fills the same rectangle from decodeRect, so states differ only in color.
 */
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
 * Painter for nimbus slider thumb.
 */
public final class SliderThumbPainter extends AbstractRegionPainter {

    /* Fields ----------------------------------------------------------------- */
    private static final Logger LOG = Logger.getLogger(SliderThumbPainter.class.getName());
    
    /**
     * State ids matched in doPaint; disabled uses the disabled border color, enabled and focused
     * use gray, and every mouse-over or pressed state uses the focus color.
     */
    public static final int BACKGROUND_DISABLED = 1;
    public static final int BACKGROUND_ENABLED = 2;
    public static final int BACKGROUND_FOCUSED = 3;
    public static final int BACKGROUND_FOCUSED_MOUSEOVER = 4;
    public static final int BACKGROUND_FOCUSED_PRESSED = 5;
    public static final int BACKGROUND_MOUSEOVER = 6;
    public static final int BACKGROUND_PRESSED = 7;
    private final int state;
    private final PaintContext ctx;
    /**
     * Scratch rectangle overwritten by decodeRect on each paint.
     */
    private Rectangle2D rect = new Rectangle2D.Float(0, 0, 0, 0);
    private final Color borderDisabledColor;
    private final Color focusColor;

    /* Constructor-------------------------------------------------------------- */
    /**
     * Creates a new instance.
     * @param state   the state to paint, one of the constants of this class.
     * @param inset   inset definition.
     * @param size    slider thumb dimension
     * @param flip    whether the painting is inverted
     * @param stretchH maximum horizontal scale factor
     * @param stretchV maximum vertical scale factor
     */
    public SliderThumbPainter(int state, Insets inset, Dimension size, boolean flip, double stretchH, double stretchV) {
        // Only two theme colors are read, once at construction; the gray states use Color.GRAY
        // directly, so they ignore the theme.
        borderDisabledColor = UIManager.getColor("metroBorderDisabled");
        focusColor = UIManager.getColor("metroFocus");
        
        this.state = state;
        // The caller's insets decide how wide the stretchable middle column is; decodeRect spans
        // exactly that column.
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
            case BACKGROUND_FOCUSED:
                paintBackgroundFocused(g);
                break;
            case BACKGROUND_FOCUSED_MOUSEOVER:
                paintBackgroundFocusedAndMouseOver(g);
                break;
            case BACKGROUND_FOCUSED_PRESSED:
                paintBackgroundFocusedAndPressed(g);
                break;
            case BACKGROUND_MOUSEOVER:
                paintBackgroundMouseOver(g);
                break;
            case BACKGROUND_PRESSED:
                paintBackgroundPressed(g);
                break;
            default:
                // Any unlisted state is logged and nothing is painted.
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
        rect = decodeRect();
        g.setPaint(borderDisabledColor);
        g.fill(rect);
    }
    private void paintBackgroundEnabled(Graphics2D g) {
        rect = decodeRect();
        // Enabled thumbs use a fixed gray instead of a theme color.
        g.setPaint(Color.GRAY);
        g.fill(rect);
    }
    
    private void paintBackgroundFocused(Graphics2D g) {
        rect = decodeRect();
        // Focus alone does not change the look; a focused thumb paints the same gray as an enabled
        // one.
        g.setPaint(Color.GRAY);
        g.fill(rect);
    }
    
    private void paintBackgroundFocusedAndMouseOver(Graphics2D g) {
        rect = decodeRect();
        // With focus plus mouse-over, the thumb switches to the focus color, the same as
        // mouse-over without focus.
        g.setPaint(focusColor);
        g.fill(rect);
    }
    
    private void paintBackgroundFocusedAndPressed(Graphics2D g) {
        rect = decodeRect();
        // Pressed while focused uses the same focus color as every other pressed or mouse-over
        // state.
        g.setPaint(focusColor);
        g.fill(rect);
    }
    
    private void paintBackgroundMouseOver(Graphics2D g) {
        rect = decodeRect();
        // Mouse-over without focus still uses the focus color.
        g.setPaint(focusColor);
        g.fill(rect);
    }
    
    private void paintBackgroundPressed(Graphics2D g) {
        // Pressed without focus is colored the same as the mouse-over states.
        rect = decodeRect();
        g.setPaint(focusColor);
        g.fill(rect);
    }
    
    private Rectangle2D decodeRect() {
        // Covers encoded x 1 to 2, the stretchable middle between the left and right insets, and
        // the full height; for example, with 5-pixel side insets and a width of 20, decodeX(1)=5
        // and decodeX(2)=15, giving a 10-pixel bar.
        rect.setFrame(decodeX(1.0f), //x
            decodeY(0.0f), //y
            decodeX(2.0f) - decodeX(1.0f), //width
            decodeY(3.0f) - decodeY(0.0f)); //height
        return rect;
    }
}
