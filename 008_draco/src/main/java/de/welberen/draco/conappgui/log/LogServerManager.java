/*
 * Holds the single LogServer, which is created and configured when the class loads, and starts it
 * on its own thread on demand.
 */
package de.welberen.draco.conappgui.log;

import de.welberen.draco.common.server.Server;

public final class LogServerManager {
    private static Server instance;

    static {
        initialize();
    }

    private LogServerManager() {
    }

    public static Server getInstance() {
        return instance;
    }

    public static Server getThreadedInstance() {
        final Server server = getInstance();
        // A thread is started only when none is recorded; LogServer.shutdown clears the recorded
        // thread, so a later call starts a new one.
        if (server.getThread() == null) {
            final Thread thread = new Thread(server);
            thread.setName("LogServerManager");
            thread.setDaemon(server.getConfig().isUseDaemonThread());
            // Priority is set only for values above -1; for example, 5 is applied, while -1 keeps
            // the thread's default.
            if (server.getConfig().getThreadPriority() > -1) {
                thread.setPriority(server.getConfig().getThreadPriority());
            }
            server.setThread(thread);
            thread.start();
        }
        return server;
    }

    public static synchronized void initialize() {
        final LogServer server = new LogServer();
        server.initialize(new LogServerConfig());
        instance = server;
    }

    public static synchronized void shutdown() {
        instance.shutdown();
    }

    public static synchronized boolean isRunning() {
        return instance.isRunning();
    }
}
