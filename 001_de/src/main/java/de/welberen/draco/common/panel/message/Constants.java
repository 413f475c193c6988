/*
 * Shared constants for the message panel: the severity levels, where new rows are inserted, and
 * the timestamp pattern.
 */
package de.welberen.draco.common.panel.message;

public final class Constants {

    public enum Severity {
        DEBUG,
        INFO,
        NOTICE,
        WARNING,
        ERROR,
        SUCCESS
    }

    public enum InsertOrder {
        FIRST,
        LAST
    }

    public final static String DATE_FORMAT_ISO_8601 = "yyyy-MM-dd'T'HH:mm:ss.SSS";

    private Constants() {
    }

}
