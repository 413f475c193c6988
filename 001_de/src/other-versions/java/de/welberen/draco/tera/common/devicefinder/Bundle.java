/*
 * Static accessors that each look up one localized display string by a fixed key through NbBundle,
 * relative to this class's package. The panel and table model call them for labels, the tooltip
 * text, column headers and device type names; the private constructor keeps the holder from being
 * instantiated.
 */
package de.welberen.draco.tera.common.devicefinder;

import org.openide.util.NbBundle;

class Bundle {
    static String DeviceFinderPanel_broadcast() {
        return NbBundle.getMessage(Bundle.class, "DeviceFinderPanel.broadcast");
    }
    static String DeviceFinderPanel_broadcast_Tooltip() {
        return NbBundle.getMessage(Bundle.class, "DeviceFinderPanel.broadcast.Tooltip");
    }
    static String DeviceFinderPanel_info() {
        return NbBundle.getMessage(Bundle.class, "DeviceFinderPanel.info");
    }
    static String DeviceFinderPanel_reload() {
        return NbBundle.getMessage(Bundle.class, "DeviceFinderPanel.reload");
    }
    static String DeviceSearchTableModel_master() {
        return NbBundle.getMessage(Bundle.class, "DeviceSearchTableModel.master");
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
    /**
     * Only the static accessors are meant to be used, so no instance is ever needed.
     */
    private Bundle() {
    }
}
