/*
 * Lets model objects load themselves from a CfgReader and save themselves to a CfgWriter; both
 * methods must handle the same fields in the same order.
 */
package de.welberen.draco.tera.datamodel.utils;

import de.welberen.draco.datamodel.exception.ConfigException;

/**
 * Interface zur Kommunikation mit der Matrix. Über dieses Interface werden die Objekte in Matrix geschrieben werden
 * oder gelesen werden.
 *
 */
public interface TeraCommunicatable {

    public void readData(final CfgReader reader) throws ConfigException;
    public void writeData(final CfgWriter writer) throws ConfigException;

}
