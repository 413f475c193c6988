/*
 * Lays out child components in one row or one column, chosen once by the Orientation given to the
 * constructor. Horizontal mode uses a GridLayout with a single row, so every component gets equal
 * width. Vertical mode uses a GridBagLayout with each component on its own row, and it keeps an
 * empty spacer label last to take up the extra height. Every add overload goes through
 * add(Component), so constraints and indices from callers are ignored.
 */
package de.welberen.draco.common.panel;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class DistributedPanel extends JPanel {
    
    private static final long serialVersionUID = 485164389561089234L;
    
    private final JLabel spacer = new JLabel();
    private final Orientation orientation;

    public static enum Orientation {
        HORIZONTAL, 
        VERTICAL;

        /**
         * A width or height of 0 is GridBagConstraints.REMAINDER; in vertical mode each component
         * ends its row, so components stack one per row.
         */
        private int getGridWidth() {
            return isHorizontal() ? 1 : 0;
        }

        private int getGridHeight() {
            return isHorizontal() ? 0 : 1;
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
    
    public DistributedPanel(final Orientation orientation) {
        setOpaque(false);
        if (null == orientation) {
            throw new IllegalArgumentException("Orientation required");
        }
        if (orientation.isHorizontal()) {
            // GridLayout ignores the GridBagConstraints built in add, so the enum values only
            // matter in vertical mode.
            setLayout(new GridLayout(1, 0));
        } else {
            setLayout(new GridBagLayout());
        }
        this.orientation = orientation;
    }        

    @Override
    public Component add(final Component comp) {
        if (comp == spacer) {
            if (orientation.isVertical()) {
                // The spacer's vertical weight of 10000 against 1 for real components makes it
                // absorb nearly all spare height, which pushes the components to the top.
                super.add(comp, new GridBagConstraints(-1, -1, 0, 0, 2.0, 10000.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
            }
        } else {
            // in vertical mode the spacer is kept as the last component
            if (orientation.isVertical()) {
                super.remove(spacer);
            }        
            // super.add is used so the overloads below are not re-entered. ipadx 60 makes each
            // component 60 pixels wider than its minimum width.
            super.add(comp, new GridBagConstraints(-1, -1, orientation.getGridWidth(), orientation.getGridHeight(), orientation.getWeightX(), orientation.getWeightY(), orientation.getAnchor(), GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 60, 0));
            if (orientation.isVertical()) {
                this.add(spacer);
            }
        }
        return comp;
    }

    @Override
    public void add(final Component comp, final Object constraints) {
        add(comp);
    }

    @Override
    public void add(final Component comp, final Object constraints, final int index) {
        add(comp);
    }

    @Override
    public Component add(final Component comp, final int index) {
        return add(comp);
    }

}
