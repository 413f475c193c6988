/*
 * Base for objects on the designer canvas: it wraps an ObjectRect with selection, collision, drag
 * and resize state. Each geometry setter writes through to the rect and then calls updateData,
 * which rebuilds the handle hit areas that getPosition searches. drawSelection paints matching
 * handles, and the context menu is built lazily with cut, copy, paste and delete actions bound to
 * this object. Docking and orientation changes are not supported here, and the object reports no
 * children.
 */
package de.welberen.draco.components.designer;

import de.welberen.draco.components.designer.actions.CopyAction;
import de.welberen.draco.components.designer.actions.CutAction;
import de.welberen.draco.components.designer.actions.DeleteAction;
import de.welberen.draco.components.designer.actions.PasteAction;

import java.awt.Color;
import java.awt.FontMetrics;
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

/**
 * Abstract description of the representation of components in the
 * designer canvas.
 */
public abstract class AbstractDrawObject<T extends ObjectRect> implements DrawObject<T> {

    /**
     * Side length in pixels of painted selection handles; hit areas in updatePositions use 10
     * pixels instead.
     */
    private final static int DEFAULT_SELECTION_RECT_SIZE = 7;

    /**
     * DEFAULT uses eight handles, at the corners and edge midpoints; FIXEDRATIO keeps only the
     * four corners, both for hit areas and painting.
     */
    public enum ResizeMode {

        DEFAULT, FIXEDRATIO;
    }

    /**
     * Exposed through getPropertyChangeSupport so other code can fire events; this class fires
     * none itself.
     */
    private final PropertyChangeSupport pcs;
    // data
    private final T objectRect;
    // minimum dimensions of the DrawObject
    private int minWidth;
    private int minHeight;
    // current state information
    private boolean selected;
    private boolean collision;
    private boolean fixRatio;
    private boolean dragging;
    private boolean moving;
    // properties for 'visual' behaviour
    private boolean resizable;
    /**
     * Maps handle keys to hit rectangles: 0 centre, 1 top, 2 top-right, 3 right, 4 bottom-right, 5
     * bottom, 6 bottom-left, 7 left, 8 top-left. It stays empty until the first geometry setter
     * runs.
     */
    private final Map<Integer, Rectangle> resizePositionsMap;
    private JPopupMenu popupMenu;
    // Layer management
    private DrawObject parent;
    
    private boolean statusNew;
    private int selectionRectSize;
    private ResizeMode resizeMode;
    /**
     * Only stored and returned here; no code in this class uses it for resizing.
     */
    private double ratio;
    
