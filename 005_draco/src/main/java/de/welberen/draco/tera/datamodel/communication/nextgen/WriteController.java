/*
 * Extends the open/close, event and response controller contracts with a write that sends raw
 * request bytes together with the ResponseHandler for the reply.
 */
package de.welberen.draco.tera.datamodel.communication.nextgen;

import de.welberen.draco.datamodel.communication.exception.DeviceConnectionException;
import de.welberen.draco.datamodel.exception.ConfigException;

import java.io.IOException;

public interface WriteController extends OpenCloseController, EventController, ResponseController {
    public void write(byte[] bytes, ResponseHandler responseHandler) throws ConfigException, DeviceConnectionException, IOException;
}
