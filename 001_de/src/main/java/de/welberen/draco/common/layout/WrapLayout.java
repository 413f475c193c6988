/*
 * Makes a FlowLayout ask for enough height to show every wrapped row. preferredLayoutSize and
 * minimumLayoutSize both go through layoutSize, which repeats FlowLayout's row breaking with
 * preferred or minimum component sizes, and addRow folds each finished row into the result. The
 * width used for breaking comes from the target or, before it has one, from its nearest sized
 * ancestor.
 */
package de.welberen.draco.common.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;

import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * FlowLayout whose preferred and minimum sizes follow the wrapping: the components are laid out
 * in rows no wider than the container (or the scroll pane viewport it sits in), and the height
 * covers all rows. A plain FlowLayout reports a single row, so its wrapped rows would be cut off.
 */
public class WrapLayout extends FlowLayout {

    private static final long serialVersionUID = 2987345011L;

    public WrapLayout(final int align, final int hgap, final int vgap) {
        super(align, hgap, vgap);
    }

    @Override
    public Dimension preferredLayoutSize(final Container target) {
        return layoutSize(target, true);
    }

    @Override
    public Dimension minimumLayoutSize(final Container target) {
        final Dimension minimum = layoutSize(target, false);
        // The minimum width is reported below the measured rows by the horizontal gap plus one, so
        // a parent can still lay the container out narrower than its current rows.
        minimum.width -= getHgap() + 1;
        return minimum;
    }

    /**
     * Sums the rows the components wrap into at the current target width.
     *
     * @param preferred true for preferred sizes, false for minimum sizes
     */
    private Dimension layoutSize(final Container target, final boolean preferred) {
        synchronized (target.getTreeLock()) {
            // Before the first layout the target has no width yet: the nearest ancestor with a
            // width is used, and with none the components stay in one row.
            Container container = target;
            while (container.getSize().width == 0 && container.getParent() != null) {
                container = container.getParent();
            }
            int targetWidth = container.getSize().width;
            if (targetWidth == 0) {
                // With no sized container anywhere, every component fits into one row.
                targetWidth = Integer.MAX_VALUE;
            }

            final int hgap = getHgap();
            final int vgap = getVgap();
            final Insets insets = target.getInsets();
            final int horizontalInsetsAndGap = insets.left + insets.right + (hgap * 2);
            // Width left for components: a 300-pixel container with insets 10 and 10 and a gap of
            // 5 leaves 300 - (20 + 10) = 270.
            final int maxWidth = targetWidth - horizontalInsetsAndGap;

            final Dimension dim = new Dimension(0, 0);
            int rowWidth = 0;
            int rowHeight = 0;

            for (int i = 0; i < target.getComponentCount(); i++) {
                final Component m = target.getComponent(i);
                if (m.isVisible()) {
                    final Dimension d = preferred ? m.getPreferredSize() : m.getMinimumSize();
                    // A component that does not fit closes the current row and starts a new one;
                    // if the very first component is too wide, an empty row of height 0 is added
                    // first and changes nothing.
                    if (rowWidth + d.width > maxWidth) {
                        addRow(dim, rowWidth, rowHeight);
                        rowWidth = 0;
                        rowHeight = 0;
                    }
                    // The gap goes only between components, never before the first one of a row.
                    if (rowWidth != 0) {
                        rowWidth += hgap;
                    }
                    rowWidth += d.width;
                    rowHeight = Math.max(rowHeight, d.height);
                }
            }
            // The loop never closes the last row, so it is added here; with no visible components
            // this adds a row of zero size.
            addRow(dim, rowWidth, rowHeight);

            // Adds back the insets and both outer gaps that maxWidth took off.
            dim.width += horizontalInsetsAndGap;
            dim.height += insets.top + insets.bottom + vgap * 2;

            // Inside a scroll pane the width must shrink below the viewport width, or the rows
            // would never wrap again once the viewport gets narrower.
            final Container scrollPane = SwingUtilities.getAncestorOfClass(JScrollPane.class, target);
            if (scrollPane != null && target.isValid()) {
                dim.width -= hgap + 1;
            }
            return dim;
        }
    }

    private void addRow(final Dimension dim, final int rowWidth, final int rowHeight) {
        // The result is as wide as the widest row, and rows are stacked with one vertical gap
        // between them and none before the first: rows 20 and 30 high with a gap of 5 give 20 + 5
        // + 30 = 55.
        dim.width = Math.max(dim.width, rowWidth);
        if (dim.height > 0) {
            dim.height += getVgap();
        }
        dim.height += rowHeight;
    }
}
