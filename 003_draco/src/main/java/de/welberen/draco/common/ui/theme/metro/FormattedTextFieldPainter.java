/*
 * Paints a formatted text field's background or its one-pixel border in flat colors, picking a
 * single drawing routine from the state given at construction. The Nimbus painting machinery calls
 * getPaintContext for the layout, then doPaint. doPaint dispatches on the state to one paint
 * method. That method asks the decodeRect helpers for the area to fill, in Nimbus' encoded 0 to 3
 * coordinates. All helpers write into the one shared rect field, so each fill must finish before
 * the next helper call changes it.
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
 * Painter for nimbus formatted text field.
 */
public final class FormattedTextFieldPainter extends AbstractRegionPainter {

    /* Fields ----------------------------------------------------------------- */
    private static final Logger LOG = Logger.getLogger(FormattedTextFieldPainter.class.getName());
    
    /**
     * State ids handed to the constructor and matched in doPaint; BACKGROUND_SELECTED has no look
     * of its own and paints exactly like BACKGROUND_ENABLED.
     */
    public static final int BACKGROUND_DISABLED = 1;
    public static final int BACKGROUND_ENABLED = 2;
    public static final int BACKGROUND_SELECTED = 3;
    public static final int BORDER_DISABLED = 4;
    public static final int BORDER_FOCUSED = 5;
    public static final int BORDER_ENABLED = 6;
    private final int state;
    private final PaintContext ctx;
    private Path2D path = new Path2D.Float();
    /**
     * Scratch rectangle that every decodeRect helper overwrites and returns, so one object serves
     * all fills instead of allocating per paint.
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
    public FormattedTextFieldPainter(int state) {
        // Colors are looked up once here, so later changes to these UIManager keys do not reach an
        // existing painter; the metro keys must already be in the defaults when the painter is
        // built.
        borderDisabledColor = UIManager.getColor("metroBorderDisabled");
        backgroundDisabledColor = UIManager.getColor("metroBackgroundDisabled");
        borderEnabledColor = UIManager.getColor("metroBorderEnabled");
        backgroundEnabledColor = UIManager.getColor("metroBackgroundEnabled");
        focusColor = UIManager.getColor("metroFocus");
        
        this.state = state;
        // Five-pixel stretching insets on a 122 by 24 canvas, not inverted, with unbounded
        // stretch; decodeX maps 0 to 1 onto the left inset, 1 to 2 onto the middle and 2 to 3 onto
        // the right inset, so at 122 wide decodeX(0.4)=2, decodeX(0.6)=3, decodeX(2.4)=119 and
        // decodeX(2.6)=120.
        this.ctx = new PaintContext(new Insets(5, 5, 5, 5), new Dimension(122, 24), false, null, Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY);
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
            case BACKGROUND_SELECTED:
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
                // Any other state value only logs a warning, so nothing is drawn for it.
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
        // Fills the whole area inside the border line; at 122 by 24 this is x 2 to 120 and y 2 to
        // 22.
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
        // The border is four filled one-pixel strips rather than a stroked outline, which avoids
        // stroke alignment questions; at 122 by 24 this first strip is the top edge, x 2 to 120
        // and y 2 to 3.
        rect = decodeRect2();
        g.setPaint(borderDisabledColor);
        g.fill(rect);

        rect = decodeRect4();
        g.setPaint(borderDisabledColor);
        g.fill(rect);

        // The bottom strip stops at encoded x 2.4 because the right strip drawn next already
        // covers the lower right corner pixel.
        rect = decodeRect5();
        g.setPaint(borderDisabledColor);
        g.fill(rect);

        rect = decodeRect6();
        g.setPaint(borderDisabledColor);
        g.fill(rect);
    }

    private void paintBorderFocused(Graphics2D g) {
        // Same four strips as the other border states, only in the focus color.
        rect = decodeRect2();
        g.setPaint(focusColor);
        g.fill(rect);

        rect = decodeRect4();
        g.setPaint(focusColor);
        g.fill(rect);

        rect = decodeRect5();
        g.setPaint(focusColor);
        g.fill(rect);

        rect = decodeRect6();
        g.setPaint(focusColor);
        g.fill(rect);
    }

    private void paintBorderEnabled(Graphics2D g) {
        rect = decodeRect2();
        g.setPaint(borderEnabledColor);
        g.fill(rect);

        rect = decodeRect4();
        g.setPaint(borderEnabledColor);
        g.fill(rect);

        rect = decodeRect5();
        g.setPaint(borderEnabledColor);
        g.fill(rect);

        rect = decodeRect6();
        g.setPaint(borderEnabledColor);
        g.fill(rect);
    }

    /**
     * Outer box from 0.4 to 2.6 on both axes; used only for the background, while the border
     * strips lie along its edges.
     */
    private Rectangle2D decodeRect1() {
        rect.setRect(decodeX(0.4f), //x
            decodeY(0.4f), //y
            decodeX(2.6f) - decodeX(0.4f), //width
            decodeY(2.6f) - decodeY(0.4f)); //height
        return rect;
    }

    /**
     * Top strip, 0.2 encoded units tall, which is one pixel with a five-pixel inset (decodeY(0.6)
     * - decodeY(0.4) = 3 - 2).
     */
    private Rectangle2D decodeRect2() {
        rect.setRect(decodeX(0.4f), //x
            decodeY(0.4f), //y
            decodeX(2.6f) - decodeX(0.4f), //width
            decodeY(0.6f) - decodeY(0.4f)); //height
        return rect;
    }

    /**
     * Left strip spanning the full box height.
     */
    private Rectangle2D decodeRect4() {
        rect.setRect(decodeX(0.4f), //x
            decodeY(0.4f), //y
            decodeX(0.6f) - decodeX(0.4f), //width
            decodeY(2.6f) - decodeY(0.4f)); //height
        return rect;
    }

    /**
     * Bottom strip; at 24 high it runs from y 21 to 22.
     */
    private Rectangle2D decodeRect5() {
        rect.setRect(decodeX(0.4f), //x
            decodeY(2.4f), //y
            decodeX(2.4f) - decodeX(0.4f), //width
            decodeY(2.6f) - decodeY(2.4f)); //height
        return rect;
    }

    /**
     * Right strip spanning the full box height; at 122 wide it runs from x 119 to 120.
     */
    private Rectangle2D decodeRect6() {
        rect.setRect(decodeX(2.4f), //x
            decodeY(0.4f), //y
            decodeX(2.6f) - decodeX(2.4f), //width
            decodeY(2.6f) - decodeY(0.4f)); //height
        return rect;
    }
}
