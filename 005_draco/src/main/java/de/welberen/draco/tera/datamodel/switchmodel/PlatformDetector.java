/*
 * Probes a host to find which controller family and port it answers on. getPlatform tries six
 * fixed ports in a set order (NextGen before Classic, new before old, plain before SSL within each
 * pair) and returns the first one whose connect and disconnect both succeed, or UNKNOWN. checkPort
 * tests a single caller-chosen port with the controller family that the given platform implies. No
 * state is shared between calls, since each probe builds its own controller.
 */
package de.welberen.draco.tera.datamodel.switchmodel;

import de.welberen.draco.tera.datamodel.communication.nextgen.TeraIOController;

public final class PlatformDetector {

    private PlatformDetector() {
    }

    /**
     * Each constant pairs the port that getPlatform probes with whether the NextGen controller
     * serves it; UNKNOWN carries port 0 and no family.
     */
    public enum Platform {
        CLASSIC_OLD(5555, false),
        CLASSIC_SSL_OLD(5565, false),
        CLASSIC_NEW(5559, false),
        CLASSIC_SSL_NEW(5569, false),
        NEXTGEN(5659, true),
        NEXTGEN_SSL(5669, true),
        UNKNOWN(0, false);

        private final int port;
        private final boolean isNextGen;

        Platform(int port, boolean isNextGen) {
            this.port = port;
            this.isNextGen = isNextGen;
        }

        public int getPort() {
            return port;
        }

        public boolean isNextGen() {
            return isNextGen;
        }
    }

    /**
     * Any exception from a probe, including one thrown by createIP, passes control to the next
     * nested attempt, so a host that answers none of them costs six connection attempts before
     * UNKNOWN. The port literals repeat the enum values and must stay in step with them. The same
     * uniqueId is passed to every connect and disconnect.
     */
    public static Platform getPlatform(long uniqueId, String hostname) {
        try {
            // try connecting to the NextGen port without SSL
            var w = TeraIOController.createIP(hostname, 5659);
            w.connect(uniqueId);
            w.disconnect(uniqueId);
            return Platform.NEXTGEN;
        } catch (Exception nextgen_no_ssl) {
            try {
                // try connecting to the NextGen port with SSL
                var w = TeraIOController.createIP(hostname, 5669);
                w.connect(uniqueId);
                w.disconnect(uniqueId);
                return Platform.NEXTGEN_SSL;
            } catch (Exception nextgen_ssl) {
                try {
                    // try connecting to the Classic port without SSL (new)
                    var w = de.welberen.draco.tera.datamodel.communication.classic.nio.TeraIOController.createIP(hostname, 5559);
                    w.connect(uniqueId);
                    w.disconnect(uniqueId);
                    return Platform.CLASSIC_NEW;
                } catch (Exception classic_no_ssl_new) {
                    try {
                        // try connecting to the Classic port with SSL (new)
                        var w = de.welberen.draco.tera.datamodel.communication.classic.nio.TeraIOController.createIP(hostname, 5569);
                        w.connect(uniqueId);
                        w.disconnect(uniqueId);
                        return Platform.CLASSIC_SSL_NEW;
                    } catch (Exception classic_ssl_new) {
                        try {
                            // try connecting to the Classic port without SSL (old)
                            var w = de.welberen.draco.tera.datamodel.communication.classic.nio.TeraIOController.createIP(hostname, 5555);
                            w.connect(uniqueId);
                            w.disconnect(uniqueId);
                            return Platform.CLASSIC_OLD;
                        } catch (Exception classic_no_ssl_old) {
                            try {
                                // try connecting to the Classic port with SSL (old)
                                var w = de.welberen.draco.tera.datamodel.communication.classic.nio.TeraIOController.createIP(hostname, 5565);
                                w.connect(uniqueId);
                                w.disconnect(uniqueId);
                                return Platform.CLASSIC_SSL_OLD;
                            } catch (Exception classic_ssl_old) {
                                return Platform.UNKNOWN;
                            }
                        }
                    }
                }
            }
        }
    }

    public static boolean checkPort(Platform platform, String hostname, int port) {
        // The current time serves as the id for this one connect/disconnect pair.
        final long uniqueId = System.currentTimeMillis();
        try {
            // Only the two NextGen constants select the NextGen controller; the Classic constants
            // and UNKNOWN all use the classic one.
            if (platform == Platform.NEXTGEN || platform == Platform.NEXTGEN_SSL) {
                // try connecting to the given port
                var w = TeraIOController.createIP(hostname, port);
                w.connect(uniqueId);
                w.disconnect(uniqueId);
            } else {
                var w = de.welberen.draco.tera.datamodel.communication.classic.nio.TeraIOController.createIP(hostname, port);
                w.connect(uniqueId);
                w.disconnect(uniqueId);
            }

            // Reached only when both connect and disconnect completed without throwing; the
            // platform's own port is ignored in favour of the argument.
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

}
