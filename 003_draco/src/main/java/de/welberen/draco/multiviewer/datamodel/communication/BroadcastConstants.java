/*
 * Holds one buffer-size constant, 100, in a class that cannot be instantiated.
 */
package de.welberen.draco.multiviewer.datamodel.communication;

final public class BroadcastConstants {

    public static final int BUFFER_SIZE = 100;

    private BroadcastConstants() {
        // init private ctr
    }
}
