/*
 * Lays out its children in a GridBagLayout, either side by side or stacked, and gives each one an
 * equal share of the stretch along the chosen direction. Every add overload funnels into
 * add(Component), which drops any caller constraints or index and builds its own from the
 * Orientation. In vertical mode an invisible label is kept as the last child to soak up spare
 * height. It is therefore removed before each new component and appended again afterwards.
 */
package de.welberen.draco.common.ui.panel;

import de.welberen.draco.common.ui.layout.GridBagConstraintsBuilder;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class DistributedPanel extends JPanel {

    /**
     * Defines the Orientation of this Panel. <br>
     * <code>HORIZONTAL</code>: All components expand horizontally and positioned in horizontal direction.<br>
     * <code>VERTICAL</code>: All components expand vertically and positioned in vertical direction.
     *
     */
    public static enum Orientation {

        HORIZONTAL, VERTICAL;

        /**
         * A grid width or height of 0 equals GridBagConstraints.REMAINDER. Horizontal components
         * each close their column and so line up in one row, while vertical ones each close their
         * row and so stack.
         */
        private int getGridWidth() {
            return isHorizontal() ? 1 : 0;
        }

        private int getGridHeight() {
            return isHorizontal() ? 0 : 1;
        }

        private double getWeightX() {
            return isHorizontal() ? 1.0 : 0;
        }

        private double getWeightY() {
            return isHorizontal() ? 0 : 1.0;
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

    private static final long serialVersionUID = 485164389561089234L;

    /**
     * Used only in vertical mode. Its weighty of 10000 against 1 for each real component means
     * that with three components it takes 10000/10003 of the spare height, which keeps them packed
     * at the top.
     */
    private final JLabel spacer = new JLabel();

    private final Orientation orientation;

    public DistributedPanel(Orientation orientation) {
        super(new GridBagLayout());
        setOpaque(false);

        if (null == orientation) {
            throw new IllegalArgumentException("Orientation required");
        }
        this.orientation = orientation;
    }

    @Override
    public Component add(Component comp) {
        GridBagConstraintsBuilder gbcb = new GridBagConstraintsBuilder();
        if (comp == spacer) {
            if (orientation.isVertical()) {
                super.add(comp, gbcb.gridwidth(GridBagConstraints.REMAINDER).gridheight(GridBagConstraints.REMAINDER).weightx(2.0d).weighty(10000).fill(GridBagConstraints.HORIZONTAL).build());
            }
            // horizontal spacer is not needed
        } else {
            // Removing first keeps the spacer last. On the first add it is not yet a child, and
            // the removal does nothing.
            if (orientation.isVertical()) {
                // remove the spacer before adding another component to the list
                super.remove(spacer);
            }
            // The constraints are rebuilt from the Orientation on every call, so all real
            // components share the same weights, insets and padding.
            super.add(comp, gbcb.gridwidth(orientation.getGridWidth()).gridheight(orientation.getGridHeight()).weightx(orientation.getWeightX()).weighty(orientation.getWeightY()).anchor(orientation.getAnchor()).fill(GridBagConstraints.BOTH).insets(new Insets(2, 2, 2, 2)).ipadx(60).build());
            if (orientation.isVertical()) {
                add(spacer);
            }
        }

        return comp;
    }

    @Override
    public void add(Component comp, Object constraints) {
        add(comp);
    }

    @Override
    public void add(Component comp, Object constraints, int index) {
        add(comp);
    }

    @Override
    public Component add(Component comp, int index) {
        return add(comp);
    }
}
