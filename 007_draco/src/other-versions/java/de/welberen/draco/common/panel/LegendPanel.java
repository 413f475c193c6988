/*
 * Lays out a colour legend in a GridBagLayout, pairing a bordered 20x20 colour swatch with a text
 * label in adjacent grid columns. Entries are either appended one per row using an internal
 * counter, or placed at an explicit row and column.
 */
package de.welberen.draco.common.panel;

import de.welberen.draco.common.layout.GridBagConstraintsBuilder;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;

public final class LegendPanel extends JPanel {

    private static final int WIDTH = 320;
    private static final int ICON_SIZE = 20;

    /**
     * Next free row for the appending add; the positioned add neither reads nor advances it.
     */
    private int row = 0;

    public LegendPanel() {
        super(new GridBagLayout());
    }


    public void add(Color color, String text) {
        JLabel label = new JLabel();
        label.setPreferredSize(new Dimension(ICON_SIZE, ICON_SIZE));
        label.setOpaque(true);
        label.setBackground(color);
        Border border = BorderFactory.createLineBorder(Color.GRAY, 1);
        label.setBorder(border);
        // Only the text cell gets weight 1, so it absorbs spare width and height while the swatch
        // stays fixed.
        add(label, getGridBagConstraints(0, row, 0, 5));
        label = new JLabel(text);
        label.setPreferredSize(new Dimension(WIDTH, 22));
        add(label, getGridBagConstraints(1, row, 1, 5));
        row++;
    }

    public void add(Color color, String text, int row, int column) {
        JLabel label = new JLabel();
        label.setPreferredSize(new Dimension(ICON_SIZE, ICON_SIZE));
        label.setOpaque(true);
        label.setBackground(color);
        Border border = BorderFactory.createLineBorder(Color.GRAY, 1);
        label.setBorder(border);
        // Each logical column spans two grid columns, so column 1 puts the swatch at gridx 2 and
        // the text at gridx 3; all weights are 0 here.
        add(label, getGridBagConstraints(column * 2, row, 0, 5));
        label = new JLabel(text);
        label.setPreferredSize(new Dimension(WIDTH, 22));
        add(label, getGridBagConstraints(column * 2 + 1, row, 0, 5));
    }

    private GridBagConstraints getGridBagConstraints(int gridx, int gridy, int weight, int insetLeft) {
        GridBagConstraintsBuilder gbcb = new GridBagConstraintsBuilder(gridx, gridy)
                .weightx(weight)
                .weighty(weight)
                .anchor(GridBagConstraints.WEST)
                .insets(new Insets(4, insetLeft, 0, 1));
        return gbcb.build();
    }

}
