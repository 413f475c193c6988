/*
 * Reports an unexpected byte from a device as an IOException and keeps the received value for
 * callers through getUnexpectedByte.
 */
package de.welberen.draco.datamodel.communication.exception;

import java.io.IOException;

public class UnexpectedResponseException extends IOException{
	
	private int unexpectedByte;
	
    public UnexpectedResponseException(int unexpectedByte) {
    	// %02X prints at least two uppercase hex digits, so 10 appears as 0A.
    	super(String.format("%02X was received but was not expected!", unexpectedByte));
    	this.unexpectedByte = unexpectedByte;
    }
    
    public UnexpectedResponseException(int expectedByte, int readByte) {
    	super(String.format("%02X was expected but %02X was received!", expectedByte, readByte));
    	this.unexpectedByte = readByte;
    }
    
    public int getUnexpectedByte(){
    	return unexpectedByte;
    }
}
