/*
 * Paints a toggle button's background in fourteen states, with each painter bound to one state
 * code at construction. Nimbus asks getExtendedCacheKeys for the state's inner fill color and
 * includes it in its image cache lookup. It then hands the same array to doPaint, which stores it
 * in componentColors and dispatches to a paint routine. Every routine fills an outer
 * square-cornered rectangle in a border or focus color, then fills a slightly smaller one over it,
 * so only a one-pixel ring of the first stays visible. One shared RoundRectangle2D is reused for
 * both fills.
 */
package de.welberen.draco.common.ui.theme.metro;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.geom.RoundRectangle2D;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.plaf.nimbus.AbstractRegionPainter;

public final class ToggleButtonPainter extends AbstractRegionPainter {

   private static final Logger LOG = Logger.getLogger(ToggleButtonPainter.class.getName());

   public static final int BACKGROUND_DISABLED = 1;
   public static final int BACKGROUND_ENABLED = 2;
   public static final int BACKGROUND_FOCUSED = 3;
   public static final int BACKGROUND_MOUSEOVER = 4;
   public static final int BACKGROUND_MOUSEOVER_FOCUSED = 5;
   public static final int BACKGROUND_PRESSED = 6;
   public static final int BACKGROUND_PRESSED_FOCUSED = 7;
   public static final int BACKGROUND_SELECTED = 8;
   public static final int BACKGROUND_SELECTED_FOCUSED = 9;
   public static final int BACKGROUND_PRESSED_SELECTED = 10;
   public static final int BACKGROUND_PRESSED_SELECTED_FOCUSED = 11;
   public static final int BACKGROUND_MOUSEOVER_SELECTED = 12;
   public static final int BACKGROUND_MOUSEOVER_SELECTED_FOCUSED = 13;
   public static final int BACKGROUND_DISABLED_SELECTED = 14;

   /**
    * Fixed per painter; both doPaint and getExtendedCacheKeys switch on it.
    */
   private final int state;

   private final PaintContext ctx;

   /**
    * Both decode helpers overwrite and return this object, so each fill must come before the next
    * decode call.
    */
   private RoundRectangle2D roundRect = new RoundRectangle2D.Float(0, 0, 0, 0, 0, 0);

   /**
    * All colors are read from UIManager once, when the painter is built; the metro keys must
    * already be present, and later changes to them are not seen.
    */
   private final Color borderDisabledColor = UIManager.getColor("metroButtonBorderDisabled");
   private final Color borderEnabledColor = UIManager.getColor("metroButtonBorderEnabled");
   private final Color focusColor = UIManager.getColor("metroFocus");
   private final Color backgroundDisabledColor = UIManager.getColor("metroButtonBackgroundDisabled");
   private final Color backgroundEnabledColor = UIManager.getColor("metroButtonBackgroundEnabled");
   private final Color backgroundPressedColor = UIManager.getColor("metroButtonBackgroundPressed");
   private final Color backgroundMouseoverColor = UIManager.getColor("metroBackgroundEnabled");
   private final Color backgroundSelectedEnabledColor = UIManager.getColor("metroToggleButtonSelectedEnabled");
   private final Color backgroundSelectedPressedColor = UIManager.getColor("metroToggleButtonSelectedPressed");
   private final Color backgroundSelectedMouseoverColor = UIManager.getColor("metroButtonMouseover");
   private final Color backgroundSelectedDisabledColor = UIManager.getColor("metroToggleButtonSelectedDisabled");

   /**
    * Set from extendedCacheKeys at the start of every doPaint. Element 0 is the inner fill color
    * for every state except the two disabled ones.
    */
   private Object[] componentColors;

   public ToggleButtonPainter(int state) {
      super();
      this.state = state;
      // Seven-pixel stretching insets on a 104×33 canvas, not inverted; the other context settings
      // keep their defaults.
      ctx = new PaintContext(new Insets(7, 7, 7, 7), new Dimension(104, 33), false);
   }

