/*
 * Holds static accessors for the localized texts of the presets package. Each returns the message
 * for one fixed key from this package's NbBundle: column titles for the preset item table, the
 * console and CPU tab headers, and the name of the default tab. NbBundle throws
 * MissingResourceException when a key is absent from the bundle.
 */
package de.welberen.draco.tera.control.web.presets;

import org.openide.util.NbBundle;

class Bundle {

    static String PresetItemTableModel_column_console_id() {
        return NbBundle.getMessage(Bundle.class, "PresetItemTableModel.column.console.id");
    }

    static String PresetItemTableModel_column_console_name() {
        return NbBundle.getMessage(Bundle.class, "PresetItemTableModel.column.console.name");
    }

    static String PresetItemTableModel_column_fullaccess() {
        return NbBundle.getMessage(Bundle.class, "PresetItemTableModel.column.fullaccess");
    }

    static String PresetItemTableModel_column_privatemode() {
        return NbBundle.getMessage(Bundle.class, "PresetItemTableModel.column.privatemode");
    }

    static String PresetItemTableModel_column_videoonly() {
        return NbBundle.getMessage(Bundle.class, "PresetItemTableModel.column.videoonly");
    }

    static String PresetTabPanel_header_console() {
        return NbBundle.getMessage(Bundle.class, "PresetTabPanel.header.console");
    }

    static String PresetTabPanel_header_cpu() {
        return NbBundle.getMessage(Bundle.class, "PresetTabPanel.header.cpu");
    }

    static String PresetsPanel_tab_default() {
        return NbBundle.getMessage(Bundle.class, "PresetsPanel.tab.default");
    }

    /**
     * The constructor is private and every accessor is static and package-private, so the class is
     * never instantiated and is used only inside this package.
     */
    private Bundle() {
    }
}
