/*
 * Shows text beside a top-aligned "id." prefix in an HTML table, so wrapped lines stay indented.
 */
package de.welberen.draco.common.label;

import javax.swing.JLabel;

public class OrderedListLabel extends JLabel {

  public OrderedListLabel(final String id, final String text) {
    super(String.format("<html><table><tr><td valign='top'>%s.&nbsp;</td><td>%s</td></tr></table>", id, text));
  }

}
