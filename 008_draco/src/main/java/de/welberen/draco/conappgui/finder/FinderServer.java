/*
 * Broadcast server that listens on Constants.FINDER_PORT and turns each received datagram into a
 * FinderEvent, built from the packet's length and sender address.
 */
package de.welberen.draco.conappgui.finder;

import de.welberen.draco.common.server.AbstractBroadcastServer;
import de.welberen.draco.common.server.event.ServerEvent;
import de.welberen.draco.conappgui.datamodel.Constants;

import java.lang.System.Logger;
import java.net.DatagramPacket;

public class FinderServer extends AbstractBroadcastServer {

    private static final Logger LOG = System.getLogger(FinderServer.class.getName());

    /**
     * Passed to the base server as the size of its data buffer.
     */
    private static final int DATABUFFER = 150;

    public FinderServer() {
        super("FinderServer", DATABUFFER);
    }

    @Override
    protected int getDefaultPort() {
        return Constants.FINDER_PORT;
    }

    @Override
    protected ServerEvent createEvent(byte[] receiveData, DatagramPacket dp) {
        return new FinderEvent(receiveData, dp.getLength(), dp.getAddress());
    }

}
