package de.welberen.draco.tera.datamodel;

import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;

/**
 * Capabilities required by a component that shall be resettable.
 */
public interface Resetable {

    /**
     * The levels go to the device as single bytes.
     */
    void reset(final int matrix, final int id, final int type) throws ConfigException, BusyException;

    /**
     * Resets matrix firmware to factory defaults.
     *
     * @return <code>true</code> if reset was executed, <code>false</code> for reset failed
     */
    boolean resetMatrixFirmwareToFactoryDefaults();

    /**
     * Resets extender firmware to factory defaults.
     *
     * @param matrix Matrix ID
     * @param extender Extender ID
     * @return <code>true</code> if reset was executed, <code>false</code> for reset failed
     */
    boolean resetExtenderFirmwareToFactoryDefaults(final int matrix, final int extender);
}
