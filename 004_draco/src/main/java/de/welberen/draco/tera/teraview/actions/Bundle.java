/*
 * Typed static accessors for localized strings. Each one reads a single key from this package's
 * bundle through NbBundle.getMessage. A method name is its key with the dots turned into
 * underscores, so action_connect_sub_title reads "action.connect.sub.title". Renaming a key means
 * renaming its method to match.
 */
package de.welberen.draco.tera.teraview.actions;

import org.openide.util.NbBundle;

class Bundle {
    /**
     * A key that is missing from the bundle surfaces as a MissingResourceException when this
     * method is called, not when the class loads, so a typo shows up only once the string is
     * actually used.
     */
    static String action_about() {
        return NbBundle.getMessage(Bundle.class, "action.about");
    }
    static String action_about_dialog_title() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "action.about.dialog.title");
    }
    static String action_connect_dialog_title() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "action.connect.dialog.title");
    }
    static String action_connect_oldfileversion() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "action.connect.oldfileversion");
    }
    static String action_connect_oldfileversion_title() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "action.connect.oldfileversion.title");
    }
    /**
     * The argument is passed as message parameter {0} and formatted with MessageFormat. For
     * example, with "admin@host" it fills whatever slot the loading text reserves. Callers that
     * want the plain template must not use this method.
     */
    static String action_connect_status_loading(Object device_name) {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "action.connect.status.loading", device_name);
    }
    static String action_connect_status_partial_successful() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "action.connect.status.partial.successful");
    }
    static String action_connect_status_successful() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "action.connect.status.successful");
    }
    static String action_connect_sub_message() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "action.connect.sub.message");
    }
    static String action_connect_sub_title() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "action.connect.sub.title");
    }
    static String action_connect_tooltip() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "action.connect.tooltip");
    }
    static String action_devicefinder() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "action.devicefinder");
    }
    static String action_devicefinder_tooltip() {
        return NbBundle.getMessage(Bundle.class, "action.devicefinder.tooltip");
    }
    static String action_disconnect_close() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "action.disconnect.close");
    }
    static String action_disconnect_close_title() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "action.disconnect.close.title");
    }
    static String action_disconnect_status_disconnected() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "action.disconnect.status.disconnected");
    }
    static String action_disconnect_tooltip() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "action.disconnect.tooltip");
    }
    /**
     * gridinfo_master and gridinfo_slave are the tab title suffixes used for grid status.
     * ConnectAction reads these keys directly through NbBundle, so changing the key text requires
     * changing both places.
     */
    static String gridinfo_master() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "gridinfo.master");
    }
    static String gridinfo_slave() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "gridinfo.slave");
    }
    /**
     * The private constructor means the class is only a holder of static lookups and is never
     * instantiated.
     */
    private Bundle() {
    }
}
