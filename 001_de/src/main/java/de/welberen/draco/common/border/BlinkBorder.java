/*
 * Paints a delegate border and, while active, adds filled squares in its four corners that blink
 * on and off. Each active component is registered with one shared RepaintManager. The manager's
 * single Repainter thread flips a static visibility flag every 500 ms and repaints every
 * registered component, so all active borders blink in step. The thread starts when the first
 * component is registered and is interrupted once the list becomes empty. paintBorder only reads
 * the flag; it never changes it.
 */
package de.welberen.draco.common.border;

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

/**
 * A {@link Border} implementation which draw a {@code delegate} {@code Border} and
 * if {@code active} is {@code true}, it draws a blinking marker in each corner.
 * 
 */
public class BlinkBorder extends AbstractBorder {
    
    /**
     * The corner squares reach this many pixels past the delegate's insets. With insets of 1, each
     * square is 3 by 3 pixels.
     */
    private static final int INSET = 2;
    /**
     * Sleep time in milliseconds between flag flips, so one full on-and-off cycle takes about 1000
     * ms.
     */
    private static final int REPAINT_DELAY = 500;
    
    private final AtomicBoolean active = new AtomicBoolean(false);
    private final Component component;
    
    private Border delegate = null;
    private Color color = Color.BLUE;
    
    public BlinkBorder(Component component) {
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
    
    /**
     * The immediate repaint shows the change at once. Registering hands further repaints to the
     * blink thread, and unregistering stops them for this component.
     */
    public void setActive(boolean active) {
        this.active.set(active);
        component.repaint();
        if (active) {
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

    /**
     * The insets come from the delegate. Without a delegate, the AbstractBorder defaults apply.
     */
    @Override
    public Insets getBorderInsets(Component c) {
        if (null == delegate) {
            return super.getBorderInsets(c);
        }
        return delegate.getBorderInsets(c);
    }

    /**
     * The delegate's values are copied into the caller's Insets object, which is then returned
     * instead of the delegate's own object.
     */
    @Override
    public Insets getBorderInsets(Component c, Insets insets) {
        if (null == delegate) {
            return super.getBorderInsets(c, insets);
        }
        Insets d = delegate.getBorderInsets(c);
        insets.set(d.top, d.left, d.bottom, d.right);
        return insets;
    }

    /**
     * Without a delegate nothing is painted, even while active. The corner marks appear only on
     * the half-cycles where the shared flag is true. For example, width 100 and right inset 1 put
     * the right squares at x 97, 3 pixels wide.
     */
    @Override
    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
        if (null == delegate) {
            return;
        }

        delegate.paintBorder(c, g, x, y, width, height);
        if (active.get() && RepaintManager.isBorderVisible()) {
            g.setColor(color);
            Insets insets = getBorderInsets(c);
            // left top corner
            g.fillRect(x, y, insets.left + INSET, insets.top + INSET);
            // right top corner
            g.fillRect(width - insets.right - INSET, y, insets.right + INSET, insets.top + INSET);
            // left bottom corner
            g.fillRect(x, height - insets.bottom - INSET, insets.left + INSET, insets.bottom + INSET);
            // right bottom corner
            g.fillRect(width - insets.right - INSET, height - insets.bottom - INSET, insets.right + INSET, insets.bottom + INSET);
        }
    }
    
    /**
     * A process-wide singleton that owns the list of blinking components and the thread that
     * repaints them.
     */
    public static final class RepaintManager {
        
        private static final class InstanceHolder {
            /**
             * The JVM initializes this holder class once, on the first getInstance call, so the
             * manager is created lazily.
             */
            static final RepaintManager INSTANCE = new RepaintManager();
        }
        
        /**
         * Guards the component list, which is changed by add and remove and iterated by the
         * Repainter.
         */
        private Lock lock = new ReentrantLock();
        private final List<Component> components = new ArrayList<>();
        
        private Repainter thread;
        /**
         * This flag is static and shared by all BlinkBorders, which is why every active border
         * shows or hides its marks at the same moment.
         */
        private static boolean borderVisible;
        
        private RepaintManager() {
            
        }
        
        /**
         * Duplicates are ignored. A new thread starts only when the list holds exactly one
         * component and no thread is running.
         */
        private void addComponent(Component component) {
            lock.lock();
            try {
                if (!components.contains(component)) {
                    components.add(component);
                }
            } finally {
                lock.unlock();
            }
            if (components.size() == 1 && thread == null) {
                thread = new Repainter();
                thread.start();
            }
        }
        
        /**
         * When the last component leaves, the thread is interrupted and the field is cleared, so a
         * later add starts a fresh thread.
         */
        private void removeComponent(Component component) {
            lock.lock();
            try {
                components.remove(component);
            } finally {
                lock.unlock();
            }
            if (components.isEmpty() && thread != null) {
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
            return borderVisible;
        }
        
        private final class Repainter extends Thread {

            @Override
            public void run() {
                // This thread flips the flag and repaints the active components; paintBorder reads
                // it whenever the component is painted.
                while (!isInterrupted()) {
                    lock.lock();
                    try {
                        borderVisible = !borderVisible;
                        for (Component component : components) {
                            component.repaint();
                        }
                    } finally {
                        lock.unlock();
                    }
                    try {
                        Thread.sleep(REPAINT_DELAY);
                    } catch (InterruptedException ex) {
                        // Catching the exception clears the interrupt status, so it is set again
                        // here; the loop condition then sees it and the thread ends.
                        interrupt();
                    }
                }
            }
        }
    }
}
