/*
 * Paints one layer of a progress bar: either the framed track or the progress fill, each in an
 * enabled or disabled color. The constructor takes the state together with the insets, size, flip
 * and stretch limits, so the caller sets the layout. doPaint sends the state to one paint method.
 * That method fills rectangles or a path built by the decode helpers in Nimbus' encoded 0 to 3
 * space. The rect and path fields are reused scratch shapes, overwritten on every decode call.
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
 * Painter for nimbus progress bar.
 */
public final class ProgressBarPainter extends AbstractRegionPainter {

    /* Fields ----------------------------------------------------------------- */
    private static final Logger LOG = Logger.getLogger(ProgressBarPainter.class.getName());
    
    /**
     * State ids matched in doPaint; background states draw the framed track, foreground states
     * draw the progress fill over it.
     */
    public static final int BACKGROUND_ENABLED = 1;
    public static final int BACKGROUND_DISABLED = 2;
    public static final int FOREGROUND_ENABLED = 3;
    public static final int FOREGROUND_ENABLED_FINISHED = 4;
    public static final int FOREGROUND_ENABLED_INDETERMINATE = 5;
    public static final int FOREGROUND_DISABLED = 6;
    public static final int FOREGROUND_DISABLED_FINISHED = 7;
    public static final int FOREGROUND_DISABLED_INDETERMINATE = 8;
    private final int state;
    private final PaintContext ctx;
    /**
     * Scratch path cleared and rebuilt by decodePath3 on every indeterminate paint.
     */
    private Path2D path = new Path2D.Float();
    private Rectangle2D rect = new Rectangle2D.Float(0, 0, 0, 0);
    private final Color borderDisabledColor;
    private final Color backgroundDisabledColor;
    private final Color borderEnabledColor;
    private final Color backgroundEnabledColor;
    private final Color progressEnabled;
    private final Color progressDisabled;

