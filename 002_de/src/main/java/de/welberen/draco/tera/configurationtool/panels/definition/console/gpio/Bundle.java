/*
 * Provides localized strings for the GPIO panels by looking up keys in this package's resource
 * bundle through NbBundle. Each static method returns the translated text for one fixed key, so
 * callers such as GpioPanel get message text without spelling out key strings.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.console.gpio;

import org.openide.util.NbBundle;

class Bundle {

    static String GpioPanel_keypanel() {
        return NbBundle.getMessage(Bundle.class, "GpioPanel.keypanel");
    }

    static String GpioPanel_tablecorner() {
        return NbBundle.getMessage(Bundle.class, "GpioPanel.tablecorner");
    }

    static String GpioTableModel_column_cmd_text() {
        return NbBundle.getMessage(Bundle.class, "GpioTableModel.column.cmd.text");
    }

    static String GpioTableModel_column_parmeter_text() {
        return NbBundle.getMessage(Bundle.class, "GpioTableModel.column.parmeter.text");
    }

    static String KeyPanel_keyboardLayout() {
        return NbBundle.getMessage(Bundle.class, "KeyPanel.keyboardLayout");
    }

    static String KeyPanel_keycode() {
        return NbBundle.getMessage(Bundle.class, "KeyPanel.keycode");
    }

    static String KeyPanel_modificationkeys() {
        return NbBundle.getMessage(Bundle.class, "KeyPanel.modificationkeys");
    }

    /**
     * The private constructor means the class is only used through its static accessors.
     */
    private Bundle() {
    }
}
