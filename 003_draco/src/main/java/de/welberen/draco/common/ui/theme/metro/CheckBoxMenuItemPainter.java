/*
 * Paints the parts of a check box menu item for Nimbus, with one painter instance per state
 * constant. doPaint switches on that state: the mouse-over background states fill the whole item
 * with the metroFocus colour, the selected icon states fill a check mark shape, and the plain
 * background states paint nothing. Shapes are given in Nimbus' 0 to 3 grid coordinates and mapped
 * to pixels by decodeX and decodeY against the PaintContext built in the constructor.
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
 * Nimbus painter for a check box menu item. The background states fill the item in the accent
 * colour under the mouse; the check icon states draw a check mark.
 */
public final class CheckBoxMenuItemPainter extends AbstractRegionPainter {

    private static final Logger LOG = Logger.getLogger(CheckBoxMenuItemPainter.class.getName());

    /**
     * Keys for the switch in doPaint; there is no constant for an unselected check icon, so this
     * class never draws an empty box.
     */
    public static final int BACKGROUND_DISABLED = 1;
    public static final int BACKGROUND_ENABLED = 2;
    public static final int BACKGROUND_MOUSEOVER = 3;
    public static final int BACKGROUND_SELECTED_MOUSEOVER = 4;
    public static final int CHECKICON_DISABLED_SELECTED = 5;
    public static final int CHECKICON_ENABLED_SELECTED = 6;
    public static final int CHECKICON_SELECTED_MOUSEOVER = 7;

    private final int state;
    private final PaintContext ctx;

    /**
     * Shared scratch shapes. Each decode method overwrites and returns the same instance.
     */
    private Rectangle2D rect = new Rectangle2D.Float(0, 0, 0, 0);
    private Path2D path = new Path2D.Float();

    /**
     * Colours are read from UIManager once, when the painter is built.
     */
    private final Color mouseoverColor = UIManager.getColor("metroFocus");
    private final Color checkColor = UIManager.getColor("metroSelected");
    private final Color checkDisabledColor = UIManager.getColor("metroDisabledSelected");

    /**
     * @param state    the state to paint, one of the constants of this class
     * @param inset    inset definition
     * @param dim      item or icon dimension
     * @param flip     whether the painting is inverted
     * @param stretchH maximum horizontal scale factor
     * @param stretchV maximum vertical scale factor
     */
    public CheckBoxMenuItemPainter(int state, Insets inset, Dimension dim, boolean flip, double stretchH, double stretchV) {
        this.state = state;
        // Insets, size and stretch limits come from the caller, unlike the fixed-size check box
        // painter, so one class serves both the item background and the icon.
        this.ctx = new PaintContext(inset, dim, flip, null, stretchH, stretchV);
    }

    @Override
    protected void doPaint(Graphics2D g, JComponent c, int width, int height, Object[] extendedCacheKeys) {
        switch (state) {
            case BACKGROUND_DISABLED:
            case BACKGROUND_ENABLED:
                // no background
                break;
            case BACKGROUND_MOUSEOVER:
            case BACKGROUND_SELECTED_MOUSEOVER:
                // Both mouse-over states draw the same highlight; selection shows only through the
                // check icon.
                rect = decodeRect1();
                g.setPaint(mouseoverColor);
                g.fill(rect);
                break;
            case CHECKICON_DISABLED_SELECTED:
                // Only the disabled check uses its own colour; enabled and mouse-over checks share
                // checkColor.
                path = decodePath1();
                g.setPaint(checkDisabledColor);
                g.fill(path);
                break;
            case CHECKICON_ENABLED_SELECTED:
            case CHECKICON_SELECTED_MOUSEOVER:
                path = decodePath1();
                g.setPaint(checkColor);
                g.fill(path);
                break;
            default:
                // An unknown state paints nothing and logs a warning on every paint call.
                LOG.log(Level.WARNING, "Unknown state " + state);
        }
    }

    @Override
    protected PaintContext getPaintContext() {
        return ctx;
    }

    /**
     * The whole item area.
     */
    private Rectangle2D decodeRect1() {
        // Grid 0 to 3 on both axes runs from the left and top edge to the right and bottom edge at
        // any stretch; width and height are differences of decoded points, not raw grid values.
        rect.setRect(decodeX(0.0f), decodeY(0.0f), decodeX(3.0f) - decodeX(0.0f), decodeY(3.0f) - decodeY(0.0f));
        return rect;
    }

    /**
     * A check mark about 2 px thick. On the 9x10 icon with 5 px insets it runs from (0.5, 5) down
     * to its tip at (3.5, 8.5) and up to (9, 3).
     */
    private Path2D decodePath1() {
        // reset is needed because the path is reused; without it each paint would append another
        // mark to the old one.
        path.reset();
        path.moveTo(decodeX(0.1f), decodeY(1.0f));
        path.lineTo(decodeX(0.4f), decodeY(0.7f));
        path.lineTo(decodeX(0.7f), decodeY(2.1f));
        path.lineTo(decodeX(2.7f), decodeY(0.3f));
        path.lineTo(decodeX(3.0f), decodeY(0.6f));
        path.lineTo(decodeX(0.7f), decodeY(2.7f));
        // Closing joins the tip back to the start, so the six points outline the upper and lower
        // edges of the stroke, and fill gives a solid mark.
        path.closePath();
        return path;
    }

}
