package de.welberen.draco.datamodel.utils;

import de.welberen.draco.datamodel.exception.ConfigException;

/**
 * Object that is transferred to or from the device: it reads its fields from the data the device
 * sent and writes them in the layout the device expects.
 */
public interface Communicatable {

    /**
     * Reads the fields of this object from the reader.
     */
    void readData(CfgReader reader) throws ConfigException;

    /**
     * Writes the fields of this object to the writer.
     */
    void writeData(CfgWriter writer) throws ConfigException;
}
