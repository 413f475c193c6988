/*
 * Paints a text field's background and border in one of six states, with the state code fixed when
 * the painter is built. doPaint picks a routine from that code. Each routine positions one shared
 * mutable rectangle through a decodeRect helper and fills it with a color read from UIManager at
 * construction. Coordinates use Nimbus's 0–3 encoding, which decodeX and decodeY stretch to the
 * real size using the insets in the PaintContext.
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

public final class TextFieldPainter extends AbstractRegionPainter {

   private static final Logger LOG = Logger.getLogger(TextFieldPainter.class.getName());

   public static final int BACKGROUND_DISABLED = 1;
   public static final int BACKGROUND_ENABLED = 2;
   public static final int BACKGROUND_SELECTED = 3;
   public static final int BORDER_DISABLED = 4;
   public static final int BORDER_FOCUSED = 5;
   public static final int BORDER_ENABLED = 6;
   /**
    * Fixed for the painter's life; doPaint switches on it, so a value outside 1–6 paints nothing
    * and only logs a warning.
    */
   private final int state;
   private final PaintContext ctx;

   /**
    * Every decode helper overwrites and returns this same object, so each fill must happen before
    * the next helper call changes it.
    */
   private Rectangle2D rect = new Rectangle2D.Float(0, 0, 0, 0);

   /**
    * Looked up once at construction, so the metro keys must already be in UIManager; later changes
    * to those keys are not seen by an existing painter.
    */
   private final Color borderDisabledColor = UIManager.getColor("metroBorderDisabled");
   private final Color backgroundDisabledColor = UIManager.getColor("metroBackgroundDisabled");
   private final Color borderEnabledColor = UIManager.getColor("metroBorderEnabled");
   private final Color backgroundEnabledColor = UIManager.getColor("metroBackgroundEnabled");
   private final Color focusColor = UIManager.getColor("metroFocus");

   public TextFieldPainter(int state) {
      super();
      this.state = state;
      // Five-pixel stretching insets on a 122×24 design canvas, with no upper limit on the
      // horizontal or vertical scale factor.
      ctx = new PaintContext(new Insets(5, 5, 5, 5), new Dimension(122, 24), false, null, Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY);
   }

   @Override
   protected void doPaint(Graphics2D g, JComponent c, int width, int height, Object[] extendedCacheKeys) {
      switch (state) {
         case BACKGROUND_DISABLED:
            paintBackgroundDisabled(g);
            break;
         case BACKGROUND_ENABLED:
         // Selected shares the enabled background fill.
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

   /**
    * The border is four one-unit strips in one color: top, left, right, then a bottom strip that
    * ends where the right strip begins.
    */
   private void paintBorderDisabled(Graphics2D g) {
      rect = decodeRect7();
      g.setPaint(borderDisabledColor);
      g.fill(rect);

      rect = decodeRect9();
      g.setPaint(borderDisabledColor);
      g.fill(rect);

      rect = decodeRect10();
      g.setPaint(borderDisabledColor);
      g.fill(rect);

      rect = decodeRect11();
      g.setPaint(borderDisabledColor);
      g.fill(rect);
   }

   private void paintBorderFocused(Graphics2D g) {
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

   /**
    * Spans encoded 0.4 to 2.6 on both axes. With 5-pixel insets and a 100-pixel width,
    * decodeX(0.4) is 0.4×5 = 2 and decodeX(2.6) is 95 + 0.6×5 = 98, leaving a 2-pixel margin on
    * each side.
    */
   private Rectangle2D decodeRect1() {
      rect.setRect(decodeX(0.4f), //x
              decodeY(0.4f), //y
              decodeX(2.6f) - decodeX(0.4f), //width
              decodeY(2.6f) - decodeY(0.4f)); //height
      return rect;
   }

   /**
    * Top strip from 0.4 to 0.6 vertically, which with 5-pixel insets is 2 to 3 pixels: one pixel
    * thick and as wide as the background.
    */
   private Rectangle2D decodeRect7() {
      rect.setRect(decodeX(0.4f), //x
              decodeY(0.4f), //y
              decodeX(2.6f) - decodeX(0.4f), //width
              decodeY(0.6f) - decodeY(0.4f)); //height
      return rect;
   }

   private Rectangle2D decodeRect9() {
      rect.setRect(decodeX(0.4f), //x
              decodeY(0.4f), //y
              decodeX(0.6f) - decodeX(0.4f), //width
              decodeY(2.6f) - decodeY(0.4f)); //height
      return rect;
   }

   private Rectangle2D decodeRect10() {
      rect.setRect(decodeX(2.4f), //x
              decodeY(0.4f), //y
              decodeX(2.6f) - decodeX(2.4f), //width
              decodeY(2.6f) - decodeY(0.4f)); //height
      return rect;
   }

   /**
    * Stops at 2.4 horizontally, the left edge of the right strip from decodeRect10.
    */
   private Rectangle2D decodeRect11() {
      rect.setRect(decodeX(0.4f), //x
              decodeY(2.4f), //y
              decodeX(2.4f) - decodeX(0.4f), //width
              decodeY(2.6f) - decodeY(2.4f)); //height
      return rect;
   }
}
