/*
 * Holds the sun drawn above the skyline at a fixed size of 40x37. It shows one of two images
 * depending on a hit flag that starts false. Game creates one per game, centred horizontally and
 * 80 units below the top.
 */
package de.welberen.draco.common.util.allirog;

import java.awt.Image;

public class Sun {
    
    /**
     * Both images load once when the class initialises and are shared by every Sun.
     */
    private static final Image DEFAULT_IMAGE = Utils.loadImage("de/welberen/draco/common/util/allirog/resources/sun.png", Sun.class);
    private static final Image MOUTH_IMAGE = Utils.loadImage("de/welberen/draco/common/util/allirog/resources/sunMouth.png", Sun.class);
    
    /**
     * The size is fixed rather than read from the image, so layout does not depend on the image
     * loading.
     */
    private static final int HEIGHT = 37;
    private static final int WIDTH = 40;
    
    private int left;
    private int bottom;
    private boolean wasHit;
    
    public Sun(int left, int bottom) {
        this.left = left;
        this.bottom = bottom;
        wasHit = false;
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
        } else {
            return DEFAULT_IMAGE;
        }
    }
    
}
