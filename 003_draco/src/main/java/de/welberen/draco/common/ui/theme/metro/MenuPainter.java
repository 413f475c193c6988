/*
 * Paints a sub menu entry inside a popup. While the entry is opened it gets an accent fill over
 * its whole area, and the arrow icon states get a right-pointing triangle, drawn in a dimmer
 * colour when disabled. Each instance handles the single state given to its constructor. Shapes
 * are decoded against whatever insets and dimension the caller passed, so the same class serves
 * both the entry and its icon. The rect and path fields are reused as scratch shapes on every
 * paint, and decodePath1 clears the path before rebuilding it.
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
 * Nimbus painter for a sub menu inside a popup. The selected (opened) menu is filled in the
 * accent colour; the arrow icon states draw a triangle pointing right.
 */
public final class MenuPainter extends AbstractRegionPainter {

    private static final Logger LOG = Logger.getLogger(MenuPainter.class.getName());

    public static final int BACKGROUND_DISABLED = 1;
    public static final int BACKGROUND_ENABLED = 2;
    public static final int BACKGROUND_ENABLED_SELECTED = 3;
    public static final int ARROWICON_DISABLED = 4;
    public static final int ARROWICON_ENABLED = 5;
    public static final int ARROWICON_ENABLED_SELECTED = 6;

    /**
     * Fixed at construction; background states and arrow states need separate instances.
     */
    private final int state;
    private final PaintContext ctx;

    /**
     * Shared scratch shapes. Each decode method overwrites and returns the same instance.
     */
    private Rectangle2D rect = new Rectangle2D.Float(0, 0, 0, 0);
    /**
     * Mutated in place by decodePath1, which is why it is reset there before each rebuild.
     */
    private Path2D path = new Path2D.Float();

    /**
     * Colours are read from UIManager once, when the painter is built.
     */
    private final Color selectedColor = UIManager.getColor("metroFocus");
    /**
     * Shared by both enabled arrow states.
     */
    private final Color arrowColor = UIManager.getColor("metroSelected");
    private final Color arrowDisabledColor = UIManager.getColor("metroDisabledSelected");

    /**
     * @param state    the state to paint, one of the constants of this class
     * @param inset    inset definition
     * @param dim      menu or icon dimension
     * @param flip     whether the painting is inverted
     * @param stretchH maximum horizontal scale factor
     * @param stretchV maximum vertical scale factor
     */
    public MenuPainter(int state, Insets inset, Dimension dim, boolean flip, double stretchH, double stretchV) {
        this.state = state;
        this.ctx = new PaintContext(inset, dim, flip, null, stretchH, stretchV);
    }

    @Override
    protected void doPaint(Graphics2D g, JComponent c, int width, int height, Object[] extendedCacheKeys) {
        switch (state) {
            case BACKGROUND_DISABLED:
            case BACKGROUND_ENABLED:
                // no background
                break;
            case BACKGROUND_ENABLED_SELECTED:
                rect = decodeRect1();
                g.setPaint(selectedColor);
                g.fill(rect);
                break;
            // A disabled arrow differs only in colour; its shape is the same triangle.
            case ARROWICON_DISABLED:
                path = decodePath1();
                g.setPaint(arrowDisabledColor);
                g.fill(path);
                break;
            case ARROWICON_ENABLED:
            // Falls through deliberately, so an opened sub menu keeps the enabled arrow colour;
            // only its background changes, through BACKGROUND_ENABLED_SELECTED.
            case ARROWICON_ENABLED_SELECTED:
                path = decodePath1();
                g.setPaint(arrowColor);
                g.fill(path);
                break;
            default:
                // Unknown states draw nothing and log a warning.
                LOG.log(Level.WARNING, "Unknown state " + state);
        }
    }

    @Override
    protected PaintContext getPaintContext() {
        return ctx;
    }

    /**
     * The whole menu area.
     */
    private Rectangle2D decodeRect1() {
        // Covers 0 to the painted width and height, independent of the insets.
        rect.setRect(decodeX(0.0f), decodeY(0.0f), decodeX(3.0f) - decodeX(0.0f), decodeY(3.0f) - decodeY(0.0f));
        return rect;
    }

    /**
     * Triangle pointing right with its tip at the vertical middle. On the 9x10 icon with 5 px
     * insets it spans x 2..7 and y 1..9.
     */
    private Path2D decodePath1() {
        // Without reset, the next moveTo would start a second subpath, and the triangle from the
        // previous paint would be filled again.
        path.reset();
        // The base sits 40% into the left inset and the tip 60% into the right one. With equal top
        // and bottom insets t on a height h, the tip y is t + 0.5*(h - 2t) = h/2, and the base
        // corners at 0.2t and h - 0.2t lie symmetric about it.
        path.moveTo(decodeX(0.4f), decodeY(0.2f));
        path.lineTo(decodeX(2.6f), decodeY(1.5f));
        path.lineTo(decodeX(0.4f), decodeY(2.8f));
        path.closePath();
        return path;
    }

}
