/*
 * Immutable explosion circle. Game records one at the banana's position with its shock-wave radius
 * when it splats, or with radius 60 when a gorilla is hit.
 */
package de.welberen.draco.common.util.allirog;

public class Hit {
    
    private double left;
    private double bottom;
    private double radius;
    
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
