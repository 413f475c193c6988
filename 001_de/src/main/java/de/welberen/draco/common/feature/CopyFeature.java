package de.welberen.draco.common.feature;

/**
 * This interface provides a copy functionality.
 */
public interface CopyFeature {

    /**
     * Tells whether copy() can be called in the current state.
     */
    boolean canCopy();

    void copy();
}
