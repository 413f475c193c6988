package de.welberen.draco.common.panel;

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
 * Abstract base class for any panel which wants to display a legend.
 * 
 */
public abstract class AbstractLegendPanel extends JPanel {

    /**
     * Width and height in pixels of each legend icon cell; also the row height of the text labels.
     */
    public static final int ICON_SIZE = 22;

    /**
     * Creates a new instance of AbstractLegendPanel with the given <code>LayoutManager</code>.
     * 
     * @param layout the <code>LayoutManager</code>.
     */
    public AbstractLegendPanel(final LayoutManager layout) {
        // init() runs inside this constructor, before any subclass field initializers or
        // constructor body, so implementations must not rely on subclass fields.
        super(layout);

        setBorder(BorderFactory.createEmptyBorder());
        setOpaque(false);

        init();
    }

    /**
     * Initialize the legend panel.
     * 
     * Every sub class must implement this method to set up the legend.
     */
    protected abstract void init();

    /**
     * Add a color status to the legend panel.
     * 
     * @param panel the panel where the status should be added.
     * @param color the color.
     * @param text the description.
     * @param row the row.
     * @param col the column.
     * @param full configure if a full filled color should be added to the legend or just the border.
     */
    public void addColorState(final JPanel panel, final Color color, final String text, final int row, final int col, final boolean full) {
        // add the icon to display the state
        Label label = new Label();
        label.setPreferredSize(new Dimension(ICON_SIZE, ICON_SIZE));
        Border border = BorderFactory.createEmptyBorder(2, 2, 2, 2);
        if (full) {
            // Not opaque, so the background is never painted; the colour shown comes only from the
            // borders.
            label.setOpaque(false);
            label.setBackground(color);
            // a line border half the icon size fills the whole icon area
            border = new CompoundBorder(border, BorderFactory.createLineBorder(color, ICON_SIZE/2));
        } else {
            // Outline mode: a 2 px coloured frame inside the 2 px empty margin.
            border = new CompoundBorder(border, BorderFactory.createLineBorder(color, 2));
        }
        label.setBorder(border);
        panel.add(label, getGridBagConstraints(col, row, 0, 3));

        // add the explanation text for the state
        label = new Label(text);
        // Text in the first column gets a fixed width so all rows line up; labels in other columns
        // keep their natural width.
        if (col == 0) {
            label.setPreferredSize(new Dimension(getMaximumLabelWidth(), ICON_SIZE));
        }
        panel.add(label, getGridBagConstraints(col + 1, row, 1, 0));
    }
    
    /**
     * Gets the maximum width of the caption labels in all columns of the table which should be
     * displayed with the same width.
     *
     * @return maximum width of all labels in pixel.
     */
    protected abstract int getMaximumLabelWidth();    

    /**
     * Add an icon to the legend.
     * 
     * @param panel the panel where the icon should be added.
     * @param icon the icon to add.
     * @param text the description of the icon.
     * @param row the row.
     * @param col the column.
     */
    public void addIcon(final JPanel panel, final ImageIcon icon, final String text, final int row, final int col) {
        // add the icon
        Label label = new Label();
        label.setIcon(icon);
        panel.add(label, getGridBagConstraints(col, row, 0, 3));

        // add the explanation text for the state
        label = new Label(text);
        if (col == 0) {
            label.setPreferredSize(new Dimension(getMaximumLabelWidth(), ICON_SIZE));
        }
        panel.add(label, getGridBagConstraints(col + 1, row, 1, 0));
    }

    /**
     * Gets the <code>GridBagConstraints</code> for a <code>JLabel</code>.
     * 
     * @param gridx the grid value.
     * @param gridy the grid value.
     * @param weight the weight.
     * @param insetLeft the inset left value.
     * @return the <code>GridBagConstraints</code>.
     */
    protected GridBagConstraints getGridBagConstraints(int gridx, int gridy, int weight, int insetLeft) {
        return new GridBagConstraintsBuilder(gridx, gridy).weightx(weight).weighty(weight).anchor(GridBagConstraints.WEST).insets(new Insets(4, insetLeft, 0, 1)).build();
    }

    /**
     * Label for the legend items.
     */
    public static class Label extends JLabel {

        public Label() {

        }

        public Label(String text) {
            super(text);
        }

        @Override
        public void setFont(final Font font) {
            super.setFont(font);
        }

        @Override
        public void updateUI() {
            super.updateUI();
            setFont(UIManager.getFont("PanelFontInfo"));
        }
    }

}
