/*
 * Resolves four task-pane label strings for firmware update actions and firmware status views.
 * Each static method passes its fixed key to NbBundle.getMessage, which looks the text up in this
 * package's resource bundle.
 */
package de.welberen.draco.tera.configurationtool.panels.firmware;

import org.openide.util.NbBundle;

class Bundle {
    static String TaskPane_Administration_UpdateExtenderFirmware() {
        return NbBundle.getMessage(Bundle.class, "TaskPane.Administration.UpdateExtenderFirmware");
    }
    static String TaskPane_Administration_UpdateFirmware() {
        return NbBundle.getMessage(Bundle.class, "TaskPane.Administration.UpdateFirmware");
    }
    static String TaskPane_Status_Firmware_Extender() {
        return NbBundle.getMessage(Bundle.class, "TaskPane.Status.Firmware.Extender");
    }
    static String TaskPane_Status_Firmware_Matrix() {
        return NbBundle.getMessage(Bundle.class, "TaskPane.Status.Firmware.Matrix");
    }

    private void Bundle() {
    }
}
