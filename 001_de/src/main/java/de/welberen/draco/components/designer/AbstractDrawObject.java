/*
 * Base implementation of a designer shape that keeps its geometry in a wrapped ObjectRect and
 * derives its resize hit areas from that geometry. Each geometry setter writes to the ObjectRect
 * and then calls updateData, which rebuilds the hit-area map that getPosition searches to tell
 * which handle the mouse is over. drawSelection paints the visible handles from the same geometry,
 * and the handle layout in both follows the ResizeMode. Selection, collision, drag and move states
 * are plain flags set by callers. The context menu is built lazily with cut, copy, paste and
 * delete actions bound to this object.
 */
package de.welberen.draco.components.designer;

import de.welberen.draco.components.designer.actions.CopyAction;
import de.welberen.draco.components.designer.actions.CutAction;
import de.welberen.draco.components.designer.actions.DeleteAction;
import de.welberen.draco.components.designer.actions.PasteAction;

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
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

/**
 * Concrete subclasses still have to supply draw, getZIndex and setZIndex, because this class does
 * not implement them.
 */
public abstract class AbstractDrawObject<T extends ObjectRect> implements DrawObject<T> {
    
    /**
     * Default edge length, in pixels, of the painted selection handles.
     */
    private static final int DEFAULT_SELECTION_RECT_SIZE = 7;
    
    public enum ResizeMode {
        /**
         * Enables Resizing in all 8 directions
         */
        DEFAULT,
        
        /**
         * Only the four corner handles are used: no edge handles are added to the hit map or
         * painted.
         */
        FIXEDRATIO
    }
    
    /**
     * Owns the listener list for this object; getPropertyChangeSupport exposes it so other code
     * can fire events through it.
     */
    private final PropertyChangeSupport pcs = new PropertyChangeSupport(this);
    private final T objectRect;
    private int minWidth = 0;
    private int minHeight = 0;
    private boolean selected = false;
    private boolean collision = false;
    private boolean fixRatio = false;
    private boolean dragging = false;
    private boolean moving = false;
    private boolean resizable = true;
    /**
     * Maps a handle code to its hit rectangle: 0 is the centre, 1 to 8 go clockwise from the top
     * (1 top, 2 right-top, 3 right, 4 right-bottom, 5 bottom, 6 left-bottom, 7 left, 8 left-top).
     * The map stays empty until the first updateData call.
     */
    private final Map<Integer, Rectangle> resizePositionsMap = new HashMap<>();
    private JPopupMenu popupMenu = null;
    private DrawObject parent = null;
    private boolean statusNew = false;
    private int selectionRectSize = DEFAULT_SELECTION_RECT_SIZE;
    private ResizeMode resizeMode = ResizeMode.DEFAULT;
    /**
     * Stays 0 until setRatio is called.
     */
    private double ratio = 0;
    
    public AbstractDrawObject(final T objectRect) {
        this.objectRect = objectRect;
    }
    
    @Override
    public void addPropertyChangeListener(final PropertyChangeListener l) {
        pcs.addPropertyChangeListener(l);
    }
    
    @Override
    public void removePropertyChangeListener(final PropertyChangeListener l) {
        pcs.removePropertyChangeListener(l);
    }
    
    @Override
    public PropertyChangeSupport getPropertyChangeSupport() {
        return pcs;
    }
    
    @Override
    public T getData() {
        return objectRect;
    }
    
    /**
     * Hook that runs after every geometry change; fullUpdate is not read here. An override that
     * does not call this version leaves the hit areas at the old position.
     */
    protected void updateData(boolean fullUpdate) {
        updatePositions();
    }
    
    @Override
    public void setX(final int x) {
        objectRect.setX(x);
        updateData(false);
    }
    
    @Override
    public int getX() {
        return objectRect.getX();
    }
    
    @Override
    public void setY(final int y) {
        objectRect.setY(y);
        updateData(false);
    }
    
    @Override
    public int getY() {
        return objectRect.getY();
    }
    
    @Override
    public void setWidth(final int width) {
        objectRect.setWidth(width);
        updateData(false);
    }
    
    @Override
    public int getWidth() {
        return objectRect.getWidth();
    }
    
    @Override
    public void setHeight(final int height) {
        objectRect.setHeight(height);
        updateData(false);
    }
    
    @Override
    public int getHeight() {
        return objectRect.getHeight();
    }
    
    protected void setMinWidth(final int minWidth) {
        this.minWidth = minWidth;
    }
    
    @Override
    public int getMinWidth() {
        return this.minWidth;
    }
    
    protected void setMinHeight(final int minHeight) {
        this.minHeight = minHeight;
    }
    
    @Override
    public int getMinHeight() {
        return this.minHeight;
    }
    
    @Override
    public Rectangle getRect() {
        return objectRect.getRect();
    }
    
    @Override
    public void setRect(final int x, final int y, final int width, final int height) {
        objectRect.setRect(x, y, width, height);
        updateData(false);
    }
    
