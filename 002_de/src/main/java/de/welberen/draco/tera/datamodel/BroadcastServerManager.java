package de.welberen.draco.tera.datamodel;

import de.welberen.draco.common.server.Server;
import de.welberen.draco.common.server.ServerConstants;
import de.welberen.draco.tera.datamodel.communication.broadcast.BroadcastServerConfig;
import de.welberen.draco.tera.datamodel.communication.broadcast.DefaultBroadcastServer;
import de.welberen.draco.tera.datamodel.communication.broadcast.IpBroadcastServer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class BroadcastServerManager implements ServerConstants {
    /**
     * getServerList returns this list itself, so callers see, and can change, the live registry.
     */
    private static final List<Server> SERVERLIST = new ArrayList<Server>();

    public static final String TERA_SERVER_KEY = "TERA";
    public static final String TERA_SSL_SERVER_KEY = "TERA_SSL";
    public static final String MV_SERVER_KEY = "MV";
    public static final String MV_SSL_SERVER_KEY = "MV_SSL";
    public static final String IPEXT_SERVER_KEY = "IP_EXT";

    static {
        initialize();
    }

    private BroadcastServerManager() {
       
    }

    public static Collection<Server> getServerList() {
        return SERVERLIST;
    }

    /**
     * Provides a ready to use instance of this server.
     * This method does not create an instance of this server, its
     * only purpose is to make an already initialized instance ready
     * to use. If the server is already active, it does not create a
     * new instance of the server's thread.
     *
     * @param server the initialized BroadcastServer instance
     * @return ready to use BroadcastServer
     */
    public static Server getThreadedInstance(Server server) {
        // check for running thread
        if (server.getThread() == null) {
            // Only a null thread is checked, so a server whose thread has ended keeps it and is
            // not restarted.
            Thread thread = new Thread(server);
            thread.setName("BroadcastServer_" + server.getName());
            // Daemon flag and priority have to be set before start(); Thread rejects setDaemon
            // once started.
            thread.setDaemon(server.getConfig().isUseDaemonThread());
            // A configured priority of -1 or below leaves the priority the new thread inherits
            // from its creator.
            if (server.getConfig().getThreadPriority() > -1) {
                thread.setPriority(server.getConfig().getThreadPriority());
            }   // if
            server.setThread(thread);
            // start the server's thread
            thread.start();
        }   // if
        return server;
    }   // getThreadedInstance

    /**
     * Registers five servers, each initialized before it is added. Every call appends another
     * five, and the static block already makes the first call.
     */
    public static synchronized void initialize() {
        Server server = new DefaultBroadcastServer(TERA_SERVER_KEY);
        server.initialize(new BroadcastServerConfig(null, TeraConstants.GRID_PORT));
        SERVERLIST.add(server);

        server = new DefaultBroadcastServer(TERA_SSL_SERVER_KEY);
        server.initialize(new BroadcastServerConfig(null, TeraConstants.GRID_PORT_SSL));
        SERVERLIST.add(server);

        server = new DefaultBroadcastServer(MV_SERVER_KEY);
        server.initialize(new BroadcastServerConfig(null, TeraConstants.GRID_MV_PORT));
        SERVERLIST.add(server);

        server = new DefaultBroadcastServer(MV_SSL_SERVER_KEY);
        server.initialize(new BroadcastServerConfig(null, TeraConstants.GRID_MV_PORT_SSL));
        SERVERLIST.add(server);

        server = new IpBroadcastServer(IPEXT_SERVER_KEY);
        server.initialize(new BroadcastServerConfig(null, TeraConstants.IPEXT_TOOL_PORT));
        SERVERLIST.add(server);
    }   // initialize

    /**
     * shutdown all registered server instances.
     */
    public static synchronized void shutdownAll() {
        for (Server server : SERVERLIST) {
            server.shutdown();
        }	// for
    }	// shutdownAll
}   // BroadcastServerManager
