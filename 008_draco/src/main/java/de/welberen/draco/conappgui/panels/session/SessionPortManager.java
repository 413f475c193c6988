/*
 * Keeps one shared pool of session ports and tracks which are in use. Each entry pairs a video
 * port with a configuration port. Callers get the pool from getInstance, mark ports with
 * setPortUsed, and look ports up either by video port or as the first free one. The list keeps its
 * construction order, so "first" means the lowest free port. The used flags are plain mutable
 * fields with no synchronization.
 */
package de.welberen.draco.conappgui.panels.session;

import de.welberen.draco.common.feature.Nameable;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public final class SessionPortManager {

    public final class SessionPort implements Nameable {

        private final int port;
        private boolean used;

        public SessionPort(int port, boolean used) {
            this.port = port;
            this.used = used;
        }

        public int getVideoPort() {
            return port;
        }

        // the configuration port is the video port shifted by 100
        public int getConfigurationPort() {
            // For example, video port 52000 pairs with configuration port 52100.
            return port + 100;
        }

        public boolean isUsed() {
            return used;
        }

        public void setUsed(boolean used) {
            this.used = used;
        }

        @Override
        public String getName() {
            // Video port 52007 gives the name "52007, 52107".
            return String.format("%d, %d", getVideoPort(), getConfigurationPort());
        }
    }

    private static final SessionPortManager INSTANCE = new SessionPortManager();

    private final List<SessionPort> sessionPorts = new ArrayList<>();

    /**
     * Builds 21 entries, for video ports 52000 to 52020 inclusive, all of them free at first.
     */
    private SessionPortManager() {
        // initialize all available video ports
        for (int i = 52000; i <= 52020; i++) {
            sessionPorts.add(new SessionPort(i, false));
        }
    }

    /**
     * Only the first entry whose video port matches is changed; a port outside the pool is
     * silently ignored.
     */
    public void setPortUsed(int port, boolean used) {
        for (SessionPort sessionPort : sessionPorts) {
            if (port == sessionPort.getVideoPort()) {
                sessionPort.setUsed(used);
                break;
            }
        }
    }

    // falls back to the first unused port if the requested one is unknown
    public SessionPort getSessionPort(int port, boolean useDefault) {
        // The fallback is null when every port is used.
        return sessionPorts.stream()
                .filter(sp -> sp.getVideoPort() == port)
                .findFirst()
                .orElse(getFirstAvailable());
    }

    public SessionPort getFirstAvailable() {
        return sessionPorts.stream()
                .filter(sp -> !sp.isUsed())
                .findFirst()
                .orElse(null);
    }

    /**
     * Returns the free ports. The passed port is also kept even when it is used, but only if
     * exactly one value is given: with 52003 used, passing 52003 keeps it in the list.
     */
    public List<SessionPort> getAvailableSessionPorts(int... included) {
        return sessionPorts.stream()
                .filter(sp -> !sp.isUsed() || (included.length == 1 && sp.getVideoPort() == included[0]))
                .collect(Collectors.toList());
    }

    public static SessionPortManager getInstance() {
        return INSTANCE;
    }
}
