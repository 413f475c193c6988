/*
 * Provides shared plumbing for syslog servers: it stores the configuration, the worker thread and
 * a shutdown flag that subclasses use. The static helpers turn received bytes into an event and
 * pass that event to every handler registered in the config. initialize must be called first,
 * because getConfig returns null until it runs.
 */
package de.welberen.draco.syslog.server;

import de.welberen.draco.syslog.server.event.SyslogServerEvent;
import de.welberen.draco.syslog.server.event.SyslogServerEventHandler;

import java.net.InetAddress;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Abstract class for implementing the {@link SyslogServer} interface.
 */
public abstract class AbstractSyslogServer implements SyslogServer {
    
    private static final Logger LOG = Logger.getLogger(AbstractSyslogServer.class.getName());
    
    // members
    private AbstractSyslogServerConfig syslogServerConfig;
    private Thread thread;
    /**
     * This flag is set by shutdown() or setShutdown and read through isShutdown.
     */
    private boolean shutdown = false;
    
    @Override
    public void initialize(final SyslogServerConfig config) throws RuntimeException {
        // The cast throws ClassCastException for any config that is not an
        // AbstractSyslogServerConfig.
        syslogServerConfig = (AbstractSyslogServerConfig)config;
    }
    
    @Override
    public SyslogServerConfig getConfig() {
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
    
    protected static SyslogServerEvent createEvent(final byte[] lineBytes, final int lineBytesLength, final InetAddress inetAddr) {
        // Always decodes with CHAR_SET_DEFAULT, which is UTF-8.
        return new SyslogServerEvent(lineBytes, lineBytesLength, inetAddr, SyslogConstants.CHAR_SET_DEFAULT);
    }
    
    protected static void handleEvent(final SyslogServer syslogServer, final SyslogServerEvent event) {
        // trigger event handling
        final List eventHandlers = syslogServer.getConfig().getEventHandlers();
        // Handlers run in list order on the calling thread.
        for (int i = 0; i < eventHandlers.size(); i++) {
            final SyslogServerEventHandler eventHandler = (SyslogServerEventHandler) eventHandlers.get(i);
            // A handler exception is logged at WARNING and the loop continues, so the remaining
            // handlers still receive the event.
            try {
                // trigger single event handler
                eventHandler.event(event);
                
            } catch (final Exception ex) {
                LOG.log(Level.WARNING, null, ex);
            }
        }
    }
    
}
