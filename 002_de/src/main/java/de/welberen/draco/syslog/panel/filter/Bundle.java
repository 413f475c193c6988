/*
 * Supplies localized text for the filter panel's labels, titles and buttons: each static accessor
 * passes one fixed key to NbBundle.getMessage, which finds the key in this package's Bundle
 * properties, using Bundle.class to locate them. Each key mirrors its method name with underscores
 * turned into dots, so a new label needs both an accessor and a properties entry. A key missing
 * from the properties makes the lookup throw MissingResourceException when it is called, rather
 * than returning a fallback.
 */
package de.welberen.draco.syslog.panel.filter;

import org.openide.util.NbBundle;

class Bundle {

    /**
     * Each accessor looks its key up on every call, and no field holds the text; being
     * package-private, the accessors can be called only from this package.
     */
    static String FilterPanel_clear_text() {
        return NbBundle.getMessage(Bundle.class, "FilterPanel.clear.text");
    }

    static String FilterPanel_date_text() {
        return NbBundle.getMessage(Bundle.class, "FilterPanel.date.text");
    }

    static String FilterPanel_datefrom_text() {
        return NbBundle.getMessage(Bundle.class, "FilterPanel.datefrom.text");
    }

    static String FilterPanel_dateto_text() {
        return NbBundle.getMessage(Bundle.class, "FilterPanel.dateto.text");
    }

    static String FilterPanel_facility_text() {
        return NbBundle.getMessage(Bundle.class, "FilterPanel.facility.text");
    }

    static String FilterPanel_filter_text() {
        return NbBundle.getMessage(Bundle.class, "FilterPanel.filter.text");
    }

    static String FilterPanel_host_text() {
        return NbBundle.getMessage(Bundle.class, "FilterPanel.host.text");
    }

    static String FilterPanel_message_text() {
        return NbBundle.getMessage(Bundle.class, "FilterPanel.message.text");
    }

    static String FilterPanel_severity_text() {
        return NbBundle.getMessage(Bundle.class, "FilterPanel.severity.text");
    }

    private void Bundle() {
    }

    static String FilterPanel_appname_text() {
        return NbBundle.getMessage(Bundle.class, "FilterPanel.appname.text");
    }

    static String FilterPanel_find_next_text() {
        return NbBundle.getMessage(Bundle.class, "FilterPanel.find.next.text");
    }

    static String FilterPanel_find_previous_text() {
        return NbBundle.getMessage(Bundle.class, "FilterPanel.find.previous.text");
    }

    static String FilterPanel_find_text() {
        return NbBundle.getMessage(Bundle.class, "FilterPanel.find.text");
    }

    static String FilterPanel_msgid_text() {
        return NbBundle.getMessage(Bundle.class, "FilterPanel.msgid.text");
    }

    static String FilterPanel_procid_text() {
        return NbBundle.getMessage(Bundle.class, "FilterPanel.procid.text");
    }

    static String FilterPanel_title_filter_text() {
        return NbBundle.getMessage(Bundle.class, "FilterPanel.title.filter.text");
    }

    static String FilterPanel_title_find_text() {
        return NbBundle.getMessage(Bundle.class, "FilterPanel.title.find.text");
    }
}
