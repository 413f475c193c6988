package de.welberen.draco.common.ui.panel;

import de.welberen.draco.common.ui.layout.GridBagConstraintsBuilder;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.LayoutManager;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;

/**
 * Creates a generic panel that shows icons / colored icon with a descriptive
 * label.
 */
public abstract class AbstractLegendPanel extends JPanel {

    public static final int ICON_SIZE = 22;

    /**
     * Creates a legend panel with the given layout manager.
     *
     * @param layout the given layout manager for the panel
     */
    public AbstractLegendPanel(final LayoutManager layout) {
        // configure panel
        super(layout);

        // Transparent and borderless, so the entries sit directly on the parent's background.
        setBorder(BorderFactory.createEmptyBorder());
        setOpaque(false);

        // create the content in sub classes
        init();
    }

    /**
     * Creates the content of the panel.
     */
    protected abstract void init();

    /**
     * Creates a new entry on a unique row in the current panel layout.
     * 
     * @param panel the nested panel
     * @param color the color to use
     * @param text the description text
     * @param row the row to use
     * @param col the column to use
     * @param full declares, whether we shall use a full colored icon or a frame only icon
     */
    public void addColorState(final JPanel panel, final Color color, final String text, final int row, final int col, final boolean full) {

        Label label = new Label();
        label.setPreferredSize(new Dimension(ICON_SIZE, ICON_SIZE));

        // 22 px minus the 2 px margin on each side leaves 18 px. A line border 11 px wide per side
        // covers all of that, giving a solid swatch. The non-full variant draws a 2 px frame only.
        Border border = BorderFactory.createEmptyBorder(2, 2, 2, 2);
        if (full) {
            // The fill colour comes from the border, so the background is not painted.
            label.setOpaque(false);
            label.setBackground(color);
            border = new CompoundBorder(border, BorderFactory.createLineBorder(color, 11));
        } else {
            border = new CompoundBorder(border, BorderFactory.createLineBorder(color, 2));
        }
        label.setBorder(border);
        // Each entry takes two columns: the icon at col with weight 0 and a 3 px left inset, and
        // the text at col + 1 with weight 1. The next entry on the same row therefore uses col +
        // 2.
        panel.add(label, getGridBagConstraints(col, row, 0, 3));

        label = new Label(text);
        // Only first-column texts get the subclass width, so entries in that column line up. The
        // height of 22 matches ICON_SIZE.
        if (col == 0) {
            label.setPreferredSize(new Dimension(getMaximumLabelWidth(), 22));
        }
        panel.add(label, getGridBagConstraints(col + 1, row, 1, 0));
    }

    /**
     * Asks a sub element to return an expected length for the assigned labels.
     * 
     * @return the expected label width
     */
    protected abstract int getMaximumLabelWidth();

    /**
     * Creates a new entry on a unique row in the current panel layout.
     * 
     * @param panel the nested panel
     * @param icon the icon to use
     * @param text the description text
     * @param row the row to use
     * @param col the column to use
     */
    public void addIcon(final JPanel panel, final ImageIcon icon, final String text, final int row, final int col) {

        // Same two-column layout as addColorState, but the icon keeps its own size.
        Label label = new Label();
        label.setIcon(icon);
        panel.add(label, getGridBagConstraints(col, row, 0, 3));

        label = new Label(text);
        if (col == 0) {
            label.setPreferredSize(new Dimension(getMaximumLabelWidth(), 22));
        }
        panel.add(label, getGridBagConstraints(col + 1, row, 1, 0));
    }

    /**
     * Returns a set of properly described grid bag constraints.
     *
     * @param gridx the column to use
     * @param gridy the row to use
     * @param weight if the cell weight should be {@code 0} or {@code 1}
     * @param insetLeft the left inset of the cell
     *
     * @return the completely initialized grip bag constraints instance
     * 
     * @see de.welberen.draco.common.ui.layout.GridBagConstraintsBuilder
     */
    protected GridBagConstraints getGridBagConstraints(final int gridx, final int gridy, final int weight, final int insetLeft) {

        // weight sets both weightx and weighty. The insets are 4 px at the top, insetLeft at the
        // left, and 1 px at the right.
        return new GridBagConstraintsBuilder(gridx, gridy).
                weightx(weight).weighty(weight).
                anchor(GridBagConstraints.WEST).
                insets(new Insets(4, insetLeft, 0, 1)).
                build();
    }

    public static class Label extends JLabel {

        /**
         * Creates an empty label.
         */
        public Label() {
        }

        /**
         * Creates a label with the given text
         *
         * @param text the text of the label
         */
        public Label(final String text) {
            super(text);
        }

        @Override
        public void setFont(final Font font) {
            super.setFont(font);
        }

        /**
         * JLabel's constructor calls updateUI, so these settings apply at creation and again after
         * each look-and-feel change. An unset key gives null, and the value is then inherited from
         * the parent.
         */
        @Override
        public void updateUI() {
            super.updateUI();
            setForeground(UIManager.getColor("buttonPanelForeground"));
            setFont(UIManager.getFont("PanelFontInfo"));
        }
    }
}
