/*
 * Signals a blocked condition as an IOException, built with a message or with none.
 */
package de.welberen.draco.datamodel.communication.exception;

import java.io.IOException;

public class BlockedException extends IOException {

	private static final long serialVersionUID = -658240988174577774L;

	/**
	 * @param message
	 */
	public BlockedException(final String message) {
            super(message);
    }
	
	public BlockedException(){
		super();
	}
}
