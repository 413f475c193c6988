/*
 * SocketManager calls connected on this after it opens a new socket for the listener's key.
 */
package de.welberen.draco.datamodel.communication;

public interface ConnectionListener {

    void connected();
}
