package de.welberen.draco.common.feature;

/**
 * This interface provides a export functionality.
 */
public interface ExportFeature {
    
    /**
     * Tells whether performExport() can be called in the current state.
     */
    boolean canExport();

    void performExport();
}
