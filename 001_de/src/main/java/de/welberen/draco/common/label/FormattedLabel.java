/*
 * Draws label text horizontally, or rotated a quarter turn up or down, with the direction fixed at
 * construction. For vertical directions the preferred size is swapped so layout reserves a tall
 * box. paintComponent then rotates a copy of the graphics. While the superclass paints, isFlipped
 * makes getSize, getWidth and getHeight report swapped dimensions, so the text is laid out along
 * the rotated axis.
 */
package de.welberen.draco.common.label;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;

import javax.swing.JLabel;

public class FormattedLabel extends JLabel {

  public static final int TEXT_RIGHT	= 0;	// Horizontal direction
  public static final int TEXT_UP	= 1;	// Vertical direction
  public static final int TEXT_DOWN	= 2;

  /**
   * True only while super.paintComponent runs. At all other times sizes are reported unswapped.
   */
  private boolean isFlipped = false;
  private int direction;

  public FormattedLabel() {
    this(null, TEXT_RIGHT);
  }

  public FormattedLabel(int text_direction) {
    this(null, text_direction);
  }

  public FormattedLabel(String text) {
    this(text, TEXT_RIGHT);
  }

  public FormattedLabel(String text, int text_direction) {
    super(text);
    this.direction = text_direction;
  }

  @Override
  public Dimension getSize() {
    final Dimension size = super.getSize();

    if (!isFlipped) {
      return size;
    }
    return turned(size);
  }

  /**
   * Width and height swapped for vertical text, unchanged otherwise.
   */
  private Dimension turned(final Dimension size) {
    switch (getDirection()) {
      case TEXT_UP:
      case TEXT_DOWN:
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
  protected void paintComponent(final Graphics g) {
    final Graphics2D gr = Graphics2D.class.cast(g.create());
    final Dimension size = getSize();

    switch (getDirection()) {
      case TEXT_UP:
        // For a box W wide and H tall, moving the origin to the bottom-left and then rotating by a
        // negative quarter turn maps (x, y) to (y, H - x). The text therefore runs upward along
        // the box.
        gr.translate(0.0d, size.getHeight());
        gr.transform(AffineTransform.getQuadrantRotateInstance(-1));
        break;
      case TEXT_DOWN:
        gr.transform(AffineTransform.getQuadrantRotateInstance(1));
        gr.translate(0.0d, -size.getWidth());
        break;
      case TEXT_RIGHT:
      default:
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
