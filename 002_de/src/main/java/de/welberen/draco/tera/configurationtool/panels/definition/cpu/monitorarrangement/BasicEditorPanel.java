/*
 * Swing canvas that keeps a z-ordered list of DrawObject items and paints them scaled by a zoom
 * factor over an optional cached dotted grid, with selected objects drawn last so they appear on
 * top. Zoom goes in a loop: Ctrl+wheel events caught by a toolkit-wide AWT listener go to the
 * ZoomComponent, whose "ZoomComponent.zoom" change calls setZoom, which updates scale and
 * repaints. Painting, popup hit-testing and translatePosition all read that scale. Each added
 * object reports its property changes to an inner listener that defers them to
 * popupMenuPropertyChange on the event thread. removeNotify detaches every listener and empties
 * the object and selection lists.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.cpu.monitorarrangement;

import de.welberen.draco.common.feature.Zoomable;
import de.welberen.draco.components.ZoomComponent;
import de.welberen.draco.components.designer.SelectionRect;

import java.awt.AWTEvent;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Container;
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
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Implements Zoomable so the ZoomComponent can drive it, and AWTEventListener so it receives mouse
 * wheel events from the whole application, not just from this panel.
 */
public class BasicEditorPanel extends JPanel implements Zoomable, AWTEventListener {

    /**
     * Grid spacing in unscaled pixels, used both for the painted grid and for rounding sizes in
     * gridOptimizedWidth/Height.
     */
    public static final int DEFAULT_GRID_SIZE = 10;
    /**
     * Property names passed to firePropertyChange; PROPERTY_SELECTED is fired by
     * setSelectedDrawObject and PROPERTY_DELETE once per removed object, with the object as old
     * value and null as new.
     */
    public static final String PROPERTY_ADD = "BasicEditorPanel.Add";
    public static final String PROPERTY_DELETE = "BasicEditorPanel.Delete";
    public static final String PROPERTY_SELECTED = "BasicEditorPanel.selected";
    public static final String PROPERTY_CHANGED = "BasicEditorPanel.Changed";
    /**
     * Attached to every object in addDrawObject and detached on delete; set to null in
     * removeNotify.
     */
    private EventExecutedListener listener = new EventExecutedListener();
    /**
     * Kept sorted by ascending z-index after each add; this order is the paint order for
     * unselected objects.
     */
    private final List<DrawObject> drawObjects = new ArrayList<DrawObject>();
    /**
     * Subset of drawObjects; select keeps it free of duplicates, and its order is the order
     * selected objects are painted on top.
     */
    private final List<DrawObject> selectedDrawObjects = new ArrayList<DrawObject>();
    private BasicEditorPanel.MovingAdapter ma;
    private SelectionRect selectionRect;
    private List<DrawObject> simpleLocalClipboard;
    private final JTextField editor = new JTextField();
    /**
     * Single primary selection, tracked apart from selectedDrawObjects; deselect clears it when
     * that object is deselected.
     */
    private DrawObject selectedDrawObject = null;
    private boolean collisionEnabled;
    private boolean gridVisible;
    private boolean gridDockingEnabled;
    private ZoomComponent zoomComponent;
    /**
     * scale is percent / 100, so 150 percent gives 1.5; both start at the unzoomed 100.
     */
    private double scale = 1.0;
    private int percent = 100;
    /**
     * Viewport position captured on the first centerViewPort call away from 100 % and used as the
     * base for later zoom steps.
     */
    private Point viewPortPos = null;
    private AffineTransform at;
    /**
     * Grid image built on the first grid paint at the panel's size at that moment and reused on
     * later paints.
     */
    private BufferedImage bufferedImage = null;
    /**
     * Counter handed out as z-index to new objects; advances on every add.
     */
    private int zIndex = 0;
    private int gridSize;
    private PropertyChangeListener zoomListener = null;

