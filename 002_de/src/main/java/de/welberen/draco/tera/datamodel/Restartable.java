/*
 * Declares restarting either the whole target or a single IO card chosen by an int, each able to
 * throw ConfigException or BusyException.
 */
package de.welberen.draco.tera.datamodel;

import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;

public interface Restartable {
    public void restart() throws ConfigException, BusyException;
    public void restartIOCard(int ioCard) throws ConfigException, BusyException;
}
