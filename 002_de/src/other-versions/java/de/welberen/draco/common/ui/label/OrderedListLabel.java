/*
 * Shows text as a one-row HTML table, with the id and a period in a top-aligned first cell;
 * setLabelText replaces the text but keeps the stored id.
 */
package de.welberen.draco.common.ui.label;

import javax.swing.JLabel;

public class OrderedListLabel extends JLabel {
    private final String id;

    public OrderedListLabel(final String id, final String text) {
        super(String.format("<html><table><tr><td valign='top'>%s.&nbsp;</td><td>%s</td></tr></table>", id, text));
        this.id = id;
    }

    public void setLabelText(final String text) {
        super.setText(String.format("<html><table><tr><td valign='top'>%s.&nbsp;</td><td>%s</td></tr></table>", id, text));
    }
}