    /**
     * Returns half the width and height, which is the centre's offset from the top-left corner,
     * not an absolute position.
     */
    @Override
    public Point getCenterPosition() {
        return new Point(objectRect.getWidth() / 2, objectRect.getHeight() / 2);
    }
    
    @Override
    public void setPosition(final int centerX, final int centerY) {
        final Point p = getCenterPosition();
        objectRect.setX(centerX - p.x);
        objectRect.setY(centerY - p.y);
        updateData(false);
    }
    
    public int getSelectionRectSize() {
        return selectionRectSize;
    }
    
    public void setSelectionRectSize(final int selectionRectSize) {
        this.selectionRectSize = selectionRectSize;
    }
    
    public ResizeMode getResizeMode() {
        return resizeMode;
    }
    
    public void setResizeMode(final ResizeMode resizeMode) {
        this.resizeMode = resizeMode;
    }
    
    /**
     * Rebuilds the hit rectangles as 10x10 squares inside the object's bounds, with the centre
     * area inset by 10 on every side. For an object at (100,50) sized 80x40: right-top is
     * (170,50), top is (135,50), right is (170,65), and the centre is (110,60) sized 60x20.
     * Entries are overwritten and never removed.
     */
    private void updatePositions() {
        final int size = 10;
        Rectangle changeRect = new Rectangle();
        changeRect.x = objectRect.getX();
        changeRect.y = objectRect.getY();
        changeRect.height = 10;
        changeRect.width = 10;
        // Corner Left Top
        resizePositionsMap.put(8, changeRect);
        changeRect = new Rectangle();
        changeRect.x = objectRect.getX() + objectRect.getWidth() - 10;
        changeRect.y = objectRect.getY();
        changeRect.height = 10;
        changeRect.width = 10;
        // Corner Right Top
        resizePositionsMap.put(2, changeRect);
        changeRect = new Rectangle();
        changeRect.x = objectRect.getX() + objectRect.getWidth() - 10;
        changeRect.y = objectRect.getY() + objectRect.getHeight() - 10;
        changeRect.height = 10;
        changeRect.width = 10;
        // Corner Right Bottom
        resizePositionsMap.put(4, changeRect);
        changeRect = new Rectangle();
        changeRect.x = objectRect.getX();
        changeRect.y = objectRect.getY() + objectRect.getHeight() - 10;
        changeRect.height = 10;
        changeRect.width = 10;
        // Corner Left Bottom
        resizePositionsMap.put(6, changeRect);

        // Default mode: edge handles
        if (resizeMode == ResizeMode.DEFAULT) {
            changeRect = new Rectangle();
            changeRect.x = objectRect.getX() + (objectRect.getWidth() - 10) / 2;
            changeRect.y = objectRect.getY();
            changeRect.height = 10;
            changeRect.width = 10;
            //TOP
            resizePositionsMap.put(1, changeRect);
            changeRect = new Rectangle();
            changeRect.x = objectRect.getX() + objectRect.getWidth() - 10;
            changeRect.y = objectRect.getY() + (objectRect.getHeight() - 10) / 2;
            changeRect.height = 10;
            changeRect.width = 10;
            //RIGHT
            resizePositionsMap.put(3, changeRect);
            changeRect = new Rectangle();
            changeRect.x = objectRect.getX() + (objectRect.getWidth() - 10) / 2;
            changeRect.y = objectRect.getY() + objectRect.getHeight() - 10;
            changeRect.height = 10;
            changeRect.width = 10;
            //BOTTOM
            resizePositionsMap.put(5, changeRect);
            changeRect = new Rectangle();
            changeRect.x = objectRect.getX();
            changeRect.y = objectRect.getY() + (objectRect.getHeight() - 10) / 2;
            changeRect.height = 10;
            changeRect.width = 10;
            //LEFT
            resizePositionsMap.put(7, changeRect);
        }
        // When the object is narrower or shorter than 20, this width or height becomes negative,
        // and java.awt.Rectangle.contains then returns false for every point.
        changeRect = new Rectangle();
        changeRect.x = objectRect.getX() + 10;
        changeRect.y = objectRect.getY() + 10;
        changeRect.height = objectRect.getHeight() - 20;
        changeRect.width = objectRect.getWidth() - 20;
        //CENTER
        resizePositionsMap.put(0, changeRect);
    }
    
    @Override
    public boolean contains(final int x, final int y) {
        // Tests against the rectangle's double-precision bounds, using whatever the ObjectRect
        // returns as its current rectangle.
        return objectRect.getRect().getBounds2D().contains(x, y);
    }
    
    @Override
    public boolean isSelected() {
        return selected;
    }
    
