/*
 * Spreads child components along one axis chosen at construction. Horizontal mode uses a one-row
 * GridLayout with equal-width cells. Vertical mode uses a GridBagLayout in which each component
 * takes a full row, and a trailing invisible spacer takes up surplus height. Every add overload
 * routes to add(Component), so caller constraints and indexes are dropped and the panel always
 * applies its own.
 */
package de.welberen.draco.common.panel;

import de.welberen.draco.common.layout.GridBagConstraintsBuilder;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class DistributedPanel extends JPanel {

    private static final long serialVersionUID = 485164389561089234L;

    /**
     * A single shared spacer, added only in vertical mode and kept as the last child.
     */
    private final JLabel spacer = new JLabel();
    private final Orientation orientation;

    public DistributedPanel(final Orientation orientation) {
        setOpaque(false);
        if (null == orientation) {
            throw new IllegalArgumentException("Orientation required");
        }
        if (orientation.isHorizontal()) {
            // One row and zero columns means a single row with as many equal columns as there are
            // children.
            setLayout(new GridLayout(1, 0));
        } else {
            setLayout(new GridBagLayout());
        }
        this.orientation = orientation;
    }

    @Override
    public Component add(Component comp) {
        GridBagConstraintsBuilder gbcb = new GridBagConstraintsBuilder();

        // The add(spacer) call below recurses into this branch, which places the spacer without
        // the remove-and-re-add steps.
        if (comp == spacer) {
            if (orientation.isVertical()) {
                // With weighty 10000 against 1 for each component, three components leave the
                // spacer 10000 of every 10003 parts of extra height, so the rows stay near their
                // preferred heights at the top.
                super.add(comp, gbcb
                        .gridwidth(GridBagConstraints.REMAINDER)
                        .gridheight(GridBagConstraints.REMAINDER)
                        .weightx(2)
                        .weighty(10000)
                        .fill(GridBagConstraints.HORIZONTAL)
                        .build());
            }
        } else {
            if (orientation.isVertical()) {
                // Removing the spacer before the add and re-adding it afterwards keeps it below
                // the newest component.
                super.remove(spacer);
            }
            // ipadx 60 makes each component at least 60 pixels wider than its minimum width, and
            // the insets leave 2 pixels around it.
            super.add(comp, gbcb
                    .gridwidth(orientation.getGridWidth())
                    .gridheight(orientation.getGridHeight())
                    .weightx(orientation.getWeightX())
                    .weighty(orientation.getWeightY())
                    .anchor(orientation.getAnchor())
                    .fill(GridBagConstraints.BOTH)
                    .insets(new Insets(2, 2, 2, 2))
                    .ipadx(60)
                    .build());
            
            if (orientation.isVertical()) {
                add(spacer);
            }
        }

        return comp;

    }

    @Override
    public void add(Component comp, Object constraints) {
        // not supported
        add(comp);
    }

    @Override
    public void add(final Component comp, Object constraints, int index) {
        // not supported
        add(comp);
    }

    @Override
    public Component add(final Component comp, int index) {
        // not supported
        return add(comp);
    }

    /**
     * Supplies GridBag values per axis: horizontal gives each component one column at full height
     * with horizontal weight, and vertical gives each component one full-width row with vertical
     * weight.
     */
    public enum Orientation {

        HORIZONTAL,
        VERTICAL;

        private int getGridWidth() {
            return isHorizontal() ? 1 : GridBagConstraints.REMAINDER;
        }

        private int getGridHeight() {
            return isHorizontal() ? GridBagConstraints.REMAINDER : 1;
        }

        private double getWeightX() {
            return isHorizontal() ? 1 : 0;
        }

        private double getWeightY() {
            return isHorizontal() ? 0 : 1;
        }

        private int getAnchor() {
            return isHorizontal() ? GridBagConstraints.PAGE_START : GridBagConstraints.PAGE_END;
        }

        private boolean isHorizontal() {
            return equals(HORIZONTAL);
        }

        private boolean isVertical() {
            return equals(VERTICAL);
        }

    }

}
