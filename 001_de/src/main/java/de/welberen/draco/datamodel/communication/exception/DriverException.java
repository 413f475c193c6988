/*
 * IOException for driver failures, created with or without a message.
 */
package de.welberen.draco.datamodel.communication.exception;

import java.io.IOException;

public class DriverException extends IOException {
	
    /**
     * @param message
     */
    public DriverException(final String message) {
        super(message);
    }
	
	public DriverException(){
            super();
	}
}
