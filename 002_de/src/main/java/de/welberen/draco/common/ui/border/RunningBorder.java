/*
 * Wraps another border and, while active, draws evenly spaced one-pixel dashes across its insets
 * that appear to travel clockwise around the component. Each paint advances a phase counter and
 * schedules, on one shared daemon Timer, a task that repaints the component 300 ms later, so
 * painting and the timer keep each other going. The task reads the same active flag as the border,
 * so once the flag is cleared the pending repaint is skipped and no new task follows. Insets and
 * base drawing come from the delegate; without one nothing is painted.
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

/**
 * running dotted border, it is possibly to define size and color.The delegate
 * provide each other border, the default is empty border. <br>
 * <b>Warning:</b> This is a ticking time bomb due to the use of a java.util.Timer!!
 *
 */
public final class RunningBorder extends AbstractBorder {

    private static final Timer TIMER = new Timer("RunningBorderTimer", true);
    private static final int REPAINT_DELAY = 300;
    private final AtomicBoolean active = new AtomicBoolean(false);
    private final AtomicReference<TimerTask> timerTask = new AtomicReference<>();
    private final Component component;
    /**
     * Pixel spacing between dashes and also the modulo for counter, so it must be positive; with
     * 3, dash offsets run 0,3,6…, then 1,4,7…, then 2,5,8…, then repeat.
     */
    private final int countSteps;
    private Color color = Color.ORANGE;
    private Border delegate = null;
    /**
     * Phase of the first dash along every edge, kept in 0..countSteps-1 by each paint.
     */
    private int counter = 0;

    public RunningBorder(final Component component) {
        this(component, 3);
    }

    public RunningBorder(final Component component, final int countSteps) {
        this.component = component;
        this.countSteps = countSteps;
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
        // Activation resets the phase so dashes start at the inset corners.
        counter = 0;
        component.repaint();
        if (this.active.get()) {
            // Schedules only when no task is held; a task left over after deactivation stays in
            // the reference, so reactivation then relies on the repaint above reaching
            // paintBorder, which replaces it.
            if (timerTask.compareAndSet(null, new RepaintTask(component, this.active))) {
                TIMER.schedule(timerTask.get(), REPAINT_DELAY);
            }
        }
    }

    public Color getColor() {
        return color;
    }

    public void setColor(final Color color) {
        this.color = color;
    }

    @Override
    public Insets getBorderInsets(final Component c) {
        if (null == delegate) {
            return super.getBorderInsets(c);
        }

        return delegate.getBorderInsets(c);
    }

    @Override
    public Insets getBorderInsets(final Component c, final Insets insets) {
        if (null == delegate) {
            return super.getBorderInsets(c, insets);
        }
        final Insets d = delegate.getBorderInsets(c);
        insets.set(d.top, d.left, d.bottom, d.right);
        return insets;
    }

    @Override
    public void paintBorder(final Component c, final Graphics g, final int x, final int y, final int width, final int height) {
        if (null == delegate) {
            return;
        }

        delegate.paintBorder(c, g, x, y, width, height);

        if (active.get()) {
            g.setColor(color);

            Insets insets = getBorderInsets(c);

            // Top
            int cnt = counter;
            // Top edge: vertical lines through the top inset, moving right as counter grows.
            while (insets.top > 0 && (cnt < (width - insets.right - insets.left))) {
                g.drawLine(x + insets.left + cnt, y, x + insets.left + cnt, y + insets.top - 1);
                cnt += countSteps;
            }

            // Right
            cnt = counter;
            // Right edge: horizontal lines across the right inset, moving down as counter grows.
            while (insets.right > 0 && (cnt < (height - insets.bottom - insets.top))) {
                g.drawLine(width, y + insets.top + cnt, width - insets.right, y + insets.top + cnt);
                cnt += countSteps;
            }

            // Bottom
            cnt = counter;
            // Bottom edge is measured from the right, so dashes move left; the -1 puts offset 0 on
            // the last column left of the right inset.
            while (insets.bottom > 0 && (cnt < (width - insets.right - insets.left))) {
                g.drawLine(width - insets.right - cnt - 1, height, width - insets.right - cnt - 1, height - insets.bottom);
                cnt += countSteps;
            }

            // Left
            cnt = counter;
            // Left edge is measured from the bottom, so dashes move up, closing the clockwise
            // loop.
            while (insets.left > 0 && (cnt < (height - insets.bottom - insets.top))) {
                g.drawLine(x, height - insets.bottom - cnt - 1, x - 1 + insets.left, height - insets.bottom - cnt - 1);
                cnt += countSteps;
            }

            // increase counter
            counter = (counter + 1) % countSteps;
            // The queued task is cancelled before a new one is stored, so repeated paints replace
            // the pending repaint instead of stacking more.
            final TimerTask oldTask = timerTask.getAndSet(null);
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

        RepaintTask(final Component component, final AtomicBoolean current) {
            this.component = component;
            this.current = current;
        }

        @Override
        public void run() {
            // The flag is checked when the task runs, so a border deactivated in the meantime
            // triggers no repaint.
            if (current.get()) {
                component.repaint();
            }
        }
    }

}