    /* Constructor-------------------------------------------------------------- */
    /**
     * Creates a new instance.
     * @param state   the state to paint, one of the constants of this class.
     * @param inset   inset definition.
     * @param size    progress bar dimension
     * @param flip    whether the painting is inverted
     * @param stretchH maximum horizontal scale factor
     * @param stretchV maximum vertical scale factor
     */
    public ProgressBarPainter(int state, Insets inset, Dimension size, boolean flip, double stretchH, double stretchV) {
        borderDisabledColor = UIManager.getColor("metroBorderDisabled");
        // The track background uses progress-bar-specific keys, while the border colors are the
        // general metro ones.
        backgroundDisabledColor = UIManager.getColor("metroProgressbarBackgroundDisabled");
        borderEnabledColor = UIManager.getColor("metroBorderEnabled");
        backgroundEnabledColor = UIManager.getColor("metroProgressbarBackgroundEnabled");
        // Enabled progress is drawn in the theme's focus color.
        progressEnabled = UIManager.getColor("metroFocus");
        // Disabled progress uses a fixed color instead of a UIManager key, so theme changes do not
        // alter it.
        progressDisabled = new Color(211, 192, 173);
        
        this.state = state;
        // The caller-supplied insets set how encoded units map to pixels; with a five-pixel left
        // inset, decodeX(0.4)=2 and decodeX(0.6)=3.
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
            case BACKGROUND_ENABLED:
                paintBackgroundEnabled(g);
                break;
             case BACKGROUND_DISABLED:
                paintBackgroundDisabled(g);
                break;
            case FOREGROUND_ENABLED:
                paintForegroundEnabled(g);
                break;
            case FOREGROUND_ENABLED_FINISHED:
                paintForegroundEnabledAndFinished(g);
                break;
            case FOREGROUND_ENABLED_INDETERMINATE:
                paintForegroundEnabledAndIndeterminate(g);
                break;
            case FOREGROUND_DISABLED:
                paintForegroundDisabled(g);
                break;
            case FOREGROUND_DISABLED_FINISHED:
                paintForegroundDisabledAndFinished(g);
                break;
            case FOREGROUND_DISABLED_INDETERMINATE:
                paintForegroundDisabledAndIndeterminate(g);
                break;
            default:
                // Unknown states only log a warning and draw nothing.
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
    private void paintBackgroundEnabled(Graphics2D g) {   
        // Fills the outer box with the border color, then the inner box with the background,
        // leaving a frame 0.2 encoded units thick on each side; the order matters, because
        // reversing it would hide the inner fill.
        rect = decodeRect1();
        g.setPaint(borderEnabledColor);
        g.fill(rect);

        rect = decodeRect2();
        g.setPaint(backgroundEnabledColor);
        g.fill(rect);
    }
    
    private void paintBackgroundDisabled(Graphics2D g) {   
        rect = decodeRect1();
        g.setPaint(borderDisabledColor);
        g.fill(rect);

        rect = decodeRect2();
        g.setPaint(backgroundDisabledColor);
        g.fill(rect);
    }
    
    private void paintForegroundEnabled(Graphics2D g) {
        // Fills from the inner left edge to encoded x 2.8, which reaches past the inner right edge
        // at 2.4.
        rect = decodeRect4();
        g.setPaint(progressEnabled);
        g.fill(rect);
    }
    
    private void paintForegroundEnabledAndFinished(Graphics2D g) {
        // Finished progress fills exactly the inner track area (decodeRect2), the same box the
        // background uses.
        rect = decodeRect2();
        g.setPaint(progressEnabled);
        g.fill(rect);
    }
    
    private void paintForegroundEnabledAndIndeterminate(Graphics2D g) {
        // Indeterminate painting first clears the entire 0 to 3 area with the background color,
        // then draws the progress shape on top.
        rect = decodeRect5();
        g.setPaint(backgroundEnabledColor);
        g.fill(rect);

        path = decodePath3();
        g.setPaint(progressEnabled);
        g.fill(path);
    }

    private void paintForegroundDisabled(Graphics2D g) {
        // Disabled progress uses the same rectangle as the enabled one, only in the fixed disabled
        // color.
        rect = decodeRect4();
        g.setPaint(progressDisabled);
        g.fill(rect);
    }
    
    private void paintForegroundDisabledAndFinished(Graphics2D g) {
        rect = decodeRect2();
        g.setPaint(progressDisabled);
        g.fill(rect);
    }
    
    private void paintForegroundDisabledAndIndeterminate(Graphics2D g) {
        // Same two-step fill as the enabled indeterminate state, with the disabled background and
        // progress colors.
        rect = decodeRect5();
        g.setPaint(backgroundDisabledColor);
        g.fill(rect);

        path = decodePath3();
        g.setPaint(progressDisabled);
        g.fill(path);
    }
    
    private Rectangle2D decodeRect1() {
        // Outer box, encoded 0.4 to 2.6 on both axes; filled in the border color.
        rect.setRect(decodeX(0.4f), //x
            decodeY(0.4f), //y
            decodeX(2.6f) - decodeX(0.4f), //width
            decodeY(2.6f) - decodeY(0.4f)); //height
        return rect;
    }

    private Rectangle2D decodeRect2() {
        // Inner box, 0.6 to 2.4, inset 0.2 units from the outer box on every side.
        rect.setRect(decodeX(0.6f), //x
            decodeY(0.6f), //y
            decodeX(2.4f) - decodeX(0.6f), //width
            decodeY(2.4f) - decodeY(0.6f)); //height
        return rect;
    }

    private Rectangle2D decodeRect4() {
        // Progress fill box; same top, left and bottom as the inner box, but its right edge is
        // encoded 2.8.
        rect.setRect(decodeX(0.6f), //x
            decodeY(0.6f), //y
            decodeX(2.8f) - decodeX(0.6f), //width
            decodeY(2.4f) - decodeY(0.6f)); //height
        return rect;
    }

    private Rectangle2D decodeRect5() {
        // Whole painted area, encoded 0 to 3 on both axes.
        rect.setRect(decodeX(0.0f), //x
            decodeY(0.0f), //y
            decodeX(3.0f) - decodeX(0.0f), //width
            decodeY(3.0f) - decodeY(0.0f)); //height
        return rect;
    }

    private Path2D decodePath3() {
        // reset is needed because the path field is reused; without it each paint would add
        // another rectangle to the old ones.
        path.reset();
        // The four points trace a rectangle from encoded x 0 to 2, with its top at the given
        // fraction and its bottom at 2.8.
        path.moveTo(decodeX(0.0f), decodeY(0.20714286f));
        path.lineTo(decodeX(2.0f), decodeY(0.20714286f));
        path.lineTo(decodeX(2.0f), decodeY(2.8f));
        path.lineTo(decodeX(0.0f), decodeY(2.8f));
        path.lineTo(decodeX(0.0f), decodeY(0.20714286f));
        path.closePath();
        return path;
    }
}
