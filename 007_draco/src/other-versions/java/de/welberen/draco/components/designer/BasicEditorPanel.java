/*
 * Provides a Swing drawing surface that paints a list of draw objects over an optional dotted
 * grid, and lets the user select, move, resize, rubber-band select, delete, cut, copy and paste
 * them with mouse and keyboard. The inner MovingAdapter drives the mouse cycle. mouseMoved picks a
 * resize handle and a cursor, and mousePressed chooses the topmost hit object and updates the
 * selection. mouseDragged moves or resizes the selection and rebuilds alignment guide lines, and
 * mouseReleased snaps to those guides and the grid, clamps to the panel and then clears the
 * guides. Panel and adapter share drawObjects, selectedDrawObjects, selectedDrawObject,
 * helperObjects and the adapter's mode flags, and select and deselect keep each object's selected
 * flag in step with the selection list. Paste reports each addition and delete reports each
 * removal as a property change event.
 */
package de.welberen.draco.components.designer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;

/**
 * An editor panel for drag and resize operations.
 * 
 */
public class BasicEditorPanel extends JPanel {

    /**
     * Pixel step used for the painted grid, grid docking, paste offsets, the distance within which
     * guide lines appear and the width of the snap bands around each edge.
     */
    public final static int GRID_SIZE = 10;

    /**
     * Property name fired by pasteObjectAtPosition with a null old value and the new object as the
     * new value.
     */
    public final static String PROPERTY_ADD = "EditorPanel.Add";
    /**
     * Property name fired by deleteObject once per removed object, with that object as the old
     * value and null as the new value.
     */
    public final static String PROPERTY_DELETE = "EditorPanel.Delete";

    /**
     * All objects in insertion order. Unselected ones are painted in this order, so later entries
     * lie above earlier ones, and every hit test walks this list.
     */
    private final List<DrawObject> drawObjects = new ArrayList<>();
    /**
     * Current selection. paintObjects draws these after all unselected objects, so they lie above
     * them and get the highest draw indices; select and deselect keep it matched with each
     * object's selected flag.
     */
    private final List<DrawObject> selectedDrawObjects = new ArrayList<>();
    /**
     * One instance serves as both mouse and motion listener, so press, drag, move and release
     * share its position and mode fields; the panel also writes its multiSelectionMode directly.
     */
    private final MovingAdapter movingAdapter = new MovingAdapter();
    /**
     * Rubber-band rectangle, non-null only from the first drag on empty space until the following
     * release, which selects the objects it contains and resets it to null.
     */
    private SelectionRect selectionRect;
    /**
     * Null until the first copy. Afterwards it holds references to the objects that were selected,
     * so paste reads their positions at paste time, not at copy time.
     */
    private List<DrawObject> simpleLocalClipboard;

    /**
     * Guide lines keyed by an edge prefix ("1_" west, "2_" east, "3_" north, "4_" south) plus the
     * coordinate, so each edge kind and coordinate maps to at most one line; emptied on every
     * mouse release.
     */
    private final Map<String, HelperObject> helperObjects = new HashMap<>();
    /**
     * Inline text field, created hidden. Both of its listeners and the double-click in
     * mousePressed go through setEditorVisible, which does nothing in this class, so any showing
     * or hiding depends on an override.
     */
    private final JTextField editor = new JTextField();
    /**
     * Object the next press acts on. mouseMoved resets it to null on every move and sets it only
     * when the cursor is on a resize handle of a selected object; otherwise the hit test in
     * mousePressed chooses it.
     */
    private DrawObject selectedDrawObject = null;
    /**
     * When true, drags update the collision flag of each moved or resized object, and a release
     * clears the flags of objects no longer overlapping.
     */
    private boolean collisionEnabled;
    private boolean gridVisible;
    /**
     * When true, a non-popup release rounds position and size of each selected object to the grid,
     * except on axes already snapped to a guide line.
     */
    private boolean gridDockingEnabled;

