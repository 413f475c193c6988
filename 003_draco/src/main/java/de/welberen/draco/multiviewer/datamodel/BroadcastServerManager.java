/*
 * Holds a process-wide list of broadcast servers, filled when the class loads with server "1" on
 * the grid port and server "2" on the SSL grid port. getThreadedInstance starts a given server on
 * its own named thread, and shutdownAll asks each listed server to shut down.
 */
package de.welberen.draco.multiviewer.datamodel;

import de.welberen.draco.common.server.Server;
import de.welberen.draco.common.server.ServerConstants;
import de.welberen.draco.multiviewer.datamodel.communication.BroadcastServer;
import de.welberen.draco.tera.datamodel.communication.broadcast.BroadcastServerConfig;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class BroadcastServerManager implements ServerConstants {

    private static final List<BroadcastServer> SERVERLIST = new ArrayList<>();

    static {
        initialize();
    }

    private BroadcastServerManager() {
    }

    public static Collection<BroadcastServer> getServerList() {
        // Returns the shared list itself, so callers see servers added by later initialize calls.
        return SERVERLIST;
    }

    public static Server getThreadedInstance(BroadcastServer server) {
        // A server that already has a thread is returned as is, so repeated calls never start a
        // second thread for it.
        if (server.getThread() == null) {
            Thread thread = new Thread(server);
            thread.setName("BroadcastServer_" + server.getName());
            thread.setDaemon(server.getConfig().isUseDaemonThread());
            // A negative priority in the config keeps the thread's default priority.
            if (server.getConfig().getThreadPriority() > -1) {
                thread.setPriority(server.getConfig().getThreadPriority());
            }
            server.setThread(thread);
            thread.start();
        }
        return server;
    }

    /**
     * Each call appends two new servers, so calling it again after class loading grows the list to
     * four, six and so on.
     */
    public static synchronized void initialize() {
        BroadcastServer server;
        server = new BroadcastServer("1");
        server.initialize(new BroadcastServerConfig(null, MultiviewerConstants.GRID_PORT));
        SERVERLIST.add(server);
        server = new BroadcastServer("2");
        server.initialize(new BroadcastServerConfig(null, MultiviewerConstants.GRID_PORT_SSL));
        SERVERLIST.add(server);
    }
    
    public static synchronized void shutdownAll() {
        for (Server server : SERVERLIST) {
            server.shutdown();
        }
    }

}
