/*
 * Loads a saved session from a text file into a SessionData, one key=value pair per line. The
 * public method streams the file and splits each line at "=". The private overload then picks the
 * setter for that key and converts the value. When a value cannot be converted, it stores a fixed
 * default for that field. Errors are only logged and nothing is returned, so after a read error
 * the SessionData keeps whatever the earlier lines set.
 */
package de.welberen.draco.conappgui.datamodel;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

public final class Utils {
    private static final System.Logger LOG = System.getLogger(Utils.class.getName());

    private Utils() {
    }

    /**
     * A null path is logged and leaves sessionData unchanged. Lines are applied in file order, so
     * for a repeated key the last line wins. The try-with-resources closes the file handle once
     * the stream is used up.
     */
    public static void readSession(final SessionData sessionData, final Path path) {
        if (null == path) {
            LOG.log(System.Logger.Level.ERROR, "Path is null");
            return;
        }
        try (Stream<String> stream = Files.lines(path)) {
            // split drops trailing empty parts, so "cp=" gives one part and "a=b=c" gives three;
            // the overload ignores both because it needs exactly two.
            stream.forEach(s -> readSession(sessionData, s.split("=")));
        } catch (IOException ex) {
            LOG.log(System.Logger.Level.ERROR, ex.getMessage(), ex);
        }
    }

    /**
     * Keys are matched case-sensitively against fixed two-letter codes, and the value is used
     * exactly as split left it, without trimming.
     */
    private static void readSession(final SessionData sessionData, final String[] items) {
        if (items.length != 2) {
            return;
        }
        if (items[0].equals("dc")) {
            try {
                // parseBoolean gives true only for "true" in any letter case; "1" or "yes" store
                // false.
                boolean dc = Boolean.parseBoolean(items[1]);
                sessionData.setDynamicConnect(dc);
            } catch (Exception e) {
                LOG.log(System.Logger.Level.ERROR, "set dynamic to false", e);
                sessionData.setDynamicConnect(false);
            }
        } else if (items[0].equals("ad")) {
            try {
                // parseInt throws NumberFormatException, which is a subclass of
                // IllegalArgumentException. This one catch therefore handles a non-numeric value
                // as well as any IllegalArgumentException thrown by valueOf.
                int audioDevice = Integer.parseInt(items[1]);
                sessionData.setAudioDevice(Constants.AudioDevice.valueOf(audioDevice));
            } catch (IllegalArgumentException e) {
                LOG.log(System.Logger.Level.ERROR, "set audio device to default", e);
                sessionData.setAudioDevice(Constants.AudioDevice.NOT_AVAILABLE);
            }
        } else if (items[0].equals("cp")) {
            try {
                // The port is not range-checked here, so "-5" is stored as -5.
                sessionData.setConfigurationPort(Integer.parseInt(items[1]));
            } catch (NumberFormatException e) {
                LOG.log(System.Logger.Level.ERROR, "set configuration port to 0", e);
                sessionData.setConfigurationPort(0);
            }
        } else if (items[0].equals("ak")) {
            try {
                int hostKey = Integer.parseInt(items[1]);
                sessionData.setHostKey(Constants.HostKey.valueOf(hostKey));
            } catch (IllegalArgumentException e) {
                LOG.log(System.Logger.Level.ERROR, "set hostkey to default", e);
                sessionData.setHostKey(Constants.HostKey.RIGHTCONTROL);
            }
        } else if (items[0].equals("ll")) {
            try {
                int logLevel = Integer.parseInt(items[1]);
                sessionData.setLogLevel(Constants.LogLevel.valueOf(logLevel));
            } catch (IllegalArgumentException e) {
                LOG.log(System.Logger.Level.ERROR, "set loglevel to default", e);
                sessionData.setLogLevel(Constants.LogLevel.ERROR);
            }
        } else if (items[0].equals("lp")) {
            try {
                sessionData.setLogPort(Integer.parseInt(items[1]));
            } catch (NumberFormatException ex) {
                // Unlike the other fallbacks, a bad log port is reset to 0 without a log entry.
                sessionData.setLogPort(0);
            }
        } else if (items[0].equals("if")) {
            try {
                sessionData.setNetworkInterface(Constants.NetworkInterface.valueOfName(items[1]));
            } catch (IllegalArgumentException e) {
                LOG.log(System.Logger.Level.ERROR, "set network interface to default", e);
                sessionData.setNetworkInterface(Constants.NetworkInterface.NOT_SET);
            }
        } else if (items[0].equals("mc")) {
            String mc = items[1];
            // The all-ones broadcast address is replaced with 0.0.0.0. Any other text is stored
            // without validation.
            if (mc.equals("255.255.255.255")) {
                sessionData.setMulticast("0.0.0.0");
            } else {
                sessionData.setMulticast(items[1]);
            }
        } else if (items[0].equals("fk")) {
            try {
                int fastKey = Integer.parseInt(items[1]);
                sessionData.setOsdFastKey(Constants.FastKey.valueOf(fastKey));
            } catch (IllegalArgumentException e) {
                LOG.log(System.Logger.Level.ERROR, "set fastkey to default", e);
                sessionData.setOsdFastKey(Constants.FastKey.DEFAULT);
            }
        } else if (items[0].equals("hk")) {
            try {
                int hotKey = Integer.parseInt(items[1]);
                sessionData.setOsdHotKey(Constants.HotKey.valueOf(hotKey));
            } catch (IllegalArgumentException e) {
                LOG.log(System.Logger.Level.ERROR, "set hotkey to default", e);
                sessionData.setOsdHotKey(Constants.HotKey.LEFTCONTROL);
            }
        } else if (items[0].equals("sn")) {
            // The serial number is kept as text; FindExtenderEventHandler later parses it with
            // Integer.parseInt, so it must be decimal digits there.
            sessionData.setSerialNumber(items[1]);
        } else if (items[0].equals("vp")) {
            try {
                int vp = Integer.parseInt(items[1]);
                sessionData.setVideoPort(vp);
            } catch (NumberFormatException ex) {
                LOG.log(System.Logger.Level.ERROR, "set video port to 0", ex);
                sessionData.setVideoPort(0);
            }
        } else if (items[0].equals("st")) {
            sessionData.setName(items[1]);
            // The display name follows the name only while it is still empty. With "dt=A" before
            // "st=B", A is kept; with "st=B" alone, both are B; with "dt=A" after "st=B", A
            // overwrites B.
            if (sessionData.getDisplayName() == null || sessionData.getDisplayName().isBlank()) {
                sessionData.setDisplayName(items[1]);
            }
        } else if (items[0].equals("dt")) {
            sessionData.setDisplayName(items[1]);
        } else if (!items[0].equals("lf")) {
            LOG.log(System.Logger.Level.WARNING, "Key not found: " + items[0]);
        }
    }
}
