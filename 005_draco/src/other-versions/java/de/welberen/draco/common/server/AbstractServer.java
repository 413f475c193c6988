/*
 * Base for servers that keeps the configuration, the thread running the server and a shutdown
 * flag, leaving run, isRunning and restart to subclasses. handleEvent hands one event to each
 * handler listed in a server's configuration, in list order.
 */
package de.welberen.draco.common.server;

import de.welberen.draco.common.server.event.ServerEvent;
import de.welberen.draco.common.server.event.ServerEventHandler;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class AbstractServer implements Server {

    private final static Logger LOG = Logger.getLogger(AbstractServer.class.getName());
    private AbstractServerConfig syslogServerConfig;
    private Thread thread;
    /**
     * volatile, so a run loop on the server's thread sees a shutdown set from another thread.
     */
    private volatile boolean shutdown = false;

    @Override
    public void initialize(ServerConfig config) throws RuntimeException {
        // A config that is not an AbstractServerConfig fails here with ClassCastException.
        syslogServerConfig = (AbstractServerConfig) config;
    }

    @Override
    public ServerConfig getConfig() {
        return syslogServerConfig;
    }

    public void setShutdown(boolean shutdown) {
        this.shutdown = shutdown;
    }

    public boolean isShutdown() {
        return shutdown;
    }

    @Override
    public void shutdown() {
        shutdown = true;
    }

    @Override
    public Thread getThread() {
        return thread;
    }

    @Override
    public void setThread(Thread thread) {
        this.thread = thread;
    }

    /**
     * A handler that throws is logged and skipped, so the remaining handlers still get the event.
     */
    protected static void handleEvent(Server server, ServerEvent event) {
        List eventHandlers = server.getConfig().getEventHandlers();
        for (int i = 0; i < eventHandlers.size(); i++) {
            ServerEventHandler eventHandler = (ServerEventHandler) eventHandlers.get(i);
            try {
                eventHandler.event(event);
            } catch (Exception ex) {
                LOG.log(Level.WARNING, null, ex);
            }
        }
    }
}
