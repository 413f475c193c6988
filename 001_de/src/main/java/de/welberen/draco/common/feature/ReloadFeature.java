package de.welberen.draco.common.feature;

/**
 * Feature to reload the configuration from the matrix.
 */
public interface ReloadFeature {

    /**
     * Tells whether reload() can be called in the current state.
     */
    boolean canReload();
    
    /**
     * Reloads the configuration from the matrix.
     */
    void reload();
}
