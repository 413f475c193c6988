/*
 * Extends the shared editor canvas with this application's layout elements: screens, chassis,
 * extenders, CPUs, groups and images. Adding an object nudges it diagonally by grid steps while
 * its origin collides, then selects it and repaints. Pasting builds a fresh object of the same
 * kind at the target rectangle and fires "BasicEditorPanel.Add". Popup-menu events drive screen
 * resizing, CPU repaints and layer reordering, which keeps z-index values and list position in
 * step because painting follows the draw-object list order. Group titles are edited in place with
 * the inherited text editor, scaled to the current zoom.
 */
package de.welberen.draco.tera.common.view.control.editor;

import de.welberen.draco.common.feature.Zoomable;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.components.designer.BasicEditorPanel;
import de.welberen.draco.components.designer.DrawObject;
import de.welberen.draco.components.designer.HelperObject;
import de.welberen.draco.components.designer.Orientation;
import de.welberen.draco.tera.common.view.control.editor.action.LayerOrderAction;
import de.welberen.draco.tera.common.view.control.editor.chassis.Chassis;
import de.welberen.draco.tera.common.view.control.editor.cpu.Cpu;
import de.welberen.draco.tera.common.view.control.editor.extender.Extender;
import de.welberen.draco.tera.common.view.control.editor.misc.Group;
import de.welberen.draco.tera.common.view.control.editor.misc.Image;
import de.welberen.draco.tera.common.view.control.editor.misc.ZIndexSortable;
import de.welberen.draco.tera.common.view.control.editor.screen.Screen;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EditorPanel extends BasicEditorPanel implements Zoomable {

    /**
     * Object the inline editor was opened on; set when the editor shows over a Group and read
     * again when it hides, so the typed text goes back to that same group.
     */
    private DrawObject editableObject;
    private final LookupModifiable lm;
    /**
     * Scratch lists rebuilt at the start of every paintObjects call and cleared in removeNotify;
     * they hold no state between paints.
     */
    private final List<DrawObject> drawLater = new ArrayList<DrawObject>();
    private final List<DrawObject> selectedObjects = new ArrayList<DrawObject>();
    /**
     * Unscaled font size captured once; each time the editor opens, its font is derived from this
     * value times the scale, so repeated zooming never compounds the size.
     */
    private final float editorDefaultFontSize;

    public EditorPanel(final LookupModifiable lm) {
        this.lm = lm;
        // A grid step of 10 is also the distance addDrawObject moves a colliding object on each
        // axis per loop pass.
        setGridSize(10);
        setGridVisible(true);
        setGridDockingEnabled(true);
        setCollisionEnabled(true);
        editorDefaultFontSize = (float) getEditor().getFont().getSize();
        // removeNotify clears this handler and addNotify puts a new one back.
        setTransferHandler(new EditorTransferHandler());
    }

    public LookupModifiable getLookupModifiable() {
        return lm;
    }

    @Override
    protected void setEditorVisible(final boolean visible) {
        // Only a selected Group opens the editor; any other selection leaves it hidden.
        if (visible) {
            if (getSelectedDrawObject() instanceof Group) {
                editableObject = getSelectedDrawObject();
                final Group group = (Group) editableObject;
                // The title rectangle is in unscaled coordinates, so each side is multiplied by
                // the scale; a title at x 40 with scale 1.5 places the editor at x 60.
                getEditor().setBounds(
                        (int) (group.getTitleRect().x * getScale()),
                        (int) (group.getTitleRect().y * getScale()),
                        (int) (group.getTitleRect().width * getScale()),
                        (int) (group.getTitleRect().height * getScale()));
                getEditor().setFont(getEditor().getFont().deriveFont((float) (editorDefaultFontSize * getScale())));
                getEditor().setText(group.getData().getTitle());
                getEditor().setVisible(visible);
                getEditor().requestFocus();
                // Selecting all the text lets typing replace the old title outright.
                getEditor().selectAll();
            }
        } else {
            // On hide, the editor text is stored as the title of the group that was being edited.
            if (editableObject instanceof Group) {
                final Group group = (Group) editableObject;
                group.getData().setTitle(getEditor().getText());
                getEditor().setVisible(visible);
            }
        }
    }

    @Override
    public void addDrawObject(final DrawObject drawObject) {
        addDrawObject(drawObject, false);
    }

    /**
     * Paste passes true so the inherited resizeAndPosition(false) runs after the object is in the
     * list.
     */
    public void addDrawObject(final DrawObject drawObject, final boolean resizeAndPosition) {
        // Only a colliding object is moved: each pass shifts it one grid step right and down until
        // its origin is free, e.g. from (20,20) to (30,30) when another object already sits at
        // (20,20).
        if (hasCollision(drawObject)) {
            while (hasOriginCollision(drawObject)) {
                drawObject.setX(drawObject.getX() + getGridSize());
                drawObject.setY(drawObject.getY() + getGridSize());
            }
        }
        // The new object is selected before it joins the list, so the next paint draws its
        // selection.
        select(drawObject);
        super.addDrawObject(drawObject);
        if (resizeAndPosition) {
            resizeAndPosition(false);
        }
        repaint();
    }

    /**
     * Takes the z-index of the last ZIndexSortable in list order and, if the object is lower,
     * gives it that value plus one and moves it to the list end; with a last sortable at z 5 and
     * the object at z 2, the object gets z 6. An object already at or above that value is left
     * alone.
     */
    private void bringToFront(final DrawObject drawObject) {
        int zIndex = 0;
        for (final DrawObject d : getDrawObjects()) {
            if (d instanceof ZIndexSortable) {
                zIndex = d.getZIndex();
            }
        }
        if (drawObject.getZIndex() < zIndex) {
            zIndex++;
            drawObject.setZIndex(zIndex);
            getDrawObjects().remove(drawObject);
            getDrawObjects().add(drawObject); // add to end automatically means: draw top
        }
    }

    /**
     * Swaps z-index and list position with the next object, but only when that neighbour is
     * ZIndexSortable; e.g. object z 4 at index 3 and neighbour z 7 end up with z 7 at index 4 and
     * z 4 at index 3. The last object in the list is unchanged.
     */
    private void bringForward(final DrawObject drawObject) {
        final int zIndex = drawObject.getZIndex();
        final int index = getDrawObjects().indexOf(drawObject);
        if (index + 1 < getDrawObjects().size()) {
            final DrawObject dNext = getDrawObjects().get(index + 1);
            if (dNext instanceof ZIndexSortable) {
                final int nextZIndex = dNext.getZIndex();
                dNext.setZIndex(zIndex);
                drawObject.setZIndex(nextZIndex);
                Collections.swap(getDrawObjects(), index, index + 1);
            }
        }
    }

    /**
     * Gives the object one less than the first object's z-index and moves it to index 0, so a
     * first object at z 0 makes it z -1; the first object is not checked for ZIndexSortable.
     */
    private void sendToBack(final DrawObject drawObject) {
        final DrawObject d = getDrawObjects().get(0);
        if (!d.equals(drawObject)) { // check, if drawObject already is bottom object
            drawObject.setZIndex(d.getZIndex() - 1);
            getDrawObjects().remove(drawObject);
            getDrawObjects().add(0, drawObject);
        }
    }

    /**
     * Mirror of bringForward: swaps z-index and position with the preceding object when it is
     * ZIndexSortable, and does nothing at index 0.
     */
    private void sendBackward(final DrawObject drawObject) {
        final int zIndex = drawObject.getZIndex();
        final int index = getDrawObjects().indexOf(drawObject);
        if (index - 1 >= 0) {
            final DrawObject dPrevious = getDrawObjects().get(index - 1);
            if (dPrevious instanceof ZIndexSortable) {
                final int previousZIndex = dPrevious.getZIndex();
                dPrevious.setZIndex(zIndex);
                drawObject.setZIndex(previousZIndex);
                Collections.swap(getDrawObjects(), index, index - 1);
            }
        }
    }

    /**
     * Recreates the copied object from its kind-specific settings with the new rectangle, adds it
     * with resize and positioning, and fires the add event so listeners learn of it; objects of
     * any other type are not pasted.
     */
    @Override
    protected void pasteObjectAtPosition(final Rectangle rect, final DrawObject oldObject) {
        if (oldObject instanceof Screen) {
            final Screen screen = (Screen) oldObject;
            final Screen newScreen = new Screen.Builder(lm, screen.getExtenderId())
                    .rect(rect)
                    .ratio(screen.getRatioType())
                    .titlePosition(screen.getTitlePosition())
                    .orientation(screen.getOrientation())
                    .build();
            addDrawObject(newScreen, true);
            firePropertyChange("BasicEditorPanel.Add", null, newScreen);
        } else if (oldObject instanceof Chassis) {
            final Chassis chassis = (Chassis) oldObject;
            final Chassis newChassis = new Chassis.Builder(chassis.getData().getType())
                    .rect(rect)
                    .build();
            addDrawObject(newChassis, true);
            firePropertyChange("BasicEditorPanel.Add", null, newChassis);
        } else if (oldObject instanceof Extender) {
            final Extender extender = (Extender) oldObject;
            final Extender newExtender = new Extender.Builder(lm, extender.getExtenderId())
                    .rect(rect)
                    .orientation(extender.getOrientation())
                    .build();
            addDrawObject(newExtender, true);
            firePropertyChange("BasicEditorPanel.Add", null, newExtender);
        } else if (oldObject instanceof Cpu) {
            final Cpu cpu = (Cpu) oldObject;
            final Cpu newCpu = new Cpu.Builder(lm, cpu.getDeviceId())
                    .rect(rect)
                    .build();
            addDrawObject(newCpu, true);
            firePropertyChange("BasicEditorPanel.Add", null, newCpu);
        } else if (oldObject instanceof Group) {
            final Group group = (Group) oldObject;
            final Group newGroup = new Group.Builder(lm)
                    .rect(rect)
                    .textAttributes(group.getData().getTextAttributes())
                    .foreground(group.getData().getForeground())
                    .background(group.getData().getBackground())
                    .title(group.getData().getTitle())
                    .build();
            addDrawObject(newGroup, true);
            firePropertyChange("BasicEditorPanel.Add", null, newGroup);
        } else if (oldObject instanceof Image) {
            final Image image = (Image) oldObject;
            final Image newImage = new Image.Builder(lm)
                    .rect(rect)
                    .image(image.getData().getImage())
                    .build();
            addDrawObject(newImage, true);
            firePropertyChange("BasicEditorPanel.Add", null, newImage);
        }
    }

    /**
     * Fires with a null old value, so listeners get only the changed object under the given
     * property name.
     */
    public void fireDrawObjectChanged(final String propertyName, final DrawObject drawObject) {
        firePropertyChange(propertyName, null, drawObject);
    }

    @Override
    protected boolean hasCollision(final DrawObject selectedObject) {
        // Groups and images never report a collision, so they may overlap others and addDrawObject
        // never shifts them.
        if (selectedObject instanceof Group || selectedObject instanceof Image) {
            return false;
        }
        return super.hasCollision(selectedObject);
    }

    @Override
    public void popupMenuPropertyChange(final PropertyChangeEvent evt) {
        // The inherited handling runs first; afterwards only these three property names are acted
        // on here.
        super.popupMenuPropertyChange(evt);
        if ("ScreenSettingsAction.settings".equals(evt.getPropertyName())) {
            if (evt.getSource() instanceof Screen) {
                resizeScreen((Screen) evt.getSource());
            }
        } else if ("CpuSettingsAction.settings".equals(evt.getPropertyName())) {
            if (evt.getSource() instanceof Cpu) {
                repaint();
            }
        } else if ("LayerOrderAction.layoutorder".equals(evt.getPropertyName())) {
            if (evt.getSource() instanceof DrawObject) {
                // The layer mode arrives as the event's new value; the default branch handles
                // every mode other than FRONT, FORWARD and BACK.
                final LayerOrderAction.Mode mode = LayerOrderAction.Mode.class.cast(evt.getNewValue());
                switch (mode) {
                    case FRONT:
                        bringToFront((DrawObject) evt.getSource());
                        break;
                    case FORWARD:
                        bringForward((DrawObject) evt.getSource());
                        break;
                    case BACK:
                        sendToBack((DrawObject) evt.getSource());
                        break;
                    default:
                        sendBackward((DrawObject) evt.getSource());
                }
            }
        }
    }

    @Override
    public void addNotify() {
        super.addNotify();
        // Puts back a transfer handler after removeNotify cleared it, so a panel that is detached
        // and re-added accepts drops again.
        if (getTransferHandler() == null) {
            setTransferHandler(new EditorTransferHandler());
        }
    }

    @Override
    public void removeNotify() {
        // Drops held references and the drop target and transfer handler once the panel leaves its
        // container.
        super.removeNotify();
        editableObject = null;
        drawLater.clear();
        selectedObjects.clear();
        setDropTarget(null);
        setTransferHandler(null);
    }

    /**
     * Keeps the width as the base side and derives the other from the ratio value. Horizontal: a
     * narrower-than-tall screen first takes its height as width, so 160x200 at ratio 1.6 becomes
     * 200x125. Vertical: a wider-than-tall screen takes its height as width, so 300x200 at ratio
     * 1.6 becomes 200x320.
     */
    protected void resizeScreen(final Screen screen) {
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
        // The size is set before snapping because the grid helpers read the screen's current width
        // and height; collision is recomputed last from the snapped size.
        screen.setWidth(gridOptimizedWidth(screen, true));
        screen.setHeight(gridOptimizedHeight(screen));
        screen.setHasCollision(hasCollision(screen));
    }

    /**
     * Draws all objects, then the selections and the helper objects on top.
     *
     * @param g2d the graphics to draw on
     */
    @Override
    protected void paintObjects(final Graphics2D g2d) {
        // Both lists are emptied first so objects from the previous paint are not drawn twice.
        drawLater.clear();
        selectedObjects.clear();
        // sorting is done automatically through adding the elements with z-index in drawObjects
        for (final DrawObject drawObject : getDrawObjects()) {
            if (!drawObject.hasCollision()) {
                drawObject.draw(g2d);
            } else {
                drawLater.add(drawObject);
            }
            // Objects still marked new get a selection outline too, even when not selected.
            if (drawObject.isSelected() || drawObject.isStatusNew()) {
                selectedObjects.add(drawObject);
            }
        }
        // draw all objects with collision last, visually on top, so they are visible
        for (final DrawObject drawObject : drawLater) {
            drawObject.draw(g2d);
        }
        // draw all selected objects last, visually on top, so the selection is visible
        for (final DrawObject drawObject : selectedObjects) {
            drawObject.drawSelection(g2d);
        }
        // Helper objects are drawn after the selections, so they appear above everything else.
        for (final HelperObject helper : getHelperObjects().values()) {
            helper.draw(g2d);
        }
    }
}
