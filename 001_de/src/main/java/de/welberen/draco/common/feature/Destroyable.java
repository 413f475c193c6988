package de.welberen.draco.common.feature;

/**
 * Feature sign this object to be destroyable
 */
public interface Destroyable {

    /**
     * Destroys the given object
     */
    public void destroy();
    
}
