/*
 * Implements a zoomable Swing canvas on which a list of draw objects can be selected, moved,
 * resized, docked, copied, pasted and deleted with mouse and keyboard. Mouse input flows through
 * MovingAdapter: hovering picks a resize handle, pressing sets the selection, dragging moves or
 * resizes objects in model coordinates (screen position divided by scale) and builds alignment
 * helper lines, and releasing commits the geometry through resizeAndPosition, which snaps to those
 * lines and to the grid and then clamps to the panel. drawObjects, selectedDrawObjects, the
 * primary selectedDrawObject and the helperObjects map are shared by all these handlers and by
 * painting, which reassigns z indices to the drawing order. Zoom comes from a ZoomComponent whose
 * property events call setZoom. Ctrl plus mouse wheel anywhere in the application is caught by a
 * toolkit-wide listener registered in the constructor; removeNotify removes it along with the
 * other listeners and object references.
 */
package de.welberen.draco.components.designer;

import de.welberen.draco.common.feature.Zoomable;
import de.welberen.draco.components.ZoomComponent;

import java.awt.AWTEvent;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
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
import javax.swing.UIManager;

public class BasicEditorPanel extends JPanel implements Zoomable, AWTEventListener {

    /**
     * Default spacing in model units for grid lines, snap bands, the guide tolerance and paste
     * offsets, until setGridSize changes it.
     */
    public static final int DEFAULT_GRID_SIZE = 10;
    public static final String PROPERTY_ADD = "BasicEditorPanel.Add";
    /**
     * Fired by deleteObject once per removed object, with that object as old value and null as new
     * value.
     */
    public static final String PROPERTY_DELETE = "BasicEditorPanel.Delete";
    /**
     * Fired by setSelectedDrawObject when the primary object is replaced; deselect clears the
     * primary without firing it.
     */
    public static final String PROPERTY_SELECTED = "BasicEditorPanel.selected";

    /**
     * One shared listener attached to every object passed through addDrawObject; it forwards each
     * object's property events, such as cut, copy, paste and delete requests, to
     * popupMenuPropertyChange on the event thread.
     */
    private EventExecutedListener listener = new EventExecutedListener();
    /**
     * Sorted by z index after each addDrawObject, but paintObjects later rewrites z indices into
     * paint order, so an object's z index need not match its list position between adds.
     */
    private final List<DrawObject> drawObjects = new ArrayList<>();
    /**
     * Objects currently flagged as selected, free of duplicates because select checks contains
     * first; they are painted last so they appear on top.
     */
    private final List<DrawObject> selectedDrawObjects = new ArrayList<>();
    /**
     * Handles all mouse input and holds the drag and selection-mode state; set to null in
     * removeNotify.
     */
    private MovingAdapter ma = new MovingAdapter();
    /**
     * Non-null only while a rubber-band drag over empty space is in progress; mouseReleased
     * selects what it encloses and resets it to null.
     */
    private SelectionRect selectionRect;
    /**
     * Null until the first copy; afterwards holds references to the objects that were selected at
     * copy time, not duplicates of them.
     */
    private List<DrawObject> simpleLocalClipboard;
    /**
     * Alignment guide lines shown while dragging, keyed by an edge code and a coordinate such as
     * "1_120"; filled by manageHelperObjects during drags and emptied on every mouse release.
     */
    private final Map<String, HelperObject> helperObjects = new HashMap<>();
    /**
     * Inline text editor, hidden at start; its visibility is driven through the setEditorVisible
     * hook.
     */
    private final JTextField editor = new JTextField();

    /**
     * The primary object: the last one picked by a click or whose resize handle the pointer is
     * over. It can be null while selectedDrawObjects still holds objects, for instance after
     * deselect removes it from a multi-selection.
     */
    private DrawObject selectedDrawObject = null;
    private boolean collisionEnabled;
    private boolean gridVisible;
    private boolean gridDockingEnabled;
    private ZoomComponent zoomComponent;

    /**
     * Zoom factor applied to painting; model coordinates are screen coordinates divided by it in
     * translatePosition. setZoom keeps it in step with percent, so 150 percent gives 1.5.
     */
    private double scale = 1;
    private int percent = 100;
    /**
     * Viewport position captured by the first centerViewPort call of a zoom session and reused as
     * the anchor until the scale returns to 1.
     */
    private Point viewPortPos = null;
    /**
     * Rebuilt from scale on each paint.
     */
    private AffineTransform at;
    /**
     * Grid image rendered once, at the panel size of the first paint with the grid visible, and
     * reused for later paints.
     */
    private BufferedImage bufferedImage = null;
    /**
     * Next z index for objects added through addDrawObject; it advances on every add, including
     * objects that keep their own index.
     */
    private int zIndex = 0;
    private int gridSize;

    /**
     * Kept so removeNotify can detach the same lambda from the zoom component.
     */
    private PropertyChangeListener zoomListener = null;

