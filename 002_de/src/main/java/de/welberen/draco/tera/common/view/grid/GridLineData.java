/*
 * Fixed pair of port numbers plus a growing list of ChannelData. Channels are added one at a time
 * and read through a read-only view.
 */
package de.welberen.draco.tera.common.view.grid;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One grid line of an {@link Edge}: its two (1-based) port numbers and the connections that run over it.
 */
public class GridLineData {

    private final int port1;
    private final int port2;
    private final List<ChannelData> channels = new ArrayList<>();

    public GridLineData(int port1, int port2) {
        this.port1 = port1;
        this.port2 = port2;
    }

    public int getPort1() {
        return port1;
    }

    public int getPort2() {
        return port2;
    }

    public void addChannelData(ChannelData channelData) {
        channels.add(channelData);
    }

    public List<ChannelData> getChannels() {
        // The view follows later addChannelData calls. Calling add or remove on it throws
        // UnsupportedOperationException.
        return Collections.unmodifiableList(channels);
    }
}
