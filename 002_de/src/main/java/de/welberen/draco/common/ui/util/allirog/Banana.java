/*
 * Models one thrown banana: tick moves it under gravity and wind until splat() freezes it, and the
 * constructor loads its 18 animation frames.
 */
package de.welberen.draco.common.ui.util.allirog;

import java.awt.Image;
import java.util.ArrayList;
import java.util.List;

public class Banana {
    public static final double RADIUS = 10;
    public static final int MAX_SHOCK_WAVE_RADIUS = 20;

    private double x;
    private double y;
    private double xVel;
    private double yVel;
    private boolean splatting = false;

    private final List<Image> images;

    public Banana(final double x, final double y, final double xVel, final double yVel) {
        images = new ArrayList();

        this.x = x;
        this.y = y;
        this.xVel = xVel;
        this.yVel = yVel;

        // Loads frames banana0.png to banana17.png in order, so getImage accepts indices 0 to 17;
        // any other index throws IndexOutOfBoundsException.
        for (int i = 0; i < 18; i++) {
            images.add(Utils.loadImage("de/welberen/draco/common/ui/util/allirog/resources/banana" + i + ".png", Banana.class));
        }
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    /**
     * Applies constant-acceleration motion, with wind times -10 as horizontal acceleration and
     * gravity pulling y down. Position uses the velocity from before this step. Example: xVel 5,
     * wind 0.1, time 1 gives x += 5 - 0.5 = 4.5, then xVel becomes 4.
     */
    public void tick(double time, double gravity, double wind) {
        if (!splatting) {
            x = x + (xVel * time) + ((0.5 * (-wind * 10))  * time * time);
            y = y + (yVel * time) - ((0.5 * gravity) * time * time);
            xVel = xVel + (-wind * 10) * time;
            yVel = yVel - gravity * time;
        }
    }

    public boolean isSplatting() {
        return splatting;
    }

    public void splat() {
        splatting = true;
    }

    /**
     * Returns MAX_SHOCK_WAVE_RADIUS (20) whatever the banana's state.
     */
    public int getCurrentShockWaveRadius() {
        return MAX_SHOCK_WAVE_RADIUS;
    }

    public Image getImage(int i) {
        return images.get(i);
    }
}
