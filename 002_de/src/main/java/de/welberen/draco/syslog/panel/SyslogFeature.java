package de.welberen.draco.syslog.panel;

/**
 * Feature of a tab that shows the syslog view. While one is in the lookup, the monitoring action
 * knows that a syslog view is open.
 */
public interface SyslogFeature {

    /**
     * Closes the view, i.e. the tab that hosts it.
     */
    void close();
}
