/*
 * Listens for broadcasts on default port 52100 with a 180-byte buffer and turns only extended
 * IP-config replies into IpBroadcastEvent. The header is checked directly on the raw buffer, and
 * any other datagram yields null instead of an event.
 */
package de.welberen.draco.tera.datamodel.communication.classic.broadcast;

import de.welberen.draco.tera.datamodel.communication.broadcast.IpBroadcastEvent;

import de.welberen.draco.common.server.AbstractBroadcastServer;
import de.welberen.draco.common.server.event.ServerEvent;
import de.welberen.draco.tera.datamodel.communication.classic.TeraControllerConstants;

import java.net.DatagramPacket;

public class IpBroadcastServer extends AbstractBroadcastServer {

    public IpBroadcastServer(String name) {
        super(name, BroadcastConstants.BUFFER_SIZE);
    }

    @Override
    protected int getDefaultPort() {
        return 52100;
    }

    @Override
    protected ServerEvent createEvent(byte[] receiveData, DatagramPacket dp) {
        // The three header bytes are the start value 27, the server response byte and the request
        // byte of GET_IPEXTCFG; all three must match.
        if (receiveData[0] == 27) {
            int serverByte = receiveData[1];
            int requestByte = receiveData[2];
            if (serverByte == TeraControllerConstants.SystemRequest.GET_IPEXTCFG.getServerResponseByte() && requestByte == TeraControllerConstants.SystemRequest.GET_IPEXTCFG.getByteValue()) {
                return new IpBroadcastEvent(receiveData, dp.getLength(), dp.getAddress());
            }
        }
        return null;
    }
}
