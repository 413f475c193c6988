package de.welberen.draco.common.feature;

import java.awt.Point;

/**
 * implemented by classes that want to be zoomable
 */
public interface Zoomable {
    
    /**
     * Zoom level as an integer. It is set through setZoom.
     */
    public int getZoom();
    
    public void setZoom(final int value);

    public void centerViewPort(Point p);
    
}
