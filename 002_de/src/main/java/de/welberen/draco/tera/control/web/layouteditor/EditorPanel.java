/*
 * A grid-based drawing area for editing the screens of the layout held by the object reference.
 * Each added object is shifted diagonally along the 10-unit grid until its origin is free, then
 * selected. Screens are sized from their orientation and ratio. Their widths are snapped to the
 * grid, keeping the neighbouring width whose aspect ratio lies closest to the target. Painting
 * draws non-colliding objects first, then colliding ones, then selection marks and helpers.
 * Pasting a screen creates new screen data in the layout and fires a "BasicEditorPanel.Add"
 * change.
 */
package de.welberen.draco.tera.control.web.layouteditor;

import de.welberen.draco.common.feature.Zoomable;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.components.designer.BasicEditorPanel;
import de.welberen.draco.components.designer.DrawObject;
import de.welberen.draco.components.designer.HelperObject;
import de.welberen.draco.components.designer.Orientation;
import de.welberen.draco.tera.datamodel.datacontainer.web.control.LayoutData;
import de.welberen.draco.tera.datamodel.datacontainer.web.control.ScreenData;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

/**
 * Displays the editor components
 *
 */
public class EditorPanel extends BasicEditorPanel implements Zoomable {

    private final ObjectReference<LayoutData> objectReference;
    private final LookupModifiable lookupModifiable;

    /**
     * Scratch lists refilled on every paint pass and cleared at its start, so nothing carries over
     * between passes.
     */
    private final List<DrawObject> drawLater = new ArrayList<DrawObject>();
    private final List<DrawObject> selectedObjects = new ArrayList<DrawObject>();

    public EditorPanel(final LookupModifiable lookupModifiable, final ObjectReference<LayoutData> objectReference) {
        super();
        this.lookupModifiable = lookupModifiable;
        this.objectReference = objectReference;
        setGridSize(10);
        setGridVisible(true);
        setGridDockingEnabled(true);
        setCollisionEnabled(true);
        setTransferHandler(new EditorTransferHandler());
    }

    @Override
    public void addDrawObject(DrawObject drawObject) {
        addDrawObject(drawObject, false);
    }

    /**
     * Empties the drawing area before it is rebuilt from the layout. No delete event is fired, so
     * the layout's screen data stays as it is.
     */
    public void deleteObjects() {
        for (DrawObject drawObject : new ArrayList<>(getDrawObjects())) {
            deselect(drawObject);
        }
        getDrawObjects().clear();
        repaint();
    }

    /**
     * Adds a new drawable object to drawObjects list. On a collision the object
     * is shifted along the grid until its origin is free.
     *
     * @param drawObject
     * @param resizeAndPosition
     */
    public void addDrawObject(DrawObject drawObject, boolean resizeAndPosition) {

        // Each step moves the object one grid size in both x and y, for example (20,20) to (30,30)
        // to (40,40) with grid 10. The loop runs until the origin no longer collides.
        if (hasCollision(drawObject)) {
            while (hasOriginCollision(drawObject)) {
                drawObject.setX(drawObject.getX() + getGridSize());
                drawObject.setY(drawObject.getY() + getGridSize());
            }
        }

        // the object, which will be added, is always selected
        select(drawObject);

        super.addDrawObject(drawObject);

        if (resizeAndPosition) {
            resizeAndPosition(false);
        }

        repaint();
    }

    /**
     * Fits the screen size to its orientation and ratio and aligns it to the grid.
     *
     */
    protected void resizeScreen(Screen screen) {

        // The longer side becomes the width for horizontal screens, and the height comes from the
        // ratio. For example, with a ratio value of 1.6, a horizontal 100x200 screen becomes 200
        // wide and 125 high. A vertical 200x100 screen becomes 100 wide and 160 high. The int
        // casts truncate.
        int width = screen.getWidth();
        int height = screen.getHeight();

        if (screen.getOrientation() == Orientation.HORIZONTAL) {
            if (width < height) {
                width = screen.getHeight();
            }
            height = (int) (width / screen.getRatioType().getValue());
        } else {
            if (width > height) {
                width = screen.getHeight();
            }
            height = (int) (width * screen.getRatioType().getValue());
        }

        screen.setWidth(width);
        screen.setHeight(height);

        // The width is snapped with force set, so the ratio correction in gridOptimizedWidth
        // always applies. Only then is the height snapped.
        screen.setWidth(gridOptimizedWidth(screen, true));
        screen.setHeight(gridOptimizedHeight(screen));

        // The collision flag is recomputed because the size has just changed.
        screen.setHasCollision(hasCollision(screen));
    }