    public BasicEditorPanel() {
        super();
        // The same adapter handles both press/release and motion events, and removeNotify removes
        // it from both.
        ma = new BasicEditorPanel.MovingAdapter();
        setOpaque(true);
        setBackground(UIManager.getColor("Table.background"));
        setGridSize(DEFAULT_GRID_SIZE);
        addMouseMotionListener(ma);
        addMouseListener(ma);
        setFocusable(true);
        setCollisionEnabled(false);
        setGridVisible(false);
        setGridDockingEnabled(false);
        editor.setVisible(false);
        editor.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2));
        // Losing focus or pressing Enter in the inline editor both call the overridable
        // setEditorVisible hook with false.
        editor.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                setEditorVisible(false);
            }
        });
        editor.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                setEditorVisible(false);
            }
        });
        add(editor);
        initZoom();
        // Registered on the default toolkit, so wheel events from any component arrive in
        // eventDispatched; removeNotify unregisters it.
        Toolkit.getDefaultToolkit().addAWTEventListener(this, AWTEvent.MOUSE_WHEEL_EVENT_MASK);
    }

    /**
     * Only Ctrl+wheel zooms; the event is marked consumed so later listeners can tell it was used
     * for zooming. No check is made that the event came from this panel.
     */
    public void mouseEventDispatcher(MouseWheelEvent e) {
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
        // The listener is kept in a field so removeNotify can detach it; the new value is cast to
        // Integer, so the event must carry an Integer.
        zoomComponent.addPropertyChangeListener(zoomListener = evt -> {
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

    /**
     * Fires PROPERTY_SELECTED with the old and new object; Component.firePropertyChange sends
     * nothing when both are non-null and equal. The object is not added to selectedDrawObjects
     * here.
     */
    public void setSelectedDrawObject(DrawObject drawObject) {
        final DrawObject oldValue = selectedDrawObject;
        selectedDrawObject = drawObject;
        firePropertyChange(PROPERTY_SELECTED, oldValue, selectedDrawObject);
    }

    public DrawObject getSelectedDrawObject() {
        return selectedDrawObject;
    }

    /**
     * Returns the live list, not a copy; callers that modify it change the panel's selection
     * directly.
     */
    public List<DrawObject> getSelectedDrawObjects() {
        return selectedDrawObjects;
    }

    public List<DrawObject> getDrawObjects() {
        return drawObjects;
    }

    public List<DrawObject> getSimpleLocalClipboard() {
        return simpleLocalClipboard;
    }

    /**
     * New objects take the next counter value; existing objects keep their z-index, but the
     * counter still advances. Example: counter at 3, a new object gets 3 and the counter becomes
     * 4.
     */
    public void addDrawObject(DrawObject drawObject) {
        if (drawObject.isStatusNew()) {
            drawObject.setZIndex(zIndex++);
        } else {
            zIndex++;
        }
        drawObjects.add(drawObject);
        drawObject.addPropertyChangeListener(listener);
        // Collections.sort is stable, so objects with equal z-index keep their insertion order.
        Collections.sort(drawObjects, new Comparator<DrawObject>() {
            @Override
            public int compare(final DrawObject o1, final DrawObject o2) {
                return (o1.getZIndex() - o2.getZIndex());
            }
        });

        checkCollisions();
    }

    /**
     * Recomputes the collision flag of every object, each against all others; when collision is
     * disabled the flags are left as they were.
     */
    private void checkCollisions() {
        for (DrawObject drawObject : drawObjects) {
            if (isCollisionEnabled()) {
                drawObject.setHasCollision(hasCollision(drawObject));
            }
        }
    }

    /**
     * True when any listed object has exactly the same x and y; an object already in the list
     * matches itself and so yields true.
     */
    protected boolean hasOriginCollision(final DrawObject newDrawObject) {
        for (DrawObject drawObject : drawObjects) {
            if (drawObject.getX() == newDrawObject.getX()
                    && drawObject.getY() == newDrawObject.getY()) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void paintComponent(final Graphics g) {
        super.paintComponent(g);
        // Works on a copy of the Graphics so the scale transform does not leak to the caller or to
        // child components.
        Graphics2D g2d = (Graphics2D) g.create();
        at = new AffineTransform();
        // Scaling before the grid and the objects lets all objects keep unzoomed coordinates; at
        // scale 2 an object at x 50 appears at x 100.
        at.scale(scale, scale);
        g2d.transform(at);

        if (isGridVisible()) {
            if (bufferedImage == null) {
                bufferedImage = new BufferedImage(getWidth(), getHeight(), BufferedImage.TYPE_INT_ARGB);
                Graphics2D g2 = bufferedImage.createGraphics();
                g2.setColor(Color.LIGHT_GRAY);
                // A dash of 1 followed by a gap of gridSize - 1 puts one dot every gridSize
                // pixels; with size 10, one pixel is drawn and nine are skipped, so the crossing
                // lines form a dotted grid.
                Stroke dashed = new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 0, new float[]{1, getGridSize() - 1}, 0);
                g2.setStroke(dashed);
                for (int x = 0; x <= getWidth(); x += getGridSize()) {
                    g2.drawLine(x, 0, x, getHeight());
                }
                for (int y = 0; y <= getHeight(); y += getGridSize()) {
                    g2.drawLine(0, y, getWidth(), y);
                }
            }
            // Drawn through the scaled graphics, so the grid zooms together with the objects.
            g2d.drawImage(bufferedImage, 0, 0, getWidth(), getHeight(), null);
        }
        paintObjects(g2d);
        // The selection rectangle, when present, is painted last, above every object.
        if (selectionRect != null) {
            selectionRect.paintSelection(g2d);
        }
        g2d.dispose();
    }

    /**
     * Renumbers z-indices in paint order: unselected objects get 0..k-1 in list order, then
     * selected ones get k and up. After a paint the selected objects therefore hold the highest
     * indices, which showPopup uses to pick the topmost object.
     */
    protected void paintObjects(final Graphics2D g2d) {
        int drawIndex = 0;
        for (DrawObject drawObject : drawObjects) {
            if (!drawObject.isSelected()) {
                drawObject.setZIndex(drawIndex++);
                drawObject.draw(g2d);
            }
        }
        for (DrawObject drawObject : selectedDrawObjects) {
            drawObject.setZIndex(drawIndex++);
            drawObject.draw(g2d);
            drawObject.drawSelection(g2d);
        }
    }

    /**
     * Constant size, independent of zoom level and of the objects placed.
     */
    @Override
    public Dimension getPreferredSize() {
        return new Dimension(4000, 2200);
    }

    /**
     * Compares only objects of the same runtime class, skips the object itself by equals, and
     * stops at the first intersecting rectangle.
     */
    protected boolean hasCollision(final DrawObject selectedObject) {
        boolean hasCollision = false;
        for (DrawObject drawObject : drawObjects) {
            if (!drawObject.equals(selectedObject)
                    && drawObject.getClass().equals(selectedObject.getClass())) {
                if (drawObject.getRect().intersects(selectedObject.getRect())) {
                    hasCollision = true;
                    break;
                }
            }
        }
        return hasCollision;
    }

    /**
     * Rounds the width to the nearest grid multiple and writes it back: with grid 10, 47 gives
     * floor(5.2)·10 = 50, 44 gives 40, and 45 rounds up to 50.
     */
    protected int gridOptimizedWidth(final DrawObject drawObject, final boolean force) {
        int newWidth = (int) Math.floor(drawObject.getWidth() / (getGridSize() * 1F) + 0.5) * getGridSize();
        drawObject.setWidth(newWidth);
        return newWidth;
    }

    /**
     * Same nearest-multiple rounding as gridOptimizedWidth, applied to the height.
     */
    protected int gridOptimizedHeight(final DrawObject drawObject) {
        int newHeight = (int) Math.floor(drawObject.getHeight() / (getGridSize() * 1F) + 0.5) * getGridSize();
        drawObject.setHeight(newHeight);
        return newHeight;
    }

    public void deleteObject() {
        // Targets are gathered into a separate list first, because deselect removes from
        // selectedDrawObjects, which would break the loop over it. Children of selected objects
        // are deleted too, even if not selected.
        Collection<DrawObject> deletableObjects = new ArrayList<DrawObject>();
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
        Iterator<DrawObject> iter = deletableObjects.iterator();
        while (iter.hasNext()) {
            DrawObject drawObject = iter.next();
            if (drawObject.isSelected()) {
                deselect(drawObject);
            }
            // Fired before the listener is detached and the object removed, so receivers still see
            // it in drawObjects.
            firePropertyChange(PROPERTY_DELETE, drawObject, null);
            drawObject.removePropertyChangeListener(listener);
            iter.remove();
            drawObjects.remove(drawObject);
        }
    }

    public void removeAllDrawObjects() {
        // An iterator is needed because drawObjects itself is being shrunk; deselect only touches
        // the selection list.
        Iterator<DrawObject> iter = drawObjects.iterator();
        while (iter.hasNext()) {
            DrawObject drawObject = iter.next();
            if (drawObject.isSelected()) {
                deselect(drawObject);
            }
            firePropertyChange(PROPERTY_DELETE, drawObject, null);
            drawObject.removePropertyChangeListener(listener);
            iter.remove();
        }
    }

    protected void pasteObjectAtPosition(final Rectangle rect, final DrawObject oldObject) {
    }

    /**
     * Ignores objects already selected, so the list never holds duplicates; selectedDrawObject is
     * not changed.
     */
    protected void select(final DrawObject drawObject) {
        if (!selectedDrawObjects.contains(drawObject)) {
            selectedDrawObjects.add(drawObject);
            drawObject.setSelected(true);
        }
    }

    /**
     * Clearing selectedDrawObject here fires no PROPERTY_SELECTED event.
     */
    protected void deselect(final DrawObject drawObject) {
        drawObject.setSelected(false);
        selectedDrawObjects.remove(drawObject);
        if (drawObject.equals(selectedDrawObject)) {
            selectedDrawObject = null;
        }
    }

    /**
     * The list is rebuilt in drawObjects order, which later sets the painting order of the
     * selected objects.
     */
    protected void selectAll() {
        selectedDrawObjects.clear();
        for (DrawObject drawObject : drawObjects) {
            select(drawObject);
        }
    }

    /**
     * Walks all objects rather than only the selected ones, so every selected flag ends up false.
     */
    public void deselectAll() {
        for (DrawObject drawObject : drawObjects) {
            deselect(drawObject);
        }
    }

    /**
     * Tears down everything the panel registered: the mouse adapter, the toolkit listener,
     * per-object listeners and popup menus, and the zoom listener. The constructor is the only
     * place the mouse adapter is added, so re-adding the panel to a container does not restore it.
     */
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
        Toolkit.getDefaultToolkit().removeAWTEventListener(this);
        for (DrawObject drawObject : drawObjects) {
            drawObject.removePropertyChangeListener(listener);
            if (drawObject.getPopupMenu() != null) {
                drawObject.getPopupMenu().setInvoker(null);
                drawObject.getPopupMenu().removeAll();
                drawObject.setPopupMenu(null);
            }
        }
        selectedDrawObject = null;
        drawObjects.clear();
        selectedDrawObjects.clear();
        listener = null;
        if (zoomListener != null) {
            zoomComponent.removePropertyChangeListener(zoomListener);
            zoomListener = null;
        }
    }

    /**
     * Hook called by the inline editor's focus and action listeners; it does nothing in this
     * class.
     */
    protected void setEditorVisible(final boolean visible) {
    }

    public boolean isGridVisible() {
        return gridVisible;
    }

    public final void setGridVisible(final boolean visible) {
        this.gridVisible = visible;
    }

    public boolean isGridDockingEnabled() {
        return gridDockingEnabled;
    }

    public final void setGridDockingEnabled(final boolean gridDockingEnabled) {
        this.gridDockingEnabled = gridDockingEnabled;
    }

    public boolean isCollisionEnabled() {
        return collisionEnabled;
    }

    public final void setCollisionEnabled(final boolean enabled) {
        this.collisionEnabled = enabled;
    }

    /**
     * Derived from scale and truncated: scale 1.255 gives 125.
     */
    @Override
    public int getZoom() {
        int zoom = (int) (scale * 100);
        return (zoom);
    }

    /**
     * Values outside 10..300 are ignored without resetting the zoom component. A call with the
     * current value returns at once, which ends any echo back from zoomComponent.setZoom.
     */
    @Override
    public void setZoom(final int percent) {
        if (this.percent == percent) {
            return;
        }
        if (percent < 10 || percent > 300) {
            return;
        }
        this.percent = percent;
        scale = (percent / 100.0d);
        zoomComponent.setZoom(percent);
        repaint();
    }

    /**
     * Walks up to the nearest JViewport ancestor; with none, nothing happens.
     */
    @Override
    public void centerViewPort(Point mousePoint) {
        Container container = getParent();
        while (!(container instanceof JViewport)) {
            if (container == null) {
                break;
            }
            container = container.getParent();
        }
        if (container instanceof JViewport) {
            if (viewPortPos == null) {
                viewPortPos = ((JViewport) container).getViewPosition();
            }
            // Scales the remembered position and shifts by the mouse point: scale 1.5, mouse x
            // 200, base x 100 gives 200·0.5 + 150 = 250. Negative results are clamped to 0.
            int newX = (int) ((mousePoint.x * (scale - 1)) + (scale * viewPortPos.x));
            int newY = (int) ((mousePoint.y * (scale - 1)) + (scale * viewPortPos.y));
            if (newX < 0) {
                newX = 0;
            }
            if (newY < 0) {
                newY = 0;
            }
            ((JViewport) container).setViewPosition(new Point(newX, newY));
            // bei 100 % Zoom wird die gemerkte Position verworfen
            if (Math.abs(scale - 1) < 0.0001) {
                viewPortPos = null;
            }
        }
    }

    /**
     * Converts a screen coordinate into unzoomed object space: at scale 2, x 300 becomes 150.
     */
    public double translatePosition(final double p) {
        return (p * (1 / scale));
    }

    /**
     * Hook run later on the event thread for every property change of any added object; empty in
     * this class.
     */
    public void popupMenuPropertyChange(final PropertyChangeEvent evt) {
    }

    /**
     * Receives wheel events from every component because of the toolkit-wide registration; other
     * event types are ignored.
     */
    @Override
    public void eventDispatched(AWTEvent event) {
        if (event instanceof MouseWheelEvent) {
            mouseEventDispatcher((MouseWheelEvent) event);
        }
    }

    /**
     * Forwards every property change of every object, whatever its name, to
     * popupMenuPropertyChange. invokeLater runs the hook after the current event finishes, even
     * when the change already happens on the event thread.
     */
    private final class EventExecutedListener implements PropertyChangeListener {

        @Override
        public void propertyChange(final PropertyChangeEvent evt) {
            // Deferred to the event dispatch thread
            SwingUtilities.invokeLater(() -> popupMenuPropertyChange(evt));
        }
    }

    /**
     * Popup checks run on both press and release because the popup trigger arrives on a different
     * one of them depending on the platform.
     */
    private final class MovingAdapter extends MouseAdapter {

        @Override
        public void mousePressed(final MouseEvent e) {
            if (!isEnabled()) {
                return;
            }
            if (e.isPopupTrigger()) {
                showPopup(e);
            }
            repaint();
        }

        @Override
        public void mouseReleased(final MouseEvent e) {
            if (e.isPopupTrigger()) {
                showPopup(e);
            }
        }

        /**
         * Hit-tests in unzoomed coordinates and keeps the containing object with the highest
         * z-index; on a tie the earlier one in the list wins. The menu is shown at the raw event
         * position on the source component.
         */
        private void showPopup(MouseEvent e) {
            DrawObject topLevelObject = null;
            double x = translatePosition(e.getX());
            double y = translatePosition(e.getY());
            for (DrawObject drawObject : drawObjects) {
                if (drawObject.contains(x, y)) {
                    if (topLevelObject == null || topLevelObject.getZIndex() < drawObject.getZIndex()) {
                        topLevelObject = drawObject;
                    }
                }
            }
            if (topLevelObject != null) {
                topLevelObject.getPopupMenu().show(e.getComponent(), e.getX(), e.getY());
            }
        }
    }
}
