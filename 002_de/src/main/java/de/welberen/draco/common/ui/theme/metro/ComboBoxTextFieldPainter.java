/*
 * Nimbus region painter that fills the background of a combo box's text field in one flat color,
 * chosen by the state given to the constructor. doPaint maps that state to the disabled or the
 * enabled fill. Both fills lay down the same two rectangles, which decodeRect3 and decodeRect5
 * compute in Nimbus's encoded 0–3 coordinates into the one shared rect field.
 */
package de.welberen.draco.common.ui.theme.metro;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.geom.Rectangle2D;

import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.plaf.nimbus.AbstractRegionPainter;

public final class ComboBoxTextFieldPainter extends AbstractRegionPainter {

    private static final System.Logger LOG = System.getLogger(ComboBoxTextFieldPainter.class.getName());

    public static final int BACKGROUND_DISABLED = 1;
    public static final int BACKGROUND_ENABLED = 2;
    public static final int BACKGROUND_SELECTED = 3;

    private final int state;
    private final PaintContext ctx;

    private final Color backgroundDisabledColor;
    private final Color backgroundEnabledColor;
    /**
     * Reused by both decode methods, so each fill must happen before the next decode call
     * overwrites it.
     */
    private Rectangle2D rect = new Rectangle2D.Float(0, 0, 0, 0);


    public ComboBoxTextFieldPainter(int state) {
        // Colors are read from UIManager once here, so a later change of these keys does not reach
        // a painter that already exists.
        backgroundDisabledColor = UIManager.getColor("metroBackgroundDisabled");
        backgroundEnabledColor = UIManager.getColor("metroBackgroundEnabled");

        this.state = state;
        // Stretching insets top 5, left 3, bottom 3, right 1 on a 64×24 canvas; encoded 0–1 maps
        // into the left or top inset, 1–2 into the stretched middle and 2–3 into the right or
        // bottom inset.
        ctx = new PaintContext(
                new Insets(5, 3, 3, 1), new Dimension(64, 24), false,
                null,
                Double.POSITIVE_INFINITY, 2);
    }

    @Override
    protected void doPaint(Graphics2D g, JComponent c, int width, int height, Object[] extendedCacheKeys) {
        switch (state) {
            case BACKGROUND_DISABLED:
                paintBackgroundDisabled(g);
                break;

            case BACKGROUND_ENABLED:
            case BACKGROUND_SELECTED:
                paintBackgroundEnabled(g);
                break;
            default:
                // Any other state value paints nothing and only logs.
                LOG.log(System.Logger.Level.WARNING, "Unknown state " + state);
        }
    }

    @Override
    protected PaintContext getPaintContext() {
        return ctx;
    }

    private void paintBackgroundDisabled(Graphics2D g) {
        //rect3
        rect = decodeRect3();
        g.setPaint(backgroundDisabledColor);
        g.fill(rect);
        //rect5
        rect = decodeRect5();
        g.setPaint(backgroundDisabledColor);
        g.fill(rect);
    }

    private void paintBackgroundEnabled(Graphics2D g) {
        //rect3
        rect = decodeRect3();
        g.setPaint(backgroundEnabledColor);
        g.fill(rect);
        //rect5
        rect = decodeRect5();
        g.setPaint(backgroundEnabledColor);
        g.fill(rect);
    }

    /**
     * With these insets, y 0.6 is 0.6×5 = 3 px from the top and y 1 is 5 px, while x 1 is the 3 px
     * end of the left inset. This strip therefore runs from 3 to 5 px down, and decodeRect5
     * continues it to 3 px above the bottom.
     */
    private Rectangle2D decodeRect3() {
        rect.setRect(decodeX(1f), //x
                     decodeY(0.6f), //y
                     decodeX(3f) - decodeX(1f), //width
                     decodeY(1f) - decodeY(0.6f)); //height
        return rect;
    }

    private Rectangle2D decodeRect5() {
        rect.setRect(decodeX(1.0f), //x
                     decodeY(1.0f), //y
                     decodeX(3.0f) - decodeX(1.0f), //width
                     decodeY(2.0f) - decodeY(1.0f)); //height
        return rect;
    }

}
