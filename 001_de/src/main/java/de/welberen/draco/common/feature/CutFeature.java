package de.welberen.draco.common.feature;

/**
 * This interface provides a cut and re-insert functionality.
 */
public interface CutFeature {

    /**
     * Tells whether cut() can be called in the current state.
     */
    boolean canCut();

    void cut();
}
