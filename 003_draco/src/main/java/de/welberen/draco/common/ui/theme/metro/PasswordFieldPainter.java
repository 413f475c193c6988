/*
 * Paints a password field's background or its one-pixel border in flat colors, with the same
 * layout as the formatted text field painter. The state passed to the constructor chooses one
 * paint method in doPaint. That method fills rectangles that the decodeRect helpers compute in
 * Nimbus' encoded 0 to 3 space. The helpers all reuse the single rect field, so each result is
 * filled before the next helper overwrites it.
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
 * Painter for nimbus password field.
 */
public final class PasswordFieldPainter extends AbstractRegionPainter {

    /* Fields ----------------------------------------------------------------- */
    private static final Logger LOG = Logger.getLogger(PasswordFieldPainter.class.getName());
    
    /**
     * State ids given to the constructor; BACKGROUND_SELECTED is painted the same as
     * BACKGROUND_ENABLED.
     */
    public static final int BACKGROUND_DISABLED = 1;
    public static final int BACKGROUND_ENABLED = 2;
    public static final int BACKGROUND_SELECTED = 3;
    public static final int BORDER_DISABLED = 4;
    public static final int BORDER_FOCUSED = 5;
    public static final int BORDER_ENABLED = 6;
    private final int state;
    private final PaintContext ctx;
    /**
     * Shared scratch rectangle that each decodeRect helper overwrites and returns.
     */
    private Rectangle2D rect = new Rectangle2D.Float(0, 0, 0, 0);
    private final Color borderDisabledColor;
    private final Color backgroundDisabledColor;
    private final Color borderEnabledColor;
    private final Color backgroundEnabledColor;
    private final Color focusColor;

    /* Constructor-------------------------------------------------------------- */
    /**
     * Creates a new instance.
     * @param state   the state to paint, one of the constants of this class.
     */
    public PasswordFieldPainter(int state) {
        // Colors are read from UIManager once per painter, so the metro keys must be present
        // before construction and later changes are not picked up.
        borderDisabledColor = UIManager.getColor("metroBorderDisabled");
        backgroundDisabledColor = UIManager.getColor("metroBackgroundDisabled");
        borderEnabledColor = UIManager.getColor("metroBorderEnabled");
        backgroundEnabledColor = UIManager.getColor("metroBackgroundEnabled");
        focusColor = UIManager.getColor("metroFocus");
        
        this.state = state;
        // Uses the three-argument context: five-pixel stretching insets on a 122 by 24 canvas, not
        // inverted, unlike the formatted text field painter's explicit unbounded scale factors;
        // with those insets a 122 by 24 field maps decodeX(0.4)=2 and decodeX(2.6)=120.
        this.ctx = new PaintContext(new Insets(5, 5, 5, 5), new Dimension(122, 24), false);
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
            case BACKGROUND_SELECTED:
            case BACKGROUND_ENABLED:
                paintBackgroundEnabled(g);
                break;
            case BORDER_DISABLED:
                paintBorderDisabled(g);
                break;
            case BORDER_FOCUSED:
                paintBorderFocused(g);
                break;
            case BORDER_ENABLED:
                paintBorderEnabled(g);
                break;
            default:
                // Unrecognized states are logged and leave the area unpainted.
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
        // Fills the area framed by the border; at 122 by 24 this is x 2 to 120, y 2 to 22.
        rect = decodeRect1();
        g.setPaint(backgroundDisabledColor);
        g.fill(rect);
    }
            
    private void paintBackgroundEnabled(Graphics2D g) {
        rect = decodeRect1();
        g.setPaint(backgroundEnabledColor);
        g.fill(rect);
    }
    
    private void paintBorderDisabled(Graphics2D g) {
        // Border as four one-pixel filled strips: top, left, right, then bottom.
        rect = decodeRect7();
        g.setPaint(borderDisabledColor);
        g.fill(rect);

        rect = decodeRect9();
        g.setPaint(borderDisabledColor);
        g.fill(rect);

        // The right strip covers the full height, including the lower right corner that the bottom
        // strip leaves out.
        rect = decodeRect10();
        g.setPaint(borderDisabledColor);
        g.fill(rect);

        rect = decodeRect11();
        g.setPaint(borderDisabledColor);
        g.fill(rect);
    } 
    
    private void paintBorderFocused(Graphics2D g) {
        // Identical geometry to the other border states; only the color differs.
        rect = decodeRect7();
        g.setPaint(focusColor);
        g.fill(rect);

        rect = decodeRect9();
        g.setPaint(focusColor);
        g.fill(rect);

        rect = decodeRect10();
        g.setPaint(focusColor);
        g.fill(rect);

        rect = decodeRect11();
        g.setPaint(focusColor);
        g.fill(rect);
    }
    
    private void paintBorderEnabled(Graphics2D g) {
        // Enabled border, drawn in borderEnabledColor with the same four strips.
        rect = decodeRect7();
        g.setPaint(borderEnabledColor);
        g.fill(rect);

        rect = decodeRect9();
        g.setPaint(borderEnabledColor);
        g.fill(rect);

        rect = decodeRect10();
        g.setPaint(borderEnabledColor);
        g.fill(rect);

        rect = decodeRect11();
        g.setPaint(borderEnabledColor);
        g.fill(rect);
    }
    
    private Rectangle2D decodeRect1() {
        // Full box from encoded 0.4 to 2.6 on both axes.
        rect.setRect(decodeX(0.4f), //x
            decodeY(0.4f), //y
            decodeX(2.6f) - decodeX(0.4f), //width
            decodeY(2.6f) - decodeY(0.4f)); //height
        return rect;
    }
    
    private Rectangle2D decodeRect7() {
        // Top strip; height decodeY(0.6) - decodeY(0.4) is 3 - 2 = 1 pixel with five-pixel insets.
        rect.setRect(decodeX(0.4f), //x
            decodeY(0.4f), //y
            decodeX(2.6f) - decodeX(0.4f), //width
            decodeY(0.6f) - decodeY(0.4f)); //height
        return rect;
    }
    
    private Rectangle2D decodeRect9() {
        // Left strip, one pixel wide, full box height.
        rect.setRect(decodeX(0.4f), //x
            decodeY(0.4f), //y
            decodeX(0.6f) - decodeX(0.4f), //width
            decodeY(2.6f) - decodeY(0.4f)); //height
        return rect;
    }

    private Rectangle2D decodeRect10() {
        // Right strip; at 122 wide it spans x 119 to 120.
        rect.setRect(decodeX(2.4f), //x
            decodeY(0.4f), //y
            decodeX(2.6f) - decodeX(2.4f), //width
            decodeY(2.6f) - decodeY(0.4f)); //height
        return rect;
    }

    private Rectangle2D decodeRect11() {
        // Bottom strip ending at encoded x 2.4, leaving the corner pixel to the right strip.
        rect.setRect(decodeX(0.4f), //x
            decodeY(2.4f), //y
            decodeX(2.4f) - decodeX(0.4f), //width
            decodeY(2.6f) - decodeY(2.4f)); //height
        return rect;
    }
}
