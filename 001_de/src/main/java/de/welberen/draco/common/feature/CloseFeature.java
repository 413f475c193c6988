package de.welberen.draco.common.feature;

/**
 * Feature to close an opened element.
 */
public interface CloseFeature {

    /**
     * Closes the opened element.
     */
    void close();
}
