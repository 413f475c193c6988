/*
 * A rectangle on the designer canvas that paints itself and reports which resize handle or body
 * area lies under a point. Every geometry setter writes into the shared Rectangle r and then calls
 * updatePositions, which rebuilds resizePositionsMap: one hit zone per handle, keyed by
 * SwingConstants direction, plus CENTER for the body. getPosition tests points against that map,
 * while drawSelection paints the matching handles from the same rectangle. When both ratio parts
 * are positive the object has a fixed ratio and leaves out the edge-midpoint handles. Listener,
 * popup, docking and centre-position methods throw UnsupportedOperationException.
 */
package de.welberen.draco.components.designer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;

public class DrawObjectImpl implements DrawObject {

  /**
   * r is stored by reference, so a caller that later changes that Rectangle moves this object
   * without rebuilding the hit zones. Fixed ratio is switched on before updatePositions runs, so a
   * fixed-ratio object never gets edge-midpoint zones.
   */
  public DrawObjectImpl(final Rectangle r, final Color color, final int xRatio, final int yRatio) {
    this.r = r;
    this.color = color;
    // Minimum size defaults to 30 by 30; no method in this class checks width or height against
    // it.
    minHeight = 30;
    minWidth = 30;
    resizePositionsMap = new HashMap<>();
    this.xRatio = xRatio;
    this.yRatio = yRatio;
    if (xRatio > 0 && yRatio > 0) {
      setHasFixRatio(true);
    }
    updatePositions();
  }

  /**
   * Edge length in pixels of a drawn handle; hit zones use this size plus 3.
   */
  private static final int SELECTION_RECT_SIZE = 7;
  private Rectangle r = new Rectangle();
  private int level = 0;
  private boolean selected = false;
  private boolean collision = false;
  private final Color color;
  private int minWidth;
  private int minHeight;
  /**
   * Hit zones keyed by SwingConstants direction, with CENTER for the body; written only by
   * updatePositions and read by getPosition.
   */
  private final Map<Integer, Rectangle2D.Double> resizePositionsMap;
  private boolean hasFixRatio = false;
  /**
   * Ratio parts fixed at construction; the constructor turns fixed ratio on only when both are
   * positive.
   */
  private final int xRatio;
  private final int yRatio;
  private Orientation orientation = Orientation.HORIZONTAL;
  private double ratio = 0;
  private boolean resizable = true;
  private boolean draggingOver = false;
  private boolean movingOver = false;
  private DrawObject parent = null;
  private boolean statusNew = false;

  @Override
  public void addPropertyChangeListener(final PropertyChangeListener l) {
    // Property-change support is not provided here; all three listener-related methods throw.
    throw new UnsupportedOperationException("Not supported yet.");
  }

