/*
 * Supplies the localized texts used by FilterPanel for its tab titles, checkbox labels and button
 * captions. Each static method asks NetBeans NbBundle.getMessage for one fixed key, resolved
 * against the resource bundle of this class's package. A key missing from that bundle makes
 * getMessage throw MissingResourceException when the method is called, not when the class loads.
 * The class is package-private, so only code in the filter package can call these accessors.
 */
package de.welberen.draco.snmp.filter;

import org.openide.util.NbBundle;

class Bundle {

    /**
     * Each accessor looks the text up again on every call rather than caching it, so it reflects
     * the bundle for the current locale at call time.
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

    static String FilterPanel_filter_text() {
        return NbBundle.getMessage(Bundle.class, "FilterPanel.filter.text");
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

    static String FilterPanel_host_text() {
        return NbBundle.getMessage(Bundle.class, "FilterPanel.host.text");
    }

    static String FilterPanel_message_text() {
        return NbBundle.getMessage(Bundle.class, "FilterPanel.message.text");
    }

    static String FilterPanel_msgid_text() {
        return NbBundle.getMessage(Bundle.class, "FilterPanel.msgid.text");
    }

    static String FilterPanel_procid_text() {
        return NbBundle.getMessage(Bundle.class, "FilterPanel.procid.text");
    }

    static String FilterPanel_severity_text() {
        return NbBundle.getMessage(Bundle.class, "FilterPanel.severity.text");
    }

    static String FilterPanel_title_filter_text() {
        return NbBundle.getMessage(Bundle.class, "FilterPanel.title.filter.text");
    }

    static String FilterPanel_title_find_text() {
        return NbBundle.getMessage(Bundle.class, "FilterPanel.title.find.text");
    }

    static String FilterPanel_typeoftrap_text() {
        return NbBundle.getMessage(Bundle.class, "FilterPanel.typeoftrap.text");
    }

    static String FilterPanel_version_text() {
        return NbBundle.getMessage(Bundle.class, "FilterPanel.version.text");
    }

    /**
     * Private so the class serves only as a holder for static accessors and is never instantiated.
     */
    private Bundle() {
    }
}
