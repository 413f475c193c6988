package de.welberen.draco.common.feature;

/**
 * This interface provides an update functionality.
 */
public interface UpdateFeature {

    /**
     * Runs the update that this feature provides.
     */
    void update();
}
