package de.welberen.draco.common.server;

import java.beans.PropertyChangeListener;

/**
 * General interface for servers.
 */
public interface Server extends java.lang.Runnable {

    /**
     * Return the name of the server.
     *
     * @return the server name.
     */
    String getName();

    /**
     * Adds a property change listener.
     *
     * @param pl listener
     */
    public void addPropertyChangeListener(PropertyChangeListener pl);

    /**
     * Removes a property change listener.
     *
     * @param pl listener
     */
    public void removePropertyChangeListener(PropertyChangeListener pl);

    /**
     * Initializes the server.
     *
     * @param serverConfig the server configuration.
     */
    void initialize(ServerConfig serverConfig);

    ServerConfig getConfig();

    @Override
    public void run();

    /**
     * This is the thread running this server, or null; AbstractBroadcastServer clears it on
     * shutdown.
     */
    Thread getThread();

    void setThread(Thread thread);

    /**
     * Shuts down the server.
     */
    void shutdown();

    /**
     * Returns if the server is running or not.
     *
     * @return {@code true} if the server is running.
     */
    boolean isRunning();

    /**
     * Restarts the server.
     */
    void restart();
}
