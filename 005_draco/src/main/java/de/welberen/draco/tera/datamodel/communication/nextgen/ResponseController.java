package de.welberen.draco.tera.datamodel.communication.nextgen;

/**
 * General interface for the control communication with the hardware.
 *
 */
public interface ResponseController {

    /**
     * Removes the given response handler.
     * @param rh the handler to remove
     */
    void removeResponse(ResponseHandler rh);
}
