/*
 * IOException for a bad parameter, built with a message or without one.
 */
package de.welberen.draco.datamodel.communication.exception;

import java.io.IOException;

public class ParameterException extends IOException{

	private static final long serialVersionUID = -658240988174577774L;
	
    public ParameterException(final String message) {
    	super(message);
    }

    public ParameterException(){
    	super();
    }
}
