/*
 * Localized texts for the layout editor, read through NbBundle. ScreenSettingsPanel_name passes
 * the device name in as the message argument.
 */
package de.welberen.draco.tera.control.web.layouteditor;

import org.openide.util.NbBundle;

class Bundle {
    static String ItemsSelectionPanel_screen() {
        return NbBundle.getMessage(Bundle.class, "ItemsSelectionPanel.screen");
    }

    static String ScreenSettingsPanel_name(Object device_name) {
        return NbBundle.getMessage(Bundle.class, "ScreenSettingsPanel.name", device_name);
    }

    private Bundle() {
    }
}
