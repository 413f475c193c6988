package de.welberen.draco.common.feature;

/**
 * This interface provides an import functionality.
 */
public interface ImportFeature {
    
    /**
     * Tells whether performImport() can be called in the current state.
     */
    public boolean canImport();

    public void performImport();
}
