/*
 * Supplies localized messages for firmware update status labels and for per-extender firmware
 * saving, each method looking up its key through NbBundle. The constructor is private, so the
 * class is used only through its static methods.
 */
package de.welberen.draco.multiviewer.datamodel.switchmodel;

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
     * The three arguments fill the message placeholders in the order given.
     */
    static String ReadableFirmwareData_savefirmware_extender(Object extender_name, Object number, Object number_of_extenders) {
        return NbBundle.getMessage(Bundle.class, "ReadableFirmwareData.savefirmware.extender", extender_name, number, number_of_extenders);
    }

    private Bundle() {
    }
}
