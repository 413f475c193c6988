/*
 * IOException for something that was not found, created with a message or without one.
 */
package de.welberen.draco.datamodel.communication.exception;

import java.io.IOException;

public class NotFoundException extends IOException {

	private static final long serialVersionUID = -658240988174577774L;

	/**
	 * @param message
	 */
	public NotFoundException(final String message) {
            super(message);
            
        }
    
	public NotFoundException(){
		super();
	}
}
