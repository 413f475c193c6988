package de.welberen.draco.common.feature;

/**
 * This interface provides a paste functionality.
 */
public interface PasteFeature {

    /**
     * Tells whether paste() can be called in the current state.
     */
    boolean canPaste();

    void destroy();

    void paste();
}
