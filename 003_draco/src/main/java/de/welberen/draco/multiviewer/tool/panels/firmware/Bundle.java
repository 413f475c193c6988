/*
 * Static accessors that fetch localized strings by key from this package's resource bundle through
 * NbBundle.
 */
package de.welberen.draco.multiviewer.tool.panels.firmware;

import org.openide.util.NbBundle;

class Bundle {

    static String TaskPane_Administration_UpdateFirmware_multiviewer() {
        return NbBundle.getMessage(Bundle.class, "TaskPane.Administration.UpdateFirmware.multiviewer");
    }

    private Bundle() {
    }

}
