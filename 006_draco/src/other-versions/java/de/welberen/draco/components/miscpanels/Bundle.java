/*
 * Returns localized texts for the options and support panels, each method fetching one fixed key
 * through NbBundle from the bundle beside this class. A key absent from the bundle makes NbBundle
 * throw MissingResourceException.
 */
package de.welberen.draco.components.miscpanels;

import org.openide.util.NbBundle;

class Bundle {

    static String JPanelOptions_defaults() {
        return NbBundle.getMessage(Bundle.class, "JPanelOptions.defaults");
    }

    static String JPanelOptions_directory_filter_allfiles() {
        return NbBundle.getMessage(Bundle.class, "JPanelOptions.directory.filter.allfiles");
    }

    static String JPanelOptions_directory_select() {
        return NbBundle.getMessage(Bundle.class, "JPanelOptions.directory.select");
    }

    static String JPanelOptions_font() {
        return NbBundle.getMessage(Bundle.class, "JPanelOptions.font");
    }

    static String JPanelSupport_Contact_Html() {
        return NbBundle.getMessage(Bundle.class, "JPanelSupport.Contact.Html");
    }

    private void Bundle() {
    }
}
