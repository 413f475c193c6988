/*
 * Wraps another border and, while active, paints four solid squares over its corners that blink on
 * and off in step with every other active BlinkBorder. setActive registers or unregisters the
 * owning component with the shared RepaintManager. Its single background thread flips one static
 * visibility flag every 500 ms and repaints all registered components. paintBorder draws the
 * corners only when the border is active and that flag is set. Insets and the underlying drawing
 * come from the delegate; with no delegate the border has AbstractBorder's zero insets and paints
 * nothing.
 */
package de.welberen.draco.common.ui.border;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.border.AbstractBorder;
import javax.swing.border.Border;

public class BlinkBorder extends AbstractBorder {

   /**
    * Extra pixels by which each corner square reaches past the delegate's insets.
    */
   private static final int INSET = 2;
   /**
    * Sleep between flips of the shared visibility flag, so one full on-off blink takes twice this
    * many milliseconds.
    */
   private static final int REPAINT_DELAY = 500;

   private final AtomicBoolean active = new AtomicBoolean(false);
   /**
    * Repainted on every state change and used as the entry registered with RepaintManager.
    */
   private final Component component;
   private Border delegate = null;
   private Color color = Color.BLUE;

   public BlinkBorder(final Component component) {
      this.component = component;
   }

   public Border getDelegate() {
      return delegate;
   }

   public void setDelegate(final Border delegate) {
      this.delegate = delegate;
      component.repaint();
   }

   public boolean isActive() {
      return active.get();
   }

   public void setActive(final boolean active) {
      this.active.set(active);
      component.repaint();
      // Registering starts the shared blink thread if none is running; removing the last
      // registered component stops it.
      if (active) {
         RepaintManager.add(component);
      } else {
         RepaintManager.remove(component);
      }
   }

   public Color getColor() {
      return color;
   }

   public void setColor(final Color color) {
      this.color = color;
   }

   @Override
   public Insets getBorderInsets(Component c) {
      if (null == delegate) {
         return super.getBorderInsets(c);
      }

      return delegate.getBorderInsets(c);
   }

   @Override
   public Insets getBorderInsets(Component c, Insets insets) {
      if (null == delegate) {
         return super.getBorderInsets(c, insets);
      }
      Insets d = delegate.getBorderInsets(c);
      insets.set(d.top, d.left, d.bottom, d.right);
      return insets;
   }

   @Override
   public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
      if (null == delegate) {
         return;
      }

      delegate.paintBorder(c, g, x, y, width, height);

      // Squares span the inset plus INSET in each direction, e.g. insets of 1 on all sides give
      // four 3x3 squares; the right and bottom squares are placed from width and height alone,
      // without adding x and y.
      if (active.get() && RepaintManager.isBorderVisible()) {
         g.setColor(color);

         final Insets insets = getBorderInsets(c);

         g.fillRect(x, y, insets.left + INSET, insets.top + INSET);
         g.fillRect(width - insets.right - INSET, y, insets.right + INSET, insets.top + INSET);
         g.fillRect(x, height - insets.bottom - INSET, insets.left + INSET, insets.bottom + INSET);
         g.fillRect(width - insets.right - INSET, height - insets.bottom - INSET, insets.right + INSET, insets.bottom + INSET);
      }
   }

   /**
    * Lazily created singleton (holder idiom) that keeps the components to blink and the one thread
    * driving them; the list is guarded by lock, and borderVisible is static, so all active blink
    * borders share one phase.
    */
   public static final class RepaintManager {
      private final Lock lock = new ReentrantLock();

      private static final class InstanceHolder {
         static final RepaintManager INSTANCE = new RepaintManager();
      }

      private final List<Component> components = new ArrayList<>();
      private Repainter thread;
      private static boolean borderVisible = false;
      private RepaintManager() {
      }

      private void addComponent(final Component component) {
         lock.lock();
         try {
            // Duplicates are ignored, so a component registered twice is still repainted once per
            // tick.
            if (!components.contains(component)) {
               components.add(component);
            }
         } finally {
            lock.unlock();
         }

         // The thread is created after the lock is released; the first registration starts it.
         if (thread == null) {
            thread = new Repainter();
            thread.start();
         }
      }

      private void removeComponent(final Component component) {
         lock.lock();
         try {
            components.remove(component);
         } finally {
            lock.unlock();
         }

         // Interrupting ends the Repainter loop, and clearing the reference lets a later add start
         // a fresh thread.
         if (components.isEmpty() && thread != null) {
            thread.interrupt();
            thread = null;
         }
      }

      public static RepaintManager getInstance() {
         return InstanceHolder.INSTANCE;
      }

      public static void add(final Component component) {
         getInstance().addComponent(component);
      }

      public static void remove(final Component component) {
         getInstance().removeComponent(component);
      }

      public static boolean isBorderVisible() {
         return borderVisible;
      }

      private final class Repainter extends Thread {
         @Override
         public void run() {
            while (!isInterrupted()) {
               // toggle the blink state
               lock.lock();
               // Repaints are requested while holding the lock so add and remove cannot change the
               // list during iteration.
               try {
                  borderVisible = !borderVisible;
                  for (final Component component : components) {
                     component.repaint();
                  }
               } finally {
                  lock.unlock();
               }

               try {
                  Thread.sleep(REPAINT_DELAY);
               } catch (final InterruptedException ex) {
                  // A thrown sleep clears the interrupt status, so it is set again here to make
                  // the loop condition end the thread.
                  interrupt();
               }
            }
         }
      }
   }
}
