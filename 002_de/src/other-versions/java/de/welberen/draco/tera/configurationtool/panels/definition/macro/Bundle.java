/*
 * Static accessors, each returning one localized text from this package's NetBeans resource
 * bundle, which is found through Bundle.class. A method name is its property key with the dots
 * turned into underscores, so KeyToolbarMenu_Key_Copy reads "KeyToolbarMenu.Key.Copy".
 */
package de.welberen.draco.tera.configurationtool.panels.definition.macro;

import org.openide.util.NbBundle;

class Bundle {

    /**
     * Label of the toolbar's copy button.
     */
    static String KeyToolbarMenu_Key_Copy() {
        return NbBundle.getMessage(Bundle.class, "KeyToolbarMenu.Key.Copy");
    }

    static String KeyToolbarMenu_Key_Delete() {
        return NbBundle.getMessage(Bundle.class, "KeyToolbarMenu.Key.Delete");
    }

    /**
     * Label of the second delete dialog button, the choice that resets every key.
     */
    static String KeyToolbarMenu_Key_Delete_All() {
        return NbBundle.getMessage(Bundle.class, "KeyToolbarMenu.Key.Delete.All");
    }

    /**
     * Question shown in the delete dialog; the dialog's title comes from
     * KeyToolbarMenu_Key_Delete_Title.
     */
    static String KeyToolbarMenu_Key_Delete_Message() {
        return NbBundle.getMessage(Bundle.class, "KeyToolbarMenu.Key.Delete.Message");
    }

    /**
     * Label of the first delete dialog button, the choice that resets only the current key.
     */
    static String KeyToolbarMenu_Key_Delete_Selected() {
        return NbBundle.getMessage(Bundle.class, "KeyToolbarMenu.Key.Delete.Selected");
    }

    static String KeyToolbarMenu_Key_Delete_Title() {
        return NbBundle.getMessage(Bundle.class, "KeyToolbarMenu.Key.Delete.Title");
    }

    /**
     * Label of the toolbar's paste button.
     */
    static String KeyToolbarMenu_Key_Paste() {
        return NbBundle.getMessage(Bundle.class, "KeyToolbarMenu.Key.Paste");
    }

    static String MacroKeyPanel_Assign() {
        return NbBundle.getMessage(Bundle.class, "MacroKeyPanel.Assign");
    }

    static String MacroKeyPanel_CurrentConDevice() {
        return NbBundle.getMessage(Bundle.class, "MacroKeyPanel.CurrentConDevice");
    }

    static String MacroKeyPanel_CurrentUser() {
        return NbBundle.getMessage(Bundle.class, "MacroKeyPanel.CurrentUser");
    }

    static String MacroKeyPanel_DisconnectCon() {
        return NbBundle.getMessage(Bundle.class, "MacroKeyPanel.DisconnectCon");
    }

    static String MacroKeyPanel_DisconnectCpu() {
        return NbBundle.getMessage(Bundle.class, "MacroKeyPanel.DisconnectCpu");
    }

    static String MacroKeyPanel_Key() {
        return NbBundle.getMessage(Bundle.class, "MacroKeyPanel.Key");
    }

    static String MacroKeyPanel_Key_Tooltip() {
        return NbBundle.getMessage(Bundle.class, "MacroKeyPanel.Key.Tooltip");
    }

    static String MacroKeyPanel_LocalCpu() {
        return NbBundle.getMessage(Bundle.class, "MacroKeyPanel.LocalCpu");
    }

    static String MacroKeyPanel_Logout() {
        return NbBundle.getMessage(Bundle.class, "MacroKeyPanel.Logout");
    }

    /**
     * Private, so the class is used only through its static methods.
     */
    private Bundle() {
    }
}