    @Override
    public void setSelected(final boolean selected) {
        // Deselecting a newly created object also clears its new status, so the new flag survives
        // only until the first deselection.
        if (!selected && isStatusNew()) {
            setStatusNew(false);
        }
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
    public boolean isDraggingOver() {
        return dragging;
    }
    
    @Override
    public void setDraggingOver(final boolean dragging) {
        this.dragging = dragging;
    }
    
    @Override
    public boolean isMovingOver() {
        return moving;
    }
    
    @Override
    public void setMovingOver(final boolean moving) {
        this.moving = moving;
    }
    
    @Override
    public boolean isDockingAllowed(final DrawObject drawObject) {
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
    public boolean hasFixRatio() {
        return fixRatio;
    }
    
    protected void setHasFixRatio(final boolean fixRatio) {
        this.fixRatio = fixRatio;
    }
    
    @Override
    public double getRatio() {
        return ratio;
    }
    
    @Override
    public void setRatio(double ratio) {
        this.ratio = ratio;
    }

    @Override
    public boolean isResizable() {
        return resizable;
    }

    @Override    
    public void setResizeable(boolean resizeable) {
        resizable = resizeable;
    }

    @Override
    public int getPosition(final int x, final int y) {
        for (final Map.Entry<Integer, Rectangle> entry : resizePositionsMap.entrySet()) {
            if (entry.getValue().contains(x, y)) {
                return entry.getKey();
            }
        }
        return -1;
    }
    
    @Override
    public Orientation getOrientation() {
        return Orientation.HORIZONTAL;
    }
    
    @Override
    public void setOrientation(final Orientation orientation) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
    
    @Override
    public boolean isStatusNew() {
        return statusNew;
    }
    
    @Override
    public void setStatusNew(final boolean statusNew) {
        this.statusNew = statusNew;
    }
    
    @Override
    public JPopupMenu getPopupMenu() {
        if (popupMenu == null) {
            popupMenu = createPopupMenu();
        }
        return popupMenu;
    }
    
    @Override
    public void setPopupMenu(final JPopupMenu popupMenu) {
        this.popupMenu = popupMenu;
    }
    
    @Override
    public JPopupMenu createPopupMenu() {
        if (popupMenu == null) {
            popupMenu = new JPopupMenu();
            popupMenu.add(new CutAction(this));
            popupMenu.add(new CopyAction(this));
            popupMenu.add(new PasteAction(this));
            popupMenu.add(new JSeparator(SwingConstants.HORIZONTAL));
            popupMenu.add(new DeleteAction(this));
        }
        return popupMenu;
    }
    
    @Override
    public void drawSelection(final Graphics2D g2d) {
        final T data = getData();
        double x;
        double y;
        Rectangle2D.Double rect;
        final double overlap = 1;
        final int selectionRectSize = getSelectionRectSize();
        g2d.setColor(Color.DARK_GRAY);
        // left-top corner
        x = data.getX() - overlap - 1;
        y = data.getY() - overlap - 1;
        rect = new Rectangle2D.Double(x, y, selectionRectSize, selectionRectSize);
        g2d.fill(rect);
        // right-top corner
        x = data.getX() + data.getWidth() - selectionRectSize + overlap + 1;
        y = data.getY() - overlap - 1;
        rect = new Rectangle2D.Double(x, y, selectionRectSize, selectionRectSize);
        g2d.fill(rect);
        // right-bottom corner
        x = data.getX() + data.getWidth() - selectionRectSize + overlap + 1;
        y = data.getY() + data.getHeight() - selectionRectSize + overlap + 1;
        rect = new Rectangle2D.Double(x, y, selectionRectSize, selectionRectSize);
        g2d.fill(rect);
        // left-bottom corner
        x = data.getX() - overlap - 1;
        y = data.getY() + data.getHeight() - selectionRectSize + overlap + 1;
        rect = new Rectangle2D.Double(x, y, selectionRectSize, selectionRectSize);
        g2d.fill(rect);
        // Matches the hit-map rule: edge handles are drawn only in DEFAULT mode.
        if (resizeMode == ResizeMode.DEFAULT) {
            // top-center handle
            x = data.getX() + (data.getWidth() - selectionRectSize) / 2 + 1;
            y = data.getY() - overlap - 1;
            rect = new Rectangle2D.Double(x, y, selectionRectSize, selectionRectSize);
            g2d.fill(rect);
            // right-center handle
            x = data.getX() + data.getWidth() - selectionRectSize + overlap + 1;
            y = data.getY() + (data.getHeight() - selectionRectSize) / 2 + 1;
            rect = new Rectangle2D.Double(x, y, selectionRectSize, selectionRectSize);
            g2d.fill(rect);
            // bottom-center handle
            x = data.getX() + (data.getWidth() - selectionRectSize) / 2 + 1;
            y = data.getY() + data.getHeight() - selectionRectSize + overlap + 1;
            rect = new Rectangle2D.Double(x, y, selectionRectSize, selectionRectSize);
            g2d.fill(rect);
            // left-center handle
            x = data.getX() - overlap - 1;
            y = data.getY() + (data.getHeight() - selectionRectSize) / 2 + 1;
            rect = new Rectangle2D.Double(x, y, selectionRectSize, selectionRectSize);
            g2d.fill(rect);
        }
    }
}
