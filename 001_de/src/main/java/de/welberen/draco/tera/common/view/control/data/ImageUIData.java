/*
 * Adds one AWT image to the shared bounds model, starting with a 100x100 box and no image;
 * setImage hands the previous and new image to addToRollBack.
 */
package de.welberen.draco.tera.common.view.control.data;

import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.components.designer.ObjectRect;

import java.awt.Image;
import java.awt.Rectangle;

public class ImageUIData extends AbstractUIData implements ObjectRect {
    
    public static final String NAME = "ImageUIData";
    public static final String PROPERTY_BASE = NAME + ".";
    
    public static final String FIELD_IMAGE = "Image";
    public static final String PROPERTY_IMAGE = PROPERTY_BASE + FIELD_IMAGE;

    private Image image;
    
    public ImageUIData() {
        super(new Rectangle(-1, -1, 100, 100));
    }

    public Image getImage() {
        return image;
    }

    public void setImage(final Image image) {
        final Image oldValue = this.image;
        // The image is stored by reference; nothing here loads or scales it.
        this.image = image;
        addToRollBack(Threshold.ALL, PROPERTY_IMAGE, oldValue, image);
    }
        
}
