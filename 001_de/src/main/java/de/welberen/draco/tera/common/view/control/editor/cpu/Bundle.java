/*
 * Static accessors return localized strings for the CPU settings action title and the open-device
 * action name, read from this package's resource bundle.
 */
package de.welberen.draco.tera.common.view.control.editor.cpu;

import org.openide.util.NbBundle;

class Bundle {

    static String CpuSettingsAction_title() {
        return NbBundle.getMessage(Bundle.class, "CpuSettingsAction.title");
    }

    static String OpenDeviceAction_name() {
        return NbBundle.getMessage(Bundle.class, "OpenDeviceAction.name");
    }

    private Bundle() {
    }

}
