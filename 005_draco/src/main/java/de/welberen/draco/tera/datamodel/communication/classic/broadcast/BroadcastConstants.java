/*
 * Holds the receive buffer size, in bytes, that both broadcast servers pass to their base class.
 */
package de.welberen.draco.tera.datamodel.communication.classic.broadcast;

public final class BroadcastConstants {

    public static final int BUFFER_SIZE = 180;

    private BroadcastConstants() {
    }
}
