/*
 * Holds only a host and a port and inherits everything else from AbstractServerConfig. Both values
 * stay changeable through setters after construction.
 */
package de.welberen.draco.tera.datamodel.communication.broadcast;

import de.welberen.draco.common.server.AbstractServerConfig;

/**
 * Configuration of a broadcast server: the host (a multicast group or a local address; null listens on all
 * addresses) and the UDP port it listens on. The other settings keep their defaults.
 */
public class BroadcastServerConfig extends AbstractServerConfig {

    private String host;
    private int port;

    /**
     * Values are stored as given; the port is not range-checked here.
     */
    public BroadcastServerConfig(String host, int port) {
        this.host = host;
        this.port = port;
    }

    @Override
    public String getHost() {
        return host;
    }

    @Override
    public void setHost(String host) {
        this.host = host;
    }

    @Override
    public int getPort() {
        return port;
    }

    @Override
    public void setPort(int port) {
        this.port = port;
    }
}
