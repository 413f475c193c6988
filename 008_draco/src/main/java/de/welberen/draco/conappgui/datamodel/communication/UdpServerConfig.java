/*
 * Holds the bind address and port for the UDP server; the overrides simply store and return the
 * two fields.
 */
package de.welberen.draco.conappgui.datamodel.communication;

import de.welberen.draco.common.server.AbstractServerConfig;

/**
 * Configuration of the UdpServer: it listens on all local addresses (host null) on the port the
 * extenders send their tool requests to. The other settings keep their defaults.
 */
public class UdpServerConfig extends AbstractServerConfig {

    private String host = null;
    /**
     * Default until setPort replaces it; no range check is made.
     */
    private int port = DefaultControllerConstants.IPAPP_TOOL_PORT;

    @Override
    public String getHost() {
        return host;
    }

    @Override
    public void setHost(final String host) {
        this.host = host;
    }

    @Override
    public int getPort() {
        return port;
    }

    @Override
    public void setPort(final int port) {
        this.port = port;
    }
}
