/*
 * Holds the bind address and port for the log server; callers set both before
 * server.initialize(config), as the loopback test does with a free port.
 */
package de.welberen.draco.conappgui.log;

import de.welberen.draco.common.server.AbstractServerConfig;
import de.welberen.draco.conappgui.datamodel.Constants;

/**
 * Configuration of the LogServer: it listens on all local addresses (host null) on the default
 * log port. The other settings keep their defaults.
 */
public class LogServerConfig extends AbstractServerConfig {

    private String host = null;
    /**
     * Replaced as a whole by setPort; no range check is made.
     */
    private int port = Constants.DEFAULT_LOG_PORT;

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
