package de.welberen.draco.multiviewer.datamodel.switchmodel;

import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;

/**
 * Switch supports service mode scenario.
 */
public interface ServiceModeFeature {

    /**
     * Set service mode
     *
     * @param updType update Type
     * @param mode new mode
     * @throws ConfigException config exception
     * @throws BusyException busy exception
     */
    public void setServiceMode(int updType, boolean mode) throws ConfigException, BusyException;

    /**
     * Set service mode
     *
     * @param updType update Type
     * @param var variant
     * @param mode new mode
     * @throws ConfigException config exception
     * @throws BusyException busy exception
     */
    public void setServiceMode(int updType, int var, boolean mode) throws ConfigException, BusyException;
}
