package de.welberen.draco.common.feature;

/**
 * Feature sign this object to be nameable of its parent
 */
public interface ParentNameable {

    /**
     * Get the name of parent of this item.
     */
    public String getParentName();
    
}