    @Override
    protected void paintObjects(Graphics2D g2d) {
        drawLater.clear();
        selectedObjects.clear();

        for (DrawObject drawObject : getDrawObjects()) {
            // Colliding objects are deferred so that they are painted over the non-colliding ones.
            if (!drawObject.hasCollision()) {
                drawObject.draw(g2d);
            } else {
                drawLater.add(drawObject);
            }
            
            // Objects with new status get selection marks as well, even when they are not
            // selected.
            if (drawObject.isSelected() || drawObject.isStatusNew()) {
                selectedObjects.add(drawObject);
            }
        }

        for (DrawObject drawObject : drawLater) {
            drawObject.draw(g2d);
        }

        for (DrawObject drawObject : selectedObjects) {
            drawObject.drawSelection(g2d);
        }

        // Helper objects are painted last, above everything else.
        for (HelperObject helper : getHelperObjects().values()) {
            helper.draw(g2d);
        }
    }

    @Override
    protected void pasteObjectAtPosition(Rectangle rect, DrawObject oldObject) {
        // Only screens can be pasted. Any other object is ignored.
        if (oldObject instanceof Screen) {
            Screen screen = (Screen) oldObject;
            // The new screen copies the device, ratio and orientation but gets fresh screen data
            // created in the current layout.
            de.welberen.draco.tera.datamodel.datacontainer.web.control.ScreenData screenData = objectReference.getObject().createScreenData();
            screenData.setDeviceId(screen.getDeviceId());
            screenData.setRatio(screen.getRatioType());
            // Maps the designer orientation to the data-model orientation. Anything that is not
            // horizontal becomes vertical.
            screenData.setOrientation(screen.getOrientation() == Orientation.HORIZONTAL ? de.welberen.draco.tera.datamodel.datacontainer.web.control.Constants.Orientation.HORIZONTAL : de.welberen.draco.tera.datamodel.datacontainer.web.control.Constants.Orientation.VERTICAL);
            Screen newScreen = new Screen.Builder(lookupModifiable, screenData).build();
            addDrawObject(newScreen, true);
            firePropertyChange("BasicEditorPanel.Add", null, newScreen);
        }
    }

    /**
     * Allow to fire the internal triggered property change.
     *
     * @param propertyName
     * @param drawObject
     */
    public void fireDrawObjectChanged(final String propertyName, final DrawObject drawObject) {
        firePropertyChange(propertyName, null, drawObject);
    }

    @Override
    protected boolean hasCollision(DrawObject selectedObject) {
        return super.hasCollision(selectedObject);
    }

    @Override
    protected int gridOptimizedWidth(DrawObject drawObject, boolean force) {

        // Rounds the width to the nearest multiple of the grid. With grid 10, a width of 47 gives
        // floor(4.7+0.5)*10 = 50, and a width of 44 gives 40.
        int newWidth = (int) Math.floor((drawObject.getWidth() / (1f * getGridSize())) + 0.5f) * getGridSize();
        drawObject.setWidth(newWidth);

        // This equals force or a height that is off the grid. The ratio correction is skipped only
        // when it is not forced and the height already lies on the grid.
        if (!(!force && (drawObject.getHeight() % getGridSize() == 0))) {

            // The target aspect ratio is width over height. Vertical objects use the inverse of
            // their ratio.
            final double ratio = drawObject.getOrientation() == Orientation.HORIZONTAL ? drawObject.getRatio() : 1d / drawObject.getRatio();
            // Tests the rounded width minus one grid step, unchanged, and plus one step. With
            // height 100, grid 10, rounded width 160 and target 1.5, the ratios are 1.5, 1.6 and
            // 1.7, so 150 is returned. Ties keep the rounded width because the comparisons are
            // strict.
            double ratio1 = (drawObject.getWidth() - getGridSize()) / (1.0f * drawObject.getHeight());
            double ratio2 = (drawObject.getWidth()) / (1f * drawObject.getHeight());
            double ratio3 = (drawObject.getWidth() + getGridSize()) / (1f * drawObject.getHeight());

            double diff1 = Math.abs(ratio - ratio1);
            double diff2 = Math.abs(ratio - ratio2);
            double diff3 = Math.abs(ratio - ratio3);

            if (diff1 < diff2 && diff1 < diff3) {
                newWidth -= getGridSize();
            } else if (diff3 < diff1 && diff3 < diff2) {
                newWidth += getGridSize();
            }
        }
        return newWidth;
    }

    @Override
    public void addNotify() {
        super.addNotify();
        // Restores the handler that removeNotify cleared when the panel is added again. A handler
        // set in the meantime is kept.
        if (getTransferHandler() == null) {
            setTransferHandler(new EditorTransferHandler());
        }
    }

    @Override
    public void removeNotify() {
        super.removeNotify();
        drawLater.clear();
        selectedObjects.clear();
        // Drops the drop target and transfer handler while the panel is outside the component
        // hierarchy.
        setDropTarget(null);
        setTransferHandler(null);
    }
}
