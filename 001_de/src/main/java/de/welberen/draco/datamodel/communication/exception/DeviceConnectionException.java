/*
 * Reports a failed device connection as an IOException; the constructors take a message, a cause,
 * both or neither, and pass them unchanged to IOException.
 */
package de.welberen.draco.datamodel.communication.exception;

import java.io.IOException;

public class DeviceConnectionException extends IOException{

	private static final long serialVersionUID = -658240988174577774L;

	/**
	 * @param message
	 * @param ex
	 */
	public DeviceConnectionException(final String message, Throwable ex) {
            super(message, ex);
    }
	
    /**
     * @param message
     */
    public DeviceConnectionException(final String message) {
        super(message);
    }

    /**
     * @param cause
     */
    public DeviceConnectionException(Throwable cause) {
        super(cause);
    }
	
	public DeviceConnectionException(){
		super();
	}
}
