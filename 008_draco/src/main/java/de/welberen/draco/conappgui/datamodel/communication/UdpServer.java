/*
 * UDP broadcast server for the discovery exchange, listening by default on IPAPP_TOOL_PORT with a
 * 100-byte receive buffer. Each datagram is wrapped in a UdpEvent that carries its length, sender
 * and configured charset. write sends replies back out through the same data socket.
 */
package de.welberen.draco.conappgui.datamodel.communication;

import de.welberen.draco.common.server.AbstractBroadcastServer;
import de.welberen.draco.common.server.event.ServerEvent;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;

public class UdpServer extends AbstractBroadcastServer {

    private static final System.Logger LOG = System.getLogger(UdpServer.class.getName());
    private static final int DATABUFFER = 100;

    public UdpServer() {
        super("UdpServer", DATABUFFER);
    }

    @Override
    protected int getDefaultPort() {
        return DefaultControllerConstants.IPAPP_TOOL_PORT;
    }

    @Override
    protected ServerEvent createEvent(final byte[] receiveData, final DatagramPacket dp) {
        return new UdpEvent(receiveData, dp.getLength(), dp.getAddress(), getConfig().getCharSet());
    }

    /**
     * The destination port is always IPEXT_TOOL_PORT, whatever port the request came from. Send
     * failures are logged as warnings and not thrown.
     */
    public void write(final InetAddress address, final byte[] data) {
        final DatagramPacket p = new DatagramPacket(data, data.length, address, DefaultControllerConstants.IPEXT_TOOL_PORT);
        try {
            getDataSocket().send(p);
        } catch (IOException ex) {
            LOG.log(System.Logger.Level.WARNING, ex);
        }
    }
}
