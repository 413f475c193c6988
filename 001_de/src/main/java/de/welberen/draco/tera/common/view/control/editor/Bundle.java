/*
 * Gives typed access to the localized texts of this package: each method looks up one fixed key
 * with NbBundle in the resource bundle found next to this class. EditorMainFrame_file passes its
 * argument into the message, where it fills the message's placeholder; the rest take none. A
 * missing key surfaces only when the method is called.
 */
package de.welberen.draco.tera.common.view.control.editor;

import org.openide.util.NbBundle;

class Bundle {
    /**
     * The argument is handed to NbBundle.getMessage as a message parameter, filling the first
     * placeholder in the text.
     */
    static String EditorMainFrame_file(Object file_name) {
        return NbBundle.getMessage(Bundle.class, "EditorMainFrame.file", file_name);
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

    static String ItemsSelectionPanel_chassis() {
        return NbBundle.getMessage(Bundle.class, "ItemsSelectionPanel.chassis");
    }

    static String ItemsSelectionPanel_cpu() {
        return NbBundle.getMessage(Bundle.class, "ItemsSelectionPanel.cpu");
    }

    static String ItemsSelectionPanel_extender() {
        return NbBundle.getMessage(Bundle.class, "ItemsSelectionPanel.extender");
    }

    static String ItemsSelectionPanel_misc() {
        return NbBundle.getMessage(Bundle.class, "ItemsSelectionPanel.misc");
    }

    static String ItemsSelectionPanel_screen() {
        return NbBundle.getMessage(Bundle.class, "ItemsSelectionPanel.screen");
    }

    /**
     * Only static lookups are offered, so no instances are made.
     */
    private Bundle() {}
}
