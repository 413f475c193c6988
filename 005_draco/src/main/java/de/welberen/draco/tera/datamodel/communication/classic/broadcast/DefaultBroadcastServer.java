/*
 * Listens for broadcasts on default port 5556 with a 180-byte buffer, turning every received
 * datagram into a BroadcastEvent.
 */
package de.welberen.draco.tera.datamodel.communication.classic.broadcast;

import de.welberen.draco.common.server.AbstractBroadcastServer;
import de.welberen.draco.common.server.event.ServerEvent;

import java.net.DatagramPacket;

public class DefaultBroadcastServer extends AbstractBroadcastServer {

    public DefaultBroadcastServer(String name) {
        super(name, BroadcastConstants.BUFFER_SIZE);
    }

    @Override
    protected int getDefaultPort() {
        return 5556;
    }

    @Override
    protected ServerEvent createEvent(byte[] receiveData, DatagramPacket dp) {
        // The packet length is passed along because the receive buffer can be longer than the
        // bytes actually received.
        return new BroadcastEvent(receiveData, dp.getLength(), dp.getAddress());
    }

}
