/*
 * Provides the default settings and the event handler list shared by server configurations. Host
 * and port are left to subclasses. getEventHandlers returns the live list, and
 * AbstractServer.handleEvent reads it when dispatching, so changes made through it take effect
 * directly.
 */
package de.welberen.draco.common.server;

import de.welberen.draco.common.server.event.ServerEventHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Abstract implementation of the <code>ServerConfig</code> interface.
 *
 */
public abstract class AbstractServerConfig implements ServerConfig {

    private String charSet = "UTF-8";
    /**
     * Milliseconds, as documented in ServerConfig.
     */
    private long shutdownWait = 500;
    /**
     * By default the server thread is a daemon, so it does not keep the JVM alive.
     */
    private boolean useDaemonThread = true;
    /**
     * Any negative value means the default thread priority, per the ServerConfig contract.
     */
    private int threadPriority = -1;
    /**
     * Raw list of ServerEventHandler objects. The add and remove methods below change this same
     * instance.
     */
    private List eventHandlers = new ArrayList();

    @Override
    public String getCharSet() {
        return charSet;
    }

    @Override
    public void setCharSet(final String charSet) {
        this.charSet = charSet;
    }

    @Override
    public long getShutdownWait() {
        return shutdownWait;
    }

    @Override
    public void setShutdownWait(final long shutdownWait) {
        this.shutdownWait = shutdownWait;
    }

    @Override
    public List getEventHandlers() {
        return eventHandlers;
    }

    @Override
    public void addEventHandler(final ServerEventHandler eventHandler) {
        // ArrayList accepts duplicates, so a handler added twice receives each event twice.
        eventHandlers.add(eventHandler);
    }

    @Override
    public void removeEventHandler(final ServerEventHandler eventHandler) {
        // Removes only the first matching entry, as decided by the handler's equals method. A
        // missing handler is ignored.
        eventHandlers.remove(eventHandler);
    }

    @Override
    public void removeAllEventHandlers() {
        eventHandlers.clear();
    }

    @Override
    public boolean isUseDaemonThread() {
        return useDaemonThread;
    }

    @Override
    public void setUseDaemonThread(final boolean useDaemonThread) {
        this.useDaemonThread = useDaemonThread;
    }

    @Override
    public int getThreadPriority() {
        return threadPriority;
    }

    @Override
    public void setThreadPriority(final int threadPriority) {
        this.threadPriority = threadPriority;
    }
}
