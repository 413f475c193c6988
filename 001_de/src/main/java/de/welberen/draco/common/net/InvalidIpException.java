package de.welberen.draco.common.net;

public class InvalidIpException extends Exception {

    /**
     * Every instance carries this fixed message, with or without a cause.
     */
    public static final String DESCRIPTION = "The IP is not valid!";
    
    /**
     * Create a new instance.
     */
    public InvalidIpException() {
        super(DESCRIPTION);
    }

    /**
     * Create a new instance.
     * @param cause reason for this exception.
     */
    public InvalidIpException(final Throwable cause) {
        super(DESCRIPTION, cause);
    }
}
