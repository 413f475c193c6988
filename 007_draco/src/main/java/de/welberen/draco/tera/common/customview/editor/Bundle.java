/*
 * Supplies localized UI strings for the editor package. Each static method looks up one fixed key
 * through NbBundle, relative to this class's package, and returns the text, so callers never spell
 * out keys themselves.
 */
package de.welberen.draco.tera.common.customview.editor;

import org.openide.util.NbBundle;

class Bundle {

    static String DeviceComponent_Device() {
        return NbBundle.getMessage(Bundle.class, "DeviceComponent.Device");
    }

    /**
     * The title argument fills the message's placeholder, giving the file name shown as the title
     * of the save prompt.
     */
    static String EditorMainFrame_file(Object title) {
        return NbBundle.getMessage(Bundle.class, "EditorMainFrame.file", title);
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

    /**
     * The value argument is substituted into the message's placeholder.
     */
    static String ScreenSettingsPanel_notassigned(Object value) {
        return NbBundle.getMessage(Bundle.class, "ScreenSettingsPanel.notassigned", value);
    }

    static String Screen_console_undefinied() {
        return NbBundle.getMessage(Bundle.class, "Screen.console.undefinied");
    }

    private void Bundle() {
    }
}
