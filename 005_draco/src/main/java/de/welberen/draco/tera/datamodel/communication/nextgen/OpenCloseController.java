/*
 * Opens and closes device connections by id, and lets callers register or remove a
 * ConnectionListener for a given id.
 */
package de.welberen.draco.tera.datamodel.communication.nextgen;

import de.welberen.draco.datamodel.communication.ConnectionListener;
import de.welberen.draco.datamodel.communication.exception.DeviceConnectionException;

/**
 * General interface for the control communication with the hardware.
 *
 */
public interface OpenCloseController {

    /**
     * Only connect declares DeviceConnectionException; disconnect and the listener methods declare
     * none.
     */
    void connect(long id) throws DeviceConnectionException;

    void disconnect(long id);

    void addConnectionListener(long moduleId, ConnectionListener listener);

    void removeConnectionListener(long id, ConnectionListener l);
}
