/*
 * Contract for a shape placed on the designer canvas. Geometry setters and getRect describe its
 * bounds and minimum size. The draw index orders painting, and the selection, collision and
 * fixed-ratio flags change how draw and drawSelection paint it. getPosition maps a point to the
 * part of the shape under it for mouse handling.
 */
package de.welberen.draco.components.designer;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.JPopupMenu;

public interface DrawObject {

  void addPropertyChangeListener(final PropertyChangeListener l);

  void removePropertyChangeListener(final PropertyChangeListener l);

  PropertyChangeSupport getPropertyChangeSupport();

  void setX(final int x);

  int getX();

  void setY(final int y);

  int getY();

  void setWidth(final int width);

  int getWidth();

  void setHeight(final int height);

  int getHeight();

  void setMinWidth(final int x);

  int getMinWidth();

  void setMinHeight(final int y);

  int getMinHeight();

  Rectangle getRect();

  void setRect(final int x, final int y, final int width, final int height);

  int getDrawIndex();

  void setDrawIndex(final int drawIndex);

  boolean contains(final int x, final int y);

  boolean isSelected();

  void setSelected(final boolean selected);

  boolean hasCollision();

  void setHasCollision(final boolean collision);

  /**
   * A fixed ratio means the shape keeps the proportion of getXRatio to getYRatio.
   */
  boolean hasFixRatio();

  void setHasFixRatio(final boolean fixRatio);

  int getXRatio();

  int getYRatio();

  /**
   * DrawObjectImpl answers with a SwingConstants direction for a handle, CENTER for the body, or
   * -1 when no part contains the point.
   */
  int getPosition(final int x, final int y);

  Orientation getOrientation();

  void setOrientation(final Orientation orientation);

  JPopupMenu getPopupMenu();

  void draw(final Graphics g);

  void drawSelection(final Graphics g);

}
