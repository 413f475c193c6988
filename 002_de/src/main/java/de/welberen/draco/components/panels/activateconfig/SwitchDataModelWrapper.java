package de.welberen.draco.components.panels.activateconfig;

import java.beans.PropertyChangeListener;

/**
 * Gives the activate-configuration panels access to the switch, independent of the kind of data
 * model.
 */
public interface SwitchDataModelWrapper {

    /**
     * Registers a listener for the changes of the switch's IO capability.
     */
    void addPropertyChangeListener(PropertyChangeListener listener);

    /**
     * Activates the configuration with the given number on the switch.
     *
     * @return {@code true} on success; on failure the error has been shown and {@code false} is
     * returned
     */
    boolean activateConfig(int configNr);

    /**
     * @return {@code true} while the connection to the switch can do IO
     */
    boolean isIOCapable();
}
