/*
 * Listens on TeraConstants.GRID_PORT through AbstractBroadcastServer with a receive buffer of
 * BroadcastConstants.BUFFER_SIZE and wraps each datagram in a BroadcastEvent, which does all the
 * decoding.
 */
package de.welberen.draco.tera.datamodel.communication.broadcast;

import de.welberen.draco.common.server.AbstractBroadcastServer;
import de.welberen.draco.common.server.event.ServerEvent;
import de.welberen.draco.tera.datamodel.TeraConstants;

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
        return TeraConstants.GRID_PORT;
    }
    
    @Override
    protected ServerEvent createEvent(byte[] receiveData, DatagramPacket dp) {
        // dp.getLength() limits the event to the bytes actually received in this datagram, not the
        // rest of receiveData.
        return new BroadcastEvent(receiveData, dp.getLength(), dp.getAddress());
    }

}
