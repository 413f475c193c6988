/*
 * Models one player figure with its own position, score, hit flag and pose, and three sprite
 * images loaded once in the constructor. The pose held in state decides which sprite getImage
 * returns. Width and height come from the default sprite, so getMiddle and any layout built on it
 * depend on that image having loaded; if it is null, both sizes report 0.
 */
package de.welberen.draco.common.ui.util.allirog;

import java.awt.Image;

public class Gorilla {

    public enum State {
        /**
         * CHEER has no sprite of its own, so getImage shows the default sprite for it.
         */
        DEFAULT, RAISE_LEFT_ARM, RAISE_RIGHT_ARM, CHEER
    };

    private final Image imgDefault;
    private final Image imgRaiseRightArm;
    private final Image imgRaiseLeftArm;

    private final String name;
    private int left;
    private int bottom;
    private boolean wasHit = false;
    private int score = 0;
    private State state = State.DEFAULT;

    public Gorilla(String name, boolean appendix) {
        this.name = name;
        
        // With appendix true the name becomes part of each file name, so name "2" loads
        // gorillaSprite2.png, gorillaSprite2L.png and gorillaSprite2R.png; with false every
        // gorilla shares the gorillaSprite files.
        imgDefault = Utils.loadImage("de/welberen/draco/common/ui/util/allirog/resources/gorillaSprite" + (appendix ? name : "") + ".png", Gorilla.class);
        imgRaiseLeftArm = Utils.loadImage("de/welberen/draco/common/ui/util/allirog/resources/gorillaSprite" + (appendix ? name : "") + "L.png", Gorilla.class);
        imgRaiseRightArm = Utils.loadImage("de/welberen/draco/common/ui/util/allirog/resources/gorillaSprite" + (appendix ? name : "") + "R.png", Gorilla.class);
        
    }

    public String getName() {
        return name;
    }

    public int getLeft() {
        return left;
    }

    public int getMiddle() {
        // Integer division rounds down: left 100 and width 51 give 125.
        return left + (getWidth() / 2);
    }

    public int getBottom() {
        return bottom;
    }

    public int getWidth() {
        if (imgDefault != null) {
            return imgDefault.getWidth(null);
        }

        return 0;
    }

    public int getHeight() {
        if (imgDefault != null) {
            return imgDefault.getHeight(null);
        }

        return 0;
    }

    /**
     * Both values are stored as given, with no range check.
     */
    public void place(int left, int bottom) {
        this.left = left;
        this.bottom = bottom;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int points) {
        score = points;
    }

    public boolean wasHit() {
        return wasHit;
    }

    public void setWasHit(boolean wasHit) {
        this.wasHit = wasHit;
    }

    public void setState(State state) {
        this.state = state;
    }

    public State getState() {
        return state;
    }

    public void resetScore() {
        score = 0;
    }

    public Image getImage() {
        switch (state) {
            case RAISE_LEFT_ARM:
                return imgRaiseLeftArm;
            case RAISE_RIGHT_ARM:
                return imgRaiseRightArm;
            // Reached for DEFAULT and for CHEER.
            default:
                return imgDefault;
        }
    }
}
