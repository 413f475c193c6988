/*
 * Draw object for an image placed on the designer canvas, backed by an ImageUIData record holding
 * bounds, the image and a z-index. Without an image it paints a translucent grey placeholder with
 * a centred prompt; with one it scales the image into its bounds. In editor mode it offers a popup
 * menu with the image chooser and layer-order actions and paints a red collision overlay. The
 * nested Builder creates new editor-mode images.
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

public class Image extends AbstractDrawObject<ImageUIData> implements ZIndexSortable {

    private static final boolean DEBUG = false;

    /**
     * Light grey at alpha 100 of 255 fills the placeholder body, and its darker shade outlines it.
     */
    private static final Color BACKGROUND_COLOR = new Color(
            Color.LIGHT_GRAY.getRed(),
            Color.LIGHT_GRAY.getGreen(),
            Color.LIGHT_GRAY.getBlue(),
            100 /* alpha */
    );
    /**
     * Offset added to every z-index given to setZIndex; at zero the stored value equals the one
     * passed in.
     */
    private static final int START_Z_INDEX = 0;

    /**
     * Minimum width and height handed to the base class by the constructor.
     */
    public static final int WIDTH = 20;
    public static final int HEIGHT = 20;

    private final LookupModifiable lm;

    private final Rectangle titleRect;
    private final boolean editorMode;

    public Image(final LookupModifiable lm, final ImageUIData imageData, boolean editorMode) {
        super(imageData);
        this.lm = lm;
        setMinHeight(HEIGHT);
        setMinWidth(WIDTH);
        titleRect = new Rectangle();
        this.editorMode = editorMode;

        // Outside editor mode the stored bounds are pushed into the base object through setRect at
        // construction.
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
        // Stays null unless the object is in editor mode.
        JPopupMenu menu = null;
        if (editorMode) {
            menu = super.createPopupMenu();
            menu.add(new JSeparator(JSeparator.HORIZONTAL));
            menu.add(new ImageChooserAction(this));
            menu.add(new JSeparator(JSeparator.HORIZONTAL));
            final javax.swing.JMenu menuFront = new JMenu(Bundle.Image_popupMenu_front());
            menuFront.add(new LayerOrderAction(LayerOrderAction.Mode.FRONT, this));
            menuFront.add(new LayerOrderAction(LayerOrderAction.Mode.FORWARD, this));
            final javax.swing.JMenu menuBack = new JMenu(Bundle.Image_popupMenu_back());
            menuBack.add(new LayerOrderAction(LayerOrderAction.Mode.BACK, this));
            menuBack.add(new LayerOrderAction(LayerOrderAction.Mode.BACKWARD, this));

            menu.add(menuFront);
            menu.add(menuBack);
        }

        return menu;
    }

    @Override
    public void draw(final Graphics2D g2d) {
        final ImageUIData data = getData();

        double x = data.getX();
        double y = data.getY();

        // A null image means none has been chosen yet, so the placeholder with its prompt text is
        // drawn instead.
        if (data.getImage() == null) {
            // Background.
            g2d.setColor(BACKGROUND_COLOR);
            g2d.fill(new Rectangle2D.Double(x, y, data.getWidth(), data.getHeight()));

            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

            // Border.
            g2d.setColor(BACKGROUND_COLOR.darker());
            g2d.draw(new Rectangle2D.Double(x, y, data.getWidth(), data.getHeight()));

            g2d.setColor(Color.GRAY);
            drawStringCentered(g2d, Bundle.Image_insertImage(), data);
        } else {
            // Width and height are each one larger than stored, so the image covers the same span
            // from x to x + width that the placeholder outline reaches; with a null observer, no
            // repaint callback is registered.
            g2d.drawImage(data.getImage(), (int) x, (int) y, data.getWidth() + 1, data.getHeight() + 1, null);
        }

        if (editorMode && hasCollision()) {
            paintCollision(g2d);
        }

    }

    /**
     * Centres a block two font heights tall vertically and each line horizontally. Example: height
     * 100 and font height 15 give a start of y + 35, so the baselines fall at y + 50 and y + 65; a
     * 40-pixel-wide line in a 100-wide box starts at x + 30.
     */
    private void drawStringCentered(Graphics2D g2d, String text, final ImageUIData data) {
        int yCentered = data.getY() + ((data.getHeight()
                - (2 * g2d.getFontMetrics().getHeight())) / 2); // room for the two-line text.
        // The baseline advances by one font height before each line is drawn, so the first line
        // sits one line below yCentered.
        for (String line : text.split("\n")) {
            int xCentered = data.getX() + ((data.getWidth() - g2d.getFontMetrics().stringWidth(line)) / 2);
            g2d.drawString(line, xCentered, yCentered += g2d.getFontMetrics().getHeight());
        }
    }

    /**
     * Fills the stored rectangle with translucent red (alpha 50), then restores the caller's
     * colour.
     */
    private void paintCollision(final Graphics2D g2d) {
        final ImageUIData data = getData();

        final Color oldColor = g2d.getColor();
        Color collisionColour = new Color(255, 0, 0, 50);
        g2d.setColor(collisionColour);

        g2d.fill(data.getRect());

        g2d.setColor(oldColor);
    }

    @Override
    public boolean hasFixRatio() {
        // not used for images
        return false;
    }

    /**
     * Images have no fixed ratio or orientation to change: the getters return constants and both
     * setters throw UnsupportedOperationException.
     */
    @Override
    public void setHasFixRatio(boolean fixRatio) {
        // not used for images
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public Orientation getOrientation() {
        // not used for images
        return Orientation.HORIZONTAL;
    }

    @Override
    public void setOrientation(Orientation orientation) {
        // not used for images
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public int getZIndex() {
        return getData().getZIndex();
    }

    @Override
    public void setZIndex(final int zIndex) {
        getData().setZIndex(START_Z_INDEX + zIndex);
    }

    /**
     * Collects an optional rectangle and image; at build time only values that were set are copied
     * into a fresh ImageUIData.
     */
    public final static class Builder {

        private final LookupModifiable lm;

        private Rectangle rect = null;
        private java.awt.Image image;

        public Builder(final LookupModifiable lm) {
            this.lm = lm;
        }

        public Builder rect(final Rectangle rect) {
            this.rect = rect;
            return this;
        }

        public Builder image(final java.awt.Image image) {
            this.image = image;
            return this;
        }

        public Image build() {
            final ImageUIData imageData = new ImageUIData();

            if (rect != null) {
                imageData.setRect(rect.x, rect.y, rect.width, rect.height);
            }

            if (image != null) {
                imageData.setImage(image);
            }

            // An image made by the builder is always in editor mode and flagged as new.
            final Image newImage = new Image(lm, imageData, true);
            newImage.setStatusNew(true);
            return newImage;
        }
    }

}