   @Override
   protected void doPaint(Graphics2D g, JComponent c, int width, int height, Object[] extendedCacheKeys) {
      componentColors = extendedCacheKeys;

      // A code outside 1–14 logs a warning and paints nothing.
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
         case BACKGROUND_MOUSEOVER:
            paintBackgroundMouseOver(g);
            break;
         case BACKGROUND_MOUSEOVER_FOCUSED:
            paintBackgroundMouseOverAndFocused(g);
            break;
         case BACKGROUND_PRESSED:
            paintBackgroundPressed(g);
            break;
         case BACKGROUND_PRESSED_FOCUSED:
            paintBackgroundPressedAndFocused(g);
            break;
         case BACKGROUND_SELECTED:
            paintBackgroundSelected(g);
            break;
         case BACKGROUND_SELECTED_FOCUSED:
            paintBackgroundSelectedAndFocused(g);
            break;
         case BACKGROUND_PRESSED_SELECTED:
            paintBackgroundPressedAndSelected(g);
            break;
         case BACKGROUND_PRESSED_SELECTED_FOCUSED:
            paintBackgroundPressedAndSelectedAndFocused(g);
            break;
         case BACKGROUND_MOUSEOVER_SELECTED:
            paintBackgroundMouseOverAndSelected(g);
            break;
         case BACKGROUND_MOUSEOVER_SELECTED_FOCUSED:
            paintBackgroundMouseOverAndSelectedAndFocused(g);
            break;
         case BACKGROUND_DISABLED_SELECTED:
            paintBackgroundDisabledAndSelected(g);
            break;
         default:
            LOG.log(Level.WARNING, "Unknown state " + state);
      }
   }

   @Override
   protected Object[] getExtendedCacheKeys(JComponent c) {
      // Stays null for the two disabled states, whose paint routines use fixed colors and never
      // read componentColors.
      Object[] extendedCacheKeys = null;

      switch (state) {
         // getComponentColor returns the given default when the component's background is null or
         // a UIResource. Otherwise it derives a color from that background using the saturation,
         // brightness and alpha offsets.
         case BACKGROUND_ENABLED:
            extendedCacheKeys = new Object[]{
               getComponentColor(c, "background", backgroundEnabledColor, -0.10655806f, 0.24313724f, 0)
            };
            break;
         // Focused, and the unselected mouse-over and pressed states, key on a fixed theme color,
         // so a custom component background does not change them.
         case BACKGROUND_FOCUSED:
            extendedCacheKeys = new Object[]{
               backgroundEnabledColor
            };
            break;
         case BACKGROUND_MOUSEOVER:
            extendedCacheKeys = new Object[]{
               backgroundMouseoverColor
            };
            break;
         case BACKGROUND_MOUSEOVER_FOCUSED:
            extendedCacheKeys = new Object[]{
               backgroundMouseoverColor
            };
            break;
         case BACKGROUND_PRESSED:
            extendedCacheKeys = new Object[]{
               backgroundPressedColor
            };
            break;
         case BACKGROUND_PRESSED_FOCUSED:
            extendedCacheKeys = new Object[]{
               backgroundPressedColor
            };
            break;
         // Selected states derive their color from the component background, with offsets that
         // depend on pressed or mouse-over. Each focused twin uses the same color, since focus
         // only changes the outer ring.
         case BACKGROUND_SELECTED:
            extendedCacheKeys = new Object[]{
               getComponentColor(c, "background", backgroundSelectedEnabledColor, -0.06401469f, -0.07058823f, 0)
            };
            break;
         case BACKGROUND_SELECTED_FOCUSED:
            extendedCacheKeys = new Object[]{
               getComponentColor(c, "background", backgroundSelectedEnabledColor, -0.06401469f, -0.07058823f, 0)
            };
            break;
         case BACKGROUND_PRESSED_SELECTED:
            extendedCacheKeys = new Object[]{
               getComponentColor(c, "background", backgroundSelectedPressedColor, -0.03909774f, -0.2509804f, 0)
            };
            break;
         case BACKGROUND_PRESSED_SELECTED_FOCUSED:
            extendedCacheKeys = new Object[]{
               getComponentColor(c, "background", backgroundSelectedPressedColor, -0.03909774f, -0.2509804f, 0)
            };
            break;
         case BACKGROUND_MOUSEOVER_SELECTED:
            extendedCacheKeys = new Object[]{
               getComponentColor(c, "background", backgroundSelectedMouseoverColor, -0.0595709f, -0.12941176f, 0)
            };
            break;
         case BACKGROUND_MOUSEOVER_SELECTED_FOCUSED:
            extendedCacheKeys = new Object[]{
               getComponentColor(c, "background", backgroundSelectedMouseoverColor, -0.0595709f, -0.12941176f, 0)
            };
            break;
         default:
            LOG.log(Level.WARNING, "Unknown state " + state);
      }
      // Nimbus passes this array back as doPaint's extendedCacheKeys, so a different color here
      // also selects a different cached image.
      return extendedCacheKeys;
   }

   @Override
   protected PaintContext getPaintContext() {
      return ctx;
   }

   /**
    * Both fills use the disabled theme colors directly; nothing comes from componentColors.
    */
   private void paintBackgroundDisabled(Graphics2D g) {
      roundRect = decodeRoundRect2();
      g.setPaint(borderDisabledColor);
      g.fill(roundRect);

      roundRect = decodeRoundRect3();
      g.setPaint(backgroundDisabledColor);
      g.fill(roundRect);
   }

   /**
    * Outer fill in the enabled border color, then the inner fill with the color chosen in
    * getExtendedCacheKeys. The cast relies on that array holding a Color at index 0.
    */
   private void paintBackgroundEnabled(Graphics2D g) {
      roundRect = decodeRoundRect2();
      g.setPaint(borderEnabledColor);
      g.fill(roundRect);

      roundRect = decodeRoundRect3();
      g.setPaint((Color) componentColors[0]);
      g.fill(roundRect);
   }

   /**
    * Same as the enabled routine except that the ring uses the focus color; every focused routine
    * follows this pattern.
    */
   private void paintBackgroundFocused(Graphics2D g) {
      roundRect = decodeRoundRect2();
      g.setPaint(focusColor);
      g.fill(roundRect);

      roundRect = decodeRoundRect3();
      g.setPaint((Color) componentColors[0]);
      g.fill(roundRect);
   }

   /**
    * Draws the same shapes and ring color as enabled; only the inner color taken from
    * componentColors differs.
    */
   private void paintBackgroundMouseOver(Graphics2D g) {
      roundRect = decodeRoundRect2();
      g.setPaint(borderEnabledColor);
      g.fill(roundRect);

      roundRect = decodeRoundRect3();
      g.setPaint((Color) componentColors[0]);
      g.fill(roundRect);
   }

   private void paintBackgroundMouseOverAndFocused(Graphics2D g) {
      roundRect = decodeRoundRect2();
      g.setPaint(focusColor);
      g.fill(roundRect);

      roundRect = decodeRoundRect3();
      g.setPaint((Color) componentColors[0]);
      g.fill(roundRect);
   }

   private void paintBackgroundPressed(Graphics2D g) {
      roundRect = decodeRoundRect2();
      g.setPaint(borderEnabledColor);
      g.fill(roundRect);

      roundRect = decodeRoundRect3();
      g.setPaint((Color) componentColors[0]);
      g.fill(roundRect);
   }

   private void paintBackgroundPressedAndFocused(Graphics2D g) {
      roundRect = decodeRoundRect2();
      g.setPaint(focusColor);
      g.fill(roundRect);

      roundRect = decodeRoundRect3();
      g.setPaint((Color) componentColors[0]);
      g.fill(roundRect);
   }

   /**
    * Selected routines differ from their unselected twins only through the inner color passed in
    * componentColors.
    */
   private void paintBackgroundSelected(Graphics2D g) {
      roundRect = decodeRoundRect2();
      g.setPaint(borderEnabledColor);
      g.fill(roundRect);

      roundRect = decodeRoundRect3();
      g.setPaint((Color) componentColors[0]);
      g.fill(roundRect);
   }

   private void paintBackgroundSelectedAndFocused(Graphics2D g) {
      roundRect = decodeRoundRect2();
      g.setPaint(focusColor);
      g.fill(roundRect);

      roundRect = decodeRoundRect3();
      g.setPaint((Color) componentColors[0]);
      g.fill(roundRect);
   }

   private void paintBackgroundPressedAndSelected(Graphics2D g) {
      roundRect = decodeRoundRect2();
      g.setPaint(borderEnabledColor);
      g.fill(roundRect);

      roundRect = decodeRoundRect3();
      g.setPaint((Color) componentColors[0]);
      g.fill(roundRect);
   }

   private void paintBackgroundPressedAndSelectedAndFocused(Graphics2D g) {
      roundRect = decodeRoundRect2();
      g.setPaint(focusColor);
      g.fill(roundRect);

      roundRect = decodeRoundRect3();
      g.setPaint((Color) componentColors[0]);
      g.fill(roundRect);

   }

   private void paintBackgroundMouseOverAndSelected(Graphics2D g) {

      roundRect = decodeRoundRect2();
      g.setPaint(borderEnabledColor);
      g.fill(roundRect);

      roundRect = decodeRoundRect3();
      g.setPaint((Color) componentColors[0]);
      g.fill(roundRect);
   }

   private void paintBackgroundMouseOverAndSelectedAndFocused(Graphics2D g) {
      roundRect = decodeRoundRect2();
      g.setPaint(focusColor);
      g.fill(roundRect);

      roundRect = decodeRoundRect3();
      g.setPaint((Color) componentColors[0]);
      g.fill(roundRect);
   }

   /**
    * Keeps the disabled ring but uses the separate selected-disabled inner color.
    */
   private void paintBackgroundDisabledAndSelected(Graphics2D g) {
      roundRect = decodeRoundRect2();
      g.setPaint(borderDisabledColor);
      g.fill(roundRect);

      roundRect = decodeRoundRect3();
      g.setPaint(backgroundSelectedDisabledColor);
      g.fill(roundRect);
   }

   /**
    * Outer rectangle from 0.2857143 to 2.7142859. With 7-pixel insets, decodeX(0.2857143) is
    * 0.2857143×7 = 2. For a 104-pixel width, decodeX(2.7142859) is 97 + 0.7142859×7 = 102, a
    * 2-pixel margin. Zero arc sizes give square corners.
    */
   private RoundRectangle2D decodeRoundRect2() {
      roundRect.setRoundRect(decodeX(0.2857143f), //x
              decodeY(0.2857143f), //y
              decodeX(2.7142859f) - decodeX(0.2857143f), //width
              decodeY(2.7142859f) - decodeY(0.2857143f), //height
              0, 0); //rounding

      return roundRect;
   }

   /**
    * Inner rectangle from 0.42857143 to 2.5714285, which with 7-pixel insets is 3 and width − 3.
    * That is one pixel inside the outer rectangle on every side, leaving the one-pixel ring.
    */
   private RoundRectangle2D decodeRoundRect3() {
      roundRect.setRoundRect(decodeX(0.42857143f), //x
              decodeY(0.42857143f), //y
              decodeX(2.5714285f) - decodeX(0.42857143f), //width
              decodeY(2.5714285f) - decodeY(0.42857143f), //height
              0, 0); //rounding

      return roundRect;
   }
}
