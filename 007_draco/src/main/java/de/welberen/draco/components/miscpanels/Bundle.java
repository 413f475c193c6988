/*
 * Gives typed static accessors for this package's localized strings: each method passes one fixed
 * key to NbBundle.getMessage with Bundle.class as the anchor, so the text comes from the package's
 * Bundle properties resource for the current locale.
 */
package de.welberen.draco.components.miscpanels;

import org.openide.util.NbBundle;

class Bundle {
    static String JPanelOptions_defaults() {
        // NbBundle.getMessage throws MissingResourceException when the key is absent, so renaming
        // a key in the properties file means changing the matching literal here as well.
        return NbBundle.getMessage(Bundle.class, "JPanelOptions.defaults");
    }
    static String JPanelOptions_directory_filter_allfiles() {
        return NbBundle.getMessage(Bundle.class, "JPanelOptions.directory.filter.allfiles");
    }
    static String JPanelOptions_directory_select() {
        return NbBundle.getMessage(Bundle.class, "JPanelOptions.directory.select");
    }
    static String JPanelOptions_jPanel1_TabConstraints_tabTitle() {
        return NbBundle.getMessage(Bundle.class, "JPanelOptions.jPanel1.TabConstraints.tabTitle");
    }
    static String JPanelOptions_jPanel2_TabConstraints_tabTitle() {
        return NbBundle.getMessage(Bundle.class, "JPanelOptions.jPanel2.TabConstraints.tabTitle");
    }
    static String JPanelOptions_jPanel3_TabConstraints_tabTitle() {
        return NbBundle.getMessage(Bundle.class, "JPanelOptions.jPanel3.TabConstraints.tabTitle");
    }
    static String JPanelOptions_lblCharsetInfo_text() {
        return NbBundle.getMessage(Bundle.class, "JPanelOptions.lblCharsetInfo.text");
    }
    static String JPanelOptions_lblCharset_text() {
        return NbBundle.getMessage(Bundle.class, "JPanelOptions.lblCharset.text");
    }
    static String JPanelOptions_misc() {
        return NbBundle.getMessage(Bundle.class, "JPanelOptions.misc");
    }
    static String JPanelSupport_Contact_Html() {
        return NbBundle.getMessage(Bundle.class, "JPanelSupport.Contact.Html");
    }
    private void Bundle() {}
}
