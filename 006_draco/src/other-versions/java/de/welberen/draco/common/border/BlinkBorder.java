/*
 * Wraps another border and, while active, paints filled corner squares over it that come and go on
 * a timer. setActive registers the component with the shared RepaintManager, whose single
 * background thread repaints every registered component each 500 ms and flips a static visibility
 * flag. paintBorder draws the corners only when the border is active and that flag is set, so the
 * corners blink. The thread starts when the first component is registered and is interrupted when
 * the last one is removed.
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
 * Border, deren Appearance per Timer geändert werden kann.
 *
 * Diese Klasse "überlagert" eine andere Border mit farbigen Ecken, die nur wechselnd
 * angezeigt werden.
 *
 * Die Border registriert die Komponente bei einem Repaint Manager, der
 * die zu repaintenden Komponenten verwaltet.
 * Sobald die Border aktiv ist, wird die Komponente sofort registriert.
 */
public class BlinkBorder extends AbstractBorder {

    /**
     * Delegate Border. Bindet eine Fremdborder ein.
     */
    private Border delegate = null;
    /**
     * Kontrolliert das Blinken.
     */
    private final AtomicBoolean active = new AtomicBoolean(false);
    /**
     * Die Komponente, welche die Border verwendet,
     * muss ggf. repainted werden.
     */
    private final Component component;

    /**
     * The corner color; a change shows on the next repaint, which the blink thread provides while
     * the border is active.
     */
    private Color color = Color.BLUE;

    public BlinkBorder(Component component) {
        this.component = component;
    }

    public Border getDelegate() {
        return delegate;
    }

    public void setDelegate(Border delegate) {
        this.delegate = delegate;
        // Insets and drawing both come from the delegate, so the component is repainted to show
        // the new one.
        component.repaint();
    }

    public boolean isActive() {
        return active.get();
    }

    public void setActive(boolean active) {
        this.active.set(active);
        component.repaint();

        if (active) {
            // Registration starts the blink thread if this is the first component; deactivation
            // stops it once no component remains.
            RepaintManager.add(component);
        } else {
            RepaintManager.remove(component);
        }
    }

    /**
     * @return the color
     */
    public Color getColor() {
        return color;
    }

    /**
     * @param color the color to set
     */
    public void setColor(Color color) {
        this.color = color;
    }

    @Override
    public Insets getBorderInsets(Component c) {
        // Without a delegate, AbstractBorder reports zero insets.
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
        // Fills the caller's Insets object in place rather than returning the delegate's own
        // instance.
        insets.set(d.top, d.left, d.bottom, d.right);
        return insets;
    }

    @Override
    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
        if (null == delegate) {
            // With no delegate nothing is painted, not even the corners of an active border.
            return;
        }

        delegate.paintBorder(c, g, x, y, width, height);

        // The shared flag toggles each cycle, so the corners appear on every second repaint.
        if (active.get() && RepaintManager.isBorderVisible()) {
            // paint a border around the component that is linked to this border
            g.setColor(color);
            Insets insets = getBorderInsets(c);

            // first row
            g.fillRect(x, y, insets.left + INSET, insets.top + INSET);
            // The right-hand squares start INSET pixels left of the right inset; for width 100,
            // right inset 1 and x 0 the square spans x 97 to 99.
            g.fillRect(width - insets.right - INSET, y, insets.right + INSET, insets.top + INSET);
            // second row
            g.fillRect(x, height - insets.bottom - INSET, insets.left + INSET, insets.bottom + INSET);
            g.fillRect(width - insets.right - INSET, height - insets.bottom - INSET, insets.right + INSET, insets.bottom + INSET);
        }
    }

    public static final class RepaintManager {

        /**
         * Guards the component list and the toggle of borderVisible inside the repaint thread.
         */
        private Lock lock = new ReentrantLock();

        /**
         * Holder class so the single RepaintManager is created on the first getInstance call.
         */
        private static final class InstanceHolder {

            static final RepaintManager INSTANCE = new RepaintManager();
        }
        private final List<Component> components = new ArrayList<Component>();
        private Repainter thread;
        /**
         * Static and read by paintBorder without the lock; only the Repainter thread changes it.
         */
        private static boolean borderVisible;

        private RepaintManager() {
        }

        private class Repainter extends Thread {

            /**
             * Intervall in the border is repaint.
             */
            private static final int REPAINT_DELAY = 500;

            @Override
            public void run() {
                // Repaints each registered component and flips the flag while holding the lock,
                // then sleeps outside it so add and remove are not blocked during the delay.
                while (!this.isInterrupted()) {
                    lock.lock();
                    try {
                        for (Component component : components) {
                            component.repaint();
                        }
                        borderVisible = !borderVisible;
                    } finally {
                        lock.unlock();
                    }
                    try {
                        Thread.sleep(REPAINT_DELAY);
                    } catch (InterruptedException ex) {
                        // Catching InterruptedException clears the interrupt status, so it is set
                        // again here to make the loop condition end the thread.
                        this.interrupt();
                    }
                }
            }
        }

        private void addComponent(Component component) {
            lock.lock();
            try {
                // A component is registered at most once, however often it is activated.
                if (!components.contains(component)) {
                    components.add(component);
                }
            } finally {
                lock.unlock();
            }

            // Starts a thread only when the list has just reached one entry and none is running.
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
                thread.interrupt();
                // Dropping the reference lets the next addComponent start a fresh thread, since an
                // interrupted one ends its loop.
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
    }
    /**
     * Corner squares reach INSET pixels past the delegate's insets in each direction.
     */
    private static final int INSET = 2;

}
