package de.welberen.draco.common.server;

/**
 * Interface for all running servers. To build your own server it is required to
 * implement this interface.
 */
public interface Server extends Runnable {

    void initialize(ServerConfig config);

    ServerConfig getConfig();

    void run();

    Thread getThread();

    /**
     * Stores the thread running this server so getThread can return it.
     */
    void setThread(Thread t);

    void shutdown();

    boolean isRunning();

    void restart();
    
}
