/*
 * Looks up localized texts for the editor frame, the screen settings panel and the screen console
 * from the resource bundle of this package, through NetBeans NbBundle. Each static method reads
 * one fixed key, and the methods that take an argument pass it into the message's placeholder.
 */
package de.welberen.draco.tera.common.customview.editor;

import org.openide.util.NbBundle;

class Bundle {

    /**
     * The argument fills the message's placeholder; EditorMainFrame passes the title shown in its
     * save prompt.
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

    /**
     * The private constructor blocks instances; every member is a static accessor.
     */
    private Bundle() {
    }
}
