package de.welberen.draco.components;

/**
 * Implementations of this interface decide whether the task pane item with
 * the given name should blink; see {@link TaskItemBlinkSupport}.
 */
public interface TaskItemBlinkProvider {

    /**
     * The id is the panel name that TaskItemBlinkSupport passes in.
     */
    public boolean isEnabled(String id);

}
