package de.welberen.draco.tera.configurationtool.panels.definition.cpu.monitorarrangement;

import java.awt.geom.Rectangle2D;

/**
 * A rectangle with double values.
 */
public interface ObjectRect {
    /**
     * Set the location and size of the object.
     *
     * @param x      The X coordinate of the upper-left corner of the specified object.
     * @param y      The Y coordinate of the upper-left corner of the specified object.
     * @param width  The width of the specified object.
     * @param height The height of the specified object.
     */
    public void setRect(double x, double y, double width, double height);

    /**
     * Get the coordinates and size of the object.
     *
     * @return The specified coordinates and size.
     */
    public Rectangle2D.Double getRect();

    /**
     * Single-value accessors for the same x, y, width and height that setRect and getRect handle
     * together.
     */
    public double getX();
    public void setX(double x);

    public double getY();
    public void setY(double y);

    /**
     * Height and width are not in alphabetical order here.
     */
    public double getHeight();
    public void setHeight(double height);
    public double getWidth();
    public void setWidth(double width);
}
