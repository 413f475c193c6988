/*
 * Supplies localized message strings for the switch data model package. Each static method looks
 * up one fixed key in the NetBeans resource bundle found beside this class and returns the text,
 * with any arguments formatted into it.
 */
package de.welberen.draco.tera.datamodel.switchmodel;

import org.openide.util.NbBundle;

@SuppressWarnings("unused")
class Bundle {

    /**
     * The key string must match an entry in the package's bundle properties, or NbBundle throws
     * MissingResourceException at run time.
     */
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

    private void Bundle() {
    }
    

    static String DemoSwitchDataModel_mac_unknown() {
        return NbBundle.getMessage(Bundle.class, "DemoSwitchDataModel.mac.unknown");
    }

    /**
     * The three arguments fill the pattern's {0}, {1} and {2} placeholders in order.
     */
    static String ReadableFirmwareData_savefirmware_extender(Object arg0, Object arg1, Object arg2) {
        return NbBundle.getMessage(Bundle.class, "ReadableFirmwareData.savefirmware.extender", arg0, arg1, arg2);
    }

    /**
     * The single argument fills the pattern's {0} placeholder.
     */
    static String ReadableFirmwareData_savefirmware_matrix(Object arg0) {
        return NbBundle.getMessage(Bundle.class, "ReadableFirmwareData.savefirmware.matrix", arg0);
    }
}
