/*
 * Holds the single finder server. The static initializer creates and configures it when the class
 * loads, getThreadedInstance starts it on a named thread, and shutdown and isRunning delegate to
 * the current instance.
 */
package de.welberen.draco.conappgui.finder;

import de.welberen.draco.common.server.Server;

public final class FinderServerManager {

    private static Server instance = null;

    static {
        initialize();
    }

    private FinderServerManager() {
    }

    public static Server getInstance() {
        return instance;
    }

    public static Server getThreadedInstance() {
        final Server server = getInstance();
        // A thread is created only when the server has none yet, so later calls return the server
        // without starting another thread.
        if (server.getThread() == null) {
            final Thread thread = new Thread(server);
            thread.setName("FinderServerManager"); // NOI18N
            thread.setDaemon(server.getConfig().isUseDaemonThread());
            // A negative configured priority keeps the default thread priority.
            if (server.getConfig().getThreadPriority() > -1) {
                thread.setPriority(server.getConfig().getThreadPriority());
            }
            server.setThread(thread);
            thread.start();
        }
        return server;
    }

    public static synchronized void initialize() {
        final FinderServer server = new FinderServer();
        server.initialize(new FinderServerConfig());
        instance = server;
    }

    public static synchronized void shutdown() {
        instance.shutdown();
    }

    public static synchronized boolean isRunning() {
        return instance.isRunning();
    }

}
