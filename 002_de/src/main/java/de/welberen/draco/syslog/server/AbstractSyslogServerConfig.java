/*
 * Holds the settings that do not depend on the transport as plain mutable fields, plus a list of
 * event handlers. The setters store values without checks, and none of the fields is volatile or
 * synchronized. Subclasses add only host and port.
 */
package de.welberen.draco.syslog.server;

import de.welberen.draco.syslog.server.event.SyslogServerEventHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the {@link SyslogServerConfig} implementations: holds the settings that do not depend
 * on the transport, each starting at its {@link SyslogConstants} default. Host and port are left
 * to the subclass.
 */
public abstract class AbstractSyslogServerConfig implements SyslogServerConfig {

    private long shutdownWait = SyslogConstants.SERVER_SHUTDOWN_WAIT_DEFAULT;

    private boolean useDaemonThread = SyslogConstants.USE_DAEMON_THREAD_DEFAULT;

    private int threadPriority = SyslogConstants.THREAD_PRIORITY_DEFAULT;

    /**
     * getEventHandlers returns this same list, so changes made through it affect later dispatch.
     */
    private final List<SyslogServerEventHandler> eventHandlers = new ArrayList<>();

    @Override
    public long getShutdownWait() {
        return shutdownWait;
    }

    @Override
    public void setShutdownWait(final long milliseconds) {
        // No range check: zero or negative values are stored as given.
        this.shutdownWait = milliseconds;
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
        // Stored unchecked; values outside Thread.MIN_PRIORITY to Thread.MAX_PRIORITY are not
        // rejected here.
        this.threadPriority = threadPriority;
    }

    @Override
    public List getEventHandlers() {
        // Returned as a raw List, so callers get no element type from the compiler.
        return eventHandlers;
    }

    @Override
    public void addEventHandler(final SyslogServerEventHandler eventHandler) {
        // Duplicates are kept: adding the same handler twice stores two entries, and null is
        // stored as well.
        eventHandlers.add(eventHandler);
    }

    @Override
    public void removeEventHandler(final SyslogServerEventHandler eventHandler) {
        // Removes only the first entry that equals the handler, so one of two duplicates remains.
        eventHandlers.remove(eventHandler);
    }

    @Override
    public void removeAllEventHandlers() {
        eventHandlers.clear();
    }
}
