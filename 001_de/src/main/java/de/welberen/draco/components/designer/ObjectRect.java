/*
 * Integer position and size of a drawable object, which a DrawObject wraps and changes through its
 * setters.
 */
package de.welberen.draco.components.designer;

import java.awt.Rectangle;

public interface ObjectRect {
    
    void setRect(int x, int y, int width, int height);
    
    Rectangle getRect();
    
    int getX();
    
    void setX(int x);
    
    int getY();
    
    void setY(int y);
    
    int getHeight();
    
    void setHeight(int height);
    
    int getWidth();
    
    void setWidth(int width);
}
