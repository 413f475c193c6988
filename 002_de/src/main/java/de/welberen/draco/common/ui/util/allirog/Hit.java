/*
 * Value object for one explosion: three doubles fixed at construction, with no checks.
 */
package de.welberen.draco.common.ui.util.allirog;

/**
 * Immutable circular explosion. Game passes the banana position as left/bottom, so these values
 * are the centre of the circle.
 */
public class Hit {

    private final double left;
    private final double bottom;
    private final double radius;

    /**
     * The radius is stored as given; nothing here requires it to be positive.
     */
    public Hit(double left, double bottom, double radius) {
        this.left = left;
        this.bottom = bottom;
        this.radius = radius;
    }

    public double getLeft() {
        return left;
    }

    public double getBottom() {
        return bottom;
    }

    public double getRadius() {
        return radius;
    }
}
