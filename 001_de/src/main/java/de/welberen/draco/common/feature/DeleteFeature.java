package de.welberen.draco.common.feature;

/**
 * Feature to delete an object.
 */
public interface DeleteFeature {
    
    /**
     * Returns whether the element can be deleted.
     */
    boolean canDelete();
    
    /**
     * Counterpart of canDelete, which tells whether this call is possible now.
     */
    void delete();
    
}
