/*
 * Maps the numeric syslog facility and severity codes to names and decodes raw message bytes into
 * a String. Both name lookups index a fixed table and fall back to the number as text. newString
 * clamps the length and gets its Charset from getCharset, which logs a warning and uses the
 * default charset name when the requested one cannot be loaded.
 */
package de.welberen.draco.syslog.server.util;

import de.welberen.draco.common.server.ServerCharSet;
import de.welberen.draco.syslog.server.SyslogConstants;

import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.UnsupportedCharsetException;

/**
 * Helpers to turn the fields of a syslog message into text.
 */
public final class SyslogUtility {

    private static final System.Logger LOG = System.getLogger(SyslogUtility.class.getName());

    /**
     * Names of the facility codes 0 to 23 (RFC 5424); the index is the code.
     */
    private static final String[] FACILITIES = new String[]{"kern", "user", "mail", "daemon", "auth", "syslog", "lpr", "news", "uucp", "cron", // NOI18N
        "authpriv", "ftp", "ntp", "security", "console", "clock", // NOI18N
        "local0", "local1", "local2", "local3", "local4", "local5", "local6", "local7"}; // NOI18N

    /**
     * Names of the severities 0 to 7; the index is the severity.
     */
    private static final String[] SEVERITIES = new String[]{"emergency", "alert", "critical", "error", "warn", "notice", "info", "debug"}; // NOI18N

    private SyslogUtility() {
    }

    /**
     * Returns the name of a facility code as parsed from the priority (priority &gt;&gt; 3), e.g.
     * "local0" for 16. A code outside 0 to 23 (e.g. -1 for a message without priority) is
     * returned as number.
     */
    public static String getFacilityString(final int facility) {
        // The range check guards the array index: 24 gives "24" and -1 gives "-1", with no
        // exception.
        if (facility >= 0 && facility < FACILITIES.length) {
            return FACILITIES[facility];
        }
        return String.valueOf(facility);
    }

    /**
     * Returns the name of a severity, e.g. "error" for {@link SyslogConstants#SEVERITY_ERROR}. A
     * value outside 0 to 7 is returned as number.
     */
    public static String getSeverityString(final int severity) {
        // For example, 8 or -3 comes back as "8" or "-3".
        if (severity >= 0 && severity < SEVERITIES.length) {
            return SEVERITIES[severity];
        }
        return String.valueOf(severity);
    }

    /**
     * Decodes the first {@code length} bytes with the character set of {@code charSet}. Without a
     * usable character set, {@link SyslogConstants#CHAR_SET_DEFAULT} is used. A negative length
     * or one beyond the array takes the whole array; {@code null} bytes give an empty string.
     */
    public static String newString(final ServerCharSet charSet, final byte[] bytes, final int length) {
        if (null == bytes) {
            return "";
        }
        // A length of 200 over 150 bytes decodes all 150 bytes. A length of 0 gives an empty
        // string.
        final int len = length < 0 || length > bytes.length ? bytes.length : length;
        // A null ServerCharSet and one whose getCharSet returns null both end up with the default
        // charset.
        return new String(bytes, 0, len, getCharset(null == charSet ? null : charSet.getCharSet()));
    }

    private static Charset getCharset(final String name) {
        // Charset.forName rejects a null name with IllegalArgumentException, which the catch below
        // would not handle, so null is filtered out first.
        if (null != name) {
            try {
                return Charset.forName(name);
            } catch (IllegalCharsetNameException | UnsupportedCharsetException ex) {
                LOG.log(System.Logger.Level.WARNING, "Unknown character set {0}, using {1}", name, SyslogConstants.CHAR_SET_DEFAULT);
            }
        }
        // This runs on every fallback, so an unknown name is logged again each time a message is
        // decoded.
        return Charset.forName(SyslogConstants.CHAR_SET_DEFAULT);
    }
}
