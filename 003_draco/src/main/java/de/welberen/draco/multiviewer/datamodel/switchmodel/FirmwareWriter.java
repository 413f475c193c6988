/*
 * Contract for pushing firmware text into a device one line at a time: reset clears per-file
 * state, writeLine sends a single line, and writeBlock accepts lines that may be gathered into
 * larger blocks and reports an UpdateState.
 */
package de.welberen.draco.multiviewer.datamodel.switchmodel;

import de.welberen.draco.datamodel.communication.exception.DeviceConnectionException;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.exception.FirmwareUpdateException;

public interface FirmwareWriter {

    void reset();

    void writeLine(String line, boolean checksumEnabled) throws DeviceConnectionException, ConfigException, BusyException, FirmwareUpdateException;

    FirmwareUpdateException.UpdateState writeBlock(String line, boolean checksumEnabled, boolean isLastLine) throws DeviceConnectionException, ConfigException, BusyException, FirmwareUpdateException;

}
