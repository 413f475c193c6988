/*
 * Holds one player's gorilla: name, position on its building, score, hit flag and pose, and it
 * picks the sprite for the current pose. Game places it with place, reads its size and middle from
 * the default sprite, sets poses while throwing and cheering, and keeps the score here across
 * rounds.
 */
package de.welberen.draco.common.util.allirog;

import java.awt.Image;

public class Gorilla {
    
    private Image imgDefault, imgRaiseRightArm, imgRaiseLeftArm;
    private String name;
    private int left, bottom;
    
    public enum State {
        DEFAULT,
        RAISE_LEFT_ARM,
        RAISE_RIGHT_ARM,
        CHEER
    };
    
    private boolean wasHit = false;
    private int score = 0;
    private State state = State.DEFAULT;
    
    /**
     * With appendix true the name is inserted into each sprite file name; for example, the name
     * Blue loads gorillaSpriteBlue.png, gorillaSpriteBlueL.png and gorillaSpriteBlueR.png. Game
     * always passes false, so it uses the shared gorillaSprite images.
     */
    public Gorilla(String name, boolean appendix) {
        this.name = name;
        imgDefault = Utils.loadImage("de/welberen/draco/common/util/allirog/resources/gorillaSprite" + (appendix ? name : "") +".png", Gorilla.class);
        imgRaiseLeftArm = Utils.loadImage("de/welberen/draco/common/util/allirog/resources/gorillaSprite" + (appendix ? name : "") +"L.png", Gorilla.class);
        imgRaiseRightArm = Utils.loadImage("de/welberen/draco/common/util/allirog/resources/gorillaSprite" + (appendix ? name : "") +"R.png", Gorilla.class);
    }
    
    public String getName() {
        return name;
    }
    
    public int getLeft() {
        return left;
    }
    
    /**
     * Example: left 100 with a 40-wide sprite gives 120; this is where Game launches the banana.
     */
    public int getMiddle() {
        return left + getWidth()/2;
    }
    
    public int getBottom() {
        return bottom;
    }
    
    /**
     * Size in every pose comes from the default sprite. It is 0 when that sprite failed to load,
     * in which case the middle equals left.
     */
    public int getWidth() {
        if (imgDefault != null) return imgDefault.getWidth(null);
        else return 0;
    }
    
    public int getHeight() {
        if (imgDefault != null) return imgDefault.getHeight(null);
        else return 0;
    }
    
    // Placement depends on image size, won't work without image loaded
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
    
    /**
     * CHEER has no sprite of its own and falls through to the default image.
     */
    public Image getImage() {
        switch(state) {
            case RAISE_LEFT_ARM:
                return imgRaiseLeftArm;
            case RAISE_RIGHT_ARM:
                return imgRaiseRightArm;
            default: 
                return imgDefault;
        }
    }
    
}
