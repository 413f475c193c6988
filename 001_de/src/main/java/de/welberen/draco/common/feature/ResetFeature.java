package de.welberen.draco.common.feature;

/**
 * This interface provides a reset functionality.
 */
public interface ResetFeature extends Resetable {

    /**
     * Tells whether reset(), inherited from Resetable, can be called in the current state.
     */
    boolean canReset();
}
