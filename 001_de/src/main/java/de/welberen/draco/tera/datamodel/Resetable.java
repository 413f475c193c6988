package de.welberen.draco.tera.datamodel;

import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;

/**
 * Capabilities required by a component that shall be resettable.
 */
public interface Resetable {

    /**
     * Parameters are signed bytes, so a value above 127 arrives negative once cast, e.g. (byte)
     * 200 is -56.
     */
    void reset(final byte matrix, final byte id, final byte type) throws ConfigException, BusyException;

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
    boolean resetExtenderFirmwareToFactoryDefaults(final byte matrix, final byte extender);
}
