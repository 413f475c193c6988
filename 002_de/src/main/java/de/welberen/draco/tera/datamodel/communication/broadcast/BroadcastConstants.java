package de.welberen.draco.tera.datamodel.communication.broadcast;

/**
 * Constants shared by the broadcast servers in this package.
 */
public final class BroadcastConstants {
    /**
     * The size of the buffer to use for receiving broadcast messages.
     */
    public static final int BUFFER_SIZE = 150;
    
    /**
     * Not instantiable; the class only holds constants.
     */
    private BroadcastConstants() {
    }
}
