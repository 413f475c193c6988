/*
 * Supplies localized strings for the macro key panels through static accessors, each of which asks
 * NbBundle for one fixed key from the resource bundle of this class's package. Callers use these
 * accessors instead of passing key strings themselves, so each key is spelled in exactly one
 * place. NbBundle picks the text for the current locale on every call. A key missing from the
 * properties throws MissingResourceException only when its accessor runs, not at startup.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.macro;

import org.openide.util.NbBundle;

/**
 * Package-private, so only classes in this macro package read these strings; each method name is
 * its key with the dots turned into underscores.
 */
class Bundle {
    /**
     * Copy, delete and paste texts for KeyToolbarMenu; the Delete.Selected and Delete.All texts
     * become, in that order, the two option buttons of its delete dialog.
     */
    static String KeyToolbarMenu_Key_Copy() {
        return NbBundle.getMessage(Bundle.class, "KeyToolbarMenu.Key.Copy");
    }
    static String KeyToolbarMenu_Key_Delete() {
        return NbBundle.getMessage(Bundle.class, "KeyToolbarMenu.Key.Delete");
    }
    static String KeyToolbarMenu_Key_Delete_All() {
        return NbBundle.getMessage(Bundle.class, "KeyToolbarMenu.Key.Delete.All");
    }
    static String KeyToolbarMenu_Key_Delete_Message() {
        return NbBundle.getMessage(Bundle.class, "KeyToolbarMenu.Key.Delete.Message");
    }
    static String KeyToolbarMenu_Key_Delete_Selected() {
        return NbBundle.getMessage(Bundle.class, "KeyToolbarMenu.Key.Delete.Selected");
    }
    static String KeyToolbarMenu_Key_Delete_Title() {
        return NbBundle.getMessage(Bundle.class, "KeyToolbarMenu.Key.Delete.Title");
    }
    static String KeyToolbarMenu_Key_Paste() {
        return NbBundle.getMessage(Bundle.class, "KeyToolbarMenu.Key.Paste");
    }
    /**
     * Accessors under the MacroKeyPanel prefix; the key text and its tooltip have separate keys,
     * so each can be translated on its own.
     */
    static String MacroKeyPanel_CurrentConDevice() {
        return NbBundle.getMessage(Bundle.class, "MacroKeyPanel.CurrentConDevice");
    }
    static String MacroKeyPanel_CurrentUser() {
        return NbBundle.getMessage(Bundle.class, "MacroKeyPanel.CurrentUser");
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
    static String MacroKeyPanel_Logout() {
        return NbBundle.getMessage(Bundle.class, "MacroKeyPanel.Logout");
    }
    /**
     * Column header texts for the macro key table model, one accessor per column key cmd, p1 and
     * p2.
     */
    static String MacroKeyTableModel_column_cmd_text() {
        return NbBundle.getMessage(Bundle.class, "MacroKeyTableModel.column.cmd.text");
    }
    static String MacroKeyTableModel_column_p1_text() {
        return NbBundle.getMessage(Bundle.class, "MacroKeyTableModel.column.p1.text");
    }
    static String MacroKeyTableModel_column_p2_text() {
        return NbBundle.getMessage(Bundle.class, "MacroKeyTableModel.column.p2.text");
    }
    /**
     * Text and title share the new.impossible prefix but are read separately, so a caller needs
     * both calls to fill one message.
     */
    static String MacroKeyTableModel_new_impossible_text() {
        return NbBundle.getMessage(Bundle.class, "MacroKeyTableModel.new.impossible.text");
    }
    static String MacroKeyTableModel_new_impossible_title() {
        return NbBundle.getMessage(Bundle.class, "MacroKeyTableModel.new.impossible.title");
    }
    private void Bundle() {
    }

    /**
     * Accessors below serve the assign, copy-from and key popup texts; every call reads the bundle
     * again, since nothing is cached here.
     */
    static String AssignFavoritesToAction_assignment_lblAssign_text() {
        return NbBundle.getMessage(Bundle.class, "AssignFavoritesToAction.assignment.lblAssign.text");
    }

    static String AssignFavoritesToAction_assignment_lblAvailable_text() {
        return NbBundle.getMessage(Bundle.class, "AssignFavoritesToAction.assignment.lblAvailable.text");
    }

    static String AssignMacrosToAction_action_assignFavoritesTo_text() {
        return NbBundle.getMessage(Bundle.class, "AssignMacrosToAction.action.assignFavoritesTo.text");
    }

    static String CopyMacrosFromAction_action_copyFrom_text() {
        return NbBundle.getMessage(Bundle.class, "CopyMacrosFromAction.action.copyFrom.text");
    }

    static String KeyPopupMenu_Key_Copy() {
        return NbBundle.getMessage(Bundle.class, "KeyPopupMenu.Key.Copy");
    }

    static String KeyPopupMenu_Key_Paste() {
        return NbBundle.getMessage(Bundle.class, "KeyPopupMenu.Key.Paste");
    }

    static String KeyPopupMenu_Key_Reset() {
        return NbBundle.getMessage(Bundle.class, "KeyPopupMenu.Key.Reset");
    }

    static String MacroKeyPanel_Assign() {
        return NbBundle.getMessage(Bundle.class, "MacroKeyPanel.Assign");
    }

    static String MacroKeyPanel_DisconnectCon() {
        return NbBundle.getMessage(Bundle.class, "MacroKeyPanel.DisconnectCon");
    }

    static String MacroKeyPanel_LocalCpu() {
        return NbBundle.getMessage(Bundle.class, "MacroKeyPanel.LocalCpu");
    }
}
