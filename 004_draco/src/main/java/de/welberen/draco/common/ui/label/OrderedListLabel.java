package de.welberen.draco.common.ui.label;

import javax.swing.JLabel;

/**
 * Creates a label for a list item with a prefixing id / number and separates
 * both by using a table like schema (required, if the text begin with a line
 * break).
 */
public class OrderedListLabel extends JLabel {

  /**
   * Creates a label for a list item with a prefixing id / number.
   *
   * @param id the id of the list item ("1 ", "A) " etc.)
   * @param text the information text of the list item
   */
  public OrderedListLabel(String id, String text) {
    // id and text are inserted into the HTML as given, and a period is appended to id, so "1"
    // shows as "1. ". The table keeps the text beside the id even when the text starts with a line
    // break.
    super(String.format("<html><table><tr><td valign='top'>%s.&nbsp;</td><td>%s</td></tr></table>", id, text));
  }
}
