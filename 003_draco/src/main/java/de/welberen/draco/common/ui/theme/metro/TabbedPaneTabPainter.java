/*
 * Paints one tab of a Nimbus tabbed pane as two stacked fills, an outer block in a border colour
 * and an inner block in a background colour. doPaint maps the painter's fixed state to a colour
 * pair. paintTab then fills decodeRect1 and decodeRect2, in that order, through the shared rect
 * field. When both colours are the same, as for selected and selected-disabled tabs, the tab
 * becomes one solid block with no visible border. The side and top insets are 7 px, so fractions
 * in sevenths decode to whole pixels.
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
 * Nimbus painter for a single tab. Tabs are flat blocks with a 1 px gap to their neighbours; the
 * selected tab takes the accent colour, so it joins the line of the tab area below it.
 */
public final class TabbedPaneTabPainter extends AbstractRegionPainter {

    private static final Logger LOG = Logger.getLogger(TabbedPaneTabPainter.class.getName());

    public static final int BACKGROUND_ENABLED = 1;
    public static final int BACKGROUND_ENABLED_MOUSEOVER = 2;
    public static final int BACKGROUND_ENABLED_PRESSED = 3;
    public static final int BACKGROUND_DISABLED = 4;
    public static final int BACKGROUND_SELECTED_DISABLED = 5;
    public static final int BACKGROUND_SELECTED = 6;
    public static final int BACKGROUND_SELECTED_MOUSEOVER = 7;
    public static final int BACKGROUND_SELECTED_PRESSED = 8;
    public static final int BACKGROUND_SELECTED_FOCUSED = 9;
    public static final int BACKGROUND_SELECTED_MOUSEOVER_FOCUSED = 10;
    public static final int BACKGROUND_SELECTED_PRESSED_FOCUSED = 11;

    /**
     * The state is fixed at construction; an unmatched value paints nothing.
     */
    private final int state;
    private final PaintContext ctx;

    /**
     * Shared scratch rectangle, overwritten by every decodeRect call.
     */
    private Rectangle2D rect = new Rectangle2D.Float(0, 0, 0, 0);

    /**
     * Colours are read from UIManager once, when the painter is built.
     */
    private final Color backgroundDisabledColor = UIManager.getColor("metroButtonBackgroundDisabled");
    private final Color backgroundEnabledColor = UIManager.getColor("metroButtonBackgroundEnabled");
    private final Color backgroundMouseoverColor = UIManager.getColor("metroButtonMouseover");
    private final Color backgroundPressedColor = UIManager.getColor("metroButtonBackgroundPressed");
    private final Color borderEnabledColor = UIManager.getColor("metroButtonBorderEnabled");
    private final Color borderDisabledColor = UIManager.getColor("metroButtonBorderDisabled");
    private final Color focusColor = UIManager.getColor("metroFocus");
    private final Color pressedColor = UIManager.getColor("metroPressed");
    private final Color disabledSelectedColor = UIManager.getColor("metroDisabledSelected");
    private final Color selectedColor = UIManager.getColor("metroSelected");

    /**
     * 7 px insets on the left, top and right; the bottom inset is 1 px.
     */
    public TabbedPaneTabPainter(int state) {
        this.state = state;
        // 44x20 canvas with no stretch limits, so tabs of any size keep the same pixel insets.
        this.ctx = new PaintContext(new Insets(7, 7, 1, 7), new Dimension(44, 20), false, null, Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY);
    }

    @Override
    protected void doPaint(Graphics2D g, JComponent c, int width, int height, Object[] extendedCacheKeys) {
        // Unselected states change only the fill and keep the enabled border colour unless
        // disabled. Selected states fill with focusColor, or with pressedColor while pressed, and
        // use selectedColor as the border once focused.
        switch (state) {
            case BACKGROUND_ENABLED:
                paintTab(g, borderEnabledColor, backgroundEnabledColor);
                break;
            case BACKGROUND_ENABLED_MOUSEOVER:
                paintTab(g, borderEnabledColor, backgroundMouseoverColor);
                break;
            case BACKGROUND_ENABLED_PRESSED:
                paintTab(g, borderEnabledColor, backgroundPressedColor);
                break;
            case BACKGROUND_DISABLED:
                paintTab(g, borderDisabledColor, backgroundDisabledColor);
                break;
            case BACKGROUND_SELECTED_DISABLED:
                paintTab(g, disabledSelectedColor, disabledSelectedColor);
                break;
            case BACKGROUND_SELECTED:
            // Mouseover on a selected tab changes nothing; it paints exactly like
            // BACKGROUND_SELECTED.
            case BACKGROUND_SELECTED_MOUSEOVER:
                paintTab(g, focusColor, focusColor);
                break;
            case BACKGROUND_SELECTED_PRESSED:
                paintTab(g, focusColor, pressedColor);
                break;
            case BACKGROUND_SELECTED_FOCUSED:
            case BACKGROUND_SELECTED_MOUSEOVER_FOCUSED:
                // A focused tab gets a ring in the selected colour around the accent fill.
                paintTab(g, selectedColor, focusColor);
                break;
            case BACKGROUND_SELECTED_PRESSED_FOCUSED:
                paintTab(g, selectedColor, pressedColor);
                break;
            // An unknown state only logs; the tab stays unpainted.
            default:
                LOG.log(Level.WARNING, "Unknown state " + state);
        }
    }

    @Override
    protected PaintContext getPaintContext() {
        return ctx;
    }

    /**
     * The outer block takes the border colour and the inner one covers all of it but a 1 px ring
     * on the left, top and right. The bottom stays open towards the content.
     */
    private void paintTab(Graphics2D g, Color border, Color background) {
        // The inner block must be filled after the outer one. Swapped, the border colour would
        // cover the whole tab.
        rect = decodeRect1();
        g.setPaint(border);
        g.fill(rect);

        rect = decodeRect2();
        g.setPaint(background);
        g.fill(rect);
    }

    /**
     * Outer block: 1 px gap on the left and right (1/7 of the inset), 2 px free above.
     */
    private Rectangle2D decodeRect1() {
        // With a 7 px inset, 0.14285715 decodes to 1 px and 2.857143 to width-1. On a 44x20 tab
        // the outer block spans x 1..43 and y 2..20.
        rect.setRect(decodeX(0.14285715f), decodeY(0.2857143f), decodeX(2.857143f) - decodeX(0.14285715f), decodeY(3.0f) - decodeY(0.2857143f));
        return rect;
    }

    /**
     * Inner block, 1 px inside the outer one on the left, top and right.
     */
    private Rectangle2D decodeRect2() {
        // 0.2857143 decodes to 2 px, 0.42857143 to 3 px and 2.7142859 to width-2. On a 44x20 tab
        // the inner block spans x 2..42 and y 3..20, so the bottom shows no border.
        rect.setRect(decodeX(0.2857143f), decodeY(0.42857143f), decodeX(2.7142859f) - decodeX(0.2857143f), decodeY(3.0f) - decodeY(0.42857143f));
        return rect;
    }

}
