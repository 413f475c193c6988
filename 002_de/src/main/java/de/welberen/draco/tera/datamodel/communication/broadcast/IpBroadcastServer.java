/*
 * Listens on TeraConstants.IPEXT_PORT and creates an IpBroadcastEvent only for datagrams whose
 * first three bytes form the GET_IPEXTCFG response header, returning null for any other datagram.
 */
package de.welberen.draco.tera.datamodel.communication.broadcast;

import de.welberen.draco.common.server.AbstractBroadcastServer;
import de.welberen.draco.common.server.event.ServerEvent;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.communication.TeraControllerConstants;

import java.net.DatagramPacket;

/**
 * Receives IP extender configuration broadcasts and turns them into {@link IpBroadcastEvent}s.
 */
public class IpBroadcastServer extends AbstractBroadcastServer {
    
    public IpBroadcastServer(String name) {
        super(name, BroadcastConstants.BUFFER_SIZE);
    }
    
    @Override
    protected int getDefaultPort() {
        return TeraConstants.IPEXT_PORT;
    }
    
    @Override
    protected ServerEvent createEvent(byte[] receiveData, DatagramPacket dp) {
        // The header is tested on the raw buffer so other datagrams produce no event at all;
        // IpBroadcastEvent.parse() repeats the same test while reading.
        if (receiveData[0] == TeraControllerConstants.BIN_ESC) {
            int serverByte  = receiveData[1];
            int requestByte = receiveData[2];

            if (serverByte == TeraControllerConstants.SystemRequest.GET_IPEXTCFG.getServerResponseByte() &&
                    requestByte == TeraControllerConstants.SystemRequest.GET_IPEXTCFG.getByteValue()
                   ) {
                return new IpBroadcastEvent(receiveData, dp.getLength(), dp.getAddress());
            }
        }
        // Null marks a datagram that is not an IP extender configuration response.
        return null;
    }
}
