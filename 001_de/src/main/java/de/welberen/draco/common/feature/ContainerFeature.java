package de.welberen.draco.common.feature;

import java.awt.Component;
import java.util.Collection;

/**
 * Feature to query for contained components.
 */
public interface ContainerFeature {

    /**
     * Provides the contained components
     *
     * @return collection of contained components
     */
    public Collection<Component> getContainerComponents();
}
