package de.welberen.draco.common.server;

import de.welberen.draco.common.server.event.ServerEventHandler;

import java.util.List;

/**
 * Interface for a Server configuration.
 *
 */
public interface ServerConfig {

    /**
     * Returns the host of this server.
     *
     * @return host of this server
     */
    public String getHost();

    /**
     * Sets the host of this server.
     *
     * @param host host of this server
     */
    public void setHost(String host);

    /**
     * Returns the port of this server.
     *
     * @return port of this server
     */
    public int getPort();

    /**
     * Sets the port of this server.
     *
     * @param port port of this server
     */
    public void setPort(int port);

    /**
     * Returns the character set used for operations.
     *
     * @return Character Set used for operations
     */
    public String getCharSet();

    /**
     * Sets the character set used for operations.
     *
     * @param charSet character set used for operations
     */
    public void setCharSet(String charSet);

    /**
     * If true, the server will be running in a Daemon thread.
     * If false, it must be shut down explicitly before terminating the JVM.<p>
     * Daemon threads are terminated by the JVM automatically if they still exist, while
     * the JVM shuts down.
     *
     * @return daemon thread used
     */
    public boolean isUseDaemonThread();

    /**
     * If set to true, the server will be running in a Daemon thread.
     * If false, it must be shut down explicitly before terminating the JVM.
     *
     * @param useDaemonThread true if a daemon thread should be used
     */
    public void setUseDaemonThread(boolean useDaemonThread);

    /**
     * The priority this server will run with
     *
     * @return priority
     */
    public int getThreadPriority();

    /**
     * The priority this server will run with. A value less than 0
     * indicates the default priority
     *
     * @param threadPriority priority of the server thread
     */
    public void setThreadPriority(int threadPriority);

    /**
     * Returns the list of event handlers
     *
     * @return list of event handlers
     */
    public List getEventHandlers();

    /**
     * The time the sever will wait to shutdown.
     * This is handled a little differently in different server implementations, depending on how blocking methods should
     * be handled.
     *
     * @return wait time before shutdown in ms
     */
    public long getShutdownWait();

    /**
     * The time the server will wait before executing the shutdown.
     *
     * @param shutdownWait wait time before shutdown in ms
     */
    public void setShutdownWait(long shutdownWait);

    /**
     * Add an event handler to the server
     *
     * @param eventHandler event handler to add
     */
    public void addEventHandler(ServerEventHandler eventHandler);

    /**
     * Remove an event handler from the server
     *
     * @param eventHandler event handler to remove
     */
    public void removeEventHandler(ServerEventHandler eventHandler);

    /**
     * Removes all event handlers from the server.
     */
    public void removeAllEventHandlers();
}
