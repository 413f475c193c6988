/*
 * Models a fixed target placed once at construction, whose only changing state is the hit flag
 * that switches its picture to the mouth image. The two images are shared by all instances.
 */
package de.welberen.draco.common.ui.util.allirog;

import java.awt.Image;

public class Sun {
    /**
     * Static, so both images load once when the class initializes, not per instance.
     */
    private static final Image DEFAULT_IMAGE = Utils.loadImage("de/welberen/draco/common/ui/util/allirog/resources/sun.png", Sun.class);
    private static final Image MOUTH_IMAGE   = Utils.loadImage("de/welberen/draco/common/ui/util/allirog/resources/sunMouth.png", Sun.class);

    /**
     * getWidth and getHeight report these constants, not the loaded images' real size.
     */
    private static final int HEIGHT = 37;
    private static final int WIDTH  = 40;
    
    private final int left;
    private final int bottom;
    private boolean wasHit;

    public Sun(int left, int bottom) {
        this.left = left;
        this.bottom = bottom;
        this.wasHit = false;
    }

    public int getLeft() {
        return left;
    }

    public int getBottom() {
        return bottom;
    }

    public int getHeight() {
        return HEIGHT;
    }

    public int getWidth() {
        return WIDTH;
    }

    public boolean wasHit() {
        return wasHit;
    }

    public void setWasHit(boolean wasHit) {
        this.wasHit = wasHit;
    }

    public Image getImage() {
        if (wasHit()) {
            return MOUTH_IMAGE;
        }
        
        return DEFAULT_IMAGE;
    }
    
}