    public BasicEditorPanel() {
        setOpaque(true);

        // Reads the "background2" colour from the look-and-feel defaults, which must already be
        // loaded, as main does before construction; new Color(int) builds an opaque colour from
        // its red, green and blue values.
        setBackground(new Color(UIManager.getColor("background2").getRGB()));
        // The grid size has to be set before the first paint, since grid painting and every
        // snapping step divide or step by it; it must be positive or the grid loops in
        // paintComponent never advance.
        setGridSize(DEFAULT_GRID_SIZE);
        // One adapter instance serves both listener kinds, so press, drag, move and release share
        // its state.
        addMouseMotionListener(ma);
        addMouseListener(ma);

        // Focus is needed for EditorKeyListener to receive keys; mousePressed requests it on every
        // click.
        setFocusable(true);
        setCollisionEnabled(false);
        setGridVisible(false);
        setGridDockingEnabled(false);
        addKeyListener(new EditorKeyListener());

        editor.setVisible(false);
        editor.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2));
        // Losing focus closes the inline editor through the setEditorVisible hook.
        editor.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                setEditorVisible(false);
            }
        });
        // A JTextField fires its action event on Enter, which also closes the editor.
        editor.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                setEditorVisible(false);
            }
        });
        add(editor);

        // initZoom must run before any setZoom call, since setZoom forwards the value to
        // zoomComponent.
        initZoom();

        // Registers for wheel events of every component in the application, not only this panel;
        // eventDispatched passes them to mouseEventDispatcher, and removeNotify unregisters.
        Toolkit.getDefaultToolkit().addAWTEventListener(this, AWTEvent.MOUSE_WHEEL_EVENT_MASK);
    }

    public void mouseEventDispatcher(MouseWheelEvent e) {
        // Only Ctrl plus wheel zooms and is consumed; plain wheel events are left untouched for
        // normal scrolling.
        if (e.isControlDown()) {
            zoomComponent.mouseWheelMoved(e);
            e.consume();
        }
    }

    private void initZoom() {
        zoomComponent = new ZoomComponent();
        zoomComponent.setOpaque(false);
        zoomComponent.setPreferredSize(new Dimension(200, 20));
        zoomComponent.setZoomableComponent(this);
        zoomComponent.setZoomMode(ZoomComponent.ZoomMode.CTRL);
        // A zoom change on the widget arrives as a "ZoomComponent.zoom" event whose new value must
        // be an Integer, otherwise Integer.class.cast throws ClassCastException.
        zoomComponent.addPropertyChangeListener(zoomListener = (evt) -> {
            if ("ZoomComponent.zoom".equals(evt.getPropertyName())) {
                setZoom(Integer.class.cast(evt.getNewValue()));
            }
        });
    }

    public ZoomComponent getZoomComponent() {
        return zoomComponent;
    }

    protected JTextField getEditor() {
        return editor;
    }

    public double getScale() {
        return scale;
    }

    public int getGridSize() {
        return gridSize;
    }

    public void setGridSize(int gridSize) {
        this.gridSize = gridSize;
    }

    public void setSelectedDrawObject(DrawObject drawObject) {
        // Listeners receive the old and new primary object; as usual for firePropertyChange,
        // nothing is fired when both are equal or both null.
        DrawObject oldValue = this.selectedDrawObject;
        selectedDrawObject = drawObject;
        firePropertyChange(PROPERTY_SELECTED, oldValue, selectedDrawObject);
    }

    public DrawObject getSelectedDrawObject() {
        return selectedDrawObject;
    }

    /**
     * Returns the live list, so callers that change it bypass select and deselect and the objects'
     * selected flags.
     */
    public List<DrawObject> getSelectedDrawObjects() {
        return selectedDrawObjects;
    }

    public List<DrawObject> getDrawObjects() {
        return drawObjects;
    }

    /**
     * Null until copy has run once.
     */
    public List<DrawObject> getSimpleLocalClipboard() {
        return simpleLocalClipboard;
    }

    public Map<String, HelperObject> getHelperObjects() {
        return helperObjects;
    }

    public void addDrawObject(DrawObject drawObject) {
        // New objects take the next counter value; existing ones keep their stored index but still
        // advance the counter.
        if (drawObject.isStatusNew()) {
            drawObject.setZIndex(zIndex++);
        } else {
            zIndex++;
        }
        drawObjects.add(drawObject);
        drawObject.addPropertyChangeListener(listener);
        // Sorting after each add keeps lower indices earlier in the list; for example an object
        // with z 5 lands between objects with z 0 and 7.
        Collections.sort(drawObjects, new Comparator<DrawObject>() {
            @Override
            public int compare(final DrawObject o1, final DrawObject o2) {
                return o1.getZIndex() - o2.getZIndex();
            }
        });
    }

    protected boolean hasOriginCollision(final DrawObject newDrawObject) {
        // True as soon as any listed object has exactly the same top-left corner as the given one;
        // sizes are ignored, and an object already in the list matches itself.
        for (DrawObject drawObject : drawObjects) {
            if (drawObject.getX() == newDrawObject.getX() && drawObject.getY() == newDrawObject.getY()) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void paintComponent(final Graphics g) {
        // super.paintComponent fills the opaque background; drawing then happens on a copy of the
        // graphics so the scale transform does not carry over to the caller, and dispose releases
        // that copy at the end.
        super.paintComponent(g);
        final Graphics2D g2d = (Graphics2D) g.create();

        at = new AffineTransform();
        at.scale(scale, scale);

        // Everything after this point, the cached grid image included, is drawn in model
        // coordinates multiplied by scale.
        g2d.transform(at);

        if (isGridVisible()) {
            if (bufferedImage == null) {
                bufferedImage = new BufferedImage(getWidth(), getHeight(), BufferedImage.TYPE_INT_ARGB);
                Graphics2D g2 = bufferedImage.createGraphics();
                g2.setColor(UIManager.getColor("metroBorderEnabled"));

                // With width 1 and dash pattern {1, gridSize - 1} each line paints one pixel every
                // gridSize pixels; for grid 10 that is one dot followed by nine gaps, so the dots
                // fall on grid intersections.
                Stroke dashed = new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 0, new float[]{1, getGridSize() - 1}, 0);
                g2.setStroke(dashed);

                // Lines lie at 0, gridSize, 2 * gridSize and so on up to the panel size of this
                // first grid paint.
                for (int x = 0; x <= getWidth(); x += getGridSize()) {
                    g2.drawLine(x, 0, x, getHeight());
                }

                for (int y = 0; y <= getHeight(); y += getGridSize()) {
                    g2.drawLine(0, y, getWidth(), y);
                }
            }
            // Drawn at the panel's pixel size but under the scale transform, so at 200 percent the
            // grid covers twice the area and its spacing doubles on screen.
            g2d.drawImage(bufferedImage, 0, 0, getWidth(), getHeight(), null);
        }

        // Objects come after the grid and before the selection rectangle, so the rubber band is
        // always on top.
        paintObjects(g2d);

        if (selectionRect != null) {
            selectionRect.paintSelection(g2d);
        }

        g2d.dispose();
    }

    protected void paintObjects(final Graphics2D g2d) {
        // z indices are rewritten here to the actual paint order: unselected objects in list
        // order, then selected ones. With A, B, C listed and B selected, A gets 0, C gets 1 and B
        // gets 2, which is what mousePressed and showPopup later compare.
        int drawIndex = 0;
        for (DrawObject drawObject : drawObjects) {
            if (!drawObject.isSelected()) {
                drawObject.setZIndex(drawIndex++);
                drawObject.draw(g2d);
            }
        }
        // Selected objects are drawn after all others so they stay on top, each followed by its
        // selection decoration.
        for (DrawObject drawObject : selectedDrawObjects) {
            drawObject.setZIndex(drawIndex++);
            drawObject.draw(g2d);
            drawObject.drawSelection(g2d);
        }
        // draw helper objects
        for (HelperObject helper : helperObjects.values()) {
            // Helper lines come last so they cross over every object.
            helper.draw(g2d);
        }
    }

    @Override
    public Dimension getPreferredSize() {
        // A fixed size independent of zoom; the enclosing scroll pane sizes the view from it, and
        // resizeAndPosition clamps objects to the resulting width and height.
        return new Dimension(4000, 2200);
    }

    protected boolean hasCollision(DrawObject selectedObject) {
        // Only objects of exactly the same class count, and the object itself is skipped via
        // equals. Rectangle.intersects needs shared area, so two 10-wide rectangles at x 0 and x
        // 10 that only touch do not collide.
        boolean hasCollision = false;
        for (DrawObject drawObject : drawObjects) {
            if (!drawObject.equals(selectedObject) &&
                    drawObject.getClass().equals(selectedObject.getClass()) &&
                    drawObject.getRect().intersects(selectedObject.getRect())) {
                hasCollision = true;
                break;
            }
        }
        return hasCollision;
    }

    protected int gridOptimizedWidth(final DrawObject drawObject, final boolean force) {
        final int newWidth;
        // Rounds half up to a grid multiple by adding 0.5 before flooring: with grid 10 a width of
        // 34 gives floor(3.9) * 10 = 30, 35 gives 40, and 4 gives 0, which resizeAndPosition later
        // replaces with the minimum width. The result is also written onto the object.
        newWidth = (int) Math.floor(drawObject.getWidth() / (getGridSize() * 1f) + 0.5f) * getGridSize();
        drawObject.setWidth(newWidth);
        return newWidth;
    }

    protected int gridOptimizedHeight(final DrawObject drawObject) {
        // Same half-up rounding for the height, stored on the object before it is returned.
        final int newHeight = (int) Math.floor(drawObject.getHeight() / (getGridSize() * 1f) + 0.5f) * getGridSize();
        drawObject.setHeight(newHeight);
        return newHeight;
    }

    public void deleteObject() {
        // Candidates are collected into a separate list because deselect below removes entries
        // from selectedDrawObjects, which must not change while it is being iterated. Children are
        // included even when unselected, so deleting a parent removes its children too.
        Collection<DrawObject> deletableObjects = new ArrayList<>();
        for (DrawObject drawObject : selectedDrawObjects) {
            deletableObjects.add(drawObject);
            Collection<DrawObject> children = drawObject.getChildren();
            if (!children.isEmpty()) {
                for (DrawObject child : children) {
                    if (!deletableObjects.contains(child)) {
                        deletableObjects.add(child);
                    }
                }
            }
        }
        final Iterator<DrawObject> iter = deletableObjects.iterator();
        while (iter.hasNext()) {
            DrawObject drawObject = iter.next();
            // Deselecting first clears the selected flag, the selection entry and, if it matches,
            // the primary object before listeners learn of the deletion.
            if (drawObject.isSelected()) {
                deselect(drawObject);
            }
            // Listeners receive the removed object as old value; detaching the shared listener
            // stops the object's later property events reaching popupMenuPropertyChange.
            firePropertyChange(PROPERTY_DELETE, drawObject, null);
            drawObject.removePropertyChangeListener(listener);
            // The iterator removal only shrinks the temporary candidate list; the object leaves
            // the panel through the drawObjects removal.
            iter.remove();
            drawObjects.remove(drawObject);
        }
    }

    protected void select(final DrawObject drawObject) {
        // The contains check keeps the list free of duplicates, so selecting an object twice has
        // no further effect.
        if (!selectedDrawObjects.contains(drawObject)) {
            selectedDrawObjects.add(drawObject);
            drawObject.setSelected(true);
        }
    }

    protected void deselect(final DrawObject drawObject) {
        // selectedDrawObject is cleared directly rather than through setSelectedDrawObject, so no
        // PROPERTY_SELECTED event is fired here.
        drawObject.setSelected(false);
        selectedDrawObjects.remove(drawObject);
        if (drawObject.equals(selectedDrawObject)) {
            selectedDrawObject = null;
        }
    }

    protected void selectAll() {
        selectedDrawObjects.clear();
        for (DrawObject drawObject : drawObjects) {
            select(drawObject);
        }
        // Multi-selection stays on afterwards so that a following click on one of the objects does
        // not deselect the rest in mousePressed.
        ma.multiSelectionMode = true;
    }

    public void deselectAll() {
        for (DrawObject drawObject : drawObjects) {
            deselect(drawObject);
        }
        ma.multiSelectionMode = false;
    }

    protected void copy() {
        // The new list holds the same object references, so later moves or resizes of those
        // objects are seen at paste time; the list is unaffected when cut deletes them.
        simpleLocalClipboard = new ArrayList<>(selectedDrawObjects);
    }

    protected void paste() {
        // Nothing happens until copy has run at least once; an empty clipboard still gets past
        // this check and clears the selection.
        if (simpleLocalClipboard == null) {
            return;
        }
        // The selection is cleared first, so any selection after pasting comes from
        // pasteObjectAtPosition.
        deselectAll();

        int x = Integer.MAX_VALUE;
        int y = Integer.MAX_VALUE;

        // get the top-left position of the objects in our simple-local-clipboard
        for (DrawObject drawObject : simpleLocalClipboard) {
            Rectangle rect = drawObject.getRect();
            // The first rectangle sets the anchor, which then moves only to a rectangle at or
            // above-left of it in both coordinates; with rectangles at (10, 50) then (30, 20) the
            // anchor stays at (10, 50).
            if (rect.x <= x && rect.y <= y) {
                x = rect.x;
                y = rect.y;
            }
        }

        for (DrawObject drawObject : simpleLocalClipboard) {
            Rectangle newRect = (Rectangle) drawObject.getRect().clone();
            // A single object goes to the first free grid-step position right of and below the
            // anchor; several objects keep their layout and are all shifted one grid step, so with
            // grid 10 a rectangle at (40, 60) moves to (50, 70).
            if (simpleLocalClipboard.size() == 1) {
                newRect.x = xPositionOfNewObject(x);
                newRect.y = yPositionOfNewObject(y);
            } else {
                // just move the relative position of the objects
                newRect.x += getGridSize();
                newRect.y += getGridSize();
            }
            // The hook is empty in this class; an overriding subclass decides what is created from
            // the shifted rectangle and the copied object.
            pasteObjectAtPosition(newRect, drawObject);
        }

        // Multi-selection is on only when the hook left more than one object selected.
        ma.multiSelectionMode = (selectedDrawObjects.size() > 1);
    }

    private int xPositionOfNewObject(final int x) {
        // Starts one grid step right of x and keeps stepping while some existing object has
        // exactly that left coordinate: with x 10, grid 10 and objects at x 10, 20 and 30 the
        // result is 40. The y search below runs independently of this one.
        final List<Integer> xList = new ArrayList<>();
        for (DrawObject drawObject : drawObjects) {
            xList.add(drawObject.getX());
        }
        int newX = x + getGridSize();
        while (xList.contains(newX)) {
            newX += getGridSize();
        }
        return newX;
    }

    private int yPositionOfNewObject(final int y) {
        // Same stepping search as for x, over the objects' top coordinates.
        final List<Integer> yList = new ArrayList<>();
        for (DrawObject drawObject : drawObjects) {
            yList.add(drawObject.getY());
        }
        int newY = y + getGridSize();
        while (yList.contains(newY)) {
            newY += getGridSize();
        }
        return newY;
    }

    /**
     * Empty hook called by paste once per clipboard entry with the target rectangle and the copied
     * object; the base panel adds nothing here.
     */
    protected void pasteObjectAtPosition(Rectangle rect, DrawObject oldObject) {
    }

    public void setMultiSelectionModeEnabled(final boolean enabled) {
        // While enabled, mousePressed leaves other selected objects selected instead of
        // deselecting them.
        ma.multiSelectionMode = enabled;
    }

    @Override
    public void removeNotify() {
        super.removeNotify();

        if (simpleLocalClipboard != null) {
            simpleLocalClipboard.clear();
        }
        if (ma != null) {
            removeMouseMotionListener(ma);
            removeMouseListener(ma);
            ma = null;
        }

        // The toolkit holds its listeners strongly, so without this the panel would stay reachable
        // and keep receiving every wheel event.
        Toolkit.getDefaultToolkit().removeAWTEventListener(this);

        for (DrawObject drawObject : drawObjects) {
            drawObject.removePropertyChangeListener(listener);
            // Each popup menu is detached from its invoker, emptied and removed from its object.
            if (drawObject.getPopupMenu() != null) {
                drawObject.getPopupMenu().setInvoker(null);
                drawObject.getPopupMenu().removeAll();
                drawObject.setPopupMenu(null);
            }
        }
        selectedDrawObject = null;
        drawObjects.clear();
        selectedDrawObjects.clear();
        helperObjects.clear();

        listener = null;

        if (zoomListener != null) {
            zoomComponent.removePropertyChangeListener(zoomListener);
            zoomListener = null;
        }
    }

    /**
     * Empty hook called with false when the editor loses focus or Enter is pressed, and with true
     * on a double click in mousePressed.
     */
    protected void setEditorVisible(final boolean visible) {
    }

    public boolean isGridVisible() {
        return gridVisible;
    }

    /**
     * The flag is read only in paintComponent; nothing repaints here, so the change shows on the
     * next paint.
     */
    public final void setGridVisible(final boolean visible) {
        this.gridVisible = visible;
    }

    public boolean isGridDockingEnabled() {
        return gridDockingEnabled;
    }

    /**
     * Read only in resizeAndPosition, so grid rounding is applied when a drag or resize is
     * released, not while it is in progress.
     */
    public final void setGridDockingEnabled(final boolean gridDockingEnabled) {
        this.gridDockingEnabled = gridDockingEnabled;
    }

    public boolean isCollisionEnabled() {
        return collisionEnabled;
    }

    /**
     * Checked on drags and releases, where each object's collision flag is set and cleared; it
     * does not block any movement.
     */
    public final void setCollisionEnabled(final boolean enabled) {
        this.collisionEnabled = enabled;
    }

    /**
     * manage the resizing process
     *
     * @param pos the position in the surrounding frame
     * @param e   the motion event
     */
    protected void resizeDrawObject(final int pos, final DrawObject drawObject, final MouseEvent e) {
        // Handle codes run clockwise from the top: 1 north, 2 north-east, 3 east, 4 south-east, 5
        // south, 6 south-west, 7 west, 8 north-west, matching the cursors in mouseMoved. Corners
        // keep the aspect ratio when the object has a fixed ratio or Shift is held, otherwise they
        // combine two edge resizes. Codes 0 (object body) and -1 (no handle) change nothing.
        switch (pos) {
            case 1:
                resizeNorth(drawObject, e);
                break;
            case 2:
                if (drawObject.hasFixRatio() || e.isShiftDown()) {
                    resizeNorthEast(drawObject, e);
                } else {
                    resizeNorth(drawObject, e);
                    resizeEast(drawObject, e);
                }
                break;
            case 3:
                resizeEast(drawObject, e);
                break;
            case 4:
                if (drawObject.hasFixRatio() || e.isShiftDown()) {
                    resizeSouthEast(drawObject, e);
                } else {
                    resizeEast(drawObject, e);
                    resizeSouth(drawObject, e);
                }
                break;
            case 5:
                resizeSouth(drawObject, e);
                break;
            case 6:
                if (drawObject.hasFixRatio() || e.isShiftDown()) {
                    resizeSouthWest(drawObject, e);
                } else {
                    resizeSouth(drawObject, e);
                    resizeWest(drawObject, e);
                }
                break;
            case 7:
                resizeWest(drawObject, e);
                break;
            case 8:
                if (drawObject.hasFixRatio() || e.isShiftDown()) {
                    resizeNorthWest(drawObject, e);
                } else {
                    resizeNorth(drawObject, e);
                    resizeWest(drawObject, e);
                }
                break;
            default:
                break;
        }
    }

    private void resizeNorthWest(final DrawObject drawObject, final MouseEvent e) {
        // For horizontal objects the width follows the pointer with the right edge fixed, and the
        // height is the new width divided by the ratio with the bottom edge fixed. With width 200,
        // height 100, ratio 2 and the pointer 20 units left of the left edge, the width becomes
        // 220 and the height 110. Each dimension is applied only while above its minimum.
        if (drawObject.getOrientation() == Orientation.HORIZONTAL) {
            int y2 = drawObject.getY() + drawObject.getHeight();
            int dx = drawObject.getX() - translatePosition(e.getX());

            int newWidth = drawObject.getWidth() + dx;
            if (newWidth > drawObject.getMinWidth()) {
                drawObject.setX(translatePosition(e.getX()));
                drawObject.setWidth(newWidth);
            }
            int newHeight = (int) (newWidth / drawObject.getRatio());
            if (newHeight > drawObject.getMinHeight()) {
                drawObject.setY(y2 - newHeight);
                drawObject.setHeight(newHeight);
            }
        } else {
            // Otherwise the height follows the pointer with the bottom edge fixed, and the width
            // is derived by dividing it by the ratio, keeping the right edge in place.
            int y2 = drawObject.getY() + drawObject.getHeight();
            int dy = drawObject.getY() - translatePosition(e.getY());

            int newHeight = drawObject.getHeight() + dy;
            if (newHeight > drawObject.getMinHeight()) {
                drawObject.setY(y2 - newHeight);
                drawObject.setHeight(newHeight);
            }
            int newWidth = (int) (newHeight / drawObject.getRatio());
            if (newWidth > drawObject.getMinWidth()) {
                int x2 = drawObject.getX() + drawObject.getWidth();
                drawObject.setX(x2 - newWidth);
                drawObject.setWidth(newWidth);
            }
        }
    }

    private void resizeNorthEast(final DrawObject drawObject, final MouseEvent e) {
        // Like the north-west corner, but the width grows to the right toward the pointer with the
        // left edge fixed, while the bottom edge stays fixed as the height follows.
        if (drawObject.getOrientation() == Orientation.HORIZONTAL) {
            int y2 = drawObject.getY() + drawObject.getHeight();
            int dx = translatePosition(e.getX()) - (drawObject.getX() + drawObject.getWidth());

            int newWidth = drawObject.getWidth() + dx;
            if (newWidth > drawObject.getMinWidth()) {
                drawObject.setWidth(newWidth);
            }
            int newHeight = (int) (newWidth / drawObject.getRatio());
            if (newHeight > drawObject.getMinHeight()) {
                drawObject.setY(y2 - newHeight);
                drawObject.setHeight(newHeight);
            }
        } else {
            int y2 = drawObject.getY() + drawObject.getHeight();
            // Vertical case: the pointer's distance above the top edge sets the new height, and
            // the width derived from it extends to the right.
            int dy = drawObject.getY() - translatePosition(e.getY());

            int newHeight = drawObject.getHeight() + dy;
            if (newHeight > drawObject.getMinHeight()) {
                drawObject.setY(y2 - newHeight);
                drawObject.setHeight(newHeight);
            }
            int newWidth = (int) (newHeight / drawObject.getRatio());
            if (newWidth > drawObject.getMinWidth()) {
                drawObject.setWidth(newWidth);
            }
        }
    }

    private void resizeSouthEast(final DrawObject drawObject, final MouseEvent e) {
        // The top-left corner stays fixed: horizontal objects take the width from the pointer and
        // derive the height, others take the height from the pointer and derive the width, each
        // skipped when not above its minimum.
        if (drawObject.getOrientation() == Orientation.HORIZONTAL) {
            int dx = translatePosition(e.getX()) - (drawObject.getX() + drawObject.getWidth());

            int newWidth = drawObject.getWidth() + dx;
            if (newWidth > drawObject.getMinWidth()) {
                drawObject.setWidth(newWidth);
            }
            int newHeight = (int) (newWidth / drawObject.getRatio());
            if (newHeight > drawObject.getMinHeight()) {
                drawObject.setHeight(newHeight);
            }
        } else {
            int dy = translatePosition(e.getY()) - (drawObject.getY() + drawObject.getHeight());

            int newHeight = drawObject.getHeight() + dy;
            if (newHeight > drawObject.getMinHeight()) {
                drawObject.setHeight(newHeight);
            }
            int newWidth = (int) (newHeight / drawObject.getRatio());
            if (newWidth > drawObject.getMinWidth()) {
                drawObject.setWidth(newWidth);
            }
        }
    }

    private void resizeSouthWest(final DrawObject drawObject, final MouseEvent e) {
        // Right and top edges stay fixed: the width grows as the pointer moves left of the left
        // edge, or the height follows the pointer below the bottom edge, and the other dimension
        // comes from the ratio.
        if (drawObject.getOrientation() == Orientation.HORIZONTAL) {
            int dx = drawObject.getX() - translatePosition(e.getX());

            int newWidth = drawObject.getWidth() + dx;
            if (newWidth > drawObject.getMinWidth()) {
                int x2 = drawObject.getX() + drawObject.getWidth();
                drawObject.setX(x2 - newWidth);
                drawObject.setWidth(newWidth);
            }
            int newHeight = (int) (newWidth / drawObject.getRatio());
            if (newHeight > drawObject.getMinHeight()) {
                drawObject.setHeight(newHeight);
            }
        } else {
            int dy = translatePosition(e.getY()) - (drawObject.getY() + drawObject.getHeight());

            int newHeight = drawObject.getHeight() + dy;
            if (newHeight > drawObject.getMinHeight()) {
                drawObject.setHeight(newHeight);
            }
            int newWidth = (int) (newHeight / drawObject.getRatio());
            if (newWidth > drawObject.getMinWidth()) {
                int x2 = drawObject.getX() + drawObject.getWidth();
                drawObject.setX(x2 - newWidth);
                drawObject.setWidth(newWidth);
            }
        }
    }

    private void resizeNorth(final DrawObject drawObject, final MouseEvent e) {
        // The bottom edge stays fixed. Above the minimum the top edge goes to the pointer;
        // otherwise the height is pinned to the minimum and the top placed so the bottom does not
        // move: bottom 200, minimum 20 and pointer 190 give newHeight 10, dy 10 and y 180,
        // spanning 180 to 200.
        int dy = drawObject.getY() + drawObject.getHeight();
        int newHeight = dy - translatePosition(e.getY());
        if (newHeight > drawObject.getMinHeight()) {
            drawObject.setY(translatePosition(e.getY()));
            drawObject.setHeight(newHeight);
        } else {
            dy = drawObject.getMinHeight() - newHeight;
            drawObject.setY(translatePosition(e.getY()) - dy);
            drawObject.setHeight(drawObject.getMinHeight());
        }
    }

    private void resizeEast(final DrawObject drawObject, final MouseEvent e) {
        // The right edge follows the pointer with the left edge fixed: x 100 and pointer 250 give
        // width 150, and widths at or below the minimum are replaced by the minimum.
        int dx = translatePosition(e.getX()) - (drawObject.getX() + drawObject.getWidth());
        int newWidth = drawObject.getWidth() + dx;
        if (newWidth > drawObject.getMinWidth()) {
            drawObject.setWidth(newWidth);
        } else {
            drawObject.setWidth(drawObject.getMinWidth());
        }
    }

    private void resizeSouth(final DrawObject drawObject, final MouseEvent e) {
        // Height is the pointer's distance below the top edge, never less than the minimum height.
        int newHeight = translatePosition(e.getY()) - drawObject.getY();
        if (newHeight > drawObject.getMinHeight()) {
            drawObject.setHeight(newHeight);
        } else {
            drawObject.setHeight(drawObject.getMinHeight());
        }
    }

    private void resizeWest(final DrawObject drawObject, final MouseEvent e) {
        // Same as resizeNorth on the x axis: the right edge stays fixed, and when the width would
        // drop to the minimum or below, x is placed so the right edge does not move.
        int dx = drawObject.getX() - translatePosition(e.getX());

        int newWidth = drawObject.getWidth() + dx;
        if (newWidth > drawObject.getMinWidth()) {
            drawObject.setX(translatePosition(e.getX()));
            drawObject.setWidth(newWidth);
        } else {
            dx = drawObject.getMinWidth() - newWidth;
            drawObject.setX(translatePosition(e.getX()) - dx);
            drawObject.setWidth(drawObject.getMinWidth());
        }
    }

    /**
     * helper object handling
     */
    private void manageHelperObjects() {
        // Guides are built only while moving; during a resize the existing ones are left as they
        // are. Each selected object is compared with every unselected object that has no parent,
        // so docked children produce no guides.
        if (ma.resizeMode) {
            return;
        }
        for (final DrawObject selectedDrawObject : selectedDrawObjects) {
            for (final DrawObject drawObject : drawObjects) {
                if (!drawObject.isSelected() && drawObject.getParent() == null) {
                    manageHorizontalHelperObjects(drawObject, selectedDrawObject);
                    manageVerticalHelperObjects(drawObject, selectedDrawObject);
                }
            }
        }
    }

    private void manageVerticalHelperObjects(final DrawObject drawObject, final DrawObject selectedDrawObject) {
        // A guide at the other object's left edge, key "1_" plus x, is kept or added while the
        // selected object's left or right edge is closer than gridSize - 2 to it, and removed
        // otherwise. With grid 10 the limit is 8: an edge at 100 and a selected left edge at 93
        // (distance 7) keep the guide, 92 removes it.
        final int inset = 2;
        int x = drawObject.getX();
        String key = "1_" + x;
        // W - W
        if (Math.abs(selectedDrawObject.getX() - x) >= getGridSize() - inset && Math.abs(selectedDrawObject.getX() + selectedDrawObject.getWidth() - x) >= getGridSize() - inset) {
            helperObjects.remove(key);
        } else {
            if (!helperObjects.containsKey(key)) {
                // The guide runs from one grid step above the higher top to one grid step below
                // the lower bottom of the two objects; an entry with the same key is not replaced,
                // so its extent stays as first created.
                final int y = Math.min(drawObject.getY(), selectedDrawObject.getY()) - getGridSize();
                final int y2 = Math.max(drawObject.getY() + drawObject.getHeight(), selectedDrawObject.getY() + selectedDrawObject.getHeight()) + getGridSize();
                helperObjects.put(key, new HelperObject(x, y, x, y2));
            }
        }
        // The same test against the other object's right edge, stored under "2_" plus x.
        x = drawObject.getX() + drawObject.getWidth();
        key = "2_" + x;
        // E - E
        if (Math.abs(selectedDrawObject.getX() - x) >= getGridSize() - inset && Math.abs(selectedDrawObject.getX() + selectedDrawObject.getWidth() - x) >= getGridSize() - inset) {
            helperObjects.remove(key);
        } else {
            if (!helperObjects.containsKey(key)) {
                final int y = Math.min(drawObject.getY(), selectedDrawObject.getY()) - getGridSize();
                final int y2 = Math.max(drawObject.getY() + drawObject.getHeight(), selectedDrawObject.getY() + selectedDrawObject.getHeight()) + getGridSize();
                helperObjects.put(key, new HelperObject(x, y, x, y2));
            }
        }
    }

    private void manageHorizontalHelperObjects(final DrawObject drawObject, final DrawObject selectedDrawObject) {
        // Horizontal counterpart: guides at the other object's top ("3_" plus y) and bottom ("4_"
        // plus y), tested against the selected object's top and bottom edges and reaching one grid
        // step beyond both objects horizontally.
        final int inset = 2;
        int y = drawObject.getY();
        String key = "3_" + y;
        // N - N
        if (Math.abs(selectedDrawObject.getY() - y) >= getGridSize() - inset && Math.abs(selectedDrawObject.getY() + selectedDrawObject.getHeight() - y) >= getGridSize() - inset) {
            helperObjects.remove(key);
        } else {
            if (!helperObjects.containsKey(key)) {
                final int x = Math.min(drawObject.getX(), selectedDrawObject.getX()) - getGridSize();
                final int x2 = Math.max(drawObject.getX() + drawObject.getWidth(), selectedDrawObject.getX() + selectedDrawObject.getWidth()) + getGridSize();
                helperObjects.put(key, new HelperObject(x, y, x2, y));
            }
        }
        y = drawObject.getY() + drawObject.getHeight();
        key = "4_" + y;
        // S - S
        if (Math.abs(selectedDrawObject.getY() - y) >= getGridSize() - inset && Math.abs(selectedDrawObject.getY() + selectedDrawObject.getHeight() - y) >= getGridSize() - inset) {
            helperObjects.remove(key);
        } else {
            if (!helperObjects.containsKey(key)) {
                final int x = Math.min(drawObject.getX(), selectedDrawObject.getX()) - getGridSize();
                final int x2 = Math.max(drawObject.getX() + drawObject.getWidth(), selectedDrawObject.getX() + selectedDrawObject.getWidth()) + getGridSize();
                helperObjects.put(key, new HelperObject(x, y, x2, y));
            }
        }
    }

    @Override
    public int getZoom() {
        // Derived from scale rather than percent; after setZoom both agree, so 1.5 gives 150.
        return (int) (scale * 100.0);
    }

    @Override
    public void setZoom(final int percent) {
        // Returning on an unchanged value also ends any round trip when zoomComponent.setZoom
        // below reports the same value back through zoomListener.
        if (this.percent == percent) {
            return;
        }

        // Values outside 10 to 300 percent are ignored without changes; 150 sets scale 1.5 and
        // repaints.
        if (percent >= 10 && percent <= 300) {
            this.percent = percent;
            scale = (double) percent / 100.0d;
            zoomComponent.setZoom(percent);
            repaint();
        }
    }

    @Override
    public void centerViewPort(final Point mousePoint) {
        // Climbs the parent chain to the enclosing JViewport; without one nothing happens.
        Container container = getParent();
        while (!(container instanceof JViewport) && container != null) {
            container = container.getParent();
        }
        if (container instanceof JViewport) {
            if (viewPortPos == null) {
                viewPortPos = ((JViewport) container).getViewPosition();
            }

            // The new view position is the anchor times scale plus the pointer offset times (scale
            // - 1): pointer x 100, anchor x 50 and scale 2 give 100 + 100 = 200. Below scale 1 the
            // first term is negative, hence the clamping at 0.
            int newX = (int) (mousePoint.x * (scale - 1) + (scale * viewPortPos.x));
            int newY = (int) (mousePoint.y * (scale - 1) + (scale * viewPortPos.y));
            if (newX < 0) {
                newX = 0;
            }
            if (newY < 0) {
                newY = 0;
            }

            ((JViewport) container).setViewPosition(new Point(newX, newY));
            // Back at 100 percent the anchor is dropped, so the next zoom session captures the
            // view position current at that time.
            if (Math.abs(scale - 1.0) < 0.0001) {
                viewPortPos = null;
            }
        }
    }

    @Override
    public void eventDispatched(final AWTEvent event) {
        // The toolkit calls this for every wheel event in the application, because of the mask
        // used at registration.
        if (event instanceof MouseWheelEvent) {
            mouseEventDispatcher((MouseWheelEvent) event);
        }
    }

    public int translatePosition(final int p) {
        // Converts a screen coordinate to model coordinates by dividing by the scale and
        // truncating: at scale 1.5, both 300 and 301 map to 200.
        return (int) (p * (1 / scale));
    }

    /**
     * Handles the events which are fired by the {@link DrawObject} related popup menu.
     *
     * @param evt the popup menu event
     */
    public void popupMenuPropertyChange(final PropertyChangeEvent evt) {
        // The source must be a DrawObject or the cast throws ClassCastException. The actions work
        // on the current selection, not only on the source object, and the panel repaints for any
        // property name, including unmatched ones.
        final DrawObject drawObject = DrawObject.class.cast(evt.getSource());
        if (drawObject != null) {
            if ("CutAction.Cut".equals(evt.getPropertyName())) {
                // Cut is copy followed by delete; the clipboard still holds the deleted objects
                // for a later paste.
                copy();
                deleteObject();
            } else if ("CopyAction.Copy".equals(evt.getPropertyName())) {
                copy();
            } else if ("PasteAction.Paste".equals(evt.getPropertyName())) {
                paste();
            } else if ("DeleteAction.Delete".equals(evt.getPropertyName())) {
                deleteObject();
            }
            repaint();
        }
    }

    protected void resizeAndPosition(final boolean resizeMode) {
        // Called on mouse release with the mode that was active during the drag, once for each
        // selected object.
        for (final DrawObject selectedDrawObject : selectedDrawObjects) {
            boolean docked = false;

            final DrawObject parentDrawObject = selectedDrawObject.getParent();
            // The test against the parent uses only the child's top-left corner.
            if (parentDrawObject != null && !parentDrawObject.contains(selectedDrawObject.getX(), selectedDrawObject.getY())) {
                // undock the current-drawobject from its parent if it is out of its boundaries
                parentDrawObject.undockObject(selectedDrawObject);
            }
            // Docking is tried only for a single selected object; every other object that accepts
            // it gets dockObject called, and any acceptance turns off guide snapping below.
            if (selectedDrawObjects.size() == 1) {
                for (DrawObject drawObject : drawObjects) {
                    if (!drawObject.equals(selectedDrawObject) && drawObject.isDockingAllowed(selectedDrawObject)) {
                        // try to dock the current-drawobject to the dragging-over-drawobject
                        drawObject.dockObject(selectedDrawObject);
                        docked = true;
                    }
                }
            }

            // remember position and size
            int newX = selectedDrawObject.getX();
            int newY = selectedDrawObject.getY();
            int newWidth = selectedDrawObject.getWidth();
            int newHeight = selectedDrawObject.getHeight();

            // snapped coordinates are excluded from grid corrections
            boolean xSnapped = false, ySnapped = false;

            // snap only a single selected object if it is not docked into another draw-object
            if (selectedDrawObjects.size() == 1 && !docked) {
                // West-rectangle
                Rectangle snapRectW = new Rectangle(newX - getGridSize() + 1, newY, (getGridSize() - 1) * 2, selectedDrawObject.getHeight());
                // North-rectangle
                Rectangle snapRectN = new Rectangle(newX, newY - getGridSize() + 1, selectedDrawObject.getWidth(), (getGridSize() - 1) * 2);
                // East-rectangle
                Rectangle snapRectE = new Rectangle(newX + selectedDrawObject.getWidth() - getGridSize() + 1, newY, (getGridSize() - 1) * 2, selectedDrawObject.getHeight());
                // South-rectangle
                Rectangle snapRectS = new Rectangle(newX, newY + selectedDrawObject.getHeight() - getGridSize() + 1, selectedDrawObject.getWidth(), (getGridSize() - 1) * 2);

                // Each snap band is 2 * (gridSize - 1) wide and centred on one edge: with grid 10
                // and x 100 the west band starts at 91 and is 18 wide. Key 7 keeps the chosen
                // vertical guide and key 1 the chosen horizontal one, so at most one of each is
                // applied. A closer guide replaces the stored one, but a guide at distance 0 never
                // does.
                Map<Integer, HelperObject> bestMatchMap = new HashMap<>();
                for (HelperObject helperObject : helperObjects.values()) {
                    // find the best match for west
                    if (helperObject.getX() == helperObject.getX2() && snapRectW.intersectsLine(helperObject.getLine())) {
                        if (bestMatchMap.containsKey(7)) {
                            final HelperObject currentBestMatch = bestMatchMap.get(7);
                            if ((selectedDrawObject.getX() - helperObject.getX()) != 0 && Math.abs(selectedDrawObject.getX() - helperObject.getX()) < Math.abs(selectedDrawObject.getX() - currentBestMatch.getX())) {
                                bestMatchMap.put(7, helperObject);
                            }
                        } else {
                            bestMatchMap.put(7, helperObject);
                        }
                    }
                    // find the best match for north
                    if (helperObject.getY() == helperObject.getY2() && snapRectN.intersectsLine(helperObject.getLine())) {
                        if (bestMatchMap.containsKey(1)) {
                            final HelperObject currentBestMatch = bestMatchMap.get(1);
                            if ((selectedDrawObject.getY() - helperObject.getY()) != 0 && Math.abs(selectedDrawObject.getY() - helperObject.getY()) < Math.abs(selectedDrawObject.getY() - currentBestMatch.getY())) {
                                bestMatchMap.put(1, helperObject);
                            }
                        } else {
                            bestMatchMap.put(1, helperObject);
                        }
                    }
                    // find the best match for east
                    if (helperObject.getX() == helperObject.getX2() && snapRectE.intersectsLine(helperObject.getLine())) {
                        if (bestMatchMap.containsKey(7)) {
                            final HelperObject currentBestMatch = bestMatchMap.get(7);

                            if ((selectedDrawObject.getY() + selectedDrawObject.getHeight() - helperObject.getY()) != 0 && Math.abs(selectedDrawObject.getY() + selectedDrawObject.getHeight() - helperObject.getY()) < Math.abs(selectedDrawObject.getY() + selectedDrawObject.getHeight() - currentBestMatch.getY())) {
                                bestMatchMap.put(7, helperObject);
                            }
                        } else {
                            bestMatchMap.put(7, helperObject);
                        }
                    }
                    // find the best match for south
                    if (helperObject.getY() == helperObject.getY2() && snapRectS.intersectsLine(helperObject.getLine())) {
                        if (bestMatchMap.containsKey(1)) {
                            final HelperObject currentBestMatch = bestMatchMap.get(1);

                            if ((selectedDrawObject.getX() + selectedDrawObject.getWidth() - helperObject.getX()) != 0 && Math.abs(selectedDrawObject.getX() + selectedDrawObject.getWidth() - helperObject.getX()) < Math.abs(selectedDrawObject.getX() + selectedDrawObject.getWidth() - currentBestMatch.getX())) {
                                bestMatchMap.put(1, helperObject);
                            }
                        } else {
                            bestMatchMap.put(1, helperObject);
                        }
                    }
                }

                // snap object at best matching helper-object if necessary
                for (HelperObject helperObject : bestMatchMap.values()) {
                    // snap left edge to helper-object
                    if (helperObject.getX() == helperObject.getX2() && snapRectW.intersectsLine(helperObject.getLine())) {
                        // In resize mode the left edge moves to the guide while the right edge
                        // stays put; when moving, only x changes and the width is kept.
                        if (resizeMode) {
                            newX = helperObject.getX();
                            newWidth = selectedDrawObject.getWidth() + selectedDrawObject.getX() - newX;
                        } else {
                            newX = helperObject.getX();
                        }
                        xSnapped = true;
                    }
                    // snap upper edge to helper-object
                    if (helperObject.getY() == helperObject.getY2() && snapRectN.intersectsLine(helperObject.getLine())) {
                        // Same for the top edge: a resize keeps the bottom edge in place, a move
                        // shifts only y.
                        if (resizeMode) {
                            newY = helperObject.getY();
                            newHeight = selectedDrawObject.getHeight() + selectedDrawObject.getY() - newY;
                        } else {
                            newY = helperObject.getY();
                        }
                        ySnapped = true;
                    }
                    // snap right edge to helper-object
                    if (helperObject.getX() == helperObject.getX2() && snapRectE.intersectsLine(helperObject.getLine())) {
                        // A resize sets the width so the right edge lands on the guide, and a move
                        // shifts x so the current width ends on it; this runs after the west case,
                        // so it wins when both bands hold the chosen guide.
                        if (resizeMode) {
                            newWidth = helperObject.getX() - newX;
                        } else {
                            newX = helperObject.getX() - selectedDrawObject.getWidth();
                        }
                        xSnapped = true;
                    }
                    // snap lower edge to helper-object
                    if (helperObject.getY() == helperObject.getY2() && snapRectS.intersectsLine(helperObject.getLine())) {
                        if (resizeMode) {
                            // Same for the bottom edge: a resize sets the height to reach the
                            // guide, a move shifts y so the current height ends on it.
                            newHeight = helperObject.getY() - newY;
                        } else {
                            newY = helperObject.getY() - selectedDrawObject.getHeight();
                        }
                        ySnapped = true;
                    }
                }

            }

            // Each coordinate no guide snapped is rounded half up to a grid multiple from the
            // object's current position: with grid 10, x 47 becomes 50 and x 44 becomes 40.
            if (isGridDockingEnabled()) {
                if (!xSnapped) {
                    newX = (int) Math.floor(selectedDrawObject.getX() / (getGridSize() * 1f) + 0.5f) * getGridSize();
                }
                if (!ySnapped) {
                    newY = (int) Math.floor(selectedDrawObject.getY() / (getGridSize() * 1f) + 0.5f) * getGridSize();
                }
                if (!xSnapped) {
                    newWidth = gridOptimizedWidth(selectedDrawObject, false);
                    selectedDrawObject.setWidth(newWidth);
                }
                if (!ySnapped) {
                    newHeight = gridOptimizedHeight(selectedDrawObject);
                }
                // This rounding runs whether or not x snapped, so with grid docking on the
                // committed width is always a grid multiple.
                newWidth = gridOptimizedWidth(selectedDrawObject, true);
            }

            // Keeps the object inside the panel by shifting, not shrinking: a 100-wide object at x
            // 3950 in a 4000-wide panel moves to 3900.
            if (newX < 0) {
                newX = 0;
            } else if (newX + newWidth > getWidth()) {
                newX = getWidth() - newWidth;
            }
            if (newY < 0) {
                newY = 0;
            } else if (newY + newHeight > getHeight()) {
                newY = getHeight() - newHeight;
            }

            // Zero sizes, such as a width under half a grid step rounded to 0, fall back to the
            // object's minimum.
            if (newHeight == 0) {
                newHeight = selectedDrawObject.getMinHeight();
            }
            if (newWidth == 0) {
                newWidth = selectedDrawObject.getMinWidth();
            }

            // All four values are committed in one call.
            selectedDrawObject.setRect(newX, newY, newWidth, newHeight);
        }
    }

    /**
     * Mouse event adapter, handle selection of one or more single or group of draw-objects,
     * and related event handlers, like mouse-up, mouse-down or mouse-dragged.
     */
    private class MovingAdapter extends MouseAdapter {

        /**
         * Last pointer position in model coordinates, set on press and advanced with each move
         * step of a drag.
         */
        private int x;
        private int y;
        /**
         * True from a press on a resize handle until the next non-popup release.
         */
        private boolean resizeMode = false;
        /**
         * Set by mouseMoved while the pointer is over a handle of a selected, resizable object;
         * mousePressed turns it into resizeMode.
         */
        private boolean resizeModeAvailable = false;
        /**
         * While true, a press keeps other objects selected instead of deselecting them.
         */
        private boolean multiSelectionMode = false;
        /**
         * Handle code from DrawObject.getPosition that resizeDrawObject uses; -1 when the last
         * move found no selected object's handle or body.
         */
        private int resizeType = 0;

        @Override
        public void mouseMoved(final MouseEvent e) {
            // Hover flags and the cursor are computed in model coordinates.
            final int x = translatePosition(e.getX());
            final int y = translatePosition(e.getY());
            resizeModeAvailable = false;
            resizeType = -1;
            Cursor cursor = Cursor.getDefaultCursor();
            for (DrawObject drawObject : drawObjects) {
                // Objects that cannot show handles right now (unselected, not resizable, or during
                // resizing or multi-selection) only get the hover flag and, when under the
                // pointer, a hand cursor.
                if (!selectedDrawObjects.contains(drawObject) || resizeMode || multiSelectionMode || !drawObject.isResizable()) {
                    if (drawObject.contains(x, y)) {
                        drawObject.setMovingOver(true);
                        cursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
                        repaint();
                    } else {
                        drawObject.setMovingOver(false);
                        repaint();
                    }
                } else {
                    // For a selected, resizable object the handle under the pointer sets the
                    // cursor. Without a fixed ratio the ratio is reset to 0 and recomputed as
                    // width / height only on corner handles, so 300 by 200 gives 1.5, which the
                    // corner resize methods divide by.
                    final int localResizeType = drawObject.getPosition(x, y);
                    if (!drawObject.hasFixRatio()) {
                        drawObject.setRatio(0);
                    }
                    switch (localResizeType) {
                        case 0:
                            cursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
                            resizeModeAvailable = false;
                            resizeType = localResizeType;
                            break;
                        case 1:
                            cursor = Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR);
                            resizeModeAvailable = true;
                            resizeType = localResizeType;
                            // Hovering a handle makes that object the primary one.
                            setSelectedDrawObject(drawObject);
                            break;
                        case 2:
                            cursor = Cursor.getPredefinedCursor(Cursor.NE_RESIZE_CURSOR);
                            resizeModeAvailable = true;
                            resizeType = localResizeType;
                            if (!drawObject.hasFixRatio()) {
                                drawObject.setRatio(drawObject.getWidth() / (drawObject.getHeight() * 1d));
                            }
                            setSelectedDrawObject(drawObject);
                            break;
                        case 3:
                            cursor = Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR);
                            resizeModeAvailable = true;
                            resizeType = localResizeType;
                            setSelectedDrawObject(drawObject);
                            break;
                        case 4:
                            cursor = Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR);
                            resizeModeAvailable = true;
                            resizeType = localResizeType;
                            if (!drawObject.hasFixRatio()) {
                                drawObject.setRatio(drawObject.getWidth() / (drawObject.getHeight() * 1d));
                            }
                            setSelectedDrawObject(drawObject);
                            break;
                        case 5:
                            cursor = Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR);
                            resizeModeAvailable = true;
                            resizeType = localResizeType;
                            setSelectedDrawObject(drawObject);
                            break;
                        case 6:
                            cursor = Cursor.getPredefinedCursor(Cursor.SW_RESIZE_CURSOR);
                            resizeModeAvailable = true;
                            resizeType = localResizeType;
                            if (!drawObject.hasFixRatio()) {
                                drawObject.setRatio(drawObject.getWidth() / (drawObject.getHeight() * 1d));
                            }
                            setSelectedDrawObject(drawObject);
                            break;
                        case 7:
                            cursor = Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR);
                            resizeModeAvailable = true;
                            resizeType = localResizeType;
                            setSelectedDrawObject(drawObject);
                            break;
                        case 8:
                            cursor = Cursor.getPredefinedCursor(Cursor.NW_RESIZE_CURSOR);
                            resizeModeAvailable = true;
                            resizeType = localResizeType;
                            if (!drawObject.hasFixRatio()) {
                                drawObject.setRatio(drawObject.getWidth() / (drawObject.getHeight() * 1d));
                            }
                            setSelectedDrawObject(drawObject);
                            break;
                        default:
                            break;
                    }
                    // The first handle found ends the scan, so objects later in the list keep
                    // their previous hover flags.
                    if (resizeModeAvailable) {
                        break;
                    }
                }
            }
            setCursor(cursor);
        }

        @Override
        public void mousePressed(final MouseEvent e) {
            // Focus moves to the panel so that the key shortcuts work after clicking.
            requestFocus();
            if (resizeModeAvailable) {
                resizeMode = true;
            }
            x = translatePosition(e.getX());
            y = translatePosition(e.getY());
            // Outside resize mode the object under the pointer becomes primary: an object whose
            // status is new wins at once, otherwise the highest z index as reassigned by painting,
            // so of two hits with z 1 and 4 the one with 4 is taken. No hit makes the primary
            // null.
            if (!resizeMode) {
                // take only the upper-most-object into selection
                int zIndex = Integer.MIN_VALUE;
                DrawObject preSelectedDrawObject = null;
                for (DrawObject drawObject : drawObjects) {
                    if (drawObject.contains(x, y)) {
                        if (drawObject.isStatusNew()) {
                            preSelectedDrawObject = drawObject;
                            break;
                        }
                        if (drawObject.getZIndex() > zIndex) {
                            zIndex = drawObject.getZIndex();
                            preSelectedDrawObject = drawObject;
                        }
                    }
                }
                setSelectedDrawObject(preSelectedDrawObject);
            }
            // Ctrl, or Shift outside resizing, turns multi-selection on; a double click calls the
            // editor hook; a click on an object outside the current selection turns
            // multi-selection off.
            if (e.isControlDown() || (e.isShiftDown() && !resizeMode)) {
                multiSelectionMode = true;
            } else if (e.getClickCount() == 2) {
                // activate edit-mode for this object
                setEditorVisible(true);
            } else if (!selectedDrawObjects.contains(getSelectedDrawObject())) {
                // if clicked object is not in selection deactivate multi-selection-mode
                multiSelectionMode = false;
            }
            // The primary object is selected; every other object is deselected unless
            // multi-selection is on.
            for (DrawObject drawObject : drawObjects) {
                if (drawObject.equals(getSelectedDrawObject())) {
                    select(drawObject);
                } else if (!multiSelectionMode) {
                    deselect(drawObject);
                }
            }
            // A click on empty space clears the whole selection.
            if (getSelectedDrawObject() == null) {
                deselectAll();
                multiSelectionMode = false;
            }
            // Popup triggers are checked on both press and release because platforms report the
            // trigger on either one.
            if (e.isPopupTrigger()) {
                // get the top-level object and show the corresponding context-menu
                showPopup(e);
            }
            repaint();
        }

        @Override
        public void mouseReleased(final MouseEvent e) {
            // Only with a selection: a non-popup release commits the drag or resize through
            // resizeAndPosition and leaves resize mode.
            if (!selectedDrawObjects.isEmpty()) {
                if (e.isPopupTrigger()) {
                    // get the top-level object and show the corresponding context-menu
                    showPopup(e);
                } else {
                    resizeAndPosition(resizeMode);
                    resizeMode = false;
                }
                for (DrawObject drawObject : drawObjects) {
                    // Collision flags are only cleared here, for objects no longer overlapping
                    // another of their class; dragging-over flags are reset for all objects.
                    if (isCollisionEnabled() && !hasCollision(drawObject)) {
                        drawObject.setHasCollision(false);
                    }
                    drawObject.setDraggingOver(false);
                }
            }
            // select draw-objects inside the selection-rectangle
            if (selectionRect != null) {
                // The rubber band selects only top-level objects whose rectangles lie completely
                // inside it.
                for (final DrawObject drawObject : drawObjects) {
                    if (selectionRect.contains(drawObject.getRect()) && drawObject.getParent() == null) {
                        select(drawObject);
                    }
                }
                multiSelectionMode = selectedDrawObjects.size() > 1;
                selectionRect = null;
            }
            // clear the helper draw-object collection
            helperObjects.clear();
            repaint();
        }

        @Override
        public void mouseDragged(final MouseEvent e) {
            // Only left-button drags move, resize or draw the rubber band.
            if (SwingUtilities.isLeftMouseButton(e)) {
                if (!selectedDrawObjects.isEmpty()) {
                    if (resizeMode) {
                        // Every selected object is resized with the same handle code taken from
                        // the hover.
                        for (DrawObject selectedDrawObject : selectedDrawObjects) {
                            resizeDrawObject(resizeType, selectedDrawObject, e);
                            if (isCollisionEnabled()) {
                                selectedDrawObject.setHasCollision(hasCollision(selectedDrawObject));
                            }
                        }
                    } else {
                        // Moves use the pointer delta since the last step, in model coordinates.
                        final int tx = translatePosition(e.getX());
                        final int ty = translatePosition(e.getY());
                        final int dx = tx - x;
                        final int dy = ty - y;

                        for (final DrawObject selectedDrawObject : selectedDrawObjects) {
                            final Collection<DrawObject> children = selectedDrawObject.getChildren();
                            if (!children.isEmpty()) {
                                for (DrawObject child : children) {
                                    // Children that are selected themselves are skipped because
                                    // the outer loop moves them; otherwise they would move twice
                                    // per step.
                                    if (!selectedDrawObjects.contains(child)) {
                                        child.setX(child.getX() + dx);
                                        child.setY(child.getY() + dy);
                                    }
                                }
                            }
                            selectedDrawObject.setX(selectedDrawObject.getX() + dx);
                            selectedDrawObject.setY(selectedDrawObject.getY() + dy);
                        }
                        if (isCollisionEnabled()) {
                            for (final DrawObject selectedDrawObject : selectedDrawObjects) {
                                selectedDrawObject.setHasCollision(hasCollision(selectedDrawObject));
                            }
                        }
                        // Every object other than the primary is marked while the pointer is over
                        // it.
                        for (final DrawObject drawObject : drawObjects) {
                            if (!drawObject.equals(getSelectedDrawObject())) {
                                drawObject.setDraggingOver(drawObject.contains(tx, ty));
                            }
                        }

                        // Advancing the reference point makes the next delta relative to this
                        // step: press at x 100, drag to 104 gives dx 4 and x becomes 104.
                        x += dx;
                        y += dy;
                    }
                    // Guides are recalculated after each step so resizeAndPosition can snap to
                    // them on release, before mouseReleased clears them.
                    manageHelperObjects();
                } else if (selectionRect == null) {
                    // A drag with nothing selected starts a rubber band at the press point; later
                    // drag events move its opposite corner.
                    multiSelectionMode = true;
                    selectionRect = new SelectionRect(x, y);
                } else {
                    selectionRect.setX2(translatePosition(e.getX()));
                    selectionRect.setY2(translatePosition(e.getY()));
                }
                repaint();
            }
        }

        private void showPopup(final MouseEvent e) {
            // Chooses the hit with the highest z index, keeping the earlier object on equal
            // values. The menu is shown at the unscaled event position because it is placed in
            // component coordinates.
            DrawObject topLevelObject = null;
            final int x = translatePosition(e.getX());
            final int y = translatePosition(e.getY());
            for (final DrawObject drawObject : drawObjects) {
                if (drawObject.contains(x, y)) {
                    if (topLevelObject == null) {
                        // initialize object
                        topLevelObject = drawObject;
                    } else {
                        // is the new draw-object top-level in comparison?
                        if (topLevelObject.getZIndex() < drawObject.getZIndex()) {
                            topLevelObject = drawObject;
                        }
                    }
                }
            }
            if (topLevelObject != null) {
                topLevelObject.getPopupMenu().show(e.getComponent(), e.getX(), e.getY());
            }
        }
    }

    /**
     * Only Ctrl-A needs the Ctrl modifier; X, C and V react to the bare key as well as with Ctrl,
     * and every handled key repaints afterwards.
     */
    private final class EditorKeyListener extends KeyAdapter {

        @Override
        public void keyPressed(final KeyEvent e) {
            // use the "delete"-key to delete selection
            if (e.getKeyCode() == KeyEvent.VK_DELETE) {
                deleteObject();
                repaint();
            } else if (e.isControlDown() && e.getKeyCode() == KeyEvent.VK_A) {
                // use ctrl-a to select all objects
                selectAll();
                repaint();
            } else if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
                // use escape-key to deselect objects
                deselectAll();
                repaint();
            } else if (e.getKeyCode() == KeyEvent.VK_X) {
                // use x-key to copy and delete selection
                copy();
                deleteObject();
                repaint();
            } else if (e.getKeyCode() == KeyEvent.VK_C) {
                // use c-key to copy
                copy();
                repaint();
            } else if (e.getKeyCode() == KeyEvent.VK_V) {
                // use v-key to paste
                paste();
                repaint();
            }
        }

    }

    /**
     * Handling is deferred to a later turn of the event queue, so deleteObject, which detaches
     * this listener from the object, does not run while that object is still notifying its
     * listeners, and the work happens on the event dispatch thread.
     */
    private final class EventExecutedListener implements PropertyChangeListener {

        @Override
        public void propertyChange(final PropertyChangeEvent evt) {
            SwingUtilities.invokeLater(() -> {
                popupMenuPropertyChange(evt);
            });
        }
    }

    /**
     * Opens a demo frame with three overlapping objects and grid display, grid docking and
     * collision checks switched on.
     */
    public static void main(String[] args) {
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                JFrame frame = new JFrame();
                frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

                // The panel takes its background from the theme defaults.
                de.welberen.draco.common.ui.theme.UIDefaults.loadDefaults();
                BasicEditorPanel ed = new BasicEditorPanel();
                ed.setGridVisible(true);
                ed.setGridDockingEnabled(true);
                ed.setCollisionEnabled(true);
                // The objects go straight into drawObjects, so addDrawObject's listener, z index
                // assignment and sorting are not applied to them.
                ed.drawObjects.add(new DrawObjectImpl(new Rectangle(10, 10, 300, 200), Color.ORANGE, 16, 9));
                ed.drawObjects.add(new DrawObjectImpl(new Rectangle(20, 20, 200, 250), Color.GRAY, 4, 3));
                ed.drawObjects.add(new DrawObjectImpl(new Rectangle(50, 100, 300, 200), Color.RED, 1, 1));
                JScrollPane sp = new JScrollPane(ed);
                sp.getVerticalScrollBar().setUnitIncrement(30);
                sp.getViewport().putClientProperty("EnableWindowBlit", Boolean.TRUE);
                // Backing-store mode keeps an offscreen copy of the view, so scrolling can reuse
                // it instead of repainting the whole panel.
                sp.getViewport().setScrollMode(JViewport.BACKINGSTORE_SCROLL_MODE);
                frame.add(sp);

                frame.setSize(800, 600);
                frame.setVisible(true);
            }

        });

    }
}
