/*
 * Supplies localized strings for the editor frame and the screen settings panel. Each static
 * method looks up one fixed key in this package's NbBundle and returns the message. The two
 * methods that take an argument pass it to NbBundle.getMessage, which formats it into the
 * message's {0} placeholder with MessageFormat.
 */
package de.welberen.draco.tera.common.customview.editor;

import org.openide.util.NbBundle;

/**
 * Wrapper for locale specific bundle.
 */
@SuppressWarnings("PMD")
class Bundle {

    /**
     * arg0 can be any object. A Number is formatted with locale grouping, so 1234 becomes "1,234"
     * in an English locale.
     */
    static String EditorMainFrame_file(Object arg0) {
        return NbBundle.getMessage(Bundle.class, "EditorMainFrame.file", arg0);
    }
    static String EditorMainFrame_menu_edit() {
        return NbBundle.getMessage(Bundle.class, "EditorMainFrame.menu.edit");
    }
    static String EditorMainFrame_menu_file() {
        return NbBundle.getMessage(Bundle.class, "EditorMainFrame.menu.file");
    }
    static String EditorMainFrame_savequestion() {
        return NbBundle.getMessage(Bundle.class, "EditorMainFrame.savequestion");
    }
    static String EditorMainFrame_tab_default() {
        return NbBundle.getMessage(Bundle.class, "EditorMainFrame.tab.default");
    }
    static String EditorMainFrame_title() {
        return NbBundle.getMessage(Bundle.class, "EditorMainFrame.title");
    }
    static String ScreenSettingsPanel_device() {
        return NbBundle.getMessage(Bundle.class, "ScreenSettingsPanel.device");
    }
    static String ScreenSettingsPanel_notassigned(Object arg0) {
        return NbBundle.getMessage(Bundle.class, "ScreenSettingsPanel.notassigned", arg0);
    }
    static String Screen_console_undefinied() {
        return NbBundle.getMessage(Bundle.class, "Screen.console.undefinied");
    }
    private void Bundle() {
    }
}
