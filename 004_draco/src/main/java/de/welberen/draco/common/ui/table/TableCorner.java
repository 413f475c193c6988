package de.welberen.draco.common.ui.table;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.UIManager;

/**
 * The TableCorner is a simple JLabel with correct sizing in a JTable's corner.
 */
public class TableCorner extends JLabel {

  /**
   * Constructs a TableCorner with default text "#".
   */
  public TableCorner() {
    this("#");
  }

  /**
   * Constructs a TableCorner.
   *
   * @param text the text of the label.
   */
  public TableCorner(String text) {
    super(text);
    setOpaque(true);
    // Uses the look-and-feel header background so the corner matches the header.
    setBackground(UIManager.getColor("TableHeader.background"));
    setHorizontalAlignment(JLabel.CENTER);
    setVerticalAlignment(JLabel.CENTER);
    // One-pixel lines on the bottom and right only, in the table grid color, so the corner lines
    // up with the grid.
    setBorder(BorderFactory.createMatteBorder(0, 0, 1, 1, UIManager.getColor("Table.gridColor")));
    // the component should be ignored in the ComponentUtility
    putClientProperty("ComponentUtility.Ignore", Boolean.TRUE);
  }
}
