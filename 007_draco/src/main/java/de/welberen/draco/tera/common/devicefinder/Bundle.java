/*
 * Static accessors that each look up one localized text by a fixed key through NbBundle, resolved
 * against this package's resource bundle, for the device finder panel, its table's type column and
 * a connect prompt.
 */
package de.welberen.draco.tera.common.devicefinder;

import org.openide.util.NbBundle;

class Bundle {
    static String DeviceFinderPanel_info() {
        return NbBundle.getMessage(Bundle.class, "DeviceFinderPanel.info");
    }

    static String DeviceFinderPanel_reload() {
        return NbBundle.getMessage(Bundle.class, "DeviceFinderPanel.reload");
    }

    static String DeviceSearchTableModel_type() {
        return NbBundle.getMessage(Bundle.class, "DeviceSearchTableModel.type");
    }

    static String DeviceSearchTableModel_type_matrix() {
        return NbBundle.getMessage(Bundle.class, "DeviceSearchTableModel.type.matrix");
    }

    static String DeviceSearchTableModel_type_snmp() {
        return NbBundle.getMessage(Bundle.class, "DeviceSearchTableModel.type.snmp");
    }

    static String DeviceSearchTableModel_type_unknown() {
        return NbBundle.getMessage(Bundle.class, "DeviceSearchTableModel.type.unknown");
    }

    private void Bundle() {
    }

    /**
     * The argument fills the message's {0} placeholder, using the MessageFormat rules that
     * NbBundle applies to lookups with arguments.
     */
    static String Initlistener_connect_message(Object arg0) {
        return NbBundle.getMessage(Bundle.class, "Initlistener.connect.message", arg0);
    }

    static String Initlistener_connect_title() {
        return NbBundle.getMessage(Bundle.class, "Initlistener.connect.title");
    }
}
