package de.welberen.draco.tera.datamodel.switchmodel;

import org.openide.util.NbBundle;

/**
 * Accessors for the localized firmware update labels. NbBundle looks each key up in the Bundle
 * properties of this package.
 */
@SuppressWarnings("unused")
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

    private void Bundle() {
    }
    
}
