/*
 * Declares the contract for a feature that returns a message for a key and activates a
 * configuration chosen by an index, filter UID and module. Activation can fail with
 * ConfigException or BusyException.
 */
package de.welberen.draco.components.panels.activateconfig;

import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;

public interface ActivateConfigFeature {

    public String getMessage(final Object key);

    public void activate(int currentIDX, String filterUID, final int module) throws ConfigException, BusyException;
}
