/*
 * Paints a text pane's background as one solid rectangle over the whole encoded area, in a color
 * chosen by the state code fixed at construction. Both colors come from UIManager when the painter
 * is built. doPaint stores the extended cache keys and then dispatches on the state.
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

public final class TextPanePainter extends AbstractRegionPainter {

   private static final Logger LOG = Logger.getLogger(TextPanePainter.class.getName());
   public static final int BACKGROUND_DISABLED = 1;
   public static final int BACKGROUND_ENABLED = 2;
   public static final int BACKGROUND_SELECTED = 3;
   private final int state;
   private PaintContext ctx;
   /**
    * decodeRect1 overwrites and returns this same object on every call.
    */
   private Rectangle2D rect = new Rectangle2D.Float(0, 0, 0, 0);
   private final Color backgroundDisabledColor = UIManager.getColor("metroBackgroundDisabled");
   private final Color backgroundEnabledColor = UIManager.getColor("metroBackgroundEnabled");
   private Object[] componentColors;

   public TextPanePainter(int state) {
      super();
      this.state = state;
      // Five-pixel insets on a 100×30 canvas, with both scale limits set to 1.
      ctx = new PaintContext(new Insets(5, 5, 5, 5), new Dimension(100, 30), false, null, 1, 1);
   }

   @Override
   protected void doPaint(Graphics2D g, JComponent c, int width, int height, Object[] extendedCacheKeys) {
      componentColors = extendedCacheKeys;

      switch (state) {
         case BACKGROUND_DISABLED:
            paintBackgroundDisabled(g);
            break;
         case BACKGROUND_ENABLED:
            paintBackgroundEnabled(g);
            break;
         // Selected paints the enabled color; a state outside 1–3 paints nothing and only logs a
         // warning.
         case BACKGROUND_SELECTED:
            paintBackgroundSelected(g);
            break;
         default:
            LOG.log(Level.WARNING, "Unknown state " + state);
      }
   }

   @Override
   protected PaintContext getPaintContext() {
      return ctx;
   }

   private void paintBackgroundDisabled(Graphics2D g) {
      rect = decodeRect1();
      g.setPaint(backgroundDisabledColor);
      g.fill(rect);
   }

   private void paintBackgroundEnabled(Graphics2D g) {
      rect = decodeRect1();
      g.setPaint(backgroundEnabledColor);
      g.fill(rect);
   }

   private void paintBackgroundSelected(Graphics2D g) {
      rect = decodeRect1();
      g.setPaint(backgroundEnabledColor);
      g.fill(rect);
   }

   /**
    * Spans encoded 0 to 3 on both axes, so the width is decodeX(3.0) − decodeX(0.0), the full
    * painted width, and no margin is left.
    */
   private Rectangle2D decodeRect1() {
      rect.setRect(decodeX(0.0f), //x
              decodeY(0.0f), //y
              decodeX(3.0f) - decodeX(0.0f), //width
              decodeY(3.0f) - decodeY(0.0f)); //height
      return rect;
   }
}
