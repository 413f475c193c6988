/*
 * Holds the state shared by server implementations: the configuration, the thread the server runs
 * on, and a shutdown flag. It also dispatches events to the configured handlers. Subclasses are
 * expected to call initialize before using getConfig, and to check isShutdown in their run loop,
 * because shutdown only sets the flag.
 */
package de.welberen.draco.common.server;

import de.welberen.draco.common.server.event.ServerEvent;
import de.welberen.draco.common.server.event.ServerEventHandler;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Abstract implementation of the <code>Server</code> interface.
 *
 */
public abstract class AbstractServer implements Server {

    private final static Logger LOG = Logger.getLogger(AbstractServer.class.getName());
    /**
     * initialize casts the config, so a ServerConfig that is not an AbstractServerConfig fails
     * there with a ClassCastException.
     */
    private AbstractServerConfig syslogServerConfig;
    private Thread thread;
    /**
     * Volatile so that a flag set from another thread is seen by the server's loop. It starts as
     * true, so the server counts as stopped until something sets it to false.
     */
    private volatile boolean shutdown = true;

    @Override
    public void initialize(final ServerConfig config) throws RuntimeException {
        syslogServerConfig = (AbstractServerConfig) config;
    }

    @Override
    public ServerConfig getConfig() {
        return syslogServerConfig;
    }

    public void setShutdown(final boolean shutdown) {
        this.shutdown = shutdown;
    }

    public boolean isShutdown() {
        return shutdown;
    }

    @Override
    public void shutdown() {
        // Only raises the flag. The server thread itself is neither interrupted nor joined here.
        shutdown = true;
    }

    @Override
    public Thread getThread() {
        return thread;
    }

    @Override
    public void setThread(final Thread thread) {
        this.thread = thread;
    }

    /**
     * Passes the event to each handler in list order. An exception from one handler is logged, and
     * the remaining handlers still receive the event.
     */
    protected static void handleEvent(final Server server, final ServerEvent event) {
        final List eventHandlers = server.getConfig().getEventHandlers();
        for (int i = 0; i < eventHandlers.size(); i++) {
            final ServerEventHandler eventHandler = (ServerEventHandler) eventHandlers.get(i);
            try {
                eventHandler.event(event);
            } catch (Exception ex) {
                LOG.log(Level.WARNING, null, ex);
            }
        }
    }
}