    /**
     * Wires the mouse and key handlers and the hidden inline editor; collision, grid and docking
     * all start switched off.
     */
    public BasicEditorPanel() {
        // painting background
        setOpaque(true);
        setBackground(Color.WHITE);

        // move and resize support
        addMouseMotionListener(movingAdapter);
        // The same adapter is registered twice because it overrides both motion callbacks
        // (mouseMoved, mouseDragged) and button callbacks (mousePressed, mouseReleased).
        addMouseListener(movingAdapter);

        // The panel must be focusable for the key listener to receive keys; mousePressed requests
        // focus on every click.
        setFocusable(true);
        // These setters are final, so calling them here cannot reach a subclass override that
        // would run before the subclass is constructed.
        setCollisionEnabled(false);
        setGridVisible(false);
        setGridDockingEnabled(false);

        addKeyListener(new EditorKeyListener());

        // initializing editor
        editor.setVisible(false);
        // Two pixels of horizontal padding and no visible border line.
        editor.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2));
        // Losing focus ends editing.
        editor.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                setEditorVisible(false);
            }
        });
        // A JTextField fires an action event on Enter, so Enter also ends editing.
        editor.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                setEditorVisible(false);
            }
        });

        // The field becomes a child component of the panel and is placed by the panel's layout
        // manager.
        add(editor);
    }

    /**
     * Returns the field itself, so subclasses can fill, place and read it.
     */
    protected JTextField getEditor() {
        return editor;
    }

    /**
     * Null unless the cursor last rested on a resize handle or a press hit an object.
     */
    public DrawObject getSelectedDrawObject() {
        return selectedDrawObject;
    }

    /**
     * Returns the live list. Adding or removing entries through it changes what the panel paints
     * and selects, without events or a repaint.
     */
    public List<DrawObject> getSelectedDrawObjects() {
        return selectedDrawObjects;
    }

    /**
     * Live list. main adds its demo objects straight through the field, with the same effect as
     * addDrawObject.
     */
    public List<DrawObject> getDrawObjects() {
        return drawObjects;
    }

    /**
     * Null before the first copy. removeNotify empties it but does not set it back to null.
     */
    public List<DrawObject> getSimpleLocalClipboard() {
        return simpleLocalClipboard;
    }

    /**
     * Live map, emptied on every mouse release.
     */
    public Map<String, HelperObject> getHelperObjects() {
        return helperObjects;
    }

    /**
     * Adds a draw object to the draw objects list.
     * 
     * @param drawObject the new draw object
     */
    public void addDrawObject(DrawObject drawObject) {
        // No duplicate, overlap or origin check, and no repaint or property event; the caller
        // repaints.
        this.drawObjects.add(drawObject);
    }

    /**
     * Checks the Origin of the passed draw object for collisions.
     * 
     * @param newDrawObject the draw object to check
     * @return <code>true</code> if the origin of an existing draw object equals the origin of the passed one
     */
    protected boolean hasOriginCollision(DrawObject newDrawObject) {
        // Needs an exact match of both coordinates: an object at (10, 10) collides with another at
        // (10, 10) but not with one at (10, 11). An object already in the list matches itself.
        for (DrawObject drawObject : this.drawObjects) {
            if (drawObject.getX() == newDrawObject.getX() && drawObject.getY() == newDrawObject.getY()) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void paintComponent(Graphics g) {
        // Clears the background, since the panel is opaque with a white background.
        super.paintComponent(g);
        // Grid and rubber band are drawn on a copy, so the dashed stroke and gray color do not
        // leak into the objects painted through the original g.
        final Graphics2D g2d = (Graphics2D) g.create();

        if (isGridVisible()) {
            g2d.setColor(Color.LIGHT_GRAY);
            // A dash of 1 pixel on and GRID_SIZE - 1 off from phase 0 gives one dot every 10
            // pixels along each line. The lines themselves lie every 10 pixels, so the dots fall
            // on grid intersections and the grid shows as a dot lattice.
            final Stroke dashed = new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 0.0f, new float[]{1.0f, GRID_SIZE - 1}, 0.0f);
            g2d.setStroke(dashed);
            // The <= bound also draws a line at the far edge when the size is a multiple of
            // GRID_SIZE.
            for (int x = 0; x <= getWidth(); x += GRID_SIZE) {
                g2d.drawLine(x, 0, x, getHeight());
            }
            for (int y = 0; y <= getHeight(); y += GRID_SIZE) {
                g2d.drawLine(0, y, getWidth(), y);
            }
        }
        // Order matters: grid first, then objects, then the rubber band so it stays visible above
        // them.
        paintObjects(g);

        if (selectionRect != null) {
            selectionRect.paintSelection(g2d);
        }
    }

    /**
     * Draws the objects and their selection markers.
     * 
     * @param g the graphic object
     */
    protected void paintObjects(Graphics g) {
        // drawIndex is reassigned on every paint in painting order, so a larger index means drawn
        // later and lying on top; mousePressed and showPopup pick the hit object with the largest
        // index.
        int drawIndex = 0;

        for (DrawObject drawObject : this.drawObjects) {
            if (!drawObject.isSelected()) { // first draw all not selected elements
                drawObject.setDrawIndex(drawIndex++);
                drawObject.draw(g);
            }
        }

        for (DrawObject drawObject : this.selectedDrawObjects) { // draw selected elements on top
            // Selected objects continue the count, so they always outrank unselected ones in those
            // hit tests.
            drawObject.setDrawIndex(drawIndex++);
            drawObject.draw(g);
            drawObject.drawSelection(g);
        }

        // Guide lines come after all objects so no object covers them; HashMap iteration order
        // decides their order among themselves.
        for (HelperObject helper : helperObjects.values()) {
            helper.draw(g);
        }
    }

    @Override
    public Dimension getPreferredSize() {
        // Fixed size, so a surrounding scroll pane offers a 4000 by 2200 canvas; the actual
        // getWidth and getHeight bound the clamping in resizeAndPosition.
        return new Dimension(4000, 2200);
    }

    /**
     * Only objects of the same runtime class count, and equals skips the object itself. The test
     * is Rectangle.intersects, so rectangles that only share an edge, such as (0, 0, 10, 10) and
     * (10, 0, 10, 10), do not collide. The loop stops at the first hit.
     */
    protected boolean hasCollision(DrawObject selectedObject) {
        boolean hasCollision = false;
        for (DrawObject drawObject : this.drawObjects) {
            if (!drawObject.equals(selectedObject) && drawObject.getClass().equals(selectedObject.getClass()) && drawObject.getRect().intersects(selectedObject.getRect())) {
                hasCollision = true;
                break;
            }
        }
        return hasCollision;
    }

    protected int gridOptimizedWidth(DrawObject drawObject, boolean force) {
        // Rounds half up to the nearest multiple of GRID_SIZE and writes the result back to the
        // object: width 304 gives floor(30.4 + 0.5) = 30, so 300, and width 305 gives floor(31.0)
        // = 31, so 310.
        int newWidth = (int) Math.floor((drawObject.getWidth() / ((float) GRID_SIZE)) + 0.5f) * GRID_SIZE;
        drawObject.setWidth(newWidth);
        return newWidth;
    }

    protected int gridOptimizedHeight(DrawObject drawObject) {
        // Same rounding for the height, also written back: height 96 gives floor(9.6 + 0.5) = 10,
        // so 100.
        int newHeight = (int) Math.floor((drawObject.getHeight() / ((float) GRID_SIZE)) + 0.5f) * GRID_SIZE;
        drawObject.setHeight(newHeight);
        return newHeight;
    }

    /**
     * Deletes the selected items from the drawObjects list.
     * Fires a 'DeleteEvent'.
     */
    public void deleteObject() {
        // Removing through the iterator drops entries during the loop without a
        // ConcurrentModificationException. Each object's own selected flag decides what is
        // deleted, not selectedDrawObjects.
        final Iterator<DrawObject> iter = this.drawObjects.iterator();
        while (iter.hasNext()) {
            final DrawObject drawObject = iter.next();
            if (drawObject.isSelected()) {
                // Deselecting first keeps the removed object out of the selection list, and
                // listeners receive it already unselected.
                deselect(drawObject);
                // No repaint here; the key listener repaints after calling this.
                firePropertyChange(PROPERTY_DELETE, drawObject, null);
                iter.remove();
            }
        }
    }

    protected void select(DrawObject drawObject) {
        // The contains guard keeps the list free of duplicates, so selecting an already selected
        // object changes nothing.
        if (!selectedDrawObjects.contains(drawObject)) {
            selectedDrawObjects.add(drawObject);
            drawObject.setSelected(true);
        }
    }

    protected void deselect(DrawObject drawObject) {
        // Works on unselected objects too, because List.remove of an absent element changes
        // nothing.
        drawObject.setSelected(false);
        selectedDrawObjects.remove(drawObject);
    }

    protected void selectAll() {
        // Clearing first rebuilds the selection in drawObjects order.
        selectedDrawObjects.clear();
        for (DrawObject drawObject : this.drawObjects) {
            select(drawObject);
        }
        // With multi-selection on, mouseMoved offers no resize handles and drags move all selected
        // objects together.
        movingAdapter.multiSelectionMode = true;
    }

    protected void deselectAll() {
        // Iterates drawObjects rather than selectedDrawObjects, so deselect can remove from the
        // selection list without disturbing the loop.
        for (DrawObject drawObject : this.drawObjects) {
            deselect(drawObject);
        }
        movingAdapter.multiSelectionMode = false;
    }

    protected void copy() {
        // A new list holding the same object references. Later changes to the selection do not
        // alter it, but moving a copied object does change where its paste lands.
        simpleLocalClipboard = new ArrayList<>(selectedDrawObjects);
    }

    protected void paste() {
        // Nothing has been copied yet, so the selection is left untouched.
        if (simpleLocalClipboard == null) {
            return;
        }

        // Pasted objects become the only selection.
        deselectAll();
        // determine top, left-most position
        int x = Integer.MAX_VALUE;
        int y = Integer.MAX_VALUE;
        for (DrawObject drawObject : simpleLocalClipboard) {
            final Rectangle rect = drawObject.getRect();
            // A candidate replaces the current one only when it is both at or above it and at or
            // left of it. With a single clipboard entry the result is that entry's origin, and the
            // single-entry case is where x and y are read.
            if (rect.x <= x && rect.y <= y) {
                x = rect.x;
                y = rect.y;
            }
        }
        for (DrawObject drawObject : simpleLocalClipboard) {
            // Works on a clone, so edits to newRect cannot reach the rectangle returned by the
            // source object.
            final Rectangle newRect = (Rectangle) drawObject.getRect().clone();

            // A single object moves one grid step right and down to the first free column and row.
            // For example, copied at (100, 50) with an existing object at x 110 it gets x 120, and
            // y 60 if no object has y 60. Several objects each shift by one grid step and keep
            // their layout.
            if (simpleLocalClipboard.size() == 1) {
                newRect.x = recalcNewX(x);
                newRect.y = recalcNewY(y);
            } else {
                newRect.x = newRect.x + GRID_SIZE;
                newRect.y = newRect.y + GRID_SIZE;
            }
            pasteObjectAtPosition(newRect, drawObject);
        }
        // More than one pasted object turns multi-selection on, so the group moves as one and
        // shows no handles.
        movingAdapter.multiSelectionMode = selectedDrawObjects.size() > 1;
    }

    /**
     * Returns the first grid step right of x that no existing object uses as its exact x. Example:
     * x 10 with objects at x 10, 20 and 30 tries 20 and 30, both taken, and returns 40. Only x
     * values are compared, and the loop ends because the list is finite.
     */
    private int recalcNewX(int x) {
        List<Integer> xList = new ArrayList<>();
        for (DrawObject drawObject : this.drawObjects) {
            xList.add(drawObject.getX());
        }
        int newX = x + GRID_SIZE;
        while (xList.contains(newX)) {
            newX += GRID_SIZE;
        }
        return newX;
    }

    /**
     * Same search downward over y values, independent of the x found by recalcNewX.
     */
    private int recalcNewY(int y) {
        List<Integer> yList = new ArrayList<>();
        for (DrawObject drawObject : this.drawObjects) {
            yList.add(drawObject.getY());
        }
        int newY = y + GRID_SIZE;
        while (yList.contains(newY)) {
            newY += GRID_SIZE;
        }
        return newY;
    }

    protected void pasteObjectAtPosition(Rectangle rect, DrawObject oldObject) {
        // Always creates a green DrawObjectImpl with the source's x and y ratio, whatever the
        // source's class or color.
        final DrawObject newDrawObject = new DrawObjectImpl(rect, Color.GREEN, oldObject.getXRatio(), oldObject.getYRatio());
        // Flag and list are set directly instead of through select; the object is new, so no
        // duplicate can arise.
        newDrawObject.setSelected(true);
        selectedDrawObjects.add(newDrawObject);
        drawObjects.add(newDrawObject);
        // Fired after the object is in both lists, so listeners already find it there.
        firePropertyChange(PROPERTY_ADD, null, newDrawObject);
    }

    public void setMultiSelectionModeEnabled(boolean enabled) {
        // Setting true hides resize handles and lets drags move the whole selection together.
        movingAdapter.multiSelectionMode = enabled;
    }

    @Override
    public void removeNotify() {
        // Leaving the component hierarchy empties the clipboard. The list stays non-null, so a
        // later paste only deselects everything.
        super.removeNotify();
        if (simpleLocalClipboard != null) {
            simpleLocalClipboard.clear();
        }
    }

    /**
     * Empty here. It is called with true on a double-click and with false when the editor loses
     * focus or receives Enter, so only an override gives those calls an effect.
     */
    protected void setEditorVisible(boolean visible) {
    }

    public boolean isGridVisible() {
        return gridVisible;
    }

    /**
     * No repaint; the change shows on the next paint.
     */
    public final void setGridVisible(boolean visible) {
        this.gridVisible = visible;
    }

    public boolean isGridDockingEnabled() {
        return gridDockingEnabled;
    }

    /**
     * Read only in resizeAndPosition, on mouse release.
     */
    public final void setGridDockingEnabled(boolean gridDockingEnabled) {
        this.gridDockingEnabled = gridDockingEnabled;
    }

    public boolean isCollisionEnabled() {
        return collisionEnabled;
    }

    /**
     * Read during drags and on release.
     */
    public final void setCollisionEnabled(boolean enabled) {
        this.collisionEnabled = enabled;
    }

    protected void resizeDrawObject(int resizeType, DrawObject drawObject, MouseEvent e) {
        // resizeType is the handle code from getPosition, from 1 north clockwise to 8 north-west;
        // 0 (inside), -1 (none) and any other value change nothing. Corners of fixed-ratio objects
        // use the ratio-keeping methods, and other corners combine the two edge methods.
        switch (resizeType) {
            case 1: // north
                resizeNorth(drawObject, e);
                break;
            case 2: // north east
                if (drawObject.hasFixRatio()) {
                    resizeNorthEast(drawObject, e);
                } else {
                    resizeNorth(drawObject, e);
                    resizeEast(drawObject, e);
                }
                break;
            case 3: // east
                resizeEast(drawObject, e);
                break;
            case 4: // south east
                if (drawObject.hasFixRatio()) {
                    resizeSouthEast(drawObject, e);
                } else {
                    resizeEast(drawObject, e);
                    resizeSouth(drawObject, e);
                }
                break;
            case 5: // south
                resizeSouth(drawObject, e);
                break;
            case 6: // south west
                if (drawObject.hasFixRatio()) {
                    resizeSouthWest(drawObject, e);
                } else {
                    resizeSouth(drawObject, e);
                    resizeWest(drawObject, e);
                }
                break;
            case 7: // west
                resizeWest(drawObject, e);
                break;
            case 8: // north west
                if (drawObject.hasFixRatio()) {
                    resizeNorthWest(drawObject, e);
                } else {
                    resizeNorth(drawObject, e);
                    resizeWest(drawObject, e);
                }
                break;
        }
    }

    /**
     * North-west corner with fixed ratio; the bottom edge stays put. Horizontal objects take the
     * width from the mouse x and derive height = width * yRatio / xRatio, so ratio 2:1 and width
     * 200 give 100. Other objects take the height from the mouse y, rounded down to a multiple of
     * yRatio, and derive width = height * yRatio / xRatio, so 2:1 and height 100 give 50. Each
     * dimension is applied only when above its minimum.
     */
    private void resizeNorthWest(DrawObject drawObject, MouseEvent e) {
        final int y2;
        final int dx;
        final int newWidth;
        final int dy;
        final int newHeight;
        if (drawObject.getOrientation() == Orientation.HORIZONTAL) {
            y2 = drawObject.getY() + drawObject.getHeight(); // stable position for the y/height operation
            dx = drawObject.getX() - e.getX(); // changed position of the x
            newWidth = drawObject.getWidth() + dx; // calculated width
            if (newWidth > drawObject.getMinWidth()) {
                drawObject.setX(e.getX());
                drawObject.setWidth(newWidth);
            }
            // The height follows the computed width even when that width failed its minimum check
            // and was not applied.
            newHeight = (int) (newWidth / (drawObject.getXRatio() / (float) (drawObject.getYRatio() * 1.0f)));
            if (newHeight > drawObject.getMinHeight()) {
                drawObject.setY(y2 - newHeight);
                drawObject.setHeight(newHeight);
            }
        } else {
            y2 = drawObject.getY() + drawObject.getHeight(); // stable position for the y/height operation
            dy = drawObject.getY() - e.getY(); // changed position of the y
            // Integer division truncates to a multiple of yRatio: with yRatio 9, 187 becomes 180.
            newHeight = (drawObject.getHeight() + dy) / drawObject.getYRatio() * drawObject.getYRatio(); // calculated height
            if (newHeight > drawObject.getMinHeight()) {
                drawObject.setY(y2 - newHeight);
                drawObject.setHeight(newHeight);
            }
            newWidth = (int) (newHeight / (drawObject.getXRatio() / (float) (drawObject.getYRatio() * 1.0f)));
            if (newWidth > drawObject.getMinWidth()) {
                // The right edge stays fixed, so x moves by the width change.
                int x2 = drawObject.getX() + drawObject.getWidth(); // stable position for the width operation
                drawObject.setX(x2 - newWidth);
                drawObject.setWidth(newWidth);
            }
        }
    }

    /**
     * North-east corner with fixed ratio; the bottom and left edges stay put. Horizontal objects
     * take the width from the mouse x, rounded down to a multiple of xRatio, so ratio 2:1 and 333
     * give 332 and height 166. Other objects take the height from the mouse y and derive the width
     * as in resizeNorthWest.
     */
    private void resizeNorthEast(DrawObject drawObject, MouseEvent e) {
        final int y2;
        final int dx;
        final int newWidth;
        final int dy;
        final int newHeight;
        if (drawObject.getOrientation() == Orientation.HORIZONTAL) {
            y2 = drawObject.getY() + drawObject.getHeight(); // stable position for the y/height operation
            dx = e.getX() - (drawObject.getX() + drawObject.getWidth()); // changed width of the object to mouse position
            newWidth = (drawObject.getWidth() + dx) / drawObject.getXRatio() * drawObject.getXRatio(); // calculated width
            if (newWidth > drawObject.getMinWidth()) {
                drawObject.setWidth(newWidth);
            }
            newHeight = (int) (newWidth / (drawObject.getXRatio() / (float) (drawObject.getYRatio() * 1.0f)));
            if (newHeight > drawObject.getMinHeight()) {
                drawObject.setY(y2 - newHeight);
                drawObject.setHeight(newHeight);
            }
        } else {
            y2 = drawObject.getY() + drawObject.getHeight(); // stable position for the y/height operation
            dy = drawObject.getY() - e.getY(); // changed position of the y
            newHeight = (drawObject.getHeight() + dy) / drawObject.getYRatio() * drawObject.getYRatio(); // calculated height
            if (newHeight > drawObject.getMinHeight()) {
                drawObject.setY(y2 - newHeight);
                drawObject.setHeight(newHeight);
            }
            newWidth = (int) (newHeight / (drawObject.getXRatio() / (float) (drawObject.getYRatio() * 1.0f)));
            if (newWidth > drawObject.getMinWidth()) {
                drawObject.setWidth(newWidth);
            }
        }
    }

    /**
     * South-east corner with fixed ratio. The top-left corner stays, so only width and height
     * change, one taken from the mouse and the other derived from it.
     */
    private void resizeSouthEast(DrawObject drawObject, MouseEvent e) {
        final int dx;
        final int newWidth;
        final int dy;
        final int newHeight;
        if (drawObject.getOrientation() == Orientation.HORIZONTAL) {
            dx = e.getX() - (drawObject.getX() + drawObject.getWidth()); // changed width of the object to mouse position
            newWidth = (drawObject.getWidth() + dx) / drawObject.getXRatio() * drawObject.getXRatio(); // calculated width
            if (newWidth > drawObject.getMinWidth()) {
                drawObject.setWidth(newWidth);
            }
            newHeight = (int) (newWidth / (drawObject.getXRatio() / (float) (drawObject.getYRatio() * 1.0f)));
            if (newHeight > drawObject.getMinHeight()) {
                drawObject.setHeight(newHeight);
            }
        } else {
            dy = e.getY() - (drawObject.getY() + drawObject.getHeight()); // changed height of the object to mouse position
            newHeight = (drawObject.getHeight() + dy) / drawObject.getYRatio() * drawObject.getYRatio(); // calculated height
            if (newHeight > drawObject.getMinHeight()) {
                drawObject.setHeight(newHeight);
            }
            newWidth = (int) (newHeight / (drawObject.getXRatio() / (float) (drawObject.getYRatio() * 1.0f)));
            if (newWidth > drawObject.getMinWidth()) {
                drawObject.setWidth(newWidth);
            }
        }
    }

    /**
     * South-west corner with fixed ratio; the top and right edges stay put, so a new width moves x
     * by the difference.
     */
    private void resizeSouthWest(DrawObject drawObject, MouseEvent e) {
        final int dx;
        final int newWidth;
        final int dy;
        final int newHeight;
        if (drawObject.getOrientation() == Orientation.HORIZONTAL) {
            dx = drawObject.getX() - e.getX(); // changed x of the object to mouse position
            newWidth = (drawObject.getWidth() + dx) / drawObject.getXRatio() * drawObject.getXRatio(); // calculated width
            if (newWidth > drawObject.getMinWidth()) {
                int x2 = drawObject.getX() + drawObject.getWidth(); // stable position for the x operation
                drawObject.setX(x2 - newWidth);
                drawObject.setWidth(newWidth);
            }
            newHeight = (int) (newWidth / (drawObject.getXRatio() / (float) (drawObject.getYRatio() * 1.0f)));
            if (newHeight > drawObject.getMinHeight()) {
                drawObject.setHeight(newHeight);
            }
        } else {
            dy = e.getY() - (drawObject.getY() + drawObject.getHeight()); // changed height of the object to mouse position
            newHeight = (drawObject.getHeight() + dy) / drawObject.getYRatio() * drawObject.getYRatio(); // calculated height
            if (newHeight > drawObject.getMinHeight()) {
                drawObject.setHeight(newHeight);
            }
            newWidth = (int) (newHeight / (drawObject.getXRatio() / (float) (drawObject.getYRatio() * 1.0f)));
            if (newWidth > drawObject.getMinWidth()) {
                int x2 = drawObject.getX() + drawObject.getWidth(); // stable position for the x operation
                drawObject.setX(x2 - newWidth);
                drawObject.setWidth(newWidth);
            }
        }
    }

    /**
     * The bottom edge stays at y2: y 100 and height 50 give y2 150, and a mouse y of 90 then
     * yields height 60 and y 90. The strict > means this path never sets the height to exactly the
     * minimum.
     */
    private void resizeNorth(DrawObject drawObject, MouseEvent e) {
        int y2 = drawObject.getY() + drawObject.getHeight(); // stable position for the y/height operation
        int newHeight = y2 - e.getY(); // new height is: stable y position - changed y position
        if (newHeight > drawObject.getMinHeight()) {
            drawObject.setY(e.getY()); // change y position respecting min sizes
            drawObject.setHeight(newHeight);
        }
    }

    /**
     * The new width equals mouse x minus the object's x; only the right edge moves.
     */
    private void resizeEast(DrawObject drawObject, MouseEvent e) {
        int dx = e.getX() - (drawObject.getX() + drawObject.getWidth()); // changed width of the object to mouse position
        int newWidth = drawObject.getWidth() + dx; // calculated width
        if (newWidth > drawObject.getMinWidth()) {
            drawObject.setWidth(newWidth);
        }
    }

    /**
     * The top edge stays; the height becomes mouse y minus y and is applied only above the
     * minimum.
     */
    private void resizeSouth(DrawObject drawObject, MouseEvent e) {
        int newHeight = e.getY() - drawObject.getY(); // changed height of the object to mouse position
        if (newHeight > drawObject.getMinHeight()) {
            drawObject.setHeight(newHeight);
        }
    }

    /**
     * The right edge stays while the left edge follows the mouse, so x 100 and width 50 with a
     * mouse x of 80 give x 80 and width 70.
     */
    private void resizeWest(DrawObject drawObject, MouseEvent e) {
        int dx = drawObject.getX() - e.getX(); // changed x of the object to mouse position
        int newWidth = drawObject.getWidth() + dx; // calculated width
        if (newWidth > drawObject.getMinWidth()) {
            drawObject.setX(e.getX()); // change x position
            drawObject.setWidth(newWidth);
        }
    }

    /**
     * Guides are built only while moving, never during a resize. Every selected object is compared
     * with every unselected object, so the cost grows with the product of both counts.
     */
    private void manageHelperObjects() {
        if (movingAdapter.resizeMode) {
            return;
        }

        for (DrawObject selectedDrawObject : selectedDrawObjects) {
            for (DrawObject drawObject : drawObjects) {
                if (!drawObject.isSelected()) {
                    manageHorizontalHelperObjects(drawObject, selectedDrawObject);
                    manageVerticalHelperObjects(drawObject, selectedDrawObject);
                }
            }

        }
    }

    /**
     * Manages vertical guide lines at the other object's left ("1_") and right ("2_") edges. A
     * line is kept while either vertical edge of the selected object lies less than GRID_SIZE away
     * from it, and is removed otherwise. Example: other x 100 with selected x 95 and width 50
     * gives |95 - 100| = 5 < 10, so a line at x 100 runs from the higher top minus 10 to the lower
     * bottom plus 10.
     */
    private void manageHorizontalHelperObjects(DrawObject drawObject, DrawObject selectedDrawObject) {
        // check WEST
        int x = drawObject.getX();
        String key = "1_" + x;
        if ((Math.abs(selectedDrawObject.getX() - x) >= GRID_SIZE)
                && (Math.abs((selectedDrawObject.getX() + selectedDrawObject.getWidth()) - x) >= GRID_SIZE)) {
            helperObjects.remove(key);
        } else if (!helperObjects.containsKey(key)) {
            int y = Math.min(drawObject.getY(), selectedDrawObject.getY()) - GRID_SIZE;
            int y2 = Math.max((drawObject.getY() + drawObject.getHeight()), (selectedDrawObject.getY() + selectedDrawObject.getHeight())) + GRID_SIZE;
            helperObjects.put(key, new HelperObject(x, y, x, y2));
        }

        // check EAST
        x = drawObject.getX() + drawObject.getWidth();
        key = "2_" + x;
        if ((Math.abs(selectedDrawObject.getX() - x) >= GRID_SIZE)
                && (Math.abs((selectedDrawObject.getX() + selectedDrawObject.getWidth()) - x) >= GRID_SIZE)) {
            helperObjects.remove(key);
        } else if (!helperObjects.containsKey(key)) {
            int y = Math.min(drawObject.getY(), selectedDrawObject.getY()) - GRID_SIZE;
            int y2 = Math.max((drawObject.getY() + drawObject.getHeight()), (selectedDrawObject.getY() + selectedDrawObject.getHeight())) + GRID_SIZE;
            helperObjects.put(key, new HelperObject(x, y, x, y2));
        }
    }

    /**
     * Manages horizontal guide lines at the other object's top ("3_") and bottom ("4_") edges. A
     * line is kept while the selected object's top or bottom edge is less than GRID_SIZE away, and
     * it spans both objects plus GRID_SIZE on each side.
     */
    private void manageVerticalHelperObjects(DrawObject drawObject, DrawObject selectedDrawObject) {
        // check NORTH
        int y = drawObject.getY();
        String key = "3_" + y;
        if ((Math.abs(selectedDrawObject.getY() - y) >= GRID_SIZE)
                && (Math.abs((selectedDrawObject.getY() + selectedDrawObject.getHeight()) - y) >= GRID_SIZE)) {
            helperObjects.remove(key);
        } else if (!helperObjects.containsKey(key)) {
            int x = Math.min(drawObject.getX(), selectedDrawObject.getX()) - GRID_SIZE;
            int x2 = Math.max((drawObject.getX() + drawObject.getWidth()), (selectedDrawObject.getX() + selectedDrawObject.getWidth())) + GRID_SIZE;
            helperObjects.put(key, new HelperObject(x, y, x2, y));
        }

        // check SOUTH
        y = drawObject.getY() + drawObject.getHeight();
        key = "4_" + y;
        if ((Math.abs(selectedDrawObject.getY() - y) >= GRID_SIZE) && (Math.abs((selectedDrawObject.getY() + selectedDrawObject.getHeight()) - y) >= GRID_SIZE)) {
            helperObjects.remove(key);
        } else if (!helperObjects.containsKey(key)) {
            int x = Math.min(drawObject.getX(), selectedDrawObject.getX()) - GRID_SIZE;
            int x2 = Math.max((drawObject.getX() + drawObject.getWidth()), (selectedDrawObject.getX() + selectedDrawObject.getWidth())) + GRID_SIZE;
            helperObjects.put(key, new HelperObject(x, y, x2, y));
        }
    }

    /**
     * The Class MovingAdapter. Uses Mouse Events and handles moving and resizing.
     */
    private class MovingAdapter extends MouseAdapter {

        /**
         * Last pointer position seen by a press or drag. Drags move objects by the difference and
         * then advance it, so the motion adds up step by step; it is also the rubber band's
         * anchor.
         */
        private int x, y;
        /**
         * True from a press on a resize handle until resizeAndPosition finishes. While it is set,
         * no guides are built and no handles are detected.
         */
        private boolean resizeMode = false;
        /**
         * Set by mouseMoved when the cursor rests on a handle of a selected object, and read by
         * the next press.
         */
        private boolean resizeModeAvailable = false;
        /**
         * When true, moves show no handles, presses keep other objects selected, and drags move
         * the whole selection together.
         */
        private boolean multiSelectionMode = false;
        /**
         * Handle code from the last move, -1 when none; passed to resizeDrawObject during resize
         * drags.
         */
        private int resizeType = 0;

        @Override
        public void mouseMoved(MouseEvent e) {
            final int x = e.getX();
            final int y = e.getY();
            // State is reset on every move, so a handle counts only if the cursor is on it when
            // the press comes.
            resizeModeAvailable = false;
            resizeType = -1;
            selectedDrawObject = null;
            Cursor cursor = Cursor.getDefaultCursor();
            for (DrawObject drawObject : drawObjects) { // allow only 1 coherent roundTangle object gets active cursor
                // Handles are offered only for selected objects, only while no resize runs and
                // only with multi-selection off; other objects just turn the cursor into a hand
                // when hovered.
                if (selectedDrawObjects.contains(drawObject) && !resizeMode && !multiSelectionMode) {
                    final int localResizeType = drawObject.getPosition(x, y);

                    switch (localResizeType) {
                        // Inside a selected object the hand cursor shows but the scan goes on, so
                        // a handle of a later selected object can still win.
                        case 0: // inside
                            cursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
                            resizeModeAvailable = false;
                            resizeType = localResizeType;
                            break;
                        case 1: // north
                            cursor = Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR);
                            resizeModeAvailable = true;
                            resizeType = localResizeType;
                            selectedDrawObject = drawObject;
                            break;
                        case 3: // east
                            cursor = Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR);
                            resizeModeAvailable = true;
                            resizeType = localResizeType;
                            selectedDrawObject = drawObject;
                            break;
                        case 5: // south
                            cursor = Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR);
                            resizeModeAvailable = true;
                            resizeType = localResizeType;
                            selectedDrawObject = drawObject;
                            break;
                        case 7: // west
                            cursor = Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR);
                            resizeModeAvailable = true;
                            resizeType = localResizeType;
                            selectedDrawObject = drawObject;
                            break;
                        case 2: // north east
                            cursor = Cursor.getPredefinedCursor(Cursor.NE_RESIZE_CURSOR);
                            resizeModeAvailable = true;
                            resizeType = localResizeType;
                            selectedDrawObject = drawObject;
                            break;
                        case 4: // south east
                            cursor = Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR);
                            resizeModeAvailable = true;
                            resizeType = localResizeType;
                            selectedDrawObject = drawObject;
                            break;
                        case 6: // south west
                            cursor = Cursor.getPredefinedCursor(Cursor.SW_RESIZE_CURSOR);
                            resizeModeAvailable = true;
                            resizeType = localResizeType;
                            selectedDrawObject = drawObject;
                            break;
                        case 8: // north west
                            cursor = Cursor.getPredefinedCursor(Cursor.NW_RESIZE_CURSOR);
                            resizeModeAvailable = true;
                            resizeType = localResizeType;
                            selectedDrawObject = drawObject;
                            break;
                    }
                    // Stops at the first handle, so later objects cannot overwrite resizeType or
                    // selectedDrawObject.
                    if (resizeModeAvailable) {
                        break;
                    }
                } else if (drawObject.contains(x, y)) {
                    cursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
                }
            }
            // If nothing matched, the default cursor chosen before the loop stays.
            setCursor(cursor);
        }

        @Override
        public void mousePressed(MouseEvent e) {
            // Taking focus lets the key listener receive Delete and the copy and paste keys after
            // a click.
            requestFocus();
            // The press enters resize mode only if the last move found a handle.
            if (resizeModeAvailable) {
                resizeMode = true;
            }
            x = e.getX();
            y = e.getY();

            // While selectedDrawObject is still null, every object is hit-tested and the one with
            // the largest draw index wins, the one painted last. With two overlapping hits at
            // indices 0 and 2, the object at index 2 is chosen.
            if (selectedDrawObject == null) {
                for (DrawObject drawObject : drawObjects) {
                    if (drawObject.contains(x, y)) {
                        if (selectedDrawObject != null) {
                            if (drawObject.getDrawIndex() > selectedDrawObject.getDrawIndex()) { // top level roundTangle object will be selected
                                selectedDrawObject = drawObject;
                            }
                        } else {
                            selectedDrawObject = drawObject;
                        }
                    }
                }
            }

            // Control or Shift makes the press additive. A double-click calls
            // setEditorVisible(true) and leaves the mode unchanged. A plain click on an unselected
            // object or on empty space ends multi-selection, while a click on an already selected
            // object keeps the group.
            if ((e.isControlDown()) || (e.isShiftDown())) {
                multiSelectionMode = true;
            } else if (e.getClickCount() == 2) {
                setEditorVisible(true);
            } else if (!selectedDrawObjects.contains(selectedDrawObject)) {
                multiSelectionMode = false;
            }

            // The target is selected, and all others are dropped unless multi-selection is on. The
            // popup is also shown here because some platforms report the popup trigger on press
            // rather than on release.
            for (DrawObject drawObject : drawObjects) {
                if (drawObject.equals(selectedDrawObject)) {
                    select(drawObject);
                    if (e.isPopupTrigger()) {
                        drawObject.getPopupMenu().show(BasicEditorPanel.this, e.getX(), e.getY());
                    }
                } else if (!multiSelectionMode) {
                    deselect(drawObject);
                }
            }
            // A press on empty space clears the whole selection, even with Control or Shift held.
            if (selectedDrawObject == null) {
                deselectAll();
                multiSelectionMode = false;
            }
            repaint();
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            // With a selection, a popup-trigger release opens the context menu; any other release
            // finishes snapping, docking and clamping.
            if (!selectedDrawObjects.isEmpty()) {
                if (e.isPopupTrigger()) {
                    showPopup(e);
                } else {
                    resizeAndPosition(e);
                }

                // Only clears flags: each object without a current overlap gets false, while
                // overlapping ones keep what the drag set.
                if (isCollisionEnabled()) {
                    for (DrawObject drawObject : drawObjects) {
                        if (!hasCollision(drawObject)) {
                            drawObject.setHasCollision(false);
                        }
                    }
                }
            }

            // Ends a rubber-band drag. Objects whose rectangle the selection rectangle contains
            // are added to the current selection.
            if (selectionRect != null) {
                for (DrawObject drawObject : drawObjects) {
                    if (selectionRect.contains(drawObject.getRect())) {
                        select(drawObject);
                    }
                }
                multiSelectionMode = selectedDrawObjects.size() > 1;
                selectionRect = null;
            }

            // Guides are cleared only after resizeAndPosition has used them, so this step must
            // stay last.
            helperObjects.clear();
            repaint();
        }

        @Override
        public void mouseDragged(MouseEvent e) {
            // Only left-button drags move, resize or draw the rubber band.
            if (SwingUtilities.isLeftMouseButton(e)) {
                if (!selectedDrawObjects.isEmpty()) {
                    // The same handle type is applied to every selected object.
                    if (resizeMode) {
                        for (DrawObject selectedDrawObject : selectedDrawObjects) {
                            resizeDrawObject(resizeType, selectedDrawObject, e);
                            if (isCollisionEnabled()) {
                                selectedDrawObject.setHasCollision(hasCollision(selectedDrawObject));
                            }
                        }
                    } else {
                        // moving the objects
                        int dx = (e.getX() - x), dy = (e.getY() - y);
                        for (DrawObject selectedDrawObject : selectedDrawObjects) {
                            selectedDrawObject.setX(selectedDrawObject.getX() + dx);
                            selectedDrawObject.setY(selectedDrawObject.getY() + dy);
                        }
                        if (isCollisionEnabled()) {
                            for (DrawObject selectedDrawObject : selectedDrawObjects) {
                                selectedDrawObject.setHasCollision(hasCollision(selectedDrawObject));
                            }
                        }
                        // Advancing the reference makes the next event add only its own delta.
                        x += dx;
                        y += dy;
                    }
                    // Guides follow the current positions; during a resize this returns at once.
                    manageHelperObjects();
                } else {
                    // With nothing selected the drag draws a rubber band anchored at the press
                    // point. The first event only creates it, and later ones move the opposite
                    // corner.
                    if (selectionRect == null) {
                        multiSelectionMode = true;
                        selectionRect = new SelectionRect(x, y);
                    } else {
                        selectionRect.setX2(e.getX());
                        selectionRect.setY2(e.getY());
                    }
                }
                repaint();
            }
        }

        /**
         * Opens the context menu of the topmost object under the pointer. On equal draw indices
         * the first object in the list wins, and nothing opens over empty space.
         */
        private void showPopup(MouseEvent e) {
            DrawObject topLevelObject = null;
            for (DrawObject drawObject : drawObjects) {
                if (drawObject.contains(e.getX(), e.getY())) {
                    if ((topLevelObject == null) || (topLevelObject.getDrawIndex() < drawObject.getDrawIndex())) {
                        // draw index is equal the z-order index
                        topLevelObject = drawObject;
                    }
                }
            }
            if (topLevelObject != null) {
                topLevelObject.getPopupMenu().show(BasicEditorPanel.this, e.getX(), e.getY());
            }
        }

        /**
         * Finishes each selected object in turn: snap to guides (single selection only), dock to
         * the grid, clamp to the panel, then apply the result with one setRect.
         */
        private void resizeAndPosition(MouseEvent e) {
            for (DrawObject selectedDrawObject : selectedDrawObjects) {
                // helper var to adjust x and y bounds with considering min. boundaries
                int newX = selectedDrawObject.getX();
                int newY = selectedDrawObject.getY();
                int newWidth = selectedDrawObject.getWidth();
                int newHeight = selectedDrawObject.getHeight();

                boolean xSnapped = false;
                boolean ySnapped = false;

                if (selectedDrawObjects.size() == 1) {
                    // snap areas around each edge for the helper lines
                    final Rectangle snapRectW = new Rectangle(newX - GRID_SIZE + 1, newY, 2 * GRID_SIZE - 2, selectedDrawObject.getHeight());
                    final Rectangle snapRectN = new Rectangle(newX, newY - GRID_SIZE + 1, selectedDrawObject.getWidth(), 2 * GRID_SIZE - 2);
                    final Rectangle snapRectE = new Rectangle(newX + selectedDrawObject.getWidth() - GRID_SIZE + 1, newY, 2 * GRID_SIZE - 2, selectedDrawObject.getHeight());
                    final Rectangle snapRectS = new Rectangle(newX, newY + selectedDrawObject.getHeight() - GRID_SIZE + 1, selectedDrawObject.getWidth(), 2 * GRID_SIZE - 2);

                    // key 7: best vertical helper line, key 1: best horizontal helper line
                    Map<Integer, HelperObject> bestMatchMap = new HashMap<>();
                    // A vertical line (x equal to x2) in the west or east band competes for key 7,
                    // and a horizontal line for key 1. The first match always enters; a later one
                    // replaces it only when its distance to the edge is nonzero and strictly
                    // smaller.
                    for (HelperObject helperObject : helperObjects.values()) {
                        if ((helperObject.getX() == helperObject.getX2()) && snapRectW.intersectsLine(helperObject.getLine())) { // snap WEST
                            if (bestMatchMap.containsKey(7)) {
                                HelperObject currentBestMatch = bestMatchMap.get(7);
                                if (selectedDrawObject.getX() - helperObject.getX() != 0 && Math.abs(selectedDrawObject.getX() - helperObject.getX()) < Math.abs(selectedDrawObject.getX() - currentBestMatch.getX())) {
                                    bestMatchMap.put(7, helperObject);
                                }
                            } else {
                                bestMatchMap.put(7, helperObject);
                            }
                        }
                        if ((helperObject.getY() == helperObject.getY2()) && snapRectN.intersectsLine(helperObject.getLine())) { // snap NORTH
                            if (bestMatchMap.containsKey(1)) {
                                HelperObject currentBestMatch = bestMatchMap.get(1);
                                if (selectedDrawObject.getY() - helperObject.getY() != 0 && Math.abs(selectedDrawObject.getY() - helperObject.getY()) < Math.abs(selectedDrawObject.getY() - currentBestMatch.getY())) {
                                    bestMatchMap.put(1, helperObject);
                                }
                            } else {
                                bestMatchMap.put(1, helperObject);
                            }
                        }
                        if ((helperObject.getX() == helperObject.getX2()) && snapRectE.intersectsLine(helperObject.getLine())) { // snap EAST
                            if (bestMatchMap.containsKey(7)) {
                                HelperObject currentBestMatch = bestMatchMap.get(7);
                                // East measures from the right edge, against whichever line holds
                                // key 7 at that moment, even one that won through the west test.
                                if ((selectedDrawObject.getX() + selectedDrawObject.getWidth() - helperObject.getX()) != 0 && Math.abs((selectedDrawObject.getX() + selectedDrawObject.getWidth()) - helperObject.getX()) < Math.abs((selectedDrawObject.getX() + selectedDrawObject.getWidth()) - currentBestMatch.getX())) {
                                    bestMatchMap.put(7, helperObject);
                                }
                            } else {
                                bestMatchMap.put(7, helperObject);
                            }
                        }
                        if ((helperObject.getY() == helperObject.getY2()) && snapRectS.intersectsLine(helperObject.getLine())) { // snap SOUTH
                            if (bestMatchMap.containsKey(1)) {
                                HelperObject currentBestMatch = bestMatchMap.get(1);
                                if (selectedDrawObject.getY() + selectedDrawObject.getHeight() - helperObject.getY() != 0 && Math.abs(selectedDrawObject.getY() + selectedDrawObject.getHeight() - helperObject.getY()) < Math.abs(selectedDrawObject.getY() + selectedDrawObject.getHeight() - currentBestMatch.getY())) {
                                    bestMatchMap.put(1, helperObject);
                                }
                            } else {
                                bestMatchMap.put(1, helperObject);
                            }
                        }
                    } // for
                    // Applies at most two chosen lines. A line inside both the west and east
                    // bands, possible when the object is narrower than 18 pixels, passes both
                    // tests, and the later east step then decides a move.
                    for (HelperObject helperObject : bestMatchMap.values()) {
                        if ((helperObject.getX() == helperObject.getX2()) && snapRectW.intersectsLine(helperObject.getLine())) { // snap WEST
                            if (resizeMode) {
                                // A resize keeps the right edge: x 95, width 50 and a line at 100
                                // give x 100 and width 45. A move only shifts x.
                                newX = helperObject.getX();
                                newWidth = selectedDrawObject.getWidth() + selectedDrawObject.getX() - newX;
                            } else {
                                newX = helperObject.getX();
                            }
                            xSnapped = true;
                        }
                        if ((helperObject.getY() == helperObject.getY2()) && snapRectN.intersectsLine(helperObject.getLine())) { // snap NORTH
                            if (resizeMode) {
                                newY = helperObject.getY();
                                newHeight = selectedDrawObject.getHeight() + selectedDrawObject.getY() - newY;
                            } else {
                                newY = helperObject.getY();
                            }
                            ySnapped = true;
                        }
                        if ((helperObject.getX() == helperObject.getX2()) && snapRectE.intersectsLine(helperObject.getLine())) { // snap EAST
                            if (resizeMode) {
                                // A resize puts only the right edge on the line, measured from the
                                // possibly snapped newX; a move shifts x so the right edge lands
                                // on the line.
                                newWidth = helperObject.getX() - newX;
                            } else {
                                newX = helperObject.getX() - selectedDrawObject.getWidth();
                            }
                            xSnapped = true;
                        }
                        if ((helperObject.getY() == helperObject.getY2()) && snapRectS.intersectsLine(helperObject.getLine())) { // snap SOUTH
                            if (resizeMode) {
                                newHeight = helperObject.getY() - newY;
                            } else {
                                newY = helperObject.getY() - selectedDrawObject.getHeight();
                            }
                            ySnapped = true;
                        }
                    }
                }
                // Docking rounds to the nearest grid multiple and leaves snapped axes alone, so x
                // 134 becomes floor(13.4 + 0.5) * 10 = 130. The gridOptimized calls also write the
                // rounded sizes into the object before setRect.
                if (isGridDockingEnabled()) {
                    // grid snaps
                    if (!xSnapped) {
                        newX = (int) Math.floor((selectedDrawObject.getX() / (float) GRID_SIZE) + 0.5f) * GRID_SIZE;
                    }
                    if (!ySnapped) {
                        newY = (int) Math.floor((selectedDrawObject.getY() / (float) GRID_SIZE) + 0.5f) * GRID_SIZE;
                    }
                    if (!xSnapped) {
                        newWidth = gridOptimizedWidth(selectedDrawObject, false);
                        selectedDrawObject.setWidth(newWidth);
                    }
                    if (!ySnapped) {
                        newHeight = gridOptimizedHeight(selectedDrawObject);
                    }

                    // Recomputes the width from the object's stored width regardless of xSnapped,
                    // so with docking on, newWidth always ends as that width rounded to the grid.
                    newWidth = gridOptimizedWidth(selectedDrawObject, true);
                }
                // Clamping only shifts and never shrinks: in a panel 4000 wide, newX 3950 with
                // newWidth 100 gives newX 3900.
                if (newX < 0) { // x-axis
                    newX = 0;
                } else if ((newX + newWidth) > getWidth()) {
                    newX = getWidth() - newWidth;
                }
                if (newY < 0) { // y-axis
                    newY = 0;
                } else if ((newY + newHeight) > getHeight()) {
                    newY = getHeight() - newHeight;
                }

                // A size that was rounded or snapped to zero falls back to the minimum.
                if (newHeight == 0) { // prevent a zero size
                    newHeight = selectedDrawObject.getMinHeight();
                }
                if (newWidth == 0) {
                    newWidth = selectedDrawObject.getMinWidth();
                }
                // One call applies position and size together.
                selectedDrawObject.setRect(newX, newY, newWidth, newHeight);
            }
            // Resize mode ends here, so the next press starts without it unless a handle is found
            // again.
            resizeMode = false;
        }
    }

    /**
     * Keyboard shortcuts; each branch repaints after changing state. X, C and V match on the key
     * code alone, so they act with or without Control.
     */
    private final class EditorKeyListener extends KeyAdapter {

        @Override
        public void keyPressed(KeyEvent e) {
            if (e.getKeyCode() == KeyEvent.VK_DELETE) {
                deleteObject();
                repaint();
            } else if (e.isControlDown() && (e.getKeyCode() == KeyEvent.VK_A)) {
                selectAll();
                repaint();
            } else if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
                deselectAll();
                repaint();
            } else if (e.getKeyCode() == KeyEvent.VK_X) {
                // Copy must come first, because deleteObject empties the selection that copy
                // reads.
                copy();
                deleteObject();
                repaint();
            } else if (e.getKeyCode() == KeyEvent.VK_C) {
                copy();
                repaint();
            } else if (e.getKeyCode() == KeyEvent.VK_V) {
                // Repaints even when paste returned at once because nothing had been copied.
                paste();
                repaint();
            }
        }
    }

    public static void main(String[] args) {
        // Builds the demo on the event dispatch thread, where Swing components must be created.
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                JFrame frame = new JFrame();
                frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

                BasicEditorPanel ed = new BasicEditorPanel();
                ed.setGridVisible(true);
                ed.setGridDockingEnabled(true);
                ed.setCollisionEnabled(true);
                // Three overlapping demo objects with ratios 16:9, 4:3 and 1:1, added straight to
                // the list.
                ed.drawObjects.add(new DrawObjectImpl(new Rectangle(10, 10, 300, 200), Color.ORANGE, 16, 9));
                ed.drawObjects.add(new DrawObjectImpl(new Rectangle(20, 20, 200, 250), Color.GRAY, 4, 3));
                ed.drawObjects.add(new DrawObjectImpl(new Rectangle(50, 100, 300, 200), Color.RED, 1, 1));
                JScrollPane sp = new JScrollPane(ed);
                // Wraps the fixed 4000 by 2200 canvas in a scroll pane with a 30 pixel vertical
                // scroll step; backing store mode makes the viewport keep an off-screen copy of
                // the view for scrolling.
                sp.getVerticalScrollBar().setUnitIncrement(30);
                sp.getViewport().putClientProperty("EnableWindowBlit", Boolean.TRUE);
                sp.getViewport().setScrollMode(JViewport.BACKINGSTORE_SCROLL_MODE);
                frame.add(sp);

                frame.setSize(800, 600);
                frame.setVisible(true);
            }

        });

    }

}
