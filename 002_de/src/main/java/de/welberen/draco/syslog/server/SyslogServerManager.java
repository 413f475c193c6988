/*
 * Keeps one lazily created UDP syslog server for the whole program and can run it on a thread of
 * its own. getInstance builds the server once and initializes it with a private config whose host
 * is null and whose port comes from getConfiguredPort. getThreadedInstance goes through
 * getInstance, then creates, stores and starts a thread only if the server holds none. All public
 * methods lock on the class, so creation and the thread check never run twice at the same time.
 */
package de.welberen.draco.syslog.server;

import de.welberen.draco.common.server.AbstractServerConfig;
import de.welberen.draco.common.server.Server;

/**
 * Holds the one syslog server (UDP) of the program. The port is read from the system property
 * <code>default.syslog.port</code> when the server is created, and defaults to
 * {@link SyslogConstants#SYSLOG_PORT_DEFAULT}; the server binds to all local addresses.
 */
public final class SyslogServerManager {

    private static final System.Logger LOG = System.getLogger(SyslogServerManager.class.getName());

    /**
     * Null until the first getInstance call. It is assigned only after initialize returns, so if
     * initialize throws it stays null and the next call tries again.
     */
    private static Server instance = null;

    private SyslogServerManager() {
    }

    /**
     * Returns the syslog server, creating and initializing it on the first call. The server is
     * not started; see {@link #getThreadedInstance()}.
     */
    public static synchronized Server getInstance() {
        if (null == instance) {
            final Server server = new UdpSyslogServer();
            server.initialize(new UdpSyslogServerConfig(null, getConfiguredPort()));
            instance = server;
        }
        return instance;
    }

    /**
     * Returns the syslog server and starts its thread, unless it has one already. After a shutdown
     * (which drops the thread) the server is started again.
     */
    public static synchronized Server getThreadedInstance() {
        final Server server = getInstance();
        if (null == server.getThread()) {
            final Thread thread = new Thread(server);
            // The thread name carries the configured port, e.g. port 1514 gives
            // "SyslogServer_1514".
            thread.setName("SyslogServer_" + server.getConfig().getPort()); // NOI18N
            // Daemon flag and priority have to be set before start().
            thread.setDaemon(server.getConfig().isUseDaemonThread());
            // A configured priority of -1 or below keeps the inherited priority.
            if (server.getConfig().getThreadPriority() > -1) {
                thread.setPriority(server.getConfig().getThreadPriority());
            }
            // The thread is stored on the server before it starts, so a later call inside the
            // class lock sees it and starts no second thread.
            server.setThread(thread);
            thread.start();
        }
        return server;
    }

    /**
     * @return {@code true} if the syslog server exists and listens on its port
     */
    public static synchronized boolean isRunning() {
        // Never creates the server: before the first getInstance call this returns false.
        return null != instance && instance.isRunning();
    }

    private static int getConfiguredPort() {
        final String port = System.getProperty("default.syslog.port"); // NOI18N
        // A missing or whitespace-only property counts as unset. Surrounding spaces are trimmed,
        // so " 1514 " parses as 1514.
        if (null != port && !port.trim().isEmpty()) {
            try {
                return Integer.parseInt(port.trim());
            } catch (NumberFormatException ex) {
                LOG.log(System.Logger.Level.WARNING, "Invalid syslog port {0}, using {1}", port, SyslogConstants.SYSLOG_PORT_DEFAULT);
            }
        }
        return SyslogConstants.SYSLOG_PORT_DEFAULT;
    }

    /**
     * Configuration of the UDP syslog server: host and port, everything else at its default.
     */
    private static final class UdpSyslogServerConfig extends AbstractServerConfig {

        private String host;
        private int port;

        UdpSyslogServerConfig(final String host, final int port) {
            this.host = host;
            this.port = port;
        }

        @Override
        public String getHost() {
            return host;
        }

        @Override
        public void setHost(final String host) {
            this.host = host;
        }

        @Override
        public int getPort() {
            return port;
        }

        @Override
        public void setPort(final int port) {
            this.port = port;
        }
    }
}
