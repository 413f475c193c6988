/*
 * Checked exception whose two constructors both use the fixed DESCRIPTION message, one also
 * keeping a cause.
 */
package de.welberen.draco.components.util.net;

public class InvalidIpException
        extends Exception {

    public static final String DESCRIPTION =
            "The IP is not valid!";

    public InvalidIpException() {
        super(DESCRIPTION);
    }

    public InvalidIpException(Throwable cause) {
        super(DESCRIPTION, cause);
    }
}
