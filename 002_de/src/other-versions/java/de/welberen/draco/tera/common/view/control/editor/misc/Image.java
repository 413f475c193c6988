/*
 * Draw object for an image on the control editor canvas, backed by ImageUIData, which holds its
 * position, size, image and z order. In editor mode it offers a popup menu for choosing the image
 * and moving it between layers, and it tints itself red while hasCollision reports true. Outside
 * editor mode it copies its bounds from the data at construction and has no menu. With no image
 * set it paints a translucent gray box with a centered prompt. The Builder creates new editor-mode
 * instances for drag and drop.
 */
package de.welberen.draco.tera.common.view.control.editor.misc;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.components.designer.AbstractDrawObject;
import de.welberen.draco.components.designer.Orientation;
import de.welberen.draco.tera.common.view.control.data.ImageUIData;
import de.welberen.draco.tera.common.view.control.editor.action.LayerOrderAction;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;

import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

public class Image extends AbstractDrawObject<ImageUIData> implements ZIndexSortable {

    private static final boolean DEBUG = false;

    /**
     * Light gray with alpha 100 of 255, so the canvas shows through the placeholder.
     */
    private static final Color BACKGROUND_COLOR = new Color(Color.LIGHT_GRAY.getRed(), Color.LIGHT_GRAY.getGreen(), Color.LIGHT_GRAY.getBlue(), 100);
    /**
     * Offset added to every z index stored in the data; at 0 the stored value equals the one
     * given.
     */
    private static final int START_Z_INDEX = 0;

    /** minimal width. */
    public static final int WIDTH = 20;
    /** minimal height. */
    public static final int HEIGHT = 20;

    private final LookupModifiable lm;
    /**
     * Starts as an empty rectangle; nothing in this class changes it after construction.
     */
    private final Rectangle titleRect;
    private final boolean editorMode;

    public Image(final LookupModifiable lm, final ImageUIData imageData, final boolean editorMode) {
        super(imageData);
        this.lm = lm;
        setMinHeight(HEIGHT);
        setMinWidth(WIDTH);
        titleRect = new Rectangle();

        this.editorMode = editorMode;

        // Only outside editor mode does the constructor copy the data's bounds into the draw
        // object's own rectangle.
        if (!editorMode) {
            setRect(imageData.getX(), imageData.getY(), imageData.getWidth(), imageData.getHeight());
        }
    }

    public LookupModifiable getLookupModifiable() {
        return lm;
    }

    public Rectangle getTitleRect() {
        return titleRect;
    }

    @Override
    public JPopupMenu createPopupMenu() {
        // Stays null, so no menu is returned, when not in editor mode.
        JPopupMenu menu = null;
        if (editorMode) {
            // Appended to the base menu: the image chooser between two separators, then a Front
            // submenu (FRONT, FORWARD) and a Back submenu (BACK, BACKWARD).
            menu = super.createPopupMenu();
            menu.add(new JSeparator(SwingConstants.HORIZONTAL));
            menu.add(new ImageChooserAction(this));
            menu.add(new JSeparator(SwingConstants.HORIZONTAL));
            JMenu menuFront = new JMenu(Bundle.Image_popupMenu_front());
            menuFront.add(new LayerOrderAction(LayerOrderAction.Mode.FRONT, this));
            menuFront.add(new LayerOrderAction(LayerOrderAction.Mode.FORWARD, this));
            JMenu menuBack = new JMenu(Bundle.Image_popupMenu_back());
            menuBack.add(new LayerOrderAction(LayerOrderAction.Mode.BACK, this));
            menuBack.add(new LayerOrderAction(LayerOrderAction.Mode.BACKWARD, this));
            menu.add(menuFront);
            menu.add(menuBack);
        }
        return menu;
    }

    @Override
    public void draw(Graphics2D g2d) {
        ImageUIData data = getData();

        // The drawing position is read from the data, not from the draw object's rectangle.
        double x = data.getX();
        double y = data.getY();

        if (data.getImage() == null) {
            // placeholder box asking the user to insert an image
            g2d.setColor(BACKGROUND_COLOR);
            g2d.fill(new Rectangle2D.Double(x, y,
                    data.getWidth(), data.getHeight()));
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            // The outline uses a darker shade of the same translucent gray over the fill, with
            // antialiasing switched on just before.
            g2d.setColor(BACKGROUND_COLOR.darker());
            g2d.draw(new Rectangle2D.Double(x, y,
                    data.getWidth(), data.getHeight()));
            g2d.setColor(Color.GRAY);
            drawStringCentered(g2d, Bundle.Image_insertImage(), data);
        } else {
            // Scales the image to width + 1 by height + 1 pixels with no observer; for example,
            // data of 100 x 50 gives a 101 x 51 image.
            g2d.drawImage(data.getImage(),
                    (int) x, (int) y,
                    data.getWidth() + 1, data.getHeight() + 1,
                    null);
        }
        // The collision overlay is painted after the content, so it tints on top, and only in
        // editor mode.
        if (editorMode && hasCollision()) {
            paintCollision(g2d);
        }
    }

    private void paintCollision(final Graphics2D g2d) {
        ImageUIData data = getData();
        final Color oldColor = g2d.getColor();
        // Red at alpha 50 filled over the data's rect; the previous color is restored so later
        // painting is unaffected.
        final Color collisionColour = new Color(255, 0, 0, 50);
        g2d.setColor(collisionColour);
        g2d.fill(data.getRect());
        g2d.setColor(oldColor);
    }

    /**
     * The aspect ratio is never fixed and the orientation is always horizontal; both matching
     * setters throw UnsupportedOperationException.
     */
    @Override
    public boolean hasFixRatio() {
        return false;
    }

    @Override
    public void setHasFixRatio(boolean fixRatio) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public Orientation getOrientation() {
        return Orientation.HORIZONTAL;
    }

    @Override
    public void setOrientation(Orientation orientation) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public int getZIndex() {
        return getData().getZIndex();
    }

    /**
     * Stores START_Z_INDEX + zIndex, so setZIndex(3) stores 3 and getZIndex then returns 3 from
     * the data.
     */
    @Override
    public void setZIndex(int zIndex) {
        getData().setZIndex(START_Z_INDEX + zIndex);

    }

    public static final class Builder {

        private final LookupModifiable lm;

        /**
         * When left null, the ImageUIData bounds keep their defaults.
         */
        private Rectangle rect = null;
        private java.awt.Image image;

        public Builder(final LookupModifiable lm) {
            this.lm = lm;
        }

        public Builder rect(Rectangle rect) {
            this.rect = rect;
            return this;
        }

        public Builder image(java.awt.Image image) {
            this.image = image;
            return this;
        }

        /**
         * Only values set on the builder are copied into fresh data; the result is always in
         * editor mode and marked new through setStatusNew.
         */
        public Image build() {
            ImageUIData imageData = new ImageUIData();
            if (rect != null) {
                imageData.setRect(rect.x, rect.y, rect.width, rect.height);
            }
            if (image != null) {
                imageData.setImage(image);
            }
            Image i = new Image(lm, imageData, true);
            i.setStatusNew(true);
            return i;
        }
    }

}
