/*
 * Static accessors that return localized texts by key from this package's resource bundle through
 * NbBundle.getMessage, so callers use typed methods instead of key strings.
 */
package de.welberen.draco.tera.datamodel.switchmodel;

import org.openide.util.NbBundle;

class Bundle {

    static String FirmwareData_labelUpdateAborted_text() {
        return NbBundle.getMessage(Bundle.class, "FirmwareData.labelUpdateAborted.text");
    }

    static String FirmwareData_labelUpdateCompleted_text() {
        return NbBundle.getMessage(Bundle.class, "FirmwareData.labelUpdateCompleted.text");
    }

    static String FirmwareData_labelUpdateFailed_text() {
        return NbBundle.getMessage(Bundle.class, "FirmwareData.labelUpdateFailed.text");
    }

    static String FirmwareData_labelUpdateTerminating_text() {
        return NbBundle.getMessage(Bundle.class, "FirmwareData.labelUpdateTerminating.text");
    }

    /**
     * The three arguments fill the message pattern's placeholders in this order.
     */
    static String ReadableFirmwareData_savefirmware_extender(Object extender_name, Object number, Object number_of_extenders) {
        return NbBundle.getMessage(Bundle.class, "ReadableFirmwareData.savefirmware.extender", extender_name, number, number_of_extenders);
    }

    /**
     * Only static accessors exist, so no instance is created.
     */
    private Bundle() {
    }
}
