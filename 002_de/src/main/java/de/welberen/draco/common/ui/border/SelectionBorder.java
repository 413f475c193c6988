/*
 * Wraps another Swing border, reporting its insets and painting it, then draws four filled corner
 * squares in the chosen color while the selection is active. Changing the delegate or the active
 * flag repaints the owning component, while changing the color waits for the next paint. Without a
 * delegate it paints nothing and falls back to the default insets.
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
     * Extra pixels each corner square extends inward beyond the delegate's insets.
     */
    private static final int INSET = 4;

    private final AtomicBoolean active = new AtomicBoolean(false);
    private final Component component;
    private Border delegate = null;
    private Color color = Color.BLUE;

    public SelectionBorder(final Component component) {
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
    }

    public Color getColor() {
        return color;
    }

    public void setColor(final Color color) {
        // No repaint here, so the new color shows only on the next paint.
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
        // Copies the delegate's values into the caller's object instead of returning the
        // delegate's instance.
        insets.set(d.top, d.left, d.bottom, d.right);
        return insets;
    }

    @Override
    public void paintBorder(final Component c, final Graphics g, final int x, final int y, final int width, final int height) {
        // Without a delegate nothing is painted, even when active.
        if (null == delegate) {
            return;
        }
        delegate.paintBorder(c, g, x, y, width, height);
        if (active.get()) {
            g.setColor(color);
            // Corner sizes follow the delegate's insets, e.g. left 2 and top 3 give a 6 by 7
            // top-left square.
            final Insets insets = getBorderInsets(c);
            // top left
            g.fillRect(x, y, insets.left + INSET, insets.top + INSET);
            // top right
            g.fillRect(width - insets.right - INSET, y, insets.right + INSET, insets.top + INSET);
            // bottom left
            g.fillRect(x, height - insets.bottom - INSET, insets.left + INSET, insets.bottom + INSET);
            // bottom right
            g.fillRect(width - insets.right - INSET, height - insets.bottom - INSET, insets.right + INSET, insets.bottom + INSET);
        }
    }
}
