package de.welberen.draco.common.feature;

import java.awt.Component;

/**
 * Interface to access tabs of a {@link TabbableFeature} {@link JComponent}.
 */
public interface TabComponentSelectableFeature {
    
    /**
     * Makes the given component the selected tab of the implementing panel.
     */
    public void setSelectedComponent(final Component cmp);

}
