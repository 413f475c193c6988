package de.welberen.draco.tera.datamodel;

import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;

/**
 * Capabilities required by components in service mode.
 */
public interface ServiceModeFeature {

    /**
     * Indicate that the model will enter service mode.
     *
     * @param id module id
     * @param serviceMode {@code true} if model will enter service mode, {@code false} otherwise.
     */
    public void setServiceMode(int id, boolean serviceMode) throws ConfigException, BusyException;

    /**
     * Indicate that the model will enter service mode.
     *
     * @param id module id
     * @param subId sub id
     * @param serviceMode {@code true} if model will enter service mode, {@code false} otherwise.
     */
    public void setServiceMode(int id, int subId, boolean serviceMode) throws ConfigException, BusyException;
}
