/*
 * Static accessors for localized texts. Each one asks NbBundle for the message stored under its
 * key in this package's bundle and fills the message's placeholders from its arguments in order.
 * The private constructor keeps the class from being instantiated.
 */
package de.welberen.draco.tera.common.view.control.editor.screen;

class Bundle {
    static String ScreenSettingsAction_title() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ScreenSettingsAction.title");
    }
    static String ScreenSettingsPanel_name(Object device_name, Object extender_name) {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ScreenSettingsPanel.name", device_name, extender_name);
    }
    static String ScreenSettingsPanel_name_notassigned(Object extender_name) {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ScreenSettingsPanel.name.notassigned", extender_name);
    }
    static String Screen_console_undefinied() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "Screen.console.undefinied");
    }
    private Bundle() {
    }
}
