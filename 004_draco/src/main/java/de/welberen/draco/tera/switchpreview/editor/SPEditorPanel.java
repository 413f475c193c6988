/*
 * Drawing panel for switch-preview layouts that keeps screen objects at their image aspect ratio
 * while they are resized, fitted or snapped to the grid. Corner drags on an SPScreen take the new
 * width from the mouse, then derive the height from the image width, the ratio and the fixed
 * non-image border. resizeScreen sizes a screen from its image plus padding and title space, then
 * passes it through gridOptimizedWidth, which rounds the width to the grid and, for screens, may
 * shift it one grid step to stay nearest the ratio. Paste rebuilds screens, groups and images
 * through their builders so copies keep their concrete types.
 */
package de.welberen.draco.tera.switchpreview.editor;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.components.designer.DrawObject;
import de.welberen.draco.components.designer.Orientation;
import de.welberen.draco.tera.common.view.control.data.GroupData;
import de.welberen.draco.tera.common.view.control.editor.EditorPanel;
import de.welberen.draco.tera.common.view.control.editor.misc.Group;
import de.welberen.draco.tera.common.view.control.editor.misc.Image;
import de.welberen.draco.tera.common.view.control.editor.screen.Screen;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;

public class SPEditorPanel extends EditorPanel {

    public SPEditorPanel(LookupModifiable lm) {
        super(lm);
    }

    @Override
    protected void resizeDrawObject(int resizeType, DrawObject drawObject, MouseEvent e) {
        // for screens use modified resize methods which respect the fixed ratio of the screen
        if (drawObject instanceof SPScreen) {
            // Only SPScreen takes the ratio-preserving path; every other draw object, including a
            // plain Screen, uses the base resize.
            resizeScreen(resizeType, (SPScreen) drawObject, e);
        } else {
            // for all other objects simply resize as usual
            super.resizeDrawObject(resizeType, drawObject, e);
        }
    }

    private void resizeScreen(int resizeType, SPScreen screen, MouseEvent e) {
        // Resize type 2 goes to north-east, 8 to north-west, 4 to south-east and 6 to south-west;
        // any other type leaves the screen unchanged.
        switch (resizeType) {
            case 2:
                resizeNorthEast(screen, e);
                break;
            case 8:
                resizeNorthWest(screen, e);
                break;
            case 4:
                resizeSouthEast(screen, e);
                break;
            case 6:
                resizeSouthWest(screen, e);
                break;
            default:
                break;
        }
    }

    private void resizeNorthEast(SPScreen screen, MouseEvent e) {
        int y2 = screen.getY() + screen.getHeight();
        // Border is the part of the height outside the image, such as the title; it is carried
        // into the new height unchanged.
        int border = screen.getHeight() - screen.getImageHeight();
        int dx = e.getX() - (screen.getX() + screen.getWidth());
        int newWidth = screen.getWidth() + dx;

        // Each dimension is applied only when it exceeds 50 pixels; otherwise that dimension keeps
        // its old value.
        if (newWidth > 50) {
            screen.setWidth(newWidth);
        }

        int newHeight;
        if (screen.getOrientation() == Orientation.HORIZONTAL) {
            // Height ignores the mouse's vertical position and comes from the image width the
            // screen reports after the width step; for example image width 160, ratio 1.6 and
            // border 24 give 124 horizontally and 280 vertically.
            newHeight = (int) (screen.getImageWidth() / screen.getRatio() + border);
        } else {
            newHeight = (int) (screen.getImageWidth() * screen.getRatio() + border);
        }

        if (newHeight > 50) {
            // Moving y by the height change keeps the bottom edge y2 fixed while the top edge
            // moves.
            screen.setY(y2 - newHeight);
            screen.setHeight(newHeight);
        }
    }

    private void resizeNorthWest(SPScreen screen, MouseEvent e) {
        int y2 = screen.getY() + screen.getHeight();
        int border = screen.getHeight() - screen.getImageHeight();
        int dx = screen.getX() - e.getX();
        int newWidth = screen.getWidth() + dx;

        if (newWidth > 50) {
            // Dragging a west corner moves the left edge to the mouse and grows the width by the
            // same amount, so the right edge stays put.
            screen.setX(e.getX());
            screen.setWidth(newWidth);
        }

        int newHeight;
        if (screen.getOrientation() == Orientation.HORIZONTAL) {
            newHeight = (int) (screen.getImageWidth() / screen.getRatio() + border);
        } else {
            newHeight = (int) (screen.getImageWidth() * screen.getRatio() + border);
        }

        if (newHeight > 50) {
            screen.setY(y2 - newHeight);
            screen.setHeight(newHeight);
        }
    }

    private void resizeSouthEast(SPScreen screen, MouseEvent e) {
        int border = screen.getHeight() - screen.getImageHeight();
        int dx = e.getX() - (screen.getX() + screen.getWidth());
        int newWidth = screen.getWidth() + dx;

        if (newWidth > 50) {
            screen.setWidth(newWidth);
        }

        int newHeight;
        if (screen.getOrientation() == Orientation.HORIZONTAL) {
            newHeight = (int) (screen.getImageWidth() / screen.getRatio() + border);
        } else {
            newHeight = (int) (screen.getImageWidth() * screen.getRatio() + border);
        }

        if (newHeight > 50) {
            // South-side resizes leave y alone, so the top edge stays fixed and only the bottom
            // edge moves.
            screen.setHeight(newHeight);
        }

    }

