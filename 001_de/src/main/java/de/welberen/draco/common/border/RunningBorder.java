/*
 * Paints a delegate border and, while active, draws one-pixel stripes along every edge that shift
 * by one pixel on each paint, so they appear to run around the component. A shared daemon Timer
 * drives the animation. Each active paint cancels the pending RepaintTask and schedules a new one
 * 300 ms later. That task repaints only if the border is still active, which causes the next
 * paint, so the paint, schedule and repaint cycle continues until the border is deactivated.
 */
package de.welberen.draco.common.border;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.border.AbstractBorder;
import javax.swing.border.Border;

/**
 * A {@link Border} implementation which draw a {@code delegate} {@code Border} and
 * if {@code active} is {@code true}, it draws moving stripes along each edge.
 * 
 */
public final class RunningBorder extends AbstractBorder {
    
    /**
     * One daemon timer thread serves all RunningBorders, so pending animation tasks do not keep
     * the JVM alive.
     */
    private static final Timer TIMER = new Timer("RunningBorderTimer", true);
    
    private static final int REPAINT_DELAY = 300;
    
    private final AtomicBoolean active = new AtomicBoolean(false);
    private final AtomicReference<TimerTask> timerTask = new AtomicReference<>();
    private final Component component;
    /**
     * Both the pixel gap between stripes and the number of animation phases.
     */
    private final int countSteps;
    
    private Color color = Color.ORANGE;
    private Border delegate = null;
    /**
     * The offset of the first stripe, kept in the range 0 to countSteps-1.
     */
    private int counter = 0;

    public RunningBorder(Component component) {
        this(component, 3);
    }

    public RunningBorder(Component component, int countSteps) {
        this.component = component;
        this.countSteps = countSteps;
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
     * Activation resets the phase and schedules the first tick only when no task is pending.
     * Deactivation leaves any pending task in place; that task then sees the flag is false and
     * does nothing.
     */
    public void setActive(boolean active) {
        this.active.set(active);
        counter = 0;
        component.repaint();
        if (this.active.get() && timerTask.compareAndSet(null, new RepaintTask(component, this.active))) {
            TIMER.schedule(timerTask.get(), REPAINT_DELAY);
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
        if (active.get()) {
            g.setColor(color);
            Insets insets = getBorderInsets(c);
            int cnt;
            //TOP
            for (cnt = counter; insets.top > 0 && cnt < width - insets.right - insets.left; cnt += countSteps) {
                g.drawLine(x + insets.left + cnt, y, x + insets.left + cnt, y + insets.top - 1);
            }
            //RIGHT
            for (cnt = counter; insets.right > 0 && cnt < height - insets.bottom - insets.top; cnt += countSteps) {
                g.drawLine(width, y + insets.top + cnt, width - insets.right, y + insets.top + cnt);
            }
            //BOTTOM
            for (cnt = counter; insets.bottom > 0 && cnt < width - insets.right - insets.left; cnt += countSteps) {
                // The bottom and left edges are measured from the opposite corner, so the stripes
                // travel around the border in one direction.
                g.drawLine(width - insets.right - cnt - 1, height, width - insets.right - cnt - 1, height - insets.bottom);
            }
            //LEFT
            for (cnt = counter; insets.left > 0 && cnt < height - insets.bottom - insets.top; cnt += countSteps) {
                g.drawLine(x, height - insets.bottom - cnt - 1, x - 1 + insets.left, height - insets.bottom - cnt - 1);
            }
            // With countSteps 3, successive paints use offsets 0, 1, 2, 0 and so on.
            counter = (counter + 1) % countSteps;

            // Swapping in a fresh task keeps at most one tick pending per border. A paint
            // triggered from elsewhere also pushes the next tick back by a full delay.
            TimerTask oldTask = timerTask.getAndSet(null);
            if (null != oldTask) {
                oldTask.cancel();
            }
            if (timerTask.compareAndSet(null, new RepaintTask(component, active))) {
                TIMER.schedule(timerTask.get(), REPAINT_DELAY);
            }
        }
    }
    
    private static class RepaintTask extends TimerTask {
        
        private final Component component;
        /**
         * This is the border's own active flag, not a copy, so a tick queued before deactivation
         * sees the new value.
         */
        private final AtomicBoolean current;

        public RepaintTask(Component component, AtomicBoolean current) {
            this.component = component;
            this.current = current;
        }

        @Override
        public void run() {
            if (current.get()) {
                component.repaint();
            }
        }
        
    }
    
}
