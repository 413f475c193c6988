package de.welberen.draco.common.model;

/**
 * Provides an access to a model, the content of which can be directly changed.
 * 
 */
public interface ModelProvider<T> {

    /**
     * Access the current model.
     *
     * @return current model instance.
     */
    T getModel();
}
