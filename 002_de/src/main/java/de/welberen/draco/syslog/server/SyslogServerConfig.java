package de.welberen.draco.syslog.server;

import de.welberen.draco.syslog.server.event.SyslogServerEventHandler;

import java.util.List;

/**
 * Interface for syslog server configuration.
 */
public interface SyslogServerConfig {
    
    /**
     * Get the configured local IP address to bind to. If null then will bind to all local addresses.
     * 
     * @return The configured local IP address to bind to, or null
     */
    String getHost();
    
    /**
     * Set the configured local IP address to bind to. If null then will bind to all local addresses.
     * 
     * @param host
     *            The configured local IP address to bind to, or null
     */
    void setHost(final String host);
    
    /**
     * Get the configured port to bind to.
     * 
     * @return The configured port to bind to.
     */
    int getPort();
    
    /**
     * Set the configured port to bind to.
     * 
     * @param port
     *            The configured port to bind to.
     */
    void setPort(final int port);
    
    /**
     * Get whether or not to run the syslog server thread with a daemon priority.
     * 
     * @return Whether or not to run the syslog server thread with a daemon priority.
     */
    boolean isUseDaemonThread();
    
    /**
     * Set whether or not to run the syslog server thread with a daemon priority.
     * 
     * @param useDaemonThread
     *            Whether or not to run the syslog server thread with a daemon priority.
     */
    void setUseDaemonThread(final boolean useDaemonThread);
    
    /**
     * The priority of the Syslog server thread
     * 
     * @return The thread priority
     */
    int getThreadPriority();
    
    /**
     * Set the priority of the Syslog serve thread
     * 
     * @param threadPriority
     *            The thread priority
     */
    void setThreadPriority(final int threadPriority);
    
    /**
     * Get the {@link SyslogServerEventHandler} event handlers registered with this SyslogServer.
     * 
     * @return The registered {@link SyslogServerEventHandler} event handlers
     */
    List getEventHandlers();
    
    /**
     * Get the number of milliseconds to wait for a shutdown of the syslog server socket listener thread(s). This is the time the server allows an existing connection to complete
     * before closing the thread.
     * 
     * @return The number of milliseconds to wait for a shutdown of the syslog server socket listener thread(s).
     */
    long getShutdownWait();
    
    /**
     * Set the number of milliseconds to wait for a shutdown of the syslog server socket listener thread(s). This is the time the server allows an existing connection to complete
     * before closing the thread.
     * 
     * @param milliseconds
     *            The number of milliseconds to wait for a shutdown of the syslog server socket listener thread(s).
     */
    void setShutdownWait(final long milliseconds);
    
    /**
     * Adds the given {@link SyslogServerEventHandler} for the event handler list.
     * 
     * @param eventHandler
     *            {@link SyslogServerEventHandler} to add
     * 
     */
    void addEventHandler(final SyslogServerEventHandler eventHandler);
    
    /**
     * Removes the given {@link SyslogServerEventHandler} for the event handler list.
     * 
     * @param eventHandler
     *            {@link SyslogServerEventHandler} to remove
     * 
     */
    void removeEventHandler(final SyslogServerEventHandler eventHandler);
    
    /**
     * Removes all {@link SyslogServerEventHandler} from the event handler list.
     * 
     */
    void removeAllEventHandlers();
    
}
