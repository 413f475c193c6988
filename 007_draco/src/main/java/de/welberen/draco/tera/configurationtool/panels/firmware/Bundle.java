/*
 * Supplies localized labels for the firmware panel providers. Each static method looks up one
 * fixed key, through NetBeans NbBundle.getMessage, in the resource bundle that belongs to this
 * class's package and returns the text. FirmwareProvider uses these strings as task pane names,
 * picking the snmp or matrix wording for the switch pages.
 */
package de.welberen.draco.tera.configurationtool.panels.firmware;

import org.openide.util.NbBundle;

class Bundle {

    static String TaskPane_Administration_UpdateExtenderFirmware() {
        return NbBundle.getMessage(Bundle.class, "TaskPane.Administration.UpdateExtenderFirmware");
    }

    static String TaskPane_Administration_UpdateFirmware_matrix() {
        return NbBundle.getMessage(Bundle.class, "TaskPane.Administration.UpdateFirmware.matrix");
    }

    static String TaskPane_Administration_UpdateFirmware_snmp() {
        return NbBundle.getMessage(Bundle.class, "TaskPane.Administration.UpdateFirmware.snmp");
    }

    static String TaskPane_Status_Firmware_Extender() {
        return NbBundle.getMessage(Bundle.class, "TaskPane.Status.Firmware.Extender");
    }

    static String TaskPane_Status_Firmware_Matrix() {
        return NbBundle.getMessage(Bundle.class, "TaskPane.Status.Firmware.Matrix");
    }

    static String TaskPane_Status_Firmware_Snmp() {
        return NbBundle.getMessage(Bundle.class, "TaskPane.Status.Firmware.Snmp");
    }

    private void Bundle() {
    }
}
