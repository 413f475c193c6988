/*
 * Draws label text either horizontally or turned a quarter turn up or down, and reports a
 * preferred size with width and height swapped for vertical text. While painting, a flag makes
 * getSize, getWidth and getHeight report the swapped size as well, so the inherited text layout
 * works inside the rotated frame.
 */
package de.welberen.draco.common.ui.label;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;

import javax.swing.JLabel;

/**
 * A label that is able to change its height and width value by rotating
 * the drawn text.
 */
public class FormattedLabel extends JLabel {

  /**
   * Direction codes read by turned and paintComponent; any other value falls to the default
   * branches and is drawn like TEXT_RIGHT.
   */
  public static final int TEXT_RIGHT = 0;
  public static final int TEXT_UP = 1;
  public static final int TEXT_DOWN = 2;
  /**
   * True only while super.paintComponent runs, so size queries made by the label's own painting
   * see the rotated extent.
   */
  private boolean isFlipped = false;
  private int direction;

  public FormattedLabel() {
    this(null, TEXT_RIGHT);
  }

  public FormattedLabel(int direction) {
    this(null, direction);
  }

  public FormattedLabel(String text) {
    this(text, TEXT_RIGHT);
  }

  public FormattedLabel(String text, int direction) {
    super(text);
    this.direction = direction;
  }

  @Override
  public Dimension getSize() {
    Dimension size = super.getSize();
    if (!isFlipped) {
      return size;
    }
    return turned(size);
  }

  /**
   * Width and height swapped for vertical text, unchanged otherwise.
   */
  private Dimension turned(Dimension size) {
    switch (getDirection()) {
      case TEXT_DOWN:
      case TEXT_UP:
        return new Dimension(size.height, size.width);
      default:
        return size;
    }
  }

  @Override
  public int getHeight() {
    return getSize().height;
  }

  @Override
  public int getWidth() {
    return getSize().width;
  }

  @Override
  public Dimension getPreferredSize() {
    return turned(super.getPreferredSize());
  }

  @Override
  protected void paintComponent(Graphics g) {
    // Works on a copy of the graphics, so the rotation does not carry over to later painting with
    // g.
    Graphics2D gr = Graphics2D.class.cast(g.create());
    // Read before the flag is set, so this is the real on-screen size, e.g. 20 wide by 100 tall
    // for an upward label.
    Dimension size = this.getSize();
    switch (getDirection()) {
      case TEXT_UP:
        // Moving the origin to the bottom-left corner and then turning by minus a quarter makes
        // the text run from bottom to top inside the bounds.
        gr.translate(0, size.getHeight());
        gr.transform(AffineTransform.getQuadrantRotateInstance(-1));
        break;
      case TEXT_DOWN:
        gr.transform(AffineTransform.getQuadrantRotateInstance(1));
        gr.translate(0, -size.getWidth());
        break;
    }
    isFlipped = true;
    super.paintComponent(gr);
    isFlipped = false;
  }

  public int getDirection() {
    return direction;
  }
}
