/*
 * Paints a delegate border and, while active, fills a square in each corner to mark the component
 * as selected. Unlike the blinking variant, the marks stay visible for as long as the border is
 * active, and they change only when setActive triggers a repaint.
 */
package de.welberen.draco.common.border;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.border.AbstractBorder;
import javax.swing.border.Border;

/**
 * A {@link Border} implementation which draw a {@code delegate} {@code Border} and
 * if {@code active} is {@code true}, it draws a marker in each corner.
 *
 */
public class SelectionBorder extends AbstractBorder {
    /**
     * The corner squares reach this many pixels past the delegate's insets. For example, width 100
     * and right inset 2 start the right squares at x 95, 5 pixels wide.
     */
    private static final int INSET = 3;

    private final AtomicBoolean active = new AtomicBoolean(false);

    private final Component component;
    private Border delegate = null;
    private Color color = Color.BLUE;

    public SelectionBorder(Component component) {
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
     * The repaint makes the corner marks appear or disappear at once, since nothing else schedules
     * a repaint.
     */
    public void setActive(boolean active) {
        this.active.set(active);
        component.repaint();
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

    /**
     * The delegate's values are copied into the caller's Insets object, which is the object
     * returned.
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
     * Without a delegate nothing is drawn, even while active, because the marks are placed
     * relative to the delegate's insets.
     */
    @Override
    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
        if (null == delegate) {
            return;
        }

        delegate.paintBorder(c, g, x, y, width, height);
        if (active.get()) {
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
}
