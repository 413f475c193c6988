/*
 * Builds a legend as a grid of rows, each with a bordered color square in column 0 and its text in
 * column 1.
 */
package de.welberen.draco.common.panel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;

/**
 * Panel zum Anzeigen einer Legende
 */
public final class LegendPanel extends JPanel {

    private static final int ICON_SIZE = 20;
    /**
     * Grid row for the next entry; incremented after each add.
     */
    private int row = 0;

    public LegendPanel() {
        super(new GridBagLayout());
    }

    /**
     * Eine neue Zeile hinzufügen.
     *
     * @param color Farbe, die für das Icon genutzt wird
     * @param text Der Text neben dem Icon
     */
    public void add(final Color color, final String text) {
        JLabel label = new JLabel();
        label.setPreferredSize(new Dimension(ICON_SIZE, ICON_SIZE));
        // A JLabel paints its background only when opaque, so without this the color would not
        // show.
        label.setOpaque(true);
        label.setBackground(color);
        Border border = BorderFactory.createLineBorder(Color.GRAY, 1);
        label.setBorder(border);
        add(label, getGridBagConstraints(0, row, 0, 5));
        label = new JLabel(text);
        label.setPreferredSize(new Dimension(250, 22));
        // The text cell has weight 1 while the square has 0, so spare space goes to the text
        // column and the squares stay at their fixed size.
        add(label, getGridBagConstraints(1, row, 1, 5));
        row++;
    }

    private GridBagConstraints getGridBagConstraints(int gridx, int gridy, int weight, int insetLeft) {
        return new GridBagConstraints(gridx, gridy, 1, 1, weight, weight, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(4, insetLeft, 0, 1), 0, 0);
    }
}
