package de.welberen.draco.common.feature;

/**
 * Feature to reset the object.
 */
public interface Resetable {

    /**
     * Resets the object.
     */
    void reset();
}
