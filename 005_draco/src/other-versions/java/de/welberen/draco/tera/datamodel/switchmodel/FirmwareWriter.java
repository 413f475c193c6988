/*
 * Declares a firmware formatter that turns input-file lines into device writes on an open remote
 * file, either one record per write or collected into blocks; reset clears state carried between
 * lines.
 */
package de.welberen.draco.tera.datamodel.switchmodel;

import de.welberen.draco.datamodel.communication.exception.DeviceConnectionException;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.exception.FirmwareUpdateException;

/**
 * Interface of a formatter to write firmware data to the device.
 */
public interface FirmwareWriter {

    void reset();

    void writeLine(int fileDescriptor, String line, boolean checksumEnabled)
            throws DeviceConnectionException, ConfigException, BusyException, FirmwareUpdateException;

    /**
     * Returns the state of the write; lastLine lets an implementation flush data still buffered.
     */
    FirmwareUpdateException.UpdateState writeBlock(int fileDescriptor, String line, boolean checksumEnabled, boolean lastLine)
            throws DeviceConnectionException, ConfigException, BusyException, FirmwareUpdateException;
}
