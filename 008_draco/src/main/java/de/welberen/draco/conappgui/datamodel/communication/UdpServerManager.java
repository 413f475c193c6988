/*
 * Holds the process-wide UdpServer, built and configured with UdpServerConfig by the static
 * initializer. getInstance returns it without starting it. getThreadedInstance starts it on a
 * named thread the first time the server has no thread, applying the config's daemon flag and
 * priority. shutdown and isRunning act on whichever instance is current.
 */
package de.welberen.draco.conappgui.datamodel.communication;

import de.welberen.draco.common.server.Server;

public final class UdpServerManager {

    private static Server instance;

    static {
        initialize();
    }

    private UdpServerManager() {
    }

    public static Server getInstance() {
        return instance;
    }
    
    public static Server getThreadedInstance() {
        Server server = getInstance();
        // A server that already has a thread is returned as is, so repeated calls do not start a
        // second thread.
        if (server.getThread() == null) {
            Thread thread = new Thread(server);
            thread.setName("UdpServerManager");
            thread.setDaemon(server.getConfig().isUseDaemonThread());
            // A configured priority of -1 or lower leaves the thread's default priority.
            if (server.getConfig().getThreadPriority() > -1) {
                thread.setPriority(server.getConfig().getThreadPriority());
            }
            server.setThread(thread);
            thread.start();
        }
        return server;
    }

    /**
     * Calling this again replaces the held server with a new, unstarted one; shutdown reaches only
     * that new instance.
     */
    public static synchronized void initialize() {
        final UdpServer server = new UdpServer();
        server.initialize(new UdpServerConfig());
        instance = server;
    }

    public static synchronized void shutdown() {
        instance.shutdown();
    }

    public static synchronized boolean isRunning() {
        return instance.isRunning();
    }
}
