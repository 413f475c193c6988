/*
 * Contract for a shape on the designer canvas: its geometry, which lives in an ObjectRect, its
 * selection and interaction flags, its resize handles, its context menu, painting, and an optional
 * parent-child docking hierarchy. AbstractDrawObject implements most of it; draw and the z-index
 * methods are left to concrete shapes.
 */
package de.welberen.draco.components.designer;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Collection;

import javax.swing.JPopupMenu;

public interface DrawObject<T extends ObjectRect> {

    void addPropertyChangeListener(PropertyChangeListener l);

    void removePropertyChangeListener(PropertyChangeListener l);

    PropertyChangeSupport getPropertyChangeSupport();

    T getData();

    void setX(int x);

    int getX();

    void setY(int y);

    int getY();

    void setWidth(int width);

    int getWidth();

    void setHeight(int height);

    int getHeight();

    int getMinWidth();

    int getMinHeight();

    Rectangle getRect();

    void setRect(int x, int y, int width, int height);

    /**
     * In AbstractDrawObject, this is the centre's offset from the top-left corner, and setPosition
     * subtracts it from the target point.
     */
    Point getCenterPosition();

    void setPosition(int centerX, int centerY);

    int getZIndex();

    void setZIndex(int z);

    boolean contains(int x, int y);

    boolean isSelected();

    void setSelected(boolean selected);

    boolean hasCollision();

    void setHasCollision(boolean conflictable);

    boolean hasFixRatio();

    double getRatio();

    void setRatio(double ratio);

    boolean isResizable();

    void setResizeable(boolean resizeable);

    /**
     * In AbstractDrawObject, the result is a handle code: 0 for the centre, 1 to 8 clockwise from
     * the top, or -1 when no handle is hit.
     */
    int getPosition(int x, int y);

    Orientation getOrientation();

    void setOrientation(Orientation orientation);

    JPopupMenu getPopupMenu();

    void setPopupMenu(JPopupMenu popupMenu);

    JPopupMenu createPopupMenu();

    void draw(Graphics2D g2d);

    void drawSelection(Graphics2D g2d);

    boolean isDraggingOver();

    void setDraggingOver(boolean dragging);

    boolean isMovingOver();

    void setMovingOver(boolean moving);

    /**
     * Docking pairs with dockObject, undockObject and getChildren; AbstractDrawObject refuses
     * docking and throws on dock and undock.
     */
    boolean isDockingAllowed(DrawObject drawObject);

    void dockObject(DrawObject drawObject);

    void undockObject(DrawObject drawObject);

    Collection<DrawObject> getChildren();

    boolean contains(DrawObject drawObject);

    DrawObject getParent();

    void setParent(DrawObject parent);

    boolean isStatusNew();

    void setStatusNew(boolean statusNew);
}
