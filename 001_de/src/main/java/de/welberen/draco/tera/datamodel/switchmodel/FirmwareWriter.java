/*
 * Declares a firmware sink that takes text line by line, flagging the final line, or block by
 * block, flagging first and last and returning an update state; reset is the only call without
 * checked failures.
 */
package de.welberen.draco.tera.datamodel.switchmodel;

import de.welberen.draco.datamodel.communication.exception.DeviceConnectionException;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.exception.FirmwareUpdateException;

public interface FirmwareWriter {
    void reset();
    void writeLine(String line, boolean lastLine) throws DeviceConnectionException, ConfigException, BusyException, FirmwareUpdateException;    
    FirmwareUpdateException.UpdateState writeBlock(String block, boolean first, boolean last) throws DeviceConnectionException, ConfigException, BusyException, FirmwareUpdateException;
}