  @Override
  public void removePropertyChangeListener(final PropertyChangeListener l) {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  @Override
  public PropertyChangeSupport getPropertyChangeSupport() {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  @Override
  public void setX(final int x) {
    r.x = x;
    // Each geometry setter writes into r first and then rebuilds the zones, so the zones follow
    // the new bounds.
    updatePositions();
  }

  @Override
  public int getX() {
    return r.x;
  }

  @Override
  public void setY(final int y) {
    r.y = y;
    updatePositions();
  }

  @Override
  public int getY() {
    return r.y;
  }

  @Override
  public void setWidth(final int width) {
    r.width = width;
    updatePositions();
  }

  @Override
  public int getWidth() {
    return r.width;
  }

  @Override
  public void setHeight(final int height) {
    r.height = height;
    updatePositions();
  }

  @Override
  public int getHeight() {
    return r.height;
  }

  public void setMinWidth(final int width) {
    minWidth = width;
  }

  @Override
  public int getMinWidth() {
    return minWidth;
  }

  public void setMinHeight(final int height) {
    minHeight = height;
  }

  @Override
  public int getMinHeight() {
    return minHeight;
  }

  @Override
  public Rectangle getRect() {
    // Returns the live rectangle; changing it directly skips updatePositions, leaving the hit
    // zones at the old bounds until a setter runs.
    return r;
  }

  @Override
  public void setRect(final int x, final int y, final int width, final int height) {
    r.setRect(x, y, width, height);
    updatePositions();
  }

  @Override
  public int getZIndex() {
    return level;
  }

  @Override
  public void setZIndex(final int drawIndex) {
    this.level = drawIndex;
  }

  @Override
  public boolean contains(final int x, final int y) {
    return r.contains(x, y);
  }

  @Override
  public boolean isSelected() {
    return selected;
  }

  @Override
  public void setSelected(final boolean selected) {
    this.selected = selected;
  }

  @Override
  public boolean hasCollision() {
    return collision;
  }

  @Override
  public void setHasCollision(final boolean collision) {
    this.collision = collision;
  }

  @Override
  public boolean hasFixRatio() {
    return hasFixRatio;
  }

  public void setHasFixRatio(final boolean fixRatio) {
    // Does not rebuild the zones, and updatePositions only puts entries and never removes them, so
    // edge zones added while the flag was false stay in the map.
    hasFixRatio = fixRatio;
  }

  public int getXRatio() {
    return xRatio;
  }

  public int getYRatio() {
    return yRatio;
  }

  /**
   * Places 10-pixel zones flush inside the corners and, without fixed ratio, at edge midpoints.
   * For r = (100, 50, 200, 80): NORTH_WEST at (100, 50), NORTH at x = 100 + 190 / 2 = 195,
   * NORTH_EAST at x = 290, EAST at y = 50 + 70 / 2 = 85.
   */
  private void updatePositions() {
    // Zones are 3 pixels larger than the drawn handles, which gives a slightly larger grab area.
    final int size = SELECTION_RECT_SIZE + 3;
    Rectangle2D.Double changeRect = new Rectangle2D.Double();
    changeRect.x = r.getX();
    changeRect.y = r.getY();
    changeRect.height = size;
    changeRect.width = size;
    resizePositionsMap.put(SwingConstants.NORTH_WEST, changeRect);
    if (!hasFixRatio()) {
      changeRect = new Rectangle2D.Double();
      changeRect.x = r.getX() + (r.getWidth() - size) / 2;
      changeRect.y = r.getY();
      changeRect.height = size;
      changeRect.width = size;
      resizePositionsMap.put(SwingConstants.NORTH, changeRect);
    }
    changeRect = new Rectangle2D.Double();
    changeRect.x = r.getX() + r.getWidth() - size;
    changeRect.y = r.getY();
    changeRect.height = size;
    changeRect.width = size;
    resizePositionsMap.put(SwingConstants.NORTH_EAST, changeRect);
    if (!hasFixRatio()) {
      changeRect = new Rectangle2D.Double();
      changeRect.x = r.getX() + r.getWidth() - size;
      changeRect.y = r.getY() + (r.getHeight() - size) / 2;
      changeRect.height = size;
      changeRect.width = size;
      resizePositionsMap.put(SwingConstants.EAST, changeRect);
    }
    changeRect = new Rectangle2D.Double();
    changeRect.x = r.getX() + r.getWidth() - size;
    changeRect.y = r.getY() + r.getHeight() - size;
    changeRect.height = size;
    changeRect.width = size;
    resizePositionsMap.put(SwingConstants.SOUTH_EAST, changeRect);
    if (!hasFixRatio()) {
      changeRect = new Rectangle2D.Double();
      changeRect.x = r.getX() + (r.getWidth() - size) / 2;
      changeRect.y = r.getY() + r.getHeight() - size;
      changeRect.height = size;
      changeRect.width = size;
      resizePositionsMap.put(SwingConstants.SOUTH, changeRect);
    }
    changeRect = new Rectangle2D.Double();
    changeRect.x = r.getX();
    changeRect.y = r.getY() + r.getHeight() - size;
    changeRect.height = size;
    changeRect.width = size;
    resizePositionsMap.put(SwingConstants.SOUTH_WEST, changeRect);
    if (!hasFixRatio()) {
      changeRect = new Rectangle2D.Double();
      changeRect.x = r.getX();
      changeRect.y = r.getY() + (r.getHeight() - size) / 2;
      changeRect.height = size;
      changeRect.width = size;
      resizePositionsMap.put(SwingConstants.WEST, changeRect);
    }
    changeRect = new Rectangle2D.Double();
    // The body zone is inset by size / 2 = 5 and shrunk by 10. With r = (100, 50, 200, 80) it
    // spans (105, 55) with size 190 by 70, so it overlaps the 10-pixel corner zones.
    changeRect.x = r.getX() + size / 2;
    changeRect.y = r.getY() + size / 2;
    changeRect.height = r.getHeight() - size;
    changeRect.width = r.getWidth() - size;
    resizePositionsMap.put(SwingConstants.CENTER, changeRect);
  }

  @Override
  public int getPosition(final int x, final int y) {
    // Zones overlap, and HashMap does not define an iteration order, so a point inside two zones
    // returns whichever entry comes first.
    for (final Map.Entry<Integer, Rectangle2D.Double> entry : resizePositionsMap.entrySet()) {
      if (entry.getValue().contains(x, y)) {
        return entry.getKey();
      }
    }

    // No zone contains the point, which includes every point outside the rectangle.
    return -1;
  }

  @Override
  public Orientation getOrientation() {
    return orientation;
  }

  @Override
  public void setOrientation(final Orientation orientation) {
    this.orientation = orientation;
  }

  @Override
  public JPopupMenu getPopupMenu() {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  @Override
  public void draw(final Graphics2D g) {
    final Graphics2D g2 = (Graphics2D) g;
    // A collision replaces the normal fill with a translucent red one, so the object's own colour
    // is not painted.
    if (hasCollision()) {
      paintCollision((Graphics2D) g);
    }
    else {
      g2.setColor(color);
      g2.fillRect(r.x, r.y, r.width, r.height);
    }
    // The outline and the size label are drawn in both cases.
    g2.setColor(color.darker());
    g2.drawRect(r.x, r.y, r.width, r.height);

    g2.setColor(Color.BLACK);
    // The label shows the current bounds, placed 10 pixels right of and 20 pixels below the
    // top-left corner.
    g2.drawString(String.format("x: %d, y: %d, w: %d, h: %d", r.x, r.y, r.width, r.height), r.x + 10, r.y + 20);
  }

  private void paintCollision(final Graphics2D g2d) {
    final Color oldColor = g2d.getColor();
    // Alpha 50 of 255 keeps whatever lies underneath visible through the red.
    final Color collisionColour = new Color(255, 0, 0, 50);

    g2d.setColor(collisionColour);
    g2d.fill(r);
    // The previous colour is put back so the graphics object is left as it was found.
    g2d.setColor(oldColor);
  }

  @Override
  public void drawSelection(final Graphics2D g) {
    final Graphics2D g2d = (Graphics2D) g;
    // Shifts each corner handle 2 pixels outward, so it straddles the border instead of sitting
    // inside it as the hit zone does.
    final double overlap = 1.0;
    double x;
    double y;

    Rectangle2D.Double rect;

    g2d.setColor(Color.DARK_GRAY);
    // With r = (100, 50, 200, 80): NORTH_WEST is drawn at (98, 48), NORTH_EAST at x = 100 + 200 -
    // 7 + 2 = 295, and the 7-pixel squares reach 2 pixels past the edge.
    x = r.getX() - overlap - 1;
    y = r.getY() - overlap - 1;
    rect = new Rectangle2D.Double(x, y, SELECTION_RECT_SIZE, SELECTION_RECT_SIZE);
    g2d.fill(rect);
    if (!hasFixRatio()) {
      // The division is done in double, so the midpoint can fall on a half pixel: 100 + 193 / 2 +
      // 1 = 197.5.
      x = r.getX() + (r.getWidth() - SELECTION_RECT_SIZE) / 2 + 1;
      y = r.getY() - overlap - 1;
      rect = new Rectangle2D.Double(x, y, SELECTION_RECT_SIZE, SELECTION_RECT_SIZE);
      g2d.fill(rect);
    }
    x = r.getX() + r.getWidth() - SELECTION_RECT_SIZE + overlap + 1;
    y = r.getY() - overlap - 1;
    rect = new Rectangle2D.Double(x, y, SELECTION_RECT_SIZE, SELECTION_RECT_SIZE);
    g2d.fill(rect);
    if (!hasFixRatio()) {
      x = r.getX() + r.getWidth() - SELECTION_RECT_SIZE + overlap + 1;
      y = r.getY() + (r.getHeight() - SELECTION_RECT_SIZE) / 2 + 1;
      rect = new Rectangle2D.Double(x, y, SELECTION_RECT_SIZE, SELECTION_RECT_SIZE);
      g2d.fill(rect);
    }
    x = r.getX() + r.getWidth() - SELECTION_RECT_SIZE + overlap + 1;
    y = r.getY() + r.getHeight() - SELECTION_RECT_SIZE + overlap + 1;
    rect = new Rectangle2D.Double(x, y, SELECTION_RECT_SIZE, SELECTION_RECT_SIZE);
    g2d.fill(rect);
    if (!hasFixRatio()) {
      x = r.getX() + (r.getWidth() - SELECTION_RECT_SIZE) / 2 + 1;
      y = r.getY() + r.getHeight() - SELECTION_RECT_SIZE + overlap + 1;
      rect = new Rectangle2D.Double(x, y, SELECTION_RECT_SIZE, SELECTION_RECT_SIZE);
      g2d.fill(rect);
    }
    x = r.getX() - overlap - 1;
    y = r.getY() + r.getHeight() - SELECTION_RECT_SIZE + overlap + 1;
    rect = new Rectangle2D.Double(x, y, SELECTION_RECT_SIZE, SELECTION_RECT_SIZE);
    g2d.fill(rect);
    if (!hasFixRatio()) {
      x = r.getX() - overlap - 1;
      y = r.getY() + (r.getHeight() - SELECTION_RECT_SIZE) / 2 + 1;
      rect = new Rectangle2D.Double(x, y, SELECTION_RECT_SIZE, SELECTION_RECT_SIZE);
      g2d.fill(rect);
    }
  }

  @Override
  public ObjectRect getData() {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  @Override
  public Point getCenterPosition() {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  @Override
  public void setPosition(final int centerX, final int centerY) {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  @Override
  public double getRatio() {
    return ratio;
  }

  @Override
  public void setRatio(final double ratio) {
    this.ratio = ratio;
  }

  @Override
  public boolean isResizable() {
    return resizable;
  }

  @Override
  public void setResizeable(final boolean resizeable) {
    this.resizable = resizeable;
  }

  @Override
  public void setPopupMenu(final JPopupMenu popupMenu) {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  @Override
  public JPopupMenu createPopupMenu() {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  @Override
  public boolean isDraggingOver() {
    return draggingOver;
  }

  @Override
  public void setDraggingOver(final boolean dragging) {
    this.draggingOver = dragging;
  }

  @Override
  public boolean isMovingOver() {
    return movingOver;
  }

  @Override
  public void setMovingOver(final boolean moving) {
    this.movingOver = moving;
  }

  @Override
  public boolean isDockingAllowed(final DrawObject drawObject) {
    // Never accepts docking; together with the empty children list and contains returning false,
    // this object never holds other objects.
    return false;
  }

  @Override
  public void dockObject(final DrawObject drawObject) {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  @Override
  public void undockObject(final DrawObject drawObject) {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  @Override
  public Collection<DrawObject> getChildren() {
    return Collections.<DrawObject>emptyList();
  }

  @Override
  public boolean contains(final DrawObject drawObject) {
    return false;
  }

  @Override
  public DrawObject getParent() {
    return parent;
  }

  @Override
  public void setParent(final DrawObject parent) {
    this.parent = parent;
  }

  @Override
  public boolean isStatusNew() {
    return statusNew;
  }

  @Override
  public void setStatusNew(final boolean statusNew) {
    this.statusNew = statusNew;
  }
}
