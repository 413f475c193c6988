package de.welberen.draco.tera.datamodel;

import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;

/**
 * Implementations take a mode value and a flag saying whether to broadcast it.
 */
public interface ServiceModeFeature {
    void setServiceMode(int mode, boolean broadcast) throws ConfigException, BusyException;
}