    public AbstractDrawObject(T objectRect) {
        this.pcs = new PropertyChangeSupport(this);
        // The given rect is kept, not copied, so outside changes to it bypass updateData.
        this.objectRect = objectRect;
        this.minWidth = 0;
        this.minHeight = 0;
        this.selected = false;
        this.collision = false;
        this.fixRatio = false;
        this.dragging = false;
        this.moving = false;
        this.resizable = true;
        this.resizePositionsMap = new HashMap<>();
        this.popupMenu = null;
        this.parent = null;
        this.statusNew = false;
        this.selectionRectSize = DEFAULT_SELECTION_RECT_SIZE;
        this.resizeMode = ResizeMode.DEFAULT;
        this.ratio = 0;
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener l) {
        pcs.addPropertyChangeListener(l);
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener l) {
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
     * The flag is ignored here; every setter in this class passes false. Overrides should still
     * call this so handle areas follow the geometry.
     */
    protected void updateData(boolean full_update) {
        updatePositions();
    }

    @Override
    public void setX(int x) {
        // The geometry setters all write through first and then refresh, so hit areas never lag
        // behind the rect.
        objectRect.setX(x);
        updateData(false);
    }

    @Override
    public int getX() {
        return objectRect.getX();
    }

    @Override
    public void setY(int y) {
        objectRect.setY(y);
        updateData(false);
    }

    @Override
    public int getY() {
        return objectRect.getY();
    }

    @Override
    public void setWidth(int width) {
        objectRect.setWidth(width);
        updateData(false);
    }

    @Override
    public int getWidth() {
        return objectRect.getWidth();
    }

    @Override
    public void setHeight(int height) {
        objectRect.setHeight(height);
        updateData(false);
    }

    @Override
    public int getHeight() {
        return objectRect.getHeight();
    }

    /**
     * Minimum sizes are only stored and reported; setWidth and setHeight do not enforce them.
     */
    protected void setMinWidth(int minWidth) {
        this.minWidth = minWidth;
    }

    @Override
    public int getMinWidth() {
        return minWidth;
    }

    protected void setMinHeight(int minHeight) {
        this.minHeight = minHeight;
    }

    @Override
    public int getMinHeight() {
        return minHeight;
    }

    @Override
    public Rectangle getRect() {
        return objectRect.getRect();
    }

    @Override
    public void setRect(int x, int y, int width, int height) {
        objectRect.setRect(x, y, width, height);
        updateData(false);
    }

    @Override
    public Point getCenterPosition() {
        // Relative to the object's own top-left, not the canvas: 101x50 gives (50,25) because of
        // integer division.
        return new Point(objectRect.getWidth() / 2, objectRect.getHeight() / 2);
    }

    /**
     * (x,y) is treated as the desired centre: a 100x50 object placed at (200,100) gets top-left
     * (150,75).
     */
    @Override
    public void setPosition(int x, int y) {
        Point p = getCenterPosition();
        objectRect.setX(x - p.x);
        objectRect.setY(y - p.y);
        updateData(false);
    }

    public int getSelectionRectSize() {
        return selectionRectSize;
    }
 
    /**
     * Affects painting only, not the hit areas used by getPosition.
     */
    public void setSelectionRectSize(int selectionRectSize) {
        this.selectionRectSize = selectionRectSize;
    }

    public ResizeMode getResizeMode() {
        return resizeMode;
    }

    /**
     * Hit areas change only when updateData next runs.
     */
    public void setResizeMode(ResizeMode resizeMode) {
        this.resizeMode = resizeMode;
    }

    /**
     * Builds 10-pixel squares inside the bounds. For x=0, y=0, w=100, h=60: top-right (90,0),
     * bottom (45,50), centre (10,10) sized 80x40. Objects under 20 pixels wide or high get a
     * non-positive centre size, so no point falls in it.
     */
    private void updatePositions() {
        int size = 10;
        Rectangle changeRect = new Rectangle();
        // topleft
        changeRect.x = objectRect.getX();
        changeRect.y = objectRect.getY();
        changeRect.height = size;
        changeRect.width = size;
        resizePositionsMap.put(8, changeRect);
        // topright
        changeRect = new Rectangle();
        changeRect.x = objectRect.getX() + objectRect.getWidth() - size;
        changeRect.y = objectRect.getY();
        changeRect.height = size;
        changeRect.width = size;
        resizePositionsMap.put(2, changeRect);
        // bottomright
        changeRect = new Rectangle();
        changeRect.x = objectRect.getX() + objectRect.getWidth() - size;
        changeRect.y = objectRect.getY() + objectRect.getHeight() - size;
        changeRect.height = size;
        changeRect.width = size;
        resizePositionsMap.put(4, changeRect);
        // bottomleft
        changeRect = new Rectangle();
        changeRect.x = objectRect.getX();
        changeRect.y = objectRect.getY() + objectRect.getHeight() - size;
        changeRect.height = size;
        changeRect.width = size;
        resizePositionsMap.put(6, changeRect);
        // Edge-midpoint handles exist only in DEFAULT mode.
        if (resizeMode == ResizeMode.DEFAULT) {
            // top
            changeRect = new Rectangle();
            changeRect.x = objectRect.getX() + (objectRect.getWidth() - size) / 2;
            changeRect.y = objectRect.getY();
            changeRect.height = size;
            changeRect.width = size;
            resizePositionsMap.put(1, changeRect);
            // right
            changeRect = new Rectangle();
            changeRect.x = objectRect.getX() + objectRect.getWidth() - size;
            changeRect.y = objectRect.getY() + (objectRect.getHeight() - size) / 2;
            changeRect.height = size;
            changeRect.width = size;
            resizePositionsMap.put(3, changeRect);
            // bottom
            changeRect = new Rectangle();
            changeRect.x = objectRect.getX() + (objectRect.getWidth() - size) / 2;
            changeRect.y = objectRect.getY() + objectRect.getHeight() - size;
            changeRect.height = size;
            changeRect.width = size;
            resizePositionsMap.put(5, changeRect);
            // left
            changeRect = new Rectangle();
            changeRect.x = objectRect.getX();
            changeRect.y = objectRect.getY() + (objectRect.getHeight() - size) / 2;
            changeRect.height = size;
            changeRect.width = size;
            resizePositionsMap.put(7, changeRect);
        }
        // center
        changeRect = new Rectangle();
        changeRect.x = objectRect.getX() + size;
        changeRect.y = objectRect.getY() + size;
        changeRect.height = objectRect.getHeight() - 2 * size;
        changeRect.width = objectRect.getWidth() - 2 * size;
        resizePositionsMap.put(0, changeRect);
    }

    @Override
    public boolean contains(int x, int y) {
        // Uses the plain bounding rectangle; handle areas play no part here.
        return objectRect.getRect().getBounds2D().contains(x, y);
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    @Override
    public void setSelected(boolean selected) {
        // deselecting clears the new status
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
    public void setHasCollision(boolean collision) {
        this.collision = collision;
    }

    @Override
    public boolean isDraggingOver() {
        return dragging;
    }

    @Override
    public void setDraggingOver(boolean dragging) {
        this.dragging = dragging;
    }

    @Override
    public boolean isMovingOver() {
        return moving;
    }

    @Override
    public void setMovingOver(boolean moving) {
        this.moving = moving;
    }

    @Override
    public boolean isDockingAllowed(DrawObject drawObject) {
        // The base never accepts docking; dock and undock throw, so callers must check this first.
        return false;
    }

    @Override
    public void dockObject(DrawObject drawObject) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void undockObject(DrawObject drawObject) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public Collection<DrawObject> getChildren() {
        return Collections.emptyList();
    }

    @Override
    public boolean contains(DrawObject drawObject) {
        return false;
    }

    @Override
    public DrawObject getParent() {
        return parent;
    }

    @Override
    public void setParent(DrawObject parent) {
        this.parent = parent;
    }

    @Override
    public boolean hasFixRatio() {
        return fixRatio;
    }

    protected void setHasFixRatio(boolean fixRatio) {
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
        this.resizable = resizeable;
    }

    @Override
    public int getPosition(int x, int y) {
        // return the key of the first handle area that contains the point
        for (Map.Entry<Integer, Rectangle> entry : resizePositionsMap.entrySet()) {
            // HashMap order is not fixed, so where areas overlap on small objects the key returned
            // is arbitrary; -1 means no hit.
            if (entry.getValue().contains(x, y)) {
                return entry.getKey();
            }
        }
        return -1;
    }

    @Override
    public Orientation getOrientation() {
        // Always horizontal; setOrientation throws.
        return Orientation.HORIZONTAL;
    }

    @Override
    public void setOrientation(Orientation orientation) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public boolean isStatusNew() {
        return statusNew;
    }

    @Override
    public void setStatusNew(boolean statusNew) {
        this.statusNew = statusNew;
    }

    @Override
    public JPopupMenu getPopupMenu() {
        // getPopupMenu and createPopupMenu both reuse a cached menu; passing null to setPopupMenu
        // makes the next call rebuild it.
        if (popupMenu == null) {
            popupMenu = createPopupMenu();
        }
        return popupMenu;
    }

    @Override
    public void setPopupMenu(JPopupMenu popupMenu) {
        this.popupMenu = popupMenu;
    }

    @Override
    public JPopupMenu createPopupMenu() {
        if (popupMenu == null) {
            popupMenu = new JPopupMenu();
            // Each action is bound to this object.
            popupMenu.add(new CutAction(this));
            popupMenu.add(new CopyAction(this));
            popupMenu.add(new PasteAction(this));
            popupMenu.add(new JSeparator(JSeparator.HORIZONTAL));
            popupMenu.add(new DeleteAction(this));
        }
        return popupMenu;
    }

    @Override
    public void drawSelection(Graphics2D g2d) {
        T data = getData();
        // Corner handles sit overlap+1 = 2 pixels outside the bounds: with x=10, y=10, w=100 and
        // size 7, the top-left handle starts at (8,8) and the top-right at x=105, reaching 112,
        // past the edge at 110.
        final double overlap = 1;
        final int selRectSize = getSelectionRectSize();

        g2d.setColor(Color.DARK_GRAY);
        double x = data.getX() - overlap - 1;
        double y = data.getY() - overlap - 1;
        Rectangle2D.Double rect = new Rectangle2D.Double(x, y, selRectSize, selRectSize);
        g2d.fill(rect);

        x = (data.getX() + data.getWidth() - selRectSize) + overlap + 1;
        y = data.getY() - overlap - 1;
        rect = new Rectangle2D.Double(x, y, selRectSize, selRectSize);
        g2d.fill(rect);

        x = (data.getX() + data.getWidth() - selRectSize) + overlap + 1;
        y = (data.getY() + data.getHeight() - selRectSize) + overlap + 1;
        rect = new Rectangle2D.Double(x, y, selRectSize, selRectSize);
        g2d.fill(rect);

        x = data.getX() - overlap - 1;
        y = (data.getY() + data.getHeight() - selRectSize) + overlap + 1;
        rect = new Rectangle2D.Double(x, y, selRectSize, selRectSize);
        g2d.fill(rect);

        // only if resize mode is default draw line markers at widget borders
        if (resizeMode == ResizeMode.DEFAULT) {
            // Integer division happens before the +1: width 100, size 7 and x 10 give 10+46+1 =
            // 57.
            x = (data.getX() + ((data.getWidth() - selRectSize) / 2)) + 1;
            y = data.getY() - overlap - 1;
            rect = new Rectangle2D.Double(x, y, selRectSize, selRectSize);
            g2d.fill(rect);

            x = (data.getX() + data.getWidth() - selRectSize) + overlap + 1;
            y = (data.getY() + ((data.getHeight() - selRectSize) / 2)) + 1;
            rect = new Rectangle2D.Double(x, y, selRectSize, selRectSize);
            g2d.fill(rect);

            x = (data.getX() + ((data.getWidth() - selRectSize) / 2)) + 1;
            y = (data.getY() + data.getHeight() - selRectSize) + overlap + 1;
            rect = new Rectangle2D.Double(x, y, selRectSize, selRectSize);
            g2d.fill(rect);

            x = data.getX() - overlap - 1;
            y = (data.getY() + ((data.getHeight() - selRectSize) / 2)) + 1;
            rect = new Rectangle2D.Double(x, y, selRectSize, selRectSize);
            g2d.fill(rect);
        }
    }

    /**
     * text must not be null. split drops trailing empty strings, so "a\n" counts as one line, and
     * an empty string counts as one.
     */
    public void drawStringCentered(Graphics2D g2d, String text, ObjectRect data) {
        FontMetrics fm = g2d.getFontMetrics();
        int lines = text.split("\n").length;
        // First baseline = y + (ascent + (height - lines*(ascent+descent)))/2: ascent 12, descent
        // 3, height 50 and two lines give y+16, then y+31.
        int yCentered = data.getY() + ((fm.getAscent() + (data.getHeight() - (lines * (fm.getAscent() + fm.getDescent()))) / 2));
        // first format string into lines to print
        for (String line : text.split("\n")) {
            // then print
            final int xCentered = data.getX() + ((data.getWidth() - g2d.getFontMetrics().stringWidth(line)) / 2);
            g2d.drawString(line, xCentered, yCentered);
            yCentered += fm.getAscent() + fm.getDescent();
        }
    }

}
