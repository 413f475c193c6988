/*
 * Supplies localized text for the macro panels. Each static method fetches one fixed key from the
 * resource bundle beside this class through NbBundle.getMessage, so a key string here must match
 * an entry in that bundle's properties file.
 */
package de.welberen.draco.tera.configurationtool.panels.control.macro;

import org.openide.util.NbBundle;

class Bundle {

    /**
     * The returned text presumably labels the action that runs a macro; the key is fixed and no
     * arguments are substituted.
     */
    static String ExecuteMacroAction_execute_text() {
        return NbBundle.getMessage(Bundle.class, "ExecuteMacroAction.execute.text");
    }

    static String JPanelConsoleMacros_Console_Title() {
        return NbBundle.getMessage(Bundle.class, "JPanelConsoleMacros.Console.Title");
    }

    static String JPanelMacros_Title() {
        return NbBundle.getMessage(Bundle.class, "JPanelMacros.Title");
    }

    static String JPanelUserMacros_User_Title() {
        return NbBundle.getMessage(Bundle.class, "JPanelUserMacros.User.Title");
    }

    static String MacroAssignment_tab_macros_text() {
        return NbBundle.getMessage(Bundle.class, "MacroAssignment.tab.macros.text");
    }

    private void Bundle() {
    }
}
