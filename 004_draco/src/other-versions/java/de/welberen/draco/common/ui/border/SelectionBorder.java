/*
 * Wraps another border and, while it is active, fills a square in each of its four corners in a
 * configurable colour. Activation only sets the flag and repaints; there is no animation. Without
 * a delegate, neither the delegate nor the corners are painted.
 */
package de.welberen.draco.common.ui.border;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.border.AbstractBorder;
import javax.swing.border.Border;

public class SelectionBorder extends AbstractBorder {

    /**
     * Corner squares reach 3 pixels past the delegate's insets.
     */
    private static final int INSET = 3;
    //
    private final AtomicBoolean active = new AtomicBoolean(false);
    private final Component component;
    private Border delegate = null;
    private Color color = Color.BLUE;

    public SelectionBorder(Component component) {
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
        // Repaints at once, so the corners appear or vanish immediately.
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

    @Override
    public Insets getBorderInsets(Component c, Insets insets) {
        if (null == delegate) {
            return super.getBorderInsets(c, insets);
        }
        // Fills the caller's Insets instead of allocating a new object, as the two-argument form
        // expects.
        Insets d = delegate.getBorderInsets(c);
        insets.set(d.top, d.left, d.bottom, d.right);
        return insets;
    }

    @Override
    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
        // With no delegate there are no insets to anchor the corners on, so nothing is drawn.
        if (null == delegate) {
            return;
        }
        delegate.paintBorder(c, g, x, y, width, height);
        if (active.get()) {
            g.setColor(color);
            Insets insets = getBorderInsets(c);
            // Each square covers the inset plus INSET. Insets of 2 on a 100x50 area, for example,
            // give a 5x5 square at the top left and one starting at x 95 at the top right.
            g.fillRect(x, y, insets.left + INSET, insets.top + INSET); // upper
                                                                       // left
            g.fillRect(width - insets.right - INSET, y, insets.right + INSET, insets.top + INSET); // upper
                                                                                                   // right
            g.fillRect(x, height - insets.bottom - INSET, insets.left + INSET, insets.bottom + INSET); // lower
                                                                                                       // left
            g.fillRect(width - insets.right - INSET, height - insets.bottom - INSET, insets.right + INSET, insets.bottom + INSET);
        }
    }

} // SelectionBorder
