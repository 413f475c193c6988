package de.welberen.draco.tera.datamodel;

import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;

/**
 * Implementations take a mode value and a flag saying whether to broadcast it.
 */
public interface ServiceModeFeature {
    void setServiceMode(int mode, boolean broadcast) throws ConfigException, BusyException;

    /**
     * Indicate that the model will enter service mode.
     *
     * @param id module id
     * @param subId sub id
     * @param serviceMode {@code true} if model will enter service mode, {@code false} otherwise.
     */
    void setServiceMode(int id, int subId, boolean serviceMode) throws ConfigException, BusyException;
}