    private void resizeSouthWest(SPScreen screen, MouseEvent e) {
        int border = screen.getHeight() - screen.getImageHeight();
        int dx = screen.getX() - e.getX();
        int newWidth = screen.getWidth() + dx;

        if (newWidth > 50) {
            screen.setX(e.getX());
            screen.setWidth(newWidth);
        }

        int newHeight;
        if (screen.getOrientation() == Orientation.HORIZONTAL) {
            newHeight = (int) (screen.getImageWidth() / screen.getRatio() + border);
        } else {
            newHeight = (int) (screen.getImageWidth() * screen.getRatio() + border);
        }

        if (newHeight > 50) {
            screen.setHeight(newHeight);
        }
    }

    @Override
    protected void resizeScreen(Screen screen) {
        if (screen instanceof SPScreen) {
            SPScreen spScreen = (SPScreen) screen;
            // The 4 added to each dimension is padding around the image; for example image width
            // 160, horizontal ratio 1.6 and title on top give 164 by 104 + 20 = 124 before grid
            // snapping.
            int width = spScreen.getImageWidth() + 4;
            int height;
            if (screen.getOrientation() == Orientation.HORIZONTAL) {
                height = (int) (spScreen.getImageWidth() / screen.getRatio()) + 4;
            } else {
                height = (int) (spScreen.getImageWidth() * screen.getRatio()) + 4;
            }

            switch (screen.getTitlePosition()) {
                case TOP:
                case BOTTOM:
                    height += 20;
                    break;
                case RIGHT:
                case LEFT:
                    width += 20;
                    break;
                default:
                    break;
            }

            screen.setWidth(width);
            screen.setHeight(height);
            // Width is snapped with force set, so the ratio correction always runs, then the
            // height is snapped and the collision flag is recomputed at the final size.
            screen.setWidth(gridOptimizedWidth(screen, true));
            screen.setHeight(gridOptimizedHeight(screen));
            screen.setHasCollision(hasCollision(screen));
        }
    }

    // round to nearest grid-size, for SPScreen try to keep imageRatio
    @Override
    protected int gridOptimizedWidth(DrawObject drawObject, boolean force) {
        int gridSize = getGridSize();

        // Rounds half up to a grid multiple: width 107 with grid 10 gives floor(10.7 + 0.5) = 11,
        // so 110.
        int newWidth = (int) Math.floor(drawObject.getWidth() / (1.0f * gridSize) + 0.5f) * gridSize;
        drawObject.setWidth(newWidth);
        // if force is set, then this is called when initially creating/newly setting something
        // or height is not divideable by gridsize either
        if (force || (drawObject.getHeight() % gridSize != 0)) {
            if (drawObject instanceof SPScreen) {
                SPScreen spScreen = (SPScreen) drawObject;
                // A vertical screen compares against the inverted ratio, because its image is
                // taller than wide.
                double ratio = spScreen.getOrientation() == Orientation.HORIZONTAL ? spScreen.getRatio() : 1.0d / spScreen.getRatio();
                // try out decreasing/keeping/increasing width by one grid size
                // and pick whichever ratio is closest
                double ratio1 = (spScreen.getImageWidth() - gridSize) / (spScreen.getImageHeight() * 1.0f);
                double ratio2 = spScreen.getImageWidth() / (spScreen.getImageHeight() * 1.0f);
                double ratio3 = (spScreen.getImageWidth() + gridSize) / (spScreen.getImageHeight() * 1.0f);

                double val1 = Math.abs(ratio - ratio1);
                double val2 = Math.abs(ratio - ratio2);
                double val3 = Math.abs(ratio - ratio3);

                // A shift happens only when one candidate is strictly closer than both others; on
                // any tie the rounded width is kept.
                if (val1 < val2 && val1 < val3) {
                    newWidth -= gridSize;
                } else if (val3 < val1 && val3 < val2) {
                    newWidth += gridSize;
                }
            }
        }
        // The returned width may differ by one grid step from the width already stored above, so
        // callers must apply the returned value.
        return newWidth;
    }

    // make sure duplicated SPScreens are actually SPScreens
    @Override
    protected void pasteObjectAtPosition(Rectangle rect, DrawObject oldObject) {
        if (oldObject instanceof SPScreen) {
            SPScreen oldScreen = (SPScreen) oldObject;
            // Only the extender id, ratio type, title position and orientation are copied; the
            // rectangle comes from the paste position.
            SPScreen screen = new SPScreen.ScreenBuilder(getLookupModifiable(), oldScreen.getExtenderId())
                    .rect(rect)
                    .ratio(oldScreen.getRatioType())
                    .titlePosition(oldScreen.getTitlePosition())
                    .orientation(oldScreen.getOrientation())
                    .build();
            addDrawObject(screen, false);
            // Each pasted object is announced with a null old value, in the same way for all three
            // types.
            firePropertyChange("BasicEditorPanel.Add", null, screen);
        } else if (oldObject instanceof Group) {
            Group oldGroup = (Group) oldObject;
            Group group = new Group.Builder(getLookupModifiable())
                    .rect(rect)
                    .textAttributes(((GroupData) oldGroup.getData()).getTextAttributes())
                    .foreground(oldGroup.getData().getForeground())
                    .background(oldGroup.getData().getBackground())
                    .title(oldGroup.getData().getTitle()).build();
            addDrawObject(group, false);
            firePropertyChange("BasicEditorPanel.Add", null, group);
        } else if (oldObject instanceof Image) {
            Image oldImg = (Image) oldObject;
            Image img = new Image.Builder(getLookupModifiable())
                    .rect(rect)
                    .image(oldImg.getData().getImage())
                    .build();
            addDrawObject(img, false);
            firePropertyChange("BasicEditorPanel.Add", null, img);
        }
    }
}
