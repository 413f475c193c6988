package de.welberen.draco.tera.datamodel.communication.broadcast;

import de.welberen.draco.common.server.AbstractBroadcastServer;
import de.welberen.draco.common.server.event.ServerEvent;

import java.net.DatagramPacket;

/**
 * Receives broadcast messages and turns them into {@link BroadcastEvent}s.
 */
public class DefaultBroadcastServer extends AbstractBroadcastServer {
    
    public DefaultBroadcastServer(String name) {
        super(name, BroadcastConstants.BUFFER_SIZE);
    }
    
    @Override
    protected int getDefaultPort() {
        // Must match the port the devices send grid broadcasts to.
        return 5556;
    }
    
    @Override
    protected ServerEvent createEvent(byte[] receiveData, DatagramPacket dp) {
        // Every datagram becomes an event. Filtering by frame type happens in BroadcastEvent and
        // its handlers.
        return new BroadcastEvent(receiveData, dp.getLength(), dp.getAddress());
    }

}
