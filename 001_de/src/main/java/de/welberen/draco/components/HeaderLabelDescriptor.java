/*
 * An immutable holder that tells a table header where to draw a group label. For example, column
 * index 2 with span 3 covers view columns 2, 3 and 4.
 */
package de.welberen.draco.components;

import javax.swing.JLabel;

/**
 * A group label above a table header, spanning columnSpan columns from columnIndex (view
 * indexes).
 */
public class HeaderLabelDescriptor {

    private final JLabel label;
    private final int columnIndex;
    private final int columnSpan;

    public HeaderLabelDescriptor(final JLabel label, final int columnIndex, final int columnSpan) {
        this.label = label;
        this.columnIndex = columnIndex;
        this.columnSpan = columnSpan;
    }

    public JLabel getLabel() {
        return label;
    }

    public int getColumnIndex() {
        return columnIndex;
    }

    public int getColumnSpan() {
        return columnSpan;
    }
}
