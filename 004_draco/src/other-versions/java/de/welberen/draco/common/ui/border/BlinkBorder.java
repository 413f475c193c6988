/*
 * Wraps another border and, while it is active, paints coloured squares at its four corners that
 * blink on and off. Activation registers the component with a shared RepaintManager singleton,
 * whose background thread flips a global visibility flag and repaints all registered components
 * every 500 ms. paintBorder draws the corners only when this border is active and that flag is
 * set. The thread starts with the first registration and is interrupted when the last component is
 * removed. With no delegate, nothing is painted.
 */
package de.welberen.draco.common.ui.border;

import de.welberen.draco.common.server.util.ServerUtilities;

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
     * Corner squares extend this many pixels beyond the delegate's insets.
     */
    private static final int INSET = 2;
    /**
     * Half a blink cycle in milliseconds: the corners show for 500 ms, then hide for 500 ms.
     */
    private static final int REPAINT_DELAY = 500;
    //
    private final AtomicBoolean active = new AtomicBoolean(false);
    private final Component component;
    private Border delegate = null;
    private Color color = Color.BLUE;

    public BlinkBorder(Component component) {
        super();
        this.component = component;
    }

    public Border getDelegate() {
        return delegate;
    }

    public void setDelegate(Border delegate) {
        this.delegate = delegate;
        component.repaint();
    }

    public boolean isActive() {
        return active.get();
    }

    public void setActive(boolean active) {
        this.active.set(active);
        component.repaint();
        if (active) {
            // Without registration the blink thread never repaints this component, so its corners
            // would not blink.
            RepaintManager.add(component);
        } else {
            RepaintManager.remove(component);
        }
    }

    public Color getColor() {
        return color;
    }

    public void setColor(Color color) {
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
        // Copies the delegate's insets into the caller's object, so the two-argument form fills
        // the Insets it was given.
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
        if (active.get() && RepaintManager.isBorderVisible()) {
            g.setColor(color);
            Insets insets = getBorderInsets(c);
            // Corner squares. With 1-pixel insets, for example, each square is 3x3 and sits at a
            // corner of the width x height area.
            g.fillRect(x, y, insets.left + INSET, insets.top + INSET); // upper
            // left
            g.fillRect(width - insets.right - INSET, y, insets.right + INSET, insets.top + INSET); // upper
            // right
            g.fillRect(x, height - insets.bottom - INSET, insets.left + INSET, insets.bottom + INSET); // lower
            // left
            g.fillRect(width - insets.right - INSET, height - insets.bottom - INSET, insets.right + INSET, insets.bottom + INSET);
        }
    }

    public static final class RepaintManager {

        /**
         * Borrow design of GoF's Singleton-Pattern "Initialization on Demand
         * Holder" to combine singleton, static methods and final.
         */
        private static final class InstanceHolder {

            /**
             * Created on the first call to getInstance, through class initialisation.
             */
            static final RepaintManager INSTANCE = new RepaintManager();
        }
        private Lock lock = new ReentrantLock();
        /**
         * Components that are currently blinking; guarded by lock and kept free of duplicates.
         */
        private final List<Component> components = new ArrayList<Component>();
        private Repainter thread;
        private static      boolean isBorderVisible;

        private RepaintManager() {
        }

        private void addComponent(Component component) {
            lock.lock();
            try {
                if (!components.contains(component)) {
                    components.add(component);
                }
            } finally {
                lock.unlock();
            }

            // Starts the repaint thread when the first component is registered.
            if (components.size() == 1 && thread == null) {
                thread = new Repainter();
                thread.start();
            }
        }

        private void removeComponent(Component component) {
            lock.lock();
            try {
                components.remove(component);
            } finally {
                lock.unlock();
            }

            if (components.isEmpty() && thread != null) {
                // Asks the repaint thread to stop; a later first add starts a new one.
                thread.interrupt();
                thread = null;
            }
        }

        public static RepaintManager getInstance() {
            return InstanceHolder.INSTANCE;
        }

        public static void add(Component component) {
            getInstance().addComponent(component);
        }

        public static void remove(Component component) {
            getInstance().removeComponent(component);
        }

        public static boolean isBorderVisible() {
            return isBorderVisible;
        }

        private final class Repainter extends Thread {

            @Override
            public void run() {
                // Flips the flag and repaints the registered components, then waits REPAINT_DELAY
                // ms, until interrupted.
                while (!isInterrupted()) {
                    lock.lock();
                    try {
                        // Toggled under the lock, so the flag and the repaints change together for
                        // all registered components.
                        isBorderVisible = !isBorderVisible;
                        for (final Component component : components) {
                            component.repaint();
                        }
                    } finally {
                        lock.unlock();
                    }
                    // Waits before the next flip, which sets the blink period.
                    ServerUtilities.sleep(REPAINT_DELAY);
                }
            } // run
        } // Repainter
    } // RepaintManager
} // BlinkBorder
