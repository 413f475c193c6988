/*
 * Drawing canvas for one layout, extending the designer base panel with screens and groups.
 * addScreen and addGroup shift a new object diagonally until its origin is free, hook it to a
 * shared listener and select it. That listener acts on the event thread on delete requests and on
 * screen-settings changes, which resize a screen to its ratio and orientation. Painting runs in
 * layers so that selected screens and colliding objects end up on top. Pasting copies a screen or
 * group and announces it with an EditorPanel.Add event.
 */
package de.welberen.draco.tera.common.customview.editor;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.components.designer.BasicEditorPanel;
import de.welberen.draco.components.designer.DrawObject;
import de.welberen.draco.components.designer.HelperObject;
import de.welberen.draco.components.designer.Orientation;
import de.welberen.draco.tera.common.customview.Group;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.SwingUtilities;

public class EditorPanel extends BasicEditorPanel {

    /**
     * Object whose inline title editor is open; kept so the edited text can be written back when
     * the editor is hidden.
     */
    private DrawObject editableObject;
    /**
     * One listener instance shared by all added objects, so deletion can detach it from each
     * object by identity.
     */
    private final EventExecutedListener listener = new EventExecutedListener();
    private final LookupModifiable lm;

    public EditorPanel(LookupModifiable lm) {
        this.lm = lm;
        setGridVisible(true);
        setGridDockingEnabled(true);
        setCollisionEnabled(true);

        addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // On EditorPanel.Delete the removed object loses the shared listener, so later
                // events from it are no longer handled.
                if ("EditorPanel.Delete".equals(evt.getPropertyName()) && evt.getOldValue() instanceof DrawObject) {
                    ((DrawObject) evt.getOldValue()).removePropertyChangeListener(listener);
                }
            }
        });
    }

    public LookupModifiable getLookupModifiable() {
        return lm;
    }

    @Override
    protected void setEditorVisible(boolean visible) {
        // Only groups get an inline editor. It is placed over the group's title area, prefilled
        // with the title and fully selected; on hiding, the text is written back as the group
        // title.
        if (visible) {
            if (getSelectedDrawObject() instanceof Group) {
                editableObject = getSelectedDrawObject();
                final Group group = (Group) editableObject;
                getEditor().setBounds(group.getTitleRect().x, group.getTitleRect().y, group.getTitleRect().width, group.getTitleRect().height);
                getEditor().setText(group.getGroupData().getTitle());
                getEditor().setVisible(visible);
                getEditor().requestFocus();
                getEditor().selectAll();
            }
        } else {
            if (editableObject instanceof Group) {
                final Group group = (Group) editableObject;
                group.getGroupData().setTitle(getEditor().getText());
                getEditor().setVisible(visible);
            }
        }
    }

    public void addScreen(Screen newScreen) {
        addScreen(newScreen, true);
    }

    protected void addScreen(final Screen newScreen, final boolean deselectAll) {
        if(deselectAll) {
            deselectAll();
        }
        // A colliding object moves 10 pixels right and down per step until hasOriginCollision
        // reports false; a screen at (0,0) blocked twice ends at (20,20).
        if (hasCollision(newScreen)) {
            while (hasOriginCollision(newScreen)) {
                newScreen.setX(newScreen.getX() + 10);
                newScreen.setY(newScreen.getY() + 10);
            }
        }
        // Selects before adding. With deselectAll false, as when pasting, earlier selections stay
        // selected alongside the new object.
        newScreen.addPropertyChangeListener(listener);
        select(newScreen);
        addDrawObject(newScreen);
        repaint();
    }

    public void addGroup(Group newGroup) {
        addGroup(newGroup, true);
    }

    protected void addGroup(final Group newGroup, final boolean deselectAll) {
        if(deselectAll) {
            deselectAll();
        }
        if (hasCollision(newGroup)) {
            while (hasOriginCollision(newGroup)) {
                newGroup.setX(newGroup.getX() + 10);
                newGroup.setY(newGroup.getY() + 10);
            }
        }
        newGroup.addPropertyChangeListener(listener);
        select(newGroup);
        addDrawObject(newGroup);
        repaint();
    }

    protected void resizeScreen(final Screen screen) {
        int width = screen.getWidth();
        int height = screen.getHeight();

        if (screen.getOrientation() == Orientation.HORIZONTAL) {
            // Horizontal: width must not be smaller than height (otherwise height is taken as
            // width), and height becomes width divided by the ratio; 100 by 200 with ratio 1.6
            // gives width 200, height 125.
            if (width < height) {
                width = screen.getHeight();
            }
            height = (int) (width / screen.getRatio().getValue());
        } else {
            // Vertical: width is at most height, and height becomes width times the ratio; 300 by
            // 200 with ratio 1.5 gives width 200, height 300.
            if (width > height) {
                width = screen.getHeight();
            }
            height = (int) (width * screen.getRatio().getValue());
        }
        screen.setWidth(width);
        screen.setHeight(height);

        // The sizes are then snapped by gridOptimizedWidth and gridOptimizedHeight, and the
        // collision flag is recomputed for the new size.
        screen.setWidth(gridOptimizedWidth(screen, true));
        screen.setHeight(gridOptimizedHeight(screen));

        screen.setHasCollision(hasCollision(screen));
    }

    @Override
    protected void paintObjects(Graphics g) {
        // Draw order, later on top: non-screens without collision, non-screens with collision,
        // unselected screens without collision, unselected screens with collision, then selected
        // objects, with drawIndex counting up across all layers. Selected non-screens get only
        // their selection mark in the last layer, and helper objects come last.
        int drawIndex = 0;
        // normal objects only and without collision
        for (DrawObject drawObject : getDrawObjects()) {
            if ((drawObject instanceof Screen) == false && drawObject.hasCollision() == false) {
                drawObject.setDrawIndex(drawIndex++);
                drawObject.draw(g);
            }
        }

        // normal objects only and with collision
        for (DrawObject drawObject : getDrawObjects()) {
            if ((drawObject instanceof Screen) == false && drawObject.hasCollision() == true) {
                drawObject.setDrawIndex(drawIndex++);
                drawObject.draw(g);
            }
        }

        // screen objects only and without collision
        for (DrawObject drawObject : getDrawObjects()) {
            if (drawObject instanceof Screen && getSelectedDrawObjects().contains(drawObject) == false && drawObject.hasCollision() == false) {
                drawObject.setDrawIndex(drawIndex++);
                drawObject.draw(g);
            }
        }

        // screen objects only and with collision
        for (DrawObject drawObject : getDrawObjects()) {
            if (drawObject instanceof Screen && getSelectedDrawObjects().contains(drawObject) == false && drawObject.hasCollision() == true) {
                drawObject.setDrawIndex(drawIndex++);
                drawObject.draw(g);
            }
        }

        // all selected objects
        for (DrawObject drawObject : getSelectedDrawObjects()) {
            if (drawObject instanceof Screen) {
                drawObject.setDrawIndex(drawIndex++);
                drawObject.draw(g);
            }
            drawObject.drawSelection(g);
        }

        for (HelperObject helper : getHelperObjects().values()) {
            helper.draw(g);
        }
    }

    @Override
    protected void pasteObjectAtPosition(Rectangle rect, DrawObject oldObject) {
        // Builds a fresh object with the copied object's settings at the target rectangle, then
        // fires EditorPanel.Add so the owning tab panel records its data; other object types are
        // ignored.
        if (oldObject instanceof Screen) {
            final Screen screen = (Screen) oldObject;
            final Screen newScreen = new Screen.ScreenBuilder(lm, screen.getDeviceId()).rect(rect).ratio(screen.getRatio()).titlePosition(screen.getTitlePosition()).orientation(screen.getOrientation()).build();
            addScreen(newScreen, false);
            firePropertyChange("EditorPanel.Add", null, newScreen);
        } else if (oldObject instanceof Group) {
            final Group group = (Group) oldObject;
            final Group newGroup = new Group.GroupBilder(lm).rect(rect).textAttributes(group.getGroupData().getTextAttributes()).foreground(group.getGroupData().getForeground()).background(group.getGroupData().getBackground()).title(group.getGroupData().getTitle()).build();
            addGroup(newGroup, false);
            firePropertyChange("EditorPanel.Add", null, newGroup);
        }
    }

    private final class EventExecutedListener implements PropertyChangeListener {

        @Override
        public void propertyChange(final PropertyChangeEvent evt) {
            // Handling is deferred to the Swing event thread. Delete requests call deleteObject,
            // screen-settings events resize the screen, and the panel then repaints.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    final DrawObject drawObject = (DrawObject) DrawObject.class.cast(evt.getSource());
                    if (drawObject != null) {
                        if ("DeleteAction.Delete".equals(evt.getPropertyName())) {
                            deleteObject();
                        } else if ("ScreenSettingsAction.screensettings".equals(evt.getPropertyName()) && drawObject instanceof Screen) {
                            resizeScreen((Screen) drawObject);
                        }
                        repaint();
                    }
                }
            });
        }
    }
}
