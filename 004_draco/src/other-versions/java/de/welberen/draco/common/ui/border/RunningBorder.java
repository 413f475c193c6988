/*
 * Wraps another border and, while it is active, animates evenly spaced lines that march along all
 * four edges. Each paint draws lines every countSteps pixels starting at offset counter, advances
 * counter modulo countSteps, and schedules a one-shot task on a shared timer that repaints the
 * component after 300 ms. The next paint repeats this, so the animation keeps itself going only
 * while the component is actually painted. Deactivating stops the cycle, because a pending task
 * skips its repaint.
 */
package de.welberen.draco.common.ui.border;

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

public final class RunningBorder extends AbstractBorder {
    
    /**
     * One timer thread shared by all instances.
     */
    private static final Timer TIMER = new Timer("RunningBorderTimer");
    private static final int REPAINT_DELAY = 300;
    //
    private final AtomicBoolean active = new AtomicBoolean(false);
    private final AtomicReference<TimerTask> timerTask = new AtomicReference<TimerTask>();
    private final Component component;
    /**
     * Spacing of the lines in pixels and the period of the counter; it must be positive, since it
     * is used as a modulus.
     */
    private final int countSteps;
    private Color color = Color.ORANGE;
    private Border delegate = null;
    /**
     * Offset of the first line, cycling from 0 to countSteps-1. With 3 steps it goes 0, 1, 2, 0,
     * so the lines shift one pixel per frame.
     */
    private int counter = 0;

    public RunningBorder(Component component) {
        this(component, 3);
    }

    public RunningBorder(Component component, int countSteps) {
        super();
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

    public void setActive(boolean active) {
        this.active.set(active);
        counter = 0;
        component.repaint();
        // Schedules the first repaint only if no task is pending, so repeated activation does not
        // stack tasks.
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
            // Top edge: with a left inset of 2, counter 1 and 3 steps, the vertical lines sit at
            // x+3, x+6 and so on across the inner width.
            for (int cnt = counter; insets.top > 0 && cnt < width - insets.right - insets.left; cnt += countSteps) {
                g.drawLine(x + insets.left + cnt, y, x + insets.left + cnt, y + insets.top - 1);   // upper
            }
            for (int cnt = counter; insets.right > 0 && cnt < height - insets.bottom - insets.top; cnt += countSteps) {
                g.drawLine(width, y + insets.top + cnt, width - insets.right, y + insets.top + cnt);   // right
            }
            for (int cnt = counter; insets.bottom > 0 && cnt < width - insets.right - insets.left; cnt += countSteps) {
                g.drawLine(width - insets.right - cnt - 1, height, width - insets.right - cnt - 1, height - insets.bottom);   // lower
            }
            for (int cnt = counter; insets.left > 0 && cnt < height - insets.bottom - insets.top; cnt += countSteps) {
                g.drawLine(x, height - insets.bottom - cnt - 1, x - 1 + insets.left, height - insets.bottom - cnt - 1);   // left
            }
            // Advances the phase, so the next paint shifts every line by one pixel.
            counter = (counter + 1) % countSteps;
            // Cancels the pending task before scheduling the next one, keeping a single repaint
            // queued per paint cycle.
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
        private final AtomicBoolean current;

        public RepaintTask(Component component, AtomicBoolean current) {
            this.component = component;
            this.current = current;
        }
    
        @Override
        public void run() {
            // Checks the shared active flag when it runs, so a task scheduled before deactivation
            // does nothing.
            if (current.get()) {
                component.repaint();
            }
        }
    }

} // RunningBorder
