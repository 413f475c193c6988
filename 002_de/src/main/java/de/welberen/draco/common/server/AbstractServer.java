/*
 * Holds the config, thread reference and shutdown flag shared by concrete servers, and delivers
 * events to the handlers listed in the config. The flag starts true, so a server counts as stopped
 * until a subclass clears it in run; it is volatile so a shutdown set from another thread is seen
 * by the receiving loop.
 */
package de.welberen.draco.common.server;

import de.welberen.draco.common.server.event.ServerEvent;
import de.welberen.draco.common.server.event.ServerEventHandler;

import java.util.List;

public abstract class AbstractServer implements Server {

    private static final System.Logger LOG = System.getLogger(AbstractServer.class.getName());
    private AbstractServerConfig serverConfig;
    private Thread thread;
    private volatile boolean shutdown = true;

    @Override
    public void initialize(ServerConfig config) throws RuntimeException {
        // Throws ClassCastException when the config is not an AbstractServerConfig.
        this.serverConfig = (AbstractServerConfig) config;
    }

    @Override
    public ServerConfig getConfig() {
        return serverConfig;
    }

    public void setShutdown(boolean shutdown) {
        this.shutdown = shutdown;
    }

    public boolean isShutdown() {
        return shutdown;
    }

    @Override
    public void shutdown() {
        setShutdown(true);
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
     * Handlers run in list order; an exception from one is logged and the remaining handlers still
     * receive the event.
     */
    protected static void handleEvent(Server server, ServerEvent event) {
        List eventHandlers = server.getConfig().getEventHandlers();
        for (int i = 0; i < eventHandlers.size(); i++) {
            ServerEventHandler eventHandler = (ServerEventHandler) eventHandlers.get(i);
            try {
                eventHandler.event(event);
            } 
            catch (Exception ex) {
                LOG.log(System.Logger.Level.WARNING, "", ex);
            }
        }
    }
}
